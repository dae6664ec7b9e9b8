/*
 * Gives the measurement log's channels, each a LogChannel at a fixed Android priority.
 */
package analytics;

import android.util.Log;

/** The measurement log. */
public class Logger {
    public final LogChannel error = new LogChannel(Log.ERROR);
    public final LogChannel warning = new LogChannel(Log.WARN);
    /**
     * warning and caution both log at WARN, and error and internalError both at ERROR, so output
     * from channels of the same priority looks alike.
     */
    public final LogChannel caution = new LogChannel(Log.WARN);
    public final LogChannel info = new LogChannel(Log.INFO);
    public final LogChannel verbose = new LogChannel(Log.VERBOSE);
    public final LogChannel debug = new LogChannel(Log.DEBUG);
    public final LogChannel internalError = new LogChannel(Log.ERROR);

    public static SafeValue safeAppId(String appId) {
        return new SafeValue(appId);
    }
}
