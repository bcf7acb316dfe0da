// The server replacement's camera sharing: finding an account to share with, the owner's
// invitations, who has each shared camera, and taking a share back (part of ApiServer).
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.ApiServer.Json;

/**
 * Sharing on the server replacement. An invitation is kept in ApiServer's invitations (the invitee
 * accepts it there); this class adds the owner's side. Calls are signed over their fields in the
 * order the app sends them.
 */
public final class ShareApi {
    /** The share's not found / already shared / already invited codes the app tells apart. */
    static final int USER_NOT_FOUND = 20200;
    static final int ALREADY_SHARED = 41412;
    static final int ALREADY_INVITED = 41413;
    static final int NOT_FOUND = 41404;

    private final ApiServer server;
    /** The rights the owner gave with each invitation (ShareFlags' bits as a number), by invitation id. */
    private final Map<String, String> rights = new HashMap<>();
    /** The way each invitation was sent (the app's message type: 2 to an account), by invitation id. */
    private final Map<String, String> types = new HashMap<>();

    ShareApi(ApiServer server) {
        this.server = server;
    }

    Json answer(String method, String path, Map<String, String> p) {
        switch (path) {
            case "/v5/users/search":
            case "/v5/deviceshare/invite":
            case "/v5/deviceshare/invitor/invitations":
            case "/v4/deviceshare/shareddetails":
            case "/v4/deviceshare/inviterdevice":
                break;
            default:
                return null;
        }
        ApiServer.Account a = server.accountsById.get(p.get("userid"));
        if (a == null) {
            return ApiServer.result(ApiServer.ACCOUNT_NOT_EXIST);
        }
        if (!signed(a, p, ORDER.get(path + ":" + method))) {
            return ApiServer.result(ApiServer.BAD_SIGNATURE);
        }
        switch (path) {
            case "/v5/users/search":
                return search(p);
            case "/v5/deviceshare/invite":
                return "POST".equals(method) ? invite(a, p) : closeInvitation(a, p);
            case "/v5/deviceshare/invitor/invitations":
                return invitations(a, p.get("uid"));
            case "/v4/deviceshare/shareddetails":
                return sharedWith(a, p.get("uid"));
            default:
                return takeBack(a, p.get("uid"), p.get("inviteeid"));
        }
    }

    /** The fields each call signs, in the order the app puts them in (those it leaves out when empty included). */
    private static final Map<String, String[]> ORDER = new HashMap<>();

    static {
        ORDER.put("/v5/users/search:GET", new String[]{"seq", "userid", "accountid", "mobile", "email"});
        ORDER.put("/v5/deviceshare/invite:POST", new String[]{"seq", "userid", "uid", "language", "region", "type", "share_to_id", "right"});
        ORDER.put("/v5/deviceshare/invite:PUT", new String[]{"seq", "userid", "invitationid", "cancel"});
        ORDER.put("/v5/deviceshare/invite:DELETE", new String[]{"seq", "userid", "invitationid"});
        ORDER.put("/v5/deviceshare/invitor/invitations:GET", new String[]{"seq", "userid", "uid"});
        ORDER.put("/v4/deviceshare/shareddetails:GET", new String[]{"seq", "userid", "uid"});
        ORDER.put("/v4/deviceshare/inviterdevice:DELETE", new String[]{"seq", "userid", "inviteeid", "uid"});
    }

    /** The hmac of the fields sent, in the call's order, with the user's token. */
    private static boolean signed(ApiServer.Account a, Map<String, String> p, String[] order) {
        if (order == null || a.token == null) {
            return false;
        }
        StringBuilder text = new StringBuilder();
        for (String field : order) {
            if (p.containsKey(field)) {
                text.append(text.length() > 0 ? "&" : "").append(field).append('=').append(p.get(field));
            }
        }
        return ApiServer.hmacSha1(text.toString(), a.token + "&" + a.tokenSecret).equals(p.get("hmac"));
    }

    /** The account of that mobile number or e-mail (or user id). */
    private Json search(Map<String, String> p) {
        String wanted = ApiServer.firstOf(p, "mobile", "email");
        for (ApiServer.Account found : server.accountsById.values()) {
            if (found.account.equals(wanted) || found.userId.equals(p.get("accountid"))) {
                return ApiServer.result(ApiServer.OK).put("data", new Json().put("userid", found.userId)
                        .put("nickname", found.name.isEmpty() ? found.account : found.name).put("image", found.img));
            }
        }
        return ApiServer.result(USER_NOT_FOUND);
    }

    private static Json device(ApiServer.Account a, String uid) {
        for (Json d : a.devices) {
            if (String.valueOf(d.get("uid")).equals(uid) && d.get("share") == null) {
                return d;
            }
        }
        return null;
    }

