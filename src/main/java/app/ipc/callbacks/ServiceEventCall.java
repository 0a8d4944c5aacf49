/*
 * Forwards a named event, with its origin, a Bundle of parameters and two flags, to the remote
 * logEvent method of the ServiceClient that this inner ServiceCall is bound to.
 */
package app.ipc.callbacks;

import android.os.Bundle;
import android.os.RemoteException;

public final class ServiceEventCall extends ServiceClient.ServiceCall {
	public final ServiceClient service;
	public final Long timeout;
	public final String eventName;
	public final String eventOrigin;
	public final Bundle params;
	public final boolean flagA;
	public final boolean flagB;

	public ServiceEventCall(ServiceClient service, Long timeout, String name, String origin, Bundle params, boolean flagA, boolean flagB) {
		service.super(true);
		this.service = service;
		this.timeout = timeout;
		this.eventName = name;
		this.eventOrigin = origin;
		this.params = params;
		this.flagA = flagA;
		this.flagB = flagB;
	}

	@Override
	public final void execute() throws RemoteException {
		// A null timeout falls back to the timestamp inherited from ServiceCall; otherwise the
		// given value is passed in its place.
		long t = (timeout == null ? timestamp : timeout.longValue());
		service.remote.logEvent(eventName, eventOrigin, params, flagA, flagB, t);
	}
}
