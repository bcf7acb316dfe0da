/*
 * Lets the user pick one of three day/night modes for a camera and returns the choice to the
 * caller. The mode arrives in the "DayNightID" extra as 1 (auto row), 3 (open row) or 2 (close
 * row). The chosen row's title is disabled while the other two stay enabled, and onCreate and
 * onClick keep that rule. On leaving through the navigation icon or back, a result is set only
 * when the mode differs from the incoming extra.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.view.LabelLayout;

public class CameraDayNightActivity extends SimpleBarRootActivity {

    private TextView tvAuto, tvOpen, tvClose;
    /**
     * Current mode code, always 1, 2 or 3 after onCreate; onClick overwrites it and
     * onNavigationIconClick compares it with the incoming extra.
     */
    private int selectMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_daynight);
        setTitle(R.string.camera_setting_day_night_title);
        LabelLayout llAuto = (LabelLayout) findView(R.id.llDayNightAuto);
        LabelLayout llOpen = (LabelLayout) findView(R.id.llDayNightOpen);
        LabelLayout llClose = (LabelLayout) findView(R.id.llDayNightClose);
        tvAuto = llAuto.getTitleView();
        tvOpen = llOpen.getTitleView();
        tvClose = llClose.getTitleView();

        showRadio(tvAuto);
        showRadio(tvOpen);
        showRadio(tvClose);

        llAuto.setOnClickListener(this);
        llOpen.setOnClickListener(this);
        llClose.setOnClickListener(this);

        // A missing extra gives -1, which the range check below turns into 1.
        selectMode = getIntent().getIntExtra("DayNightID", -1);

        if (selectMode <= 0 || selectMode >= 4) { //选择了错误的模式，自动改为自动模式
            selectMode = 1;
        }
        // Exactly one title is disabled: for mode 3, auto and close stay enabled and open is
        // disabled.
        tvAuto.setEnabled(selectMode != 1);
        tvOpen.setEnabled(selectMode != 3);
        tvClose.setEnabled(selectMode != 2);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llDayNightAuto:
                selectMode = 1;
                break;
            case R.id.llDayNightOpen:
                selectMode = 3;
                break;
            case R.id.llDayNightClose:
                selectMode = 2;
                break;
        }
        tvAuto.setEnabled(selectMode != 1);
        tvOpen.setEnabled(selectMode != 3);
        tvClose.setEnabled(selectMode != 2);
    }

    @Override
    public void onNavigationIconClick(View v) {
        // This compares against the raw extra, not the corrected value. With no extra, preMode is
        // -1 while selectMode is 1, so a result is returned even if the user tapped nothing.
        int preMode = getIntent().getIntExtra("DayNightID", -1);
        if (preMode == selectMode) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("DayNightID", selectMode);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // Back goes through the same comparison, so both exits either return the changed mode or
        // close without a result.
        onNavigationIconClick(null);
    }


    /**
     * Adds the alarm icon left of the title with 10 dp of padding, converted to pixels for the
     * current screen density.
     */
    private void showRadio(TextView tv) {
        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_alarm, 0, 0, 0);
        tv.setCompoundDrawablePadding(DensityUtil.dip2px(10));
    }


}
