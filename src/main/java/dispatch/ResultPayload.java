package dispatch;

/** A result for a {@link Dispatcher}; the caller's. */
public interface ResultPayload {
}
