/*
 * Holds the parsed ad placement configuration for each position id in one shared instance, rebuilt
 * from JSON stored in AdPrefs. reload clears every map and list, then parses each entry of the
 * stored launch config's "positions" array. loadPosition parses the stored default config only
 * when the requested position has no placements yet. parsePosition fills the per-position maps
 * from one JSON object, builds PosHolder entries filtered by isPlatformAvailable, and sorts and
 * groups them with assignLayers. The synchronized getters return -1, "0", false or an empty array
 * for unknown ids, while recordRequestTime and getAverageDuration keep a rolling record of recent
 * durations per id.
 */
package com.ad.loader;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.ad.adManager.AdConfig;
import com.ad.cache.AdCacheManager;
import com.ad.util.AdLog;
import com.ad.util.AdPrefs;
import com.ad.util.StringUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告位置缓存管理类
 * 管理和缓存所有广告位置信息，支持权重排序、分层加载
 */
public class PositionCache {

    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    public static PositionCache ins;

    /**
     * 获取单例实例
     * @return PositionCache实例
     */
    public static PositionCache getInstance() {
        if (ins == null) {
            ins = new PositionCache();
        }
        return ins;
    }

    /**
     * Values are sorted by the first element of each holder's layers array, highest first, and
     * carry the group index that assignLayers wrote.
     */
    public final Map<String, List<PosHolder>> placements = new ArrayMap<>(); // 广告位集合
    public final Map<String, Integer> timeouts = new ArrayMap<>(); // 加载超时设置
    public final Map<String, Integer> parallelRequests = new ArrayMap<>(); // 并行请求数
    public final Map<String, Integer> parallelTimeouts = new ArrayMap<>(); // 并行请求超时
    public final Map<String, String> adGroupIds = new ArrayMap<>(); // 广告集ID集合
    /**
     * Filled only when a position's JSON has a "layer" object, so positions parsed on the other
     * branch fall back to an empty array in getLayerWeights.
     */
    public final Map<String, int[]> layerWeights = new ArrayMap<>(); // 分层规则集合
    public final Map<String, Integer> layerRequestDelays = new ArrayMap<>(); // 分层加载延迟
    /**
     * Keyed by placement id rather than position id, so a placement id that appears under two
     * positions keeps only the holder parsed last.
     */
    public final Map<String, PosHolder> placementById = new ArrayMap<>();
    public final Map<String, Boolean> cacheEnabled = new ArrayMap<>(); // 缓存开关
    public final Map<String, Boolean> adxEnabled = new ArrayMap<>(); // adx开关
    public final Map<String, Integer> cachePriorities = new ArrayMap<>(); // 缓存优先级
    /**
     * Position ids whose scene_id is 3, in parse order; an id can appear twice if it is parsed
     * again without a reload clearing the list.
     */
    public final List<String> scene3Positions = new ArrayList<>();

    /**
     * Set by reload and read by isPlatformAvailable and parsePosition while holders are built.
     */
    public AdConfig config;
    public long timestamp;
    /**
     * Written by reload only when the launch JSON has "return_price", and not reset when that key
     * is absent.
     */
    public boolean returnPrice = false; // 是否返回价格

    /**
     * 广告位持有者
     * 存储单个广告位的所有配置信息
     */
    public static class PosHolder {
        public double weight;           // 权重
        public String placementId;      // 广告位ID
        public int platform;            // 平台ID
        public int priority;            // 优先级
        public int sceneId;             // 场景类型
        public int[] layers;            // 自带的层级
        /**
         * Group index from assignLayers; holders built for gromore and bidding lists keep -1.
         */
        public int layer;               // 广告层级index
        public String adGroupId;        // 广告集ID
        public int skipTime;            // 跳过时间
        public int biddingType;         // 竞价类型
        public int cacheTimeout;        // 缓存超时
        public boolean selected;

        /**
         * priority receives the entry's index in the "placements" array, or 0 for gromore and
         * bidding holders.
         */
        public PosHolder(int priority, int platform, String placementId, int[] layers, int scene,
                         double weight, String adGroupId, int skipTime, int biddingType, int layer, int cacheTimeout) {
            this.priority = priority;
            this.platform = platform;
            this.placementId = placementId;
            this.layers = layers;
            this.sceneId = scene;
            this.weight = weight;
            this.adGroupId = adGroupId;
            this.skipTime = skipTime;
            this.biddingType = biddingType;
            this.layer = layer;
            this.cacheTimeout = cacheTimeout;
        }

        /**
         * The new holder shares the same layers array instance, and selected starts as false
         * instead of being copied.
         */
        public PosHolder copy() {
            return new PosHolder(priority, platform, placementId, layers, sceneId, weight, adGroupId,
                    skipTime, biddingType, layer, cacheTimeout);
        }

