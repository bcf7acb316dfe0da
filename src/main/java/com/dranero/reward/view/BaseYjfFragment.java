/*
 * Base Fragment for ad screens. Subclasses override onBackPressed and getAD, and results come back
 * through OnGetAdDataListener as either an ADInfoBean or an EmarAdError. uploadLog sends one log
 * record tagged with the type from ADUtils.getADType(ADType.YJF_FRAGMENT), the current time and a
 * status. BaseYjfFragmentCallback calls it with 1 after delivering data and with 4 after an
 * exception.
 */
package com.dranero.reward.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dranero.reward.bean.ADInfoBean;
import com.dranero.reward.bean.UploadInfoBean;
import com.dranero.reward.error.EmarAdError;
import com.dranero.reward.type.ADType;
import com.dranero.reward.util.ADUtils;
import com.dranero.reward.util.UniversalNetUtil;

public class BaseYjfFragment extends Fragment {

    /**
     * 是否处理了返回事件
     */
    public boolean onBackPressed() {
        return false;
    }

    public interface OnGetAdDataListener {
        void onData(ADInfoBean data);

        void onError(EmarAdError error);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected void getAD(int mid, OnGetAdDataListener listener) {

    }

    //上报日志
    final void uploadLog(int imageRequestStatus){
        UploadInfoBean.Builder builder = new UploadInfoBean.Builder();
        builder.setSdkLogType(ADUtils.getADType(ADType.YJF_FRAGMENT))
                .setClickTime(""+System.currentTimeMillis())
                .setImgRequestStatus(""+imageRequestStatus);
        UniversalNetUtil.uploadLog(builder.create());
    }
}
