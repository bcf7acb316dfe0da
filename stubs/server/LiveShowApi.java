// The server replacement's live shows (the app's "PGC" broadcasts) and the Weibo live service the
// app starts each show's live on, which can't be had either (part of ApiServer).
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.ApiServer.Json;

/**
 * The shows: the channels the operator offers, the shows with their state (PREVUE coming, LIVING,
 * PREVIEW seen by the author only, STOPPED with a replay), the ones on the square's banner, their
 * comments, likes, notice and audience; a camera's live becomes a show when its app tells of it,
 * and ends when its Weibo live is closed. The Weibo side keeps each live by its id, for the token
 * that made it. The app's calls are signed over their fields, as sent.
 */
public final class LiveShowApi {
    static final int NOT_FOUND = 40404;
    static final int NOT_AUTHOR = 40301;
    /** Weibo's answer to a call without a valid token. */
    static final int WEIBO_BAD_TOKEN = 21332;

    private final ApiServer server;
    private final Map<String, String> channels = new LinkedHashMap<>();
    /** The shows by id, in the order they were made. */
    private final Map<Integer, Json> shows = new LinkedHashMap<>();
    private final List<Integer> banner = new ArrayList<>();
    private final Map<Integer, List<Json>> comments = new HashMap<>();
    /** Who watches each show now (by user id), and everyone who ever did. */
    private final Map<Integer, Map<String, Json>> audience = new HashMap<>();
    private final Map<Integer, List<String>> viewers = new HashMap<>();
    private final Map<Integer, Integer> peaks = new HashMap<>();
    /** The lives on Weibo, by id, and the token of who made each. */
    private final Map<String, Json> weiboLives = new LinkedHashMap<>();
    private final Map<String, String> weiboOwners = new HashMap<>();
    private int nextShowId = 1;
    private int nextCover = 1;

    LiveShowApi(ApiServer server) {
        this.server = server;
    }

