/*
 * Lets the user choose a light mode of off, on or auto and returns the choice to the caller
 * without talking to the camera. The current value arrives as the "LightSwitch" extra and is kept
 * as preLightSwitch. Taps change lightSwitch and move a shared check icon to the chosen row.
 * Leaving by back or the navigation icon sets RESULT_OK with the new "LightSwitch" value only when
 * it differs from the incoming one. A true "light_onoff_timerange" extra only changes the label of
 * the on row.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.log.AntsLog;

public class CameraLightSwitchActivity extends SimpleBarRootActivity {

    private static final String TAG = "CameraLightSwitchActivity";

    private TextView llAuto;
    private TextView llOn;
    private TextView llOff;
    private boolean light_onoff_timerange;
    /**
     * Current choice: 0 is off, 1 is on, 2 is auto, and -1 means the caller passed no extra.
     */
    private int lightSwitch = 0;
    private int preLightSwitch = 0;

    private static final int OFF = 0;
    private static final int ON = 1;
    private static final int AUTO = 2;
    /**
     * One drawable instance is shared by all three rows; each update clears the other two rows so
     * that only one shows it.
     */
    private Drawable drawable = null;

    /**
     * Sets the value and the check icon together. A value outside 0 to 2 still updates lightSwitch
     * but leaves every icon as it was, so an incoming -1 shows no row checked.
     */
    private void getLightSwitchValue(int value) {
        lightSwitch = value;
        switch (value) {
            case OFF:
                llAuto.setCompoundDrawables(null, null, null, null);
                llOn.setCompoundDrawables(null, null, null, null);
                llOff.setCompoundDrawables(null, null, drawable, null);
                break;
            case ON:
                llAuto.setCompoundDrawables(null, null, null, null);
                llOn.setCompoundDrawables(null, null, drawable, null);
                llOff.setCompoundDrawables(null, null, null, null);
                break;
            case AUTO:
                llAuto.setCompoundDrawables(null, null, drawable, null);
                llOn.setCompoundDrawables(null, null, null, null);
                llOff.setCompoundDrawables(null, null, null, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        onNavigationIconClick(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llAuto:
                lightSwitch = AUTO;
                llAuto.setCompoundDrawables(null, null, drawable, null);
                llOn.setCompoundDrawables(null, null, null, null);
                llOff.setCompoundDrawables(null, null, null, null);
                break;
            case R.id.llOn:
                lightSwitch = ON;
                llAuto.setCompoundDrawables(null, null, null, null);
                llOn.setCompoundDrawables(null, null, drawable, null);
                llOff.setCompoundDrawables(null, null, null, null);
                break;
            case R.id.llOff:
                lightSwitch = OFF;
                llAuto.setCompoundDrawables(null, null, null, null);
                llOn.setCompoundDrawables(null, null, null, null);
                llOff.setCompoundDrawables(null, null, drawable, null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_light_switch);
        setTitle(R.string.yiiot_night_mode);

        llAuto = (TextView) findView(R.id.llAuto);
        llOn = (TextView) findView(R.id.llOn);
        llOff = (TextView) findView(R.id.llOff);
        llAuto.setOnClickListener(this);
        llOn.setOnClickListener(this);
        llOff.setOnClickListener(this);

        drawable = ContextCompat.getDrawable(this, R.drawable.ic_alarm_checked);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set once
        // here to the drawable's own minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        lightSwitch = getIntent().getIntExtra("LightSwitch", -1);
        light_onoff_timerange = getIntent().getBooleanExtra("light_onoff_timerange", false);
        if (light_onoff_timerange) {
            llOn.setText(R.string.white_light_notice);
        }

        // Baseline for the result check; starting from -1, any tap counts as a change.
        preLightSwitch = lightSwitch;

        AntsLog.d(TAG, "preLightSwitch:" + preLightSwitch);
        getLightSwitchValue(preLightSwitch);
    }

    @Override
    public void onNavigationIconClick(View view) {
        // Only the final value is compared, so tapping another row and then back to the original
        // one returns no result.
        if (preLightSwitch == lightSwitch) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("LightSwitch", lightSwitch);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
