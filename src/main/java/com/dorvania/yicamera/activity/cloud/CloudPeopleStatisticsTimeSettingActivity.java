/*
 * Lets the user choose between an all-day and a custom hour range, and returns the choice to the
 * caller as an activity result. The current mode, start hour and end hour arrive as the
 * "alertFlag", "alertStartTime" and "alertEndTime" extras, with flag 0 meaning all day. A tap on a
 * row switches mode, and a second tap on the custom row opens a bottom popup with two cyclic hour
 * wheels; confirming copies the wheel positions into start and end. Leaving through back or the
 * navigation icon compares the state with the incoming extras and sets RESULT_OK only when
 * something changed.
 */
package com.dorvania.yicamera.activity.cloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.view.LabelLayout;

import java.util.ArrayList;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.a.d;

public class CloudPeopleStatisticsTimeSettingActivity extends SimpleBarRootActivity {
    private WheelView wvStartTime, wvEndTime;
    private PopupWindow popupWindow;
    private TextView tvCustomTimeTitle, tvFullTimeTitle;
    /**
     * Built lazily when the popup is first opened; its 24 entries label hours 0 to 23, so an index
     * equals an hour, and null means the popup has not been built yet.
     */
    private ArrayList<String> list;
    /**
     * Hours of day that also index list, so they must stay within 0 to 23.
     */
    private int start, end;
    private TextView tvCustomTime;
    /**
     * True in all-day mode; start and end keep their custom values while it is true.
     */
    private boolean isFullTime = true;
    /**
     * 0 for all day and 1 for custom; it is only recomputed from isFullTime when the screen is
     * left.
     */
    private int flag;


    @Override
    public void onBackPressed() {
        // Routes back through the same exit path so that pressing back also reports changes;
        // finish is called there instead of through super.
        onNavigationIconClick(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_alarm_time_setting);
        setTitle(R.string.cloud_people_statistics_title);
        flag = getIntent().getIntExtra("alertFlag", 0);
        // The defaults are all day from 8 to 20.
        start = getIntent().getIntExtra("alertStartTime", 8);
        end = getIntent().getIntExtra("alertEndTime", 20);
        isFullTime = flag == 0;
        initView();
    }

