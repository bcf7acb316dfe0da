package com.tutk.IOTC;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the TUTK IOTC SDK's camera session, and for the camera at its other end (the
 * device can't be had here). A session connects in a few steps, then the camera keeps the
 * settings the app sends in one JSON state per device id and answers each query or setting with
 * that state (reply code = request code + 1). While shown it sends plain video frames: small
 * grey pictures whose brightness moves with time, live or replaying the SD card from a start
 * time (inside a recording, else from the next one); while listened to, silent sound. The SD
 * card's recordings, which a test or a try sets, answer the record-list queries. Sessions to the same uid share the device, so a
 * setting stays while the app runs; formatting the card frees it, unmounting hides it, a
 * firmware upgrade is downloaded at once, a voice pack is fetched from its address and checked by its
 * MD5, a live broadcast's push starts and stops as asked, a panorama is taken and put on the server
 * as an alert (panorama()), a reset brings back the first settings. A test or a try
 * can set a camera offline (a connect then fails as the SDK reports an offline device, -3006) or
 * give it a password of its own (a session with another one is refused, -20009).
 * The older SDK's clients send binary structs instead of JSON; the camera answers them from the
 * same state in the older SDK's binary form, with that SDK's reply codes (see older()), and speaks
 * to them in its channel form (start/startShow/stop by AV channel, IOCTRL data with the channel).
 */
public class CameraV2 {
    public static final int FRAME_WIDTH = 64;
    public static final int FRAME_HEIGHT = 36;
    private static final int FRAME_INTERVAL_MS = 66;

    private static final Map<String, JsonObject> DEVICES = new ConcurrentHashMap<>();
    private static final java.util.Set<String> OFFLINE = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> PASSWORDS = new ConcurrentHashMap<>();

    /** Sets the camera of this uid offline (true) or back online. */
    public static void setOffline(String uid, boolean offline) {
        if (offline) {
            OFFLINE.add(uid);
        } else {
            OFFLINE.remove(uid);
        }
    }

    /** Gives the camera of this uid its own password (null: it takes any). */
    public static void setDevicePassword(String uid, String password) {
        if (password == null) {
            PASSWORDS.remove(uid);
        } else {
            PASSWORDS.put(uid, password);
        }
    }

    /** Sets a value of the camera's state (as a test's camera reports it), e.g. "close_light". */
    public static void setReported(String uid, String name, Object value) {
        JsonObject state = device(uid);
        synchronized (state) {
            state.add(name, new com.google.gson.Gson().toJsonTree(value));
        }
    }

    /** The recordings on each camera's SD card: [start (ms), length (s)], oldest first. */
    private static final Map<String, java.util.List<long[]>> RECORDINGS = new ConcurrentHashMap<>();

    /** Puts these recordings (each [start (ms), length (s)]) on the SD card of the camera of this uid. */
    public static void setRecordings(String uid, long[]... recordings) {
        java.util.List<long[]> list = new java.util.ArrayList<>(java.util.Arrays.asList(recordings));
        list.sort((a, b) -> Long.compare(a[0], b[0]));
        RECORDINGS.put(uid, list);
    }

    /** The SD card's record list, as the camera answers a record-list or record-days query. */
    private JsonObject recordList() {
        JsonObject answer = new JsonObject();
        answer.add("events", new com.google.gson.Gson().toJsonTree(RECORDINGS.getOrDefault(uid, new java.util.ArrayList<>())));
        return answer;
    }

    /**
     * Where replaying from a time (ms) starts: at that time inside a recording, else at the start of
     * the next recording; 0 (live) when no recording is left after it.
     */
    private long replayStart(long timeMs) {
        for (long[] r : RECORDINGS.getOrDefault(uid, new java.util.ArrayList<>())) {
            if (timeMs < r[0]) {
                return r[0];
            }
            if (timeMs < r[0] + r[1] * 1000L) {
                return timeMs;
            }
        }
        return 0;
    }

    /** Starts the SDK (the older clients call it before a LAN search). */
    public static void init() {
    }

