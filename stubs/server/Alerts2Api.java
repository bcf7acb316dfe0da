// Part of the server replacement (see ApiServer): the alerts' calls beside AlertsApi. The user
// deletes time-lapse videos (memo motions) of the cameras on the account.
package server;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class Alerts2Api {

    private static final String MEMO_MOTION = "/v5/cloud/memomotion/";

    private final ApiServer server;

    Alerts2Api(ApiServer server) {
        this.server = server;
    }

    /** Whether the time-lapse video of that id (as addTimelapse gave it) is still on this server. */
    public boolean hasTimelapse(String id) {
        synchronized (server.alertsApi) {
            return server.alertsApi.timelapses.stream().anyMatch(t -> id.equals(String.valueOf(t.get("id"))));
        }
    }

    /** This part's calls, or null for another part's. */
    ApiServer.Json answer(String method, String path, Map<String, String> p) {
        if (path.startsWith(MEMO_MOTION) && "DELETE".equals(method)) {
            return deleteMemoMotions(path, p);
        }
        return null;
    }

    /** The user deletes time-lapse videos of the cameras: the ids, comma-separated, in the path and in "memoIds". */
    private ApiServer.Json deleteMemoMotions(String path, Map<String, String> p) {
        ApiServer.Account a = server.accountsById.get(p.get("userid"));
        if (a == null) {
            return ApiServer.result(ApiServer.ACCOUNT_NOT_EXIST);
        }
        String text = "seq=" + p.get("seq") + "&userid=" + p.get("userid") + "&memoIds=" + p.get("memoIds");
        if (a.token == null || !ApiServer.hmacSha1(text, a.token + "&" + a.tokenSecret).equals(p.get("hmac"))) {
            return ApiServer.result(ApiServer.BAD_SIGNATURE);
        }
        List<String> ids = Arrays.asList(path.substring(MEMO_MOTION.length()).split(","));
        synchronized (server.alertsApi) {
            server.alertsApi.timelapses.removeIf(t -> ids.contains(String.valueOf(t.get("id"))) && holds(a, String.valueOf(t.get("devUid"))));
        }
        return ApiServer.result(ApiServer.OK);
    }

    private static boolean holds(ApiServer.Account a, String uid) {
        for (ApiServer.Json device : a.devices) {
            if (uid.equals(String.valueOf(device.get("uid")))) {
                return true;
            }
        }
        return false;
    }
}
