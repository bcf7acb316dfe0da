/*
 * Adds signed calls on top of HttpClient for file listing, alert push settings, alert lists and
 * bindkey handling, reusing the inherited client, token, tokenSecret, getHmac, getAbsoluteUrl and
 * showUrl. Each signed method puts its request fields into a LinkedHashMap and builds
 * RequestParams from it. It then computes an hmac over that same map, keyed with token + "&" +
 * tokenSecret, and adds the hmac as one more parameter. Finally it sends the request and only
 * afterwards passes the path to showUrl. Because the hmac is computed before it is added, the
 * signature covers only the business fields. listPublicDevice is the one call that sends neither
 * fields nor hmac.
 */
package com.dorvania.yicamera.http;

import com.dorvania.yicamera.util.AppDateUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Date;
import java.util.LinkedHashMap;

public class HttpClientV2 extends HttpClient {
    /**
     * Both values go to the HttpClient constructor; the token and tokenSecret fields that every
     * signed call below relies on are inherited from that class.
     */
    public HttpClientV2(String userToken, String userTokenSecret) {
        super(userToken, userTokenSecret);
    }

    public HttpClientV2() {
        super();
    }

    public void listK3Files(String account, String uid, String type, String startTime, String endTime, String order,
                            AsyncHttpResponseHandler responseHandler) {
        // LinkedHashMap keeps keys in insertion order, so the order of these put calls is the
        // order getHmac receives, and reordering them changes what is signed.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // time is read from the clock at call time and is part of the signed map, so each call's
        // hmac is tied to that moment.
        map.put("time", AppDateUtil.formatToNormalStyleV2(new Date().getTime()));
        // The token is sent both as a plain request field and as the first half of the signing key
        // below.
        map.put("token", token);
        map.put("account", account);
        map.put("uid", uid);
        map.put("type", type);
        map.put("start_time", startTime);
        map.put("end_time", endTime);
        map.put("order", order);
        RequestParams params = new RequestParams(map);
        // 按顺序提取字符串生成hamc
        String paramsStr = token + "&" + tokenSecret;
        // The key joins the two credentials with an ampersand, e.g. token "abc" and secret "xyz"
        // give "abc&xyz".
        String hmac = getHmac(map, paramsStr);
        // hmac is added only after getHmac has read the map, so the signature never covers itself.
        params.put("hmac", hmac);
        // A GET, so loopj puts every field, hmac included, into the query string; showUrl is
        // handed the same path and params only after the request has gone to client.
        client.get(getAbsoluteUrl("/openapi/list_file"), params, responseHandler);
        showUrl("/openapi/list_file", params);
    }

