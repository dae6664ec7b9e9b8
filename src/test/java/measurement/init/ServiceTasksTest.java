/*
 * Robolectric tests for tasks that reach the measurement backend through a started host's service
 * client. setUp keeps the client and its backend in fields, so tests can disconnect the client or
 * edit backend maps and then check what arrived, keyed by package or by package/property. Most
 * tasks run on the worker through run, while kind 22 is run directly against the client's backend
 * task.
 */
package measurement.init;

import analytics.BackendTask;
import analytics.MeasurementContext;
import analytics.PropertyRecord;
import analytics.SafeValue;
import analytics.ScreenInfo;
import analytics.ServiceBackend;
import analytics.ServiceClient;
import analytics.ServiceRunnable;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzbz;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import referrer.ReferrerRequest;

import static measurement.init.Worker.log;
import static measurement.init.Worker.run;
import static measurement.init.Worker.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceTasksTest {
    private static final String PACKAGE = "com.example.measurement";
    private MeasurementContext host;
    private ServiceClient client;
    private ServiceBackend backend;

    @Before
    public void setUp() throws Exception {
        host = start(1234L, null);
        client = host.serviceClient;
        backend = client.backend;
    }

    @Test
    public void currentScreenReachesTheBackendOnlyWhileConnected() throws Exception {
        // Kind 28 stores the screen under the package; a null screen clears the name and resets
        // the id to 0.
        run(host, new MeasurementTask(28, new ScreenInfo("Home", "HomeActivity", 7L), client));
        assertEquals("HomeActivity", backend.screens.get(PACKAGE).screenClass);
        assertEquals(7L, backend.screens.get(PACKAGE).screenId);
        run(host, new MeasurementTask(28, null, client));
        assertNull(backend.screens.get(PACKAGE).screenName);
        assertEquals(0L, backend.screens.get(PACKAGE).screenId);

        // Once disconnected, the screen send fails and is logged, so the backend keeps the cleared
        // entry.
        client.disconnect();
        run(host, new MeasurementTask(28, new ScreenInfo("Cart", "CartActivity", 8L), client));
        assertTrue(log().contains("Failed to send current screen to service"));
        assertNull(backend.screens.get(PACKAGE).screenName);
    }

    @Test
    public void userPropertyIsSetOrClearedForAKnownAppOnly() throws Exception {
        run(host, () -> host.events.setUserProperty("app", "color", "blue", false, 1L));
        assertEquals("blue", backend.userProperties.get(PACKAGE + "/color"));
        // A null value removes the property rather than storing null.
        run(host, () -> host.events.setUserProperty("app", "color", null, false, 2L));
        assertFalse(backend.userProperties.containsKey(PACKAGE + "/color"));

        BackendTask service = (BackendTask) client.service;
        // A record for a package the backend does not know is dropped, leaving the map empty.
        new MeasurementTask(22, new PropertyRecord("other.app", "color", new SafeValue("red"), 3L, "app"), service).run();
        assertTrue(backend.userProperties.isEmpty());

        // With the backend marked not started, even a known package makes kind 22 throw.
        backend.started = false;
        assertThrows(IllegalStateException.class,
                () -> new MeasurementTask(22, new PropertyRecord(PACKAGE, "color", new SafeValue("red"), 4L, "app"), service).run());
    }

    @Test
    public void installReferrerAlwaysEndsInAnUnexpectedCall() throws Exception {
        ReferrerRequest request = new ReferrerRequest(host.events.installReferrer, PACKAGE);
        List<Bundle> asked = new ArrayList<>();
        zzbz answering = bundle -> {
            asked.add(bundle);
            return new Bundle();
        };
        zzbz silent = bundle -> null;
        zzbz failing = bundle -> {
            throw new IllegalStateException("boom");
        };
        // An answering, a null-returning and a throwing service all end in the same exception;
        // only the answering one records the request.
        for (zzbz service : new zzbz[] {answering, silent, failing}) {
            IllegalStateException end = assertThrows(IllegalStateException.class,
                    () -> run(host, new MeasurementTask(request, service, request)));
            assertEquals("Unexpected call on client side", end.getMessage());
        }
        // The single recorded request names the package from the referrer request.
        assertEquals(PACKAGE, asked.get(0).getString("package_name"));
        assertTrue(log().contains("Install Referrer Service returned a null response"));
        assertTrue(log().contains("Exception occurred while retrieving the Install Referrer: boom"));
    }

    @Test
    public void disconnectedClientReconnectsAndTheInstanceIdIsKept() throws Exception {
        client.disconnect();
        backend.apps.clear();
        ServiceRunnable send = new ServiceRunnable(0);
        // Running a service runnable on a disconnected client reconnects it and sends the app
        // again, which the cleared apps map makes visible.
        send.client = client;
        run(host, () -> client.runOnService(send));
        assertTrue(client.canSend());
        assertTrue(backend.apps.containsKey(PACKAGE));

        AtomicReference<String> first = new AtomicReference<>();
        AtomicReference<String> second = new AtomicReference<>();
        run(host, () -> client.requestId(first));
        // A second id request returns the same non-null id as the first.
        run(host, () -> client.requestId(second));
        assertNotNull(first.get());
        assertEquals(first.get(), second.get());
    }
}
