/*
 * Adds auth-migration and log-upload requests to AccountHttpClient and reuses its signing pattern:
 * fields go into an insertion-ordered map, signParams signs it with token + "&" + tokenSecret, and
 * hmac is added afterwards. The protected helpers give subclasses signing and URL building through
 * this class.
 */
package com.dorvania.yicamera.http;

import com.dorvania.yicamera.region.RegionConfig;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.LinkedHashMap;
import java.util.Map;

public class BaseApiClient extends AccountHttpClient {

    public BaseApiClient() {
    }

    public BaseApiClient(String appkey, String secretkey) {
        super(appkey, secretkey);
    }

    /**
     * The token parameter shadows the inherited field. The caller's token is sent as a form field,
     * while the signing secret still uses the session's token. The request goes through
     * postRequest rather than client.post.
     */
    public void migrateAuth(String languareCode, String name, String img, String token, String reftoken, String expires,
                            String scope, String key, String value, String userId, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("code", languareCode);
        params.put("name", name);
        params.put("img", img);
        params.put("token", token);
        params.put("reftoken", reftoken);
        params.put("expires", expires);
        params.put("scope", scope);
        params.put("key", key);
        params.put("value", value);
        params.put("userid", userId);

        // this.token is needed here because a bare token would mean the parameter, which would
        // sign with the wrong secret.
        String secretString = this.token + "&" + tokenSecret;
        String sign = signParams(params, secretString);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", sign);

        postRequest(getBaseUrl("/v3/auth/migrate"), requestParams, handler);
        logRequest("/v3/auth/migrate", requestParams);
    }

    public void uploadLog(String userId, String fileExt, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("file_ext", fileExt);
        // storage_type is added only for the China region, and before signing, so when present it
        // is covered by the hmac.
        if(RegionConfig.isChinaCountry()){
            params.put("storage_type", "mifds");
        }
        RequestParams requestParams = new RequestParams(params);
        String secretString = token + "&" + tokenSecret;
        String sign = signParams(params, secretString);
        requestParams.put("hmac", sign);
        client.post(getBaseUrl("/v3/devices/upload_log"), requestParams, handler);
        logRequest("/v3/devices/upload_log", requestParams);
    }

    /**
     * HMAC of the fields "k=v" joined by "&" in the map's order, keyed with secret.
     */
    protected String buildSignature(Map<String, String> params, String secret) {
        // Copies the map into a LinkedHashMap, which keeps the argument's own iteration order;
        // passing a HashMap therefore signs its fields in that map's unspecified order.
        return signParams(new LinkedHashMap<>(params), secret);
    }

    protected String buildUrl(String path) {
        return getBaseUrl(path);
    }

    /**
     * The gateway URL of path with params folded into its query.
     */
    protected String buildSignedUrl(String path, RequestParams params) {
        return buildUrl2(path, params);
    }

}
