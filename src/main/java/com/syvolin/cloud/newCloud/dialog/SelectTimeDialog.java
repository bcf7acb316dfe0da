/*
 * Bottom-anchored dialog for picking a date and a time of day, then reporting the choice as epoch
 * milliseconds. The date tab shows a MaterialCalendarView limited to the last 31 days up to today.
 * The time tab shows three wheels for hours, minutes and seconds, and clicking a tab swaps which
 * picker is visible. Both pickers write into one shared Calendar, mCalendar, which is created
 * lazily on first use, and each refreshes its matching label. On OK the dialog dismisses itself
 * and passes mCalendar's millis to the OnTimeConfirmListener, if one is set.
 */
package com.syvolin.cloud.newCloud.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.syvolin.base.common.AppLog;
import com.syvolin.base.util.DateUtil2;
import com.syvolin.babycam.calendar.CalendarDay;
import com.syvolin.base.view.calendar.MaterialCalendarView;
import com.syvolin.base.view.calendar.OnDateChangedListener;
import com.syvolin.cloud.R;
import com.syvolin.yiplayer.view.TimePickerView;
import kankan.wheel.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SelectTimeDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "TimePickerView";
    private LinearLayout llCalendar;
    private LinearLayout llDate;
    private LinearLayout llTime;
    private MaterialCalendarView materialCalendarView;
    private TimePickerView timePickerView;
    /**
     * Accumulates the user's choice across both pickers and stays null until first needed. When it
     * is created, every field the user has not changed holds the current time at that moment, so
     * picking only a date keeps the clock time of that first change.
     */
    private Calendar mCalendar;
    private TextView tvDate, tvTime;
    private OnTimeConfirmListener confirmListener;
    /**
     * Days handed to the calendar for marking. Only the one-argument constructor sets them, and
     * they are applied only when non-empty.
     */
    private CalendarDay[] alertCalendar;

    public SelectTimeDialog() {
    }

    public SelectTimeDialog(CalendarDay[] alertCalendar) {
        this.alertCalendar = alertCalendar;
    }

    public void setConfirmListener(OnTimeConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    private void initView(View view) {
        llCalendar = view.findViewById(R.id.llCalendar);
        materialCalendarView = view.findViewById(R.id.calendarView);
        materialCalendarView.setShowOtherDates(true);
        materialCalendarView.setMaximumDate(CalendarDay.fromDate(new Date()));
        // The lower bound is 31 days back: 31*24*60*60*1000 = 2,678,400,000 ms, which exceeds
        // Integer.MAX_VALUE, so the factors are long to avoid int overflow.
        materialCalendarView.setMinimumDate(CalendarDay.fromDate(new Date(new Date().getTime() - 31L * 24L * 60L * 60L * 1000)));
        materialCalendarView.setSelectedDate(CalendarDay.fromDate(new Date()));
        if (alertCalendar != null && alertCalendar.length > 0) {
            materialCalendarView.setAlertCalendar(alertCalendar);
        }
        materialCalendarView.setOnDateChangedListener(new OnDateChangedListener() {
            @Override
            public void onDateChanged(MaterialCalendarView widget, @NonNull CalendarDay date) {
                AppLog.debug("TimingPlayFragment", "------------- onDateChanged = " + date.getDate());
                if (mCalendar == null) {
                    mCalendar = Calendar.getInstance();
                }
                // Only year, month and day are copied, so a time already picked on the wheels is
                // kept. The month goes straight from CalendarDay.getMonth() into Calendar.MONTH,
                // so both must use the same numbering.
                mCalendar.set(Calendar.YEAR, date.getYear());
                mCalendar.set(Calendar.MONTH, date.getMonth());
                mCalendar.set(Calendar.DAY_OF_MONTH, date.getDay());
                String time = DateUtil2.formatFullDateTime(mCalendar.getTimeInMillis());
                // The formatted string must split on spaces into exactly two parts, a date and a
                // time. The first part goes to the date label, and any other shape leaves the
                // label unchanged.
                if (!TextUtils.isEmpty(time) && time.split(" ").length == 2) {
                    tvDate.setText(time.split(" ")[0]);
                }
            }
        });
        llDate = view.findViewById(R.id.llDate);
        llDate.setOnClickListener(this);
        llTime = view.findViewById(R.id.llTime);
        llTime.setOnClickListener(this);
        // The date tab starts highlighted, matching the calendar being the visible picker when the
        // method ends.
        llDate.setBackgroundColor(Color.parseColor("#DBDCE1"));
        llTime.setBackgroundColor(Color.parseColor("#ffffff"));
        view.findViewById(R.id.tvCancel).setOnClickListener(this);
        view.findViewById(R.id.tvOk).setOnClickListener(this);

        tvDate = view.findViewById(R.id.tvDate);
        tvTime = view.findViewById(R.id.tvTime);
        // Both labels start at the time the view is built, independently of mCalendar, which stays
        // null until a picker changes.
        String time = DateUtil2.formatFullDateTime(new Date().getTime());
        if (!TextUtils.isEmpty(time) && time.split(" ").length == 2) {
            tvDate.setText(time.split(" ")[0]);
            tvTime.setText(time.split(" ")[1]);
        }
        //time
        List<String[]> datas = new ArrayList<>();
        // Each wheel lists its values from 0 upward, so an item's index equals the value it shows;
        // the scroll listener relies on this when it passes getCurrentItem() straight into the
        // Calendar.
        String[] houers = new String[24];
        for (int i = 0; i < houers.length; i++) {
            houers[i] = String.valueOf(i);
        }
        String[] minutes = new String[60];
        String[] seconds = new String[60];
        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = String.valueOf(i);
            seconds[i] = String.valueOf(i);
        }
        datas.add(houers);
        datas.add(minutes);
        datas.add(seconds);
        List<Integer> initTimes = new ArrayList<>();
        // Initial wheel positions are the current hour, minute and second, used as indexes into
        // the lists above.
        initTimes.add(new Date().getHours());
        initTimes.add(new Date().getMinutes());
        initTimes.add(new Date().getSeconds());

        timePickerView = view.findViewById(R.id.timePickerView);
        timePickerView.setData(datas, initTimes);
        timePickerView.setOnWheelViewScrolledListener(new TimePickerView.OnWheelViewScrolledListener() {
            @Override
            public void onWheelsScrolled(List<WheelView> wheels) {
                if (mCalendar == null) {
                    mCalendar = Calendar.getInstance();
                }
                // Only a list of exactly three wheels is read, in hour, minute, second order; for
                // example, items 14, 5 and 30 set 14:05:30. With any other list the calendar is
                // left as is, but the label is still refreshed from it.
                if (wheels != null && wheels.size() == 3) {
                    mCalendar.set(Calendar.HOUR_OF_DAY, wheels.get(0).getCurrentItem());
                    mCalendar.set(Calendar.MINUTE, wheels.get(1).getCurrentItem());
                    mCalendar.set(Calendar.SECOND, wheels.get(2).getCurrentItem());
                }
                String time = DateUtil2.formatFullDateTime(mCalendar.getTimeInMillis());
                if (!TextUtils.isEmpty(time) && time.split(" ").length == 2) {
                    tvTime.setText(time.split(" ")[1]);
                }
            }
        });
        llCalendar.setVisibility(View.VISIBLE);
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The two tabs are exclusive: showing one picker hides the other and moves the highlight
        // colour to its tab.
        if (v.getId() == R.id.llDate) {
            timePickerView.setVisibility(View.GONE);
            llCalendar.setVisibility(View.VISIBLE);
            llDate.setBackgroundColor(Color.parseColor("#DBDCE1"));
            llTime.setBackgroundColor(Color.parseColor("#ffffff"));
        } else if (v.getId() == R.id.llTime) {
            llCalendar.setVisibility(View.GONE);
            timePickerView.setVisibility(View.VISIBLE);
            llTime.setBackgroundColor(Color.parseColor("#DBDCE1"));
            llDate.setBackgroundColor(Color.parseColor("#ffffff"));
        } else if (v.getId() == R.id.tvCancel) {
            dismissAllowingStateLoss();
        } else if (v.getId() == R.id.tvOk) {
            // If neither picker was touched, the confirmed value is the moment OK is pressed.
            if (mCalendar == null) {
                mCalendar = Calendar.getInstance();
            }
            // The dialog is dismissed before the listener runs; dismissAllowingStateLoss does not
            // throw if state has already been saved.
            dismissAllowingStateLoss();
            if (confirmListener != null) {
                confirmListener.onTimeConfirmed(mCalendar.getTimeInMillis());
            }

        }
    }


    public interface OnTimeConfirmListener {
        void onTimeConfirmed(long timeInMillis);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.YiDialogStyle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_select_time, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A tap outside closes the dialog. BOTTOM gravity and a width equal to the full display
        // width (factor 1.0) lay it across the bottom edge.
        getDialog().setCanceledOnTouchOutside(true);
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams windowParams = dialogWindow.getAttributes();
        windowParams.width = (int) (getActivity().getResources().getDisplayMetrics().widthPixels * 1.0);
        dialogWindow.setAttributes(windowParams);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs only after inflation, so every id in dialog_select_time can be found.
        initView(view);
    }
}
