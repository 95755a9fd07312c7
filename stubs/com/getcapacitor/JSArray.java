// Stand-in for Capacitor's JSArray: a JSON array that turns into a list of strings.
package com.getcapacitor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * toList here yields only strings, while Capacitor's JSArray.toList is generic over the item type.
 */
public class JSArray extends JSONArray {
    /** Throws when an item is not a string. */
    public List<String> toList() throws JSONException {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < length(); i++) {
            if (!(get(i) instanceof String)) {
                throw new JSONException("item " + i + " is not a string");
            }
            items.add(getString(i));
        }
        return items;
    }
}
