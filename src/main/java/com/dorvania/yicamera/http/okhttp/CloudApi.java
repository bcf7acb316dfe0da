/*
 * Builds and sends signed HTTP calls to the region's cloud gateway, returning each call as an
 * RxJava Observable that runs on the IO scheduler and delivers on the Android main thread. Most
 * endpoint methods follow one path: fill a LinkedHashMap in a fixed key order, sign it with
 * buildSignature using the current user's token and secret joined by "&", add the result as
 * "hmac", and pass it to one of the perform helpers. The helpers differ in how they treat the
 * reply. performRequest accepts any HTTP 200 JSON body, while performApiRequest and
 * performRequestWithBody also require a body "code" of 20000. executeRequest, executeRawRequest
 * and uploadBytes hand back the raw OkHttp Response.
 */
package com.dorvania.yicamera.http.okhttp;

import android.text.TextUtils;

import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.yicamera.http.okhttp.request.RequestFactory;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.EncryptUtil;
import com.syvolin.base.bean.SettingInfo;
import com.syvolin.base.http.okhttp.exception.OkHttpException;
import com.syvolin.cloud.newCloud.CloudEnvironment;
import com.syvolin.log.AntsLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器API通用接口
 */
public class CloudApi {
    /**
     * Log tag; within this class only uploadBytes passes it to AntsLog.
     */
    private static final String TAG = "RequestCenter";

    //请求类型
    public static String methodPost = "POST";
    /**
     * The perform helpers compare their method argument against these four strings with equals, so
     * callers must pass one of them. The fields are public and not final, so reassigning one
     * changes how every helper dispatches.
     */
    public static String methodGet = "GET";
    public static String methodPut = "PUT";
    public static String methodDelete = "DELETE";

    /**
     * 发送手机验证码
     *
     * @param phone 手机号
     */
    public static Observable<JSONObject> sendVerifyCode(String phone, String clientCode, String type, com.loopj.android.http.AsyncHttpResponseHandler callback) {
        // Keys go in as seq, mobile, type, client_code. buildSignature signs them in that
        // insertion order, so reordering these puts would change the hmac.
        String keyPhone = "mobile";
        String keyClientCode = "client_code";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // Null phone or client code becomes "" so the signed text reads "mobile=" and not
        // "mobile=null". StringBuilder.append renders a null value as the word "null".
        if (phone == null) {
            phone = "";
        }
        if (clientCode == null) {
            clientCode = "";
        }

        map.put("seq", "1");
        map.put(keyPhone, phone);
        map.put("type", type);
        map.put(keyClientCode, clientCode);

        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);

