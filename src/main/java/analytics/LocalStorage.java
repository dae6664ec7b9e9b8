/*
 * Resets the runtime's local measurement database by deleting it through the host context.
 */
package analytics;

/** The local measurement database. */
public class LocalStorage {
    public static final String DATABASE_NAME = "google_app_measurement_local.db";

    public final MeasurementContext host;

    public LocalStorage(MeasurementContext host) {
        this.host = host;
    }

    public void reset() {
        // Logs only when a database was actually deleted, so a missing one passes silently.
        if (host.context.deleteDatabase(DATABASE_NAME)) {
            host.logger.verbose.emit("Reset local analytics data");
        }
    }
}
