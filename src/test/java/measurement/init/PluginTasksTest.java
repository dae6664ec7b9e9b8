/*
 * Robolectric tests for plugin-side tasks called directly through run() on the test thread, with
 * no started host. Billing kinds hand a timeout result to listener methods and write lines under
 * the BillingClient tag, which billingLog reads back. Link kinds post method-channel calls to the
 * main looper, so tests idle it before checking. Hand-off kinds give a value straight to the
 * caller's receiver.
 */
package measurement.init;

import analytics.TypefaceRequest;

import billing.PurchaseClient;
import billing.ResultInfo;
import billing.Results;

import bridge.LinkBridge;
import bridge.LinkPlugin;

import android.graphics.Typeface;

import common.Sink;

import dispatch.Dispatcher;
import dispatch.EventPayload;
import dispatch.ResultPayload;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.inapppurchase.a_2;
import io.flutter.plugins.inapppurchase.d_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import links.DeepLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Billing time-outs (3 to 12), links (13 to 15, 18) and hand-offs (1, 2, 16, 17). */
@RunWith(RobolectricTestRunner.class)
public class PluginTasksTest {
    /**
     * Collects the message of every log line under the BillingClient tag, in logged order, so
     * tests can count or search them.
     */
    private static List<String> billingLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingClient")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void timeoutsReachEachListenerMethodWithOneLogLine() {
        PurchaseClient client = new PurchaseClient(null);
        d_2 listener = new d_2();
        // Seven kinds share one listener; each appends a record of method name, result and list,
        // so the loop order fixes the method string checked below.
        for (int kind : new int[] {3, 4, 6, 9, 10, 11, 12}) {
            new MeasurementTask(kind, client, listener).run();
        }
        a_2 lists = new a_2();
        new MeasurementTask(7, client, lists).run();
        StringBuilder methods = new StringBuilder();
        for (Object[] call : listener.received) {
            methods.append(call[0]);
            assertSame(Results.TIMEOUT, call[1]);
        }
        // One method name per kind, in loop order; kind 7 went to the separate list listener and
        // adds nothing here.
        assertEquals("hbgcaed", methods.toString());
        // Kind 3's record carries an empty list, while kind 4's carries null.
        assertEquals(Collections.emptyList(), listener.received.get(0)[2]);
        assertNull(listener.received.get(1)[2]);
        assertSame(Results.TIMEOUT, lists.received.get(0)[0]);
        assertEquals(new ArrayList<>(), lists.received.get(0)[1]);
        // Eight lines in all: one per task, seven on the shared listener plus kind 7.
        assertEquals(8, billingLog().size());
    }

    @Test
    public void slowFutureIsCancelledAndFallsBack() {
        List<String> fallbacks = new ArrayList<>();
        CompletableFuture<Object> running = new CompletableFuture<>();
        // An unfinished future is cancelled and its fallback runs, a completed one runs no
        // fallback, and an unfinished future with a null fallback does not throw.
        new MeasurementTask(5, running, (Runnable) () -> fallbacks.add("slow")).run();
        new MeasurementTask(5, CompletableFuture.completedFuture("done"), (Runnable) () -> fallbacks.add("done")).run();
        new MeasurementTask(5, new CompletableFuture<>(), null).run();
        assertTrue(running.isCancelled());
        assertEquals(Arrays.asList("slow"), fallbacks);
        assertTrue(billingLog().contains("Async task is taking too long, cancel it!"));
    }

    @Test
    public void purchasesUpdateNeedsAListener() {
        List<ResultInfo> updates = new ArrayList<>();
        ResultInfo ok = new ResultInfo(0, "");
        // Kind 8 passes the result to the client's listener; with a null listener it logs instead
        // of failing, so only one update arrives.
        new MeasurementTask(8, new PurchaseClient((result, purchases) -> updates.add(result)), ok).run();
        new MeasurementTask(8, new PurchaseClient(null), ok).run();
        assertEquals(Arrays.asList(ok), updates);
        assertTrue(billingLog().contains("No valid listener is set in BroadcastManager"));
    }

    @Test
    public void deepLinkReachesTheChannelWithTheFirstValueOfEachParameter() {
        MethodChannel channel = new MethodChannel("links");
        LinkBridge bridge = new LinkBridge(new LinkPlugin(channel));
        // The link repeats id, and only its first value, 7, is sent; the parameter map sent is the
        // very map object the link holds.
        DeepLink link = new DeepLink("myapp://open/item?id=7&ref=mail&id=9", "via", true);
        new MeasurementTask(18, bridge, link).run();
        new MeasurementTask(18, bridge, new DeepLink("myapp://open", null, false)).run();
        // Kind 13 uses its own plugin with a null channel, so the count below comes only from the
        // two kind 18 tasks.
        new MeasurementTask(13, new HashMap<>(), new LinkBridge(new LinkPlugin(null))).run();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, channel.calls.size());
        assertEquals("singularLinksHandlerName", channel.calls.get(0)[0]);
        Map<?, ?> sent = (Map<?, ?>) channel.calls.get(0)[1];
        Map<String, String> expected = new HashMap<>();
        expected.put("id", "7");
        expected.put("ref", "mail");
        assertEquals(expected, sent.get("urlParameters"));
        assertSame(link.parameters, sent.get("urlParameters"));
        assertEquals("via", sent.get("passthrough"));
        assertEquals(true, sent.get("isDeferred"));
        // A link with no query still sends an empty map rather than null.
        assertEquals(new HashMap<>(), ((Map<?, ?>) channel.calls.get(1)[1]).get("urlParameters"));
    }

    @Test
    public void attributionMapReachesTheChannelAsJson() {
        MethodChannel channel = new MethodChannel("links");
        HashMap<String, Object> attribution = new HashMap<>();
        attribution.put("network", "mail");
        new MeasurementTask(15, new LinkBridge(new LinkPlugin(channel)), attribution).run();
        // Nothing is sent before the main looper runs, which shows the call is posted rather than
        // made inline.
        assertTrue(channel.calls.isEmpty());
        shadowOf(getMainLooper()).idle();
        assertEquals("deviceAttributionCallbackName", channel.calls.get(0)[0]);
        // The attribution map arrives as a JSON string, not as a map.
        assertEquals("{\"network\":\"mail\"}", channel.calls.get(0)[1]);
    }

    @Test
    public void valuesReachTheCallersReceivers() {
        List<Object> received = new ArrayList<>();
        new MeasurementTask(1, new TypefaceRequest(received::add), Typeface.DEFAULT).run();
        // With a null receiver, kind 1 drops the bold typeface without error, so it is missing
        // from the list.
        new MeasurementTask(1, new TypefaceRequest(null), Typeface.DEFAULT_BOLD).run();
        new MeasurementTask(2, (Sink) received::add, "value").run();
        EventPayload event = new EventPayload() { };
        ResultPayload result = new ResultPayload() { };
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public void sendEvent(EventPayload payload) {
                received.add(payload);
            }

            @Override
            public void sendResult(ResultPayload payload) {
                received.add(payload);
            }
        };
        // Kinds 16 and 17 route their payloads to sendEvent and sendResult, so the list ends in
        // call order.
        new MeasurementTask(16, event, dispatcher).run();
        new MeasurementTask(17, result, dispatcher).run();
        assertEquals(Arrays.asList(Typeface.DEFAULT, "value", event, result), received);
    }
}
