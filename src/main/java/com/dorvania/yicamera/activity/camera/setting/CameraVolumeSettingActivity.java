/*
 * Lets the user adjust a camera's speaker volume and toggle its beep mode, sending each change to
 * the camera and showing what the camera reports back. onCreate opens and connects the camera for
 * the uid passed in the intent. It then fills the controls either from device info the camera
 * already holds or from a getDeviceInfo request. The fields speakerVolume and beepMode hold the
 * last values the camera confirmed. handleVolumeSetting updates them and the controls from each
 * reply, and each failure path (no network, command error) resets the controls to those fields.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

public class CameraVolumeSettingActivity extends SimpleBarRootActivity implements SeekBar.OnSeekBarChangeListener, com.dorvania.yicamera.view.OnSwitchChangedListener {

    private final String TAG = "CameraVolumeSettingActivity";
    private DeviceInfo mDevice;
    private AntsCamera mAntsCamera;
    private LabelLayout llSpeakerVolume;
    private LabelLayout llBeepMode;
    private SeekBar seekBarVolume;
    private zjSwitch swBeepMode;

    /**
     * Last confirmed beep state, where 1 means on; the switch is checked exactly when this equals
     * 1.
     */
    private int beepMode = 1;
    /**
     * Last confirmed speaker volume, used as the seek bar progress and as the value to roll back
     * to after a failure.
     */
    private int speakerVolume = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_volume_setting);

        setTitle(R.string.camera_setting_volume);

        initView();

        String uid = getIntent().getStringExtra("uid");
        // Looks up the stored device by uid and opens its camera; mDevice is dereferenced on the
        // next line, so the uid must match a known device.
        mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
        mAntsCamera = AntsCameraManagerProxy.openCamera(mDevice.toP2PDevice());
        mAntsCamera.connect();

        // Uses device info the camera already holds to skip a round trip; otherwise a loading
        // indicator stays up until the request answers.
        if(mAntsCamera.getCameraInfo().deviceInfo != null){
            handleVolumeSetting(mAntsCamera.getCameraInfo().deviceInfo);
        }
        else{
            showLoading();
            mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfoResp) {
                    dismissLoading();
                    AntsLog.d(TAG, "get device info return success.");
                    handleVolumeSetting(deviceInfoResp);
                }

                @Override
                public void onError(int errCode) {
                    dismissLoading();
                    AntsLog.d(TAG, "get device info return error:" + errCode);
                    // On this path handleVolumeSetting never runs, so the controls keep whatever
                    // state they started with.
                    getHelper().showErrorMessage(R.string.failed_to_connect_camera);
                }
            });
        }
    }

    /**
     * Copies the reported volume and beep mode into the fields before the controls, so later
     * rollbacks restore these values; for example, a reply with v2_beep_mode 0 leaves the switch
     * unchecked.
     */
    private void handleVolumeSetting(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfoResp){
        AntsLog.d(TAG, "speakerVolume: " + deviceInfoResp.v2_speaker_volume + " beepMode: " + deviceInfoResp.v2_beep_mode);
        speakerVolume = deviceInfoResp.v2_speaker_volume;
        beepMode = deviceInfoResp.v2_beep_mode;
        seekBarVolume.setProgress(speakerVolume);
        swBeepMode.setChecked(beepMode == 1);
    }

    private void initView() {
        llSpeakerVolume = (LabelLayout) findViewById(R.id.llSpeakerVolume);
        llBeepMode = (LabelLayout) findViewById(R.id.llBeepMode);
        llBeepMode.setOnClickListener(this);

        // The beep switch is the row's indicator view, so both a tap on the row and a flip of the
        // switch reach onSwitchChanged.
        swBeepMode = (zjSwitch) llBeepMode.getIndicatorView();
        swBeepMode.setOnSwitchChangedListener(this);

        seekBarVolume = (SeekBar) findViewById(R.id.volumeSeekBar);
        seekBarVolume.setOnSeekBarChangeListener(this);
    }

    // Without a network, restores the controls to the last known device values
    private boolean isNetworkAvailable(){
        if(!getHelper().isNetworkAvailable()){
            getHelper().showMessage(R.string.camera_not_network);
            swBeepMode.setChecked(beepMode == 1);
            seekBarVolume.setProgress(speakerVolume);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBeepMode:
                // A row tap is treated as a flip to the opposite of the current checked state; the
                // switch itself is not set here and changes only through handleVolumeSetting or a
                // rollback.
                onSwitchChanged(swBeepMode, !swBeepMode.isChecked());
                break;
        }
    }

    /**
     * Intermediate progress is ignored; the volume is sent once, when the user releases the bar.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(!isNetworkAvailable()){
            return;
        }

        showLoading();
        // Sends the bar's final progress; the camera answers with full device info, which becomes
        // the new confirmed state.
        mAntsCamera.getCommandHelper().setSpeakerVolume(seekBar.getProgress(), new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfoResp) {
                AntsLog.d(TAG, "setSpeakerVolume onResult:" + deviceInfoResp.v2_speaker_volume);
                dismissLoading();
                handleVolumeSetting(deviceInfoResp);
            }

            @Override
            public void onError(int errCode) {
                dismissLoading();
                // Moves the bar back to the last volume the camera confirmed.
                seekBarVolume.setProgress(speakerVolume);
                getHelper().showErrorMessage(R.string.camera_setting_speaker_adjust_fail);
                AntsLog.d(TAG, "setSpeakerVolume onError:" + errCode);
            }
        });
    }

    @Override
    public void onSwitchChanged(zjSwitch switchView, boolean isChecked) {
        if(!isNetworkAvailable()){
            return;
        }

        if(switchView == swBeepMode){
            AntsLog.d(TAG, "BeepMode status:" + isChecked);
            showLoading();
            // Checked maps to 1 and unchecked to 0, the same encoding handleVolumeSetting reads
            // back.
            mAntsCamera.getCommandHelper().setBeepMode(isChecked ? 1 : 0, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfoResp) {
                    AntsLog.d(TAG, "setBeepMode onResult:" + deviceInfoResp.v2_beep_mode);
                    dismissLoading();
                    handleVolumeSetting(deviceInfoResp);
                }

                @Override
                public void onError(int errCode) {
                    dismissLoading();
                    swBeepMode.setChecked(beepMode == 1);
                    getHelper().showErrorMessage(R.string.camera_setting_beep_mode_fail);
                    AntsLog.d(TAG, "setBeepMode onError:" + errCode);
                }
            });
            // Reported as soon as the command is sent, before the camera answers, so it records
            // the requested value whether or not the change succeeds.
            StatisticHelper.reportCameraBeepMode(this, isChecked ? 1 : 0);
        }
    }
}
