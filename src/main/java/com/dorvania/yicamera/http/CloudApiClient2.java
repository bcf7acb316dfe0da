/*
 * Builds and sends signed requests to the cloud service's HTTP endpoints: accounts, devices,
 * sharing groups, cloud video, orders, push binding and support questions. Most methods follow one
 * path: fill a map with "seq" and a user id, sometimes pass it through removeEmptyValues, sign it
 * with signParams, wrap it in RequestParams with an added "hmac", then call the inherited client
 * with buildUrl or buildSignedUrl and log it. The signing key comes either from the inherited
 * token and tokenSecret or from the current UserManager user. Results reach the caller's
 * AsyncHttpResponseHandler, except in two methods that return a URL string instead.
 */
package com.dorvania.yicamera.http;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceServerInfo;
import com.dorvania.yicamera.bean.RestartInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.bean.gson.ContactInfo;
import com.dorvania.yicamera.region.RegionConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.cloud.newCloud.CloudEnvironment;
import com.syvolin.log.AntsLog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Builds signed requests for the cloud service endpoints.
 */
public class CloudApiClient2 extends CloudApiClient {


    /**
     * Adds no state of its own. appId and appSecret go straight to CloudApiClient, whose client
     * and URL builders the methods below use, and whose token and tokenSecret form the signing key
     * for most of them.
     */
    public CloudApiClient2(String appId, String appSecret) {
        super(appId, appSecret);
    }


    /**
     * A LinkedHashMap keeps insertion order, so signParams sees seq and then activityId. The key
     * is the inherited token and tokenSecret joined by '&'. The "hmac" entry is added to
     * requestParams only after signing, so it is never part of the data it signs.
     */
    public void queryActivityAwards(String activityId,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("activityId",activityId);
        String hmac=null;
        RequestParams requestParams = new RequestParams(params);
        hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        // client.get hands the request to the async HTTP library and returns at once, so
        // logRequest runs as soon as the call is queued, not after the reply reaches the handler.
        client.get(buildUrl("/v5/activity/awards"), requestParams, handler);
        logRequest("/v5/activity/awards",requestParams);
    }


    /**
     * The new pin code travels as the "pincode" query parameter of a GET and is covered by the
     * signature like every other entry. params is not changed after requestParams is built, so
     * what is signed and what is sent match.
     */
    public void setDevicePassword(String userId, String uid, String deviceNewPassword,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("uid", uid);
        params.put("pincode", deviceNewPassword);
        String hmac=null;
        RequestParams requestParams = new RequestParams(params);
        hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/devices/password"), requestParams, handler);
        logRequest("/v5/devices/password",requestParams);
    }


    /**
     * Same GET pattern as queryActivityAwards, but keyed by user. With only seq and userid in the
     * map, signParams covers just those two entries.
     */
    public void queryAwardResult(String userId, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        String hmac=null;
        RequestParams requestParams = new RequestParams(params);
        hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/activity/awards/result"), requestParams, handler);
        logRequest("/v5/activity/awards/result", requestParams);
    }


