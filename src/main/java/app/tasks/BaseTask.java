package app.tasks;

/**
 * The task type that completion listeners and result functions receive.
 */
public abstract class BaseTask<TResult> {
}
