// Stand-in for the billing library's ProductDetailsParams.Builder: the product and its offer token.
package billing;

public class ProductDetailsParamsBuilder {
    public ProductDetails productDetails;
    public String offerToken;
}
