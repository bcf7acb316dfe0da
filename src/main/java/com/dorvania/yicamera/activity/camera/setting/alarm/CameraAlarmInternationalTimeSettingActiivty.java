/*
 * Lets the user choose between full-time alarms and custom time periods, and hands the choice back
 * to the caller as "alertFlag" ("1" for full time, "3" for custom) plus the "Timeperiods" string.
 * The starting state comes from the intent extras. The title of the option in use is shown
 * disabled and the other one enabled. Tapping custom while already in custom mode opens
 * CameraAlarmCustomizeActivity to edit periods, and its result replaces timePeriods. Back and the
 * navigation icon share one exit path: it warns when custom mode has no periods, then sets a
 * result only when flag or periods differ from what the screen was opened with.
 */
package com.dorvania.yicamera.activity.camera.setting.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.view.LabelLayout;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.log.AntsLog;

public class CameraAlarmInternationalTimeSettingActiivty extends SimpleBarRootActivity {

    private TextView tvFullTimeTitle;
    private TextView tvCustomTimeTitle;
    /**
     * True when full time is selected; the selected option's title is disabled, the other enabled.
     */
    private boolean isFullTime;
    /**
     * Period text exchanged with the editor; null, empty and "[]" all count as no periods when
     * leaving.
     */
    private String timePeriods;
    private String flag;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The first tap on custom only switches mode; a second tap while already custom opens
            // the period editor.
            case R.id.internationalCustomTime:
                if (isFullTime) {
                    isFullTime = false;
                    tvCustomTimeTitle.setEnabled(false);
                    tvFullTimeTitle.setEnabled(true);
                } else {
                    Intent intent = new Intent(this, CameraAlarmCustomizeActivity.class);
                    intent.putExtra("Timeperiods", timePeriods);
                    // Request code 2011 is matched in onActivityResult.
                    startActivityForResult(intent, 2011);
                }
                break;
            case R.id.internationalFullTime:
                if (!isFullTime) {
                    isFullTime = true;
                    tvFullTimeTitle.setEnabled(false);
                    tvCustomTimeTitle.setEnabled(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_alarm_international_time_setting);
        setTitle(R.string.alarm_time);
        flag = getIntent().getStringExtra("alertFlag");
        timePeriods = getIntent().getStringExtra("Timeperiods");
        AntsLog.i("TAG", "timePeriods:" + timePeriods);
        // Any flag other than "1", including null, starts in custom mode.
        isFullTime = "1".equals(flag);
        LabelLayout internationalFullTime = (LabelLayout) findView(R.id.internationalFullTime);
        LabelLayout internationalCustomTime = (LabelLayout) findView(R.id.internationalCustomTime);
        tvFullTimeTitle = internationalFullTime.getTitleView();
        tvCustomTimeTitle = internationalCustomTime.getTitleView();
        // Both titles get the alarm icon with 10dp padding before their enabled states are set.
        setTimeEnable(tvFullTimeTitle);
        setTimeEnable(tvCustomTimeTitle);
        tvFullTimeTitle.setEnabled(!isFullTime);
        tvCustomTimeTitle.setEnabled(isFullTime);
        internationalFullTime.setOnClickListener(this);
        internationalCustomTime.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, another request code or null data leaves timePeriods as it was.
        if (requestCode == 2011 && resultCode == RESULT_OK) {
            if (data != null) {
                timePeriods = data.getStringExtra("Timeperiods");
            }
        }

    }

    @Override
    public void onBackPressed() {
        onNavigationIconClick(null);
    }

    @Override
    public void onNavigationIconClick(View view) {
        // Full time never needs periods; custom mode needs a non-empty value other than "[]".
        boolean isNotEmpty=isFullTime || !(TextUtils.isEmpty(timePeriods) || timePeriods.equals("[]"));
        // When the activity is already finishing, it just finishes and no result is prepared.
        if(isFinishing()) {
            finish();
        } else {
            if (isNotEmpty) {
                resultData();
            } else {
                // Confirming still returns custom mode with no periods; cancelling keeps the user
                // on this screen.
                getHelper().showMessageDialog(R.string.camera_alarm_customize_no_time_periods, new DialogButtonListener() {
                    @Override
                    public void onConfirm(SimpleDialogFragment dialog) {
                        resultData();
                    }

                    @Override
                    public void onCancel(SimpleDialogFragment dialog) {

                    }
                });
            }
        }

    }

    private void resultData() {
        // The flag is rebuilt from the current mode, ignoring the value read in onCreate.
        flag = isFullTime ? "1" : "3";
        String tempFlag = getIntent().getStringExtra("alertFlag");
        String tempPeriod = getIntent().getStringExtra("Timeperiods");
        // Unchanged only if both original extras are non-empty and equal the current values; then
        // it finishes with no result set. E.g. opened with "1" and "[]" and still full time, it
        // just closes. If an original extra was empty, a result is always returned.
        if (!TextUtils.isEmpty(tempPeriod) &&
                !TextUtils.isEmpty(tempFlag) &&
                tempPeriod.equals(timePeriods) && tempFlag.equals(flag)) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("alertFlag", flag);
            intent.putExtra("Timeperiods", timePeriods);
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    /**
     * Adds the alarm icon on the left of the title with 10dp spacing.
     */
    private void setTimeEnable(TextView textView) {
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_alarm, 0, 0, 0);
        textView.setCompoundDrawablePadding(DensityUtil.dpToPx(10.0f));
    }

}
