/*
 * Reads two product-page strings from the h5productpages section, with optString turning a missing
 * key into an empty string; ConfigStore.loadProductPages rebuilds it through the string
 * constructor.
 */
package com.dorvania.yicamera.region;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductPagesConfig extends JsonConfig {

    public String productPageOne;
    public String productPageTwo;

    public ProductPagesConfig(String json) {
        super(json);
    }

    public ProductPagesConfig(JSONObject json) {
        super(json);
    }

    @Override
    protected void parseJson() throws JSONException {
        productPageOne = json.optString("cloudstorage_product_page_1");
        productPageTwo = json.optString("cloudstorage_product_page_2");
    }

}
