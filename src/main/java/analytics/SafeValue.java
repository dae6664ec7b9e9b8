package analytics;

/** A value for the log or the service. */
public class SafeValue {
    public final Object value;

    public SafeValue(Object value) {
        this.value = value;
    }

    public Object content() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
