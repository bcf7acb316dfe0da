/*
 * Extends HttpClientV3 with signed v4 calls for weixin alarm binding, device info, time zone and
 * language, alert push settings, pincodes, alert deletion and device sharing, and overrides
 * getMyDeviceList with a v4 path. Every call puts its fields into a LinkedHashMap, signs that map
 * with getHmac under token + "&" + tokenSecret, adds the result as hmac, then dispatches; getDid
 * with a null list is the one exit before this. Reads go out as GET and are logged afterwards with
 * showUrl. Updates call showUrlV2 first and send client.put with only the URL it returns. Removals
 * use client.delete with the params.
 */
package com.dorvania.yicamera.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedHashMap;
import java.util.List;

public class HttpClientV4 extends HttpClientV3 {

    /**
     * The only constructor here, so an instance always starts from a token and secret passed down
     * to HttpClient.
     */
    public HttpClientV4(String userToken, String userTokenSecret) {
        super(userToken, userTokenSecret);
    }

    /*
    * 微信公众平台报警推送服务: 获取设备的二维码
    * @param userid
    * @param uid
    * @param responseHandler
    * */
    public void getWechatQRcode( String userid, String uid, AsyncHttpResponseHandler responseHandler) {
        //将所有参数保存到哈希表中
        LinkedHashMap<String, String> reauestParaMap = new LinkedHashMap<String, String>();
        // Keys go in as userid, uid, seq, with seq last unlike most calls, and getHmac receives
        // them in that order.
        reauestParaMap.put("userid", userid);
        reauestParaMap.put("uid", uid);
        reauestParaMap.put("seq", "1");
        //根据哈希表中数据，生成hmac
        String paramsStr = token + "&" + tokenSecret;
        String hmac = getHmac(reauestParaMap, paramsStr);
        RequestParams requestParam = new RequestParams(reauestParaMap);
        // The inherited get helper sends this request, not client.get.
        requestParam.add("hmac", hmac);
        get(getAbsoluteUrl("/v4/weixin/app/_qrcode"), requestParam, responseHandler);
        showUrl("/v4/weixin/app/_qrcode", requestParam);
    }

    /*
    * 微信公众号报警推送服务: 获取（GET）或取消（DELETE）微信公众号与设备的报警通知关联
    * @param context
    * @param userid
    * @param uid
    * @param getMethod
    * @param responseHandler
    * */
    public void requestWeixinAlarm(Context context, String userid, String uid, boolean getMethod,
                                   AsyncHttpResponseHandler responseHandler) {
        //将所有参数保存到哈希表中
        LinkedHashMap<String, String> reauestParaMap = new LinkedHashMap<String, String>();
        // Same fields and order as getWechatQRcode; one signed params set serves both the GET and
        // the DELETE below.
        reauestParaMap.put("userid", userid);
        reauestParaMap.put("uid", uid);
        reauestParaMap.put("seq", "1");
        //根据哈希表中数据，生成hmac
        String paramsStr = token + "&" + tokenSecret;
        String hmac = getHmac(reauestParaMap, paramsStr);
        RequestParams requestParam = new RequestParams(reauestParaMap);
        requestParam.add("hmac", hmac);
        String path = "/v4/weixin/app/_device";
        String url = getAbsoluteUrl(path);
        // true reads the association with the inherited get; false removes it with client.delete,
        // passing context and null headers, and context is used only in that branch.
        if (getMethod) {
            get(url, requestParam, responseHandler);
        } else {
            client.delete(context, url, null, requestParam, responseHandler);
        }
        // Logged with the bare path in both branches, after the request has been issued.
        showUrl(path, requestParam);
    }

