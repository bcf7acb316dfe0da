// The older versions' endpoints of the server replacement (see ApiServer): the P2P servers' check of
// whether a camera can be reached over the internet, which the older network check asks; the older
// sign-up screen's validation code picture; the move of an account onto a Xiaomi account; the older
// firmware check; the K3 camera's recordings, which it keeps on the server, and their files; and
// the video platform's (Youku's) upload protocol, which the older clip upload speaks.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.zip.CRC32;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GET /v1/p2p/{uid}: the P2P check of one camera, answered in the form the older network check
 * reads ("Err" is "null" when the camera answers, else the P2P error; "RemoteIP" and "Mode" how it
 * was reached). A camera is reached when some account lists it and it is not listed offline.
 */
public final class OlderApi {
    static final String UNLICENSED = "IOTC_ER_UNLICENSE(-10)";
    static final String DEVICE_OFFLINE = "IOTC_ER_DEVICE_OFFLINE(-90)";

    static final int MIGRATE_CONFLICT = 20243;
    static final String MIGRATED = "xiaomi";

    private final ApiServer server;
    /** Each K3 camera's recordings on the server, by uid: [start (ms), length (s)]. */
    private final Map<String, List<long[]>> k3Files = new HashMap<>();

    static {
        ApiServer.SIGNED_FIELDS.put("/openapi/latest_file", new String[]{"time", "token", "account", "uid", "type"});
        ApiServer.SIGNED_FIELDS.put("/openapi/list_file",
                new String[]{"time", "token", "account", "uid", "type", "start_time", "end_time", "order"});
    }

    OlderApi(ApiServer server) {
        this.server = server;
    }

    /** Puts a recording of a K3 camera on the server: from start (ms), seconds long, with its file. */
    public void addK3File(String uid, long start, int seconds, byte[] file) {
        synchronized (server) {
            k3Files.computeIfAbsent(uid, k -> new ArrayList<>()).add(new long[]{start, seconds});
            server.clips.put(k3Path(uid, start), file);
        }
    }

