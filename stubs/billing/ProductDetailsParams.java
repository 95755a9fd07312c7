// Stand-in for the billing library's BillingFlowParams.ProductDetailsParams.
package billing;

import com.google.android.gms.internal.ads.pa0;

public class ProductDetailsParams {
    public final ProductDetails productDetails;
    public final String offerToken;

    /**
     * Copies the builder's fields with no check, whereas the billing library's build throws when
     * no ProductDetails was set.
     */
    public ProductDetailsParams(pa0 builder) {
        this.productDetails = builder.i;
        this.offerToken = builder.j;
    }
}
