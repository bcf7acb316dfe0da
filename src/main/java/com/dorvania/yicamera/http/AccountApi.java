/*
 * Builds and sends the app's account, login and device requests to a regional HTTP gateway through
 * one AsyncHttpClient that every instance shares, so its timeouts, user agent and headers hold for
 * every caller. Most methods fill an insertion-ordered map and sign its "key=value" pairs, joined
 * by "&", with HMAC-SHA1 keyed by token + "&" + tokenSecret. They then wrap the map in
 * RequestParams and add the signature afterwards, which keeps it out of the signed text, before
 * posting and logging the URL. Older calls go to the "/interface" path with Function and Command
 * codes, and newer ones go to versioned paths. The token pair must be set through the constructor
 * or setToken before any signed call, and getBaseUrl picks the host from the current region on
 * every call.
 */
package com.dorvania.yicamera.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.EncryptUtil;
import com.dorvania.yicamera.util.FileHashUtil;
import com.dorvania.yicamera.util.AppDateUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.syvolin.log.AntsLog;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Instances differ only in their token pair; all of them share the static client and its settings.
 */
public class AccountApi {

    /**
     * Created once in the static block and used by every instance, so setUserAgent and addHeader
     * change it for all later requests. checkUser sends through a separate client instead.
     */
    protected static AsyncHttpClient client;

    /**
     * Together with tokenSecret this forms the signing key token + "&" + tokenSecret. Left unset,
     * both are null and string concatenation makes the key "null&null", so they must be set before
     * any signed call.
     */
    protected String token;
    protected String tokenSecret;

