/*
 * Carries the values the runtime is created from; MeasurementContext copies each field, with
 * startValue becoming its firstOpenTime, and passes the whole object to the start-up task.
 */
package analytics;

import android.content.Context;

import com.google.android.gms.internal.measurement.zzdz;

/** What the measurement runtime is started with. */
public class InitParams {
    public final Context context;
    public final String customAppId;
    public final String origin;
    public final String resourcePackage;
    public final long startValue;
    public final zzdz initData;

    public InitParams(Context context, String customAppId, String origin, String resourcePackage, long startValue, zzdz initData) {
        this.context = context;
        this.customAppId = customAppId;
        this.origin = origin;
        this.resourcePackage = resourcePackage;
        this.startValue = startValue;
        this.initData = initData;
    }
}
