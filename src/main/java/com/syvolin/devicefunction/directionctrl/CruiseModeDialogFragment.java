/*
 * Shows a full-screen dialog for picking one of two cruise modes, preset-point (0) or full-view
 * (1), and marks the chosen option with a selected check image. newInstance stores the cancellable
 * flag, the starting mode and the preset count in fields. onActivityCreated wires the views and
 * syncs the checks, and each tap updates currentMode and calls updateViewState again. On confirm,
 * preset mode with at most one preset shows a warning instead; otherwise the mode is handed to the
 * parent PTZControlFragment and the dialog closes.
 */
package com.syvolin.devicefunction.directionctrl;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.yiplayer.R;

public class CruiseModeDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "CruiseModeDialogFragment";
    /**
     * 预置点巡航
     */
    public static final byte PRESET_POINT_CRUISE_MODE = 0x00;
    /**
     * 全景巡航
     */
    public static final byte FULL_VIEW_CRUISE_MODE = 0x01;

    private View rootView;
    private ImageView mIvPresetPoint;
    private ImageView mIvFullView;
    /**
     * This flag only decides whether a tap on the mask or on cancel closes the dialog.
     * setCancelable is never called with it, so it has no effect on the dialog's own cancel
     * handling.
     */
    private boolean isCancellable = true;
    /**
     * Holds one of the two mode constants. updateViewState turns any other byte into
     * FULL_VIEW_CRUISE_MODE.
     */
    private byte currentMode;
    /**
     * Number of saved preset points. Confirming preset-point mode needs at least 2.
     */
    private int presetNum;

    /**
     * Defaults to cancellable, preset-point mode and zero presets. Pressing OK without changing
     * the mode therefore shows the set-position warning.
     */
    public static CruiseModeDialogFragment newInstance() {
        return newInstance(true, CruiseModeDialogFragment.PRESET_POINT_CRUISE_MODE, 0);
    }

    public static CruiseModeDialogFragment newInstance(byte currentMode, int presetNum) {
        return newInstance(true, currentMode, presetNum);
    }

    public static CruiseModeDialogFragment newInstance(boolean isCancellable, byte currentMode, int presetNum) {
        CruiseModeDialogFragment fragment = new CruiseModeDialogFragment();
        fragment.isCancellable = isCancellable;
        fragment.currentMode = currentMode;
        fragment.presetNum = presetNum;
        return fragment;
    }

    /**
     * Mirrors currentMode onto the two check images so that exactly one is selected. An unknown
     * value such as 5 is rewritten to FULL_VIEW_CRUISE_MODE, so a later confirm sends 1.
     */
    private void updateViewState() {
        if (currentMode == CruiseModeDialogFragment.FULL_VIEW_CRUISE_MODE) {
            mIvPresetPoint.setSelected(false);
            mIvFullView.setSelected(true);
        } else if (currentMode == CruiseModeDialogFragment.PRESET_POINT_CRUISE_MODE) {
            mIvPresetPoint.setSelected(true);
            mIvFullView.setSelected(false);
        } else {
            currentMode = CruiseModeDialogFragment.FULL_VIEW_CRUISE_MODE;
            mIvPresetPoint.setSelected(false);
            mIvFullView.setSelected(true);
        }
    }

    /**
     * rootView is inflated earlier in onCreateView, so the lookups work here. updateViewState must
     * come after both image fields are assigned, because it dereferences them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView.findViewById(R.id.mask_layer).setOnClickListener(this);
        RelativeLayout presetPointRl = rootView.findViewById(R.id.preset_point_cruise_rl);
        RelativeLayout fullViewRl = rootView.findViewById(R.id.fullview_cruise_rl);
        mIvPresetPoint = rootView.findViewById(R.id.preset_point_cruise_right_iv);
        mIvFullView = rootView.findViewById(R.id.fullview_cruise_right_iv);
        TextView cancelTv = rootView.findViewById(R.id.tv_cancel);
        TextView okTv = rootView.findViewById(R.id.tv_ok);

        presetPointRl.setOnClickListener(this);
        fullViewRl.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        okTv.setOnClickListener(this);

        updateViewState();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mask_layer) {
            if (isCancellable) {
                this.dismiss();
            }

        } else if (v.getId() == R.id.preset_point_cruise_rl) {
            currentMode = CruiseModeDialogFragment.PRESET_POINT_CRUISE_MODE;
            updateViewState();

        } else if (v.getId() == R.id.fullview_cruise_rl) {
            currentMode = CruiseModeDialogFragment.FULL_VIEW_CRUISE_MODE;
            updateViewState();

        } else if (v.getId() == R.id.tv_cancel) {
            if (isCancellable) {
                this.dismiss();
            }

        } else if (v.getId() == R.id.tv_ok) {
            // With 0 or 1 preset, preset-point cruise is refused. A single-button message is
            // shown, and its right button also closes this dialog. The left callback stays empty
            // because singleButton shows only the right button.
            if (presetNum <= 1 && currentMode == CruiseModeDialogFragment.PRESET_POINT_CRUISE_MODE) {
                SimpleDialogFragment dialogFragment = SimpleDialogFragment.newInstance().setMessage(getText(R.string.camera_autoCruise_setPosition)).singleButton()
                        .setRightButtonText(getString(R.string.ok))
                        .setDialogClickListener(new DialogButtonListener() {
                            @Override
                            public void onLeftClick(SimpleDialogFragment simpleDialogFragment) {

                            }

                            @Override
                            public void onRightClick(SimpleDialogFragment simpleDialogFragment) {
                                CruiseModeDialogFragment.this.dismiss();
                            }
                        });
                dialogFragment.setCancelable(true);
                // Shown through the child fragment manager, so the message belongs to this dialog
                // fragment.
                dialogFragment.show(getChildFragmentManager());
            } else {
                ((PTZControlFragment) getParentFragment()).updateCruiseMode(currentMode, true);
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
        // DialogFragment creates its Dialog before onCreateView runs, so getDialog is available
        // here. The transparent window background lets the layout's own mask layer supply the
        // backdrop.
        Window window = getDialog().getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        rootView = inflater.inflate(R.layout.devfun_dialog_fragment_cruise_mode, container);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && null != dialog.getWindow()) {
            // The window is stretched to full screen so the mask_layer view covers the whole
            // display and receives taps outside the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Starts a transaction and passes a null tag. show(FragmentTransaction, String) adds the
     * fragment and commits.
     */
    public void show(FragmentManager manager) {
        FragmentTransaction ft = manager.beginTransaction();
        show(ft, null);
    }

    /**
     * The tag argument is ignored and TAG is always used, so the dialog can be found under that
     * name.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        show(ft, CruiseModeDialogFragment.TAG);
    }
}
