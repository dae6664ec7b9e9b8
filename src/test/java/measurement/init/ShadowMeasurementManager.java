package measurement.init;

import android.adservices.measurement.MeasurementManager;
import android.content.Context;
import android.net.Uri;
import android.os.OutcomeReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Robolectric has no shadow of the OS attribution API. This one reports the API
 * enabled and answers each trigger registration with success, or with {@link #error} when a test
 * sets it. robolectric.properties enables it for every test and the example.
 */
@Implements(MeasurementManager.class)
public class ShadowMeasurementManager {
    public static Exception error;
    public static final List<Uri> registered = new ArrayList<>();

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected static MeasurementManager get(Context context) {
        return new MeasurementManager(context);
    }

    @Implementation
    protected void getMeasurementApiStatus(Executor executor, OutcomeReceiver<Integer, Exception> callback) {
        executor.execute(() -> callback.onResult(MeasurementManager.MEASUREMENT_API_STATE_ENABLED));
    }

    @Implementation
    protected void registerTrigger(Uri trigger, Executor executor, OutcomeReceiver<Object, Exception> callback) {
        registered.add(trigger);
        Exception answer = error;
        executor.execute(() -> {
            if (answer == null) {
                callback.onResult(new Object());
            } else {
                callback.onError(answer);
            }
        });
    }
}
