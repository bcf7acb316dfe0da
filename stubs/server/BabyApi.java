// Stands for the baby camera module's part of the app's API server (the "bs/v8" calls): the
// account's babies, which baby each camera watches, the cameras' baby settings, the diary, the
// day reports, the sleep videos, the breathing trend and the recorded voices, kept for the run.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import server.ApiServer.Json;

/**
 * The baby calls of ApiServer's dispatch (under its lock, as the setup below is). A call is made for the account its "userid" (or
 * "userId", "accessKey") names; a query (GET, DELETE) is signed over all its fields with the
 * session's "token&token_secret", as the module's client signs it. What the cameras send (diary
 * pictures, readings of the room, the baby's spells, sleep videos, breathing) a run's own setup
 * adds with the methods below.
 */
public final class BabyApi {
    static final String FILES = "/baby/files/";
    private static final long DAY = 86400000L;
    /** The state of a baby service that is in use; without one it is not open (0). */
    private static final int SERVICE_AVAILABLE = 20;
    /** The days of a camera's free cloud plan. */
    private static final int FREE_CLOUD_DAYS = 30;

    private final ApiServer server;
    private long nextId = 1;
    /** The babies by id, each as the baby list gives it. */
    final Map<Long, Json> babies = new HashMap<>();
    /** The baby each camera watches, by camera uid. */
    final Map<String, Long> babyOfCamera = new HashMap<>();
    /** Each camera's baby settings (alert thresholds, breathing monitor), by uid. */
    final Map<String, Json> camConfigs = new HashMap<>();
    /** Each baby's diary and sleep-video switches. */
    final Map<Long, Json> switches = new HashMap<>();
    /** Each baby's diary entries, the report data the cameras sent and the in-bed times by day. */
    final Map<Long, List<Json>> diaries = new HashMap<>();
    final Map<Long, List<Json>> readings = new HashMap<>();
    final Map<Long, Map<String, List<Json>>> spells = new HashMap<>();
    final Map<Long, Map<Long, Integer>> inBed = new HashMap<>();
    final Map<Long, List<Json>> sleepVideos = new HashMap<>();
    /** The breathing rates each camera measured, oldest first. */
    final Map<String, List<Json>> breathing = new HashMap<>();
    /** Each account's recorded voices, and each camera's play mode. */
    final Map<String, List<Json>> voices = new HashMap<>();
    final Map<String, Integer> playModes = new HashMap<>();
    /** Files uploaded to the addresses handed out (avatars, voices), by path. */
    final Map<String, byte[]> files = new HashMap<>();
    /** The accounts with a baby service (a paid plan: set only by a run's own call). */
    final List<String> babyServices = new ArrayList<>();
    final List<Json> feedback = new ArrayList<>();
    /** The cameras that come with a free cloud plan: the last day to activate it (ms), by uid. */
    final Map<String, Long> freeClouds = new HashMap<>();
    final List<String> freeCloudsActivated = new ArrayList<>();

    BabyApi(ApiServer server) {
        this.server = server;
    }

    // ---------------------------------------------------------------- a run's own setup

    /** The id of the account's baby of this name (as the app saved it), or -1. */
    public long babyId(String account, String name) {
        synchronized (server) {
            ApiServer.Account a = server.accountsByName.get(account);
            for (Json baby : babies.values()) {
                if (a != null && a.userId.equals(baby.get("userId")) && name.equals(baby.get("name"))) {
                    return ((Number) baby.get("id")).longValue();
                }
            }
            return -1;
        }
    }

    /**
     * The account saved a baby (as another of its phones would) and bound it to the camera;
     * returns its id.
     */
    public long addBaby(String account, String name, long birth, String uid) {
        synchronized (server) {
            long id = nextId++;
            babies.put(id, new Json().put("id", id).put("userId", server.accountsByName.get(account).userId).put("name", name)
                    .put("headImg", "").put("gender", 1).put("birth", birth));
            babyOfCamera.put(uid, id);
            return id;
        }
    }

    /** The baby as the server keeps it (null: none). */
    public Json baby(long id) {
        synchronized (server) {
            return babies.get(id);
        }
    }

    /** The id of the baby the camera watches, or -1. */
    public long babyOf(String uid) {
        synchronized (server) {
            Long id = babyOfCamera.get(uid);
            return id == null ? -1 : id;
        }
    }

