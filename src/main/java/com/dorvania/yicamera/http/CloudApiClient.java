/*
 * Builds and sends the cloud service's account, device, sharing, push, WeChat and tag requests
 * through the inherited HTTP client. Most methods fill a LinkedHashMap with a fixed seq of "1" and
 * their own fields. They sign that map with buildSignature under a key made from token and
 * tokenSecret, or from the current user's token pair, then copy it into RequestParams and append
 * the result as hmac. Some requests go out as GET, PUT or DELETE with those params attached, while
 * others pass the params through buildSignedUrl and send only the returned URL. Each call is
 * asynchronous and reports through the given handler; callApi instead routes an okhttp-based
 * request into a JsonResponseHandler.
 */
package com.dorvania.yicamera.http;

import android.content.Context;
import android.text.TextUtils;

import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.http.okhttp.CloudApi;
import com.dorvania.yicamera.region.CloudFlags;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.HmacSigner;
import com.dorvania.yicamera.util.ValidatorUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syvolin.log.AntsLog;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extends BaseApiClient and declares no fields of its own; client, token, tokenSecret, buildUrl,
 * buildSignedUrl, buildSignature, postRequest and logRequest all come from the base class.
 */
public class CloudApiClient extends BaseApiClient {

    /**
     * Hands the key pair straight to BaseApiClient and sets up nothing else, so the token and
     * tokenSecret the signing methods read are whatever the base class holds at call time.
     */
    public CloudApiClient(String apiKey, String apiSecret) {
        super(apiKey, apiSecret);
    }

    /**
     * 登陆
     */
    public void login(final String account, final String password, final String verifycode, final AsyncHttpResponseHandler responseHandler) {
        RequestParams params;
        // A LinkedHashMap yields keys in the order they were put, so seq, account, password,
        // verifycode and the device fields reach RequestParams in exactly this order. This method
        // computes no hmac.
        Map<String, String> paramMap = new LinkedHashMap<>();
        // The raw password never enters the map; only the output of HmacSigner.sign is sent. The
        // user passwords sent elsewhere in this class go through the same transform, while
        // checkPassword sends its password argument unchanged.
        String enPassword = HmacSigner.getInstance().sign(password);
        paramMap.put("seq", "1");
        paramMap.put("account", account);
        paramMap.put("password", enPassword);
        paramMap.put("verifycode", verifycode);

        // Build.BRAND and Build.MODEL describe the handset to the login endpoint, while
        // dev_os_version is a fixed string and not the running Android version.
        paramMap.put("dev_name", android.os.Build.BRAND);
        paramMap.put("dev_type", android.os.Build.MODEL);
        paramMap.put("dev_os_version", "Android_Neutral");

        params = new RequestParams(paramMap);
        // The GET carries params as query parameters and is queued before logRequest runs.
        client.get(buildUrl("/v4/users/login"), params, responseHandler);
        logRequest("/v4/users/login", params);

    }

    /**
     * 通过手机号和验证码登录或注册
     * @param account
     * @param verifyCode
     * @param responseHandler
     */
    public void loginRegisterByMobile(String account, String verifyCode, final AsyncHttpResponseHandler responseHandler) {
        RequestParams params;
        Map<String, String> paramMap = new LinkedHashMap<>();
        // Sends the same device fields as login, but puts the account under mobile and sends no
        // password, only the verification code.
        paramMap.put("seq", "1");
        paramMap.put("mobile", account);
        paramMap.put("verifycode", verifyCode);
        paramMap.put("dev_name", android.os.Build.BRAND);
        paramMap.put("dev_type", android.os.Build.MODEL);
        paramMap.put("dev_os_version", "Android_Neutral");
        params = new RequestParams(paramMap);
        // The params reach only buildSignedUrl; the POST below passes the returned URL and no
        // separate body.
        String url = buildSignedUrl("/v4/users/login/register", params);
        client.post(url, responseHandler);
        logRequest("/v4/users/login/register", params);

    }

    /**
     * 检测session是否可用
     */
    public void checkSession(AsyncHttpResponseHandler responseHandler) {
        // Sends no parameters and no hmac. The cast fixes the static type of the null handed to
        // logRequest.
        String url = buildUrl("/v4/users/sessiontest");
        client.get(url, responseHandler);
        logRequest("/v4/users/sessiontest", (RequestParams) null);
    }

    /**
     * 获取登录验证码
     */
    public void getValidationCode(AsyncHttpResponseHandler responseHandler) {
        // Requests a code without naming one; the two methods below first fetch an id from
        // validation_code_id and then request validation_code with that id as a parameter.
        client.get(buildUrl("/v4/users/validation_code"), responseHandler);
        logRequest("/v4/users/validation_code", (RequestParams) null);
    }
    /**
     * Asks only for an id; the id can then be passed to getValidationCodeById to request the
     * matching code.
     */
    public void getValidationCodeId(AsyncHttpResponseHandler responseHandler) {
        client.get(buildUrl("/v4/users/validation_code_id"), responseHandler);
        logRequest("/v4/users/validation_code_id", (RequestParams) null);
    }
    public void getValidationCodeById(String validationCodeId, AsyncHttpResponseHandler responseHandler) {
        // Unsigned GET: the single validationCodeId field goes out as a query parameter with no
        // seq and no hmac.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("validationCodeId", validationCodeId);
        RequestParams requestParams = new RequestParams(params);
        client.get(buildUrl("/v4/users/validation_code"), requestParams, responseHandler);
        logRequest("/v4/users/validation_code", requestParams);
    }

    /**
     * 获取图片上传的url
     */
    public void getImgUploadUrl(final String account, AsyncHttpResponseHandler responseHandler) {
        // The account argument is sent under the key userid.
        String url = buildUrl("/v4/users/img_upload_url");
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        paramMap.put("userid", account);
        // The signing key is token and tokenSecret joined by an ampersand, so token "t1" and
        // secret "s1" give "t1&s1". The hmac covers only seq and userid because it is added to
        // params after the map has been copied.
        String hmac = buildSignature(paramMap, token + "&" + tokenSecret);

        RequestParams params = new RequestParams(paramMap);
        params.add("hmac", hmac);

        client.get(url, params, responseHandler);
        logRequest("/v4/users/img_upload_url", params);

    }

