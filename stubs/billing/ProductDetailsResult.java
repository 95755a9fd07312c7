// Stand-in for the billing library's QueryProductDetailsResult.
package billing;

import java.util.List;

public class ProductDetailsResult {
    public final List<ProductDetails> productDetailsList;

    public ProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }
}
