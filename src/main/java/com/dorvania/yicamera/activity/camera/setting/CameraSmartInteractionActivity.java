/*
 * Shows one switch that turns the camera's smart voice control on or off. On creation it opens and
 * connects the camera for the "uid" device and asks it for device info, setting the switch from
 * the v1_voice_ctrl field. Toggling the switch, or tapping its row, sends the new value to the
 * camera. If that command fails, the switch is put back to its previous state.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

public class CameraSmartInteractionActivity extends SimpleBarRootActivity implements com.dorvania.yicamera.view.OnSwitchChangedListener {
    private static final String TAG = "CameraSmartInteractionActivity";

    private String uid;

    private zjSwitch swSmartVoice;
    private LabelLayout llSmartVoice;
    private TextView tvPower;
    private TextView tvTakePhoto;
    private AntsCamera mAntsCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.camera_setting_smart_voice_control);
        setContentView(R.layout.activity_camera_smart_interaction);
        uid = getIntent().getStringExtra("uid");
        llSmartVoice = (LabelLayout) findView(R.id.llSmartVoice);
        swSmartVoice = (zjSwitch) llSmartVoice.getIndicatorView();

        llSmartVoice.setOnClickListener(this);
        swSmartVoice.setOnSwitchChangedListener(this);

        tvPower = (TextView) findView(R.id.tvPower);
        tvTakePhoto = (TextView) findView(R.id.tvTakePhoto);
        // Both tip strings are passed through Html.fromHtml, so markup inside the string resources
        // is rendered as styled text.
        tvTakePhoto.setText(Html.fromHtml(getString(R.string.camera_setting_smart_voice_control_tips)));
        tvPower.setText(Html.fromHtml(getString(R.string.camera_setting_smart_power)));

        DeviceInfo deviceInfo = DevicesManager.getInstance()
                .getDeviceByUid(uid);
        // Without a matching device no camera is opened, so mAntsCamera stays null and
        // setSmartVoice does nothing.
        if (deviceInfo != null) {
            mAntsCamera = AntsCameraManagerProxy.openCamera(deviceInfo
                    .toP2PDevice());
            mAntsCamera.connect();
            mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp obj) {
                    AntsLog.d(TAG, " obj: " + obj.v1_voice_ctrl);
                    // The camera reports 1 for off and 2 for on; any other value leaves the switch
                    // unchanged. Errors are ignored, which also leaves the switch as laid out.
                    if (obj.v1_voice_ctrl == 1) {
                        swSmartVoice.setChecked(false);
                    } else if (obj.v1_voice_ctrl == 2) {
                        swSmartVoice.setChecked(true);
                    }
                }

                @Override
                public void onError(int error) {

                }
            });
        }

    }

    private void setSmartVoice(final boolean zhiyaCtrl) {
        if (mAntsCamera != null && mAntsCamera.getCommandHelper() != null) {
            // Uses the same encoding as the query: 2 turns voice control on and 1 turns it off.
            int value = zhiyaCtrl ? 2 : 1;
            showLoading();
            mAntsCamera.getCommandHelper().setSmartVoiceControl(value, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp obj) {
                    // On success only the loading indicator is cleared, because the switch already
                    // shows the requested state.
                    dismissLoading();
                }

                @Override
                public void onError(int error) {
                    dismissLoading();
                    AntsLog.d(TAG, "setSmartVoiceControl error: " + error);
                    // On failure the switch is set back to the value it had before the request.
                    swSmartVoice.setChecked(!zhiyaCtrl);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llSmartVoice) {
            //点击整行时切换开关
            onSwitchChanged(swSmartVoice, !swSmartVoice.isChecked());
            swSmartVoice.setChecked(!swSmartVoice.isChecked());
        }

    }

    @Override
    public void onSwitchChanged(zjSwitch switchButton, boolean isChecked) {
        if (switchButton == swSmartVoice) {
            // Each change is reported as a voice command click before the command is sent.
            StatisticHelper.reportYiEvent(this, YiEvent.VoiceCommandClick);
            setSmartVoice(isChecked);
        }
    }
}
