package com.dorvania.yicamera.base;

import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.bean.gson.AiTabInfo;
import com.dorvania.yicamera.bean.gson.AppLayoutInfo;
import com.dorvania.yicamera.http.CloudApiClient2;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.http.v2.HttpClientCallback;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The app's layout as the cloud service gives it: the service tabs and the AI tabs, in the
 * service's order. The AI tabs' order (each tab's id is the index of its function) is kept in
 * {@link AiTabInfo#order}, which the AI pages read.
 */
public class AppLayoutManager {

    /**
     * Code 20000 keeps the AI tabs' order and hands the layout to onSuccess; a failed request or
     * any other code goes to onFailure with that code, and the order stays as it was.
     */
    public static void loadAppLayout(final HttpClientCallback<AppLayoutInfo> callback) {
        User user = UserManager.getInstance().getUser();
        new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret()).queryAppLayout(user.getUserAccount(), new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                callback.onFailure(statusCode, null);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                int code = response.optInt("code", -1);
                JSONObject data = response.optJSONObject("data");
                if (code != 20000 || data == null) {
                    callback.onFailure(code, null);
                    return;
                }
                AppLayoutInfo layout = new Gson().fromJson(data.toString(), AppLayoutInfo.class);
                AiTabInfo.order.clear();
                if (layout.aiTabInfos != null) {
                    for (AiTabInfo tab : layout.aiTabInfos) {
                        AiTabInfo.order.add(Integer.valueOf(tab.id));
                    }
                }
                callback.onSuccess(code, layout);
            }
        });
    }
}
