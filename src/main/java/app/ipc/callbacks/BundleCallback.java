package app.ipc.callbacks;

import android.os.Bundle;

/**
 * Receives the remote side's answer, or null when the call could not be made.
 */
public interface BundleCallback {
	void onResult(Bundle bundle);
}