    /*
    * 批量获取设备的基本信息
    * @param userid
    * @param uids
    * @param responseHandler
    * */
    public void getDid(String userid, List<String> uids, AsyncHttpResponseHandler responseHandler) {
        // A null list returns before any request, so responseHandler is never called; an empty
        // list still sends a request, with nothing joined into uids.
        if (uids == null) {
            return;
        }
        //设备uid使用 ,分割
        StringBuilder deviceInfoSB = new StringBuilder();
        // Joins uids with commas and no trailing comma: ["a","b","c"] gives "a,b,c" and ["a"]
        // stays "a"; a null element is appended as the text null.
        for (int i = 0; i < uids.size(); i++) {
            String deviceUid = uids.get(i);
            deviceInfoSB.append(deviceUid);
            // The separator is skipped only at the last index, size() - 1.
            if (i < uids.size() - 1) {
                deviceInfoSB.append(",");
            }
        }

        //将所有参数保存到哈希表中
        LinkedHashMap<String, String> reauestParaMap = new LinkedHashMap<String, String>();
        reauestParaMap.put("seq", "1");
        reauestParaMap.put("userid", userid);
        // The joined list is a single field, so the hmac covers the full comma-separated string
        // exactly as sent.
        reauestParaMap.put("uids", deviceInfoSB.toString());
        //根据哈希表中数据，生成hmac
        String paramsStr = token + "&" + tokenSecret;
        String hmac = getHmac(reauestParaMap, paramsStr);
        RequestParams requestParam = new RequestParams(reauestParaMap);
        requestParam.add("hmac", hmac);

        // Unlike the other weixin and pincode reads, this one calls client.get directly.
        client.get(getAbsoluteUrl("/v4/devices/get_deviceinfo"), requestParam, responseHandler);
        showUrl("/v4/devices/get_deviceinfo", requestParam);
    }

    /*
    * 设置设备时区
    * */
    public void setDeviceTimeZone(String userid, String uid, String timezone, String language,
                                  AsyncHttpResponseHandler responseHandler) {

        //将所有参数保存到哈希表中
        LinkedHashMap<String, String> reauestParaMap = new LinkedHashMap<String, String>();
        reauestParaMap.put("seq", "1");
        reauestParaMap.put("userid", userid);
        reauestParaMap.put("uid", uid);
        reauestParaMap.put("timezone", timezone);
        reauestParaMap.put("language", language);
        //根据哈希表中数据，生成hmac
        String paramsStr = token + "&" + tokenSecret;
        String hmac = getHmac(reauestParaMap, paramsStr);
        RequestParams requestParam = new RequestParams(reauestParaMap);
        requestParam.add("hmac", hmac);

        // showUrlV2 takes the path and signed params and returns the URL; client.put gets only
        // that URL and the handler, so the fields reach the server only through that URL.
        String url = showUrlV2("/v4/devices/deviceinfo", requestParam);
        client.put(url, responseHandler);
    }

