/*
 * Shows and edits a pan-tilt camera's cruise and motion-tracking settings for the one device whose
 * uid arrives in the fragment arguments. onCreate resolves that device and opens its camera to get
 * a command helper, and updateSetting copies the camera's cached PTZ info (pizInfo) into the
 * switches and labels each time the fragment becomes user-visible. Switch toggles, row clicks and
 * the two child dialogs all end in onSwitchChanged, updateCruiseMode or updateCruiseTime. These
 * first update the UI and pizInfo, then send the command, and restore the previous values on
 * error. pizInfo is state shared by all of these, so updateSetting has to have loaded it before
 * the mode and time rows or the update methods can act.
 */
package com.dorvania.yicamera.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.view.zjSwitch;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

import java.util.List;

public class CruiseSettingFragment extends BaseFragment implements View.OnClickListener, com.dorvania.yicamera.view.OnSwitchChangedListener {
    private static final String TAG = "CruiseSettingFragment";
    private zjSwitch mSwitchCruise;
    private RelativeLayout mContainerCruise;
    private zjSwitch mSwitchTrack;
    private RelativeLayout mContainerTrack;
    private TextView mTvCruiseMode;
    private TextView mTvCruiseModeSpecific;
    private ImageView mIvCruiseMode;
    private LinearLayout mContainerCruiseMode;
    private TextView mTvCruiseTime;
    private TextView mTvCruiseTimeSpecific;
    private ImageView mIvCruiseTime;
    private LinearLayout mContainerCruiseTime;
    private String uid;
    private View rootView;
    private AntsCamera mAntsCamera;
    private DeviceInfo mDeviceInfo;
    /**
     * Holds the same object as the camera's deviceInfo.pizInfo, not a copy, so the writes made in
     * the command callbacks also change the camera's cached info.
     */
    private AVIOCTRLDEFs.SMsgAVIoctrlPTZInfoResp pizInfo;
    private CameraCommandHelper mCommandHelper;
    /**
     * Cleared by closeCruise and read in onViewCreated, so calling closeCruise before the view
     * exists still hides the cruise section once the view is built.
     */
    private boolean isShowCruise = true;

    /**
     * Looked up only in onViewCreated, and only when isShowCruise is already false there;
     * otherwise it stays null.
     */
    LinearLayout cruiseLayout;

    /**
     * Mirrors one on/off state onto the cruise switch and onto both the mode and time rows. The
     * two icons use the selected state rather than the enabled state. Returns without doing
     * anything when no view has been inflated yet.
     */
    private void changeCruiseStatus(boolean state) {
        if (rootView == null) {
            return;
        }
        mSwitchCruise.setChecked(state);
        mContainerCruiseMode.setEnabled(state);
        mContainerCruiseTime.setEnabled(state);
        mIvCruiseMode.setSelected(state);
        mIvCruiseTime.setSelected(state);
        mTvCruiseMode.setEnabled(state);
        mTvCruiseTime.setEnabled(state);
        mTvCruiseModeSpecific.setEnabled(state);
        mTvCruiseTimeSpecific.setEnabled(state);
    }

    private void changeTrackStatus(boolean state) {
        if (rootView == null) {
            return;
        }
        mSwitchTrack.setChecked(state);
    }

    /**
     * The uid goes into the arguments Bundle, and onCreate reads it back from there, so it
     * survives the fragment being recreated.
     */
    public static CruiseSettingFragment newInstance(String uid) {
        CruiseSettingFragment actionSheet = new CruiseSettingFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        actionSheet.setArguments(args);
        return actionSheet;
    }

    /**
     * Mode 0 shows the preset-cruise label, and any other value shows the full-cruise label.
     */
    private void setCruiseModeText(byte mode) {
        if (mode == 0) {
            mTvCruiseModeSpecific.setText(R.string.cruise_setting_cruise_mode_preset);
        } else {
            mTvCruiseModeSpecific.setText(R.string.cruise_setting_cruise_mode_full);
        }
    }

