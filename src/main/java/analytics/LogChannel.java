/*
 * Writes messages at one fixed Android log priority under the tag "FA".
 */
package analytics;

import android.util.Log;

/** One log level of the measurement log, tag "FA". */
public class LogChannel {
    public final int priority;

    public LogChannel(int priority) {
        this.priority = priority;
    }

    public void emit(String message) {
        Log.println(priority, "FA", message);
    }

    public void emitArg(String message, Object arg) {
        // Formats as "message: arg"; emitArgs adds ", " before the second argument, so
        // emitArgs("a", 1, 2) writes "a: 1, 2".
        emit(message + ": " + arg);
    }

    public void emitArgs(String message, Object arg1, Object arg2) {
        emit(message + ": " + arg1 + ", " + arg2);
    }
}
