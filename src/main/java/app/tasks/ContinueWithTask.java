/*
 * Acts as a completion listener that, when the source task completes, schedules a
 * CompletionRunnable on the given executor, so the function runs there and its outcome settles the
 * continuation task held here.
 */
package app.tasks;

import java.util.concurrent.Executor;

import app.functions.ResultFunction;

public final class ContinueWithTask<TResult, TContinuationResult> implements CompletionListener<TResult> {
	public final Executor executor;
	public final ResultFunction<TResult, TContinuationResult> function;
	public final SettableTask<TContinuationResult> task;

	public ContinueWithTask(Executor executor, ResultFunction<TResult, TContinuationResult> function, SettableTask<TContinuationResult> task) {
		this.executor = executor;
		this.function = function;
		this.task = task;
	}

	@Override
	public final void onComplete(BaseTask<TResult> task) {
		executor.execute(new CompletionRunnable<>(this, task));
	}
}