    /**
     * The SDK's blocking LAN search: one probe to where cameras on this host's LAN (its loopback)
     * answer, then their answers until a second passes with none. The address carries the camera's
     * web port, as TutkLanSearcher reports it, the stand-in's not being 80.
     */
    public static st_LanSearchInfo[] SearchLAN() {
        java.util.List<st_LanSearchInfo> found = new java.util.ArrayList<>();
        try (java.net.DatagramSocket s = new java.net.DatagramSocket()) {
            byte[] probe = "LAN_SEARCH".getBytes(java.nio.charset.StandardCharsets.UTF_8);
            s.send(new java.net.DatagramPacket(probe, probe.length, java.net.InetAddress.getLoopbackAddress(), TutkLanSearcher.LAN_SEARCH_PORT));
            s.setSoTimeout(1000);
            byte[] buffer = new byte[128];
            while (true) {
                java.net.DatagramPacket answer = new java.net.DatagramPacket(buffer, buffer.length);
                s.receive(answer);
                String[] parts = new String(answer.getData(), 0, answer.getLength(), java.nio.charset.StandardCharsets.UTF_8).split(" ");
                if (parts.length == 2) {
                    st_LanSearchInfo info = new st_LanSearchInfo();
                    byte[] uid = parts[0].getBytes(java.nio.charset.StandardCharsets.UTF_8);
                    byte[] ip = (answer.getAddress().getHostAddress() + ":" + parts[1]).getBytes(java.nio.charset.StandardCharsets.UTF_8);
                    System.arraycopy(uid, 0, info.UID, 0, Math.min(uid.length, info.UID.length));
                    System.arraycopy(ip, 0, info.IP, 0, Math.min(ip.length, info.IP.length));
                    found.add(info);
                }
            }
        } catch (java.io.IOException e) {
            // the window is over (or the LAN can't be reached)
        }
        return found.toArray(new st_LanSearchInfo[0]);
    }

    /** A value of the camera's state (what it was sent or reports), or null; e.g. "resolution". */
    public static JsonElement reported(String uid, String name) {
        JsonObject state = device(uid);
        synchronized (state) {
            JsonElement value = state.get(name);
            return value == null ? null : value.deepCopy();
        }
    }

