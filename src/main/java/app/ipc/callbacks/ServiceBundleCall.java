/*
 * Sends a Bundle to the remote sendBundle method with the inherited timestamp; the constructor
 * binds this inner ServiceCall to the given ServiceClient.
 */
package app.ipc.callbacks;

import android.os.Bundle;
import android.os.RemoteException;

public final class ServiceBundleCall extends ServiceClient.ServiceCall {
	public final ServiceClient service;
	public final Bundle bundle;

	public ServiceBundleCall(ServiceClient service, Bundle bundle) {
		service.super(true);
		this.service = service;
		this.bundle = bundle;
	}

	@Override
	public final void execute() throws RemoteException {
		service.remote.sendBundle(bundle, timestamp);
	}
}
