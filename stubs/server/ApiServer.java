// Stands for the camera app's API server (accounts, sign-in, device list, permissions, web pages),
// which can't be had: a small HTTP server on loopback keeping its state in memory for the run.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * The app's API server for a run. Accounts are kept by account name (email or mobile) with the
 * password digest the app sends; a sign-in with that digest gets the user's token and token secret,
 * and the signed calls are checked with them. Answers are JSON objects with a "code" (20000 on
 * success, the app's error codes otherwise), sent with HTTP 200 as the app's parsers read them.
 *
 * Start it with {@link #start()}, point the app at {@link #baseUrl()} through the system property
 * "app.server.url", and {@link #stop()} it at the end.
 */
public class ApiServer {

    static final int OK = 20000;
    static final int ACCOUNT_NOT_EXIST = 20253;
    static final int ACCOUNT_EXISTS = 20254;
    static final int WRONG_PASSWORD = 20261;
    static final int WRONG_VALIDATION_CODE = 40120;
    /** A wrong code from the SMS or mail that was sent (the reset screens' answer). */
    static final int WRONG_SENT_CODE = 40111;
    static final int BAD_SIGNATURE = 40001;
    static final int BAD_PARAMS = 40000;

    /** The fields each signed call signs, in the order the app puts them in. */
    static final Map<String, String[]> SIGNED_FIELDS = new HashMap<>();

    static {
        SIGNED_FIELDS.put("/v4/devices/list", new String[]{"seq", "userid"});
        SIGNED_FIELDS.put("/v4/user/permissions", new String[]{"seq", "userid", "region", "appPlatform"});
        SIGNED_FIELDS.put("/v4/users/prop:GET", new String[]{"seq", "userid"});
        SIGNED_FIELDS.put("/v4/users/prop:POST", new String[]{"seq", "userid", "name", "img", "mobile"});
        SIGNED_FIELDS.put("/v4/users/password", new String[]{"seq", "userid", "password", "new_password"});
        SIGNED_FIELDS.put("/v4/users/delete", new String[]{"seq", "userid", "password"});
        SIGNED_FIELDS.put("/v5/devices/model/list", new String[]{"userid", "seq", "timestamp"});
        SIGNED_FIELDS.put("/dms/v8/switch/equipment/app/setting", new String[]{"seq", "type", "uid", "userid"});
        SIGNED_FIELDS.put("/v2/devices/list", new String[]{"seq", "userid", "token"});
        SIGNED_FIELDS.put("/v2/devices/del", new String[]{"seq", "userid", "token", "uid"});
        SIGNED_FIELDS.put("/v2/devices/edit", new String[]{"seq", "userid", "token", "uid", "name", "message"});
        SIGNED_FIELDS.put("/v2/qrcode/get_bindkey", new String[]{"seq", "userid", "timestamp"});
        SIGNED_FIELDS.put("/v5/qrcode/get_bindkey", new String[]{"seq", "userid", "timestamp", "did"});
        SIGNED_FIELDS.put("/v2/qrcode/check_bindkey", new String[]{"seq", "bindkey", "timestamp"});
        SIGNED_FIELDS.put("/v2/users/check", new String[]{"seq", "userid"});
        SIGNED_FIELDS.put("/v4/users/request_edit_security_prop", new String[]{"seq", "userid", "mobile", "email", "password"});
        SIGNED_FIELDS.put("/v4/users/security_prop", new String[]{"seq", "userid", "mobile", "email", "code"});
        SIGNED_FIELDS.put("/v4/users/auth/bind", new String[]{"seq", "userid", "authType", "code"});
        SIGNED_FIELDS.put("/v5/deviceshare/invitee/invitations", new String[]{"seq", "userid"});
        SIGNED_FIELDS.put("/v5/deviceshare/accept", new String[]{"seq", "userid", "share_token", "accept"});
        SIGNED_FIELDS.put("/v4/devices/sharecode", new String[]{"seq", "userid", "uid", "password"});
        SIGNED_FIELDS.put("/dms/v8/switch/equipment/camera/setting", new String[]{"camera", "seq", "userid"});
        SIGNED_FIELDS.put("/v4/alert/app_push_prop:GET", new String[]{"seq", "userid", "uid"});
        SIGNED_FIELDS.put("/v4/alert/app_push_prop:POST", new String[]{"seq", "userid", "uid", "app_push_flag"});
        SIGNED_FIELDS.put("/v4/devices/setting", new String[]{"seq", "did", "uid"});
        SIGNED_FIELDS.put("/v5/devices/deviceinfo:GET", new String[]{"seq", "userid", "uids"});
        SIGNED_FIELDS.put("/v5/devices/deviceinfo:PUT", new String[]{"seq", "userid", "uid", "timezone", "language", "app_param"});
        SIGNED_FIELDS.put("/v4/devices/check_password", new String[]{"seq", "userid", "uid", "password"});
        SIGNED_FIELDS.put("/v4/devices/pincode", new String[]{"seq", "userid", "uid", "new_pincode", "old_pincode"});
        SIGNED_FIELDS.put("/vas/v8/4g/card", new String[]{"seq", "uid", "userid"});
        SIGNED_FIELDS.put("/vas/v8/4g/card2", new String[]{"seq", "uid", "userid"});
        SIGNED_FIELDS.put("/v2/alert/list", new String[]{"seq", "userid", "type", "sub_type", "from", "to", "limit", "fromDB", "expires"});
        SIGNED_FIELDS.put("/device/alarm/packages", new String[]{"userId", "did", "seq", "timestamp"});
        SIGNED_FIELDS.put("/vmanager/ipc/package/getFileUrl", new String[]{"fileKey", "did", "userId", "language", "type"});
        SIGNED_FIELDS.put("/device/language/setting", new String[]{"userId", "did", "type", "key", "name", "seq", "timestamp"});
        SIGNED_FIELDS.put("/device/voice/packages", new String[]{"userId", "did", "seq", "timestamp"});
        SIGNED_FIELDS.put("/v5/users/loginInfos/search", new String[]{"seq", "userid", "search_phrase", "start_time", "end_time", "start", "row_count"});
        SIGNED_FIELDS.put("/v2/alert/get_push", new String[]{"seq", "userid", "uid"});
        SIGNED_FIELDS.put("/v5/alert/online_state_push_prop:GET", new String[]{"seq", "userid", "uid"});
        SIGNED_FIELDS.put("/v5/alert/online_state_push_prop:PUT", new String[]{"seq", "userid", "uid", "flag"});
        SIGNED_FIELDS.put("/v5/alert/push_prop", new String[]{"seq", "userid", "uid", "pushflag", "pushflagvideo", "pushflagaudio", "uploadflag", "pushinterval"});
        SIGNED_FIELDS.put("/v5/alert/push_prop+timeperiods", new String[]{"seq", "userid", "uid", "pushflag", "pushflagvideo", "pushflagaudio", "uploadflag", "pushinterval", "timeperiods"});
    }

    /** One account. */
    static final class Account {
        final String userId;
        final String account;
        String password;
        String name = "";
        String img = "";
        String mobile = "";
        String email = "";
        String authType = "";
        String authCode = "";
        final long createdTime = System.currentTimeMillis();
        int passwordErrors;
        String token;
        String tokenSecret;
        final List<Json> devices = new ArrayList<>();
        final Map<String, String> appInfo = new LinkedHashMap<>();
        /** Each sign-in with a password, as the login notices list them, oldest first. */
        final List<Json> logins = new ArrayList<>();

        Account(String userId, String account, String password) {
            this.userId = userId;
            this.account = account;
            this.password = password;
        }
    }

    final HttpServer http;
    final ExecutorService executor;
    final SecureRandom random = new SecureRandom();
    final Map<String, Account> accountsByName = new HashMap<>();
    final Map<String, Account> accountsById = new HashMap<>();
    final Map<String, String> validationCodes = new HashMap<>();
    /** The id of the validation code whose image was fetched last (the one the app shows). */
    String shownValidationCodeId = "";
    /** The last code sent to each phone number or e-mail by SMS or mail. */
    final Map<String, String> sentCodes = new HashMap<>();
    /** The bind keys handed out for pairing a camera (shown to it in a QR code), by key. */
    final Map<String, BindKey> bindKeys = new HashMap<>();
    long nextUserId = 100000001L;
    /** The older versions' endpoints. */
    public final OlderApi olderApi = new OlderApi(this);
    public final Older2Api older2Api = new Older2Api(this);
    /** Camera share invitations, by id (the share token the invitee accepts with). */
    final Map<String, Invitation> invitations = new LinkedHashMap<>();
    /** The banners the app's camera list shows (the operator's list), in order. */
    final List<Json> banners = new ArrayList<>();
    /** Pictures the server hands out (banner art), PNG bytes by path. */
    final Map<String, byte[]> pictures = new HashMap<>();
    /** Camera sharing, the owner's side (part sharing, album and media). */
    public final ShareApi shareApi = new ShareApi(this);
    /** Live shows and the Weibo lives they start (part sharing, album and media). */
    public final LiveShowApi liveShows = new LiveShowApi(this);

    /** The ads part's endpoints and state. */
    public final AdsApi ads = new AdsApi(this);

    /** The live view, playback and settings part's own calls. */
    public final LiveApi liveApi = new LiveApi(this);

    /** The account, device and base screens' own calls. */
    public final AccountDevicesApi accountDevicesApi = new AccountDevicesApi(this);

    /** The baby camera module's calls and state. */
    public final BabyApi babyApi = new BabyApi(this);

    /** The user center: security scores and the published app version (part user center). */
    public final UserCenterApi userCenterApi = new UserCenterApi(this);
    /** User groups: their owners, members, applications and cameras (part user center). */
    public final UserGroupsApi userGroupsApi = new UserGroupsApi(this);

    /** The cloud part's plans, orders and cards. */
    public final CloudApi cloudApi = new CloudApi(this);
    public final Cloud2Api cloud2Api = new Cloud2Api(this);

    /** The MVP cloud screens' part (orders and plans as CloudApi keeps them). */
    public final Cloud3Api cloud3Api = new Cloud3Api(this);
    /** The plan chooser's part (service codes and orders over CloudApi's). */
    public final Cloud4Api cloud4Api = new Cloud4Api(this);
    /** The cloud player's delete (over CloudApi's clip index). */
    public final Cloud5Api cloud5Api = new Cloud5Api(this);

    private ApiServer(HttpServer http, ExecutorService executor) {
        this.http = http;
        this.executor = executor;
    }

    /**
     * Binds 127.0.0.1 on a free port and starts answering.
     */
    public static ApiServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "api-server");
                t.setDaemon(true);
                return t;
            });
            ApiServer server = new ApiServer(http, executor);
            http.createContext("/", server::handle);
            http.setExecutor(executor);
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("API server could not start", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * Puts a picture of one colour (RGB), width by height, on the server as a PNG; returns its
     * address. A path never put answers 404.
     */
    public synchronized String putPicture(String name, int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        pictures.put("/pictures/" + name, png.toByteArray());
        return baseUrl() + "/pictures/" + name;
    }

    /** Adds a banner to the top of the camera list (a picture address and the link a tap opens). */
    public synchronized void addBanner(String name, String img, int category, String url) {
        banners.add(new Json().put("id", banners.size() + 1).put("name", name).put("img", img)
                .put("category", category).put("url", url).put("position", 1));
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * The text shown by the image of a validation code (what the user reads off the screen).
     */
    public synchronized String validationCode(String validationCodeId) {
        return validationCodes.get(validationCodeId == null ? "" : validationCodeId);
    }

    /** The text of the validation image the app fetched last (what the user reads off its screen). */
    public synchronized String shownValidationCode() {
        return validationCodes.get(shownValidationCodeId);
    }

    /**
     * The last code sent to a phone number or e-mail (what the user reads in the SMS or mail).
     */
    public synchronized String sentCode(String account) {
        return sentCodes.get(account);
    }

    /**
     * Binds a camera to an account, as pairing does; the device list then returns it.
     */
    /**
     * A camera that was shown the bind key (in the pairing QR code, or over its hotspot or cable)
     * asks to be bound with it: it joins the list of the account that asked for the key. Returns
     * false for an unknown or expired key.
     */
    public synchronized boolean bindWithKey(String bindKey, Json device) {
        BindKey key = bindKeys.get(bindKey);
        if (key == null || key.expired()) {
            return false;
        }
        key.account.devices.add(device);
        key.uid = String.valueOf(device.get("uid"));
        return true;
    }

    /** An account made outside the app (a run's own setup), with the password as the app sends it. */
    public synchronized void addAccount(String account, String password) {
        newAccount(account, password);
    }

    public synchronized void addDevice(String account, Json device) {
        Account a = accountsByName.get(account);
        if (a == null) {
            throw new IllegalArgumentException("no account " + account);
        }
        a.devices.add(device);
    }

    /**
     * The owner shares one of the cameras on their list with another account, as the owner's app
     * does: the invitee's app lists the invitation until it is accepted, declined or expired.
     * Returns the invitation's id.
     */
    public synchronized String inviteToShare(String owner, String uid, String invitee, int expireInSeconds) {
        Account from = accountsByName.get(owner);
        Json device = null;
        for (Json d : from.devices) {
            if (uid.equals(String.valueOf(d.get("uid")))) {
                device = d;
            }
        }
        if (device == null) {
            throw new IllegalArgumentException(owner + " has no camera " + uid);
        }
        Invitation invitation = new Invitation(randomHex(8), from, device, invitee, expireInSeconds);
        invitations.put(invitation.id, invitation);
        return invitation.id;
    }

    /** The alerts the cameras sent, by camera uid (each as the alert list gives it), oldest first. */
    final Map<String, List<Json>> alerts = new HashMap<>();
    /** The alerts' own calls (deletion, pictures as tar packages, time-lapse videos). */
    public final AlertsApi alertsApi = new AlertsApi(this);
    public final Alerts2Api alerts2Api = new Alerts2Api(this);
    /** The alert clips the server keeps (MP4 bytes), by path. */
    final Map<String, byte[]> clips = new HashMap<>();

    /**
     * A camera sends an alert: a motion alert at the time given (ms) with its picture and its clip
     * (the bytes of an MP4), both kept on this server. The alert list of every account holding the
     * camera then gives it. Returns the clip's address.
     */
    public synchronized String addAlert(String uid, long time, byte[] clip) {
        String name = uid + "_" + time;
        clips.put("/clips/" + name + ".mp4", clip);
        String clipUrl = baseUrl() + "/clips/" + name + ".mp4";
        String picture = putPicture(name + ".png", 64, 36, 0x336699);
        alerts.computeIfAbsent(uid, k -> new ArrayList<>()).add(new Json().put("uid", uid).put("time", time)
                .put("type", 0).put("sub_type", 1).put("alert_id", name).put("pic_urls", picture)
                .put("video_urls", clipUrl).put("pic_pwd", "").put("video_pwd", "").put("category", 0));
        return clipUrl;
    }

    /** A face-detection camera sends a face alert (sub type 7) at the time given (ms): its picture and the faces found. */
    public synchronized void addFaceAlert(String uid, long time, int faces) {
        String name = uid + "_" + time;
        alerts.computeIfAbsent(uid, k -> new ArrayList<>()).add(new Json().put("uid", uid).put("time", time)
                .put("type", 0).put("sub_type", 7).put("alert_id", name).put("category", 0).put("pic_pwd", "")
                .put("pic_urls", putPicture(name + ".png", 64, 36, 0x996633)).put("message", new Json().put("faceCount", faces)));
    }

    /**
     * The alerts of the user's cameras between "from" and "to" (seconds, both included), newest
     * first, at most "limit" of them.
     */
    Json alertList(String path, Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (!signedBy(a, path, p)) {
            return result(BAD_SIGNATURE);
        }
        long from;
        long to;
        int limit;
        try {
            from = Long.parseLong(p.get("from")) * 1000;
            to = Long.parseLong(p.get("to")) * 1000 + 999;
            limit = Integer.parseInt(p.get("limit"));
        } catch (NumberFormatException e) {
            return result(BAD_PARAMS);
        }
        List<Json> found = new ArrayList<>();
        for (Json device : a.devices) {
            for (Json alert : alerts.getOrDefault(String.valueOf(device.get("uid")), new ArrayList<>())) {
                long time = ((Number) alert.get("time")).longValue();
                if (time >= from && time <= to) {
                    found.add(alert);
                }
            }
        }
        found.sort((x, y) -> Long.compare(((Number) y.get("time")).longValue(), ((Number) x.get("time")).longValue()));
        return result(OK).put("data", new ArrayList<Object>(found.subList(0, Math.min(limit, found.size()))));
    }

    // ---------------------------------------------------------------- dispatch

    void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(exchange.getRequestBody());
            if (body.length > 0 && contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            if (body.length > 0 && contentType != null && contentType.startsWith("application/json")) {
                parseJsonBody(new String(body, StandardCharsets.UTF_8), params);
            }
            // The cloud pages are asked at the path of their params key (the app bundles no params file);
            // the China pages under /cnApph5/.
            if (path.startsWith("/h5/") || path.startsWith("/cnApph5/") || path.matches("/[A-Z0-9_]+")) {
                sendPage(exchange, path);
                return;
            }
            if (path.startsWith("/pictures/") && method.equals("PUT")) {
                // A picture uploaded to an address the server handed out (a live show's cover).
                synchronized (this) {
                    pictures.put(path, body);
                }
                sendBytes(exchange, 200, "text/plain", new byte[0]);
                return;
            }
            if (path.startsWith("/pictures/")) {
                byte[] picture;
                synchronized (this) {
                    picture = pictures.get(path);
                }
                if (picture == null) {
                    sendBytes(exchange, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendBytes(exchange, 200, "image/png", picture);
                }
                return;
            }
            if (path.startsWith("/voices/")) {
                byte[] voice = path.startsWith("/voices/pack_") ? voicePack(path) : alarmSound(path);
                sendBytes(exchange, voice == null ? 404 : 200, "audio/wav", voice == null ? new byte[0] : voice);
                return;
            }
            if (path.startsWith("/brush/")) {
                byte[] pack = userCenterApi.brushFile(path);
                sendBytes(exchange, pack == null ? 404 : 200, "application/zip", pack == null ? new byte[0] : pack);
                return;
            }
            if (path.startsWith("/clips/")) {
                byte[] clip;
                synchronized (this) {
                    clip = clips.get(path);
                }
                sendBytes(exchange, clip == null ? 404 : 200, "video/mp4", clip == null ? new byte[0] : clip);
                return;
            }
            if (path.startsWith("/uploads/")) {
                sendBytes(exchange, liveApi.upload(method, path, body), "text/plain", new byte[0]);
                return;
            }
            if (path.startsWith("/cloudvideo/")) {
                byte[] video = cloudApi.cloudVideo(path);
                sendBytes(exchange, video == null ? 404 : 200, path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp2t",
                        video == null ? new byte[0] : video);
                return;
            }
            if (path.equals("/v4/users/validation_code")) {
                sendBytes(exchange, 200, "image/png", validationImage(params.get("validationCodeId")));
                return;
            }
            if (path.startsWith("/youku/") || path.startsWith("/gupload/")) {
                olderApi.youku(exchange, method, path, params, body);
                return;
            }
            if (path.equals("/retoken/YouKuServlet")) {
                sendBytes(exchange, 200, "text/plain", older2Api.youkuToken(params));
                return;
            }
            if (path.startsWith(BabyApi.FILES)) {
                babyApi.file(exchange, method, path, body);
                return;
            }
            Json answer = answer(method, path, params);
            if (answer == null) {
                sendBytes(exchange, 404, "application/json",
                        new Json().put("code", "40400").put("msg", "no such call: " + path).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            sendBytes(exchange, 200, "application/json;charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            sendBytes(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    synchronized Json answer(String method, String path, Map<String, String> p) {
        switch (path) {
            case "/v4/users/validation_code_id":
                return newValidationCodeId();
            case "/v4/users/register":
                return registerV4(p);
            case "/v4/users/login":
                return login(p);
            case "/v4/users/sessiontest":
                return result(OK);
            case "/v4/users/prop":
                return "POST".equals(method) || "PUT".equals(method)
                        ? updateProp(path + ":POST", p) : userProp(path + ":GET", p);
            case "/v4/users/password":
                return changePassword(path, p);
            case "/v4/users/delete":
                return deleteAccount(path, p);
            case "/v4/user/permissions":
                return permissions(path, p);
            case "/v4/devices/list":
            case "/v2/devices/list":
                return deviceList(path, p);
            case "/v2/qrcode/get_bindkey":
            case "/v5/qrcode/get_bindkey":
                return newBindKey(path, p);
            case "/v2/qrcode/check_bindkey":
                return checkBindKey(path, p);
            case "/v2/devices/del":
                return deleteDevice(path, p);
            case "/v2/devices/edit":
                return editDevice(path, p);
            case "/v5/devices/model/list":
                return modelList(path, p);
            case "/dms/v8/switch/equipment/app/setting":
                return deviceSettings(path, p);
            case "/v2/users/register":
                return registerV2(p);
            case "/v2/users/check":
                return checkUser(path, p);
            case "/v2/auth/login":
                return thirdPartyLogin(p);
            case "/v4/users/mobile/sms_validation_code":
                return sendSmsCode(p);
            case "/v4/users/request_reset_pwd":
                return requestResetPassword(p);
            case "/v4/users/reset_pwd":
                return resetPassword(p);
            case "/v5/app/config":
                return appConfig(p);
            case "/v4/users/auth/bind":
                return bindAuth(path, p);
            case "/v4/users/auth/unbind":
                return unbindAuth(p);
            case "/v4/users/resend_activation_code":
                return resendActivation(p);
            case "/v4/users/request_edit_security_prop":
                return requestEmailChange(path, p);
            case "/v4/users/security_prop":
                return changeEmail(path, p);
            case "/v5/deviceshare/invitee/invitations":
                return inviteeInvitations(path, p);
            case "/v5/deviceshare/accept":
                return acceptInvitation(path, p);
            case "/v4/devices/sharecode":
                return devicePassword(path, p);
            case "/v4/devices/setting":
                return bindKeyForDid(path, p);
            case "/v5/devices/deviceinfo":
                return serverDeviceInfo(method, path, p);
            case "/v4/devices/check_password":
                return checkPincode(path, p);
            case "/v4/devices/pincode":
                return changePincode(path, p);
            case "/vas/v8/4g/card":
            case "/vas/v8/4g/card2":
                return simCard(path, p);
            case "/v2/alert/list":
                return alertList(path, p);
            case "/v5/users/loginInfos/search":
                return loginInfos(path, p);
            default:
                if (path.startsWith("/dms/v8/switch/equipment/camera/setting/")) {
                    return setCameraSettings(path.substring(path.lastIndexOf('/') + 1), p);
                }
                if (path.equals("/vmanager/ipc/firmware/upgrade/app")) {
                    Json brush = userCenterApi.brushPackageInfo(p);
                    return brush != null ? brush : firmwareUpdate(p);
                }
                if (path.equals("/v4/alert/app_push_prop")) {
                    return appPushProp(method, p);
                }
                if (path.equals("/v2/alert/get_push") || path.equals("/v5/alert/push_prop")) {
                    return pushProp(path, p);
                }
                if (path.equals("/v5/alert/online_state_push_prop")) {
                    return onlineStatePushProp(method, p);
                }
                if (path.equals("/device/alarm/packages") || path.equals("/vmanager/ipc/package/getFileUrl")
                        || path.equals("/device/language/setting") || path.equals("/device/voice/packages")) {
                    return alarmVoices(path, p);
                }
                if (path.equals("/faq/v8/ask/save")) {
                    return saveFeedback(p);
                }
                Json answer = cloud(path, p);
                if (answer == null) {
                    answer = e911(path, p);
                }
                if (answer == null) {
                    answer = orderPay(path, p);
                }
                // The parts' own endpoints, each part's class in this package, in turn:
                // account, devices and base
                if (answer == null) {
                    answer = accountDevicesApi.answer(method, path, p);
                }

                // live view, playback and settings
                if (answer == null) {
                    answer = liveApi.answer(method, path, p);
                }

                // alerts
                if (answer == null) {
                    answer = alertsApi.answer(method, path, p);
                }
                if (answer == null) {
                    answer = alerts2Api.answer(method, path, p);
                }

                // cloud
                if (answer == null) {
                    answer = cloudApi.answer(method, path, p);
                }
                if (answer == null) {
                    answer = cloud2Api.answer(method, path, p);
                }
                if (answer == null) {
                    answer = cloud4Api.answer(method, path, p);
                }
                if (answer == null) {
                    answer = cloud5Api.answer(method, path, p);
                }

                // user center
                if (answer == null) {
                    answer = userCenterApi.answer(method, path, p);
                }
                if (answer == null) {
                    answer = userGroupsApi.answer(method, path, p);
                }

                // baby
                if (answer == null) {
                    answer = babyApi.answer(method, path, p);
                }

                // sharing, album and media
                if (answer == null) {
                    answer = shareApi.answer(method, path, p);
                }
                if (answer == null) {
                    answer = liveShows.answer(method, path, p);
                }

                // ads
                if (answer == null) {
                    answer = ads.answer(method, path, p);
                }

                // older versions
                if (answer == null) {
                    answer = olderApi.answer(method, path, p);
                }
                if (answer == null) {
                    answer = older2Api.answer(method, path, p);
                }

                return answer;
        }
    }

    // ---------------------------------------------------------------- accounts

    Json newValidationCodeId() {
        String id = randomHex(8);
        validationCodes.put(id, randomDigits(4));
        return result(OK).put("validationCodeId", id);
    }

    Json registerV4(Map<String, String> p) {
        String account = p.get("account");
        String password = p.get("password");
        if (isEmpty(account) || isEmpty(password)) {
            return result(BAD_PARAMS);
        }
        String id = p.get("validationCodeId") == null ? "" : p.get("validationCodeId");
        String expected = validationCodes.remove(id);
        if (expected == null || !expected.equalsIgnoreCase(String.valueOf(p.get("client_code")))) {
            return result(WRONG_VALIDATION_CODE);
        }
        if (accountsByName.containsKey(account)) {
            return result(ACCOUNT_EXISTS);
        }
        Account a = newAccount(account, password);
        a.name = p.get("name") == null ? "" : p.get("name");
        if (account.contains("@")) {
            a.email = account;
        } else {
            a.mobile = account;
        }
        return result(OK);
    }

    Json registerV2(Map<String, String> p) {
        String account = p.get("account");
        String password = p.get("password");
        if (isEmpty(account) || isEmpty(password)) {
            return result(BAD_PARAMS);
        }
        if (accountsByName.containsKey(account)) {
            return result(ACCOUNT_EXISTS);
        }
        Account a = newAccount(account, password);
        a.name = p.get("name") == null ? "" : p.get("name");
        if (account.contains("@")) {
            a.email = account;
        }
        return result(OK).put("data", new Json().put("userid", a.userId));
    }

    Json login(Map<String, String> p) {
        String account = firstOf(p, "account", "email", "mobile");
        Account a = account == null ? null : accountsByName.get(account);
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (a.password == null || !a.password.equals(p.get("password"))) {
            a.passwordErrors++;
            return result(WRONG_PASSWORD).put("data", new Json().put("pwdErrorTimes", a.passwordErrors));
        }
        a.passwordErrors = 0;
        newSession(a);
        a.logins.add(new Json().put("userId", a.userId).put("devName", p.get("dev_name")).put("devType", p.get("dev_type"))
                .put("devOSVersion", p.get("dev_os_version")).put("loginTime", System.currentTimeMillis() / 1000)
                .put("loginIp", "127.0.0.1").put("enabled", 1)
                .put("isMobile", String.valueOf(p.get("dev_os_version")).startsWith("Android")));
        return result(OK).put("data", userData(a, true));
    }

    /** The account's sign-ins between "start_time" and "end_time" (seconds), newest first, "row_count" of them from "start". */
    Json loginInfos(String path, Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (!signedBy(a, path, p)) {
            return result(BAD_SIGNATURE);
        }
        List<Object> found = new ArrayList<>();
        try {
            long from = Long.parseLong(p.get("start_time"));
            long to = Long.parseLong(p.get("end_time"));
            int start = Integer.parseInt(p.get("start"));
            int count = Integer.parseInt(p.get("row_count"));
            for (int i = a.logins.size() - 1; i >= 0 && found.size() < start + count; i--) {
                long time = (Long) a.logins.get(i).get("loginTime");
                if (time >= from && time <= to) {
                    found.add(a.logins.get(i));
                }
            }
            return result(OK).put("data", found.subList(Math.min(start, found.size()), found.size()));
        } catch (NumberFormatException e) {
            return result(BAD_PARAMS);
        }
    }

    Json thirdPartyLogin(Map<String, String> p) {
        String type = p.get("type");
        String code = p.get("code");
        if (isEmpty(type) || isEmpty(code)) {
            return result(BAD_PARAMS);
        }
        String name = "auth:" + type + ":" + code;
        Account a = accountsByName.get(name);
        if (a == null) {
            a = newAccount(name, null);
            a.authType = type;
            a.authCode = code;
        }
        if (!isEmpty(p.get("name"))) a.name = p.get("name");
        if (!isEmpty(p.get("img"))) a.img = p.get("img");
        if (!isEmpty(p.get("email"))) a.email = p.get("email");
        newSession(a);
        return result(OK).put("data", userData(a, true));
    }

    Json checkUser(String path, Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (!signedBy(a, path, p)) {
            return result(BAD_SIGNATURE);
        }
        return result(OK);
    }

    Json userProp(String key, Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (!signedBy(a, key, p)) {
            return result(BAD_SIGNATURE);
        }
        return result(OK).put("data", userData(a, false));
    }

    Json updateProp(String key, Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (!signedBy(a, key, p)) {
            return result(BAD_SIGNATURE);
        }
        if (!isEmpty(p.get("name"))) a.name = p.get("name");
        if (!isEmpty(p.get("img"))) a.img = p.get("img");
        if (!isEmpty(p.get("mobile"))) a.mobile = p.get("mobile");
        return result(OK).put("data", userData(a, false));
    }

    Json changePassword(String path, Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (!signedBy(a, path, p)) {
            return result(BAD_SIGNATURE);
        }
        if (a.password == null || !a.password.equals(p.get("password"))) {
            return result(WRONG_PASSWORD);
        }
        a.password = p.get("new_password");
        return result(OK);
    }

    Json deleteAccount(String path, Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (!signedBy(a, path, p)) {
            return result(BAD_SIGNATURE);
        }
        if (a.password == null || !a.password.equals(p.get("password"))) {
            return result(WRONG_PASSWORD);
        }
        accountsById.remove(a.userId);
        accountsByName.remove(a.account);
        return result(OK);
    }

    // ---------------------------------------------------------------- account codes (SMS, e-mail)

    /**
     * Sends a code to a phone number (kept for the run; {@link #sentCode(String)} reads it, as the
     * user reads the SMS).
     */
    Json sendSmsCode(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (isEmpty(mobile)) {
            return result(BAD_PARAMS);
        }
        sentCodes.put(mobile, randomDigits(6));
        return result(OK);
    }

    /**
     * The first step of a password reset: the code of the validation image must match; then a code
     * goes to the account's phone or e-mail.
     */
    Json requestResetPassword(Map<String, String> p) {
        String account = firstOf(p, "mobile", "email", "account");
        if (account == null) {
            return result(BAD_PARAMS);
        }
        String expected = validationCodes.remove(p.get("validationCodeId") == null ? "" : p.get("validationCodeId"));
        if (expected == null || !expected.equalsIgnoreCase(String.valueOf(p.get("client_code")))) {
            return result(WRONG_VALIDATION_CODE);
        }
        if (!accountsByName.containsKey(account)) {
            return result(ACCOUNT_NOT_EXIST);
        }
        sentCodes.put(account, randomDigits(6));
        return result(OK);
    }

    /**
     * Sets the password of the phone number or e-mail that got the code. A phone number with no
     * account yet gets one: setting the first password with the SMS code signs the number up.
     */
    Json resetPassword(Map<String, String> p) {
        String account = firstOf(p, "mobile", "email", "account");
        String password = p.get("password");
        if (account == null || isEmpty(password)) {
            return result(BAD_PARAMS);
        }
        String expected = sentCodes.get(account);
        if (expected == null || !expected.equals(firstOf(p, "code", "email_code"))) {
            return result(WRONG_SENT_CODE);
        }
        Account a = accountsByName.get(account);
        if (a == null) {
            if (isEmpty(p.get("mobile"))) {
                return result(ACCOUNT_NOT_EXIST);
            }
            a = newAccount(account, password);
            a.mobile = account;
        }
        sentCodes.remove(account);
        a.password = password;
        a.passwordErrors = 0;
        return result(OK);
    }

    /**
     * The first step of binding an e-mail to the signed-in account: with the right password a code
     * goes to the new address.
     */
    Json requestEmailChange(String path, Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (!signedBy(a, path, p)) {
            return result(BAD_SIGNATURE);
        }
        if (a.password == null || !a.password.equals(p.get("password"))) {
            return result(WRONG_PASSWORD);
        }
        String email = p.get("email");
        if (isEmpty(email)) {
            return result(BAD_PARAMS);
        }
        Account other = accountsByName.get(email);
        if (other != null && other != a) {
            return result(ACCOUNT_EXISTS);
        }
        sentCodes.put(email, randomDigits(6));
        return result(OK);
    }

    /** Binds the e-mail that got the code to the account; it can then sign in with it too. */
    Json changeEmail(String path, Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (!signedBy(a, path, p)) {
            return result(BAD_SIGNATURE);
        }
        String email = p.get("email");
        String expected = email == null ? null : sentCodes.get(email);
        if (expected == null || !expected.equals(p.get("code"))) {
            return result(WRONG_VALIDATION_CODE);
        }
        sentCodes.remove(email);
        if (!isEmpty(a.email) && accountsByName.get(a.email) == a && !a.email.equals(a.account)) {
            accountsByName.remove(a.email);
        }
        a.email = email;
        accountsByName.put(email, a);
        return result(OK).put("data", userData(a, false));
    }

    /**
     * Sends the activation mail of an e-mail account again; the account and its password must
     * match. Accounts here are active from their sign-up, so nothing else changes.
     */
    Json resendActivation(Map<String, String> p) {
        Account a = accountsByName.get(p.get("email"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (a.password == null || !a.password.equals(p.get("password"))) {
            return result(WRONG_PASSWORD);
        }
        return result(OK);
    }

    /** Binds a third-party sign-in (its type and the code it gave) to the signed-in account. */
    Json bindAuth(String path, Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (!signedBy(a, path, p)) {
            return result(BAD_SIGNATURE);
        }
        if (isEmpty(p.get("authType")) || isEmpty(p.get("code"))) {
            return result(BAD_PARAMS);
        }
        a.authType = p.get("authType");
        a.authCode = p.get("code");
        return result(OK);
    }

    /**
     * Takes a third-party sign-in off the account. The call is signed with the session's token and
     * secret themselves as its key.
     */
    Json unbindAuth(Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        String text = "seq=" + p.get("seq") + "&userid=" + p.get("userid") + "&authType=" + p.get("authType");
        if (a.token == null || !hmacSha1(text, a.token + "&" + a.tokenSecret).equals(p.get("hmac"))) {
            return result(BAD_SIGNATURE);
        }
        if (!a.authType.equals(p.get("authType"))) {
            return result(BAD_PARAMS);
        }
        a.authType = "";
        a.authCode = "";
        return result(OK);
    }

    /** What the app reports of itself after a sign-in (version, region, language). */
    Json appConfig(Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a != null) {
            a.appInfo.clear();
            a.appInfo.putAll(p);
        }
        return result(OK).put("data", ads.configParts(userCenterApi.appConfigData()));
    }

    Json permissions(String path, Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (!signedBy(a, path, p)) {
            return result(BAD_SIGNATURE);
        }
        return result(OK).put("canIotViewAlert", true).put("alertStorageSyncFreeHours", "24");
    }

    /** A camera share invitation; state 1 while open, 2 once accepted, 4 once declined. */
    static final class Invitation {
        final String id;
        final Account owner;
        final Json device;
        final String invitee;
        final int expireIn;
        final long created = System.currentTimeMillis();
        long updated = created;
        int state = 1;

        Invitation(String id, Account owner, Json device, String invitee, int expireIn) {
            this.id = id;
            this.owner = owner;
            this.device = device;
            this.invitee = invitee;
            this.expireIn = expireIn;
        }

        boolean expired() {
            return System.currentTimeMillis() - created > expireIn * 1000L;
        }
    }

    /** The invitations sent to the signed-in user, as the device list reads them. */
    Json inviteeInvitations(String path, Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (!signedBy(a, path, p)) {
            return result(BAD_SIGNATURE);
        }
        List<Object> list = new ArrayList<>();
        for (Invitation i : invitations.values()) {
            if (i.invitee.equals(a.account)) {
                list.add(new Json().put("id", i.id).put("uid", i.device.get("uid"))
                        .put("device_name", i.device.get("name")).put("type", 0).put("state", i.state)
                        .put("share_token", i.id).put("share_by", i.owner.account).put("share_to", i.invitee)
                        .put("expire_in", i.expireIn).put("created_time", i.created / 1000)
                        .put("updated_time", i.updated / 1000).put("userid", i.owner.userId)
                        .put("nickname", i.owner.name).put("image", i.owner.img));
            }
        }
        return result(OK).put("data", list);
    }

    /**
     * Accepts or declines an invitation: an accepted one puts the owner's camera on the invitee's
     * list. A token that is not the user's open invitation, an expired one, one to the owner
     * themselves and a camera already on the list are refused with the app's share codes.
     */
    Json acceptInvitation(String path, Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (!signedBy(a, path, p)) {
            return result(BAD_SIGNATURE);
        }
        Invitation i = invitations.get(p.get("share_token"));
        if (i == null || !i.invitee.equals(a.account) || i.state != 1) {
            return result(41404);
        }
        if (i.expired()) {
            return result(41401);
        }
        if (!"true".equals(p.get("accept"))) {
            i.state = 4;
            i.updated = System.currentTimeMillis();
            return result(OK);
        }
        if (i.owner == a) {
            return result(41409);
        }
        for (Json d : a.devices) {
            if (String.valueOf(i.device.get("uid")).equals(String.valueOf(d.get("uid")))) {
                return result(41403);
            }
        }
        Json shared = new Json();
        shared.fields.putAll(i.device.fields);
        a.devices.add(shared.put("share", true).put("nickname", i.owner.name.isEmpty() ? i.owner.account : i.owner.name));
        i.state = 2;
        i.updated = System.currentTimeMillis();
        return result(OK);
    }

    /**
     * The current password of one of the user's cameras, as the device list gives it (empty when
     * the camera keeps its fixed one): the app asks for it when the camera refuses the one it has.
     */
    Json devicePassword(String path, Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (!signedBy(a, path, p)) {
            return result(BAD_SIGNATURE);
        }
        for (Json device : a.devices) {
            if (String.valueOf(device.get("uid")).equals(p.get("uid"))) {
                Object password = device.get("password");
                return result(OK).put("data", new Json().put("password", password == null ? "" : password));
            }
        }
        return result(BAD_PARAMS);
    }

    Json deviceList(String path, Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (!signedBy(a, path, p)) {
            return result(BAD_SIGNATURE);
        }
        List<Object> devices = new ArrayList<>();
        for (Json device : a.devices) {
            devices.add(device);
        }
        return result(OK).put("data", devices);
    }

    static final class BindKey {
        static final long LIFETIME_MS = 10 * 60 * 1000L;
        final Account account;
        final long created = System.currentTimeMillis();
        String uid;

        BindKey(Account account) {
            this.account = account;
        }

        boolean expired() {
            return System.currentTimeMillis() - created > LIFETIME_MS;
        }
    }

    /** A new bind key for the account, for the camera to be paired to bind itself with. */
    Json newBindKey(String path, Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (!signedBy(a, path, p)) {
            return result(BAD_SIGNATURE);
        }
        String key = randomHex(16);
        bindKeys.put(key, new BindKey(a));
        return result(OK).put("data", new Json().put("bindkey", key));
    }

    /**
     * Whether a camera has bound itself with the key yet: ret 1 with its uid once it has, 0 (ask
     * again after check_after seconds) while not, -2 for an unknown key and -3 for an expired one.
     */
    Json checkBindKey(String path, Map<String, String> p) {
        BindKey key = bindKeys.get(p.get("bindkey"));
        if (key == null) {
            return result(OK).put("data", new Json().put("ret", -2));
        }
        if (!signedBy(key.account, path, p)) {
            return result(BAD_SIGNATURE);
        }
        if (key.uid != null) {
            return result(OK).put("data", new Json().put("ret", 1).put("uid", key.uid));
        }
        if (key.expired()) {
            return result(OK).put("data", new Json().put("ret", -3));
        }
        return result(OK).put("data", new Json().put("ret", 0).put("check_after", 3));
    }

    /**
     * A bind key for the camera whose code (its did) the app scanned, for the account asking (the
     * "uid" field holds the account's user id): 56001 without a did, 56004 when a camera of that
     * did is on another account's list, 56003 when it is on this one's.
     */
    Json bindKeyForDid(String path, Map<String, String> p) {
        Account a = accountsById.get(p.get("uid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (!signedBy(a, path, p)) {
            return result(BAD_SIGNATURE);
        }
        String did = p.get("did");
        if (isEmpty(did)) {
            return result(56001);
        }
        for (Account owner : accountsById.values()) {
            for (Json device : owner.devices) {
                if (did.equals(String.valueOf(device.get("did")))) {
                    return result(owner == a ? 56003 : 56004);
                }
            }
        }
        String key = randomHex(16);
        bindKeys.put(key, new BindKey(a));
        return result(OK).put("data", new Json().put("bindkey", key));
    }

    /** Removes a camera from the account's list, as the device list's "remove" does. */
    Json deleteDevice(String path, Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (!signedBy(a, path, p)) {
            return result(BAD_SIGNATURE);
        }
        String uid = p.get("uid");
        for (int i = 0; i < a.devices.size(); i++) {
            if (uid != null && uid.equals(a.devices.get(i).get("uid"))) {
                a.devices.remove(i);
                return result(OK);
            }
        }
        return result(BAD_PARAMS);
    }

    /** Renames a camera of the account (and keeps its description), as the camera's settings do. */
    Json editDevice(String path, Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (!signedBy(a, path, p)) {
            return result(BAD_SIGNATURE);
        }
        for (Json device : a.devices) {
            if (p.get("uid") != null && p.get("uid").equals(device.get("uid"))) {
                device.put("name", p.get("name") == null ? "" : p.get("name"));
                device.put("message", p.get("message") == null ? "" : p.get("message"));
                return result(OK);
            }
        }
        return result(BAD_PARAMS);
    }

    /** The settings the server keeps for a camera of the account ("settings" of the device). */
    Json deviceSettings(String path, Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (!signedBy(a, path, p)) {
            return result(BAD_SIGNATURE);
        }
        for (Json device : a.devices) {
            if (p.get("uid") != null && p.get("uid").equals(device.get("uid"))) {
                Object settings = device.get("settings");
                return result(OK).put("data", settings == null ? new Json() : settings);
            }
        }
        return result(BAD_PARAMS);
    }

    /**
     * The abilities of the models of the user's cameras, one entry a model: "yi" for the app's own
     * models, "iot" for those a device marks as "iot".
     */
    Json modelList(String path, Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (!signedBy(a, path, p)) {
            return result(BAD_SIGNATURE);
        }
        Map<String, Json> yi = new LinkedHashMap<>();
        Map<String, Json> iot = new LinkedHashMap<>();
        for (Json device : a.devices) {
            Object model = device.get("model");
            if (model == null) {
                continue;
            }
            if (Boolean.TRUE.equals(device.get("iot"))) {
                // An IoT camera's model is named by the first five characters of its did.
                model = String.valueOf(device.get("did")).substring(0, 5);
            }
            Object abilities = device.get("abilities");
            Json entry = new Json().put("model", model).put("abilities", abilities == null ? new Json() : abilities);
            (Boolean.TRUE.equals(device.get("iot")) ? iot : yi).put(model.toString(), entry);
        }
        return result(OK).put("data", new Json().put("iot", new ArrayList<Object>(iot.values()))
                .put("yi", new ArrayList<Object>(yi.values())));
    }

    // ---------------------------------------------------------------- cloud

    /**
     * A camera's settings kept by the server (its "settings"), set from the app's settings screens:
     * the body's "camera" lists {fieldKey, fieldValue} pairs, signed as that list's JSON text.
     */
    Json setCameraSettings(String uid, Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (!signedBy(a, "/dms/v8/switch/equipment/camera/setting", p)) {
            return result(BAD_SIGNATURE);
        }
        for (Json device : a.devices) {
            if (uid.equals(device.get("uid"))) {
                Json settings = (Json) device.get("settings");
                if (settings == null) {
                    settings = new Json();
                    device.put("settings", settings);
                }
                for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(p.get("camera")).getAsJsonArray()) {
                    com.google.gson.JsonObject field = e.getAsJsonObject();
                    settings.put(field.get("fieldKey").getAsString(), field.get("fieldValue").getAsString());
                }
                return result(OK);
            }
        }
        return result(BAD_PARAMS);
    }

    /**
     * What the server keeps of a camera beside its settings (a device's "deviceinfo": time zone,
     * language and the app's parameters such as the power schedule): GET gives it for each uid of
     * "uids", PUT replaces it for "uid" with what the app sends.
     */
    Json serverDeviceInfo(String method, String path, Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        boolean put = "PUT".equals(method);
        if (!signedBy(a, path + (put ? ":PUT" : ":GET"), p)) {
            return result(BAD_SIGNATURE);
        }
        List<String> uids = java.util.Arrays.asList(String.valueOf(put ? p.get("uid") : p.get("uids")).split(","));
        Json data = new Json();
        for (Json device : a.devices) {
            if (!uids.contains(String.valueOf(device.get("uid")))) {
                continue;
            }
            Json info = (Json) device.get("deviceinfo");
            if (info == null) {
                info = new Json().put("timezone", "").put("language", "").put("appParam", new Json());
                device.put("deviceinfo", info);
            }
            if (put) {
                info.put("timezone", p.get("timezone")).put("language", p.get("language"))
                        .put("appParam", fromJson(com.google.gson.JsonParser.parseString(p.get("app_param"))));
                return result(OK);
            }
            data.put(String.valueOf(device.get("uid")), new Json().put("did", device.get("did")).put("timezone", info.get("timezone"))
                    .put("language", info.get("language")).put("appParam", info.get("appParam")));
        }
        return put ? result(BAD_PARAMS) : result(OK).put("data", data);
    }

    /**
     * Whether a PIN matches the camera's PIN (its "pincode"; none is the empty PIN): "match" at the
     * top level. The app sends PINs encrypted with the camera's uid.
     */
    Json checkPincode(String path, Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (!signedBy(a, path, p)) {
            return result(BAD_SIGNATURE);
        }
        Json device = deviceOf(a, p.get("uid"));
        if (device == null) {
            return result(BAD_PARAMS);
        }
        String pin = device.get("pincode") == null ? "" : String.valueOf(device.get("pincode"));
        return result(OK).put("match", pin.equals(decryptPin(p.get("password"), p.get("uid"))));
    }

    /**
     * Sets, changes or clears (an empty new PIN) the camera's PIN when the old one matches; the
     * device list then says whether it has one ("hasPincode").
     */
    Json changePincode(String path, Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (!signedBy(a, path, p)) {
            return result(BAD_SIGNATURE);
        }
        Json device = deviceOf(a, p.get("uid"));
        String oldPin = decryptPin(p.get("old_pincode"), p.get("uid"));
        String newPin = decryptPin(p.get("new_pincode"), p.get("uid"));
        if (device == null || oldPin == null || newPin == null) {
            return result(BAD_PARAMS);
        }
        String pin = device.get("pincode") == null ? "" : String.valueOf(device.get("pincode"));
        if (!pin.equals(oldPin)) {
            return result(WRONG_PASSWORD);
        }
        device.put("pincode", newPin).put("hasPincode", !newPin.isEmpty());
        return result(OK);
    }

    /**
     * The SIM card of a 4G camera as the server knows it (the device's "sim": iccid, data plan and
     * use, pay page), empty while the server knows no card for it.
     */
    Json simCard(String path, Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (!signedBy(a, path, p)) {
            return result(BAD_SIGNATURE);
        }
        Json device = deviceOf(a, p.get("uid"));
        if (device == null) {
            return result(BAD_PARAMS);
        }
        Object sim = device.get("sim");
        return result(OK).put("data", sim == null ? new Json() : sim);
    }

    static Json deviceOf(Account a, String uid) {
        for (Json device : a.devices) {
            if (String.valueOf(device.get("uid")).equals(uid)) {
                return device;
            }
        }
        return null;
    }

    /** A PIN as the app encrypts it (AES, the uid's first 16 bytes, padded with '0', as key), or null. */
    static String decryptPin(String encrypted, String uid) {
        if (encrypted == null || uid == null) {
            return null;
        }
        try {
            byte[] key = new byte[16];
            byte[] source = uid.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < key.length; i++) {
                key[i] = i < source.length ? source[i] : (byte) '0';
            }
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** A parsed JSON value as this server keeps values: Json, List, Number, Boolean or String. */
    static Object fromJson(com.google.gson.JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            Json json = new Json();
            for (Map.Entry<String, com.google.gson.JsonElement> f : e.getAsJsonObject().entrySet()) {
                json.put(f.getKey(), fromJson(f.getValue()));
            }
            return json;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (com.google.gson.JsonElement item : e.getAsJsonArray()) {
                list.add(fromJson(item));
            }
            return list;
        }
        com.google.gson.JsonPrimitive v = e.getAsJsonPrimitive();
        return v.isNumber() ? (Object) v.getAsNumber() : v.isBoolean() ? (Object) v.getAsBoolean() : v.getAsString();
    }

    /**
     * The firmware upgrade check of a camera ("did": its uid, "version": what it runs): the newest
     * firmware is the camera's "firmware" entry ({version, memo}) as the run set it; an update is
     * offered when that version sorts after the one the camera runs. The file's address ends with
     * the version it holds.
     */
    Json firmwareUpdate(Map<String, String> p) {
        String running = p.get("version") == null ? "" : p.get("version");
        for (Account a : accountsById.values()) {
            for (Json device : a.devices) {
                if (String.valueOf(device.get("uid")).equals(p.get("did")) && device.get("firmware") instanceof Json) {
                    Json firmware = (Json) device.get("firmware");
                    String newest = String.valueOf(firmware.get("version"));
                    boolean newer = newest.compareTo(running) > 0;
                    String url = baseUrl() + "/firmware/" + newest + ".bin";
                    return result(OK).put("hasNewVersion", newer).put("hasUpdate", newer).put("newVersion", newest)
                            .put("memo", String.valueOf(firmware.get("memo"))).put("firmwareUrl", url).put("downloadUrl", url);
                }
            }
        }
        return result(OK).put("hasNewVersion", false).put("hasUpdate", false).put("newVersion", running);
    }

    /**
     * Whether the app is told of a camera's alerts ("app_push_flag", 1 unless turned off), kept with
     * the camera on the user's list: read (GET) and set (POST).
     */
    Json appPushProp(String method, Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        boolean set = "POST".equals(method);
        if (!signedBy(a, "/v4/alert/app_push_prop:" + (set ? "POST" : "GET"), p)) {
            return result(BAD_SIGNATURE);
        }
        for (Json device : a.devices) {
            if (String.valueOf(device.get("uid")).equals(p.get("uid"))) {
                if (set) {
                    if (!"0".equals(p.get("app_push_flag")) && !"1".equals(p.get("app_push_flag"))) {
                        return result(BAD_PARAMS);
                    }
                    device.put("app_push_flag", Integer.parseInt(p.get("app_push_flag")));
                    return result(OK);
                }
                Object flag = device.get("app_push_flag");
                return result(OK).put("data", new Json().put("app_push_flag", flag == null ? 1 : flag));
            }
        }
        return result(BAD_PARAMS);
    }

    /**
     * A camera's alert push settings (push switches, "uploadflag" 0 for alerts with video, interval,
     * periods), kept with the camera as the app last set them (/v5/alert/push_prop) and read back
     * (/v2/alert/get_push; 20200 while none is kept).
     */
    Json pushProp(String path, Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        boolean set = path.equals("/v5/alert/push_prop");
        if (!signedBy(a, path + (set && p.containsKey("timeperiods") ? "+timeperiods" : ""), p)) {
            return result(BAD_SIGNATURE);
        }
        for (Json device : a.devices) {
            if (String.valueOf(device.get("did")).equals(p.get("uid"))) {
                Json push = (Json) device.get("push");
                if (!set) {
                    return push == null ? result(20200) : result(OK).put("data", push);
                }
                push = new Json();
                for (String field : SIGNED_FIELDS.get("/v5/alert/push_prop+timeperiods")) {
                    if (p.containsKey(field) && !field.equals("seq") && !field.equals("userid")) {
                        push.put(field.equals("timeperiods") ? "timeperiod" : field, p.get(field));
                    }
                }
                device.put("push", push);
                return result(OK);
            }
        }
        return result(BAD_PARAMS);
    }

    /** Whether the user is told when a camera goes offline ("flag", 1 unless turned off, kept with the camera): read (GET) and set (PUT). */
    Json onlineStatePushProp(String method, Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        boolean set = "PUT".equals(method);
        if (!signedBy(a, "/v5/alert/online_state_push_prop:" + (set ? "PUT" : "GET"), p)) {
            return result(BAD_SIGNATURE);
        }
        for (Json device : a.devices) {
            if (String.valueOf(device.get("uid")).equals(p.get("uid"))) {
                if (!set) {
                    Object flag = device.get("online_state_push_flag");
                    return result(OK).put("data", new Json().put("flag", flag == null ? 1 : flag));
                }
                if (!"0".equals(p.get("flag")) && !"1".equals(p.get("flag"))) {
                    return result(BAD_PARAMS);
                }
                device.put("online_state_push_flag", Integer.parseInt(p.get("flag")));
                return result(OK);
            }
        }
        return result(BAD_PARAMS);
    }

    /** The alarm sounds the server offers, by key (the app's own list adds the camera's sound, key 0). */
    static final String[] ALARM_SOUNDS = {null, "Custom", "Dog bark", "Doorbell", "Whistle", "Alarm bell"};

    /**
     * An offered alarm sound's file (/voices/alarm_<key>.wav): a second of 8 kHz 16-bit mono tone,
     * its pitch by key; null for no such sound.
     */
    static byte[] alarmSound(String path) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/voices/alarm_(\\d)\\.wav").matcher(path);
        if (!m.matches() || Integer.parseInt(m.group(1)) < 2 || Integer.parseInt(m.group(1)) >= ALARM_SOUNDS.length) {
            return null;
        }
        int key = Integer.parseInt(m.group(1));
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + 16000).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 16000).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(16000);
        for (int i = 0; i < 8000; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 200 * key * i / 8000.0)));
        }
        return wav.array();
    }

    /** The voice packs the server offers, by language (the camera's code); English and Chinese come with the camera. */
    static final String[] VOICE_PACKS = {null, "English", "Chinese", null, "Spanish", "German"};

    /** A voice pack's file (/voices/pack_<key>.bin) that a camera fetches; null for no such file. */
    static byte[] voicePack(String path) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/voices/pack_(\\d)\\.bin").matcher(path);
        int key = m.matches() ? Integer.parseInt(m.group(1)) : 0;
        return key < 3 || key >= VOICE_PACKS.length || VOICE_PACKS[key] == null ? null
                : ("voice pack " + VOICE_PACKS[key]).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A camera's alarm sounds and voice packs (GET /device/voice/packages: the offered list; getFileUrl
     * type 1: a pack's file, none for those the camera has; a chosen pack is kept as "voice_pack").
     * The alarm sounds: the offered list (GET /device/alarm/packages, with whether the user
     * has uploaded a sound of their own for it), a sound's file (getFileUrl: its address and MD5,
     * the uploaded one for the custom key; none if there is none), and the chosen sound
     * (/device/language/setting, type 2: its key and name kept with the camera, "alarm_sound").
     */
    Json alarmVoices(String path, Map<String, String> p) {
        Account a = accountsById.get(p.get("userId"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        if (!signedBy(a, path, p)) {
            return result(BAD_SIGNATURE);
        }
        Json device = null;
        for (Json d : a.devices) {
            if (String.valueOf(d.get("uid")).equals(p.get("did"))) {
                device = d;
            }
        }
        if (device == null) {
            return result(BAD_PARAMS);
        }
        Object uploaded = device.get("alarm_sound_file");
        if (path.equals("/device/alarm/packages")) {
            List<Object> sounds = new ArrayList<>();
            for (int key = 1; key < ALARM_SOUNDS.length; key++) {
                sounds.add(new Json().put("vaDid", p.get("did")).put("vaKey", key).put("vaType", 2).put("vaName", ALARM_SOUNDS[key]));
            }
            return result(OK).put("uploadedFlag", uploaded != null).put("data", sounds);
        }
        if (path.equals("/device/voice/packages")) {
            List<Object> packs = new ArrayList<>();
            for (int key = 1; key < VOICE_PACKS.length; key++) {
                if (VOICE_PACKS[key] != null) {
                    packs.add(new Json().put("vaDid", p.get("did")).put("vaKey", key).put("vaType", 1).put("vaName", VOICE_PACKS[key]));
                }
            }
            return result(OK).put("data", packs);
        }
        if (path.equals("/vmanager/ipc/package/getFileUrl")) {
            int key;
            try {
                key = Integer.parseInt(p.get("fileKey"));
            } catch (NumberFormatException e) {
                return result(BAD_PARAMS);
            }
            boolean pack = "1".equals(p.get("type"));
            if (pack ? key < 3 : key == 1) {
                return uploaded == null || pack ? result(OK) : result(OK).put("data", uploaded);
            }
            String name = pack ? "/voices/pack_" + key + ".bin" : "/voices/alarm_" + key + ".wav";
            byte[] sound = pack ? voicePack(name) : alarmSound(name);
            if (sound == null) {
                return result(BAD_PARAMS);
            }
            try {
                StringBuilder md5 = new StringBuilder();
                for (byte b : java.security.MessageDigest.getInstance("MD5").digest(sound)) {
                    md5.append(String.format("%02x", b));
                }
                return result(OK).put("data", new Json().put("fileName", name.substring(name.lastIndexOf('/') + 1))
                        .put("type", 2).put("md5Code", md5.toString()).put("uploadUrl", baseUrl() + name));
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        if (!"2".equals(p.get("type"))) {
            return result(BAD_PARAMS);
        }
        int key = Integer.parseInt(p.get("key"));
        boolean pack = key < VOICE_PACKS.length && String.valueOf(VOICE_PACKS[key]).equals(p.get("name"));
        device.put(pack ? "voice_pack" : "alarm_sound", new Json().put("key", key).put("name", p.get("name")));
        return result(OK);
    }

    /** The top-level fields of a JSON body as parameters: texts as they are, others as their JSON. */
    static void parseJsonBody(String body, Map<String, String> params) {
        com.google.gson.JsonElement root = com.google.gson.JsonParser.parseString(body);
        if (!root.isJsonObject()) {
            return;
        }
        com.google.gson.Gson gson = new com.google.gson.GsonBuilder().disableHtmlEscaping().create();
        for (Map.Entry<String, com.google.gson.JsonElement> e : root.getAsJsonObject().entrySet()) {
            com.google.gson.JsonElement v = e.getValue();
            params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : gson.toJson(v));
        }
    }

    /** The cameras of each account (by name) in a face-detection plan, and their face flags (by account and camera). */
    final Map<String, List<Object>> facePlans = new HashMap<>();
    final Map<String, Integer> faceFlags = new HashMap<>();

    /** A test's own call only (billing answers unpaid): the account's face plan takes the camera. */
    public synchronized void setFacePlan(String account, String uid) {
        facePlans.computeIfAbsent(account, k -> new ArrayList<>()).add(uid);
    }

    /** The accounts with a (non-face) cloud plan, no camera bound yet. */
    final List<String> cloudPlans = new ArrayList<>();

    /** A test's own call only (billing answers unpaid): the account has a 7-day cloud plan for one camera. */
    public synchronized void setCloudPlan(String account) {
        cloudPlans.add(account);
    }

    /**
     * The cloud calls of the app's CloudService (as its CloudApi names them), or null for another
     * path. Nothing can be bought here (billing answers unpaid), so the user has no cloud service
     * and no camera is in a cloud plan (but a plan a test set); the answers say so in the form
     * the app's beans read.
     */
    Json cloud(String path, Map<String, String> p) {
        if (!path.startsWith("/cloud/v8/")) {
            return null;
        }
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            a = accountsByName.get(p.get("userid"));
        }
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        List<Object> services = new ArrayList<>();
        switch (path) {
            case "/cloud/v8/service/list": {
                List<Object> faces = facePlans.get(a.account);
                if (faces != null) {
                    services.add(new Json().put("orderCode", "F" + a.userId).put("faceService", true)
                            .put("inService", true).put("uidList", faces).put("deviceMaxCnt", faces.size())
                            .put("endTime", System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
                }
                if (cloudPlans.contains(a.account)) {
                    services.add(new Json().put("orderCode", "C" + a.userId).put("businessOrderCode", "C" + a.userId)
                            .put("inService", true).put("subtype", 7).put("uidList", new ArrayList<>()).put("deviceMaxCnt", 1)
                            .put("startTime", System.currentTimeMillis()).put("endTime", System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
                }
                services.addAll(cloudApi.services(a));
                return result(OK).put("data", services);
            }
            case "/cloud/v8/flag":
                // The query (a set sends "state") of the camera's face flag, off until set.
                return p.containsKey("state") ? null
                        : result(OK).put("data", new Json().put("faceFlag", faceFlags.getOrDefault(a.account + p.get("uid"), 0)));
            case "/cloud/v8/flag/face":
                // Kept only for a camera in the account's face plan.
                if (!facePlans.getOrDefault(a.account, new ArrayList<>()).contains(p.get("uid"))) {
                    return result(BAD_PARAMS);
                }
                faceFlags.put(a.account + p.get("uid"), Integer.parseInt(p.get("face_flag")));
                return result(OK);
            case "/cloud/v8/device/list": {
                List<Object> devices = new ArrayList<>();
                for (Json device : a.devices) {
                    Object uid = device.get("uid");
                    devices.add(new Json().put("eiNumber", uid).put("deviceCloudStatus", cloudApi.deviceCloudStatus(a, uid)));
                }
                return result(OK).put("data", devices);
            }
            case "/cloud/v8/device/info":
            case "/cloud/v8/device/4g/info":
                return ownsDevice(a, p.get("uid"))
                        ? result(OK).put("data", cloudApi.deviceCloudStatus(a, p.get("uid"))) : result(BAD_PARAMS);
            case "/cloud/v8/nearlysevenday":
                return result(OK).put("data", new Json().put("newUserFlag", services.isEmpty() ? 1 : 0)
                        .put("isoverdue", false).put("autoRenewal", false).put("indexTips", ""));
            case "/cloud/v8/free":
                return ownsDevice(a, p.get("uid")) ? result(OK).put("data", babyApi.freeCloud(p.get("uid"))) : result(BAD_PARAMS);
            case "/cloud/v8/banner/all":
                return result(OK).put("data", new Json().put("topBanner", new ArrayList<Object>(banners))
                        .put("bottomBanner", new ArrayList<>()).put("window", new ArrayList<>()));
            case "/cloud/v8/free/list": {
                List<Object> free = new ArrayList<>();
                for (String uid : String.valueOf(p.get("uid")).split(",")) {
                    if (ownsDevice(a, uid)) {
                        free.add(babyApi.freeCloud(uid));
                    }
                }
                return result(OK).put("data", free);
            }
            case "/cloud/v8/banner/device":
                return result(OK).put("data", new ArrayList<>());
            case "/cloud/v8/alarm/video":
                return result(OK).put("data", new Json());
            case "/cloud/v8/video/dates":
                // The camera's clips kept in the cloud (only a camera in a plan has any).
                return ownsDevice(a, p.get("uid")) ? result(OK).put("data", cloudApi.videoDates(a, p.get("uid"),
                        Long.parseLong(p.get("start_time")), Long.parseLong(p.get("end_time")))) : result(BAD_PARAMS);
            case "/cloud/v8/device/activate":
                // Only a camera that a run marked as coming with a free plan has one to activate.
                return ownsDevice(a, p.get("uid")) && babyApi.activateFreeCloud(a.account, p.get("uid"))
                        ? result(OK).put("data", "") : result(BAD_PARAMS);
            case "/cloud/v8/quarter":
                // The quarter view is part of a plan; without one it stays closed.
                return result(OK).put("data", new Json().put("enabled", !services.isEmpty()).put("desc", ""));
            case "/cloud/v8/device/bind":
                return cloudApi.bind(a, p);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- e911

    /** An emergency (E911) address of an account, with the uids of the cameras bound to it. */
    static final class E911Address {
        int id;
        String line1 = "";
        String line2 = "";
        String city = "";
        String state = "";
        String zip = "";
        final List<String> uids = new ArrayList<>();

        Json toJson() {
            return new Json().put("addressId", id).put("line1", line1).put("line2", line2).put("city", city)
                    .put("state", state).put("zip", zip);
        }

        String description() {
            return (line1 + " " + line2 + " " + city + " " + state + " " + zip).replaceAll("\\s+", " ").trim();
        }
    }

    final Map<String, List<E911Address>> e911Addresses = new HashMap<>();
    int nextE911AddressId = 1;

    /**
     * The emergency response (E911) calls of the app's E911Api, or null for another path. The
     * service is bought like a cloud plan, and nothing can be bought here (billing answers unpaid):
     * its state is always "to buy", so no authorisation is given and no alert is sent. The user's
     * addresses and the cameras bound to them are kept; address lookups search those addresses.
     */
    Json e911(String path, Map<String, String> p) {
        if (!path.startsWith("/e911/v8/")) {
            return null;
        }
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            a = accountsByName.get(p.get("userid"));
        }
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        List<E911Address> addresses = e911Addresses.computeIfAbsent(a.userId, k -> new ArrayList<>());
        switch (path) {
            case "/e911/v8/state":
                return result(OK).put("data", new Json().put("service", new Json().put("state", 0)).put("progress", 0));
            case "/e911/v8/auth/url":
            case "/e911/v8/alert":
                // Both need the service in force.
                return result(BAD_PARAMS);
            case "/e911/v8/address/list": {
                List<Object> list = new ArrayList<>();
                for (E911Address address : addresses) {
                    list.add(address.toJson());
                }
                return result(OK).put("data", list);
            }
            case "/e911/v8/address/devices": {
                List<Object> list = new ArrayList<>();
                for (E911Address address : addresses) {
                    List<Object> devices = new ArrayList<>();
                    for (String uid : address.uids) {
                        devices.add(new Json().put("uid", uid));
                    }
                    list.add(new Json().put("addressId", address.id).put("devices", devices));
                }
                return result(OK).put("data", list);
            }
            case "/e911/v8/address/add": {
                if (isEmpty(p.get("line1")) || isEmpty(p.get("state")) || isEmpty(p.get("zip"))) {
                    return result(BAD_PARAMS);
                }
                E911Address address = new E911Address();
                address.id = nextE911AddressId++;
                fillE911Address(address, p);
                addresses.add(address);
                return result(OK).put("data", address.toJson());
            }
            case "/e911/v8/address/update": {
                E911Address address = findE911Address(addresses, p.get("addressId"));
                if (address == null || isEmpty(p.get("line1")) || isEmpty(p.get("state")) || isEmpty(p.get("zip"))) {
                    return result(BAD_PARAMS);
                }
                fillE911Address(address, p);
                return result(OK).put("data", "");
            }
            case "/e911/v8/address/delete": {
                E911Address address = findE911Address(addresses, p.get("addressId"));
                if (address == null) {
                    return result(BAD_PARAMS);
                }
                addresses.remove(address);
                return result(OK).put("data", "");
            }
            case "/e911/v8/address/devices/update": {
                E911Address address = findE911Address(addresses, p.get("addressId"));
                if (address == null) {
                    return result(BAD_PARAMS);
                }
                for (String uid : String.valueOf(p.get("deleteUids")).split(",")) {
                    address.uids.remove(uid);
                }
                for (String uid : String.valueOf(p.get("insertUids")).split(",")) {
                    if (!uid.isEmpty() && ownsDevice(a, uid)) {
                        // A camera is bound to one address at a time.
                        for (E911Address other : addresses) {
                            other.uids.remove(uid);
                        }
                        address.uids.add(uid);
                    }
                }
                return result(OK).put("data", "");
            }
            case "/e911/v8/place/autocomplete": {
                String input = String.valueOf(p.get("input")).toLowerCase(java.util.Locale.ROOT).trim();
                List<Object> predictions = new ArrayList<>();
                for (E911Address address : addresses) {
                    if (!input.isEmpty() && address.description().toLowerCase(java.util.Locale.ROOT).contains(input)) {
                        predictions.add(new Json().put("place_id", "address-" + address.id).put("description", address.description()));
                    }
                }
                return new Json().put("predictions", predictions);
            }
            case "/e911/v8/place/detail": {
                String placeId = String.valueOf(p.get("placeid"));
                E911Address address = placeId.startsWith("address-") ? findE911Address(addresses, placeId.substring(8)) : null;
                List<Object> components = new ArrayList<>();
                if (address != null) {
                    components.add(placeComponent(address.line1, "route"));
                    components.add(placeComponent(address.city, "locality"));
                    components.add(placeComponent(address.state, "administrative_area_level_1"));
                    components.add(placeComponent(address.zip, "postal_code"));
                }
                return new Json().put("result", new Json().put("address_components", components));
            }
            case "/e911/v8/place/nearby":
                // No place here has a position on the map.
                return new Json().put("results", new ArrayList<>());
            default:
                return null;
        }
    }

    static void fillE911Address(E911Address address, Map<String, String> p) {
        address.line1 = String.valueOf(p.get("line1")).trim();
        address.line2 = p.get("line2") == null ? "" : p.get("line2").trim();
        address.city = p.get("city") == null ? "" : p.get("city").trim();
        address.state = String.valueOf(p.get("state")).trim();
        address.zip = String.valueOf(p.get("zip")).trim();
    }

    static E911Address findE911Address(List<E911Address> addresses, String id) {
        for (E911Address address : addresses) {
            if (String.valueOf(address.id).equals(id)) {
                return address;
            }
        }
        return null;
    }

    static Json placeComponent(String name, String type) {
        List<Object> types = new ArrayList<>();
        types.add(type);
        return new Json().put("short_name", name).put("types", types);
    }

    // ---------------------------------------------------------------- feedback

    /** The feedback each account sent, by account name, oldest first: the fields the app sent. */
    final Map<String, List<Json>> feedback = new HashMap<>();

    public synchronized List<Json> feedback(String account) {
        return feedback.getOrDefault(account, new ArrayList<>());
    }

    /** Keeps a user's feedback; the app sends and signs contact, devUid and resources only when they are not empty. */
    Json saveFeedback(Map<String, String> p) {
        Account a = accountsById.get(p.get("userid"));
        if (a == null) {
            return result(ACCOUNT_NOT_EXIST);
        }
        Json saved = new Json();
        StringBuilder text = new StringBuilder();
        for (String field : new String[]{"appPlatform", "ask", "askType", "contact", "devUid", "qid", "region", "resources", "seq", "userid"}) {
            if (p.containsKey(field) || !List.of("contact", "devUid", "resources").contains(field)) {
                text.append(text.length() > 0 ? "&" : "").append(field).append('=').append(p.get(field));
                saved.put(field, p.get(field));
            }
        }
        if (a.token == null || !hmacSha1(text.toString(), a.token + "&" + a.tokenSecret).equals(p.get("hmac"))) {
            return result(BAD_SIGNATURE);
        }
        feedback.computeIfAbsent(a.account, k -> new ArrayList<>()).add(saved);
        return result(OK);
    }

    // ---------------------------------------------------------------- order payment (Google Play)

    /**
     * The Google Play billing calls of the app's BillingApi, or null for another path: the products
     * on sale, and the acknowledgement of a store purchase of an order (billing answers unpaid, so
     * only a purchase a test let through is ever acknowledged).
     */
    Json orderPay(String path, Map<String, String> p) {
        switch (path) {
            case "/orderpay/v8/product/list":
                return CloudApi.productList();
            case "/orderpay/v8/google/play/autorenew/ack":
                return cloudApi.acknowledge(p);
            default:
                return null;
        }
    }

    static boolean ownsDevice(Account a, String uid) {
        for (Json device : a.devices) {
            if (uid != null && uid.equals(device.get("uid"))) {
                return true;
            }
        }
        return false;
    }

    static Json noCloudPlan(Object uid) {
        return new Json().put("uid", uid).put("inService", false).put("bind", false).put("hasVideo", false)
                .put("openCloud", false).put("startTime", 0).put("endTime", 0);
    }

    Account newAccount(String account, String password) {
        Account a = new Account(String.valueOf(nextUserId++), account, password);
        accountsByName.put(account, a);
        accountsById.put(a.userId, a);
        return a;
    }

    void newSession(Account a) {
        a.token = randomHex(16);
        a.tokenSecret = randomHex(16);
    }

    Json userData(Account a, boolean withSession) {
        Json data = new Json()
                .put("userid", a.userId)
                .put("account", a.account)
                .put("email", a.email)
                .put("name", a.name)
                .put("img", a.img)
                .put("mobile", a.mobile)
                .put("openId", a.userId)
                .put("flag", false)
                .put("userCreatedTime", a.createdTime);
        if (withSession) {
            data.put("token", a.token).put("token_secret", a.tokenSecret);
        }
        return data;
    }

    /**
     * A signed call carries "hmac": the HMAC-SHA1 (Base64) of its signed fields, "k=v" joined by
     * "&" in the app's order, keyed with the session's "token&token_secret".
     */
    boolean signedBy(Account a, String key, Map<String, String> p) {
        String[] fields = SIGNED_FIELDS.get(key);
        String hmac = p.get("hmac");
        if (fields == null || hmac == null || a.token == null) {
            return false;
        }
        StringBuilder text = new StringBuilder();
        for (String field : fields) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(field).append('=').append(p.get(field));
        }
        return hmac.equals(hmacSha1(text.toString(), a.token + "&" + a.tokenSecret));
    }

    static String hmacSha1(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- validation code image

    static final String[] DIGITS = {
            "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111",
    };

    /**
     * A PNG showing the code of the id (a new anonymous code when no id is given).
     */
    synchronized byte[] validationImage(String id) {
        String key = id == null ? "" : id;
        shownValidationCodeId = key;
        String code = validationCodes.get(key);
        if (code == null) {
            code = randomDigits(4);
            validationCodes.put(key, code);
        }
        int scale = 6;
        int width = (code.length() * 4 + 1) * scale;
        int height = 7 * scale;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        for (int i = 0; i < code.length(); i++) {
            String glyph = DIGITS[code.charAt(i) - '0'];
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if (glyph.charAt(row * 3 + col) == '1') {
                        int x0 = (1 + i * 4 + col) * scale;
                        int y0 = (1 + row) * scale;
                        for (int dx = 0; dx < scale; dx++) {
                            for (int dy = 0; dy < scale; dy++) {
                                image.setRGB(x0 + dx, y0 + dy, 0x202060);
                            }
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- plumbing

    static void sendPage(HttpExchange exchange, String path) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String asked = path + (query == null ? "" : "?" + query);
        String html = "<html><head><title>" + escape(path) + "</title></head><body><h1>" + escape(path)
                + "</h1><p>Page asked: " + escape(asked) + "</p></body></html>";
        sendBytes(exchange, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void sendBytes(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static Json result(int code) {
        return new Json().put("code", String.valueOf(code));
    }

    static String firstOf(Map<String, String> p, String... keys) {
        for (String k : keys) {
            if (!isEmpty(p.get(k))) {
                return p.get(k);
            }
        }
        return null;
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append((char) ('0' + random.nextInt(10)));
        }
        return sb.toString();
    }

    /** A JSON object written in the order its fields are put. */
    public static final class Json {
        private final Map<String, Object> fields = new LinkedHashMap<>();

        public Json put(String key, Object value) {
            fields.put(key, value);
            return this;
        }

        public Object get(String key) {
            return fields.get(key);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            write(this, sb);
            return sb.toString();
        }

        private static void write(Object value, StringBuilder sb) {
            if (value == null) {
                sb.append("null");
            } else if (value instanceof Json) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> e : ((Json) value).fields.entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    writeString(e.getKey(), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object item : (List<?>) value) {
                    if (!first) sb.append(',');
                    first = false;
                    write(item, sb);
                }
                sb.append(']');
            } else if (value instanceof Number || value instanceof Boolean) {
                sb.append(value);
            } else {
                writeString(value.toString(), sb);
            }
        }

        private static void writeString(String s, StringBuilder sb) {
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }
}
