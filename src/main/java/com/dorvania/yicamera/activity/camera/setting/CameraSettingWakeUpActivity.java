/*
 * Lets the user pick one of four recording durations (15, 30, 45 or 60) on a 0–100 seek bar and
 * hands the choice back to the caller. The starting value comes from the "result" extra. A drag is
 * snapped to the nearest of four stops when the finger lifts, and leaving the screen returns the
 * new value only if it differs from the one passed in.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

public class CameraSettingWakeUpActivity extends SimpleBarRootActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * The four durations are multiples of 15, and their 15–60 span is what the divisor 45 in
     * onCreate maps onto the 0–100 bar.
     */
    private static final int MAXPROCRESS_ZERO = 15;
    private static final int MAXPROCRESS_QUARTER = MAXPROCRESS_ZERO * 2;
    private static final int MAXPROCRESS_ONE_HALF = MAXPROCRESS_ZERO * 3;
    private static final int MAXPROCRESS_QUARTER_THREE = MAXPROCRESS_ZERO * 4;

    private SeekBar frequencySeekBar;
    private int currentType = MAXPROCRESS_ZERO;
    private int preDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_wake_up);
        setTitle(R.string.recording_time);

        frequencySeekBar = (SeekBar) findView(R.id.frequencySeekBar);
        preDuration = getIntent().getIntExtra("result", 0);
        currentType = preDuration;
        frequencySeekBar.setMax(100);
        // Maps 15..60 linearly onto 0..100: for example, 30 gives (30-15)*100/45 = 33 and 45 gives
        // 66. A missing extra (0) gives -33, which SeekBar clamps to 0.
        frequencySeekBar.setProgress((preDuration - MAXPROCRESS_ZERO) * 100 / 45);
        frequencySeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        onNavigationIconClick(null);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // The thresholds use integer division and sit between the stops. Up to 16 snaps to 0 (15),
        // up to 50 snaps to 33 (30), up to 83 snaps to 66 (45), and anything higher snaps to 100
        // (60). For example, a release at 70 lands on 66.
        if (progress <= (100 / 6)) {
            seekBar.setProgress(0);
            currentType = MAXPROCRESS_ZERO;
        } else if (progress <= (100 / 2)) {
            seekBar.setProgress(100 / 3);
            currentType = MAXPROCRESS_QUARTER;
        } else if (progress <= (100 / 2 + 100 / 3)) {
            seekBar.setProgress(100 / 3 * 2);
            currentType = MAXPROCRESS_ONE_HALF;
        } else {
            seekBar.setProgress(100);
            currentType = MAXPROCRESS_QUARTER_THREE;
        }
    }

    @Override
    public void onNavigationIconClick(View view) {
        // When the value is unchanged no result is set, so the caller receives the default
        // cancelled result; the back key takes the same path.
        if (preDuration != currentType) {
            Intent intent = getIntent();
            intent.putExtra("result", currentType);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
