/*
 * Sends a key, a name and a flag to the remote setProperty method, with the value in a
 * ValueWrapper and the inherited timestamp; the constructor binds this inner ServiceCall to the
 * given ServiceClient.
 */
package app.ipc.callbacks;

import android.os.RemoteException;

import app.wrappers.ValueWrapper;

public final class ServiceRequestCall extends ServiceClient.ServiceCall {
	public final ServiceClient service;
	public final String key;
	public final String name;
	public final Object value;
	public final boolean flag;

	public ServiceRequestCall(ServiceClient service, String key, String name, Object value, boolean flag) {
		service.super(true);
		this.service = service;
		this.key = key;
		this.name = name;
		this.value = value;
		this.flag = flag;
	}

	@Override
	public final void execute() throws RemoteException {
		service.remote.setProperty(key, name, new ValueWrapper<>(value), flag, timestamp);
	}
}
