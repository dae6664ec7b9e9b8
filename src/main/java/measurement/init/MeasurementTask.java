/*
 * Runs one small job per instance, picked by the integer kind in run(), with its inputs carried in
 * the two untyped slots first and second that each branch casts to the types it needs. The
 * branches cover measurement startup, trigger, consent, session and screen updates, timeout
 * reports for a purchase client, and forwarding deep-link and attribution data to a method
 * channel. Kind 21 is the long path: it builds and initializes the measurement components in a
 * fixed order, then applies consent, app-id checks, receiver registration and trigger scheduling.
 * Kinds 15 and 18 post new instances of kinds 14 and 13 to a plugin handler. Kind 19 re-enqueues
 * itself when it runs on the main thread.
 */
package measurement.init;

import format.DescriptionBuilder;

import common.Holder;
import common.ServiceTask;
import common.Sink;

import billing.PurchaseClient;
import billing.ResultInfo;
import billing.Results;

import dispatch.Dispatcher;
import dispatch.EventPayload;
import dispatch.ResultPayload;

import futures.FutureResults;

import wrappers.AppChecks;
import wrappers.InstallChecks;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import receivers.AppReceiver;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzbz;
import com.google.android.gms.internal.measurement.zzdq;
import com.google.android.gms.internal.measurement.zzdz;
import com.google.android.gms.internal.measurement.zzgf;
import com.google.android.gms.internal.measurement.zzoy;
import com.google.android.gms.internal.play_billing.zzco;
import com.google.android.gms.internal.play_billing.zze;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import io.flutter.plugin.common.MethodChannel;

import analytics.ActivityTracker;
import analytics.AppIdentity;
import analytics.AppRecord;
import analytics.BackendTask;
import analytics.Component;
import analytics.ConsentSettings;
import analytics.ConsentType;
import analytics.ConsentValue;
import analytics.DelayedRunnable;
import analytics.DelayedTask;
import analytics.DmaConsent;
import analytics.EventInterceptor;
import analytics.EventsComponent;
import analytics.EventsRunnable;
import analytics.Flag;
import analytics.HealthMonitor;
import analytics.InitParams;
import analytics.JobComponent;
import analytics.LogChannel;
import analytics.Logger;
import analytics.LongPreference;
import analytics.MeasurementConfig;
import analytics.MeasurementContext;
import analytics.MeasurementFlags;
import analytics.MeasurementPrefs;
import analytics.MeasurementService;
import analytics.MeasurementUtils;
import analytics.PackageNames;
import analytics.PropertyRecord;
import analytics.ReferrerConnection;
import analytics.Scheduler;
import analytics.ScreenInfo;
import analytics.SecondaryComponent;
import analytics.ServiceBackend;
import analytics.ServiceClient;
import analytics.ServiceRequest;
import analytics.ServiceRunnable;
import analytics.StartupComponent;
import analytics.StringPreference;
import analytics.TcfListener;
import analytics.TriggerUri;
import analytics.TypefaceRequest;
import analytics.WorkerHost;

import fonts.TypefaceCallback;

import bridge.LinkBridge;

import links.DeepLink;

import referrer.ReferrerRequest;

import uris.UriChecks;

import threads.ThreadChecks;

import lookup.ServiceLookup;

import compat.ReceiverCompat;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/** Runs one of several small tasks, chosen by {@link #kind}. */
public final class MeasurementTask implements Runnable {
    /**
     * Picks the branch in both run() and toString(); it is final, so an instance never changes
     * which job it performs.
     */
    public final int kind;
    /**
     * Untyped input read by the chosen branch; each kind casts it to its own type, so a value of
     * the wrong type fails with ClassCastException only when run() executes.
     */
    public Object first;
    /**
     * Second untyped input, with the same casting rule as first; for most purchase-timeout kinds
     * it holds the callback that receives the timeout result.
     */
    public Object second;

    /**
     * Leaves first and second null; callers must assign them before run() for any kind that
     * dereferences them, such as kind 2, which calls accept on first.
     */
    public MeasurementTask(int kind) {
        this.kind = kind;
    }

