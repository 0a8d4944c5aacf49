/*
 * Robolectric tests of ServiceClient against MeasurementService, which records each call as a
 * Report with its method name, arguments and time. They check that calls deliver their arguments
 * and times. They check that the activity lifecycle reaches the service as calls in order, with
 * the config answer copied into the saved state. They check that a BundleReceiver gets the stored
 * answer or null, and that a throwing or missing remote gives the callback null. The last test
 * sends raw Binder transactions to the callback stub.
 */
package app.ipc.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.ipc.remote.MeasurementService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceClientTest {
    private final MeasurementService remote = new MeasurementService();
    private final ServiceClient client = new ServiceClient(remote);

    private static void assertBetween(long low, long value, long high) {
        assertTrue(low + " <= " + value + " <= " + high, low <= value && value <= high);
    }

    @Test
    public void callsReachTheServiceWithTheirArgumentsAndTimes() {
        Bundle params = new Bundle();
        long before = System.currentTimeMillis();
        // A null time makes this call stamp itself, so its recorded time must fall between before
        // and after. The next call passes 5000 and must record exactly that.
        new ServiceEventCall(client, null, "scan", "main", params, true, false).run();
        new ServiceEventCall(client, 5000L, "late", "main", params, false, true).run();
        // Recorded with the four values it was built with, and with a time taken during the run.
        new ServiceRequestCall(client, "user", "theme", "dark", true).run();
        new ServiceBundleCall(client, params).run();
        long after = System.currentTimeMillis();

        MeasurementService.Report event = remote.reports.get(0);
        assertEquals("logEvent", event.method);
        assertEquals(Arrays.asList("scan", "main", params, true, false), event.args);
        assertBetween(before, event.time, after);
        assertEquals(5000L, remote.reports.get(1).time);
        MeasurementService.Report property = remote.reports.get(2);
        assertEquals(Arrays.asList("user", "theme", "dark", true), property.args);
        assertBetween(before, property.time, after);
        MeasurementService.Report bundle = remote.reports.get(3);
        assertEquals("sendBundle", bundle.method);
        assertBetween(before, bundle.time, after);
    }

    @Test
    public void lifecycleEventsBecomeCallsAndTheConfigAnswerIsSaved() {
        RuntimeEnvironment.getApplication()
                .registerActivityLifecycleCallbacks(client.new LifecycleCallbacks());
        Bundle state = new Bundle();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // setup runs create, start and resume, and these steps add pause, stop, save and destroy,
        // giving seven events. saveInstanceState runs the config call, whose answer
        // LifecycleCallbacks copies into state.
        controller.pause().stop().saveInstanceState(state).destroy();

        List<String> methods = new ArrayList<>();
        for (MeasurementService.Report report : remote.reports) {
            methods.add(report.method);
            assertEquals(controller.get(), report.args.get(0));
        }
        assertEquals(Arrays.asList("onActivityBundle", "onActivityStart", "onActivityResume",
                "onActivityFlag", "onActivityStop", "onActivityConfig", "onActivityWindow"), methods);
        // The config answer is expected to hold the recorded times of earlier calls under their
        // method names, here the start and stop reports.
        assertEquals(remote.reports.get(1).time, state.getLong("onActivityStart"));
        assertEquals(remote.reports.get(4).time, state.getLong("onActivityStop"));
    }

    @Test
    public void bundleAnswerComesThroughCallbackStub() {
        new ServiceRequestCall(client, "user", "theme", "dark", false).run();
        BundleReceiver receiver = new BundleReceiver();
        new ServiceStartCall(client, "user", receiver).run();
        assertEquals("dark", receiver.bundle.getString("theme"));

        // onResult stores whatever arrives, so an unknown key must replace the earlier answer with
        // null.
        new ServiceStartCall(client, "nobody", receiver).run();
        assertNull(receiver.bundle);
    }

    @Test
    public void failingOrMissingRemoteGivesTheCallbackNull() {
        BundleReceiver receiver = new BundleReceiver();
        // Starting from a non-null bundle shows that the failure path hands null to the callback,
        // rather than leaving the field as it was.
        receiver.bundle = new Bundle();
        // Every method of this proxy throws RemoteException, so run() catches it and calls fail().
        client.remote = (RemoteService) Proxy.newProxyInstance(RemoteService.class.getClassLoader(),
                new Class<?>[]{RemoteService.class}, (proxy, method, args) -> {
                    throw new RemoteException("gone");
                });
        new ServiceStartCall(client, "user", receiver).run();
        assertNull(receiver.bundle);

        receiver.bundle = new Bundle();
        // With no remote, run() calls fail() without executing anything.
        client.remote = null;
        new ServiceStartCall(client, "user", receiver).run();
        assertNull(receiver.bundle);
    }

    @Test
    public void callbackStubLeavesUnknownCodesUnhandled() throws RemoteException {
        BundleReceiver receiver = new BundleReceiver();
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(BundleReceiver.class.getName());
        // Code 2 is not handled by the stub, so transact returns false.
        assertFalse(receiver.transact(2, data, reply, 0));
        // Rewinds data so the next transaction reads it from its start again.
        data.setDataPosition(0);
        // INTERFACE_TRANSACTION is answered with the descriptor given to the CallbackStub
        // constructor, which is BundleReceiver's class name.
        assertTrue(receiver.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0));
        // Rewinds reply so the descriptor written into it can be read back.
        reply.setDataPosition(0);
        assertEquals(BundleReceiver.class.getName(), reply.readString());
        data.recycle();
        reply.recycle();
    }
}
