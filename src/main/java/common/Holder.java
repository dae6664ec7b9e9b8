package common;

import analytics.EventInterceptor;
import analytics.EventsComponent;
import analytics.TriggerUri;

import android.os.Bundle;

/**
 * Two values chosen by {@link #kind}. Kind 19: a description entry (value, next). Kind 0: the
 * trigger registration callback (the TriggerUri, the EventsComponent).
 */
public class Holder implements EventInterceptor {
    public final int kind;
    public Object primary;
    public Object secondary;

    public Holder(int kind, boolean unused) {
        this.kind = kind;
    }

    /** Stores the trigger's timestamp under its source, so that an older or equal one is skipped later. */
    public void onSuccess() {
        TriggerUri trigger = (TriggerUri) primary;
        EventsComponent events = (EventsComponent) secondary;
        Bundle stamps = events.componentPrefs().triggerStamps.toBundle();
        stamps.putLong(String.valueOf(trigger.sourceId), trigger.timestamp);
        events.componentPrefs().triggerStamps.put(stamps);
    }

    /** Retries a trigger up to three attempts in all, then drops it; either way the queue goes on. */
    public void onFailure(Throwable error) {
        TriggerUri trigger = (TriggerUri) primary;
        EventsComponent events = (EventsComponent) secondary;
        events.log().error.emitArgs("Failed to register trigger URI (" + error + "). uri, attempt", trigger.address, events.attempt);
        events.registering = false;
        if (events.attempt < 3) {
            events.attempt++;
            events.pendingTriggers().addFirst(trigger);
        } else {
            events.attempt = 1;
        }
        events.processTriggers();
    }
}
