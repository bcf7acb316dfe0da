// The older clip list's endpoint of the server replacement (see ApiServer): the app's token servlet,
// which hands the signed-in app an access token on the video platform (OlderApi's replacement);
// the list of public cameras that the older public camera page shows; and /v2/devices/add, the older
// waiting page's bind of a camera found on the LAN.
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Older2Api {
    private final ApiServer server;
    /** The public cameras, in the order they were made public. */
    private final List<ApiServer.Json> publicCameras = new ArrayList<>();

    static {
        ApiServer.SIGNED_FIELDS.put("/v2/devices/add", new String[]{"seq", "userid", "token", "uid", "name", "message"});
    }

    Older2Api(ApiServer server) {
        this.server = server;
    }

    /**
     * /retoken/YouKuServlet: "command" 1 gives a new token on the platform, in the reply's form the
     * older clip list reads (the text after its first ':', less the last character).
     */
    byte[] youkuToken(Map<String, String> p) {
        String answer = "1".equals(p.get("command"))
                ? "{\"access_token\":" + server.olderApi.newYoukuToken() + "}" : "{\"error\":\"unknown command\"}";
        return answer.getBytes(StandardCharsets.UTF_8);
    }

    /** Makes a camera public: anyone may list it, by uid, name, place and whether it is online. */
    public void addPublicCamera(String uid, String name, String location, boolean online) {
        synchronized (publicCameras) {
            publicCameras.add(new ApiServer.Json().put("uid", uid).put("name", name).put("location", location)
                    .put("online", online ? 1 : 0));
        }
    }

    boolean isPublic(String uid) {
        synchronized (publicCameras) {
            for (ApiServer.Json camera : publicCameras) {
                if (camera.get("uid").equals(uid)) {
                    return true;
                }
            }
            return false;
        }
    }

    ApiServer.Json answer(String method, String path, Map<String, String> p) {
        if ("GET".equals(method) && path.equals("/openapi/list_public_ipc")) {
            // no session: the public cameras are anyone's to see
            synchronized (publicCameras) {
                return new ApiServer.Json().put("code", 0).put("data", new ArrayList<>(publicCameras));
            }
        }
        if ("POST".equals(method) && path.equals("/v2/devices/add")) {
            synchronized (server) {
                return addDevice(path, p);
            }
        }
        return null;
    }

    /**
     * Binds an on-line camera to the asking account under the name and place it sends: 20243 when
     * it is on another account's list, 20242 when it is on none and not on line.
     */
    private ApiServer.Json addDevice(String path, Map<String, String> p) {
        ApiServer.Account a = server.accountsById.get(p.get("userid"));
        String uid = p.get("uid");
        if (a == null || ApiServer.isEmpty(uid)) {
            return ApiServer.result(ApiServer.BAD_PARAMS);
        }
        if (!server.signedBy(a, path, p)) {
            return ApiServer.result(ApiServer.BAD_SIGNATURE);
        }
        String owner = server.accountDevicesApi.ownerOf(uid);
        if (owner != null) {
            return ApiServer.result(owner.equals(a.account) ? ApiServer.OK : 20243);
        }
        ApiServer.Json device = server.accountDevicesApi.takeOnline(uid);
        if (device == null) {
            return ApiServer.result(20242);
        }
        a.devices.add(device.put("name", p.get("name")).put("message", p.get("message")));
        return ApiServer.result(ApiServer.OK);
    }
}
