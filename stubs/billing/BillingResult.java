// Stand-in for the billing library's BillingResult: 0 OK, 1 user cancelled, 7 already owned,
// 8 not owned, -1 service disconnected, -3 timeout.
package billing;

public class BillingResult {
    public final int responseCode;
    public final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }
}
