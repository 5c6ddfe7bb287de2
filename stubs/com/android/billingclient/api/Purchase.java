// Stand-in for the billing library's Purchase (its JSON in c), written for this app; not the
// library's code. The billing stand-in never returns one.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Purchase {
    public JSONObject c;

    /** The product ids, from the "productIds" array in the JSON. */
    public List<String> a() {
        List<String> ids = new ArrayList<>();
        JSONArray array = c.optJSONArray("productIds");
        if (array != null) {
            for (int index = 0; index < array.length(); index++) {
                ids.add(array.optString(index));
            }
        }
        return ids;
    }
}
