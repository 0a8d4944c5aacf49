/*
 * Wraps a remote onActivityWindow call for an activity in a ValueWrapper. The constructor binds
 * this inner ServiceCall to holder.outer, whose remote gets the call with the inherited
 * elapsedTime.
 */
package app.ipc.callbacks;

import android.app.Activity;
import android.os.RemoteException;

import app.wrappers.ValueWrapper;

public final class ActivityWindowCall extends ServiceClient.ServiceCall {
	public final ServiceClient.LifecycleCallbacks holder;
	public final Activity activity;

	public ActivityWindowCall(ServiceClient.LifecycleCallbacks holder, Activity activity) {
		holder.outer.super(true);
		this.holder = holder;
		this.activity = activity;
	}

	@Override
	public final void execute() throws RemoteException {
		holder.outer.remote.onActivityWindow(new ValueWrapper<>(activity), elapsedTime);
	}
}
