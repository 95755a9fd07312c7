// Stand-in for the billing library's purchases query, run on the client's executor; the answer is
// handed to the listener on the UI thread.
package billing;

import java.util.List;
import java.util.concurrent.Callable;

public class QueryPurchasesTask implements Callable<Void> {
    private final BillingClientImpl client;
    private final PurchasesResponseListener listener;

    public QueryPurchasesTask(BillingClientImpl client, PurchasesResponseListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public Void call() {
        BillingResult result = client.isReady() ? new BillingResult(0, "") : client.unavailableResult();
        List<Purchase> owned = client.owned();
        client.getUiHandler().post(() -> listener.onQueryPurchasesResponse(result, owned));
        return null;
    }
}
