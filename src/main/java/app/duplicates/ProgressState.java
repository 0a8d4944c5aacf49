/*
 * Mutable message with progress and max counts, passed from the scan task to the progress
 * fragment.
 */
package app.duplicates;

public class ProgressState {
	public String message;
	public int progress;
	public int max;
	
	public ProgressState(String message, int progress, int max) {
		this.message = message;
		this.progress = progress;
		this.max = max;
	}

}
