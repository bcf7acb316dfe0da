/*
 * Lets the user pick normal or high recording quality for a camera and sends the choice to it.
 * onCreate finds the device by "uid", opens and connects the camera, and marks the current quality
 * with a checkmark drawable. It uses the value cached in the camera info, or queries the camera
 * when that value is -1 or missing. selectQuality is the shared state: the cached value, the query
 * result and each click write it, and setRecordingQuality sends it. A failed read or set puts the
 * checkmark on Normal.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

public class CameraRecordQualitySettingActivity extends SimpleBarRootActivity implements View.OnClickListener {
    private static final String TAG = "CameraRecordQualitySettingActivity";
     private static final int
             NORMAL = 0,      //普通画质
             HIGH = 1;// 0:普通的视频质量 Normal, 1:高品质视频质量


    private TextView tvNormal, tvHigh;
    private AntsCamera mAntsCamera;
    private String uid;
    /**
     * The current choice, 0 or 1; it starts as Normal until the camera's value is known.
     */
    private int selectQuality = 0;
    /**
     * Checkmark placed to the right of whichever option is selected; it stays null until onCreate
     * loads it.
     */
    private Drawable drawable = null;
    private DeviceInfo mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_record_quality_setting);
        setTitle(R.string.cameraSetting_device_video_quality);
        setTitleBarBackground(R.color.color_F5F5F5);
        uid = getIntent().getStringExtra("uid");

        mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
        if (mDevice == null) {
            finish();
            return;
        }

        // If opening the camera throws, the screen is closed.
        try {
            mAntsCamera = AntsCameraManagerProxy.openCamera(mDevice.toP2PDevice());
            mAntsCamera.connect();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        AntsLog.d(TAG, "uid:" + uid);
        tvHigh = (TextView) findView(R.id.tvHigh);
        tvNormal = (TextView) findView(R.id.tvNormal);
        tvNormal.setOnClickListener(this);
        tvHigh.setOnClickListener(this);

        drawable = ContextCompat.getDrawable(CameraRecordQualitySettingActivity.this, R.drawable.ic_alarm_checked);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
        // once here or the checkmark would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        // A recordQualityStatus of -1 means there is no cached value, so the camera is asked
        // instead.
        if (mAntsCamera != null && mAntsCamera.getCameraInfo() != null
                && mAntsCamera.getCameraInfo().recordQualityStatus != -1) {
            AntsLog.d(TAG, " mAntsCamera.getCameraInfo().recordQualityStatus = " + mAntsCamera.getCameraInfo().recordQualityStatus);
            selectQuality = mAntsCamera.getCameraInfo().recordQualityStatus;
            switch (selectQuality) {
                case NORMAL:
                    tvNormal.setCompoundDrawables(null, null, drawable, null);
                    tvHigh.setCompoundDrawables(null, null, null, null);
                    break;
                case HIGH:
                    tvNormal.setCompoundDrawables(null, null, null, null);
                    tvHigh.setCompoundDrawables(null, null, drawable, null);
                    break;
                // Any value other than 0 or 1 is displayed as Normal, while selectQuality keeps
                // the raw value, so a later click on Normal still sends 0.
                default:
                    tvNormal.setCompoundDrawables(null, null, drawable, null);
                    tvHigh.setCompoundDrawables(null, null, null, null);

                    break;
            }
        } else {
            getRecordingQuality();
        }
    }

    /**
     * Asks the camera for its recording quality while a loading indicator shows. Both outcomes
     * update the checkmarks through runOnUiThread and end the loading.
     */
    private void getRecordingQuality() {
         try {
             showLoading();
            mAntsCamera.getCommandHelper().getRecordQualityStatus(new CameraCommandHelper.OnCommandResponse<Integer>() {
                @Override
                public void onResult(Integer result) {
                    AntsLog.d(TAG, "getRecordQualityStatus result = " + result);
                    selectQuality = result; //普通 normal: 0, 高品质 high: 1

                    // View updates are posted with runOnUiThread so they run on the main thread,
                    // whichever thread delivers the reply.
                    runOnUiThread(() -> {
                        switch (selectQuality) {
                            case NORMAL:
                                tvNormal.setCompoundDrawables(null, null, drawable, null);
                                tvHigh.setCompoundDrawables(null, null, null, null);
                                break;
                            case HIGH:
                                tvNormal.setCompoundDrawables(null, null, null, null);
                                tvHigh.setCompoundDrawables(null, null, drawable, null);
                                break;
                            default:
                                tvNormal.setCompoundDrawables(null, null, drawable, null);
                                tvHigh.setCompoundDrawables(null, null, null, null);
                                break;
                        }
                        dismissLoading();
                    });
                }

                @Override
                public void onError(int error) {
                    AntsLog.d(TAG, "getRecordQualityStatus onError!");
                    runOnUiThread(() -> {
                        getHelper().showMessage(R.string.get_failed);
                        tvNormal.setCompoundDrawables(null, null, drawable, null);
                        tvHigh.setCompoundDrawables(null, null, null, null);
                        dismissLoading();
                    });
                }
            });
        } catch (Exception e) {
            // An exception thrown while sending ends the loading and shows the same failure
            // message as onError.
            e.printStackTrace();
            dismissLoading();
            getHelper().showMessage(R.string.get_failed);
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the navigation icon: the screen just closes and returns no result,
        // because each choice is already sent to the camera when it is clicked.
        onNavigationIconClick(null);
    }

    @Override
    public void onNavigationIconClick(View view) {
        finish();
    }



    /**
     * 设置录像质量状态  valueType：Normal: 0(普通),  High: 1(高清)
     */
    private void setRecordingQuality() {
        // The loading indicator shows until the camera answers; success only logs the result and
        // dismisses it.
        showLoading();
        try {
            mAntsCamera.getCommandHelper().setRecordQualityStatus(selectQuality, new CameraCommandHelper.OnCommandResponse<Integer>() {
                @Override
                public void onResult(Integer result) {
                    AntsLog.d(TAG, "normal:" + result);
                    dismissLoading();
                }

                @Override
                public void onError(int error) {
                    AntsLog.d(TAG, "setRecordQualityStatus onError ：errorCode = " + error);
                    runOnUiThread(() -> {
                        dismissLoading();
                        getHelper().showMessage(R.string.set_failed);
                        // When setting fails the checkmark goes back to Normal whatever was chosen,
                        // and selectQuality is set to Normal to match.
                        selectQuality = NORMAL;
                        tvHigh.setCompoundDrawables(null, null, null, null);
                        tvNormal.setCompoundDrawables(null, null, drawable, null);
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is logged right after the request is sent and before any reply, so it shows the
        // requested value.
        AntsLog.d(TAG, "current recordQuality:" + selectQuality);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            //普通
            case R.id.tvNormal:
                // Clicking the option that is already selected does nothing. Otherwise the
                // checkmark moves at once and the new value is sent, and a later error moves it
                // back to Normal.
                if (selectQuality != NORMAL) {
                    selectQuality = NORMAL;
                    tvHigh.setCompoundDrawables(null, null, null, null);
                    tvNormal.setCompoundDrawables(null, null, drawable, null);
                    setRecordingQuality();
                }
                break;

            //高清
            case R.id.tvHigh:
                // Same as Normal: act only on a change, update the checkmark first, then send 1.
                if (selectQuality != HIGH) {
                    selectQuality = HIGH;
                    tvHigh.setCompoundDrawables(null, null, drawable, null);
                    tvNormal.setCompoundDrawables(null, null, null, null);
                    setRecordingQuality();
                }
                break;
        }
    }
}
