/*
 * Confirmation dialog for deleting the cloud videos of one date, offering a whole-day option
 * (shown only when requested), a segment option and cancel. newInstance stores the date text,
 * listener, cancelable flag and whole-day flag on the instance, and onCreateView builds the
 * message and buttons from them. onStart fixes the width at 306 dp. Tapping either delete option
 * reports DELETE_MODE_ALLDAY or DELETE_MODE_SEGMENT to the listener, when one is set, and then
 * dismisses. show() runs pending transactions at once, so the dialog is attached when it returns.
 */
package com.syvolin.cloud.newCloud.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvolin.base.util.ScreenUtil2;
import com.syvolin.cloud.R;

/**
 * Description: 云视频
 */
public class CloudVideoDeleteFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Default tag used by show(FragmentManager); a lookup by tag must use this exact string.
     */
    public static final String TAG = "TalkModeDialogFragment";
    /**
     * Codes passed to onDeleteConfirm to say which delete button was tapped.
     */
    public static final int DELETE_MODE_ALLDAY = 0;
    public static final int DELETE_MODE_SEGMENT = 1;

    public static CloudVideoDeleteFragment newInstance(String dateStr, boolean showAllDay) {
        // Short form with no listener and cancelable set, so tapping either delete option only
        // dismisses the dialog.
        return newInstance(dateStr, showAllDay, null, true);
    }

    /**
     * Values are stored in fields, not arguments, so they are not restored if the fragment is
     * recreated by the system; a recreated dialog dismisses itself.
     */
    public static CloudVideoDeleteFragment newInstance(String dateStr, boolean showAllDay, OnDeleteConfirmListener listener, boolean cancelable) {
        CloudVideoDeleteFragment instance = new CloudVideoDeleteFragment();
        instance.setListener(listener);
        instance.setDateStr(dateStr);
        instance.setCancelable(cancelable);
        instance.setShowAllDay(showAllDay);
        return instance;
    }

    private TextView mTvMessage;
    private TextView mTvAllDay;
    private TextView mTvSegment;
    private TextView mTvCancel;
    private OnDeleteConfirmListener listener;
    private String dateStr;
    private boolean showAllDay;


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The listener is called before dismiss(), so it runs while the dialog is still showing.
        if (viewId == R.id.tvAllDayVideo) {
            if (listener != null) {
                listener.onDeleteConfirm(DELETE_MODE_ALLDAY);
            }
            dismiss();
        } else if (viewId == R.id.tvSegmentVideo) {
            if (listener != null) {
                listener.onDeleteConfirm(DELETE_MODE_SEGMENT);
            }
            dismiss();
        } else if (viewId == R.id.tvCancel) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 lets DialogFragment choose its default theme for STYLE_NO_TITLE.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // A non-null saved state means the system recreated this fragment.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window background is made transparent so the layout's own background shapes the
        // dialog. getDialog() is null when the fragment is not shown as a dialog, hence the
        // checks.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        View view = inflater.inflate(R.layout.cl_dialog_cloud_video_delete, container);
        mTvMessage = view.findViewById(R.id.tvMessage);
        // dateStr fills the format argument of the message; a null value is formatted as the text
        // "null".
        mTvMessage.setText(getString(R.string.cloud_deleteVideoConfirm, dateStr));
        mTvAllDay = view.findViewById(R.id.tvAllDayVideo);
        mTvSegment = view.findViewById(R.id.tvSegmentVideo);
        mTvCancel = view.findViewById(R.id.tvCancel);
        // With showAllDay false the whole-day button is GONE, leaving only segment delete and
        // cancel.
        if (showAllDay) {
            mTvAllDay.setVisibility(View.VISIBLE);
            String allDayStr = String.format(getString(R.string.cloud_deleteAllVideo), dateStr);
            mTvAllDay.setText(allDayStr);
        } else {
            mTvAllDay.setVisibility(View.GONE);
        }

        mTvAllDay.setOnClickListener(this);
        mTvSegment.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // 306 dp is converted to pixels for the current screen, and the height wraps the
            // content.
            dialog.getWindow().setLayout(ScreenUtil2.dip2px(306.0F, getActivity()), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public interface OnDeleteConfirmListener {
        void onDeleteConfirm(int deleteMode);
    }

    public void setListener(OnDeleteConfirmListener listener) {
        this.listener = listener;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public void setShowAllDay(boolean showAllDay) {
        this.showAllDay = showAllDay;
    }

    @Override
    public int show(@NonNull FragmentTransaction transaction, @Nullable String tag) {
        // Runs the pending commit immediately, so the dialog is added by the time show returns
        // rather than on a later frame.
        int show = super.show(transaction, tag);
        getFragmentManager().executePendingTransactions();
        return show;
    }

    public void show(@NonNull FragmentManager manager) {
        show(manager, TAG);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Both show overloads go through the transaction version above, so each gets the immediate
        // execution.
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        show(fragmentTransaction, tag);
    }
}