    private static String k3Path(String uid, long start) {
        return "/clips/k3_" + uid + "_" + start + ".mp4";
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
        if ("GET".equals(method) && (path.equals("/openapi/latest_file") || path.equals("/openapi/list_file"))) {
            return k3Files(path, p);
        }
        if (path.equals("/v2/ipc/sync_time")) {
            // The server's time; the older Wi-Fi pairing asks it first, as its network check.
            return ApiServer.result(ApiServer.OK).put("time", System.currentTimeMillis() / 1000);
        }
        if ("GET".equals(method) && path.equals("/v1/ipc/newest_version")) {
            return newestVersion(p.get("version") == null ? "" : p.get("version"));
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

    /**
     * GET /v1/ipc/newest_version: the older firmware check, which names only the version a camera
     * runs. The newest firmware is the newest that the server offers any camera (its "firmware"
     * entry, {version, memo}); it is to be installed when it sorts after the running one.
     */
    private ApiServer.Json newestVersion(String running) {
        ApiServer.Json newest = null;
        for (ApiServer.Account account : server.accountsById.values()) {
            for (ApiServer.Json device : account.devices) {
                if (device.get("firmware") instanceof ApiServer.Json) {
                    ApiServer.Json firmware = (ApiServer.Json) device.get("firmware");
                    if (newest == null || String.valueOf(firmware.get("version")).compareTo(String.valueOf(newest.get("version"))) > 0) {
                        newest = firmware;
                    }
                }
            }
        }
        boolean need = newest != null && String.valueOf(newest.get("version")).compareTo(running) > 0;
        return ApiServer.result(ApiServer.OK).put("needUpdate", need).put("forceUpdate", false)
                .put("version", need ? String.valueOf(newest.get("version")) : running)
                .put("downloadPath", need ? server.baseUrl() + "/firmware/" + newest.get("version") + ".bin" : "")
                .put("message", need ? String.valueOf(newest.get("memo")) : "");
    }

    /**
     * The K3 file list, signed by the user's session ("code" 0 when answered): the newest recording
     * of the user's camera ("/openapi/latest_file", none when it has none), or those that start
     * between "start_time" and "end_time" ("yyyyMMddHHmmss"), newest first for "order" desc; each
     * with its start, length, kind and the address of its file.
     */
    private ApiServer.Json k3Files(String path, Map<String, String> p) {
        ApiServer.Account account = null;
        for (ApiServer.Account a : server.accountsById.values()) {
            if (a.token != null && a.token.equals(p.get("token"))) {
                account = a;
            }
        }
        if (account == null || !server.signedBy(account, path, p)) {
            return new ApiServer.Json().put("code", ApiServer.BAD_SIGNATURE);
        }
        boolean owned = false;
        for (ApiServer.Json device : account.devices) {
            owned |= String.valueOf(device.get("uid")).equals(p.get("uid"));
        }
        // a public camera's public recordings are anyone's
        owned |= "public".equals(p.get("type")) && server.older2Api.isPublic(p.get("uid"));
        if (!owned) {
            return new ApiServer.Json().put("code", ApiServer.BAD_PARAMS);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        List<long[]> files = new ArrayList<>(k3Files.getOrDefault(p.get("uid"), new ArrayList<>()));
        files.sort((a, b) -> Long.compare(b[0], a[0]));
        List<ApiServer.Json> found = new ArrayList<>();
        try {
            long from = path.endsWith("list_file") ? format.parse(p.get("start_time")).getTime() : Long.MIN_VALUE;
            long to = path.endsWith("list_file") ? format.parse(p.get("end_time")).getTime() : Long.MAX_VALUE;
            for (long[] file : files) {
                if (file[0] >= from && file[0] < to) {
                    found.add(new ApiServer.Json().put("file_path", k3Path(p.get("uid"), file[0]))
                            .put("start_time", format.format(new Date(file[0]))).put("duration", file[1])
                            .put("type", p.get("type")).put("file_url", server.baseUrl() + k3Path(p.get("uid"), file[0])));
                }
            }
        } catch (java.text.ParseException | NullPointerException e) {
            return new ApiServer.Json().put("code", ApiServer.BAD_PARAMS);
        }
        if ("asc".equals(p.get("order"))) {
            java.util.Collections.reverse(found);
        }
        ApiServer.Json answer = new ApiServer.Json().put("code", 0);
        if (path.endsWith("list_file")) {
            return answer.put("data", found);
        }
        return found.isEmpty() ? answer : answer.put("data", found.get(0));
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

    // ---------------------------------------------------------------- the video platform's uploads

    /** A clip on the video platform: its bytes as they came, what it is called and its MD5. */
    public static final class YoukuVideo {
        public String title;
        public String description;
        String md5;
        public byte[] data;
        /** The bytes received so far; the next slice starts there. */
        int received;
        int sliceLength;
        int sliceTaskId;
        /** The whole file came and its MD5 was checked (a check says so). */
        boolean confirmed;
    }

    private final java.util.Set<String> youkuTokens = new java.util.HashSet<>();
    private final Map<String, YoukuVideo> youkuUploads = new HashMap<>();
    /** The videos the platform keeps once committed, by id. */
    public final Map<String, YoukuVideo> youkuVideos = new HashMap<>();

    /** A user's access token on the video platform, as its sign-in would give it. */
    public String newYoukuToken() {
        synchronized (server) {
            String token = UUID.randomUUID().toString();
            youkuTokens.add(token);
            return token;
        }
    }

    /**
     * The platform's open API (/youku/v2/uploads/create.json, commit.json) and its upload server
     * (/gupload/create_file, new_slice, upload_slice, check): an upload is created for a file's
     * name, size and MD5 (one already kept is refused, 120010111), opened with its slice length,
     * sent slice by slice (each checked against its CRC32 and MD5, 120010225 if it differs), checked
     * (the whole file against its MD5) and committed as a video.
     */
    void youku(HttpExchange exchange, String method, String path, Map<String, String> p, byte[] body) throws IOException {
        int status = 200;
        ApiServer.Json answer;
        synchronized (server) {
            YoukuVideo upload = youkuUploads.get(p.get("upload_token"));
            if (path.equals("/youku/v2/uploads/create.json") || path.equals("/youku/v2/uploads/commit.json")) {
                if (!youkuTokens.contains(p.get("access_token"))) {
                    status = 401;
                    answer = youkuError(1009, "Invalid token");
                } else if (path.endsWith("create.json")) {
                    status = 201;
                    answer = youkuCreate(p);
                    if (answer.get("upload_token") == null) {
                        status = 400;
                    }
                } else if (upload == null || !upload.confirmed) {
                    status = 400;
                    answer = youkuError(120010223, "Upload not finished");
                } else {
                    String id = "X" + (youkuVideos.size() + 1);
                    youkuVideos.put(id, upload);
                    youkuUploads.remove(p.get("upload_token"));
                    answer = new ApiServer.Json().put("video_id", id);
                }
            } else if (upload == null) {
                status = 400;
                answer = youkuError(120010220, "Invalid upload token");
            } else if (path.equals("/gupload/create_file")) {
                status = 201;
                upload.sliceLength = Integer.parseInt(p.get("slice_length")) * 1024;
                answer = new ApiServer.Json();
            } else if (path.equals("/gupload/new_slice")) {
                status = 201;
                answer = youkuSlice(upload);
            } else if (path.equals("/gupload/upload_slice")) {
                int offset = Integer.parseInt(p.get("offset"));
                CRC32 crc = new CRC32();
                crc.update(body);
                if (offset != upload.received || !Long.toHexString(crc.getValue()).equals(p.get("crc"))
                        || !md5(body).equals(p.get("hash"))) {
                    answer = youkuError(120010225, "Slice hash check failed");
                } else {
                    System.arraycopy(body, 0, upload.data, offset, body.length);
                    upload.received += body.length;
                    upload.sliceTaskId++;
                    answer = youkuSlice(upload);
                }
            } else if (path.equals("/gupload/check")) {
                upload.confirmed = upload.received == upload.data.length && md5(upload.data).equals(upload.md5);
                int percent = upload.data.length == 0 ? 100 : (int) (upload.received * 100L / upload.data.length);
                answer = new ApiServer.Json().put("status", upload.confirmed ? 1 : 2)
                        .put("upload_server_ip", "127.0.0.1").put("transferred_percent", percent)
                        .put("confirmed_percent", upload.confirmed ? 100 : 0).put("empty_tasks", 0)
                        .put("finished", upload.confirmed);
            } else {
                status = 404;
                answer = youkuError(1003, "No such call");
            }
        }
        ApiServer.sendBytes(exchange, status, "application/json;charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private ApiServer.Json youkuCreate(Map<String, String> p) {
        for (YoukuVideo kept : youkuVideos.values()) {
            if (kept.md5.equals(p.get("file_md5"))) {
                return youkuError(120010111, "Video already exists");
            }
        }
        YoukuVideo upload = new YoukuVideo();
        upload.title = p.get("title");
        upload.description = p.get("description");
        upload.md5 = p.get("file_md5");
        upload.data = new byte[Integer.parseInt(p.get("file_size"))];
        String token = UUID.randomUUID().toString();
        youkuUploads.put(token, upload);
        // The upload server is this machine, named by its address.
        return new ApiServer.Json().put("upload_token", token).put("instant_upload_ok", "no")
                .put("upload_server_uri", "127.0.0.1");
    }

    /** The next slice to send: from what came, the slice length or the rest; length 0 once all came. */
    private static ApiServer.Json youkuSlice(YoukuVideo upload) {
        int length = Math.min(upload.sliceLength, upload.data.length - upload.received);
        return new ApiServer.Json().put("slice_task_id", upload.sliceTaskId).put("offset", upload.received)
                .put("length", length).put("transferred", upload.received).put("finished", upload.confirmed);
    }

    private static ApiServer.Json youkuError(int code, String description) {
        return new ApiServer.Json().put("error", new ApiServer.Json().put("code", code).put("description", description));
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
