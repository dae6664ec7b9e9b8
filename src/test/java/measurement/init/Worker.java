package measurement.init;

import analytics.InitParams;
import analytics.MeasurementContext;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzdz;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: start the runtime as an app does, run work on its worker, read the log. */
final class Worker {
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the runtime and waits until start-up (kind 21) is done. */
    static MeasurementContext start(long startValue, zzdz initData) throws Exception {
        MeasurementContext host = new MeasurementContext(new InitParams(app(), null, "app", null, startValue, initData));
        run(host, new Thread());
        return host;
    }

    /** Runs the task on the host's worker and waits; throws what the task threw. */
    static void run(MeasurementContext host, Runnable task) throws Exception {
        try {
            host.scheduler.enqueue(task).get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    /** Waits until the answers that work queued on the worker, and the work they queued, have run. */
    static void settle(MeasurementContext host) throws Exception {
        for (int i = 0; i < 8; i++) {
            run(host, new Thread());
        }
    }

    /** The application's meta-data, as the manifest would give it. */
    static Bundle metaData() {
        Bundle metaData = new Bundle();
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData = metaData;
        return metaData;
    }

    static List<String> log() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
            lines.add(item.msg);
        }
        return lines;
    }
}
