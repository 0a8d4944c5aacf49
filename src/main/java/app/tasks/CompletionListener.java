package app.tasks;

/**
 * Called once with the task when it completes.
 */
public interface CompletionListener<TResult> {
	void onComplete(BaseTask<TResult> task);
}
