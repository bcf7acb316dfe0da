/*
 * Reads two privilege-page strings from the csprivilegepages section, with optString leaving an
 * empty string for either missing key; ConfigStore.loadPrivilegePage rebuilds it through the
 * string constructor.
 */
package com.dorvania.yicamera.region;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivilegePagesConfig extends JsonConfig {

    @Deprecated
    public String privilegePageOne;
    public String privilegePageTwo;

    public PrivilegePagesConfig(String json) {
        super(json);
    }

    public PrivilegePagesConfig(JSONObject json) {
        super(json);
    }

    @Override
    protected void parseJson() throws JSONException {
        privilegePageOne = json.optString("cloudstorage_privileges_page_1");
        privilegePageTwo = json.optString("cloudstorage_privileges_page_2");
    }

}
