/*
 * Completes at most once: the first setResult or setException wins under lock, and any later call
 * returns without effect. The listeners are flushed after lock is released, so they run without
 * holding it.
 */
package app.tasks;

/**
 * Task completed from outside, once, with a result or an exception.
 */
public class SettableTask<TResult> extends BaseTask<TResult> {
	public final Object lock = new Object();
	public final ListenerQueue<TResult> listeners = new ListenerQueue<>();
	public boolean complete;
	public boolean canceled;
	public TResult result;
	public Exception exception;

	public void setResult(TResult result) {
		synchronized (lock) {
			if (complete) return;
			complete = true;
			this.result = result;
		}
		listeners.flush(this);
	}

	public void setException(Exception exception) {
		synchronized (lock) {
			if (complete) return;
			complete = true;
			this.exception = exception;
		}
		listeners.flush(this);
	}
}
