// Stand-in for the billing library's QueryProductDetailsParams.Product.
package billing;

public class Product {
    public final String productId;

    /**
     * No product type is kept, unlike the library's Product, which needs one.
     */
    public Product(ProductBuilder builder) {
        this.productId = builder.productId;
    }
}
