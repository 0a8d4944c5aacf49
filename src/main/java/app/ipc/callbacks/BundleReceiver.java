package app.ipc.callbacks;

import android.os.Bundle;

/**
 * Binder end of a callback that keeps the bundle it receives.
 */
public class BundleReceiver extends CallbackStub implements BundleCallback {
	public Bundle bundle;

	public BundleReceiver() {
		super(BundleReceiver.class.getName());
	}

	@Override
	public void onResult(Bundle bundle) {
		this.bundle = bundle;
	}
}
