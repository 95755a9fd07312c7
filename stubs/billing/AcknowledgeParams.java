// Stand-in for the billing library's AcknowledgeParams: the token of the purchase.
package billing;

public class AcknowledgeParams {
    public String purchaseToken;
}
