// Part of the server replacement (see ApiServer): the calls of the live view, playback and
// settings part that ApiServer does not answer itself.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's recorded voices (the app's VoiceApi): an upload address is handed out, the recording
 * is put there as it is, then the voice is saved with that address and listed, renamed, read and
 * deleted by its id. And a baby camera's switches (BabyInfoApi's "equipment/switch"): what the app
 * saves for a camera is what it reads back. And linking the account with the Alexa skill: the echo
 * info hands out the sign-in page's address with a state of the user's, the skill is enabled with a
 * code and that state, and the link's status is what was last enabled or disabled. And the app's
 * layout: the AI tabs in the order that the operator published (each tab's id is its function's
 * index), none until then.
 */
public final class LiveApi {
    private final ApiServer server;
    /** The saved voices, by id. */
    final Map<Long, ApiServer.Json> voices = new HashMap<>();
    /** What was put at each upload address (its path). */
    final Map<String, byte[]> uploads = new HashMap<>();
    private long nextVoiceId = 1;
    private long nextUpload = 1;

    /** The state handed out to each user (by userid) for the Alexa sign-in, and the users whose account is linked. */
    final Map<String, String> alexaStates = new HashMap<>();
    final java.util.Set<String> alexaLinked = new java.util.HashSet<>();

    /** The cameras (uids) that each user's home/away mode alarm covers, by userid. */
    final Map<String, List<String>> sceneAlarmDevices = new HashMap<>();

    /** The AI tabs' order that the operator published (function indexes). */
    final List<Integer> aiTabOrder = new ArrayList<>();

    static {
        ApiServer.SIGNED_FIELDS.put("/v8/scene/alarm/devices", new String[]{"seq", "timestamp", "uids", "userid"});
        ApiServer.SIGNED_FIELDS.put("/v5/app/layout", new String[]{"seq", "userid"});
    }

    LiveApi(ApiServer server) {
        this.server = server;
    }

    /** The answer to a call of this part, or null for another path. */
    ApiServer.Json answer(String method, String path, Map<String, String> p) {
        if (path.equals("/v5/app/layout")) {
            ApiServer.Account a = server.accountsById.get(p.get("userid"));
            if (a == null || !server.signedBy(a, path, p)) {
                return ApiServer.result(ApiServer.BAD_SIGNATURE);
            }
            List<Object> tabs = new ArrayList<>();
            for (Integer index : aiTabOrder) {
                tabs.add(new ApiServer.Json().put("id", String.valueOf(index)));
            }
            return ApiServer.result(ApiServer.OK).put("data", new ApiServer.Json().put("aiTabInfos", tabs)
                    .put("serviceTabInfos", new ArrayList<Object>()));
        }
        if (path.equals("/vmanager/voice/uploadUrl")) {
            if (p.get("userid") == null) {
                return ApiServer.result(ApiServer.BAD_PARAMS);
            }
            return ApiServer.result(ApiServer.OK).put("data",
                    new ApiServer.Json().put("url", server.baseUrl() + "/uploads/voice/" + nextUpload++));
        }
        if (path.equals("/vmanager/voice/save")) {
            String url = p.get("fileUrl");
            if (url == null || !uploads.containsKey(url.substring(server.baseUrl().length()))) {
                return ApiServer.result(ApiServer.BAD_PARAMS).put("msg", "nothing was uploaded to " + url);
            }
            long id = nextVoiceId++;
            ApiServer.Json voice = new ApiServer.Json().put("id", id).put("name", p.get("name")).put("url", url)
                    .put("length", Integer.parseInt(p.get("playDuration"))).put("fileSize", Integer.parseInt(p.get("fileSize")))
                    .put("userid", p.get("userid")).put("createTime", System.currentTimeMillis());
            voices.put(id, voice);
            return ApiServer.result(ApiServer.OK).put("data", voice);
        }
        if (path.equals("/vmanager/voice/list")) {
            List<Object> mine = new ArrayList<>();
            for (ApiServer.Json voice : voices.values()) {
                if (String.valueOf(voice.get("userid")).equals(p.get("userid"))) {
                    mine.add(voice);
                }
            }
            return ApiServer.result(ApiServer.OK).put("data", mine);
        }
        if (path.equals("/vmanager/voice/update")) {
            ApiServer.Json voice = voices.get(Long.parseLong(p.get("id")));
            if (voice == null || !String.valueOf(voice.get("userid")).equals(p.get("userid"))) {
                return ApiServer.result(ApiServer.BAD_PARAMS);
            }
            voice.put("name", p.get("name"));
            return ApiServer.result(ApiServer.OK).put("data", voice);
        }
        if (path.startsWith("/vmanager/voice/")) {
            long id = Long.parseLong(path.substring("/vmanager/voice/".length()));
            ApiServer.Json voice = "DELETE".equals(method) ? voices.remove(id) : voices.get(id);
            return voice == null ? ApiServer.result(ApiServer.BAD_PARAMS) : ApiServer.result(ApiServer.OK).put("data", voice);
        }
        if (path.equals("/v8/scene/alarm/devices")) {
            ApiServer.Account a = server.accountsById.get(p.get("userid"));
            if (a == null || !server.signedBy(a, path, p)) {
                return ApiServer.result(ApiServer.BAD_SIGNATURE);
            }
            List<String> uids = new ArrayList<>();
            for (String uid : p.get("uids").split(",")) {
                if (!uid.isEmpty()) {
                    uids.add(uid);
                }
            }
            sceneAlarmDevices.put(a.userId, uids);
            return ApiServer.result(ApiServer.OK);
        }
        if (path.startsWith("/v8/echo/")) {
            return echo(path, p);
        }
        return null;
    }

