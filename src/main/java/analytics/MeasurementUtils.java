/*
 * Gathers the environment checks the measurement parts share. These are thread and permission
 * checks, component and package lookups, event-name validation, and the OS attribution API status.
 * Methods that need the app go through utilsHost's context and log through its logger. The two
 * static component checks take a Context directly, so they work without a MeasurementContext.
 */
package analytics;

import android.adservices.measurement.MeasurementManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.OutcomeReceiver;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.internal.measurement.zzdq;

import futures.FutureResults;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.atomic.AtomicLong;

import measurement.init.PendingResult;

/** Checks and helpers that the measurement parts share. */
public class MeasurementUtils {
    public final MeasurementContext utilsHost;
    public boolean utilsReady;
    public final AtomicLong randomId = new AtomicLong();

    public MeasurementUtils(MeasurementContext host) {
        this.utilsHost = host;
    }

    /**
     * Throws unless the caller is on the scheduler's worker thread.
     */
    public void checkUtilsThread() {
        utilsHost.scheduler.checkOnWorkerThread();
    }

    public Logger utilsLog() {
        return utilsHost.logger;
    }

    public boolean isDebugPackage(String packageName, String debugPackage) {
        // An empty or null debugPackage never matches: ("a", "") gives false and ("a", "a") gives
        // true.
        return !TextUtils.isEmpty(debugPackage) && debugPackage.equals(packageName);
    }

    /** The OS attribution API's measurement status: 1 when enabled, 0 when it is off or missing. */
    public long triggerSetting() {
        // MeasurementManager exists only from API 33, so older systems report 0 without calling
        // it.
        if (Build.VERSION.SDK_INT < 33) {
            return 0L;
        }
        try {
            PendingResult status = new PendingResult();
            // PendingResult is completed by the callback on the common pool. awaitResult then
            // blocks this thread until that happens, even through interrupts.
            MeasurementManager.get(utilsHost.context).getMeasurementApiStatus(ForkJoinPool.commonPool(), (OutcomeReceiver) status);
            return (Integer) FutureResults.awaitResult(status);
        } catch (ExecutionException | RuntimeException e) {
            utilsLog().verbose.emitArg("Measurement API status not available", e);
            return 0L;
        }
    }

    public boolean hasPermission(String permission) {
        Context context = utilsHost.context;
        // Checks the permission for this app's own package.
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public void sendLong(zzdq receiver, long value) {
        Bundle bundle = new Bundle();
        // The value travels under the key "r" to the receiver's zza call; a RemoteException is
        // only logged.
        bundle.putLong("r", value);
        try {
            receiver.zza(bundle);
        } catch (RemoteException e) {
            utilsLog().error.emitArg("Error returning long value to wrapper", e);
        }
    }

    /** A letter, then letters, digits or underscores, 40 at most, and no reserved prefix. */
    public boolean isValidEventName(String kind, String name) {
        // "purchase_1" passes. "1abc" fails the first letter, a 41-character name fails the
        // length, and "firebase_x" matches the pattern but has a reserved prefix.
        if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]{0,39}")
                || name.startsWith("firebase_") || name.startsWith("google_") || name.startsWith("ga_")) {
            utilsLog().error.emitArgs("Invalid name. Type, name", kind, name);
            return false;
        }
        return true;
    }

    /** The installed Google Play services version code, 0 when absent. */
    public long serviceVersion() {
        try {
            // Flags 0 asks only for basic package info; any missing package gives 0.
            return utilsHost.context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }

    public static boolean isReceiverEnabled(Context context) {
        try {
            // False when the receiver is not declared in the manifest; otherwise its enabled flag.
            return context.getPackageManager().getReceiverInfo(
                    new ComponentName(context, "com.google.android.gms.measurement.AppMeasurementReceiver"), 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isServiceEnabled(Context context) {
        try {
            // False when the service is not declared in the manifest; otherwise its enabled flag.
            return context.getPackageManager().getServiceInfo(
                    new ComponentName(context, "com.google.android.gms.measurement.AppMeasurementService"), 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when a stored, non-empty id differs from the current one. */
    public static boolean appIdsChanged(String gmpAppId, String storedGmpAppId, String admobAppId, String storedAdmobAppId) {
        // && binds tighter than ||. With stored GMP id "" and stored AdMob id "x" against current
        // "y", the result is true. Null or empty stored ids never count as a change.
        return !TextUtils.isEmpty(storedGmpAppId) && !storedGmpAppId.equals(gmpAppId)
                || !TextUtils.isEmpty(storedAdmobAppId) && !storedAdmobAppId.equals(admobAppId);
    }
}
