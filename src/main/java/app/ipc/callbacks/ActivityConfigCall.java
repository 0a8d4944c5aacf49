/*
 * Wraps a remote onActivityConfig call that carries an activity in a ValueWrapper and a
 * BundleCallback. The constructor binds this inner ServiceCall to holder.outer, whose remote gets
 * the call with the inherited elapsedTime.
 */
package app.ipc.callbacks;

import android.app.Activity;
import android.os.RemoteException;

import app.wrappers.ValueWrapper;

public final class ActivityConfigCall extends ServiceClient.ServiceCall {
	public final ServiceClient.LifecycleCallbacks holder;
	public final Activity activity;
	public final BundleCallback callback;

	public ActivityConfigCall(ServiceClient.LifecycleCallbacks holder, Activity activity, BundleCallback callback) {
		holder.outer.super(true);
		this.holder = holder;
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public final void execute() throws RemoteException {
		holder.outer.remote.onActivityConfig(new ValueWrapper<>(activity), callback, elapsedTime);
	}
}
