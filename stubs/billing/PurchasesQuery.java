// Stand-in for the billing library's QueryPurchasesParams: one-time products.
package billing;

public class PurchasesQuery {
    public final String productType = "inapp";
}
