/*
 * Wraps the cloud group endpoints for the signed-in user: creating, querying, editing and deleting
 * groups, and managing their devices, members, owner and authorization settings. Every public
 * method reads the current User from UserManager and builds a new API client from that user's
 * token and secret. It then sends one request with the account first, followed by its own
 * arguments, and answers the ResultCallback from inside an anonymous JsonResponseHandler.
 * Transport failures arrive in onResult with the HTTP status, and parsed bodies arrive in
 * onJsonResult, where a "code" of 20000 marks success. Success goes to the callback's data
 * overload and every other outcome goes to its Bundle overload with null, so callers tell the two
 * apart by which overload fires. No state is kept between calls apart from the single shared
 * instance.
 */
package com.dorvania.yicamera.base;

import android.os.Bundle;

import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.bean.gson.CreateGroupResponse;
import com.dorvania.yicamera.bean.gson.GetGroupAuthResponse;
import com.dorvania.yicamera.bean.gson.GetGroupCloudStateResponse;
import com.dorvania.yicamera.bean.gson.GetGroupDevLiveResponse;
import com.dorvania.yicamera.bean.gson.GetGroupDevicesResponse;
import com.dorvania.yicamera.bean.gson.GetGroupSettingInfoResponse;
import com.dorvania.yicamera.bean.gson.GroupMembersInfo;
import com.dorvania.yicamera.bean.gson.GroupsInfo;
import com.dorvania.yicamera.bean.gson.UserGroupMemberInfo;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.CloudApiClient2;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.google.gson.Gson;
import com.syvolin.log.AntsLog;

import org.json.JSONObject;

/**
 * <b>功能描述<b/>:用户分组管理类, 包含用户分组信息查询
 */
public class UserGroupsManager {
    private static final String TAG = "UserGroupsManager";

    /**
     * Private so that the only instance is the one InstanceHolder builds; callers must go through
     * getInstance.
     */
    private UserGroupsManager() {
    }

    /**
     * Every caller gets the same object, and since the class holds no per-call fields, concurrent
     * requests do not share anything through it.
     */
    public static UserGroupsManager getInstance() {
        return UserGroupsManager.InstanceHolder.instance;
    }

    /**
     * Holder idiom: the instance is created when this nested class is first loaded, which happens
     * on the first getInstance call, and JVM class initialization runs that step once even if
     * several threads call at the same time.
     */
    private static class InstanceHolder {
        private static final UserGroupsManager instance = new UserGroupsManager();
    }