    /**
     * Times are seconds from midnight. The exact pair 0 to 86400 shows the full-day label. Any
     * other pair is cut to whole hours by integer division, so 28800 and 64800 become hours 8 and
     * 18, which AppDateUtil formats as the two ends of the range.
     */
    private void setCruiseTimeText(int startTime, int endTime) {
        String time = startTime == 0 && endTime == 86400 ? (getString(R.string.cruise_setting_cruise_time_full))
                : (AppDateUtil.formatHourLabelShort(startTime / 3600) + "-" + AppDateUtil.formatHourLabelShort(endTime / 3600));
        mTvCruiseTimeSpecific.setText(time);
    }

    /**
     * Does nothing when onCreate found no uid. On success it records the new state in pizInfo,
     * which the mode and time rows check before they open their dialogs. On error it turns the
     * switch and rows back off and shows a failure message.
     */
    private void switchCruise(final boolean enabled) {
        if (mCommandHelper == null) {
            return;
        }
        mCommandHelper.setPtzCruiseState(enabled, new CameraCommandHelper.OnCommandResponse<byte[]>() {
            @Override
            public void onResult(byte[] data) {
                if (pizInfo != null) {
                    pizInfo.curiseState = (byte) (enabled ? 1 : 0);
                }
            }

            @Override
            public void onError(int errorCode) {
                changeCruiseStatus(false);
                mSwitchCruise.setChecked(false);
                getHelper().showMessage(R.string.set_failed);
            }
        });
    }

    /**
     * On error only the track switch is turned off; pizInfo keeps its previous tracking state.
     */
    private void switchTrack(final boolean enabled) {
        if (mCommandHelper == null) {
            return;
        }
        mCommandHelper.setMotionTrackState(enabled, new CameraCommandHelper.OnCommandResponse<byte[]>() {
            @Override
            public void onResult(byte[] data) {
                if (pizInfo != null) {
                    pizInfo.motionTrackState = (byte) (enabled ? 1 : 0);
                }
            }

            @Override
            public void onError(int errorCode) {
                changeTrackStatus(false);
                getHelper().showMessage(R.string.set_failed);
            }
        });
    }

