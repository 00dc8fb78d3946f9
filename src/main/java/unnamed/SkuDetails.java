/*
 * Holds one product's details parsed from a JSON string, keeping the source label and the raw JSON
 * alongside the extracted fields.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    String skuSource;
    String detailsJson;
    String productId;
    String type;
    String price;
    String title;
    String description;

    public SkuDetails(String skuSource, String detailsJson) throws JSONException {
        this.skuSource = skuSource;
        this.detailsJson = detailsJson;
        // Throws JSONException if the text is not a JSON object. optString yields "" for missing
        // keys, so absent fields become empty strings rather than null.
        JSONObject o = new JSONObject(this.detailsJson);
        this.productId = o.optString("productId");
        this.type = o.optString("type");
        this.price = o.optString("price");
        this.title = o.optString("title");
        this.description = o.optString("description");
    }

    public String getProductId() {
        return this.productId;
    }

    @Override
    public String toString() {
        // Includes the full raw JSON, not just the parsed fields.
        return "SkuDetails:" + this.detailsJson;
    }
}
