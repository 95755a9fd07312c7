// Stand-in for the billing library's client for the alternate billing service; it answers as the other.
package billing;

import android.content.Context;

import love.qipai.joker.JokerBillingPlugin;
import playservices.ClientOption;

public class PendingBillingClientImpl extends BillingClientImpl {
    public PendingBillingClientImpl(ClientOption pending, Context context, JokerBillingPlugin listener, BillingClientBuilder builder) {
        super(pending, context, listener, builder);
    }

    public PendingBillingClientImpl(ClientOption pending, Context context, BillingClientBuilder builder) {
        super(pending, context, builder);
    }
}