    private ApiServer.Json echo(String path, Map<String, String> p) {
        String user = p.get("userid");
        if (user == null || !server.accountsById.containsKey(user)) {
            return ApiServer.result(ApiServer.BAD_PARAMS);
        }
        switch (path) {
            case "/v8/echo/info":
                String state = alexaStates.computeIfAbsent(user, k -> server.randomHex(8));
                return ApiServer.result(ApiServer.OK).put("data", new ApiServer.Json()
                        .put("appUrl", "https://alexa.amazon.com/spa/skill-account-linking-consent?skill_stage=live&state=" + state)
                        .put("skillId", "camera-skill").put("lwaUrl", server.baseUrl() + "/h5/alexa/lwa?state=" + state));
            case "/v8/echo/account/status":
                return ApiServer.result(ApiServer.OK).put("data", new ApiServer.Json()
                        .put("accountLinkStatus", alexaLinked.contains(user) ? "LINKED" : "NOT_LINKED"));
            case "/v8/echo/skill/enable":
                String code = p.get("authorizationCode");
                if (code == null || code.isEmpty() || code.equals("LWA-") || !String.valueOf(alexaStates.get(user)).equals(p.get("state"))) {
                    return ApiServer.result(ApiServer.BAD_PARAMS);
                }
                alexaLinked.add(user);
                return ApiServer.result(ApiServer.OK);
            case "/v8/echo/skill/disable":
                alexaLinked.remove(user);
                return ApiServer.result(ApiServer.OK);
            default:
                return null;
        }
    }

    /** A recording put at its upload address (PUT), kept as it came; 404 for an address never handed out. */
    int upload(String method, String path, byte[] body) {
        synchronized (server) {
            return put(method, path, body);
        }
    }

    private int put(String method, String path, byte[] body) {
        long n = Long.parseLong(path.substring(path.lastIndexOf('/') + 1));
        if (!"PUT".equals(method) || n >= nextUpload) {
            return 404;
        }
        uploads.put(path, body);
        return 200;
    }

    /** A test's look at the server: the voice saved under that name, or null. */
    public ApiServer.Json voiceNamed(String name) {
        synchronized (server) {
            for (ApiServer.Json voice : voices.values()) {
                if (name.equals(voice.get("name"))) {
                    return voice;
                }
            }
            return null;
        }
    }

    /** A test's look at the server: the bytes uploaded for that voice's address. */
    public byte[] uploaded(ApiServer.Json voice) {
        synchronized (server) {
            return uploads.get(String.valueOf(voice.get("url")).substring(server.baseUrl().length()));
        }
    }

    /** A test's look at the server: the cameras of the account's home/away mode alarm, or null if never saved. */
    public List<String> sceneAlarmDevices(String account) {
        synchronized (server) {
            return sceneAlarmDevices.get(server.accountsByName.get(account).userId);
        }
    }

    /** The operator publishes the order of the AI tabs (function indexes). */
    public void publishAiTabOrder(Integer... order) {
        synchronized (server) {
            aiTabOrder.clear();
            aiTabOrder.addAll(java.util.Arrays.asList(order));
        }
    }
}
