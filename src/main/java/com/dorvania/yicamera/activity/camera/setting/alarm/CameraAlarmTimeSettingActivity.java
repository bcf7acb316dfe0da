/*
 * Lets the user choose between an all-day alarm schedule and a custom hour range, then returns the
 * choice to the caller. onCreate reads "alertFlag" ("1" means all day), "alertStartTime" and
 * "alertEndTime" (defaults 8 and 18). The two option rows toggle isFullTime, and the custom row
 * also opens a bottom popup with two cyclic hour wheels whose confirm button copies their
 * positions into start and end. Back and the navigation icon both go through
 * onNavigationIconClick, which sends the flag and hours as a RESULT_OK intent only when something
 * changed.
 */
package com.dorvania.yicamera.activity.camera.setting.alarm;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.view.LabelLayout;

import java.util.ArrayList;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.a.d;

public class CameraAlarmTimeSettingActivity extends SimpleBarRootActivity {
    private TextView tvFullTimeTitle;
    private TextView tvCustomTimeTitle;
    private TextView tvCustomTime;
    private WheelView wvEndTime;
    private WheelView wvStartTime;
    /**
     * Created lazily on the first popup open; while it is null, the popup and wheels have not been
     * built.
     */
    private ArrayList<String> list;
    /**
     * Any flag other than "1", including none, starts the screen in custom mode.
     */
    private boolean isFullTime = true;//默认全天
    private PopupWindow popupWindow;
    private String flag;
    /**
     * Hours are indices 0..23 into list and must stay in that range, because labels are read with
     * list.get.
     */
    private int start;
    private int end;

    @Override
    public void onBackPressed() {
        onNavigationIconClick(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_alarm_time_setting);
        setTitle(R.string.alarm_time);

        flag = getIntent().getStringExtra("alertFlag");
        start = getIntent().getIntExtra("alertStartTime",8);
        end = getIntent().getIntExtra("alertEndTime",18);
        isFullTime = "1".equals(flag);

        initView();
    }

    private void initView() {
        LabelLayout llFullTime = (LabelLayout) findView(R.id.llFullTime);
        LabelLayout llCustomTime = (LabelLayout) findView(R.id.llCustomTime);
        tvFullTimeTitle = llFullTime.getTitleView();
        tvCustomTimeTitle = llCustomTime.getTitleView();
        tvCustomTime = (TextView) llCustomTime.getDescriptionView();
        setTimeEnable(tvFullTimeTitle);
        setTimeEnable(tvCustomTimeTitle);
        // The selected option's title is disabled and the other is enabled; onClick keeps this
        // pairing when the mode flips.
        tvFullTimeTitle.setEnabled(!isFullTime);
        tvCustomTimeTitle.setEnabled(isFullTime);
        tvCustomTime.setText(AppDateUtil.formatHourLabelShort(start)+"-"+AppDateUtil.formatHourLabelShort(end));
        llFullTime.setOnClickListener(this);
        llCustomTime.setOnClickListener(this);
    }

    /**
     * 设置时间滚轮的适配器
     */
    private void setAramTimeAdapter() {
        list = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            list.add(AppDateUtil.formatHourLabelShort(i));
        }
        d adapter = new d(this, list.toArray());
        wvEndTime.a(adapter);
        wvStartTime.a(adapter);
        wvEndTime.setCyclic(true);
        wvStartTime.setCyclic(true);
        wvEndTime.setCurrentItem(list.size() / 2);
        wvStartTime.setCurrentItem(list.size() / 2);

    }

    /**
     * 配置当前的报警时间段
     */
    private void setCurrentAlarmTime() {
        wvStartTime.setCurrentItem(start);
        wvEndTime.setCurrentItem(end);
    }

    /**
     * 设置可用的控件文字图标
     */
    private void setTimeEnable(TextView tvEnable) {
        tvEnable.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_alarm, 0, 0, 0);
        tvEnable.setCompoundDrawablePadding(DensityUtil.dpToPx(10.0f));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.llFullTime:
                if (!isFullTime) {
                    isFullTime = true;
                    tvFullTimeTitle.setEnabled(false);
                    tvCustomTimeTitle.setEnabled(true);
                }
                break;
            case R.id.llCustomTime:
                // In all-day mode a tap here only switches to custom mode and breaks out without
                // opening the popup; a tap while already in custom mode opens it.
                if (isFullTime) {
                    isFullTime = false;
                    tvCustomTimeTitle.setEnabled(false);
                    tvFullTimeTitle.setEnabled(true);
                    break;
                } else if(list==null){
                    View popView = getLayoutInflater().inflate(R.layout.pop_setting_alarm_time, null);
                    wvEndTime = (WheelView) popView.findViewById(R.id.endTime);//获取pop结束时间
                    wvStartTime = (WheelView) popView.findViewById(R.id.startTime);//获取pop起始时间
                    popView.findViewById(R.id.sureAlarmTime).setOnClickListener(this);
                    popView.findViewById(R.id.cancelAlarmTime).setOnClickListener(this);
                    setAramTimeAdapter();
                    tvCustomTime.setText(list.get(start)+"-"+list.get(end));
                    popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setAnimationStyle(R.style.popAlarmAnimation);
                    popupWindow.setOutsideTouchable(true);
                    // A background drawable is set together with outside-touchable so that a touch
                    // outside the popup can dismiss it, which then runs the listener below.
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Undoes the 0.5 dimming applied before showing, however the popup was
                            // closed.
                            getHelper().setBackgroundAlpha(1.0f, false);
                        }
                    });
                }
                getHelper().setBackgroundAlpha(0.5f, true);
                // Resets the wheels to the last confirmed hours, so positions left by a cancelled
                // edit are dropped.
                setCurrentAlarmTime();
                popupWindow.setFocusable(true);
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

                break;
            case R.id.sureAlarmTime:
                sureAlarmTime();
                break;
            case R.id.cancelAlarmTime:
                // popupWindow exists here because these buttons are wired only on the popup view.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 确认修改的时间段
     */
    private void sureAlarmTime() {
        start = wvStartTime.getCurrentItem();
        end=wvEndTime.getCurrentItem();
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        tvCustomTime.setText(list.get(start)+"-"+list.get(end));
    }

    @Override
    public void onNavigationIconClick(View v) {
        flag = isFullTime ? "1" : "2";
        String selFlag = getIntent().getStringExtra("alertFlag");
        // These locals hold the caller's original hours and shadow the fields, which hold the
        // current ones.
        int start = getIntent().getIntExtra("alertStartTime",8);
        int end = getIntent().getIntExtra("alertEndTime",18);
        // All-day both before and after returns no result, whatever the stored hours.
        if("1".equals(flag) && flag.equals(selFlag)) {
            finish();
        } else {
            if (flag.equals(selFlag) && start==this.start && end==this.end) {
                finish();
            } else {
                Intent i = new Intent();
                i.putExtra("alertFlag", flag);
                // All-day sends 0 for both hours; for example, switching from "1" to custom 22-6
                // returns "2", 22 and 6.
                i.putExtra("alertStartTime", isFullTime ? 0 : this.start);
                i.putExtra("alertEndTime", !isFullTime ? this.end : 0);
                setResult(RESULT_OK, i);
                finish();
            }
        }
    }

}
