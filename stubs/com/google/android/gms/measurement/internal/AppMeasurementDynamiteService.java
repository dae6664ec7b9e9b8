// Stand-in for the Google Play services measurement service entry point: it only holds the runtime.
package com.google.android.gms.measurement.internal;

import analytics.MeasurementContext;

public class AppMeasurementDynamiteService {
    public MeasurementContext a;
}
