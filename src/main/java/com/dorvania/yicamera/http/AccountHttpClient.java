/*
 * Builds and sends signed account, alert, file, push-config, bind-key and device requests on top
 * of the inherited AccountApi members. Each method puts string fields into an insertion-ordered
 * map and signs that map with signParams, using the secret token + "&" + tokenSecret. It then adds
 * the result as the hmac field and hands the request to the shared client with the caller's
 * handler. Responses reach the caller only through that handler. Every method except listPublicIpc
 * signs, so all of them depend on the inherited token and tokenSecret.
 */
package com.dorvania.yicamera.http;

import com.dorvania.yicamera.util.AppDateUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syvolin.log.AntsLog;

import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Takes client, token, tokenSecret, signParams, getBaseUrl and logRequest from its superclasses;
 * BaseApiClient extends it in turn.
 */
public class AccountHttpClient extends AccountApi {

    public AccountHttpClient() {
    }

    /**
     * Passes the app key and secret key up to AccountApi; the no-argument constructor leaves that
     * setup to AccountApi's default constructor.
     */
    public AccountHttpClient(String appkey, String secretkey) {
        super(appkey, secretkey);
    }

    /**
     * Posts to /v2/alert/list with seq fixed at "0", type and sub_type sent as empty strings, and
     * the type argument carried under the key expires. The values from, to and limit go as decimal
     * text, and fromDB goes as "true" or "false".
     */
    public void getAlertList(String userId, long from, long to, int limit, boolean fromDB, int type, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "0");
        params.put("userid", userId);
        params.put("type", "");
        params.put("sub_type", "");
        params.put("from", String.valueOf(from));
        params.put("to", String.valueOf(to));
        params.put("limit", String.valueOf(limit));
        params.put("fromDB", String.valueOf(fromDB));
        params.put("expires", String.valueOf(type));

