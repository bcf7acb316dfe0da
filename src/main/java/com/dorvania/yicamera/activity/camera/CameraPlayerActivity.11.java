package com.dorvania.yicamera.activity.camera;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.activity.user.FeedbackActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.FloatingCameraWindow;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.region.RuntimeFlags;
import com.dorvania.yicamera.fragment.PlayerMessageFragment;
import com.dorvania.yicamera.fragment.ShakeDialogFragment;
import com.dorvania.yicamera.listener.ShakeDialogListener;
import com.dorvania.yicamera.mp4recorder.MP4Recorder;
import com.dorvania.yicamera.util.ActivityChecker;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.view.CameraHistorySeekBar;
import com.dorvania.yicamera.view.CameraProgressView;
import com.tutk.IOTC.AVFrame;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsAudioPlayer;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.log.AntsLog;
import java.util.HashMap;

public class CameraPlayerActivity extends BaseActivity implements SensorEventListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, CameraHistorySeekBar.HistorySeekBarListener, CameraHistorySeekBar.HistorySeekBarCallback,
        AntsCameraListener , AntsVideoPlayer3.OnDataRateChangedListener, AntsVideoPlayer3.OnMotionClickListener {

    protected String uid;

    protected AntsVideoPlayer3 mVideoPlayer;

    protected AntsCamera mAntsCamera;

    private CameraProgressView mCameraProgressBar;


    private String CAMERA_INITING_STRING;
    private String CAMERA_BUFFING_STRING;

    protected Handler mHandler;

    private boolean isEventSend;
    private boolean isResumed;


    private TextView tvTimeHalf;
    private TextView tvTitleHalf;

    protected DeviceInfo mDeviceInfo;


    //View begin
    private ImageView iv_rotate_player;
    protected RelativeLayout mRlPlayer;
    private RelativeLayout verticalTitle;
    private View mHorizontalTitleBar;
    private TextView mTvHorizontalTitle;


    protected RelativeLayout mSeekBarLayout;
    private CameraHistorySeekBar mHorizontalVideoSeekBar;

    private TextView mRlResolutionPortrait;
    private View llButtonsWrap;

    private View mllPortraitInfo;
    private ImageButton ivE911;

    private ImageView ivCameraCloud;
    //View end


    private float lastX;

    private float lastY;

    private float lastZ;

    private long lastUpdateTime;

    private int speedThreshold;

    Vibrator vibrator;

    private boolean isShowDialog;

    private Intent feedbackIntent;


    private int mCurrentAntsCameraState;
    private int mUIResolution;
    protected boolean mIsHaveSD;
    protected boolean mIsLive;
    private boolean isFromAlertVideoPlay;
    protected boolean mIsFullScreen;
    private boolean mIsPlaying;
    private boolean mIsListening;
    private boolean mIsSpeaking;
    private boolean mIsTalking;


    private Bundle mScreenWindow;
    private Runnable mScreenWindowChangedRunnable;
    private boolean mLastIsFinger;

    private int mNetworkStateType;

    private volatile short codecId;
    protected long mInitSeekTime;

    protected AVFrame mLastAVFrame;

    //重试次数
    private int retryCount;
    private long startTimestamp;
    private long videoStartMilliSeconds;
    //检测播放网络状况
    private int mNetworkCheckFrameCount;
    private boolean mIsNetworkCheck;
    private long pageStartTime;
    //是否初始化过分辨率
    private boolean mIsInitResolution;
    protected View mHllButtonsWrap;
    // Whether the "lens covered" hint is currently shown
    private boolean mCameraCoveredShown;
    private int mCameraCoveredRemovedCount;
    private AVFrame mLastProgressAvFrame;


    private int errorTotalSend;
    private AntsAudioPlayer mAudioPlayer;

    private AntsVideoPlayer3 suspendVideoPlayer;
    private long startWatchTime;


    private PlayerMessageFragment messageFragment;

    private boolean hasScaled;
    private boolean mIsVideoSeeking;
    private boolean isCameraSpeakingEnd;

    // Stops listening and closes the floating camera window when the screen turns off
    private class ScreenOffReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            // Nothing happens unless the floating window is showing. Listening stops before the
            // window is dismissed.
            if ("android.intent.action.SCREEN_OFF".equals(action) && FloatingCameraWindow.isShowing()) {
                CameraPlayerActivity.this.stopListening();
                FloatingCameraWindow.dismiss(CameraPlayerActivity.this.getApplicationContext());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        final boolean allowed = ActivityChecker.isUpgradeAllowed(this);
        ivE911.setImageResource(allowed ? R.drawable.ic_e911 : R.drawable.icon_play_e911_no_new);
        isResumed = true;
        setTitle(mDeviceInfo.nickName);
        tvTitleHalf.setText(mDeviceInfo.nickName);
        mTvHorizontalTitle.setText(mDeviceInfo.nickName);
        doInUI(new Runnable() {
            @Override
            public void run() {
                mVideoPlayer.resume();
            }
        });
        loadLastSnap();
        startTimer();
        // Resume reacts to the state left when the activity paused: states 0 and 1 start again, 4
        // resumes, and 3 fetches the device ability again.
        if (mIsPlaying) {
            if (mCurrentAntsCameraState == 0 || mCurrentAntsCameraState == 1) {
                innerStartCamera(true);
            } else if (mCurrentAntsCameraState == 4) {
                innerResumeCamera();
            } else if (mCurrentAntsCameraState == 3) {
                getDeviceAbility();
            }
        }
        if (RuntimeFlags.firstLaunchFlag) {
            if (mDeviceInfo.isSupportCloudDevice()) {
                ivCameraCloud.setSelected(mDeviceInfo.isShowCloud);
            }
        }
        // On playback from history, the message list is reselected at the first seek time.
        if (!mIsLive && messageFragment != null) {
            messageFragment.selectMessageByTime(mInitSeekTime);
        }

        showOrHideSpeakButton(mIsLive);

        if(mDeviceInfo.isSupport4G()){
            get4GCardContent(mDeviceInfo.UID);
        }

    }


    protected void onSaveImageCompleted(final String imagePath) {
        scanFile(this, imagePath, false);
        AlbumUtil.getInstance().saveImageToAlbum(imagePath, false, new AlbumUtil.SuccessCallback() {
            @Override
            public void onSuccess(String savedPath) {
                String newfileName = imagePath;
                if (!TextUtils.isEmpty(savedPath)) {
                    newfileName = savedPath;
                }
                // The save callback may arrive after the activity has paused, so the handler is
                // only told while it is resumed. The photo count goes up either way.
                if (isResumed) {
                    mHandler.sendMessage(mHandler.obtainMessage(10001, newfileName));
                }
                AlbumUtil.getInstance().incrementPhotoSize();
            }
        });

    }


    @Override
    public void onScreenScaleChanged(float scale) {
        // The scale is truncated, not rounded, to one decimal place. Example: 0.68 gives 6 and
        // then 0.6, which passes the 0.65 check, while 0.7 stays 0.7.
        int tmp = (int) (scale * 10);
        float newScale = (float) (tmp * 1.0 / 10);
        AntsLog.d("CameraPlayerActivity", "onScreenScaleChanged factor:" + newScale);

        if (newScale <= 0.65) {
            if (!hasScaled) {
                hasScaled = true;
            }
        }

    }


    @Override
    public void onScreenWindowChanged(final boolean isFinger, final int width, final int height, final int x1, final int y1, final int x2, final int y2) {
        AntsLog.d("CameraPlayerActivity", "onScreenWindowChanged:" + width + "," + height + ", (" + x1 + "," + y1 + ","
                + x2 + "," + y2 + "), isFinger:" + isFinger + ", isLive:" + mIsLive + ", state:" + mCurrentAntsCameraState);
        // Window changes are only forwarded for H21 devices while live and while the camera state
        // is 3, the state set once video info has arrived.
        if (mDeviceInfo.isDeviceH21() && mIsLive && mCurrentAntsCameraState == 3) {
            // A non-finger change is dropped unless the previous one came from a finger, so the
            // first change after a gesture still gets through.
            if (!isFinger && !mLastIsFinger) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFinger", isFinger);
            bundle.putInt("width", width);
            bundle.putInt("height", height);
            bundle.putInt("x1", x1);
            bundle.putInt("y1", y1);
            bundle.putInt("x2", x2);
            bundle.putInt("y2", y2);

            mScreenWindow = bundle;
            mLastIsFinger = isFinger;
            // The delay debounces bursts of window changes: only the last bundle is handled, 1000
            // ms after the final event.
            mHandler.removeCallbacks(mScreenWindowChangedRunnable);
            mHandler.postDelayed(mScreenWindowChangedRunnable, 1000);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        long currentUpdateTime = System.currentTimeMillis();
        long timeInterval = currentUpdateTime - lastUpdateTime;
        // Samples arriving less than 120 ms after the last accepted one are dropped, so the time
        // interval is never zero and the speed formula never divides by zero.
        if (timeInterval < 120) {
            return;
        }
        // The timestamp and the last x, y and z values only move forward on accepted samples, so
        // each delta spans at least 120 ms.
        lastUpdateTime = currentUpdateTime;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        lastX = x;
        lastY = y;
        lastZ = z;

        // Magnitude of the acceleration change between two samples, scaled to a per-10-second
        // figure so it can be compared with speedThreshold. Example: deltas of 3, 4 and 0 over 120
        // ms give 5 / 120 * 10000 ≈ 416.7.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;

        if (speed >= speedThreshold) {
            if (PreferenceHelper.getInstance().getBoolean("isUploadDeviceLog", true)) {
                // isShowDialog stops a second shake dialog from stacking while one is open; every
                // listener callback clears it again.
                if (!isShowDialog) {
                    isShowDialog = true;
                    vibrator.vibrate(500);
                    ShakeDialogFragment.newInstance()
                            .setDialogClickListener(new ShakeDialogListener() {
                                @Override
                                public void onShakeConfirm(ShakeDialogFragment fragment) {
                                    isShowDialog = false;
                                    if (mAntsCamera.getCameraInfo().deviceInfo != null &&
                                            (mAntsCamera.getCameraInfo().deviceInfo.v2_extend_upload_log > 0)) {
                                        doUploadDeviceLog();
                                    }
                                    feedbackIntent.setClass(CameraPlayerActivity.this, FeedbackActivity.class);
                                    startActivity(feedbackIntent);

                                }

                                @Override
                                public void onShakeCancel(ShakeDialogFragment fragment) {
                                    isShowDialog = false;
                                    // Cancelling turns the shake prompt off for good, because the
                                    // outer preference check fails on every later shake.
                                    PreferenceHelper.getInstance().putBoolean("isUploadDeviceLog", false);
                                }

                                @Override
                                public void onShakeDismiss(ShakeDialogFragment fragment) {
                                    isShowDialog = false;
                                }
                            })
                            .show(getSupportFragmentManager());
                }
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onTouchWhenDisabled() {

    }

    @Override
    public void onZoomInOut(int state) {
        StatisticHelper.trackZoom(this, state);
    }

    protected void quitFullScreen() {
        // Keep the current orientation while talking
        if (!mIsSpeaking) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void receiveAudioFrameData(AVFrame avFrame) {
        // Audio is played only while listening, but it is still written to an active recording
        // when not listening.
        if (mAudioPlayer != null && mIsListening) {
            mAudioPlayer.addAvFrame(avFrame);
        }
        if (MP4Recorder.getInstance().isEncoding()) {
            MP4Recorder.getInstance().writeAudioFrame(avFrame);
        }
    }

    @Override
    public void receiveConnectSuccess() {

    }

    @Override
    public void receiveConnectingProgress(int progress) {
        AntsLog.D("receiveConnectProgress:" + progress);
        // Progress below 100 shows the connecting text. The text gets stronger as retryCount
        // grows: 1, then 2, then more than 2. At 100 the buffering text is shown.
        if (progress != 100) {
            if (retryCount == 1) {
                CAMERA_INITING_STRING = getString(R.string.network_condition_is_average);
            }
            if (retryCount == 2) {
                CAMERA_INITING_STRING = getString(R.string.poo_network_environment);
            }
            if (retryCount > 2) {
                CAMERA_INITING_STRING = getString(R.string.poo_network_environment_1);
            }
            mCameraProgressBar.setText(CAMERA_INITING_STRING + progress + "%");
            // The starting resolution is picked only once per session, the first time progress
            // reaches 25.
            if (!mIsInitResolution && progress >= 25) {
                mIsInitResolution = true;
                // On the China server with a saved choice, this uses mDeviceInfo.resolution and
                // not chooseResolution itself.
                if (RegionConfig.isChinaServer() && mDeviceInfo.chooseResolution != -1) {
                    AntsLog.e("CameraPlayerActivity", " use choosed resolution " + mDeviceInfo.chooseResolution);
                    //初始化分辨率
                    mUIResolution = mDeviceInfo.resolution;
                    setCameraResolutionUI(mUIResolution, false);
                    setCameraResolutionP2P(mUIResolution, false);
                } else {
                    if (mDeviceInfo.isSupportDefaultHd()) {
                        AntsLog.e("CameraPlayerActivity", " default hd");
                        mUIResolution = 1;
                        setCameraResolutionUI(mUIResolution, false);
                        setCameraResolutionP2P(mUIResolution, false);
                    } else {
                        AntsCamera.SessionInfo sessionInfo = mAntsCamera.getSessionInfo();
                        if (!mDeviceInfo.isSupportGroupLive()) {
                            // Devices without group live that are connected over Relay or TCP
                            // start at resolution 2. Otherwise nothing is set here.
                            if ("Relay".equals(sessionInfo.modeDes) || "TCP".equals(sessionInfo.modeDes)) {
                                mUIResolution = 2;
                                setCameraResolutionUI(mUIResolution, false);
                                setCameraResolutionP2P(mUIResolution, false);
                            }
                        }
                    }
                }
            }
        } else {
            mCameraProgressBar.setText(CAMERA_BUFFING_STRING);
        }
    }

    @Override
    public void receiveDeviceInfo(int type, Object data) {
        //empty,do nothing here
    }

    @Override
    public void receiveErrorState(String from, int errorState, int connectMode) {
        AntsLog.D("receiveErrorState, step:" + from + ", state:" + errorState + ", reason:" + connectMode);
        // Only errorTotalSend errors are reported to statistics. Once the count hits zero, errors
        // are still handled but no longer tracked.
        if (errorTotalSend > 0) {
            StatisticHelper.trackCameraErrorState(this, mDeviceInfo.model, from, "" + errorState, mAntsCamera.getUID());
            errorTotalSend--;
        }

        disableButtons();
        if (isResumed) {
            // In states 6 and 7 errors do not start the error handling. The buttons are still
            // disabled first.
            if (mCurrentAntsCameraState == 6 || mCurrentAntsCameraState == 7) {
                return;
            }
            processStartCameraError(errorState, connectMode);
        }
    }

    @Override
    public void receiveP2pTypeInfo(String p2pType, int connectState) {
        AntsCameraManagerProxy.updateP2pInfo(getApplicationContext(), uid, p2pType, connectState);
    }

    @Override
    public void receivePasswordError(int errorCode, int errorMode) {
        if (errorTotalSend > 0) {
            StatisticHelper.trackPasswordError(this, mDeviceInfo.model, "" + errorCode, "" + errorMode);
            errorTotalSend--;
        }
        disableButtons();
        if (isResumed) {
            if (mCurrentAntsCameraState == 6 || mCurrentAntsCameraState == 7) {
                return;
            }
            // Unlike receiveErrorState, this passes the mode first and the code second.
            processStartCameraError(errorMode, errorCode);
        }
    }

    @Override
    public void receiveSendIOError(int step, int errorCode) {

    }

    @Override
    public void receiveSpeakEnableInfo(boolean speakEnable) {
        //empty,do nothing here
    }

    @Override
    public void receiveStopSpeakingStatus(int dataType) {
        AntsLog.d("CameraPlayerActivity", "receiveStopSpeakingStatus=" + dataType);
        if (dataType == 0) {
            isCameraSpeakingEnd = false;
        } else {
            //camera have stop speaking,and tell client
            isCameraSpeakingEnd = true;
        }
    }

    @Override
    public void receiveVideoFrameData(AVFrame avFrame) {
        AntsLog.d("CameraPlayerActivity", " receiveVideoFrameData getFrmNo=" + (int) avFrame.getFrmNo() + " avFrame.isIFrame=" + avFrame.isIFrame());
        codecId = avFrame.getCodecId();
        videoStartMilliSeconds = System.currentTimeMillis();
        // The covered-lens check is skipped on H18 devices and during the first 5000 ms after the
        // page starts.
        if (!mDeviceInfo.isDeviceH18() && System.currentTimeMillis() - pageStartTime > 5000) {
            if (avFrame.isCovered()) {
                // The hint is shown once when covering starts. It is only cleared after more than
                // 100 uncovered frames in a row have passed since it was shown.
                if (!mCameraCoveredShown) {
                    mNetworkStateType = 4;
                    showNetWork(mNetworkStateType);
                    mCameraCoveredRemovedCount = 0;
                    mCameraCoveredShown = true;
                }
            } else {
                if (mCameraCoveredShown) {
                    // Example: the 101st uncovered frame after the hint resets the counter and
                    // allows the hint to show again.
                    if (++mCameraCoveredRemovedCount > 100) {
                        mCameraCoveredRemovedCount = 0;
                        mCameraCoveredShown = false;
                    }
                }
            }
        }

        if (mIsNetworkCheck) {
            mNetworkCheckFrameCount++;
        }

        // Frames go to the floating window's player while it is showing, and to the main player
        // otherwise, never to both.
        if (FloatingCameraWindow.isShowing()) {
            suspendVideoPlayer.addAvFrame(avFrame);
        } else if (mVideoPlayer != null) {
            mVideoPlayer.addAvFrame(avFrame);
        }

        if (MP4Recorder.getInstance().isEncoding()) {
            MP4Recorder.getInstance().writeVideoFrame(avFrame);
            // While recording, a jump of more than 3 in frame timestamp from the previous frame is
            // reported as network state 2.
            if (mLastAVFrame != null && avFrame.getTimeStamp() - mLastAVFrame.getTimeStamp() > 3) {
                mNetworkStateType = 2;
                showNetWork(mNetworkStateType);
            }
        }

        // This must be set after the recording check, because that check compares against the
        // previous frame.
        mLastAVFrame = avFrame;

        final byte avFrameInLoss = avFrame.getInloss();
        final byte avFrameOutLoss = avFrame.getOutloss();

        // The loss values are signed bytes clamped to 0..100 before they are stored. Example: -5
        // becomes 0 and 120 becomes 100.
        int inLoss = avFrameInLoss < 0 ? 0 : (avFrameInLoss > 100 ? 100 : avFrameInLoss);
        int outLoss = avFrameOutLoss < 0 ? 0 : (avFrameOutLoss > 100 ? 100 : avFrameOutLoss);

        mDeviceInfo.inloss = (byte) inLoss;
        mDeviceInfo.outloss = (byte) outLoss;
        changeTimes(avFrame);
    }

    @Override
    public void receiveVideoInfoChanged(AVFrame avFrame) {
        AntsLog.d("CameraPlayerActivity", "receiveVideoInfoChanged isFromAlertVideoPlay=" + isFromAlertVideoPlay + " mIsHaveSD=" + mIsHaveSD);
        dismissProgressBar();
        showCameraGuide();
        retryCount = 0;
        mLastProgressAvFrame = null;
        mIsVideoSeeking = false;
        // liveFlag 0 means live playback. Any other value is treated as playback from history.
        mIsLive = avFrame.liveFlag == 0;
        showOrHideSpeakButton(mIsLive);
        showOrHideSpeedPlay(mIsLive);
        enableButtons();
        changeCurrentAntsCameraState(3);
        // Load-time and success statistics are sent once per activity instance. isEventSend is
        // never reset here.
        if (!isEventSend && mAntsCamera != null) {
            long pageTime = System.currentTimeMillis() - pageStartTime;
            HashMap<String, String> map = new HashMap<>();
            map.put("result", "success");
            map.put("way", mAntsCamera.getCameraTypeDes());
            map.put("model", mDeviceInfo.model);
            StatisticHelper.trackEventValue(this, "CameraViewBufferTime", map, System.currentTimeMillis() - startTimestamp);
            StatisticHelper.trackPageLoadTime(this, pageTime, mDeviceInfo.model, mAntsCamera.getCameraTypeDes());
            StatisticHelper.trackCameraViewEvent(this, StatisticHelper.CameraViewEvent.SUCCESS, mDeviceInfo.model, mAntsCamera.getCameraTypeDes(), mAntsCamera.getUID());
            AntsCamera.SessionInfo sessionInfo = mAntsCamera.getSessionInfo();
            if (sessionInfo != null) {
                StatisticHelper.trackSessionInfo(this, sessionInfo.modeDes, mDeviceInfo.model, sessionInfo.typeDes);
            }
            isEventSend = true;
        }
        startWatchTime = System.currentTimeMillis();
    }

    protected void releaseCamera() {
        if (mAntsCamera != null) {
            mAntsCamera.removeAntsCameraListener(this);
        }
    }

    protected void setCameraBackground(boolean isDisconnect) {
        if (isDisconnect) {
            findView(R.id.llClose).setVisibility(View.VISIBLE);
            tvTimeHalf.setVisibility(View.GONE);
            mllPortraitInfo.setVisibility(View.GONE);
        } else {
            findView(R.id.llClose).setVisibility(View.GONE);
            tvTimeHalf.setVisibility(View.VISIBLE);
            // The portrait info panel comes back only in portrait. In landscape it stays hidden.
            if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                mllPortraitInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void setHistorySeekBarEnable(boolean enable) {
        if (mHorizontalVideoSeekBar != null) {
            mHorizontalVideoSeekBar.setEnabled(enable);
        }
    }

    protected void setOrientation() {

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    protected void setUpLandLandscapeLayout() {
        iv_rotate_player.setVisibility(View.GONE);
        mIsFullScreen = true;
        hideNetworkLayout();
        showNetWork(mNetworkStateType);
        mHllButtonsWrap.setVisibility(View.VISIBLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mRlPlayer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        verticalTitle.setVisibility(View.VISIBLE);
        // The player height keeps a 16:9 ratio and the player is centred vertically. Example: a
        // screenHeight of 1080 gives 607, and a screenWidth of 1920 gives a top margin of 656.
        // This assumes screenHeight and screenWidth are the portrait-measured values.
        int height = DensityUtil.screenHeight * 9 / 16;
        int top = (DensityUtil.screenWidth - height) / 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.topMargin = top;
        mVideoPlayer.setLayoutParams(params);
        mVideoPlayer.layOutLandscape();
        AntsLog.d("CameraPlayerActivity", "setUpLandLandscapeLayout height : " + height + ", ScreenUtil.screenWidth : " + DensityUtil.screenWidth);
        mHorizontalTitleBar.setVisibility(View.VISIBLE);
        mllPortraitInfo.setVisibility(View.GONE);
        mRlResolutionPortrait.setVisibility(View.GONE);

        mHorizontalVideoSeekBar.setMode(1);
        LinearLayout.LayoutParams seekParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(60.0F));
        mHorizontalVideoSeekBar.setLayoutParams(seekParams);
        RelativeLayout.LayoutParams seekBarLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(60.0F));
        seekBarLayoutParams.addRule(RelativeLayout.ABOVE,R.id.rlPlayer);
        seekBarLayoutParams.addRule (RelativeLayout.ALIGN_PARENT_BOTTOM);
        mSeekBarLayout.setLayoutParams(seekBarLayoutParams);

        // The history seek bar is hidden whenever history playback is not possible, or while
        // recording or talking.
        if (!mIsHaveSD || MP4Recorder.getInstance().isEncoding() || mIsTalking || !mDeviceInfo.hasViewPermission() || !mDeviceInfo.isSupportSDCard()){
            mSeekBarLayout.setVisibility(View.INVISIBLE);
        }
        // This clears the portrait offsets from the buttons wrap so they do not carry over into
        // landscape.
        RelativeLayout.LayoutParams portraitParams = (RelativeLayout.LayoutParams) llButtonsWrap.getLayoutParams();
        portraitParams.setMargins(0, 0, 0, 0);
        llButtonsWrap.setTranslationY(0);
        hideCameraGuide();
    }

}
