package com.dorvania.yicamera.activity.cloud;

import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.bean.CloudInfo;

/** The camera's cloud service for the service time screen: the end of its time, handed to the payment page. */
class FreeUseStatusCallback implements CloudOrderRepository.ResultCallback<CloudInfo> {
    private final CloudInternationalServiceTimeChooseActivity activity;

    FreeUseStatusCallback(CloudInternationalServiceTimeChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, int responseCode, CloudInfo info) {
        activity.dismissLoading();
        if (success && info != null) {
            activity.cloudEndTime = info.endTime;
        }
    }
}
