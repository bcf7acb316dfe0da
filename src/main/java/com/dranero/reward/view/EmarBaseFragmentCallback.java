/*
 * Handles the HTTP reply for ad-zone data on behalf of an EmarBaseFragment, along the same paths
 * as BaseYjfFragmentCallback. A successful JSON body with data stores the zone id, sets the
 * ADManager show tag, hands the ADInfoBean to the listener and logs status 1. An exception gives
 * error 10 and logs status 4, empty data gives error 14, and any other failure gives error 10.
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

class EmarBaseFragmentCallback extends SimpleCallback<String> {
    final EmarBaseFragment fragment;
    final EmarBaseFragment.OnGetAdDataListener listener;

    EmarBaseFragmentCallback(EmarBaseFragment fragment, EmarBaseFragment.OnGetAdDataListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void onException(Exception e) {
        EmarLogger.e("获取广告位数据失败:" + e.getMessage());
        if (listener != null) {
            listener.onError(new EmarAdError(10, "数据获取失败"));
        }
        fragment.uploadLog(4);
    }

    @Override
    public void onResponse(SimpleResponse<String, String> response) {
        if (response.isSucceed() && null != response.succeed()) {
            CommonADInfoBean bean = JsonUtils.parseJsonStringToObject(response.succeed(), CommonADInfoBean.class);
            if (bean != null && bean.getData() != null) {
                ADInfoBean info = bean.getData();
                // The stored zone id is the one read from the response, not a value passed in the
                // way BaseYjfFragmentCallback passes mid.
                ShareUtils.putString("adZoneId", info.getAdzone_id());
                ADManager.getInstance().setCurrentAdZoneShowTag(info.getAdzone_show_tag());
                if (listener != null) {
                    listener.onData(info);
                }
                fragment.uploadLog(1);
            } else {
                EmarLogger.e("广告位数据为空");
                if (listener != null) {
                    listener.onError(new EmarAdError(14, "广告位数据为空"));
                }
            }
        } else {
            // The value printed after adId= is the failure payload from response.failed().
            EmarLogger.e(String.format("广告位数据获取失败, code=%s,adId=%s", response.code(), response.failed()));
            if (listener != null) {
                listener.onError(new EmarAdError(10, "数据获取失败"));
            }
        }
    }
}
