/*
 * Handles a click on a device's face detection entry, using the adapter's package-visible
 * mMainActivity as context. When CloudManager reports an in-service face plan for the UID, it
 * opens CloudManagementActivity and reports the bound event. Otherwise it shows a non-cancelable
 * dialog whose right button opens the face detection purchase for the UID and reports the
 * not-bound event, while the left button only closes it.
 */
package com.dorvania.yicamera.adapter;

import android.content.Intent;
import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.YiEvent;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.cloud.newCloud.activity.CloudManagementActivity;
import com.syvolin.cloud.newCloud.bean.ServiceInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;

/**
 * Keeps the adapter only for its activity and the DeviceInfo only for its UID.
 */
class FaceDetectClickListener implements View.OnClickListener {
    final DeviceListAdapter adapter;
    final DeviceInfo info;

    FaceDetectClickListener(DeviceListAdapter adapter, DeviceInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        ServiceInfo serviceInfo = CloudManager.getInstance().getFaceServiceInfo(info.UID);
        // A null service info is treated like a plan out of service and leads to the purchase
        // dialog.
        if(null!= serviceInfo && serviceInfo.isInService()){
            Intent intent = new Intent(adapter.mMainActivity,
                    CloudManagementActivity.class);
            adapter.mMainActivity.startActivity(intent);
            StatisticHelper.reportYiEvent(adapter.mMainActivity,
                    YiEvent.Yiiot_Homepage_FaceDetection_Bind_Click);
        }else{
            SimpleDialogFragment.newInstance()
                    .setTitle(adapter.mMainActivity.getString(R.string.
                            cameraSetting_hint1))
                    .setMessage(adapter.mMainActivity.getString(R.string.
                            cameraSetting_alert_Facedetection_hint3))
                    .setLeftButtonText(adapter.mMainActivity.getString(R.string.system_cancel))
                    .setRightButtonTextColor(R.color.color_474A4E)
                    .setRightButtonText(adapter.mMainActivity.
                            getString(R.string.
                                    cameraSetting_alert_Facedetection_hint4))
                    .setRightButtonTextColor(R.color.color_FE9A5C).cancelable(false)
                    .setDialogClickListener(new DialogButtonListener() {
                        @Override
                        public void onLeftClick(SimpleDialogFragment dialog) {

                        }

                        @Override
                        public void onRightClick(SimpleDialogFragment dialog) {
                            CloudManager.getInstance().openFaceDetectionPurchase(info.UID,
                                    false);
                            StatisticHelper.reportYiEvent(adapter.mMainActivity,
                                    YiEvent.Yiiot_Homepage_FaceDetection_No_Bind_Click);
                        }
                    }).show(adapter.mMainActivity.getSupportFragmentManager());
        }
    }
}
