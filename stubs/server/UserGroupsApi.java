// The server replacement's user groups: a group's owner, members and their applications, the
// cameras it shares and its registration (part of ApiServer).
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.ApiServer.Json;

/**
 * User groups on the server replacement. A member has a type (3 the owner, 1 an ordinary member)
 * and a state (1 while their application waits, 2 once in the group); a camera in a group is
 * shared with it while its state is 1. Calls are signed over their fields in the order the app
 * sends them, with the caller's token.
 */
public final class UserGroupsApi {
    static final int MEMBER_NOT_FOUND = 52301;
    static final int GROUP_NOT_FOUND = 52302;
    static final int NOT_A_MEMBER = 52304;
    static final int DEVICE_IN_OTHER_GROUP = 52305;
    static final int NO_REGISTRATION = 52306;
    static final int DEVICE_NOT_SUPPORTED = 52307;

    static final class Group {
        final int id;
        String name;
        String notification = "";
        Json registration;
        /** Members by user id, in the order they joined or applied. */
        final Map<String, Json> members = new LinkedHashMap<>();
        /** Cameras by uid, in the order they were added. */
        final Map<String, Json> devices = new LinkedHashMap<>();

        Group(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final ApiServer server;
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private int nextId = 1001;

    UserGroupsApi(ApiServer server) {
        this.server = server;
    }

    Json answer(String method, String path, Map<String, String> p) {
        if (!path.equals("/v5/groups") && !path.startsWith("/v5/group")) {
            return null;
        }
        String[] parts = path.split("/");
        ApiServer.Account a = server.accountsById.get(parts.length > 6 && parts[4].equals("owner-transfer")
                ? p.get("fromUserId") : p.get("userid"));
        if (a == null) {
            return ApiServer.result(ApiServer.ACCOUNT_NOT_EXIST);
        }
        // The call's shape: the path with its group, member and camera ids left out.
        StringBuilder shape = new StringBuilder(method + " /v5/group");
        for (int i = 3; i < parts.length; i++) {
            shape.append(i % 2 == 1 ? "/*" : "/" + parts[i]);
        }
        String[] order = ORDER.get(path.equals("/v5/groups") ? method + " " + path : shape.toString());
        if (order == null || !signed(a, p, order)) {
            return ApiServer.result(ApiServer.BAD_SIGNATURE);
        }
        if (path.equals("/v5/groups")) {
            return groupsOf(a);
        }
        if (path.equals("/v5/group")) {
            return create(a, p.get("groupName"));
        }
        Group g = groups.get(Integer.valueOf(parts[3]));
        if (g == null) {
            return ApiServer.result(GROUP_NOT_FOUND);
        }
        Json me = g.members.get(a.userId);
        if (me == null || ((Integer) me.get("memState")) != 2) {
            return ApiServer.result(NOT_A_MEMBER);
        }
        boolean owner = ((Integer) me.get("memType")) == 3;
        String part = parts.length > 4 ? parts[4] : "";
        switch (method + " " + part) {
            case "GET ":
                return detail(g, me).put("memStats", new Json().put("memCreateCnt", waiting(g)));
            case "PUT ":
                if (!owner) {
                    return ApiServer.result(NOT_A_MEMBER);
                }
                g.name = p.get("groupName");
                g.notification = p.get("groupNotification") == null ? "" : p.get("groupNotification");
                return ApiServer.result(ApiServer.OK);
            case "DELETE ":
                if (!owner) {
                    return ApiServer.result(NOT_A_MEMBER);
                }
                groups.remove(g.id);
                return ApiServer.result(ApiServer.OK);
            case "GET members":
                return ApiServer.result(ApiServer.OK).put("members", new ArrayList<Object>(g.members.values()));
            case "POST member":
                return apply(g, server.accountsById.get(p.get("memUserId")), p.get("memNickName"), p.get("memMemo"));
            case "GET member":
                return member(g, parts[5]);
            case "PUT member":
                return changeMember(g, a, owner, parts[5], p);
            case "DELETE member":
                return removeMembers(g, a, owner, parts[5]);
            case "PUT owner-transfer":
                return transfer(g, owner, parts[5], parts[7]);
            case "GET devices":
                return detail(g, me);
            case "POST device":
                return owner ? addDevices(g, a, p.get("devUid"), p.get("devName")) : ApiServer.result(NOT_A_MEMBER);
            case "PUT device":
                return owner ? changeDevice(g, parts[5], p) : ApiServer.result(NOT_A_MEMBER);
            case "DELETE device":
                return owner && g.devices.remove(parts[5]) != null ? ApiServer.result(ApiServer.OK) : ApiServer.result(ApiServer.BAD_PARAMS);
            case "GET auth":
                return g.registration == null ? ApiServer.result(NO_REGISTRATION)
                        : detail(g, me).put("groupAuthInfo", g.registration);
            case "PUT auth":
                if (!owner) {
                    return ApiServer.result(NOT_A_MEMBER);
                }
                g.registration = new Json().put("orgName", p.get("orgName")).put("className", p.get("className"))
                        .put("classContactName", p.get("classContactName")).put("classContactPhone", p.get("classContactPhone"));
                return ApiServer.result(ApiServer.OK);
            default:
                return ApiServer.result(ApiServer.BAD_PARAMS);
        }
    }

    /** The fields each call signs, in the order the app puts them in. */
    private static final Map<String, String[]> ORDER = new LinkedHashMap<>();

    static {
        ORDER.put("GET /v5/groups", new String[]{"seq", "userid", "isOwner", "isMember"});
        ORDER.put("POST /v5/group", new String[]{"seq", "userid", "groupName"});
        String[] group = {"seq", "groupId", "userid"};
        ORDER.put("GET /v5/group/*", group);
        ORDER.put("DELETE /v5/group/*", group);
        ORDER.put("GET /v5/group/*/members", group);
        ORDER.put("GET /v5/group/*/devices", group);
        ORDER.put("GET /v5/group/*/auth", group);
        ORDER.put("PUT /v5/group/*", new String[]{"seq", "groupId", "userid", "groupName", "groupNotification"});
        ORDER.put("POST /v5/group/*/member", new String[]{"seq", "groupId", "userid", "memUserId", "memNickName", "memMemo"});
        String[] member = {"seq", "groupId", "memUserId", "userid"};
        ORDER.put("GET /v5/group/*/member/*", member);
        ORDER.put("DELETE /v5/group/*/member/*", member);
        ORDER.put("PUT /v5/group/*/member/*", new String[]{"seq", "groupId", "memUserId", "userid", "memNickName", "memType", "memState"});
        ORDER.put("PUT /v5/group/*/owner-transfer/*/to/*", new String[]{"seq", "groupId", "fromUserId", "toUserId"});
        ORDER.put("POST /v5/group/*/device", new String[]{"seq", "groupId", "userid", "devUid", "devName"});
        ORDER.put("PUT /v5/group/*/device/*", new String[]{"seq", "groupId", "devUid", "userid", "devName", "devState"});
        ORDER.put("DELETE /v5/group/*/device/*", new String[]{"seq", "groupId", "devUid", "userid"});
        ORDER.put("PUT /v5/group/*/auth", new String[]{"seq", "groupId", "userid", "orgName", "orgLicenseNo", "className",
                "classContactName", "classContactPhone"});
    }

    /**
     * The hmac of the fields sent, in the call's order: the app leaves an empty field out of some
     * calls and signs a missing one as "null" in others.
     */
    private static boolean signed(ApiServer.Account a, Map<String, String> p, String[] order) {
        StringBuilder present = new StringBuilder();
        StringBuilder all = new StringBuilder();
        for (String field : order) {
            if (p.containsKey(field)) {
                present.append(present.length() > 0 ? "&" : "").append(field).append('=').append(p.get(field));
            }
            all.append(all.length() > 0 ? "&" : "").append(field).append('=').append(p.get(field));
        }
        String key = a.token + "&" + a.tokenSecret;
        return a.token != null && (ApiServer.hmacSha1(present.toString(), key).equals(p.get("hmac"))
                || ApiServer.hmacSha1(all.toString(), key).equals(p.get("hmac")));
    }

    private static int waiting(Group g) {
        int count = 0;
        for (Json m : g.members.values()) {
            count += ((Integer) m.get("memState")) == 1 ? 1 : 0;
        }
        return count;
    }

    private static Json summary(Group g) {
        return new Json().put("id", g.id).put("groupName", g.name).put("groupAvatarUrl", "")
                .put("groupNotification", g.notification).put("groupMemCnt", g.members.size() - waiting(g));
    }

    /** The group, the caller's own membership and the group's cameras. */
    private static Json detail(Group g, Json me) {
        return ApiServer.result(ApiServer.OK).put("group", summary(g)).put("member", me)
                .put("devices", new ArrayList<Object>(g.devices.values()));
    }

    private static Json newMember(Group g, ApiServer.Account a, String nickName, String memo, int type, int state) {
        return new Json().put("memUserId", Integer.valueOf(a.userId))
                .put("memNickName", nickName == null || nickName.isEmpty() ? (a.name.isEmpty() ? a.account : a.name) : nickName)
                .put("memAvatarUrl", a.img).put("memType", type).put("memState", state).put("memGroupId", g.id)
                .put("memMemo", memo == null ? "" : memo);
    }

    private Json groupsOf(ApiServer.Account a) {
        List<Object> mine = new ArrayList<>();
        for (Group g : groups.values()) {
            Json m = g.members.get(a.userId);
            if (m != null && ((Integer) m.get("memState")) == 2) {
                mine.add(summary(g));
            }
        }
        return ApiServer.result(ApiServer.OK).put("groups", mine);
    }

    private Json create(ApiServer.Account a, String name) {
        if (name == null || name.trim().isEmpty()) {
            return ApiServer.result(ApiServer.BAD_PARAMS);
        }
        Group g = new Group(nextId++, name);
        g.members.put(a.userId, newMember(g, a, null, null, 3, 2));
        groups.put(g.id, g);
        return ApiServer.result(ApiServer.OK).put("group", summary(g));
    }

    /** An account asks to join the group (what the group's QR code leads to): it waits for the owner. */
    private Json apply(Group g, ApiServer.Account who, String nickName, String memo) {
        if (who == null) {
            return ApiServer.result(MEMBER_NOT_FOUND);
        }
        if (!g.members.containsKey(who.userId)) {
            g.members.put(who.userId, newMember(g, who, nickName, memo, 1, 1));
        }
        return ApiServer.result(ApiServer.OK);
    }

    private Json member(Group g, String userId) {
        Json m = g.members.get(userId);
        ApiServer.Account who = server.accountsById.get(userId);
        if (m == null || who == null) {
            return ApiServer.result(MEMBER_NOT_FOUND);
        }
        return ApiServer.result(ApiServer.OK).put("nickName", who.name.isEmpty() ? who.account : who.name).put("member", m);
    }

    /** A member changes their own name in the group; the owner also accepts an application (state 2). */
    private Json changeMember(Group g, ApiServer.Account a, boolean owner, String userId, Map<String, String> p) {
        Json m = g.members.get(userId);
        if (m == null) {
            return ApiServer.result(MEMBER_NOT_FOUND);
        }
        if (!owner && !userId.equals(a.userId)) {
            return ApiServer.result(NOT_A_MEMBER);
        }
        if (p.get("memNickName") != null && !p.get("memNickName").isEmpty()) {
            m.put("memNickName", p.get("memNickName"));
        }
        if (owner && "2".equals(p.get("memState"))) {
            m.put("memState", 2);
        }
        return ApiServer.result(ApiServer.OK);
    }

    /**
     * The owner removes members or refuses applications (their ids joined with ","); a member
     * leaves with their own id. The owner can't remove themselves.
     */
    private Json removeMembers(Group g, ApiServer.Account a, boolean owner, String userIds) {
        for (String id : userIds.split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            Json m = g.members.get(id);
            if (m == null) {
                return ApiServer.result(MEMBER_NOT_FOUND);
            }
            if (owner ? ((Integer) m.get("memType")) == 3 : !id.equals(a.userId)) {
                return ApiServer.result(ApiServer.BAD_PARAMS);
            }
        }
        for (String id : userIds.split(",")) {
            g.members.remove(id);
        }
        return ApiServer.result(ApiServer.OK);
    }

    /** The owner hands the group to a member, and stays in it as an ordinary member. */
    private Json transfer(Group g, boolean owner, String from, String to) {
        Json newOwner = g.members.get(to);
        if (!owner || newOwner == null || ((Integer) newOwner.get("memState")) != 2) {
            return ApiServer.result(MEMBER_NOT_FOUND);
        }
        g.members.get(from).put("memType", 1);
        newOwner.put("memType", 3);
        return ApiServer.result(ApiServer.OK);
    }

    /** The owner adds cameras of their own list (uids and names joined with ","); the group then shows them. */
    private Json addDevices(Group g, ApiServer.Account a, String uids, String names) {
        String[] uid = uids.split(",");
        String[] name = names.split(",");
        for (String u : uid) {
            Json camera = null;
            for (Json d : a.devices) {
                camera = String.valueOf(d.get("uid")).equals(u) && d.get("share") == null ? d : camera;
            }
            if (camera == null || !"1".equals(String.valueOf(camera.get("groupBindable")))) {
                return ApiServer.result(DEVICE_NOT_SUPPORTED);
            }
            for (Group other : groups.values()) {
                if (other != g && other.devices.containsKey(u)) {
                    return ApiServer.result(DEVICE_IN_OTHER_GROUP);
                }
            }
        }
        for (int i = 0; i < uid.length; i++) {
            g.devices.put(uid[i], new Json().put("devUid", uid[i]).put("devName", i < name.length ? name[i] : uid[i])
                    .put("groupId", g.id).put("devState", 1));
        }
        return ApiServer.result(ApiServer.OK).put("groupState", 2);
    }

    /** The owner turns sharing a group camera on (1) or off (0). */
    private Json changeDevice(Group g, String uid, Map<String, String> p) {
        Json d = g.devices.get(uid);
        if (d == null || !("0".equals(p.get("devState")) || "1".equals(p.get("devState")))) {
            return ApiServer.result(ApiServer.BAD_PARAMS);
        }
        d.put("devState", Integer.parseInt(p.get("devState")));
        return ApiServer.result(ApiServer.OK);
    }

    /**
     * Another account asks to join a group (the owner's QR code names it), as that account's app
     * would; returns false for an unknown group. The owner sees the application among the join
     * requests.
     */
    public synchronized boolean applyToJoin(int groupId, String account, String memo) {
        Group g = groups.get(groupId);
        ApiServer.Account who = server.accountsByName.get(account);
        return g != null && who != null && apply(g, who, null, memo).get("code").equals(String.valueOf(ApiServer.OK));
    }

    /**
     * A group that an owner made in their own app, with members who joined and cameras of the
     * owner's list, for a test that starts at a member's app. Returns the group's id.
     */
    public synchronized int addGroup(String owner, String name, String[] members, String... cameraUids) {
        ApiServer.Account a = server.accountsByName.get(owner);
        int id = (Integer) ((Json) create(a, name).get("group")).get("id");
        Group g = groups.get(id);
        for (String member : members) {
            ApiServer.Account who = server.accountsByName.get(member);
            g.members.put(who.userId, newMember(g, who, null, null, 1, 2));
        }
        for (Json camera : a.devices) {
            for (String uid : cameraUids) {
                if (uid.equals(String.valueOf(camera.get("uid")))) {
                    addDevices(g, a, uid, String.valueOf(camera.get("name")));
                }
            }
        }
        return id;
    }

    /** The groups the server holds, by id: their names, members and cameras as the app lists them. */
    public synchronized Json group(int groupId) {
        Group g = groups.get(groupId);
        return g == null ? null : summary(g).put("members", new ArrayList<Object>(g.members.values()))
                .put("devices", new ArrayList<Object>(g.devices.values()));
    }

    /** The id of the group of that name, or -1. */
    public synchronized int groupId(String name) {
        for (Group g : groups.values()) {
            if (g.name.equals(name)) {
                return g.id;
            }
        }
        return -1;
    }
}
