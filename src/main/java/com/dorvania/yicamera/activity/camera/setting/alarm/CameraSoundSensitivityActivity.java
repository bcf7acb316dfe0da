/*
 * Lets the user pick one of three alarm sound sensitivity levels, stored as 50 (low), 70 (medium)
 * or 90 (high), on a seek bar that snaps to 0, 50 or 100. onCreate turns the incoming
 * "intent_alarm_sound_sensitivity" extra into a bar position and label texts. Afterwards the value
 * changes only when the user releases the thumb. On back or the navigation icon, the chosen number
 * is returned with RESULT_OK if it differs from the incoming extra; otherwise the screen just
 * finishes.
 */
package com.dorvania.yicamera.activity.camera.setting.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.log.AntsLog;

public class CameraSoundSensitivityActivity extends SimpleBarRootActivity implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "CameraSoundSensitivityActivity";

    private TextView soundDecibelValueText;
    private TextView soundDecibelDescText;
    private SeekBar soundSeekBar;
    /**
     * Holds the sensitivity to return. After onCreate it is the incoming value, which may be any
     * positive number, until a release snaps it to 50, 70 or 90.
     */
    private int selectSoundDecibel;
    private String[] senseArray;

    private static final int PROGRESS_ZERO = 0;
    private static final int PROGRESS_QUARTER = 25;
    private static final int PROGRESS_ONE_HALF = 50;
    private static final int PROGRESS_QUARTER_THREE = 75;
    private static final int PROGRESS_MAX = 100;

    @Override
    public void onBackPressed() {
        onNavigationIconClick(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_sound_sensitivity);
        setTitle(R.string.cameraSetting_volumeAdjust);
        soundDecibelValueText = (TextView) findView(R.id.mTvSoundDecibelValue);
        soundDecibelDescText = (TextView) findView(R.id.mmTvSoundDecibelDesc);
        soundSeekBar = (SeekBar) findView(R.id.soundSeekBar);
        soundSeekBar.setOnSeekBarChangeListener(this);
        senseArray = getResources().getStringArray(R.array.sense_name);

        selectSoundDecibel = getIntent().getIntExtra("intent_alarm_sound_sensitivity", 70);
        AntsLog.d(TAG, "selectsoundDecibel:" + selectSoundDecibel);
        // A missing extra already gives 70, and zero or negative values are also treated as 70.
        if (selectSoundDecibel <= 0) {
            selectSoundDecibel = 70;
        }
        // The checks run top down: 90 and above is high, 70–89 is medium, 50–69 is low, and 1–49
        // shows as medium while keeping its own number.
        if (selectSoundDecibel >= 90) {
            soundSeekBar.setProgress(PROGRESS_MAX);
            soundDecibelValueText.setText(R.string.cameraSetting_volumeAdjust_high_soundsensitivity);
            soundDecibelDescText.setText(R.string.cameraSetting_volumeAdjust_high_soundsensitivity_hint);
        } else if (selectSoundDecibel >= 70) {
            soundSeekBar.setProgress(PROGRESS_ONE_HALF);
            soundDecibelValueText.setText(R.string.cameraSetting_volumeAdjust_Medium_soundsensitivity);
            soundDecibelDescText.setText(R.string.cameraSetting_volumeAdjust_Medium_soundsensitivity_hint);
        } else if (selectSoundDecibel >= 50) {
            soundSeekBar.setProgress(PROGRESS_ZERO);
            soundDecibelValueText.setText(R.string.cameraSetting_volumeAdjust_Low_soundsensitivity);
            soundDecibelDescText.setText(R.string.cameraSetting_volumeAdjust_Low_soundsensitivity_hint);
        } else {
            soundSeekBar.setProgress(PROGRESS_ONE_HALF);
            soundDecibelValueText.setText(R.string.cameraSetting_volumeAdjust_Medium_soundsensitivity);
            soundDecibelDescText.setText(R.string.cameraSetting_volumeAdjust_Medium_soundsensitivity_hint);
        }

    }

    @Override
    public void onNavigationIconClick(View view) {
        int defaultSoundDecibel = getIntent().getIntExtra("intent_alarm_sound_sensitivity", 70);
        // This compares against the raw extra, so an incoming 0 that was replaced by 70 counts as
        // a change and returns 70 even if the bar was never touched.
        if (defaultSoundDecibel == selectSoundDecibel) {
            finish();
        } else {
            Intent data = new Intent();
            data.putExtra("intent_alarm_sound_sensitivity", selectSoundDecibel);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Left empty, so the labels and the value update only in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // Snaps the release point to the nearest stop: 0–25 becomes low at 0, 26–74 medium at 50,
        // and 75–100 high at 100. For example, releasing at 60 sets 70.
        if (progress <= PROGRESS_QUARTER) {
            seekBar.setProgress(PROGRESS_ZERO);
            selectSoundDecibel = 50;
            soundDecibelValueText.setText(R.string.cameraSetting_volumeAdjust_Low_soundsensitivity);
            soundDecibelDescText.setText(R.string.cameraSetting_volumeAdjust_Low_soundsensitivity_hint);
        } else if (progress > PROGRESS_QUARTER && progress < PROGRESS_QUARTER_THREE) {
            seekBar.setProgress(PROGRESS_ONE_HALF);
            selectSoundDecibel = 70;
            soundDecibelValueText.setText(R.string.cameraSetting_volumeAdjust_Medium_soundsensitivity);
            soundDecibelDescText.setText(R.string.cameraSetting_volumeAdjust_Medium_soundsensitivity_hint);
        } else if (progress >= PROGRESS_QUARTER_THREE) {
            seekBar.setProgress(PROGRESS_MAX);
            selectSoundDecibel = 90;
            soundDecibelValueText.setText(R.string.cameraSetting_volumeAdjust_high_soundsensitivity);
            soundDecibelDescText.setText(R.string.cameraSetting_volumeAdjust_high_soundsensitivity_hint);
        }
    }
}
