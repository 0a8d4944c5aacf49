// Stand-in for the remote measurement service of another program, which can't be had here. It
// records what the calls report, with their times, keeps properties under their keys and answers
// through the callback's Binder (its first call code, the interface token, then the Bundle).
package app.ipc.remote;

import android.app.Activity;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.ipc.callbacks.BundleCallback;
import app.ipc.callbacks.RemoteService;
import app.wrappers.ValueWrapper;

public class MeasurementService implements RemoteService {

    /** One report: the method that received it, its arguments and its time. */
    public static final class Report {
        public final String method;
        public final List<Object> args;
        public final long time;

        Report(String method, long time, Object... args) {
            this.method = method;
            this.time = time;
            this.args = Arrays.asList(args);
        }
    }

    public final List<Report> reports = new ArrayList<>();
    /** Properties by key, each key's names and values in one bundle. */
    public final HashMap<String, Bundle> properties = new HashMap<>();

    @Override
    public void sendBundle(Bundle bundle, long timestamp) {
        reports.add(new Report("sendBundle", timestamp, bundle));
    }

    @Override
    public void logEvent(String name, String origin, Bundle params, boolean flagA, boolean flagB,
                         long time) {
        reports.add(new Report("logEvent", time, name, origin, params, flagA, flagB));
    }

    @Override
    public void setProperty(String key, String name, ValueWrapper<?> value, boolean flag,
                            long timestamp) {
        reports.add(new Report("setProperty", timestamp, key, name, value.value, flag));
        Bundle bundle = properties.get(key);
        if (bundle == null)
            properties.put(key, bundle = new Bundle());
        bundle.putString(name, String.valueOf(value.value));
    }

    @Override
    public void requestBundle(String key, BundleCallback callback) throws RemoteException {
        reports.add(new Report("requestBundle", System.currentTimeMillis(), key));
        answer(callback, properties.get(key));
    }

    @Override
    public void onActivityStart(ValueWrapper<Activity> activity, long elapsedTime) {
        reports.add(new Report("onActivityStart", elapsedTime, activity.value));
    }

    @Override
    public void onActivityStop(ValueWrapper<Activity> activity, long elapsedTime) {
        reports.add(new Report("onActivityStop", elapsedTime, activity.value));
    }

    @Override
    public void onActivityResume(ValueWrapper<Activity> activity, long elapsedTime) {
        reports.add(new Report("onActivityResume", elapsedTime, activity.value));
    }

    @Override
    public void onActivityFlag(ValueWrapper<Activity> activity, long elapsedTime) {
        reports.add(new Report("onActivityFlag", elapsedTime, activity.value));
    }

    @Override
    public void onActivityWindow(ValueWrapper<Activity> activity, long elapsedTime) {
        reports.add(new Report("onActivityWindow", elapsedTime, activity.value));
    }

    @Override
    public void onActivityBundle(ValueWrapper<Activity> activity, Bundle bundle, long elapsedTime) {
        reports.add(new Report("onActivityBundle", elapsedTime, activity.value, bundle));
    }

    /** Answers with the time of each report recorded for that activity, by method name. */
    @Override
    public void onActivityConfig(ValueWrapper<Activity> activity, BundleCallback callback,
                                 long elapsedTime) throws RemoteException {
        Bundle recorded = new Bundle();
        for (Report report : reports)
            if (report.args.get(0) == activity.value)
                recorded.putLong(report.method, report.time);
        reports.add(new Report("onActivityConfig", elapsedTime, activity.value));
        answer(callback, recorded);
    }

    private static void answer(BundleCallback callback, Bundle bundle) throws RemoteException {
        IBinder binder = ((IInterface) callback).asBinder();
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(binder.getInterfaceDescriptor());
            if (bundle == null) {
                data.writeInt(0);
            } else {
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
            }
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
