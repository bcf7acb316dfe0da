/*
 * Lets the user record a sound and bind it to a camera. The record button toggles between starting
 * and stopping on the `recording` flag. Stopping enables Save only when a non-empty file exists at
 * `recordPath`. Save hashes that file, uploads it, then binds the returned url to the device's
 * `did`, and the result is handled on the main thread. Leaving the screen mid-recording stops the
 * recorder first.
 */
package com.dorvania.yicamera.activity.camera.setting.alarm;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.listener.SimpleCallback;
import com.dorvania.yicamera.util.FileHashUtil;
import com.dorvania.yicamera.voicerecorder.VoiceRecordManager;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.uber.autodispose.AutoDispose;

import java.io.File;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Records the user's own alarm sound: a tap starts the recording, a second tap stops it, and Save
 * uploads the file and binds it to the camera ("uid"). A bound file sets RESULT_OK.
 */
public class CameraAlarmVoiceCustomActivity extends SimpleBarRootActivity {

    private TextView tvRecord;
    private TextView tvSave;
    /**
     * The device's `showDid`, not the "uid" extra; both the upload and the bind calls take this
     * value.
     */
    private String did;
    /**
     * Set by each successful start. Save reads it only after a stop has found a non-empty file at
     * this path.
     */
    private String recordPath;
    private boolean recording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_alarm_voice_custom);
        setTitle(R.string.camera_alarm_voice_custom_title);
        // The camera is looked up by the "uid" extra, and only its `showDid` is kept.
        DeviceInfo device = DevicesManager.getInstance().getDeviceByUid(getIntent().getStringExtra("uid"));
        did = device.showDid;
        tvRecord = (TextView) findView(R.id.tvRecord);
        tvSave = (TextView) findView(R.id.tvSave);
        tvRecord.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        // Stays off until a recording is stopped with a non-empty file.
        tvSave.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tvRecord) {
            if (recording) {
                stopRecording();
            } else {
                startRecording();
            }
        } else if (id == R.id.tvSave) {
            save();
        }
    }

    private void startRecording() {
        try {
            // The recorder returns the output path at once; whatever it later reports through this
            // callback is ignored.
            recordPath = VoiceRecordManager.Companion.startRecording(new SimpleCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                }

                @Override
                public void onFailure() {
                }
            });
        } catch (Exception e) {
            // Returning here leaves `recording` false and the button text unchanged, so the next
            // tap tries to start again.
            getHelper().showToast(R.string.camera_alarm_voice_record_failed);
            return;
        }
        recording = true;
        tvRecord.setText(R.string.camera_alarm_voice_stop);
        // Off while recording, so a file still being written can't be uploaded.
        tvSave.setEnabled(false);
    }

    private void stopRecording() {
        VoiceRecordManager.Companion.stopRecording();
        recording = false;
        tvRecord.setText(R.string.camera_alarm_voice_record);
        // A missing file also has length 0, so Save stays off when nothing was written.
        tvSave.setEnabled(recordPath != null && new File(recordPath).length() > 0);
    }

    private void save() {
        final File file = new File(recordPath);
        // The MD5 is taken before the upload starts and is only sent in the bind step.
        final String md5 = FileHashUtil.getFileMd5(file);
        showLoading();
        // The upload emits the file's url, and `flatMap` chains the bind with that url.
        // `observeOn` brings the result to the main thread because the handlers touch views, and
        // AutoDispose ties the subscription to the screen's scope.
        VoiceRecordManager.Companion.uploadCameraVoice(file.getName(), recordPath, did)
                .flatMap(url -> VoiceRecordManager.Companion.bindVoiceToDevice(file.getName(), did, md5, url))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(bound -> {
                    dismissLoading();
                    if (bound) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // A false bind keeps the screen open with Save still enabled, so the user
                        // can retry.
                        getHelper().showToast(R.string.system_settingFailed);
                    }
                }, error -> {
                    dismissLoading();
                    getHelper().showToast(R.string.system_settingFailed);
                });
    }

    @Override
    protected void onDestroy() {
        // Stops the recorder when the screen is closed during a recording.
        if (recording) {
            VoiceRecordManager.Companion.stopRecording();
        }
        super.onDestroy();
    }
}
