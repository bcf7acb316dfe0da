/*
 * Turns app happenings into named analytics events, each carrying a small map of string labels,
 * and sends them through a few shared dispatchers. Most public methods build a HashMap, usually
 * under a "result" key, and pass it to reportEvent or reportEventCalculated. Those lead to
 * reportEventFlagWithSuffix and reportEventDurationFlag, which fan out to three sinks. The first
 * is the China-region DebugTracker path, the second is Firebase Analytics through
 * FirebaseReporter, and the third, when upload is requested, is UploadStatsManager through
 * EventReporter. Model strings are normalized by getModelName and getModelPrefix before they
 * become part of event names or labels. There is no instance state: the shared state is
 * EventReporter's enabled flag and the Firebase handle, which is looked up when FirebaseReporter
 * is first used.
 */
package com.dorvania.yicamera.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.constants.FirmwareUtil;
import com.dorvania.yicamera.region.RegionConfig;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.syvolin.log.AntsLog;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

/**
 * Every member is static, so no instance is needed to report anything; the only shared state lives
 * in the nested reporters' static fields.
 */
public class StatisticHelper {
    /**
     * Integer codes used as case labels by reportDeviceCardWatchCloud, reportChargeCardCheck and
     * reportDeleteAccount. Each method gives the same number its own meaning: 2 is "using" for a
     * cloud state, "Failure" for a charge card and "DifficultUse" for account deletion.
     */
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_FIVE = 5;

    /**
     * Repeat the values 1 to 3 of TYPE_ONE to TYPE_THREE under other names for reportZoomInOut;
     * since the values are equal, one switch cannot use both sets together, because Java rejects
     * duplicate case labels.
     */
    public static final int TYPE_ONE_ALT = 1;
    public static final int TYPE_TWO_ALT = 2;
    public static final int TYPE_THREE_ALT = 3;

    /**
     * Forwards events to UploadStatsManager's singleton, the only sink that receives the suffix,
     * and writes a debug log line for each one. It is reached when a caller asks for upload, and
     * also directly from a few methods that skip Firebase.
     */
    private static class EventReporter {

        /**
         * Checked first in both send methods; while it is false nothing is forwarded or logged,
         * and no shown code assigns it.
         */
        private static boolean enabled = true;

        /**
         * Drops the event when context is null as well as when disabled. The map and suffix go
         * through unchanged, and the log line shows the map's toString, e.g. "Record :
         * {result=success}".
         */
        private static void sendEvent(Context context, String event, HashMap<String, String> map, String suffix) {
            if (enabled && context != null) {
                UploadStatsManager.getInstance().trackEvent(context, event, map, suffix);
                AntsLog.d("onSyvolinEvent", event + " : " + map);
            }
        }

        /**
         * Unlike sendEvent there is no null-context check here, so context is forwarded as given;
         * value carries the duration or count of a calculated event.
         */
        private static void sendCalculateEvent(Context context, String event, HashMap<String, String> map, long value) {
            if (enabled) {
                UploadStatsManager.getInstance().trackValueEvent(context, event, map, value);
                AntsLog.d("onSyvolinCalculateEvent", event + " : " + map);
            }
        }

    }

    /**
     * Wraps the Firebase Analytics handle and copies string maps into Bundles; each method checks
     * the handle for null before using it.
     */
    private static class FirebaseReporter {
        /**
         * As a static field of a nested class it is initialized when FirebaseReporter is first
         * used, so the first report or user-id call triggers the lookup through
         * AntsApplication.getAntsApplication().
         */
        private static FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(AntsApplication.getAntsApplication());

        private static void applyUserId(String userId) {
            // Reads the static handle into a local so the null check and the call act on the same
            // reference.
            FirebaseAnalytics current = analytics;
            if (current != null) {
                current.setUserId(userId);
            }
        }

        /**
         * Entry used by setAnalyticsUserId; it applies the id with no region check.
         */
        static void setUserId(String userId) {
            applyUserId(userId);
        }

        private static void logBundleEvent(String eventName, Bundle bundle) {
            if (!TextUtils.isEmpty(eventName) && bundle != null && !bundle.isEmpty()) {
                FirebaseAnalytics current = analytics;
                if (current != null) {
                    current.logEvent(eventName, bundle);
                }
            }
        }

        /**
         * Drops the event if the name is null or empty, the map is null or empty, or the handle is
         * null. An empty map therefore means no Firebase event: onEvent's empty map still reaches
         * the upload manager but never Firebase. Each entry becomes a string extra under the same
         * key.
         */
        private static void logMapEvent(String eventName, HashMap<String, String> map) {
            if (!TextUtils.isEmpty(eventName) && map != null && !map.isEmpty() && analytics != null) {
                Bundle bundle = new Bundle();
                for (String key : map.keySet()) {
                    bundle.putString(key, map.get(key));
                }
                analytics.logEvent(eventName, bundle);
            }
        }

        /**
         * Differs from logMapEvent by accepting an empty map: the Bundle then holds only the long
         * "value", which is how reportDeviceCount's empty maps still reach Firebase. Because
         * putLong runs after the copy, a map key named "value" is replaced by the long.
         */
        private static void logMapEventWithValue(String eventName, HashMap<String, String> map, long value) {
            if (!TextUtils.isEmpty(eventName) && map != null && analytics != null) {
                Bundle bundle = new Bundle();
                for (String key : map.keySet()) {
                    bundle.putString(key, map.get(key));
                }
                bundle.putLong("value", value);
                analytics.logEvent(eventName, bundle);
            }
        }


    }

    /**
     * The outer class calls into this class behind RegionConfig.isChinaCountry() checks, except
     * through the public reportEventWithCalcTime, which does not check the region itself.
     */
    private static class DebugTracker {
        private static boolean enabled = true;

        /**
         * Package-level wrapper over the private trackUserIdCall, used by reportUserId.
         */
        static void trackUserId(String userId) {
            trackUserIdCall(userId);
        }

        /**
         * Package-level wrapper over the private trackDebugEventCall, used by reportDebugEvent.
         */
        static void trackDebugEvent(String eventName) {
            trackDebugEventCall(eventName);
        }

        private static void trackActivityStart(Activity activity) {
        }

        private static void trackEvent(Context context, String event, HashMap<String, String> map) {
        }

        private static void trackUserIdCall(String userId) {
        }

        private static void trackActivityStop(Activity activity) {
        }

        private static void trackPageStart(String pageName) {
        }

        private static void trackPageEnd(String pageName) {
        }

        private static void trackEventWithDuration(Context context, String event, HashMap<String, String> map) {
        }

        private static void trackDebugEventCall(String name) {
        }

    }

    /**
     * Activity lifecycle hooks reach DebugTracker only when the region check passes; elsewhere the
     * call does nothing, and neither Firebase nor the upload manager is involved.
     */
    public static void reportActivityStart(final Activity activity) {
        if (RegionConfig.isChinaCountry()) DebugTracker.trackActivityStart(activity);
    }

    /** A page (fragment) shown; region-gated like reportActivityStart. */
    public static void onPageResume(String pageName) {
        if (RegionConfig.isChinaCountry()) DebugTracker.trackPageStart(pageName);
    }

    /** A page (fragment) hidden; region-gated like reportActivityStop. */
    public static void onPagePause(String pageName) {
        if (RegionConfig.isChinaCountry()) DebugTracker.trackPageEnd(pageName);
    }

    /**
     * Pairs with reportActivityStart under the same region gate.
     */
    public static void reportActivityStop(Activity activity) {
        if (RegionConfig.isChinaCountry()) DebugTracker.trackActivityStop(activity);
    }

    /**
     * Passes the id only to the region-gated debug path; setAnalyticsUserId is the separate
     * Firebase setter, so a caller that wants both must call both.
     */
    public static void reportUserId(String userId) {
        if (RegionConfig.isChinaCountry()) DebugTracker.trackUserId(userId);
    }

    /**
     * Sends a name-only debug event, region-gated, with no map and no Firebase or upload step.
     */
    public static void reportDebugEvent(String eventName) {
        if (RegionConfig.isChinaCountry()) DebugTracker.trackDebugEvent(eventName);
    }

    /**
     * Applies to Firebase in every region, unlike reportUserId.
     */
    public static void setAnalyticsUserId(String userId) {
        FirebaseReporter.setUserId(userId);
    }

    /**
     * Maps codes 1, 2 and 3 to fixed resolution labels. Zero and negatives fail the outer check,
     * and codes above 3 leave map null, so in those cases nothing is sent.
     */
    public static void reportHDSettingResult(Context context, int result) {
        if(result > 0) {
            HashMap<String, String> map = null;
            if (result == 1) {
                map = new HashMap<>();
                map.put("result", "720P@20fps");
            } else if (result == 2) {
                map = new HashMap<>();
                map.put("result", "1080P@20fps");
            } else if (result == 3) {
                map = new HashMap<>();
                map.put("result", "1080P@25fps");
            }
            if(map != null) reportEvent(context, "HDSettingResult", map);
        }
    }

    /**
     * Sends the number as decimal text, e.g. level 2 gives {result=2}; there is no range check.
     */
    public static void reportDistortionSettingResult(Context context, int level) {
        HashMap<String, String> map = new HashMap<>();
        String result = level + "";
        map.put("result", result);
        reportEvent(context, "H20_DistortionSettingResult", map);
    }

    /**
     * 设置移动侦测事件统计
     *
     * @param context
     * @param model
     * @param on
     */
    public static void reportMotionDetectSetting(Context context, String model, boolean on) {
        HashMap<String, String> result = new HashMap<String, String>();
        String modelName = getModelPrefix(model);
        // Strips the trailing underscore from the prefix, e.g. "H20_" becomes "H20"; when
        // getModelPrefix returns "default" (no underscore) the "H18" fallback is used instead.
        modelName = TextUtils.isEmpty(modelName) || "default".equals(modelName) ? "H18" : modelName.substring(0, modelName.length() - 1);
        // The model name becomes the key and on or off the value, e.g. model "h20" with on true
        // gives {H20=on}.
        result.put(modelName, on ? "on" : "off");
        reportEvent(context, "MotionDetectSetting", result);
    }

    /**
     * Builds one "updateResult" label from the model prefix and the outcome, e.g. model "h20" with
     * success gives "H20_success".
     */
    public static void reportCameraUpdateResult(Context context, boolean success, String model, int progress) {
        //        1、升级成功
        //        2、升级失败
        HashMap<String, String> result = new HashMap<String, String>();
        if (success) {
            result.put("updateResult", getModelPrefix(model) + "success");
        } else {
            String modelString = getModelPrefix(model) + "fail_";
            // On failure the progress is coarsened by toPercentBucket, e.g. model "h20" at
            // progress 65 gives "H20_fail_60%".
            String detail = toPercentBucket(progress);
            result.put("updateResult", modelString + detail);
        }
        reportEvent(context, "CameraUpdateResult", result);
    }


    /**
     * A null or empty event name sends nothing; otherwise the flag becomes "on" or "off" under
     * "result". The map is created before the check either way.
     */
    public static void reportStringBoolEvent(Context context, String event, boolean status) {
        HashMap<String, String> map = new HashMap<>();
        if (event != null && event.length() > 0) {
            String value = status ? "on" : "off";
            map.put("result", value);
            reportEvent(context, event, map);
        }
    }

