/*
 * Shows a dialog for choosing between two decode types, TYPE_H264 and TYPE_H265, and reports the
 * choice through DecodeTypeListener. Two bytes track the state: mode is the type the dialog opened
 * with, and currentMode is the choice the user has not yet confirmed. Tapping a row only changes
 * currentMode and recolors the rows. OK calls the listener only if currentMode differs from mode,
 * and both OK and Cancel dismiss the dialog. Both bytes are saved across recreation, and the
 * listener is looked up again from the parent fragment or activity when the fragment is rebuilt.
 */
package com.dorvania.yicamera.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.DensityUtil;

public class DecodeTypeDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "DecodeTypeDialogFragment";
    /**
     * The byte values are 1 and 2, and updateViews treats any value other than TYPE_H265 as H264.
     * A type of 0 from the no-argument factory is therefore drawn as H264.
     */
    public static final byte TYPE_H264 = 1;
    public static final byte TYPE_H265 = 2;

    private DecodeTypeListener listener;
    private View rootView;
    private Button mTvCancel;
    private Button mTvOk;
    private TextView mTvDeicription;
    private TextView mTvH265Mode;
    private TextView mTvH264Mode;
    private RelativeLayout mRlH265Mode;
    private RelativeLayout mRlH264Mode;
    private TextView mTvH265Des;
    private TextView mTvH264Des;
    /**
     * mode stays as it was at creation, while currentMode moves with each row tap; OK compares the
     * two.
     */
    private byte mode;
    private byte currentMode;
    private static final String KEY_MODE = "mode";
    private static final String KEY_CURRENT_MODE = "currentMode";

    /**
     * Passes type 0, which matches neither constant. If the user taps the H264 row, currentMode
     * becomes 1, which differs from 0, so OK reports 1. If the user taps nothing, OK reports
     * nothing.
     */
    public static DecodeTypeDialogFragment newInstance() {
        return newInstance((byte) 0, null, true);
    }

    public static DecodeTypeDialogFragment newInstance(byte type) {
        return newInstance(type, null, true);
    }

    /**
     * Sets mode and currentMode to the same value, so OK with no change reports nothing. The
     * listener is kept only in a field and is not put in the saved state.
     */
    public static DecodeTypeDialogFragment newInstance(byte type, DecodeTypeListener listener, boolean canCancel) {
        DecodeTypeDialogFragment fragment = new DecodeTypeDialogFragment();
        fragment.setListener(listener);
        fragment.mode = type;
        fragment.currentMode = type;
        fragment.setCancelable(canCancel);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // On restore, a missing key falls back to the field's current value. The listener is null
        // after recreation, so it is found here instead.
        if (savedInstanceState != null) {
            mode = savedInstanceState.getByte(KEY_MODE, mode);
            currentMode = savedInstanceState.getByte(KEY_CURRENT_MODE, currentMode);
            if (listener == null) {
                // The parent fragment is checked first, then the activity. If neither implements
                // the interface, listener stays null and OK does nothing but dismiss.
                if (getParentFragment() instanceof DecodeTypeListener) {
                    listener = (DecodeTypeListener) getParentFragment();
                } else if (getActivity() instanceof DecodeTypeListener) {
                    listener = (DecodeTypeListener) getActivity();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putByte(KEY_MODE, mode);
        outState.putByte(KEY_CURRENT_MODE, currentMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the window background transparent, so only the inflated layout draws a background.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        rootView = inflater.inflate(R.layout.dialog_fragment_decode_type, container);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are looked up here because rootView was set in onCreateView. updateViews needs
        // every one of them, so it runs last.
        super.onActivityCreated(savedInstanceState);
        mRlH265Mode = rootView.findViewById(R.id.rl_h265_mode);
        mRlH264Mode = rootView.findViewById(R.id.rl_h264_mode);
        mTvH265Mode = rootView.findViewById(R.id.tv_decode_h265);
        mTvH264Mode = rootView.findViewById(R.id.tv_decode_h264);
        mTvH265Des = rootView.findViewById(R.id.tv_h265_des);
        mTvH264Des = rootView.findViewById(R.id.tv_h264_des);
        mTvDeicription = rootView.findViewById(R.id.tv_deicription);
        mTvCancel = (Button) rootView.findViewById(R.id.btnAntsDialogLeft);
        mTvOk = (Button) rootView.findViewById(R.id.btnAntsDialogRight);
        mRlH265Mode.setOnClickListener(this);
        mRlH264Mode.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mTvOk.setOnClickListener(this);
        updateViews();
    }

    /**
     * Gives the selected row's title and description talk_mode_nor and the other row's
     * talk_mode_abnor, then shows the description text for the selected type.
     */
    private void updateViews() {
        if (currentMode == TYPE_H265) {

            mTvH265Mode.setTextColor(getResources().getColor(R.color.talk_mode_nor));
            mTvH264Mode.setTextColor(getResources().getColor(R.color.talk_mode_abnor));
            mTvH265Des.setTextColor(getResources().getColor(R.color.talk_mode_nor));
            mTvH264Des.setTextColor(getResources().getColor(R.color.talk_mode_abnor));
            mTvDeicription.setText(getResources().getString(R.string.camera_setting_video_decode_h265_description));
        } else {

            mTvH265Mode.setTextColor(getResources().getColor(R.color.talk_mode_abnor));
            mTvH264Mode.setTextColor(getResources().getColor(R.color.talk_mode_nor));
            mTvH265Des.setTextColor(getResources().getColor(R.color.talk_mode_abnor));
            mTvH264Des.setTextColor(getResources().getColor(R.color.talk_mode_nor));
            mTvDeicription.setText(getResources().getString(R.string.camera_setting_video_decode_h264_description));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAntsDialogLeft:
                dismiss();
                break;

            case R.id.btnAntsDialogRight:
                // Reports a changed choice only; a type set again to its starting value is not
                // reported.
                if (currentMode != mode) {
                    if (listener != null) {
                        listener.onDecodeTypeSelected(currentMode);
                    }
                }
                dismiss();
                break;
            // Row taps only move the choice in progress and redraw. Nothing reaches the listener
            // until OK.
            case R.id.rl_h264_mode:
                if (currentMode != TYPE_H264) {
                    currentMode = TYPE_H264;
                    updateViews();
                }
                break;
            case R.id.rl_h265_mode:
                if (currentMode != TYPE_H265) {
                    currentMode = TYPE_H265;
                    updateViews();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Sets the width to 306dp converted to pixels and lets the height wrap its content.
            // This is done in onStart because the dialog window exists by then, and the null check
            // covers the case where no dialog was made.
            dialog.getWindow().setLayout(DensityUtil.dpToPx(306.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setListener(DecodeTypeListener listener) {
        this.listener = listener;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Runs the commit at once, so the fragment is already added when show returns.
        int result = super.show(transaction, tag);
        getFragmentManager().executePendingTransactions();
        return result;
    }

    /**
     * Uses TAG as the fragment tag, so callers can find the dialog by that name.
     */
    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Goes through the transaction overload so that the immediate commit also applies here.
        show(manager.beginTransaction(), tag);
    }

    public interface DecodeTypeListener {

        /**
         * Receives TYPE_H264 or TYPE_H265, whichever row was chosen, and only when it differs from
         * the type the dialog opened with.
         */
        void onDecodeTypeSelected(byte type);
    }
}
