/*
 * Robolectric tests for host start-up, begun through start with a first-open time and checked
 * against the measurement SharedPreferences file, which measurementPrefs opens directly. They
 * cover a first start, a restart over existing prefs, a changed app id, manifest consent defaults,
 * the safelisted-events resource and deactivation from manifest metadata. Prefs and metaData
 * entries are set before start so start-up sees them.
 */
package measurement.init;

import analytics.InitParams;
import analytics.MeasurementContext;

import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static measurement.init.Worker.app;
import static measurement.init.Worker.log;
import static measurement.init.Worker.metaData;
import static measurement.init.Worker.run;
import static measurement.init.Worker.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private static SharedPreferences measurementPrefs() {
        // Opens the host's prefs file in private mode 0, so tests can seed values before start or
        // read what start-up stored.
        return app().getSharedPreferences("com.google.android.gms.measurement.prefs", 0);
    }

    @Test
    public void firstStartInitializesEverything() throws Exception {
        // 1234 is the first-open time; the first start stores it and has_been_opened, while
        // openedBefore still reads false for this run.
        MeasurementContext host = start(1234L, null);
        SharedPreferences prefs = measurementPrefs();
        assertTrue(host.initialized);
        assertFalse(host.prefs.openedBefore);
        assertTrue(prefs.getBoolean("has_been_opened", false));
        assertEquals("com.example.measurement", host.identity.packageName);
        assertEquals("manual_install", host.identity.installerPackage);
        assertEquals("1.2", host.identity.versionName);
        assertEquals(3, host.identity.versionCode);
        assertEquals("Measurement Sample", host.identity.appName);
        assertEquals("1:1035469437089:android:73a4fb8297b2cd4f", host.identity.googleAppId);
        assertTrue(log().contains("App measurement initialized, version: 114010"));
        assertFalse(log().toString().contains("Not all components initialized"));
        assertEquals(host.identity.googleAppId, prefs.getString("gmp_app_id", null));
        assertEquals(1234L, prefs.getLong("first_open_time", 0));
        assertEquals(Boolean.TRUE, host.prefs.startedFlag.current());
        assertTrue(host.serviceClient.backend.defaultParameters.containsKey("com.example.measurement"));
        assertNotEquals(0L, host.prefs.lastSessionId.value());

        // A TCF string written to the app's default prefs, followed by a one-second main-looper
        // idle and a worker flush, ends up in stored_tcf_param as key=value;.
        app().getSharedPreferences("com.example.measurement_preferences", 0).edit().putString("IABTCF_TCString", "CP1").commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        run(host, new Thread());
        assertEquals("IABTCF_TCString=CP1;", prefs.getString("stored_tcf_param", null));
    }

    @Test
    public void restartKeepsFirstOpenAndRefusesASecondInit() throws Exception {
        start(1234L, null);
        // The second start, at 5678, finds existing prefs, so first open stays 1234.
        MeasurementContext again = start(5678L, null);
        assertTrue(again.prefs.openedBefore);
        assertEquals(1234L, again.prefs.firstOpen.load());
        IllegalStateException twice = assertThrows(IllegalStateException.class,
                () -> run(again, new MeasurementTask(21, new InitParams(app(), null, "app", null, 1L, null), again)));
        assertEquals("Can't initialize twice", twice.getMessage());
    }

    @Test
    public void changedAppIdClearsPrefsButKeepsTheUsersChoice() throws Exception {
        // Seeded with a different app id and stray keys: start-up clears the file but keeps
        // measurement_enabled, and first_open_time becomes 1234 instead of 99.
        measurementPrefs().edit().putString("gmp_app_id", "1:1:android:0ld").putBoolean("measurement_enabled", true)
                .putString("stored_consent", "GG-").putString("left_over", "x").putLong("first_open_time", 99L).commit();
        start(1234L, null);
        SharedPreferences prefs = measurementPrefs();
        assertTrue(log().contains("Rechecking which service to use due to a GMP App Id change"));
        assertTrue(prefs.getBoolean("measurement_enabled", false));
        assertFalse(prefs.contains("left_over"));
        assertFalse(prefs.contains("stored_consent"));
        assertEquals(1234L, prefs.getLong("first_open_time", 0));
        assertEquals("1:1035469437089:android:73a4fb8297b2cd4f", prefs.getString("gmp_app_id", null));
    }

    @Test
    public void manifestConsentDefaultsApplyOnlyWithPrecedence() throws Exception {
        metaData().putBoolean("google_analytics_default_allow_analytics_storage", false);
        // Consent stored from source -20 outranks the manifest default, so it is kept as is.
        measurementPrefs().edit().putString("consent_settings", "GG-").putInt("consent_source", -20).commit();
        MeasurementContext kept = start(1234L, null);
        assertEquals(-20, kept.events.baseConsent.source);
        assertEquals("GG-", measurementPrefs().getString("consent_settings", null));

        // With the prefs cleared, the manifest default applies as source -10 with analytics
        // storage denied.
        measurementPrefs().edit().clear().commit();
        MeasurementContext applied = start(1234L, null);
        assertEquals(-10, measurementPrefs().getInt("consent_source", 0));
        assertEquals("-D-", measurementPrefs().getString("consent_settings", null));
        assertEquals(-10, applied.events.baseConsent.source);
        // denied analytics storage: collection is deferred, not started
        assertTrue(measurementPrefs().getBoolean("deferred_analytics_collection", false));
    }

    @Test
    public void safelistIsKeptOnlyWhenEveryNameIsValid() throws Exception {
        // emailAddressTypes keeps four names; phoneTypes holds a name that fails the check, so the
        // whole list is dropped; an empty array is dropped and logged.
        metaData().putInt("analytics.safelisted_events", android.R.array.emailAddressTypes);
        assertEquals(4, start(1234L, null).identity.safelistedEvents.size());

        metaData().putInt("analytics.safelisted_events", android.R.array.phoneTypes);
        assertNull(start(1234L, null).identity.safelistedEvents);

        metaData().putInt("analytics.safelisted_events", android.R.array.config_keySystemUuidMapping);
        assertNull(start(1234L, null).identity.safelistedEvents);
        assertTrue(log().contains("Safelisted event list is empty. Ignoring"));
    }

    @Test
    public void deactivatedCollectionIsLoggedAndNotStarted() throws Exception {
        // Deactivation makes collectionState return 1, logs it and never sets the
        // deferred-collection key.
        metaData().putBoolean("firebase_analytics_collection_deactivated", true);
        MeasurementContext host = start(1234L, null);
        assertEquals(1, host.collectionState());
        assertTrue(log().contains("App measurement deactivated via the manifest"));
        assertFalse(measurementPrefs().contains("deferred_analytics_collection"));
        assertFalse(host.isMeasurementEnabled());
    }
}
