// Stands for the parts of the camera app's API server that the account, device and base screens
// call beyond ApiServer's own (sign-in by SMS code, binding a phone number, WeChat sign-in, the
// older LAN search's check, did query and bind of a camera on line), kept
// in memory for the run as ApiServer keeps the rest. Created by ApiServer, which hands it the
// calls it does not answer itself.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.ApiServer.Account;
import server.ApiServer.Json;

public final class AccountDevicesApi {
    /** A wrong or missing code from the SMS that was sent. */
    static final int WRONG_SMS_CODE = 40120;
    static final int MOBILE_TAKEN = 40124;
    static final int NO_WECHAT_TOKEN = 20308;
    static final int WECHAT_NOT_BOUND = 20311;
    static final int PHONE_HAS_OTHER_WECHAT = 20302;

    static {
        ApiServer.SIGNED_FIELDS.put("/v4/users/mobile/bind", new String[]{"seq", "userid", "mobile", "sms_code", "language", "timestamp"});
        ApiServer.SIGNED_FIELDS.put("/v2/devices/check", new String[]{"seq", "userid", "uid"});
        ApiServer.SIGNED_FIELDS.put("/v4/devices/get_deviceinfo", new String[]{"seq", "userid", "uids"});
        ApiServer.SIGNED_FIELDS.put("/v5/ap/bind", new String[]{"seq", "did", "timestamp", "userid"});
    }

    private final ApiServer server;
    /** The account each WeChat identity (its refresh token) signs in to, once it has a phone number. */
    private final Map<String, Account> wechatAccounts = new HashMap<>();
    /** The use tag and sub-tag chosen for each camera (by UID), as "tagId/subTagId". */
    private final Map<String, String> deviceTags = new HashMap<>();
    /** Cameras on line and on no account's list yet (on a LAN, waiting to be bound), by uid. */
    private final Map<String, Json> onlineCameras = new HashMap<>();
    /** The dids of those on-line cameras that a phone on their LAN started binding. */
    private final Set<String> bindStarted = new HashSet<>();
    /** The use tags a camera can be given, each with its sub-tags (the app's icons go by these names). */
    private static final String[][] TAGS = {
            {"看家", "客厅", "门口"}, {"看宝宝", "婴儿房"}, {"看宠物", "猫", "狗"},
            {"看老人", "卧室"}, {"看店", "收银台"}, {"自定义"}};

    AccountDevicesApi(ApiServer server) {
        this.server = server;
    }

    /** Whether the account signs in with this password digest (as the app sends it); a test's check. */
    public boolean hasPassword(String account, String digest) {
        synchronized (server) {
            Account a = byMobile(account);
            return a != null && digest.equals(a.password);
        }
    }

    /** The phone number bound to the account, or null for no such account; a test's check. */
    public String mobileOf(String account) {
        synchronized (server) {
            Account a = server.accountsByName.get(account);
            return a == null ? null : a.mobile;
        }
    }

    /** The use tag and sub-tag the camera was given ("tagId/subTagId"), or null; a test's check. */
    public String tagOf(String uid) {
        synchronized (server) {
            return deviceTags.get(uid);
        }
    }

    /** The account whose list holds the camera, or null; a test's check. */
    public String ownerOf(String uid) {
        synchronized (server) {
            Account a = ownerAccount(uid);
            return a == null ? null : a.account;
        }
    }

    /** A camera comes on line on a LAN, bound to no one (PairingCamera.onLan). */
    void cameraOnline(Json device) {
        synchronized (server) {
            onlineCameras.put(String.valueOf(device.get("uid")), device);
        }
    }

    /** Takes the camera off the on-line cameras waiting to be bound, or null when it isn't one. */
    Json takeOnline(String uid) {
        return onlineCameras.remove(uid);
    }

    /** A phone on the camera's LAN asked it to be bound (its start_bind_xm.cgi). */
    void bindStartedOn(Json device) {
        synchronized (server) {
            bindStarted.add(String.valueOf(device.get("did")));
        }
    }

    /** The answer to a call of these screens, or null for a call they don't make. */
    Json answer(String method, String path, Map<String, String> p) {
        switch (path) {
            case "/v4/users/mobile/verify_code":
                return server.sendSmsCode(p);
            case "/v4/users/login/register":
                return signInBySmsCode(p);
            case "/v4/users/mobile/bind":
                return bindMobile(path, p);
            case "/v2/auth/wechat/login":
                return wechatSignIn(p);
            case "/devices/iot/tag/all":
                return tags();
            case "/devices/tag/relation":
                return tagDevice(p);
            case "/v2/devices/check":
                return checkDevice(path, p);
            case "/v4/devices/get_deviceinfo":
                return deviceInfos(path, p);
            case "/v5/ap/bind":
                return bindAp(path, p);
            default:
                return null;
        }
    }

