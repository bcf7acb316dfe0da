package com.dorvania.yicamera.http;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedHashMap;

/**
 * Base of the HttpClientV2..V4 requests: the account API's shared client, region gateway and
 * signing, under the names those classes call them by.
 */
public class HttpClient extends AccountApi {

    public HttpClient() {
    }

    public HttpClient(String userToken, String userTokenSecret) {
        super(userToken, userTokenSecret);
    }

    protected String getAbsoluteUrl(String path) {
        return getBaseUrl(path);
    }

    protected String getHmac(LinkedHashMap<String, String> params, String secret) {
        return signParams(params, secret);
    }

    protected void showUrl(String path, RequestParams params) {
        logRequest(path, params);
    }

    /**
     * The full request URL, the params folded into its query.
     */
    protected String showUrlV2(String path, RequestParams params) {
        return buildUrl2(path, params);
    }

    public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(url, params, responseHandler);
    }

    public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(url, params, responseHandler);
    }

    /** A validation code's picture for the older sign-up screen: its address ("url") and id ("authid"). */
    public void getVerificationURL(AsyncHttpResponseHandler responseHandler) {
        client.get(getBaseUrl("/v1/users/verification_url"), responseHandler);
    }

    /**
     * The older firmware check: whether a camera running "version" should update ("needUpdate",
     * "forceUpdate"), to which "version", from "downloadPath", with the update's "message".
     */
    public void getDeviceNewestVersion(String version, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("version", version);
        client.get(getBaseUrl("/v1/ipc/newest_version"), params, responseHandler);
    }

    /**
     * The video platform's access token for the older clip upload, from the app's token servlet
     * (the refresh's "command" 1); the reply ends in ":" the token "}".
     */
    public void getYoukuToken(AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("command", "1");
        client.get(getBaseUrl("/retoken/YouKuServlet"), params, responseHandler);
    }

    /** The picture of a K3 camera by its uid, which the older public camera list shows. */
    public static String getK3UidImageUrl(String uid) {
        return new HttpClient().getAbsoluteUrl("/openapi/ipc_image?uid=" + uid);
    }
}