    /**
     * Same signing steps as listK3Files, but with just time, token, account, uid and type, and
     * aimed at latest_file.
     */
    public void getK3NewestFile(String account, String uid, String type, AsyncHttpResponseHandler responseHandler) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("time", AppDateUtil.formatToNormalStyleV2(new Date().getTime()));
        map.put("token", token);
        map.put("account", account);
        map.put("uid", uid);
        map.put("type", type);
        RequestParams params = new RequestParams(map);
        // 按顺序提取字符串生成hamc
        String paramsStr = token + "&" + tokenSecret;
        String hmac = getHmac(map, paramsStr);
        params.put("hmac", hmac);
        client.get(getAbsoluteUrl("/openapi/latest_file"), params, responseHandler);
        showUrl("/openapi/latest_file", params);
    }

    /**
     * An empty RequestParams, so this request carries no time, token or hmac at all.
     */
    public void listPublicDevice(AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();

        client.get(getAbsoluteUrl("/openapi/list_public_ipc"), params, responseHandler);
        showUrl("/openapi/list_public_ipc", params);
    }

    /**
     * 报警配置
     * @param pushFlag  报警推送开关
     * @param startTime  开始时间
     * @param endTime   结束时间
     */
    public void alertSetPush(String uid, String userid, String pushFlag, String pushRate,
                             String startTime, String endTime, AsyncHttpResponseHandler responseHandler) {
        // seq is the fixed "1" used by every call in this class except alertGetList, which sends
        // "0".
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("seq", "1");
        map.put("userid", userid);
        map.put("uid", uid);
        map.put("pushflag", pushFlag);
        map.put("pushrate", pushRate);
        map.put("starttime", startTime);
        map.put("endtime", endTime);
        RequestParams params = new RequestParams(map);
        // 按顺序提取字符串生成hamc
        String paramsStr = token + "&" + tokenSecret;
        String hmac = getHmac(map, paramsStr);
        params.put("hmac", hmac);
        // Although this changes settings, it goes out as a GET, so all push fields and the hmac
        // travel in the query string.
        client.get(getAbsoluteUrl("/v2/alert/set_push"), params, responseHandler);
        showUrl("/v2/alert/set_push", params);
    }

    /**
     * 获取报警配置
     */
    public void alertGetPush(String uid, String userId, AsyncHttpResponseHandler responseHandler) {
        // The map puts userid before uid, the reverse of the method's parameter order, and getHmac
        // sees the map order.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("seq", "1");
        map.put("userid", userId);
        map.put("uid", uid);
        RequestParams params = new RequestParams(map);
        // 按顺序提取字符串生成hamc
        String paramsStr = token + "&" + tokenSecret;
        String hmac = getHmac(map, paramsStr);
        params.put("hmac", hmac);
        client.get(getAbsoluteUrl("/v2/alert/get_push"), params, responseHandler);
        showUrl("/v2/alert/get_push", params);
    }

    public void alertGetList(String account, long from, long to, int limit, boolean fromDB, int expireMinute,
                             AsyncHttpResponseHandler responseHandler) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // seq is "0" here, and type "0" and sub_type "1" are fixed for every call.
        map.put("seq", "0");
        map.put("userid", account);
        map.put("type", "0");
        map.put("sub_type", "1");
        // from and to are sent as decimal strings, e.g. from 120 and to 300 become "120" and
        // "300".
        map.put("from", String.valueOf(from));
        map.put("to", String.valueOf(to));
        map.put("limit", String.valueOf(limit));
        // String.valueOf(boolean) gives "true" or "false", so fromDB is sent as that word;
        // expireMinute goes out in decimal under the key expires.
        map.put("fromDB", String.valueOf(fromDB));
        map.put("expires", String.valueOf(expireMinute));
        RequestParams params = new RequestParams(map);
        // 按顺序提取字符串生成hamc
        String paramsStr = token + "&" + tokenSecret;
        String hmac = getHmac(map, paramsStr);
        params.put("hmac", hmac);
        client.get(getAbsoluteUrl("/v2/alert/list"), params, responseHandler);
        showUrl("/v2/alert/list", params);
    }

    /**
     * Delegates straight to HttpClient.showUrl with the same arguments.
     */
    @Override
    protected void showUrl(String url, RequestParams params) {
        super.showUrl(url, params);
    }

    /*
     *   扫描二维码以建立映射关系: 获取bindkey
     */
    public void getBindKey(String UserId, AsyncHttpResponseHandler responseHandler) {
        //将所有参数保存到哈希表中
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // Unlike the list calls, this map carries no token or time field; the moment is sent as
        // timestamp from AppDateUtil.getZoneAdjustedNow, turned into a string by concatenation
        // with "".
        map.put("seq", "1");
        map.put("userid", UserId);
        map.put("timestamp", "" + AppDateUtil.getZoneAdjustedNow());
        RequestParams params = new RequestParams(map);
        //根据哈希表中数据，生成hmac
        String paramsStr = token + "&" + tokenSecret;
        String hmac = getHmac(map, paramsStr);
        params.put("hmac", hmac);
        // POST rather than GET, so loopj sends the fields, hmac included, as a form body instead
        // of in the URL.
        client.post(getAbsoluteUrl("/v2/qrcode/get_bindkey"), params, responseHandler);
        showUrl("/v2/qrcode/get_bindkey", params);
    }

    /*
        扫描二维码以建立映射关系：检查bindkey是否有效
    */
    public void checkBindKey(String bindkey, AsyncHttpResponseHandler responseHandler) {
        //将所有参数保存到哈希表中
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // Same shape as getBindKey, but keyed by the bindkey itself and carrying no userid field.
        map.put("seq", "1");
        map.put("bindkey", bindkey);
        map.put("timestamp", "" + AppDateUtil.getZoneAdjustedNow());
        RequestParams params = new RequestParams(map);
        //根据哈希表中数据，生成hmac
        String paramsStr = token + "&" + tokenSecret;
        String hmac = getHmac(map, paramsStr);
        params.put("hmac", hmac);
        client.post(getAbsoluteUrl("/v2/qrcode/check_bindkey"), params, responseHandler);
        showUrl("/v2/qrcode/check_bindkey", params);
    }


}