    /**
     * 设置报警推送配置
     * @param uid
     * @param account
     * @param pushflag 报警推送开关
     * @param pushrate
     * @param uploadflag
     * @param starttime  开始时间
     * @param endtime   结束时间
     * @param responseHandler
     */
    public void alertPutPush(String uid, String account, String pushflag, String pushrate,
                             String uploadflag, String starttime, String endtime, AsyncHttpResponseHandler responseHandler) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("seq", "1");
        // The account argument is sent under the key userid.
        map.put("userid", account);
        map.put("uid", uid);
        map.put("pushflag", pushflag);
        map.put("pushrate", pushrate);
        // uploadflag is the one field this push setting adds over the map of the v2 alertSetPush.
        map.put("uploadflag", uploadflag);
        map.put("starttime", starttime);
        map.put("endtime", endtime);
        RequestParams params = new RequestParams(map);
        // 按顺序提取字符串生成hamc
        String paramsStr = token + "&" + tokenSecret;
        String hmac = getHmac(map, paramsStr);
        params.put("hmac", hmac);
        // Sent as a PUT to push_prop through the URL from showUrlV2, like setDeviceTimeZone.
        String url = showUrlV2("/v4/alert/push_prop", params);
        client.put(url, responseHandler);
    }

    /*
        获取用户语言、时区等信息
    */
    public void getUserLanguage(String userid, AsyncHttpResponseHandler responseHandler) {
        // The URL is resolved before the map is built; setUserLanguage uses the same path for its
        // PUT.
        String url = getAbsoluteUrl("/v4/users/extinfo");

        LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
        paraMap.put("seq", "1");
        paraMap.put("userid", userid);
        //根据哈希表中数据，生成hmac
        String paramsStr = token + "&" + tokenSecret;
        String hmac = getHmac(paraMap, paramsStr);
        RequestParams params = new RequestParams(paraMap);
        params.add("hmac", hmac);
        client.get(url, params, responseHandler);

        showUrl("/v4/users/extinfo", params);
    }

    /*
    * 设置用户语言、时区等信息
    * */
    public void setUserLanguage(String userid, String timezone, String language, String location,
                                AsyncHttpResponseHandler responseHandler) {
        LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
        paraMap.put("seq", "1");
        paraMap.put("userid", userid);
        paraMap.put("timezone", timezone);
        paraMap.put("language", language);
        // location is the one field the setter signs beyond timezone and language.
        paraMap.put("location", location);
        //根据哈希表中数据，生成hmac
        String paramsStr = token + "&" + tokenSecret;
        String hmac = getHmac(paraMap, paramsStr);
        RequestParams params = new RequestParams(paraMap);
        params.add("hmac", hmac);
        // Same path as getUserLanguage, but sent as a PUT.
        String url = showUrlV2("/v4/users/extinfo", params);
        client.put(url, responseHandler);
    }

    /*
    * 校验当前用户输入的pincode是否正确
    * @param userid
    * @param uid
    * @param pincode
    * @param responseHandler
    */
    public void checkPincode(String userid, String uid, String pincode, AsyncHttpResponseHandler responseHandler) {
        //将所有参数保存到哈希表中
        LinkedHashMap<String, String> reauestParaMap = new LinkedHashMap<String, String>();
        reauestParaMap.put("seq", "1");
        reauestParaMap.put("userid", userid);
        reauestParaMap.put("uid", uid);
        // pincode is a signed GET field, so it appears in both the query and the hmac input.
        reauestParaMap.put("pincode", pincode);
        RequestParams requestParam = new RequestParams(reauestParaMap);
        //根据哈希表中数据，生成hmac
        String paramsStr = token + "&" + tokenSecret;
        String hmac = getHmac(reauestParaMap, paramsStr);
        // RequestParams was built before signing here; the map is complete either way, so getHmac
        // sees the same fields.
        requestParam.put("hmac", hmac);
        client.get(getAbsoluteUrl("/v4/devices/pincode"), requestParam, responseHandler);
        showUrl("/v4/devices/pincode", requestParam);
    }

    /*
    *  设置当前用户的设备的pincode
    * */
    public void setPincode(String userid, String uid, String oldPin, String newPin,
                           AsyncHttpResponseHandler responseHandler) {
        //将所有参数保存到哈希表中
        LinkedHashMap<String, String> reauestParaMap = new LinkedHashMap<String, String>();
        reauestParaMap.put("seq", "1");
        reauestParaMap.put("userid", userid);
        reauestParaMap.put("uid", uid);
        // new_pincode is put before old_pincode, the reverse of the method's parameters, and
        // getHmac sees that order.
        reauestParaMap.put("new_pincode", newPin);
        reauestParaMap.put("old_pincode", oldPin);
        RequestParams requestParam = new RequestParams(reauestParaMap);
        //根据哈希表中数据，生成hmac
        String paramsStr = token + "&" + tokenSecret;
        String hmac = getHmac(reauestParaMap, paramsStr);
        requestParam.put("hmac", hmac);
        String url = showUrlV2("/v4/devices/pincode", requestParam);
        client.put(url, responseHandler);
    }

    public void getWeixinStatus(String userid, String uid, AsyncHttpResponseHandler responseHandler) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // Keys go in userid, uid, seq, the same order as the weixin QR code and alarm calls.
        map.put("userid", userid);
        map.put("uid", uid);
        map.put("seq", "1");
        RequestParams params = new RequestParams(map);
        // 按顺序提取字符串生成hamc
        String paramsStr = token + "&" + tokenSecret;
        String hmac = getHmac(map, paramsStr);
        params.put("hmac", hmac);
        client.get(getAbsoluteUrl("/v4/weixin/app/device_status"), params, responseHandler);
        showUrl("/v4/weixin/app/device_status", params);
    }

    public void setWeixinStatus(String userid, String uid, String push_flag, AsyncHttpResponseHandler responseHandler) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("userid", userid);
        map.put("uid", uid);
        map.put("seq", "1");
        // Same path as getWeixinStatus, but a PUT with push_flag signed after seq.
        map.put("push_flag", push_flag);
        RequestParams params = new RequestParams(map);
        // 按顺序提取字符串生成hamc
        String paramsStr = token + "&" + tokenSecret;
        String hmac = getHmac(map, paramsStr);
        params.put("hmac", hmac);
        String url = showUrlV2("/v4/weixin/app/device_status", params);
        client.put(url, responseHandler);
    }

    /*
    * 客户端APP报警推送服务：获取APP报警推送配置(开启或关闭)
    * */
    public void getAppPush(String userid, String uid, AsyncHttpResponseHandler responseHandler) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("seq", "1");
        map.put("userid", userid);
        map.put("uid", uid);
        RequestParams params = new RequestParams(map);
        // 按顺序提取字符串生成hamc
        String paramsStr = token + "&" + tokenSecret;
        String hmac = getHmac(map, paramsStr);
        params.put("hmac", hmac);
        // This GET shares app_push_prop with setAppPush's PUT, which adds app_push_flag.
        client.get(getAbsoluteUrl("/v4/alert/app_push_prop"), params, responseHandler);
        showUrl("/v4/alert/app_push_prop", params);
    }

    /*
    * 客户端APP报警推送服务；关闭或开启APP报警推送
    * */
    public void setAppPush(String userid, String uid, String app_push_flag, AsyncHttpResponseHandler responseHandler) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("seq", "1");
        map.put("userid", userid);
        map.put("uid", uid);
        map.put("app_push_flag", app_push_flag);

        RequestParams params = new RequestParams(map);
        // 按顺序提取字符串生成hamc
        String paramsStr = token + "&" + tokenSecret;
        String hmac = getHmac(map, paramsStr);
        params.put("hmac", hmac);

        String url = showUrlV2("/v4/alert/app_push_prop", params);
        client.put(url, responseHandler);
    }

    /*
    *   批量消除报警信息
    * */
    public void deleteAlertList(String userid, String events, AsyncHttpResponseHandler responseHandler) {
        LinkedHashMap<String, String> reauestParaMap = new LinkedHashMap<String, String>();
        reauestParaMap.put("seq", "1");
        reauestParaMap.put("userid", userid);
        // events is sent as one string; this method does not split or join it.
        reauestParaMap.put("events", events);
        //根据哈希表中数据，生成hmac
        String paramsStr = token + "&" + tokenSecret;
        String hmac = getHmac(reauestParaMap, paramsStr);
        RequestParams requestParam = new RequestParams(reauestParaMap);
        requestParam.put("hmac", hmac);
        //使用v4版本接口
        client.delete(getAbsoluteUrl("/v4/alert/events"), requestParam, responseHandler);
        showUrl("/v4/alert/events", requestParam);
    }

    /**
     * v4接口，获取邀请列表，指owner共享设备列表
     * @param userid
     * @param uid
     * @param responseHandler
     */
    public void getDeviceInviteeList(String userid, String uid, AsyncHttpResponseHandler responseHandler) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("seq", "1");
        map.put("userid", userid);
        map.put("uid", uid);
        RequestParams params = new RequestParams(map);
        // 按顺序提取字符串生成hamc
        String paramsStr = token + "&" + tokenSecret;
        String hmac = getHmac(map, paramsStr);
        params.put("hmac", hmac);
        // Signed GET on shareddetails with only seq, userid and uid.
        client.get(getAbsoluteUrl("/v4/deviceshare/shareddetails"), params, responseHandler);
        showUrl("/v4/deviceshare/shareddetails", params);
    }

    /**
     * v4接口，获取设备分享链接的token
     * @param account
     * @param uid
     * @param language
     * @param responseHandler
     */
    public void getDeviceShareToken(String account, String uid, String language, AsyncHttpResponseHandler responseHandler) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("seq", "1");
        map.put("userid", account);
        map.put("uid", uid);
        map.put("language", language);
        // region is always the literal "reserved" and type always "1"; only userid, uid and
        // language vary per call.
        map.put("region", "reserved");
        map.put("type", "1");
        RequestParams params = new RequestParams(map);
        // 按顺序提取字符串生成hamc
        String paramsStr = token + "&" + tokenSecret;
        String hmac = getHmac(map, paramsStr);
        params.put("hmac", hmac);
        client.get(getAbsoluteUrl("/v4/deviceshare/invite"), params, responseHandler);
        showUrl("/v4/deviceshare/invite", params);
    }

    /**
     * v4接口，接受设备分享
     * @param account
     * @param shareToken
     * @param responseHandler
     */
    public void acceptDeviceShare(String account, String shareToken, AsyncHttpResponseHandler responseHandler) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("seq", "1");
        // Accepting is a GET, with share_token signed together with seq and userid.
        map.put("userid", account);
        map.put("share_token", shareToken);
        RequestParams params = new RequestParams(map);
        // 按顺序提取字符串生成hamc
        String paramsStr = token + "&" + tokenSecret;
        String hmac = getHmac(map, paramsStr);
        params.put("hmac", hmac);
        client.get(getAbsoluteUrl("/v4/deviceshare/accept"), params, responseHandler);
        showUrl("/v4/deviceshare/accept", params);
    }

    /**
     * v4接口，invitee删除分享设备
     * @param userid
     * @param uid
     * @param responseHandler
     */
    public void removeDeviceByInvitee(String userid, String uid, AsyncHttpResponseHandler responseHandler) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("seq", "1");
        map.put("userid", userid);
        map.put("uid", uid);
        RequestParams params = new RequestParams(map);
        // 按顺序提取字符串生成hamc
        String paramsStr = token + "&" + tokenSecret;
        String hmac = getHmac(map, paramsStr);
        params.put("hmac", hmac);

        // DELETE on inviteedevice with userid and uid only; cancelDeviceShareByOwner targets
        // inviterdevice and adds inviteeid.
        client.delete(getAbsoluteUrl("/v4/deviceshare/inviteedevice"), params, responseHandler);
        showUrl("/v4/deviceshare/inviteedevice", params);
    }

    /**
     * v4接口，inviter取消已分享的设备
     * @param userid
     * @param uid
     * @param inviteeId
     * @param responseHandler
     */
    public void cancelDeviceShareByOwner(String userid, String uid, String inviteeId, AsyncHttpResponseHandler responseHandler) {
        //将所有参数保存到哈希表中
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("seq", "1");
        map.put("userid", userid);
        // inviteeid is put between userid and uid, so the signed order is seq, userid, inviteeid,
        // uid.
        map.put("inviteeid", inviteeId);
        map.put("uid", uid);
        RequestParams params = new RequestParams(map);
        //根据哈希表中数据，生成hmac
        String paramsStr = token + "&" + tokenSecret;
        String hmac = getHmac(map, paramsStr);
        params.put("hmac", hmac);
        client.delete(getAbsoluteUrl("/v4/deviceshare/inviterdevice"), params, responseHandler);
        showUrl("/v4/deviceshare/inviterdevice", params);
    }

    /**
     * v4接口，owner获取共享设备的密码
     * @param userid
     * @param uid
     * @param responseHandler
     */
    public void getDeviceSharedPassword(String userid, String uid, AsyncHttpResponseHandler responseHandler) {
        //将所有参数保存到哈希表中
        LinkedHashMap<String, String> reauestParaMap = new LinkedHashMap<String, String>();
        reauestParaMap.put("seq", "1");
        reauestParaMap.put("userid", userid);
        reauestParaMap.put("uid", uid);
        RequestParams requestParam = new RequestParams(reauestParaMap);
        //根据哈希表中数据，生成hmac
        String paramsStr = token + "&" + tokenSecret;
        String hmac = getHmac(reauestParaMap, paramsStr);
        requestParam.put("hmac", hmac);
        // A signed GET on sharepassword with seq, userid and uid.
        client.get(getAbsoluteUrl("/v4/devices/sharepassword"), requestParam, responseHandler);
        showUrl("/v4/devices/sharepassword", requestParam);
    }

    /**
     * Replaces the inherited device list request with /v4/devices/list, signing only seq and
     * userid.
     */
    @Override
    public void getMyDeviceList(String account, AsyncHttpResponseHandler responseHandler) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("seq", "1");
        map.put("userid", account);
        String paramsStr = token + "&" + tokenSecret;
        String hamc = getHmac(map, paramsStr);
        RequestParams params = new RequestParams(map);
        // The map was signed before RequestParams was built, and hmac is added with add under the
        // key hmac.
        params.add("hmac", hamc);
        client.get(getAbsoluteUrl("/v4/devices/list"), params, responseHandler);
        showUrl("/v4/devices/list", params);
    }
}
