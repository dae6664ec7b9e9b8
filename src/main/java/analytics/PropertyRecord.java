package analytics;

/** A user property for the service; a null payload clears it. */
public class PropertyRecord {
    public final String appId;
    public final String name;
    public final SafeValue payload;
    public final long timestamp;
    public final String origin;

    public PropertyRecord(String appId, String name, SafeValue payload, long timestamp, String origin) {
        this.appId = appId;
        this.name = name;
        this.payload = payload;
        this.timestamp = timestamp;
        this.origin = origin;
    }
}
