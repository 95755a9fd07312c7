// Stand-in for the billing library's QueryProductDetailsParams.Builder.
package billing;

import java.util.List;

public class QueryProductDetailsParamsBuilder {
    public List<Product> productList;
}
