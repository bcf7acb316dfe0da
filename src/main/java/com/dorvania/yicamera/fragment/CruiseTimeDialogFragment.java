/*
 * A bottom-sheet dialog for choosing the cruise period: either the full day, or a custom hour
 * range picked on two cyclic 24-hour wheels. The starting range, in seconds, arrives through the
 * arguments and is also set directly on the fields by newInstance. onActivityCreated binds the
 * views, chooses the starting mode from that range, sizes the sheet and hides the options the
 * device does not support. OK turns the choice back into seconds and passes it to the parent
 * CruiseSettingFragment's updateCruiseTime, so the dialog has to be shown through that fragment's
 * child fragment manager.
 */
package com.dorvania.yicamera.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.DensityUtil;

import java.util.ArrayList;

import kankan.wheel.widget.CustomWheelView;
import kankan.wheel.widget.a.d;

public class CruiseTimeDialogFragment extends DialogFragment implements View.OnClickListener {
    public final static String TAG = "CruiseModeDialogFragment";
    /**
     * The two values currentTimeMode can take; updateViewState resets any other value to
     * FULL_DAY_CRUISE_MODE.
     */
    public final static int FULL_DAY_CRUISE_MODE = 0;
    public final static int CUSTOM_TIME_CRUISE_MODE = 1;
    private View rootView;
    private TextView mTvCancel;
    private TextView mTvOk;
    private ImageView mIvCustomTime;
    private ImageView mIvFullDay;
    private RelativeLayout mRlCustomTime;
    private RelativeLayout mRlFullDay;
    private RelativeLayout container;
    private CustomWheelView wvStartTime;
    private CustomWheelView wvEndTime;
    private ArrayList<String> list;
    private LinearLayout wheelLl;
    private int startTime;
    private int endTime;
    private int currentTimeMode;
    private String uid;

    /**
     * When false, taps on the mask layer and on Cancel are ignored, so only OK closes the dialog.
     */
    private boolean isCancellable = true;

    /**
     * Opens on the full day, 0 to 86400, with no uid, so setVisibleAbility leaves both option rows
     * visible.
     */
    public static CruiseTimeDialogFragment newInstance() {
        return CruiseTimeDialogFragment.newInstance(true, 0, 86400, null);
    }

    public static CruiseTimeDialogFragment newInstance(int startTime, int endTime, String uid) {
        return CruiseTimeDialogFragment.newInstance(true, startTime, endTime, uid);
    }

    /**
     * Sets the fields directly and also stores them in the arguments; onCreate reads the arguments
     * back, so the values survive recreation.
     */
    public static CruiseTimeDialogFragment newInstance(boolean isCancellable, int startTime, int endTime, String uid) {
        CruiseTimeDialogFragment actionSheet = new CruiseTimeDialogFragment();
        actionSheet.isCancellable = isCancellable;
        actionSheet.startTime = startTime;
        actionSheet.endTime = endTime;
        actionSheet.uid = uid;
        Bundle args = new Bundle();
        args.putBoolean("isCancellable", isCancellable);
        args.putInt("startTime", startTime);
        args.putInt("endTime", endTime);
        args.putString("uid", uid);
        actionSheet.setArguments(args);
        return actionSheet;
    }

    /**
     * Builds 24 hour labels in which each list index equals its hour, and gives one adapter to
     * both wheels. The wheels are cyclic, so hour 23 is followed by 0.
     */
    private void setAramTimeAdapter() {
        list = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            list.add(AppDateUtil.formatHourLabelShort(i));
        }
        d<Object> adapter = new d<Object>(getActivity().getApplicationContext(), list.toArray());
        // Bind the hour list to both wheels
        wvEndTime.a(adapter);
        wvStartTime.a(adapter);
        wvEndTime.setCyclic(true);
        wvStartTime.setCyclic(true);
        wvStartTime.setDrawShadows(false);
        wvEndTime.setDrawShadows(false);
        wvStartTime.setForegroudDrawableRightPadding(0);
        wvEndTime.setForegroudDrawableLeftPadding(0);