    public void closeCruise() {
        isShowCruise = false;
        if (cruiseLayout != null) {
            cruiseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The cast requires that this fragment be hosted inside a CameraPlayerBottomFragment.
     */
    public void onChangeCameraTab(int tabType) {
        CameraPlayerBottomFragment parentFragment = (CameraPlayerBottomFragment) getParentFragment();
        parentFragment.onChangeCameraTab(tabType);
    }

    @Override
    public void onClick(View v) {
        // Tapping a whole row flips its switch and then calls onSwitchChanged directly with the
        // new value, the same path a tap on the switch takes.
        switch (v.getId()) {
            case R.id.cruise_rl:
                mSwitchCruise.setChecked(!mSwitchCruise.isChecked());
                onSwitchChanged(mSwitchCruise, mSwitchCruise.isChecked());
                break;
            case R.id.track_rl:
                mSwitchTrack.setChecked(!mSwitchTrack.isChecked());
                onSwitchChanged(mSwitchTrack, mSwitchTrack.isChecked());
                break;
            case R.id.cruise_mode_ll:
                // The mode and time rows ignore taps until updateSetting has loaded pizInfo and
                // cruise is on (curiseState not 0).
                if (pizInfo == null || pizInfo.curiseState == 0) {
                    return;
                }
                List<Integer> presets = mAntsCamera.getCameraInfo().deviceInfo.presets;
                // A null preset list is passed to the dialog as a count of 0.
                int presetCount = presets != null ? presets.size() : 0;
                // Opened with the child fragment manager, so the dialog's parent fragment is this
                // one.
                CruiseModeDialogFragment.newInstance(pizInfo.cruiseMode, presetCount, uid).show(getChildFragmentManager());
                break;
            case R.id.cruise_time_ll:
                if (pizInfo == null || pizInfo.curiseState == 0) {
                    return;
                }
                // Opened with the child fragment manager because the dialog's OK handler casts its
                // parent fragment to this class and calls updateCruiseTime on it.
                CruiseTimeDialogFragment.newInstance(pizInfo.startTime, pizInfo.endTime, uid).show(getChildFragmentManager());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            uid = getArguments().getString("uid");
        needTransparent = false;
        // Without a uid, mAntsCamera and mCommandHelper stay null, so updateSetting and every
        // command method return early.
        if (!TextUtils.isEmpty(uid)) {
            mDeviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
            mAntsCamera = AntsCameraManagerProxy.openCamera(mDeviceInfo.toP2PDevice());
            mCommandHelper = mAntsCamera.getCommandHelper();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cruise_setting, container, false);
        return rootView;
    }

    /**
     * Lets outside code set the cruise switch and run the same command path a user toggle would.
     */
    public void onCruiseStatusChange(boolean flag) {
        mSwitchCruise.setChecked(flag);
        onSwitchChanged(mSwitchCruise, flag);
    }

    /**
     * Handles switches being turned on or off. Turning on is blocked on devices that support lapse
     * video while the camera reports v1_lapse_left_time other than 0: a dialog is shown and no
     * command is sent.
     */
    @Override
    public void onSwitchChanged(final zjSwitch switchView, boolean isChecked) {
        if (mDeviceInfo != null && mDeviceInfo.isSupportLapse_video() && isChecked) {
            if (mAntsCamera != null && mAntsCamera.getCameraInfo() != null
                    && mAntsCamera.getCameraInfo().deviceInfo != null) {
                if (mAntsCamera.getCameraInfo().deviceInfo.v1_lapse_left_time != 0) {
                    getHelper().showDialog(R.string.camera_player_enable_failed_reason_timelapsed, R.string.know, new DialogButtonListener() {
                        @Override
                        public void onFirstButtonClick(SimpleDialogFragment dialogFragment) {

                        }

                        @Override
                        public void onSecondButtonClick(SimpleDialogFragment dialogFragment) {
                            // The second dialog button flips the switch back, undoing the toggle
                            // that led to this call.
                            switchView.setChecked(!switchView.isChecked());
                        }
                    });
                    return;
                }
            }
        }
        // The UI is updated before the command is sent. The command callbacks then either record
        // the new state or undo it.
        if (switchView == mSwitchCruise) {
            AntsLog.d(TAG, "onSwitchChanged mSwitchCruise");
            changeCruiseStatus(isChecked);
            switchCruise(isChecked);
            if (mDeviceInfo != null) {
                StatisticHelper.reportDomeCameraCruiseSwitch(getActivity(), isChecked, mDeviceInfo.model);
            }
        } else if (switchView == mSwitchTrack) {
            AntsLog.d(TAG, "onSwitchChanged mSwitchTrack");
            changeTrackStatus(isChecked);
            switchTrack(isChecked);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwitchCruise = (zjSwitch) findView(R.id.cruise_switch);
        mSwitchCruise.setOnSwitchChangedListener(this);
        // Both switches start off and only show the camera's values after updateSetting runs.
        mSwitchCruise.setChecked(false);
        mContainerCruise = (RelativeLayout) findView(R.id.cruise_rl);
        mContainerCruise.setOnClickListener(this);
        mSwitchTrack = (zjSwitch) findView(R.id.track_switch);
        mSwitchTrack.setOnSwitchChangedListener(this);
        mSwitchTrack.setChecked(false);
        mContainerTrack = (RelativeLayout) findView(R.id.track_rl);
        mContainerTrack.setOnClickListener(this);
        mTvCruiseMode = (TextView) findView(R.id.cruise_mode);
        mTvCruiseModeSpecific = (TextView) findView(R.id.cruise_mode_specific);
        mIvCruiseMode = (ImageView) findView(R.id.cruise_mode_icon);
        mContainerCruiseMode = (LinearLayout) findView(R.id.cruise_mode_ll);
        mContainerCruiseMode.setOnClickListener(this);
        mTvCruiseTime = (TextView) findView(R.id.cruise_time);
        mTvCruiseTimeSpecific = (TextView) findView(R.id.cruise_time_specific);
        mIvCruiseTime = (ImageView) findView(R.id.cruise_time_icon);
        mContainerCruiseTime = (LinearLayout) findView(R.id.cruise_time_ll);
        mContainerCruiseTime.setOnClickListener(this);

        if (!isShowCruise) {
            cruiseLayout = (LinearLayout) findView(R.id.cruiseLayout);
            cruiseLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads the settings each time the fragment becomes visible to the user.
        if (isVisibleToUser) {
            updateSetting();
        }
    }

    /**
     * Saves the previous mode, shows the new one right away, then sends it. If the command fails,
     * the saved mode and its label are restored. The flag only decides whether the change is
     * reported to StatisticHelper.
     */
    public void updateCruiseMode(final byte mode, boolean flag) {
        if (mCommandHelper == null) {
            return;
        }
        if (mDeviceInfo != null && flag) {
            StatisticHelper.reportCruiseState(getActivity(), mode == 0, mDeviceInfo.model);
        }
        final byte preMode = pizInfo.cruiseMode;
        pizInfo.cruiseMode = mode;
        setCruiseModeText(mode);
        mCommandHelper.setPtzPresetModeAndTime(pizInfo.cruiseMode, 0,
                new CameraCommandHelper.OnCommandResponse<byte[]>() {
                    @Override
                    public void onResult(byte[] data) {
                        if (pizInfo != null) {
                            pizInfo.cruiseMode = mode;
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (pizInfo != null) {
                            pizInfo.cruiseMode = preMode;
                            setCruiseModeText(pizInfo.cruiseMode);
                        }
                        getHelper().showMessage(R.string.set_failed);
                    }
                });
    }

    /**
     * Called from CruiseTimeDialogFragment's OK button with a range in seconds. It is reported as
     * full day only for exactly 0 to 86400. The old pair is saved and the new pair is shown at
     * once. On error the old pair and its label come back, for example back to 28800 and 64800
     * after a failed attempt to set 0 to 86400.
     */
    public void updateCruiseTime(int start, int end) {
        if (mCommandHelper == null) {
            return;
        }
        if (mDeviceInfo != null) {
            boolean flag = false;
            if (start == 0 && end == 86400) {
                flag = true;
            }
            StatisticHelper.reportCruiseTimeState(getActivity(), flag, mDeviceInfo.model);
        }
        final int preStart = pizInfo.startTime;
        final int preEnd = pizInfo.endTime;
        final int startTime = start;
        final int endTime = end;
        pizInfo.startTime = startTime;
        pizInfo.endTime = endTime;
        setCruiseTimeText(startTime, endTime);
        mCommandHelper.setPTZCruisePeriod(startTime, endTime, new CameraCommandHelper.OnCommandResponse<byte[]>() {
            @Override
            public void onResult(byte[] data) {
                if (pizInfo != null) {
                    pizInfo.startTime = startTime;
                    pizInfo.endTime = endTime;
                }
            }

            @Override
            public void onError(int errorCode) {
                if (pizInfo != null) {
                    pizInfo.startTime = preStart;
                    pizInfo.endTime = preEnd;
                    setCruiseTimeText(pizInfo.startTime, pizInfo.endTime);
                }
                getHelper().showMessage(R.string.set_failed);
            }
        });
    }

    /**
     * Returns and leaves the views as they are when there is no camera, no device info or no PTZ
     * info. A cruise or track state counts as on only when it equals 1.
     */
    public void updateSetting() {
        if (mAntsCamera == null || mAntsCamera.getCameraInfo().deviceInfo == null) {
            return;
        }

        pizInfo = mAntsCamera.getCameraInfo().deviceInfo.pizInfo;
        if(pizInfo==null){
        	return;
        }
        changeCruiseStatus(pizInfo.curiseState == 1);
        changeTrackStatus(pizInfo.motionTrackState == 1);
        setCruiseModeText(pizInfo.cruiseMode);
        setCruiseTimeText(pizInfo.startTime, pizInfo.endTime);
    }
}
