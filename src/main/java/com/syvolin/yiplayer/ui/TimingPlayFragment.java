/*
 * Shows a dialog anchored to the right that fills the screen, where the user picks a date from a
 * calendar and a time from three wheels, then hands that instant to the view model's timing
 * method. The calendar listener writes year, month and day into the shared mCalendar, and the
 * wheel listener writes hour, minute and second into it. Each listener also refreshes its own text
 * label. On OK, the millisecond value of mCalendar goes to the activity-scoped
 * MultiPlayerViewModel and the dialog closes. Days with cloud video come from the view model's
 * calendarDayData and are marked on the calendar.
 */
package com.syvolin.yiplayer.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.syvolin.base.ui.BaseDialogFragment;
import com.syvolin.base.util.DateUtil2;
import com.syvolin.babycam.calendar.CalendarDay;
import com.syvolin.cloud.newCloud.bean.CloudVideoDay;
import com.syvolin.base.view.calendar.MaterialCalendarView;
import com.syvolin.base.view.calendar.OnDateChangedListener;
import kankan.wheel.widget.WheelView;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.R;
import com.syvolin.yiplayer.view.TimePickerView;
import com.syvolin.yiplayer.viewmodel.MultiPlayerViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimingPlayFragment extends BaseDialogFragment implements View.OnClickListener {

    private LinearLayout llCalendar;
    private MaterialCalendarView materialCalendarView;
    private MultiPlayerViewModel multiPlayerViewModel;
    private TimePickerView timePickerView;

    private TextView tvDate;
    private TextView tvTime;

    /**
     * Created lazily at the current time by whichever runs first: the calendar listener, the wheel
     * listener or OK. Fields the user never touches keep that starting value, including its
     * milliseconds, which no path resets.
     */
    private Calendar mCalendar;


    @Override
    public int inflaterView() {
        return R.layout.fragment_timing_play_dialog;
    }

    @Override
    public int layoutGravity() {
        return Gravity.RIGHT;
    }

    /**
     * The date and time rows toggle their pickers between visible and gone independently, so both
     * can be open at once. Cancel closes without sending anything. Both closing paths use
     * dismissAllowingStateLoss, which does not throw when the dismiss happens after the state has
     * been saved.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llDate) {
            if (llCalendar.getVisibility() == View.VISIBLE) {
                llCalendar.setVisibility(View.GONE);
            } else {
                llCalendar.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.llTime) {
            if (timePickerView.getVisibility() == View.VISIBLE) {
                timePickerView.setVisibility(View.GONE);
            } else {
                timePickerView.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.tvCancel) {
            this.dismissAllowingStateLoss();
        } else if (v.getId() == R.id.tvOk) {
            // With no prior selection, the dialog sends the moment OK was pressed.
            if (mCalendar == null) {
                mCalendar = Calendar.getInstance();
            }
            multiPlayerViewModel.timing(mCalendar.getTimeInMillis());
            this.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this dialog reads and writes the same view model instance as
        // the activity and any other fragment using that owner.
        multiPlayerViewModel = new ViewModelProvider(getActivity()).get(MultiPlayerViewModel.class);
        // The observer uses materialCalendarView, which is only assigned in onViewCreated.
        // LiveData delivers to this owner only once it is at least started, and that comes after
        // the view is created.
        multiPlayerViewModel.calendarDayData().observe(this, calendarDays -> {
            if(calendarDays != null){
                materialCalendarView.setAlertCalendar(toCalendarDays(calendarDays));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Touches outside the dialog do not close it.
        getDialog().setCanceledOnTouchOutside(false);

        final Window window = getDialog().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.transparent));

        // The window matches its parent on both axes, keeps the transparent background set above,
        // and sits at the gravity returned by layoutGravity.
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = layoutGravity();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The calendar's height is the screen height minus one dimension. Its width is 7/8 of that
        // height, and the panel adds a second dimension on each side. For example, with
        // heightPixels 1080 and the dimensions resolving to 126 px and 60 px, screenHeight is 954
        // and calendarViewSize is 954 * 7 / 8 = 834 after integer division. calendarWidth is then
        // 834 + 120 = 954.
        int screenHeight = getResources().getDisplayMetrics().heightPixels - getResources().getDimensionPixelSize(R.dimen.height_42dp);
        int calendarViewSize = screenHeight * 7 / 8;
        int calendarWidth = calendarViewSize + getResources().getDimensionPixelSize(R.dimen.height_20dp) * 2;
        llCalendar = view.findViewById(R.id.llCalendar);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(calendarWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.vLine);
        llCalendar.setLayoutParams(layoutParams);
        materialCalendarView = view.findViewById(R.id.calendarView);
        materialCalendarView.setCalendarParams(screenHeight);
        materialCalendarView.setShowOtherDates(true);
        materialCalendarView.setMaximumDate(CalendarDay.fromDate(new Date()));
        // 31 * 24 * 60 * 60 is 2,678,400 as an int, and multiplying by the long 1000l gives
        // 2,678,400,000 ms. Done in int, that product would exceed 2,147,483,647 and wrap. With
        // today as the maximum, selection is limited to the last 31 days.
        Date minDate = new Date(new Date().getTime() - 31 * 24 * 60 * 60 * 1000l);
        materialCalendarView.setMinimumDate(CalendarDay.fromDate(minDate));
        materialCalendarView.setSelectedDate(CalendarDay.fromDate(new Date()));
        materialCalendarView.setOnDateChangedListener(new OnDateChangedListener() {
            @Override
            public void onDateChanged(final MaterialCalendarView widget, final CalendarDay date) {
                AntsLog.d("TimingPlayFragment", "------------- onDateChanged = " + date.getDate());
                if (mCalendar == null) {
                    mCalendar = Calendar.getInstance();
                }
                mCalendar.set(Calendar.YEAR, date.getYear());
                mCalendar.set(Calendar.MONTH, date.getMonth());
                mCalendar.set(Calendar.DAY_OF_MONTH, date.getDay());

                String dateTime = DateUtil2.formatFullDateTime(mCalendar.getTimeInMillis());
                // The first part, the date, is shown only when the formatted text splits on spaces
                // into exactly two parts. Otherwise the label keeps its previous text.
                if (!TextUtils.isEmpty(dateTime) && dateTime.split(" ").length == 2) {
                    tvDate.setText(dateTime.split(" ")[0]);
                }
            }
        });
        // Marks days from the value already held as soon as the view is built. The observer
        // registered in onCreate applies marks again whenever it delivers data.
        if(multiPlayerViewModel.calendarDayData().getValue() != null){
            materialCalendarView.setAlertCalendar(toCalendarDays(multiPlayerViewModel.calendarDayData().getValue()));
        }
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(calendarViewSize, screenHeight);
        materialCalendarView.setLayoutParams(params1);


        view.findViewById(R.id.llDate).setOnClickListener(this);
        view.findViewById(R.id.llTime).setOnClickListener(this);
        view.findViewById(R.id.tvCancel).setOnClickListener(this);
        view.findViewById(R.id.tvOk).setOnClickListener(this);

        tvDate = view.findViewById(R.id.tvDate);
        tvTime = view.findViewById(R.id.tvTime);
        String dateTime = DateUtil2.formatFullDateTime(new Date().getTime());
        // The initial labels show the current date and time, split the same way, even before
        // mCalendar exists.
        if (!TextUtils.isEmpty(dateTime) && dateTime.split(" ").length == 2) {
            tvDate.setText(dateTime.split(" ")[0]);
            tvTime.setText(dateTime.split(" ")[1]);
        }


        // 创建数据
        List<String[]> data = new ArrayList<>();

        // Each wheel item's text equals its index (0..23, 0..59), so the listener can use
        // getCurrentItem directly as the hour, minute or second.
        String[] hour = new String[24];
        for (int i = 0; i < 24; i++) {
            hour[i] = String.valueOf(i);
        }
        String[] minute = new String[60];
        String[] second = new String[60];
        for (int i = 0; i < 60; i++) {
            minute[i] = String.valueOf(i);
            second[i] = String.valueOf(i);
        }
        data.add(hour);
        data.add(minute);
        data.add(second);


        // 设置当前时间
        List<Integer> currentItems = new ArrayList<>();
        // The wheels start at the current hour, minute and second, which works because each item's
        // index equals its value.
        currentItems.add(new Date().getHours());
        currentItems.add(new Date().getMinutes());
        currentItems.add(new Date().getSeconds());


        timePickerView = view.findViewById(R.id.timePickerView);
        timePickerView.setData(data, currentItems);
        timePickerView.setOnWheelViewScrolledListener(new TimePickerView.OnWheelViewScrolledListener() {
            @Override
            public void onWheelsScrolled(List<WheelView> wheelViewList) {
                if (mCalendar == null) {
                    mCalendar = Calendar.getInstance();
                }
                // The time fields are set only when exactly three wheels are reported, read as
                // hour, minute and second. Otherwise the label is just refreshed from the
                // unchanged mCalendar.
                if (wheelViewList != null && wheelViewList.size() == 3) {
                    mCalendar.set(Calendar.HOUR_OF_DAY, wheelViewList.get(0).getCurrentItem());
                    mCalendar.set(Calendar.MINUTE, wheelViewList.get(1).getCurrentItem());
                    mCalendar.set(Calendar.SECOND, wheelViewList.get(2).getCurrentItem());
                }

                String dateTime = DateUtil2.formatFullDateTime(mCalendar.getTimeInMillis());
                if (!TextUtils.isEmpty(dateTime) && dateTime.split(" ").length == 2) {
                    tvTime.setText(dateTime.split(" ")[1]);
                }
            }
        });
    }

    /** The days of the list that have cloud video, for the calendar's marks. */
    private static CalendarDay[] toCalendarDays(List<CloudVideoDay> videoDays) {
        List<CalendarDay> days = new ArrayList<>();
        for (CloudVideoDay videoDay : videoDays) {
            if (videoDay != null && videoDay.isHasVideo) {
                // timeStamp is multiplied by 1000 before the Date is built, treating it as
                // seconds. Null entries and days without video are skipped, and an empty or fully
                // skipped list gives an empty array.
                days.add(CalendarDay.fromDate(new Date(videoDay.timeStamp * 1000)));
            }
        }
        return days.toArray(new CalendarDay[0]);
    }
}
