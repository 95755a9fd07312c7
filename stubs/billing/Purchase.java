// Stand-in for the billing library's Purchase, read from its JSON.
package billing;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Purchase {
    public final JSONObject json;

    public Purchase(JSONObject json) {
        this.json = json;
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        // Without productIds this stub returns an empty list, while the billing library falls back
        // to the single productId field.
        JSONArray ids = json.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            products.add(ids.optString(i));
        }
        return products;
    }
}
