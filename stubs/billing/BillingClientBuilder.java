// Stand-in for the billing library's BillingClient.Builder.
package billing;

import android.content.Context;

public class BillingClientBuilder {
    public final Context context;
    public Object listener;
    public Object pendingPurchases;
    /** Set for the client that takes pending purchases through the alternate service. */
    public boolean alternate;

    public BillingClientBuilder(Context context) {
        this.context = context;
    }

    public boolean useAlternateClient() {
        return alternate;
    }
}
