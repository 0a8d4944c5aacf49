package app.tasks;

/**
 * Thrown by a function to report a failure; the continuation keeps the cause.
 */
public class TaskExecutionException extends RuntimeException {
	public TaskExecutionException(Throwable cause) {
		super(cause);
	}
}
