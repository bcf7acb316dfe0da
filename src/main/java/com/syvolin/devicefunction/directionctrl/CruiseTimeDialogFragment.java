/*
 * Shows a full-screen dialog for choosing when the camera cruises: all day, or a custom range of
 * whole hours picked on two cyclic wheels. Times travel as seconds since midnight, with 24 * 3600
 * meaning end of day. onActivityCreated works out the mode from the given start and end, resizes
 * the content and fills the wheels. On confirm, the chosen range goes to the parent
 * PTZControlFragment's updateCruiseTime in seconds.
 */
package com.syvolin.devicefunction.directionctrl;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvolin.base.util.DateUtil2;
import com.syvolin.base.util.ScreenUtil2;
import com.syvolin.devicefunction.widget.CustomWheelView;
import com.syvolin.devicefunction.widget.adapter.ArrayWheelAdapter;
import com.syvolin.yiplayer.R;

import java.util.ArrayList;

public class CruiseTimeDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * The value is the same string as CruiseModeDialogFragment.TAG, so a tag lookup with it can
     * match either dialog.
     */
    public static final String TAG = "CruiseModeDialogFragment";
    /**
     * 全天巡航
     */
    public static final int FULL_DAY_CRUISE_MODE = 0x00;
    /**
     * 自定义时间
     */
    public static final int CUSTOM_TIME_CRUISE_MODE = 0x01;
    private RelativeLayout container;
    /**
     * Not passed in by a factory; derived from startTime and endTime in onActivityCreated.
     */
    private int currentTimeMode;
    private View rootView;
    private ImageView mIvCustomTime;
    private ImageView mIvFullDay;
    private boolean isCancellable = true;
    private LinearLayout wheelLl;
    private CustomWheelView wvEndTime;
    private CustomWheelView wvStartTime;
    private ArrayList<String> list;
    /**
     * Both times are seconds since midnight. For example 8 * 3600 = 28800 is 08:00, and 86400
     * marks the end of the day.
     */
    private int startTime;
    private int endTime;

    /**
     * The defaults of 0 to 86400 make onActivityCreated open in full-day mode.
     */
    public static CruiseTimeDialogFragment newInstance() {
        return newInstance(true, 0, 24 * 3600);
    }

    public static CruiseTimeDialogFragment newInstance(int startTime, int endTime) {
        return newInstance(true, startTime, endTime);
    }

    public static CruiseTimeDialogFragment newInstance(boolean isCancellable, int startTime, int endTime) {
        CruiseTimeDialogFragment fragment = new CruiseTimeDialogFragment();
        fragment.isCancellable = isCancellable;
        fragment.startTime = startTime;
        fragment.endTime = endTime;
        return fragment;
    }

    /**
     * Builds 24 labels for indices 0 to 23, so a wheel index equals an hour. Both wheels share one
     * adapter and wrap cyclically. In custom mode the saved seconds are divided by 3600, so a
     * start of 32400 selects 9. Otherwise the wheels preselect 8 and 18.
     */
    private void setAramTimeAdapter() {
        list = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            list.add(DateUtil2.formatHourLabel(i));
        }
        ArrayWheelAdapter adapter = new ArrayWheelAdapter(getActivity().getApplicationContext(), list.toArray());
        wvEndTime.setViewAdapter(adapter);
        wvStartTime.setViewAdapter(adapter);

        wvEndTime.setCyclic(true);
        wvStartTime.setCyclic(true);

        wvStartTime.setDrawShadows(false);
        wvEndTime.setDrawShadows(false);

        wvStartTime.setForegroudDrawableRightPadding(0);
        wvEndTime.setForegroudDrawableLeftPadding(0);
        if (startTime >= 0 && endTime >= 0 && currentTimeMode == CUSTOM_TIME_CRUISE_MODE) {
            int startHour = startTime / 3600;
            int endHour = endTime / 3600;
            wvStartTime.setCurrentItem(startHour);
            wvEndTime.setCurrentItem(endHour);
        } else {
            wvStartTime.setCurrentItem(8);
            wvEndTime.setCurrentItem(18);
        }
    }

    /**
     * Custom mode shows the wheels and sets the content height to 425 dp. Any other value is
     * forced to full day, which hides the wheels and shrinks the content to 300 dp.
     */
    private void updateViewState() {
        if (currentTimeMode == CUSTOM_TIME_CRUISE_MODE) {
            mIvCustomTime.setSelected(true);
            mIvFullDay.setSelected(false);
            wheelLl.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            layoutParams.height = ScreenUtil2.dip2px(425, getContext());
            container.setLayoutParams(layoutParams);
        } else {
            currentTimeMode = FULL_DAY_CRUISE_MODE;
            mIvCustomTime.setSelected(false);
            mIvFullDay.setSelected(true);
            wheelLl.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            layoutParams.height = ScreenUtil2.dip2px(300, getContext());
            container.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView.findViewById(R.id.mask_layer).setOnClickListener(this);
        RelativeLayout customTimeRl = rootView.findViewById(R.id.custom_time_cruise_rl);
        RelativeLayout dayRl = rootView.findViewById(R.id.fullday_cruise_rl);
        mIvCustomTime = rootView.findViewById(R.id.custom_time_cruise_right_iv);
        mIvFullDay = rootView.findViewById(R.id.fullday_cruise_right_iv);
        TextView cancelTv = rootView.findViewById(R.id.tv_cancel);
        TextView okTv = rootView.findViewById(R.id.tv_ok);

        customTimeRl.setOnClickListener(this);
        dayRl.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        okTv.setOnClickListener(this);

        // These lookups must run before updateViewState and setAramTimeAdapter, which both
        // dereference the fields.
        container = rootView.findViewById(R.id.content);
        wheelLl = rootView.findViewById(R.id.wheel_ll);
        wvEndTime = (CustomWheelView) rootView.findViewById(R.id.endTime);
        wvStartTime = (CustomWheelView) rootView.findViewById(R.id.startTime);

        // && binds tighter than ||, so this reads as (0, 0) or (0, 86400). Those two pairs count
        // as full day; any other pair, such as (0, 72000), opens in custom mode.
        if (startTime == 0 && endTime == 0 || startTime == 0 && endTime == 24 * 3600) {
            currentTimeMode = FULL_DAY_CRUISE_MODE;
        } else {
            currentTimeMode = CUSTOM_TIME_CRUISE_MODE;
        }
        updateViewState();
        // Runs after currentTimeMode is set, because it picks the initial wheel items from it.
        setAramTimeAdapter();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mask_layer) {
            if (isCancellable) {
                this.dismiss();
            }

        } else if (v.getId() == R.id.custom_time_cruise_rl) {
            currentTimeMode = CUSTOM_TIME_CRUISE_MODE;
            updateViewState();

        } else if (v.getId() == R.id.fullday_cruise_rl) {
            currentTimeMode = FULL_DAY_CRUISE_MODE;
            updateViewState();

        } else if (v.getId() == R.id.tv_cancel) {
            if (isCancellable) {
                this.dismiss();
            }

        } else if (v.getId() == R.id.tv_ok) {
            PTZControlFragment parentFragment = ((PTZControlFragment) getParentFragment());
            if (currentTimeMode == FULL_DAY_CRUISE_MODE) {
                parentFragment.updateCruiseTime(0, 24 * 3600);
                dismiss();
            } else if (currentTimeMode == CUSTOM_TIME_CRUISE_MODE) {
                // The selected indices are hours from 0 to 23.
                int endTime = wvEndTime.getCurrentItem();
                int startTime = wvStartTime.getCurrentItem();
                // An end hour of 0 means midnight at the end of the day, so it is exempt from the
                // check. Start 20 with end 0 is accepted as 72000 to 86400. Start 20 with end 8,
                // or 8 with 8, shows the hint and keeps the dialog open.
                if (endTime > 0 && startTime >= endTime) {
                    String desc = getResources().getString(R.string.camera_cruise_hint_custom_time2);
                    Toast.makeText(getActivity(), desc, Toast.LENGTH_SHORT).show();
                    return;
                }
                startTime = startTime * 3600;
                // Hours are converted to seconds, and an end hour of 0 becomes 86400.
                endTime = endTime == 0 ? 24 * 3600 : endTime * 3600;
                parentFragment.updateCruiseTime(startTime, endTime);
                dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog exists before onCreateView. The transparent window lets the layout's mask
        // layer supply the backdrop.
        Window window = getDialog().getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        rootView = inflater.inflate(R.layout.devfun_dialog_fragment_cruise_time, container);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && null != dialog.getWindow()) {
            // The full-screen window lets the mask_layer view catch taps around the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void show(FragmentManager manager) {
        FragmentTransaction ft = manager.beginTransaction();
        show(ft, null);
    }

    /**
     * The tag argument is ignored in favour of TAG.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        show(ft, CruiseTimeDialogFragment.TAG);
    }
}
