/*
 * Full-screen dialog for choosing a camera cruise mode, either preset-point or full-view, hosted
 * inside a CruiseSettingFragment parent. The choice lives in currentMode: row clicks change it,
 * and updateViewState mirrors it in the two check images. OK hands the mode to the parent's
 * updateCruiseMode and dismisses, unless preset-point mode is chosen with at most one preset. In
 * that case a hint dialog appears, and its right button closes this dialog and asks the parent to
 * switch to tab 0. Rows are shown or hidden from the capabilities of the device looked up by uid.
 */
package com.dorvania.yicamera.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;

public class CruiseModeDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "CruiseModeDialogFragment";

    private View rootView;
    private RelativeLayout container;
    private RelativeLayout mRlPresetPoint;
    private RelativeLayout mRlFullView;
    private ImageView mIvPresetPoint;
    private ImageView mIvFullView;
    private TextView mTvCancel;
    private TextView mTvOk;

    public static final byte PRESET_POINT_CRUISE_MODE = 0;
    public static final byte FULL_VIEW_CRUISE_MODE = 1;

    /**
     * Holds PRESET_POINT_CRUISE_MODE or FULL_VIEW_CRUISE_MODE; updateViewState turns any other
     * value into full view.
     */
    private byte currentMode;
    /**
     * Gates only the cancel and mask taps; setCancelable is not called, so the framework's own
     * cancel handling is unchanged.
     */
    private boolean isCancellable = true;
    /**
     * Number of presets; a value of one or less blocks confirming preset-point mode.
     */
    private int presetNum;
    private String uid;

    /**
     * Defaults are cancellable, preset-point mode, zero presets and no uid, so pressing OK without
     * changing mode always shows the hint.
     */
    public static CruiseModeDialogFragment newInstance() {
        return newInstance(true, PRESET_POINT_CRUISE_MODE, 0, null);
    }

    public static CruiseModeDialogFragment newInstance(byte currentMode, int presetNum, String uid) {
        return newInstance(true, currentMode, presetNum, uid);
    }

    public static CruiseModeDialogFragment newInstance(boolean isCancellable, byte currentMode, int presetNum, String uid) {
        // Settings are stored in fields, not arguments, so a fragment recreated by the framework
        // falls back to the field defaults.
        CruiseModeDialogFragment fragment = new CruiseModeDialogFragment();
        fragment.isCancellable = isCancellable;
        fragment.currentMode = currentMode;
        fragment.presetNum = presetNum;
        fragment.uid = uid;
        return fragment;
    }

    /**
     * Needs the image views bound first. E.g. currentMode 5 is reset to 1, and the full-view check
     * is selected.
     */
    private void updateViewState() {
        if (currentMode == FULL_VIEW_CRUISE_MODE) {
            mIvPresetPoint.setSelected(false);
            mIvFullView.setSelected(true);
        } else if (currentMode == PRESET_POINT_CRUISE_MODE) {
            mIvPresetPoint.setSelected(true);
            mIvFullView.setSelected(false);
        } else {
            //默认为全景巡航
            currentMode = FULL_VIEW_CRUISE_MODE;
            mIvPresetPoint.setSelected(false);
            mIvFullView.setSelected(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A tap on the mask behaves like cancel.
        View maskLayer = rootView.findViewById(R.id.mask_layer);
        maskLayer.setOnClickListener(this);
        container = (RelativeLayout) rootView.findViewById(R.id.content);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // Forces the content panel to the bottom-panel height constant of
        // CameraPlayerBottomFragment.
        params.height = CameraPlayerBottomFragment.BOTTOM_HEIGHT;
        container.setLayoutParams(params);

        mRlPresetPoint = (RelativeLayout) rootView.findViewById(R.id.preset_point_cruise_rl);
        mRlFullView = (RelativeLayout) rootView.findViewById(R.id.fullview_cruise_rl);
        mIvPresetPoint = (ImageView) rootView.findViewById(R.id.preset_point_cruise_right_iv);
        mIvFullView = (ImageView) rootView.findViewById(R.id.fullview_cruise_right_iv);
        mTvCancel = (TextView) rootView.findViewById(R.id.tv_cancel);
        mTvOk = (TextView) rootView.findViewById(R.id.tv_ok);
        mRlPresetPoint.setOnClickListener(this);
        mRlFullView.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mTvOk.setOnClickListener(this);

        // Runs after all views are bound, because both calls dereference them.
        updateViewState();
        //设置是否可见
        setVisibleAbility();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preset_point_cruise_rl:
                currentMode = PRESET_POINT_CRUISE_MODE;
                updateViewState();
                break;
            case R.id.fullview_cruise_rl:
                currentMode = FULL_VIEW_CRUISE_MODE;
                updateViewState();
                break;
            case R.id.tv_cancel:
                if (isCancellable) {
                    dismiss();
                }
                break;
            case R.id.tv_ok:
                // E.g. presetNum 1 in preset mode shows the hint, while presetNum 2 saves.
                // Full-view mode always saves, whatever presetNum is.
                if (presetNum <= 1 && currentMode == PRESET_POINT_CRUISE_MODE) {
                    //提示预置点不够预置点巡航
                    SimpleDialogFragment fragment = SimpleDialogFragment.newInstance()
                            .setMessage(getText(R.string.cruise_mode_dialog_hint))
                            .setRightButtonText(getString(R.string.cruise_mode_dialog_go_set))
                            .setLeftButtonText(getString(R.string.cancel)).setLeftButtonTextColor(R.color.dialog_btn)
                            .setRightButtonTextColor(R.color.dialog_btn)
                            .setDialogClickListener(new DialogButtonListener() {

                                @Override
                                public void onRightButtonClick(SimpleDialogFragment dialog) {
                                    // Requires the parent to be a CruiseSettingFragment; any other
                                    // parent makes the cast throw.
                                    CruiseModeDialogFragment.this.dismiss();
                                    ((CruiseSettingFragment) CruiseModeDialogFragment.this.getParentFragment()).onChangeCameraTab(0);
                                }

                                @Override
                                public void onLeftButtonClick(SimpleDialogFragment dialog) {
                                }
                            });
                    fragment.setCancelable(true);
                    // Shown through the child manager, so the hint belongs to this dialog.
                    fragment.show(getChildFragmentManager());
                } else {
                    ((CruiseSettingFragment) getParentFragment()).updateCruiseMode(currentMode, true);
                    dismiss();
                }
                break;
            case R.id.mask_layer:
                if (isCancellable) {
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window lets the mask layer and content panel draw the visible background.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        rootView = inflater.inflate(R.layout.dialog_fragment_cruise_mode, container);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the window to full screen so the mask covers the whole screen.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    public void setVisibleAbility() {
        // Without a uid, both rows keep the visibility set in the layout.
        if (uid == null)
            return;

        // The uid must resolve to a device, because the result is used without a null check.
        DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);

        // Each row is visible only when the device supports that mode, so both rows can end up
        // hidden.
        if (deviceInfo.isSupportPanorama_cruise()) {
            mRlFullView.setVisibility(View.VISIBLE);
        } else {
            mRlFullView.setVisibility(View.GONE);
        }

        if (deviceInfo.isSupportPreset_cruise()) {
            mRlPresetPoint.setVisibility(View.VISIBLE);
        } else {
            mRlPresetPoint.setVisibility(View.GONE);
        }
    }

    public void show(FragmentManager manager) {
        FragmentTransaction ft = manager.beginTransaction();
        // Added without a tag, so this instance cannot be found by TAG.
        show(ft, null);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        // The caller's tag is ignored; TAG is always used.
        show(ft, TAG);
    }
}