    /** The account whose name or bound phone number this is, or null. */
    private Account byMobile(String mobile) {
        Account a = server.accountsByName.get(mobile);
        if (a != null) {
            return a;
        }
        for (Account each : server.accountsById.values()) {
            if (mobile.equals(each.mobile)) {
                return each;
            }
        }
        return null;
    }

    /** Whether this is the code last sent to the number; a right code is used up. */
    private boolean takeSentCode(String mobile, String code) {
        String expected = server.sentCodes.get(mobile);
        if (expected == null || !expected.equals(code)) {
            return false;
        }
        server.sentCodes.remove(mobile);
        return true;
    }

    /** Signs in the phone number's account with the SMS code; a number with no account yet gets one. */
    private Json signInBySmsCode(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (ApiServer.isEmpty(mobile)) {
            return ApiServer.result(ApiServer.BAD_PARAMS);
        }
        if (!takeSentCode(mobile, p.get("verifycode"))) {
            return ApiServer.result(ApiServer.WRONG_SENT_CODE);
        }
        Account a = byMobile(mobile);
        if (a == null) {
            a = server.newAccount(mobile, null);
            a.mobile = mobile;
        }
        server.newSession(a);
        return ApiServer.result(ApiServer.OK).put("data", server.userData(a, true));
    }

    /** Binds a phone number, with the code sent to it, to the signed-in account. */
    private Json bindMobile(String path, Map<String, String> p) {
        Account a = server.accountsById.get(p.get("userid"));
        if (a == null) {
            return ApiServer.result(ApiServer.ACCOUNT_NOT_EXIST);
        }
        if (!server.signedBy(a, path, p)) {
            return ApiServer.result(ApiServer.BAD_SIGNATURE);
        }
        String mobile = p.get("mobile");
        Account owner = ApiServer.isEmpty(mobile) ? null : byMobile(mobile);
        if (owner != null && owner != a) {
            return ApiServer.result(MOBILE_TAKEN);
        }
        if (ApiServer.isEmpty(mobile) || !takeSentCode(mobile, p.get("sms_code"))) {
            return ApiServer.result(WRONG_SMS_CODE);
        }
        a.mobile = mobile;
        return ApiServer.result(ApiServer.OK);
    }

    /**
     * Signs in a WeChat identity (its refresh token). Without a phone number only an identity that
     * already has one signs in; with a number and the code sent to it, the identity is bound to that
     * number's account (made if the number has none) and signs in.
     */
    private Json wechatSignIn(Map<String, String> p) {
        String token = p.get("auth_refresh_token");
        if (ApiServer.isEmpty(token)) {
            return ApiServer.result(NO_WECHAT_TOKEN);
        }
        String mobile = p.get("mobile");
        Account a;
        if (ApiServer.isEmpty(mobile)) {
            a = wechatAccounts.get(token);
            if (a == null) {
                return ApiServer.result(WECHAT_NOT_BOUND);
            }
        } else {
            if (!takeSentCode(mobile, p.get("sms_code"))) {
                return ApiServer.result(WRONG_SMS_CODE);
            }
            a = byMobile(mobile);
            if (a != null && wechatAccounts.containsValue(a) && wechatAccounts.get(token) != a) {
                return ApiServer.result(PHONE_HAS_OTHER_WECHAT);
            }
            if (a == null) {
                a = server.newAccount(mobile, null);
                a.mobile = mobile;
            }
            wechatAccounts.put(token, a);
        }
        server.newSession(a);
        return ApiServer.result(ApiServer.OK).put("data", server.userData(a, true));
    }