    /** The camera's baby settings as the app last sent them. */
    public Json camConfig(String uid) {
        synchronized (server) {
            return config(uid);
        }
    }

    /** The baby's switches as the app last sent them (null: never). */
    public Json babySwitch(long babyId) {
        synchronized (server) {
            return switches.get(babyId);
        }
    }

    /** The feedback sent about the report, oldest first. */
    public List<Json> feedback() {
        synchronized (server) {
            return new ArrayList<>(feedback);
        }
    }

    /** A run's own call (the service is paid): the account has a baby service in use. */
    public void setBabyService(String account) {
        synchronized (server) {
            babyServices.add(account);
        }
    }

    /** A run's own call: the camera comes with a free cloud plan, to be activated before that time (ms). */
    public void setFreeCloud(String uid, long until) {
        synchronized (server) {
            freeClouds.put(uid, until);
        }
    }

    /** Whether the camera's free cloud plan was activated. */
    public boolean freeCloudActivated(String uid) {
        synchronized (server) {
            return freeCloudsActivated.contains(uid);
        }
    }

    /** The camera's free cloud plan as the app reads it: with none, one whose last day is past. */
    Json freeCloud(String uid) {
        Long until = freeClouds.get(uid);
        return new Json().put("uid", uid).put("activated", freeCloudsActivated.contains(uid))
                .put("expiredTime", until == null ? 0 : until).put("serviceCycle", until == null ? 0 : FREE_CLOUD_DAYS)
                .put("serviceLoop", until == null ? 0 : 1);
    }

    /** Activates the camera's free plan while it may be: the camera's cloud plan starts now. */
    boolean activateFreeCloud(String account, String uid) {
        Long until = freeClouds.get(uid);
        long now = System.currentTimeMillis();
        if (until == null || until < now || freeCloudsActivated.contains(uid)) {
            return false;
        }
        freeCloudsActivated.add(uid);
        server.cloudApi.setCameraPlan(account, uid, now, now + FREE_CLOUD_DAYS * DAY);
        return true;
    }

    /** The camera of the baby took a picture for the diary at that time (ms), with its text. */
    public void addDiary(long babyId, long time, String description) {
        synchronized (server) {
            long id = nextId++;
            String picture = server.putPicture("diary_" + id + ".png", 64, 36, 0xF48FB1);
            diaries.computeIfAbsent(babyId, k -> new ArrayList<>()).add(new Json().put("id", id).put("createTime", time)
                    .put("description", description).put("sourceType", 0).put("imageUrl", picture).put("nonce", ""));
        }
    }

    /** The camera measured the room at that time (ms): degrees Celsius and relative humidity (%). */
    public void addReading(long babyId, long time, int temperature, int humidity) {
        synchronized (server) {
            readings.computeIfAbsent(babyId, k -> new ArrayList<>()).add(new Json().put("timestamp", time)
                    .put("temperature", temperature).put("humidity", humidity));
        }
    }

    /**
     * The camera saw the baby cry ("crys"), rest ("rests"), be away ("aways") or move ("actives",
     * with how much) from that time (ms) on, for that many seconds.
     */
    public void addSpell(long babyId, String kind, long time, int seconds, int activeValue) {
        synchronized (server) {
            Json spell = new Json().put("timestamp", time);
            if ("actives".equals(kind)) {
                spell.put("activeTime", seconds).put("activeValue", activeValue).put("activeCount", 1);
            } else {
                spell.put("time", seconds);
            }
            spells.computeIfAbsent(babyId, k -> new HashMap<>()).computeIfAbsent(kind, k -> new ArrayList<>()).add(spell);
        }
    }

    /** The baby went to bed on the day that starts at dayStart (ms), at that minute after midnight. */
    public void setInBed(long babyId, long dayStart, int minutes) {
        synchronized (server) {
            inBed.computeIfAbsent(babyId, k -> new HashMap<>()).put(dayStart, minutes);
        }
    }

    /** The camera recorded the baby's sleep from start to end (ms): a clip kept on this server. */
    public long addSleepVideo(long babyId, long start, long end, byte[] clip) {
        synchronized (server) {
            long id = nextId++;
            String path = "/clips/baby_" + id + ".mp4";
            server.clips.put(path, clip);
            sleepVideos.computeIfAbsent(babyId, k -> new ArrayList<>()).add(new Json().put("babyId", babyId)
                    .put("cdate", start).put("startTime", start).put("endTime", end).put("userId", 0)
                    .put("videoSummaryId", id).put("videoSummaryUrl", server.baseUrl() + path));
            return id;
        }
    }

