// Stand-in for the billing library's BillingFlowParams.
package billing;

import java.util.List;

import playservices.ClientOption;

public class PurchaseParams {
    public boolean hasPackageName;
    public ClientOption updateParams;
    public List<Object> extras;
    public List<ProductDetailsParams> productDetailsParamsList;
}