    /**
     * 重置密码时用于向邮箱或者现有手机发送验证码
     *
     * @param isMobile 账号是否为手机号
     */
    public void requestResetPassword(boolean isMobile, final String account, String clientCode, AsyncHttpResponseHandler responseHandler) {
        // Depending on isMobile, the account goes under either mobile or email, so the request
        // carries exactly one of the two keys.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        if (isMobile) {
            paramMap.put("mobile", account);
        } else {
            paramMap.put("email", account);
        }
        paramMap.put("client_code", clientCode);
        RequestParams params = new RequestParams(paramMap);
        // Only the mobile branch adds an hmac, and its key is built from account and clientCode,
        // not from the session pair: account "123" with clientCode "ab" gives the key "123&ab".
        // The email branch passes the params on unsigned.
        if (isMobile) {
            String hmac = buildSignature(paramMap, account + "&" + clientCode);
            params.add("hmac", hmac);
        }
        // When hmac exists it is already inside params here, so buildSignedUrl receives it
        // together with the other fields; the POST then sends only the URL.
        String url = buildSignedUrl("/v4/users/request_reset_pwd",params);
        client.post(url, responseHandler);
    }

    /**
     * 重置密码
     * 用户输入验证码用户输入密码
     */
    public void resetPassword(boolean isMobile, final String account, String password, String code, AsyncHttpResponseHandler responseHandler) {
        // Makes the same mobile-or-email choice as requestResetPassword, adds the new password
        // through HmacSigner and the code the user entered, and computes no hmac.
        Map<String, String> paramMap = new LinkedHashMap();
        paramMap.put("seq", "1");
        if (isMobile) {
            paramMap.put("mobile", account);
        } else {
            paramMap.put("email", account);
        }
        paramMap.put("password", HmacSigner.getInstance().sign(password));
        paramMap.put("code", code);

        String url = buildSignedUrl("/v4/users/reset_pwd",new RequestParams(paramMap));
        client.post(url, responseHandler);
    }

    /**
     * 修改账户密码
     */
    public void changePassword(String userid, String password, String newPassword, AsyncHttpResponseHandler responseHandler) {
        String url;
        RequestParams params;
        // Both the old and the new password pass through HmacSigner before signing, so the hmac
        // covers the transformed values rather than the typed text.
        Map<String, String> paramMap = new LinkedHashMap<>();
        String enPassword = HmacSigner.getInstance().sign(password);
        String enNewPassword = HmacSigner.getInstance().sign(newPassword);
        paramMap.put("seq", "1");
        paramMap.put("userid", userid);
        paramMap.put("password", enPassword);
        paramMap.put("new_password", enNewPassword);

        // Signs only after all four fields are in the map; a field put after this line would be
        // sent without being covered by the hmac.
        String hmac = buildSignature(paramMap, token + "&" + tokenSecret);
        params = new RequestParams(paramMap);
        params.add("hmac", hmac);
        url = buildSignedUrl("/v4/users/password", params);
        client.post(url, responseHandler);
    }

    /**
     * 注册账户
     */
    public void registerUser(String account, String password, String language, String clientCode, String validationcodeId, AsyncHttpResponseHandler responseHandler) {
        // name is always sent as an empty string. No hmac is computed, and these params reach the
        // server only through buildSignedUrl and the POST of its URL.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        paramMap.put("name", "");
        paramMap.put("account", account);
        paramMap.put("password", HmacSigner.getInstance().sign(password));
        paramMap.put("language", language);
        paramMap.put("client_code", clientCode);
        paramMap.put("validationCodeId", validationcodeId);

        String url = buildSignedUrl("/v4/users/register",new RequestParams(paramMap));
        client.post(url, responseHandler);
    }

    /**
     * 重新发送注册激活邮件
     */
    public void resendActivationCode(String name, String email, String password, AsyncHttpResponseHandler responseHandler) {
        // Sends name, email and the transformed password unsigned, by the same
        // buildSignedUrl-then-POST route as registerUser.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        paramMap.put("name", name);
        paramMap.put("email", email);
        paramMap.put("password", HmacSigner.getInstance().sign(password));

        String url = buildSignedUrl("/v4/users/resend_activation_code",new RequestParams(paramMap));
        client.post(url, responseHandler);
    }


    /**
     * 更新用户属性
     */
    public void updateUserProp(String userid, String name, String img, String mobile,
                               AsyncHttpResponseHandler responseHandler) {
        String url;
        RequestParams params;
        Map<String, String> paramMap = new LinkedHashMap<>();
        // A null name, img or mobile becomes an empty string, so every key is present in both the
        // signed map and the request: name null with img "a.png" sends name="" and img="a.png".
        // The userid argument is not converted.
        name = name == null ? "" : name;
        img = img == null ? "" : img;
        mobile = mobile == null ? "" : mobile;

        paramMap.put("seq", "1");
        paramMap.put("userid", userid);
        paramMap.put("name", name);
        paramMap.put("img", img);
        paramMap.put("mobile", mobile);

        String hmac = buildSignature(paramMap, token + "&" + tokenSecret);
        params = new RequestParams(paramMap);
        params.add("hmac", hmac);
        url = buildSignedUrl("/v4/users/prop", params);
        client.post(url, responseHandler);
    }

    /**
     * 删除账户
     */
    public void deleteAccount(String userid, String password, AsyncHttpResponseHandler responseHandler) {
        // The password is transformed before it enters the map, so the hmac is computed over the
        // transformed value.
        Map<String, String> paramMap = new LinkedHashMap<>();
        String enPassword = HmacSigner.getInstance().sign(password);
        paramMap.put("seq", "1");
        paramMap.put("userid", userid);
        paramMap.put("password", enPassword);

        String hmac = buildSignature(paramMap, token + "&" + tokenSecret);
        RequestParams params = new RequestParams(paramMap);
        params.add("hmac", hmac);
        // DELETE is sent to the URL from buildSignedUrl with no separate params, in the same way
        // as the POST methods.
        String url = buildSignedUrl("/v4/users/delete", params);
        client.delete(url, responseHandler);
    }

    public void deleteAccountByType(String userid, String delType, String verifycode, AsyncHttpResponseHandler responseHandler) {
        String url;
        Map<String, String> paramMap = new LinkedHashMap<>();
        // deleteType is added only when delType is exactly "1"; any other value, null included,
        // leaves the key out. Because signing happens afterwards, the hmac matches whichever keys
        // are present.
        if ("1".equals(delType)) {
            paramMap.put("deleteType", delType);
        }
        paramMap.put("seq", "1");
        paramMap.put("userid", userid);
        // TextUtils.isEmpty is true for both null and "", so a missing code leaves verifycode out
        // instead of sending an empty value.
        if (!TextUtils.isEmpty(verifycode)) {
            paramMap.put("verifycode", verifycode);
        }
        String hmac = buildSignature(paramMap, token + "&" + tokenSecret);
        RequestParams params = new RequestParams(paramMap);
        params.add("hmac", hmac);

        url = buildSignedUrl("/v4/users/delete", params);
        client.delete(url, responseHandler);
        logRequest("/v4/users/delete", params);
    }

    /**
     * 获取设备列表
     */
    @Override
    public void getMyDeviceList(String userid, AsyncHttpResponseHandler responseHandler) {
        String url;
        RequestParams params;
        // Overrides the BaseApiClient method with the v4 list path. The error-level log line marks
        // each call of this override.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        paramMap.put("userid", userid);
        url = buildUrl("/v4/devices/list");
        // Signs seq and userid only; the hmac is added to params once the map has been copied.
        String hmac = buildSignature(paramMap, token + "&" + tokenSecret);
        params = new RequestParams(paramMap);
        params.add("hmac", hmac);
        AntsLog.e("===", "=getMyDeviceList=v4=");
        client.get(url, params, responseHandler);
        logRequest("/v4/devices/list", params);

    }

    /**
     * 设置监控pin码
     */
    public void setDevicePincode(String userid, String uid, String pincode, AsyncHttpResponseHandler responseHandler) {
        String url;
        RequestParams params;
        // Sets the pin with a GET, so pincode travels as a query parameter next to the hmac;
        // changePincode below goes through buildSignedUrl and POST instead.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        paramMap.put("userid", userid);
        paramMap.put("uid", uid);
        paramMap.put("pincode", pincode);

        url = buildUrl("/v4/devices/pincode");
        String hmac = buildSignature(paramMap, token + "&" + tokenSecret);
        params = new RequestParams(paramMap);
        // put is used here where other methods use add; hmac is a new key either way, so it holds
        // a single value.
        params.put("hmac", hmac);
        client.get(url, params, responseHandler);
        logRequest("/v4/devices/pincode", params);
    }

    /**
     * 获取监控的分享信息
     */
    public void getSharedDetails(String userid, String uid, AsyncHttpResponseHandler responseHandler) {
        String url;
        RequestParams params;
        // Signs the pair of userid and uid and sends it by GET together with seq and hmac.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        paramMap.put("userid", userid);
        paramMap.put("uid", uid);

        url = buildUrl("/v4/deviceshare/shareddetails");
        String hmac = buildSignature(paramMap, token + "&" + tokenSecret);
        params = new RequestParams(paramMap);
        params.put("hmac", hmac);
        client.get(url, params, responseHandler);
        logRequest("/v4/deviceshare/shareddetails", params);
    }

    /**
     * 修改监控pin码
     */
    public void changePincode(String userid, String uid, String oldpincode, String newpincode, AsyncHttpResponseHandler responseHandler) {
        String url;
        RequestParams params;
        // new_pincode is put before old_pincode. Because the map keeps insertion order, swapping
        // these lines changes the field order that buildSignature and buildSignedUrl receive.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        paramMap.put("userid", userid);
        paramMap.put("uid", uid);
        paramMap.put("new_pincode", newpincode);
        paramMap.put("old_pincode", oldpincode);

        String hmac = buildSignature(paramMap, token + "&" + tokenSecret);
        params = new RequestParams(paramMap);
        params.put("hmac", hmac);
        url = buildSignedUrl("/v4/devices/pincode", params);
        client.post(url, responseHandler);
    }

    /**
     * 获取分享密码
     */
    public void getSharePassword(String userid, String uid, AsyncHttpResponseHandler responseHandler) {
        String url;
        RequestParams params;
        // Uses the same userid-plus-uid signed GET layout as getSharedDetails, against the
        // sharepassword path.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        paramMap.put("userid", userid);
        paramMap.put("uid", uid);

        url = buildUrl("/v4/devices/sharepassword");
        String hmac = buildSignature(paramMap, token + "&" + tokenSecret);
        params = new RequestParams(paramMap);
        params.put("hmac", hmac);
        client.get(url, params, responseHandler);
        logRequest("/v4/devices/sharepassword", params);

    }

    /**
     * 通过 okhttp 发起请求，结果和错误都以 20000 回调给 JsonResponseHandler
     */
    public void callApi(final String path, final String method, final String params, final AsyncHttpResponseHandler callback) {
        // CloudApi.sendVerifyCode builds and sends the request and also receives callback. Here
        // the returned stream is subscribed with one consumer for a JSONObject result and one for
        // a Throwable.
        CloudApi.sendVerifyCode(path, method, params, callback)
                .subscribe(new io.reactivex.functions.Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject response) throws Exception {
                        // On success the whole JSONObject goes to onJsonResult with code 20000. A
                        // callback that is not a JsonResponseHandler receives nothing from this
                        // consumer.
                        if (callback != null && callback instanceof JsonResponseHandler) {
                            ((JsonResponseHandler) callback).onJsonResult(20000, response);
                        }

                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors also arrive with code 20000, so a handler tells the two outcomes
                        // apart by which method is called, onResult with the message, and not by
                        // the code. getMessage returns null for a Throwable created without a
                        // message.
                        if (callback != null && callback instanceof JsonResponseHandler) {
                            ((JsonResponseHandler) callback).onResult(20000, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * 获取用户扩展信息
     */
    public void getUserExtInfo(String userid, AsyncHttpResponseHandler responseHandler) {
        String url;
        RequestParams params;
        // Signs seq and userid and reads the extended info by GET.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        paramMap.put("userid", userid);

        url = buildUrl("/v4/users/extinfo");
        String hmac = buildSignature(paramMap, token + "&" + tokenSecret);
        params = new RequestParams(paramMap);
        params.add("hmac", hmac);
        client.get(url, params, responseHandler);
        logRequest("/v4/users/extinfo", params);

    }

    /**
     * 设置用户扩展信息
     */
    public void setUserExtInfo(String userid, String timezone,
                               String language, String location, AsyncHttpResponseHandler responseHandler) {
        RequestParams params;
        // timezone, language and location are put as given and are not replaced with empty strings
        // when null, unlike the fields in updateUserProp.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        paramMap.put("userid", userid);
        paramMap.put("timezone", timezone);
        paramMap.put("language", language);
        paramMap.put("location", location);
        String hmac = buildSignature(paramMap, token + "&" + tokenSecret);
        params = new RequestParams(paramMap);
        params.add("hmac", hmac);
        String url = buildSignedUrl("/v4/users/extinfo", params);
        client.post(url, responseHandler);
    }

    /**
     * 获取兴趣偏好内容
     */
    public void getInterests(String uid, AsyncHttpResponseHandler responseHandler) {
        // userid comes from the UserManager's current user and not from an argument. If getUser
        // returns null, the chained call throws a NullPointerException before any request is made.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        paramMap.put("userid", UserManager.getInstance().getUser().geAccount());
        paramMap.put("uid", uid);
        // timestamp is the current Unix time in whole seconds (1,234,567 ms divides down to
        // "1234"), and because it sits in the map, the hmac covers it.
        paramMap.put("timestamp", String.valueOf((System.currentTimeMillis()) / 1000));

        String hmac = buildSignature(paramMap, token + "&" + tokenSecret);
        RequestParams params = new RequestParams(paramMap);
        params.put("hmac", hmac);
        String url = buildSignedUrl("/v4/devices/interestsget", params);
        // Logs the full signed URL at error level before posting it.
        AntsLog.e("===", "requestUrl:" + url);
        client.post(url, responseHandler);
    }

    /**
     * 设置云存储标志
     */
    public void setCssFlag(String userid, String uid, String state, String mode,
                           AsyncHttpResponseHandler responseHandler) {
        RequestParams params;
        Map<String, String> paramMap = new LinkedHashMap<>();
        // state is always sent; mode depends on the check below.
        paramMap.put("seq", "1");
        paramMap.put("userid", userid);
        paramMap.put("uid", uid);
        paramMap.put("state", state);
        // mode is sent only when RegionConfig does not hide CSS mode and CloudFlags.cssModeEnabled
        // is true; otherwise the argument is ignored and the hmac is computed without it. A hidden
        // region with the flag on still drops mode.
        if (!RegionConfig.isCssModeHidden() && CloudFlags.cssModeEnabled) {
            paramMap.put("mode", mode);
        }
        String hmac = buildSignature(paramMap, token + "&" + tokenSecret);
        params = new RequestParams(paramMap);
        params.add("hmac", hmac);
        String url = buildSignedUrl("/v4/cloud/css_flag", params);
        client.post(url, responseHandler);

    }

    /**
     * 获取设备消息列表
     */
    public void getMessageList(long from, long to, AsyncHttpResponseHandler responseHandler) {
        String url;
        RequestParams params;
        Map<String, String> paramMap = new LinkedHashMap<>();
        // userid here comes from getUserAccount, whereas getInterests and the tag methods read
        // geAccount.
        url = buildUrl("/v4/device/message/list");
        paramMap.put("userid", UserManager.getInstance().getUser().getUserAccount());
        paramMap.put("seq", "1");
        // from and to are converted with String.valueOf, so 0 and 86400 become "0" and "86400".
        // type, sub_type and limit are fixed, so every call sends type 4, sub_type 1 and limit
        // 100.
        paramMap.put("from", String.valueOf(from));
        paramMap.put("to", String.valueOf(to));
        paramMap.put("type", "4");
        paramMap.put("sub_type", "1");
        paramMap.put("limit", "100");

        String hmac = buildSignature(paramMap, token + "&" + tokenSecret);
        params = new RequestParams(paramMap);
        params.add("hmac", hmac);
        client.get(url, params, responseHandler);
        logRequest("/v4/device/message/list", params);

    }

    /**
     * 获取分组下设备的统计信息
     */
    public void getGroupDeviceStats(String userId, String groupId, String devUid, long startTime, long endTime,
                                    int showDetail, AsyncHttpResponseHandler responseHandler) {
        // The same groupId and devUid values go into both the params and the path: groupId "g1"
        // and devUid "d2" give /v4/group/g1/device/d2/stats.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        paramMap.put("groupId", groupId);
        paramMap.put("devUid", devUid);
        paramMap.put("userid", userId);
        // Concatenation with an empty string turns the long and int values into decimal text, so
        // showDetail 1 becomes "1".
        paramMap.put("start_time", "" + startTime);
        paramMap.put("end_time", "" + endTime);
        paramMap.put("showDetail", "" + showDetail);
        RequestParams params = new RequestParams(paramMap);
        // The hmac is computed inline from paramMap, which at this point holds all seven fields
        // but not hmac itself.
        params.add("hmac", buildSignature(paramMap, token + "&" + tokenSecret));
        client.get(buildUrl("/v4/group/" + groupId + "/device/" + devUid + "/stats"), params, responseHandler);
        logRequest("/v4/group/" + groupId + "/device/" + devUid + "/stats", params);
    }

    /**
     * 绑定或解绑微信设备
     */
    public void queryWeixinDevice(Context context, String userId, String uuid, boolean isQuery, AsyncHttpResponseHandler responseHandler) {
        // One set of signed params serves both actions; only the HTTP method changes.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("userid", userId);
        paramMap.put("uid", uuid);
        paramMap.put("seq", "1");
        String hmac = buildSignature(paramMap, token + "&" + tokenSecret);
        RequestParams params = new RequestParams(paramMap);
        params.add("hmac", hmac);
        String url = buildUrl("/v4/weixin/app/_device");
        // When isQuery is true the request is POSTed through postRequest. When it is false it is
        // DELETEd with the given Context and null headers, and that branch is the only place
        // context is used.
        if (isQuery) {
            postRequest(url, params, responseHandler);
        } else {
            client.delete(context, url, null, params, responseHandler);
        }
        // The request is logged under the same path whichever branch ran.
        logRequest("/v4/weixin/app/_device", params);
    }

    /**
     * 获取微信二维码
     */
    public void getWeixinQrcode(String userId, String uuid, AsyncHttpResponseHandler responseHandler) {
        // Builds the same params as queryWeixinDevice but always POSTs them to the qrcode path
        // through postRequest.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("userid", userId);
        paramMap.put("uid", uuid);
        paramMap.put("seq", "1");
        String hmac = buildSignature(paramMap, token + "&" + tokenSecret);
        RequestParams params = new RequestParams(paramMap);
        params.add("hmac", hmac);
        postRequest(buildUrl("/v4/weixin/app/_qrcode"), params, responseHandler);
        logRequest("/v4/weixin/app/_qrcode", params);
    }

    /**
     * 设置微信设备的推送状态
     */
    public void setWeixinDeviceStatus(String userId, String uuid, String pushFlag, AsyncHttpResponseHandler responseHandler) {
        // push_flag is in the map before signing, so the hmac covers it; the POST itself carries
        // only the URL returned by buildSignedUrl.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("userid", userId);
        paramMap.put("uid", uuid);
        paramMap.put("seq", "1");
        paramMap.put("push_flag", pushFlag);

        RequestParams params = new RequestParams(paramMap);
        params.put("hmac", buildSignature(paramMap, token + "&" + tokenSecret));
        String url = buildSignedUrl("/v4/weixin/app/device_status", params);
        client.post(url, responseHandler);
    }

    /**
     * 获取微信设备的状态
     */
    public void getWeixinDeviceStatus(String userId, String uuid, AsyncHttpResponseHandler responseHandler) {
        // Reads, by GET with query parameters, the device_status path that setWeixinDeviceStatus
        // posts to.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("userid", userId);
        paramMap.put("uid", uuid);
        paramMap.put("seq", "1");

        RequestParams params = new RequestParams(paramMap);
        params.put("hmac", buildSignature(paramMap, token + "&" + tokenSecret));
        client.get(buildUrl("/v4/weixin/app/device_status"), params, responseHandler);
        logRequest("/v4/weixin/app/device_status", params);
    }

    /**
     * 获取设备的属性
     */
    public void getTnpDeviceInfo(String userID, String uid, final AsyncHttpResponseHandler responseHandler) {
        // Signs seq, userid and uid and sends them by GET to the device_info path.
        final String url = buildUrl("/v4/tnp/device_info");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userID);
        params.put("uid", uid);
        String hmac = buildSignature(params, token + "&" + tokenSecret);

        final RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);

        client.get(url, requestParams, responseHandler);
        logRequest("/v4/tnp/device_info", requestParams);
    }

    /**
     * Sends the same GET, with the same fields and hmac, to the same path as getTnpDeviceInfo.
     */
    public void refreshTnpDeviceInfo(String userID, final String uid, final AsyncHttpResponseHandler responseHandler) {
        final String url = buildUrl("/v4/tnp/device_info");
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userID);
        params.put("uid", uid);
        String hmac = buildSignature(params, token + "&" + tokenSecret);

        final RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);

        client.get(url, requestParams, responseHandler);
        logRequest("/v4/tnp/device_info", requestParams);
    }

    /**
     * 获取用户权限接口
     */
    public void getUserPermissions(String userID, String region, AsyncHttpResponseHandler responseHandler) {
        // appPlatform is fixed to "neutral" and region comes from the caller; the signature covers
        // both.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        paramMap.put("userid", userID);
        paramMap.put("region", region);
        paramMap.put("appPlatform", "neutral");
        RequestParams params = new RequestParams(paramMap);
        params.put("hmac", buildSignature(paramMap, token + "&" + tokenSecret));
        client.get(buildUrl("/v4/user/permissions"), params, responseHandler);
        logRequest("/v4/user/permissions", params);
    }

    /**
     * 账号密码登录
     */
    public void loginByPassword(String userAccount, String userPassword, final AsyncHttpResponseHandler responseHandler) {
        // Sends the same fields as login minus verifycode, by GET to the same login path, with no
        // hmac.
        RequestParams params;
        Map<String, String> paramMap = new LinkedHashMap<>();
        String enPassword = HmacSigner.getInstance().sign(userPassword);
        paramMap.put("seq", "1");
        paramMap.put("account", userAccount);
        paramMap.put("password", enPassword);

        paramMap.put("dev_name", android.os.Build.BRAND);
        paramMap.put("dev_type", android.os.Build.MODEL);
        paramMap.put("dev_os_version", "Android_Neutral");
        params = new RequestParams(paramMap);
        String url = buildUrl("/v4/users/login");
        client.get(url, params, responseHandler);
        logRequest("/v4/users/login", params);

    }

    /**
     * 使用邮箱或手机号登录
     */
    public void loginByAccount(String account, String password, final AsyncHttpResponseHandler responseHandler) {
        RequestParams params;
        Map<String, String> paramMap = new LinkedHashMap<>();
        String enPassword = HmacSigner.getInstance().sign(password);
        // Any account that ValidatorUtil does not accept as an email, whether a phone number or a
        // malformed address, is sent under mobile.
        boolean isEmail = ValidatorUtil.isValidEmail(account);
        paramMap.put("seq", "1");
        if (isEmail) {
            paramMap.put("email", account);
        } else {
            paramMap.put("mobile", account);
        }
        paramMap.put("password", enPassword);

        paramMap.put("dev_name", android.os.Build.BRAND);
        paramMap.put("dev_type", android.os.Build.MODEL);
        paramMap.put("dev_os_version", "Android_Neutral");
        params = new RequestParams(paramMap);
        AntsLog.d("TAG", "params\uff1a" + params.toString());
        client.get(buildUrl("/v4/users/login"), params, responseHandler);
        logRequest("/v4/users/login", params);
    }

    /**
     * 密码重置时，通过验证码获取重置的验证码
     */
    public void requestResetPwdByCode(String account, String validationCodeId, String code, final AsyncHttpResponseHandler responseHandler) {
        // Sends account and the two code fields with no hmac, through buildSignedUrl and POST, to
        // the same path as requestResetPassword.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("account", account);
        params.put("client_code", validationCodeId);
        params.put("validationCodeId", code);

        String url = buildSignedUrl("/v4/users/request_reset_pwd", new RequestParams(params));
        client.post(url, responseHandler);

    }

    /**
     * 密码重置时，通过邮箱接受重置的验证码
     */
    public void resetPasswordByEmailCode(String account, String password, String code, final AsyncHttpResponseHandler responseHandler) {
        // Unlike resetPassword, the account goes under a single account key and the code under
        // email_code; the target is the same reset_pwd path and no hmac is added.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("account", account);
        params.put("password", HmacSigner.getInstance().sign(password));
        params.put("email_code", code);

        String url = buildSignedUrl("/v4/users/reset_pwd", new RequestParams(params));
        client.post(url, responseHandler);
    }

    /**
     * 注册时通过手机号获取手机验证码
     */
    public void getSmsValidationCode(String mobile, String clientCode, final AsyncHttpResponseHandler responseHandler) {
        // A null mobile or clientCode becomes an empty string, so the signed map and the request
        // always hold both keys.
        Map<String, String> paramMap = new LinkedHashMap<>();
        mobile = mobile == null ? "" : mobile;
        clientCode = clientCode == null ? "" : clientCode;
        paramMap.put("seq", "1");
        paramMap.put("mobile", mobile);
        paramMap.put("client_code", clientCode);
        // Signs with whatever token and tokenSecret hold at call time, even though this request
        // comes before registration.
        String hmac = buildSignature(paramMap, token + "&" + tokenSecret);
        RequestParams params = new RequestParams(paramMap);
        params.add("hmac", hmac);
        client.get(buildUrl("/v4/users/mobile/sms_validation_code"), params, responseHandler);
        logRequest("/v4/users/mobile/sms_validation_code", params);

    }

    /**
     * The same request with the code's purpose sent along as "type" ("0" to sign in, "3" to sign up
     * or reset the password).
     */
    public void getSmsValidationCode(String mobile, String clientCode, String type, final AsyncHttpResponseHandler responseHandler) {
        // Works like the two-argument version plus type, with each null turned into "" inline;
        // type is signed along with the other fields.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        paramMap.put("mobile", mobile == null ? "" : mobile);
        paramMap.put("client_code", clientCode == null ? "" : clientCode);
        paramMap.put("type", type == null ? "" : type);
        String hmac = buildSignature(paramMap, token + "&" + tokenSecret);
        RequestParams params = new RequestParams(paramMap);
        params.add("hmac", hmac);
        client.get(buildUrl("/v4/users/mobile/sms_validation_code"), params, responseHandler);
        logRequest("/v4/users/mobile/sms_validation_code", params);
    }

    /**
     * 通过手机号注册账号
     */
    public void registerMobile(String mobile, String smsCode, String password, String language, AsyncHttpResponseHandler responseHandler) {
        // All four inputs become "" when null before use, so a null password reaches HmacSigner as
        // an empty string rather than as null.
        Map<String, String> paramMap = new LinkedHashMap<>();
        mobile = mobile == null ? "" : mobile;
        smsCode = smsCode == null ? "" : smsCode;
        password = password == null ? "" : password;
        language = language == null ? "" : language;
        String enPassword = HmacSigner.getInstance().sign(password);
        // Fields are put in a different order from the other methods, with seq last, and
        // buildSignedUrl receives them in that order; no hmac is added.
        paramMap.put("sms_code", smsCode);
        paramMap.put("language", language);
        paramMap.put("password", enPassword);
        paramMap.put("mobile", mobile);
        paramMap.put("name", "");
        paramMap.put("seq", "1");
        String url = buildSignedUrl("/v4/users/mobile/register", new RequestParams(paramMap));
        client.post(url, responseHandler);
    }


    /**
     * 更新设备推送属性
     */
    public void setPushProp(String uid, String userId, String pushFlag, String pushRate, String uploadFlag,
                            String startTime, String endTime, AsyncHttpResponseHandler responseHandler) {
        // uid is the first parameter but is put after userid. All seven settings pass through as
        // strings without checks, and the hmac covers them.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        paramMap.put("userid", userId);
        paramMap.put("uid", uid);
        paramMap.put("pushflag", pushFlag);
        paramMap.put("pushrate", pushRate);
        paramMap.put("uploadflag", uploadFlag);
        paramMap.put("starttime", startTime);
        paramMap.put("endtime", endTime);
        RequestParams params = new RequestParams(paramMap);
        params.put("hmac", buildSignature(paramMap, token + "&" + tokenSecret));
        String url = buildSignedUrl("/v4/alert/push_prop", params);
        client.post(url, responseHandler);
    }

    /**
     * 更新APP推送属性
     */
    public void setAppPushProp(String userID, String uuid, String pushFlag, AsyncHttpResponseHandler responseHandler) {
        // Signs app_push_flag with userid and uid and posts only the signed URL.
        String url;
        RequestParams params;
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        paramMap.put("userid", userID);
        paramMap.put("uid", uuid);
        paramMap.put("app_push_flag", pushFlag);
        params = new RequestParams(paramMap);
        params.put("hmac", buildSignature(paramMap, token + "&" + tokenSecret));
        url = buildSignedUrl("/v4/alert/app_push_prop", params);
        client.post(url, responseHandler);
    }

    /**
     * 获取APP推送属性
     */
    public void getAppPushProp(String userID, String uuid, AsyncHttpResponseHandler responseHandler) {
        // Reads by GET the app_push_prop path that setAppPushProp posts to.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        paramMap.put("userid", userID);
        paramMap.put("uid", uuid);
        RequestParams params = new RequestParams(paramMap);
        params.put("hmac", buildSignature(paramMap, token + "&" + tokenSecret));
        client.get(buildUrl("/v4/alert/app_push_prop"), params, responseHandler);
        logRequest("/v4/alert/app_push_prop", params);
    }

    /**
     * 手机端推送开关接口
     */
    public void setAppPushSwitch(String userid, String uuid, String state, AsyncHttpResponseHandler responseHandler) {
        // When the region does not support the switch, the method returns at once; responseHandler
        // is then never called and no result arrives.
        if (!RegionConfig.isAppPushSwitchSupported()) {
            return;
        }
        Map<String, String> paramMap = new LinkedHashMap<>();

        paramMap.put("seq", "1");
        // An empty or null userid, uuid or state leaves its key out: state "" sends only seq,
        // userid, uid and switch_type. The hmac follows whatever keys remain.
        if (!TextUtils.isEmpty(userid)) {
            paramMap.put("userid", userid);
        }
        if (!TextUtils.isEmpty(uuid)) {
            paramMap.put("uid", uuid);
        }
        // switch_type is fixed at "0" and is put between uid and protection_state.
        paramMap.put("switch_type", "0");
        if (!TextUtils.isEmpty(state)) {
            paramMap.put("protection_state", state);
        }
        String hmac = buildSignature(paramMap, token + "&" + tokenSecret);
        RequestParams params = new RequestParams(paramMap);
        params.put("hmac", hmac);
        String url = buildSignedUrl("/v4/alert/app_push_switch", params);
        AntsLog.e("setAppPushSwitch:", url);
        client.post(url, responseHandler);
    }

    /**
     * 获取手机端APP推送开关
     */
    public void updateAppPushSwitch(String userid, String uuid, AsyncHttpResponseHandler responseHandler) {
        // Uses the same region guard as setAppPushSwitch, with the same silent return that never
        // calls the handler.
        if (!RegionConfig.isAppPushSwitchSupported()) {
            return;
        }
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        if (!TextUtils.isEmpty(userid)) {
            paramMap.put("userid", userid);
        }
        // Here switch_type is put before uid, so the key order differs from the one
        // setAppPushSwitch signs.
        paramMap.put("switch_type", "0");

        if (!TextUtils.isEmpty(uuid)) {
            paramMap.put("uid", uuid);
        }
        RequestParams params = new RequestParams(paramMap);
        params.put("hmac", buildSignature(paramMap, token + "&" + tokenSecret));
        client.get(buildUrl("/v4/alert/app_push_switch"), params, responseHandler);
        logRequest("/v4/alert/app_push_switch", params);
    }

    /**
     * 删除共享设备
     */
    public void removeInviteDevice(String userid, String uid, String inviteeid, AsyncHttpResponseHandler responseHandler) {
        // Sends a DELETE with params attached; inviteeid is put before uid.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        paramMap.put("userid", userid);
        paramMap.put("inviteeid", inviteeid);
        paramMap.put("uid", uid);
        RequestParams params = new RequestParams(paramMap);
        params.put("hmac", buildSignature(paramMap, token + "&" + tokenSecret));
        client.delete(buildUrl("/v4/deviceshare/inviterdevice"), params, responseHandler);
        logRequest("/v4/deviceshare/inviterdevice", params);
    }

    /**
     * 删除share信息
     */
    public void deleteInviteeDevice(String userId, String uuid, AsyncHttpResponseHandler responseHandler) {
        // Sends only userid and uid, with no invitee, and targets the inviteedevice path rather
        // than inviterdevice.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        paramMap.put("userid", userId);
        paramMap.put("uid", uuid);
        RequestParams params = new RequestParams(paramMap);
        params.put("hmac", buildSignature(paramMap, token + "&" + tokenSecret));
        client.delete(buildUrl("/v4/deviceshare/inviteedevice"), params, responseHandler);
        logRequest("/v4/deviceshare/inviteedevice", params);
    }

    /**
     * 激活共享设备
     */
    public void acceptShare(String userId, String shareToken, AsyncHttpResponseHandler responseHandler) {
        // share_token is signed with the other fields and sent as a query parameter.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        paramMap.put("userid", userId);
        paramMap.put("share_token", shareToken);
        RequestParams params = new RequestParams(paramMap);
        params.put("hmac", buildSignature(paramMap, token + "&" + tokenSecret));
        client.get(buildUrl("/v4/deviceshare/accept"), params, responseHandler);
        logRequest("/v4/deviceshare/accept", params);
    }

    /**
     * 共享设备
     */
    public void inviteDeviceShare(String right, String userId, String uuid, String language,
                                  AsyncHttpResponseHandler responseHandler) {
        // region is the fixed string "reserved" and type is fixed at "1"; right comes from the
        // first argument and is put last.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        paramMap.put("userid", userId);
        paramMap.put("uid", uuid);
        paramMap.put("language", language);
        paramMap.put("region", "reserved");
        paramMap.put("type", "1");
        paramMap.put("right", right);
        RequestParams params = new RequestParams(paramMap);
        params.put("hmac", buildSignature(paramMap, token + "&" + tokenSecret));
        client.get(buildUrl("/v4/deviceshare/invite"), params, responseHandler);
        logRequest("/v4/deviceshare/invite", params);
    }

    /**
     * 更新account的安全信息
     */
    public void getSecurityProp(String userId, String openid, String nickname, AsyncHttpResponseHandler responseHandler) {
        // mobile is always empty, the openid argument is sent under email and nickname under code,
        // and all of them are signed.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        paramMap.put("userid", userId);
        paramMap.put("mobile", "");
        paramMap.put("email", openid);
        paramMap.put("code", nickname);
        String hmac = buildSignature(paramMap, token + "&" + tokenSecret);
        RequestParams params = new RequestParams(paramMap);
        params.add("hmac", hmac);
        String url = buildSignedUrl("/v4/users/security_prop", params);
        client.post(url, responseHandler);
    }

    /**
     * 请求修改安全信息的验证码
     */
    public void requestEditSecurityProp(String userId, String openid, String accesstoken, AsyncHttpResponseHandler responseHandler) {
        // accesstoken passes through HmacSigner and is sent under password, with the same empty
        // mobile and openid-under-email layout as getSecurityProp.
        Map<String, String> paramMap = new LinkedHashMap<>();
        String enPassword = HmacSigner.getInstance().sign(accesstoken);
        paramMap.put("seq", "1");
        paramMap.put("userid", userId);
        paramMap.put("mobile", "");
        paramMap.put("email", openid);
        paramMap.put("password", enPassword);
        String hmac = buildSignature(paramMap, token + "&" + tokenSecret);
        RequestParams params = new RequestParams(paramMap);
        params.add("hmac", hmac);

        String url = buildSignedUrl("/v4/users/request_edit_security_prop", params);
        client.post(url, responseHandler);
    }


    /**
     * 根据token做登录客户端校验
     */
    public void authWithToken(String account, String token, final AsyncHttpResponseHandler responseHandler) {
        // The parameter named token hides the inherited field, so both the map's token entry and
        // the signing key below use the argument; tokenSecret still comes from the field.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        paramMap.put("userid", account);
        paramMap.put("token", token);

        String hmac = buildSignature(paramMap, token + "&" + tokenSecret);

        RequestParams params = new RequestParams(paramMap);
        params.put("hmac", hmac);
        // country and appName are added after the hmac is computed, so they travel in params
        // without being covered by the signature.
        params.put("country", RegionConfig.getSelectedCountry());
        params.put("appName", "neutral");

        String url = buildSignedUrl("/v4/users/auth_token", params);
        client.post(url, responseHandler);
    }


    /**
     * 用于上传用户的标签信息
     */
    public void saveIotTag(String tagName, AsyncHttpResponseHandler responseHandler) {
        // The key here is userId with a capital I, unlike the userid of the v4 methods, and the
        // signing pair is read from the current user in UserManager rather than from the inherited
        // fields.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("userId", UserManager.getInstance().getUser().geAccount());
        paramMap.put("seq", "1");
        paramMap.put("tagName", tagName);
        RequestParams params = new RequestParams(paramMap);
        params.add("hmac", buildSignature(paramMap, UserManager.getInstance().getUser().getToken() + "&" + UserManager.getInstance().getUser().getTokenSecret()));
        // Only building the URL and queuing the PUT sit inside the try; an exception there is
        // printed and swallowed, and logRequest still runs afterwards.
        try {
            String url = buildUrl("/devices/iot/tag/save");
            client.put(url, params, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logRequest("/devices/iot/tag/save", params);

    }


    /**
     * 上传设备标签信息
     */
    public void bindDeviceTag(String tagName, String uid, String tagId, String subTagId,
                              AsyncHttpResponseHandler responseHandler) {
        AntsLog.e("===", "=tagName==" + tagName);
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        paramMap.put("userId", UserManager.getInstance().getUser().geAccount());
        // The user's token is put into the map itself and is also used in the signing key.
        paramMap.put("token", UserManager.getInstance().getUser().getToken());
        // An empty or null uid, tagId or subTagId is sent as "", so all three keys are always
        // signed.
        paramMap.put("uid", TextUtils.isEmpty(uid) ? "" : uid);
        paramMap.put("tagId", TextUtils.isEmpty(tagId) ? "" : tagId);
        paramMap.put("subTagId", TextUtils.isEmpty(subTagId) ? "" : subTagId);
        AntsLog.e("===", "请求参数：" + paramMap.toString());
        RequestParams params = new RequestParams(paramMap);
        params.add("hmac", buildSignature(paramMap, UserManager.getInstance().getUser().getToken() + "&" + UserManager.getInstance().getUser().getTokenSecret()));
        // tagName is added to params only after the hmac is computed and only when it is
        // non-empty, so it is never part of the signature.
        if (!TextUtils.isEmpty(tagName))
            params.put("tagName", tagName);
        String url = buildUrl("/devices/tag/relation");
        client.get(url, params, responseHandler);
        logRequest("/devices/tag/relation", params);
    }

    /**
     * 删除设备标签信息
     */
    public void deleteIotTag(String id, AsyncHttpResponseHandler responseHandler) {
        // Sends a PUT rather than a DELETE, with the tag id signed together with userId and seq.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("userId", UserManager.getInstance().getUser().geAccount());
        paramMap.put("seq", "1");
        paramMap.put("id", id);
        RequestParams params = new RequestParams(paramMap);
        params.add("hmac", buildSignature(paramMap, UserManager.getInstance().getUser().getToken() + "&" + UserManager.getInstance().getUser().getTokenSecret()));
        String url = buildUrl("/devices/iot/tag/delete");
        client.put(url, params, responseHandler);
        logRequest("/devices/iot/tag/delete", params);
    }

    /**
     * 获取所有标签信息
     */
    public void getIotTagAll(AsyncHttpResponseHandler responseHandler) {
        // Signs only userId and seq, with the pair taken from UserManager.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("userId", UserManager.getInstance().getUser().geAccount());
        paramMap.put("seq", "1");
        RequestParams params = new RequestParams(paramMap);
        params.add("hmac", buildSignature(paramMap, UserManager.getInstance().getUser().getToken() + "&" + UserManager.getInstance().getUser().getTokenSecret()));
        String url = buildUrl("/devices/iot/tag/all");
        client.get(url, params, responseHandler);
        logRequest("/devices/iot/tag/all", params);
    }

    /**
     * Reads the tags linked to one device uid, from the relation path that bindDeviceTag writes
     * through.
     */
    public void getTagList(String uid, AsyncHttpResponseHandler responseHandler) {
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        paramMap.put("userId", UserManager.getInstance().getUser().geAccount());
        paramMap.put("uid", uid);
        RequestParams params = new RequestParams(paramMap);
        params.add("hmac", buildSignature(paramMap, UserManager.getInstance().getUser().getToken() + "&" + UserManager.getInstance().getUser().getTokenSecret()));
        String url = buildUrl("/devices/tag/relation/getTag");
        client.get(url, params, responseHandler);
        logRequest("/devices/tag/relation/getTag", params);
    }

    /**
     * 删除指定事件
     */
    public void deleteEvents(String userId, String eventId, AsyncHttpResponseHandler responseHandler) {
        // eventId is sent as the single events value; the hmac covers it and the DELETE carries
        // the params.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        paramMap.put("userid", userId);
        paramMap.put("events", eventId);
        String hmac = buildSignature(paramMap, token + "&" + tokenSecret);
        RequestParams params = new RequestParams(paramMap);
        params.put("hmac", hmac);
        client.delete(buildUrl("/v4/alert/events"), params, responseHandler);
        logRequest("/v4/alert/events", params);
    }

    /**
     * 获取用户详情
     */
    public void getUserProp(String userID, AsyncHttpResponseHandler responseHandler) {
        // Reads by GET the same prop path that updateUserProp posts to.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        paramMap.put("userid", userID);
        String hmac = buildSignature(paramMap, token + "&" + tokenSecret);
        RequestParams params = new RequestParams(paramMap);
        params.add("hmac", hmac);
        client.get(buildUrl("/v4/users/prop"), params, responseHandler);
        logRequest("/v4/users/prop", params);
    }

    /**
     * The signing key is account and password joined by an ampersand rather than the session pair
     * ("a" and "p" give "a&p"). Neither value is sent, and the userCode argument goes under
     * userid.
     */
    public void deleteAccountWithCode(String account, String password, String userCode, String verifyCode, AsyncHttpResponseHandler
            responseHandler) {
        Map<String, String> paramMap = new LinkedHashMap<>();

        paramMap.put("seq", "1");
        paramMap.put("userid", userCode);
        paramMap.put("verifycode", verifyCode);
        String hmac = buildSignature(paramMap, account + "&" + password);
        RequestParams params = new RequestParams(paramMap);
        params.add("hmac", hmac);
        String url = buildSignedUrl("/v4/users/delete", params);
        client.delete(url, responseHandler);
    }

    /**
     * Whether password is the camera's password.
     */
    public void checkPassword(String userid, String uid, String password, AsyncHttpResponseHandler responseHandler) {
        // password is put into the map as given, without HmacSigner, signed with the session pair,
        // and sent by GET as a query parameter.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("seq", "1");
        paramMap.put("userid", userid);
        paramMap.put("uid", uid);
        paramMap.put("password", password);
        String hmac = buildSignature(paramMap, token + "&" + tokenSecret);
        RequestParams params = new RequestParams(paramMap);
        params.add("hmac", hmac);
        client.get(buildUrl("/v4/devices/check_password"), params, responseHandler);
        logRequest("/v4/devices/check_password", params);
    }
}