    private final String uid;
    private final CopyOnWriteArrayList<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "CameraV2-io");
            t.setDaemon(true);
            return t;
        }
    });
    private volatile String password;
    private final String account;
    private volatile boolean connected;
    private volatile boolean connecting;
    private volatile boolean showing;
    private volatile boolean listening;
    private volatile boolean speaking;
    private Thread frameThread;
    private final Object streamLock = new Object();
    private long frameNo;
    /** Where SD-card playback started (ms), 0 for live, and when it started here. */
    private volatile long playbackStartMs;
    private volatile long playbackSince;

    public CameraV2(String uid, String account, String password, boolean isEncrypted) {
        this.uid = uid;
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    /** The older SDK's start of an AV channel: a session with this password. */
    public void start(int channel, String account, String password) {
        setPassword(password);
        connect();
    }

    public void startShow(int channel) {
        startShow();
    }

    public void stopShow(int channel) {
        stopShow();
    }

    public void stop(int channel) {
        stopShow();
    }

    public String getUID() {
        return uid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void registerIOTCListener(IRegisterIOTCListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterIOTCListener(IRegisterIOTCListener listener) {
        listeners.remove(listener);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isInConnecting() {
        return connecting;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                int[] steps = {10, 40, 70, 100};
                for (int step : steps) {
                    if (!connecting) {
                        return;
                    }
                    if (step == 40 && refused() != 0) {
                        connecting = false;
                        int state = refused();
                        for (IRegisterIOTCListener l : listeners) {
                            l.receiveErrorState("connect", state);
                        }
                        return;
                    }
                    if (step == 100) {
                        connected = true;
                        connecting = false;
                        for (IRegisterIOTCListener l : listeners) {
                            l.receiveSessionInfo(0);
                        }
                    }
                    for (IRegisterIOTCListener l : listeners) {
                        l.receiveConnectingProgress(step);
                    }
                    pause(20);
                }
            }
        });
    }

    /** Why the camera refuses this session: -3006 offline, -20009 wrong password, else 0. */
    private int refused() {
        if (OFFLINE.contains(uid)) {
            return -3006;
        }
        String own = PASSWORDS.get(uid);
        return own == null || own.equals(password) ? 0 : -20009;
    }

    public void disconnect() {
        connecting = false;
        connected = false;
        stopShow();
        listening = false;
        speaking = false;
    }

    public void sendIOCtrl(final int ioType, final byte[] data) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    for (IRegisterIOTCListener l : listeners) {
                        l.receiveErrorState("sendIOCtrl", -20010);
                    }
                    return;
                }
                // A play command is answered between two frames, so no frame of the old stream follows the answer.
                synchronized (streamLock) {
                    byte[] reply = handle(ioType, data);
                    int replyType = AVIOCTRLDEFs.isStruct(data) && OLDER_REPLIES.containsKey(ioType) ? OLDER_REPLIES.get(ioType) : ioType + 1;
                    for (IRegisterIOTCListener l : listeners) {
                        l.receiveIOCtrlData(replyType, reply);
                        l.receiveIOCtrlData(0, replyType, reply);
                    }
                }
            }
        });
    }

    /** The device's side: a request's fields go into its state, which is then the answer. */
    private byte[] handle(int ioType, byte[] data) {
        if (AVIOCTRLDEFs.isStruct(data)) {
            return older(ioType, data);
        }
        ptz(ioType, AVIOCTRLDEFs.readPayload(data));
        if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_START || ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL) {
            // Stream control: from start_time (seconds) the frames replay the SD card, else live.
            JsonElement start = AVIOCTRLDEFs.readPayload(data).get("start_time");
            long startTime = start == null ? 0 : start.getAsLong();
            playbackStartMs = startTime == 0 ? 0 : replayStart(startTime * 1000L);
            playbackSince = System.currentTimeMillis();
            return new byte[0];
        }
        if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ || ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SD_EVENTS_REQ) {
            return AVIOCTRLDEFs.toPayload(recordList());
        }
        if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTART || ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTOP
                || ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SPEAKERSTART || ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SPEAKERSTOP) {
            // Sound: whether the camera sends its microphone's sound ("audio") and plays the phone's ("speaker").
            boolean audio = ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTART || ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTOP;
            boolean on = ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTART || ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SPEAKERSTART;
            JsonObject state = device(uid);
            synchronized (state) {
                state.addProperty(audio ? "audio" : "speaker", on ? 1 : 0);
            }
            return new byte[0];
        }
        if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PANORAMA_START_REQ) {
            return AVIOCTRLDEFs.toPayload(panorama());
        }
        if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PGC_LIVE_REQ) {
            return AVIOCTRLDEFs.toPayload(pgcLive(AVIOCTRLDEFs.readPayload(data)));
        }
        if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RESET_REQ) {
            // A reset takes the camera back to its first settings.
            DEVICES.remove(uid);
        }
        JsonObject state = device(uid);
        synchronized (state) {
            JsonObject request = AVIOCTRLDEFs.readPayload(data);
            if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMAT_STORAGE_REQ) {
                state.addProperty("free", state.get("total").getAsInt());
                state.addProperty("tfstat", 0);
            } else if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_UMOUNT_SD_REQ) {
                // Safely removed: the card is no longer found (5).
                state.addProperty("tfstat", 5);
            }
            merge(state, request);
            if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_REBOOT_REQ) {
                // A reboot installs what was downloaded.
                state.addProperty("update_stat", 0);
                state.addProperty("update_progress", 0);
            } else if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_UPGRADE_REQ) {
                // The firmware is fetched at once: downloaded (2), 100 per cent.
                state.addProperty("update_stat", 2);
                state.addProperty("update_progress", 100);
            } else if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ALARM_VOICE_REQ) {
                // An alarm sound is fetched at once: in place (state 3), as its type.
                state.getAsJsonObject("alarm_voice").addProperty("state", 3);
            } else if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_LANGUAGE_PACKAGE_REQ) {
                // A voice pack is fetched at once: installed (3) if what came has its MD5, else failed (4).
                state.getAsJsonObject("language_status").addProperty("installState",
                        request.get("language_md5").getAsString().equals(md5Of(request.get("language_url").getAsString())) ? 3 : 4);
            }
            return AVIOCTRLDEFs.toPayload(state);
        }
    }

    /**
     * The live broadcast ("pgc_live_state" asked): a start (1) is taken (answer 1) and from then the
     * camera pushes its stream to the live ("pgc_live" 1), which a question (3) answers with 5; a
     * stop (2) ends it (answer 1). A question while it pushes nothing answers 0.
     */
    private JsonObject pgcLive(JsonObject request) {
        JsonObject state = device(uid);
        int asked = request.has("pgc_live_state") ? request.get("pgc_live_state").getAsInt() : 3;
        int answer;
        synchronized (state) {
            boolean pushing = state.has("pgc_live") && state.get("pgc_live").getAsInt() == 1;
            if (asked == 1 || asked == 2) {
                state.addProperty("pgc_live", asked == 1 ? 1 : 0);
                answer = 1;
            } else {
                answer = pushing ? 5 : 0;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("pgc_live_state", answer);
        return reply;
    }

    /** How many pictures a panorama takes, the head turning from one end of its range to the other. */
    private static final int PANORAMA_PICTURES = 6;

    /**
     * A panorama capture: the head turns across its range and takes a picture at each stop (a
     * grey that lightens from left to right), packs them with their settings ("param.txt") in a
     * tar, puts it on the server at /pictures/ and reports the panorama alert (type 3, sub type 1)
     * there, as the camera uploads to the cloud. While polled, "panorama" tells the capture's state
     * (2 done, 3 failed) at 100 per cent; the answer (0) says it began.
     */
    private JsonObject panorama() {
        long time = System.currentTimeMillis();
        String name = uid + "_" + time + ".tar";
        boolean made;
        try {
            java.io.ByteArrayOutputStream tar = new java.io.ByteArrayOutputStream();
            try (com.ice.tar.TarOutputStream out = new com.ice.tar.TarOutputStream(tar)) {
                for (int i = 0; i < PANORAMA_PICTURES; i++) {
                    java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(FRAME_WIDTH, FRAME_HEIGHT,
                            java.awt.image.BufferedImage.TYPE_INT_RGB);
                    int level = 40 + i * 170 / (PANORAMA_PICTURES - 1);
                    for (int y = 0; y < FRAME_HEIGHT; y++) {
                        for (int x = 0; x < FRAME_WIDTH; x++) {
                            picture.setRGB(x, y, level << 16 | level << 8 | level);
                        }
                    }
                    java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
                    javax.imageio.ImageIO.write(picture, "jpg", jpg);
                    tarEntry(out, "panorama_" + i + ".jpg", jpg.toByteArray());
                }
                tarEntry(out, "param.txt", "{\"angle\":0,\"mirror_flip\":0}".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            String server = System.getProperty("app.server.url");
            made = upload("PUT", server + "/pictures/" + name, "application/x-tar", tar.toByteArray())
                    && upload("POST", server + "/device/alert", "application/x-www-form-urlencoded",
                    ("uid=" + java.net.URLEncoder.encode(uid, "UTF-8") + "&time=" + time + "&type=3&sub_type=1&pic_urls="
                            + java.net.URLEncoder.encode(server + "/pictures/" + name, "UTF-8")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            made = false;
        }
        JsonObject state = device(uid);
        synchronized (state) {
            JsonObject capture = new JsonObject();
            capture.addProperty("state", made ? 2 : 3);
            capture.addProperty("percent", made ? 100 : 0);
            state.add("panorama", capture);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("panorama_result", 0);
        return answer;
    }

    private static void tarEntry(com.ice.tar.TarOutputStream out, String name, byte[] data) throws java.io.IOException {
        com.ice.tar.TarEntry entry = new com.ice.tar.TarEntry(name);
        entry.setSize(data.length);
        out.putNextEntry(entry);
        out.write(data);
        out.closeEntry();
    }

    /** Sends these bytes to the address; whether it took them. */
    private static boolean upload(String method, String url, String type, byte[] body) throws java.io.IOException {
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", type);
        try (java.io.OutputStream os = conn.getOutputStream()) {
            os.write(body);
        }
        return conn.getResponseCode() == 200;
    }

    /** The older SDK's reply codes where they are not the request's code plus one. */
    private static final Map<Integer, Integer> OLDER_REPLIES = new java.util.HashMap<>();

    static {
        int[][] pairs = {{4866, 4879}, {4868, 4876}, {4869, 4877}, {4872, 4878}, {4873, 4880}};
        for (int[] pair : pairs) {
            OLDER_REPLIES.put(pair[0], pair[1]);
        }
    }

    /**
     * The older SDK's requests, answered from the same state as the current ones: the event list
     * (792) as a header and one SAvEvent a recording; the version (4864) as its text; the
     * resolution (4883) as a number; anything else changes the state as its current form does
     * (format 896/4885, upgrade from an address 4866, reboot 4873, cancel 4872, camera and light
     * off or on 4868/4869, resolution 4881, the network self-check 4887, which the camera ends at
     * once from what it measures) and is answered with the binary device info.
     */
    private byte[] older(int ioType, byte[] data) {
        if (ioType == 792) {
            return olderEventList(new AVIOCTRLDEFs.STimeDay(java.util.Arrays.copyOfRange(data, 4, 12)).getTimeInMillis(),
                    new AVIOCTRLDEFs.STimeDay(java.util.Arrays.copyOfRange(data, 12, 20)).getTimeInMillis());
        }
        JsonObject state = device(uid);
        synchronized (state) {
            int value = data.length >= 4 ? Packet.byteArrayToInt_Little(data, 0) : 0;
            switch (ioType) {
                case 4864:
                    return state.get("version").getAsString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
                case 4883:
                    return Packet.intToByteArray_Little(state.has("resolution") ? state.get("resolution").getAsInt() : 0);
                case 896:
                case 4885:
                    state.addProperty("free", state.get("total").getAsInt());
                    state.addProperty("tfstat", 0);
                    break;
                case 4866:
                    state.addProperty("update_stat", 2);
                    state.addProperty("update_progress", 100);
                    break;
                case 4872:
                case 4873:
                    state.addProperty("update_stat", 0);
                    state.addProperty("update_progress", 0);
                    break;
                case 4868:
                    state.addProperty("close_camera", value);
                    break;
                case 4869:
                    state.addProperty("close_light", value);
                    break;
                case 4881:
                    state.addProperty("resolution", value);
                    break;
                case 4887:
                    state.addProperty("check_stat", 1);
                    break;
                default:
                    break;
            }
            AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp info = AVIOCTRLDEFs.parse(AVIOCTRLDEFs.toPayload(state), null,
                    AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp.class);
            // The older struct's interface version is 1 for a camera that checks its card and network.
            info.interface_version = (byte) (info.interface_version >= 1 ? 1 : 0);
            info.update_percent = (byte) info.update_progress;
            info.lightmode = (byte) info.close_light;
            info.silentmode = (byte) info.close_camera;
            return info.toStruct();
        }
    }

    /** The recordings that overlap [from, to] (ms) in the older event list's binary form. */
    private byte[] olderEventList(long from, long to) {
        java.util.List<long[]> found = new java.util.ArrayList<>();
        for (long[] r : RECORDINGS.getOrDefault(uid, new java.util.ArrayList<>())) {
            if (r[0] <= to && r[0] + r[1] * 1000L >= from && found.size() < 127) {
                found.add(r);
            }
        }
        int size = AVIOCTRLDEFs.SAvEvent.getTotalSize();
        byte[] list = new byte[size * (found.size() + 1)];
        System.arraycopy(Packet.intToByteArray_Little((int) (from / 1000L)), 0, list, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(found.size()), 0, list, 4, 4);
        list[9] = 1;
        list[10] = (byte) found.size();
        list[11] = (byte) found.size();
        for (int i = 0; i < found.size(); i++) {
            int at = size * (i + 1);
            System.arraycopy(AVIOCTRLDEFs.STimeDay.parseContent(found.get(i)[0]), 0, list, at, 8);
            list[at + 10] = (byte) found.get(i)[1];
            list[at + 11] = (byte) (found.get(i)[1] >> 8);
        }
        return list;
    }

    /** The MD5 (hex) of what the address gives, or null when it can't be fetched. */
    private static String md5Of(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            StringBuilder md5 = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(in.readAllBytes())) {
                md5.append(String.format("%02x", b));
            }
            return md5.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** How far one direction command turns the head (degrees), and how far it can turn each way. */
    private static final int PTZ_STEP = 10;
    private static final int PAN_LIMIT = 170;
    private static final int TILT_LIMIT = 60;

    /**
     * The pan-tilt head: its position ("pan", "tilt", degrees), whether it is turning ("ptz_moving"),
     * the positions of its presets ("preset_positions", by index) and the preset it stands at
     * ("at_preset", 0 for none). A direction command turns it one step (1 left, 2 right, 3 up,
     * 4 down), a stop ends the turn, adding a preset keeps the position under the preset's index,
     * calling one turns the head there. Cruise on/off is kept as the app sends it (pizInfo).
     */
    private void ptz(int ioType, JsonObject request) {
        if (ioType != AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_DIRECTION_REQ && ioType != AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_STOP_REQ
                && ioType != AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_PRESET_REQ && ioType != AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_CALL_PRESET_REQ
                && ioType != AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_DEL_PRESET_REQ) {
            return;
        }
        JsonObject state = device(uid);
        synchronized (state) {
            int pan = state.has("pan") ? state.get("pan").getAsInt() : 0;
            int tilt = state.has("tilt") ? state.get("tilt").getAsInt() : 0;
            if (!state.has("preset_positions")) {
                state.add("preset_positions", new JsonObject());
            }
            JsonObject positions = state.getAsJsonObject("preset_positions");
            if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_DIRECTION_REQ) {
                int direction = request.getAsJsonObject("ptz").get("direction").getAsInt();
                pan = Math.max(-PAN_LIMIT, Math.min(PAN_LIMIT, pan + (direction == 1 ? -PTZ_STEP : direction == 2 ? PTZ_STEP : 0)));
                tilt = Math.max(-TILT_LIMIT, Math.min(TILT_LIMIT, tilt + (direction == 3 ? PTZ_STEP : direction == 4 ? -PTZ_STEP : 0)));
                state.addProperty("ptz_moving", 1);
                state.addProperty("at_preset", 0);
            } else if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_STOP_REQ) {
                state.addProperty("ptz_moving", 0);
            } else {
                String index = ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_CALL_PRESET_REQ
                        ? request.getAsJsonObject("ptz").get("preset").getAsString()
                        : request.getAsJsonObject("preset_get").get("presetIndex").getAsString();
                if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_PRESET_REQ) {
                    com.google.gson.JsonArray at = new com.google.gson.JsonArray();
                    at.add(pan);
                    at.add(tilt);
                    positions.add(index, at);
                    state.addProperty("at_preset", Integer.parseInt(index));
                } else if (ioType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_DEL_PRESET_REQ) {
                    positions.remove(index);
                } else if (positions.has(index)) {
                    pan = positions.getAsJsonArray(index).get(0).getAsInt();
                    tilt = positions.getAsJsonArray(index).get(1).getAsInt();
                    state.addProperty("at_preset", Integer.parseInt(index));
                }
            }
            state.addProperty("pan", pan);
            state.addProperty("tilt", tilt);
        }
    }

    /** The head's state as the camera reports it with each frame: turning, at a preset, cruising. */
    private AVFrame.PanState panState() {
        JsonObject state = device(uid);
        synchronized (state) {
            JsonElement pizInfo = state.get("pizInfo");
            JsonElement cruise = pizInfo != null && pizInfo.isJsonObject() ? pizInfo.getAsJsonObject().get("curiseState") : null;
            return new AVFrame.PanState(state.has("ptz_moving") && state.get("ptz_moving").getAsInt() == 1,
                    state.has("at_preset") && state.get("at_preset").getAsInt() > 0,
                    cruise != null && cruise.getAsInt() == 1);
        }
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            JsonElement old = into.get(e.getKey());
            if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) {
                merge(old.getAsJsonObject(), e.getValue().getAsJsonObject());
            } else {
                into.add(e.getKey(), e.getValue().deepCopy());
            }
        }
    }

    private static JsonObject device(String uid) {
        JsonObject state = DEVICES.get(uid);
        if (state == null) {
            state = new JsonObject();
            state.addProperty("interface_version", 7);
            state.addProperty("version", "1.0.0_000000000000");
            state.addProperty("tfstat", 0);
            state.addProperty("total", 30000);
            state.addProperty("free", 20000);
            state.addProperty("is_utc_time", 1);
            state.addProperty("frame_rate", 1000 / FRAME_INTERVAL_MS);
            state.addProperty("battery_precent", 100);
            state.addProperty("signal_quality", 100);
            state.addProperty("mic_mode", 100);
            state.addProperty("record_mode", 1);
            state.addProperty("day_night_mode", 1);
            state.addProperty("v2_speaker_volume", 60);
            state.addProperty("internet_visit", 1);
            JsonObject online = new JsonObject();
            online.addProperty("online", 1);
            online.addProperty("lastOnlineTime", System.currentTimeMillis() / 1000L);
            state.add("online", online);
            DEVICES.put(uid, state);
        }
        return state;
    }

    public synchronized void startShow() {
        if (showing) {
            return;
        }
        showing = true;
        frameThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (showing) {
                    if (connected) {
                        AVFrame frame;
                        synchronized (streamLock) {
                            frame = nextFrame();
                            for (IRegisterIOTCListener l : listeners) {
                                l.receiveVideoFrameData(frame);
                            }
                        }
                        if (listening) {
                            AVFrame audio = silence(frame.getFrmNo());
                            for (IRegisterIOTCListener l : listeners) {
                                l.receiveAudioFrameData(audio);
                            }
                        }
                    }
                    pause(FRAME_INTERVAL_MS);
                }
            }
        }, "CameraV2-" + uid);
        frameThread.setDaemon(true);
        frameThread.start();
    }

    public synchronized void stopShow() {
        showing = false;
        frameThread = null;
    }

    public void startListening() {
        listening = true;
    }

    public void stopListening() {
        listening = false;
    }

    public void startSpeaking() {
        speaking = true;
    }

    public void stopSpeaking() {
        speaking = false;
    }

    /** An I420 picture of one grey level, every 15th frame a key frame. */
    private AVFrame nextFrame() {
        long now = System.currentTimeMillis();
        int ySize = FRAME_WIDTH * FRAME_HEIGHT;
        byte[] yuv = new byte[ySize * 3 / 2];
        byte level = (byte) (64 + (now / 40) % 128);
        java.util.Arrays.fill(yuv, 0, ySize, level);
        java.util.Arrays.fill(yuv, ySize, yuv.length, (byte) 128);
        long no = frameNo++;
        int flags = no % 15 == 0 ? AVFrame.FRM_STATE_IFRAME : 0;
        boolean playback = playbackStartMs > 0;
        long time = playback ? playbackStartMs + (now - playbackSince) : now;
        AVFrame frame = new AVFrame(no, AVFrame.MEDIA_CODEC_VIDEO_H264, flags, time, yuv,
                FRAME_WIDTH, FRAME_HEIGHT, playback ? 1 : 0, false);
        frame.panState = panState();
        return frame;
    }

    /** One frame interval of 8 kHz 16-bit mono silence. */
    private static AVFrame silence(long no) {
        byte[] pcm = new byte[8000 * 2 * FRAME_INTERVAL_MS / 1000];
        return new AVFrame(no, AVFrame.MEDIA_CODEC_AUDIO_PCM, 0, System.currentTimeMillis(), pcm, 0, 0, 0, false);
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
