// Part of the server replacement (see ApiServer): the alerts' own calls. A camera's alert whose
// picture comes as a tar package (the picture and the faces found), the deletion of alerts by the
// user, the cameras' time-lapse videos (memo motions) with their deletion, and the alerts a camera
// reports itself (its panoramas).
package server;

import com.ice.tar.TarEntry;
import com.ice.tar.TarOutputStream;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class AlertsApi {

    private final ApiServer server;
    /** The time-lapse videos the cameras made, as the memo-motion list gives them, oldest first. */
    final List<ApiServer.Json> timelapses = new ArrayList<>();

    AlertsApi(ApiServer server) {
        this.server = server;
        ApiServer.SIGNED_FIELDS.put("/v4/alert/events", new String[]{"seq", "userid", "events"});
    }

    /**
     * A camera sends a motion alert at the time given (ms) with its clip (MP4 bytes), whose picture
     * is a tar package: the picture (one colour, RGB) and one small picture of each face found
     * (under face_detect/). The alert list of every account holding the camera then gives it.
     */
    public synchronized void addTarAlert(String uid, long time, int rgb, int faces, byte[] clip) {
        String name = uid + "_" + time;
        ByteArrayOutputStream tar = new ByteArrayOutputStream();
        try (TarOutputStream out = new TarOutputStream(tar)) {
            put(out, name + ".jpg", jpeg(64, 36, rgb));
            for (int i = 0; i < faces; i++) {
                put(out, "face_detect/face_" + i + ".jpg", jpeg(16, 16, 0xC08040 + i * 0x10));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.pictures.put("/pictures/" + name + ".tar", tar.toByteArray());
        server.clips.put("/clips/" + name + ".mp4", clip);
        server.alerts.computeIfAbsent(uid, k -> new ArrayList<>()).add(new ApiServer.Json().put("uid", uid)
                .put("time", time).put("type", 0).put("sub_type", 1).put("alert_id", name)
                .put("pic_urls", server.baseUrl() + "/pictures/" + name + ".tar").put("video_urls", server.baseUrl() + "/clips/" + name + ".mp4")
                .put("pic_pwd", "").put("video_pwd", "").put("category", 0));
    }

    /**
     * A camera made a time-lapse video that ended at the time given (s): the video (MP4 bytes) is
     * kept on this server. Returns the record's id.
     */
    public synchronized String addTimelapse(String uid, long createTime, byte[] video) {
        String id = String.valueOf(timelapses.size() + 1);
        String path = "/clips/timelapse_" + uid + "_" + createTime + ".mp4";
        server.clips.put(path, video);
        timelapses.add(new ApiServer.Json().put("id", id).put("devUid", uid).put("createTime", createTime)
                .put("startTime", createTime - 3600).put("endTime", createTime).put("updateTime", createTime)
                .put("duration", 10).put("enable", 1).put("state", 4).put("type", 1)
                .put("videoPlayUrl", server.baseUrl() + path));
        return id;
    }

    /** Whether the camera's alert at that time (ms) is still on this server. */
    public synchronized boolean hasAlert(String uid, long time) {
        for (ApiServer.Json alert : server.alerts.getOrDefault(uid, new ArrayList<>())) {
            if (((Number) alert.get("time")).longValue() == time) {
                return true;
            }
        }
        return false;
    }

    /** This part's calls, or null for another part's. */
    ApiServer.Json answer(String method, String path, Map<String, String> p) {
        if (path.equals("/v4/alert/events") && "DELETE".equals(method)) {
            return deleteEvents(path, p);
        }
        if (path.equals("/device/alert") && "POST".equals(method)) {
            return cameraAlert(p);
        }
        if (path.equals("/v5/cloud/memomotions")) {
            return memoMotions(p);
        }
        return null;
    }

    /**
     * A camera reports an alert it made at "time" (ms), of "type" and "sub_type" (a panorama: 3, 1),
     * whose pictures it put on this server at "pic_urls". The alert list of every account holding
     * the camera then gives it.
     */
    private ApiServer.Json cameraAlert(Map<String, String> p) {
        String uid = p.get("uid");
        long time = Long.parseLong(p.get("time"));
        synchronized (server) {
            server.alerts.computeIfAbsent(uid, k -> new ArrayList<>()).add(new ApiServer.Json().put("uid", uid).put("time", time)
                    .put("type", Integer.parseInt(p.get("type"))).put("sub_type", Integer.parseInt(p.get("sub_type")))
                    .put("alert_id", uid + "_" + time).put("pic_urls", p.get("pic_urls")).put("pic_pwd", "").put("category", 0));
        }
        return ApiServer.result(ApiServer.OK);
    }

    /** The user deletes alerts of the cameras: "events" lists each one's camera ("uid") and time (ms). */
    private ApiServer.Json deleteEvents(String path, Map<String, String> p) {
        ApiServer.Account a = server.accountsById.get(p.get("userid"));
        if (a == null) {
            return ApiServer.result(ApiServer.ACCOUNT_NOT_EXIST);
        }
        if (!server.signedBy(a, path, p)) {
            return ApiServer.result(ApiServer.BAD_SIGNATURE);
        }
        for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(p.get("events")).getAsJsonArray()) {
            String uid = e.getAsJsonObject().get("uid").getAsString();
            if (!holds(a, uid)) {
                continue;
            }
            long time = e.getAsJsonObject().get("time").getAsLong();
            server.alerts.getOrDefault(uid, new ArrayList<>())
                    .removeIf(alert -> ((Number) alert.get("time")).longValue() == time);
        }
        return ApiServer.result(ApiServer.OK);
    }

    /**
     * The time-lapse videos of the user's cameras (of one camera when "uid" is given) made between
     * "start_time" and "end_time" (s, both included), newest first, from "start", at most "limit".
     */
    private ApiServer.Json memoMotions(Map<String, String> p) {
        ApiServer.Account a = server.accountsById.get(p.get("userid"));
        if (a == null) {
            return ApiServer.result(ApiServer.ACCOUNT_NOT_EXIST);
        }
        if (!signedAsSent(a, p, "seq", "userid", "uid", "start_time", "end_time", "states", "start", "limit")) {
            return ApiServer.result(ApiServer.BAD_SIGNATURE);
        }
        long from = Long.parseLong(p.get("start_time"));
        long to = Long.parseLong(p.get("end_time"));
        String uid = p.get("uid");
        List<ApiServer.Json> found = new ArrayList<>();
        for (ApiServer.Json t : timelapses) {
            long created = ((Number) t.get("createTime")).longValue();
            String device = String.valueOf(t.get("devUid"));
            if (created >= from && created <= to && holds(a, device) && (uid == null || uid.equals(device))) {
                found.add(t);
            }
        }
        found.sort((x, y) -> Long.compare(((Number) y.get("createTime")).longValue(), ((Number) x.get("createTime")).longValue()));
        int start = Integer.parseInt(p.get("start"));
        int end = Math.min(found.size(), start + Integer.parseInt(p.get("limit")));
        return ApiServer.result(ApiServer.OK).put("data", new ArrayList<Object>(found.subList(Math.min(start, end), end)));
    }

    private static boolean holds(ApiServer.Account a, String uid) {
        for (ApiServer.Json device : a.devices) {
            if (uid.equals(String.valueOf(device.get("uid")))) {
                return true;
            }
        }
        return false;
    }

    /** The call's "hmac" signs those of the fields given that it carries, in that order (the app leaves out empty ones). */
    private static boolean signedAsSent(ApiServer.Account a, Map<String, String> p, String... fields) {
        StringBuilder text = new StringBuilder();
        for (String field : fields) {
            if (p.get(field) != null) {
                text.append(text.length() > 0 ? "&" : "").append(field).append('=').append(p.get(field));
            }
        }
        return a.token != null && ApiServer.hmacSha1(text.toString(), a.token + "&" + a.tokenSecret).equals(p.get("hmac"));
    }

    private static void put(TarOutputStream out, String name, byte[] data) throws IOException {
        TarEntry entry = new TarEntry(name);
        entry.setSize(data.length);
        out.putNextEntry(entry);
        out.write(data);
        out.closeEntry();
    }

    private static byte[] jpeg(int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpg);
        return jpg.toByteArray();
    }
}
