/*
 * Runs a continuation function once its source task has finished, then settles the continuation's
 * SettableTask with the function's result, its exception or a cancellation.
 */
package app.tasks;

public final class CompletionRunnable<TResult, TContinuationResult> implements Runnable {
	public final ContinueWithTask<TResult, TContinuationResult> continuation;
	public final BaseTask<TResult> task;

	public CompletionRunnable(ContinueWithTask<TResult, TContinuationResult> continuation, BaseTask<TResult> task) {
		this.continuation = continuation;
		this.task = task;
	}

	@Override
	public final void run() {
		// The source task must be a SettableTask. A cancelled source cancels the continuation
		// without calling the function; the check under the lock leaves an already completed
		// target unchanged, and listeners are flushed after the lock is released.
		if (((SettableTask<?>) task).canceled) {
			// propagate the cancellation to the continuation task
			SettableTask<TContinuationResult> target = continuation.task;
			synchronized (target.lock) {
				if (target.complete) return;
				target.complete = true;
				target.canceled = true;
			}
			target.listeners.flush(target);
			return;
		}
		TContinuationResult result;
		try {
			result = continuation.function.apply(task);
		} catch (TaskExecutionException ex) {
			// A TaskExecutionException is unwrapped, so the continuation fails with its cause when
			// that cause is an Exception.
			if (ex.getCause() instanceof Exception) continuation.task.setException((Exception) ex.getCause());
			else continuation.task.setException(ex);
			return;
		} catch (Exception ex) {
			continuation.task.setException(ex);
			return;
		}
		continuation.task.setResult(result);
	}
}
