/*
 * Lets the user pick one of three PIR sensitivity levels on a seek bar and returns the choice to
 * the caller. The level comes in as the int extra "PirSensitivityID" and is turned into a bar
 * position in onCreate. On release, setSeekBarProgress snaps the bar and records the level with
 * its labels. Back and the navigation icon share onNavigationIconClick, which returns RESULT_OK
 * with the level only if it changed.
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

/**
 * PIR 灵敏度
 */

public class CameraPirSensitivityActivity extends SimpleBarRootActivity implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "CameraPirSensitivityActivity";

    private SeekBar senseSeekBar;
    private TextView senseExplainText;
    private TextView sensitivityValueText;
    private TextView sensitivityTipsText;

    //灵敏度描述
    private String[] senseArray;

    //灵敏度
    private int selectPirSensitivity;

    /**
     * Positions 0, 50 and 100 show the three levels; 25 and 75 are the snap boundaries between
     * them.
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
        // Reuses the alarm sensitivity layout; only the title and the hint strings differ.
        setContentView(R.layout.activity_camera_alarm_sensitivity);
        setTitle(R.string.camerasetting_light_set_pir_induction_sensitivity_hint1);
        senseExplainText = (TextView) findView(R.id.senseExplainText);
        sensitivityTipsText = (TextView) findView(R.id.mTvSensitivityTips);
        sensitivityValueText = (TextView) findView(R.id.mTvSensitivityValue);

        senseSeekBar = (SeekBar) findView(R.id.senseSeekBar);
        senseSeekBar.setOnSeekBarChangeListener(this);
        senseArray = getResources().getStringArray(R.array.sense_name);
        // 选中的灵敏度
        selectPirSensitivity = getIntent().getIntExtra("PirSensitivityID", -1);
        AntsLog.d(TAG, "pirselectSensitivity:" + selectPirSensitivity);

        // Missing (-1) or out-of-range ids become 0, which is high sensitivity at progress 100.
        if (!(selectPirSensitivity > -1 && selectPirSensitivity < 3)) {
            selectPirSensitivity = 0;
        }
        if(selectPirSensitivity ==  0){
            setSeekBarProgress(senseSeekBar,PROGRESS_MAX);
        } else if ( selectPirSensitivity ==  1) {
            setSeekBarProgress(senseSeekBar,PROGRESS_ONE_HALF);
        }else if ( selectPirSensitivity ==  2) {
            setSeekBarProgress(senseSeekBar,PROGRESS_ZERO);
        }
    }

    @Override
    public void onNavigationIconClick(View v) {
        //获取最初选择的灵敏度
        int selId = getIntent().getIntExtra("PirSensitivityID", -1);
        // The raw extra is compared, so when it was missing or outside 0..2 a result is always
        // set.
        if (selId == selectPirSensitivity) {
            finish();
        } else {
            Intent i = new Intent();
            i.putExtra("PirSensitivityID", selectPirSensitivity);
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
        // The setProgress inside the snap only reaches the empty onProgressChanged, so there is no
        // loop.
        setSeekBarProgress(seekBar, seekBar.getProgress());
    }

    /**
     * 设置seekBar的进度
     */
    private void setSeekBarProgress(SeekBar seekBar, int progress) {
        if (progress <= PROGRESS_QUARTER) {//25
            seekBar.setProgress(PROGRESS_ZERO);
            selectPirSensitivity = 2;
            sensitivityValueText.setText(R.string.cameraSetting_alert_sensitivityLevel_LowSensitivity);
            sensitivityTipsText.setText(R.string.camerasetting_light_set_pir_induction_sensitivity_hint2);
        } else if (progress > PROGRESS_QUARTER && progress < PROGRESS_QUARTER_THREE) {//50
            seekBar.setProgress(PROGRESS_ONE_HALF);
            selectPirSensitivity = 1;
            sensitivityValueText.setText(R.string.cameraSetting_alert_sensitivityLevel_MediumSensitivity);
            sensitivityTipsText.setText(R.string.camerasetting_light_set_pir_induction_sensitivity_hint3);
        } else if (progress >= PROGRESS_QUARTER_THREE) {//75
            seekBar.setProgress(PROGRESS_MAX);
            selectPirSensitivity = 0;
            sensitivityValueText.setText(R.string.cameraSetting_alert_sensitivityLevel_highSensitivity);
            sensitivityTipsText.setText(R.string.camerasetting_light_set_pir_induction_sensitivity_hint4);
        }
    }
}
