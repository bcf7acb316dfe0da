package com.dorvania.yicamera.activity.cloud;

import com.dorvania.yicamera.base.CloudOrderRepository;

/** The camera's service type status for the service type screen: whether the free trial is still open, passed on. */
class ServiceTypeCallback implements CloudOrderRepository.ResultCallback<Boolean> {
    private final CloudInternationalServiceTypeChooseActivity activity;

    ServiceTypeCallback(CloudInternationalServiceTypeChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, int responseCode, Boolean freeUse) {
        activity.dismissLoading();
        activity.isFreeUse = success && Boolean.TRUE.equals(freeUse);
    }
}
