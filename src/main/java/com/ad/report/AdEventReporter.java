/*
 * Builds JSON tracking events for one ad request flow and writes each one, encrypted, to the debug
 * log through logEncrypted. A caller starts with reportTrafficRequest, which sets requestId, posId
 * and appKey once; the asynchronous events read requestId and posId when their tasks run. Most
 * report methods take the event time on the calling thread and then build the JSON on
 * HttpClient2's executor. Request times stored on the calling thread (layerTimes, waitStartTime,
 * gromoreRequestTime, adxRequestTime) are looked up by later show, impression, click and win
 * events to pair each with its request. Layer requests and invoke results are not sent one by one:
 * they are buffered in lists and sent together by flushAggregate and reportAdResponseAggregate.
 */
package com.ad.report;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.ad.adManager.LoadAdError;
import com.ad.cache.AdCache;
import com.ad.cache.AdCacheManager;
import com.ad.loader.PositionCache;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.loader.TrackInfo;
import com.ad.util.AdDisplayUtil;
import com.ad.util.AdPrefs;
import com.ad.util.HttpClient2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告埋点上报器
 */
public class AdEventReporter {
    /**
     * Wall-clock time at construction. traffic_request sends it as the session start, and because
     * it is final it stays the same for the whole life of the reporter.
     */
    public final long startTime;
    
    // 广告事件：请求(request)、胜出(win)、调用(invoke)、展示(show)、点击(click)
    public String posId;
    /**
     * Filled from AdPrefs in reportTrafficRequest, with "default" used when no key is configured.
     */
    public String appKey;
    /**
     * Read only when traffic_request is built. True gives is_real 0 and false gives is_real 1.
     */
    public boolean isTest;
    /**
     * Null until reportTrafficRequest generates it, so any event built before that call has a null
     * requestId.
     */
    public String requestId;
    /**
     * Keyed by layer number and filled by reportLayerRequest for every layer except -1. Show,
     * impression, invoke, win, click and final_win look up the holder's layer here. A layer that
     * was never requested yields null.
     */
    public Map<Integer, Long> layerTimes = new ArrayMap<>();
    /**
     * Set by reportAdxRequest and read by the ADX response, show, impression and click events and
     * by channel-3 final_win. It stays 0 if those run before any ADX request.
     */
    public long adxRequestTime = 0; // adx请求时间
    /**
     * Set by reportGromoreRequest. Platform-8 show, impression and click events, gromore_response
     * and channel-2 final_win use it as their request time.
     */
    public long gromoreRequestTime = 0;
    /**
     * Set by reportLayerRequest only when the layer is -1. It is then the request time for holders
     * on layer -1 with biddingType 3.
     */
    public long waitStartTime = 0;
    /**
     * Layer request entries waiting for flushAggregate, which sends them as one ad_request_aggr
     * event and then clears the list.
     */
    public List<JSONObject> pendingReports = new ArrayList<>();
    /**
     * Invoke results recorded while cacheMode is false. The first reportAdResponseAggregate sends
     * them.
     */
    public List<JSONObject> defaultReports = new ArrayList<>();
    /**
     * Invoke results recorded after cacheMode has become true. Later reportAdResponseAggregate
     * calls send them.
     */
    public List<JSONObject> cacheReports = new ArrayList<>();
    /**
     * Chooses which list reportAdInvoke appends to. The first reportAdResponseAggregate task sets
     * it to true, and nothing in this class sets it back to false.
     */
    public boolean cacheMode = false;
    
    /**
     * isTest keeps its default of false here, so traffic_request marks the traffic as real
     * (is_real 1).
     */
    public AdEventReporter(String posId) {
        // reportTrafficRequest replaces this with its requestPositionId argument, so the
        // constructor value only reaches events reported without a prior traffic request.
        this.posId = posId;
        this.startTime = System.currentTimeMillis();
    }
    
