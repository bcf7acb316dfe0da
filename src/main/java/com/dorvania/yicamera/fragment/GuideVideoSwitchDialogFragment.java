/*
 * Dialog that lets the user go to a settings page or cancel, reports the choice to a listener, and
 * then closes itself. It has no title and a transparent window, and its width is fixed at 306 dp
 * with height wrapping the content. Buttons are looked up in onActivityCreated, after onCreateView
 * has inflated rootView. Every show path ends in a transaction that is executed at once, so the
 * dialog is attached when show returns.
 */
package com.dorvania.yicamera.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.DensityUtil;

public class GuideVideoSwitchDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "GuideVideoSwitchDialogFragment";
    private View rootView;
    private TextView cancel;
    private TextView toSetting;

    /**
     * Held only in this field, not in the arguments. A dialog the framework recreates through the
     * no-argument constructor has a null listener, which the click handler tolerates.
     */
    private SwitchDialogListener listener;

    public static GuideVideoSwitchDialogFragment newInstance(SwitchDialogListener listener) {
        GuideVideoSwitchDialogFragment fragment = new GuideVideoSwitchDialogFragment();
        fragment.setListener(listener);
        return fragment;
    }

    public GuideVideoSwitchDialogFragment() {
    }

    private void setListener(SwitchDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so rootView is already set.
        cancel = rootView.findViewById(R.id.cancel);
        toSetting = rootView.findViewById(R.id.toSetting);
        cancel.setOnClickListener(this);
        toSetting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Either button first notifies the listener if one is set and then dismisses. Other ids
        // are ignored.
        switch (v.getId()) {
            case R.id.toSetting:
                if (listener != null) {
                    listener.onToSetting();
                }
                dismiss();
                break;
            case R.id.cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The transparent window background lets the inflated layout supply the visible
        // background.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        rootView = inflater.inflate(R.layout.dialog_fragment_close_video_switch, container);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // DensityUtil converts 306 dp to pixels for the window width.
            int width = DensityUtil.dp2px(306);
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int i = super.show(transaction, tag);
        // Forces the committed transaction to run now rather than later on the main loop.
        getFragmentManager().executePendingTransactions();
        return i;
    }

    /**
     * Shortcut that uses TAG as the fragment tag.
     */
    public void show(FragmentManager manager) {
        this.show(manager, TAG);
    }

    /**
     * Builds a transaction and routes it through the overridden show(transaction, tag), so pending
     * transactions run at once.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        show(ft, tag);
    }

    public interface SwitchDialogListener {
        //取消
        void onCancel();

        //去设置页面
        void onToSetting();
    }

}