    static {
        // Each request runs in a context of its own over the client's one: the client puts each
        // request's connection into the context it is given, which must not be shared by threads.
        client = new AsyncHttpClient(false, 80, 443) {
            @Override
            protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest uriRequest,
                                                           String contentType, ResponseHandlerInterface responseHandler, Context context) {
                // new BasicHttpContext(httpContext) makes a child context whose lookups fall back
                // to the shared one. Each request therefore writes its own attributes into the
                // child while still seeing what the client stored in the shared context.
                return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
            }
        };
        // Sets 15000 ms to connect and 20000 ms of waiting for response data. Both apply to every
        // request through the shared client, but not to the separate client in checkUser.
        client.setTimeout(15000);
        client.setResponseTimeout(20000);
    }

    public AccountApi() {
    }

    public AccountApi(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    /**
     * Builds "k1=v1&k2=v2" in the TreeMap's natural key order, where uppercase keys sort before
     * lowercase, and signs it through EncryptUtil.hmacSha1Logged keyed by apiKey. Example: {b=2,
     * a=1} gives raw "&a=1&b=2", which becomes "a=1&b=2". Null or empty params sign the empty
     * string, a null value appears as "null", and values are not URL-encoded before signing.
     */
    public static String signParams(TreeMap<String, String> params, String apiKey) {
        String raw = "";
        if (params != null) {
            for (String key : params.keySet()) {
                raw += "&" + key + "=" + params.get(key);
            }
        }

        // Dropping the leading "&" needs at least one pair; the length check keeps substring(1)
        // off an empty string.
        String signString = raw.length() > 0 ? raw.substring(1) : raw;
        return EncryptUtil.hmacSha1Logged(signString, apiKey);
    }

    /**
     * Writes checkPath and method into the caller's own map before signing, so the map keeps both
     * keys afterwards. Because it is a TreeMap, they sort into place ("checkPath" before "method")
     * instead of landing at the end.
     */
    public static String signPathParams(TreeMap<String, String> params, String apiKey, String checkPath, String method) {
        params.put("checkPath", checkPath);
        params.put("method", method);
        return signParams(params, apiKey);
    }

    /**
     * Changes the shared client, so the agent applies to every instance's requests sent after this
     * call.
     */
    public static void setUserAgent(String userAgent) {
        client.setUserAgent(userAgent);
    }

    /**
     * The header goes onto the shared client and is sent with every later request from any
     * instance. The separate client in checkUser does not receive it.
     */
    public static void addHeader(String header, String value) {
        client.addHeader(header, value);
    }

    /**
     * Callers run this first, so Time, Nonce and Seq lead the signed text of the LinkedHashMap.
     * Time is the current moment formatted by AppDateUtil.formatToNormalStyleV2, while Nonce and
     * Seq are the same fixed values written into the unsigned /interface requests.
     */
    private void addCommonParams(LinkedHashMap<String, String> params) {
        params.put("Time", AppDateUtil.formatToNormalStyleV2(new Date().getTime()));
        params.put("Nonce", "7aT8z8hJ");
        params.put("Seq", "4");
    }

    /**
     * Uses PRIMARY_GATEWAY_URL rather than getBaseUrl, so this host does not follow the region.
     * Example: uid "ab12" gives PRIMARY_GATEWAY_URL + "/uidimages/ab12.jpg".
     */
    public static String getUidImageUrl(String uid) {
        return AppUrls.PRIMARY_GATEWAY_URL + "/uidimages/" + uid + ".jpg";
    }

    public static String getK3Url(String path) {
        return "k3://" + path;
    }

    /**
     * Joins pairs the same way as the static TreeMap version, but in the map's insertion order.
     * Each caller's sequence of puts therefore fixes the signed text, and reordering the puts
     * changes the signature. Example: seq=1 then uid=U gives "seq=1&uid=U".
     */
    public String signParams(LinkedHashMap<String, String> params, String apiKey) {
        String raw = "";
        if (params != null) {
            for (String key : params.keySet()) {
                raw += "&" + key + "=" + params.get(key);
            }
        }

        String signString = raw.length() > 0 ? raw.substring(1) : raw;
        return EncryptUtil.hmacSha1Logged(signString, apiKey);
    }

    /**
     * Returns a new map in the same order that keeps only the keys whose value is non-null and
     * non-empty; params itself is unchanged. Example: {a=1, b="", c=null} gives {a=1}. A null
     * params throws on keySet().
     */
    protected LinkedHashMap<String, String> removeEmptyValues(LinkedHashMap<String, String> params) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

        for (String key : params.keySet()) {
            if (!TextUtils.isEmpty(params.get(key))) {
                map.put(key, params.get(key));
            }
        }
        return map;
    }

    /**
     * Hands the entity, content type and Android context straight to the shared client, with no
     * signing or logging.
     */
    public void postEntity(Context context, String url, HttpEntity httpEntity,
                           String contentType, AsyncHttpResponseHandler httpresponse) {
        client.post(context, url, httpEntity, contentType, httpresponse);
    }

    /**
     * Logs the region's /interface URL with params encoded as its query string, which matches the
     * URL that the /interface posts use.
     */
    protected void logUrl(RequestParams params) {
        AntsLog.d("url",
                AsyncHttpClient.getUrlWithQueryString(true, getBaseUrl("/interface"), params));
    }

    /**
     * Signs an empty LinkedHashMap, so the HMAC value depends only on the token pair and not on
     * the contents of params. The caller's params gains the HMAC entry before it is posted to
     * /interface.
     */
    public void postInterface(RequestParams params, AsyncHttpResponseHandler httpResponse) {
        LinkedHashMap<String, String> paramsLink = new LinkedHashMap<String, String>();
        String sig = signParams(paramsLink, token + "&" + tokenSecret);
        params.add("HMAC", sig);
        client.post(getBaseUrl("/interface"), params, httpResponse);
        AntsLog.d("url", AsyncHttpClient.getUrlWithQueryString(true, AppUrls.PRIMARY_GATEWAY_URL, params));
    }

    /**
     * Sends an unsigned /interface call in which Hmac, Account and Token are the literal "0".
     * Integer.toString turns Function 0x43 into the decimal string "67".
     */
    public void queryStatus(AsyncHttpResponseHandler httpresponse) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("Function", Integer.toString(0x43));
        requestParams.add("Command", "1");
        requestParams.add("Time", AppDateUtil.formatToNormalStyleV2(new Date().getTime()));
        requestParams.add("Nonce", "7aT8z8hJ");
        requestParams.add("Seq", "4");
        requestParams.add("Hmac", "0");
        requestParams.add("Account", "0");
        requestParams.add("Token", "0");
        client.post(getBaseUrl("/interface"), requestParams, httpresponse);
    }

    /**
     * Logs an absolute URL as given, for requests sent outside the regional gateway.
     */
    protected void logUrl(String url, RequestParams params) {
        AntsLog.d("url", AsyncHttpClient.getUrlWithQueryString(true, url, params));
    }

    /**
     * post the request
     */
    public void postRequest(String url, RequestParams params,
                            AsyncHttpResponseHandler response) {
        // Posts to url unchanged, so the caller supplies the full host and any signature.
        client.post(url, params, response);
    }

    /**
     * check the web account
     */
    public void checkWebAccount(String web_account, AsyncHttpResponseHandler httpresponse) {
        // Unsigned like queryStatus; Function 0x31 goes out as "49".
        RequestParams requestParams = new RequestParams();
        requestParams.add("Webaccount", web_account);
        requestParams.add("Function", Integer.toString(0x31));
        requestParams.add("Command", "1");
        requestParams.add("Time", AppDateUtil.formatToNormalStyleV2(new Date().getTime()));
        requestParams.add("Nonce", "7aT8z8hJ");
        requestParams.add("Seq", "4");
        requestParams.add("Hmac", "0");
        client.post(getBaseUrl("/interface"), requestParams, httpresponse);
    }

    public void checkDevice(String userid, String uid, AsyncHttpResponseHandler httpresponse) {
        // Signs seq, userid and uid in that order with the token pair. RequestParams is built
        // after signing and hmac is added last, so hmac is not part of the signed text.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("seq", "1");
        params.put("userid", userid);
        params.put("uid", uid);
        String sig = signParams(params, token + "&" + tokenSecret);

        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", sig);
        client.post(getBaseUrl("/v2/devices/check"), requestParams, httpresponse);
        logRequest("/v2/devices/check", requestParams);
    }

    // v2 api
    public void registerUser(String email, String username, String password, AsyncHttpResponseHandler httpresponse) {
        // Sends no signature. The password goes out as the md5 hex of password.getBytes() in the
        // platform default charset, and a null password throws.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("seq", "1");
        params.put("account", email);
        params.put("password", FileHashUtil.md5Hex(password.getBytes()));
        params.put("name", username);
        RequestParams requestParams = new RequestParams(params);
        client.post(getBaseUrl("/v2/users/register"), requestParams, httpresponse);
        logRequest("/v2/users/register", requestParams);
    }

    public void editDevice(String userid, String uid, String nickname, String location,
                           AsyncHttpResponseHandler httpresponse) {
        // token is sent as a parameter and is also part of the signing key. nickname and location
        // go out as name and message.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("seq", "1");
        params.put("userid", userid);
        params.put("token", token);
        params.put("uid", uid);
        params.put("name", nickname);
        params.put("message", location);
        String sig = signParams(params, token + "&" + tokenSecret);

        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", sig);
        client.post(getBaseUrl("/v2/devices/edit"), requestParams, httpresponse);
        logRequest("/v2/devices/edit", requestParams);
    }

    public void addDevice(String userid, String uid, String nickname, String location, String username, AsyncHttpResponseHandler httpresponse) {
        // username is not sent; the parameters and signing are the same as in editDevice, and only
        // the path differs.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("seq", "1");
        params.put("userid", userid);
        params.put("token", token);
        params.put("uid", uid);
        params.put("name", nickname);
        params.put("message", location);
        String sig = signParams(params, token + "&" + tokenSecret);

        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", sig);
        client.post(getBaseUrl("/v2/devices/add"), requestParams, httpresponse);
        logRequest("/v2/devices/add", requestParams);
    }
    /**
     * wechat login
     *
     * @param code             wx code
     * @param authRefreshToken 用于刷新 access token 的刷新令牌。
     * @param mobile           手机号码。
     * @param smsCode          短信验证码。
     * @param authType         第三方登录标识
     * @param optType          操作类型。
     * @param httpresponse     回调
     */
    public void wechatLogin(String code, String authRefreshToken, String mobile,
                            String smsCode, String authType, String optType, AsyncHttpResponseHandler httpresponse) {
        // code, mobile and sms_code are left out when null or empty, while auth_refresh_token,
        // auth_type and opt_type are put as given. No hmac is added.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("seq", "1");
        if (!TextUtils.isEmpty(code)) {
            params.put("code", code);
        }
        params.put("auth_refresh_token", authRefreshToken);
        if (!TextUtils.isEmpty(mobile)) {
            params.put("mobile", mobile);
        }
        if (!TextUtils.isEmpty(smsCode)) {
            params.put("sms_code", smsCode);
        }
        params.put("auth_type", authType);
        params.put("opt_type", optType);

        params.put("dev_name", Build.BRAND);
        params.put("dev_type", Build.MODEL);
        // dev_os_version is the fixed "Android_Neutral" here, whereas login and wechatLoginV5 send
        // "Android " plus Build.VERSION.RELEASE.
        params.put("dev_os_version", "Android_Neutral");
        RequestParams requestParams = new RequestParams(params);

        // patch gets only a URL, so all parameters travel in the query string that buildUrl2
        // builds on the region's base URL.
        client.patch(buildUrl2("/v2/auth/wechat/login", requestParams), httpresponse);
        logRequest("/v2/auth/wechat/login", requestParams);
    }
    /**
     * 用户登录
     */
    public void login(String nickName, String ticket, String avatar, String auth_id_token,
                      String auth_refresh_token, String expires_in, String auth_key, String auth_value, String email, AsyncHttpResponseHandler httpresponse) {
        // type is the fixed "9". The other fields are put as given, even when null, except email,
        // which is left out when empty. Nothing is signed.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("seq", "1");
        params.put("code", ticket);
        params.put("name", nickName);
        params.put("type", "9");
        params.put("img", avatar);
        params.put("token", auth_id_token);
        params.put("reftoken", auth_refresh_token);
        params.put("expires", expires_in);
        params.put("key", auth_key);
        params.put("value", auth_value);
        if (!TextUtils.isEmpty(email)) {
            params.put("email", email);
        }
        params.put("dev_name", Build.BRAND);
        params.put("dev_type", Build.MODEL);
        params.put("dev_os_version", "Android " + Build.VERSION.RELEASE);
        RequestParams requestParams = new RequestParams(params);
        Log.i("TAG", "========MAP========: " + params.keySet().toString());
        client.post(getBaseUrl("/v2/auth/login"), requestParams, httpresponse);
        logRequest("/v2/auth/login", requestParams);
    }

    /**
     * loginWithType
     *
     * @param type               登陆类型
     * @param auth_id            auth id
     * @param nickName           nick name
     * @param avatar             avatar image
     * @param auth_id_token      AUTH id token 用户的凭证
     * @param auth_refresh_token auth refresh token( 用户刷新token的凭证)
     * @param expires_in         expire date
     * @param auth_key           auth key
     * @param auth_value         auth value
     * @param email              email
     * @param httpresponse       回调函数
     */
    public void loginWithType(String type, String auth_id, String nickName, String avatar, String auth_id_token,
                              String auth_refresh_token, String expires_in, String auth_key, String auth_value, String email, AsyncHttpResponseHandler httpresponse) {
        // Sends the same fields as login, but type comes from the caller and dev_os_version is
        // "Android_Neutral".
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("seq", "1");
        params.put("code", auth_id);
        params.put("name", nickName);
        params.put("type", type);
        params.put("img", avatar);
        params.put("token", auth_id_token);
        params.put("reftoken", auth_refresh_token);
        params.put("expires", expires_in);
        params.put("key", auth_key);
        params.put("value", auth_value);
        if (!TextUtils.isEmpty(email)) {
            params.put("email", email);
        }
        params.put("dev_name", Build.BRAND);
        params.put("dev_type", Build.MODEL);
        params.put("dev_os_version", "Android_Neutral");
        RequestParams requestParams = new RequestParams(params);
        client.post(getBaseUrl("/v2/auth/login"), requestParams, httpresponse);
        logRequest("/v2/auth/login", requestParams);
    }


    /**
     * Gateway URL for the current server region.
     */
    protected String getBaseUrl(String path) {
        // Checks China first, then USA, then EU, and falls back to the SG gateway for any region
        // none of the three checks accept. The region is read on every call, so a change applies
        // to the next request. Example: an EU region with "/v2/auth/login" gives EU_GATEWAY_URL +
        // "/v2/auth/login".
        if (RegionConfig.isChinaServer()) {
            return AppUrls.PRIMARY_GATEWAY_URL + path;
        } else if (RegionConfig.isUsaServer()) {
            return AppUrls.US_GATEWAY_URL + path;
        } else if (RegionConfig.isEuServer()) {
            return AppUrls.EU_GATEWAY_URL + path;
        } else {
            return AppUrls.SG_GATEWAY_URL + path;
        }
    }

    /**
     * Takes url as given, unlike buildUrl2. With null params the url comes back unchanged;
     * otherwise getUrlWithQueryString appends the params with encoding on.
     */
    protected String buildUrl(String url, RequestParams params) {
        if (params != null)
            url = AsyncHttpClient.getUrlWithQueryString(true, url, params);
        AntsLog.d("url", url);
        return url;
    }
    /**
     * Checks regions in the same order as getBaseUrl but picks from the API host set; the upgrade
     * calls use it.
     */
    protected String getSecondaryBaseUrl(String url) {
        if (RegionConfig.isChinaServer()) {
            return AppUrls.API_URL + url;
        } else if (RegionConfig.isUsaServer()) {
            return AppUrls.API_US_URL + url;
        } else if (RegionConfig.isEuServer()) {
            return AppUrls.API_DE_URL + url;
        } else {
            return AppUrls.API_SG_URL + url;
        }
    }

    public void fetchConfig(AsyncHttpResponseHandler httpResponse) {
        // Common params go into the map first, followed by the Hmac, Account and Token
        // placeholders and then Function 0x40 (sent as "64") with Command "3". Nothing is signed.
        LinkedHashMap<String, String> requestMap = new LinkedHashMap<String, String>();
        addCommonParams(requestMap);
        RequestParams params = new RequestParams(requestMap);
        params.add("Hmac", "0");
        params.add("Account", "0");
        params.add("Token", "0");
        params.add("Function", Integer.toString(0x40));
        params.add("Command", "3");

        client.post(getBaseUrl("/interface"), params, httpResponse);
        logUrl(params);
    }


    public void putRequest(String url, RequestParams params, AsyncHttpResponseHandler httpresponse) {
        // Sends a PUT to url unchanged, with no signing or logging.
        client.put(url, params, httpresponse);
    }

    public void queryAccount(String account, AsyncHttpResponseHandler httpresponse) {
        // Sends an unsigned /interface lookup; Function 0x45 goes out as "69".
        RequestParams requestParams = new RequestParams();
        requestParams.add("Account", account);
        requestParams.add("Function", Integer.toString(0x45));
        requestParams.add("Command", "3");
        requestParams.add("Time", AppDateUtil.formatToNormalStyleV2(new Date().getTime()));
        requestParams.add("Nonce", "7aT8z8hJ");
        requestParams.add("Seq", "4");
        requestParams.add("Hmac", "0");
        client.post(getBaseUrl("/interface"), requestParams, httpresponse);
        logUrl(requestParams);
    }

    /**
     * Replaces the pair that every signed method on this instance uses as its signing key;
     * requests already sent keep the old values.
     */
    public void setToken(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    public void bindAp(String did, String userid, AsyncHttpResponseHandler httpResponse) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("seq", "1");
        map.put("did", did);
        // The current time in ms as a decimal string. It is signed with the rest of the map in the
        // order seq, did, timestamp, userid.
        String timestamp = System.currentTimeMillis() + "";
        map.put("timestamp", timestamp);
        map.put("userid", userid);

        String token_secret = token + "&" + tokenSecret;
        String sig = signParams(map, token_secret);

        RequestParams params = new RequestParams(map);
        params.add("hmac", sig);
        client.post(getBaseUrl("/v5/ap/bind"), params, httpResponse);
        logRequest("/v5/ap/bind", params);
    }

    public void deleteDevice(String userid, String nickname, String uid, AsyncHttpResponseHandler httpresponse) {
        // nickname is accepted but not sent; only seq, userid, token and uid are signed and
        // posted.
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("seq", "1");
        map.put("userid", userid);
        map.put("token", token);
        map.put("uid", uid);
        String sig = signParams(map, token + "&" + tokenSecret);

        RequestParams requestParams = new RequestParams(map);
        requestParams.add("hmac", sig);
        client.post(getBaseUrl("/v2/devices/del"), requestParams, httpresponse);
        logRequest("/v2/devices/del", requestParams);
    }

    public void unbindAuth(String auth_key, String auth_value, String authtype, String userid, AsyncHttpResponseHandler httpresponse) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("seq", "1");
        map.put("userid", userid);
        map.put("authType", authtype);

        // Signed with auth_key + "&" + auth_value instead of the token pair. The DELETE carries
        // every parameter, hmac included, in the query string from buildUrl2.
        String sig = signParams(map, auth_key + "&" + auth_value);

        RequestParams params = new RequestParams(map);
        params.add("hmac", sig);
        client.delete(buildUrl2("/v4/users/auth/unbind", params), httpresponse);
        logRequest("/v4/users/auth/unbind", params);
    }

    public void shareDevice(String webaccount, String password, String uid, String sharewebAccount, String message,
                            AsyncHttpResponseHandler httpresponse) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // The signed text starts with Time, Nonce and Seq from addCommonParams, followed by the
        // share fields. Function 0x42 and Command are added after signing, so Hmac does not cover
        // them.
        addCommonParams(params);
        params.put("Webaccount", webaccount);
        params.put("Token", token);
        params.put("Password", password);
        params.put("UID", uid);
        params.put("Sharewebaccount", sharewebAccount);
        params.put("Message", message);
        String sig = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("Hmac", sig);
        requestParams.add("Function", Integer.toString(0x42));
        requestParams.add("Command", "1");
        client.post(getBaseUrl("/interface"), requestParams, httpresponse);
        logUrl(requestParams);
    }

    public void reportAppInfo(String userId, String currentVersion, String isDogfood, String location, String language,
                             String city, AsyncHttpResponseHandler httpResponse) {
        LinkedHashMap<String, String> requestMap = new LinkedHashMap<String, String>();
        // version, isdogfood and city are sent only when userId is non-empty, while location and
        // language are always sent. The request is unsigned and goes to the same endpoint as
        // getAppConfig.
        if (!TextUtils.isEmpty(userId)) {
            requestMap.put("userid", userId);
            requestMap.put("version", currentVersion);
            requestMap.put("isdogfood", isDogfood);
            requestMap.put("city", city);
        }
        requestMap.put("location", location);
        requestMap.put("language", language);

        RequestParams params = new RequestParams(requestMap);
        client.post(getBaseUrl("/v5/app/config"), params, httpResponse);
        logRequest("/v5/app/config", params);
    }
    public String buildUrl2(String url, RequestParams params) {
        // Resolves url as a path on the region's base and appends params. patch and delete calls
        // use it to put all parameters into the URL.
        String url2 = AsyncHttpClient.getUrlWithQueryString(true, getBaseUrl(url), params);
        AntsLog.d("url", url2);
        return url2;
    }

    public void syncTime(AsyncHttpResponseHandler httpResponse) {
        // Posts with no parameters, and logRequest with null params logs the URL without a query
        // string.
        client.post(getBaseUrl("/v2/ipc/sync_time"), httpResponse);
        logRequest("/v2/ipc/sync_time", null);
    }

    // 检查账号是否存在; uses its own client with a short connect timeout
    public void checkUser(String userId, AsyncHttpResponseHandler httpresponse) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("seq", "1");
        map.put("userid", userId);
        String sig = signParams(map, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(map);
        requestParams.add("hmac", sig);

        // A new client on each call gives this check a 3000 ms connect timeout without touching
        // the shared client's 15000 ms. This client carries none of the user agent or headers set
        // on the shared one.
        AsyncHttpClient colse_client = new AsyncHttpClient(false, 80, 443);
        colse_client.setTimeout(3000);
        colse_client.post(getBaseUrl("/v2/users/check"), requestParams, httpresponse);
        logRequest("/v2/users/check", requestParams);
    }
    /**
     * 绑定手机
     *
     * @param mobile           手机号码。
     * @param smsCode          短信验证码。
     * @param httpresponse     回调
     */
    public void bindMobile(String mobile, String smsCode, AsyncHttpResponseHandler httpresponse) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("seq", "1");
        // userid comes from the current user in UserManager, so a user must already be loaded, and
        // language comes from RegionConfig.resolveLocaleTag.
        params.put("userid", UserManager.getInstance().getUser().geAccount());
        params.put("mobile", mobile);
        params.put("sms_code", smsCode);
        params.put("language", RegionConfig.resolveLocaleTag());
        params.put("timestamp", System.currentTimeMillis() + "");
        AntsLog.e("===", "绑定页面请求参数 token:***=tokenSecret==***");
        String sig = signParams(params, token + "&" + tokenSecret);

        RequestParams requestParams = new RequestParams(params);
        AntsLog.e("===", "绑定页面请求参数:"+params.toString());
        requestParams.add("hmac", sig);
        // The pairs are signed in put order, and then hmac is added so that everything goes out in
        // the patch URL.
        String url = buildUrl2("/v4/users/mobile/bind", requestParams);
        client.patch(url, httpresponse);
        logRequest("/v4/users/mobile/bind", requestParams);
    }

    /**
     * 绑定auth，提交code之类用于授权验证的数据
     */
    public void bindAuth(String authtype, String auth_key, String userid, AsyncHttpResponseHandler httpresponse) {
        // auth_key goes out as code, and the request is signed with the token pair, unlike
        // unbindAuth.
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("seq", "1");
        map.put("userid", userid);
        map.put("authType", authtype);
        map.put("code", auth_key);

        String sig = signParams(map, token + "&" + tokenSecret);

        RequestParams requestParams = new RequestParams(map);
        requestParams.add("hmac", sig);
        client.patch(buildUrl2("/v4/users/auth/bind", requestParams), httpresponse);
        logRequest("/v4/users/auth/bind", requestParams);
    }
    // camera owner
    public void setOwner(String webaccount, String password, String uid, String owner, AsyncHttpResponseHandler httpresponse) {
        // Has the same /interface shape as shareDevice but uses Command "5". uid goes out as
        // Owneruid and owner as Ownerwebaccount.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        addCommonParams(params);
        params.put("Webaccount", webaccount);
        params.put("Token", token);
        params.put("Password", password);
        params.put("Ownerwebaccount", owner);
        params.put("Owneruid", uid);
        String sig = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("Hmac", sig);
        requestParams.add("Function", Integer.toString(0x42));
        requestParams.add("Command", "5");
        client.post(getBaseUrl("/interface"), requestParams, httpresponse);
        logUrl(requestParams);
    }

    public void getAppConfig(String userId, String currentVersion, String isDogfood, String location, String language,
                             AsyncHttpResponseHandler httpResponse) {
        // Follows the same rules as reportAppInfo, except that city is never sent.
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        if (!TextUtils.isEmpty(userId)) {
            map.put("userid", userId);
            map.put("version", currentVersion);
            map.put("isdogfood", isDogfood);
        }
        map.put("location", location);
        map.put("language", language);

        RequestParams params = new RequestParams(map);
        client.post(getBaseUrl("/v5/app/config"), params, httpResponse);
        logRequest("/v5/app/config", params);
    }
    public void wechatLoginV5(String code, String authRefreshToken, String mobile, String smsCode,
                              String authType, String optype, AsyncHttpResponseHandler httpresponse) {
        // Uses the same optional-field rule as wechatLogin and adds language from RegionConfig.
        // dev_os_version is "Android " plus the release, for example "Android 13".
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("seq", "1");
        if (!TextUtils.isEmpty(code)) {
            map.put("code", code);
        }
        map.put("auth_refresh_token", authRefreshToken);
        if (!TextUtils.isEmpty(mobile)) {
            map.put("mobile", mobile);
        }
        if (!TextUtils.isEmpty(smsCode)) {
            map.put("sms_code", smsCode);
        }
        map.put("auth_type", authType);
        map.put("opt_type", optype);
        map.put("language", RegionConfig.resolveLocaleTag());

        map.put("dev_name", Build.BRAND);
        map.put("dev_type", Build.MODEL);
        map.put("dev_os_version", "Android " + Build.VERSION.RELEASE);

        RequestParams params = new RequestParams(map);
        client.patch(buildUrl2("/v5/auth/wechat/login", params), httpresponse);
        AntsLog.i("TAG", "==微信登录 请求参数=" + map.toString());
        logRequest("/v5/auth/wechat/login", params);
    }

    // Refresh token
    public void refreshToken(AsyncHttpResponseHandler httpresponse) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("command", "1");
        logRequest("/retoken/YouKuServlet", requestParams);
    }

    /**
     * Resolves url against getBaseUrl and appends params encoded; null params log the bare URL.
     */
    protected void logRequest(String url, RequestParams params) {
        AntsLog.d("url",
                AsyncHttpClient.getUrlWithQueryString(true, getBaseUrl(url), params));
    }

    /**
     * The token parameter hides the field and is sent as given to an absolute URL, together with
     * clientId from AntsApplication.XIAOMI_APPID as a string. Nothing is signed.
     */
    public void checkXiaomiPassword(String token, AsyncHttpResponseHandler httpresponse) {
        AntsLog.d("MainActivity", "xiaomitoken check");
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        RequestParams requestParams = new RequestParams(params);
        requestParams.add("clientId", AntsApplication.XIAOMI_APPID+"");
        requestParams.add("token", token);

        client.post("https://open.account.xiaomi.com/user/isPasswordChanged", requestParams, httpresponse);
        logUrl("https://open.account.xiaomi.com/user/isPasswordChanged", requestParams);
    }

    public void changePassword(String webaccount, String password, AsyncHttpResponseHandler httpresponse) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        addCommonParams(params);
        params.put("Webaccount", webaccount);
        params.put("Token", token);
        params.put("Password", password);
        // The signed text is the common params followed by Webaccount, Token and Password;
        // Function 0x42 with Command "3" is added afterwards.
        String sig = signParams(params, token + "&" + tokenSecret);

        RequestParams requestParams = new RequestParams(params);
        requestParams.add("Hmac", sig);
        requestParams.add("Function", Integer.toString(0x42));
        requestParams.add("Command", "3");
        client.post(getBaseUrl("/interface"), requestParams, httpresponse);
        logUrl(requestParams);
    }

    public void bindWebAccount(String webaccount, String password, String uid, AsyncHttpResponseHandler httpresponse) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        addCommonParams(params);
        params.put("Webaccount", webaccount);
        params.put("Token", token);
        params.put("Password", password);
        params.put("UID", uid);
        // Uses Function 0x41 with Command "1"; unbindAccount sends the same fields with Command
        // "2".
        String sig = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("Hmac", sig);
        requestParams.add("Function", Integer.toString(0x41));
        requestParams.add("Command", "1");
        client.post(getBaseUrl("/interface"), requestParams, httpresponse);
        logUrl(requestParams);
    }

    // for camera Sharer
    public void setShare(String webaccount, String password, String sharewebAccount, String uid, AsyncHttpResponseHandler httpresponse) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        addCommonParams(params);
        params.put("Webaccount", webaccount);
        params.put("Token", token);
        params.put("Password", password);
        params.put("Sharewebaccount", sharewebAccount);
        params.put("UID", uid);
        // Sharewebaccount comes before UID here, while shareDevice puts UID first. Since the order
        // is part of the signed text, the two signatures are built differently. Command is "2".
        String sig = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("Hmac", sig);
        requestParams.add("Function", Integer.toString(0x42));
        requestParams.add("Command", "2");
        client.post(getBaseUrl("/interface"), requestParams, httpresponse);
        logUrl(requestParams);

    }

    public void getPublicParam(AsyncHttpResponseHandler httpresponse) {
        // Posts with no params or signature, and nothing is logged.
        client.post(getBaseUrl("/heimaoEquipment/equipmentAction_getPublicParam"), httpresponse);
    }

    public void getMyDeviceList(String userId, AsyncHttpResponseHandler httpresponse) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("seq", "1");
        map.put("userid", userId);
        map.put("token", token);

        // Signs seq, userid and token in that order with the token pair.
        String sig = signParams(map, token + "&" + tokenSecret);

        RequestParams requestParams = new RequestParams(map);
        requestParams.add("hmac", sig);
        client.post(getBaseUrl("/v2/devices/list"), requestParams, httpresponse);
        logRequest("/v2/devices/list", requestParams);
    }

    public void bindOAuth(String authFina, String account, AsyncHttpResponseHandler httpresponse) {
        // authFina goes out as code and account as state. Hmac is the literal "0", so nothing is
        // signed even though the common params are present.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        addCommonParams(params);
        params.put("code", authFina);
        params.put("state", account);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("Hmac", "0");
        requestParams.add("Function", Integer.toString(0x44));
        requestParams.add("Command", "1");
        client.post(getBaseUrl("/interface"), requestParams, httpresponse);
        logUrl(requestParams);

    }

    public void unbindAccount(String webaccount, String password, String uid, AsyncHttpResponseHandler httpresponse) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        addCommonParams(params);
        params.put("Webaccount", webaccount);
        params.put("Token", token);
        params.put("Password", password);
        params.put("UID", uid);
        String sig = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("Hmac", sig);
        requestParams.add("Function", Integer.toString(0x41));
        requestParams.add("Command", "2");
        client.post(getBaseUrl("/interface"), requestParams, httpresponse);
        logUrl(requestParams);
    }

    public void upgradeApp(String versionName, String systemVersion, String networkType, String devI, AsyncHttpResponseHandler httpresponse) {
        // Posts to the secondary host without a signature. networkType is accepted but not sent,
        // and did goes out between version and sname.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("version", versionName);
        params.put("did", devI);
        params.put("sname", systemVersion);
        RequestParams requestParams = new RequestParams(params);
        client.post(getSecondaryBaseUrl("/vmanager/ipc/firmware/upgrade/app"), requestParams, httpresponse);
        logRequest("/vmanager/ipc/firmware/upgrade/app", requestParams);
    }

    public void resetPassword(String uid, AsyncHttpResponseHandler httpresponse) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("seq", "1");
        map.put("uid", uid);

        // Signs seq and then uid with the token pair.
        String sig = signParams(map, token + "&" + tokenSecret);

        RequestParams requestParams = new RequestParams(map);
        requestParams.add("hmac", sig);
        client.post(getBaseUrl("/v2/devices/password"), requestParams, httpresponse);
        logRequest("/v2/devices/password", requestParams);
    }

    public void removeShare(String webaccount, String password, String uid, AsyncHttpResponseHandler httpresponse) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        addCommonParams(params);
        params.put("Webaccount", webaccount);
        params.put("Token", token);
        params.put("Password", password);
        params.put("UID", uid);
        // Uses the same fields and signing as bindWebAccount, but under Function 0x42 with Command
        // "6".
        String sig = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("Hmac", sig);
        requestParams.add("Function", Integer.toString(0x42));
        requestParams.add("Command", "6");
        client.post(getBaseUrl("/interface"), requestParams, httpresponse);
        logUrl(requestParams);
    }

    public void upgradeFirmware(String versionName, String systemVersion, String networkType, String did_or_uid, AsyncHttpResponseHandler httpresponse) {
        // Unlike upgradeApp, this sends networkType as protocol and the id as uid to the secondary
        // host.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("version", versionName);
        params.put("uid", did_or_uid);
        params.put("sname", systemVersion);
        params.put("protocol", networkType);
        RequestParams requestParams = new RequestParams(params);
        client.post(getSecondaryBaseUrl("/vmanager/upgrade"), requestParams, httpresponse);
        logRequest("/vmanager/upgrade", requestParams);
    }

    public void queryDeviceDetail(String token, String did, String showDid, String password, String ipcParam, AsyncHttpResponseHandler httpresponse) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("seq", "1");
        params.put("token", token);
        params.put("did", did);
        params.put("showDid", showDid);
        params.put("password", password);
        params.put("ipcParam", ipcParam);
        // The token parameter hides the field, so the caller's token is both sent and used in the
        // signing key, while the secret is still the field tokenSecret. The GET puts every param,
        // hmac included, into the query string.
        String sig = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", sig);
        client.get(getBaseUrl("/v4/devices/detail"), requestParams, httpresponse);
        logRequest("/v4/devices/detail", requestParams);
    }

    public void queryFirmwareVersion(String model, String mac, AsyncHttpResponseHandler httpresponse) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("seq", "1");
        params.put("model", model);
        params.put("mac", mac);
        // Signed with the token pair; model and mac follow seq. The GET sends them in the query
        // string.
        String sig = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", sig);
        client.get(getBaseUrl("/v4/devices/firmware_version"), requestParams, httpresponse);
        logRequest("/v4/devices/firmware_version", requestParams);
    }
}
