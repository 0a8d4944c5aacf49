package app.functions;

import app.tasks.BaseTask;

/**
 * Computes a continuation's result from its completed source task.
 */
public interface ResultFunction<TResult, TContinuationResult> {
	TContinuationResult apply(BaseTask<TResult> task) throws Exception;
}
