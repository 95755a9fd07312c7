/*
 * Callback type through which a product query reports its outcome.
 */
package love.qipai.joker;

import java.util.List;

/** Answer of a product query: an error with null products, or null with the product details. */
interface QueryCallback {
  void onResult(String error, List products);
}
