/*
 * Abstract base for ad views that fetches ad-zone data and activity landing pages over HTTP and
 * reports each outcome through callbacks. A subclass calls getADData, which records the current
 * type and id on the ADManager singleton and requests zone info. On success it tells the listener
 * and passes the parsed ADInfoBean to onGetADData; on a failure it calls onGetError and sends
 * onNoAd. getActivityInfoJump requests activity data, builds a URL with extra parameters through
 * urlAddParams and opens it in EmarWebActivity, guarded by the loading flag. Both requests upload
 * status logs, and failures for ADType.AD_OUTPUT are also posted through ListenerManager.
 */
package com.dranero.reward.ads;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.dranero.reward.bean.ADInfoBean;
import com.dranero.reward.bean.ActivityBean;
import com.dranero.reward.bean.ActivityResultBean;
import com.dranero.reward.bean.CommonADInfoBean;
import com.dranero.reward.bean.PhoneInfoBean;
import com.dranero.reward.bean.UploadInfoBean;
import com.dranero.reward.error.EmarAdError;
import com.dranero.reward.http.Kalle;
import com.dranero.reward.http.simple.SimpleCallback;
import com.dranero.reward.http.simple.SimpleResponse;
import com.dranero.reward.http.simple.SimpleUrlRequest;
import com.dranero.reward.listener.ListenerManager;
import com.dranero.reward.manager.ADManager;
import com.dranero.reward.network.RequestApi;
import com.dranero.reward.type.ADType;
import com.dranero.reward.util.ADUtils;
import com.dranero.reward.util.AppUtils;
import com.dranero.reward.util.EmarLogger;
import com.dranero.reward.util.JsonUtils;
import com.dranero.reward.util.ShareUtils;
import com.dranero.reward.util.StringUtils;
import com.dranero.reward.util.UniversalNetUtil;
import com.dranero.reward.view.EmarWebActivity;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAD {

    /**
     * Set while an activity request is in flight so that repeated calls to getActivityInfoJump
     * return at once instead of opening a second page; it is cleared on the success, failure and
     * exception paths and again in onEnd.
     */
    private boolean loading = false;

    /**
     * Supplies the subclass's own view; nothing in this class calls it.
     */
    protected abstract View inflateView();

    /**
     * 请求广告位数据
     *
     * @param container ViewGroup
     */
    public abstract void loadAD(ViewGroup container);

    /**
     * Called only after a zone response parses to a non-null data object, and after the listener
     * has already received onADLoaded.
     */
    protected abstract void onGetADData(ADInfoBean adInfoBean);

    /**
     * Called on every failure path of getADData (empty data, unsuccessful response, exception)
     * before the listener hears onNoAd; getActivityInfoJump never calls it.
     */
    protected abstract void onGetError();

    /**
     * 获取广告位数据
     *
     * @param context  Activity
     * @param adZoneId 广告位ID
     * @param adType   广告位类型
     * @param listener 回调监听
     */
    protected void getADData(final Context context, final String adZoneId, final ADType adType, final ADListener listener) {

        // Clears the stored "justADVideo" object before each new zone request.
        ShareUtils.putObj("justADVideo", null);
        // The current type and id are written before the request, so ADManager reflects this call
        // even when the request later fails.
        ADManager.getInstance().setCurrentAdType(adType);
        ADManager.getInstance().setCurrentAdId(adZoneId);

        // The user agent is computed once and cached on ADManager; later calls skip this when a
        // value is already stored.
        if (TextUtils.isEmpty(ADManager.getInstance().getUserAgent())) {
            // WebSettings.getDefaultUserAgent exists only from API 17 (JELLY_BEAN_MR1), so older
            // devices fall back to the JVM "http.agent" property.
            String userAgent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? WebSettings.getDefaultUserAgent(context) : System.getProperty("http.agent");
            ADManager.getInstance().setUserAgent(userAgent);
        }
        ShareUtils.putString("sdkJsonDetail", "");
        // Sends the zone id as "app_key" and the device info string from PhoneInfoBean under the
        // key "sdk_sercrt".
        SimpleUrlRequest.Api api = Kalle.get(RequestApi.getInstance().adzoneInfo())
                .param("app_key", adZoneId)
                .param("sdk_sercrt", PhoneInfoBean.getBasePhoneInfo());
        api.perform(new SimpleCallback<String>() {

            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                // Success needs both a successful status and a non-null body; either lack falls
                // through to the failure branch below.
                if (response.isSucceed() && response.succeed() != null) {
                    CommonADInfoBean adInfoBean = JsonUtils.parseJsonStringToObject(response.succeed(), CommonADInfoBean.class);
                    if (adInfoBean != null && adInfoBean.getData() != null) {
                        ADInfoBean adData = adInfoBean.getData();
                        // Saves the zone id returned by the server, which may differ from the one
                        // requested, for later reads through ShareUtils.
                        ShareUtils.putString("adZoneId", adData.getAdzone_id());
                        ADManager.getInstance().setCurrentAdZoneShowTag(adData.getAdzone_show_tag());
                        // The listener hears onADLoaded before the status-2 log is uploaded and
                        // before the subclass receives the data in onGetADData.
                        if (null != listener) {
                            listener.onADLoaded();
                        }
                        uploadNetLog(2, adType);
                        onGetADData(adData);
                    } else {
                        EmarLogger.e("广告位数据为空");
                        onGetError();
                        if (null != listener) {
                            listener.onNoAd(new EmarAdError(10, "广告位数据为空"));
                        }
                        // Only ADType.AD_OUTPUT failures are also posted through ListenerManager,
                        // with code 100 instead of 10.
                        if (adType == ADType.AD_OUTPUT) {
                            ListenerManager.getInstance().postNoADError(new EmarAdError(100, "广告位数据为空"));
                        }
                    }
                } else {
                    EmarLogger.e(String.format("广告位数据获取失败, code=%s,msg=%s", response.code(), response.failed()));
                    onGetError();
                    if (null != listener) {
                        listener.onNoAd(new EmarAdError(10, "数据获取失败"));
                    }
                    if (adType == ADType.AD_OUTPUT) {
                        ListenerManager.getInstance().postNoADError(new EmarAdError(100, "广告位信息获取失败"));
                    }
                }
            }

            @Override
            public void onException(Exception e) {
                EmarLogger.e("获取广告位数据失败:" + e.getMessage());
                onGetError();
                // Status 3 is recorded by uploadNetLog as image request status "4".
                uploadNetLog(3, adType);
                if (null != listener) {
                    listener.onNoAd(new EmarAdError(10, "数据获取失败"));
                }
                if (adType == ADType.AD_OUTPUT) {
                    ListenerManager.getInstance().postNoADError(new EmarAdError(100, "广告位信息获取失败"));
                }
            }
        });
    }

    /**
     * 跳转活动页面
     *
     * @param activity Activity
     * @param adId     广告位ID
     * @param adType   广告位类型
     * @param userId   用户ID
     * @param listener 回调监听
     */
    protected void getActivityInfoJump(final Context activity, final String adId, final ADType adType, final String userId, final ADListener listener) {

        // Returns silently, with no listener callback, while a previous activity request is still
        // pending.
        if (this.loading) {
            return;
        }

        // Also returns without a request when the foreground activity is already the web page, so
        // a page is not opened on top of itself.
        if ("EmarWebActivity".equals(AppUtils.getCurrentActivityName())) {
            return;
        }

        this.loading = true;

        // With no userId the code sent is the media id followed directly by the Android id, for
        // example "m1" and "a9" give "m1a9".
        String userId_ = TextUtils.isEmpty(userId) ? ShareUtils.getMediaId() + PhoneInfoBean.getAndroidId() : userId;
        SimpleUrlRequest.Api api = Kalle.get(RequestApi.getInstance().siteLoginIJF())
                .param("app_key", adId)
                .param("app_llt", PhoneInfoBean.getAndroidId())
                .param("ctm_code", userId_);
        api.perform(new SimpleCallback<String>() {
            @Override
            public void onEnd() {
                super.onEnd();
                loading = false;
            }

            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response.isSucceed() && response.succeed() != null) {
                    ActivityResultBean activityResultBean = JsonUtils.parseJsonStringToObject(response.succeed(), ActivityResultBean.class);
                    // A response counts as usable only when it has data and a non-empty actId;
                    // anything else takes the "活动数据为空" branch with code 15.
                    if (activityResultBean != null && activityResultBean.getData() != null && !TextUtils.isEmpty(activityResultBean.getData().getActId())) {

                        String url = "";
                        ShareUtils.putString("sdkJsonDetail", "");
                        ActivityBean activityBean = activityResultBean.getData();
                        // A redirect_url takes precedence; its URL gets only the muserid and
                        // thirdPartJson parameters, because a null ActivityBean is passed.
                        if (!TextUtils.isEmpty(activityBean.getRedirect_url())) {
                            // urlAddParams receives the caller's userId, not the userId_ fallback
                            // sent with the request.
                            url = urlAddParams(activityBean.getRedirect_url(), userId, null);
                        } else {
                            // When both URLs are empty, url stays "" and the web page is still
                            // started with that empty string.
                            if (!TextUtils.isEmpty(activityBean.getLocationAdress())) {
                                // Every occurrence of "apidisplay" becomes "display" before the
                                // full set of activity parameters is appended.
                                url = activityBean.getLocationAdress().replace("apidisplay", "display");
                                url = urlAddParams(url, userId, activityBean);
                            }
                        }
                        uploadNetLog(9, adType);
                        // The third startWeb argument is true only when getClassifi() equals 4.
                        EmarWebActivity.startWeb(activity, url, activityBean.getClassifi() == 4, false);
                        // The third-party app id lookup runs only after the page has been started
                        // and only when ADManager reports third-party media initialised.
                        if (ADManager.getInstance().isThirdMediaInit()) {
                            UniversalNetUtil.getThirdAppIds(activity, adId);
                        }
                    } else {
                        EmarLogger.e("活动数据为空");
                        if (null != listener) {
                            listener.onNoAd(new EmarAdError(15, "活动数据为空"));
                        }
                        if (adType == ADType.AD_OUTPUT) {
                            ListenerManager.getInstance().postNoADError(new EmarAdError(106, "活动数据为空"));
                        }
                    }
                } else {
                    // Activity failures use code 15 for the listener and 106 for the AD_OUTPUT
                    // broadcast.
                    EmarLogger.e(String.format("活动数据获取失败, code=%s,msg=%s", response.code(), response.failed()));
                    if (null != listener) {
                        listener.onNoAd(new EmarAdError(15, "活动数据获取失败"));
                    }
                    if (adType == ADType.AD_OUTPUT) {
                        ListenerManager.getInstance().postNoADError(new EmarAdError(106, "广告位信息获取失败"));
                    }
                }

                loading = false;
            }

            @Override
            public void onException(Exception e) {
                EmarLogger.e("获取活动数据失败:" + e.getMessage());
                // Status 10 is uploaded unchanged as "10".
                uploadNetLog(10, adType);
                if (null != listener) {
                    listener.onNoAd(new EmarAdError(15, "活动获取失败"));
                }
                if (adType == ADType.AD_OUTPUT) {
                    ListenerManager.getInstance().postNoADError(new EmarAdError(106, "广告位信息获取失败"));
                }
                loading = false;
            }
        });
    }

    /**
     * 向url添加muserid、ctm_code等参数
     *
     * @param url    原url
     * @param userId 用户ID
     * @return 带有参数结果的url
     */
    private String urlAddParams(String url, String userId, ActivityBean activityBean) {
        // Picks the separator so the first added parameter is valid whether or not the URL already
        // has a query, for example "page" becomes "page?muserid=u1" and "page?a=1" becomes
        // "page?a=1&muserid=u1".
        String condition = url.contains("?") ? "&" : "?";
        url += condition + "muserid=" + StringUtils.formatNoNull(userId);
        // Activity fields are appended only for the locationAdress path; isIntercept is added only
        // when MediaInfo is present.
        if (activityBean != null) {
            url += "&mediaId=" + activityBean.getMediaId();
            url += "&logId=" + activityBean.getLogId();
            url += "&adzoneId=" + activityBean.getAdzoneId();
            url += "&actId=" + activityBean.getActId();
            url += "&ctm_code=" + activityBean.getCtm_code();
            if (activityBean.getMediaInfo() != null)
            url += "&isIntercept=" + activityBean.getMediaInfo().getIsIntercept();
        }
        // The device info is wrapped in a JSON object and appended as its toString() text under
        // thirdPartJson; a JSONException is only printed, leaving an empty object "{}".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sdk_secret", PhoneInfoBean.getBasePhoneInfo());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        url += "&thirdPartJson=" + jsonObject.toString();
        return url;
    }

    /**
     * Records the given status number directly as the image request status, with the current time
     * in milliseconds as the click time.
     */
    protected void uploadLog(ADType adType, int status){
        UploadInfoBean uploadInfoBean = new UploadInfoBean.Builder()
                .setSdkLogType(ADUtils.getADType(adType))
                .setClickTime(System.currentTimeMillis() + "")
                .setImgRequestStatus(status + "")
                .create();
        UniversalNetUtil.uploadLog(uploadInfoBean);
    }

    /**
     * Maps internal status codes to uploaded ones: 1, 2, 9 and 10 pass through, 3 becomes "4", and
     * any other value leaves the status as the builder left it.
     */
    private void uploadNetLog(int status, ADType adType){
        UploadInfoBean uploadInfoBean = new UploadInfoBean.Builder()
                .setSdkLogType(ADUtils.getADType(adType))
                .setClickTime(System.currentTimeMillis() + "")
                .create();
        if (status == 1) {
            uploadInfoBean.setImgRequestStatus("1");

        } else if (status == 2) {
            uploadInfoBean.setImgRequestStatus("2");

        } else if (status == 3) {
            uploadInfoBean.setImgRequestStatus("4");

        } else if (status == 9) {
            uploadInfoBean.setImgRequestStatus("9");

        } else if (status == 10) {
            uploadInfoBean.setImgRequestStatus("10");
        }
        UniversalNetUtil.uploadLog(uploadInfoBean);
    }

}
