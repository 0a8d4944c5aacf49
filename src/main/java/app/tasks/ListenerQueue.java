package app.tasks;

import java.util.ArrayDeque;

/**
 * Listeners waiting for a task; flush hands the completed task to each of them once, and a
 * listener added after that gets it at once.
 */
public final class ListenerQueue<TResult> {
	public final ArrayDeque<CompletionListener<TResult>> queue = new ArrayDeque<>();
	public BaseTask<TResult> completed;

	public void add(CompletionListener<TResult> listener) {
		synchronized (queue) {
			if (completed == null) {
				queue.add(listener);
				return;
			}
		}
		listener.onComplete(completed);
	}

	public void flush(BaseTask<TResult> task) {
		CompletionListener<TResult> listener;
		while ((listener = next(task)) != null)
			listener.onComplete(task);
	}

	private CompletionListener<TResult> next(BaseTask<TResult> task) {
		synchronized (queue) {
			completed = task;
			return queue.poll();
		}
	}
}
