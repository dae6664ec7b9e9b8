/*
 * Builds a host from the test application with the current time and drives it only through its
 * scheduler and task objects. Waiting on an empty thread enqueued on the scheduler forces start-up
 * to finish, after which identity fields and the stored prefs are printed. A kind 25 task then
 * reads the session id on the worker, a kind 18 task sends a deep link to a method channel once
 * the main looper idles, and a kind 3 task hands a billing time-out to a listener.
 */
package measurement.init;

import analytics.InitParams;
import analytics.MeasurementContext;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import billing.PurchaseClient;
import billing.ResultInfo;

import bridge.LinkBridge;
import bridge.LinkPlugin;

import com.google.android.gms.internal.measurement.zzdq;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.inapppurchase.d_2;

import links.DeepLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The example: mvn -B test -Dtest=Example. Starts the runtime as an app does, then runs three other tasks. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MeasurementContext host = new MeasurementContext(new InitParams(app, null, "app", null, System.currentTimeMillis(), null));
        host.scheduler.enqueue(new Thread()).get(); // start-up is the first work on the worker
        System.out.println("initialized: " + host.initialized);
        System.out.println("google app id: " + host.identity.googleAppId);
        System.out.println("identity: " + host.identity.packageName + " " + host.identity.versionName + " (" + host.identity.versionCode
                + "), " + host.identity.appName + ", installer " + host.identity.installerPackage);
        System.out.println("stored prefs: " + host.prefs.store().getAll());

        Bundle[] session = new Bundle[1];
        // get() blocks until the worker has run the task, so session[0] is filled before printing;
        // the one-cell array lets the lambda pass the bundle out.
        host.scheduler.enqueue(new MeasurementTask(25, (zzdq) bundle -> session[0] = bundle, host.events)).get();
        System.out.println("kind 25, session id: " + session[0]);

        MethodChannel channel = new MethodChannel("links");
        // The task runs on the test thread, but the channel call is posted to the main looper,
        // which must be idled before calls is read.
        new MeasurementTask(18, new LinkBridge(new LinkPlugin(channel)), new DeepLink("myapp://open/item?id=7&ref=mail", null, false)).run();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("kind 18, deep link sent: " + channel.calls.get(0)[0] + " " + channel.calls.get(0)[1]);

        d_2 listener = new d_2();
        // A purchase client with no listener still lets the kind 3 time-out reach the listener
        // passed as the second argument.
        new MeasurementTask(3, new PurchaseClient(null), listener).run();
        System.out.println("kind 3, billing time-out: response code " + ((ResultInfo) listener.received.get(0)[1]).responseCode
                + ", purchases " + listener.received.get(0)[2]);
    }
}
