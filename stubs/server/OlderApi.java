// The older versions' endpoints of the server replacement (see ApiServer): the P2P servers' check of
// whether a camera can be reached over the internet, which the older network check asks; the older
// sign-up screen's validation code picture; the move of an account onto a Xiaomi account.
package server;

import java.util.Map;

/**
 * GET /v1/p2p/{uid}: the P2P check of one camera, answered in the form the older network check
 * reads ("Err" is "null" when the camera answers, else the P2P error; "RemoteIP" and "Mode" how it
 * was reached). A camera is reached when some account lists it and it is not listed offline.
 */
final class OlderApi {
    static final String UNLICENSED = "IOTC_ER_UNLICENSE(-10)";
    static final String DEVICE_OFFLINE = "IOTC_ER_DEVICE_OFFLINE(-90)";

    static final int MIGRATE_CONFLICT = 20243;
    static final String MIGRATED = "xiaomi";

    private final ApiServer server;

    OlderApi(ApiServer server) {
        this.server = server;
    }

    ApiServer.Json answer(String method, String path, Map<String, String> p) {
        if ("GET".equals(method) && path.equals("/v1/users/verification_url")) {
            String id = String.valueOf(server.newValidationCodeId().get("validationCodeId"));
            return new ApiServer.Json().put("url", server.baseUrl() + "/v4/users/validation_code?validationCodeId=" + id)
                    .put("authid", id);
        }
        if ("GET".equals(method) && path.equals("/v3/auth/migrate")) {
            return migrate(p);
        }
        if (!"GET".equals(method) || !path.startsWith("/v1/p2p/")) {
            return null;
        }
        ApiServer.Json device = find(path.substring("/v1/p2p/".length()));
        ApiServer.Json answer = new ApiServer.Json();
        if (device == null) {
            return answer.put("Err", UNLICENSED).put("RemoteIP", "").put("Mode", "");
        }
        if (Boolean.FALSE.equals(device.get("online"))) {
            return answer.put("Err", DEVICE_OFFLINE).put("RemoteIP", "").put("Mode", "");
        }
        return answer.put("Err", "null").put("RemoteIP", "127.0.0.1").put("Mode", "P2P");
    }

    /**
     * The older app's move of an account onto a Xiaomi account ("code" is the Xiaomi user id): the
     * account takes it as its sign-in, unless another account has it already (20243).
     */
    private ApiServer.Json migrate(Map<String, String> p) {
        String userId = p.get("userid");
        ApiServer.Account account = userId == null ? null
                : server.accountsById.containsKey(userId) ? server.accountsById.get(userId) : server.accountsByName.get(userId);
        String code = p.get("code");
        if (account == null || code == null || code.isEmpty()) {
            return ApiServer.result(ApiServer.BAD_PARAMS);
        }
        for (ApiServer.Account other : server.accountsById.values()) {
            if (other != account && MIGRATED.equals(other.authType) && code.equals(other.authCode)) {
                return ApiServer.result(MIGRATE_CONFLICT);
            }
        }
        account.authType = MIGRATED;
        account.authCode = code;
        return ApiServer.result(ApiServer.OK);
    }

    private ApiServer.Json find(String uid) {
        for (ApiServer.Account account : server.accountsById.values()) {
            for (ApiServer.Json device : account.devices) {
                if (uid.equals(String.valueOf(device.get("uid")))) {
                    return device;
                }
            }
        }
        return null;
    }
}
