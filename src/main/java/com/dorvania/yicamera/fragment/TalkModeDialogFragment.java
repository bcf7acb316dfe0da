/*
 * Shows a dialog where the user picks between two talk modes, highlights the picked one with icon
 * state, text colours and a hint, and reports a changed choice when the right button is pressed.
 * newInstance stores the starting mode in the arguments and the fields. onCreate reads it back,
 * restores the pending choice from saved state and, if no listener was set, looks one up.
 * onCreateView inflates the layout and onActivityCreated binds its views and draws the first
 * state. Taps update currentMode and redraw, while the show overloads all commit through one
 * transaction path that flushes pending transactions at once.
 */
package com.dorvania.yicamera.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.DensityUtil;

public class TalkModeDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "TalkModeDialogFragment";
    public static final byte INTERCOM_MODE = 0;
    public static final byte CONVERSATION_MODE = 1;
    private View rootView;
    private TextView mTvIntercomMode;
    private TextView mTvConversationMode;
    private TextView mTvDeicription;
    private ImageView mIvIntercomMode;
    private ImageView mIvConversationMode;
    private RelativeLayout rlIntercomMode;
    private RelativeLayout mRlConversationMode;
    private Button mTvCancel;
    private Button mTvOk;
    private int currentMode;//当前选择的 默认是0

    public static TalkModeDialogFragment newInstance() {
        return newInstance(INTERCOM_MODE, null, true);
    }

    public static TalkModeDialogFragment newInstance(int mode) {
        return newInstance(mode, null, true);
    }

    /**
     * The mode is kept in arguments and the current choice in the saved state, so a fragment
     * rebuilt by the system keeps them; the listener is then taken from the parent fragment or
     * activity when it implements ModeChangeListener.
     */
    public static TalkModeDialogFragment newInstance(int mode, ModeChangeListener listener, boolean cancelable) {
        TalkModeDialogFragment fragment = new TalkModeDialogFragment();
        fragment.setListener(listener);
        fragment.mode = mode;
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        fragment.setArguments(args);
        fragment.currentMode = mode;
        fragment.setCancelable(cancelable);
        return fragment;
    }

    /**
     * Any currentMode other than INTERCOM_MODE takes the else branch, so a starting value such as
     * 5 passed to newInstance is drawn as conversation mode.
     */
    private void updateViews() {
        if (currentMode == INTERCOM_MODE) {
            mIvIntercomMode.setEnabled(true);
            mIvConversationMode.setEnabled(false);
            mTvIntercomMode.setTextColor(getResources().getColor(R.color.talk_mode_nor));
            mTvConversationMode.setTextColor(getResources().getColor(R.color.talk_mode_abnor));

            mTvDeicription.setText(getResources().getString(R.string.cameraSetting_basic_audioMode_talkback_hint));
        } else {
            mIvIntercomMode.setEnabled(false);
            mIvConversationMode.setEnabled(true);
            mTvIntercomMode.setTextColor(getResources().getColor(R.color.talk_mode_abnor));
            mTvConversationMode.setTextColor(getResources().getColor(R.color.talk_mode_nor));
            mTvDeicription.setText(getResources().getString(R.string.cameraSetting_basic_audioMode_phone_hint));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lookups go through rootView, which onCreateView sets, so this method relies on that
        // callback having run first.
        rlIntercomMode = (RelativeLayout) rootView.findViewById(R.id.rl_intercom_mode);
        mRlConversationMode = (RelativeLayout) rootView.findViewById(R.id.rl_conversation_mode);
        mIvIntercomMode = (ImageView) rootView.findViewById(R.id.icon_intercom_mode);
        mIvConversationMode = (ImageView) rootView.findViewById(R.id.icon_conversation_mode);
        mTvIntercomMode = (TextView) rootView.findViewById(R.id.tv_intercom_mode);
        mTvConversationMode = (TextView) rootView.findViewById(R.id.tv_conversation_mode);
        mTvDeicription = (TextView) rootView.findViewById(R.id.tv_deicription);
        mTvCancel = (Button) rootView.findViewById(R.id.btnAntsDialogLeft);
        mTvOk = (Button) rootView.findViewById(R.id.btnAntsDialogRight);
        rlIntercomMode.setOnClickListener(this);
        mRlConversationMode.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mTvOk.setOnClickListener(this);
        // Called only after every view field above is bound, because updateViews touches all of
        // them.
        updateViews();
    }

    @Override
    public void onClick(View view) {
        // Tapping the row that is already selected changes nothing and skips the redraw.
        switch (view.getId()) {
            case R.id.rl_intercom_mode:
                if (currentMode != INTERCOM_MODE) {
                    currentMode = INTERCOM_MODE;
                    updateViews();
                }
                break;
            case R.id.rl_conversation_mode:
                if (currentMode != CONVERSATION_MODE) {
                    currentMode = CONVERSATION_MODE;
                    updateViews();
                }
                break;
            case R.id.btnAntsDialogLeft:
                dismiss();
                break;
            case R.id.btnAntsDialogRight:
                // The callback fires only when the confirmed choice differs from the mode at open.
                // For example, opened with 0, tapping conversation and then intercom again leaves
                // currentMode at 0, so nothing is reported. In every case the dialog is then
                // dismissed.
                if (currentMode != mode && listener != null) {
                    listener.onModeConfirmed(currentMode == CONVERSATION_MODE);
                }
                dismiss();
                break;
        }
    }

    /**
     * Holds the mode the dialog was opened with, kept apart from currentMode so the confirm step
     * can tell whether the user changed anything.
     */
    private int mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mode = args.getInt("mode", mode);
        }
        // A choice saved before recreation wins over the opening mode, and a missing key falls
        // back to mode.
        currentMode = savedInstanceState != null ? savedInstanceState.getInt("currentMode", mode) : mode;
        if (listener == null) {
            // The parent fragment is checked before the activity, so a listening parent takes
            // precedence.
            if (getParentFragment() instanceof ModeChangeListener) {
                listener = (ModeChangeListener) getParentFragment();
            } else if (getActivity() instanceof ModeChangeListener) {
                listener = (ModeChangeListener) getActivity();
            }
        }
        // Called in onCreate because the dialog style has to be set before the framework builds
        // the dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentMode", currentMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //去除黑色背景
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        rootView = inflater.inflate(R.layout.dialog_fragment_talk_mode, container);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The width is fixed at 306dp, converted to pixels, and the height wraps the content.
            // The null check covers cases where getDialog returns no dialog.
            dialog.getWindow().setLayout(DensityUtil.dp2px(306.0F), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private ModeChangeListener listener;

    /**
     * isConversation is true only when the confirmed choice equals CONVERSATION_MODE.
     */
    public interface ModeChangeListener {
        void onModeConfirmed(boolean isConversation);
    }

    public void setListener(ModeChangeListener listener) {
        this.listener = listener;
    }


    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // super.show adds this fragment to the transaction, commits it and returns the commit
        // identifier, which is passed back unchanged.
        int ret = super.show(transaction, tag);
        // run the commit right away so the dialog is attached before returning
        getFragmentManager().executePendingTransactions();
        return ret;
    }

    /**
     * Uses TAG as the fragment tag, so a lookup by TAG finds a dialog shown this way.
     */
    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Builds a transaction and routes it through show(transaction, tag), so this path also
        // runs pending transactions immediately.
        FragmentTransaction ft = manager.beginTransaction();
        show(ft, tag);
    }
}