    /** The owner invites the account of share_to_id to one of their own cameras, with the rights given. */
    private Json invite(ApiServer.Account a, Map<String, String> p) {
        Json device = device(a, p.get("uid"));
        ApiServer.Account to = server.accountsById.get(p.get("share_to_id"));
        if (device == null || to == null || to == a) {
            return ApiServer.result(ApiServer.BAD_PARAMS);
        }
        for (Json d : to.devices) {
            if (String.valueOf(d.get("uid")).equals(p.get("uid"))) {
                return ApiServer.result(ALREADY_SHARED);
            }
        }
        for (ApiServer.Invitation i : server.invitations.values()) {
            if (i.owner == a && i.invitee.equals(to.account) && i.device == device && i.state == 1 && !i.expired()) {
                return ApiServer.result(ALREADY_INVITED);
            }
        }
        String id = server.inviteToShare(a.account, p.get("uid"), to.account, 7 * 24 * 3600);
        rights.put(id, p.get("right"));
        types.put(id, p.get("type"));
        return ApiServer.result(ApiServer.OK).put("data", new Json().put("invitationid", id).put("share_token", id)
                .put("url", server.baseUrl() + "/h5/deviceshare?token=" + id));
    }

    /** The owner cancels (PUT) or removes (DELETE) an invitation of theirs. */
    private Json closeInvitation(ApiServer.Account a, Map<String, String> p) {
        ApiServer.Invitation i = server.invitations.get(p.get("invitationid"));
        if (i == null || i.owner != a) {
            return ApiServer.result(NOT_FOUND);
        }
        server.invitations.remove(i.id);
        return ApiServer.result(ApiServer.OK);
    }

    /** The owner's invitations for one camera, as the share screen lists the pending ones. */
    private Json invitations(ApiServer.Account a, String uid) {
        List<Object> list = new ArrayList<>();
        for (ApiServer.Invitation i : server.invitations.values()) {
            if (i.owner == a && String.valueOf(i.device.get("uid")).equals(uid)) {
                ApiServer.Account to = server.accountsByName.get(i.invitee);
                list.add(new Json().put("id", i.id).put("type", types.getOrDefault(i.id, "0")).put("state", i.expired() && i.state == 1 ? 3 : i.state)
                        .put("share_token", i.id).put("share_by", a.account).put("share_to", i.invitee)
                        .put("created_time", i.created / 1000).put("updated_time", i.updated / 1000)
                        .put("userid", to == null ? "" : to.userId).put("nickname", to == null || to.name.isEmpty() ? i.invitee : to.name)
                        .put("image", to == null ? "" : to.img));
            }
        }
        return ApiServer.result(ApiServer.OK).put("data", list);
    }

    /** The accounts that accepted the owner's camera and still have it. */
    private Json sharedWith(ApiServer.Account a, String uid) {
        List<Object> list = new ArrayList<>();
        for (ApiServer.Invitation i : server.invitations.values()) {
            ApiServer.Account to = server.accountsByName.get(i.invitee);
            if (i.owner == a && i.state == 2 && String.valueOf(i.device.get("uid")).equals(uid) && to != null && has(to, uid)) {
                String right = rights.get(i.id);
                list.add(new Json().put("userid", to.userId).put("nickname", to.name.isEmpty() ? to.account : to.name)
                        .put("image", to.img).put("invite_time", i.updated / 1000).put("sharedtime", i.updated / 1000)
                        .put("visit_count", 0).put("last_visit_time", 0).put("rights", right == null ? "0" : right));
            }
        }
        return ApiServer.result(ApiServer.OK).put("data", list);
    }

    private static boolean has(ApiServer.Account a, String uid) {
        for (Json d : a.devices) {
            if (String.valueOf(d.get("uid")).equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /** The owner takes the camera back from one account: it leaves that account's list. */
    private Json takeBack(ApiServer.Account a, String uid, String inviteeId) {
        ApiServer.Account to = server.accountsById.get(inviteeId);
        if (device(a, uid) == null || to == null || !has(to, uid)) {
            return ApiServer.result(NOT_FOUND);
        }
        to.devices.removeIf(d -> String.valueOf(d.get("uid")).equals(uid));
        return ApiServer.result(ApiServer.OK);
    }

    /** Test setup: whether the account has the camera on its list (as the server lists it). */
    public boolean hasCamera(String account, String uid) {
        synchronized (server) {
            ApiServer.Account a = server.accountsByName.get(account);
            return a != null && has(a, uid);
        }
    }

    /** Test setup: the owner's camera shared with the invitee, who accepted it (as the invitee's app does). */
    public void shareAccepted(String owner, String uid, String invitee, String right) {
        synchronized (server) {
            ApiServer.Invitation i = server.invitations.get(server.inviteToShare(owner, uid, invitee, 3600));
            Json shared = new Json();
            for (String key : new String[]{"uid", "did", "name", "model"}) {
                shared.put(key, i.device.get(key));
            }
            server.accountsByName.get(invitee).devices.add(shared.put("share", true).put("nickname", owner));
            i.state = 2;
            rights.put(i.id, right);
        }
    }

    /** The open invitations that the owner sent to the invitee, as their share tokens. */
    public List<String> openInvitations(String owner, String invitee) {
        synchronized (server) {
            List<String> found = new ArrayList<>();
            for (ApiServer.Invitation i : server.invitations.values()) {
                if (i.owner.account.equals(owner) && i.invitee.equals(invitee) && i.state == 1) {
                    found.add(i.id);
                }
            }
            return found;
        }
    }
}
