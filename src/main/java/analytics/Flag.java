/*
 * Pairs a setting name with its default value, which get returns when no override is given.
 */
package analytics;

/** A named setting with a default value. */
public class Flag {
    public final String name;
    public final Object defaultValue;

    public Flag(String name, Object defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public Object get(Object override) {
        // Only null falls back, so an override of false or 0 still wins.
        return override != null ? override : defaultValue;
    }
}