    /**
     * 构造函数（带测试标识）
     * @param posId 广告位ID，标识广告展示位置
     * @param isTest 是否测试广告，true-测试模式，false-正式模式
     */
    public AdEventReporter(String posId, boolean isTest) {
        // As with the other constructor, posId is replaced once reportTrafficRequest runs; isTest
        // is kept for the lifetime of the reporter.
        this.posId = posId;
        this.isTest = isTest;
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Returns null until reportTrafficRequest has generated the id.
     */
    public String getRequestId() {
        return requestId;
    }
 
    // 流量请求事件（topic=traffic_request）
    // 只上报一次
    public boolean trafficStarted = false;

    /**
     * 上报流量请求事件（含缓存信息）
     * @param requestPositionId 请求广告位ID
     * @param networkType 网络类型
     */
    public void reportTrafficRequest(String requestPositionId, String networkType) {
        // 若已上报过流量请求，直接返回（避免重复上报）
        if (trafficStarted) return;
        // 标记已上报，防止重复触发
        trafficStarted = true;
        // 设置目标广告位ID
        posId = requestPositionId;

        // 从PositionCache获取广告位配置，判断ADX是否开启
        // "off"表示ADX未开启，空字符串表示ADX已开启
        String adxStatus = PositionCache.getInstance().isAdxEnabled(posId) ? "" : "off";
        // 生成唯一请求ID，用于追踪单次广告请求链路
        requestId = generateRequestId();
        // 从AdPrefs读取应用标识，未配置时使用默认值"default"
        appKey = AdPrefs.getInstance().getString(AdPrefs.KEY_APP_KEY, "default");

        // 从PositionCache判断当前广告位是否启用了缓存策略
        boolean hasCache = PositionCache.getInstance().isCacheEnabled(posId);
        // 构建缓存广告信息（cache_ad字段）
        JSONObject cacheAdInfo = new JSONObject();
        // The cache snapshot is read here on the calling thread, so the event shows the cache as
        // it was at the time of the call, not when the executor task runs.
        if (hasCache) {
            // 从AdCacheManager获取当前广告位的缓存数据
            AdCache cache = AdCacheManager.getInstance().getCache(requestPositionId);
            // When caching is enabled but no entry is cached, cache_ad is still sent, as an empty
            // object.
            if (cache != null) {
                try {
                    cacheAdInfo.put("level", cache.getEcpm());
                    cacheAdInfo.put("platform", cache.getPriority());
                    cacheAdInfo.put("", cache.getCachedAtMillis());
                    cacheAdInfo.put("", cache.getSourceName());
                    cacheAdInfo.put("bidding_type", cache.getLevel());
                    cacheAdInfo.put("req_id", cache.getExtraInfo());
                    // An entry that AdCache reports as no longer valid is sent as 1, and a valid
                    // one as 0.
                    cacheAdInfo.put("expired", cache.isValid() ? 0 : 1);
                } catch (JSONException e) {
                    // If a put fails, cacheAdInfo stays partly filled, and the event is still sent
                    // with whatever was added before the failure.
                    e.printStackTrace();
                }
            }
        }

        // 在线程池中异步上报
        HttpClient2.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("topic", "traffic_request");
                    json.put("req_id", requestId);
                    // Reads posId when the task runs. That is the requestPositionId assigned
                    // above, unless another call changes posId first.
                    json.put("pos_id", posId);
                    // 以广告初始化时间作为会话起点
                    json.put("", startTime);
                    // 应用标识
                    json.put("", appKey);
                    // ADX开启状态
                    json.put("", adxStatus);
                    // 设备/应用信息
                    json.put("sdk_version", "2.0.13");
                    json.put("", "android");
                    // 网络状态：由调用方传入
                    json.put("network", networkType);
                    // Inverted from isTest: a test reporter sends 0 and a production reporter
                    // sends 1.
                    json.put("is_real", isTest ? 0 : 1);
                    // 设备扩展信息
                    AdDisplayUtil.addCommonInfo(json);
                    // 广告位缓存状态：开启缓存时附带缓存广告信息，否则标记为off
                    if (hasCache) {
                        json.put("cache", "");
                        json.put("cache_ad", cacheAdInfo);
                    } else {
                        // 未开启缓存，标记为off
                        json.put("cache", "off");
                    }
                } catch (JSONException e) {
                    e.printStackTrace(); // JSON异常仅打印堆栈，不中断业务流程
                }
                // 打印日志
                android.util.Log.d("logTrafficRequest", "logTrafficRequest");
                // 输出加密后的事件数据
                logEncrypted(json.toString());
            }
        });
    }
    
    // 每轮layer广告请求事件，记录该层级的请求时间并加入请求聚合
    /**
     * 上报层级请求事件
     * @param layer 广告层级，区分多级广告加载流程
     * @param positionList 该层级对应的广告位列表
     * @param layerMaxWaitTime 层级最大等待时间
     */
    public void reportLayerRequest(int layer,List<PosHolder> positionList,int layerMaxWaitTime) {
        // The time is taken before the empty check, but an empty or null list stores nothing.
        // Later events for that layer then find no request time.
        long requestTime = System.currentTimeMillis();
        // 若当前层级无广告位配置，直接返回
        if (positionList == null || positionList.isEmpty()) return;

        // 顶层layer（-1）需专门记录等待开始时间，其他层级记录各自请求时间
        if (layer == -1) {
            // Layer -1 is not stored in layerTimes. Events for holders on layer -1 with
            // biddingType 3 read waitStartTime instead.
            waitStartTime = requestTime;
        } else {
            // 缓存当前层级的请求时间，后续广告展示时匹配层级请求时间
            layerTimes.put(layer, requestTime);
        }

        // 构建层级请求事件JSON
        JSONObject json = new JSONObject();
        try {
            // 请求时间戳（毫秒）
            json.put("", requestTime);
            // 当前请求层级标识
            json.put("layer", layer);
            // The wait limit is stored exactly as given, once per layer entry.
            json.put("max_wait",layerMaxWaitTime);
            // 当前层级的广告位ID列表（layer为-1时包含全部）
            JSONArray adPosIds = new JSONArray();
            for (int i = 0; i < positionList.size(); i++) {
                // Example: with holders on layers 0, 0 and 1, layer 0 lists two ids, and layer -1
                // lists all three.
                if (positionList.get(i).layer == layer || layer == -1){
                    adPosIds.put(positionList.get(i).placementId);
                }
            }
            json.put("ids", adPosIds);
            // Nothing is sent here; the entry waits in pendingReports until flushAggregate runs.
            // If a put above throws, this line is skipped and the layer entry is dropped.
            pendingReports.add(json);
        } catch (JSONException e) {
            e.printStackTrace(); // JSON异常仅打印堆栈，不中断主流程
        }
    }

    /**
     * The emptiness check runs on the calling thread, so no event is queued at all when no layer
     * request is buffered.
     */
    public void flushAggregate() {
        if (pendingReports == null || pendingReports.size() <= 0) return;
        // Looked up on the calling thread, using posId as it is at the time of the call.
        String gromoreAdGroupId = PositionCache.getInstance().getAdGroupId(posId);
        HttpClient2.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject eventJson = new JSONObject();
                try {
                    eventJson.put("topic", "ad_request_aggr");
                    eventJson.put("req_id", requestId);
                    eventJson.put("pos_id", posId);
                    // The time is taken inside the task, so it records when the flush ran rather
                    // than when it was requested.
                    eventJson.put("", System.currentTimeMillis());
                    eventJson.put("ad_group", gromoreAdGroupId);
                    // Checked again inside the task because an earlier queued flush may already
                    // have cleared the list. In that case the event goes out without an aggr
                    // array.
                    if(pendingReports.size() > 0){
                        JSONArray adJsonArray = new JSONArray();
                        for (JSONObject json:pendingReports) {
                            adJsonArray.put(json);
                        }
                        // The list is cleared right after copying, so each layer entry is sent
                        // once. Entries added after this point wait for the next flush.
                        pendingReports.clear();
                        eventJson.put("aggr", adJsonArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                logEncrypted(eventJson.toString());
            }
        });
    }

    /**
     * The first call sends defaultReports and later calls send cacheReports, because the task sets
     * cacheMode to true before it checks the list.
     */
    public void reportAdResponseAggregate() {
        String gromoreAdGroupId = PositionCache.getInstance().getAdGroupId(posId);
        HttpClient2.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject eventJson = new JSONObject();
                try {
                    eventJson.put("topic", "ad_response_aggr");
                    eventJson.put("req_id", requestId);
                    eventJson.put("pos_id", posId);
                    eventJson.put("ad_group", gromoreAdGroupId);
                    // As in flushAggregate, this time marks when the task ran, not when the
                    // aggregate was requested.
                    eventJson.put("", System.currentTimeMillis());
                    List<JSONObject> ads;
                    if (cacheMode){
                        ads = cacheReports;
                    } else {
                        ads = defaultReports;
                    }
                    // Set before the empty check, so even a first call with no invoke results
                    // sends every later invoke to cacheReports.
                    cacheMode = true;
                    // Returning inside run sends no event at all, rather than an event with an
                    // empty array. Neither list is cleared here, so each call sends every entry
                    // the chosen list holds at that moment.
                    if(ads.size() <= 0) return;
                    JSONArray adJsonArray = new JSONArray();
                    for (JSONObject json : ads) {
                        // Null entries are skipped and not added to the array.
                        if(json != null){
                            adJsonArray.put(json);
                        }
                    }
                    eventJson.put("aggr", adJsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                logEncrypted(eventJson.toString());
            }
        });
    }

    /**
     * 上报广告展示事件（含缓存信息）
     * @param isNull 广告是否为空
     * @param isActNull Activity是否为空
     * @param positionHolder 广告位持有者，含广告位信息
     * @param level 广告level
     */
    public void reportShow(boolean isNull,boolean isActNull,PosHolder positionHolder,float level) {
         // The time is taken before the null check and before queuing, so it records when show was
         // called, not when the task ran.
         long showTime = System.currentTimeMillis();
         // 广告位为空时直接返回
         if (positionHolder == null) return;
         HttpClient2.getExecutor().execute(new Runnable() {
             @Override
             public void run() {
                 JSONObject json = new JSONObject();
                 try {
                     json.put("topic", "show");
                     // 关联请求ID
                     json.put("req_id", requestId);
                     // 广告位ID
                     json.put("pos_id", posId);
                     // 关联对应的请求时间
                     if (positionHolder.platform == 8){
                         // Platform 8 pairs with gromoreRequestTime. Otherwise a holder on layer
                         // -1 with biddingType 3 uses waitStartTime, and every other holder uses
                         // its layer's entry in layerTimes.
                         json.put("", gromoreRequestTime);
                     } else {
                         if (positionHolder.layer == -1 && positionHolder.biddingType == 3){
                             json.put("", waitStartTime);
                         } else {
                             json.put("", layerTimes.get(positionHolder.layer));
                         }
                     }
                     // 展示上报时间戳
                     json.put("", showTime);
                     json.put("", 0);
                     // 广告是否为空/Activity是否为空
                     json.put("is_ad_null", isNull ? 1 : 0);
                     // Both flags are passed through as 1 or 0. The event is still sent when
                     // either flag is set.
                     json.put("is_ac_null", isActNull ? 1 : 0);
                     // 广告类型
                     json.put("ad_type", positionHolder.sceneId);
                     // 广告组ID
                     json.put("ad_group", positionHolder.adGroupId);
                     // 广告层级
                     json.put("layer", positionHolder.layer);
                     // 组装广告信息
                     JSONObject adObj = new JSONObject();
                     adObj.put("", positionHolder.placementId);
                     adObj.put("platform", positionHolder.platform);
                     adObj.put("", positionHolder.biddingType);
                     // 标识是否为缓存广告：1-缓存，0-非缓存
                     adObj.put("is_cached", positionHolder.selected ? 1 : 0);
                     // For biddingType 3, the holder's layers[0] is sent as level and the level
                     // argument moves to a separate key. Other bidding types send the argument as
                     // level. Every ad object built in this class follows the same rule.
                     if (positionHolder.biddingType != 3){
                         adObj.put("level", level);
                     } else {
                         adObj.put("", level);
                         // This expects layers to hold at least one element whenever biddingType
                         // is 3.
                         adObj.put("level", positionHolder.layers[0]);
                     }
                     json.put("", adObj);
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
                 android.util.Log.d("", "show");
                 // 输出加密后的展示事件
                 logEncrypted(json.toString());
             }
         });

    }

    /**
     * 上报广告胜出时机事件
     * @param code 错误码（0时不上报）
     * @param sdkCode SDK错误码（0时不上报）
     * @param positionHolder 广告位持有者
     * @param level 广告level
     * @param extra 附加信息
     * @param msg 错误描述
     */
    public void reportImpression(int code, int sdkCode, PosHolder positionHolder, float level, String extra, String msg) {
        long impressionTime = System.currentTimeMillis();
        if (positionHolder == null) return;
        HttpClient2.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("topic", "impression");
                    json.put("req_id", requestId);
                    json.put("pos_id", posId);
                    // 关联对应的请求时间
                    if (positionHolder.platform == 8){
                        // This is the same request-time choice as in reportShow, written as the
                        // negated condition: platform 8 first, then layerTimes unless the holder
                        // is on layer -1 with biddingType 3.
                        json.put("", gromoreRequestTime);
                    } else if (positionHolder.layer != -1 || positionHolder.biddingType != 3) {
                        json.put("", layerTimes.get(positionHolder.layer));
                    } else {
                        json.put("", waitStartTime);
                    }
                    json.put("", impressionTime);
                    json.put("ad_group", positionHolder.adGroupId);
                    json.put("", 0);
                    json.put("layer", positionHolder.layer);
                    // err_code is added only when at least one code is nonzero, and each code only
                    // if it is nonzero. Example: code 0 and sdkCode -150 give an object holding
                    // just sdk -150.
                    if (code != 0 || sdkCode != 0) {
                        JSONObject errCode = new JSONObject();
                        if (code != 0) {
                            errCode.put("", code);
                        }
                        if (sdkCode != 0) {
                            errCode.put("sdk", sdkCode);
                        }
                        // The message is attached only for platform 6. For every other platform,
                        // msg is not sent.
                        if (positionHolder.platform == 6 && !TextUtils.isEmpty(msg)) {
                            errCode.put("ad_msg", msg);
                        }
                        json.put("err_code", errCode);
                    }
                    // 组装广告信息
                    JSONObject adObj = new JSONObject();
                    adObj.put("", positionHolder.placementId);
                    adObj.put("platform", positionHolder.platform);
                    adObj.put("", positionHolder.biddingType);
                    adObj.put("is_cached", positionHolder.selected ? 1 : 0);
                    if (positionHolder.biddingType != 3){
                        adObj.put("level", level);
                    } else {
                        adObj.put("", level);
                        adObj.put("level", positionHolder.layers[0]);
                    }
                    json.put("", adObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                android.util.Log.d("", "impreport");
                logEncrypted(json.toString());
            }
        });
    }

    /**
     * 根据加载错误上报广告胜出时机事件
     * @param error 加载错误，可为null
     * @param positionHolder 广告位持有者
     * @param level 广告level
     */
    public void reportLoadError(LoadAdError error, PosHolder positionHolder, float level) {
        // Passes a LoadAdError on to reportImpression. Codes from -100 down to -399 go in as
        // sdkCode, and every other code goes in as code. The error message is passed along in both
        // cases.
        if (error != null) {
            // (-400, -100] 区间的错误码作为SDK错误码上报
            if (error.getCode() <= -100 && error.getCode() > -400) {
                reportImpression(0, error.getCode(), positionHolder, level, "", error.getMessage());
            } else {
                reportImpression(error.getCode(), 0, positionHolder, level, "", error.getMessage());
            }
        } else {
            // With no error, both codes are 0, so reportImpression sends no err_code.
            reportImpression(0, 0, positionHolder, level, "", "");
        }
    }

    /**
     * 上报广告调用事件
     * @param result 调用结果码（0-成功，其他-错误码）
     * @param positionHolder 广告位持有者
     * @param level 广告level
     * @param invokeMsg 调用结果描述
     * @param duration invoke字段的值
     */
    public void reportAdInvoke(int result,PosHolder positionHolder,float level,String invokeMsg,long duration) {
        // Unlike most reporters here, this builds the event but sends nothing itself. It appends
        // the event to one of the aggregate lists, which reportAdResponseAggregate sends later.
        long callTime = System.currentTimeMillis();
        if (positionHolder == null) return;
        // 后台线程执行，避免阻塞调用方
        HttpClient2.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // 构建广告调用埋点数据
                JSONObject eventJson = new JSONObject();
                try {
                    // 顶层layer取等待开始时间，其他层级取各自请求时间
                    if (positionHolder.layer == -1 && positionHolder.biddingType == 3){
                        eventJson.put("", waitStartTime);
                    } else {
                        // 层级请求时间戳
                        eventJson.put("", layerTimes.get(positionHolder.layer));
                    }
                    // 调用时间戳
                    eventJson.put("", callTime);
                    
                    eventJson.put("layer", positionHolder.layer);
                    // duration is stored as given; this method does not measure any time itself.
                    eventJson.put("invoke", duration);
                    
                    if(result != 0) {
                        // 错误码（result≠0时关联）
                        JSONObject errCode = new JSONObject();
                        // 错误码位于 (-400, -100] 区间
                        if ((result <= -100) && (result > -400)){
                            if(positionHolder.platform == 6 && !TextUtils.isEmpty(invokeMsg)){
                                errCode.put("ad_msg", invokeMsg);
                            }
                            errCode.put("", result);
                        } else {
                            // 平台ID=1且错误码为6000时，尝试从消息中提取数字错误码
                            if (result == 6000 && positionHolder.platform == 1 && !TextUtils.isEmpty(invokeMsg) && invokeMsg.contains("")) {
                                // For platform 1 with code 6000, a numeric tail of the message is
                                // reported as the code in place of 6000. Otherwise the whole
                                // message is sent, and 6000 itself is not.
                                String adMsg = invokeMsg.substring(invokeMsg.indexOf("") + 1);
                                if (TextUtils.isDigitsOnly(adMsg)) {
                                    errCode.put("", Integer.valueOf(adMsg));
                                } else {
                                    // 非数字格式时，原样上报消息
                                    errCode.put("ad_msg", invokeMsg);
                                }
                            } else {
                                // 常规错误码：直接上报result
                                errCode.put("", result);
                            }
                        }
                        eventJson.put("err_code", errCode);
                    }                
                    // 组装广告信息
                    JSONObject adObj = new JSONObject();
                    adObj.put("", positionHolder.placementId);
                    adObj.put("platform", positionHolder.platform);
                    adObj.put("", positionHolder.biddingType);
                    if (positionHolder.biddingType != 3){
                        adObj.put("level", level);
                    } else {
                        adObj.put("", level);
                        adObj.put("level", positionHolder.layers[0]);
                    }
                    eventJson.put("", adObj);

                    // The list is chosen when the task runs, not when the call is made. An invoke
                    // queued before reportAdResponseAggregate can therefore land in cacheReports
                    // if its task runs later.
                    List<JSONObject> ads;
                    if (cacheMode){
                        ads = cacheReports;
                    } else {
                        ads = defaultReports;
                    }
                    // Reached only if every put succeeded. A JSONException drops this invoke from
                    // the aggregate.
                    ads.add(eventJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 上报GroMore广告响应事件
     * @param positionHolder 广告位持有者（含platform、layer、biddingType等关键信息）
     * @param winLevel 胜出level
     * @param code 错误码
     * @param msg 错误描述
     * @param trackInfoList 聚合的填充信息列表
     */
    public void reportGromoreResponse(PosHolder positionHolder,float winLevel, int code, String msg, List<TrackInfo> trackInfoList) {
        // The holder's fields are copied here on the calling thread, so later changes to the
        // holder do not reach the event. layers[0] is read even when biddingType is not 3.
        if (positionHolder == null) return;
        // 提取核心字段到final变量（确保异步回调中可访问）
        String positionId = positionHolder.placementId;
        String adGroupId = positionHolder.adGroupId;
        int adPlatform = positionHolder.platform;
        int adType = positionHolder.biddingType;
        int adLayer = positionHolder.layers[0];
        long metricTime = System.currentTimeMillis();
        // 后台线程执行上报，避免阻塞调用方
        HttpClient2.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // 构建GroMore响应埋点数据
                JSONObject eventJson = new JSONObject();
                try {
                    eventJson.put("topic", "gromore_response");
                    eventJson.put("req_id", requestId);
                    eventJson.put("pos_id", posId);
                    eventJson.put("ad_group", adGroupId);
                    // Uses the time stored by reportGromoreRequest, which is 0 if no GroMore
                    // request was reported.
                    eventJson.put("", gromoreRequestTime);
                    // 操作时间戳
                    eventJson.put("", metricTime);
                    
                    // 聚合填充信息：仅当列表非空时组装数据
                    if(trackInfoList != null && !trackInfoList.isEmpty()) {
                        JSONArray fillAggrArray = new JSONArray();
                        for (int i = 0; i < trackInfoList.size(); i++) {
                            JSONObject trackObj = new JSONObject();
                            trackObj.put("", trackInfoList.get(i).url);
                            if ("3".equals(trackInfoList.get(i).url)){
                                trackObj.put("", trackInfoList.get(i).event);
                            } else {
                                trackObj.put("", trackInfoList.get(i).event);
                            }
                            fillAggrArray.put(trackObj);
                        }
                        eventJson.put("fill_aggr", fillAggrArray);
                    }
                    
                    // 广告信息
                    JSONObject adObj = new JSONObject();
                    adObj.put("", positionId);
                    adObj.put("platform", adPlatform);
                    adObj.put("", adType);
                    if (adType != 3){
                        adObj.put("level", winLevel);
                    } else {
                        adObj.put("", winLevel);
                        adObj.put("level", adLayer);
                    }
                    eventJson.put("", adObj);
                    
                    // 错误信息（msg不为空时上报）
                    if(!TextUtils.isEmpty(msg)) {
                        JSONObject errCode = new JSONObject();
                        // 错误码
                        errCode.put("", code);
                        // 错误信息内容（最多50个字符）
                        int len = Math.min(msg.length(), 50);
                        String msgContent = msg.substring(0, len);
                        errCode.put("ad_msg", msgContent);
                        eventJson.put("err_code", errCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 输出加密后的埋点数据
                logEncrypted(eventJson.toString());
            }
        });
    }

    /**
     * 上报GroMore广告请求事件
     * @param positionHolder 广告位持有者（含广告位核心信息）
     * @param maxWaitTime 最大等待时间
     */
    public void reportGromoreRequest(PosHolder positionHolder, int maxWaitTime) {
        // A null holder returns before gromoreRequestTime is touched, so the previous value is
        // kept.
        if (positionHolder == null) return;
        // 提取广告位ID到final变量（确保异步回调中可访问）
        String positionId = positionHolder.placementId;
        String adGroupId = positionHolder.adGroupId;
        // Set on the calling thread before queuing, so response, show, impression and click events
        // called after this already see the new time. A second request overwrites it.
        gromoreRequestTime = System.currentTimeMillis();
        // 后台线程执行上报，避免阻塞调用方
        HttpClient2.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // 构建GroMore请求埋点数据
                JSONObject eventJson = new JSONObject();
                try {
                    eventJson.put("topic", "gromore_request");
                    eventJson.put("req_id", requestId);
                    eventJson.put("pos_id", posId);
                    eventJson.put("ad_group", adGroupId);
                    eventJson.put("", gromoreRequestTime);
                    // 最大等待时间
                    eventJson.put("max_wait", maxWaitTime);
                    // 广告位ID列表（固定1个广告位）
                    JSONArray adPosIds = new JSONArray();
                    // Always exactly one id, unlike layer requests, which list every matching
                    // holder.
                    adPosIds.put(positionId);
                    eventJson.put("ids", adPosIds);
                } catch (JSONException e) {
                    // JSON异常仅打印堆栈，不中断主流程
                    e.printStackTrace();
                }
                // 输出加密后的埋点数据
                logEncrypted(eventJson.toString());
            }
        });
    }
    
    /**
     * 上报流量响应事件
     * @param positionHolder 广告位持有者（含广告位信息）
     * @param level 广告level
     * @param requestId1 广告的请求ID
     */
    public void reportTrafficResponse(PosHolder positionHolder,float level,String requestId1) {
        // The time is taken before the null check, so it marks when the response was reported.
        long responseTime = System.currentTimeMillis();
        if (positionHolder == null) return;
        // 后台线程执行上报，避免阻塞调用方
        HttpClient2.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // 构建流量响应埋点数据
                JSONObject json = new JSONObject();
                try {
                    json.put("topic", "traffic_response");
                    // 关联请求ID
                    json.put("req_id", requestId);
                    // 广告位ID
                    json.put("pos_id", posId);
                    // 响应时间戳
                    json.put("", responseTime);
                    json.put("ad_group", positionHolder.adGroupId);
                    JSONObject adJson = new JSONObject();
                    adJson.put("", positionHolder.placementId);
                    adJson.put("platform", positionHolder.platform);
                    adJson.put("", positionHolder.biddingType);
                    // 标识是否为缓存广告：1-缓存，0-非缓存
                    adJson.put("is_cached", positionHolder.selected ? 1 : 0);
                    // requestId1 belongs to the ad itself and goes inside the ad object, separate
                    // from this reporter's requestId at the top level.
                    adJson.put("req_id", requestId1);
                    if (positionHolder.biddingType != 3){
                        adJson.put("level", level);
                    } else {
                        adJson.put("", level);
                        adJson.put("level", positionHolder.layers[0]);
                    }

                    json.put("", adJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 输出加密后的流量响应事件
                logEncrypted(json.toString());
            }
        });
    }
    
    /**
     * 上报策略返回失败事件
     * @param sdkCode SDK错误码
     * @param subSdkCode 子SDK错误码
     * @param serverCode 服务器错误码
     * @param msg 错误描述
     * @param httpCode HTTP状态码
     */
    public void reportStrategyError(int sdkCode, int subSdkCode, int serverCode, String msg, int httpCode) {
        // Needs no holder and no stored request time, so it can be reported before
        // reportTrafficRequest has run; req_id is then null.
        long errorTime = System.currentTimeMillis();
        // 后台线程执行上报，避免阻塞调用方
        HttpClient2.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // 构建策略错误埋点数据
                JSONObject eventJson = new JSONObject();
                try {
                    // 策略错误（StrategyError）
                    eventJson.put("topic", "strategy_error");
                    // 关联请求ID
                    eventJson.put("req_id", requestId);
                    // 广告位ID
                    eventJson.put("pos_id", posId);
                    // 错误时间戳
                    eventJson.put("", errorTime);
                    // SDK版本号
                    eventJson.put("sdk_version", "2.0.13");
                    // 平台类型
                    eventJson.put("", "android");
                    // 错误码
                    JSONObject errCode = new JSONObject();
                    errCode.put("sdk", sdkCode);
                    errCode.put("sub_sdk", subSdkCode);
                    errCode.put("msg", msg);
                    errCode.put("httpCode", httpCode);
                    // All five error values are always written, including zeros and a null msg.
                    errCode.put("server", serverCode);
                    eventJson.put("err_code", errCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 输出加密后的埋点数据
                logEncrypted(eventJson.toString());
            }
        });
    }
    
    /**
     * 上报带广告组信息的策略错误事件
     * @param sdkCode SDK错误码（未上报）
     * @param subSdkCode 上报在err_code的sdk字段中的错误码
     * @param positionHolder 广告位持有者（含广告组ID），为null时广告组记为"0"
     */
    public void reportStrategyAdGroupError(int sdkCode, int subSdkCode, PosHolder positionHolder) {
        // Unlike reportStrategyError, this accepts a null holder and writes "0" as the ad group.
        // Only subSdkCode reaches the event.
        long errorTime = System.currentTimeMillis();
        // 后台线程执行上报，避免阻塞调用方
        HttpClient2.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // 构建广告组错误埋点数据
                JSONObject eventJson = new JSONObject();
                try {
                    // 策略错误（StrategyError）
                    eventJson.put("topic", "strategy_error");
                    // 关联请求ID
                    eventJson.put("req_id", requestId);
                    // 广告位ID
                    eventJson.put("pos_id", posId);
                    // 错误时间戳
                    eventJson.put("", errorTime);
                    // SDK版本号
                    eventJson.put("sdk_version", "2.0.13");
                    // 平台类型
                    eventJson.put("", "android");
                    // The null check is repeated inside the task because there is no early return
                    // for a null holder here.
                    eventJson.put("ad_group", positionHolder != null ? positionHolder.adGroupId: "0");
                    // 错误码
                    JSONObject errCode = new JSONObject();
                    errCode.put("sdk", subSdkCode);
                    eventJson.put("err_code", errCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 输出加密后的埋点数据
                logEncrypted(eventJson.toString());
            }
        });
    }

    /**
     * 上报广告参竞事件
     * @param positionHolder 广告位持有者（含广告位核心信息）
     * @param level 广告level
     * @param winType 胜出类型
     * @param loaded 加载标识（未上报）
     * @param finished finished字段的值
     */
    public void reportWin(PosHolder positionHolder,float level, int winType, boolean loaded,int finished) {
        // Always takes the request time from the holder's layerTimes entry, with no GroMore or
        // layer -1 branch, so a holder on layer -1 gets no stored time here.
        long winTime = System.currentTimeMillis();
        if (positionHolder == null) return;
        HttpClient2.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // 构建参竞事件埋点
                JSONObject winJson = new JSONObject();
                try {
                    // 事件类型：参竞（Win）
                    winJson.put("topic", "win");
                    // 关联请求ID
                    winJson.put("req_id", requestId);
                    // 广告位ID
                    winJson.put("pos_id", posId);
                    // 关联层级请求时间
                    winJson.put("", layerTimes.get(positionHolder.layer));
                    // 胜出操作时间戳
                    winJson.put("", winTime);
                    // 广告组ID
                    winJson.put("ad_group", positionHolder.adGroupId);
                    
                    winJson.put("layer", positionHolder.layer);
                    // 胜出类型
                    winJson.put("win_type", winType);
                    // 完成标识
                    winJson.put("finished", finished);
                    
                    // 构建广告核心信息
                    JSONObject adJson = new JSONObject();
                    // 广告位ID
                    adJson.put("", positionHolder.placementId);
                    // 广告平台ID
                    adJson.put("platform", positionHolder.platform);
                    adJson.put("", positionHolder.biddingType);
                    // 标识是否为缓存广告：1-缓存，0-非缓存
                    adJson.put("is_cached", positionHolder.selected ? 1 : 0);
                    if (positionHolder.biddingType != 3){
                        adJson.put("level", level);
                    } else {
                        adJson.put("", level);
                        adJson.put("level", positionHolder.layers[0]);
                    }
                    winJson.put("", adJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 输出加密后的参竞事件
                logEncrypted(winJson.toString());
            }
        });
    }
    
    /**
     * 上报ADX请求事件，并记录ADX请求时间
     */
    public void reportAdxRequest() {
        // Written on the calling thread before queuing, so ADX events called after this see the
        // new value. A second call overwrites it for every later ADX event.
        adxRequestTime = System.currentTimeMillis();
        
        HttpClient2.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("topic", "adx_request");
                    json.put("req_id", requestId);
                    json.put("pos_id", posId);
                    json.put("", adxRequestTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                logEncrypted(json.toString());
            }
        });
    }

    /**
     * 上报ADX响应事件
     * @param price 价格
     */
    public void reportAdxResponse(float price) {
        // adxRequestTime is read when the task runs, so a later reportAdxRequest can change the
        // request time this event carries.
        long respTime = System.currentTimeMillis();
        HttpClient2.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("topic", "adx_response");
                    json.put("req_id", requestId);
                    json.put("pos_id", posId);
                    // 上面的adx请求时间
                    json.put("", adxRequestTime);
                    // 响应时间
                    json.put("", respTime);
                    // 上报价格
                    json.put("", price);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                logEncrypted(json.toString());
            }
        });
    }

    /**
     * 上报ADX广告展示
     * @param price 价格
     */
    public void reportAdxShow(float price) {
        // Uses the show topic like reportShow, but has no holder and no null check. It writes 1
        // under the key where reportShow writes 0.
        long showTime = System.currentTimeMillis();

        HttpClient2.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("topic", "show");
                    json.put("req_id", requestId);
                    json.put("pos_id", posId);
                    // adx请求时间
                    json.put("", adxRequestTime);
                    // 展示时间戳
                    json.put("", showTime);
                    json.put("", 1);
                    // 上报价格
                    json.put("", price);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                android.util.Log.d("", "adxshow");
                logEncrypted(json.toString());
            }
        });
    }

    /**
     * 上报ADX广告胜出时机
     * @param price 价格
     */
    public void reportAdxImpression(float price) {
        // Shares the impression topic with reportImpression but carries only the ADX request time,
        // the call time, the constant 1 and the price.
        long winTime = System.currentTimeMillis();
        HttpClient2.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("topic", "impression");
                    json.put("req_id", requestId);
                    json.put("pos_id", posId);
                    // adx请求时间
                    json.put("", adxRequestTime);
                    // 上报时间戳
                    json.put("", winTime);
                    json.put("", 1);
                    // 上报价格
                    json.put("", price);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                android.util.Log.d("", "adximpreport");
                logEncrypted(json.toString());
            }
        });
    }

    /**
     * 上报ADX广告点击
     * @param price 价格
     */
    public void reportAdxClick(float price) {
        // Same shape as the ADX show and impression events, with the click topic. No duplicate
        // check is made, so every call sends an event.
        long clickTime = System.currentTimeMillis();
        HttpClient2.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("topic", "click");
                    json.put("req_id", requestId);
                    json.put("pos_id", posId);
                    // adx请求时间
                    json.put("", adxRequestTime);
                    // 点击时间戳
                    json.put("", clickTime);
                    json.put("", 1);
                    // 上报价格
                    json.put("", price);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                logEncrypted(json.toString());
            }
        });
    }

    /**
     * 上报最终胜出事件
     * @param positionHolder 广告位持有者（channelType为3时可为null）
     * @param level 广告level
     * @param winType 胜出类型
     * @param channelType 最终胜出类型
     */
    public void reportFinalWin(PosHolder positionHolder, float level, int winType,int channelType) {
        // A null holder is allowed only for channelType 3. Any other channel with a null holder
        // returns here without an event.
        long winTime = System.currentTimeMillis();
        if (channelType != 3 && positionHolder == null) return;
        HttpClient2.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("topic", "final_win");
                    json.put("req_id", requestId);
                    json.put("pos_id", posId);
                    json.put("", winTime);
                    json.put("final_win_type", channelType);

                    JSONObject adJson = new JSONObject();
                    // is_cached is set whenever a holder exists, but for channelType 3 the ad
                    // object is never attached.
                    if (positionHolder != null) {
                        adJson.put("is_cached", positionHolder.selected ? 1 : 0);
                    }
                    // Channel 3 puts the ADX request time and the level at the top level. Channel
                    // 1 uses the layer's request time plus layer, win type and ad group. Channel 2
                    // uses gromoreRequestTime, and any other value uses waitStartTime.
                    if (channelType == 3){
                        json.put("", 1);
                        json.put("", adxRequestTime);
                        json.put("", level);


                    } else if (channelType == 1) {
                        json.put("", 0);
                        json.put("ad_group", positionHolder.adGroupId);
                        json.put("layer", positionHolder.layer);
                        json.put("win_type", winType);
                        json.put("", layerTimes.get(positionHolder.layer));

                        adJson.put("", positionHolder.placementId);
                        adJson.put("platform", positionHolder.platform);
                        adJson.put("", positionHolder.biddingType);
                        if (positionHolder.biddingType != 3){
                            adJson.put("level", level);
                        } else {
                            adJson.put("", level);
                            adJson.put("level", positionHolder.layers[0]);
                        }
                    } else if (channelType == 2) {
                        json.put("", gromoreRequestTime);

                        adJson.put("", positionHolder.placementId);
                        adJson.put("", positionHolder.biddingType);
                        adJson.put("platform", positionHolder.platform);
                        if (positionHolder.biddingType != 3){
                            adJson.put("level", level);
                        } else {
                            adJson.put("", level);
                            adJson.put("level", positionHolder.layers[0]);
                        }

                    } else {
                        // Any channelType other than 1, 2 or 3, including 0 or negative values,
                        // falls into this branch.
                        json.put("", waitStartTime);

                        adJson.put("", positionHolder.placementId);
                        adJson.put("", positionHolder.biddingType);
                        adJson.put("platform", positionHolder.platform);
                        if (positionHolder.biddingType != 3){
                            adJson.put("level", level);
                        } else {
                            adJson.put("", level);
                            adJson.put("level", positionHolder.layers[0]);
                        }
                    }
                    // channelType为3时不附带广告信息
                    if (channelType != 3) {
                        // Only channel 3 sends no ad object; every other branch filled adJson
                        // above.
                        json.put("", adJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                logEncrypted(json.toString());
            }
        });
    }



    /**
     * 上报广告点击事件
     * @param positionHolder 广告位持有者（含广告位核心信息）
     * @param level 广告level
     */
    public void reportClick(PosHolder positionHolder,float level) {
        long clickTime = System.currentTimeMillis();

        if (positionHolder == null) return;
        HttpClient2.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("topic", "click");
                    json.put("req_id", requestId);
                    json.put("pos_id", posId);
                    // Platform 8 uses gromoreRequestTime, and everything else uses its layer's
                    // entry in layerTimes. Unlike show, there is no waitStartTime branch, so layer
                    // -1 holders get no stored time.
                    if (positionHolder.platform == 8){
                        json.put("", gromoreRequestTime);
                    } else {
                        json.put("", layerTimes.get(positionHolder.layer));
                    }
                    json.put("", clickTime);

                    json.put("ad_group", positionHolder.adGroupId);
                    json.put("layer", positionHolder.layer);
                    json.put("", 0);

                    JSONObject adJson = new JSONObject();
                    adJson.put("", positionHolder.placementId);
                    adJson.put("platform", positionHolder.platform);
                    adJson.put("", positionHolder.biddingType);
                    if (positionHolder.biddingType != 3){
                        adJson.put("level", level);
                    } else {
                        adJson.put("", level);
                        adJson.put("level", positionHolder.layers[0]);
                    }
                    json.put("", adJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                logEncrypted(json.toString());
            }
        });
    }
    
    // 请求ID：当前时间戳 + 广告位ID + 补零至5位的随机数
    public final String generateRequestId(){
        // Seeded from elapsedRealtime, so the number depends only on the moment of the call, and
        // the same seed always gives the same number.
        Random random = new Random(SystemClock.elapsedRealtime());
        // nextInt(100000) returns a value from 0 to 99999, so the string is one to five digits
        // long.
        String randomStr = random.nextInt(100000) + "";
        // Left-pads to five digits: 7 becomes 00007 and 4213 becomes 04213. With this bound the
        // default branch is never reached.
        switch (randomStr.length()) {
            case 1:
                randomStr = "0000" + randomStr;
                break;
            case 2:
                randomStr = "000" + randomStr;
                break;
            case 3:
                randomStr = "00" + randomStr;
                break;
            case 4:
                randomStr = "0" + randomStr;
                break;
            case 5:
                break;
            default:
                randomStr = "";
                break;
        }
        // Millisecond time, then posId, then the five digits, with no separators. A null posId is
        // joined as the text null.
        return   System.currentTimeMillis() + posId + randomStr;
    }
    
    /**
     * Encrypts the JSON text with HttpClient2's key and writes the result to the debug log. If
     * encryption throws, only the exception message is logged and the event text is not output.
     */
    public void logEncrypted(String logContent) {
        try {
            android.util.Log.d("", "" + HttpClient2.encrypt(HttpClient2.getKey(),
                    logContent, ""));
        } catch (Exception e) {
            android.util.Log.d("", "" + e.getMessage());
            e.printStackTrace();
        }
    }
}