        @Override
        public String toString() {
            return "PosHolder{" + "layer=" + layer + ", type=" + biddingType + ", weight=" + weight + ", priority=" + priority +
                    ", platform=" + platform + ", placement='" + placementId + "" + Arrays.toString(layers) +
                    '}';
        }
    }

    // 请求耗时格式化字符
    public static String SEPARATOR = "-";

    /**
     * Returns the scene-3 list for any sceneId; callers get the live list, so it changes on the
     * next reload.
     */
    public synchronized List<String> getPositionIds(int sceneId) {
        return scene3Positions;
    }

    /**
     * Clearing first keeps positions removed from the new config from lingering; returnPrice is
     * not among the reset values.
     */
    public synchronized void reload(AdConfig config) {
        timeouts.clear();
        placements.clear();
        parallelRequests.clear();
        parallelTimeouts.clear();
        layerWeights.clear();
        placementById.clear();
        gromorePlacements.clear();
        biddingPlacements.clear();
        adGroupIds.clear();
        adxEnabled.clear();
        cacheEnabled.clear();
        cachePriorities.clear();
        scene3Positions.clear();
        layerRequestDelays.clear();
        this.config = config;
        String positions = AdPrefs.getInstance().getString(AdPrefs.KEY_LAUNCH_CONFIG, "");
        // With no stored launch config the launch expiry is set to 0, which is always in the past.
        if (StringUtils2.isEmpty(positions)) {
            AdLog.d("\u6ca1\u6709\u5e7f\u544a\u4f4d\u8bb0\u5f55");
            AdPrefs.getInstance().putLong(AdPrefs.KEY_LAUNCH_EXPIRE, 0L);
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(positions);
            JSONArray jsonArray = json.getJSONArray("positions");
            if (json.has("return_price")) {
                returnPrice = json.optInt("return_price") == 1;
            }
            // A JSONException in one position stops the loop, so positions parsed before it stay
            // in the maps and later ones are skipped.
            for (int i = 0; i < jsonArray.length(); i++) {
                parsePosition(jsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored default config is parsed as one whole position object, and the position it fills
     * is the one named in its own position_id.
     */
    public synchronized void loadPosition(String placementId) {
        if (placements.get(placementId) == null) {
            String defaultPlacements = AdPrefs.getInstance().getString(AdPrefs.KEY_DEFAULT_AD, "");
            // With no stored default config the default-ad expiry is set to 0.
            if (StringUtils2.isEmpty(defaultPlacements)) {
                AdLog.d("\u6ca1\u6709\u4ee3\u7801\u4f4d\u8bb0\u5f55");
                AdPrefs.getInstance().putLong(AdPrefs.KEY_DEFAULT_AD_EXPIRE, 0L);
                return;
            }
            JSONObject json;
            try {
                json = new JSONObject(defaultPlacements);
                parsePosition(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps up to three durations joined by SEPARATOR: "" becomes "100-", then "100-200-", then
     * "100-200-300-"; a fourth call with 400 drops the oldest and stores "200-300-400".
     */
    public void recordRequestTime(String sid, long millis) {
        String time = AdPrefs.getInstance().getString(sid + "", "");
        if (TextUtils.isEmpty(time)) {
            AdPrefs.getInstance().putString(sid + "", millis + SEPARATOR);
        } else {
            String[] times = time.split(SEPARATOR);
            if (times.length < 3) {
                AdPrefs.getInstance().putString(sid + "", time + millis + SEPARATOR);
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(times[1]);
                sb.append(SEPARATOR);
                sb.append(times[2]);
                sb.append(SEPARATOR);
                sb.append(millis);
                String finalTime = sb.toString();
                AdPrefs.getInstance().putString(sid + "", finalTime);
            }
        }
    }

    /**
     * The result is an integer mean of the stored values, so "100-200-300" gives 200 and "100-201"
     * gives 150.
     */
    public int getAverageDuration(String sid) {
        String time = AdPrefs.getInstance().getString(sid + "", "");
        if (TextUtils.isEmpty(time)) {
            return 0;
        }

        int duration = 0;
        String[] times = time.split(SEPARATOR);
        if (times == null || times.length == 0) return 0;

        // If parsing fails in the one- or two-value case, control falls through to return the
        // initial 0.
        if (times.length == 1) {
            try {
                return Integer.parseInt(times[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (times.length == 2) {
            try {
                return (Integer.parseInt(times[0]) + Integer.parseInt(times[1])) / 2;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Only the first three values count; a parse failure stops the sum early, but it is
            // still divided by 3.
            for (int i = 0; i < 3; i++) {
                try {
                    duration += Integer.parseInt(times[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            duration = duration / 3;
        }
        return duration;
    }

    public synchronized boolean hasPlacements() {
        return placements.size() > 0;
    }

    /**
     * scene_id, position_id, timeout and adgroup_id are required and throw JSONException when
     * missing, leaving maps already written for this position in place.
     */
    public final void parsePosition(JSONObject tree) throws JSONException {
        int sceneId = tree.getInt("scene_id");
        int skipTime = (tree.has("skip_time") ? tree.getInt("skip_time") : 0);
        String sid = tree.getString("position_id");
        if (sceneId == 3) {
            scene3Positions.add(sid);
        }
        timeouts.put(sid, tree.getInt("timeout"));
        String adGroupId = tree.getString("adgroup_id");
        adGroupIds.put(sid, adGroupId);
        int cacheTimeout = tree.has("cache_timeout") ? tree.getInt("cache_timeout") : 0;
        // Group size used to split placements into layers; 5 when neither "layer" nor
        // "parallel_request" supplies one.
        int layers = 5;
        if (tree.has("layer")) { // 客户端分层请求广告
            JSONObject layer = tree.getJSONObject("layer");
            layers = layer.optInt("layer_request", 5); // 每层并行请求的个数
            parallelRequests.put(sid, layers);
            // Layer timeout defaults to 3000 when the "layer" object omits it.
            parallelTimeouts.put(sid, layer.optInt("layer_timeout", 3000));
            layerWeights.put(sid, parseIntArray(layer, ""));
            layerRequestDelays.put(sid, layer.optInt("layer_request_delay", 0));
        } else { // 平台内部分层请求广告
            // Without a "layer" object, no layer weights or layer delay are stored for this
            // position.
            layers = tree.optInt("parallel_request", 5); // 每层并行请求的个数
            parallelRequests.put(sid, layers);
            parallelTimeouts.put(sid, tree.optInt("parallel_timeout", 3000));
        }

        if (tree.has("gromore_placements")) {
            JSONArray array = tree.optJSONArray("gromore_placements");
            if (array != null && array.length() > 0) {
                // Only the first array element is considered, so each position has at most one
                // gromore holder.
                JSONObject object = array.getJSONObject(0);
                if (isPlatformAvailable(object)) {
                    PosHolder holder = new PosHolder(0, object.getInt("platform"),
                            object.getString("placement_id"), parseIntArray(object, ""), sceneId,
                            object.getDouble("weight"), adGroupId, skipTime, object.getInt("bidding_type"), -1, cacheTimeout);
                    gromorePlacements.put(sid, holder);
                }
            }
        }

        if (tree.has("bidding_placements")) {
            JSONArray array = tree.optJSONArray("bidding_placements");
            if (array != null) {
                List<PosHolder> biddingPlacement = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    if (isPlatformAvailable(o)) {
                        PosHolder holder = new PosHolder(0, o.getInt("platform"),
                                o.getString("placement_id"), parseIntArray(o, ""), sceneId,
                                o.getDouble("weight"), adGroupId, skipTime, o.getInt("bidding_type"), -1, cacheTimeout);
                        biddingPlacement.add(holder);
                    }
                }
                // An array whose entries are all filtered out leaves no bidding entry, so
                // hasBiddingPlacements stays false.
                if (!biddingPlacement.isEmpty()) {
                    biddingPlacements.put(sid, biddingPlacement);
                }
            }
        }

        // 是否开启缓存
        if (tree.has("cache_enable")) {
            cacheEnabled.put(sid, tree.optInt("cache_enable") == 1);
        }
        if (tree.has("adx_enable")) {
            adxEnabled.put(sid, tree.optInt("adx_enable") == 1);
        }
        if (tree.has("cache_priority")) {
            cachePriorities.put(sid, tree.optInt("cache_priority"));
        }

        JSONArray array = tree.optJSONArray("placements");
        if (array != null) {
            List<PosHolder> plams = new ArrayList<>();
            // Counts only accepted entries, so the initial index / layers grouping skips filtered
            // ones; assignLayers then recomputes every layer after sorting.
            int index = 0;
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // With no config set every platform is accepted, because isPlatformAvailable would
                // need config.
                if (config == null || isPlatformAvailable(object)) {
                    PosHolder holder = new PosHolder(i, object.getInt("platform"),
                            object.getString("placement_id"), parseIntArray(object, ""), sceneId,
                            object.getDouble("weight"), adGroupId, skipTime, object.getInt("bidding_type"), index / layers, cacheTimeout);
                    plams.add(holder);
                    placementById.put(object.getString("placement_id"), holder);
                    index++;
                }
            }
            // Sorting reorders the list held in placements as well, since the same list object is
            // stored below.
            assignLayers(plams, layers);
            if (!plams.isEmpty()) {
                placements.put(sid, plams);
            }
        }
        // Runs for every parsed position, including ones that ended up with no placements.
        AdCacheManager.getInstance().init(config.getApplication(), sid, sceneId);
    }

    /**
     * Returns the integers under key, or {1} when the key is missing or not an array; a
     * non-integer element throws JSONException.
     */
    public final int[] parseIntArray(JSONObject object, String key) throws JSONException {
        int[] weight = null;
        if (object.has(key)) {
            JSONArray array = object.optJSONArray(key);
            if (array != null) {
                weight = new int[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    weight[i] = array.getInt(i);
                }
            }
        }
        if (weight == null) {
            weight = new int[]{1};
        }
        return weight;
    }

    /**
     * 按首个层级值降序排序后，按每层请求个数给广告位分层
     */
    public final void assignLayers(List<PosHolder> placements, int layers) {
        Collections.sort(placements, new Comparator<PosHolder>() {
            @Override
            public int compare(PosHolder lhs, PosHolder rhs) {
                return rhs.layers[0] - lhs.layers[0];
            }
        });
        for (int i = 0; i < placements.size(); i++) {
            int index = i / layers;
            PosHolder holder = placements.get(i);
            holder.layer = index;
        }
    }

    /**
     * 判断该广告位所属平台在当前配置下是否可用
     */
    public final boolean isPlatformAvailable(JSONObject tree) throws JSONException {
        switch (tree.getInt("platform")) {
            case 1:
                return config.isEnableAdnet() || config.isAllowLocation();
            case 2:
                return config.isEnablePangle() || config.isAllowPersonalizedAds();
            case 3:
                return config.isEnableKuaiShou() || config.isAllowDeviceId();
            case 4:
                return config.isEnableSigmob();
            case 6:
                return config.isEnableBD() || config.isAllowAndroidId();
            case 7:
                return config.isEnableOtherNetwork() || config.isAllowPhoneState();
            case 8:
                return config.isUseSecureTransport() || config.isUseTTLocation();
        }
        return true;
    }

    public boolean isReturnPrice() {
        return returnPrice;
    }

    /**
     * Positions without a cache_enable value report false.
     */
    public synchronized boolean isCacheEnabled(String sid) {
        Boolean enabled = cacheEnabled.get(sid);
        return enabled == null ? false : enabled;
    }

    public synchronized boolean isAdxEnabled(String positionId) {
        Boolean enabled = adxEnabled.get(positionId);
        return enabled == null ? false : enabled;
    }

    /**
     * At most one holder per position, taken from the first gromore_placements element.
     */
    public final Map<String, PosHolder> gromorePlacements = new ArrayMap<>();// gromore广告位集合
    public final Map<String, List<PosHolder>> biddingPlacements = new ArrayMap<>();// bidding广告位集合

    public synchronized boolean hasGromorePlacement(String positionId) {
        return gromorePlacements.get(positionId) != null;
    }

    public synchronized PosHolder getGromorePlacement(String positionId) {
        return gromorePlacements.get(positionId);
    }

    public synchronized boolean hasBiddingPlacements(String positionId) {
        return biddingPlacements.get(positionId) != null;
    }

    public synchronized List<PosHolder> getBiddingPlacements(String positionId) {
        return biddingPlacements.get(positionId);
    }

    public synchronized boolean hasAdGroup(String sid) {
        return adGroupIds.get(sid) != null;
    }

    /**
     * -1 when the position had no cache_priority.
     */
    public synchronized int getCachePriority(String sid) {
        Integer priority = cachePriorities.get(sid);
        return priority == null ? -1 : priority;
    }

    public synchronized int getTimeout(String positionId) {
        Integer timeout = timeouts.get(positionId);
        return timeout == null ? -1 : timeout;
    }

    /**
     * Reads the layer or parallel timeout stored by parsePosition, -1 when the position is
     * unknown.
     */
    public synchronized int getRequestTimeout(String positionId) {
        Integer timeout = parallelTimeouts.get(positionId);
        return timeout == null ? -1 : timeout;
    }

    /**
     * Unknown positions report "0" rather than null.
     */
    public synchronized String getAdGroupId(String positionId) {
        String id = adGroupIds.get(positionId);
        return id == null ? "0" : id;
    }

    /**
     * The stored array itself is returned, so callers can alter the cached weights; absent entries
     * get a fresh empty array.
     */
    public synchronized int[] getLayerWeights(String positionId) {
        int[] weights = layerWeights.get(positionId);
        return weights == null ? new int[0] : weights;
    }

    public synchronized int getLayerRequestDelay(String positionId) {
        Integer delay = layerRequestDelays.get(positionId);
        return delay == null ? -1 : delay;
    }

    /**
     * May return null for unknown ids; the returned list is the live cached one.
     */
    public synchronized List<PosHolder> getPlacements(String posId) {
        return placements.get(posId);
    }
}
