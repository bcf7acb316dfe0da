/*
 * Shows a shared camera's basic settings, currently a single row that switches the audio mode
 * between phone-call mode and talkback mode. The device is looked up by the "uid" extra, and a
 * camera connection is opened so that a later mode change can be sent to it. Choosing a mode in
 * the dialog updates the stored device, saves it to the database, relabels the row, sends the
 * audio mode command to the camera and reports a statistic, in that order.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesDbManager;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.fragment.TalkModeDialogFragment;
import com.dorvania.yicamera.view.LabelLayout;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.log.AntsLog;

public class CameraShareSettingBaseActivity extends SimpleBarRootActivity {
    private static final String TAG = "CameraShareSettingBaseActivity";
    private String uid;
    private DeviceInfo mDevice;
    private AntsCamera mAntsCamera;
    private LabelLayout llTalkMode;
    private TextView tvTalkMode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_share_base_setting);
        setTitle(R.string.camera_setting_title);
        uid = getIntent().getStringExtra("uid");

        // If no stored device matches the uid, the screen closes before any view or camera is
        // touched.
        mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
        if (mDevice == null) {
            finish();
            return;
        }

        // The camera is opened here because the dialog callback later sends the audio mode through
        // it; connect is only called when it is not already connected.
        mAntsCamera = AntsCameraManagerProxy.openCamera(mDevice.toP2PDevice());
        if (!mAntsCamera.isConnected()) {
            mAntsCamera.connect();
        }

        llTalkMode = (LabelLayout) findView(R.id.llTalkMode);
        // The activity itself is the click listener, so row taps are dispatched to onClick below.
        llTalkMode.setOnClickListener(this);
        tvTalkMode = (TextView) llTalkMode.getDescriptionView();
        if (mDevice.isTalkMode) {
            //通话模式
            tvTalkMode.setText(R.string.cameraSetting_basic_audioMode_phone);
        } else {
            //对讲模式
            tvTalkMode.setText(R.string.cameraSetting_basic_audioMode_talkback);
        }
        initView();
    }

    public void initView() {
            // Row visibility is only adjusted for CM devices; for other devices the row keeps
            // whatever visibility the layout gives it.
            if(mDevice.isDeviceCM()) {
                setViewVisible(mDevice);
            }
        }



    /**
     * 设置view可见
     */
    public void setViewVisible(DeviceInfo device) {
        // The talk mode row is shown only when the device supports both single and two-way talk
        // and is not battery powered; otherwise it is set to GONE.
        boolean isDeviceCmVisible = device.isSupportTalk_single() && device.isSupportTalk_two() && !device.poweredByBattery();
        judgeIsVisible(llTalkMode, isDeviceCmVisible);
    }

    /**
     * 设置view是否隐藏
     */
    public void judgeIsVisible(View view, boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llTalkMode) {
            showTalkModeChangeDialog();
        }
    }

    /**
     * 显示模式切换对话框
     */
    private void showTalkModeChangeDialog() {

        // The dialog starts on index 1 for phone mode and 0 for talkback. The callback receives
        // true when phone (conversation) mode is chosen.
        TalkModeDialogFragment.newInstance(mDevice.isTalkMode ? 1 : 0, (isConversation) -> {
            AntsLog.e("czc", "onDialogOkBtnClick---isConversation=" + isConversation);
            mDevice.isTalkMode = isConversation;
            // The device is persisted before the command is sent, so the stored mode changes even
            // if the camera does not apply it.
            DevicesDbManager.getInstance().saveDevice(mDevice);
            // The audio mode code sent to the camera is 2 for phone mode and 1 for talkback.
            int audioControl = 2;
            if (mDevice.isTalkMode) {
                //通话模式
                tvTalkMode.setText(R.string.cameraSetting_basic_audioMode_phone);
                audioControl = 2;
            } else {
                //对讲模式
                tvTalkMode.setText(R.string.cameraSetting_basic_audioMode_talkback);
                audioControl = 1;
            }
            mAntsCamera.getCommandHelper().setAudioMode(audioControl);
            StatisticHelper.reportCallMode(this, mDevice.isTalkMode);
        }, true).show(getSupportFragmentManager());
    }
}