    /**
     * 创建用户分组接口
     * <ul>
     * <li>创建用户分组</li>
     * </ul>
     */
    public void createGroup(String groupName, final ResultCallback<CreateGroupResponse> callback) {
        AntsLog.d(TAG, "createGroup");
        // UserManager must already hold a user here, because the token, secret and account used
        // below all come from this one object, read at the moment of the call rather than when the
        // reply arrives.
        User user = UserManager.getInstance().getUser();
        // A fresh client is built for each request and signed with this user's credentials;
        // nothing is cached across calls, so a changed token takes effect on the next request.
        CloudApiClient2 cloudApiClient2 = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        cloudApiClient2.createGroup(user.getUserAccount(), groupName, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.d(TAG, "onYiFailure    statusCode = " + statusCode + "     response = " + response);
                // Transport-level failure: the HTTP status is passed as the code, and casting null
                // to Bundle makes overload resolution pick the failure method instead of the data
                // one.
                callback.onResult(statusCode, (Bundle) null);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.d(TAG, "getUserGroupInfo onYiSuccess response=" + response);
                // A body without a "code" field yields -1, which fails the 20000 test and reaches
                // the caller as a failure with code -1.
                int code = response.optInt("code", -1);
                if (code == 20000) {
                    Gson gson = new Gson();
                    // The whole body, not only a nested data field, is mapped onto
                    // CreateGroupResponse, so that class has to mirror the top-level JSON shape.
                    CreateGroupResponse userGroupsResponse = gson.fromJson(response.toString(), CreateGroupResponse.class);
                    if (userGroupsResponse != null) {
                        callback.onResult(code, userGroupsResponse);
                    } else {
                        // If parsing yields null, the code passed is still 20000 but the Bundle
                        // overload fires, so callers cannot treat code 20000 alone as proof that
                        // data arrived.
                        callback.onResult(code, (Bundle) null);
                    }
                } else {
                    // Server-reported errors pass the server's own code, not the HTTP status, so
                    // the numbers a caller sees differ between this path and the onResult path.
                    callback.onResult(code, (Bundle) null);
                }
            }
        });
    }

    /**
     * 获取群组摄像机云存状态
     * <ul>
     * <li>获取群组摄像机云存状态</li>
     * </ul>
     */
    public void getGroupCloudState(String groupId, String actionTime, long startTime, long endTime, int interval,
                                   final ResultCallback<GetGroupCloudStateResponse> callback) {
        User user = UserManager.getInstance().getUser();
        // This request goes through CloudApiClient rather than CloudApiClient2, unlike the other
        // requests in this class, but it is signed the same way.
        CloudApiClient cloudApiClient = new CloudApiClient(user.getUserToken(), user.getUserTokenSecret());
        AntsLog.d(TAG, "getGroupCloudStateInfo startTime=" + startTime + " endTime=" + endTime + " showDetail=" + interval);
        // actionTime, startTime, endTime and interval are forwarded unchanged; their units and
        // allowed ranges are set by getGroupDeviceStats and the server, and this method does not
        // check them.
        cloudApiClient.getGroupDeviceStats(user.getUserAccount(), groupId, actionTime, startTime, endTime, interval, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.d(TAG, "getGroupCloudStateInfo onYiFailure response=" + response);
                callback.onResult(statusCode, (Bundle) null);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.d(TAG, "getGroupCloudStateInfo onYiSuccess response=" + response);
                int code = response.optInt("code", -1);
                if (code == 20000) {
                    Gson gson = new Gson();
                    // The same 20000 gate and null check as createGroup apply, and the whole body
                    // is mapped onto GetGroupCloudStateResponse.
                    GetGroupCloudStateResponse getGroupCloudStateResponse = gson.fromJson(response.toString(), GetGroupCloudStateResponse.class);
                    if (getGroupCloudStateResponse != null) {
                        callback.onResult(code, getGroupCloudStateResponse);
                    } else {
                        callback.onResult(code, (Bundle) null);
                    }
                } else {
                    callback.onResult(code, (Bundle) null);
                }
            }
        });
    }

    /**
     * 工作组接口
     * <ul>
     * <li>删除分组中的设备</li>
     * </ul>
     */
    public void deleteGroupDev(String groupId, String devId, final ResultCallback<String> callback) {
        AntsLog.d(TAG, "deleteGroupDev groupId=" + groupId + " devUid=" + devId);
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient2 = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        // The device is addressed by devId within groupId under the caller's account, and a
        // removal that the server refuses comes back through the non-20000 branch with its code.
        cloudApiClient2.removeGroupDevice(user.getUserAccount(), groupId, devId, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.d(TAG, "deleteGroupDev onYiFailure response=" + response);
                callback.onResult(statusCode, (Bundle) null);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.d(TAG, "deleteGroupDev onYiSuccess response=" + response);
                // Both outcomes carry no data: success goes to the data overload, a failure to
                // the Bundle one.
                int code = response.optInt("code", -1);
                if (code == 20000) {
                    callback.onResult(code, (String) null);
                } else {
                    callback.onResult(code, (Bundle) null);
                }
            }
        });
    }

    /**
     * 更新工作设备信息
     * <ul>
     * <li>更新工作设备信息</li>
     * </ul>
     */
    public void updateGroupDev(String groupId, String devId, String devName, int type, final ResultCallback<String> callback) {
        AntsLog.d(TAG, "updateGroupDevInfo groupId=" + groupId + " devUid=" + devId + " devName=" + devName + " devState=" + type);
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient2 = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        // type is forwarded as the state argument of updateGroupDeviceState, and devName travels
        // in the same request, so both are updated together or not at all from this method's point
        // of view.
        cloudApiClient2.updateGroupDeviceState(user.getUserAccount(), groupId, devId, devName, type, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.d(TAG, "updateGroupDevInfo onYiFailure response=" + response);
                callback.onResult(statusCode, (Bundle) null);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.d(TAG, "updateGroupDevInfo onYiSuccess response=" + response);
                // As in deleteGroupDev, success goes to the data overload with no data.
                int code = response.optInt("code", -1);
                if (code == 20000) {
                    callback.onResult(code, (String) null);
                } else {
                    callback.onResult(code, (Bundle) null);
                }
            }
        });
    }

    /**
     * 工作组接口
     * <ul>
     * <li>申请添加设备到用户设备组</li>
     * </ul>
     */
    public void addGroupDev(String groupId, String devUid, String devName, final ResultCallback<String> callback) {
        AntsLog.d(TAG, "addGroupDev groupId=" + groupId + " devUid=" + devUid + " devName=" + devName);
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient2 = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        // devUid and devName go in one request, and the server's reply carries a group state that
        // is returned to the caller instead of a device record.
        cloudApiClient2.addGroupDevice(user.getUserAccount(), groupId, devUid, devName, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.d(TAG, "addGroupDev onYiFailure response=" + response);
                callback.onResult(statusCode, (Bundle) null);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.d(TAG, "addGroupDev onYiSuccess response=" + response);
                int code = response.optInt("code", -1);
                if (code == 20000) {
                    // optInt without a default returns 0 when groupState is missing or not
                    // numeric, so the caller then receives "0" together with code 20000.
                    int state = response.optInt("groupState");
                    // The state is turned into a String to fit ResultCallback<String>. For
                    // example, groupState 2 arrives as "2".
                    callback.onResult(code, state + "");
                } else {
                    // A refused add reaches the Bundle overload with the server's code, so no
                    // state string is delivered on failure.
                    callback.onResult(code, (Bundle) null);
                }
            }
        });
    }

    /**
     * 添加指定组内的指定用户信息
     * <ul>
     * <li>添加指定用户组内的指定用户信息</li>
     * </ul>
     */
    public void addGroupMember(String groupId, String memberId, String stateStr, String note, final ResultCallback callback) {
        // The callback is a raw ResultCallback, so the (Object) null and (Bundle) null casts below
        // are the only thing that selects the data or the failure overload.
        AntsLog.d(TAG, "addGroupMember");
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient2 = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        // memberId, stateStr and note are passed as plain strings in this order; this method
        // neither checks nor converts them.
        cloudApiClient2.addGroupMember(user.getUserAccount(), groupId, memberId, stateStr, note, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.d(TAG, "addGroupMember onYiFailure response=" + response);
                callback.onResult(statusCode, (Bundle) null);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.d(TAG, "addGroupMember onYiSuccess response=" + response);
                // Both outcomes pass null data: success to the data overload, failure to the Bundle one.
                int code = response.optInt("code", -1);
                if (code == 20000) {
                    callback.onResult(code, (Object) null);
                } else {
                    callback.onResult(code, (Bundle) null);
                }
            }
        });
    }

    /**
     * 更新指定组内的指定用户信息
     * <ul>
     * <li>更新指定用户组内的指定用户信息</li>
     * </ul>
     */
    public void updateGroupMember(String groupId, String memberId, String remark, String isAutoShare, String stateStr, final ResultCallback callback) {
        AntsLog.d(TAG, "updateGroupMember");
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient2 = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        // remark, isAutoShare and stateStr are all strings and are forwarded in this order after
        // memberId; swapping any two compiles without error, so the order must match
        // updateGroupMember.
        cloudApiClient2.updateGroupMember(user.getUserAccount(), groupId, memberId, remark, isAutoShare, stateStr, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.d(TAG, "updateGroupMember onYiFailure response=" + response);
                callback.onResult(statusCode, (Bundle) null);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.d(TAG, "updateGroupMember onYiSuccess response=" + response);
                // Both outcomes pass null data: success to the data overload, failure to the Bundle one.
                int code = response.optInt("code", -1);
                if (code == 20000) {
                    callback.onResult(code, (Object) null);
                } else {
                    callback.onResult(code, (Bundle) null);
                }
            }
        });
    }

    /**
     * 更新工作分组设备绑定信息
     * <ul>
     * <li>更新工作分组设备绑定信息</li>
     * </ul>
     */
    public void updateGroupAuthInfo(String groupId, String autoShareTime, String cloudStroage, String permitCall, String status, String remark, final ResultCallback<String> callback) {
        // Only groupId is logged; the setting values in this request do not appear in the log.
        AntsLog.d(TAG, "updateGroupAuthInfo groupId=" + groupId);
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient2 = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        // The argument spelled cloudStroage is forwarded in its position. Keep the order of these
        // string parameters in step with submitGroupAuth.
        cloudApiClient2.submitGroupAuth(user.getUserAccount(), groupId, autoShareTime, cloudStroage, permitCall, status, remark, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.d(TAG, "updateGroupAuthInfo onYiFailure response=" + response);
                callback.onResult(statusCode, (Bundle) null);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.d(TAG, "updateGroupAuthInfo onYiSuccess response=" + response);
                // Both outcomes pass null data: success to the data overload, failure to the Bundle one.
                int code = response.optInt("code", -1);
                if (code == 20000) {
                    callback.onResult(code, (String) null);
                } else {
                    callback.onResult(code, (Bundle) null);
                }
            }
        });
    }

    /**
     * 获取用户分组信息
     * <ul>
     * <li>获取用户分组设备组信息</li>
     * </ul>
     */
    public void getUserGroupInfo(boolean withDevice, boolean withMember,
                                 final ResultCallback<GroupsInfo> callback) {
        AntsLog.d(TAG, "getUserGroupInfo");
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient2 = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        // withDevice and withMember are forwarded as flags to queryGroups, and what they add to
        // the reply is decided by the server, not by this method.
        cloudApiClient2.queryGroups(user.getUserAccount(), withDevice, withMember, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.d(TAG, "getUserGroupInfo onYiFailure response=" + response);
                callback.onResult(statusCode, (Bundle) null);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.d(TAG, "getUserGroupInfo onYiSuccess response=" + response);
                int code = response.optInt("code", -1);
                if (code == 20000) {
                    Gson gson = new Gson();
                    // The full body is mapped onto GroupsInfo, and the same null rule as
                    // createGroup decides which overload receives it.
                    GroupsInfo userGroupsResponse = gson.fromJson(response.toString(), GroupsInfo.class);
                    if (userGroupsResponse != null) {
                        callback.onResult(code, userGroupsResponse);
                    } else {
                        callback.onResult(code, (Bundle) null);
                    }
                } else {
                    callback.onResult(code, (Bundle) null);
                }
            }
        });
    }

    /**
     * 删除用户分组信息
     * <ul>
     * <li>删除用户分组</li>
     * </ul>
     */
    public void deleteGroup(String groupId, final ResultCallback<String> callback) {
        AntsLog.d(TAG, "deleteGroup groupId=" + groupId);
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient2 = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        // Only the account and groupId are sent; this method does nothing with the group's devices
        // or members locally.
        cloudApiClient2.deleteGroup(user.getUserAccount(), groupId, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.d(TAG, "onYiFailure statusCode = " + statusCode + " response = " + response);
                callback.onResult(statusCode, (Bundle) null);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.d(TAG, "deleteGroup onYiSuccess response=" + response);
                // Both outcomes pass null data: success to the data overload, failure to the Bundle one.
                int code = response.optInt("code", -1);
                if (code == 20000) {
                    callback.onResult(code, (String) null);
                } else {
                    callback.onResult(code, (Bundle) null);
                }
            }
        });
    }

    /**
     * 获取群组成员信息
     * <ul>
     * <li>获取群组成员信息</li>
     * </ul>
     */
    public void getGroupMemberInfo(String groupId, String userId, final ResultCallback callback) {
        AntsLog.d(TAG, "getGroupMemberInfo");
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient2 = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        // userId picks one member within groupId, while the caller's own account is still passed
        // first, as in every request here.
        cloudApiClient2.queryGroupMember(user.getUserAccount(), groupId, userId, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.d(TAG, "getGroupMemberInfo onYiFailure response=" + response);
                callback.onResult(statusCode, (Bundle) null);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.d(TAG, "getGroupMemberInfo onYiSuccess response=" + response);
                int code = response.optInt("code", -1);
                if (code == 20000) {
                    Gson gson = new Gson();
                    UserGroupMemberInfo memberInfo = gson.fromJson(response.toString(), UserGroupMemberInfo.class);
                    // Unlike the other queries, there is no null check here: whatever Gson
                    // returns, null included, goes to the data overload with code 20000, and the
                    // raw callback receives it as an Object.
                    callback.onResult(code, memberInfo);
                } else {
                    callback.onResult(code, (Bundle) null);
                }
            }
        });
    }

    /**
     * 群组拥有者转移
     * <ul>
     * <li>群组拥有者转移</li>
     * </ul>
     */
    public void transferOwner(String usrNewId, String groupId, String note, final ResultCallback callback) {
        // Log lines for this method use the label ownerTransfer, so search the logs by that label
        // and not by the method name.
        AntsLog.d(TAG, "ownerTransfer");
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient2 = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        // usrNewId comes before groupId in both this method and transferGroupOwner; both are plain
        // Strings, so swapping them compiles and sends the ids in the wrong places.
        cloudApiClient2.transferGroupOwner(user.getUserAccount(), usrNewId, groupId, note, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.d(TAG, "ownerTransfer onYiFailure response=" + response);
                callback.onResult(statusCode, (Bundle) null);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.d(TAG, "ownerTransfer onYiSuccess response=" + response);
                // Both outcomes pass null data: success to the data overload, failure to the Bundle one.
                int code = response.optInt("code", -1);
                if (code == 20000) {
                    callback.onResult(code, (Object) null);
                } else {
                    callback.onResult(code, (Bundle) null);
                }
            }
        });
    }

    /**
     * 获取分组内的设备
     * <ul>
     * <li>获取分组内的设备</li>
     * </ul>
     */
    public void getGroupDevices(String groupId, final ResultCallback<GetGroupDevicesResponse> callback) {
        AntsLog.d(TAG, "getGroupDevices groupId=" + groupId);
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient2 = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        // Fetches the devices of one group; the reply is mapped whole onto GetGroupDevicesResponse
        // under the usual 20000 and null rules.
        cloudApiClient2.queryGroupDevices(user.getUserAccount(), groupId, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.d(TAG, "onYiFailure statusCode = " + statusCode + " response = " + response);
                callback.onResult(statusCode, (Bundle) null);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.d(TAG, "getGroupDevices onYiSuccess response=" + response);
                int code = response.optInt("code", -1);
                if (code == 20000) {
                    Gson gson = new Gson();
                    GetGroupDevicesResponse getGroupDevicesResponse = gson.fromJson(response.toString(), GetGroupDevicesResponse.class);
                    if (getGroupDevicesResponse != null) {
                        callback.onResult(code, getGroupDevicesResponse);
                    } else {
                        callback.onResult(code, (Bundle) null);
                    }
                } else {
                    callback.onResult(code, (Bundle) null);
                }
            }
        });
    }

    /**
     * 删除分组成员
     * <ul>
     * <li>删除分组成员</li>
     * </ul>
     */
    public void deleteGroupMembers(String groupId, String userIds, final ResultCallback callback) {
        AntsLog.d(TAG, "deleteGroupMembers");
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient2 = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        // userIds is a single String forwarded unchanged; this method neither splits it nor checks
        // that it is non-empty.
        cloudApiClient2.removeGroupMember(user.getUserAccount(), groupId, userIds, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.d(TAG, "deleteGroupMembers onYiFailure response=" + response);
                callback.onResult(statusCode, (Bundle) null);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.d(TAG, "deleteGroupMembers onYiSuccess response=" + response);
                // Both outcomes pass null data: success to the data overload, failure to the Bundle one.
                int code = response.optInt("code", -1);
                if (code == 20000) {
                    callback.onResult(code, (Object) null);
                } else {
                    callback.onResult(code, (Bundle) null);
                }
            }
        });
    }

    /**
     * 编辑群组信息
     * <ul>
     * <li>编辑群组信息</li>
     * </ul>
     */
    public void updateGroupInfo(String groupId, String groupName, String remark, final ResultCallback callback) {
        AntsLog.d(TAG, "updateGroupInfo");
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient2 = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        // groupName and remark are sent together in one updateGroup request, and neither is
        // checked for null or empty here.
        cloudApiClient2.updateGroup(user.getUserAccount(), groupId, groupName, remark, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.d(TAG, "updateGroupInfo onYiFailure response=" + response);
                callback.onResult(statusCode, (Bundle) null);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.d(TAG, "updateGroupInfo onYiSuccess response=" + response);
                // Both outcomes pass null data: success to the data overload, failure to the Bundle one.
                int code = response.optInt("code", -1);
                if (code == 20000) {
                    callback.onResult(code, (Object) null);
                } else {
                    callback.onResult(code, (Bundle) null);
                }
            }
        });
    }

    /**
     * 获取用户群设置
     * <ul>
     * <li>获取用户群设置</li>
     * </ul>
     */
    public void getGroupSettingInfo(String groupId, final ResultCallback<GetGroupSettingInfoResponse> callback) {
        AntsLog.d(TAG, "getGroupSettingInfo groupId=" + groupId);
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient2 = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        // Settings come from queryGroup, the single-group query, and are mapped onto
        // GetGroupSettingInfoResponse; the local named getGroupDevicesResponse holds that settings
        // object.
        cloudApiClient2.queryGroup(user.getUserAccount(), groupId, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.d(TAG, "getGroupSettingInfo onYiFailure response=" + response);
                callback.onResult(statusCode, (Bundle) null);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.d(TAG, "getGroupSettingInfo onYiSuccess response=" + response);
                int code = response.optInt("code", -1);
                if (code == 20000) {
                    Gson gson = new Gson();
                    GetGroupSettingInfoResponse getGroupDevicesResponse = gson.fromJson(response.toString(), GetGroupSettingInfoResponse.class);
                    if (getGroupDevicesResponse != null) {
                        callback.onResult(code, getGroupDevicesResponse);
                    } else {
                        callback.onResult(code, (Bundle) null);
                    }
                } else {
                    callback.onResult(code, (Bundle) null);
                }
            }
        });
    }

    /**
     * 获取群组设备直播信息
     * <ul>
     * <li>获取群组设备直播信息</li>
     * </ul>
     */
    public void getGroupDevLiveInfo(String groupId, String devUid, final ResultCallback<GetGroupDevLiveResponse> callback) {
        AntsLog.d(TAG, "getGroupDevLiveInfo");
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient2 = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        // Looks up one device, devUid, inside groupId through queryGroupDevice and maps the reply
        // onto GetGroupDevLiveResponse.
        cloudApiClient2.queryGroupDevice(user.getUserAccount(), groupId, devUid, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.d(TAG, "getGroupDevLiveInfo onYiFailure response=" + response);
                callback.onResult(statusCode, (Bundle) null);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.d(TAG, "getGroupDevLiveInfo onYiSuccess response=" + response);
                int code = response.optInt("code", -1);
                if (code == 20000) {
                    Gson gson = new Gson();
                    GetGroupDevLiveResponse getGroupDevLiveResponse = gson.fromJson(response.toString(), GetGroupDevLiveResponse.class);
                    if (getGroupDevLiveResponse != null) {
                        callback.onResult(code, getGroupDevLiveResponse);
                    } else {
                        callback.onResult(code, (Bundle) null);
                    }
                } else {
                    callback.onResult(code, (Bundle) null);
                }
            }
        });
    }

    /**
     * 获取工作分组设备绑定信息
     * <ul>
     * <li>获取工作分组设备绑定信息</li>
     * </ul>
     */
    public void getGroupAuthInfo(String groupId, final ResultCallback<GetGroupAuthResponse> callback) {
        AntsLog.d(TAG, "getGroupAuthInfo groupId=" + groupId);
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient2 = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        cloudApiClient2.queryGroupAuth(user.getUserAccount(), groupId, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.d(TAG, "getGroupAuthInfo onYiFailure statusCode = " + statusCode + " response = " + response);
                callback.onResult(statusCode, (Bundle) null);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.d(TAG, "getGroupAuthInfo onYiSuccess response=" + response);
                int code = response.optInt("code", -1);
                if (code == 20000) {
                    Gson gson = new Gson();
                    // Mapped whole onto GetGroupAuthResponse; as in the other queries, a null
                    // result goes to the Bundle overload even when the code is 20000.
                    GetGroupAuthResponse getGroupAuthResponse = gson.fromJson(response.toString(), GetGroupAuthResponse.class);
                    if (getGroupAuthResponse != null) {
                        callback.onResult(code, getGroupAuthResponse);
                    } else {
                        callback.onResult(code, (Bundle) null);
                    }
                } else {
                    callback.onResult(code, (Bundle) null);
                }
            }
        });
    }

    /**
     * 获取用户分组成员信息
     * <ul>
     * <li>获取用户分组成员信息</li>
     * </ul>
     */
    public void getUserGroupMembers(String groupId, final ResultCallback<GroupMembersInfo> callback) {
        AntsLog.d(TAG, "getUserGroupMembers");
        User user = UserManager.getInstance().getUser();
        CloudApiClient2 cloudApiClient2 = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        // Lists every member of groupId in one reply, whereas getGroupMemberInfo fetches a single
        // member by userId.
        cloudApiClient2.queryGroupMembers(user.getUserAccount(), groupId, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String response) {
                AntsLog.d(TAG, "getUserGroupMembers onYiFailure response=" + response);
                callback.onResult(statusCode, (Bundle) null);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.d(TAG, "getUserGroupMembers onYiSuccess response=" + response);
                int code = response.optInt("code", -1);
                if (code == 20000) {
                    Gson gson = new Gson();
                    // The body is mapped onto GroupMembersInfo and delivered only if non-null;
                    // otherwise the Bundle overload fires with code 20000.
                    GroupMembersInfo userGroupMembersInfo = gson.fromJson(response.toString(), GroupMembersInfo.class);
                    if (userGroupMembersInfo != null) {
                        callback.onResult(code, userGroupMembersInfo);
                    } else {
                        callback.onResult(code, (Bundle) null);
                    }
                } else {
                    callback.onResult(code, (Bundle) null);
                }
            }
        });
    }
}
