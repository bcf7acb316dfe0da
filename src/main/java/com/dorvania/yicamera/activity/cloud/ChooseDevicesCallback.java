package com.dorvania.yicamera.activity.cloud;

import android.content.Intent;
import android.text.TextUtils;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CloudOrderRepository;

/**
 * The server's check of the chosen cameras (uids, comma-separated): when none is in a service, the
 * service type is chosen next for them (the JSON list of their ids is not handed on: the next
 * screens read the uids); else the app names the end date of the service in use.
 */
class ChooseDevicesCallback implements CloudOrderRepository.ResultCallback<String> {
    private final CloudInternationalChooseDeviceActivity activity;
    private final String uids;

    ChooseDevicesCallback(CloudInternationalChooseDeviceActivity activity, String uids, String deviceIds) {
        this.activity = activity;
        this.uids = uids;
    }

    @Override
    public void onResult(boolean success, int responseCode, String serviceEnd) {
        activity.dismissLoading();
        if (!success) {
            activity.getHelper().showToast(R.string.request_load_fail);
        } else if (TextUtils.isEmpty(serviceEnd)) {
            Intent intent = new Intent(activity, CloudInternationalServiceTypeChooseActivity.class);
            intent.putExtra("uid", uids);
            activity.startActivityForResult(intent, 4005);
        } else {
            activity.getHelper().showMessageDialog(String.format(activity.getString(
                    R.string.cloud_international_subscription_device_active_prompt), serviceEnd), R.string.ok, null);
        }
    }
}
