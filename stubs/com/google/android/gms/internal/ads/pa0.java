// Stand-in for the billing library's ProductDetailsParams.Builder: i the product, j its offer token.
package com.google.android.gms.internal.ads;

import billing.ProductDetails;

public class pa0 {
    public ProductDetails i;
    public String j;

    public pa0(int kind, boolean unused) {}
}
