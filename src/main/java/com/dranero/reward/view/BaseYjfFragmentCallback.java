/*
 * Handles the HTTP reply for the ad zone numbered mid on behalf of a BaseYjfFragment. A successful
 * body is parsed as JSON into CommonADInfoBean. When it carries data, mid is stored under
 * "adZoneId" through ShareUtils, the show tag goes to the ADManager singleton, the ADInfoBean goes
 * to the listener and status 1 is logged. An exception gives error 10 and logs status 4, an empty
 * payload gives error 14, and any other failed reply gives error 10 with no log upload.
 */
package com.dranero.reward.view;

import com.dranero.reward.bean.ADInfoBean;
import com.dranero.reward.bean.CommonADInfoBean;
import com.dranero.reward.error.EmarAdError;
import com.dranero.reward.http.simple.SimpleCallback;
import com.dranero.reward.http.simple.SimpleResponse;
import com.dranero.reward.manager.ADManager;
import com.dranero.reward.util.EmarLogger;
import com.dranero.reward.util.JsonUtils;
import com.dranero.reward.util.ShareUtils;

class BaseYjfFragmentCallback extends SimpleCallback<String> {
    final BaseYjfFragment fragment;
    final int mid;
    final BaseYjfFragment.OnGetAdDataListener listener;

     BaseYjfFragmentCallback(BaseYjfFragment fragment, int mid, BaseYjfFragment.OnGetAdDataListener listener) {
        this.fragment = fragment;
        this.mid = mid;
        this.listener = listener;
    }

    @Override
    public void onException(Exception e) {
        EmarLogger.e("获取活动位数据失败:" + e.getMessage());
        if (listener != null) {
            listener.onError(new EmarAdError(10, "数据获取失败"));
        }
        // The fragment must not be null, because uploadLog is called on it whether or not a
        // listener is set.
        fragment.uploadLog(4);
    }

    @Override
    public void onResponse(SimpleResponse<String, String> response) {
        if (response.isSucceed() && null != response.succeed()) {
            CommonADInfoBean bean = JsonUtils.parseJsonStringToObject(response.succeed(), CommonADInfoBean.class);
            if (bean != null && bean.getData() != null) {
                ADInfoBean info = bean.getData();
                // This saves the mid given at construction, so zone 12 is stored as the string
                // "12"; no id is read from the response here.
                ShareUtils.putString("adZoneId", String.valueOf(mid));
                ADManager.getInstance().setCurrentAdZoneShowTag(info.getAdzone_show_tag());
                if (listener != null) {
                    listener.onData(info);
                }
                fragment.uploadLog(1);
            } else {
                EmarLogger.e("活动位数据为空");
                if (listener != null) {
                    if (bean != null) {
                        bean.getMessage();
                    }
                    listener.onError(new EmarAdError(14, "活动位数据为空"));
                }
            }
        } else {
            EmarLogger.e(String.format("活动位数据获取失败, code=%s,adId=%s", response.code(), response.failed()));
            if (listener != null) {
                listener.onError(new EmarAdError(10, "数据获取失败"));
            }
        }
    }
}
