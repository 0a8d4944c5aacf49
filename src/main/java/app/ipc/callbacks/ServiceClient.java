package app.ipc.callbacks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;

/**
 * Client of the remote measurement service: runs the calls against remote and reports an
 * activity's lifecycle through LifecycleCallbacks.
 */
public class ServiceClient {
	public RemoteService remote;

	public ServiceClient(RemoteService remote) {
		this.remote = remote;
	}

	/**
	 * One report to the remote side, stamped with the time it was made when stamped is true.
	 * Running it executes it; without a remote, or when the remote throws, fail() runs instead.
	 */
	public abstract class ServiceCall implements Runnable {
		public long timestamp;
		public long elapsedTime;

		public ServiceCall(boolean stamped) {
			if (stamped) {
				timestamp = System.currentTimeMillis();
				elapsedTime = SystemClock.elapsedRealtime();
			}
		}

		public abstract void execute() throws RemoteException;

		public void fail() {
		}

		@Override
		public void run() {
			if (remote == null) {
				fail();
				return;
			}
			try {
				execute();
			} catch (RemoteException e) {
				fail();
			}
		}
	}

	/**
	 * Reports each lifecycle event of the application's activities as its call.
	 */
	public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
		public final ServiceClient outer = ServiceClient.this;

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			new ActivityBundleCall(this, activity, savedInstanceState).run();
		}

		@Override
		public void onActivityStarted(Activity activity) {
			new ActivityStartCall(this, activity).run();
		}

		@Override
		public void onActivityResumed(Activity activity) {
			new ActivityResumeCall(this, activity).run();
		}

		@Override
		public void onActivityPaused(Activity activity) {
			new ActivityFlagCall(this, activity).run();
		}

		@Override
		public void onActivityStopped(Activity activity) {
			new ActivityStopCall(this, activity).run();
		}

		/**
		 * The remote side's answer goes into the saved state.
		 */
		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			BundleReceiver receiver = new BundleReceiver();
			new ActivityConfigCall(this, activity, receiver).run();
			if (receiver.bundle != null)
				outState.putAll(receiver.bundle);
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			new ActivityWindowCall(this, activity).run();
		}
	}
}
