package analytics;

/** A trigger URI to register with the OS attribution API, from a source at a time. */
public class TriggerUri {
    public final String address;
    public final int sourceId;
    public final long timestamp;

    public TriggerUri(String address, int sourceId, long timestamp) {
        this.address = address;
        this.sourceId = sourceId;
        this.timestamp = timestamp;
    }
}
