/*
 * Dialog fragment whose body is either a supplied View or a layout resource, configured through
 * chained setters before show. Once the view exists, it attaches one click handler to the two
 * buttons found by the configured ids. A click dismisses the dialog unless that is turned off,
 * then reports left or right to the listener. show runs the pending transaction at once, so the
 * dialog is added before show returns.
 */
package com.syvolin.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvolin.base.R;

public class CustomViewDialogFragment extends DialogFragment {

    private static final String TAG = "CustomViewDialogFragment";
    /**
     * Inflated only when no contentView has been set.
     */
    private int contentViewRes;
    private View contentView;
    /**
     * The button ids must be set before the view is created, since onViewCreated looks them up
     * only once.
     */
    private int leftBtnId;
    private int rightBtnId;
    private DialogClickListener mListener;
    private boolean isDismissDialog = true;

    public static CustomViewDialogFragment newInstance() {
        return newInstance(null);
    }

    public static CustomViewDialogFragment newInstance(DialogClickListener listener) {
        CustomViewDialogFragment fragment = new CustomViewDialogFragment();
        fragment.setDialogClickListener(listener);
        // Retaining the instance keeps the fields set by the setters across configuration changes;
        // they are not stored in arguments.
        fragment.setRetainInstance(true);
        return fragment;
    }

    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissal is requested before the callback runs, and it still happens when no
            // listener is set.
            if (isDismissDialog) {
                dismiss();
            }
            if (null == mListener) {
                return;
            }
            // Callbacks compare against the ids set through setLeftBtnId and setRightBtnId.
            if (v.getId() == leftBtnId) {
                // If both ids are equal, only onLeftClick fires.
                mListener.onLeftClick(CustomViewDialogFragment.this);
            } else if (v.getId() == rightBtnId) {
                mListener.onRightClick(CustomViewDialogFragment.this);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme and only removes the title.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (contentView != null){
            // A view may have only one parent, so a reused contentView is detached from its
            // previous one, such as when the retained dialog is shown again.
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            return contentView;
        }
        return inflater.inflate(contentViewRes, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background leaves only the content view's own background
            // visible.
            getDialog().getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.transparent));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View btnAntsDialogLeft = view.findViewById(leftBtnId);
        // A button id missing from the layout is simply left without a handler.
        if (btnAntsDialogLeft != null) {
            btnAntsDialogLeft.setOnClickListener(btnClickListener);
        }
        View btnAntsDialogRight = view.findViewById(rightBtnId);
        if (btnAntsDialogRight != null) {
            btnAntsDialogRight.setOnClickListener(btnClickListener);
        }
    }

    public CustomViewDialogFragment setContentView(View contentView){
        this.contentView = contentView;
        return this;
    }

    public CustomViewDialogFragment setContentViewRes(int contentViewRes) {
        this.contentViewRes = contentViewRes;
        return this;
    }

    public CustomViewDialogFragment setDialogClickListener(DialogClickListener clickListener) {
        this.mListener = clickListener;
        return this;
    }

    /**
     * 默认为true
     * @param whether
     * @return
     */
    public CustomViewDialogFragment setDismissDialog(boolean whether) {
        isDismissDialog = whether;
        return this;
    }

    public CustomViewDialogFragment setLeftBtnId(int leftBtnId) {
        this.leftBtnId = leftBtnId;
        return this;
    }

    public CustomViewDialogFragment setRightBtnId(int rightBtnId) {
        this.rightBtnId = rightBtnId;
        return this;
    }

    public interface DialogClickListener {
        void onLeftClick(DialogFragment customViewDialogFragment);

        void onRightClick(DialogFragment customViewDialogFragment);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int show = super.show(transaction, tag);
        // Executing pending transactions makes the commit take effect now instead of on a later
        // main-thread pass. The returned value is the back-stack id from the parent class.
        getFragmentManager().executePendingTransactions();
        return show;
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    public void show(FragmentManager manager, DialogClickListener clickListener) {
        // Replaces any listener given earlier, including one from newInstance.
        setDialogClickListener(clickListener);
        show(manager, TAG);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Each call starts a fresh transaction on the given manager.
        FragmentTransaction transaction = manager.beginTransaction();
        show(transaction, tag);
    }
}