    /**
     * Must run on the scheduler's worker thread, and only once per MeasurementContext: each
     * component sets a ready flag, and a second call throws "Can't initialize twice" before that
     * component's state is touched again. Each component that finishes raises its host's
     * initializedCount, which is compared with expectedCount further down.
     */
    private final void initializeMeasurement() {
        MeasurementContext measurement = (MeasurementContext) this.second;
        Scheduler scheduler = measurement.scheduler;
        // Both checks fail fast before any component is created, so a call from the wrong thread
        // leaves the context unchanged.
        MeasurementContext.checkReady(scheduler);
        scheduler.checkOnWorkerThread();
        StartupComponent startupComponent = new StartupComponent(measurement);
        startupComponent.initialize();
        measurement.startupComponent = startupComponent;
        // initParams supplies the start value now and the optional init data bundle used later for
        // consent and user properties.
        InitParams initParams = (InitParams) this.first;
        long startValue = initParams.startValue;
        AppIdentity identity = new AppIdentity(measurement);
        // A fresh identity starts with no tracked id and a zero reset time; the start reference
        // comes straight from the init parameters.
        identity.lastResetTime = 0L;
        identity.trackedId = null;
        identity.startReference = startValue;
        identity.registerIdentity();
        measurement.identity = identity;
        SecondaryComponent secondaryComponent = new SecondaryComponent(measurement);
        secondaryComponent.registerSecondary();
        measurement.secondaryComponent = secondaryComponent;
        ServiceClient serviceClient = new ServiceClient(measurement);
        serviceClient.registerService();
        measurement.serviceClient = serviceClient;
        MeasurementUtils utils = measurement.utils;
        // This ready-flag guard recurs for prefs, identity and jobs; it is checked before any
        // work, so a repeated call cannot overwrite the random id or reopen preferences.
        if (utils.utilsReady) {
            throw new IllegalStateException("Can't initialize twice");
        }
        utils.checkUtilsThread();
        // A zero draw gets exactly one more draw from the same SecureRandom; if that is also zero,
        // only a warning is logged and the value is stored as drawn.
        Random random = new SecureRandom();
        long randomId = random.nextLong();
        if (randomId == 0) {
            randomId = random.nextLong();
            if (randomId == 0) {
                utils.utilsLog().warning.emit("Utils falling back to Random for random id");
            }
        }
        utils.randomId.set(randomId);
        // The utils, prefs, identity and job blocks each add one to this shared counter before
        // setting their ready flag.
        utils.utilsHost.initializedCount.incrementAndGet();
        utils.utilsReady = true;
        MeasurementPrefs prefs = measurement.prefs;
        if (prefs.prefsReady) {
            throw new IllegalStateException("Can't initialize twice");
        }
        // The flag is read before it is written, so openedBefore is false only on the first run
        // that finds no has_been_opened entry; every later run reads true.
        SharedPreferences sharedPreferences = prefs.prefsHost.context.getSharedPreferences("com.google.android.gms.measurement.prefs", Context.MODE_PRIVATE);
        prefs.preferences = sharedPreferences;
        boolean openedBefore = sharedPreferences.getBoolean("has_been_opened", false);
        prefs.openedBefore = openedBefore;
        if (!openedBefore) {
            SharedPreferences.Editor edit = prefs.preferences.edit();
            edit.putBoolean("has_been_opened", true);
            edit.apply();
        }
        // Negative flag values are clamped, so a configured duration of -5 gives a monitor
        // duration of 0.
        long monitorDuration = Math.max(0L, ((Long) MeasurementFlags.MONITOR_DURATION.get(null)).longValue());
        prefs.monitor = new HealthMonitor(prefs, monitorDuration);
        prefs.prefsHost.initializedCount.incrementAndGet();
        prefs.prefsReady = true;
        AppIdentity appIdentity = measurement.identity;
        if (appIdentity.identityReady) {
            throw new IllegalStateException("Can't initialize twice");
        }
        MeasurementContext identityHost = appIdentity.identityHost;
        Context hostContext = identityHost.context;
        String resourcePackage = identityHost.resourcePackage;
        String packageName = hostContext.getPackageName();
        Context appContext = identityHost.context;
        PackageManager packageManager = appContext.getPackageManager();
        // These defaults survive whenever the PackageManager is null or a lookup fails;
        // versionCode stays Integer.MIN_VALUE unless package info is read.
        String installerPackage = "unknown";
        String versionName = "Unknown";
        int versionCode = Integer.MIN_VALUE;
        String appName;
        if (packageManager == null) {
            appIdentity.identityLog().error.emitArg("PackageManager is null, app identity information might be inaccurate. appId", Logger.safeAppId(packageName));
            installerPackage = "unknown";
            versionName = "Unknown";
            appName = "Unknown";
        } else {
            try {
                // If the lookup throws, installerPackage keeps its earlier "unknown" value and is
                // not null, so the checks below leave it unchanged.
                installerPackage = packageManager.getInstallerPackageName(packageName);
            } catch (IllegalArgumentException e) {
                appIdentity.identityLog().error.emitArg("Error retrieving app installer package name. appId", Logger.safeAppId(packageName));
            }
            // A null installer becomes "manual_install" and the one store package named here
            // becomes an empty string; any other installer name is kept as returned.
            if (installerPackage == null) {
                installerPackage = "manual_install";
            } else if ("com.android.vending".equals(installerPackage)) {
                installerPackage = "";
            }
            appName = "Unknown";
            try {
                // A missing or empty application label falls back to "Unknown"; versionName and
                // versionCode are copied only when package info comes back non-null.
                PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
                if (packageInfo != null) {
                    CharSequence applicationLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo);
                    appName = !TextUtils.isEmpty(applicationLabel) ? applicationLabel.toString() : "Unknown";
                    versionName = packageInfo.versionName;
                    versionCode = packageInfo.versionCode;
                } else {
                    appName = "Unknown";
                }
            } catch (PackageManager.NameNotFoundException e) {
                // On NameNotFoundException appName is still "Unknown" here, so that is what gets
                // logged with the app id.
                appIdentity.identityLog().error.emitArgs("Error retrieving package info. appId, appName", Logger.safeAppId(packageName), appName);
            }
        }
        appIdentity.packageName = packageName;
        appIdentity.installerPackage = installerPackage;
        appIdentity.versionName = versionName;
        appIdentity.versionCode = versionCode;
        appIdentity.appName = appName;
        appIdentity.cachedTime = 0L;
        String customAppId = identityHost.customAppId;
        // The custom app id is honored only when it is non-empty and the origin is exactly "am";
        // any other origin ignores it.
        boolean useCustomAppId = !TextUtils.isEmpty(customAppId) && "am".equals(identityHost.origin);
        // Only state 0 counts as enabled; states 1 to 8 each log a reason, and any other value
        // logs both a generic disabled message and an internal error.
        int collectionState = identityHost.collectionState();
        switch (collectionState) {
            case 0:
                appIdentity.identityLog().verbose.emit("App measurement collection enabled");
                break;
            case 1:
                appIdentity.identityLog().info.emit("App measurement deactivated via the manifest");
                break;
            case 2:
                appIdentity.identityLog().verbose.emit("App measurement deactivated via the init parameters");
                break;
            case 3:
                appIdentity.identityLog().info.emit("App measurement disabled by setAnalyticsCollectionEnabled(false)");
                break;
            case 4:
                appIdentity.identityLog().info.emit("App measurement disabled via the manifest");
                break;
            case 5:
                appIdentity.identityLog().verbose.emit("App measurement disabled via the init parameters");
                break;
            case 6:
                appIdentity.identityLog().caution.emit("App measurement deactivated via resources. This method is being deprecated. Please refer to https://firebase.google.com/support/guides/disable-analytics");
                break;
            case 7:
                appIdentity.identityLog().info.emit("App measurement disabled via the global data collection setting");
                break;
            case 8:
                appIdentity.identityLog().info.emit("App measurement disabled due to denied storage consent");
                break;
            default:
                appIdentity.identityLog().info.emit("App measurement disabled");
                appIdentity.identityLog().internalError.emit("Invalid scion state in identity");
                break;
        }
        boolean collectionEnabled = collectionState == 0;
        // Both ids start empty; the custom id may fill admobAppId here, but the admob_app_id
        // resource lookup below overwrites it whenever google_app_id is found.
        appIdentity.googleAppId = "";
        appIdentity.admobAppId = "";
        if (useCustomAppId) {
            appIdentity.admobAppId = customAppId;
        }
        List<String> list = null;
        try {
            Preconditions.checkNotNull(appContext);
            Resources resources = appContext.getResources();
            // The identifier is looked up in resourcePackage when set, otherwise in the default
            // package; identifier 0 or NotFoundException leaves googleAppId null, which is stored
            // as an empty string.
            int appIdResource = resources.getIdentifier("google_app_id", "string",
                    !TextUtils.isEmpty(resourcePackage) ? resourcePackage : PackageNames.defaultPackage(appContext));
            String googleAppId;
            if (appIdResource != 0) {
                try {
                    googleAppId = resources.getString(appIdResource);
                } catch (Resources.NotFoundException e) {
                    googleAppId = null;
                }
            } else {
                googleAppId = null;
            }
            appIdentity.googleAppId = !TextUtils.isEmpty(googleAppId) ? googleAppId : "";
            // The admob_app_id resource is read only when google_app_id exists. Example: custom id
            // "x" with origin "am", google_app_id present but no admob_app_id, ends with
            // admobAppId null rather than "x".
            if (!TextUtils.isEmpty(googleAppId)) {
                Preconditions.checkNotNull(appContext);
                Resources admobResources = appContext.getResources();
                int admobIdResource = admobResources.getIdentifier("admob_app_id", "string",
                        TextUtils.isEmpty(resourcePackage) ? PackageNames.defaultPackage(appContext) : resourcePackage);
                String admobAppId;
                if (admobIdResource != 0) {
                    try {
                        admobAppId = admobResources.getString(admobIdResource);
                    } catch (Resources.NotFoundException e) {
                        admobAppId = null;
                    }
                } else {
                    admobAppId = null;
                }
                appIdentity.admobAppId = admobAppId;
            }
            // The log shows googleAppId when present, otherwise the admob id.
            if (collectionEnabled) {
                appIdentity.identityLog().verbose.emitArgs("App measurement enabled for app package, google app id", appIdentity.packageName, TextUtils.isEmpty(appIdentity.googleAppId) ? appIdentity.admobAppId : appIdentity.googleAppId);
            }
        } catch (IllegalStateException e) {
            appIdentity.identityLog().error.emitArgs("Fetching Google App Id failed with exception. appId", Logger.safeAppId(packageName), e);
        }
        appIdentity.safelistedEvents = null;
        MeasurementConfig identityConfig = identityHost.config;
        // The metadata entry holds an int resource id of a string array; a null bundle is logged,
        // and a missing key just leaves resourceId null so no list is loaded.
        Preconditions.checkNotEmpty("analytics.safelisted_events");
        BaseBundle metadata = identityConfig.metadata();
        Integer resourceId;
        if (metadata == null) {
            identityConfig.configLog().error.emit("Failed to load metadata: Metadata bundle is null");
            resourceId = null;
        } else if (metadata.containsKey("analytics.safelisted_events")) {
            resourceId = metadata.getInt("analytics.safelisted_events");
        } else {
            resourceId = null;
        }
        if (resourceId != null) {
            try {
                String[] stringArray = identityConfig.configHost.context.getResources().getStringArray(resourceId);
                if (stringArray != null) {
                    // Arrays.asList returns a fixed-size list backed by the array, which becomes
                    // the stored safelist if every name validates.
                    list = Arrays.asList(stringArray);
                }
            } catch (Resources.NotFoundException e) {
                identityConfig.configLog().error.emitArg("Failed to load string array from metadata: resource not found", e);
            }
        }
        if (list != null) {
            // An empty array is ignored with a caution; the first invalid name ends the loop and
            // leaves safelistedEvents null.
            if (list.isEmpty()) {
                appIdentity.identityLog().caution.emit("Safelisted event list is empty. Ignoring");
            } else {
                // The list is kept only if every event name is valid.
                Iterator<String> it = list.iterator();
                while (true) {
                    if (it.hasNext()) {
                        if (!appIdentity.validator().isValidEventName("safelisted event", it.next())) {
                            break;
                        }
                    } else {
                        appIdentity.safelistedEvents = list;
                        break;
                    }
                }
            }
        }
        // The instant-app check runs only with a PackageManager; otherwise the flag is 0.
        if (packageManager != null) {
            appIdentity.instantAppFlag = InstallChecks.isInstant(appContext) ? 1 : 0;
        } else {
            appIdentity.instantAppFlag = 0;
        }
        appIdentity.identityHost.initializedCount.incrementAndGet();
        appIdentity.identityReady = true;
        // The job component is registered before its ready flag is checked, so it is attached to
        // the context even if the guard then throws.
        JobComponent jobComponent = new JobComponent(measurement);
        jobComponent.registerJobs();
        measurement.jobComponent = jobComponent;
        if (jobComponent.jobsReady) {
            throw new IllegalStateException("Can't initialize twice");
        }
        // getSystemService may return null; the scheduler is stored as returned.
        jobComponent.jobScheduler = (JobScheduler) jobComponent.jobsHost.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobComponent.jobsHost.initializedCount.incrementAndGet();
        jobComponent.jobsReady = true;
        Logger logger = measurement.logger;
        MeasurementContext.checkReady(logger);
        Long version = 114010L;
        LogChannel info = logger.info;
        info.emitArg("App measurement initialized, version", version);
        MeasurementContext.checkReady(logger);
        info.emit("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
        // The debug-mode hints are logged only when no custom app id is set; which one appears
        // depends on whether the package already matches the configured debug package.
        String debugPackage = identity.packageForDebug();
        boolean noCustomAppId = TextUtils.isEmpty(measurement.customAppId);
        MeasurementConfig config = measurement.config;
        if (noCustomAppId) {
            if (utils.isDebugPackage(debugPackage, config.debugPackage)) {
                MeasurementContext.checkReady(logger);
                info.emit("Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.");
            } else {
                MeasurementContext.checkReady(logger);
                info.emit("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app " + debugPackage);
            }
        }
        MeasurementContext.checkReady(logger);
        logger.debug.emit("Debug-level message logging enabled");
        // A count mismatch is only logged; initialized is still set to true, so callers cannot
        // rely on it to mean every component finished.
        int expectedCount = measurement.expectedCount;
        AtomicInteger initializedCount = measurement.initializedCount;
        if (expectedCount != initializedCount.get()) {
            MeasurementContext.checkReady(logger);
            logger.error.emitArgs("Not all components initialized", expectedCount, initializedCount.get());
        }
        measurement.initialized = true;
        zzdz initData = initParams.initData;
        MeasurementContext.checkReady(scheduler);
        scheduler.checkOnWorkerThread();
        Flag clientUpload = MeasurementFlags.CLIENT_UPLOAD;
        // Client upload needs both the flag and an eligibility result equal to
        // CLIENT_UPLOAD_ELIGIBLE; either one alone is not enough.
        boolean uploadEligible = config.isEnabled(null, clientUpload) && measurement.uploadController().eligibility() == zzgf.zzo.zza.CLIENT_UPLOAD_ELIGIBLE;
        boolean triggersEnabled = false;
        // Trigger URIs need zzoy.zza() to return true, the TRIGGER_URIS flag, and a trigger
        // setting of exactly 1; the same test is repeated near the end to schedule the fetch.
        if (zzoy.zza() && config.isEnabled(null, MeasurementFlags.TRIGGER_URIS)) {
            MeasurementContext.checkPrepared(utils);
            utils.checkUtilsThread();
            if (utils.triggerSetting() == 1L) {
                triggersEnabled = true;
            }
        }
        // One exported receiver is registered when triggers or client upload apply; it always
        // listens for TRIGGERS_AVAILABLE and adds BATCHES_AVAILABLE only when the client-upload
        // flag is on.
        if (triggersEnabled || uploadEligible) {
            MeasurementContext.checkPrepared(utils);
            utils.checkUtilsThread();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
            MeasurementContext utilsHost = utils.utilsHost;
            if (utilsHost.config.isEnabled(null, clientUpload)) {
                intentFilter.addAction("com.google.android.gms.measurement.BATCHES_AVAILABLE");
            }
            AppReceiver receiver = new AppReceiver(utilsHost, 4);
            ReceiverCompat.registerReceiver(utilsHost.context, receiver, intentFilter, Context.RECEIVER_EXPORTED);
            utils.utilsLog().debug.emit("Registered app receiver");
        }
        // The delay comes from the UPLOAD_DELAY flag and is passed through unchanged.
        if (uploadEligible) {
            measurement.uploadController().scheduleUpload((Long) MeasurementFlags.UPLOAD_DELAY.get(null));
        }
        MeasurementContext.checkPrepared(prefs);
        // Consent starts as the stored settings; override replaces them only when one of the
        // branches below builds one, and the result becomes the base consent.
        ConsentSettings consent = prefs.consentSettings();
        ConsentValue adStorage = config.consentDefault("google_analytics_default_allow_ad_storage", false);
        ConsentValue analyticsStorage = config.consentDefault("google_analytics_default_allow_analytics_storage", false);
        ConsentValue uninitialized = ConsentValue.UNINITIALIZED;
        ConsentType analyticsType = ConsentType.ANALYTICS_STORAGE;
        EventsComponent events = measurement.events;
        ConsentSettings override = null;
        // Manifest defaults win, as source -10, only when at least one of them is set and
        // takesPrecedence(-10, stored source) is true; the stored source reads 100 when none is
        // saved.
        if (adStorage == uninitialized && analyticsStorage == uninitialized
                || !ConsentSettings.takesPrecedence(-10, prefs.store().getInt("consent_source", 100))) {
            // With a GMP app id and a stored source of 0, 10, 30 or 40, an empty settings object
            // with source -10 is applied without the override flag, and consent is not replaced.
            if (!TextUtils.isEmpty(measurement.getIdentity().getGmpAppId())
                    && (consent.source == 0 || consent.source == 10 || consent.source == 30 || consent.source == 40)) {
                MeasurementContext.checkActive(events);
                events.applyConsent(new ConsentSettings(-10), false);
            } else if (TextUtils.isEmpty(measurement.getIdentity().getGmpAppId()) && initData != null && initData.zzg != null
                    && ConsentSettings.takesPrecedence(30, prefs.store().getInt("consent_source", 100))) {
                // Without a GMP app id, init-bundle consent, as source 30, becomes the override
                // only if at least one of its values is not UNINITIALIZED; an all-uninitialized
                // bundle changes nothing.
                ConsentSettings fromBundle = ConsentSettings.fromBundle(30, initData.zzg);
                Iterator iterator = fromBundle.states.values().iterator();
                while (iterator.hasNext()) {
                    if (iterator.next() != uninitialized) {
                        override = fromBundle;
                        break;
                    }
                }
            }
        } else {
            // Both manifest values, including one still UNINITIALIZED, go into the map as source
            // -10.
            EnumMap map = new EnumMap<>(ConsentType.class);
            map.put(ConsentType.AD_STORAGE, adStorage);
            map.put(analyticsType, analyticsStorage);
            override = new ConsentSettings(map, -10);
        }
        // An override is applied with the flag set to true and then replaces consent, so
        // setBaseConsent sees the new settings.
        if (override != null) {
            MeasurementContext.checkActive(events);
            events.applyConsent(override, true);
            consent = override;
        }
        MeasurementContext.checkActive(events);
        events.setBaseConsent(consent);
        prefs.checkPrefsThread();
        // A missing dma_consent_settings entry is parsed from null, and its consentSource drives
        // the three-way choice below.
        int dmaSource = DmaConsent.parse(prefs.store().getString("dma_consent_settings", null)).consentSource;
        // The ad personalization default is only logged here; nothing else reads it in this
        // method.
        ConsentValue adPersonalization = config.consentDefault("google_analytics_default_allow_ad_personalization_signals", true);
        if (adPersonalization != uninitialized) {
            MeasurementContext.checkReady(logger);
            logger.verbose.emitArg("Default ad personalization consent from Manifest", adPersonalization);
        }
        ConsentValue adUserData = config.consentDefault("google_analytics_default_allow_ad_user_data", true);
        MeasurementContext eventsHost = events.host;
        // Manifest ad-user-data consent applies as source -10 when set and it takes precedence
        // over the stored DMA source; otherwise, with a GMP app id and a DMA source of 0 or 30, an
        // all-null DmaConsent with source -10 is applied.
        if (adUserData != uninitialized && ConsentSettings.takesPrecedence(-10, dmaSource)) {
            MeasurementContext.checkActive(events);
            EnumMap map = new EnumMap<>(ConsentType.class);
            map.put(ConsentType.AD_USER_DATA, adUserData);
            events.applyDmaConsent(new DmaConsent(map, -10, null, null), true);
        } else if (!TextUtils.isEmpty(measurement.getIdentity().getGmpAppId()) && (dmaSource == 0 || dmaSource == 30)) {
            MeasurementContext.checkActive(events);
            events.applyDmaConsent(new DmaConsent((Boolean) null, -10, (Boolean) null, (String) null), true);
        } else {
            // Without a GMP app id, init-bundle DMA values apply as source 30 only if any value is
            // set and that source takes precedence.
            if (TextUtils.isEmpty(measurement.getIdentity().getGmpAppId()) && initData != null && initData.zzg != null && ConsentSettings.takesPrecedence(30, dmaSource)) {
                DmaConsent fromBundle = DmaConsent.fromInitBundle(30, initData.zzg);
                Iterator iterator = fromBundle.settings.values().iterator();
                while (iterator.hasNext()) {
                    if (iterator.next() != uninitialized) {
                        MeasurementContext.checkActive(events);
                        events.applyDmaConsent(fromBundle, true);
                        break;
                    }
                }
            }
            // The personalized-ads user property is written from the init bundle only when no
            // personalization setting is stored yet and the bundle yields a non-null Boolean.
            if (TextUtils.isEmpty(measurement.getIdentity().getGmpAppId()) && initData != null && initData.zzg != null && prefs.personalizationSetting.current() == null) {
                Boolean personalized = DmaConsent.personalizedAds(initData.zzg);
                if (personalized != null) {
                    MeasurementContext.checkActive(events);
                    events.setUserProperty(initData.zze, "allow_personalized_ads", personalized.toString(), false, System.currentTimeMillis());
                }
            }
        }
        Boolean tcfEnabled = config.manifestFlag("google_analytics_tcf_data_enabled");
        // TCF handling is on unless the manifest flag is explicitly false; an absent flag counts
        // as enabled.
        if (tcfEnabled == null || tcfEnabled.booleanValue()) {
            MeasurementContext.checkReady(logger);
            logger.debug.emit("TCF client enabled.");
            MeasurementContext.checkActive(events);
            events.checkEventsThread();
            events.log().debug.emit("Register tcfPrefChangeListener.");
            // The listener and its delayed task are created once and reused; keeping the listener
            // in a field matters because SharedPreferences does not hold a strong reference to
            // registered listeners.
            if (events.tcfListener == null) {
                events.tcfTask = new DelayedTask(events, eventsHost, 2);
                TcfListener tcfListener = new TcfListener();
                tcfListener.owner = events;
                events.tcfListener = tcfListener;
            }
            events.componentPrefs().defaultPreferences().registerOnSharedPreferenceChangeListener(events.tcfListener);
            MeasurementContext.checkActive(events);
            events.updateTcf();
        }
        LongPreference firstOpen = prefs.firstOpen;
        long storedFirstOpen = firstOpen.load();
        long firstOpenTime = measurement.firstOpenTime;
        // First open is persisted only when nothing is stored, so later starts keep the original
        // time; an app-id change below saves it again after clearing preferences.
        if (storedFirstOpen == 0) {
            MeasurementContext.checkReady(logger);
            logger.verbose.emitArg("Persisting first open", firstOpenTime);
            firstOpen.save(firstOpenTime);
        }
        MeasurementContext.checkActive(events);
        ReferrerConnection referrerConnection = events.installReferrer;
        // The deferred value is cleared only when the referrer service is present and bound.
        if (referrerConnection.hasService() && referrerConnection.isBound()) {
            MeasurementPrefs referrerPrefs = referrerConnection.measurementContext.prefs;
            MeasurementContext.checkPrepared(referrerPrefs);
            referrerPrefs.deferredValue.put(null);
        }
        // When upload is impossible, diagnostics are logged only if measurement is enabled:
        // missing permissions, then, unless the caller is an instant app or manifest checks are
        // skipped, missing receiver or service, and finally a generic error.
        if (!measurement.isUploadPossible()) {
            if (measurement.isMeasurementEnabled()) {
                MeasurementContext.checkPrepared(utils);
                if (!utils.hasPermission("android.permission.INTERNET")) {
                    MeasurementContext.checkReady(logger);
                    logger.error.emit("App is missing INTERNET permission");
                }
                if (!utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                    MeasurementContext.checkReady(logger);
                    logger.error.emit("App is missing ACCESS_NETWORK_STATE permission");
                }
                Context measurementContext = measurement.context;
                if (!AppChecks.from(measurementContext).isInstantCaller() && !config.skipsManifestChecks()) {
                    if (!MeasurementUtils.isReceiverEnabled(measurementContext)) {
                        MeasurementContext.checkReady(logger);
                        logger.error.emit("AppMeasurementReceiver not registered/enabled");
                    }
                    if (!MeasurementUtils.isServiceEnabled(measurementContext)) {
                        MeasurementContext.checkReady(logger);
                        logger.error.emit("AppMeasurementService not registered/enabled");
                    }
                }
                MeasurementContext.checkReady(logger);
                logger.error.emit("Uploading is not possible. App measurement disabled");
            }
        } else {
            // hasAppId is true when either the GMP app id or the admob id is non-empty; with
            // neither, the stored ids are left alone.
            boolean noGmpAppId = TextUtils.isEmpty(measurement.getIdentity().getGmpAppId());
            StringPreference storedConsent = prefs.storedConsent;
            boolean hasAppId = true;
            if (noGmpAppId) {
                AppIdentity current = measurement.getIdentity();
                current.checkRegistered();
                if (TextUtils.isEmpty(current.admobAppId)) {
                    hasAppId = false;
                }
            }
            if (hasAppId) {
                measurement.refreshState();
                String gmpAppId = measurement.getIdentity().getGmpAppId();
                prefs.checkPrefsThread();
                // The stored ids are compared with the current ones; a change clears all state
                // tied to the old id before the new ids are saved.
                String storedGmpAppId = prefs.store().getString("gmp_app_id", null);
                AppIdentity current = measurement.getIdentity();
                current.checkRegistered();
                String admobAppId = current.admobAppId;
                prefs.checkPrefsThread();
                if (MeasurementUtils.appIdsChanged(gmpAppId, storedGmpAppId, admobAppId, prefs.store().getString("admob_app_id", null))) {
                    MeasurementContext.checkReady(logger);
                    logger.info.emit("Rechecking which service to use due to a GMP App Id change");
                    prefs.checkPrefsThread();
                    Boolean measurementEnabled;
                    // measurement_enabled is read before clear() so the user's setting survives
                    // the wipe; reading it afterwards would always find it gone.
                    if (prefs.store().contains("measurement_enabled")) {
                        measurementEnabled = prefs.store().getBoolean("measurement_enabled", true);
                    } else {
                        measurementEnabled = null;
                    }
                    SharedPreferences.Editor clearEdit = prefs.store().edit();
                    clearEdit.clear();
                    clearEdit.apply();
                    if (measurementEnabled != null) {
                        prefs.checkPrefsThread();
                        SharedPreferences.Editor enabledEdit = prefs.store().edit();
                        enabledEdit.putBoolean("measurement_enabled", measurementEnabled);
                        enabledEdit.apply();
                    }
                    // After the wipe, storage is reset, the service is reconnected, first open is
                    // saved again and stored consent is cleared, so no data from the old app id
                    // carries over.
                    measurement.storage().reset();
                    measurement.serviceClient.disconnect();
                    measurement.serviceClient.reconnect();
                    firstOpen.save(firstOpenTime);
                    storedConsent.write(null);
                }
                // The current ids are written on every start with an app id, whether or not they
                // changed, so the next start compares against them. Example: stored "1:a", current
                // "1:b" triggers the wipe once, then stores "1:b".
                String newGmpAppId = measurement.getIdentity().getGmpAppId();
                prefs.checkPrefsThread();
                SharedPreferences.Editor gmpEdit = prefs.store().edit();
                gmpEdit.putString("gmp_app_id", newGmpAppId);
                gmpEdit.apply();
                AppIdentity latest = measurement.getIdentity();
                latest.checkRegistered();
                String newAdmobAppId = latest.admobAppId;
                prefs.checkPrefsThread();
                SharedPreferences.Editor admobEdit = prefs.store().edit();
                admobEdit.putString("admob_app_id", newAdmobAppId);
                admobEdit.apply();
            }
            // Stored consent text is dropped whenever analytics storage is not granted, and
            // whatever remains is then applied to events.
            if (!prefs.consentSettings().isGranted(analyticsType)) {
                storedConsent.write(null);
            }
            MeasurementContext.checkActive(events);
            events.applyStoredConsent(storedConsent.read());
            MeasurementContext.checkPrepared(utils);
            try {
                // If the remote-config class cannot be loaded, any stored rollouts string is
                // cleared with a warning; if the class loads, rollouts are kept.
                utils.utilsHost.context.getClassLoader().loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
            } catch (ClassNotFoundException e) {
                StringPreference rollouts = prefs.rollouts;
                if (!TextUtils.isEmpty(rollouts.read())) {
                    MeasurementContext.checkReady(logger);
                    logger.warning.emit("Remote config removed with active feature rollouts");
                    rollouts.write(null);
                }
            }
            // canStart repeats the app-id test, so collection only starts when the GMP or admob id
            // is set.
            boolean canStart = true;
            if (TextUtils.isEmpty(measurement.getIdentity().getGmpAppId())) {
                AppIdentity current = measurement.getIdentity();
                current.checkRegistered();
                if (TextUtils.isEmpty(current.admobAppId)) {
                    canStart = false;
                }
            }
            if (canStart) {
                boolean enabled = measurement.isMeasurementEnabled();
                SharedPreferences storedPreferences = prefs.preferences;
                // The deferred-collection flag is written only once, when the key is absent and
                // collection is not deactivated in the manifest; it stores the inverse of enabled.
                if (storedPreferences == null || !storedPreferences.contains("deferred_analytics_collection")) {
                    Boolean deactivated = config.manifestFlag("firebase_analytics_collection_deactivated");
                    if (!(deactivated != null && deactivated.booleanValue())) {
                        prefs.setDeferredCollection(!enabled);
                    }
                }
                if (enabled) {
                    MeasurementContext.checkActive(events);
                    events.onEnabled();
                }
                ActivityTracker activityTracker = measurement.activityTracker;
                MeasurementContext.checkActive(activityTracker);
                // The session timer restarts and an app id is requested into a fresh reference
                // before the app record and default parameters are sent to the service as a
                // kind-16 ServiceTask.
                activityTracker.sessionTimer.restart();
                measurement.getServiceClient().requestId(new AtomicReference<>());
                ServiceClient client = measurement.getServiceClient();
                Bundle defaultParams = prefs.defaultParams.toBundle();
                client.checkServiceThread();
                client.checkServiceReady();
                AppRecord app = client.buildApp(false);
                client.runOnService(new ServiceTask(16, client, app, defaultParams, false));
            }
        }
        if (zzoy.zza() && config.isEnabled(null, MeasurementFlags.TRIGGER_URIS)) {
            MeasurementContext.checkPrepared(utils);
            utils.checkUtilsThread();
            if (utils.triggerSetting() == 1L) {
                Flag bootDelay = MeasurementFlags.TRIGGER_BOOT_DELAY;
                if (((Integer) bootDelay.get(null)).intValue() > 0) {
                    // Wait until the configured time after boot, plus up to five seconds of jitter.
                    long target = ((Integer) bootDelay.get(null)).intValue() * 1000L + new Random().nextInt(5000);
                    long delay = Math.max(500L, target - SystemClock.elapsedRealtime());
                    if (delay > 500L) {
                        MeasurementContext.checkReady(logger);
                        logger.verbose.emitArg("Waiting to fetch trigger URIs until some time after boot. Delay in millis", delay);
                    }
                    MeasurementContext.checkActive(events);
                    events.checkEventsThread();
                    // The delayed task is created once and rescheduled on later runs; with no
                    // positive boot delay, triggers are fetched right away on a new thread.
                    if (events.triggerTask == null) {
                        events.triggerTask = new DelayedTask(events, eventsHost, 0);
                    }
                    events.triggerTask.schedule(delay);
                } else {
                    MeasurementContext.checkActive(events);
                    EventsRunnable eventsRunnable = new EventsRunnable(0);
                    eventsRunnable.target = events;
                    new Thread(eventsRunnable).start();
                }
            }
        }
        // Marked only after every step above completes; if an earlier step throws, the started
        // flag stays unset.
        prefs.startedFlag.mark(true);
    }

