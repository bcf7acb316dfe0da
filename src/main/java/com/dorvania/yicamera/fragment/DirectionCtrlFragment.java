/*
 * Drives a camera's pan-tilt from a direction pad and offers buttons to save a preset and to start
 * a panorama capture. onCreateView reads the uid and P2P flag from the arguments, resolves the
 * camera and its command helper, takes the host activity's video player, and then wires the views.
 * While a direction is held, a handler runnable resends the pan command every second until
 * onTouchUp cancels it and sends a stop. Adding a preset snaps the current frame and saves it,
 * then asks the camera to store a preset. It records the image path under a key built from the uid
 * and the preset index the camera returns.
 */
package com.dorvania.yicamera.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.CameraPlayerV2Activity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.util.FileUtils2;
import com.dorvania.yicamera.view.DirectionCtrlView;
import com.dorvania.yicamera.view.EnableLayout;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.xiaomi.fastvideo.PhotoView;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.camera.sdk.PanDirection;
import com.syvolin.log.AntsLog;

public class DirectionCtrlFragment extends BaseFragment implements DirectionCtrlView.DirectionListener {

    private static final String TAG = DirectionCtrlFragment.class.getSimpleName();
    private DirectionCtrlView mDirectionCtrlView;
    private CameraCommandHelper mCommandHelper;
    private ImageView startPanoramaCaptureImage;
    private ImageView addPresetImage;
    /**
     * Code last chosen by getDirectionCode. The runnable resends it on each tick while
     * isDirectionOnTouched is true.
     */
    private int directionCode = 0;
    /**
     * The runnable checks this on every tick, so clearing it ends the repeat loop even if a run is
     * already queued.
     */
    private boolean isDirectionOnTouched = false;
    /**
     * Created at field initialisation, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler mHandler = new Handler();
    private String uid;
    private DeviceInfo mDeviceInfo;
    private AntsCamera mAntsCamera;
    private AntsVideoPlayer3 mVideoPlayer;
    private boolean isP2p;
    /**
     * Set only when the user confirms the timelapse conflict dialog. Once it is true, direction
     * touches move the camera even during a timelapse.
     */
    private boolean isTimelapsedHasShown;
    private EnableLayout rl_root;

