// Stand-in for the billing library's ConsumeParams: the token of the purchase.
package billing;

public class ConsumeParams {
    public String purchaseToken;
}
