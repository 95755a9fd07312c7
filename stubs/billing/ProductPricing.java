// Stand-in for the billing library's OneTimePurchaseOfferDetails.
package billing;

public class ProductPricing {
    public final String formattedPrice;
    public final String offerToken;

    public ProductPricing(String formattedPrice, String offerToken) {
        this.formattedPrice = formattedPrice;
        this.offerToken = offerToken;
    }
}