    /**
     * Each run sends the current direction code and reschedules itself one second later. The chain
     * stops at the first run that finds isDirectionOnTouched false.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (isDirectionOnTouched) {
                mCommandHelper.sendPanDirection(directionCode, 0);
                AntsLog.d(TAG, "directionCode :" + directionCode);
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Does nothing if there is no video player, no device info, or no preset list. It refuses
     * while the last AV frame from CameraPlayerV2Activity reports the pan still moving.
     */
    private void addPreset() {
        if (null != mVideoPlayer) {
            if (null != mAntsCamera.getCameraInfo().deviceInfo) {
                if (mAntsCamera.getCameraInfo().deviceInfo.presets == null) return;

                AVFrame avFrame = null;
                if (getActivity() != null && getActivity() instanceof CameraPlayerV2Activity) {
                    avFrame = ((CameraPlayerV2Activity) getActivity()).getmLastAVFrame();
                }

                if (avFrame != null && avFrame.panState.isPanMoving()) {
                    getHelper().showMessage(R.string.add_preset_failure_rotate);
                } else {
                    final int maxAddPreset = 7;
                    // The check is strictly greater than 7. With 7 presets the snap goes ahead;
                    // with 8 or more, preset_full is shown.
                    if (mAntsCamera.getCameraInfo().deviceInfo.presets.size() > maxAddPreset) {
                        getHelper().showMessage(R.string.preset_full);
                    } else {
                        try {
                            mVideoPlayer.snap(new PhotoView.PhotoSnapCallback() {
                                @Override
                                public void onSnap(Bitmap bitmap) {
                                    if (bitmap != null) {
                                        // The bitmap is saved asynchronously. The saved path
                                        // reaches the parent CameraPlayerBottomFragment before the
                                        // preset command is sent to the camera.
                                        FileUtils2.savePresetAsync(bitmap, false, getActivity(), new FileUtils2.SaveCallback() {
                                            @Override
                                            public void onSaveCompleted(final String path) {
                                                ((CameraPlayerBottomFragment) getParentFragment()).onPresetSnapSuccess(path);
                                                // The button stays disabled until the response or
                                                // the error callback re-enables it, so a second add
                                                // cannot start while one is pending.
                                                addPresetImage.setEnabled(false);
                                                mCommandHelper.addUserPtzPreset(new CameraCommandHelper.OnCommandResponse() {
                                                    @Override
                                                    public void onResult(Object data) {
                                                        handleResponse((AVIOCTRLDEFs.SMsgAVIoctrlPTZPresetGETResp) data);
                                                    }

                                                    public void handleResponse(AVIOCTRLDEFs.SMsgAVIoctrlPTZPresetGETResp response) {
                                                        // A positive index counts as success. For uid "abc"
                                                        // and index 3, the path is stored under
                                                        // "abcPRESET_IMAGE_URL3".
                                                        if (response.presetIndex > 0) {
                                                            getHelper().showMessage(R.string.preset_success);
                                                            AntsLog.d(TAG, "addpreset put key : " + uid + "PRESET_IMAGE_URL" + response.presetIndex);
                                                            AntsLog.d(TAG, "addpreset put url : " + path);
                                                            PreferenceHelper.getInstance().putString(uid + "PRESET_IMAGE_URL" + response.presetIndex, path);
                                                            ((CameraPlayerBottomFragment) getParentFragment()).onDeviceInfoUpdate();
                                                        } else {
                                                            getHelper().showMessage(R.string.add_preset_failure);

                                                        }
                                                        addPresetImage.setEnabled(true);
                                                    }

                                                    @Override
                                                    public void onError(int error) {
                                                        getHelper().showMessage(R.string.add_preset_failure);
                                                        addPresetImage.setEnabled(true);
                                                    }
                                                });
                                            }
                                        });
                                    } else {
                                        getHelper().showMessage(R.string.add_preset_failure);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // An exception from snap is only printed; no message is shown to the
                            // user.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the view's direction indices 0 to 3 to left, right, up and down. Any other value logs
     * an error and yields 0.
     */
    private int getDirectionCode(int direction) {
        int code;
        switch (direction) {
            case 0:
                code = PanDirection.PTZ_DIRECTION_LEFT.getDirectionCode();
                break;
            case 1:
                code = PanDirection.PTZ_DIRECTION_RIGHT.getDirectionCode();
                break;
            case 2:
                code = PanDirection.PTZ_DIRECTION_UP.getDirectionCode();
                break;
            case 3:
                code = PanDirection.PTZ_DIRECTION_DOWN.getDirectionCode();
                break;
            default:
                AntsLog.e(TAG, "switch getDirectionCode default");
                code = 0;
                break;
        }
        return code;
    }

    /**
     * For non-CM devices, the preset button is shown unless the device is a Y19, and the panorama
     * button only for an H20. Those branches only set VISIBLE, so otherwise the layout's default
     * visibility stands. CM devices follow their capability flags. A nonzero shareType disables
     * both buttons. Null device info, as on the P2P path, hides both.
     */
    private void initViews(View view) {
        rl_root = view.findViewById(R.id.rl_root);
        mDirectionCtrlView = (DirectionCtrlView) view.findViewById(R.id.mDirctionCtrlView);
        mDirectionCtrlView.setDirectionListener(this);
        addPresetImage = (ImageView) view.findViewById(R.id.addPresetImage);
        addPresetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPreset();
            }
        });

        startPanoramaCaptureImage = (ImageView) view.findViewById(R.id.startPanoramaCapture);
        startPanoramaCaptureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPanoramaCapture();
            }
        });

        if (mDeviceInfo != null) {
            if (!mDeviceInfo.isDeviceCM()) {
                if (!mDeviceInfo.isDeviceY19()) {
                    addPresetImage.setVisibility(View.VISIBLE);
                }

                if (mDeviceInfo.isDeviceH20()) {
                    startPanoramaCaptureImage.setVisibility(View.VISIBLE);
                }
            } else {
                addPresetImage.setVisibility(mDeviceInfo.isSupportPreset() ? View.VISIBLE : View.GONE);
                startPanoramaCaptureImage.setVisibility(mDeviceInfo.isSupportPanorama_photo() ? View.VISIBLE : View.GONE);
            }
            if (mDeviceInfo.shareType != 0) {
                addPresetImage.setEnabled(false);
                startPanoramaCaptureImage.setEnabled(false);
            }
        } else {
            addPresetImage.setVisibility(View.GONE);
            startPanoramaCaptureImage.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the device supports lapse video and the camera reports a nonzero
     * v1_lapse_left_time. Any null along the camera info chain gives false.
     */
    private boolean isY30InTimelapsed() {
        if (mDeviceInfo != null && mDeviceInfo.isSupportLapse_video()) {
            return mAntsCamera != null && mAntsCamera.getCameraInfo() != null && mAntsCamera.getCameraInfo().deviceInfo != null
                    && mAntsCamera.getCameraInfo().deviceInfo.v1_lapse_left_time != 0;
        }
        return false;
    }

    /**
     * Leaves "extra" absent, so onCreateView takes the non-P2P path whenever the uid is non-empty.
     */
    public static DirectionCtrlFragment newInstance(String uid) {
        Bundle args = new Bundle();
        args.putString("uid", uid);
        DirectionCtrlFragment fragment = new DirectionCtrlFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the flag under "extra", which onCreateView reads to choose between a P2P camera
     * lookup and a device lookup by uid.
     */
    public static DirectionCtrlFragment newInstance(String uid, boolean isP2P) {
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putBoolean("extra", isP2P);
        DirectionCtrlFragment fragment = new DirectionCtrlFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Skipped while the view is not yet bound. This lets setDeviceAbilityUI run before initViews
     * without failing.
     */
    private void setDevicePanoramaPhoto() {
        if (startPanoramaCaptureImage != null) {
            if (mDeviceInfo != null && mDeviceInfo.isSupportPanorama_photo()) {
                startPanoramaCaptureImage.setVisibility(View.VISIBLE);
            } else {
                startPanoramaCaptureImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same rule as the panorama button, driven by isSupportPreset.
     */
    private void setDevicePreset() {
        if (addPresetImage != null) {
            if (mDeviceInfo != null && mDeviceInfo.isSupportPreset()) {
                addPresetImage.setVisibility(View.VISIBLE);
            } else {
                addPresetImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Delegates to the parent and assumes it is a CameraPlayerBottomFragment.
     */
    private void startPanoramaCapture() {
        AntsLog.d(TAG, "startPanoramaCapture");
        ((CameraPlayerBottomFragment) getParentFragment()).startPanoramaCapture();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dirction_ctrl, null);
        uid = getArguments().getString("uid");
        isP2p = getArguments().getBoolean("extra", false);
        // The P2P path gets the camera through DeviceInfo.getP2PDevice and leaves mDeviceInfo
        // null. Without P2P and with an empty uid, the camera and command helper both stay null.
        if (isP2p) {
            mAntsCamera = AntsCameraManage.getAntsCamera(DeviceInfo.getP2PDevice(uid));
            mCommandHelper = mAntsCamera.getCommandHelper();
        } else if (!TextUtils.isEmpty(uid)) {
            mDeviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
            mAntsCamera = AntsCameraManagerProxy.openCamera(mDeviceInfo.toP2PDevice());
            mCommandHelper = mAntsCamera.getCommandHelper();
        }
        if (getActivity() != null && getActivity() instanceof CameraPlayerV2Activity) {
            mVideoPlayer = ((CameraPlayerV2Activity) getActivity()).getVideoPlayer();
        }
        needTransparent = false;
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends the stop command and drops the queued runnable, so the camera does not keep
        // panning after the fragment is gone.
        if (isDirectionOnTouched) {
            onTouchUp();
        }
    }

    @Override
    public void onTouchDirection(int direction) {
        // During a timelapse, a touch shows the conflict dialog instead of moving. Only the
        // positive button sets the flag, so after a negative click the next touch shows the dialog
        // again.
        if (isY30InTimelapsed() && !isTimelapsedHasShown) {
            getHelper().showDialog(R.string.timelapsed_direct_control_conflict, R.string.ok, new DialogButtonListener() {
                @Override
                public void onPositiveClick(SimpleDialogFragment dialog) {
                    isTimelapsedHasShown = true;
                }

                @Override
                public void onNegativeClick(SimpleDialogFragment dialog) {
                }
            });
        } else {
            AntsLog.d(TAG, "-------------------- onTouchDirection");
            isDirectionOnTouched = true;
            directionCode = getDirectionCode(direction);
            // Removing before posting keeps a single repeat chain. A direction change mid-hold
            // therefore takes effect at once instead of doubling the rate.
            mHandler.removeCallbacks(runnable);
            mHandler.post(runnable);
        }
    }

    @Override
    public void onTouchUp() {
        AntsLog.d(TAG, "-------------------- onTouchUp");
        // The flag is cleared and callbacks are removed before the stop command, so no pan command
        // follows the stop.
        isDirectionOnTouched = false;
        mHandler.removeCallbacks(runnable);
        mCommandHelper.stopPtzCtrl();

    }

    public void setDeviceAbilityUI() {
        setDevicePanoramaPhoto();
        setDevicePreset();
    }

    /**
     * Blocks or allows clicks on the whole root layout. The guard skips this until the views are
     * bound.
     */
    public void setEnable(boolean enable) {
        if (mDirectionCtrlView != null) {
            rl_root.setNoClick(!enable);
        }
    }

    /**
     * The panorama button's enabled state follows the argument directly.
     */
    public void setPanoramaEnable(boolean isRecording) {
        startPanoramaCaptureImage.setEnabled(isRecording);
    }

    /**
     * Only stores the info; call setDeviceAbilityUI afterwards to refresh the buttons.
     */
    public void updateDeviceInfo(DeviceInfo deviceInfo) {
        this.mDeviceInfo = deviceInfo;
    }
}
