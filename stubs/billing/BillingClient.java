// Stand-in for the billing library's BillingClient and its response listeners.
package billing;

import android.app.Activity;

/**
 * The library's BillingClient is an abstract class that also declares isReady and
 * queryPurchasesAsync; this interface declares neither.
 */
public interface BillingClient {
    interface ProductDetailsResponseListener {
        void onProductDetailsResponse(BillingResult result, ProductDetailsResult details);
    }

    interface AcknowledgeResponseListener {
        void onAcknowledgeResponse(BillingResult result);
    }

    interface ConsumeResponseListener {
        void onConsumeResponse(BillingResult result, String purchaseToken);
    }

    void startConnection(BillingClientStateListener listener);

    void endConnection();

    void queryProductDetailsAsync(ProductDetailsRequest request, ProductDetailsResponseListener listener);

    BillingResult launchBillingFlow(Activity activity, PurchaseParams params);

    void acknowledgePurchase(AcknowledgeParams params, AcknowledgeResponseListener listener);

    void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);
}
