// Stand-in for the billing library's ProductDetails, read from the catalogue's JSON.
package billing;

import org.json.JSONObject;

public class ProductDetails {
    public final JSONObject json;
    public final String productId;

    public ProductDetails(JSONObject json) {
        this.json = json;
        this.productId = json.optString("productId");
    }

    /** Null for a product without a one-time offer. */
    public ProductPricing getOneTimePurchaseOfferDetails() {
        JSONObject offer = json.optJSONObject("oneTimePurchaseOfferDetails");
        return offer == null ? null : new ProductPricing(offer.optString("formattedPrice"), offer.optString("offerToken"));
    }
}
