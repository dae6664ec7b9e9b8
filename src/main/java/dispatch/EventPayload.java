package dispatch;

/** An event for a {@link Dispatcher}; the caller's. */
public interface EventPayload {
}
