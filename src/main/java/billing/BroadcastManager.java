package billing;

/** Hands purchase updates to the app's listener. */
public class BroadcastManager {
    public final PurchasesListener listener;

    public BroadcastManager(PurchasesListener listener) {
        this.listener = listener;
    }
}
