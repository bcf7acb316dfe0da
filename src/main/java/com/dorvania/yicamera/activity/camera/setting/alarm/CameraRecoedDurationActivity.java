/*
 * Lets the user pick an alarm recording length from 6 to 60 seconds on a 0–100 seek bar and hands
 * the choice back to the caller. The starting seconds come from the RECORD_DURATION_KEY extra and
 * set the bar position. The device found through the "uid" extra decides the rest: if it is
 * battery powered, dragging updates the value live and shows a floating seconds label. Back and
 * the navigation icon both return RESULT_OK with the new seconds, but only when they differ from
 * the incoming extra.
 */
package com.dorvania.yicamera.activity.camera.setting.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.util.DensityUtil;

public class CameraRecoedDurationActivity extends SimpleBarRootActivity implements SeekBar.OnSeekBarChangeListener {
    public static final int RECOED_DURATION_MIN = 6;
    private static final int RECOED_DURATION_MAX = 60;
    private static final int PROCRESS_MIN = 0;
    private static final int PROCRESS_MAX = 100;

    private SeekBar frequencySeekBar;
    private TextView frequencyExplainText;
    private TextView minDuration;
    private TextView maxDuration;
    private TextView currentDuration;
    private int recoedDuration;
    /**
     * True only when the device for the "uid" extra is found and reports battery power; an unknown
     * uid leaves it false.
     */
    private boolean isW102;

    @Override
    public void onBackPressed() {
        // Sends the back key through the same result logic as the navigation icon, so a changed
        // value is still returned.
        onNavigationIconClick(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_record_duration);
        setTitle(R.string.camera_alert_record_time);
        frequencySeekBar = (SeekBar) findView(R.id.frequencySeekBar);
        frequencySeekBar.setOnSeekBarChangeListener(this);
        recoedDuration = getIntent().getIntExtra("RECORD_DURATION_KEY", RECOED_DURATION_MIN);
        // Maps seconds onto the 0–100 bar, e.g. 33s gives (33-6)*100/54 = 50; the division
        // rounds up so the inverse mapping gives back the same seconds.
        int progress = ((recoedDuration - RECOED_DURATION_MIN) * PROCRESS_MAX + (RECOED_DURATION_MAX - RECOED_DURATION_MIN) - 1) / (RECOED_DURATION_MAX - RECOED_DURATION_MIN);
        // This runs before initData, and the listener gets fromUser false here, so recoedDuration
        // is not overwritten.
        frequencySeekBar.setProgress(progress);
        minDuration = (TextView) findView(R.id.min_duration);
        maxDuration = (TextView) findView(R.id.max_duration);
        currentDuration = (TextView) findView(R.id.current_duration);
        frequencyExplainText = (TextView) findView(R.id.frequencyExplainText);
        initData();
        if (isW102) {
            frequencyExplainText.setText(R.string.cameraSetting_recording_duration_content);
        }
        // The label is only placed for values strictly inside the range, so an incoming 6 or 60
        // shows no floating label until the user drags.
        if (isW102 && recoedDuration > RECOED_DURATION_MIN && recoedDuration < RECOED_DURATION_MAX) {
            setCurrentDuration(recoedDuration);
        }
    }

    private void initData() {
        String uid = getIntent().getStringExtra("uid");
        DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
        if (deviceInfo != null) {
            isW102 = deviceInfo.poweredByBattery();
        }
    }

    @Override
    public void onNavigationIconClick(View view) {
        int defaultDuration = getIntent().getIntExtra("RECORD_DURATION_KEY", RECOED_DURATION_MIN);
        // When the value is unchanged, setResult is never called and the caller gets the default
        // cancelled result.
        if (defaultDuration == recoedDuration) {
            finish();
        } else {
            Intent data = new Intent();
            data.putExtra("RECORD_DURATION_KEY", recoedDuration);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (isW102 && fromUser) {
            // This reverses the onCreate mapping with truncation: 0 gives 6s, 50 gives 33s and 100
            // gives 60s.
            recoedDuration = progress * 54 / 100 + RECOED_DURATION_MIN;
            setCurrentDuration(recoedDuration);
        }
    }

    /**
     * Places the label over the thumb. The track is the screen width minus 30dp on each side, and
     * the left margin is that width times the value's share of the 6–60 range, so 33s lands at
     * half the track.
     */
    private void setCurrentDuration(int recoedDuration) {
        int screenWidth = DensityUtil.screenWidth;
        int margins = DensityUtil.dip2px(30.0F) * 2;
        screenWidth = screenWidth - margins;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currentDuration.getLayoutParams();
        float percentage = ((float) (recoedDuration - RECOED_DURATION_MIN)) * PROCRESS_MAX / (RECOED_DURATION_MAX - RECOED_DURATION_MIN);
        int maxLeftMargin = (int) (screenWidth * percentage / PROCRESS_MAX);
        int nudge = 0;
        // Small dp offsets shift the label right near the low end and left near the high end: 8dp
        // at exactly 60s and 2dp for 51–59s.
        if (recoedDuration < 10 && maxLeftMargin > 0) {
            nudge = DensityUtil.dip2px(2.0F);
            maxLeftMargin = maxLeftMargin + nudge;
        }
        if (recoedDuration == RECOED_DURATION_MAX) {
            nudge = DensityUtil.dip2px(8.0F);
            maxLeftMargin -= nudge;
        } else if (recoedDuration > 50) {
            nudge = DensityUtil.dip2px(2.0F);
            maxLeftMargin -= nudge;
        }
        layoutParams.leftMargin = maxLeftMargin;
        currentDuration.setLayoutParams(layoutParams);
        currentDuration.setText(String.valueOf(recoedDuration) + "s");
        currentDuration.setVisibility(View.VISIBLE);
        // The fixed end labels are hidden below 16s or above 50s, where the moving label sits
        // close to them.
        if (recoedDuration < 16) {
            minDuration.setVisibility(View.GONE);
        } else {
            minDuration.setVisibility(View.VISIBLE);
        }
        if (recoedDuration > 50) {
            maxDuration.setVisibility(View.GONE);
        } else {
            maxDuration.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // This runs whatever the device type, so the released position always becomes the value
        // returned on exit.
        recoedDuration = progress * 54 / 100 + RECOED_DURATION_MIN;
    }
}
