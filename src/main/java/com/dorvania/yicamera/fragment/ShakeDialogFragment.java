/*
 * A three-button dialog that shares one instance across callers through a static field and reports
 * each button to a ShakeDialogListener before dismissing itself. newInstance creates or reuses
 * that instance and replaces its listener. Every show overload adds the dialog under TAG and runs
 * pending transactions at once, so it is attached when show returns. onDestroy frees the static
 * slot.
 */
package com.dorvania.yicamera.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvania.yicamera.listener.ShakeDialogListener;
import com.syvolin.babycam.R;
import com.syvolin.log.AntsLog;

public class ShakeDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "ShakeDialogFragment";

    /**
     * Only one instance is kept in a static field until it is destroyed; later newInstance calls
     * return it with their listener.
     */
    private static ShakeDialogFragment dialog;
    private TextView tvFeedback, tvCloseFeedback, tvCancel;
    private ShakeDialogListener mListener;

    /**
     * 获取实例
     *
     * @return dialog
     */
    public static ShakeDialogFragment newInstance() {
        return newInstance(null);
    }

    /**
     * 获取实例
     *
     * @return dialog
     */
    public static ShakeDialogFragment newInstance(ShakeDialogListener listener) {
        // Only a newly created instance is made non-cancelable; a reused one keeps its current
        // setting and just gets the new listener, which may be null.
        if (dialog == null) {
            dialog = new ShakeDialogFragment();
            dialog.setDialogClickListener(listener).cancelable(false);
        } else {
            dialog.setDialogClickListener(listener);
        }
        return dialog;
    }

    public ShakeDialogFragment cancelable(boolean cancelable) {
        this.setCancelable(cancelable);
        return this;
    }

    @Override
    public void onClick(View v) {
        // Each button reports to the listener if one is set, and the dialog then dismisses
        // whichever view was clicked.
        switch (v.getId()) {
            case com.dorvania.yicamera.R.id.tvFeedback:
                AntsLog.d(TAG, "tvFeedback");
                if (mListener != null) {
                    mListener.onShakeConfirm(this);
                }
                break;
            case com.dorvania.yicamera.R.id.tvCloseFeedback:
                AntsLog.d(TAG, "tvCloseFeedback");
                if (mListener != null) {
                    mListener.onShakeCancel(this);
                }
                break;
            case R.id.tvCancel:
                AntsLog.d(TAG, "tvCancel");
                if (mListener != null) {
                    mListener.onShakeDismiss(this);
                }
                break;

        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static slot only when it still points to this instance, so destroying a
        // different instance leaves the shared one in place.
        if (dialog == this) {
            dialog = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window background is made transparent so only the inflated layout's own background
        // is visible.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        LinearLayout view = (LinearLayout) inflater.inflate(com.dorvania.yicamera.R.layout.fragment_shake_dialog, container);
        tvFeedback = (TextView) view.findViewById(com.dorvania.yicamera.R.id.tvFeedback);
        tvCloseFeedback = (TextView) view.findViewById(com.dorvania.yicamera.R.id.tvCloseFeedback);
        tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvFeedback.setOnClickListener(this);
        tvCloseFeedback.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width is 75% of the screen width, so a 1080 px screen gives 810 px; height wraps the
            // content.
            int width = (int) (dm.widthPixels * 0.75);
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    public ShakeDialogFragment setDialogClickListener(ShakeDialogListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int backStackId = super.show(transaction, tag);
        // Running pending transactions adds the dialog fragment before show returns, instead of at
        // the next main-loop pass.
        getFragmentManager().executePendingTransactions();//执行挂起的事务
        return backStackId;
    }

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    public void show(FragmentManager fragmentManager, ShakeDialogListener listener) {
        setDialogClickListener(listener);
        show(fragmentManager, TAG);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        // The tag argument is not used; the dialog is always added under TAG.
        show(transaction, TAG);
    }
}
