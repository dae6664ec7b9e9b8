package analytics;

/** Marks what the app may set to intercept events; at most one is set. */
public interface EventInterceptor {
}
