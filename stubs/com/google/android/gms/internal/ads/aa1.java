// Stand-in for the billing library's timeout of a purchases query (kind 1): the listener gets -3.
package com.google.android.gms.internal.ads;

import billing.BillingClientImpl;
import billing.BillingResult;
import billing.PurchasesResponseListener;
import com.google.android.gms.internal.play_billing.w;

public class aa1 implements Runnable {
    private final BillingClientImpl client;
    private final PurchasesResponseListener listener;

    public aa1(int kind, BillingClientImpl client, PurchasesResponseListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void run() {
        BillingResult timeout = new BillingResult(-3, "Timeout communicating with service");
        client.logError(24, 9, timeout);
        listener.onQueryPurchasesResponse(timeout, w.l);
    }
}
