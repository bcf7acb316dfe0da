package com.dorvania.yicamera.activity.camera;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.FloatingCameraWindow;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.db.DevicesDbManager;
import com.dorvania.yicamera.util.BitmapUtil;
import com.dorvania.yicamera.util.CameraUtil;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.view.CameraHistorySeekBar;
import com.bumptech.glide.Glide;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.bean.DeviceFeature;
import com.dorvania.yicamera.bean.DeviceUpdateInfo;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.camera.sdk.AntsAudioPlayer;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsCameraTnp;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.cloud.e911.E911Manager;
import com.syvolin.log.AntsLog;

import java.io.File;

public class CameraPlayerActivity extends BaseActivity implements SensorEventListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, CameraHistorySeekBar.OnSeekListener,
        CameraHistorySeekBar.OnScrollListener, AntsCameraListener,
        AntsVideoPlayer3.OnDataRateChangedListener, AntsVideoPlayer3.OnMotionClickListener {
    protected String uid;
    protected DeviceInfo mDeviceInfo;
    protected boolean mIsHaveSD;

    protected Handler mHandler;

    protected boolean mIsLive;
    protected boolean mIsOpenCamera;

    private int mUIResolution;
    private boolean mIsInitResolution = false;
    private boolean mIsPlaying;
    private boolean mIsReconnecting;

    protected AntsCamera mAntsCamera;
    protected AntsVideoPlayer3 mVideoPlayer;
    private AntsAudioPlayer mAudioPlayer;

    private com.dorvania.yicamera.view.CameraProgressView mCameraProgressBar;
    private RelativeLayout mRlRetry;

    private PopupWindow mSavePhotoPopup;
    private PopupWindow mHorizontalSavePhotoPopup;

    private String CAMERA_BUFFING_STRING;
    private String CAMERA_INITING_STRING;

    private String LIVE_STRING;
    private String HISTORY_STRING;
    private boolean isDeviceUtc;
    boolean isReduceResolution = false;
    private boolean isFireWareSupportPGC;
    protected long mInitSeekTime;
    protected boolean isShowHistory;
    private DeviceUpdateInfo mDeviceUpdateInfo;
    private long startTimestamp;


    //是否支持灯的开关
    private boolean isSupportLightSwitch = false;
    private View networkMonitorLayout;



    private int retryCount;
    private boolean shouldUseLightStatus;

    private AntsVideoPlayer3 suspendVideoPlayer;

    private CameraHistorySeekBar mHorizontalVideoSeekBar;

    private Runnable getEventRunnable;
    private int lightSwitch;

    /**
     * Guard against overlapping reconnects: a second call while one is pending returns at once,
     * and the flag is cleared only inside the delayed runnable, so at most one innerStartCamera is
     * scheduled per reconnect.
     */
    private void innerReconnectCamera(final boolean disconnect) {
        if (mIsReconnecting) {
            return;
        }
        mIsReconnecting = true;

        dismissMenu();
        showProgressBar();
        disableButtons();
        mRlRetry.setVisibility(View.GONE);
        networkMonitorLayout.setVisibility(View.GONE);

        // Only a true disconnect tears the session down; the same flag is passed on to
        // innerStartCamera as its connect argument, so a disconnected camera is always connected
        // again before playback restarts.
        if (disconnect) {
            mAntsCamera.disconnect();
        }
        AntsLog.d("CameraPlayerActivity", "innerReconnectCamera");
        // The restart is delayed by one second on the UI thread; until it runs, the progress bar
        // is shown and buttons stay disabled.
        doInUI(new Runnable() {
            @Override
            public void run() {
                mIsReconnecting = false;
                innerStartCamera(disconnect);
            }
        }, 1000L);
    }

    private void innerInitCamera() {
        P2PDevice device = mDeviceInfo.toP2PDevice();
        mAudioPlayer = new AntsAudioPlayer(device.model);
        mAudioPlayer.startPlay();
        mAntsCamera = com.dorvania.yicamera.base.AntsCameraManagerProxy.openCamera(device);
        mAntsCamera.setAntsCameraListener(this);
        // For a TNP camera the earliest open camera other than this UID is closed, limiting how
        // many sessions stay open at once.
        if(mAntsCamera instanceof AntsCameraTnp){
            com.dorvania.yicamera.base.AntsCameraManagerProxy.closeEarliestCamera(mAntsCamera.getUID());
        }
        // Only the first ten characters of the ids go to this log line, while the next debug line
        // writes them in full.
        AntsLog.D(  "AntsCamera connect, uid:" + parseId(device.uid) + ", p2pid:" + parseId(device.p2pid) + ", type:" + device.getTypeDes());
        AntsLog.d("CameraPlayerActivity","AntsCamera connect, uid:" + device.uid + ", p2pid:" + device.p2pid + ", type:" + device.getTypeDes()
                + ", model:" + device.model
                + ", tnpSeverString:" + device.tnpServerString);
        // mIsPlaying is set before connect so that innerStartCamera and innerResumeCamera, which
        // both require it, take effect for this camera.
        mIsPlaying = true;
        mAntsCamera.connect();
        mAntsCamera.reset();
        mAntsCamera.setEnableListening(false);
        // History playback needs its start position set before playback begins; live playback
        // skips this and starts at the current stream.
        if (!mIsLive) {
            AntsLog.d("CameraPlayerActivity", "AntsCamera set seek time:" + mInitSeekTime);
            mAntsCamera.setStartPlayTime(mInitSeekTime);
        }
        AntsLog.D("innerInitCamera");
        changeCurrentAntsCameraState(1);
    }

    /**
     * Returns at most the first ten characters, for example a twelve-character id gives its first
     * ten; a null or empty id gives an empty string.
     */
    private String parseId(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            if (uid.length() >= 10) {
                return uid.substring(0, 10);
            } else {
                return uid;
            }
        } else {
            return "";
        }
    }

    private void innerPauseCamera() {
        mAntsCamera.pausePlay();
        stopSpeaking();
        AntsLog.D("innerPauseCamera");
        changeCurrentAntsCameraState(4);
    }

    /**
     * Does nothing unless playback was started. The resolution is applied twice on purpose: once
     * to the UI, then to the stream by camera type.
     */
    private void innerResumeCamera() {
        if (mIsPlaying) {
            mAntsCamera.connect();
            setCameraResolutionUI(mUIResolution, false);

            // For camera type 2 the resolution is set directly; when isReduceResolution is true, 2
            // is forced in place of the chosen UI resolution.
            if (mAntsCamera.getCameraType() == 2) {
                if (isReduceResolution) {
                    mAntsCamera.setResolutionType(2);
                } else {
                    mAntsCamera.setResolutionType(mUIResolution);
                }
            } else {
                setCameraResolutionP2P(mUIResolution, true);
            }
            mAntsCamera.resumePlay();
            // Cached abilities are applied at once so the UI is ready, then a fresh query is still
            // made with getDeviceAbility.
            if (!mDeviceInfo.abilityMap.isEmpty()) {
                getDeviceAbilityOk();
            }
            getDeviceAbility();
            dismissMenu();
            showProgressBar();
            disableButtons();
            mRlRetry.setVisibility(View.GONE);
            networkMonitorLayout.setVisibility(View.GONE);
            setCameraBackground(false);
            AntsLog.D("innerResumeCamera");
            changeCurrentAntsCameraState(2);
        }
    }

    private void innerStartCamera(boolean connect) {
        if (mIsPlaying) {
            if (connect) {
                mAntsCamera.connect();
            }
            // The initial resolution is picked once per activity; after mIsInitResolution is set,
            // later starts and reconnects keep mUIResolution.
            if (!mIsInitResolution) {
                // On the China server a saved choice wins; note the stored resolution is used, not
                // chooseResolution, which only gates this branch.
                if (RegionConfig.isChinaServer() && mDeviceInfo.chooseResolution != -1) {
                    AntsLog.e("CameraPlayerActivity", " use choosed resolution " + mDeviceInfo.chooseResolution);
                    mUIResolution = mDeviceInfo.resolution;
                    mIsInitResolution = true;
                } else if(mDeviceInfo.isSupportDefaultHd()) {
                    AntsLog.e("CameraPlayerActivity","default hd");
                    mUIResolution = 1;
                    mIsInitResolution = true;
                } else {
                    // With no preset, a Relay or TCP session falls back to resolution 2 unless
                    // group live is supported; a direct session leaves the resolution as it was
                    // and the flag unset, so the check runs again on the next start.
                    AntsCamera.SessionInfo sessionInfo = mAntsCamera.getSessionInfo();
                    if (!mDeviceInfo.isSupportGroupLive() && !mIsInitResolution
                            && ("Relay".equals(sessionInfo.modeDes)
                            || "TCP".equals(sessionInfo.modeDes))) {
                        mUIResolution = 2;
                        mIsInitResolution = true;
                    }
                }
            }
            setCameraResolutionP2P(mUIResolution, true);
            setCameraResolutionUI(mUIResolution, false);
            startTimestamp = System.currentTimeMillis();
            mAntsCamera.startPlay();
            if (!mDeviceInfo.abilityMap.isEmpty()) {
                getDeviceAbilityOk();
            }
            getDeviceAbility();
            if (mAntsCamera.isConnected()) {
                mCameraProgressBar.setText(CAMERA_BUFFING_STRING);
            } else {
                // The connecting message becomes more pessimistic with each retry: 1 average, 2
                // poor, more than 2 a third message. Retry 0 keeps the text from initStringRes.
                // The value persists in CAMERA_INITING_STRING afterwards.
                if (retryCount == 1) {
                    CAMERA_INITING_STRING = getString(R.string.network_condition_is_average);

                }
                if (retryCount == 2) {
                    CAMERA_INITING_STRING = getString(R.string.poo_network_environment);

                }

                if (retryCount > 2) {
                    CAMERA_INITING_STRING = getString(R.string.poo_network_environment_1);
                }
                // Shows the message followed by the connection progress, for example a message
                // followed by "40%".
                mCameraProgressBar.setText(CAMERA_INITING_STRING + mAntsCamera.getConnectingProgress() + "%");
            }
            dismissMenu();
            showProgressBar();
            disableButtons();
            mRlRetry.setVisibility(View.GONE);
            networkMonitorLayout.setVisibility(View.GONE);
            AntsLog.D("innerStartCamera");
            changeCurrentAntsCameraState(2);
            startGetCameraBatteryAndSignalTask();

        }

    }

    private void innerStopCamera() {
        mAntsCamera.stopPlay();
        mAntsCamera.reset();
        AntsLog.D("innerStopCamera");
        changeCurrentAntsCameraState(5);
    }

    /**
     * The popup is built once and reused; only the image, message and click targets are refreshed
     * on each call, so the listeners always capture the latest isVideoFile.
     */
    private PopupWindow initSavePhotoResultPopupWindow(String photoUrl, final boolean isVideoFile) {
        if (mSavePhotoPopup == null) {
            View contentView = View.inflate(this, R.layout.photo_snap_popup, null);
            mSavePhotoPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mSavePhotoPopup.setFocusable(true);
            mSavePhotoPopup.setOutsideTouchable(true);
            mSavePhotoPopup.setBackgroundDrawable(new BitmapDrawable());
            mSavePhotoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }
        View contentView = mSavePhotoPopup.getContentView();
        ImageView photoView = (ImageView) contentView.findViewById(R.id.ivPhoto);
        Glide.with(this)
                .j()
                .load(photoUrl)
                .q(R.drawable.img_camera_pic_def)
                .E()
                .into(photoView);
        TextView saveMsgView = (TextView) contentView.findViewById(R.id.tvSaveMsg);
        if (isVideoFile) {
            saveMsgView.setText(R.string.save_video_msg);
        } else {
            saveMsgView.setText(R.string.save_photo_msg);
        }
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToAlbum(isVideoFile);
            }
        });

        View enterAlbumButton = contentView.findViewById(R.id.btnEnterAlbum);
        enterAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToAlbum(isVideoFile);
            }
        });
        return mSavePhotoPopup;
    }

    private PopupWindow initSavePhotoResultHorizontalPopupWindow(String photoUrl, final boolean isVideoFile) {
        if (mHorizontalSavePhotoPopup == null) {
            View contentView = View.inflate(this, R.layout.photo_snap_popup_h, null);
            mHorizontalSavePhotoPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mHorizontalSavePhotoPopup.setFocusable(true);
            mHorizontalSavePhotoPopup.setOutsideTouchable(true);
            mHorizontalSavePhotoPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        ImageView photoView = (ImageView) mHorizontalSavePhotoPopup.getContentView().findViewById(R.id.ivPhoto);
        Glide.with(this)
                .j()
                .load(photoUrl)
                .q(R.drawable.img_camera_pic_def)
                .into(photoView);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToAlbum(isVideoFile);
            }
        });
        return mHorizontalSavePhotoPopup;
    }

    private PopupWindow initSpeakPopupWindow() {
        View contentView = View.inflate(this, R.layout.widget_speak_popup, null);
        PopupWindow popupWindow = new com.dorvania.yicamera.view.PulseIconPopup(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return popupWindow;
    }

    private void initDeviceStatus(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
        AntsLog.d("CameraPlayerActivity", "getDeviceInfo onResult!");

        // A speak_mode of 0 or less means unreported, and the stored talk mode is kept; 2 means
        // talk mode and any other positive value means not. The device is saved only on change.
        if (result.speak_mode>0){
            boolean isTalkMode = result.speak_mode == 2;
            if (mDeviceInfo.isTalkMode != isTalkMode){
                mDeviceInfo.isTalkMode = isTalkMode;
                showOrHideSpeakButton(mIsLive);
                DevicesDbManager.getInstance().saveDevice(mDeviceInfo);
            }
        }
        getDeviceInfoResult(result);
        // mDeviceUpdateInfo must already exist here, as it is written right after getPreVersion.
        if (result.v2_extend_version_rollback>0) {
            getPreVersion();
            mDeviceUpdateInfo.isSupportRollback = true;
        }
        // PGC live counts only for the owner's device (shareType 0), even when the firmware
        // reports support.
        if (result.v2_extend_pgc_live > 0 && mDeviceInfo.shareType == 0) {
            isFireWareSupportPGC = true;
        } else {
            isFireWareSupportPGC = false;
        }
        // UTC is trusted only with a nonzero hardware version or interface version 4 or higher; in
        // that case the phone's timezone offset in hours is pushed to the camera.
        if (result.is_utc_time == 1 && (result.hardware_version != 0 || result.interface_version >= 4)) {
            isDeviceUtc = true;
            mAntsCamera.setDevice2UtcOffsetHour(AppDateUtil.getTimezoneOffsetHours(true));
        } else {
            isDeviceUtc = false;
        }
        if (mDeviceInfo.isUtc != isDeviceUtc) {
            AntsLog.d("CameraPlayerActivity", "save isDeviceUtc:" + isDeviceUtc);
            mDeviceInfo.isUtc = isDeviceUtc;
            DevicesDbManager.getInstance().saveDevice(mDeviceInfo);
        }
        AntsLog.d("CameraPlayerActivity", "getDeviceInfo isDeviceUtc:" + isDeviceUtc);
        if (mDeviceInfo.shareType == 0) {
            getCameraFirmwareVersion();
        }
        AntsLog.d("CameraPlayerActivity", "getDeviceInfo deviceInfo.tfstat=" + (int) result.tfstat);
        //为5即无SD
        if (result.tfstat == 5) {
            mIsHaveSD = false;
            if (isShowHistory) {
                showHistoryLayout(false);
            }
        } else {
            mIsHaveSD = true;
        }

        if (result.close_camera == 1) {
            onCameraClosed();
        } else {
            onCameraOpen();
        }
        mDeviceInfo.frameRate = result.frame_rate;
        // Firmware newer than this version reports light status separately; older firmware relies
        // only on the stored device capability.
        shouldUseLightStatus = CameraUtil.isVersionNewer(mDeviceInfo.firmwareVersion, "9.0.41.00_202103231000");
        if (shouldUseLightStatus) {
            // A whiteLightStatus of -1 means not yet known, so it is queried asynchronously;
            // otherwise the cached value is applied at once with the same rules.
            if (mAntsCamera.getCameraInfo().whiteLightStatus == -1){
                mAntsCamera.getCommandHelper().getLightTimeStatus(new CameraCommandHelper.OnCommandResponse(){

                    @Override
                    public void onResult(Object result) {

                        applyLightStatus((Integer) result);
                    }

                    @Override
                    public void onError(int error) {

                    }

                    private void applyLightStatus(int status) {

                        // Status 0 falls back to the device capability, status 3 disables the
                        // switch, and any other value enables it.
                        switch (status){
                            case 0:
                                isSupportLightSwitch = mDeviceInfo.isSupportLightSwitch();
                                break;

                            case 3:
                                isSupportLightSwitch = false;
                                break;

                            default:
                                isSupportLightSwitch = true;
                                break;
                        }

                        if (isSupportLightSwitch) {
                            // This reads switch_light from the outer device-info response,
                            // captured by the callback, not the integer result of the light query.
                            lightSwitch = result.switch_light;
                            updateLightStatus();
                            judgeIsSmartWhiteLightRemindDialog();
                        }
                    }
                });
            } else {
                switch (mAntsCamera.getCameraInfo().whiteLightStatus){
                    case 0:
                        isSupportLightSwitch = mDeviceInfo.isSupportLightSwitch();
                        break;

                    case 3:
                        isSupportLightSwitch = false;
                        break;

                    default:
                        isSupportLightSwitch = true;
                        break;
                }

                if (isSupportLightSwitch) {
                    lightSwitch = result.switch_light;
                    updateLightStatus();
                    judgeIsSmartWhiteLightRemindDialog();
                }
            }
        } else {
            if (mDeviceInfo.isSupportLightSwitch()) {
                lightSwitch = result.switch_light;
                updateLightStatus();
                 judgeIsSmartWhiteLightRemindDialog();
            }

        }



        // The SD card state is reported once per camera UID; the stored flag stops repeat reports
        // on later connections.
        if(!getHelper().getBoolean("SDCARD_STATE_CHECKED_"+mAntsCamera.getUID(),false)){
            StatisticHelper.reportDeviceCount(this, result.tfstat, result.total);
            getHelper().putBoolean("SDCARD_STATE_CHECKED_"+mAntsCamera.getUID(),true);
        }
    }

    private void judgeIsSmartWhiteLightRemindDialog() {
        AntsLog.d("\u4e3b\u5de5\u7a0b\u4e3b\u8bbe\u5907\u8fd8\u662f\u5206\u4eab\u8bbe\u5907:" + mDeviceInfo.shareType,
                "" + mDeviceInfo.isSupportDeviceRestart(mDeviceInfo.firmwareVersion));
        if (mDeviceInfo.isMyDevice()
                && mDeviceInfo.isSupportDeviceRestart(mDeviceInfo.firmwareVersion)
                && mDeviceInfo.isSupportFeature(DeviceFeature.lightSwitchSupport)) {
            smartWhiteLightRestartRemindDialog();
        }
    }

    private void jumpE911() {
        E911Manager.Companion.send(this, uid, new E911Manager.SendCallback() {
            @Override
            public void onSuccess() {
                SimpleDialogFragment.newInstance()
                        .setMessage(getString(R.string.e911_send_success))
                        .setContentGravity(0).setRightButtonText(getString(R.string.ok))
                        .singleButton().cancelable(true).show(getSupportFragmentManager());
                dismissLoading();
            }

            @Override
            public void onFailure() {
                SimpleDialogFragment.newInstance()
                        .setMessage(getString(R.string.e911_send_fail)).setContentGravity(0)
                        .setRightButtonText(getString(R.string.ok))
                        .setLeftButtonText(getString(R.string.cancel)).cancelable(false)
                        .show(getSupportFragmentManager());
                dismissLoading();
            }
        }, 2);
    }

    /**
     * When the screen turns off while the floating window shows, listening is stopped and the
     * window is closed.
     */
    private class ScreenOffReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (FloatingCameraWindow.isShowing()) {
                    stopListening();
                    FloatingCameraWindow.dismiss(getApplicationContext());
                }
            }
        }
    }

    private void initStringRes() {
        CAMERA_BUFFING_STRING = getString(R.string.camera_buffing);
        if (RegionConfig.isChinaServer()) {
            CAMERA_INITING_STRING = getString(R.string.camera_initing_channel);
        } else {
            CAMERA_INITING_STRING = getString(R.string.camera_initing);
        }
        LIVE_STRING = getString(R.string.live_video);
        HISTORY_STRING = getString(R.string.history_video);
    }

    private void loadLastSnap() {
          AsyncTask<Void, Bitmap, Bitmap> loadSnapTask = new AsyncTask<Void, Bitmap, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                File file = new File(mDeviceInfo.getLastDeviceSnapPath());
                try {
                    if (file.exists()) {
                        return BitmapUtil.decodeFile(mDeviceInfo.getLastDeviceSnapPath());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // The snapshot goes to the floating window's player while it is showing, otherwise
                // to the main player. A missing file or decode error yields null and nothing is
                // shown.
                if (bitmap != null) {
                    // the floating window shows the snapshot instead of the main player
                    if (FloatingCameraWindow.isShowing()) {
                        if (suspendVideoPlayer != null) {
                            suspendVideoPlayer.addBitmap(bitmap);
                        }
                    } else if (mVideoPlayer != null) {
                        mVideoPlayer.addBitmap(bitmap);
                    }
                }
            }
        };
        loadSnapTask.execute();
    }

    private void onCameraOpen() {
        getEvents();
        mIsOpenCamera = true;
    }

    /**
     * Closing resets the seek bar, pauses the stream, shows the closed background and cancels
     * pending event polling, so no event query runs while the camera is closed.
     */
    private void onCameraClosed() {
        mIsOpenCamera = false;
        mHorizontalVideoSeekBar.reset();
        disableButtons();
        mAntsCamera.pausePlay();
        dismissProgressBar();
        setCameraBackground(true);
        mHandler.removeCallbacks(getEventRunnable);
        changeCurrentAntsCameraState(7);
    }

}
