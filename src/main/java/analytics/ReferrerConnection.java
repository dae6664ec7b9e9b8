package analytics;

import android.content.Intent;

/** The connection to the Play Store's install referrer service; this code does not bind it. */
public class ReferrerConnection {
    public final MeasurementContext measurementContext;

    public ReferrerConnection(MeasurementContext measurementContext) {
        this.measurementContext = measurementContext;
    }

    public boolean hasService() {
        Intent intent = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setPackage("com.android.vending");
        return !measurementContext.context.getPackageManager().queryIntentServices(intent, 0).isEmpty();
    }

    /** Never, as nothing here binds the service. */
    public boolean isBound() {
        return false;
    }
}
