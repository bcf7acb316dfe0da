/*
 * Fetches activity-slot data by a numeric mid, in the same way as BaseAD.getADData but without a
 * zone id. A positive mid triggers an HTTP request; on success the mid is stored, a status-2 log
 * is uploaded, the listener hears onADLoaded and the subclass gets the data through onGetADData.
 * Every failure calls onGetError first and then sends onNoAd with code 10. Unlike BaseAD, no
 * failure is broadcast through ListenerManager.
 */
package com.dranero.reward.ads;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.dranero.reward.bean.ADInfoBean;
import com.dranero.reward.bean.CommonADInfoBean;
import com.dranero.reward.bean.PhoneInfoBean;
import com.dranero.reward.bean.UploadInfoBean;
import com.dranero.reward.error.EmarAdError;
import com.dranero.reward.http.Kalle;
import com.dranero.reward.http.simple.SimpleCallback;
import com.dranero.reward.http.simple.SimpleResponse;
import com.dranero.reward.http.simple.SimpleUrlRequest;
import com.dranero.reward.manager.ADManager;
import com.dranero.reward.network.RequestApi;
import com.dranero.reward.type.ADType;
import com.dranero.reward.util.ADUtils;
import com.dranero.reward.util.EmarLogger;
import com.dranero.reward.util.JsonUtils;
import com.dranero.reward.util.ShareUtils;
import com.dranero.reward.util.UniversalNetUtil;

abstract public class BaseYjf {

    /**
     * Called only after the response parses to a non-null data object.
     */
    protected abstract void onGetADData(ADInfoBean adInfoBean);

    protected abstract void onGetError();

    protected void getADData(final Context context, final ADType adType, int mId, final ADListener listener) {

        // Clears the stored "justADVideo" object even when mid is invalid and no request is made.
        ShareUtils.putObj("justADVideo", null);
        // A mid of zero or below means the SDK is not initialised; onGetError runs and the
        // listener is told there is no ad.
        if (mId > 0) {
            // The user agent is computed once and cached on ADManager, using the JVM "http.agent"
            // property below API 17.
            if (TextUtils.isEmpty(ADManager.getInstance().getUserAgent())) {
                String userAgent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? WebSettings.getDefaultUserAgent(context) : System.getProperty("http.agent");
                ADManager.getInstance().setUserAgent(userAgent);
            }
            // Sends the mid and the device info string from PhoneInfoBean as request parameters.
            SimpleUrlRequest.Api api = Kalle.get(RequestApi.getInstance().yjfActivityInfo())
                    .param("mid", mId)
                    .param("sdk_secret", PhoneInfoBean.getBasePhoneInfo());
            api.perform(new SimpleCallback<String>() {

                @Override
                public void onResponse(SimpleResponse<String, String> response) {
                    if (response.isSucceed() && response.succeed() != null) {
                        CommonADInfoBean adInfoBean = JsonUtils.parseJsonStringToObject(response.succeed(), CommonADInfoBean.class);
                        if (adInfoBean != null && adInfoBean.getData() != null) {
                            ADInfoBean adData = adInfoBean.getData();

                            // Stores the requested mid, not an id from the response, as the
                            // current zone id, for example mid 42 is saved as "42".
                            ShareUtils.putString("adZoneId", String.valueOf(mId));
                            ADManager.getInstance().setCurrentAdZoneShowTag(adData.getAdzone_show_tag());
                            // Here the status-2 log is uploaded before the listener is told, the
                            // reverse of the order in BaseAD.getADData.
                            uploadLog(adType, 2);
                            if (null != listener) {
                                listener.onADLoaded();
                            }
                            onGetADData(adData);
                        } else {
                            // Reached when the body does not parse or has no data; the listener
                            // always gets the fixed message "活动位数据为空".
                            EmarLogger.e("活动位数据为空");
                            onGetError();
                            if (null != listener) {
                                String msg = adInfoBean == null ? "活动位数据为空" : adInfoBean.getMessage();
                                listener.onNoAd(new EmarAdError(10, "活动位数据为空"));
                            }
                        }
                    } else {
                        // The adId label in this message actually carries response.failed(), not
                        // an id.
                        EmarLogger.e(String.format("数据获取失败, code=%s,adId=%s", response.code(), response.failed()));
                        onGetError();
                        if (null != listener) {
                            listener.onNoAd(new EmarAdError(10, "数据获取失败"));
                        }
                    }
                }

                @Override
                public void onException(Exception e) {
                    EmarLogger.e("获取数据失败:" + e.getMessage());
                    onGetError();
                    // An exception uploads status 4 directly, matching the "4" that BaseAD's
                    // uploadNetLog sends for its status 3.
                    uploadLog(adType, 4);
                    if (null != listener) {
                        listener.onNoAd(new EmarAdError(10, "数据获取失败"));
                    }
                }
            });

        } else {
            EmarLogger.e("SDK初始化失败");
            onGetError();
            if (null != listener) {
                listener.onNoAd(new EmarAdError(10, "SDK初始化失败"));
            }
        }

    }

    /**
     * Uploads the given status number unchanged, with the current time in milliseconds as the
     * click time.
     */
    protected void uploadLog(ADType adType, int status){
        UploadInfoBean uploadInfoBean = new UploadInfoBean.Builder()
                .setSdkLogType(ADUtils.getADType(adType))
                .setClickTime(System.currentTimeMillis() + "")
                .setImgRequestStatus(status + "")
                .create();
        UniversalNetUtil.uploadLog(uploadInfoBean);
    }

}
