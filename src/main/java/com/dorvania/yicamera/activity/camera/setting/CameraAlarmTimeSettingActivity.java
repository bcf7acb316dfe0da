/*
 * Lets the user choose when alarms apply: the whole day, or a custom start-to-end hour range. The
 * flag extra "1" means full day, and any other value means custom; start and end default to 8 and
 * 18. A first tap on the custom row only switches mode. A further tap opens a bottom popup with
 * two cyclic 24-hour wheels, and confirming it copies the wheel positions into start and end. On
 * leaving, a result with the flag and hours is returned only if something changed, with both hours
 * set to 0 for full day.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.util.AntsUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.view.LabelLayout;

import java.util.ArrayList;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class CameraAlarmTimeSettingActivity extends SimpleBarRootActivity {

    private TextView tvCustomTime, tvCustomTimeTitle, tvFullTimeTitle;
    private ArrayList<String> list;
    private PopupWindow popupWindow;
    private WheelView wvEndTime, wvStartTime;

    private String flag;//1全天，2其它
    /**
     * Hour indices into the 24-entry list, formatted for display through AntsUtil.getAlarmTime.
     */
    private int start, end;
    /**
     * Only a flag of exactly "1" means full day; a null or any other flag means custom.
     */
    private boolean isFullTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_alarm_time_setting);
        setTitle(R.string.alarm_time);

        flag = getIntent().getStringExtra("flag");
        start = getIntent().getIntExtra("start", 8);
        end = getIntent().getIntExtra("end", 18);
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
        //判断要选择的时间
        tvFullTimeTitle.setEnabled(!isFullTime);
        tvCustomTimeTitle.setEnabled(isFullTime);
        tvCustomTime.setText(AntsUtil.getAlarmTime(start) + "-" + AntsUtil.getAlarmTime(end));
        llFullTime.setOnClickListener(this);
        llCustomTime.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llFullTime:
                // A tap on the full-day row when it is already in use does nothing.
                if (!isFullTime) {
                    isFullTime = true;
                    tvFullTimeTitle.setEnabled(false);
                    tvCustomTimeTitle.setEnabled(true);
                }
                break;
            case R.id.llCustomTime:
                // A tap while full day is in use only switches to custom; the popup opens only on
                // a tap when custom is already in use.
                if (isFullTime) {//先判断是否已经是自定义
                    isFullTime = false;
                    tvCustomTimeTitle.setEnabled(false);
                    tvFullTimeTitle.setEnabled(true);
                } else {
                    //初始化弹框
                    if (list == null) {
                        View popAlarmTimeView = getLayoutInflater().inflate(R.layout.pop_setting_alarm_time, null);
                        wvEndTime = (WheelView) popAlarmTimeView.findViewById(R.id.endTime);
                        wvStartTime = (WheelView) popAlarmTimeView.findViewById(R.id.startTime);
                        popAlarmTimeView.findViewById(R.id.sureAlarmTime).setOnClickListener(this);
                        popAlarmTimeView.findViewById(R.id.cancelAlarmTime).setOnClickListener(this);
                        setAramTimeAdapter();
                        // This works only because setAramTimeAdapter above has just filled list.
                        tvCustomTime.setText(list.get(start) + "-" + list.get(end));
                        popupWindow = new PopupWindow(popAlarmTimeView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        popupWindow.setAnimationStyle(R.style.popAlarmAnimation);
                        popupWindow.setOutsideTouchable(true);
                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                backgroundAlpha(1f);
                            }
                        });
                    }
                    // Dims the window behind the popup; the dismiss listener restores it to 1.
                    backgroundAlpha(0.5f);
                    // Resets the wheels to the saved start and end on every opening, so wheel
                    // moves from a cancelled popup are dropped.
                    setCurrentAlarmTime();
                    //如果PopupWindow里面有EditText，一定要调用该方法。
                    //如果布局文件中没有EditText之类的control，可以省略这个步骤。
                    popupWindow.setFocusable(true);
                    popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.cancelAlarmTime:
                // Cancel closes the popup without touching start or end.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.sureAlarmTime:
                sureAlarmTime();
                break;
        }
    }

    @Override
    public void onNavigationIconClick(View v) {
        flag = isFullTime ? "1" : "2";
        String preFlag = getIntent().getStringExtra("flag");
        // The defaults match onCreate, so missing extras compare equal to untouched values.
        int preStart = getIntent().getIntExtra("start", 8);
        int preEnd = getIntent().getIntExtra("end", 18);
        // Full day before and now, or custom with the same hours, finishes without a result. For
        // example, a flag of "2" with 8-18 switched to full day returns flag "1" with start 0 and
        // end 0.
        if ("1".equals(flag) && flag.equals(preFlag)) {
            finish();
        } else if (flag.equals(preFlag) && preStart == start && preEnd == end) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("flag", flag);
            intent.putExtra("start", isFullTime ? 0 : start);
            intent.putExtra("end", isFullTime ? 0 : end);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        onNavigationIconClick(null);
    }

    private void setTimeEnable(TextView tv) {
        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_alarm, 0, 0, 0);
        tv.setCompoundDrawablePadding(DensityUtil.dip2px(10));
    }

    private void setAramTimeAdapter() {
        list = new ArrayList<String>();
        // 24 entries, one per hour index from 0 to 23, so wheel positions and start/end share one
        // index space.
        for (int i = 0; i < 24; i++) {
            list.add(AntsUtil.getAlarmTime(i));
        }

        // One adapter is shared by both wheels, and cyclic mode lets each wheel wrap from the last
        // hour back to the first.
        ArrayWheelAdapter<Object> adapter = new ArrayWheelAdapter<Object>(this, list.toArray());
        wvEndTime.setViewAdapter(adapter);
        wvStartTime.setViewAdapter(adapter);
        wvEndTime.setCyclic(true);
        wvStartTime.setCyclic(true);
        // Starts each wheel at the middle item, index 12; setCurrentAlarmTime sets the real hours
        // before the popup is shown.
        wvEndTime.setCurrentItem(list.size() / 2);
        wvStartTime.setCurrentItem(list.size() / 2);
    }

    private void setCurrentAlarmTime() {
        wvStartTime.setCurrentItem(start);
        wvEndTime.setCurrentItem(end);
    }

    private void sureAlarmTime() {
        // A wheel position is the hour index into list, so it is stored directly.
        start = wvStartTime.getCurrentItem();
        end = wvEndTime.getCurrentItem();
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        tvCustomTime.setText(list.get(start) + "-" + list.get(end));
    }

    /**
     * Changes the alpha of the whole activity window; 0.5 dims it while the popup is open.
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
}
