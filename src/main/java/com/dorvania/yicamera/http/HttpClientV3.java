/*
 * Extends HttpClientV2 with two signed GET calls: one asks for a log-upload URL, with fields that
 * depend on AppConfig.IsChina(), and one forwards an authorization result to /v3/auth/migrate.
 * Both fill a LinkedHashMap and sign it through getHmac with token + "&" + tokenSecret. They then
 * append the result as hmac, send the request and call showUrl last.
 */
package com.dorvania.yicamera.http;

import com.dorvania.yicamera.config.AppConfig;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedHashMap;

public class HttpClientV3 extends HttpClientV2 {

    /**
     * Forwards the credentials through HttpClientV2 to HttpClient.
     */
    public HttpClientV3(String userToken, String userTokenSecret) {
        super(userToken, userTokenSecret);
    }

    public HttpClientV3() {
        super();
    }

    /**
     * 收集客户端日志接口：获取文件上传url
     *
     * @param uid               用户ID
     * @param userContact       非中国区时作为 file_ext 上传
     * @param responseHandler
     */
    public void getUploadLogUrl(String uid, String userContact, AsyncHttpResponseHandler responseHandler) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("seq", "1");
        map.put("userid", uid);
        // file_ext is added only when AppConfig.IsChina() is false; otherwise the map, and so the
        // hmac, covers just seq and userid.
        if (!AppConfig.IsChina())  {
            map.put("file_ext", userContact);
        }
        RequestParams params = new RequestParams(map);
        // 按顺序提取字符串生成hamc
        String paramsStr = token + "&" + tokenSecret;
        String hmac = getHmac(map, paramsStr);
        params.put("hmac", hmac);
        client.get(getAbsoluteUrl("/v3/devices/upload_log"), params, responseHandler);
        showUrl("/v3/devices/upload_log", params);
    }



    @Override
    protected void showUrl(String url, RequestParams params) {
        super.showUrl(url, params);
    }


    /*/v3/auth/migrate授权回调
    * */
    public void doMigrate(String code, String name, String img, String userAccessToken, String userReftoken,
                          String expires, String scope, String key, String value, String userid, AsyncHttpResponseHandler responseHandler) {
        //将所有参数保存到哈希表中
        LinkedHashMap<String, String> reauestParaMap = new LinkedHashMap<String, String>();
        reauestParaMap.put("seq", "1");
        reauestParaMap.put("code", code);
        reauestParaMap.put("name", name);
        reauestParaMap.put("img", img);
        // This token entry carries userAccessToken, while the signing key below still uses the
        // client's own token and tokenSecret fields.
        reauestParaMap.put("token", userAccessToken);
        reauestParaMap.put("reftoken", userReftoken);
        reauestParaMap.put("expires", expires);
        reauestParaMap.put("scope", scope);
        reauestParaMap.put("key", key);
        reauestParaMap.put("value", value);
        reauestParaMap.put("userid", userid);
        //根据哈希表中数据，生成hmac
        String paramsStr = token + "&" + tokenSecret;
        // Here the hmac is computed before RequestParams is built; the map is already complete, so
        // the signed fields are the same.
        String hmac = getHmac(reauestParaMap, paramsStr);
        RequestParams requestParam = new RequestParams(reauestParaMap);
        // hmac goes in with add, and the send that follows uses the inherited get helper rather
        // than client.get.
        requestParam.add("hmac", hmac);
        get(getAbsoluteUrl("/v3/auth/migrate"), requestParam, responseHandler);
        showUrl("/v3/auth/migrate", requestParam);
    }
}