        // getUser() is dereferenced with no null check, so this needs a user already held by
        // UserManager. The signing key is the user token, "&", then the token secret.
        User user = UserManager.getInstance().getUser();
        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        // The hmac is computed over the map before it is put into requestParams, so it is not part
        // of its own signed text.
        requestParams.putParam("hmac", hmac);
        // Goes through performRequest, which emits any 200 JSON body without checking its "code"
        // field. Callers must inspect the result themselves.
        return performRequest(buildUrl("/v4/users/mobile/verify_code"), methodGet, requestParams);
    }

    /**
     * 获取服务器可上传的文件地址
     *
     * @param fileTag
     */
    public static Observable<JSONObject> getFeedbackUploadUrl(boolean fileTag, int serviceType) {

        // Requests an upload address for feedback files, signed with the user's token pair and
        // sent as a GET.
        User user = UserManager.getInstance().getUser();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // A true fileTag is sent as "1" and false as "2". For example, getFeedbackUploadUrl(false,
        // 3) signs "fileType=2&seq=1&serviceType=3&userid=<account>".
        map.put("fileType", fileTag ? "1" : "2");
        map.put("seq", "1");
        map.put("serviceType", String.valueOf(serviceType));
        map.put("userid", user.getUserAccount());

        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);

        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        requestParams.putParam("hmac", hmac);
        AntsLog.e("===", "=getFeedbackUploadUrl map==" + map.toString());
        // performApiRequest turns a 200 reply whose body code is not 20000 into an
        // OkHttpException, so subscribers see such replies only through onError.
        return performApiRequest(buildUrl("/vas/v8/file/getUploadAddress"), methodGet, requestParams);
    }

    /**
     * 获取voice语音包列表
     *
     * @param did
     */
    public static Observable<JSONObject> getVoicePackages(String did) {
        // The millisecond timestamp differs on each call, so two calls for the same did produce
        // different hmac values.
        User user = UserManager.getInstance().getUser();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("userId", user.getUserAccount());
        map.put("did", did);
        map.put("seq", "1");
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        requestParams.putParam("hmac", hmac);

        return performRequest(buildUrl("/device/voice/packages"), methodGet, requestParams);
    }

    /**
     * 获取设备告警包列表
     *
     * @param did
     */
    public static Observable<JSONObject> getAlarmPackages(String did) {
        // Same parameter set and signing as getVoicePackages; only the gateway path differs.
        User user = UserManager.getInstance().getUser();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("userId", user.getUserAccount());
        map.put("did", did);
        map.put("seq", "1");
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        requestParams.putParam("hmac", hmac);

        return performRequest(buildUrl("/device/alarm/packages"), methodGet, requestParams);
    }

    /**
     * 获取上传缓存
     */
    public static Observable<JSONObject> getUploadCache(String did) {
        // Unlike most calls here, no "seq" is sent. The signed text is just userId, did and
        // timestamp in that order.
        User user = UserManager.getInstance().getUser();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("userId", user.getUserAccount());
        map.put("did", did);
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        requestParams.putParam("hmac", hmac);
        return performRequest(buildUrl("/upload/cache"), methodGet, requestParams);
    }

    /**
     * 添加设备位置
     *
     * @param did
     */
    public static Observable<JSONObject> addDevicePosition(String did, String bpLongitude, String bpLatitude) {
        // Builds a signed POST form that attaches coordinates to a device. It is answered through
        // performApiRequest, so only body code 20000 counts as success.
        User user = UserManager.getInstance().getUser();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("userid", user.getUserAccount());
        map.put("seq", "1");
        // Empty or null optional values are left out of both the form and the signed text. For
        // example, if did and both coordinates are empty, the text signed is
        // "userid=<account>&seq=1&timestamp=<ms>".
        if (!TextUtils.isEmpty(did)) {
            map.put("did", did);
        }
        if (!TextUtils.isEmpty(bpLongitude)) {
            map.put("bpLongitude", bpLongitude);
        }
        if (!TextUtils.isEmpty(bpLatitude)) {
            map.put("bpLatitude", bpLatitude);
        }
        map.put("timestamp", System.currentTimeMillis() + "");
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);

        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        requestParams.putParam("hmac", hmac);
        // The log line prints every signed parameter value for the request.
        AntsLog.e("===getDeviceLocation===", "=getDevicePostion map==" + map.toString());
        return performApiRequest(buildUrl("/app/position/add"), methodPost, requestParams);
    }

    /**
     * 提交反馈
     */
    public static Observable<JSONObject> submitFeedback(String ask, String contact, String devUid, String qid, String resources, String askType) {
        // Keys are added in alphabetical order here: appPlatform, ask, askType, contact, devUid,
        // qid, region, resources, seq, userid. contact, devUid and resources appear only when
        // non-empty.
        User user = UserManager.getInstance().getUser();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("appPlatform", CloudEnvironment.getAppPlatform());
        map.put("ask", ask);
        map.put("askType", askType);
        if (!TextUtils.isEmpty(contact))
            map.put("contact", contact);
        if (!TextUtils.isEmpty(devUid))
            map.put("devUid", devUid);
        map.put("qid", qid);
        // The region comes from the stored user and not from RegionConfig, which only decides the
        // gateway host in buildUrl.
        map.put("region", user.getRegion());
        if (!TextUtils.isEmpty(resources))
            map.put("resources", resources);
        map.put("seq", "1");
        map.put("userid", user.getUserAccount());
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        requestParams.putParam("hmac", hmac);
        AntsLog.e("===", "=feedback map==" + map.toString());
        // The reply is checked for body code 20000 by performApiRequest before it reaches the
        // subscriber.
        return performApiRequest(buildUrl("/faq/v8/ask/save"), methodPost, requestParams);
    }

    /**
     * Shared sender for form-style calls whose 200 replies need no body-code check. Work runs on
     * Schedulers.io() and results arrive on the Android main thread. Each subscription runs the
     * request again, because Observable.create defers the body until subscribe.
     */
    public static Observable<JSONObject> performRequest(String url, String method, com.dorvania.yicamera.http.okhttp.request.RequestParams2 params) {
        return Observable.create(new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(ObservableEmitter<JSONObject> e) throws Exception {
                try {
                    Response response = null;
                    // Chooses the RequestFactory builder by method name. POST is sent as a form,
                    // GET carries params in the request built by buildGetRequest, and PUT and
                    // DELETE use their own builders. All go through OkHttpHelper.executeWithDns.
                    if (method.equals(methodPost)) {
                        response = OkHttpHelper.executeWithDns(RequestFactory.buildPostFormRequest(url, params));
                    } else if (method.equals(methodGet)) {
                        response = OkHttpHelper.executeWithDns(RequestFactory.buildGetRequest(url, params));
                    } else if (method.equals(methodPut)) {
                        response = OkHttpHelper.executeWithDns(RequestFactory.buildEmptyPutRequest(url, params));
                    } else if (method.equals(methodDelete)) {
                        response = OkHttpHelper.executeWithDns(RequestFactory.buildDeleteRequest(url, params));
                    }
                    // Only status 200 counts as success. Other 2xx codes such as 204 take the
                    // error branch.
                    if (response.code() == 200) {
                        // OkHttp's body().string() reads the whole body and closes it, so the
                        // success path needs no explicit close.
                        String resultJson = response.body().string();
                        if (!TextUtils.isEmpty(resultJson)) {
                            // A non-empty body that is not a JSON object makes this constructor
                            // throw. The catch block below then reports the exception and emits
                            // it.
                            JSONObject json = new JSONObject(resultJson);
                            e.onNext(json);
                            e.onComplete();
                        } else {
                            // RxJava 2 routes an onError made after disposal to the global
                            // RxJavaPlugins handler. Checking isDisposed first keeps a late
                            // failure out of that path.
                            if (!e.isDisposed()) {
                                e.onError(new OkHttpException(0, "Json null"));
                            }
                        }
                    } else {
                        // The failure report is sent before close so status code and message are
                        // still read from a live response. For example, a 404 is reported as
                        // "Code:404,Not Found" when the server sends that reason phrase.
                        StatisticHelper.reportOkHttpFailure(url, method, "Code:" + String.valueOf(response.code()) + "," + response.message());
                        // The unread body is closed here to release the connection. The status
                        // code used below stays readable after close.
                        response.close();
                        if (!e.isDisposed()) {
                            e.onError(new OkHttpException(response.code(), "Server error"));
                        }
                    }
                } catch (Exception ex) {
                    // Network errors, JSON parse errors and any other exception land here. Each
                    // one is reported with its message and forwarded to the subscriber unchanged.
                    StatisticHelper.reportOkHttpFailure(url, method, ex.getMessage());
                    if (!e.isDisposed()) {
                        e.onError(ex);
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends a prebuilt RequestBody, such as a JSON body. Like performApiRequest, it emits only
     * replies whose body "code" is 20000.
     */
    private static Observable<JSONObject> performRequestWithBody(String url, String method, RequestBody params) {
        return Observable.create(new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(ObservableEmitter<JSONObject> e) throws Exception {
                try {
                    Response response = null;
                    // Any method other than POST, including GET or DELETE, is sent as a PUT.
                    if (method.equals(methodPost)) {
                        response = OkHttpHelper.executeWithDns(RequestFactory.buildPostRequest(url, params));
                    } else {
                        response = OkHttpHelper.executeWithDns(RequestFactory.buildPutRequest(url, params));
                    }
                    if (response.code() == 200) {
                        // No empty-body check is made here. An empty or non-JSON 200 body throws,
                        // and the catch block reports and forwards that exception.
                        JSONObject json = new JSONObject(response.body().string());
                        int code = json.optInt("code");
                        // optInt returns 0 when "code" is missing or not a number, so such a body
                        // is treated as a failure with code 0.
                        if (code == 20000) {
                            e.onNext(json);
                            e.onComplete();
                        } else {
                            AntsLog.E(url + " request failed " + json.toString());
                            if (!e.isDisposed()) {
                                // The error carries the server's body code and its "msg" text. A
                                // missing msg becomes an empty string under optString.
                                e.onError(new OkHttpException(json
                                        .optInt("code"), json
                                        .optString("msg")));
                            }
                        }
                    } else {
                        // The failure report labels the call "post" even when the request was sent
                        // as a PUT.
                        StatisticHelper.reportOkHttpFailure(url, "post", "Code:" + String.valueOf(response.code()) + "," + response.message());
                        response.close();
                        if (!e.isDisposed()) {
                            e.onError(new OkHttpException(response.code(), "Server error"));
                        }
                    }
                } catch (Exception ex) {
                    StatisticHelper.reportOkHttpFailure(url, "post", ex.getMessage());
                    if (!e.isDisposed()) {
                        e.onError(ex);
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 获取Echo信息
     *
     * @return
     */
    public static Observable<JSONObject> getDeviceInfo() {
        // Signed GET with keys in the order seq, timestamp, userid. It goes through
        // performApiRequest, so only code 20000 is emitted.
        User user = UserManager.getInstance().getUser();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("seq", "1");
        map.put("timestamp", System.currentTimeMillis() + "");
        map.put("userid", user.getUserAccount());
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        requestParams.putParam("hmac", hmac);
        return performApiRequest(buildUrl("/v8/echo/info"), methodGet, requestParams);
    }

    /**
     * 启用skill
     *
     * @param authorizationCode skill激活的authorizationCode
     * @param state             skill激活的state
     * @return
     */
    public static Observable<JSONObject> enableSkill(String authorizationCode, String state) {
        // Sends the code and state as a signed PUT. The keys are inserted alphabetically:
        // authorizationCode, seq, state, timestamp, userid.
        User user = UserManager.getInstance().getUser();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("authorizationCode", authorizationCode);
        map.put("seq", "1");
        //加入state
        map.put("state", state);
        map.put("timestamp", System.currentTimeMillis() + "");
        map.put("userid", user.getUserAccount());
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        requestParams.putParam("hmac", hmac);
        // Only the key names are logged here, not the authorization code or state values.
        AntsLog.e("accountActivationSkil", "params:" + map.keySet().toString());
        // PUT requests are built by RequestFactory.buildEmptyPutRequest from the same params, then
        // checked for body code 20000.
        return performApiRequest(buildUrl("/v8/echo/skill/enable"), methodPut, requestParams);
    }

    /**
     * 设置设备语言标志(type 1)
     *
     * @return
     */
    public static Observable<JSONObject> getDeviceLanguageFlag(String uid, int type, String language) {
        // Posts to the same path as setDeviceLanguage but with "type" fixed at "1". The int
        // argument named type is sent under "key", and language under "name".
        User user = UserManager.getInstance().getUser();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("userId", user.getUserAccount());
        map.put("did", uid);
        map.put("type", "1");
        map.put("key", String.valueOf(type));
        map.put("name", language);
        map.put("seq", "1");
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        requestParams.putParam("hmac", hmac);
        return performRequest(buildUrl("/device/language/setting"), methodPost, requestParams);
    }

    /**
     * 设置设备语言(type 2)
     *
     * @return
     */
    public static Observable<JSONObject> setDeviceLanguage(String uid, int type, String language) {
        // Same request as getDeviceLanguageFlag except that "type" is "2". The int argument is
        // sent as "key".
        User user = UserManager.getInstance().getUser();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("userId", user.getUserAccount());
        map.put("did", uid);
        map.put("type", "2");
        map.put("key", String.valueOf(type));
        map.put("name", language);
        map.put("seq", "1");
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        requestParams.putParam("hmac", hmac);
        return performRequest(buildUrl("/device/language/setting"), methodPost, requestParams);
    }

    /**
     * 获取设备包文件地址
     *
     * @return
     */
    public static Observable<JSONObject> getPackageFileUrl(String did, int fileKey, String language, int type) {
        // No seq or timestamp is sent. Identical arguments therefore give an identical hmac on
        // every call.
        User user = UserManager.getInstance().getUser();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("fileKey", String.valueOf(fileKey));
        map.put("did", did);
        map.put("userId", user.getUserAccount());
        map.put("language", language);
        map.put("type", String.valueOf(type));
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        requestParams.putParam("hmac", hmac);
        return performRequest(buildUrl("/vmanager/ipc/package/getFileUrl"), methodGet, requestParams);
    }

    /**
     * 获取告警文件url
     *
     * @param fileName
     * @return
     */
    public static Observable<JSONObject> getAlarmFileUrl(final String fileName) {
        // Only fileName is signed, and no user id is sent with it. The user's token pair is still
        // used as the signing key.
        User user = UserManager.getInstance().getUser();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("fileName", fileName);
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        requestParams.putParam("hmac", hmac);
        return performRequest(buildUrl("/vmanager/ipc/alarm/getUrl"), methodGet, requestParams);
    }

    /**
     * 上传告警文件信息
     *
     * @return
     */
    public static Observable<JSONObject> uploadAlarmFile(String fileName, String did, String md5Code, String uploadUrl) {
        // Sends the alarm file details as a signed JSON POST body instead of a form.
        User user = UserManager.getInstance().getUser();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("fileName", fileName);
        map.put("did", did);
        map.put("md5Code", md5Code);
        map.put("uploadUrl", uploadUrl);
        map.put("loginUser", user.getUserAccount());
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        requestParams.putParam("hmac", hmac);
        // The JSON body is built by requestParams.toJson() after the hmac is added, with media
        // type application/json and utf-8 charset.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestParams.toJson());
        // performRequestWithBody treats any body code other than 20000 as an error.
        return performRequestWithBody(buildUrl("/vmanager/ipc/alarm/upload"), methodPost, requestBody);
    }

    /**
     * 获取账号状态
     *
     * @return
     */
    public static Observable<JSONObject> getAccountStatus() {
        // Same parameter shape as getDeviceInfo (seq, timestamp, userid), sent to a different path
        // with the 20000 body-code check.
        User user = UserManager.getInstance().getUser();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("seq", "1");
        map.put("timestamp", System.currentTimeMillis() + "");
        map.put("userid", user.getUserAccount());
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        requestParams.putParam("hmac", hmac);

        return performApiRequest(buildUrl("/v8/echo/account/status"), methodGet, requestParams);
    }

    /**
     * 获取时间片
     *
     * @return
     */
    public static Observable<JSONObject> getVideoTimeList() {
        // Signed GET of appPlatform, seq and userid. performRequest does not check the reply's
        // code field.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        User user = UserManager.getInstance().getUser();
        map.put("appPlatform", CloudEnvironment.getAppPlatform());
        map.put("seq", "1");
        map.put("userid", user.getUserAccount());
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        requestParams.putParam("hmac", hmac);
        return performRequest(buildUrl("/v4/alert/getVideoTimeList"), methodGet, requestParams);
    }

    /**
     * 获取奖励图片url
     *
     * @return
     */
    public static Observable<JSONObject> getRewardPicUrl() {
        // Adds the user's stored region to the signed parameters, between appPlatform and seq.
        User user = UserManager.getInstance().getUser();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("appPlatform", CloudEnvironment.getAppPlatform());
        map.put("region", user.getRegion());
        map.put("seq", "1");
        map.put("userid", user.getUserAccount());
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        requestParams.putParam("hmac", hmac);
        return performRequest(buildUrl("/urs/v8/activity/getRewardPicUrl"), methodGet, requestParams);
    }

    /**
     * 获取首页浮窗数据
     *
     * @return
     */
    public static Observable<JSONObject> getHomeFloatWindow() {
        // "appSystem" is always sent as the fixed string "2" by this method.
        User user = UserManager.getInstance().getUser();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("appPlatform", CloudEnvironment.getAppPlatform());
        map.put("appSystem", "2");
        map.put("seq", "1");
        map.put("userid", user.getUserAccount());
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        requestParams.putParam("hmac", hmac);
        return performRequest(buildUrl("/orderpay/v8/homeFloatWindow"), methodGet, requestParams);
    }

    /**
     * 执行对指定url的请求并返回原始响应
     *
     * @return
     */
    public static Observable<Response> executeRawRequest(final String url) {
        // Emits the Response for any HTTP status, since no status check is made. The subscriber
        // owns the Response and must close it, or its connection is not released.
        return Observable.create(new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(ObservableEmitter<Response> e) throws Exception {
                try {
                    Response response = OkHttpHelper.executeWithDns(RequestFactory.buildRequest(url));
                    e.onNext(response);
                    e.onComplete();
                } catch (Exception ex) {
                    // Failures are reported with the POST label whatever request
                    // RequestFactory.buildRequest builds.
                    StatisticHelper.reportOkHttpFailure(url, methodPost, ex.getMessage());
                    if (!e.isDisposed()) {
                        e.onError(ex);
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取消息Banner
     *
     * @param uid
     * @return
     */
    public static Observable<JSONObject> getMessageBanner(String uid) {
        // Keys are inserted as userid, uid, appPlatform with no seq. The signature is computed
        // inline before it is added as "hmac".
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        User user = UserManager.getInstance().getUser();
        map.put("userid", user.getUserAccount());
        map.put("uid", uid);
        map.put("appPlatform", CloudEnvironment.getAppPlatform());
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        requestParams.putParam("hmac", buildSignature(map, user.getUserToken() + "&"
                + user.getUserTokenSecret()));
        return performRequest(buildUrl("/vas/v9/equipment/message/banner"), methodGet, requestParams);
    }

    /**
     * 获取设备Banner
     *
     * @param uid
     */
    public static Observable<JSONObject> getDeviceBanner(String uid) {
        // Same parameter set and order as getDeviceLock; only the endpoint path differs.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        User user = UserManager.getInstance().getUser();
        map.put("appPlatform", CloudEnvironment.getAppPlatform());
        map.put("seq", "1");
        map.put("uid", uid);
        map.put("userid", user.getUserAccount());
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        requestParams.putParam("hmac", hmac);
        return performRequest(buildUrl("/v4/alert/getDeviceBanner"), methodGet, requestParams);
    }

    /**
     * 获取设备锁定状态
     *
     * @param uid
     */
    public static Observable<JSONObject> getDeviceLock(String uid) {
        // Signed GET of appPlatform, seq, uid and userid. The raw 200 JSON is emitted without a
        // body-code check.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        User user = UserManager.getInstance().getUser();
        map.put("appPlatform", CloudEnvironment.getAppPlatform());
        map.put("seq", "1");
        map.put("uid", uid);
        map.put("userid", user.getUserAccount());
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        requestParams.putParam("hmac", hmac);
        return performRequest(buildUrl("/v4/alert/getDeviceLock"), methodGet, requestParams);
    }

    /**
     * 获取免费流量
     */
    public static Observable<JSONObject> getFreeFlow(String uid) {
        // Reads from the same path and parameters that putFreeFlow writes to. This call uses GET.
        User user = UserManager.getInstance().getUser();
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("seq", "1");
        map.put("uid", uid);
        map.put("userid", user.getUserAccount());
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        requestParams.putParam("hmac", hmac);
        return performRequest(buildUrl("/orderpay/v8/freeFlow"), methodGet, requestParams);
    }

    /**
     * 领取免费流量
     */
    public static Observable<JSONObject> putFreeFlow(String uid) {
        // Identical signed parameters to getFreeFlow, sent as a PUT. A new millisecond timestamp
        // is not included, so the hmac is the same for the same uid.
        User user = UserManager.getInstance().getUser();
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("seq", "1");
        map.put("uid", uid);
        map.put("userid", user.getUserAccount());
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        requestParams.putParam("hmac", hmac);
        return performRequest(buildUrl("/orderpay/v8/freeFlow"), methodPut, requestParams);
    }

    /**
     * 获取免费流量状态
     */
    public static Observable<JSONObject> getFreeFlowStatus(String uid, String iccid) {
        // iccid is inserted first, so the signed text begins with "iccid=" followed by seq, uid
        // and userid.
        User user = UserManager.getInstance().getUser();
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("iccid", iccid);
        map.put("seq", "1");
        map.put("uid", uid);
        map.put("userid", user.getUserAccount());
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        requestParams.putParam("hmac", hmac);
        return performRequest(buildUrl("/orderpay/v8/freeFlow/status"), methodGet, requestParams);
    }

    /**
     * Posts a card serial number for the user's region. The reply is emitted through
     * performRequest without a body-code check.
     */
    public static Observable<JSONObject> chargeCardBySn(String sn) {
        User user = UserManager.getInstance().getUser();
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // The platform is sent as the fixed value "neutral" under the key "appPlatfrom", and not
        // from CloudEnvironment.getAppPlatform().
        map.put("appPlatfrom", "neutral");
        map.put("region", user.getRegion());
        map.put("seq", "1");
        map.put("sn", sn);
        map.put("userid", user.getUserAccount());
        // Signed with user.getToken() and user.getTokenSecret(), unlike the
        // getUserToken/getUserTokenSecret pair used by the other calls here.
        String hmac = buildSignature(map, user.getToken() + "&" + user.getTokenSecret());
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        requestParams.putParam("hmac", hmac);
        return performRequest(buildUrl("/orderpay/v8/charge/card/sn"), methodPost, requestParams);
    }

    /**
     * 获取免费告警推送
     *
     * @return
     */
    public static Observable<JSONObject> getFreeAlarmPush(String uid) {
        // Sends seq, userid, uid as a GET. getFreeAlarmPushByMethod sends the same signed set to
        // the same path as a POST.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        User user = UserManager.getInstance().getUser();
        map.put("seq", "1");
        map.put("userid", user.getUserAccount());
        map.put("uid", uid);
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        requestParams.putParam("hmac", hmac);

        return performRequest(buildUrl("/v2/alert/freeAlarmPush"), methodGet, requestParams);
    }

    /**
     * 获取免费告警推送状态
     *
     * @return
     */
    public static Observable<JSONObject> getFreeAlarmPushState(String uid) {
        // Same as getFreeAlarmPush plus appPlatform, inserted first, and sent to the state path.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        User user = UserManager.getInstance().getUser();
        map.put("appPlatform", CloudEnvironment.getAppPlatform());
        map.put("seq", "1");
        map.put("userid", user.getUserAccount());
        map.put("uid", uid);
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        requestParams.putParam("hmac", hmac);

        return performRequest(buildUrl("/v2/alert/freeAlarmPushState"), methodGet, requestParams);
    }

    /**
     * Same path and signed parameters as getFreeAlarmPush; only the HTTP method differs, POST
     * here.
     */
    public static Observable<JSONObject> getFreeAlarmPushByMethod(String uid) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        User user = UserManager.getInstance().getUser();
        map.put("seq", "1");
        map.put("userid", user.getUserAccount());
        map.put("uid", uid);
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        requestParams.putParam("hmac", hmac);

        return performRequest(buildUrl("/v2/alert/freeAlarmPush"), methodPost, requestParams);
    }

    /**
     * 获取设备的App设置
     *
     * @return
     */
    public static Observable<JSONObject> getUserAppSettins(String uid) {
        // "type" is always "all". The user id comes from user.geAccount() rather than
        // getUserAccount().
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        User user = UserManager.getInstance().getUser();
        map.put("seq", "1");
        map.put("type", "all");
        map.put("uid", uid);
        map.put("userid", user.geAccount());
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        requestParams.putParam("hmac", hmac);
        return performRequest(buildUrl("/dms/v8/switch/equipment/app/setting"), methodGet, requestParams);
    }

    /**
     * 设置告警配置
     *
     * @param did
     * @param values
     * @return
     */
    public static Observable<JSONObject> setAlertSettings(String did, List<SettingInfo> settingInfos, List<String> values) {
        // Pairs each setting key with the value at the same index and posts them as JSON to a path
        // that ends with the device id.
        User user = UserManager.getInstance().getUser();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        JSONArray jarr = new JSONArray();
        try {
            // settingInfos drives the loop, so values needs at least as many entries. If it is
            // shorter, the index exception is caught below and jarr keeps only the pairs built
            // before it.
            for (int i = 0; i < settingInfos.size(); i++) {
                JSONObject jobj = new JSONObject();
                jobj.accumulate("fieldKey", settingInfos.get(i).getKey());
                jobj.accumulate("fieldValue", values.get(i));
                jarr.put(i, jobj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The signed map carries the array as its JSON text under "alert", followed by seq and
        // userid.
        map.put("alert", jarr.toString());
        map.put("seq", "1");
        map.put("userid", user.geAccount());
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());

        // The body holds the array as a JSON array under "camera", next to seq, userid and the
        // hmac.
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.accumulate("seq", "1");
            bodyJson.accumulate("camera", jarr);
            bodyJson.accumulate("userid", user.geAccount());
            bodyJson.accumulate("hmac", hmac);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AntsLog.e("tag", "request body = " + bodyJson.toString());
        // The body is posted through performRequestWithBody, so only body code 20000 reaches
        // onNext.
        RequestBody requestBody = RequestBody.create(MediaType.get("application/json"), bodyJson.toString());

        // did is appended to the path as given. For example, did "abc" gives
        // "<gateway>/dms/v8/switch/equipment/alert/setting/abc".
        String url = buildUrl("/dms/v8/switch/equipment/alert/setting/" + did);
        return performRequestWithBody(url, methodPost, requestBody);
    }

    /**
     * 设置摄像机配置
     *
     * @return
     */
    public static Observable<JSONObject> setCameraSettings(String did, List<SettingInfo> settingInfos, List<String> values) {
        // Builds the same key/value array as setAlertSettings and posts it to the camera setting
        // path for did.
        User user = UserManager.getInstance().getUser();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        JSONArray jarr = new JSONArray();
        try {
            // values is read by the same index as settingInfos. A shorter values list stops the
            // loop through the caught exception, leaving a partial array.
            for (int i = 0; i < settingInfos.size(); i++) {
                JSONObject jobj = new JSONObject();
                jobj.accumulate("fieldKey", settingInfos.get(i).getKey());
                jobj.accumulate("fieldValue", values.get(i));
                jarr.put(i, jobj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The array is signed as its JSON text under "camera". The body sends the same key as a
        // real JSON array.
        map.put("camera", jarr.toString());
        map.put("seq", "1");
        map.put("userid", user.geAccount());
        // The signed text is "camera=<array json>&seq=1&userid=<account>", in insertion order.
        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());

        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.accumulate("seq", "1");
            bodyJson.accumulate("camera", jarr);
            bodyJson.accumulate("userid", user.geAccount());
            bodyJson.accumulate("hmac", hmac);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AntsLog.e("tag", "request body = " + bodyJson.toString());
        // The result is emitted only when the reply carries body code 20000.
        RequestBody requestBody = RequestBody.create(MediaType.get("application/json"), bodyJson.toString());
        String url = buildUrl("/dms/v8/switch/equipment/camera/setting/" + did);
        return performRequestWithBody(url, methodPost, requestBody);
    }


    /**
     * 停用skill
     *
     * @return
     */
    public static Observable<JSONObject> disableSkill() {
        // Mirrors enableSkill without the authorization fields, sent as a PUT to the disable path.
        User user = UserManager.getInstance().getUser();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("seq", "1");
        map.put("timestamp", System.currentTimeMillis() + "");
        map.put("userid", user.getUserAccount());
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        requestParams.putParam("hmac", hmac);
        return performApiRequest(buildUrl("/v8/echo/skill/disable"), methodPut, requestParams);
    }

    /**
     * Like performRequest, but a 200 reply is emitted only when its JSON "code" is 20000. Any
     * other code becomes an OkHttpException.
     */
    private static Observable<JSONObject> performApiRequest(String url, String method, com.dorvania.yicamera.http.okhttp.request.RequestParams2 params) {
        return Observable.create(new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(ObservableEmitter<JSONObject> e) throws Exception {
                try {
                    Response response = null;
                    if (method.equals(methodPost)) {
                        response = OkHttpHelper.executeWithDns(RequestFactory.buildPostFormRequest(url, params));
                    } else if (method.equals(methodGet)) {
                        response = OkHttpHelper.executeWithDns(RequestFactory.buildGetRequest(url, params));
                    } else if (method.equals(methodPut)) {
                        response = OkHttpHelper.executeWithDns(RequestFactory.buildEmptyPutRequest(url, params));
                    } else if (method.equals(methodDelete)) {
                        response = OkHttpHelper.executeWithDns(RequestFactory.buildDeleteRequest(url, params));
                    }
                    // Non-200 statuses are reported, closed and emitted as OkHttpException(status,
                    // "Server error").
                    if (response.code() == 200) {
                        // A 200 reply with an empty or non-JSON body throws here and is handled by
                        // the catch block.
                        JSONObject json = new JSONObject(response.body().string());
                        int code = json.optInt("code");
                        if (code == 20000) {
                            e.onNext(json);
                            e.onComplete();
                        } else {
                            AntsLog.E(url + " request failed " + json.toString());
                            if (!e.isDisposed()) {
                                // When the body has a "data" object, its JSON text replaces msg.
                                // For example, {"code":40001,"msg":"bad","data":{"a":1}} yields
                                // OkHttpException(40001, "{\"a\":1}").
                                String msg = json.optString("msg");
                                JSONObject data = json.optJSONObject("data");
                                if (data != null) {
                                    msg = data.toString();
                                }
                                e.onError(new OkHttpException(json.optInt("code"), msg));
                            }
                        }
                    } else {
                        StatisticHelper.reportOkHttpFailure(url, method, "Code:" + String.valueOf(response.code()) + "," + response.message());
                        response.close();
                        if (!e.isDisposed()) {
                            e.onError(new OkHttpException(response.code(), "Server error"));
                        }
                    }
                } catch (Exception ex) {
                    // Exceptions from building, sending or parsing are reported with their message
                    // and forwarded as is.
                    StatisticHelper.reportOkHttpFailure(url, method, ex.getMessage());
                    if (!e.isDisposed()) {
                        e.onError(ex);
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 删除告警消息
     *
     * @param events 设备告警事件
     * @return
     */
    public static Observable<JSONObject> deleteAlertEvents(String userId, String events, String token, String secret) {
        // Takes the user id, token and secret as arguments instead of reading UserManager, so it
        // can sign for credentials that are not the current user's.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("seq", "1");
        map.put("userid", userId);
        map.put("events", events);
        // The key is token + "&" + secret, the same form every other call builds from the user
        // object.
        String hmac = buildSignature(map, token + "&" + secret);
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);
        requestParams.putParam("hmac", hmac);
        return performRequest(buildUrl("/v4/alert/events"), methodDelete, requestParams);
    }

    /**
     * 获取告警消息列表
     *
     * @param userId 用户ID
     * @param from   开始时间
     * @param to     结束时间
     * @param limit  页大小
     * @return
     */
    public static Observable<JSONObject> getAlertList(String userId, long from, long to, int limit, boolean fromDB, int expires, String token, String secret) {
        // Like deleteAlertEvents, this call takes its user id and signing credentials from its
        // arguments.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // This call sends seq as "0", while the others in this class send "1".
        map.put("seq", "0");
        map.put("userid", userId);
        // Empty type and sub_type are still sent and signed, so the signed text contains
        // "type=&sub_type=".
        map.put("type", "");
        map.put("sub_type", "");
        map.put("from", String.valueOf(from));
        map.put("to", String.valueOf(to));
        map.put("limit", String.valueOf(limit));
        // fromDB is sent as "true" or "false" via String.valueOf.
        map.put("fromDB", String.valueOf(fromDB));
        map.put("expires", String.valueOf(expires));


        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);

        String hmac = buildSignature(map, token + "&" + secret);
        requestParams.putParam("hmac", hmac);

        return performRequest(buildUrl("/v2/alert/list"), methodGet, requestParams);
    }

    /**
     * 获取用户账号告警是否开关
     *
     * @return
     */
    public static Observable<JSONObject> getAlertCloseStatus() {
        // Minimal signed GET of seq and userid. The raw JSON reply goes to the subscriber without
        // a code check.
        User user = UserManager.getInstance().getUser();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("seq", "1");
        map.put("userid", user.getUserAccount());
        com.dorvania.yicamera.http.okhttp.request.RequestParams2 requestParams = new com.dorvania.yicamera.http.okhttp.request.RequestParams2(map);

        String hmac = buildSignature(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        requestParams.putParam("hmac", hmac);

        return performRequest(buildUrl("/v2/alert/getUserAlertClose"), methodGet, requestParams);
    }

    /**
     * Same dispatch as performRequest, but a 200 Response is emitted unread. The subscriber must
     * consume or close its body.
     */
    public static Observable<Response> executeRequest(String url, String method, com.dorvania.yicamera.http.okhttp.request.RequestParams2 params) {

        return Observable.create(new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(ObservableEmitter<Response> e) throws Exception {
                try {
                    Response response = null;
                    if (method.equals(methodPost)) {
                        response = OkHttpHelper.executeWithDns(RequestFactory.buildPostFormRequest(url, params));
                    } else if (method.equals(methodGet)) {
                        response = OkHttpHelper.executeWithDns(RequestFactory.buildGetRequest(url, params));
                    } else if (method.equals(methodPut)) {
                        response = OkHttpHelper.executeWithDns(RequestFactory.buildEmptyPutRequest(url, params));
                    } else if (method.equals(methodDelete)) {
                        response = OkHttpHelper.executeWithDns(RequestFactory.buildDeleteRequest(url, params));
                    }
                    // Only status 200 is emitted. Other statuses are reported, closed and turned
                    // into OkHttpException(status, "Server error").
                    if (response.code() == 200) {
                        e.onNext(response);
                        e.onComplete();
                    } else {
                        StatisticHelper.reportOkHttpFailure(url, method, "Code:" + String.valueOf(response.code()) + "," + response.message());
                        response.close();
                        if (!e.isDisposed()) {
                            e.onError(new OkHttpException(response.code(), "Server error"));
                        }
                    }
                } catch (Exception ex) {
                    StatisticHelper.reportOkHttpFailure(url, method, ex.getMessage());
                    if (!e.isDisposed()) {
                        e.onError(ex);
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * PUTs the raw bytes to url as given, without buildUrl and without a signature. A 200 Response
     * is emitted unread for the caller to close.
     */
    public static Observable<Response> uploadBytes(final String url, final byte[] data) {
        return Observable.create(new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(ObservableEmitter<Response> e) throws Exception {
                try {
                    MediaType mType = MediaType.parse("");
                    RequestBody body = RequestBody.create(mType, data);
                    Request request = new Request.Builder().url(url).put(body).build();
                    // Uses a new OkHttpClient for this call instead of
                    // OkHttpHelper.executeWithDns, so it does not share that helper's client or
                    // DNS handling.
                    OkHttpClient okHttp = new OkHttpClient();
                    Response response = okHttp.newCall(request).execute();
                    AntsLog.d(TAG, "-------response.code() = " + response.code());
                    if (response.code() == 200) {
                        e.onNext(response);
                        e.onComplete();
                    } else {
                        // Status failures are reported with the PUT label, matching the request
                        // actually sent.
                        StatisticHelper.reportOkHttpFailure(url, methodPut, "Code:" + response.code() + "," + response.message());
                        response.close();
                        if (!e.isDisposed()) {
                            e.onError(new OkHttpException(response.code(), "Server error"));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Thrown exceptions, unlike status failures, are reported with the POST label.
                    StatisticHelper.reportOkHttpFailure(url, methodPost, ex.getMessage());
                    if (!e.isDisposed()) {
                        e.onError(ex);
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Prefixes relativeUrl with the gateway for the active region. For example, "/v2/alert/list"
     * on a US server becomes AppUrls.US_GATEWAY_URL + "/v2/alert/list".
     */
    protected static String buildUrl(String relativeUrl){
        // Regions are checked in the order China, US, EU. Any other region falls through to the SG
        // gateway.
        if (RegionConfig.isChinaServer()) {
            return AppUrls.PRIMARY_GATEWAY_URL + relativeUrl;
        } else if (RegionConfig.isUsaServer()) {
            return AppUrls.US_GATEWAY_URL + relativeUrl;
        }
        else if(RegionConfig.isEuServer()) {
            return AppUrls.EU_GATEWAY_URL + relativeUrl;
        }
        else {
            return AppUrls.SG_GATEWAY_URL + relativeUrl;
        }

    }

    /**
     * 构建签名
     *
     * @param map
     * @param specialKey
     * @return
     */
    public static String buildSignature(LinkedHashMap<String, String> map, String specialKey) {
        // Joins the map as key=value pairs with "&" in the map's own iteration order, which is
        // insertion order for a LinkedHashMap. It then passes that text and specialKey to
        // EncryptUtil.hmac.
        String signatureText = "";
        StringBuilder paramsBuilder = new StringBuilder();
        // A null map is signed like an empty one: the text passed to EncryptUtil.hmac is "".
        if (map != null) {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                String value = map.get(key);
                // Values are not URL-encoded, and a null value is written as "null". For example,
                // {seq=1, userid=42} builds "&seq=1&userid=42".
                paramsBuilder.append("&").append(key).append("=").append(value);
            }
        }
        signatureText = paramsBuilder.toString();
        if (signatureText.length() > 0) {
            // Drops the leading "&", so "&seq=1&userid=42" becomes "seq=1&userid=42".
            signatureText = signatureText.substring(1);
        }
        signatureText = EncryptUtil.hmac(signatureText, specialKey);
        return signatureText;
    }

    /**
     * Same joining rule as the LinkedHashMap overload, but TreeMap iterates keys in ascending
     * String order. Insertion order does not matter, and an uppercase letter sorts before a
     * lowercase one.
     */
    public static String buildSignature(TreeMap<String, String> map, String specialKey) {
        String signatureText = "";
        StringBuilder paramsBuilder = new StringBuilder();
        if (map != null) {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                String value = map.get(key);
                paramsBuilder.append("&").append(key).append("=").append(value);
            }
        }
        signatureText = paramsBuilder.toString();
        if (signatureText.length() > 0) {
            signatureText = signatureText.substring(1);
        }
        signatureText = EncryptUtil.hmac(signatureText, specialKey);
        return signatureText;
    }

    /**
     * Adds "checkPath" and "method" to the caller's map before signing, so the map is changed and
     * keeps both keys afterwards. For example, {a=1, userid=7} signs
     * "a=1&checkPath=<path>&method=<method>&userid=7".
     */
    public static String buildSignatureWithPath(TreeMap<String, String> map, String specialKey, String path, String method) {
        map.put("checkPath", path);
        map.put("method", method);
        return buildSignature(map, specialKey);
    }
}