    /**
     * Here params is replaced by whatever removeEmptyValues returns before signing. That same
     * returned map then builds requestParams, so the signed set and the sent set stay the same
     * map.
     */
    public void applyFreeCharge(String userId, String uid, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("uid", uid);
        params = removeEmptyValues(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/cloudstoragecharge/freecharge"), requestParams, handler);
        logRequest("/v5/cloudstoragecharge/freecharge", requestParams);
    }


    /**
     * state is passed through unchanged as a string. The server decides which values are valid;
     * nothing here checks them.
     */
    public void updateIpcState(String userId, String uid, String state, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("uid", uid);
        params.put("state",state);
        String hmac=null;
        RequestParams requestParams = new RequestParams(params);
        hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/users/ipc/state"), requestParams, handler);
        logRequest("/v5/users/ipc/state",requestParams);
    }


    /**
     * Signs before building requestParams, while queryActivityAwards does the reverse. Either
     * order gives the same result because params is not modified between the two steps.
     */
    public void queryContacts(String userId, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        String hmac=null;
        hmac = signParams(params, token + "&" + tokenSecret);;
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/users/contacts"), requestParams, handler);
        logRequest("/v5/users/contacts", requestParams);
    }

    /**
     * Scopes the active-subscription order lookup to one device uid. queryAnyOrderWithActiveSub
     * asks the same question for the whole user under a shorter path.
     */
    public void queryActiveOrderByUid(String userId, String uid, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("uid", uid);
        params = removeEmptyValues(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/orderpayment/anyorderwithactivesub/uid"), requestParams, handler);
        logRequest("/v5/orderpayment/anyorderwithactivesub/uid", requestParams);
    }

    /**
     * PUT with no body. buildSignedUrl receives the path and requestParams with hmac already
     * added, and its returned string is the only thing passed to client.put, so any parameter must
     * be in requestParams before that call. Nothing is logged here.
     */
    public void addShareFriend(String userId, String friendUserId, String friendUserName, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("friendid", friendUserId);
        params.put("name", friendUserName);
        RequestParams requestParams = new RequestParams(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        String addShareFriendRequestUrl = buildSignedUrl("/v5/deviceshare/friends",requestParams);
        client.put(addShareFriendRequestUrl,handler);
    }

    /**
     * Only seq and userid are signed. The layout returned for the user comes back through the
     * handler.
     */
    public void queryAppLayout( String userId, AsyncHttpResponseHandler handler) {

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        String hmac=null;
        hmac = signParams(params, token + "&" + tokenSecret);;
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/app/layout"), requestParams, handler);
        logRequest("/v5/app/layout", requestParams);
    }

    /**
     * Both userid and subscriptionid go through removeEmptyValues before signing, so the signature
     * covers only what that call returns.
     */
    public void queryPaypalTransactions(String userId, String subscriptionId, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("subscriptionid", subscriptionId);
        params = removeEmptyValues(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/orderpayment/paypal/transactions"), requestParams, handler);
        logRequest("/v5/orderpayment/paypal/transactions",requestParams);
    }

    /**
     * memoIds is used twice: concatenated as-is into the path segment and sent as the "memoIds"
     * parameter. Any characters it holds therefore also land in the path. The PUT carries its
     * parameters only in the URL built by buildSignedUrl.
     */
    public void updateMemoMotionState(String userId,  String memoIds, String state, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("memoIds", memoIds);
        params.put("state", state);
        RequestParams requestParams = new RequestParams(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        String addMemoMotionRequestUrl = buildSignedUrl("/v5/cloud/memomotion/" + memoIds, requestParams);
        client.put(addMemoMotionRequestUrl, handler);
    }

    /**
     * Minimal signed GET: seq and userid only, key from the inherited token pair.
     */
    public void queryUserScore(String userId,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        String hmac=null;
        hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/users/score"), requestParams, handler);
        logRequest("/v5/users/score", requestParams);
    }

    /**
     * The coupon code is sent under the key "password". submitCoupon sends the same two entries
     * with PUT to a different path.
     */
    public void checkCoupon(String userId, String coupon,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("password", coupon);
        params = removeEmptyValues(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/cloudstoragecharge/checkcoupon"), requestParams, handler);
        logRequest("/v5/cloudstoragecharge/checkcoupon", requestParams);
    }

    /**
     * Unlike updateMemoMotionState, this targets every memo motion of one device uid through the
     * plural path, with the new state as a signed parameter.
     */
    public void updateMemoMotions(String userId, String uid, String state, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("uid", uid);
        params.put("state", state);
        RequestParams requestParams = new RequestParams(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        String addMemoMotionRequestUrl = buildSignedUrl("/v5/cloud/memomotions", requestParams);
        client.put(addMemoMotionRequestUrl,handler);
    }

    /**
     * userid is inserted before seq, so the map handed to signParams has that order. The
     * millisecond timestamp from System.currentTimeMillis is part of the signed data, which makes
     * each call's signature different even for the same user.
     */
    public void queryDeviceModelList(String userId, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("userid", userId);
        params.put("seq", "1");
        String timestamp = "" + System.currentTimeMillis();
        params.put("timestamp", timestamp);
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, token + "&" + tokenSecret));
        client.get(buildUrl("/v5/devices/model/list"), requestParams, handler);
        logRequest("/v5/devices/model/list", requestParams);
    }

    /**
     * Same parameters as checkCoupon, but the code is committed with a body-less PUT whose URL
     * comes from buildSignedUrl.
     */
    public void submitCoupon(String userId, String coupon,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("password", coupon);
        params = removeEmptyValues(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        String addMemoMotionRequestUrl = buildSignedUrl("/v5/cloudstoragecharge/coupon", requestParams);
        client.put(addMemoMotionRequestUrl,handler);
    }

    /**
     * The caller supplies the timestamp, so repeated calls with the same arguments sign identical
     * data. fileName is sent under the key "suffix".
     */
    public void getPresignedUrl(String userId, String fileName, String timestamp,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("suffix", fileName);
        params.put("timestamp", timestamp);
        params = removeEmptyValues(params);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", signParams(params, token + "&" + tokenSecret));
        client.get(buildUrl("/v5/cloud/presigned_url"), requestParams, handler);
        logRequest("/v5/cloud/presigned_url", requestParams);
    }

    /**
     * Reads the account, token and token secret from UserManager's current user instead of the
     * inherited fields, using the key "userId" in camel case. A null user from getUser() would
     * throw NullPointerException before any request is made.
     */
    public void bindScanDevice(String deviceUid, final AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userId", UserManager.getInstance().getUser().getUserAccount());
        params.put("did", deviceUid);
        String timestamp = "" + System.currentTimeMillis();
        params.put("timestamp", timestamp);
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, UserManager.getInstance().getUser().getUserToken() + "&" + UserManager.getInstance().getUser().getUserTokenSecret()));
        String requestUrl = buildUrl("/v5/scan/bind");
        // Logging happens before client.get here, the reverse of most methods. The call is async
        // either way, so the order only affects log sequence.
        logRequest("/v5/scan/bind", requestParams);
        client.get(requestUrl, requestParams, handler);
    }

    /**
     * Reads backup stats for one device. setCloudBackup writes to the same path with PUT.
     */
    public void queryCloudStats(String userId, String uid, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("uid", uid);
        String hmac = null;
        hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/cloud/stats"), requestParams, handler);
        logRequest("/v5/cloud/stats", requestParams);
    }

    /** Turns the camera's video backup to the cloud on (1) or off (0). */
    public void setCloudBackup(String userId, String uid, boolean enabled, AsyncHttpResponseHandler handler) {
        // Same path as queryCloudStats; the HTTP verb distinguishes the write. Because enabled
        // becomes "1" or "0" before signing, the signature differs between the two states.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("uid", uid);
        params.put("backup", enabled ? "1" : "0");
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", signParams(params, token + "&" + tokenSecret));
        client.put(buildSignedUrl("/v5/cloud/stats", requestParams), handler);
    }

    /**
     * groupId and devUid appear both in the path and as signed parameters. The DELETE passes
     * requestParams explicitly instead of using buildSignedUrl.
     */
    public void removeGroupDevice(String userId, String groupId,String devUid, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("groupId", groupId);
        params.put("devUid", devUid);
        params.put("userid", userId);
        String hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        client.delete(buildUrl("/v5/group/" + groupId + "/device/" + devUid), requestParams, handler);
        logRequest("/v5/group/" + groupId + "/device/" + devUid, requestParams);
    }


    /**
     * Keys are inserted in alphabetical order (appPlatform, nonce, region, seq, subTask, taskType,
     * timestamp, userid). Iteration order therefore matches sorted order, and adding a key out of
     * place would change the order signParams sees. region is fixed to "CN" and subTask to "0".
     */
    public void queryTaskStateTips(String taskState, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap();
        params.put("appPlatform", CloudEnvironment.getAppPlatform());
        // Math.random() is in [0,1), so the product is in [100000,1000000) and the cast gives a
        // six-digit int. Example: 0.5 gives 5.5 × 100000 = 550000.
        params.put("nonce", "" + (int) ((Math.random() * 9 + 1) * 100000));
        params.put("region", "CN");
        params.put("seq", "1");
        params.put("subTask", "0");
        params.put("taskType",taskState);
        params.put("timestamp", "" + System.currentTimeMillis());
        // The account comes from geAccount(), not getUserAccount() as in the FAQ methods. Both
        // read the singleton's user at call time.
        params.put("userid", UserManager.getInstance().getUser().geAccount());
        AntsLog.e("===", "===" + params.toString());
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, UserManager.getInstance().getUser().getUserToken() + "&" + UserManager.getInstance().getUser().getUserTokenSecret()));
        String requestUrl = buildUrl("/urs/v8/task/state/tips");
        AntsLog.e("===", " taskStatetTips:" + requestUrl);
        client.get(requestUrl, requestParams, handler);


    }

    /**
     * Sends the signed GET first, then rebuilds the full URL only so it can be written to the
     * debug log.
     */
    public void queryChargeCards(String userId, String uid, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("uid",uid);
        RequestParams requestParams = new RequestParams(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);

        client.get(buildUrl("/v5/cloudstoragecharge/chargecards"), requestParams, handler);

        // getUrlWithQueryString is a static helper of the async HTTP library; true asks it to
        // encode the URL. buildUrl is called a second time here, so both calls must yield the same
        // base.
        String requestUrl = AsyncHttpClient.getUrlWithQueryString(true, buildUrl("/v5/cloudstoragecharge/chargecards"), requestParams);
        AntsLog.d("url", requestUrl);
    }

    /**
     * Both ids go into the path and into the signed parameters. The caller's userid is the one
     * whose token pair signs the request.
     */
    public void removeGroupMember(String userId, String groupId,String memberUserId,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("groupId", groupId);
        params.put("memUserId", memberUserId);
        params.put("userid", userId);
        RequestParams requestParams = new RequestParams(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        client.delete(buildUrl("/v5/group/" + groupId + "/member/" + memberUserId), requestParams, handler);
        logRequest("/v5/group/" + groupId + "/member/" + memberUserId, requestParams);
    }

    /**
     * Device restart uses an unversioned path and credentials from the current UserManager user.
     * The device id is sent as "did".
     */
    public void restartDevice(String uid, final AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("seq", "1");
        params.put("userid", UserManager.getInstance().getUser().geAccount());
        params.put("did", uid);
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, UserManager.getInstance().getUser().getUserToken() + "&" + UserManager.getInstance().getUser().getUserTokenSecret()));
        String requestUrl = buildUrl("/device/restart");
        client.get(requestUrl, requestParams, handler);
        logRequest("/device/restart",requestParams);
    }

    /**
     * Lists invitations the user has sent for one device uid. queryInviteeInvitations is the
     * receiving-side counterpart.
     */
    public void queryInvitorInvitations(String userId, String uid,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("uid", uid);
        RequestParams requestParams = new RequestParams(params);
        String hmac=null;
        hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/deviceshare/invitor/invitations"), requestParams, handler);
        logRequest("/v5/deviceshare/invitor/invitations", requestParams);
    }

    /**
     * GET on the same member path that removeGroupMember deletes and updateGroupMember writes with
     * PUT.
     */
    public void queryGroupMember(String userId, String groupId,String memberUserId, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("groupId", groupId);
        params.put("memUserId", memberUserId);
        params.put("userid", userId);
        RequestParams requestParams = new RequestParams(params);
        String hmac=null;
        hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/group/" + groupId + "/member/" + memberUserId), requestParams, handler);
        logRequest("/v5/group/" + groupId + "/member/" + memberUserId, requestParams);
    }


    /**
     * Same parameter set and order as queryTaskStateTips, but POSTed to the receive path. nonce
     * and timestamp are drawn fresh per call, so two identical requests still sign different data.
     */
    public void receiveTask(String taskType,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap();
        params.put("appPlatform", CloudEnvironment.getAppPlatform());
        params.put("nonce", "" + (int) ((Math.random() * 9 + 1) * 100000));
        params.put("region", "CN");
        params.put("seq", "1");
        params.put("subTask", "0");
        params.put("taskType", taskType);
        params.put("timestamp", "" + System.currentTimeMillis());
        params.put("userid", UserManager.getInstance().getUser().geAccount());
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, UserManager.getInstance().getUser().getUserToken() + "&" + UserManager.getInstance().getUser().getUserTokenSecret()));
        String requestUrl = buildUrl("/urs/v8/task/receive");
        AntsLog.e("===", " taskReceive:" + requestUrl);
        client.post(requestUrl, requestParams, handler);
    }

    /**
     * Cancelling is a PUT with "cancel" set to "true". deleteShareInvite sends the same invitation
     * id to the same path with DELETE and no cancel flag.
     */
    public void cancelShareInvite(String userId, String invitationId,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("invitationid", invitationId);
        params.put("cancel", "true");
        RequestParams requestParams = new RequestParams(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        String url = buildSignedUrl("/v5/deviceshare/invite", requestParams);
        client.put(url,handler);
    }

    /**
     * Read counterpart of removeGroupDevice and updateGroupDeviceState. Path and signed parameters
     * carry the same two ids.
     */
    public void queryGroupDevice(String userId, String groupId,String devUid, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("groupId", groupId);
        params.put("devUid", devUid);
        params.put("userid", userId);
        String hmac = null;
        RequestParams requestParams = new RequestParams(params);
        hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/group/" + groupId + "/device/"+devUid), requestParams, handler);
        logRequest("/v5/group/" + groupId + "/device/"+devUid, requestParams);
    }

    /**
     * Signed with the current user's credentials; the account goes under "userId". addSleepConfig
     * POSTs to the sibling add path with an extra type.
     */
    public void querySleepConfig(String uid,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap();
        params.put("userId", UserManager.getInstance().getUser().geAccount());
        params.put("seq", "1");
        params.put("uid", uid);
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, UserManager.getInstance().getUser().getUserToken() + "&" + UserManager.getInstance().getUser().getUserTokenSecret()));
        String requestUrl = buildUrl("/devices/sleep/get");
        client.get(requestUrl, requestParams, handler);
        logRequest("/devices/sleep/get", requestParams);
    }

    /**
     * No body: buildSignedUrl folds the hmac into the URL passed to client.delete.
     */
    public void deleteShareInvite(String userId, String invitationId,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("invitationid", invitationId);
        RequestParams requestParams = new RequestParams(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        String url = buildSignedUrl("/v5/deviceshare/invite", requestParams);
        client.delete(url,handler);
    }

    /**
     * branch is concatenated unchanged into the path. The user id key here is "user_id" with an
     * underscore, unlike the "userid" used elsewhere.
     */
    public void queryFirmwareBranch(String branch, String user_id, String firmwareVersion,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("user_id", user_id);
        params.put("seq", "1");
        params.put("firm_version", firmwareVersion);
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, token + "&" + tokenSecret));
        buildSignedUrl("/v5/devices/model_infos/"+branch+"/firmware_branch",requestParams);
        client.get(buildUrl("/v5/devices/model_infos/"+branch+"/firmware_branch"),requestParams, handler);
    }

    /**
     * Alphabetical insertion again ("uid" sorts before "userid"). Unlike the task methods there is
     * no nonce or timestamp, so identical calls sign identical data.
     */
    public void queryBreatheTrend(String uid,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap();
        params.put("appPlatform", CloudEnvironment.getAppPlatform());
        params.put("region", "CN");
        params.put("seq", "1");
        params.put("uid", uid);
        params.put("userid", UserManager.getInstance().getUser().geAccount());
        AntsLog.e("===", "===" + params.toString());
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, UserManager.getInstance().getUser().getUserToken() + "&" + UserManager.getInstance().getUser().getUserTokenSecret()));
        String requestUrl = buildUrl("/bs/v8/baby/breathe/info/trend");
        AntsLog.e("===", " url:" + requestUrl);
        client.get(requestUrl, requestParams, handler);
    }

    /**
     * POST with no body. All parameters travel in the URL from buildSignedUrl.
     */
    public void queryShareRecord(String userId,String uid, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("uid",uid);
        RequestParams requestParams = new RequestParams(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        String url = buildSignedUrl("/v5/deviceshare/record", requestParams);
        client.post(url, handler);
    }

    /**
     * Uses a TreeMap, so keys reach signParams sorted by name whatever order they are put in. The
     * bindName argument is stored as "bindChannel" and deviceId as "bindName".
     */
    public void bindPush(String bindName, String deviceId, String appVersionCode,AsyncHttpResponseHandler handler) {
        final User user = UserManager.getInstance().getUser();
        TreeMap<String, String> params = new TreeMap<>();
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance();
        // The app-install id is read from preferences. On first use, or when the stored value is
        // empty, a random UUID is created and saved, so later calls reuse the same mobileId.
        String appUuid = preferenceHelper.getString("deviceAndroidUuid","");
        if (TextUtils.isEmpty(appUuid)){
            appUuid = UUID.randomUUID().toString();
            PreferenceHelper.getInstance().putString("deviceAndroidUuid",appUuid);
        }


        // TextUtils.isEmpty treats null and "" alike, so a missing Build.PRODUCT becomes ""
        // instead of null in the signed map.
        params.put("appDeviceOs",TextUtils.isEmpty(Build.PRODUCT) ? "" : Build.PRODUCT);
        params.put("appPlatform",CloudEnvironment.getAppPlatform());
        params.put("appType","0");
        params.put("appVersion",appVersionCode);
        params.put("bindChannel",bindName);
        params.put("bindName",deviceId);
        params.put("bindType",String.valueOf(1));
        params.put("checkPath","/push/bind");
        params.put("method","POST");
        params.put("mobileId",appUuid);
        params.put("newApiSign","true");
        // registerId is the fixed string "delete". Together with checkPath, method, newApiSign and
        // status "1", these constants are part of the signed data, so changing any one changes the
        // signature.
        params.put("registerId","delete");
        params.put("seq","1");
        String serverRegion = RegionConfig.getSelectedServer();
        // "SEA" is sent as "SG"; any other selected server passes through unchanged. For example,
        // "SEA" gives "SG", while "US" stays "US".
        params.put("serverRegion","SEA".equals(serverRegion) ? "SG" : serverRegion);
        params.put("status","1");
        params.put("systemType",TextUtils.isEmpty(Build.BRAND) ? "" : Build.BRAND);
        params.put("userid", user.getUserAccount());
        String hmac = signParams(params, user.getUserToken() + "&" + user.getUserTokenSecret());
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", hmac);
        String requestUrl = buildUrl("/push/bind");
        AntsLog.E("request url = " + requestUrl);
        client.post(requestUrl, requestParams, handler);

    }

    /**
     * ids is sent as one string exactly as given; no splitting or joining happens here. The POST
     * carries requestParams with the hmac.
     */
    public void deleteAskUser(String ids,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap();
        params.put("appPlatform", CloudEnvironment.getAppPlatform());
        params.put("ids", ids);
        params.put("region", "CN");
        params.put("seq", "1");
        params.put("userid", UserManager.getInstance().getUser().getUserAccount());
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, UserManager.getInstance().getUser().getUserToken() + "&" + UserManager.getInstance().getUser().getUserTokenSecret()));
        String requestUrl = buildUrl("/faq/v8/ask/user/delete");
        AntsLog.e("===", "=客服反馈问题url=" + requestUrl);
        client.post(requestUrl, requestParams, handler);
    }

    /**
     * POST with no body to a path ending in latest; parameters are only in the signed URL.
     */
    public void queryLatestMemoMotions(String userId, String uid, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("uid", uid);
        RequestParams requestParams = new RequestParams(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        String url = buildSignedUrl("/v5/cloud/memomotions/latest", requestParams);
        client.post(url,handler);
    }

    /**
     * No signParams call and no "seq", so this request carries no hmac. appPlatform is always the
     * literal "1".
     */
    public void queryAppVersion(String appId, String appCode,String appPlatform,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("appId",appId);
        params.put("appCode",appCode);
        params.put("appPlatform","1");
        RequestParams requestParams = new RequestParams(params);
        client.get(buildUrl("/vmanager/app/version"), requestParams, handler);
        logRequest("/vmanager/app/version",requestParams);
    }

    /**
     * Fetches replies for one question id. The FAQ methods share the alphabetical key order and
     * the fixed "CN" region.
     */
    public void queryReplayUser(String id,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap();
        params.put("appPlatform", CloudEnvironment.getAppPlatform());
        params.put("id", id);
        params.put("region", "CN");
        params.put("seq", "1");
        params.put("userid", UserManager.getInstance().getUser().getUserAccount());
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, UserManager.getInstance().getUser().getUserToken() + "&" + UserManager.getInstance().getUser().getUserTokenSecret()));
        String requestUrl = buildUrl("/faq/v8/ask/replay/user");
        AntsLog.e("===", " getAskUserList:" + requestUrl);
        client.get(requestUrl, requestParams, handler);
    }


    /**
     * DELETE counterpart of updateMemoMotionState. memoIds is both a path segment and a signed
     * parameter, and the URL is the only carrier.
     */
    public void deleteMemoMotion(String userId, String memoIds, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("memoIds", memoIds);
        RequestParams requestParams = new RequestParams(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        String addMemoMotionRequestUrl = buildSignedUrl("/v5/cloud/memomotion/" + memoIds, requestParams);
        client.delete(addMemoMotionRequestUrl,handler);
    }

    /**
     * POST marking a question, given by its id, as updated. The map is logged before signing.
     */
    public void updateAskState(String askuserId,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap();
        params.put("appPlatform", CloudEnvironment.getAppPlatform());
        params.put("id", askuserId);
        params.put("region", "CN");
        params.put("seq", "1");
        params.put("userid", UserManager.getInstance().getUser().getUserAccount());
        AntsLog.e("===", "===" + params.toString());
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, UserManager.getInstance().getUser().getUserToken() + "&" + UserManager.getInstance().getUser().getUserTokenSecret()));
        String requestUrl = buildUrl("/faq/v8/ask/update");
        AntsLog.e("===", " askUpdateState:" + requestUrl);
        client.post(requestUrl, requestParams, handler);
    }

    /**
     * The bind key is sent as "did". A millisecond timestamp is added, then removeEmptyValues runs
     * before signing, so the signature covers the map that call returns.
     */
    public void checkBindKey(String bindKey, String userId, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("did", bindKey);
        params.put("userid", userId);
        String timestamp = "" + System.currentTimeMillis();
        params.put("timestamp", timestamp);
        params = removeEmptyValues(params);
        RequestParams requestParams = new RequestParams(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/cut/check_bindkey"), requestParams, handler);
        logRequest("/v5/cut/check_bindkey",requestParams);
    }

    /**
     * The value logged is the full URL from buildUrl, not the bare path that most other methods
     * pass to logRequest.
     */
    public void queryGroupDevices(String userId, String groupId,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("groupId", groupId);
        params.put("userid", userId);
        RequestParams requestParams = new RequestParams(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        String path = buildUrl("/v5/group/" + groupId + "/devices");
        client.get(path,requestParams,handler);
        logRequest(path,requestParams);
    }

    /**
     * POST with form parameters. The group name is part of the signed data.
     */
    public void createGroup(String userId, String groupName,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("groupName", groupName);
        RequestParams requestParams = new RequestParams(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        client.post(buildUrl("/v5/group"),requestParams,handler);
        logRequest("/v5/group",requestParams);
    }

    /**
     * DELETE with groupId in both the path and the parameters. queryGroup, queryGroupAuth and
     * queryGroupMembers read from the same base path.
     */
    public void deleteGroup(String userId, String groupId,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("groupId", groupId);
        params.put("userid", userId);
        String hmac=null;
        hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        client.delete(buildUrl("/v5/group/" + groupId),requestParams,handler);
        logRequest("/v5/group/" + groupId,requestParams);
    }

    /**
     * Path and log value are both the full built URL, as in queryGroupDevices.
     */
    public void queryGroup(String userId, String groupId,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("groupId", groupId);
        params.put("userid", userId);
        RequestParams requestParams = new RequestParams(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        String path = buildUrl("/v5/group/" + groupId);
        client.get(path,requestParams,handler);
        logRequest(path, requestParams);
    }

    /**
     * Reads the group's certification state. submitGroupAuth writes it with PUT on the same path.
     */
    public void queryGroupAuth(String userId, String groupId,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("groupId", groupId);
        params.put("userid", userId);
        RequestParams requestParams = new RequestParams(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        String path = buildUrl("/v5/group/" + groupId + "/auth");
        client.get(path,requestParams,handler);
        logRequest(path, requestParams);
    }

    /**
     * Lists members. A single member is read through queryGroupMember.
     */
    public void queryGroupMembers(String userId, String groupId,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("groupId", groupId);
        params.put("userid", userId);
        RequestParams requestParams = new RequestParams(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/group/" + groupId + "/members"),requestParams,handler);
        logRequest("/v5/group/" + groupId + "/members",requestParams);
    }

    /**
     * The third-party access token is sent as "accesstoken" in the query string and covered by the
     * signature.
     */
    public void authYoupinToken(String userId, String accessToken,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("accesstoken",accessToken);
        String hmac = null;
        hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/auth/youpin_token"), requestParams, handler);
        logRequest("/v5/auth/youpin_token", requestParams);
    }

    /**
     * Read half of the online-state push setting. updateOnlineStatePushProp writes it with PUT.
     */
    public void queryOnlineStatePushProp(String userId, String uid,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("uid",uid);
        String hmac = null;
        hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/alert/online_state_push_prop"), requestParams, handler);
        logRequest("/v5/alert/online_state_push_prop", requestParams);
    }


    /**
     * Unsigned and not logged. platform is fixed to "android".
     */
    public void queryAppUpdate(String appId, String appCode, final AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("appId", appId);
        params.put("platform", "android");
        params.put("code", appCode);
        RequestParams requestParams = new RequestParams(params);
        client.get(buildUrl("/app/version"), requestParams, handler);
    }

    /**
     * TreeMap sorts the keys (seq, uid, userid), which is also their insertion order, so swapping
     * to a LinkedHashMap would not change what is signed.
     */
    public void query4gCard(String userId, String uid, AsyncHttpResponseHandler handler) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("seq", "1");
        params.put("uid",uid);
        params.put("userid",userId);
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, token + "&" + tokenSecret));
        client.get(buildUrl("/vas/v8/4g/card"), requestParams, handler);
        logRequest("/vas/v8/4g/card",requestParams);
    }

    /**
     * Identical to query4gCard except for the path suffix "card2".
     */
    public void query4gCard2(String userId, String uid, AsyncHttpResponseHandler handler) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("seq", "1");
        params.put("uid",uid);
        params.put("userid",userId);
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, token + "&" + tokenSecret));
        client.get(buildUrl("/vas/v8/4g/card2"), requestParams, handler);
        logRequest("/vas/v8/4g/card2",requestParams);
    }

    /**
     * Sends nothing. It returns the signed URL built from the delivery details, and the caller
     * must issue the request. The name, mobile and address travel in that URL's query string.
     */
    public String submitAwardResult(String userId, String actResultId, String deliveryName, String deliveryMobile, String deliveryAddress) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("actResultId",actResultId);
        params.put("deliveryName", deliveryName);
        params.put("deliveryMobile", deliveryMobile);
        params.put("deliveryAddress",deliveryAddress);
        RequestParams requestParams = new RequestParams(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        String path = buildSignedUrl("/v5/activity/awards/result",requestParams);
        return path;
    }

    /**
     * limit and page are ints turned into strings by concatenation. For example, limit 20 and page
     * 1 become "20" and "1".
     */
    public void queryAskUserList(int limit, int page, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap();
        params.put("appPlatform", CloudEnvironment.getAppPlatform());
        params.put("limit", limit+"");
        params.put("page", page +"");
        params.put("region", "CN");
        params.put("seq", "1");
        params.put("userid", UserManager.getInstance().getUser().getUserAccount());
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, UserManager.getInstance().getUser().getUserToken() + "&" + UserManager.getInstance().getUser().getUserTokenSecret()));
        String requestUrl = buildUrl("/faq/v8/ask/user/list");
        AntsLog.e("===", " getAskUserList:" + requestUrl);
        client.get(requestUrl, requestParams, handler);
    }

    /**
     * each is sent as "id" and replayUserId as "question". region comes from the user object
     * instead of the fixed "CN" used by the other FAQ calls, and country and language come from
     * RegionConfig.
     */
    public void queryQuestionList(int each, String replayUserId, AsyncHttpResponseHandler handler) {
        User user = UserManager.getInstance().getUser();
        LinkedHashMap<String, String> params = new LinkedHashMap();
        params.put("appPlatform", CloudEnvironment.getAppPlatform());
        params.put("country", RegionConfig.getSelectedCountry());
        params.put("id", String.valueOf(each));
        params.put("language", RegionConfig.resolveLocaleTag());
        params.put("question", replayUserId);
        params.put("region", user.getRegion());
        params.put("seq", "1");
        params.put("userid", user.getUserAccount());
        AntsLog.e("===", "=getQuestionList==" + params.toString());
        AntsLog.e("===", "=url=" + buildUrl("/faq/v8/aq/list"));
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, user.getUserToken() + "&" + user.getUserTokenSecret()));
        client.get(buildUrl("/faq/v8/aq/list"), requestParams, handler);
        logRequest("/faq/v8/aq/list",requestParams);
    }


    /**
     * type is turned into a string with String.valueOf. The POST is signed with the current user's
     * token pair.
     */
    public void addSleepConfig(String uid, int type,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap();
        params.put("userId", UserManager.getInstance().getUser().geAccount());
        params.put("seq", "1");
        params.put("uid", uid);
        params.put("type", String.valueOf(type));
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, UserManager.getInstance().getUser().getUserToken() + "&" + UserManager.getInstance().getUser().getUserTokenSecret()));
        String requestUrl = buildUrl("/devices/sleep/add");
        client.post(requestUrl, requestParams, handler);
        logRequest("/devices/sleep/add",requestParams);
    }

    /**
     * seq is "0" here, not "1". type and sub_type are sent as empty strings, and no
     * removeEmptyValues call runs, so they stay in the signed data. after and before become "from"
     * and "to" as decimal strings.
     */
    public void queryAlertDeleteList(String userId, long after,long before,int items,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "0");
        params.put("userid", userId);
        params.put("type", "");
        params.put("sub_type", "");
        params.put("from", String.valueOf(after));
        params.put("to", String.valueOf(before));
        params.put("limit", String.valueOf(items));
        RequestParams requestParams = new RequestParams(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.put("hmac", hmac);
        client.get(buildUrl("/v5/alert/del_list"), requestParams, handler);
        logRequest("/v5/alert/del_list",requestParams);
    }



    public void setDeviceRestart(String did,RestartInfo restartInfo,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("seq", "1");
        params.put("userid", UserManager.getInstance().getUser().geAccount());
        params.put("did", did);
        params.put("type",restartInfo.type + "");
        // Only type 2 adds restartTime and repeatCycle. Any other type sends just seq, userid, did
        // and type.
        if(restartInfo.type==2) {
            params.put("restartTime",restartInfo.restartTime);
            params.put("repeatCycle", restartInfo.repeatCycle);
        }
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, UserManager.getInstance().getUser().getUserToken() + "&" + UserManager.getInstance().getUser().getUserTokenSecret()));
        String requestUrl = buildUrl("/device/restart/set");
        client.get(requestUrl, requestParams, handler);
        logRequest("/device/restart/set",requestParams);
    }

    /**
     * deviceServerInfo and its appParam are dereferenced directly, so a null for either throws
     * NullPointerException. appParam is sent as its toString() form.
     */
    public void queryDeviceInfo(String userId, DeviceServerInfo deviceServerInfo,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("uid", deviceServerInfo.uid);
        params.put("timezone", deviceServerInfo.timezone);
        params.put("language",deviceServerInfo.language);
        params.put("app_param",deviceServerInfo.appParam.toString());
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, token + "&" + tokenSecret));
        String requestUrl = buildSignedUrl("/v5/devices/deviceinfo", requestParams);
        client.put(requestUrl,handler);
    }

    /**
     * order is an int sent as its decimal string. The id key is absent because the server assigns
     * it; updateContact and deleteContact send it.
     */
    public void addContact(String userId, ContactInfo contactInfo,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("name", contactInfo.name);
        params.put("information", contactInfo.information);
        params.put("order", String.valueOf(contactInfo.order));
        String hmac = null;
        hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        client.post(buildUrl("/v5/users/contact"), requestParams, handler);
        logRequest("/v5/users/contact", requestParams);
    }

    /**
     * needPush is concatenated to a string, so 1 becomes "1". The PUT carries its parameters only
     * in the signed URL.
     */
    public void updateOnlineStatePushProp(String userId, String uid, int needPush,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("uid", uid);
        params.put("flag", needPush+"");
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, token + "&" + tokenSecret));
        String url = buildSignedUrl("/v5/alert/online_state_push_prop", requestParams);
        client.put(url,handler);
    }


    /**
     * account goes under "userid" and uid under "search_phrase". The longs and ints become decimal
     * strings before signing.
     */
    public void searchLoginInfos(String account, String uid,long from,long to,int start,int limit,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("seq", "1");
        params.put("userid", account);
        params.put("search_phrase",uid);
        params.put("start_time",from+"");
        params.put("end_time",to+"");
        params.put("start",start+"");
        params.put("row_count",limit+"");
        RequestParams requestParams = new RequestParams(params);
        String hmac = null;
        hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);

        // Added after the hmac was computed, so "sort[loginTime]" is sent but is not in the map
        // that signParams covered.
        requestParams.add("sort[loginTime]", "desc");
        client.get(buildUrl("/v5/users/loginInfos/search"), requestParams, handler);
        logRequest("/v5/users/loginInfos/search", requestParams);
    }


    /**
     * Keys are inserted in alphabetical order (end_time through userid). pic_expired_time is sent
     * as "expire", and the pin code is part of the signed data.
     */
    public void queryCloudImages(String userid, String uid, long pic_expired_time,long start_time,long end_time,String pinCode, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("end_time", end_time+"");
        params.put("expire",pic_expired_time+"");
        params.put("pincode", pinCode);
        params.put("seq", "1");
        params.put("start_time", start_time+"");
        params.put("uid", uid);
        params.put("userid",userid);
        String hmac = null;
        hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/vas/v8/cloud/images"), requestParams, handler);
        logRequest("/vas/v8/cloud/images", requestParams);
    }

    /**
     * DELETE on the same path queryCloudVideos reads. The time range limits what is removed.
     */
    public void deleteCloudVideos(String account, String uid,long startTime,long endTime, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", account);
        params.put("uid", uid);
        params.put("start_time", startTime+"");
        params.put("end_time",endTime+"");
        String hmac = null;
        RequestParams requestParams = new RequestParams(params);
        hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        client.delete(buildUrl("/v5/cloud/videos"), requestParams, handler);
        logRequest("/v5/cloud/videos", requestParams);
    }

    /**
     * GET with the device pin code in the query string. The time bounds become decimal strings.
     */
    public void queryCloudVideos(String account,String uid,  long startTime, long endTime, String pinCode, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", account);
        params.put("uid", uid);
        params.put("start_time", startTime+"");
        params.put("end_time",endTime+"");
        params.put("pincode", pinCode);
        RequestParams requestParams = new RequestParams(params);
        String hmac = null;
        hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/cloud/videos"), requestParams, handler);
        logRequest("/v5/cloud/videos", requestParams);
    }

    /**
     * state is an int, so "devState" is never empty before removeEmptyValues runs. name and the
     * ids depend on the caller. groupId and devUid also form the path.
     */
    public void updateGroupDeviceState(String userId, String groupId,String devUid,String name,final int state, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("groupId", groupId);
        params.put("devUid", devUid);
        params.put("userid", userId);
        params.put("devName", name);
        params.put("devState", state + "");
        params = removeEmptyValues(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        String url = buildSignedUrl("/v5/group/" + groupId + "/device/" + devUid,requestParams);
        client.put(url,handler);
    }

    /**
     * accessRight, type, uid and userid are always sent. The PUT-free POST has no body, so all
     * parameters travel in the signed URL.
     */
    public void sendShareMessage(String accessRight, String userId,String uid,String language,String region,int type, String shareToId, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid",userId);
        params.put("uid", uid);
        // TextUtils.isEmpty covers both null and "", so language, region and share_to_id are
        // omitted from the signed map in either case.
        if (!TextUtils.isEmpty(language)){
            params.put("language",language);
        }
        if (!TextUtils.isEmpty(region)){
            params.put("region",region);
        }
        params.put("type",type + "");
        if (!TextUtils.isEmpty(shareToId)) {
            params.put("share_to_id", shareToId);
        }
        params.put("right",accessRight);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", signParams(params, token + "&" + tokenSecret));
        String requestUrl = buildSignedUrl("/v5/deviceshare/invite", requestParams);
        // The log line includes every parameter value and the full signed URL.
        AntsLog.e("sendDeviceShareMessage","==请求参数="+params.toString() + "==requestUrl=" + requestUrl);
        client.post(requestUrl, handler);
    }

    /**
     * Argument-to-key mapping is not one-to-one by name: pushInterval goes to "pushrate",
     * daySelector to "pushinterval" as a decimal string, and timeZone to "timeperiods".
     */
    public void updatePushProp(String uid, String account, String shouldPush,
                               String shouldVideoPush, String shouldAudioPush, String pushInterval,
                               String shouldUpload, String startTimePeriod, String endTimePeriod, int daySelector, String timeZone, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", account);
        params.put("uid",uid);
        params.put("pushflag",shouldPush);
        params.put("pushflagvideo",shouldVideoPush);
        params.put("pushflagaudio",shouldAudioPush);
        params.put("pushrate",pushInterval);
        params.put("uploadflag",shouldUpload);
        params.put("starttime",startTimePeriod);
        params.put("endtime",endTimePeriod);
        params.put("pushinterval",String.valueOf(daySelector));
        params.put("timeperiods",timeZone);
        // Runs after all eleven puts, so the signature covers only what removeEmptyValues returns.
        params = removeEmptyValues(params);
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, token + "&" + tokenSecret));
        String requestUrl = buildSignedUrl("/v5/alert/push_prop", requestParams);
        client.put(requestUrl, handler);
    }

    public void queryOrders(String userId, String uid, String from, String to,boolean isTimeCard, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("uid", uid);
        params.put("start_from", from);
        params.put("end_to", to);
        //查询时光卡时传入paymentType=2
        if(isTimeCard){
            params.put("paymenttype", "2");
        }
        // Runs after the optional paymenttype, so that entry is filtered and signed along with the
        // rest.
        params = removeEmptyValues(params);
        String hmac = null;
        hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        String path = buildUrl("/v5/orderpayment/orders");
        client.get(path, requestParams, handler);
        logRequest("/v5/orderpayment/orders", requestParams);
    }

    /**
     * PUT with no body. The order code and optional paymenttype travel only in the signed URL.
     */
    public void cancelOrder(String userId, String uid, String orderId, boolean isTimeCard, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("uid", uid);
        params.put("ordercode", orderId);
        //取消时光卡时传入paymentType=2
        if(isTimeCard){
            params.put("paymenttype", "2");
        }
        params = removeEmptyValues(params);
        String hmac = null;
        hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        String path = buildSignedUrl("/v5/orderpayment/order/cancel",requestParams);
        client.put(path, handler);
    }

    public void queryDevicesInfo(String account, List<String> deviceIds,AsyncHttpResponseHandler handler) {
        // A null list returns before any request, so the handler is never called. Callers must not
        // wait on it in that case.
        if (deviceIds == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        // Joins the ids with commas and no trailing comma. For example, ["a","b","c"] gives
        // "a,b,c", and an empty list gives "" as uids.
        for (int i = 0; i < deviceIds.size(); i++) {
            builder.append(deviceIds.get(i));
            if (i < deviceIds.size() - 1) {
                builder.append(",");
            }
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("seq", "1");
        params.put("userid", account);
        params.put("uids", builder.toString());
        String hmac = null;
        hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/devices/deviceinfo"), requestParams, handler);
        logRequest("/v5/devices/deviceinfo", requestParams);
    }

    /**
     * accept becomes "true" or "false" by string concatenation. The share token is signed and sent
     * in the URL.
     */
    public void acceptShare(String userId, boolean accept, String shareToken,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("share_token", shareToken);
        params.put("accept", accept+"");
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", signParams(params, token + "&" + tokenSecret));
        String requestUrl = buildSignedUrl("/v5/deviceshare/accept", requestParams);
        client.put(requestUrl,handler);
    }

    /**
     * Both booleans are sent as "true" or "false", so the caller picks owned groups, joined groups
     * or both.
     */
    public void queryGroups(String userId, boolean isOwner,boolean isMember, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("isOwner",isOwner + "");
        params.put("isMember",isMember +"");
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", signParams(params, token + "&" + tokenSecret));
        client.get(buildUrl("/v5/groups"),requestParams,handler);
        logRequest("/v5/groups",requestParams);
    }

    /**
     * isPhoto selects fileType "1" for photos and "2" otherwise. String.valueOf on a null
     * serverType yields the four-letter string "null", which is then signed.
     */
    public void upLoadFile(boolean isPhoto,String serverType, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String,String> params = new LinkedHashMap();
        params.put("fileType",isPhoto ? "1" : "2");
        AntsLog.e("===","=isPhoto==" + isPhoto);
        params.put("seq", "1");
        params.put("serviceType", String.valueOf(serverType));
        params.put("userid",UserManager.getInstance().getUser().getUserAccount());
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, UserManager.getInstance().getUser().getUserToken() + "&" + UserManager.getInstance().getUser().getUserTokenSecret()));
        String requestUrl = buildUrl("/vas/v8/file/getUploadAddress");
        AntsLog.e("===", " upLoadFile:" + requestUrl);
        client.get(requestUrl, requestParams, handler);
    }

    /**
     * Like addContact but with the contact id, sent by PUT with parameters only in the signed URL.
     */
    public void updateContact(String userId, ContactInfo contactInfo,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("id", contactInfo.id);
        params.put("name", contactInfo.name);
        params.put("information", contactInfo.information);
        params.put("order", String.valueOf(contactInfo.order));
        String hmac = null;
        hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        String requestUrl =buildSignedUrl("/v5/users/contact",requestParams);
        client.put(requestUrl, handler);
    }

    /**
     * The UTC bounds are sent as decimal strings under start_time and end_time.
     */
    public void queryVideoQuickView(String account, String uid, long fromUtc, long toUtc, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("seq", "1");
        params.put("userid", account);
        params.put("uid", uid);
        params.put("start_time", fromUtc+"");
        params.put("end_time", toUtc+"");
        String hmac = null;
        hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/cloud/videos/quickview"), requestParams, handler);
        logRequest("/v5/cloud/videos/quickview", requestParams);
    }


    /**
     * All seven values pass through removeEmptyValues before signing. The POST has no body, so the
     * order data is only in the signed URL.
     */
    public void generateOrder(String userId, String uid, String productId, String productCurrency, String paymentType,
                              String password, String couponcode, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("uid", uid);
        params.put("productid", productId);
        params.put("currency", productCurrency);
        params.put("paymenttype",paymentType);
        params.put("password",password);
        params.put("couponcode", couponcode);
        params = removeEmptyValues(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        String path = buildSignedUrl("/v5/orderpayment/order/generate",requestParams);
        client.post(path, handler);
    }

    /**
     * Sends nothing and returns the URL. It is built with the HTTP library's getUrlWithQueryString
     * instead of buildSignedUrl, with true requesting URL encoding.
     */
    public String allocateAward(String userId, String activityId) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("activityId",activityId);
        RequestParams requestParams = new RequestParams(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        String url = AsyncHttpClient.getUrlWithQueryString(true,buildUrl("/v5/activity/awards/allocate"), requestParams);
        return url;
    }

    /**
     * Only the contact id is needed; other ContactInfo fields are ignored. A null contactInfo
     * throws NullPointerException.
     */
    public void deleteContact(String userId, ContactInfo contactInfo,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("id", contactInfo.id);
        String hmac = null;
        hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        client.delete(buildUrl("/v5/users/contact"), requestParams, handler);
        logRequest("/v5/users/contact",requestParams);
    }

    /**
     * No signParams call: this runs before a token exists. code is fixed to "9", email is added
     * only when non-empty, and the device brand, model and "Android "-prefixed release are always
     * sent.
     */
    public void loginWithAuth(String loginType, String unionId, String name, String imgUrl,String accessToken, String refreshToken,
                              String expiresIn, String deviceRegistrableKey,String deviceRegistrableValue,String email, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("seq", "1");
        params.put("code", "9");
        params.put("name", name);
        params.put("type", loginType);
        params.put("img", imgUrl);
        params.put("token", accessToken);
        params.put("reftoken", refreshToken);
        params.put("expires", expiresIn);
        params.put("key", deviceRegistrableKey);
        params.put("value", deviceRegistrableValue);
        if (!TextUtils.isEmpty(email)) {
            params.put("email", email);
        }
        params.put("dev_name", Build.BRAND);
        params.put("dev_type", Build.MODEL);
        params.put("dev_os_version", "Android " + Build.VERSION.RELEASE);
        RequestParams requestParams = new RequestParams(params);
        // only the keys are logged, the values hold the access tokens
        Log.i("TAG", "========MAP========: "+params.keySet().toString());
        client.get(buildUrl("/v2/auth/login"), requestParams, handler);
        logRequest("/v2/auth/login", requestParams);
    }

    /**
     * couponcode and skuid are among the values passed through removeEmptyValues before signing.
     * totalfee is sent exactly as the caller formats it.
     */
    public void createAlipayInfo(String userId, String orderCode, String couponCode,String skuId, String productName, String description, String price, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("ordercode", orderCode);
        params.put("productname", productName);
        params.put("productdescription", description);
        params.put("couponcode",couponCode);
        params.put("skuid",skuId);
        params.put("totalfee", price);
        params = removeEmptyValues(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/orderpayment/alipayinfo"), requestParams, handler);
        logRequest("/v5/orderpayment/alipayinfo", requestParams);
    }

    /**
     * All paging and filter values are strings, so the caller formats them. removeEmptyValues runs
     * before signing.
     */
    public void queryMemoMotions(String userId, String uid, String startTime, String endTime, String states,String start,String limit,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("uid", uid);
        params.put("start_time", startTime);
        params.put("end_time", endTime);
        params.put("states", states);
        params.put("start", start);
        params.put("limit", limit);
        params = removeEmptyValues(params);
        RequestParams requestParams = new RequestParams(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/cloud/memomotions"), requestParams, handler);
        logRequest("/v5/cloud/memomotions", requestParams);
    }

    /**
     * POST with form parameters to the group's member path. userName is sent as "memNickName" and
     * alias as "memMemo".
     */
    public void addGroupMember(String userId, String groupId,String memberUserId, String userName, String alias,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("groupId", groupId);
        params.put("userid", userId);
        params.put("memUserId",memberUserId);
        params.put("memNickName", userName);
        params.put("memMemo", alias);
        RequestParams requestParams = new RequestParams(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        client.post(buildUrl("/v5/group/"+groupId+"/member"), requestParams, handler);
        logRequest("/v5/group/"+groupId+"/member", requestParams);
    }

    /**
     * classGroup is sent as "className". The contact fields go through removeEmptyValues before
     * signing, and the PUT carries them only in the URL.
     */
    public void submitGroupAuth(String userId,String groupId, String orgName, String orgLicenseNo, String classGroup,
                                String calssBasicName, String classBasicPhone, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("groupId", groupId);
        params.put("userid", userId);
        params.put("orgName", orgName);
        params.put("orgLicenseNo", orgLicenseNo);
        params.put("className",classGroup);
        params.put("classContactName", calssBasicName);
        params.put("classContactPhone", classBasicPhone);
        params = removeEmptyValues(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        String path = buildSignedUrl("/v5/group/"+groupId+"/auth",requestParams);
        client.put(path, handler);
    }

    /**
     * Like bindPush, it uses a TreeMap and the stored or newly created mobileId. Here hostId
     * becomes "bindName", and "bindType" stays the fixed "1".
     */
    public void bindPushV8(String bindName, String deviceId, String hostId, String appVersionCode, String bindType,AsyncHttpResponseHandler handler) {
        final User user = UserManager.getInstance().getUser();
        TreeMap<String, String> params = new TreeMap<>();
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance();
        String appUuid = preferenceHelper.getString("deviceAndroidUuid","");
        if (TextUtils.isEmpty(appUuid)){
            appUuid = UUID.randomUUID().toString();
            PreferenceHelper.getInstance().putString("deviceAndroidUuid",appUuid);
        }

        params.put("appDeviceOs",TextUtils.isEmpty(Build.PRODUCT) ? "" : Build.PRODUCT);
        params.put("appPlatform",CloudEnvironment.getAppPlatform());
        params.put("appType","0");
        params.put("appVersion",appVersionCode);
        params.put("bindChannel",bindName);
        params.put("bindName",hostId);
        params.put("bindType",String.valueOf(1));
        // An empty or null deviceId becomes "", so the key is always present in the signed map.
        params.put("registerId",TextUtils.isEmpty(deviceId) ? "" : deviceId);
        params.put("mobileId",appUuid);
        params.put("seq","1");
        String serverRegion = RegionConfig.getSelectedServer();
        params.put("serverRegion","SEA".equals(serverRegion) ? "SG" : serverRegion);
        // The bindType argument is stored under "status", so the caller's value sets that field.
        params.put("status",bindType);
        params.put("systemType",TextUtils.isEmpty(Build.BRAND) ? "" : Build.BRAND);
        params.put("userid", user.getUserAccount());

        String hmac = signParams(params, user.getUserToken() + "&" + user.getUserTokenSecret());
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", hmac);

        String requestUrl = buildUrl("/push/v8/bind");
        AntsLog.E("request url = " + requestUrl);
        client.post(requestUrl, requestParams, handler);
    }

    /**
     * Mirrors createAlipayInfo without productdescription. The POST has no body, and the URL is
     * logged at debug level.
     */
    public void createWeixinPrepay(String userId, String orderCode, String couponCode,String skuId, String productName, String price, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("ordercode", orderCode);
        params.put("productname", productName);
        params.put("skuid",skuId);
        params.put("couponcode",couponCode);
        params.put("totalfee", price);
        params = removeEmptyValues(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        String path = buildSignedUrl("/v5/orderpayment/weixin/prepay", requestParams);
        AntsLog.d("url", path);
        client.post(path, handler);

    }

    public void replyAskUser(String orderId, String content, String images, String result, String serverType,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap();
        params.put("appPlatform", CloudEnvironment.getAppPlatform());
        params.put("content", content);
        params.put("id", orderId);
        params.put("region", "CN");
        // resources is added only when images is non-empty. Its position keeps the alphabetical
        // key order ("region" before "resources" before "seq").
        if (!TextUtils.isEmpty(images)) {
            params.put("resources", images);
        }
        params.put("seq", "1");
        params.put("solveButton", result);
        params.put("type", serverType);
        params.put("userid", UserManager.getInstance().getUser().getUserAccount());
        AntsLog.e("===", "用户回复:" + params.toString());
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, UserManager.getInstance().getUser().getUserToken() + "&" + UserManager.getInstance().getUser().getUserTokenSecret()));
        String requestUrl = buildUrl("/faq/v8/ask/reply");
        AntsLog.e("===", " 用户回复:" + requestUrl);
        client.post(requestUrl, requestParams, handler);
    }

    /**
     * shareType is sent as "memType" and memberDeviceStatus as "memState". put receives both the
     * signed URL and requestParams.
     */
    public void updateGroupMember(String userId, String groupId, String memberId, String userName,String shareType, String memberDeviceStatus, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("groupId", groupId);
        params.put("memUserId", memberId);
        params.put("userid", userId);
        params.put("memNickName", userName);
        params.put("memType", shareType);
        params.put("memState", memberDeviceStatus);
        RequestParams requestParams = new RequestParams(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        String path = buildSignedUrl("/v5/group/"+groupId+"/member/"+memberId,requestParams);
        client.put(path, requestParams,handler);
        logRequest("/v5/group/"+groupId+"/member/"+memberId, requestParams);
    }

    /**
     * 查询活动
     */
    public void queryLatestActivity(AsyncHttpResponseHandler handler){
        // Unsigned GET with only limit "1". No user id is sent.
        RequestParams requestParams = new RequestParams();
        requestParams.add("limit","1");
        client.get(buildUrl("/v5/activity/latest"),requestParams,handler);
        logRequest("/v5/activity/latest",requestParams);
    }

    public void queryDeviceModelInfos(AsyncHttpResponseHandler handler) {
        // null is passed as the parameters, so the request has no query string and no signature.
        client.get(buildUrl("/v5/devices/model_infos"),null,handler);
    }

    /**
     * flag is fixed to "newUser". The account is read from UserManager twice, once for the log and
     * once for the map.
     */
    public void queryNearlySevenDay(AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap();
        params.put("appPlatform", CloudEnvironment.getAppPlatform());
        params.put("flag", "newUser");
        params.put("seq", "1");
        AntsLog.e("===", "=id=" + UserManager.getInstance().getUser().getUserAccount());
        params.put("userid", UserManager.getInstance().getUser().getUserAccount());
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, UserManager.getInstance().getUser().getUserToken() + "&" + UserManager.getInstance().getUser().getUserTokenSecret()));
        String requestUrl = buildUrl("/orderpay/v8/nearlysevenday");
        client.get(requestUrl, requestParams, handler);
        AntsLog.e("===", "=外面url=" + requestUrl);
    }

    /**
     * Same shape as the other FAQ GETs: platform, fixed "CN" region, seq and the current user's
     * account.
     */
    public void queryNewReplyUser(AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap();
        params.put("appPlatform", CloudEnvironment.getAppPlatform());
        params.put("region", "CN");
        params.put("seq", "1");
        params.put("userid", UserManager.getInstance().getUser().getUserAccount());
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, UserManager.getInstance().getUser().getUserToken() + "&" + UserManager.getInstance().getUser().getUserTokenSecret()));
        String requestUrl = buildUrl("/faq/v8/reply/user/new");
        AntsLog.e("===", " reply url:" + requestUrl);
        client.get(requestUrl, requestParams, handler);
    }

    /**
     * Signed with the current user's token pair. Logging happens before the async GET is queued.
     */
    public void autoLoginDuiba(AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap();
        params.put("appPlatform", CloudEnvironment.getAppPlatform());
        params.put("region", "CN");
        params.put("seq", "1");
        params.put("userid", UserManager.getInstance().getUser().geAccount());
        AntsLog.e("===", "===" + params.toString());
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, UserManager.getInstance().getUser().getUserToken() + "&" + UserManager.getInstance().getUser().getUserTokenSecret()));
        String requestUrl = buildUrl("/urs/v8/duiba/autologin");
        logRequest("/urs/v8/duiba/autologin", requestParams);
        client.get(requestUrl, requestParams, handler);
    }

    /**
     * "channel" is "110" on both branches of the country check. paymentType is sent under the key
     * "language".
     */
    public void queryProducts(String userId, String paymentType, String productCurrency, String productId, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        if(RegionConfig.isChinaCountry()) {
            params.put("channel", "110");
        }else{
            params.put("channel", "110");
        }
        params.put("language", paymentType);
        params.put("currency", productCurrency);
        params.put("productid", productId);
        params = removeEmptyValues(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        String path = buildUrl("/v5/orderpayment/products");
        client.get(path, requestParams, handler);
        logRequest("/v5/orderpayment/products", requestParams);
    }

    /**
     * appPlatform is the literal "neutral" instead of CloudEnvironment.getAppPlatform().
     */
    public void queryDuibaOrderList(AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap();
        params.put("appPlatform","neutral");
        params.put("region", "CN");
        params.put("seq", "1");
        params.put("userid", UserManager.getInstance().getUser().geAccount());
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, UserManager.getInstance().getUser().getUserToken() + "&" + UserManager.getInstance().getUser().getUserTokenSecret()));
        String requestUrl = buildUrl("/urs/v8/duiba/getDuibaOrderListUrlByUserId");
        logRequest("/urs/v8/duiba/getDuibaOrderListUrlByUserId", requestParams);
        client.get(requestUrl, requestParams, handler);
    }

    /**
     * Each filter is added only when non-empty, so a call with all three empty searches with just
     * seq and userid.
     */
    public void searchUsers(String userId,String account, String phone, String email, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        if(!TextUtils.isEmpty(account)){
            params.put("accountid", account);
        }
        if(!TextUtils.isEmpty(phone)){
            params.put("mobile", phone);
        }
        if(!TextUtils.isEmpty(email)){
            params.put("email", email);
        }
        RequestParams requestParams = new RequestParams(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/users/search"), requestParams, handler);
        logRequest("/v5/users/search", requestParams);
    }

    /**
     * TreeMap keeps the three keys sorted: appPlatform, seq, userid.
     */
    public void queryHomeAdvert(AsyncHttpResponseHandler handler){
        TreeMap<String, String> params = new TreeMap<>();
        params.put("appPlatform", CloudEnvironment.getAppPlatform());
        params.put("seq", "1");
        params.put("userid", UserManager.getInstance().getUser().geAccount());
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, UserManager.getInstance().getUser().getUserToken() + "&" + UserManager.getInstance().getUser().getUserTokenSecret()));
        String requestUrl = buildUrl("/orderpay/v8/homeAdvert");
        client.get(requestUrl, requestParams, handler);
        logRequest("/orderpay/v8/homeAdvert", requestParams);
    }

    /**
     * A lookup made with PUT and no body. inviteeId, uid and access_right travel only in the
     * signed URL.
     */
    public void querySharedDetail(String userId, String inviteeId, final String uid, final String access_right, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("inviteeid", inviteeId);
        params.put("uid",uid);
        params.put("access_right",access_right);

        RequestParams requestParams = new RequestParams(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        String path = buildSignedUrl("/v5/deviceshare/shareddetail", requestParams);
        client.put(path, handler);
    }

    /**
     * Also uses the literal "neutral" platform. The map is logged before signing.
     */
    public void queryRewardPicUrl(AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap();
        params.put("appPlatform", "neutral");
        params.put("region", "CN");
        params.put("seq", "1");
        params.put("userid", UserManager.getInstance().getUser().geAccount());
        AntsLog.e("===", "===" + params.toString());
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, UserManager.getInstance().getUser().getUserToken() + "&" + UserManager.getInstance().getUser().getUserTokenSecret()));
        String requestUrl = buildUrl("/urs/v8/activity/getRewardPicUrl");
        AntsLog.e("getRewardPicUrl", " url:" + requestUrl);
        client.get(requestUrl, requestParams, handler);
    }

    /**
     * User-wide version of queryActiveOrderByUid, with removeEmptyValues applied to the single
     * userid.
     */
    public void queryAnyOrderWithActiveSub(String userId, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params = removeEmptyValues(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        String path = buildUrl("/v5/orderpayment/anyorderwithactivesub");
        client.get(path, requestParams, handler);
        logRequest("/v5/orderpayment/anyorderwithactivesub", requestParams);
    }

    /**
     * startTime is stored as "end_time" and endTime as "duration", so callers must pass values in
     * the form the server expects for those keys.
     */
    public void addMemoMotion(String userId, String uid, String startTime, String endTime,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("uid", uid);
        params.put("end_time", startTime);
        params.put("duration", endTime);
        RequestParams requestParams = new RequestParams(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        String url = buildSignedUrl("/v5/cloud/memomotion",requestParams);
        client.post(url,handler);
    }

    /**
     * TreeMap sorts appSystem after appPlatform ("appP" < "appS"). type and appSystem are fixed
     * values.
     */
    public void queryPageStateDisplay(AsyncHttpResponseHandler handler) {
        TreeMap<String, String> params = new TreeMap();
        params.put("appPlatform", CloudEnvironment.getAppPlatform());
        params.put("appSystem", "2");
        params.put("seq", "1");
        params.put("type", "1");
        params.put("userid", UserManager.getInstance().getUser().geAccount());
        RequestParams requestParams = new RequestParams(params);
        requestParams.put("hmac", signParams(params, UserManager.getInstance().getUser().getUserToken() + "&" + UserManager.getInstance().getUser().getUserTokenSecret()));
        String requestUrl = buildUrl("/orderpay/v8/pageStateDisplay");
        client.get(requestUrl, requestParams, handler);
        logRequest("/orderpay/v8/pageStateDisplay", requestParams);

    }

    /**
     * 查询是否可以试用Paypal订阅
     */
    public void queryPaypalTrialPeriod(String userId, AsyncHttpResponseHandler handler){
        // Only seq and userid, passed through removeEmptyValues before signing.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params = removeEmptyValues(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/orderpayment/paypal/trialperiod"), requestParams, handler);
        logRequest("/v5/orderpayment/paypal/trialperiod",requestParams);
    }

    /**
     * POST with no body. groupId is in the path and, with devUid and devName, in the signed URL.
     */
    public void addGroupDevice(String userId, String groupId, String devUid,
                               String name, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("groupId", groupId);
        params.put("userid", userId);
        params.put("devUid", devUid);
        params.put("devName", name);
        params = removeEmptyValues(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        String path = buildSignedUrl("/v5/group/"+groupId+"/device",requestParams);
        client.post(path, handler);
    }

    /**
     * GET on the same coupon path that submitCoupon PUTs to.
     */
    public void queryStorageCoupon(String userId, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params = removeEmptyValues(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/cloudstoragecharge/coupon"), requestParams, handler);
        logRequest("/v5/cloudstoragecharge/coupon",requestParams);
    }

    /**
     * No "userid" is sent. Both user ids appear in the path and the parameters, and put gets the
     * signed URL plus requestParams.
     */
    public void transferGroupOwner(String userId, String groupId, String handoverUserId, String placeUserId, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("groupId", groupId);
        params.put("fromUserId", handoverUserId);
        params.put("toUserId", placeUserId);
        RequestParams requestParams = new RequestParams(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        String path = buildSignedUrl("/v5/group/"+groupId+"/owner-transfer/"+handoverUserId+"/to/"+placeUserId, requestParams);
        client.put(path,requestParams,handler);
        logRequest("/v5/group/"+groupId+"/owner-transfer/"+handoverUserId+"/to/"+placeUserId, requestParams);
    }

    /**
     * Lists the user's devices that have cloud storage, with the minimal signed parameters.
     */
    public void queryCloudDevices(String userId, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        String hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/cloud/devices"), requestParams, handler);
        logRequest("/v5/cloud/devices", requestParams);
    }

    /**
     * groupNotification is not filtered, so a null or empty value is still passed to signParams
     * and RequestParams as given.
     */
    public void updateGroup(String userId, String groupId, String groupName, String groupNotification, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("groupId", groupId);
        params.put("userid", userId);
        params.put("groupName", groupName);
        params.put("groupNotification", groupNotification);
        RequestParams requestParams = new RequestParams(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        String path = buildSignedUrl("/v5/group/"+groupId, requestParams);
        client.put(path, requestParams,handler);

        logRequest("/v5/group/" + groupId, requestParams);
    }

    /**
     * "history" is "true" only when RegionConfig reports a China country; otherwise the key is
     * absent from the signed map.
     */
    public void queryInviteeInvitations(String account,AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", account);
        if (RegionConfig.isChinaCountry()){
            params.put("history","true");
        }
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", signParams(params, token + "&" + tokenSecret));
        client.get(buildUrl("/v5/deviceshare/invitee/invitations"),requestParams,handler);
        logRequest("/v5/deviceshare/invitee/invitations",requestParams);
    }

    /**
     * Read counterpart of addShareFriend, on the same path with GET.
     */
    public void queryShareFriends(String userId, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", signParams(params, token + "&" + tokenSecret));
        client.get(buildUrl("/v5/deviceshare/friends"), requestParams, handler);
        logRequest("/v5/deviceshare/friends", requestParams);
    }

    /**
     * A lookup sent as PUT with no body; removeEmptyValues runs before signing.
     */
    public void queryOrderDetail(String userId, String uid, String orderId, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("uid", uid);
        params.put("ordercode", orderId);
        params = removeEmptyValues(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        String path = buildSignedUrl("/v5/orderpayment/order", requestParams);
        client.put(path, handler);
    }

    /**
     * Unsigned and without "seq". location comes from the selected country.
     */
    public void queryNeutralAds(String userId, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("userid", userId);
        params.put("location", RegionConfig.getSelectedCountry());
        RequestParams requestParams = new RequestParams(params);
        client.get(buildUrl("/v5/app/netrualmobile/ads"), requestParams, handler);
        logRequest("/v5/app/netrualmobile/ads", requestParams);
    }

    /**
     * result is sent as "payresult" in the signed URL of a body-less PUT.
     */
    public void submitAppPayResult(String userId, String orderCode, String result, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("ordercode", orderCode);
        params.put("payresult", result);
        params = removeEmptyValues(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        String path = buildSignedUrl("/v5/orderpayment/apppayresult", requestParams);
        client.put(path, handler);
    }

    /**
     * GET on the same path that fetchGiftPackGifts POSTs to.
     */
    public void queryGiftPackGifts(String userId, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", signParams(params, token + "&" + tokenSecret));
        client.get(buildUrl("/v5/giftpack/gifts"), requestParams, handler);
        logRequest("/v5/giftpack/gifts",requestParams);
    }

    /**
     * orderId is sent under the key "password", like the coupon code in checkCoupon.
     */
    public void checkCharge(String userId, String uid, String orderId, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("uid", uid);
        params.put("password", orderId);
        params = removeEmptyValues(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/cloudstoragecharge/checkcharge"), requestParams, handler);
        logRequest("/v5/cloudstoragecharge/checkcharge", requestParams);
    }

    /**
     * The POST has no body; the signed URL alone carries seq, userid and hmac.
     */
    public void fetchGiftPackGifts(String userId, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        RequestParams requestParams = new RequestParams(params);
        String hmac = signParams(params, token + "&" + tokenSecret);
        requestParams.add("hmac", hmac);
        String path = buildSignedUrl("/v5/giftpack/gifts", requestParams);
        client.post(path, handler);
    }

    /**
     * type is sent as "algo_type". Nothing is filtered before signing.
     */
    public void queryAlgorithmData(String userId, String uid,String type, AsyncHttpResponseHandler handler) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("seq", "1");
        params.put("userid", userId);
        params.put("uid", uid);
        params.put("algo_type",type);
        String hmac = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", hmac);
        client.get(buildUrl("/v5/devices/algorithm/data"), requestParams, handler);
        logRequest("/v5/devices/algorithm/data", requestParams);
    }

    /**
     * Uses getBaseUrl instead of buildUrl for this v4 path. No user id is sent, only email,
     * content and contact.
     */
    public void sendFeedback(String email, String content, String contact, AsyncHttpResponseHandler httpresponse) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("seq", "1");
        params.put("email", email);
        params.put("content", content);
        params.put("contact", contact);
        String sig = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", sig);
        client.post(getBaseUrl("/v4/feedback"), requestParams, httpresponse);
        logRequest("/v4/feedback", requestParams);
    }

    /**
     * Also uses getBaseUrl for a v4 path. The device password is part of the signed query string.
     */
    public void queryShareCode(String userid, String uid, String password, AsyncHttpResponseHandler httpresponse) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("seq", "1");
        params.put("userid", userid);
        params.put("uid", uid);
        params.put("password", password);
        String sig = signParams(params, token + "&" + tokenSecret);
        RequestParams requestParams = new RequestParams(params);
        requestParams.add("hmac", sig);
        client.get(getBaseUrl("/v4/devices/sharecode"), requestParams, httpresponse);
        logRequest("/v4/devices/sharecode", requestParams);
    }
}
