package billing;

import java.util.List;

/** Handed in by the app: receives purchase updates. */
public interface PurchasesListener {
    void onPurchasesUpdated(ResultInfo result, List purchases);
}