        // Outside custom mode, or with a negative time, the wheels start at 8 and 18. Otherwise
        // seconds become hour indexes by integer division, so 30600 (8.5 hours) selects 8.
        if (startTime < 0 || endTime < 0 || currentTimeMode != CUSTOM_TIME_CRUISE_MODE) {
            wvStartTime.setCurrentItem(8);
            wvEndTime.setCurrentItem(18);
        } else {
            int startTimeInt = startTime / 3600;
            int endTimeInt = endTime / 3600;
            wvStartTime.setCurrentItem(startTimeInt);
            wvEndTime.setCurrentItem(endTimeInt);
        }


    }

    /**
     * Custom mode shows the wheels and enlarges the sheet to 424.5 dp. Any other mode is forced to
     * full day, and the sheet goes back to BOTTOM_HEIGHT. The wheels are made INVISIBLE rather
     * than GONE, so their space stays in the layout.
     */
    private void updateViewState() {
        if (currentTimeMode == CUSTOM_TIME_CRUISE_MODE) {
            mIvCustomTime.setSelected(true);
            mIvFullDay.setSelected(false);
            wheelLl.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.height = DensityUtil.dpToPx(424.5f);
            container.setLayoutParams(params);
        } else {
            currentTimeMode = FULL_DAY_CRUISE_MODE;
            mIvCustomTime.setSelected(false);
            mIvFullDay.setSelected(true);
            wheelLl.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.height = CameraPlayerBottomFragment.BOTTOM_HEIGHT;
            container.setLayoutParams(params);
        }
    }

    /**
     * The order matters here. The views have to be found before updateViewState uses them, and
     * currentTimeMode has to be set before setAramTimeAdapter reads it to pick the wheel
     * positions.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView.findViewById(R.id.mask_layer).setOnClickListener(this);
        container = (RelativeLayout) rootView.findViewById(R.id.content);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = CameraPlayerBottomFragment.BOTTOM_HEIGHT;
        container.setLayoutParams(params);

        mRlCustomTime = (RelativeLayout) rootView.findViewById(R.id.custom_time_cruise_rl);
        mRlFullDay = (RelativeLayout) rootView.findViewById(R.id.fullday_cruise_rl);
        mIvCustomTime = (ImageView) rootView.findViewById(R.id.custom_time_cruise_right_iv);
        mIvFullDay = (ImageView) rootView.findViewById(R.id.fullday_cruise_right_iv);
        mTvCancel = (TextView) rootView.findViewById(R.id.tv_cancel);
        mTvOk = (TextView) rootView.findViewById(R.id.tv_ok);
        mRlCustomTime.setOnClickListener(this);
        mRlFullDay.setOnClickListener(this);


        mTvCancel.setOnClickListener(this);
        mTvOk.setOnClickListener(this);
        wheelLl = (LinearLayout) rootView.findViewById(R.id.wheel_ll);
        wvEndTime = (CustomWheelView) rootView.findViewById(R.id.endTime);
        wvStartTime = (CustomWheelView) rootView.findViewById(R.id.startTime);
        // Both 0 to 0 and 0 to 86400 count as full day; every other pair opens in custom mode.
        if ((startTime == 0 && endTime == 0) || (startTime == 0 && endTime == 86400)) {
            currentTimeMode = FULL_DAY_CRUISE_MODE;
        } else {
            currentTimeMode = CUSTOM_TIME_CRUISE_MODE;
        }
        updateViewState();
        setAramTimeAdapter();
        setVisibleAbility();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_time_cruise_rl:
                currentTimeMode = CUSTOM_TIME_CRUISE_MODE;
                updateViewState();
                break;
            case R.id.fullday_cruise_rl:
                currentTimeMode = FULL_DAY_CRUISE_MODE;
                updateViewState();
                break;
            case R.id.mask_layer:
                if (isCancellable) {
                    dismiss();
                }
                break;
            case R.id.tv_cancel:
                if (isCancellable) {
                    dismiss();
                }
                break;
            case R.id.tv_ok:
                CruiseSettingFragment fragment = (CruiseSettingFragment) getParentFragment();
                if (currentTimeMode == CruiseTimeDialogFragment.FULL_DAY_CRUISE_MODE) {
                    fragment.updateCruiseTime(0, 86400);
                    dismiss();
                } else if (currentTimeMode == CruiseTimeDialogFragment.CUSTOM_TIME_CRUISE_MODE) {
                    // A wheel index is the hour itself, because the label list was built with
                    // index equal to hour.
                    int endTime = wvEndTime.getCurrentItem();
                    int startTime = wvStartTime.getCurrentItem();
                    // End index 0 stands for midnight at the end of the day, so any start is
                    // accepted with it. Otherwise the start must come before the end: start 18
                    // with end 8 is refused with a toast, and the dialog stays open.
                    if (endTime > 0 && startTime >= endTime) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.custom_time_resfuse), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int newStartTime = startTime * 3600;
                    // For example, start 22 with end 0 becomes 79200 to 86400.
                    int newEndTime = (endTime == 0 ? 24 : endTime) * 3600;

                    fragment.updateCruiseTime(newStartTime, newEndTime);
                    dismiss();
                }
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        Bundle args = getArguments();
        if (args != null) {
            isCancellable = args.getBoolean("isCancellable", true);
            // If a key is missing, startTime and endTime become 0, which onActivityCreated treats
            // as full day.
            startTime = args.getInt("startTime");
            endTime = args.getInt("endTime");
            uid = args.getString("uid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        rootView = inflater.inflate(R.layout.dialog_fragment_cruise_time, container);
        return rootView;
    }

    /**
     * Stretches the dialog window to fill the screen, so the mask layer covers everything and a
     * tap outside the sheet can cancel it.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Shows each option row only when the device supports that kind of cruise. With no uid, both
     * rows keep their layout visibility.
     */
    public void setVisibleAbility() {
        if (uid == null) {
            return;
        }
        DeviceInfo mDeviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
        if (mDeviceInfo.isSupportAllday_curise()) {
            mRlFullDay.setVisibility(View.VISIBLE);
        } else {
            mRlFullDay.setVisibility(View.GONE);
        }

        if (mDeviceInfo.isSupportDefined_curise()) {
            mRlCustomTime.setVisibility(View.VISIBLE);
        } else {
            mRlCustomTime.setVisibility(View.GONE);
        }

    }

    /**
     * Adds the dialog without a tag.
     */
    public void show(FragmentManager manager) {
        FragmentTransaction ft = manager.beginTransaction();
        show(ft, null);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        show(ft, TAG);
    }
}
