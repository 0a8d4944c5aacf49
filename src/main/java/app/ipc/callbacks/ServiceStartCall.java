/*
 * Asks the remote side, through requestBundle, for a Bundle under a key, which is delivered to the
 * given BundleCallback.
 */
package app.ipc.callbacks;

import android.os.RemoteException;

public final class ServiceStartCall extends ServiceClient.ServiceCall {
	public final ServiceClient service;
	public final String key;
	public final BundleCallback callback;

	public ServiceStartCall(ServiceClient service, String key, BundleCallback callback) {
		service.super(true);
		this.service = service;
		this.key = key;
		this.callback = callback;
	}

	@Override
	public final void execute() throws RemoteException {
		service.remote.requestBundle(key, callback);
	}

	@Override
	public final void fail() {
		callback.onResult(null);
	}
}
