// Stand-in for the billing library's timeout of a purchases query: the listener gets -3.
package billing;

import com.google.common.collect.ImmutableList;

public class QueryPurchasesTimeout implements Runnable {
    private final BillingClientImpl client;
    private final PurchasesResponseListener listener;

    public QueryPurchasesTimeout(BillingClientImpl client, PurchasesResponseListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void run() {
        BillingResult timeout = new BillingResult(-3, "Timeout communicating with service");
        client.logError(24, 9, timeout);
        listener.onQueryPurchasesResponse(timeout, ImmutableList.of());
    }
}
