package com.dorvania.yicamera.net.request;

import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.yicamera.http.okhttp.CloudApi;
import com.dorvania.yicamera.http.okhttp.request.RequestParams2;

import org.json.JSONObject;

import java.util.LinkedHashMap;

import io.reactivex.Observable;

/** The home/away (profile) mode's requests: which of the user's cameras the mode's alarm covers. */
public final class RequestCenter {

    private RequestCenter() {
    }

    /** Saves the cameras (their uids, comma-separated; empty for none) that the mode's alarm covers. */
    public static Observable<JSONObject> setAlarmDeviceList(String uids) {
        User user = UserManager.getInstance().getUser();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("seq", "1");
        map.put("timestamp", System.currentTimeMillis() + "");
        map.put("uids", uids);
        map.put("userid", user.getUserAccount());
        RequestParams2 params = new RequestParams2(map);
        params.putParam("hmac", CloudApi.buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret()));
        return CloudApi.performRequest(AppUrls.getHost() + "/v8/scene/alarm/devices", CloudApi.methodPost, params);
    }
}
