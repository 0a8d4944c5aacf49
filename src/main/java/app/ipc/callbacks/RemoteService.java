/*
 * Declares the calls a client makes on the remote measurement service. Each one can throw
 * RemoteException, and ServiceCall.run turns that into fail(). The activity methods take the
 * activity wrapped in a ValueWrapper plus an elapsed-realtime stamp. sendBundle, logEvent and
 * setProperty take a timestamp instead. No method returns a value: answers come back only through
 * the BundleCallback given to requestBundle or onActivityConfig.
 */
package app.ipc.callbacks;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

import app.wrappers.ValueWrapper;

/**
 * The remote measurement service that the calls report to.
 */
public interface RemoteService {
	void sendBundle(Bundle bundle, long timestamp) throws RemoteException;

	void logEvent(String name, String origin, Bundle params, boolean flagA, boolean flagB, long time)
			throws RemoteException;

	void setProperty(String key, String name, ValueWrapper<?> value, boolean flag, long timestamp)
			throws RemoteException;

	void requestBundle(String key, BundleCallback callback) throws RemoteException;

	void onActivityStart(ValueWrapper<Activity> activity, long elapsedTime) throws RemoteException;

	void onActivityStop(ValueWrapper<Activity> activity, long elapsedTime) throws RemoteException;

	void onActivityResume(ValueWrapper<Activity> activity, long elapsedTime) throws RemoteException;

	void onActivityFlag(ValueWrapper<Activity> activity, long elapsedTime) throws RemoteException;

	void onActivityWindow(ValueWrapper<Activity> activity, long elapsedTime) throws RemoteException;

	void onActivityBundle(ValueWrapper<Activity> activity, Bundle bundle, long elapsedTime)
			throws RemoteException;

	void onActivityConfig(ValueWrapper<Activity> activity, BundleCallback callback, long elapsedTime)
			throws RemoteException;
}