    /**
     * ClickAd is added only when hasAd is true, so a splash without an ad reports just
     * {HasAd=false}.
     */
    public static void reportOpenSplash(Context context, boolean hasAd, boolean clickAd) {
        HashMap<String, String> map = new HashMap<>();
        map.put("HasAd", hasAd ? "true" : "false");
        if (hasAd) map.put("ClickAd", clickAd ? "true" : "false");
        reportEvent(context, "OpenSplash", map);
    }

    /**
     * Negative times are dropped; zero is still reported, as "0".
     */
    public static void reportSkipSplash(Context context, int leftTime) {
        if(leftTime < 0) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("LeftTime", leftTime + "");
        reportEvent(context, "SkipSplash", map);
    }

    /**
     * 相机打开页面打开成功与失败事件统计
     * @param context
     * @param result
     * @param model
     * @param way
     * @param uid
     */
    public static void reportCameraViewStatus(Context context, CameraViewEvent result, String model, String way, String uid) {
        HashMap<String, String> map = new HashMap<>();
        // A null result throws NullPointerException at this switch, as any Java switch on a null
        // enum does; the three labels are lowercase forms of the constants.
        switch (result) {
            case SUCCESS:
                map.put("result", "success");
                break;
            case ERROR_NOTCONNECT:
                map.put("result", "error_notconnect");
                break;
            case BAD_CLOSEWINDOE:
                map.put("result", "bad_closewindow");
                break;
            default:
                return;
        }
        // The first event is named per model, e.g. "H20_CameraView", and with upload off it goes
        // only to the region debug path and Firebase. It is sent before "way" is added, so it
        // carries only the result.
        reportEventFlagWithSuffix(context, false, getModelPrefix(model) + "CameraView", map, uid);

        // The same map instance is then extended with "way" and sent under the fixed
        // "CameraViewStatus" name, this time uploaded with uid as the suffix.
        map.put("way", way);
        reportEventFlagWithSuffix(context, true, "CameraViewStatus", map, uid);
    }

    /**
     * 校验bindkey结果统计
     *
     * @param context
     * @param checkEvent
     */
    public static void reportCheckBindResult(Context context, CheckBindKeyEventV2 checkEvent) {
        // Each constant maps to a label that starts with "checkbind_". The switch lists all eight
        // constants of CheckBindKeyEventV2, so no current constant reaches the default return.
        HashMap<String, String> map = new HashMap<>();
        switch (checkEvent) {
            case SUCCESS:
                map.put("result", "checkbind_success");
                break;
            case FAILED_SERVER_OTHER:
                map.put("result", "checkbind_failed_server_other");
                break;
            case FAILED_LOCAL_TIMEOUT:
                map.put("result", "checkbind_failed_local_timeout");
                break;
            case FAILED_SERVER_ERROR:
                map.put("result", "checkbind_failed_server_error");
                break;
            case FAILED_SERVER_BINDKEY_NOTFOUND:
                map.put("result", "checkbind_failed_server_bindkey_notfound");
                break;
            case FAILED_SERVER_BINDKEY_TIMEOUT:
                map.put("result", "checkbind_failed_server_bindkey_timeout");
                break;
            case WIFI_WRONG:
                map.put("result", "checkbind_wifi_wrong");
                break;
            case CLOSE_WINDOW:
                map.put("result", "checkbind_close_window");
                break;
            default:
                return;
        }
        reportEvent(context, "CheckBindResultV2", map);
    }


