/*
 * Robolectric tests for numbered measurement tasks that act on a started host's events,
 * preferences and service client. Each test gets a fresh host started with first-open time 1234
 * after the shadow's static registration list and error are reset. Tasks go to the worker through
 * run, and settle waits for asynchronous callbacks before state is read. The checks cover
 * tracked-id resets, trigger URI registration and retries, delayed runnables, session id lookup,
 * DMA consent precedence, enabling collection and the one-time event interceptor.
 */
package measurement.init;

import analytics.ConsentSettings;
import analytics.ConsentValue;
import analytics.DelayedRunnable;
import analytics.DmaConsent;
import analytics.InitParams;
import analytics.MeasurementContext;
import analytics.TriggerUri;

import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzdq;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import common.Holder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static measurement.init.Worker.app;
import static measurement.init.Worker.log;
import static measurement.init.Worker.run;
import static measurement.init.Worker.settle;
import static measurement.init.Worker.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventTasksTest {
    private static final String PACKAGE = "com.example.measurement";
    private MeasurementContext host;

    @Before
    public void setUp() throws Exception {
        // The shadow's fields are static and outlive a test, so they are reset before each host
        // starts; otherwise registrations counted in one test would leak into the next.
        ShadowMeasurementManager.registered.clear();
        ShadowMeasurementManager.error = null;
        host = start(1234L, null);
    }

    @Test
    public void trackedIdResetsIdsOnlyWhenAnIdIsReplaced() throws Exception {
        // Sending the same id twice leaves the random id and reset time alone; only a changed id
        // ("a" to "b") draws a new random id and stamps the last reset time.
        long randomId = host.utils.randomId.get();
        run(host, new MeasurementTask(23, host.events, "a"));
        run(host, new MeasurementTask(23, host.events, "a"));
        assertEquals(randomId, host.utils.randomId.get());
        assertEquals(0L, host.identity.lastResetTime);
        run(host, new MeasurementTask(23, host.events, "b"));
        assertNotEquals(randomId, host.utils.randomId.get());
        assertNotEquals(0L, host.identity.lastResetTime);
    }

    @Test
    public void newerTriggersAreRegisteredInTurnAndStamped() throws Exception {
        // Each trigger carries an address, a key and a timestamp; both are registered in list
        // order, and key 1 stores timestamp 100.
        TriggerUri first = new TriggerUri("https://t.example/1", 1, 100L);
        run(host, new MeasurementTask(24, host.events, Arrays.asList(first, new TriggerUri("https://t.example/2", 2, 200L))));
        settle(host);
        assertEquals(Arrays.asList(Uri.parse(first.address), Uri.parse("https://t.example/2")), ShadowMeasurementManager.registered);
        assertEquals(Long.valueOf(100L), host.prefs.triggerTimestamps().get(1));
        assertTrue(log().contains("Successfully registered trigger URI: https://t.example/1"));
        // The registering flag is back to false once the queue drains, so a later batch can start
        // a new round.
        assertFalse(host.events.registering);

        // equal or older than the stored timestamp: skipped
        run(host, new MeasurementTask(24, host.events, Arrays.asList(first, new TriggerUri("https://t.example/2", 2, 150L),
                new TriggerUri("https://t.example/3", 1, 101L))));
        // Key 1 at 100 equals the stored value and key 2 at 150 is older than 200, so only /3 (101
        // over 100) is registered, taking the count from 2 to 3 and the stored key-1 stamp to 101.
        settle(host);
        assertEquals(3, ShadowMeasurementManager.registered.size());
        assertEquals(Long.valueOf(101L), host.prefs.triggerTimestamps().get(1));

        Holder callback = new Holder(0, false);
        // A callback-holding task prints only its callback inside MeasurementTask{...}.
        assertEquals("MeasurementTask{" + callback + "}", new MeasurementTask(0, new PendingResult(), callback).toString());
    }

    @Test
    public void failedTriggerIsTriedThreeTimesThenDropped() throws Exception {
        // With every registration failing, the same URI is sent three times (registered counts
        // attempts, not successes). It then leaves the pending list with no timestamp stored, and
        // attempt reads 1 afterwards.
        ShadowMeasurementManager.error = new IllegalStateException("refused");
        run(host, new MeasurementTask(24, host.events, Arrays.asList(new TriggerUri("https://t.example/9", 9, 900L))));
        settle(host);
        assertEquals(3, ShadowMeasurementManager.registered.size());
        assertEquals(1, host.events.attempt);
        assertTrue(host.events.pendingTriggers().isEmpty());
        assertNull(host.prefs.triggerTimestamps().get(9));
        assertTrue(log().contains("Failed to register trigger URI (java.lang.IllegalStateException: refused). uri, attempt: https://t.example/9, 3"));
    }

    @Test
    public void delayedRunnableMovesToTheWorkerAndRunsOnce() throws Exception {
        // A one-cell array lets the anonymous runnable count its calls.
        int[] runs = {0};
        DelayedRunnable delayed = new DelayedRunnable(host) {
            @Override
            public void execute() {
                runs[0]++;
            }
        };
        delayed.schedule(0L);
        // Idling the main looper and then running an empty thread on the worker lets the scheduled
        // work pass through both queues before the count is read.
        shadowOf(getMainLooper()).idle();
        run(host, new Thread());
        assertEquals(1, runs[0]);
        // Handing the same delayed runnable to kind 19 does not run it a second time.
        run(host, new MeasurementTask(19, host, delayed));
        assertEquals(1, runs[0]);
    }

    @Test
    public void sessionIdNeedsAnalyticsConsentAndALiveSession() throws Exception {
        List<Bundle> answers = new ArrayList<>();
        zzdq receiver = answers::add;
        run(host, new MeasurementTask(25, receiver, host.events));
        // With a fresh session, the answer bundle's "r" entry holds the stored last session id.
        assertEquals(host.prefs.lastSessionId.value(), answers.get(0).getLong("r"));

        // Backdating last activity by 31 minutes makes the session no longer live, so the receiver
        // is given null.
        host.prefs.lastActivity.save(System.currentTimeMillis() - 31 * 60 * 1000L);
        run(host, new MeasurementTask(25, receiver, host.events));
        assertNull(answers.get(1));

        // Consent "-D-" denies analytics storage, so the third request also answers null and logs
        // the reason.
        run(host, () -> host.events.applyConsent(new ConsentSettings(ConsentValue.parse("-D-"), 0), false));
        run(host, new MeasurementTask(25, receiver, host.events));
        assertNull(answers.get(2));
        assertTrue(log().contains("Analytics storage consent denied; will not get session id"));
    }

    @Test
    public void dmaConsentIsStoredAndSentOnlyWithPrecedence() throws Exception {
        DmaConsent proposed = new DmaConsent(true, 20, null, null);
        // The first DMA consent, from source 20, is both stored in prefs and sent to the backend
        // under this package.
        run(host, new MeasurementTask(26, proposed, host.events));
        assertEquals(proposed.serialized, host.prefs.store().getString("dma_consent_settings", null));
        assertEquals(proposed.serialized, host.serviceClient.backend.apps.get(PACKAGE).dmaConsent);

        // Source 30 ranks below the stored 20, so the stored value is unchanged.
        run(host, new MeasurementTask(26, new DmaConsent(false, 30, null, null), host.events));
        assertEquals(proposed.serialized, host.prefs.store().getString("dma_consent_settings", null));
        assertTrue(log().contains("Lower precedence consent source ignored, proposed source: 30"));

        // an older Google Play services package gets the app through a ServiceRequest
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        services.versionCode = 241199;
        shadowOf(app().getPackageManager()).installPackage(services);
        DmaConsent older = new DmaConsent(false, 10, null, null);
        // Source 10 outranks the stored 20, so it replaces the backend value even on this path.
        run(host, new MeasurementTask(26, older, host.events));
        assertEquals(older.serialized, host.serviceClient.backend.apps.get(PACKAGE).dmaConsent);
    }

    @Test
    public void enablingCollectionSendsTheApp() throws Exception {
        // Clearing the backend's apps first makes the final containsKey prove that enabling sent
        // the app again.
        host.serviceClient.backend.apps.clear();
        // Kind 27 with false persists measurement_enabled as false and sends nothing; true
        // persists it and sends the app.
        run(host, new MeasurementTask(27, false, host.events));
        assertFalse(host.prefs.store().getBoolean("measurement_enabled", true));
        assertTrue(host.serviceClient.backend.apps.isEmpty());
        run(host, new MeasurementTask(27, true, host.events));
        assertTrue(host.prefs.store().getBoolean("measurement_enabled", false));
        assertTrue(host.serviceClient.backend.apps.containsKey(PACKAGE));
    }

    @Test
    public void onlyOneInterceptorIsSetAndOnlyAfterStartUp() throws Exception {
        AppMeasurementDynamiteService service = new AppMeasurementDynamiteService();
        service.a = host;
        Holder interceptor = new Holder(19, false);
        run(host, new MeasurementTask(29, interceptor, service));
        // Setting the same interceptor twice is accepted; a different one throws.
        run(host, new MeasurementTask(29, interceptor, service));
        assertSame(interceptor, host.events.interceptor);
        IllegalStateException other = assertThrows(IllegalStateException.class,
                () -> run(host, new MeasurementTask(29, new Holder(19, false), service)));
        assertEquals("EventInterceptor already set.", other.getMessage());

        // a start-up that cannot finish
        service.a = new MeasurementContext(new InitParams(new ContextWrapper(app()) {
            @Override
            public PackageManager getPackageManager() {
                throw new IllegalStateException("no package manager");
            }
        }, null, "app", null, 1L, null));
        // A context whose package manager throws keeps start-up from finishing, so setting the
        // interceptor fails with "Measurement not initialized" and leaves it null.
        IllegalStateException early = assertThrows(IllegalStateException.class,
                () -> run(service.a, new MeasurementTask(29, interceptor, service)));
        assertEquals("Measurement not initialized", early.getMessage());
        assertNull(service.a.events.interceptor);
    }
}