    @Override
    public void onNavigationIconClick(View v) {
        flag = isFullTime ? 0 : 1;
        int alertFlag = getIntent().getIntExtra("alertFlag", 0);
        int alertStartTime = getIntent().getIntExtra("alertStartTime", 8);
        int alertEndTime = getIntent().getIntExtra("alertEndTime", 20);
        if (flag == 0 && flag == alertFlag) {
            finish();
        } else if (flag == alertFlag && alertStartTime == start && alertEndTime == end) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("alertFlag", flag);
            intent.putExtra("alertStartTime", isFullTime ? alertStartTime : start);
            intent.putExtra("alertEndTime", isFullTime ? alertEndTime : end);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private void initView() {
        LabelLayout llFullTime = findView(R.id.llFullTime);
        LabelLayout llCustomTime = findView(R.id.llCustomTime);
        tvFullTimeTitle = llFullTime.getTitleView();
        tvCustomTimeTitle = llCustomTime.getTitleView();
        tvFullTimeTitle.setText(R.string.cloud_my_cloud_people_statistics_timespan_fullday);
        tvCustomTimeTitle.setText(R.string.cloud_my_cloud_people_statistics_timespan_custom);
        tvCustomTime = (TextView) llCustomTime.getDescriptionView();
        setTimeEnable(tvFullTimeTitle);
        setTimeEnable(tvCustomTimeTitle);
        // The active mode's title is disabled and the other title is enabled; onClick keeps this
        // same pairing whenever the mode changes.
        tvFullTimeTitle.setEnabled(true ^ isFullTime);
        tvCustomTimeTitle.setEnabled(isFullTime);
        // The range is shown even in all-day mode, so the custom row always carries its hours.
        tvCustomTime.setText(AppDateUtil.formatHourLabelShort(start) + "-" + AppDateUtil.formatHourLabelShort(end));
        llFullTime.setOnClickListener(this);
        llCustomTime.setOnClickListener(this);
    }

    private void setTimeEnable(TextView tvTime) {
        // Puts the alarm icon left of the title with a 10dp gap; both rows use it.
        tvTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_alarm, 0, 0, 0);
        tvTime.setCompoundDrawablePadding(DensityUtil.dp2px(10.0F));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llFullTime:
                if (!isFullTime) {
                    isFullTime = true;
                    tvFullTimeTitle.setEnabled(false);
                    tvCustomTimeTitle.setEnabled(true);
                }
                break;

            case R.id.llCustomTime:
                // The first tap on the custom row only switches mode; the popup opens on a tap
                // made while custom is already active.
                if (isFullTime) {
                    isFullTime = false;
                    tvCustomTimeTitle.setEnabled(false);
                    tvFullTimeTitle.setEnabled(true);
                } else {
                    // The popup and the wheels are built once and reused on later taps.
                    if (list == null) {
                        View view = getLayoutInflater().inflate(R.layout.pop_setting_alarm_time, null);
                        ((TextView) view.findViewById(R.id.tvSettingAlarmTime)).setText(R.string.cloud_my_cloud_people_statistics_timespan_setup);
                        wvEndTime = (WheelView) view.findViewById(R.id.endTime);
                        wvStartTime = (WheelView) view.findViewById(R.id.startTime);
                        view.findViewById(R.id.sureAlarmTime).setOnClickListener(this);
                        view.findViewById(R.id.cancelAlarmTime).setOnClickListener(this);
                        setAramTimeAdapter();
                        // start and end index the 24-entry list here, so they must be within 0 to
                        // 23.
                        tvCustomTime.setText(list.get(start) + "-" + list.get(end));
                        popupWindow = new PopupWindow(view, -1, -2);
                        popupWindow.setAnimationStyle(R.style.popAlarmAnimation);
                        popupWindow.setOutsideTouchable(true);
                        // Paired with setOutsideTouchable so that a touch outside the popup can
                        // dismiss it.
                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Undoes the dimming applied before showing, whichever way the
                                // popup closes.
                                getHelper().setWindowAlpha(1f, false);
                            }
                        });
                    }
                    getHelper().setWindowAlpha(0.5f, true);
                    // Resets the wheels to the saved hours before each show, so positions left by
                    // a cancelled edit are discarded.
                    setCurrentAlarmTime();
                    popupWindow.setFocusable(true);
                    popupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                }
                break;

            //确定报警时间段
            case R.id.sureAlarmTime:
                sureAlarmTime();
                break;

            //取消更换报警时间段
            case R.id.cancelAlarmTime:
                // Cancel closes the popup without reading the wheels, so start and end keep their
                // values.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
        }
    }

    private void setAramTimeAdapter() {
        // Fills list with the labels for hours 0 to 23, and both wheels get one object built from
        // them, so a wheel's current item is its hour.
        list = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            list.add(AppDateUtil.formatHourLabelShort(i));
        }
        d arrayWheelAdapter = new d(this, list.toArray());
        wvEndTime.a(arrayWheelAdapter);
        wvStartTime.a(arrayWheelAdapter);
        wvEndTime.setCyclic(true);
        wvStartTime.setCyclic(true);
        // The initial middle position is 24 / 2 = 12; setCurrentAlarmTime replaces it before each
        // show.
        wvEndTime.setCurrentItem(list.size() / 2);
        wvStartTime.setCurrentItem(list.size() / 2);
    }


    private void setCurrentAlarmTime() {
        wvStartTime.setCurrentItem(start);
        wvEndTime.setCurrentItem(end);
    }

    private void sureAlarmTime() {
        // The wheel indexes become the new hours. Nothing reaches the caller until the screen is
        // left.
        start = wvStartTime.getCurrentItem();
        end = wvEndTime.getCurrentItem();
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        tvCustomTime.setText(list.get(start) + "-" + list.get(end));
    }
}