        AntsLog.e("===", "==报警 getAlertList:" + params.toString());
        // The RequestParams is built from the map before hmac is added, so the signature covers
        // only the map's fields and never hmac itself.
        RequestParams requestParams = new RequestParams(params);
        // LinkedHashMap keeps insertion order, so the map given to signParams iterates in exactly
        // the order of the puts above; reordering them changes what gets signed.
        String secretString = token + "&" + tokenSecret;
        String sign = signParams(params, secretString);
        requestParams.put("hmac", sign);
        client.post(getBaseUrl("/v2/alert/list"), requestParams, handler);
        logRequest("/v2/alert/list", requestParams);
    }

    public void listFile(String account, String uid, String type, String startTime, String endTime, String order, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The time field is the current wall-clock time formatted by AppDateUtil, and the session
        // token is also sent as a plain field, so it is part of the signed content.
        params.put("time", AppDateUtil.formatToNormalStyleV2(new Date().getTime()));
        params.put("token", token);
        params.put("account", account);
        params.put("uid", uid);
        params.put("type", type);
        params.put("start_time", startTime);
        params.put("end_time", endTime);
        params.put("order", order);
        RequestParams rp = new RequestParams(params);
        String secretString = token + "&" + tokenSecret;
        String sign = signParams(params, secretString);
        rp.put("hmac", sign);
        client.post(getBaseUrl("/openapi/list_file"), rp, handler);
        logRequest("/openapi/list_file", rp);
    }

    /**
     * All values are sent as the caller gives them, with pushObjInfo under the key pushflag,
     * pushRate under pushrate, and the times under starttime and endtime.
     */
    public void setPushConfig(String uid, String userId, String pushObjInfo, String pushRate,
                              String startTime, String endTime, AsyncHttpResponseHandler handler) {

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("uid", uid);
        params.put("pushflag", pushObjInfo);
        params.put("pushrate", pushRate);
        params.put("starttime", startTime);
        params.put("endtime", endTime);

        RequestParams requestParams = new RequestParams(params);
        String secretString = token + "&" + tokenSecret;
        String sign = signParams(params, secretString);
        requestParams.put("hmac", sign);
        client.post(getBaseUrl("/v2/alert/set_push"), requestParams, handler);
        logRequest("/v2/alert/set_push", requestParams);
    }

    /**
     * Sends an empty body with no hmac, so unlike the other methods it does not depend on token or
     * tokenSecret.
     */
    public void listPublicIpc(AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        client.post(getBaseUrl("/openapi/list_public_ipc"), params, handler);
        logRequest("/openapi/list_public_ipc", params);
    }

    public void getPushConfig(String uid, String userId, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("uid", uid);
        RequestParams requestParams = new RequestParams(params);
        String secretString = token + "&" + tokenSecret;
        String sign = signParams(params, secretString);
        requestParams.put("hmac", sign);
        client.post(getBaseUrl("/v2/alert/get_push"), requestParams, handler);
        logRequest("/v2/alert/get_push", requestParams);
    }

    public void getBindKey(String userId, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        // Concatenating with "" turns the zone-adjusted timestamp into its decimal text before it
        // is signed.
        params.put("timestamp", "" + AppDateUtil.getZoneAdjustedNow());
        RequestParams requestParams = new RequestParams(params);
        String secretString = token + "&" + tokenSecret;
        String sign = signParams(params, secretString);
        requestParams.put("hmac", sign);
        client.post(getBaseUrl("/v2/qrcode/get_bindkey"), requestParams, handler);
        logRequest("/v2/qrcode/get_bindkey", requestParams);
    }

    /**
     * Same as getBindKey, but did is added as the last signed field and the request goes to the v5
     * path.
     */
    public void getBindKeyV5(String did, String userId, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("timestamp", "" + AppDateUtil.getZoneAdjustedNow());
        params.put("did", did);
        RequestParams requestParams = new RequestParams(params);
        String secretString = token + "&" + tokenSecret;
        String sign = signParams(params, secretString);
        requestParams.put("hmac", sign);
        client.post(getBaseUrl("/v5/qrcode/get_bindkey"), requestParams, handler);
        logRequest("/v5/qrcode/get_bindkey", requestParams);
    }

    public void getLatestFile(String account, String uid, String type, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("time", AppDateUtil.formatToNormalStyleV2(new Date().getTime()));
        params.put("token", token);
        params.put("account", account);
        params.put("uid", uid);
        params.put("type", type);
        RequestParams rp = new RequestParams(params);
        String secretString = token + "&" + tokenSecret;
        String sign = signParams(params, secretString);
        rp.put("hmac", sign);
        client.post(getBaseUrl("/openapi/latest_file"), rp, handler);
        logRequest("/openapi/latest_file", rp);
    }

    public void getBindKeyCableBind(String userId, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("timestamp", "" + AppDateUtil.getZoneAdjustedNow());
        RequestParams requestParams = new RequestParams(params);
        String secretString = token + "&" + tokenSecret;
        String sign = signParams(params, secretString);
        requestParams.put("hmac", sign);
        // cablebind is added after the hmac is computed, so the server receives it outside the
        // signed fields; moving it into the map would change the signature.
        requestParams.put("cablebind", "1");
        client.post(getBaseUrl("/v2/qrcode/get_bindkey"), requestParams, handler);
        logRequest("/v2/qrcode/get_bindkey", requestParams);
    }

    public void getDeviceOwners(String userId,  String did, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("user_id", userId);
        params.put("seq", "1");
        // cur_time is whole seconds: for example 1234567890123 ms divided by 1000 gives
        // 1234567890, and the remaining milliseconds are dropped.
        params.put("cur_time", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("did", did);
        // embed is one comma-joined value, "user_info.email,user_info.mobile".
        params.put("embed", "user_info.email" + "," + "user_info.mobile");
        RequestParams requestParams = new RequestParams(params);
        String secretString = token + "&" + tokenSecret;
        String sign = signParams(params, secretString);
        requestParams.put("hmac", sign);
        client.post(getBaseUrl("/v5/devices/owners"), requestParams, handler);
        logRequest("/v5/devices/owners", requestParams);
    }

    public void requestBindCode(String userId, String did, String bindType, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("user_id", userId);
        params.put("seq", "1");
        params.put("cur_time", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("did", did);
        params.put("bind_type", bindType);
        // The filtered map is used both for signing and for the request, so the fields sent always
        // match the fields signed.
        LinkedHashMap<String, String> removeNullParams = removeEmptyValues(params);
        String secretString = token + "&" + tokenSecret;
        String sign = signParams(removeNullParams, secretString);
        RequestParams requestParams = new RequestParams(removeNullParams);
        requestParams.add("hmac", sign);
        // buildUrl2 puts the signed fields into the URL, and the PUT is sent with no body.
        String url = buildUrl2("/v5/bind_code/app", requestParams);
        client.put(url, handler);
    }

    public void checkBindKey(String bindKey, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("bindkey", bindKey);
        params.put("timestamp", "" + AppDateUtil.getZoneAdjustedNow());
        RequestParams requestParams = new RequestParams(params);
        String secretString = token + "&" + tokenSecret;
        String sign = signParams(params, secretString);
        requestParams.put("hmac", sign);
        client.post(getBaseUrl("/v2/qrcode/check_bindkey"), requestParams, handler);
        logRequest("/v2/qrcode/check_bindkey", requestParams);
    }

    public void queryDeviceSetting(String did, String uid, AsyncHttpResponseHandler httpresponse) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("seq", "1");
        params.put("did", did);
        params.put("uid", uid);
        // Signing before building RequestParams gives the same result as in the other methods,
        // because hmac is still added after the map is signed.
        String sig = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", sig);
        // Unlike the POST methods, this is a GET, so the fields travel in the query string.
        client.get(getBaseUrl("/v4/devices/setting"), requestParams, httpresponse);
        logRequest("/v4/devices/setting", requestParams);
    }
}
