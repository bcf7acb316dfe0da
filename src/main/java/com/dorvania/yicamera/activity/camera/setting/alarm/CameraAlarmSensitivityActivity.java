/*
 * Lets the user pick one of three alarm sensitivity levels on a seek bar and hands the choice back
 * to the caller. The level arrives as the int extra "AlarmSensitivityID" and is turned into a bar
 * position in onCreate. Releasing the bar snaps it through setSeekBarProgress, which also stores
 * the level and updates the two labels. Back and the navigation icon both end in
 * onNavigationIconClick, which sets RESULT_OK with the new level only when it differs from the
 * extra.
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

public class CameraAlarmSensitivityActivity extends SimpleBarRootActivity implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "CameraAlarmSensitivityActivity";

    private SeekBar senseSeekBar;
    private TextView senseExplainText;
    private TextView sensitivityValueText;
    private TextView sensitivityTipsText;

    private String[] senseArray;// 灵敏度描述

    /**
     * Holds a level id, not a bar position: 0 is high (progress 100), 1 is medium (50) and 2 is
     * low (0).
     */
    private int selectSensitivity;// 选中的灵敏度

    /**
     * Bar positions for the three levels (0, 50, 100) and the two snap boundaries (25, 75).
     */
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
        setContentView(R.layout.activity_camera_alarm_sensitivity);
        setTitle(R.string.cameraSetting_alert_sensitivityLevel);
        senseExplainText = (TextView) findView(R.id.senseExplainText);
        sensitivityTipsText = (TextView) findView(R.id.mTvSensitivityTips);
        sensitivityValueText = (TextView) findView(R.id.mTvSensitivityValue);

        senseSeekBar = (SeekBar) findView(R.id.senseSeekBar);
        senseSeekBar.setOnSeekBarChangeListener(this);
        senseArray = getResources().getStringArray(R.array.sense_name);
        // 选中的灵敏度
        selectSensitivity = getIntent().getIntExtra("AlarmSensitivityID", -1);
        AntsLog.d(TAG, "selectSensitivity:" +selectSensitivity);
        // Any id outside 0..2, including the -1 default for a missing extra, falls back to 0, so
        // the screen opens on high.
        if (!(selectSensitivity > -1 && selectSensitivity < 3)) {
            selectSensitivity = 0;
        }
        if(selectSensitivity ==  0){
            setSeekBarProgress(senseSeekBar,PROGRESS_MAX);
        } else if ( selectSensitivity ==  1) {
            setSeekBarProgress(senseSeekBar,PROGRESS_ONE_HALF);
        }else if ( selectSensitivity ==  2) {
            setSeekBarProgress(senseSeekBar,PROGRESS_ZERO);
        }
    }

    @Override
    public void onNavigationIconClick(View v) {
        int selId = getIntent().getIntExtra("AlarmSensitivityID", -1);
        // Compares with the raw extra, not the clamped value, so a missing or out-of-range extra
        // never matches and a result is returned in that case.
        if (selId == selectSensitivity) {
            finish();
        } else {
            Intent i = new Intent();
            i.putExtra("AlarmSensitivityID", selectSensitivity);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Snaps the released position; the setProgress call inside does not come back here because
        // snapping runs only on touch release.
        setSeekBarProgress(seekBar, seekBar.getProgress());

    }

    /**
     * 设置seekBar的进度
     */
    private void setSeekBarProgress(SeekBar seekBar, int progress) {
        if (progress <= PROGRESS_QUARTER) {//25
            seekBar.setProgress(PROGRESS_ZERO);
            selectSensitivity = 2;
            sensitivityValueText.setText(R.string.cameraSetting_alert_sensitivityLevel_LowSensitivity);
            sensitivityTipsText.setText(R.string.cameraSetting_alert_sensitivityLevel_LowSensitivity_hint);
        } else if (progress > PROGRESS_QUARTER && progress < PROGRESS_QUARTER_THREE) {//50
            seekBar.setProgress(PROGRESS_ONE_HALF);
            selectSensitivity = 1;
            sensitivityValueText.setText(R.string.cameraSetting_alert_sensitivityLevel_MediumSensitivity);
            sensitivityTipsText.setText(R.string.cameraSetting_alert_sensitivityLevel_MediumSensitivity_hint);
        } else if (progress >= PROGRESS_QUARTER_THREE) {//75
            seekBar.setProgress(PROGRESS_MAX);
            selectSensitivity = 0;
            sensitivityValueText.setText(R.string.cameraSetting_alert_sensitivityLevel_highSensitivity);
            sensitivityTipsText.setText(R.string.cameraSetting_alert_sensitivityLevel_highSensitivity_hint);
        }

    }
}
