/*
 * Fills the choose device screen's camera list from a repository reply. The activity's loading
 * indicator is hidden first. A failed reply leaves the old list as it was and shows a toast, while
 * a successful one replaces the activity's deviceList and redraws its adapter.
 */
package com.dorvania.yicamera.activity.cloud;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.bean.CloudDeviceInfo;

import java.util.List;

/** The account's cameras with their cloud state, for the choose device screen's list. */
class DeviceListCallback implements CloudOrderRepository.ResultCallback<List<CloudDeviceInfo>> {
    private final CloudInternationalChooseDeviceActivity activity;

    DeviceListCallback(CloudInternationalChooseDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, int responseCode, List<CloudDeviceInfo> devices) {
        activity.dismissLoading();
        if (!success) {
            activity.getHelper().showToast(R.string.request_load_fail);
            return;
        }
        // Clearing before adding means a repeated reply replaces the rows instead of duplicating
        // them.
        activity.deviceList.clear();
        activity.deviceList.addAll(devices);
        activity.deviceAdapter.notifyDataSetChanged();
    }
}
