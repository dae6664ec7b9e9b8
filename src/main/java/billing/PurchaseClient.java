/*
 * Reports billing results to a plug-in listener. Each notify method logs the result with its own
 * operation code and then calls one of the listener's methods. The BroadcastManager holds the
 * app's purchases listener.
 */
package billing;

import com.google.android.gms.internal.play_billing.zze;

import io.flutter.plugins.inapppurchase.d_2;

/** The billing client side that reports results to the plug-in's listeners. */
public class PurchaseClient {
    public final BroadcastManager broadcastManager;

    public PurchaseClient(PurchasesListener listener) {
        this.broadcastManager = new BroadcastManager(listener);
    }

    /**
     * Example: reason 3, operation 2 and result (0, "") log "Billing result for operation 2,
     * reason 3: 0 ".
     */
    public void logResult(int reason, int operation, ResultInfo result) {
        zze.zzl("BillingClient", "Billing result for operation " + operation + ", reason " + reason + ": "
                + result.responseCode + " " + result.debugMessage);
    }

    public void notifyListener(d_2 listener, ResultInfo result, int reason, Object details) {
        // Operation codes 2, 5 and 14 only tell the three notify methods apart in the log.
        logResult(reason, 2, result);
        listener.b(result, details);
    }

    public void notifyHandler(d_2 listener, ResultInfo result, int reason, Object details) {
        logResult(reason, 5, result);
        listener.c(result, details);
    }

    public void notifyCallback(d_2 listener, ResultInfo result, int reason, Object details) {
        logResult(reason, 14, result);
        listener.d(result, details);
    }
}
