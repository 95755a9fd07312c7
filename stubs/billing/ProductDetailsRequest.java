// Stand-in for the billing library's QueryProductDetailsParams.
package billing;

import java.util.List;

public class ProductDetailsRequest {
    public final List<Product> productList;

    public ProductDetailsRequest(QueryProductDetailsParamsBuilder builder) {
        this.productList = builder.productList;
    }
}
