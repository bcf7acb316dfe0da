/*
 * Wraps the device-sharing cloud requests behind one shared instance. Each public method reads the
 * logged-in user's token, secret and account from UserManager, builds a new CloudApiClient or
 * CloudApiClient2, sends one request and turns the JSON reply into a typed callback. A reply
 * succeeds only when its code field is 20000. List requests then parse every element of the data
 * array with the matching bean's parseFromJson, and single-result requests parse data as one
 * object. The manager keeps no state besides its instance, so the calls are independent and can be
 * made in any order.
 */
package com.dorvania.yicamera.base;

import android.os.Bundle;

import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.bean.deviceshare.DeviceShareDetail;
import com.dorvania.yicamera.bean.deviceshare.DeviceShareSearchUserInfo;
import com.dorvania.yicamera.bean.deviceshare.InvitationInfoInvitee;
import com.dorvania.yicamera.bean.deviceshare.InvitationInfoInviter;
import com.dorvania.yicamera.bean.deviceshare.ShareInvitationLink;
import com.dorvania.yicamera.bean.deviceshare.ShareUserInfo;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.CloudApiClient2;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceShareManager {

    /**
     * Result shape for every method except searchUserInfo. success is true only after a 20000
     * reply with a usable payload. code is either the handler's own code on the string path or the
     * reply's code field, which is -1 when absent. data is null on every failure and non-null on
     * every success.
     */
    public interface DeviceShareCallback<T> {
        void onResult(boolean success, int code, T data);
    }

    /**
     * Created on the first getInstance call and reused afterwards; since the class has no other
     * fields, it only serves as a shared entry point.
     */
    private static DeviceShareManager instance;
    private static final String TAG = "DeviceShareManager";
    public static DeviceShareManager getInstance() {
        if (instance == null) {
            instance = new DeviceShareManager();
        }
        return instance;
    }

    /**
     * Fetches the current account's share friends and delivers them ordered by
     * ShareUserInfo.TimeComparator. Only this method and getInvitationsByInvitee sort; the other
     * list methods keep the order of the data array.
     */
    public void getDeviceShareFriends(final DeviceShareCallback<List<ShareUserInfo>> callback) {
        // Token, secret and account are read when the call starts, so the request is made as
        // whichever user UserManager holds at that moment; UserManager must already hold a user.
        User user = UserManager.getInstance().getUser();
        // A new client is built for every request, so no connection or credential state carries
        // over between calls.
        CloudApiClient2 client = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        client.queryShareFriends(user.getUserAccount(), new JsonResponseHandler() {

            @Override
            public void onResult(int code, String response) {
                // The handler's string-result path is always reported as failure with the
                // handler's code; the response text is not parsed here.
                callback.onResult(false, code, null);
            }

            @Override
            public void onJsonResult(int code, JSONObject response) {
                AntsLog.d(TAG, "getDeviceShareFriends success:" + response);
                // A reply with no numeric code field yields -1, which fails the check below; for
                // example {"data":[]} ends as onResult(false, -1, null).
                int resultCode = response.optInt("code", -1);
                if (resultCode == 20000) {
                    JSONArray data = response.optJSONArray("data");
                    // A 20000 reply whose data is missing or not an array still fails, but with
                    // code 20000, so callers must test success rather than the code alone.
                    if (null != data) {
                        List<ShareUserInfo> shareUserInfos = new ArrayList<>();
                        // An empty array gives an empty list with success true; an element that is
                        // not a JSON object reaches parseFromJson as null, because optJSONObject
                        // returns null for it.
                        for (int i = 0; i < data.length(); i++) {
                            shareUserInfos.add(ShareUserInfo.parseFromJson(data.optJSONObject(i)));
                        }
                        // Sorting is done in place before delivery, so the callback receives the
                        // list already ordered.
                        Collections.sort(shareUserInfos, new ShareUserInfo.TimeComparator());
                        callback.onResult(true, resultCode, shareUserInfos);
                    } else {
                        callback.onResult(false, resultCode, null);
                    }
                } else {
                    callback.onResult(false, resultCode, null);
                }
            }
        });
    }

    /**
     * Lists the invitations the current account has sent for deviceId. Parsing and failure codes
     * follow getDeviceShareFriends, but the list keeps the server's order.
     */
    public void getInvitationsByInviter(String deviceId, final DeviceShareCallback<List<InvitationInfoInviter>> callback) {
        AntsLog.d(TAG, " getDeviceShareInvitationsByInviter");
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 client = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        client.queryInvitorInvitations(user.getUserAccount(), deviceId, new JsonResponseHandler() {
            @Override
            public void onResult(int code, String response) {
                AntsLog.d(TAG, "getDeviceShareInvitationsByInviter fail:" + response);
                callback.onResult(false, code, null);
            }

            @Override
            public void onJsonResult(int code, JSONObject response) {
                AntsLog.d(TAG, "getDeviceShareInvitationsByInviter success:" + response);
                int resultCode = response.optInt("code", -1);
                if (resultCode == 20000) {
                    JSONArray data = response.optJSONArray("data");
                    if (null != data) {
                        List<InvitationInfoInviter> list = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            list.add(InvitationInfoInviter.parseFromJson(data.optJSONObject(i)));
                        }
                        callback.onResult(true, resultCode, list);
                    } else {
                        callback.onResult(false, resultCode, null);
                    }
                } else {
                    callback.onResult(false, resultCode, null);
                }
            }
        });
    }

    //删除共享好友
    public void revokeDeviceShare(String uid, String shareId, final DeviceShareCallback<Boolean> callback) {
        // Sends uid and shareId through the older CloudApiClient. Like every Boolean method here,
        // it passes Boolean true on success and null, not false, on failure.
        User user = UserManager.getInstance().getUser();
        CloudApiClient client = new CloudApiClient(user.getUserToken(), user.getUserTokenSecret());
        client.removeInviteDevice(user.getUserAccount(), uid, shareId, new JsonResponseHandler() {
            @Override
            public void onResult(int code, String response) {
                AntsLog.d(TAG, "revokeDeviceShare fail:" + response);
                callback.onResult(false, code, null);
            }

            @Override
            public void onJsonResult(int code, JSONObject response) {
                AntsLog.d(TAG, "revokeDeviceShare success:" + response);
                int resultCode = response.optInt("code", -1);
                if (resultCode == 20000) {

                    callback.onResult(true, resultCode, true);
                } else {
                    callback.onResult(false, resultCode, null);
                }
            }
        });
    }

    //修改互动选项
    public void alterDeviceSharePermission(String inviterId, String inviterNickName, String device_permission, final DeviceShareCallback<Boolean> callback) {
        // Sends the current account, inviterNickName, inviterId and device_permission through
        // querySharedDetail. The caller gets only the success flag; the reply's data field is
        // never read.
        AntsLog.d(TAG, " alterDeviceSharePermission");
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 client = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        client.querySharedDetail(user.getUserAccount(), inviterNickName, inviterId, device_permission, new JsonResponseHandler() {
            @Override
            public void onResult(int code, String response) {
                AntsLog.d(TAG, "alterDeviceSharePermission fail:" + response);
                callback.onResult(false, code, null);
            }

            @Override
            public void onJsonResult(int code, JSONObject response) {
                AntsLog.d(TAG, "alterDeviceSharePermission success:" + response);
                int resultCode = response.optInt("code", -1);
                if (resultCode == 20000) {

                    callback.onResult(true, resultCode, true);
                } else {
                    callback.onResult(false, resultCode, null);
                }
            }
        });
    }

    /**
     * Looks up userAccount with the given country code and id. It reports through ResultCallback
     * instead of DeviceShareCallback, so there is no success flag: callers get either the parsed
     * info or a null Bundle, together with a code.
     */
    public void searchUserInfo(String userAccount, String countryCode, String countryId, final ResultCallback<DeviceShareSearchUserInfo> callback) {
        AntsLog.d(TAG, "searchUserInfo");
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 client = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        client.searchUsers(user.getUserAccount(), userAccount, countryCode, countryId, new JsonResponseHandler() {
            @Override
            public void onResult(int code, String response) {
                AntsLog.d(TAG, "searchUserInfo onYiFailure response=" + response);
                // The (Bundle) cast selects ResultCallback's Bundle-typed onResult overload; every
                // failure is signalled by passing null through it.
                callback.onResult(code, (Bundle) null);
            }

            @Override
            public void onJsonResult(int code, JSONObject response) {
                AntsLog.d(TAG, "searchUserInfo onYiSuccess response=" + response);
                int resultCode = response.optInt("code", -1);
                if (resultCode == 20000) {
                    // data is read as one object. If it is absent, optJSONObject hands null to
                    // parseFromJson. A null result from the parser becomes the failure call below,
                    // still carrying code 20000.
                    DeviceShareSearchUserInfo deviceShareSearchUserInfo = DeviceShareSearchUserInfo.parseFromJson(response.optJSONObject("data"));
                    if (null != deviceShareSearchUserInfo) {
                        callback.onResult(resultCode, deviceShareSearchUserInfo);
                    } else {
                        callback.onResult(resultCode, (Bundle) null);
                    }
                } else {
                    callback.onResult(resultCode, (Bundle) null);
                }
            }
        });
    }

    /**
     * Asks the server to send a share invitation for deviceId to inviteePhone and returns the
     * ShareInvitationLink parsed from the data object.
     */
    public void sendDeviceShareMessage(String invitorNickName, String inviteePhone,
                                       String invitorPermissionCN, String deviceId, int messageType,
                                       String nextExpiredTime,
                                       final DeviceShareCallback<ShareInvitationLink> callback) {
        AntsLog.d(TAG, "sendDeviceShareMessage");
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 client = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        AntsLog.d(TAG, "sendDeviceShareMessage user.getUserAccount()=" + user.getUserAccount());
        // The logged-in account is inserted as the second argument, between the nickname and the
        // phone; the other arguments are forwarded unchanged and in order.
        client.sendShareMessage(invitorNickName, user.getUserAccount(), inviteePhone, invitorPermissionCN, deviceId, messageType, nextExpiredTime, new JsonResponseHandler() {
            @Override
            public void onResult(int code, String response) {
                AntsLog.d(TAG, "sendDeviceShareMessage onYiFailure response=" + response);
                callback.onResult(false, code, null);
            }

            @Override
            public void onJsonResult(int code, JSONObject response) {
                AntsLog.d(TAG, "sendDeviceShareMessage onYiSuccess response=" + response);
                int resultCode = response.optInt("code", -1);
                if (resultCode == 20000) {
                    ShareInvitationLink shareInvitationLink = ShareInvitationLink.parseFromJson(response.optJSONObject("data"));
                    // A 20000 reply whose data object the parser rejects is reported as failure
                    // with code 20000.
                    if (null != shareInvitationLink) {
                        callback.onResult(true, resultCode, shareInvitationLink);
                    } else {
                        callback.onResult(false, resultCode, null);
                    }
                } else {
                    callback.onResult(false, resultCode, null);
                }

            }
        });
    }

    /**
     * Answers invitation invitationId and forwards the accept flag unchanged, so one call serves
     * both answers; success means only that the reply code was 20000.
     */
    public void acceptDeviceShareInvitation(String invitationId, boolean accept, final DeviceShareCallback<Boolean> callback) {
        AntsLog.d(TAG, " acceptDeviceShareInvitation");
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 client = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        client.acceptShare(user.getUserAccount(), accept, invitationId, new JsonResponseHandler() {
            @Override
            public void onResult(int code, String response) {
                AntsLog.d(TAG, "acceptDeviceShareInvitation fail:" + response);
                callback.onResult(false, code, null);
            }

            @Override
            public void onJsonResult(int code, JSONObject response) {
                AntsLog.d(TAG, "acceptDeviceShareInvitation success:" + response);
                int resultCode = response.optInt("code", -1);
                if (resultCode == 20000) {

                    callback.onResult(true, resultCode, true);
                } else {
                    callback.onResult(false, resultCode, null);
                }
            }
        });
    }

    /**
     * Lists the invitations addressed to the current account across all devices, since no device
     * id is sent. They are sorted with InvitationInfoInvitee.InvitationTimeComparator before
     * delivery.
     */
    public void getInvitationsByInvitee(final DeviceShareCallback<List<InvitationInfoInvitee>> callback) {
        AntsLog.d(TAG, " getDeviceShareInvitationsByInvitee");
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 client = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        client.queryInviteeInvitations(user.getUserAccount(), new JsonResponseHandler() {
            @Override
            public void onResult(int code, String response) {
                AntsLog.d(TAG, "getDeviceShareInvitationsByInvitee fail:" + response);
                callback.onResult(false, code, null);
            }

            @Override
            public void onJsonResult(int code, JSONObject response) {
                AntsLog.d(TAG, "getDeviceShareInvitationsByInvitee success:" + response);
                int resultCode = response.optInt("code", -1);
                if (resultCode == 20000) {
                    JSONArray data = response.optJSONArray("data");
                    if (null != data) {
                        List<InvitationInfoInvitee> list = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            list.add(InvitationInfoInvitee.parseFromJson(data.optJSONObject(i)));
                        }
                        Collections.sort(list, new InvitationInfoInvitee.InvitationTimeComparator());
                        callback.onResult(true, resultCode, list);
                    } else {
                        callback.onResult(false, resultCode, null);
                    }
                } else {
                    callback.onResult(false, resultCode, null);
                }
            }
        });
    }

    /**
     * Fetches the share details for device_account through CloudApiClient. Parsing and failure
     * codes follow getDeviceShareFriends, without sorting.
     */
    public void getDeviceShareDetails(String device_account, final DeviceShareCallback<List<DeviceShareDetail>> callback) {
        AntsLog.d(TAG, " getDeviceShareDetails");
        User user = UserManager.getInstance().getUser();
        CloudApiClient client = new CloudApiClient(user.getUserToken(), user.getUserTokenSecret());
        client.getSharedDetails(user.getUserAccount(), device_account, new JsonResponseHandler() {
            @Override
            public void onResult(int code, String response) {
                AntsLog.d(TAG, "getDeviceShareDetails fail:" + response);
                callback.onResult(false, code, null);
            }

            @Override
            public void onJsonResult(int code, JSONObject response) {
                AntsLog.d(TAG, "getDeviceShareDetails success:" + response);
                int resultCode = response.optInt("code", -1);
                if (resultCode == 20000) {
                    JSONArray data = response.optJSONArray("data");
                    if (null != data) {
                        List<DeviceShareDetail> list = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            list.add(DeviceShareDetail.parseFromJson(data.optJSONObject(i)));
                        }
                        callback.onResult(true, resultCode, list);
                    } else {
                        callback.onResult(false, resultCode, null);
                    }
                } else {
                    callback.onResult(false, resultCode, null);
                }
            }
        });
    }

    /**
     * Sends inviterId and device_inviter_nickname through addShareFriend; the caller gets only the
     * success flag.
     */
    public void alterFriendNickname(String inviterId, String device_inviter_nickname, final DeviceShareCallback<Boolean> callback) {
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 client = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        client.addShareFriend(user.getUserAccount(), inviterId, device_inviter_nickname, new JsonResponseHandler() {
            @Override
            public void onResult(int code, String response) {
                AntsLog.d(TAG, "alterDeviceShareFriendNickname fail:" + response);
                callback.onResult(false, code, null);
            }

            @Override
            public void onJsonResult(int code, JSONObject response) {
                AntsLog.d(TAG, "alterDeviceShareFriendNickname success:" + response);
                int resultCode = response.optInt("code", -1);
                if (resultCode == 20000) {

                    callback.onResult(true, resultCode, true);
                } else {
                    callback.onResult(false, resultCode, null);
                }
            }
        });
    }

    /**
     * Sends invitationId through cancelShareInvite. removeDeviceShareInvitation below has the same
     * shape but calls deleteShareInvite, so the two differ only in which server request they make.
     */
    public void cancelDeviceShareInvitation(String invitationId, final DeviceShareCallback<Boolean> callback) {
        AntsLog.d(TAG, " cancelDeviceShareInvitation");
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 client = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        client.cancelShareInvite(user.getUserAccount(), invitationId, new JsonResponseHandler() {
            @Override
            public void onResult(int code, String response) {
                AntsLog.d(TAG, "cancelDeviceShareInvitation fail:" + response);
                callback.onResult(false, code, null);
            }

            @Override
            public void onJsonResult(int code, JSONObject response) {
                AntsLog.d(TAG, "cancelDeviceShareInvitation success:" + response);
                int resultCode = response.optInt("code", -1);
                if (resultCode == 20000) {

                    callback.onResult(true, resultCode, true);
                } else {
                    callback.onResult(false, resultCode, null);
                }
            }
        });
    }

    /**
     * Same handling as cancelDeviceShareInvitation, with deleteShareInvite as the request.
     */
    public void removeDeviceShareInvitation(String invitationId, final DeviceShareCallback<Boolean> callback) {
        AntsLog.d(TAG, " removeDeviceShareInvitation");
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 client = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        client.deleteShareInvite(user.getUserAccount(), invitationId, new JsonResponseHandler() {
            @Override
            public void onResult(int code, String response) {
                AntsLog.d(TAG, "removeDeviceShareInvitation fail:" + response);
                callback.onResult(false, code, null);
            }

            @Override
            public void onJsonResult(int code, JSONObject response) {
                AntsLog.d(TAG, "removeDeviceShareInvitation success:" + response);
                int resultCode = response.optInt("code", -1);
                if (resultCode == 20000) {
                    callback.onResult(true, resultCode, true);
                } else {
                    callback.onResult(false, resultCode, null);
                }
            }
        });
    }

    /**
     * Sends device_share_id through queryShareRecord and reports only whether the reply code was
     * 20000; the reply's data is ignored.
     */
    public void uploadVisitRecordByInvitee(String device_share_id, final DeviceShareCallback<Boolean> callback) {
        AntsLog.d(TAG, " uploadVisitRecordByInvitee");
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 client = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        client.queryShareRecord(user.getUserAccount(), device_share_id, new JsonResponseHandler() {
            @Override
            public void onResult(int code, String response) {
                AntsLog.d(TAG, "uploadVisitRecordByInvitee fail:" + response);
                callback.onResult(false, code, null);
            }

            @Override
            public void onJsonResult(int code, JSONObject response) {
                AntsLog.d(TAG, "uploadVisitRecordByInvitee success:" + response);
                int resultCode = response.optInt("code", -1);
                if (resultCode == 20000) {
                    callback.onResult(true, resultCode, true);
                } else {
                    callback.onResult(false, resultCode, null);
                }
            }
        });
    }

    /**
     * Sends device_share_id through CloudApiClient's two-argument acceptShare. Unlike
     * acceptDeviceShareInvitation, it takes no accept flag.
     */
    public void acceptDeviceShareInvitationByQrCode(final String device_share_id, final DeviceShareCallback<Boolean> callback) {
        AntsLog.d(TAG, " acceptDeviceShareInvitationQRCode");
        User user = UserManager.getInstance().getUser();
        CloudApiClient client = new CloudApiClient(user.getUserToken(), user.getUserTokenSecret());
        client.acceptShare(user.getUserAccount(), device_share_id, new JsonResponseHandler() {
            @Override
            public void onResult(int code, String response) {
                AntsLog.d(TAG, "acceptDeviceShareInvitationQRCode fail:" + response);
                callback.onResult(false, code, null);
            }

            @Override
            public void onJsonResult(int code, JSONObject response) {
                AntsLog.d(TAG, "acceptDeviceShareInvitationQRCode success:" + response);
                int resultCode = response.optInt("code", -1);
                if (resultCode == 20000) {
                    callback.onResult(true, resultCode, true);
                } else {
                    callback.onResult(false, resultCode, null);
                }
            }
        });
    }

    /**
     * Sends device_share_id with the current account through CloudApiClient.deleteInviteeDevice.
     * Failure handling matches the other Boolean methods: data is null and the code comes from the
     * handler or the reply.
     */
    public void revokeDeviceShareByInvitee(String device_share_id, final DeviceShareCallback<Boolean> callback) {
        User user = UserManager.getInstance().getUser();
        CloudApiClient client = new CloudApiClient(user.getUserToken(), user.getUserTokenSecret());
        client.deleteInviteeDevice(user.getUserAccount(), device_share_id, new JsonResponseHandler() {
            @Override
            public void onResult(int code, String response) {
                AntsLog.d(TAG, "revokeDeviceShareByInvitee fail:" + response);
                callback.onResult(false, code, null);
            }

            @Override
            public void onJsonResult(int code, JSONObject response) {
                AntsLog.d(TAG, "revokeDeviceShareByInvitee success:" + response);
                int resultCode = response.optInt("code", -1);
                if (resultCode == 20000) {

                    callback.onResult(true, resultCode, true);
                } else {
                    callback.onResult(false, resultCode, null);
                }
            }
        });
    }
}
