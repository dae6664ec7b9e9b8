/*
 * Builds and links the measurement runtime's parts, then queues start-up on its scheduler.
 * Components reach one another through this host's fields, and the static check methods throw when
 * a part is still null or not yet initialized. It also decides whether collection is on, from the
 * manifest, the measurement_enabled pref and analytics storage consent, and caches whether upload
 * is possible until refreshState clears it.
 */
package analytics;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

import measurement.init.MeasurementTask;

import wrappers.AppChecks;

/**
 * The measurement runtime. Creating it creates its parts and queues start-up (task kind 21) on its
 * worker, which initializes the rest.
 */
public class MeasurementContext implements WorkerHost {
    public final Context context;
    public final String customAppId;
    public final String origin;
    public final String resourcePackage;
    public final long firstOpenTime;
    public final MeasurementConfig config;
    public final MeasurementPrefs prefs;
    public final Logger logger;
    public final Scheduler scheduler;
    public final MeasurementUtils utils;
    public final EventsComponent events;
    public final ActivityTracker activityTracker;
    public AppIdentity identity;
    public JobComponent jobComponent;
    public StartupComponent startupComponent;
    public SecondaryComponent secondaryComponent;
    public ServiceClient serviceClient;
    /**
     * How many parts start-up must initialize; parts raise it as they register.
     */
    public int expectedCount;
    public final AtomicInteger initializedCount = new AtomicInteger();
    public volatile boolean initialized;
    private Boolean uploadPossible;
    private UploadController uploadController;
    private LocalStorage storage;

    public MeasurementContext(InitParams params) {
        context = params.context;
        customAppId = params.customAppId;
        origin = params.origin;
        resourcePackage = params.resourcePackage;
        firstOpenTime = params.startValue;
        config = new MeasurementConfig(this);
        prefs = new MeasurementPrefs(this);
        logger = new Logger();
        scheduler = new Scheduler(this);
        utils = new MeasurementUtils(this);
        events = new EventsComponent(this);
        activityTracker = new ActivityTracker(this);
        // Events and the activity tracker are marked active at once rather than waiting for
        // start-up.
        events.active = true;
        activityTracker.active = true;
        // utils and prefs; the parts that start-up creates count themselves in.
        expectedCount = 2;
        // Queued last, so every final field is assigned before start-up can run on the worker.
        scheduler.enqueue(new MeasurementTask(21, params, this));
    }

    /** 0 when collecting; else the reason: 1 manifest, 3 turned off by the app, 8 analytics storage denied. */
    public int collectionState() {
        // The checks run in order, so a manifest deactivation gives 1 even when the app has also
        // turned collection off.
        if (Boolean.TRUE.equals(config.manifestFlag("firebase_analytics_collection_deactivated"))) {
            return 1;
        }
        // A missing key reads as true.
        if (!prefs.store().getBoolean("measurement_enabled", true)) {
            return 3;
        }
        // Uninitialized analytics storage counts as granted, so only an explicit denial gives 8.
        return prefs.consentSettings().isGranted(ConsentType.ANALYTICS_STORAGE) ? 0 : 8;
    }

    public boolean isMeasurementEnabled() {
        return collectionState() == 0;
    }

    public boolean isUploadPossible() {
        // Computed once and reused until refreshState sets it back to null.
        if (uploadPossible == null) {
            // Both permissions are required; && binds tighter than ||, so the receiver and the
            // service must both be enabled unless AppChecks reports an instant caller or the
            // manifest skips the checks.
            uploadPossible = utils.hasPermission("android.permission.INTERNET")
                    && utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")
                    && (AppChecks.from(context).isInstantCaller() || config.skipsManifestChecks()
                            || MeasurementUtils.isReceiverEnabled(context) && MeasurementUtils.isServiceEnabled(context));
        }
        return uploadPossible;
    }

    public void refreshState() {
        uploadPossible = null;
    }

    public AppIdentity getIdentity() {
        // Only checks that the part exists, not that it is initialized.
        checkReady(identity);
        return identity;
    }

    public ServiceClient getServiceClient() {
        checkReady(serviceClient);
        return serviceClient;
    }

    /**
     * Synchronized on this, so concurrent first calls still create only one controller; storage
     * works the same way.
     */
    public synchronized UploadController uploadController() {
        if (uploadController == null) {
            uploadController = new UploadController(this);
        }
        return uploadController;
    }

    public synchronized LocalStorage storage() {
        if (storage == null) {
            storage = new LocalStorage(this);
        }
        return storage;
    }

    public static void checkReady(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    /**
     * Both checkPrepared forms require the part to exist and its ready flag to be set, throwing a
     * different message for each case.
     */
    public static void checkPrepared(MeasurementUtils utils) {
        checkReady(utils);
        checkInitialized(utils.utilsReady);
    }

    public static void checkPrepared(MeasurementPrefs prefs) {
        checkReady(prefs);
        checkInitialized(prefs.prefsReady);
    }

    public static void checkActive(Component component) {
        checkReady(component);
        checkInitialized(component.active);
    }

    private static void checkInitialized(boolean ready) {
        if (!ready) {
            throw new IllegalStateException("Component not initialized");
        }
    }

    @Override
    public void checkAvailable() {
        // Only needs the scheduler to have been created.
        checkReady(scheduler);
    }

    @Override
    public Scheduler workQueue() {
        return scheduler;
    }
}