    /** The use tags, each with its sub-tags. */
    private Json tags() {
        List<Object> tags = new ArrayList<>();
        for (int i = 0; i < TAGS.length; i++) {
            String tagId = String.valueOf(i + 1);
            List<Object> subTags = new ArrayList<>();
            for (int j = 1; j < TAGS[i].length; j++) {
                subTags.add(new Json().put("id", tagId + "0" + j).put("tagId", tagId)
                        .put("subTagOrder", String.valueOf(j)).put("subTagName", TAGS[i][j]));
            }
            tags.add(new Json().put("id", tagId).put("tagName", TAGS[i][0]).put("tagOrder", tagId)
                    .put("createdBy", "system").put("updatedBy", "system").put("humanFlag", 0).put("pushType", 0)
                    .put("audioDecibel", 0).put("audioFlag", 0).put("pushSensitivity", 0).put("timePeriods", "")
                    .put("pushInterval", 0).put("moveFlag", 1).put("subTagList", subTags));
        }
        return ApiServer.result(ApiServer.OK).put("data", tags);
    }

    /** Gives a camera of the account a use tag and sub-tag. */
    private Json tagDevice(Map<String, String> p) {
        Account a = server.accountsById.get(p.get("userId"));
        String uid = p.get("uid");
        if (a == null || ApiServer.isEmpty(uid) || ApiServer.isEmpty(p.get("tagId"))) {
            return ApiServer.result(ApiServer.BAD_PARAMS);
        }
        deviceTags.put(uid, p.get("tagId") + "/" + (p.get("subTagId") == null ? "" : p.get("subTagId")));
        return ApiServer.result(ApiServer.OK);
    }

    private Account ownerAccount(String uid) {
        for (Account each : server.accountsById.values()) {
            for (Json device : each.devices) {
                if (uid.equals(String.valueOf(device.get("uid")))) {
                    return each;
                }
            }
        }
        return null;
    }

    /**
     * Whether the camera can be bound to the asking account: 20000 (data.isMy when on its own
     * list), 20243 when on another account's list, 20242 for a camera that is not on line.
     */
    private Json checkDevice(String path, Map<String, String> p) {
        Account a = server.accountsById.get(p.get("userid"));
        String uid = p.get("uid");
        if (a == null || ApiServer.isEmpty(uid)) {
            return ApiServer.result(ApiServer.BAD_PARAMS);
        }
        if (!server.signedBy(a, path, p)) {
            return ApiServer.result(ApiServer.BAD_SIGNATURE);
        }
        Account owner = ownerAccount(uid);
        if (owner != null && owner != a) {
            return ApiServer.result(20243);
        }
        if (owner == null && !onlineCameras.containsKey(uid)) {
            return ApiServer.result(20242);
        }
        return ApiServer.result(ApiServer.OK).put("data", new Json().put("isMy", owner == a));
    }

    /** The uid and did of each camera asked for (uids joined with ",") that the server knows. */
    private Json deviceInfos(String path, Map<String, String> p) {
        Account a = server.accountsById.get(p.get("userid"));
        if (a == null || ApiServer.isEmpty(p.get("uids"))) {
            return ApiServer.result(ApiServer.BAD_PARAMS);
        }
        if (!server.signedBy(a, path, p)) {
            return ApiServer.result(ApiServer.BAD_SIGNATURE);
        }
        List<Json> found = new ArrayList<>();
        for (String uid : p.get("uids").split(",")) {
            Json device = onlineCameras.get(uid);
            Account owner = ownerAccount(uid);
            if (device == null && owner != null) {
                for (Json each : owner.devices) {
                    if (uid.equals(String.valueOf(each.get("uid")))) {
                        device = each;
                    }
                }
            }
            if (device != null) {
                found.add(new Json().put("uid", uid).put("did", device.get("did")));
            }
        }
        return ApiServer.result(ApiServer.OK).put("data", found);
    }

    /**
     * Binds the on-line cameras of these dids (joined with ",") to the account, each one that a
     * phone on its LAN started binding; 20242 when none of them is.
     */
    private Json bindAp(String path, Map<String, String> p) {
        Account a = server.accountsById.get(p.get("userid"));
        if (a == null || ApiServer.isEmpty(p.get("did"))) {
            return ApiServer.result(ApiServer.BAD_PARAMS);
        }
        if (!server.signedBy(a, path, p)) {
            return ApiServer.result(ApiServer.BAD_SIGNATURE);
        }
        int bound = 0;
        for (String did : p.get("did").split(",")) {
            for (Json device : new ArrayList<>(onlineCameras.values())) {
                if (did.equals(String.valueOf(device.get("did"))) && bindStarted.remove(did)) {
                    onlineCameras.remove(String.valueOf(device.get("uid")));
                    a.devices.add(device);
                    bound++;
                }
            }
        }
        return ApiServer.result(bound > 0 ? ApiServer.OK : 20242);
    }
}