    synchronized Json answer(String method, String path, Map<String, String> p) {
        if (path.startsWith("/2/proxy/live/")) {
            return weibo(path, p);
        }
        String[] order = ORDER.get(path);
        if (order == null) {
            return null;
        }
        ApiServer.Account a = server.accountsById.get(p.get("userid"));
        if (a == null) {
            return ApiServer.result(ApiServer.ACCOUNT_NOT_EXIST);
        }
        if (!signed(a, p, order)) {
            return ApiServer.result(ApiServer.BAD_SIGNATURE);
        }
        switch (path) {
            case "/v4/pgc/channels":
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, String> c : channels.entrySet()) {
                    list.add(new Json().put("code", c.getKey()).put("name", c.getValue()));
                }
                return ok(list);
            case "/v4/pgc/operation":
                List<Object> featured = new ArrayList<>();
                for (int id : banner) {
                    featured.add(shows.get(id));
                }
                return ok(featured);
            case "/v4/pgc/shows":
                return showList(p);
            case "/v4/pgc/upload_url":
                String cover = server.baseUrl() + "/pictures/cover_" + (nextCover++) + ".jpg";
                return ok(new Json().put("uploadUrl", cover).put("downloadUrl", cover));
            case "/v4/pgc/live":
                return newShow(a, p);
            case "/v4/pgc/playurl":
                for (Json show : shows.values()) {
                    if (p.get("url").equals(show.get("previewUrl"))) {
                        return ok(new Json().put("url", show.get("url")));
                    }
                }
                return ApiServer.result(NOT_FOUND);
            default:
                break;
        }
        int showId = Integer.parseInt(p.get("showid"));
        Json show = shows.get(showId);
        if (show == null) {
            return ApiServer.result(NOT_FOUND);
        }
        switch (path) {
            case "/v4/pgc/show":
                watch(a, showId);
                return ok(withComments(show, showId, p));
            case "/v4/pgc/favor":
                show.put("favorCount", (Integer) show.get("favorCount") + 1);
                return ok(new Json().put("favored", 1).put("favorCount", show.get("favorCount")));
            case "/v4/pgc/comment":
                comments.get(showId).add(new Json().put("authorId", a.userId).put("nickname", p.getOrDefault("nickname", ""))
                        .put("avatarUrl", a.img).put("content", p.get("content")).put("time", System.currentTimeMillis()));
                return ApiServer.result(ApiServer.OK);
            case "/v4/pgc/leave":
                audience.get(showId).remove(a.userId);
                return ApiServer.result(ApiServer.OK);
            case "/v4/pgc/notice":
                if (!a.userId.equals(show.get("authorId"))) {
                    return ApiServer.result(NOT_AUTHOR);
                }
                show.put("notice", p.getOrDefault("notice", ""));
                return ApiServer.result(ApiServer.OK);
            default:
                return ok(new Json().put("replayId", "replay_" + showId).put("replayName", show.get("name"))
                        .put("length", show.get("length")).put("viewCount", viewers.get(showId).size())
                        .put("peakViewCount", peaks.get(showId)));
        }
    }

    /** The fields each call signs, in the order the app puts them in (those it leaves out when empty included). */
    private static final Map<String, String[]> ORDER = new HashMap<>();

    static {
        String[] user = {"seq", "userid"};
        String[] ofShow = {"seq", "userid", "showid"};
        ORDER.put("/v4/pgc/channels", user);
        ORDER.put("/v4/pgc/operation", user);
        ORDER.put("/v4/pgc/upload_url", user);
        ORDER.put("/v4/pgc/shows", new String[]{"seq", "userid", "channel", "authorid", "page", "size", "type"});
        ORDER.put("/v4/pgc/live", new String[]{"seq", "userid", "uid", "title", "channel", "state", "makeReplay", "cover",
                "liveid", "liveurl", "pushurl"});
        ORDER.put("/v4/pgc/playurl", new String[]{"seq", "userid", "url"});
        ORDER.put("/v4/pgc/show", new String[]{"seq", "userid", "showid", "size", "newer", "older", "page"});
        ORDER.put("/v4/pgc/favor", ofShow);
        ORDER.put("/v4/pgc/leave", ofShow);
        ORDER.put("/v4/pgc/replay", ofShow);
        ORDER.put("/v4/pgc/comment", new String[]{"seq", "userid", "showid", "nickname", "content"});
        ORDER.put("/v4/pgc/notice", new String[]{"seq", "userid", "showid", "notice"});
    }

    private static boolean signed(ApiServer.Account a, Map<String, String> p, String[] order) {
        if (a.token == null) {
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

    private static Json ok(Object data) {
        return ApiServer.result(ApiServer.OK).put("data", data);
    }

    /** A page of shows, newest first: type 0 those live now, else all; of a channel and an author when asked. */
    private Json showList(Map<String, String> p) {
        List<Json> found = new ArrayList<>();
        for (Json show : shows.values()) {
            if (("0".equals(p.get("type")) && !"LIVING".equals(show.get("state")))
                    || (p.containsKey("channel") && !p.get("channel").equals(show.get("channel")))
                    || (p.containsKey("authorid") && !p.get("authorid").equals(show.get("authorId")))
                    || "PREVIEW".equals(show.get("state"))) {
                continue;
            }
            found.add(0, show);
        }
        int size = Integer.parseInt(p.get("size"));
        int from = Math.min(found.size(), Integer.parseInt(p.get("page")) * size);
        return ok(new ArrayList<Object>(found.subList(from, Math.min(found.size(), from + size))));
    }

    /** A camera's live on Weibo becomes a show of the signed-in author. */
    private Json newShow(ApiServer.Account a, Map<String, String> p) {
        Json show = show(a.userId, a.name.isEmpty() ? a.account : a.name, p.get("title"), p.getOrDefault("state", "LIVING"),
                p.get("channel"));
        show.put("deviceUid", p.get("uid")).put("authorAvatar", a.img).put("cover", p.getOrDefault("cover", ""))
                .put("makeReplay", p.getOrDefault("makeReplay", "0")).put("liveId", p.getOrDefault("liveid", ""));
        return ok(show);
    }

    private Json show(String authorId, String authorName, String title, String state, String channel) {
        int id = nextShowId++;
        Json show = new Json().put("showId", id).put("authorId", authorId).put("authorName", authorName)
                .put("authorAvatar", "").put("name", title).put("state", state).put("channel", channel)
                .put("cover", "").put("makeReplay", "1").put("notice", "").put("favorCount", 0).put("viewCount", 0)
                .put("length", 0).put("startedTime", System.currentTimeMillis() / 1000)
                .put("url", server.baseUrl() + "/live/" + id + ".m3u8")
                .put("videoPlayUrl", server.baseUrl() + "/h5/live?show=" + id)
                .put("previewUrl", server.baseUrl() + "/live/preview/" + id);
        shows.put(id, show);
        comments.put(id, new ArrayList<>());
        audience.put(id, new LinkedHashMap<>());
        viewers.put(id, new ArrayList<>());
        peaks.put(id, 0);
        return show;
    }

    /** The viewer joins the show's audience: who watches now, everyone who did, and the most at once. */
    private void watch(ApiServer.Account a, int showId) {
        audience.get(showId).put(a.userId, new Json().put("nickname", a.name.isEmpty() ? a.account : a.name)
                .put("avatarUrl", a.img));
        if (!viewers.get(showId).contains(a.userId)) {
            viewers.get(showId).add(a.userId);
        }
        peaks.put(showId, Math.max(peaks.get(showId), audience.get(showId).size()));
        shows.get(showId).put("viewCount", audience.get(showId).size());
    }

    /**
     * The show with its audience and a page of its comments: those from "newer" (ms) on, oldest
     * first; else those before "older", newest first; else the latest, newest first.
     */
    private Json withComments(Json show, int showId, Map<String, String> p) {
        long newer = Long.parseLong(p.get("newer"));
        long older = Long.parseLong(p.get("older"));
        int size = Integer.parseInt(p.get("size"));
        List<Json> all = comments.get(showId);
        List<Object> page = new ArrayList<>();
        if (newer > 0) {
            List<Json> after = new ArrayList<>();
            for (Json c : all) {
                if ((Long) c.get("time") >= newer) {
                    after.add(c);
                }
            }
            int from = Math.min(after.size(), Integer.parseInt(p.get("page")) * size);
            page.addAll(after.subList(from, Math.min(after.size(), from + size)));
        } else {
            for (int i = all.size() - 1; i >= 0 && page.size() < size; i--) {
                if (older <= 0 || (Long) all.get(i).get("time") < older) {
                    page.add(all.get(i));
                }
            }
        }
        Json answer = new Json();
        for (String key : new String[]{"showId", "authorId", "authorName", "authorAvatar", "name", "state", "channel",
                "cover", "makeReplay", "notice", "favorCount", "viewCount", "length", "startedTime", "url",
                "videoPlayUrl", "previewUrl", "deviceUid", "liveId"}) {
            answer.put(key, show.get(key));
        }
        return answer.put("comments", page).put("observers", new ArrayList<Object>(audience.get(showId).values()));
    }

    /** Weibo's live calls: create, show (with the push address) and update (stop "1" ends it). */
    private Json weibo(String path, Map<String, String> p) {
        String token = p.get("access_token");
        if (token == null || token.isEmpty()) {
            return new Json().put("error_code", WEIBO_BAD_TOKEN).put("error", "invalid_access_token");
        }
        if (path.equals("/2/proxy/live/create")) {
            String id = "weibo_live_" + (weiboLives.size() + 1);
            weiboOwners.put(id, token);
            Json live = new Json().put("id", id).put("title", p.get("title"))
                    .put("summary", p.get("summary")).put("image", p.get("image")).put("status", "0")
                    .put("url", server.baseUrl() + "/h5/weibo/live?id=" + id)
                    .put("rtmp_url", server.baseUrl().replace("http:", "rtmp:") + "/weibo/" + id);
            weiboLives.put(id, live);
            return live;
        }
        Json live = weiboLives.get(p.get("id"));
        if (live == null || !token.equals(weiboOwners.get(p.get("id")))) {
            return new Json().put("error_code", 20101).put("error", "live does not exist");
        }
        if (path.equals("/2/proxy/live/update")) {
            for (String key : new String[]{"title", "summary", "image"}) {
                if (p.containsKey(key)) {
                    live.put(key, p.get(key));
                }
            }
            if ("1".equals(p.get("stop"))) {
                live.put("status", "1");
                endShowOf(p.get("id"));
            }
        }
        return live;
    }

    /** The show of a Weibo live that ended stops: it has its length and is a replay. */
    private void endShowOf(String liveId) {
        for (Json show : shows.values()) {
            if (liveId.equals(show.get("liveId")) && !"STOPPED".equals(show.get("state"))) {
                show.put("state", "STOPPED").put("length",
                        (int) (System.currentTimeMillis() / 1000 - (Long) show.get("startedTime")));
            }
        }
    }

    /** For a test: the operator offers a channel. */
    public synchronized void addChannel(String code, String name) {
        channels.put(code, name);
    }

    /** For a test: an author's show, in a state, on the square's banner or not; returns its id. */
    public synchronized int addShow(String authorName, String title, String state, String channel, boolean onBanner) {
        int id = (Integer) show("author_" + nextShowId, authorName, title, state, channel).get("showId");
        if (onBanner) {
            banner.add(id);
        }
        return id;
    }

    /** For a test: a show as the server keeps it, by its title (null: none). */
    public synchronized Json show(String title) {
        for (Json show : shows.values()) {
            if (title.equals(show.get("name"))) {
                return show;
            }
        }
        return null;
    }

    /** For a test: the texts of a show's comments, oldest first. */
    public synchronized List<String> comments(int showId) {
        List<String> texts = new ArrayList<>();
        for (Json c : comments.get(showId)) {
            texts.add(String.valueOf(c.get("content")));
        }
        return texts;
    }

    /** For a test: a live on Weibo by its id (null: none). */
    public synchronized Json weiboLive(String id) {
        return weiboLives.get(id);
    }
}