    @Override
    public final void run() {
        // Each case casts first and second to the types listed for its kind and returns; no case
        // falls through to another.
        switch (this.kind) {
            case 0: {
                // Kind 0 blocks the calling thread until the pending result finishes; an
                // ExecutionException reports its cause, and any RuntimeException or Error reports
                // itself, both without touching event state.
                Holder callback = (Holder) this.second;
                PendingResult pendingResult = (PendingResult) this.first;
                try {
                    FutureResults.awaitResult(pendingResult);
                } catch (ExecutionException e) {
                    callback.onFailure(e.getCause());
                    return;
                } catch (RuntimeException | Error e) {
                    callback.onFailure(e);
                    return;
                }
                // After a successful registration the registering flag is cleared and the attempt
                // counter reset to 1 before the next triggers are processed.
                EventsComponent events = (EventsComponent) callback.secondary;
                events.checkEventsThread();
                callback.onSuccess();
                events.registering = false;
                events.attempt = 1;
                Logger log = events.log();
                TriggerUri trigger = (TriggerUri) callback.primary;
                log.debug.emitArg("Successfully registered trigger URI", trigger.address);
                events.processTriggers();
                return;
            }
            case 1: {
                TypefaceCallback typefaceCallback = ((TypefaceRequest) this.first).callback;
                // A request without a callback drops the typeface silently.
                if (typefaceCallback != null) {
                    typefaceCallback.onTypefaceReady((Typeface) this.second);
                }
                return;
            }
            case 2:
                ((Sink) this.first).accept(this.second);
                return;
            case 3: {
                // Kinds 3, 4, 6, 7, 9, 10, 11 and 12 report Results.TIMEOUT; some log the result
                // with their own code first and then call the callback with an empty list or null,
                // while others pass it through a notify method on the purchase client.
                PurchaseClient purchaseClient = (PurchaseClient) this.first;
                ResultInfo result = Results.TIMEOUT;
                purchaseClient.logResult(24, 9, result);
                zzco emptyList = zzco.zzl();
                ((io.flutter.plugins.inapppurchase.d_2) this.second).h(result, emptyList);
                return;
            }
            case 4: {
                PurchaseClient purchaseClient = (PurchaseClient) this.first;
                ResultInfo result = Results.TIMEOUT;
                purchaseClient.notifyListener((io.flutter.plugins.inapppurchase.d_2) this.second, result, 24, null);
                return;
            }
            case 5: {
                // Kind 5 cancels with interruption only if the future is still running, logs that
                // it took too long, and then runs the optional fallback in second; a finished
                // future causes nothing.
                Future future = (Future) this.first;
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                    zze.zzl("BillingClient", "Async task is taking too long, cancel it!");
                    Runnable runnable = (Runnable) this.second;
                    if (runnable != null) {
                        runnable.run();
                    }
                }
                return;
            }
            case 6: {
                PurchaseClient purchaseClient = (PurchaseClient) this.first;
                ResultInfo result = Results.TIMEOUT;
                purchaseClient.logResult(24, 11, result);
                ((io.flutter.plugins.inapppurchase.d_2) this.second).g(result, null);
                return;
            }
            case 7: {
                PurchaseClient purchaseClient = (PurchaseClient) this.first;
                ResultInfo result = Results.TIMEOUT;
                purchaseClient.logResult(24, 7, result);
                ArrayList list = new ArrayList<>();
                ((io.flutter.plugins.inapppurchase.a_2) this.second).a(result, list);
                return;
            }
            case 8: {
                PurchaseClient purchaseClient = (PurchaseClient) this.first;
                ResultInfo result = (ResultInfo) this.second;
                // Kind 8 passes the result in second with null purchases to the broadcast
                // listener; with no listener it only logs.
                if (purchaseClient.broadcastManager.listener != null) {
                    purchaseClient.broadcastManager.listener.onPurchasesUpdated(result, null);
                } else {
                    zze.zzl("BillingClient", "No valid listener is set in BroadcastManager");
                }
                return;
            }
            case 9: {
                PurchaseClient purchaseClient = (PurchaseClient) this.first;
                ResultInfo result = Results.TIMEOUT;
                purchaseClient.notifyHandler((io.flutter.plugins.inapppurchase.d_2) this.second, result, 24, null);
                return;
            }
            case 10: {
                PurchaseClient purchaseClient = (PurchaseClient) this.first;
                ResultInfo result = Results.TIMEOUT;
                purchaseClient.logResult(24, 3, result);
                ((io.flutter.plugins.inapppurchase.d_2) this.second).a(result);
                return;
            }
            case 11: {
                PurchaseClient purchaseClient = (PurchaseClient) this.first;
                ResultInfo result = Results.TIMEOUT;
                purchaseClient.logResult(24, 13, result);
                ((io.flutter.plugins.inapppurchase.d_2) this.second).e(result, null);
                return;
            }
            case 12: {
                PurchaseClient purchaseClient = (PurchaseClient) this.first;
                ResultInfo result = Results.TIMEOUT;
                purchaseClient.notifyCallback((io.flutter.plugins.inapppurchase.d_2) this.second, result, 24, null);
                return;
            }
            case 13: {
                // A null channel drops the map silently; kind 14 treats its JSON string the same
                // way.
                MethodChannel methodChannel = ((LinkBridge) this.second).plugin.channel;
                if (methodChannel != null) {
                    methodChannel.invokeMethod("singularLinksHandlerName", (HashMap) this.first);
                }
                return;
            }
            case 14: {
                MethodChannel methodChannel = ((LinkBridge) this.second).plugin.channel;
                if (methodChannel != null) {
                    methodChannel.invokeMethod("deviceAttributionCallbackName", ((JSONObject) this.first).toString());
                }
                return;
            }
            case 15: {
                LinkBridge linkBridge = (LinkBridge) this.first;
                // Kind 15 turns the map into JSON and posts a kind-14 task; the swapped
                // constructor puts json in first and the bridge in second, as kind 14 reads them.
                JSONObject json = new JSONObject((HashMap) this.second);
                linkBridge.plugin.handler.post(new MeasurementTask(linkBridge, json, 14, false));
                return;
            }
            case 16:
                ((Dispatcher) this.second).sendEvent((EventPayload) this.first);
                return;
            case 17:
                ((Dispatcher) this.second).sendResult((ResultPayload) this.first);
                return;
            case 18: {
                LinkBridge linkBridge = (LinkBridge) this.first;
                DeepLink deepLink = (DeepLink) this.second;
                String deeplink = deepLink.deeplink;
                // Query parameters are filled in only once, when the link has none and the URI has
                // a query. Example: "?a=1&b=2" gives {a=1, b=2}; for a repeated key
                // getQueryParameter keeps the first value.
                if (deepLink.parameters == null) {
                    Uri uri = deepLink.uri;
                    if (UriChecks.hasQuery(uri)) {
                        Set<String> queryParameterNames = uri.getQueryParameterNames();
                        deepLink.parameters = new HashMap<>(queryParameterNames.size());
                        for (String name : queryParameterNames) {
                            deepLink.parameters.put(name, uri.getQueryParameter(name));
                        }
                    }
                }
                HashMap parameters = deepLink.parameters;
                // A link without parameters sends an empty map, so the receiver always gets an
                // urlParameters entry.
                HashMap urlParameters = parameters == null ? new HashMap<>() : parameters;
                HashMap linkData = new HashMap<>();
                linkData.put("deeplink", deeplink);
                linkData.put("passthrough", deepLink.passthrough);
                linkData.put("isDeferred", deepLink.deferred);
                linkData.put("urlParameters", urlParameters);
                // The assembled map is posted as a kind-13 task so the channel call happens on the
                // plugin handler's thread.
                linkBridge.plugin.handler.post(new MeasurementTask(linkBridge, linkData, 13, false));
                return;
            }
            case 19: {
                ((WorkerHost) this.first).checkAvailable();
                // On the main thread the task re-enqueues itself on the worker's queue; off it,
                // the runnable executes only if it was still scheduled, and clearing scheduledAt
                // first keeps a second run from executing it again.
                if (ThreadChecks.isMainThread()) {
                    ((WorkerHost) this.first).workQueue().enqueue(this);
                } else {
                    boolean pending = ((DelayedRunnable) this.second).scheduledAt != 0L;
                    ((DelayedRunnable) this.second).scheduledAt = 0L;
                    if (pending) {
                        ((DelayedRunnable) this.second).execute();
                    }
                }
                return;
            }
            case 20: {
                ReferrerRequest request = (ReferrerRequest) this.second;
                ReferrerConnection connection = request.connection;
                MeasurementContext measurement = connection.measurementContext;
                Scheduler scheduler = measurement.scheduler;
                MeasurementContext.checkReady(scheduler);
                scheduler.checkOnWorkerThread();
                zzbz referrerService = (zzbz) this.first;
                Logger logger = measurement.logger;
                // The request bundle carries only the target package name; a null response or any
                // exception from the call is logged rather than propagated.
                Bundle bundle = new Bundle();
                bundle.putString("package_name", request.targetPackage);
                try {
                    if (referrerService.zza(bundle) == null) {
                        MeasurementContext.checkReady(logger);
                        logger.error.emit("Install Referrer Service returned a null response");
                    }
                } catch (Exception e) {
                    MeasurementContext.checkReady(logger);
                    String message = e.getMessage();
                    logger.error.emitArg("Exception occurred while retrieving the Install Referrer", message);
                }
                MeasurementContext.checkReady(scheduler);
                scheduler.checkOnWorkerThread();
                throw new IllegalStateException("Unexpected call on client side");
            }
            case 21:
                initializeMeasurement();
                return;
            case 22: {
                // Kind 22 requires a non-null app id and an app record found for it; a null
                // payload value clears the property, anything else sets it, and an unknown app
                // leaves it untouched.
                BackendTask backendTask = (BackendTask) this.second;
                backendTask.backend.checkStarted();
                PropertyRecord record = (PropertyRecord) this.first;
                Object value = record.payload.content();
                ServiceBackend backend = backendTask.backend;
                if (value == null) {
                    String appId = record.appId;
                    Preconditions.checkNotNull(appId);
                    AppRecord app = backend.findApp(appId);
                    if (app != null) {
                        backend.handleClear(record, app);
                    }
                } else {
                    String appId = record.appId;
                    Preconditions.checkNotNull(appId);
                    AppRecord app = backend.findApp(appId);
                    if (app != null) {
                        backend.handleSet(record, app);
                    }
                }
                return;
            }
            case 23: {
                Component component = (EventsComponent) this.first;
                AppIdentity identity = component.host.getIdentity();
                String current = identity.trackedId;
                String value = (String) this.second;
                // Ids reset only when a previous id existed and differs. Example: null to "a"
                // keeps ids, "a" to "b" resets them, and "a" to null also resets.
                boolean changed = current != null && !current.equals(value);
                identity.trackedId = value;
                if (changed) {
                    component.host.getIdentity().resetIds();
                }
                return;
            }
            case 24: {
                EventsComponent events = (EventsComponent) this.first;
                events.checkEventsThread();
                // Below API level R the trigger list is ignored entirely and processTriggers is
                // not called.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    SparseArray timestamps = events.componentPrefs().triggerTimestamps();
                    for (TriggerUri trigger : (List<TriggerUri>) this.second) {
                        // Skip triggers no newer than the one already stored for their source.
                        if (timestamps.contains(trigger.sourceId) && (Long) timestamps.get(trigger.sourceId) >= trigger.timestamp) {
                            continue;
                        }
                        events.pendingTriggers().add(trigger);
                    }
                    events.processTriggers();
                }
                return;
            }
            case 25: {
                EventsComponent events = (EventsComponent) this.second;
                Component session = events.sessionComponent();
                Long sessionId;
                // A session id is returned only with analytics storage granted, an unexpired
                // session and a non-zero last id; every other case sends null to the receiver.
                if (!session.componentPrefs().consentSettings().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                    session.log().caution.emit("Analytics storage consent denied; will not get session id");
                    sessionId = null;
                } else {
                    MeasurementPrefs sessionPrefs = session.componentPrefs();
                    if (!sessionPrefs.isSessionExpired(System.currentTimeMillis()) && session.componentPrefs().lastSessionId.value() != 0L) {
                        sessionId = session.componentPrefs().lastSessionId.value();
                    } else {
                        sessionId = null;
                    }
                }
                MeasurementContext host = events.host;
                zzdq resultReceiver = (zzdq) this.first;
                if (sessionId != null) {
                    MeasurementUtils utils = host.utils;
                    MeasurementContext.checkPrepared(utils);
                    utils.sendLong(resultReceiver, sessionId);
                } else {
                    try {
                        // A RemoteException while sending the null result is logged, not rethrown.
                        resultReceiver.zza(null);
                    } catch (RemoteException e) {
                        Logger logger = host.logger;
                        MeasurementContext.checkReady(logger);
                        logger.error.emitArg("getSessionId failed with exception", e);
                    }
                }
                return;
            }
            case 26: {
                Component component = (EventsComponent) this.second;
                MeasurementPrefs prefs = component.componentPrefs();
                prefs.checkPrefsThread();
                DmaConsent stored = DmaConsent.parse(prefs.store().getString("dma_consent_settings", null));
                DmaConsent proposed = (DmaConsent) this.first;
                int storedSource = stored.consentSource;
                int proposedSource = proposed.consentSource;
                // The proposed DMA consent is stored only if its source takes precedence over the
                // stored one; otherwise it is logged and dropped.
                if (ConsentSettings.takesPrecedence(proposedSource, storedSource)) {
                    SharedPreferences.Editor edit = prefs.store().edit();
                    edit.putString("dma_consent_settings", proposed.serialized);
                    edit.apply();
                    component.log().verbose.emitArg("Setting DMA consent(FE)", proposed);
                    MeasurementContext host = component.host;
                    ServiceClient client = ServiceLookup.serviceOf(host);
                    // A local service, or a remote one reporting version 241200 or higher, gets a
                    // ServiceRunnable; older remote services get a ServiceRequest, and only when
                    // canSend() is true.
                    if (!client.usesRemote() || client.environment().serviceVersion() >= 241200) {
                        ServiceRunnable serviceRunnable = new ServiceRunnable(0);
                        serviceRunnable.client = client;
                        client.runOnService(serviceRunnable);
                    } else {
                        if (client.canSend()) {
                            AppRecord app = client.buildApp(false);
                            client.runOnService(new ServiceRequest(client, app, 4));
                        }
                    }
                } else {
                    component.log().info.emitArg("Lower precedence consent source ignored, proposed source", proposedSource);
                }
                return;
            }
            case 27:
                ((EventsComponent) this.second).setCollectionEnabled((Boolean) this.first, true);
                return;
            case 28: {
                ServiceClient client = (ServiceClient) this.second;
                MeasurementService service = client.service;
                // Without a bound service the screen is not sent and only an error is logged.
                if (service == null) {
                    client.serviceLog().error.emit("Failed to send current screen to service");
                } else {
                    try {
                        ScreenInfo screen = (ScreenInfo) this.first;
                        // A null screen clears the current screen by sending nulls and id 0;
                        // onScreenSent runs only after a call that did not throw.
                        if (screen == null) {
                            service.setCurrentScreen(null, null, 0L, client.serviceHost.context.getPackageName());
                        } else {
                            long screenId = screen.screenId;
                            service.setCurrentScreen(screen.screenName, screen.screenClass, screenId, client.serviceHost.context.getPackageName());
                        }
                        client.onScreenSent();
                    } catch (RemoteException e) {
                        client.serviceLog().error.emitArg("Failed to send current screen to the service", e);
                    }
                }
                return;
            }
            default: {
                // Any kind outside 0 to 28 sets the event interceptor: re-setting the same
                // instance is allowed, but replacing a different one fails checkState with
                // "EventInterceptor already set."
                EventsComponent events = ((AppMeasurementDynamiteService) this.second).a.events;
                MeasurementContext.checkActive(events);
                Holder interceptor = (Holder) this.first;
                events.checkEventsThread();
                events.checkEventsReady();
                EventInterceptor current = events.interceptor;
                if (interceptor != current) {
                    Preconditions.checkState(current == null, "EventInterceptor already set.");
                }
                events.interceptor = interceptor;
                return;
            }
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0: {
                // Kind 0 appends one Holder node to the builder's chain through its tail, with
                // second as its value; every other kind uses Object.toString().
                DescriptionBuilder builder = new DescriptionBuilder(MeasurementTask.class.getSimpleName());
                Holder holder = new Holder(19, false);
                ((Holder) builder.tail).secondary = holder;
                builder.tail = holder;
                holder.primary = this.second;
                return builder.toString();
            }
            default:
                return super.toString();
        }
    }

    /**
     * Builds kind 20 with the service in first and the request in second, matching what case 20
     * reads; the third argument is not stored.
     */
    public MeasurementTask(ReferrerRequest request, zzbz referrerService, ReferrerRequest unusedRequest) {
        this.kind = 20;
        this.first = referrerService;
        this.second = request;
    }

    /**
     * Stores the arguments in the order given, unlike the four-argument constructor below.
     */
    public MeasurementTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Argument order is swapped on purpose: the first argument becomes second. For
     * example, new MeasurementTask(linkBridge, json, 14, false) gives first = json and second =
     * linkBridge, which is what kind 14 reads. The boolean is ignored.
     */
    public MeasurementTask(Object second, Object first, int kind, boolean unused) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }
}
