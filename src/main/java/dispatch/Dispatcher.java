package dispatch;

/** Handed in by the caller: receives events and results. */
public interface Dispatcher {
    void sendEvent(EventPayload event);

    void sendResult(ResultPayload result);
}