    /**
     * The constant chooses the event name while the map stays {result=success}.
     * CAMERA_LIST_ITEM_CLICK has no case and falls to default, so it sends nothing.
     */
    public static void reportClickEvent(Context context, ClickEvent event) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        switch (event) {
            case OPEN_CAMERA:
                reportEvent(context, "OpenCamera", map);
                break;
            case PANORAMA_CLICK_GUIDE:
                reportEvent(context, "PanoramaClickGuide", map);
                break;
            case PANORAMA_MESSAGE_VIEW:
                reportEvent(context, "PanoramaMessageView ", map);
                break;
            case PRINT_SCREEN:
                reportEvent(context, "PrintScreen", map);
                break;
            case RECORD:
                reportEvent(context, "Record", map);
                break;
            case UPGRADE:
                reportEvent(context, "Upgrade", map);
                break;
            case RENAME:
                reportEvent(context, "Rename", map);
                break;
            case ALERT_CLICK_CALENDAR:
                reportEvent(context, "AlertClickCalendar", map);
                break;
            case OFFLINE_DELETE:
                reportEvent(context, "OffLineDeleteButton", map);
                break;
            case WATCH_ALERT_VIDEO:
                reportEvent(context, "WatchAlertVideo", map);
                break;
            // The three buy-cloud entry points share the base name BuyCloudStorage and are
            // numbered 1 to 3 by the constant that was passed.
            case BIND_BUY_CLOUD:
                reportEvent(context, "BuyCloudStorage1", map);
                break;
            case CLOUD_INTRODUCTION_BUY_CLOUD:
                reportEvent(context, "BuyCloudStorage2", map);
                break;
            case CLOUD_MY_BUY_CLOUD:
                reportEvent(context, "BuyCloudStorage3", map);
                break;
            case BIND_SHARE_DEVICE:
                reportEvent(context, "ShareDevice", map);
                break;
            case ALERT_REPLAY:
                reportEvent(context, "Replay", map);
                break;
            case ALERT_AD_BAR:
                reportEvent(context, "AdBar", map);
                break;
            case CAMERA_LIST_MESSAGE:
                reportEvent(context, "MessageListPage", map);
                break;
            case CAMERA_LIST_SETTING:
                reportEvent(context, "SettingListPage", map);
                break;
            case CAMERA_LIST_CLOUD:
                reportEvent(context, "YICloudListPage", map);
                break;
            case CAMERA_LIST_SHARE:
                reportEvent(context, "ShareListPage", map);
                break;
            case CAMERA_LIST_NEW_COUPON_VIEW:
                reportEvent(context, "ViewNewCouponListPage", map);
                break;
            case CAMERA_LIST_NEW_COUPON_CLOSE:
                reportEvent(context, "CloseNewCouponListPage", map);
                break;
            case CAMERA_TYPE_SELECT_SCAN:
                reportEvent(context, "ScanDeviceModel", map);
                break;
            case PAGE_BIND_CLOUD:
                reportEvent(context, "PageBindCloud", map);
                break;
            case BIND_START_USE:
                reportEvent(context, "BindStartUse", map);
                break;
            case PAGE_CLOUD_INTRODUCTION:
                reportEvent(context, "PageCloudIntroductionH5", map);
                break;
            case PAGE_MY_CLOUD:
                reportEvent(context, "PageMyCloud", map);
                break;
            case PAGE_SPLASH:
                reportEvent(context, "PageSplash", map);
                break;
            case PAGE_HOME:
                reportEvent(context, "PageHome", map);
                break;
            case DISCOVER_CLOUD_PURCHASE_CLICK:
                reportEvent(context, "Discover_CloudPurchase_Click", map);
                break;
            case ActivateSuccessPage_Show:
                reportEvent(context, "ActivateSuccessPage_Show", map);
                break;
            case ActivateSuccessPage_BottomBtn_Click:
                reportEvent(context, "ActivateSuccessPage_BottomBtn_Click", map);
                break;
            case ActivateSuccessPage_PayFloat_Show:
                reportEvent(context, "ActivateSuccessPage_PayFloat_Show", map);
                break;
            case ActivateSuccessPage_PayFloatCloseBtn_Click:
                reportEvent(context, "ActivateSuccessPage_PayFloatCloseBtn_Click", map);
                break;
            case ActivateSuccessPage_PayImpede_show:
                reportEvent(context, "ActivateSuccessPage_PayImpede_show", map);
                break;
            case ActivateSuccessPage_PaySuccessBtn_Click:
                reportEvent(context, "ActivateSuccessPage_PaySuccessBtn_Click", map);
                break;
            case ExplainPage_Show:
                reportEvent(context, "ExplainPage_Show", map);
                break;
            default:
                return;
        }
    }

    public static void reportPayCloudSuccess(Context context, boolean success) {
        HashMap<String, String> map = new HashMap<>();
        String result;
        if (success)
            result = "Alipay";
        else
            result = "WeiXin";
        // The chosen label goes under "type", the same key reportCloudOrderPay uses.
        map.put("type", result);
        reportEvent(context, "PayCloudStorageSuccessCount", map);
    }

    /**
     * The three watch-cloud click methods differ only in event name; each sends {result=success}.
     */
    public static void reportWatchCloudBuyClick(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEvent(context, "WatchCloudStorageToBuyClickCount", map);
    }

    public static void reportWatchCloudBuyAgainClick(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEvent(context, "WatchCloudStorageToBuyAgainClickCount", map);
    }

    public static void reportWatchCloudActivateClick(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEvent(context, "WatchCloudStorageToActivateClickCount", map);
    }

    /**
     * State codes outside 0 to 5 send nothing. Size is optional: zero or negative omits the "size"
     * key, and otherwise it falls into one of three buckets, e.g. 10000000 is above 8388608 and at
     * most 16777216, so it becomes "16G".
     */
    public static void reportSdcardState(Context context, byte state, int size) {
        HashMap<String, String> map = new HashMap<>();
        switch (state) {
            case 0:
                map.put("tfstat", "state_good");
                break;
            case 1:
                map.put("tfstat", "speed_low");
                break;
            case 2:
                map.put("tfstat", "need_format");
                break;
            case 3:
                map.put("tfstat", "err_after_format");
                break;
            case 4:
                map.put("tfstat", "space_shortage");
                break;
            case 5:
                map.put("tfstat", "tf_not_found");
                break;
            default:
                return;
        }
        if (size > 0) {
            if (size <= 8388608) {
                map.put("size", "8G");
            } else if (size <= 16777216) {
                map.put("size", "16G");
            } else {
                map.put("size", "32G_plus");
            }
        }
        reportEvent(context, "CheckSdcardState", map);
    }

    /**
     * Both counts go out as calculated events with the same empty map, so Firebase receives only
     * the value, and negative counts are dropped by reportEventDurationFlag. When the two add up
     * to zero an extra DeviceCountNone event follows through reportYiEvent, which does not upload.
     */
    public static void reportDeviceCount(Context context, int ownCount, int otherCount) {
        HashMap<String, String> map = new HashMap<>();
        reportEventCalculated(context, "DeviceCountOwn", map, ownCount);
        reportEventCalculated(context, "DeviceCountOther", map, otherCount);
        if (ownCount + otherCount == 0) {
            reportYiEvent(context, YiEvent.DeviceCountNone);
        }
    }

    /**
     * Joins the three numbers with underscores into one "result" label and sends it through
     * reportYiEventWithMap, whose null default does not apply because the map is non-null.
     */
    public static void reportCloudBuyCouponInfo(Context context, int first, int second, int third) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", first + "_" + third + "_" + second);
        reportYiEventWithMap(context, YiEvent.CloudBuyCouponInfo, map);
    }

    /**
     * Non-positive times are dropped here, before reportEventDurationFlag's own negative check, so
     * zero is excluded too.
     */
    public static void reportBindNotHeardTime(Context context, long time) {
        if (time <= 0) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEventCalculated(context, "BindNotHeardTime", map, time);
    }

    /**
     * Same rule as reportBindNotHeardTime: zero and negatives are dropped before the calculated
     * path.
     */
    public static void reportBindCloseWindowTime(Context context, long time) {
        if (time <= 0) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEventCalculated(context, "BindCloseWindowTime", map, time);
    }

    /**
     * Only negatives are dropped, so a zero time is still reported, unlike reportBindNotHeardTime.
     */
    public static void reportRegisterTime(Context context, long time) {
        if (time < 0) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEventCalculated(context, "syvolinRegisterTime", map, time);
    }

    /** How long (ms) the app stayed in the foreground before going to the background. */
    public static void reportAppStayDuration(Context context, long duration) {
        // There is no guard here; a negative duration is dropped later by reportEventDurationFlag.
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEventCalculated(context, "AppStayDuration", map, duration);
    }

    /**
     * Both CallMode constants set a "mode" entry, and the event is sent after the switch in every
     * case.
     */
    public static void reportWatchPageCallMode(Context context, CallMode mode) {
        HashMap<String, String> map = new HashMap<>();
        switch (mode) {
            case TALKBACK:
                map.put("mode", "talkback");
                break;
            case PHONE:
                map.put("mode", "phone");
                break;
            default:
                break;
        }
        reportEvent(context, "WatchPageCallMode", map);
    }

    /**
     * Two fixed labels under "result"; reportWatchPageCallMode reports a similar choice under the
     * "mode" key instead.
     */
    public static void reportCallMode(Context context, boolean handsFree) {
        HashMap<String, String> map = new HashMap<>();
        if (handsFree) {
            map.put("result", "Hand-freeMode");
        } else {
            map.put("result", "IntercomMode");
        }
        reportEvent(context, "CallMode", map);
    }

    /**
     * Both DeviceCardState constants set "state"; the event name is fixed.
     */
    public static void reportDeviceCardClick(Context context, DeviceCardState state) {
        HashMap<String, String> map = new HashMap<>();
        switch (state) {
            case ONLINE:
                map.put("state", "online");
                break;
            case OFFLINE:
                map.put("state", "offline");
                break;
            default:
                break;
        }
        reportEvent(context, "DeviceCardClickCount", map);
    }

    /**
     * Only 2 and 1 set a state. Any other value leaves the map empty, so logMapEvent skips
     * Firebase while reportEvent still uploads an event with no parameters.
     */
    public static void reportDeviceCardWatchCloud(Context context, int cloudState) {
        HashMap<String, String> map = new HashMap<>();
        switch (cloudState) {
            case TYPE_TWO:
                map.put("state", "using");
                break;
            case TYPE_ONE:
                map.put("state", "expiredUsing");
                break;
        }
        reportEvent(context, "DeviceCardWatchCloudStorageClickCount", map);
    }

    public static void reportDeviceCardBuyOrActivate(Context context, boolean isBuy) {
        HashMap<String, String> map = new HashMap<>();
        if (isBuy) {
            map.put("state", "buy");
        } else {
            map.put("state", "activate");
        }
        reportEvent(context, "DeviceCardBuyOrActivateCloudStorageClickCount", map);
    }

    /**
     * Each of the three constants maps to a capitalized label under "result".
     */
    public static void reportDownloadAlertVideo(Context context, DownloadAlertVideoEvent result) {
        HashMap<String, String> map = new HashMap<>();
        switch (result) {
            case SUCCESS:
                map.put("result", "Success");
                break;
            case FAILURE:
                map.put("result", "Failure");
                break;
            case SUCCESS_AFTER_FAILURE:
                map.put("result", "SuccessAfterFailure");
                break;
            default:
                return;
        }
        reportEvent(context, "DownloadAlertVideo", map);
    }

    /**
     * Both entry sources report to ShowAlertSetting; no current constant reaches the default
     * return.
     */
    public static void reportAlertSettingEntry(Context context, EntryAlertEvent event) {
        HashMap<String, String> map = new HashMap<>();
        switch (event) {
            case FROM_PUSH:
                map.put("result", "FromPush");
                break;
            case FROM_ALERT:
                map.put("result", "FromAlert");
                break;
            default:
                return;
        }
        reportEvent(context, "ShowAlertSetting", map);
    }

    /**
     * There is no default branch; each of the three constants sets a label, and the event is sent
     * after the switch.
     */
    public static void reportPanoramaListEntry(Context context, EntryPanoramaEvent event) {
        HashMap<String, String> map = new HashMap<>();
        switch (event) {
            case FROM_PUSH:
                map.put("result", "FromPush");
                break;
            case FROM_ALERT:
                map.put("result", "FromAlert");
                break;
            case FROM_PLAYER_ACTIVITY:
                map.put("result", "FromPlayerActivity");
                break;
        }
        reportEvent(context, "ShowPanoramaList", map);
    }

    /**
     * Maps each of the nine constants to its own label, e.g. REGION reports as "changeRegion", and
     * always sends InternationalLogin.
     */
    public static void reportInternationalLogin(Context context, InternationalLoginEvent event) {
        HashMap<String, String> map = new HashMap<>();
        switch (event) {
            case SYVOLIN:
                map.put("result", "syvolin");
                break;
            case XIAOMI:
                map.put("result", "xiaomi");
                break;
            case FACEBOOK:
                map.put("result", "facebook");
                break;
            case KAKAO:
                map.put("result", "kakao");
                break;
            case REGION:
                map.put("result", "changeRegion");
                break;
            case REGISTER:
                map.put("result", "register");
                break;
            case FORGOT_PASSWORD:
                map.put("result", "forgotPassword");
                break;
            case INCORRECT_PASSWORD_FORMAT:
                map.put("result", "IncorrectPasswordFormat");
                break;
            case SYVOLIN_LOGIN_BACK:
                map.put("result", "syvolinLoginBack");
                break;
        }
        reportEvent(context, "InternationalLogin", map);
    }

    /**
     * Marked deprecated; when called it still reports one of three labels, and the default return
     * covers no current constant.
     */
    @Deprecated
    public static void reportMainAvailableBind(Context context, MainBindEvent event) {
        HashMap<String, String> map = new HashMap<>();
        switch (event) {
            case SUCCESS:
                map.put("result", "success");
                break;
            case ERROR_BIND:
                map.put("result", "error_bind");
                break;
            case ERROR_LOCAL_PING:
                map.put("result", "error_local_ping");
                break;
            default:
                return;
        }
        reportEvent(context, "MainAvailableBind", map);
    }

    /**
     * Tab clicks report the fragment label as a plain uploaded event; reportMainTabResidence
     * reports time on the same tabs through the calculated path.
     */
    public static void reportMainTabClick(Context context, MainTabClickEvent event) {
        HashMap<String, String> map = new HashMap<>();
        switch (event) {
            case CAMERA_LIST_FRAGMENT:
                map.put("result", "CameraListFragment");
                break;
            case ALERT_FRAGMENT:
                map.put("result", "AlertFragment");
                break;
            case CLOUD_FRAGMENT:
                map.put("result", "CloudFragment");
                break;
            case USER_FRAGMENT:
                map.put("result", "UserFragment");
                break;
        }
        reportEvent(context, "MainTabClick", map);
    }

    /**
     * A calculated event: value travels as the duration while the tab label is the only map entry,
     * and a negative value is dropped downstream.
     */
    public static void reportMainTabResidence(Context context, MainTabClickEvent event, long value) {
        HashMap<String, String> map = new HashMap<>();
        switch (event) {
            case CAMERA_LIST_FRAGMENT:
                map.put("result", "CameraListFragment");
                break;
            case ALERT_FRAGMENT:
                map.put("result", "AlertFragment");
                break;
            case CLOUD_FRAGMENT:
                map.put("result", "AlbumFragment");
                break;
            case USER_FRAGMENT:
                map.put("result", "UserFragment");
                break;
        }
        reportEventCalculated(context, "MainTabResidenceTime", map, value);
    }

    /**
     * Each of the six operations has its own capitalized label; the event name is fixed.
     */
    public static void reportPanoramaMessageOperation(Context context, PanoramaMessageOperationEvent event) {
        HashMap<String, String> map = new HashMap<>();
        switch (event) {
            case BACK:
                map.put("result", "Back");
                break;
            case SAVE:
                map.put("result", "Save");
                break;
            case SHARE:
                map.put("result", "Share");
                break;
            case WATCH_BACK:
                map.put("result", "WatchBack");
                break;
            case ZOOM:
                map.put("result", "Zoom");
                break;
            case DELETE:
                map.put("result", "Delete");
                break;
        }
        reportEvent(context, "PanoramaMessageOperation", map);
    }

    /**
     * Each constant maps to a camel-case form of its own name, e.g. PASSWORD_EYE_LOGIN to
     * "passwordEyeLogin".
     */
    public static void reportPasswordEyeClick(Context context, PasswordEyeClickEvent event) {
        HashMap<String, String> map = new HashMap<>();
        switch (event) {
            case PASSWORD_EYE_LOGIN:
                map.put("result", "passwordEyeLogin");
                break;
            case PASSWORD_EYE_REGISTER:
                map.put("result", "passwordEyeRegister");
                break;
            case PASSWORD_EYE_RESET:
                map.put("result", "passwordEyeReset");
                break;
            case PASSWORD_EYE_UPDATE:
                map.put("result", "passwordEyeUpdate");
                break;
            case PASSWORD_EYE_CONFIG_WIFI:
                map.put("result", "passwordEyeConfigWifi");
                break;
        }
        reportEvent(context, "PasswordEyeClick", map);
    }

    /**
     * The payment label goes under "type", matching the key used by reportPayCloudSuccess and
     * onPayEvent.
     */
    public static void reportCloudOrderPay(Context context, PaymentType type) {
        HashMap<String, String> map = new HashMap<>();
        switch (type) {
            case WEIXIN:
                map.put("type", "WeiXin");
                break;
            case ALIPAY:
                map.put("type", "Alipay");
                break;
        }
        reportEvent(context, "CloudOrderConfirmPay", map);
    }

    /**
     * Here the constant picks the event name, and the map is the same {result=success} for each of
     * the three.
     */
    public static void reportShareClick(Context context, ShareClickEvent event) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        switch (event) {
            case SHARE:
                reportEvent(context, "DeviceShareClick", map);
                break;
            case CANCLE_SHARE:
                reportEvent(context, "CancelShareClick", map);
                break;
            case INVITED:
                reportEvent(context, "Invited", map);
                break;
        }
    }

    /**
     * All six constants, SUCCESS included, report under the ShareFailureEvent name with their own
     * label.
     */
    public static void reportShareFailure(Context context, ShareDeviceEvent event) {
        HashMap<String, String> map = new HashMap<>();
        switch (event) {
            case SUCCESS:
                map.put("result", "success");
                break;
            case TOKEN_EXPIRED:
                map.put("result", "TokenExpired");
                break;
            case EXCEED_MAX_COUNT:
                map.put("result", "ExceedMaxCount");
                break;
            case DEVICE_EXISTED:
                map.put("result", "DeviceExisted");
                break;
            case SHARED_TO_SELF:
                map.put("result", "SharedToSelf");
                break;
            case QRCODE_INVALID:
                map.put("result", "QRCodeInvalid");
                break;
        }
        reportEvent(context, "ShareFailureEvent", map);
    }

    /**
     * Uses the YiEvent's value as the event name and sends with upload off, so only the region
     * debug path and Firebase see it; reportYiEventWithMap and reportYiEventDuration do upload.
     */
    public static void reportYiEvent(Context context, YiEvent event) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEventWithFlag(context, false, event.getValue(), map);
    }

    /**
     * Calculated form of reportYiEvent: it uploads, and a negative duration is dropped by
     * reportEventDurationFlag.
     */
    public static void reportYiEventDuration(Context context, YiEvent event, long duration) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEventCalculated(context, event.getValue(), map, duration);
    }

    /**
     * A null map is replaced with {result=success}; a non-null map from the caller is passed on as
     * is, even if it is empty.
     */
    public static void reportYiEventDurationWithMap(Context context, YiEvent event, long duration, HashMap<String, String> map) {
        if (map == null) {
            map = new HashMap<>();
            map.put("result", "success");
        }
        reportEventCalculated(context, event.getValue(), map, duration);
    }

    /**
     * Same null default as reportYiEventDurationWithMap, then the plain uploaded path with no
     * value.
     */
    public static void reportYiEventWithMap(Context context, YiEvent event, HashMap<String, String> map) {
        if (map == null) {
            map = new HashMap<>();
            map.put("result", "success");
        }
        reportEvent(context, event.getValue(), map);
    }

    /**
     * The new hour choice goes under the lowercase key "changeto" as given, with no check.
     */
    public static void reportThumbnailListHourChange(Context context, String changeTo) {
        HashMap<String, String> map = new HashMap<>();
        map.put("changeto", changeTo);
        reportEvent(context, YiEvent.ThumbnailListHourchangeClick.getValue(), map);
    }

    /**
     * DNS diagnostics go only to Firebase, in every region, and never to the upload manager or the
     * debug path.
     */
    public static void reportCustomDnsResolveStart(String host) {
        HashMap<String, String> map = new HashMap<>();
        map.put("hostname", host);
        FirebaseReporter.logMapEvent("CustomDnsResolveStart", map);
    }

    /**
     * The "result" entry repeats host and server with the addresses in one formatted line, e.g.
     * host a, server b and addresses c give "host: a, dnsServer:b, addresses:c".
     */
    public static void reportCustomDnsResolveSuccess(String host, String dnsServer, String addresses) {
        HashMap<String, String> map = new HashMap<>();
        map.put("hostname", host);
        map.put("dnsServer", dnsServer);
        map.put("result", String.format("host: %s, dnsServer:%s, addresses:%s", host, dnsServer, addresses));
        FirebaseReporter.logMapEvent("CustomDnsResolve", map);
    }

    /**
     * Appends each address's toString followed by a semicolon; a null or empty list becomes
     * "UnknownHost". It shares the CustomDnsResolve event name with reportCustomDnsResolveSuccess.
     */
    public static void reportCustomDnsResolve(String host, String dnsServer, List<InetAddress> addressList) {
        StringBuilder sb = new StringBuilder();
        if (addressList != null && !addressList.isEmpty()) {
            for (InetAddress inetAddress : addressList) {
                sb.append(inetAddress.toString());
                sb.append(";");
            }
        } else {
            sb.append("UnknownHost");
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("hostname", host);
        map.put("dnsServer", dnsServer);
        map.put("result", String.format("host: %s, dnsServer:%s, addresses:%s", host, dnsServer, sb.toString()));
        FirebaseReporter.logMapEvent("CustomDnsResolve", map);
    }

    /**
     * Reported under its own CustomDnsResolveError name, with the error text in place of the
     * addresses.
     */
    public static void reportCustomDnsResolveError(String host, String dnsServer, String error) {
        HashMap<String, String> map = new HashMap<>();
        map.put("hostname", host);
        map.put("dnsServer", dnsServer);
        map.put("result", String.format("host: %s, dnsServer:%s, err:%s", host, dnsServer, error));
        FirebaseReporter.logMapEvent("CustomDnsResolveError", map);
    }

    public static void reportOkHttpFailure(String url, String method, String errorMessage) {
        // 只上报约10%的失败
        int x = new Random().nextInt(1000);
        // nextInt(1000) yields 0 to 999 and only 0 to 99 pass, which is 100 of 1000 outcomes. A
        // new Random is created for each call.
        if (x < 100) {
            HashMap<String, String> map = new HashMap<>();
            map.put("url", url);
            map.put("method", method);
            map.put("errorMessage", String.format("url: %s, method:%s, error:%s", url, method, errorMessage));
            // Sent to Firebase only; there is no region path or upload.
            FirebaseReporter.logMapEvent("OKHttpFailure", map);
        }
    }

    /**
     * The country string is sent unchanged under "result".
     */
    public static void reportLoginDistrict(Context context, String country) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", country);
        reportEvent(context, "LoginDistrict", map);
    }

    /**
     * Builds one label from its parts, e.g. eventName "p2p", model "h20" and result "ok" give
     * "p2p_mode_H20_ok"; it is sent with upload off.
     */
    public static void reportConnectMode(Context context, String eventName, String model, String result) {
        HashMap<String, String> map = new HashMap<>();
        String modelString = getModelPrefix(model);
        map.put("result", eventName + "_mode_" + modelString + result);
        reportEventWithFlag(context, false, "ConnectModeV3", map);
    }

    /**
     * The map is built first, but nothing is sent when the event name, the parameter named result,
     * is null or empty; the int flag goes as decimal text.
     */
    public static void reportEventResultInt(Context context, String result, int flag) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", String.valueOf(flag));
        if (result != null && result.length() > 0) reportEvent(context, result, map);
    }

    /**
     * Same check as reportEventResultInt, with the flag string passed unchanged, null included.
     */
    public static void reportEventResult(Context context, String result, String flag) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", flag);
        if (result != null && result.length() > 0) reportEvent(context, result, map);
    }

    /**
     * 统计相机预览时长，时长小于等于0时不上报
     *
     * @param context
     * @param model
     * @param duration
     */
    public static void reportCameraWatchDuration(Context context, String model, long duration) {
        if (duration <= 0) return;
        HashMap<String, String> map = new HashMap<>();
        // The model label is the plain name such as "H20", not the prefixed form, and unknown
        // models give "default".
        map.put("model", getModelName(model));
        reportEventCalculated(context, "CameraWatchDuration", map, duration);
    }


    /**
     * 上报生成条码失败的原因，用户信息，使用的型号
     *
     * @param context
     * @param result
     */
    public static void reportBarCodeGenerateFail(Context context, String userId, String result) {
        // FirmwareUtil.productKey is read at call time as the bindModel entry, next to the
        // caller's user id and error text.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("errorInfo", result);
        map.put("bindModel", FirmwareUtil.productKey);
        reportEvent(context, "BarCodeGenerateFail", map);
    }

    /**
     * The map is created first; a null or empty name sends nothing, and the result value is not
     * checked.
     */
    public static void reportEventResultDuration(Context context, String name, String result, long duration) {
        HashMap<String, String> map = new HashMap<>();
        if (name != null && name.length() > 0) {
            map.put("result", result);
            reportEventCalculated(context, name, map, duration);
        }
    }

    /**
     * Drops negatives, sends a duration copy to the debug path in the China region, then always
     * calls the upload manager. Unlike reportEventDurationFlag there is no Firebase step.
     */
    public static void reportEventWithDuration(Context context, String eventId, HashMap<String, String> label, long value) {
        if (value < 0) return;
        if (RegionConfig.isChinaCountry()) reportEventWithCalcTime(context, eventId, label, value);
        EventReporter.sendCalculateEvent(context, eventId, label, value);
    }

    /**
     * Reaches the debug path in the China region and the upload manager with an empty suffix;
     * Firebase is not called.
     */
    public static void reportEventNoDuration(Context context, String eventId, HashMap<String, String> label) {
        if (RegionConfig.isChinaCountry()) DebugTracker.trackEvent(context, eventId, label);
        EventReporter.sendEvent(context, eventId, label, "");
    }

    public static void reportCameraViewConnectTime(Context context, long value, String uid, String result) {
        //值为非正值抛弃 值大于15s抛弃
        if (value <= 0 || value > 15000) return;
        // Only values from 1 to 15000 get here, e.g. 15000 is kept while 15001 and 0 are dropped.
        // The "way" key carries the result parameter and "model" holds the plain model name.
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        map.put("way", result);
        map.put("model", getModelName(uid));
        reportEventCalculated(context, "CameraViewConnectTime", map, value);
    }

    /**
     * Central calculated-event dispatcher: a negative value stops it before any sink, so none of
     * the three sees it. In the China region reportEventWithCalcTime receives a copy with the
     * value added, Firebase always gets the map plus a long "value", and the upload manager is
     * called only when upload is true.
     */
    public static void reportEventDurationFlag(Context context, boolean upload, String eventId, HashMap<String, String> label, long value) {
        if (value < 0) return;
        if (RegionConfig.isChinaCountry()) reportEventWithCalcTime(context, eventId, label, value);
        FirebaseReporter.logMapEventWithValue(eventId, label, value);
        if (upload) EventReporter.sendCalculateEvent(context, eventId, label, value);
    }

    /**
     * 上报条码绑定结果
     *
     * @param context
     * @param result
     */
    public static void reportBarcodeBindResult(Context context, BarcodeBindEvent result) {
        // All six constants are listed, and each label is the constant's name in lowercase, e.g.
        // FAIL_SCAN_CODE gives "fail_scan_code".
        HashMap<String, String> map = new HashMap<>();
        String event = "BarCodeBindResult";
        switch (result) {
            case FAIL_BARCODE_EXPIRE:
                map.put("result", "fail_barcode_expire");
                break;
            case FAIL_CHECK_BINDKEY:
                map.put("result", "fail_check_bindkey");
                break;
            case FAIL_GENCODE:
                map.put("result", "fail_gencode");
                break;
            case FAIL_GET_BINDKEY:
                map.put("result", "fail_get_bindkey");
                break;
            case FAIL_SCAN_CODE:
                map.put("result", "fail_scan_code");
                break;
            case SUCCESS:
                map.put("result", "success");
                break;
            default:
                return;
        }
        reportEvent(context, event, map);
    }

    public static void reportBindQRScanTime(Context mContext, long time) {
        //值为非正值抛弃
        if (time <= 0) return;
        // The map takes the current user's account from UserManager and FirmwareUtil.productKey at
        // call time, so both reflect the state when the report runs.
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        //        添加userid和设备信息
        map.put("userId", UserManager.getInstance().getUser().getUserAccount());
        map.put("bindModel", FirmwareUtil.productKey);
        AntsLog.D("--统计的点击下一步的时间---" + time);
        reportEventCalculated(mContext, "PageBindQRCodeScanTime", map, time);
    }

    /**
     * Each argument goes in under its own key, together with productKey. The whole map is also
     * written to the debug log before sending.
     */
    public static void reportBindGetBindKeyFail(Context context, String code, String userAccount, String errInfo) {
        HashMap<String, String> map = new HashMap<>();
        map.put("code", code);
        map.put("userId", userAccount);
        map.put("errorInfo", errInfo);
        map.put("bindModel", FirmwareUtil.productKey);
        AntsLog.D("--统计的bindkey信息---" + map.toString());
        reportEvent(context, "BindGetBindKeyFail", map);
    }

    /**
     * Same shape as reportBindGetBindKeyFail with bindKey and isSyncTimeSuccess added; every value
     * is passed as text.
     */
    public static void reportBindCheckBindKeyFail(Context context, String code, String userAccount, String bindKey, String errInfo, String isSyncTimeSuccess) {
        HashMap<String, String> map = new HashMap<>();
        map.put("code", code);
        map.put("userId", userAccount);
        map.put("bindKey", bindKey);
        map.put("errorInfo", errInfo);
        map.put("bindModel", FirmwareUtil.productKey);
        map.put("isSyncTimeSuccess", isSyncTimeSuccess);
        AntsLog.D("--统计的checkbindkey信息---" + map.toString());
        reportEvent(context, "BindCheckBindKeyFail", map);
    }

    /**
     * P2P网络库连接失败时错误码统计
     */
    public static void reportP2PConnectError(Context context, String bindModel, String errorCode, String errorInfo, String uid) {
        // Error code and info are joined with a colon, and the event name takes the model prefix,
        // e.g. "H20_P2PConnectErrorV4". With upload off, only the region debug path and Firebase
        // see it.
        HashMap<String, String> map = new HashMap<>();
        map.put("error", errorCode + ":" + errorInfo);
        reportEventFlagWithSuffix(context, false, getModelPrefix(bindModel) + "P2PConnectErrorV4", map, uid);
    }

    public static void reportBarCodeWifiInfo(Context context, String ssid, String pwdLength, String specialCharacter, String realRssi, String bssid, String frequency, String authAlgorithms, String hasProxy) {
        // Each network detail arrives as a string and is stored unchanged; the user account and
        // productKey are added at call time.
        HashMap<String, String> map = new HashMap<>();
        map.put("ssid", ssid);
        map.put("pwdLength", pwdLength);
        map.put("specialCharacter", specialCharacter);
        map.put("rssi", realRssi);
        map.put("bssid", bssid);
        map.put("frequency", frequency);
        map.put("authAlgorithms", authAlgorithms);
        map.put("hasProxy", hasProxy);
        map.put("userId", UserManager.getInstance().getUser().getUserAccount());
        map.put("bindModel", FirmwareUtil.productKey);
        AntsLog.D("--统计的wifi信息---" + map.toString());
        reportEvent(context, "BarCodeWiFiInfo", map);
    }

    /**
     * Same shape as reportP2PConnectError: a colon-joined error, a model-prefixed name, upload off
     * and an empty suffix.
     */
    public static void reportReceivePasswordError(Context context, String bindModel, String errorInfo, String errorMsg) {
        HashMap<String, String> map = new HashMap<>();
        map.put("error", errorInfo + ":" + errorMsg);
        String modelString = getModelPrefix(bindModel);
        String eventID = modelString + "ReceivePasswordError";
        reportEventWithFlag(context, false, eventID, map);
    }

    public static void reportBuyCloudPayNow(Context context, int combo, int type) {
        HashMap<String, String> map = new HashMap<>();
        // Formats with the default locale, e.g. combo 3 and type 1 give "3_1".
        map.put("ComboType", String.format(Locale.getDefault(), "%d_%d", combo, type));
        reportEvent(context, "BuyCloudServicePayNow", map);
    }

    /**
     * This and the pay-now timer below send {result=success} with the duration through the
     * calculated path, where negatives are dropped.
     */
    public static void reportBuyCloudServiceTime(Context context, long duration) {
        HashMap<String, String> params = new HashMap<>();
        params.put("result", "success");
        reportEventCalculated(context, "PageBuyCloudService", params, duration);
    }

    public static void reportBuyCloudPayNowTime(Context context, long duration) {
        HashMap<String, String> params = new HashMap<>();
        params.put("result", "success");
        reportEventCalculated(context, "BuyCloudServicePayNowTime", params, duration);
    }

    /**
     * The deviceId parameter is resolved through getModelPrefix, so only values equal to one of
     * getModelName's model strings get a model prefix. With upload off, the event reaches only the
     * region path and Firebase.
     */
    public static void reportDeleteDevice(Context context, String deviceId, boolean offline) {
        HashMap<String, String> map = new HashMap<>();
        if (offline) {
            map.put("from", "OfflineDialog");
        } else {
            map.put("from", "other");
        }
        String modelString = getModelPrefix(deviceId);
        reportEventWithFlag(context, false, modelString + "DeleteDevice", map);
    }

    /**
     * These subscription page timers send {result=success} with the value through
     * reportEventCalculated; none checks the value itself, so negatives are dropped only there.
     */
    public static void reportSecondPageTime(Context context, long value) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");

        reportEventCalculated(context, "CloudSubscriptionStatusSecondPageTime", map, value);
    }

    public static void reportSubscribeNowTime(Context context, long value) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");

        reportEventCalculated(context, "CloudSubscriptionStatusPagSubscribeNowTime", map, value);
    }

    public static void reportCloudOrderConfirmPage(Context context, long value) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");

        reportEventCalculated(context, "PageCloudOrderConfirm", map, value);
    }

    public static void reportCloudProductSubscribeManager(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");

        reportEvent(context, "CloudProductPageClickSubscribeManager", map);
    }

    /**
     * Sends straight to the upload manager under the fixed name "Notification_", bypassing
     * Firebase and the region path; extras are passed as given, with no null default.
     */
    public static void reportNotification(final Context context, HashMap<String, String> extras) {
        final String NOTIFICATION_KEY = "Notification_";
        EventReporter.sendEvent(context, NOTIFICATION_KEY, extras, "");
    }

    /**
     * Uses a capitalized "Success" label, while most neighbouring methods send lowercase
     * "success".
     */
    public static void reportWatchGuideVideo(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "Success");
        reportEvent(context, "WatchGuideVideo", map);
    }

    public static void reportCruiseFreeTrialOk(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEvent(context, "CloudSubscriptionStatusPageFreeTrialOkClickCount", map);
    }

    /**
     * Another subscription timer through the calculated path, with negatives dropped there.
     */
    public static void reportSubscriptionContinueTime(Context context, long value) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEventCalculated(context, "CloudSubscriptionStatusPageContinueTime", map, value);
    }

    public static void reportChargeCard(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEvent(context, "CloudSubscriptionStatusPageChargeCard", map);
    }

    public static void reportChargeCardActivateSuccess(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEvent(context, "CloudSubscriptionStatusPageChargeCardActivateSuccess", map);
    }

    /**
     * The boolean picks between two fixed labels, Go and Later.
     */
    public static void reportChargeCardManageDevice(Context context, boolean manage) {
        HashMap<String, String> map = new HashMap<>();
        if (manage)
            map.put("result", "Go");
        else
            map.put("result", "Later");
        reportEvent(context, "CloudSubscriptionStatusPageChargeCardManagerDevice", map);
    }

    /**
     * The boolean becomes the capitalized text True or False, not the on/off form of
     * reportStringBoolEvent.
     */
    public static void reportChargeCardConfirm(Context context, boolean confirm) {
        HashMap<String, String> map = new HashMap<>();
        if (confirm)
            map.put("result", "True");
        else
            map.put("result", "False");
        reportEvent(context, "CloudSubscriptionStatusPageChargeCardConfirm", map);
    }

    /**
     * 充值卡激活失败时的查看统计
     *
     * @param context
     * @param vaildState 0:已使用，1：已过期，2：失败
     */
    public static void reportChargeCardCheck(Context context, int vaildState) {
        // Values other than 0, 1 and 2 leave the map empty. The event is then still uploaded with
        // no parameters, while Firebase skips it.
        HashMap<String, String> map = new HashMap<>();
        switch (vaildState) {
            case TYPE_TWO:
                map.put("result", "Failure");
                break;
            case TYPE_ONE:
                map.put("result", "Expired");
                break;
            case 0:
                map.put("result", "Used");
                break;
            default:
                break;
        }
        reportEvent(context, "CloudSubscriptionStatusPageChargeCardCheckFailure", map);
    }

    /**
     * The result string is sent unchanged, so the caller decides the label.
     */
    public static void reportSubscribeNowResult(Context context, String result) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", result);
        reportEvent(context, "CloudSubscriptionStatusPagSubscribeNow", map);
    }

    public static void reportConfirmSubscribe(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEvent(context, "CloudSubscriptionStatusPageConfirmSubscribe", map);
    }

    /**
     * Subscription page time through the calculated path, with negatives dropped there.
     */
    public static void reportSubscriptionPageTime(Context context, long value) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEventCalculated(context, "CloudSubscriptionStatusPageTime", map, value);
    }

    /**
     * @param context
     * @param succ    是否订阅成功
     */
    public static void reportCloudSubscribeResult(Context context, boolean succ) {
        // The two outcomes use capitalized labels Success and Failure.
        HashMap<String, String> map = new HashMap<>();
        if (succ) {
            map.put("result", "Success");
        } else {
            map.put("result", "Failure");
        }
        reportEvent(context, "CloudSubscribeResult", map);
    }

    /**
     * Both PayPal timers send {result=success} with the duration, for success and failure alike;
     * the event name carries the outcome.
     */
    public static void reportPaypalSubscribeSuccessTime(Context context, long value) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEventCalculated(context, "PaypalSubscribeSuccessTime", map, value);
    }

    public static void reportPaypalSubscribeFailureTime(Context context, long value) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEventCalculated(context, "PaypalSubscribeFailureTime", map, value);
    }

    public static void reportClickSubscribeManager(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEvent(context, "ClickSubscribeManager", map);
    }

    /**
     * The boolean picks subscription or cancel under "result".
     */
    public static void reportRecommendSevenCloudStorage(Context context, boolean subscribe) {
        HashMap<String, String> map = new HashMap<>();
        if (subscribe) {
            map.put("result", "subscription");
        } else {
            map.put("result", "cancel");
        }
        reportEvent(context, "RecommendSevenCloudStorage", map);
    }

    public static void reportClickCloudIntroduce(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEvent(context, "ClickCloudIntroduce", map);
    }

    public static void reportClickCloudIntroduceContainer(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEvent(context, "ClickCloudIntroduceContainer", map);
    }

    public static void reportMyGroupShow(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "Success");
        reportEvent(context, "MyGroupShow", map);
    }

    public static void reportMyGroupClick(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "Success");
        reportEvent(context, "MyGroupClick", map);
    }

    public static void reportGiftPackShowPage(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEvent(context, "GiftPackShowPage", map);
    }

    /**
     * The two choices are reported under GiftPackShowCount, not the GiftPackShowPage name used for
     * the page itself.
     */
    public static void reportGiftPackConfirm(Context context, boolean confirm) {
        HashMap<String, String> map = new HashMap<>();
        if(confirm) {
            map.put("result", "Confirm");
        } else {
            map.put("result", "Cancel");
        }
        reportEvent(context, "GiftPackShowCount", map);
    }

    public static void reportChargeCardBuyPage(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEvent(context, "CloudBuyPageChargeCard", map);
    }

    /**
     * Type and SKU id are passed through unchanged under "type" and "skuid".
     */
    public static void reportPayImpedeBtnClick(Context context, String type, String skuId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("skuid", skuId);
        reportEvent(context, "ActivateSuccessPage_PayImpedeBtn_Click", map);
    }

    public static void reportExplainPageSelect(Context context, String type, String skuId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("skuid", skuId);
        reportEvent(context, "ExplainPage_select_Show", map);
    }

    /**
     * Appends the page name to "PageOpen_", e.g. "Settings" gives "PageOpen_Settings", and uploads
     * directly without Firebase or the region path.
     */
    public static void reportPageOpen(Context context, String event) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        final String PAGE_OPEN = "PageOpen_";
        EventReporter.sendEvent(context, PAGE_OPEN + event, map, "");
    }

    /**
     * The uid becomes part of the event name, e.g. uid "abc" gives "TNP_UDP_TEST_abc", with
     * request and result joined by an underscore.
     */
    public static void reportTnpUdpTest(Context context, String uid, String request, String result) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", request + "_" + result);
        final String TNP_UDP_TEST = "TNP_UDP_TEST_";
        reportEvent(context, TNP_UDP_TEST + uid, map);
    }

    public static void reportSubscribeSuccessManager(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");

        reportEvent(context, "SubscribeSuccessPageClickSubscribeManager", map);
    }

    public static void reportSubscribeSuccessBack(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");

        reportEvent(context, "SubscribeSuccessPageClickBack", map);
    }

    /**
     * Concatenates the model prefix and a mode word, e.g. model "h20" with allDay true gives
     * "H20_Allday".
     */
    public static void reportCruiseTimeState(Context context, boolean allDay, String model) {
        HashMap<String, String> map = new HashMap<>();

        StringBuffer sb = new StringBuffer();
        String modelName = getModelPrefix(model);
        sb.append(modelName);
        if (allDay) sb.append("Allday");
        else sb.append("Customize");
        map.put("result", sb.toString());

        reportEvent(context, "DomeCameraCruiseTimeState", map);
    }

    /**
     * Same layout as reportCruiseTimeState, with BookMark or 360 after the prefix.
     */
    public static void reportCruiseState(Context context, boolean bookmarkCruise, String model) {
        HashMap<String, String> map = new HashMap<>();

        StringBuffer sb = new StringBuffer();
        String modelName = getModelPrefix(model);
        sb.append(modelName);
        if (bookmarkCruise) sb.append("BookMark");
        else sb.append("360");
        map.put("result", sb.toString());

        reportEvent(context, "DomeCameraCruiseState", map);
    }

    /**
     * Same layout again, with Open or Close after the prefix.
     */
    public static void reportDomeCameraCruiseSwitch(Context context, boolean open, String model) {
        HashMap<String, String> map = new HashMap<>();

        StringBuffer sb = new StringBuffer();
        String modelName = getModelPrefix(model);
        sb.append(modelName);
        if (open) sb.append("Open");
        else sb.append("Close");
        map.put("result", sb.toString());

        reportEvent(context, "DomeCameraCruiseSwitch", map);
    }

    /**
     * The boolean picks between the Text and Pic labels.
     */
    public static void reportAlertMessageClick(Context context, boolean isMessage) {
        HashMap<String, String> map = new HashMap<>();
        if (isMessage)
            map.put("result", "Text");
        else
            map.put("result", "Pic");
        reportEvent(context, "ClickAlertMessage", map);
    }

    /**
     * Days 1 to 7 report their own digit, 8 reports "7 more", and any other value sends nothing.
     */
    public static void reportAlertChangeDate(Context context, int days) {
        HashMap<String, String> map = new HashMap<>();
        switch (days) {
            case 1:
                map.put("result", "1");
                break;
            case 2:
                map.put("result", "2");
                break;
            case 3:
                map.put("result", "3");
                break;
            case 4:
                map.put("result", "4");
                break;
            case 5:
                map.put("result", "5");
                break;
            case 6:
                map.put("result", "6");
                break;
            case 7:
                map.put("result", "7");
                break;
            case 8:
                map.put("result", "7 more");
                break;
            default:
                return;
        }
        reportEvent(context, "AlertChangeDate", map);
    }

    /**
     * Only negatives are dropped; a zero count is reported as "0".
     */
    public static void reportDeletePanoramaMessage(Context context, int count) {
        if(count < 0) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "" + count);
        reportEvent(context, "DeletePanoramaMessage", map);
    }

    public static void reportCameraOnOff(Context context, boolean on) {
        HashMap<String, String> map = new HashMap<>();
        if (on)
            map.put("result", "On");
        else
            map.put("result", "Off");
        reportEvent(context, "CameraOnOff", map);
    }

    public static void reportLightOnOff(Context context, boolean on) {
        HashMap<String, String> map = new HashMap<>();
        if (on)
            map.put("result", "On");
        else
            map.put("result", "Off");
        reportEvent(context, "LightOnOff", map);
    }

    /**
     * Only mode 1 counts as On; 0, 2 or any other value reports Off.
     */
    public static void reportCameraBeepMode(Context context, int mode) {
        HashMap<String, String> map = new HashMap<>();
        if (mode == 1)
            map.put("result", "On");
        else
            map.put("result", "Off");
        reportEvent(context, "CameraBeepMode", map);
    }

    /**
     * Five reason codes map to labels in the order 1 SecurityPrivacy, 2 DifficultUse, 3 Unwanted,
     * 4 RedundantAccount, 5 Other; any other value sends nothing.
     */
    public static void reportDeleteAccount(Context context, int flag) {
        HashMap<String, String> map = new HashMap<>();
        switch (flag) {
            case TYPE_TWO:
                map.put("result", "DifficultUse");
                break;
            case TYPE_FIVE:
                map.put("result", "Other");
                break;
            case TYPE_FOUR:
                map.put("result", "RedundantAccount");
                break;
            case TYPE_ONE:
                map.put("result", "SecurityPrivacy");
                break;
            case TYPE_THREE:
                map.put("result", "Unwanted");
                break;
            default:
                return;
        }
        reportEvent(context, "DeleteAccount", map);
    }

    public static void reportCameraReverse(Context context, boolean on) {
        HashMap<String, String> map = new HashMap<>();
        if (on)
            map.put("result", "On");
        else
            map.put("result", "Off");
        reportEvent(context, "CameraReverse", map);
    }

    public static void reportPanoramaPullRefresh(Context context, boolean fromHeader) {
        HashMap<String, String> map = new HashMap<>();
        if (fromHeader)
            map.put("result", "Header");
        else
            map.put("result", "Footer");
        reportEvent(context, "PanoramaPullRefresh", map);
    }

    public static void reportCameraNightVersion(Context context, boolean on) {
        HashMap<String, String> map = new HashMap<>();
        if (on)
            map.put("result", "On");
        else
            map.put("result", "Off");
        reportEvent(context, "CameraNightVersion", map);
    }

    public static void reportBackLive(Context context, boolean fullScreen) {
        HashMap<String, String> map = new HashMap<>();
        if (fullScreen)
            map.put("result", "Full");
        else
            map.put("result", "Half");
        reportEvent(context, "BackLive", map);
    }

    /**
     * The event name depends on the model string matching one of three exact values, while the
     * On/Off label is the same for each.
     */
    public static void reportMicrophone(Context context, String model, boolean on) {
        HashMap<String, String> map = new HashMap<>();
        String result = "";
        if (on)
            result = "On";
        else
            result = "Off";
        map.put("result", result);
        String event = "";
        if ("yunyi.camera.htwo1".equals(model)) {
            event = "Microphone";
        } else if ("h20".equals(model)) {
            event = "H20_Microphone";
        } else if ("y19".equals(model)) {
            event = "Y19_Microphone";
        }
        reportEvent(context, event, map);
    }

    /**
     * Prefix and detail are joined with an underscore into one label, e.g. "a" and "b" give "a_b".
     */
    public static void reportHardDecodeException(Context context, String prefix, String detail) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", prefix + "_" + detail);
        reportEvent(context, "HardDecodeException", map);
    }

    /**
     * Counts of zero or less are dropped, and the count goes as text, e.g. 3 gives "3".
     */
    public static void reportDeleteMessage(Context context, int count) {
        if (count <= 0) return;
        String result = "" + count;
        HashMap<String, String> map = new HashMap<>();
        map.put("result", result);
        reportEvent(context, "DeleteMessage", map);
    }

    /**
     * Same rule as reportDeleteMessage under the ReadedMessage name.
     */
    public static void reportReadedMessage(Context context, int count) {
        if (count <= 0) return;
        String result = "" + count;
        HashMap<String, String> map = new HashMap<>();
        map.put("result", result);
        reportEvent(context, "ReadedMessage", map);
    }

    public static void reportCouponCanUseClick(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEvent(context, "MyCouponCanUseClick", map);
    }

    public static void reportMyAwardsPage(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEvent(context, "MyAwardsPage", map);
    }

    public static void reportMyAwardsCouponClick(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEvent(context, "MyAwardsCouponClick", map);
    }

    public static void reportMyAwardsServiceCodeClick(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEvent(context, "MyAwardsServiceCodeClick", map);
    }

    public static void reportLoginResult(Context context, boolean success) {
        HashMap<String, String> map = new HashMap<>();
        if (success)
            map.put("result", "Success");
        else
            map.put("result", "Failure");
        reportEvent(context, "LoginResult", map);
    }

    public static void reportFormat(Context context, boolean confirmed) {
        HashMap<String, String> map = new HashMap<>();
        if (confirmed)
            map.put("result", "ok");
        else
            map.put("result", "cancel");
        reportEvent(context, "Format", map);
    }

    public static void reportSensorScrolled(Context context, int duration) {
        // Negative durations are dropped. The rest fall into the first bucket whose bound they are
        // below: 2999 gives the first label, 3000 the second, 45000 the fourth (below 60000), and
        // 1800000 or more the last.
        if (duration < 0) return;
        HashMap<String, String> map = new HashMap<>();
        if (duration < 3000)
            map.put("result", "1-3 秒");
        else if (duration < 10000)
            map.put("result", "4-10 秒");
        else if (duration < 30000)
            map.put("result", "11-30 秒");
        else if (duration < 60000)
            map.put("result", "31-60 秒");
        else if (duration < 180000)
            map.put("result", "1-3 分");
        else if (duration < 600000)
            map.put("result", "3-10 分");
        else if (duration < 1800000)
            map.put("result", "10-30 分");
        else
            map.put("result", "30 分~");
        reportEvent(context, "SensorScrolled", map);
    }

    /**
     * The int result is sent as text without a range check.
     */
    public static void reportPanoramaShootingResult(Context context, int result) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "" + result);
        reportEvent(context, "PanoramaShootingResult", map);
    }

    /**
     * A false value is reported as CaptureTooShort, not as a generic failure.
     */
    public static void reportPanoramaLaunchResult(Context context, boolean success) {
        HashMap<String, String> map = new HashMap<>();
        if (success)
            map.put("result", "Success");
        else
            map.put("result", "CaptureTooShort");
        reportEvent(context, "PanoramaLaunchResult", map);
    }

    public static void reportPanoramaMessageResult(Context context, boolean success) {
        HashMap<String, String> map = new HashMap<>();
        if (success)
            map.put("result", "Success");
        else
            map.put("result", "Fail");
        reportEvent(context, "PanoramaMessageResult", map);
    }

    /** How many panorama messages the user deleted at once. */
    public static void reportPanoramaMessageDelete(Context context, int count) {
        // The int count widens to long, and negatives are dropped in reportEventDurationFlag.
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEventCalculated(context, "PanoramaMessageDelete", map, count);
    }

    public static void reportPanoramaMessageCount(Context context, long count) {
        // Drops negatives before the calculated path, which would drop them too; zero is reported.
        if(count < 0) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEventCalculated(context, "PanoramaMessageCount", map, count);
    }

    /**
     * 图片地址与跳转地址以Base64编码后上报
     *
     * @param context
     * @param id
     * @param group
     * @param url
     * @param event
     */
    public static void reportImageUrlEvent(Context context, int id, String group, String url, YiEvent event) {
        // Both strings are Base64-encoded in URL-safe form without line breaks. Null or empty
        // inputs become "" because TextUtils.isEmpty treats null as empty, and getBytes uses the
        // platform default charset.
        HashMap<String, String> map = new HashMap<>();
        String textUrl = "";
        if (!TextUtils.isEmpty(group))
            textUrl = Base64.encodeToString(group.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
        String destUrl = "";
        if (!TextUtils.isEmpty(url))
            destUrl = Base64.encodeToString(url.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
        map.put("id", String.valueOf(id));
        map.put("ImgUrl", textUrl);
        map.put("DestUrl", destUrl);
        // The three entries are serialized into one JSON object and sent as a single "result"
        // value, so the id and both encoded strings arrive as one text field.
        JSONObject jsonObject = new JSONObject(map);
        HashMap<String, String> resultMap = new HashMap<>();
        resultMap.put("result", jsonObject.toString());
        reportEvent(context, event.getValue(), resultMap);
    }

    /**
     * Same encoding as reportImageUrlEvent, but the two values stay as separate keys, there is no
     * id, and the event goes straight to the upload manager without Firebase or the region path.
     */
    public static void reportImageUrlCustom(Context context, String group, String url, String event) {
        HashMap<String, String> map = new HashMap<>();
        String textUrl = "";
        if (!TextUtils.isEmpty(group))
            textUrl = Base64.encodeToString(group.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
        String destUrl = "";
        if (!TextUtils.isEmpty(url))
            destUrl = Base64.encodeToString(url.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
        map.put("ImgUrl", textUrl);
        map.put("DestUrl", destUrl);

        EventReporter.sendEvent(context, event, map, "");
    }

    public static void reportSuspendClick(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEvent(context, "SuspendClick", map);
    }

    /**
     * Through the calculated path, so negatives are dropped there; compare reportStayOnTopTime
     * below.
     */
    public static void reportSuspendPlayTime(Context context, long duration) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEventCalculated(context, "SuspendPlayTime", map, duration);
    }

    /**
     * Goes directly to the upload manager, with no negative check, no Firebase and no region path,
     * unlike reportSuspendPlayTime.
     */
    public static void reportStayOnTopTime(Context context, long duration) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        EventReporter.sendCalculateEvent(context, "StayOnTopTime", map, duration);
    }

    public static void reportHandFreeModeTime(Context context, long duration) {
        // Non-positive durations are dropped before the calculated path.
        if(duration <= 0) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "Success");
        reportEventCalculated(context, "HandFreeModeTime", map, duration);
    }

    /**
     * The boolean picks click or sensor under the "from" key.
     */
    public static void reportCameraViewConfigChanged(Context context, boolean fromClick) {
        HashMap<String, String> map = new HashMap<>();
        if(fromClick) map.put("from", "click");
        else map.put("from", "sensor");
        reportEvent(context, "CameraViewConfigChanged", map);
    }

    public static void reportZoomInOut(Context context, int type) {
        HashMap<String, String> map = new HashMap<>();
        // Uses the ALT constants: 1 is Man_out, 2 is Man_in and 3 is Auto; any other value sends
        // nothing.
        switch (type) {
            case TYPE_ONE_ALT:
                map.put("result", "Man_out");
                break;
            case TYPE_TWO_ALT:
                map.put("result", "Man_in");
                break;
            case TYPE_THREE_ALT:
                map.put("result", "Auto");
                break;
            default:
                return;
        }
        reportEvent(context, "ZoomInOut", map);
    }

    public static void reportDeleteAlertVideoInPlay(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "Success");
        reportEvent(context, "DeleteAlertVideoInPlay", map);
    }

    /**
     * The failure text is passed unchanged as the "result" label.
     */
    public static void reportDownloadAlertVideoFail(Context context, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", value);
        reportEvent(context, "DownloadAlertVideoFail", map);
    }

    /**
     * The boolean picks DownloadSuccess or DownloadFailure under the ClickAlertVideo name.
     */
    public static void reportAlertVideoClick(Context context, boolean success) {
        HashMap<String, String> map = new HashMap<>();
        if(success) map.put("result", "DownloadSuccess");
        else map.put("result", "DownloadFailure");
        reportEvent(context, "ClickAlertVideo", map);
    }

    /**
     * Shorthand for reportEventFlagWithSuffix with an empty suffix; flag chooses whether the
     * upload manager is called.
     */
    public static void reportEventWithFlag(Context context, boolean flag, String event, HashMap<String, String> map) {
        reportEventFlagWithSuffix(context, flag, event, map, "");
    }

    /**
     * 变更画质
     */
    public static void reportQualityChange(Context context, int oldIndex, int newIndex) {
        HashMap<String, String> map = new HashMap<>();
        String result = "";
        // Indices 0, 1 and 2 stand for Auto, High and Normal in the labels. Only a change between
        // two different valid indices sends, e.g. 0 to 2 gives "Auto -> Normal"; 1 to 1, or any
        // index outside 0 to 2, leaves result empty and nothing is sent.
        if (oldIndex == 0) {
            if (newIndex == 1) {
                result = "Auto -> High";
            } else if (newIndex == 2) {
                result = "Auto -> Normal";
            }
        } else if (oldIndex == 1) {
            if (newIndex == 0) {
                result = "High -> Auto";
            } else if (newIndex == 2) {
                result = "High -> Normal";
            }
        } else if (oldIndex == 2) {
            if (newIndex == 0) {
                result = "Normal -> Auto";
            } else if (newIndex == 1) {
                result = "Normal -> High";
            }
        }
        if (!TextUtils.isEmpty(result)) {
            map.put("result", result);
            reportEvent(context, "ChangeQuality2", map);
        }
    }

    public static void reportShareDeviceTime(Context context, long duration) {
        //值为负值抛弃
        if (duration<0) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEventCalculated(context, "DeviceShareTime", map, duration);
    }

    /**
     * Consumed by reportDownloadAlertVideo.
     */
    public enum DownloadAlertVideoEvent {
        SUCCESS,
        FAILURE,
        SUCCESS_AFTER_FAILURE
    }

    /**
     * Consumed by reportAlertSettingEntry; EntryPanoramaEvent below adds a third source.
     */
    public enum EntryAlertEvent {
        FROM_PUSH,
        FROM_ALERT
    }

    /**
     * Consumed by reportPanoramaListEntry.
     */
    public enum EntryPanoramaEvent {
        FROM_PUSH,
        FROM_ALERT,
        FROM_PLAYER_ACTIVITY
    }

    /**
     * Consumed by reportPanoramaMessageOperation. Labels come from the switch by constant, so
     * reordering the constants changes no report.
     */
    public enum PanoramaMessageOperationEvent {
        ZOOM,
        BACK,
        SHARE,
        WATCH_BACK,
        SAVE,
        DELETE
    }

    /**
     * Shared by reportMainTabClick and reportMainTabResidence.
     */
    public enum MainTabClickEvent {
        CAMERA_LIST_FRAGMENT,
        ALERT_FRAGMENT,
        CLOUD_FRAGMENT,
        USER_FRAGMENT
    }

    /**
     * Read by reportCloudOrderPay's switch and, through name(), by onPayEvent, so renaming a
     * constant changes onPayEvent's label.
     */
    public enum PaymentType {
        WEIXIN,
        ALIPAY
    }

    /**
     * Consumed by reportDeviceCardClick.
     */
    public enum DeviceCardState {
        ONLINE,
        OFFLINE
    }

    /**
     * Each constant selects a different event name in reportShareClick.
     */
    public enum ShareClickEvent {
        SHARE,
        CANCLE_SHARE,
        INVITED
    }

    /**
     * Consumed by reportPasswordEyeClick, one label per constant.
     */
    public enum PasswordEyeClickEvent {
        PASSWORD_EYE_LOGIN,
        PASSWORD_EYE_REGISTER,
        PASSWORD_EYE_RESET,
        PASSWORD_EYE_UPDATE,
        PASSWORD_EYE_CONFIG_WIFI
    }

    /**
     * Consumed by reportShareFailure.
     */
    public enum ShareDeviceEvent {
        SUCCESS,
        TOKEN_EXPIRED,
        EXCEED_MAX_COUNT,
        DEVICE_EXISTED,
        SHARED_TO_SELF,
        QRCODE_INVALID;
    }

    /**
     * Consumed by reportInternationalLogin, which covers all nine constants.
     */
    public enum InternationalLoginEvent {
        SYVOLIN,
        XIAOMI,
        FACEBOOK,
        KAKAO,
        REGION,
        REGISTER,
        FORGOT_PASSWORD,
        INCORRECT_PASSWORD_FORMAT,
        SYVOLIN_LOGIN_BACK
    }

    /**
     * Used by the deprecated reportMainAvailableBind.
     */
    public enum MainBindEvent {
        ERROR_LOCAL_PING,
        ERROR_BIND,
        SUCCESS
    }

    /**
     * Consumed by reportBarcodeBindResult.
     */
    public enum BarcodeBindEvent {
        SUCCESS,
        FAIL_GET_BINDKEY,
        FAIL_GENCODE,
        FAIL_SCAN_CODE,
        FAIL_BARCODE_EXPIRE,
        FAIL_CHECK_BINDKEY;
    }

    /**
     * Consumed by reportCheckBindResult.
     */
    public enum CheckBindKeyEventV2 {
        CLOSE_WINDOW,//关闭窗口
        WIFI_WRONG,// wifi 错误
        SUCCESS,// 成功
        FAILED_SERVER_ERROR,//服务器返回错误
        FAILED_SERVER_BINDKEY_NOTFOUND,//服务器返回KEY 找不到
        FAILED_SERVER_BINDKEY_TIMEOUT,//服务器端返回KEY 过期
        FAILED_SERVER_OTHER,//服务器端判断原因为其他
        FAILED_LOCAL_TIMEOUT //本地超时
    }

    /**
     * reportClickEvent maps these constants to event names by case, not by ordinal.
     */
    public enum ClickEvent {
        OPEN_CAMERA,
        PRINT_SCREEN,
        RECORD,
        UPGRADE,
        RENAME,
        ALERT_CLICK_CALENDAR,
        OFFLINE_DELETE,
        WATCH_ALERT_VIDEO,
        PANORAMA_CLICK_GUIDE,
        PANORAMA_MESSAGE_VIEW,
        BIND_BUY_CLOUD,
        BIND_START_USE,
        CLOUD_INTRODUCTION_BUY_CLOUD,
        BIND_SHARE_DEVICE,
        ALERT_REPLAY,
        ALERT_AD_BAR,
        CAMERA_LIST_MESSAGE,
        CAMERA_LIST_SETTING,
        CAMERA_LIST_CLOUD,
        CAMERA_LIST_SHARE,
        CAMERA_LIST_NEW_COUPON_VIEW,
        CAMERA_LIST_NEW_COUPON_CLOSE,
        CAMERA_TYPE_SELECT_SCAN,
        CAMERA_LIST_ITEM_CLICK,
        PAGE_BIND_CLOUD,
        PAGE_CLOUD_INTRODUCTION,
        CLOUD_MY_BUY_CLOUD,
        PAGE_MY_CLOUD,
        PAGE_SPLASH,
        PAGE_HOME,
        DISCOVER_CLOUD_PURCHASE_CLICK,
        ActivateSuccessPage_Show,
        ActivateSuccessPage_BottomBtn_Click,
        ActivateSuccessPage_PayFloat_Show,
        ActivateSuccessPage_PayFloatCloseBtn_Click,
        ActivateSuccessPage_PayImpede_show,
        ActivateSuccessPage_PaySuccessBtn_Click,
        ExplainPage_Show
    }

    /**
     * Groups fixed event names and labels as public string constants; RESULT_SUCCESS is the
     * capitalized "Success", unlike the lowercase "success" that many report methods put under
     * "result".
     */
    public static class CloudEventNames {
        public static final String RESULT_SUCCESS = "Success";
        public static final String CLOUD_USER_PAGE = "UserpageCloud";
        public static final String CLOUD_CAM_LIST = "CamListCloud";
        public static final String CLOUD_VIDEO = "VideoCloud";
        public static final String CLOUD_SETTINGS = "SettingsCloud";
        public static final String MUTE = "Mute";
        public static final String PHOTO = "Photo";
        public static final String DOWNLOAD = "Download";
        public static final String FULL_SCREEN = "FullScreen";
        public static final String SEEK_HISTORY = "SeekHistory";
    }

    /**
     * Consumed by reportCameraViewStatus.
     */
    public enum CameraViewEvent {
        SUCCESS,
        ERROR_NOTCONNECT,
        BAD_CLOSEWINDOE
    }


    /**
     * Groups event names as public string constants; their values follow the PascalCase style of
     * the literal event names in this class.
     */
    public static class SettingEventNames {
        public static final String MOTION_ALERT_SETTING_RESULT = "MotionAlertSettingResult";
        public static final String VIDEO_ALERT_SETTING_RESULT = "VideoAlertSettingResult";
        public static final String WECHAT_ALERT_SETTING_RESULT = "WechatAlertSettingResult";
        public static final String MOTION_DETECT_SETTING_RESULT = "MotionDetectSettingResult";
        public static final String IR_LIGHT_SETTING_RESULT = "IRLightSettingResult";
        public static final String PIN_SETTING_RESULT = "PINSettingResult";
        public static final String ACTIVITY_REGION_SETTING_RESULT = "ActivityRegionSettingResult";
        public static final String HUMAN_SETTING_RESULT = "HumanSettingResult";
        public static final String BABY_SETTING_RESULT = "BabySettingResult";
        public static final String GESTURE_SETTING_RESULT = "GestureSettingResult";
        public static final String DISTORTION_SETTING_RESULT = "DistortionSettingResult";
        public static final String CLOUD_SETTING_RESULT = "CloudSettingResult";

        public static final String PEOPLE_COUNTING = "PeopleCounting";
        public static final String ALARM_RING_SETTING_RESULT = "AlarmRingSettingResult";
        public static final String FACE_ALERT_SETTING_RESULT = "FaceAlertSettingResult";

        public static final String LOGIN_ACCOUNT = "LoginAccount";
        public static final String REGISTER_YI = "RegisterYi";
        public static final String YI_SELECT_CAMERA = "YiSelectCamera";
        public static final String MI_SELECT_CAMERA = "MiSelectCamera";
        public static final String CLICK = "Click";

        public static final String ENTER_CLOUD = "EnterCloud";

        public static final String PURCHASE_AGAIN = "PurchaseAgain";

        public static final String CLOUD_VIDEO_EVENT = "CloudVideo";

        public static final String CAMERA_WATCH_CLOUD_TIME = "CameraWatchCloudTime";
        public static final String DOWNLOAD_VIDEO_TIME = "DownloadVideoTime";
    }


    /**
     * Consumed by reportWatchPageCallMode.
     */
    public enum CallMode {
        TALKBACK,
        PHONE
    }

    /**
     * Maps exact, case-sensitive model strings to short names, e.g. "yunyi.camera.htwo1" to "H21"
     * and "h20" to "H20". Capitalized "H20", null, empty or any other string gives "default". The
     * parameter is named uid but is compared against model strings.
     */
    public static String getModelName(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            if ("yunyi.camera.htwo1".equals(uid)) {
                return "H21";
            } else if ("h19".equals(uid)) {
                return "H19";
            } else if ("h20".equals(uid)) {
                return "H20";
            } else if ("yunyi.camera.mj1".equals(uid)) {
                return "M20";
            } else if ("yunyi.camera.y20".equals(uid)) {
                return "Y20";
            } else if ("y10".equals(uid)) {
                return "Y10";
            } else if ("y19".equals(uid)) {
                return "Y19";
            } else if ("h30".equals(uid)) {
                return "H30";
            } else {
                return "default";
            }
        } else {
            return "default";
        }
    }

    /**
     * Adds an underscore so the result can be concatenated, e.g. "h20" gives "H20_"; "default"
     * comes back without one.
     */
    public static String getModelPrefix(String uid) {
        String prefix = getModelName(uid);
        if (!TextUtils.isEmpty(prefix)&&!prefix.equals("default")) prefix += "_";
        return prefix;
    }

    /**
     * Coarsens progress to a multiple of 20: exactly 100 is "100%", 99 falls to "80%", 65 to
     * "60%", and anything below 20, negatives included, to "0%".
     */
    private static String toPercentBucket(int percentage) {
        String result;
        if (percentage == 100) {
            result = "100%";
        } else if (percentage >= 80) {
            result = "80%";
        } else if (percentage >= 60) {
            result = "60%";
        } else if (percentage >= 40) {
            result = "40%";
        } else if (percentage >= 20) {
            result = "20%";
        } else {
            result = "0%";
        }

        return result;
    }

    /**
     * Default entry for most methods: upload on with an empty suffix, so the event goes to the
     * region debug path, Firebase and the upload manager.
     */
    public static void reportEvent(Context context, String event, HashMap<String, String> map) {
        reportEventFlagWithSuffix(context, true, event, map, "");
    }

    /**
     * Central fan-out, run in the order debug path, Firebase, upload. Each sink applies its own
     * filter: Firebase drops empty names and empty maps, and EventReporter drops a null context or
     * a disabled reporter. The suffix reaches only the upload manager.
     */
    public static void reportEventFlagWithSuffix(Context context, boolean upload, String event, HashMap<String, String> map, String suffix) {
        if (RegionConfig.isChinaCountry()) DebugTracker.trackEvent(context, event, map);
        FirebaseReporter.logMapEvent(event, map);
        if (upload) EventReporter.sendEvent(context, event, map, suffix);
    }

    // 复制参数并附加时长字段 "__ct__"
    public static void reportEventWithCalcTime(Context context, String event, HashMap<String, String> map, long duration) {
        // A null or empty map yields params holding only the duration, and a "__ct__" key already
        // in the caller's map is replaced in the copy, e.g. duration 1200 gives "1200".
        HashMap<String, String> params = new HashMap<>();
        if (map != null && map.size() > 0) {
            for (String key : map.keySet()) {
                params.put(key, map.get(key));
            }
        }
        params.put("__ct__", String.valueOf(duration));
        DebugTracker.trackEventWithDuration(context, event, params);
    }

    /**
     * Upload-on shorthand for reportEventDurationFlag, the path most duration and count methods
     * take.
     */
    public static void reportEventCalculated(Context context, String event, HashMap<String, String> map, long value) {
        reportEventDurationFlag(context, true, event, map, value);
    }


    /** An event of the app by its name. */
    public static void onEvent(Context context, YiEvent event) {
        // The new map is empty, so Firebase's logMapEvent skips it; only the region debug path and
        // the upload manager receive the event.
        reportEvent(context, event.getValue(), new HashMap<String, String>());
    }

    /** A payment started, with its way of paying. */
    public static void onPayEvent(Context context, PaymentType type, YiEvent event) {
        HashMap<String, String> map = new HashMap<>();
        // The label is the constant's name() spelled as declared in PaymentType, unlike
        // reportCloudOrderPay's mixed-case labels.
        map.put("type", type.name());
        reportEvent(context, event.getValue(), map);
    }

    /** The time (ms) a screen was shown, under the screen's name. */
    public static void reportPageDuration(Context context, long duration) {
        // The event name is the simple class name of the context, e.g. a context of class
        // MainActivity reports "MainActivity"; a null context throws at getClass. There is no
        // Firebase step, and negatives are dropped.
        reportEventWithDuration(context, context.getClass().getSimpleName(), new HashMap<String, String>(), duration);
    }

    /** The offer of the latest package after a cancellation: taken (to the products) or not. */
    public static void reportLatestPackageClick(Context context, boolean toSubscription) {
        // Reported as on for true and off for false under "result", through reportStringBoolEvent.
        reportStringBoolEvent(context, "LatestPackageClick", toSubscription);
    }

    // The order center (CloudCenterFragment, CloudServiceFragment) and the China subscription page
    /** The order center's buy button was tapped. */
    public static void onBuyCloudClick(Context context, boolean click) {
        // Same on/off form under the OrderCenterBuyCloudClick name.
        reportStringBoolEvent(context, "OrderCenterBuyCloudClick", click);
    }

    /** The order list's buy link (no order yet) was tapped. */
    public static void onCloudPurchaseClick(Context context, boolean click) {
        // Same on/off form under the OrderCenterCloudPurchaseClick name.
        reportStringBoolEvent(context, "OrderCenterCloudPurchaseClick", click);
    }

    /** The subscription page's subscribe button was tapped. */
    public static void reportSubscribeClick(Context context, boolean click) {
        // Same on/off form under the SubscribeClick name.
        reportStringBoolEvent(context, "SubscribeClick", click);
    }

    // CloudServiceChooseActivity
    /** The service code's way in, opened on the plan chooser. */
    public static void onServiceCodeClick(Context context) {
        // A plain uploaded event with the fixed {result=success} map.
        HashMap<String, String> map = new HashMap<>();
        map.put("result", "success");
        reportEvent(context, "ServiceCodeClick", map);
    }
}