    /** The camera measured the baby's breathing at that time (ms), in breaths a minute. */
    public void addBreathing(String uid, long time, double rate) {
        synchronized (server) {
            breathing.computeIfAbsent(uid, k -> new ArrayList<>()).add(new Json().put("breatheRate", rate).put("updateTime", time));
        }
    }

    /** The account recorded a voice of that many seconds (a silent clip kept on this server). */
    public void addVoice(String account, String name, int seconds) {
        synchronized (server) {
            ApiServer.Account a = server.accountsByName.get(account);
            String path = FILES + "voice_" + nextId + ".aac";
            files.put(path, new byte[seconds * 100]);
            saveVoice(a.userId, server.baseUrl() + path, name, seconds);
        }
    }

    /** The recorded voices of the account, as the server keeps them. */
    public List<Json> voices(String account) {
        synchronized (server) {
            return new ArrayList<>(voices.getOrDefault(server.accountsByName.get(account).userId, new ArrayList<>()));
        }
    }

    /** The play mode the app set for the camera (null: never). */
    public Integer playMode(String uid) {
        synchronized (server) {
            return playModes.get(uid);
        }
    }

    // ---------------------------------------------------------------- files

    /** Takes an upload to an address handed out (PUT), and gives it back (GET). */
    void file(HttpExchange exchange, String method, String path, byte[] body) throws IOException {
        byte[] file;
        synchronized (server) {
            if ("PUT".equals(method)) {
                files.put(path, body);
            }
            file = files.get(path);
        }
        ApiServer.sendBytes(exchange, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
    }

    // ---------------------------------------------------------------- calls

    /** The answer to a baby call, or null for another path. */
    Json answer(String method, String path, Map<String, String> p) {
        if (!path.startsWith("/bs/v8/")) {
            return null;
        }
        ApiServer.Account a = caller(method, p);
        if (a == null) {
            return ApiServer.result(ApiServer.BAD_SIGNATURE);
        }
        String[] parts = path.substring("/bs/v8/".length()).split("/");
        String last = parts[parts.length - 1];
        switch (parts[0]) {
            case "baby":
                return baby(method, parts, last, a, p);
            case "diary":
                return diary(method, parts, last, p);
            case "recording":
                return recording(method, last, a, p);
            case "videoSummary":
                return videoSummary(method, last, p);
            case "storage":
                return data(new Json().put("subscribeStatus", babyServices.contains(a.account) ? SERVICE_AVAILABLE : 0)
                        .put("endTime", -1).put("uids", new ArrayList<>()));
            case "feedback":
                feedback.add(new Json().put("account", p.get("account")).put("rating", p.get("rating")).put("content", p.get("content")));
                return ApiServer.result(ApiServer.OK);
            default:
                return null;
        }
    }

    private Json baby(String method, String[] parts, String last, ApiServer.Account a, Map<String, String> p) {
        String what = parts.length > 1 ? parts[1] : "";
        switch (what) {
            case "save":
                return saveBaby(a, p);
            case "update":
                return updateBaby(p);
            case "list":
                List<Object> list = new ArrayList<>();
                for (Json baby : babies.values()) {
                    if (a.userId.equals(baby.get("userId"))) {
                        list.add(baby);
                    }
                }
                return data(list);
            case "headimg":
                return data(new Json().put("headImg", server.baseUrl() + FILES + "avatar_" + nextId++ + ".jpg"));
            case "equipment":
                return equipment(method, parts, last, p);
            case "switch":
                if ("POST".equals(method)) {
                    switches.put(Long.parseLong(p.get("id")), new Json().put("diaryState", Integer.parseInt(p.get("diaryState")))
                            .put("sleepState", Integer.parseInt(p.get("sleepState"))));
                    return ApiServer.result(ApiServer.OK);
                }
                Json states = switches.get(Long.parseLong(last));
                return data(states == null ? new Json().put("diaryState", 0).put("sleepState", 0) : states);
            case "breathe":
                return data(new ArrayList<Object>(breathing.getOrDefault(p.get("uid"), new ArrayList<>())));
            case "report":
                return report(parts[2], Long.parseLong(last), p);
            default:
                if ("DELETE".equals(method) && babies.remove(Long.parseLong(what)) != null) {
                    babyOfCamera.values().removeIf(id -> id == Long.parseLong(what));
                    return ApiServer.result(ApiServer.OK);
                }
                return ApiServer.result(ApiServer.BAD_PARAMS);
        }
    }

    private Json saveBaby(ApiServer.Account a, Map<String, String> p) {
        if (ApiServer.isEmpty(p.get("name"))) {
            return ApiServer.result(ApiServer.BAD_PARAMS);
        }
        long id = nextId++;
        babies.put(id, new Json().put("id", id).put("userId", a.userId).put("name", p.get("name"))
                .put("headImg", p.getOrDefault("headImg", "")).put("gender", Integer.parseInt(p.get("gender")))
                .put("birth", Long.parseLong(p.get("birth"))));
        return data(new Json().put("id", id));
    }

    /** The fields sent replace the baby's; an avatar left out stays. */
    private Json updateBaby(Map<String, String> p) {
        Json baby = babies.get(Long.parseLong(p.get("id")));
        if (baby == null || ApiServer.isEmpty(p.get("name"))) {
            return ApiServer.result(ApiServer.BAD_PARAMS);
        }
        baby.put("name", p.get("name")).put("gender", Integer.parseInt(p.get("gender"))).put("birth", Long.parseLong(p.get("birth")));
        if (p.containsKey("headImg")) {
            baby.put("headImg", p.get("headImg"));
        }
        return ApiServer.result(ApiServer.OK);
    }

    /** Which baby each camera watches (one baby a camera), and the cameras' baby settings. */
    private Json equipment(String method, String[] parts, String last, Map<String, String> p) {
        if (parts.length == 2) {
            Long id = babyOfCamera.get(p.get("uid"));
            return id == null || !babies.containsKey(id) ? ApiServer.result(ApiServer.OK) : data(babies.get(id));
        }
        if ("bind".equals(last)) {
            long babyId = Long.parseLong(p.get("babyId"));
            if (!babies.containsKey(babyId)) {
                return ApiServer.result(ApiServer.BAD_PARAMS);
            }
            babyOfCamera.put(p.get("uid"), babyId);
            return ApiServer.result(ApiServer.OK);
        }
        if ("switch".equals(last)) {
            if ("POST".equals(method)) {
                Json config = config(p.get("uid"));
                for (String field : new String[]{"lessTemperatureThreshold", "moreTemperatureThreshold", "lessHumidityThreshold",
                        "moreHumidityThreshold", "temperatureHumidityState", "respirationMonitor", "alarmValue", "railSwitch", "showRail"}) {
                    if (p.containsKey(field)) {
                        config.put(field, Integer.parseInt(p.get(field)));
                    }
                }
                return ApiServer.result(ApiServer.OK);
            }
            return data(config(p.get("uid")));
        }
        long babyId = Long.parseLong(last);
        if ("DELETE".equals(method)) {
            babyOfCamera.remove(p.get("uid"), babyId);
            return ApiServer.result(ApiServer.OK);
        }
        List<Object> cameras = new ArrayList<>();
        for (Map.Entry<String, Long> e : babyOfCamera.entrySet()) {
            if (e.getValue() == babyId) {
                cameras.add(new Json().put("uid", e.getKey()));
            }
        }
        return data(cameras);
    }

    /** A camera's baby settings: at first no alerts, with the ranges a user may choose in. */
    private Json config(String uid) {
        return camConfigs.computeIfAbsent(uid, k -> new Json().put("temperatureHumidityState", 0)
                .put("lessTemperatureThreshold", 18).put("moreTemperatureThreshold", 26)
                .put("temperatureThresholdMin", 10).put("temperatureThresholdMax", 35)
                .put("lessHumidityThreshold", 40).put("moreHumidityThreshold", 60)
                .put("humidityThresholdMin", 20).put("humidityThresholdMax", 80)
                .put("respirationMonitor", 0).put("alarmValue", 0));
    }

    /** The day reports, each from the data the cameras sent in the time asked for. */
    private Json report(String kind, long babyId, Map<String, String> p) {
        long from = Long.parseLong(p.get("startTime"));
        long to = p.containsKey("endTime") ? Long.parseLong(p.get("endTime")) : from + DAY;
        switch (kind) {
            case "calendar": {
                TreeMap<Long, Integer> days = new TreeMap<>();
                for (Json reading : readings.getOrDefault(babyId, new ArrayList<>())) {
                    countDay(days, (Long) reading.get("timestamp"), from, to);
                }
                for (List<Json> list : spells.getOrDefault(babyId, new HashMap<>()).values()) {
                    for (Json spell : list) {
                        countDay(days, (Long) spell.get("timestamp"), from, to);
                    }
                }
                List<Object> calendar = new ArrayList<>();
                for (Map.Entry<Long, Integer> day : days.entrySet()) {
                    calendar.add(new Json().put("babyId", babyId).put("dataCount", day.getValue()).put("dataTime", day.getKey()));
                }
                return data(calendar);
            }
            case "inbed": {
                Integer minutes = inBed.getOrDefault(babyId, new HashMap<>()).get(from);
                return data(new Json().put("inbedTime", minutes == null ? 0 : minutes));
            }
            case "temperaturehumidity": {
                List<Object> temperatures = new ArrayList<>();
                List<Object> humidities = new ArrayList<>();
                for (Json reading : readings.getOrDefault(babyId, new ArrayList<>())) {
                    long time = (Long) reading.get("timestamp");
                    if (time >= from && time < to) {
                        temperatures.add(new Json().put("temperature", reading.get("temperature")).put("timestamp", time));
                        humidities.add(new Json().put("humidity", reading.get("humidity")).put("timestamp", time));
                    }
                }
                return data(list(new Json().put("reportTime", from)
                        .put("reportData", new Json().put("temperatures", temperatures).put("humiditys", humidities))));
            }
            case "activecry": {
                Json night = new Json();
                for (String k : new String[]{"actives", "crys", "rests", "aways"}) {
                    List<Object> found = new ArrayList<>();
                    for (Json spell : spells.getOrDefault(babyId, new HashMap<>()).getOrDefault(k, new ArrayList<>())) {
                        long time = (Long) spell.get("timestamp");
                        if (time >= from && time < to) {
                            found.add(spell);
                        }
                    }
                    night.put(k, found);
                }
                return data(list(new Json().put("reportData", night)));
            }
            default:
                return null;
        }
    }

    private static void countDay(TreeMap<Long, Integer> days, long time, long from, long to) {
        if (time >= from && time < to) {
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.setTimeInMillis(time);
            c.set(java.util.Calendar.HOUR_OF_DAY, 0);
            c.set(java.util.Calendar.MINUTE, 0);
            c.set(java.util.Calendar.SECOND, 0);
            c.set(java.util.Calendar.MILLISECOND, 0);
            days.merge(c.getTimeInMillis(), 1, Integer::sum);
        }
    }

    /**
     * The diary: a page of a baby's entries, newest first (from the entry "nextId", at most
     * "limit"), in the window asked for; its days; an entry's text changed; an entry deleted.
     */
    private Json diary(String method, String[] parts, String last, Map<String, String> p) {
        switch (parts[1]) {
            case "list": {
                List<Json> found = diaryEntries(Long.parseLong(p.get("babyId")), p);
                long nextId = Long.parseLong(p.get("nextId"));
                int start = 0;
                for (int i = 0; nextId != -1 && i < found.size(); i++) {
                    if (((Number) found.get(i).get("id")).longValue() == nextId) {
                        start = i;
                    }
                }
                int end = Math.min(found.size(), start + Integer.parseInt(p.get("limit")));
                Object next = end < found.size() ? found.get(end).get("id") : -1;
                return data(new Json().put("nextId", next).put("list", new ArrayList<Object>(found.subList(start, end))));
            }
            case "calendar": {
                TreeMap<Long, Integer> days = new TreeMap<>();
                for (Json entry : diaryEntries(Long.parseLong(p.get("babyId")), p)) {
                    countDay(days, (Long) entry.get("createTime"), Long.MIN_VALUE, Long.MAX_VALUE);
                }
                List<Object> calendar = new ArrayList<>();
                for (Integer count : days.values()) {
                    calendar.add(new Json().put("dataCount", count));
                }
                return data(calendar);
            }
            case "edit":
                for (List<Json> entries : diaries.values()) {
                    for (Json entry : entries) {
                        if (String.valueOf(entry.get("id")).equals(p.get("id"))) {
                            entry.put("description", p.get("description"));
                            return ApiServer.result(ApiServer.OK);
                        }
                    }
                }
                return ApiServer.result(ApiServer.BAD_PARAMS);
            default:
                if ("DELETE".equals(method)) {
                    for (List<Json> entries : diaries.values()) {
                        entries.removeIf(entry -> String.valueOf(entry.get("id")).equals(last));
                    }
                    return ApiServer.result(ApiServer.OK);
                }
                return null;
        }
    }

    private List<Json> diaryEntries(long babyId, Map<String, String> p) {
        long from = p.containsKey("startTime") ? Long.parseLong(p.get("startTime")) : Long.MIN_VALUE;
        long to = p.containsKey("endTime") ? Long.parseLong(p.get("endTime")) : Long.MAX_VALUE;
        List<Json> found = new ArrayList<>();
        for (Json entry : diaries.getOrDefault(babyId, new ArrayList<>())) {
            long time = (Long) entry.get("createTime");
            if (time >= from && time < to) {
                found.add(entry);
            }
        }
        found.sort((x, y) -> Long.compare((Long) y.get("createTime"), (Long) x.get("createTime")));
        return found;
    }

    private Json videoSummary(String method, String last, Map<String, String> p) {
        if ("DELETE".equals(method)) {
            for (List<Json> list : sleepVideos.values()) {
                list.removeIf(video -> String.valueOf(video.get("videoSummaryId")).equals(last));
            }
            return ApiServer.result(ApiServer.OK);
        }
        return data(new ArrayList<Object>(sleepVideos.getOrDefault(Long.parseLong(p.get("babyId")), new ArrayList<>())));
    }

    /** The recorded voices of the account: listed, uploaded, saved, renamed, deleted; the play mode. */
    private Json recording(String method, String last, ApiServer.Account a, Map<String, String> p) {
        List<Json> mine = voices.computeIfAbsent(a.userId, k -> new ArrayList<>());
        switch (last) {
            case "list":
                return data(new ArrayList<Object>(mine));
            case "save":
                saveVoice(a.userId, p.get("fileUrl"), p.get("name"), Integer.parseInt(p.get("playDuration")));
                return ApiServer.result(ApiServer.OK);
            case "update":
                for (Json voice : mine) {
                    if (String.valueOf(voice.get("id")).equals(p.get("id"))) {
                        voice.put("name", p.get("name"));
                    }
                }
                return ApiServer.result(ApiServer.OK);
            case "playmode":
                if ("POST".equals(method)) {
                    playModes.put(p.get("devUid"), Integer.parseInt(p.get("mode")));
                    return ApiServer.result(ApiServer.OK);
                }
                return data(new Json().put("mode", playModes.getOrDefault(p.get("uid"), 1)));
            default:
                if (a.userId.equals(last)) {
                    return data(new Json().put("fileUrl", server.baseUrl() + FILES + "voice_" + nextId++ + ".aac"));
                }
                for (Json voice : mine) {
                    if (String.valueOf(voice.get("id")).equals(last)) {
                        if ("DELETE".equals(method)) {
                            mine.remove(voice);
                            return ApiServer.result(ApiServer.OK);
                        }
                        return data(voice);
                    }
                }
                return ApiServer.result(ApiServer.BAD_PARAMS);
        }
    }

    private void saveVoice(String userId, String url, String name, int seconds) {
        voices.computeIfAbsent(userId, k -> new ArrayList<>()).add(new Json().put("id", nextId++).put("fileUrl", url)
                .put("name", name).put("playDuration", seconds).put("createTime", System.currentTimeMillis()).put("userid", userId));
    }

    // ---------------------------------------------------------------- plumbing

    /**
     * The signed-in account the call is made for. A query signs all its fields; a body carries a
     * signature of its own fields, which each body makes in its own way.
     */
    private ApiServer.Account caller(String method, Map<String, String> p) {
        String id = ApiServer.firstOf(p, "userid", "userId", "accessKey");
        ApiServer.Account a = id == null ? null : server.accountsById.get(id);
        if (a == null || a.token == null) {
            return null;
        }
        if ("POST".equals(method)) {
            return ApiServer.firstOf(p, "hmac", "sign") == null ? null : a;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!"hmac".equals(e.getKey())) {
                text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return ApiServer.hmacSha1(text.toString(), a.token + "&" + a.tokenSecret).equals(p.get("hmac")) ? a : null;
    }

    private static Json data(Object data) {
        return ApiServer.result(ApiServer.OK).put("data", data);
    }

    private static List<Object> list(Object one) {
        List<Object> list = new ArrayList<>();
        list.add(one);
        return list;
    }
}
