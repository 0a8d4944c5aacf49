/*
 * Wraps a remote onActivityBundle call that carries an activity in a ValueWrapper and a Bundle.
 * The constructor binds this inner ServiceCall to holder.outer, whose remote gets the call with
 * the inherited elapsedTime.
 */
package app.ipc.callbacks;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

import app.wrappers.ValueWrapper;

public final class ActivityBundleCall extends ServiceClient.ServiceCall {
	public final ServiceClient.LifecycleCallbacks holder;
	public final Activity activity;
	public final Bundle bundle;

	public ActivityBundleCall(ServiceClient.LifecycleCallbacks holder, Activity activity, Bundle bundle) {
		holder.outer.super(true);
		this.holder = holder;
		this.activity = activity;
		this.bundle = bundle;
	}

	@Override
	public final void execute() throws RemoteException {
		holder.outer.remote.onActivityBundle(new ValueWrapper<>(activity), bundle, elapsedTime);
	}
}
