/*
 * Runs a live doorbell session inside a fragment. It connects the camera object from the shared
 * module manager, then feeds received video and audio frames into the player, the audio player and
 * the recorder, and offers listen, speak, two-way talk, unlock and record controls. Connection
 * health is kept in mCurrentAntsCameraState and three delayed runnables: a 30 s connect timeout, a
 * 20 s reconnect retry and a 5 s polling timer. Camera callbacks such as progress, frames and
 * errors cancel or re-arm those runnables, and processStartCameraError maps each error reason to a
 * reconnect or a retry screen. Lifecycle order matters: onCreate injects dependencies,
 * onViewCreated builds the camera before the views, onResume arms the timeout and starts or
 * resumes the camera, onPause pauses, and onDestroyView stops and releases everything.
 */
package com.syvolin.yiplayer.ui;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.xiaomi.fastvideo.DecodeOneVideoFrameCallback;
import com.xiaomi.fastvideo.HardDecodeExceptionCallback;
import com.xiaomi.fastvideo.VideoFrame;
import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.base.bean.DeviceInfo2;
import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.common.AppLog;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.util.BitmapUtil;
import com.syvolin.base.util.DateUtil2;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.base.util.ScreenUtil2;
import com.syvolin.base.permission.PermissionUtil;
import com.syvolin.camera.sdk.AntsAudioPlayer;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsCameraTnp;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.cloud.newCloud.manager.PhoneModelChecker;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.PlayerModuleManager;
import com.syvolin.yiplayer.R;
import com.syvolin.yiplayer.alert.AlertCallback;
import com.syvolin.yiplayer.alert.AlertResultListener;
import com.syvolin.yiplayer.view.LoadingOverlay;
import jni.AudioEngine;

import java.io.File;
import java.util.LinkedList;

import javax.inject.Inject;

/**
 * Implements the camera listener for connection and frame callbacks, and the player listeners for
 * data-rate, scale and tap events. All of these callbacks feed the state and timers held in the
 * fields below.
 */
public class DoorbellTalkFragment extends BaseFragment implements View.OnClickListener, AntsCameraListener, AntsVideoPlayer3.OnDataRateChangedListener, AntsVideoPlayer3.OnMotionClickListener {
    /**
     * Size of the sliding window of rate samples in doNetworkCheck. Once the window holds 8
     * samples, their average is checked, and the oldest sample is dropped before each new one is
     * added.
     */
    private static final int FRAME_CHECK_PERIOD = 8;
    /**
     * Threshold for the averaged ratio in doNetworkCheck. An average below 0.5 sets
     * mNetworkBadStateHasShown, after which the check stops for this fragment.
     */
    private static final float MIN_FRAME_RATE = 0.5f;
    //定时器时间间隔
    private static final int TIMER_INTERVAL = 5000;
    /**
     * Values for mCurrentAntsCameraState. resume() starts the camera only from FIRST or INIT and
     * resumes it only from PAUSED. ERROR stops the polling timer from re-posting, and ERROR and
     * CLOSE make receiveErrorState and receivePasswordError ignore further errors.
     */
    private static final int STATE_FIRST = 0;
    private static final int STATE_INIT = 1;
    private static final int STATE_STARTED = 2;
    private static final int STATE_CONNECTED = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_STOPPED = 5;
    private static final int STATE_ERROR = 6;
    private static final int STATE_CLOSE = 7;
    private final String TAG = "DoorbellTalkFragment";
    /**
     * Set from each video-info callback via AVFrame.isLive(); it is only read for logging in
     * onScreenWindowChanged.
     */
    protected boolean mIsLive = true;
    protected String uid;
    @Inject
    IDeviceDataSource deviceDataSource;
    protected DeviceInfo2 mDeviceInfo;
    protected AntsVideoPlayer3 mVideoPlayer;
    protected AntsCamera mAntsCamera;//摄像机连接实例
    protected RelativeLayout rootView;//父布局
    protected RelativeLayout mRlPlayer;//播放控件布局
    protected boolean mIsFullScreen;//是否处于全屏状态
    /**
     * Set in setupViews to the screen's short side times 9/16, and passed to the player for the
     * portrait layout.
     */
    public int mPlayerHeight = 0; //播放器高度
    private int mCurrentAntsCameraState = STATE_FIRST;//当前摄像头连接状态
    private AVFrame mLastAVFrame;//最后一帧数据
    /**
     * True while camera audio is played back. receiveAudioFrameData keeps frames from the speaker
     * while it is false, and the start and stop methods use it to ignore repeated calls.
     */
    private boolean mIsListening = false;
    /**
     * True between startSpeaking and stopSpeaking; while it is set, entering and leaving full
     * screen are refused.
     */
    private boolean mIsSpeaking = false;
    /**
     * True only between startTalk and stopTalking, that is, during two-way talk after echo-cancel
     * verification.
     */
    private boolean mIsTalking = false;
    /**
     * Set while a reconnect is in flight. It drops overlapping innerReconnectCamera calls and
     * keeps processStartCameraError from showing the retry screen. It is cleared in the delayed
     * restart runnable.
     */
    private boolean mIsReconnecting = false;
    /**
     * Mirrors the device's close_camera flag from getDeviceInfo.
     */
    private boolean mIsOpenCamera = true;
    private boolean mIsPlaying = false;
    private float NOT_FULL_MIN_SCALE = 0.5813397f;
    private float surfaceScale = 1.26f;
    private LoadingOverlay mCameraProgressBar;
    private RelativeLayout rlCameraProgressLayout;
    private TextView mTvConnectError;
    private RelativeLayout mRlRetry;
    private AntsAudioPlayer mAudioPlayer;
    private P2PDevice p2pDevice;
    private String CAMERA_BUFFING_STRING;
    private String CAMERA_INITING_STRING;
    private AudioEngine mAudioProcess;
    /**
     * True from the start of echo-cancel verification until its reply. While it is set,
     * stopTalking and onDestroyView leave the shared AudioEngine open, and startTalking will not
     * begin another verification.
     */
    private boolean isMstarAecStartVerity = false;
    /**
     * Updated from receiveStopSpeakingStatus: false when the camera reports code 0, true for any
     * other code.
     */
    private boolean isCameraSpeakingEnd = true;
    private String[] permissionArrayAudio = {Manifest.permission.RECORD_AUDIO};
    /**
     * Audio mode read from device info. pause() sends it back to the camera, replacing the mode 2
     * set for a one-key call. It stays 1 until device info arrives.
     */
    private int speakMode = 1;
    private TextView tvRecordTime;
    private long mStartRecordingTime = 0;
    /**
     * Decided in stopRecording. When true, the record listener skips saving because the transcode
     * path handles the file. It keeps its previous value if no frame has arrived yet.
     */
    private boolean isOpenTranscoding = false;
    private DeviceInfoLoadedListener iDeviceInfoLoaded;
    /**
     * Set by call(). It decides whether answer() also starts two-way talk and whether
     * getDeviceInfo switches the camera to audio mode 2.
     */
    private boolean isOneKeyCall = false;
    private PermissionUtil mPermissionUtil;
    /**
     * Polling timer on mHandler. Every 5 s it runs checkConnectTimeout and re-posts itself; it
     * stops only when the state is STATE_ERROR or stopTimer removes it.
     */
    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            checkConnectTimeout();
            if (mCurrentAntsCameraState != STATE_ERROR) {
                mHandler.postDelayed(mTimerRunnable, TIMER_INTERVAL);
            }
        }
    };
    private int mNetworkCheckFrameCount = 0;//网络情况检查的帧数
    private AVFrame mNetworkCheckStartAVFrame = null;//网络检查起始帧
    private boolean mIsNetworkCheck = false;
    /**
     * Sliding window of per-check rates, at most FRAME_CHECK_PERIOD long; it is cleared whenever
     * the state leaves STATE_CONNECTED.
     */
    private LinkedList<Float> mNetworkCheckFrameRates = new LinkedList<>();
    private boolean mNetworkBadStateHasShown = false;
    private boolean isToastPerformanceNotEnoughOneTime = false;//手机卡顿纠正计次 一次
    private boolean hasScaled = false;

    /**
     * Counts reconnects made by reconnectRunnable. Any video frame, video info or manual retry
     * resets it to 0, and receiveConnectingProgress gives up once it exceeds 2.
     */
    private int reconnectCount = 0;
    private long RECONNECT_TIMEOUT = 20 * 1000;
    private long CONNNECT_TIMEOUT = 30 * 1000;
    /**
     * Posted 30 s after onResume. If no progress report, frame or video info cancels it first, it
     * disconnects and reports reason -1000, which shows the network-failed message with code
     * -3003.
     */
    private Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            AntsLog.e(TAG, "connect timed out ");
            if (mAntsCamera != null)
                mAntsCamera.disconnect();
            processStartCameraError(-3003, -1000);
        }
    };
    /**
     * Posted 20 s after a reconnect starts or a progress report below 100 arrives; it forces
     * another disconnect-and-reconnect and counts it. The count rises after the call, so
     * innerReconnectCamera sees the old value.
     */
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            AntsLog.e(TAG, "enter reconnnect runnable");
            DoorbellTalkFragment.this.innerReconnectCamera(true);
            reconnectCount++;
        }
    };

    /**
     * Only records the call type; listening and talking start later in answer().
     */
    public void call(boolean isOneKeyCall) {
        this.isOneKeyCall = isOneKeyCall;
    }

    /**
     * Listening always starts. A one-key call also starts two-way talk, which begins
     * asynchronously once echo-cancel verification replies.
     */
    public void answer() {
        if (isOneKeyCall) {
            startListening();
            startTalking();
        } else {
            startListening();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_doorbell_player, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The "uid" argument is required. An unknown device finishes the activity and returns
        // early, leaving the camera and views unset, which is why later lifecycle methods return
        // when mDeviceInfo is null.
        uid = getArguments().getString("uid");
        mDeviceInfo = deviceDataSource.getDevice(uid);
        if (mDeviceInfo == null) {
            getActivity().finish();
            return;
        }

        mVideoPlayer = view.findViewById(R.id.videoPlayer);

        // Sets the non-full-screen minimum zoom and applies it at once, before setupViews
        // initialises the player.
        mVideoPlayer.resetNotFullMinScale(NOT_FULL_MIN_SCALE);
        mVideoPlayer.doScale(NOT_FULL_MIN_SCALE, false);

        // Must run before setupViews, which reads the camera type from mAntsCamera.
        innerInitCamera();
        setupViews(view);

        // Recording completion handler. Clips shorter than 2 s from mStartRecordingTime are
        // discarded. A non-empty path is saved on the UI thread unless transcoding has taken over,
        // and an empty path is discarded with a failure message.
        PlayerModuleManager.cameraInterface.setRecordListener(new AlertResultListener() {
            @Override
            public void onAlertResult(int i, String filePath) {
                if (SystemClock.elapsedRealtime() - mStartRecordingTime < 2_000) {//太短了就不录了
                    PlayerModuleManager.cameraInterface.discardRecord();
                    getHelper().showMessageText(getString(R.string.camera_record_too_short));
                } else if (!TextUtils.isEmpty(filePath)) {
                    if (!isOpenTranscoding) {
                        requireActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PlayerModuleManager.cameraInterface.saveRecord(PlayerModuleManager.cameraInterface.getRecordFilePath(), new AlertCallback() {
                                    @Override
                                    public void onAlertSelected(String result) {
                                        PlayerModuleManager.cameraInterface.finishRecord();
                                    }

                                    @Override
                                    public void onAlertChanged(String oldSelection, String newSelection) {
                                    }
                                });
                            }
                        });
                    }
                } else {
                    PlayerModuleManager.cameraInterface.discardRecord();
                    getHelper().showMessage(R.string.camera_record_fail);
                }
            }

            // Any recording error discards the recording via stopRecording(false) on the UI
            // thread.
            @Override
            public void onAlertError(int errorCode, String message) {
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopRecording(false);
                    }
                });
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so deviceDataSource is set before onViewCreated
        // reads it.
        PlayerModuleManager.playerComponent.inject(this);
        super.onCreate(savedInstanceState);
        mPermissionUtil = PermissionUtil.of(getActivity());
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDeviceInfo == null) {
            return;
        }
        // Audio is stopped before the camera and players are released, because both calls use
        // mAntsCamera and mAudioPlayer.
        stopListening();
        stopTalking();
        if (!isMstarAecStartVerity) {
            mAudioPlayer.stopMstarAudioWrite();
            if (mAudioProcess != null) {
                mAudioProcess.close2();
            }
            mAudioProcess = null;
        }
        // Clearing mIsPlaying turns any later innerStartCamera or innerResumeCamera into a no-op.
        mIsPlaying = false;
        //摄像机相关变量的释放
        if (mAntsCamera != null && mAntsCamera.removeAntsCameraListener(this)) {
            // The camera is stopped only when removing this fragment as its listener returns true.
            innerStopCamera();
        }

        if (mAudioPlayer != null) {
            mAudioPlayer.release();
        }

        //播放控件的资源释放
        if (mVideoPlayer != null) {
            mVideoPlayer.setOnMotionClickListener(null);
            mVideoPlayer.setOnDataRateChangedListener(null);
            mVideoPlayer.setOnPizJumpListener(null);
            mVideoPlayer.release();
            // Nulled so that frame callbacks arriving later skip the player.
            mVideoPlayer = null;
        }

        // Removes the polling timer from mHandler, and every pending timeout and delayed UI task
        // from the base handler.
        mHandler.removeCallbacksAndMessages(null);
        getHandler().removeCallbacksAndMessages(null);

        // A non-null last frame means video arrived during this session, so the stored success
        // counter goes up by one, for example from 4 to 5.
        if (null != mLastAVFrame) {
            int countOfSuccessConnect = PreferenceHelper.getInstance().getInt("COUNT_OF_SUCCESS_CONNECT", 0);
            countOfSuccessConnect++;
            PreferenceHelper.getInstance().putInt("COUNT_OF_SUCCESS_CONNECT", countOfSuccessConnect);
            AntsLog.d(TAG, "receiveConnectSuccess-->countOfSuccessConnect:" + countOfSuccessConnect);
        }
        getHandler().removeCallbacksAndMessages(null);

        if (mAntsCamera != null) {
            mAntsCamera.disconnect();
        }

        PlayerModuleManager.cameraInterface.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDeviceInfo == null) {
            return;
        }
        // Clears every callback on the base handler, including an old timeout, before arming a
        // fresh 30 s connect timeout.
        getHandler().removeCallbacksAndMessages(null);
        getHandler().postDelayed(connectRunnable, CONNNECT_TIMEOUT);
        resume();
    }

    /**
     * Pauses in this order: end two-way talk, pause the camera feed, pause the player on the UI
     * thread and stop the polling timer. It then stops speaking and restores the device's own
     * audio mode.
     */
    public void pause() {
        stopTalking();
        innerPauseCamera();
        doInUI(new Runnable() {
            @Override
            public void run() {
                mVideoPlayer.pause();
            }
        });

        stopTimer();
        if (mAntsCamera != null) {
            mAntsCamera.stopSpeaking();
            mAntsCamera.getCommandHelper().setAudioMode(speakMode);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDeviceInfo == null) {
            return;
        }
        // A running recording is discarded rather than saved when the fragment pauses.
        stopRecording(false);
        getHandler().removeCallbacks(connectRunnable);
        getHandler().removeCallbacks(reconnectRunnable);
        pause();
    }

    /**
     * Queries the device 100 ms later on the UI thread. The reply updates speakMode and decides
     * whether the camera counts as closed; errors are only logged.
     */
    public void getDeviceInfo() {
        AntsLog.d(TAG, "start to getDeviceInfo!");
        doInUI(new Runnable() {
            @Override
            public void run() {
                mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                    @Override
                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo) {
                        AntsLog.d(TAG, "getDeviceInfo onResult!");
                        AntsLog.d(TAG, "getDeviceInfo onResult!    deviceInfo.speak_mode = " + deviceInfo.speak_mode);

                        if (iDeviceInfoLoaded != null) {
                            iDeviceInfoLoaded.onDeviceInfoLoaded(deviceInfo);
                        }

                        speakMode = deviceInfo.speak_mode;
                        // close_camera == 1 stops playback and moves to STATE_CLOSE. Otherwise a
                        // one-key call switches the camera to audio mode 2.
                        if (deviceInfo.close_camera == 1) {
                            onCameraClosed();
                        } else {
                            onCameraOpen();
                            if (isOneKeyCall) mAntsCamera.getCommandHelper().setAudioMode(2);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        AntsLog.d(TAG, "getDeviceInfo onError!");
                    }
                });
            }
        }, 100);
    }

    /**
     * STATE_CLOSE makes receiveErrorState and receivePasswordError ignore errors, and both pending
     * timeouts are cancelled. dismissProgressBar resets loadingStartMilliSeconds, so the loading
     * check in checkConnectTimeout stays idle.
     */
    private void onCameraClosed() {
        mIsOpenCamera = false;
        mAntsCamera.pausePlay();
        dismissProgressBar();
        changeCurrentAntsCameraState(STATE_CLOSE);
        getHandler().removeCallbacks(connectRunnable);
        getHandler().removeCallbacks(reconnectRunnable);
    }

    private void onCameraOpen() {
        mIsOpenCamera = true;
    }

    public boolean isSpeaking() {
        return mIsSpeaking;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivConnectRetry) {
            // A manual retry resets the counter, so automatic reconnects get their full allowance
            // again.
            reconnectCount = 0;
            innerReconnectCamera(true);
        } else if (id == R.id.ivFullscreen) {
            // Full-screen toggling is ignored until the first video frame has arrived.
            if (null != mLastAVFrame) {
                if (mIsFullScreen) {
                    quitFullScreen();
                } else {
                    enterFullScreen();
                }
            }
        }
    }

    /**
     * Only requests landscape orientation; doConfigChanged switches the layout when the
     * configuration change is delivered. Ignored while speaking.
     */
    public void enterFullScreen() {
        if (mIsSpeaking) {
            return;
        }
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void quitFullScreen() {
        if (mIsSpeaking) {
            return;
        }
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        doConfigChanged(newConfig);
    }

    /**
     * Any orientation other than landscape, including undefined, gets the portrait layout.
     */
    private void doConfigChanged(Configuration config) {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setUpLandLandscapeLayout();
        } else {
            setupPortraitLayout();
        }
    }

    private void initStringRes() {
        CAMERA_BUFFING_STRING = getString(R.string.camera_buffing);
        CAMERA_INITING_STRING = getString(R.string.camera_initing);
    }

    /**
     * Gets the P2P device and camera from the module manager, registers this fragment as listener,
     * starts the audio player and sets mIsPlaying, which innerStartCamera and innerResumeCamera
     * require. The camera is not connected here; resume() does that.
     */
    private void innerInitCamera() {
        p2pDevice = PlayerModuleManager.cameraInterface.getP2PDevice(mDeviceInfo);
        mAntsCamera = PlayerModuleManager.cameraInterface.getAntsCamera(p2pDevice);
        mAntsCamera.setAntsCameraListener(this);
        // For an AntsCameraTnp, the TNP cache for this uid is cleared before the first connect.
        if (mAntsCamera instanceof AntsCameraTnp) {
            PlayerModuleManager.cameraInterface.clearTnpCache(mAntsCamera.getUID());
        }

        mAudioPlayer = new AntsAudioPlayer(p2pDevice.model);
        mAudioPlayer.startPlay();

        AntsLog.D("AntsCamera connect, uid:" + parseId(p2pDevice.uid)
                + ", p2pid:" + parseId(p2pDevice.p2pid)
                + ", type:" + p2pDevice.getTypeDes());
        AntsLog.d(TAG, "AntsCamera connect, uid:" + p2pDevice.uid
                + ", p2pid:" + p2pDevice.p2pid
                + ", type:" + p2pDevice.getTypeDes()
                + ", model:" + p2pDevice.model
                + ", tnpSeverString:" + p2pDevice.tnpServerString);
        mIsPlaying = true;

        mAntsCamera.setEnableListening(false);

        AntsLog.D("innerInitCamera");
        changeCurrentAntsCameraState(STATE_INIT);
        AntsLog.d(TAG, "------------------------ mAntsCamera.getDeviceModel() = " + mAntsCamera.getDeviceModel());
    }

    /**
     * Shortens an id for the log to its first 10 characters, so "ABCDEFGHIJKL" becomes
     * "ABCDEFGHIJ". Shorter ids come back unchanged, and null or empty gives "".
     */
    private String parseId(String id) {
        if (!TextUtils.isEmpty(id)) {
            if (id.length() >= 10) {
                return id.substring(0, 10);
            }
            return id;
        }
        return "";
    }

    @Override
    public void onDataRateChanged(int dataRate, int frameRate) {
        // Each data-rate report from the player drives one step of the network check.
        doNetworkCheck();
        if (mCurrentAntsCameraState == STATE_CONNECTED) {
        }
    }

    @Override
    public void onScreenScaleChanged(float scaleFactor) {
        // Truncates to one decimal: 0.68 gives (int) 6.8 = 6, so 0.6, while 0.72 gives 0.7. The
        // value is computed as a double and then cast to float.
        float factor = (float) ((int) (scaleFactor * 10) * 1.0 / 10);
        AntsLog.d(TAG, "onScreenScaleChanged factor:" + factor);

        // hasScaled becomes true the first time the truncated scale is 0.6 or lower, and is never
        // reset.
        if (factor <= 0.65 && !hasScaled) {
            hasScaled = true;
        }
    }

    /**
     * A tap on the player asks the host activity, if it is a DoorbellTalkActivity, to show its
     * landscape title.
     */
    @Override
    public void onMotionClick(View view, MotionEvent event) {
        if (getActivity() != null && getActivity() instanceof DoorbellTalkActivity) {
            ((DoorbellTalkActivity) getActivity()).showLandTitle();
        }
    }

    @Override
    public void onScreenWindowChanged(boolean byTouch, final int windowStartX, final int windowStartY,
                                      final int windowEndX, final int windowEndY, int windowWidth, int windowHeight) {

        AntsLog.d(TAG, "onScreenWindowChanged:" + windowStartX + "," + windowStartY + ", (" + windowEndX + "," + windowEndY
                + "," + windowWidth + "," + windowHeight + "), isFinger:" + byTouch + ", isLive:" + mIsLive + ", state:" + mCurrentAntsCameraState);

    }

    /**
     * Runs once per data-rate report. The first call in STATE_CONNECTED only arms the check by
     * remembering the current last frame. Each later call turns the interval since then into a
     * rate sample, keeps the newest 8 samples and flags a bad network when their average is too
     * low.
     */
    private void doNetworkCheck() {

        // Once the bad-network flag is set, the check stays off for this fragment instance.
        if (mNetworkBadStateHasShown) {
            mIsNetworkCheck = false;
            return;
        }

        // Leaving STATE_CONNECTED wipes all check state, so after a reconnect the window starts
        // empty.
        if (mCurrentAntsCameraState != STATE_CONNECTED) {
            mIsNetworkCheck = false;
            mNetworkCheckFrameCount = 0;
            mNetworkCheckStartAVFrame = null;
            mNetworkCheckFrameRates.clear();
            return;
        }

        if (mIsNetworkCheck) {
            float rate = 0;
            // A rate is computed only when both frames exist and the camera frame number has
            // advanced; otherwise the sample is 0.
            if (null != mNetworkCheckStartAVFrame
                    && null != mLastAVFrame
                    && mNetworkCheckStartAVFrame.getFrmNo() < mLastAVFrame.getFrmNo()) {
                //检查期间的帧数与摄像机帧号差之比
                rate = mNetworkCheckFrameCount / (float) (mLastAVFrame.getFrmNo() - mNetworkCheckStartAVFrame.getFrmNo());

                // Example: a count of 20 while the frame number rose from 100 to 125 gives 20 / 25
                // = 0.8. Any ratio above 1 is capped at 1.
                if (rate > 1) {
                    rate = 1;
                }
            }

            AntsLog.d(TAG, "network check rate:" + String.format("%.3f", rate));
            // Keeps at most 8 samples: when the window is full, the oldest is removed before the
            // new one is appended.
            if (mNetworkCheckFrameRates.size() >= FRAME_CHECK_PERIOD) {
                mNetworkCheckFrameRates.remove(0);
            }
            mNetworkCheckFrameRates.add(rate);
        }
        AntsLog.d(TAG, "network check rate_rates:" + mNetworkCheckFrameRates.toString());
        // With 8 samples, the smallest is dropped from the average. Seven 1.0 and one 0.2 give
        // (7.2 - 0.2) / 7 = 1.0, which passes; eight 0.4 give (3.2 - 0.4) / 7 = 0.4, below 0.5, so
        // the flag is set.
        if (mNetworkCheckFrameRates.size() >= FRAME_CHECK_PERIOD) {
            final float averageRate = getAverageFrameRate(mNetworkCheckFrameRates, true);
            AntsLog.d(TAG, "network check rate_average:" + String.format("%.3f", averageRate));
            if (averageRate < MIN_FRAME_RATE) {
                //当前网速太慢
                if (!mNetworkBadStateHasShown) {
                    mNetworkBadStateHasShown = true;
                }
            }
        }
        // Starts the next measuring interval at the current last frame, with the count at zero.
        mIsNetworkCheck = true;
        mNetworkCheckFrameCount = 0;
        mNetworkCheckStartAVFrame = mLastAVFrame;
    }

    /**
     * @param averageFrameRates
     * @param isDropMax         是否需要去掉其中的最小值
     * @return
     */
    private float getAverageFrameRate(LinkedList<Float> averageFrameRates, boolean isDropMax) {
        // Sums the list and tracks its smallest value in max. With the flag set, that value is
        // subtracted and the divisor drops by one. A null or empty list gives 0. The only caller
        // passes at least 8 entries, so the divisor is at least 7.
        float rate = 0;
        if (null != averageFrameRates && averageFrameRates.size() != 0) {
            float max;
            max = averageFrameRates.get(0);
            int size = averageFrameRates.size();
            for (float r : averageFrameRates) {
                rate += r;
                if (max > r) {
                    max = r;
                }
            }
            if (isDropMax) {
                //去掉最小值
                rate -= max;
                size--;
            }

            rate = rate / size;
        }
        return rate;
    }

    /**
     * 定时检测当前连接是否超时
     */
    private void checkConnectTimeout() {
        // Runs every 5 s from mTimerRunnable. Both timeouts report through receiveErrorState, so
        // they have no effect while the state is ERROR or CLOSE.
        AntsLog.d(TAG, "checkConnectTimeout, loadingStartMilliSeconds:" + loadingStartMilliSeconds
                + ", videoStartMilliSeconds:" + videoStartMilliSeconds);
        // The loading timeout applies only while the progress bar is shown
        // (loadingStartMilliSeconds is not -1) for more than 30 s. The first 3 rounds report reason
        // -1005, which triggers a reconnect; the next reports -1000, which shows the error, and
        // the counter wraps back to 0.
        if (loadingStartMilliSeconds != -1 && (System.currentTimeMillis() - loadingStartMilliSeconds) > 30 * 1000) {
            if (isUiAutoReconnected <= 2) {
                AntsLog.d(TAG, "checkConnectTimeout UI auto reconnect after 30 seconds");
                isUiAutoReconnected++;
                receiveErrorState("ui_connect_timeout", -9999, -1005);
            } else {
                AntsLog.d(TAG, "checkConnectTimeout UI show error after 30 seconds");
                isUiAutoReconnected = 0;
                receiveErrorState("ui_connect_timeout", -9999, -1000);
            }
        }

        // Each round of this branch reports reason -1005; its counter runs from 0 to 3 and then
        // resets to 0.
        if (videoStartMilliSeconds != -1 && (System.currentTimeMillis() - videoStartMilliSeconds) > 60 * 1000) {
            if (isVideoUiAutoReconnected <= 3) {
                AntsLog.d(TAG, "checkVideoFlowTimeout UI auto reconnect after 60 seconds");
                isVideoUiAutoReconnected++;
                receiveErrorState("ui_connect_timeout", -9998, -1005);
            } else {
                AntsLog.d(TAG, "checkVideoFlowTimeout UI show error after 60 seconds");
                isVideoUiAutoReconnected = 0;
                receiveErrorState("ui_connect_timeout", -9998, -1005);
            }
        }
    }

    @Override
    public void receiveSendIOError(int errorCode, int errorReason) {

    }

    /**
     * Initialises the player with the decode mode, callbacks and frame pacing, then binds the
     * progress overlay, retry controls and record timer, and applies the portrait layout. The
     * hard-decode preference defaults to true only when the phone model check returns 1, and
     * PhoneModelChecker.isValidFlag gives the final choice.
     */
    protected void setupViews(View view) {
        rootView = getActivity().findViewById(R.id.contentView);
        int modelType = PhoneModelChecker.getInstance().checkModel();
        boolean isHardDecode = PreferenceHelper.getInstance().getBoolean("isHardDecode", modelType == 1);
        boolean isHardwareDecodeViaPhoneInfo = PhoneModelChecker.getInstance().isValidFlag(modelType, isHardDecode);

        mVideoPlayer.init(getContext(), isHardwareDecodeViaPhoneInfo, mDeviceInfo.getModel(), callback, mDecodeOneVideoFrameCallback);
        //设置视频流写入的帧间隔
        if (mAntsCamera.getCameraType() == 2) {
            // Camera type 2 gets frame flow pattern 5; every other type gets pattern 1.
            mVideoPlayer.setFrameFlowPattern(5);
        } else {
            mVideoPlayer.setFrameFlowPattern(1);
        }
        mVideoPlayer.setOnMotionClickListener(this);//播放器的触摸回调监听器
        mVideoPlayer.setOnDataRateChangedListener(this);//播放器的帧率回调监听器

        mRlPlayer = (RelativeLayout) view.findViewById(R.id.rlPlayer);
        rlCameraProgressLayout = (RelativeLayout) view.findViewById(R.id.rlCameraProgressLayout);
        //初始化播放控件高度
        mPlayerHeight = ScreenUtil2.getShortSide(getActivity()) * 9 / 16;
        // Example: a 1080 px short side gives mPlayerHeight = 1080 * 9 / 16 = 607 with integer
        // division.
        AntsLog.d(TAG, "setupViews mPlayerHeight : " + mPlayerHeight + ", ScreenUtil.screenWidth : " + ScreenUtil2.getShortSide(getActivity()));
        initStringRes();
        // The overlay is created hidden; showProgressBar shows it later and starts the loading
        // timeout.
        mCameraProgressBar = new LoadingOverlay(getContext(), rlCameraProgressLayout);
        dismissProgressBar();

        mRlRetry = view.findViewById(R.id.rlRetry);
        mTvConnectError = view.findViewById(R.id.tvConnectError);
        view.findViewById(R.id.ivConnectRetry).setOnClickListener(this);

        tvRecordTime = view.findViewById(R.id.tvRecordTime);
        setupPortraitLayout();
    }

    /**
     * 竖屏播放布局
     */
    protected void setupPortraitLayout() {
        // The player fills its parent and receives the short side and mPlayerHeight for the
        // portrait layout; the fullscreen window flag is cleared.
        mIsFullScreen = false;
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mVideoPlayer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        int height = ScreenUtil2.getShortSide(getActivity());
        mVideoPlayer.layOutPortrait(height, mPlayerHeight);
        AntsLog.d(TAG, "setupPortraitLayout mPlayerHeight : " + mPlayerHeight + ", ScreenUtil.screenWidth : " + ScreenUtil2.getShortSide(getActivity()));
    }

    /**
     * 横屏播放布局
     */
    protected void setUpLandLandscapeLayout() {
        mIsFullScreen = true;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Fits a 16:9 box into the landscape screen. Example: on a 2340 x 1080 screen the height
        // is 2340 * 9 / 16 = 1316, which exceeds 1080, so the height becomes 1080 and the width
        // 1080 * 16 / 9 = 1920.
        int viewWidth = ScreenUtil2.getLongSide(getActivity());
        int viewHeight = viewWidth * 9 / 16;

        if (viewHeight > ScreenUtil2.getShortSide(getActivity())) {
            viewHeight = ScreenUtil2.getShortSide(getActivity());
            viewWidth = viewHeight * 16 / 9;
        }

        // The margins, 210 and 0 in that example, are only logged; CENTER_IN_PARENT does the
        // centring.
        int marginLeft = (ScreenUtil2.getLongSide(getActivity()) - viewWidth) / 2;
        int marginTop = (ScreenUtil2.getShortSide(getActivity()) - viewHeight) / 2;
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(viewWidth, viewHeight);
        AntsLog.d("onConfigurationChanged", "---2--- leftMargin = " + marginLeft);
        AntsLog.d("onConfigurationChanged", "---2--- topMargin = " + marginTop);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mVideoPlayer.setLayoutParams(layoutParams);
        mVideoPlayer.layOutLandscape();

        AntsLog.d(TAG, "setUpLandLandscapeLayout height : " + viewHeight + ", ScreenUtil.screenWidth : " + ScreenUtil2.getShortSide(getActivity()));
    }

    /**
     * Moving to STATE_ERROR stops the polling timer after its current round, and later error
     * callbacks are ignored until a restart changes the state.
     */
    protected void showErrorMessage(String reason) {
        AntsLog.d(TAG, "fail to connect camera:" + reason);
        dismissProgressBar();
        changeCurrentAntsCameraState(STATE_ERROR);

        mTvConnectError.setText(reason);
        mRlRetry.setVisibility(View.VISIBLE);
    }

    /**
     * Recording the start time here arms the 30 s loading timeout in checkConnectTimeout;
     * dismissProgressBar disarms it by writing -1.
     */
    private void showProgressBar() {
        AntsLog.d(TAG, "showProgressBar");
        mCameraProgressBar.showWithAnimation();
        loadingStartMilliSeconds = System.currentTimeMillis();
        videoStartMilliSeconds = -1;
    }

    /**
     * Loading start time in ms, or -1 while nothing is loading.
     */
    private long loadingStartMilliSeconds = -1;
    /**
     * Round counter for the loading timeout in checkConnectTimeout; it runs from 0 to 3 and then
     * resets.
     */
    private int isUiAutoReconnected = 0;
    private long videoStartMilliSeconds = -1;
    private int isVideoUiAutoReconnected = 0;

    private void dismissProgressBar() {
        AntsLog.d(TAG, "dismissProgressBar");
        mCameraProgressBar.hide();
        loadingStartMilliSeconds = -1;
        videoStartMilliSeconds = -1;
    }

    private void changeCurrentAntsCameraState(int cameraState) {
        AntsLog.D("mCurrentAntsCameraState change to:" + cameraState);
        mCurrentAntsCameraState = cameraState;
    }

    /**
     * Passes the P2P type reported for this uid to the module manager for storage.
     */
    @Override
    public void receiveP2pTypeInfo(String p2pInfo, int p2pId) {
        PlayerModuleManager.cameraInterface.saveP2pType(getActivity().getApplicationContext(), uid, p2pInfo, p2pId);
    }

    /**
     * Video info marks the session connected: the overlay hides, the reconnect counter and both
     * timeouts are cleared, the listener is told, and the zoom is set to 1.0.
     */
    @Override
    public void receiveVideoInfoChanged(AVFrame avFrame) {
        dismissProgressBar();
        changeCurrentAntsCameraState(STATE_CONNECTED);
        AntsLog.d(TAG, " liveFlag: " + Integer.toBinaryString(avFrame.liveFlag));
        mIsLive = avFrame.isLive();
        reconnectCount = 0;
        getHandler().removeCallbacks(connectRunnable);
        getHandler().removeCallbacks(reconnectRunnable);
        if (iDeviceInfoLoaded != null) {
            iDeviceInfoLoaded.onVideoInfoChanged();
        }

        mVideoPlayer.requestZoom(1.0f);
    }

    /**
     * Runs for every video frame. It feeds the player, keeps the frame as the latest one for the
     * network check and other gates, clears the reconnect counter and both timeouts, and passes
     * the frame to the recorder. While recording, the record time label is refreshed on each
     * frame.
     */
    @Override
    public void receiveVideoFrameData(AVFrame avFrame) {
        AntsLog.d(TAG, " receiveVideoFrameData getFrmNo=" + (int) avFrame.getFrmNo() + " avFrame.isIFrame=" + avFrame.isIFrame());
        // The player is null after onDestroyView, so late frames skip it.
        if (mVideoPlayer != null) {
            mVideoPlayer.addAvFrame(avFrame);
        }
        mLastAVFrame = avFrame;
        reconnectCount = 0;
        getHandler().removeCallbacks(connectRunnable);
        getHandler().removeCallbacks(reconnectRunnable);

        PlayerModuleManager.cameraInterface.writeVideoFrame(avFrame, mDeviceInfo);
        if (PlayerModuleManager.cameraInterface.isRecording()) {
            updateRecordTime();
        }
    }

    @Override
    public void receiveAudioFrameData(AVFrame avFrame) {
        // Frames reach the speaker only while listening, but they are always passed to the
        // recorder.
        if (mAudioPlayer != null && mIsListening) {
            mAudioPlayer.addAvFrame(avFrame);
        }
        PlayerModuleManager.cameraInterface.writeAudioFrame(avFrame, mDeviceInfo);
    }

    @Override
    public void receiveStopSpeakingStatus(int errcode) {
        AntsLog.d(TAG, "receiveStopSpeakingStatus=" + errcode);
        isCameraSpeakingEnd = (errcode != 0);
    }

    @Override
    public void receiveConnectSuccess() {
    }

    /**
     * Progress below 100 means the connection is still being set up. The 30 s timeout is dropped
     * and a 20 s reconnect is armed, unless more than 2 reconnects have already run; in that case
     * the camera is disconnected and the network-failed message with code -3003 is shown. At 100
     * the overlay switches to the buffering text and any pending reconnect is cancelled.
     */
    @Override
    public void receiveConnectingProgress(final int progress) {
        AntsLog.D("receiveConnectProgress:" + progress);
        getHandler().removeCallbacks(connectRunnable);
        if (progress != 100) {
            getHandler().removeCallbacks(reconnectRunnable);
            if (reconnectCount > 2) {
                AppLog.error(TAG, "reconnect time out " + reconnectCount);
                reconnectCount = 0;
                mAntsCamera.disconnect();
                processStartCameraError(-3003, -1000);
            } else {
                getHandler().postDelayed(reconnectRunnable, RECONNECT_TIMEOUT);
            }

            // Example: progress 40 shows CAMERA_INITING_STRING followed by "40%".
            mCameraProgressBar.setMessage(CAMERA_INITING_STRING + progress + "%");
        } else {
            mCameraProgressBar.setMessage(CAMERA_BUFFING_STRING);
            getHandler().removeCallbacks(reconnectRunnable);
        }
    }

    /**
     * Errors are ignored once the state is ERROR or CLOSE, so repeated reports do not re-run the
     * reconnect or error handling.
     */
    @Override
    public void receiveErrorState(String step, int errorCode, final int errorReason) {
        AntsLog.D("receiveErrorState, step:" + step + ", state:" + errorCode + ", reason:" + errorReason);
        if (mCurrentAntsCameraState != STATE_ERROR && mCurrentAntsCameraState != STATE_CLOSE) {
            processStartCameraError(errorCode, errorReason);
        }
    }

    /**
     * The arguments are passed in swapped order: errorReason becomes the state id and errorCode
     * selects the handling case.
     */
    @Override
    public void receivePasswordError(int errorCode, int errorReason) {
        if (mCurrentAntsCameraState != STATE_ERROR && mCurrentAntsCameraState != STATE_CLOSE) {
            processStartCameraError(errorReason, errorCode);
        }
    }

    @Override
    public void receiveSpeakEnableInfo(boolean enable) {

    }

    @Override
    public void receiveDeviceInfo(int infoType, Object obj) {

    }

    /**
     * 摄像机连接错误后的处理方法
     *
     * @param stateID 错误状态码
     * @param reason  错误原因
     */
    private void processStartCameraError(int stateID, final int reason) {
        // Reasons -1007, -1005 and -1002 trigger a reconnect, with -1007 clearing the TNP cache
        // first. Reasons -1006, -1003, -1001, -1000 and -998 produce a message with the state id
        // in brackets, such as "(-3003)". Any other reason produces no message.
        String errMsg = "";
        switch (reason) {
            case -1007:
                PlayerModuleManager.cameraInterface.clearTnpCache(mAntsCamera.getUID());
                innerReconnectCamera(true);
                break;
            case -1006:
                errMsg = getString(R.string.camera_w10_hint_connectMax) + "(" + stateID + ")";
                break;
            case -1005:
                innerReconnectCamera(true);
                break;
            case -1003:
                errMsg = getString(R.string.network_connectNetworkFailed) + "(" + stateID + ")";
                break;
            case -1002:
                // For camera type 2 the reconnect skips disconnecting and connecting, and only
                // restarts play after 1 s.
                innerReconnectCamera(mAntsCamera.getCameraType() != 2);
                break;
            case -1001:
                errMsg = getString(R.string.camera_hint_offline) + "(" + stateID + ")";
                break;
            case -1000:
            case -998:
                errMsg = getString(R.string.network_connectNetworkFailed) + "(" + stateID + ")";
                break;
            default:
                break;
        }

        // Speaking and talking always end on an error, even when a reconnect follows.
        stopSpeaking();
        stopTalking();
        // An error that arrives while a reconnect is pending shows no retry screen.
        if (!TextUtils.isEmpty(errMsg) && !mIsReconnecting) {
            showErrorMessage(errMsg);
        }

        // For camera type 2, state -3001 marks the TNP layer for re-initialisation. States -3007
        // and -3023 refresh the connect info from the server string and key stored under this uid
        // when both exist, and otherwise through the module manager.
        if (mAntsCamera != null && mAntsCamera.getCameraType() == 2) {
            if (stateID == -3001) {
                PlayerModuleManager.cameraInterface.setTnpNeedInit(true);
            } else if (stateID == -3007 || stateID == -3023) {
                String tnpSeverString = PreferenceHelper.getInstance().getString("TNP_SEV_PREFIX_" + p2pDevice.uid);
                String tnpLicenseDeviceKey = PreferenceHelper.getInstance().getString("TNP_KEY_PREFIX_" + p2pDevice.uid);
                if (!TextUtils.isEmpty(tnpSeverString) && !TextUtils.isEmpty(tnpLicenseDeviceKey)) {
                    mAntsCamera.updateTnpConnectInfo(tnpSeverString, tnpLicenseDeviceKey);
                } else {
                    PlayerModuleManager.cameraInterface.refreshTnpConnectInfo(mAntsCamera, p2pDevice.uid, null);
                }
            }
        }
    }

    /**
     * 停止摄像机
     */
    private void innerStopCamera() {
        // Stops and resets the stream, sets STATE_STOPPED and disconnects without a callback.
        mAntsCamera.stopPlay();
        mAntsCamera.reset();
        AntsLog.D("innerStopCamera");
        changeCurrentAntsCameraState(STATE_STOPPED);
        if (mAntsCamera != null) {
            mAntsCamera.disconnect(null);
        }
    }

    /**
     * Pausing also ends speaking; STATE_PAUSED sends the next resume() down the innerResumeCamera
     * path.
     */
    private void innerPauseCamera() {
        mAntsCamera.pausePlay();
        stopSpeaking();
        AntsLog.D("innerPauseCamera");
        changeCurrentAntsCameraState(STATE_PAUSED);
    }

    /**
     * Always resumes the player, loads the last snapshot and starts the polling timer. The camera
     * is started only from FIRST or INIT and resumed only from PAUSED; other states leave it
     * untouched.
     */
    public void resume() {
        doInUI(new Runnable() {
            @Override
            public void run() {
                mVideoPlayer.resume();
            }
        });

        loadLastSnap();
        startTimer();
        if (mIsPlaying) {
            switch (mCurrentAntsCameraState) {
                case STATE_FIRST:
                case STATE_INIT:
                    innerStartCamera(true);
                    break;
                case STATE_PAUSED:
                    innerResumeCamera();
                    break;
            }
        }
    }

    /**
     * Reconnects and resumes play, refreshes device info and shows the overlay, which arms the
     * loading timeout.
     */
    private void innerResumeCamera() {
        if (mIsPlaying) {
            mAntsCamera.connect();
            mAntsCamera.resumePlay();
            getDeviceInfo();

            showProgressBar();
            mRlRetry.setVisibility(View.GONE);
            AntsLog.D("innerResumeCamera");
            changeCurrentAntsCameraState(STATE_STARTED);
        }
    }

    private void stopTimer() {
        //关闭定时检测
        if (mHandler != null) {
            mHandler.removeCallbacks(mTimerRunnable);
        }
    }

    /**
     * Posts the timer once; resume() and pause() pair startTimer with stopTimer.
     */
    private void startTimer() {
        //开始定时检测
        if (mHandler != null) {
            mHandler.postDelayed(mTimerRunnable, TIMER_INTERVAL);
        }
    }

    /**
     * Does nothing after onDestroyView has cleared mIsPlaying. It requests resolution 2 before
     * play starts, sets the overlay text from the connection state, arms the loading timeout and
     * queries device info.
     */
    private void innerStartCamera(boolean isStartCameraConnect) {
        if (mIsPlaying) {
            if (isStartCameraConnect) {
                mAntsCamera.connect();
            }
            setCameraResolutionP2P(2);
            mAntsCamera.startPlay();

            // Example: an unconnected camera at 30 % shows CAMERA_INITING_STRING followed by
            // "30%".
            if (mAntsCamera.isConnected()) {
                mCameraProgressBar.setMessage(CAMERA_BUFFING_STRING);
            } else {
                mCameraProgressBar.setMessage(CAMERA_INITING_STRING + mAntsCamera.getConnectingProgress() + "%");
            }
            showProgressBar();
            mRlRetry.setVisibility(View.GONE);
            AntsLog.D("innerStartCamera");
            changeCurrentAntsCameraState(STATE_STARTED);//进入连接状态
            getDeviceInfo();
        }
    }

    /**
     * 重连函数
     */
    private void innerReconnectCamera(final boolean isStartCameraConnect) {
        // Only one reconnect runs at a time. With a connect request, the camera is disconnected
        // first and the restart waits 1 s after the disconnect reply, success or error alike;
        // otherwise the restart just waits 1 s. In both cases a 20 s reconnectRunnable is
        // re-armed, so a reconnect that gets no frame, video info or 100 % progress within 20 s
        // triggers another.
        if (!mIsReconnecting) {
            mIsReconnecting = true;
            showProgressBar();
            mRlRetry.setVisibility(View.GONE);
            //先断开连接，回调后再重新启动
            if (isStartCameraConnect) {
                mAntsCamera.disconnect(new CameraCommandHelper.OnCommandResponse<String>() {
                    @Override
                    public void onResult(String result) {
                        AntsLog.d(TAG, "innerReconnectCamera disconnect callback onResult s = " + result);
                        doInUI(new Runnable() {
                            @Override
                            public void run() {
                                mIsReconnecting = false;
                                innerStartCamera(isStartCameraConnect);
                            }
                        }, 1000);
                    }

                    @Override
                    public void onError(int errorCode) {
                        AntsLog.d(TAG, "innerReconnectCamera disconnect callback onResult i = " + errorCode);
                        doInUI(new Runnable() {
                            @Override
                            public void run() {
                                mIsReconnecting = false;
                                innerStartCamera(isStartCameraConnect);
                            }
                        }, 1000);
                    }
                });
            } else {
                AntsLog.d(TAG, "innerReconnectCamera");
                doInUI(new Runnable() {
                    @Override
                    public void run() {
                        mIsReconnecting = false;
                        innerStartCamera(isStartCameraConnect);
                    }
                }, 1000);
            }

            getHandler().removeCallbacks(reconnectRunnable);
            getHandler().postDelayed(reconnectRunnable, RECONNECT_TIMEOUT);
        }
    }

    /**
     * Decodes the stored last snapshot on a background thread and hands it to the player. A
     * missing file or a load exception yields null, and nothing is shown.
     */
    private void loadLastSnap() {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                File lastCameraSnap = new File(mDeviceInfo.getLastDeviceSnapPath());
                try {
                    if (lastCameraSnap.exists()) {
                        final String filePath = mDeviceInfo.getLastDeviceSnapPath();
                        Bitmap raw = BitmapUtil.loadBitmapFromFile(filePath);
                        return raw;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // The player may have been released in onDestroyView before the task finished.
                if (null != result && mVideoPlayer != null) {
                    mVideoPlayer.addBitmap(result);
                }
            }
        }.execute();
    }

    @Override
    public void onFrameBufferIsFull() {
        AntsLog.d(TAG, "onFrameBufferIsFull");
        if (!isToastPerformanceNotEnoughOneTime) {
            isToastPerformanceNotEnoughOneTime = true;
        }
    }

    @Override
    public void onLongTimeDecodeErrorHappened() {
        AntsLog.d(TAG, "onLongTimeDecodeErrorHappened");
    }

    @Override
    public void onLongTimeNoDataHappened() {
        AntsLog.d(TAG, "onLongTimeNoDataHappened");
    }

    @Override
    public void onFrameRateCalculate(int frameRate) {

    }

    /**
     * Unlike startListening, this neither checks the current state nor enables audio through the
     * helper; both branches clear the playback buffer first.
     */
    public void setMute(boolean mute) {
        this.mIsListening = !mute;
        if (mute) {
            if (mAudioPlayer != null) {
                mAudioPlayer.clearBuffer();
            }
            PlayerModuleManager.cameraInterface.onMute();
            mAntsCamera.stopListening();
        } else {
            if (mAudioPlayer != null) {
                mAudioPlayer.clearBuffer();
                mAudioPlayer.startPlay();
            }
            mAntsCamera.startListening();
        }
    }

    /**
     * Repeated calls are ignored. The buffer is cleared before playback starts, so old buffered
     * frames are not played.
     */
    public void startListening() {
        if (mIsListening) {
            return;
        }
        AntsLog.d(TAG, "start listening");
        mIsListening = true;
        getHelper().setAudioEnabled(getContext(), true);
        if (mAudioPlayer != null) {
            mAudioPlayer.clearBuffer();
            mAudioPlayer.startPlay();
        }
        mAntsCamera.startListening();
    }

    private void stopListening() {
        if (!mIsListening) {
            return;
        }
        AntsLog.d(TAG, "stop listening");
        mIsListening = false;
        mAudioPlayer.clearBuffer();
        mAntsCamera.stopListening();
    }

    /**
     * Speaking and listening are exclusive here: starting to speak also stops listening.
     */
    public void startSpeaking() {
        if (mIsSpeaking) {
            return;
        }
        AntsLog.d(TAG, "start speaking");
        mIsSpeaking = true;

        getHelper().setAudioEnabled(getContext(), true);
        if (mAntsCamera != null) {
            mAntsCamera.startSpeaking();
            stopListening();
        }
    }

    public void stopSpeaking() {
        if (!mIsSpeaking) {
            return;
        }
        AntsLog.d(TAG, "stop speaking");
        mIsSpeaking = false;
        if (mAntsCamera != null) {
            mAntsCamera.stopSpeaking();
        }
    }

    /**
     * Builds an echo canceller (8000 Hz, 1 channel) that is shared by the player and the camera.
     * The cast means this path requires an AntsCameraTnp camera. Talking starts only after the
     * camera's echo-cancel check reports a result. On an error nothing starts, and the engine is
     * closed.
     */
    public void startTalking() {
        // Requires all of the following: not already talking, no verification pending, an audio
        // player and an AntsCameraTnp camera. Otherwise nothing happens.
        if (!mIsTalking && !isMstarAecStartVerity && mAudioPlayer != null && mAntsCamera instanceof AntsCameraTnp) {
            mAudioProcess = new AudioEngine();
            mAudioProcess.initEngine(8000, 1, 0, 2000, 15);
            mAudioProcess.start3();
            mAudioPlayer.setAudioProcess(mAudioProcess);
            ((AntsCameraTnp) mAntsCamera).setAudioProcess(mAudioProcess);
            // Set before the verify request, so a second call, or stopTalking during verification,
            // leaves the engine alone.
            isMstarAecStartVerity = true;
            //回声消除校验通过后再开始对讲
            mAntsCamera.getCommandHelper().doVerityMstarAec(mAudioProcess, new CameraCommandHelper.OnCommandResponse<Integer>() {
                @Override
                public void onResult(Integer result) {
                    // The reply value is not inspected. Any reply starts talk, clears the pending
                    // flag and then starts writing the player's audio into the engine.
                    startTalk();
                    isMstarAecStartVerity = false;
                    mAudioPlayer.startMstarAudioWrite(new AntsAudioPlayer.OnCommandResponse<Integer>() {
                        @Override
                        public void onResult(Integer writeResult) {

                        }

                        @Override
                        public void onError(int errCode) {
                            isMstarAecStartVerity = false;
                        }
                    });
                }

                @Override
                public void onError(int errCode) {
                    // Failed verification tears the engine down: with the flag cleared,
                    // stopTalking closes it even though talk never started.
                    isMstarAecStartVerity = false;
                    stopTalking();
                }
            });
        }
    }

    /**
     * Two-way talk: the camera speaks in mode 1, the player switches to talk mode 1, and listening
     * is turned on if needed without going through startListening.
     */
    private void startTalk() {
        if (mIsTalking) {
            return;
        }
        mIsTalking = true;

        if (mAntsCamera != null) {
            mAntsCamera.startSpeaking(1);
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.setTalkMode(1);
        }

        if (!mIsListening) {
            mIsListening = true;
            if (mAudioPlayer != null) {
                mAudioPlayer.clearBuffer();
                mAudioPlayer.startPlay();
            }
            mAntsCamera.startListening();
        }
    }

    /**
     * The engine teardown runs even if talk never started, unless verification is pending; the
     * camera and player are reset only when talk was active.
     */
    public void stopTalking() {
        if (!isMstarAecStartVerity) {
            mAudioPlayer.stopMstarAudioWrite();
            if (mAudioProcess != null) {
                mAudioProcess.close2();
            }
            mAudioProcess = null;
        }
        if (!mIsTalking) {
            return;
        }
        mIsTalking = false;
        if (mAntsCamera != null) {
            mAntsCamera.stopSpeaking();
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.setTalkMode(0);
        }
    }

    /**
     * Sends the unlock command; the reply and any error are ignored.
     */
    public void unlock() {
        mAntsCamera.getCommandHelper().unLockDoorbell(new CameraCommandHelper.OnCommandResponse<Integer>() {
            @Override
            public void onError(int errCode) {

            }

            @Override
            public void onResult(Integer errCode) {

            }
        });
    }

    /**
     * Toggles recording. stopRecording returns false on every path, so this returns true only when
     * a new recording has started.
     */
    public boolean record() {
        if (PlayerModuleManager.cameraInterface.isRecording()) {
            return stopRecording(true);
        }
        return startRecording();
    }

    private boolean startRecording() {
        // Asks the camera for audio so it can be recorded; mIsListening is unchanged, so the audio
        // still does not reach the speaker.
        if (!mIsListening) {
            mAntsCamera.startListening();
        }
        // Frames 1280 wide or wider request resolution 1, narrower ones 2; for example 1920 gives
        // 1 and 640 gives 2.
        if (null != mLastAVFrame) {
            setCameraResolutionP2P(mLastAVFrame.getVideoWidth() >= 1280 ? 1 : 2);
        }

        // The start time is taken after startRecord, and the record time label appears at once
        // with almost no elapsed time.
        PlayerModuleManager.cameraInterface.startRecord(true, mDeviceInfo.getFirmwareVersion(), -1, mDeviceInfo);
        mStartRecordingTime = SystemClock.elapsedRealtime();
        updateRecordTime();
        // Success is judged by whether the module manager reports recording afterwards.
        if (!PlayerModuleManager.cameraInterface.isRecording()) {
            getHelper().showMessage(R.string.camera_record_fail);
            return false;
        }
        return true;
    }

    /**
     * Ends the recording. With upload, clips of at least 2 s that have a file path are transcoded
     * or saved, and other clips are discarded. Without upload, the recording is always discarded
     * with a failure message.
     */
    private boolean stopRecording(boolean upload) {
        if (!PlayerModuleManager.cameraInterface.isRecording()) {
            return false;
        }

        PlayerModuleManager.cameraInterface.stopRecord();
        tvRecordTime.setVisibility(View.GONE);
        if (upload) {
            boolean isMoreThanLimit = SystemClock.elapsedRealtime() - mStartRecordingTime >= 2000;
            if (isMoreThanLimit) {
                //返回了录像文件路径
                if (!TextUtils.isEmpty(PlayerModuleManager.cameraInterface.getRecordFilePath())) {
                    // Transcoding is chosen when the last frame was 1280 wide or wider and the
                    // device supports f720To1080VideoSupport. A 1280-wide frame on such a device
                    // is transcoded, while a 640-wide frame is saved directly.
                    boolean needTanscoding = mDeviceInfo.isSupportFeature(DeviceFeature.f720To1080VideoSupport);

                    if (null != mLastAVFrame) {
                        boolean is720p = (mLastAVFrame.getVideoWidth() >= 1280 ? 1 : 2) == 1;
                        isOpenTranscoding = is720p && needTanscoding;
                    }

                    // The transcode notice appears after 500 ms; the record listener skips its own
                    // save while isOpenTranscoding is true.
                    if (isOpenTranscoding) {
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getHelper().showMessageText(getString(R.string.profile_album_video_generate_ios));
                            }
                        }, 500);
                        PlayerModuleManager.cameraInterface.setTranscodeMode(0, PlayerModuleManager.cameraInterface.getRecordFilePath());
                        PlayerModuleManager.cameraInterface.transcode(PlayerModuleManager.cameraInterface.getRecordFilePath());
                    } else {
                        PlayerModuleManager.cameraInterface.saveRecord(PlayerModuleManager.cameraInterface.getRecordFilePath(), new AlertCallback() {
                            @Override
                            public void onAlertSelected(String result) {
                                PlayerModuleManager.cameraInterface.finishRecord();
                                getHelper().showMessageText(getString(R.string.camera_playback_saved));
                            }

                            @Override
                            public void onAlertChanged(String oldSelection, String newSelection) {

                            }
                        });
                    }
                } else { //返回的录像文件路径为空
                    //直接删除录像文件，并弹出提示
                    PlayerModuleManager.cameraInterface.discardRecord();
                    getHelper().showMessageText(getString(R.string.camera_record_fail));
                }
            } else { //录像时长太短
                //直接删除录像文件，并弹出提示
                PlayerModuleManager.cameraInterface.discardRecord();
                getHelper().showMessageText(getString(R.string.camera_record_too_short));
                return false;
            }
        } else {//放弃录像
            PlayerModuleManager.cameraInterface.discardRecord();
            getHelper().showMessage(R.string.camera_record_fail);
        }

        return false;
    }

    /**
     * Shows the milliseconds elapsed since mStartRecordingTime, formatted by
     * DateUtil2.formatUtcTime.
     */
    private void updateRecordTime() {
        tvRecordTime.setText(DateUtil2.formatUtcTime(SystemClock.elapsedRealtime() - mStartRecordingTime));
        tvRecordTime.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the resolution request without waiting; the reply and any error are ignored.
     */
    private void setCameraResolutionP2P(int resolution) {
        mAntsCamera.getCommandHelper().setResolution(resolution, new CameraCommandHelper.OnCommandResponse<Integer>() {
            @Override
            public void onError(int errCode) {

            }

            @Override
            public void onResult(Integer resolution) {

            }
        });
    }

    /**
     * The listener receives each device-info reply and each video-info change; null turns off both
     * notifications.
     */
    public void setIDeviceInfoLoaded(DeviceInfoLoadedListener iDeviceInfoLoaded) {
        this.iDeviceInfoLoaded = iDeviceInfoLoaded;
    }

    /**
     * 接口监听是否回调
     */
    interface DeviceInfoLoadedListener {
        /**
         * 设备信息回调
         *
         * @param deviceInfo
         */
        void onDeviceInfoLoaded(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo);

        /**
         * Called from receiveVideoInfoChanged after the state has become STATE_CONNECTED.
         */
        void onVideoInfoChanged();
    }

    /* ****************************************************************
     *
     * 解码稳定性相关修改
     *
     * ********************************************************************/

    protected Handler mHandler = new Handler() {
        // Messages are ignored; this handler only runs the polling timer posted with postDelayed.
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * 解码线程执行callback
     */
    private long decodeOneVideoFrameLast = 0;
    /**
     * Runs after each decoded frame, where ts is the frame timestamp times 1000. On the UI thread,
     * the stored value moves only when ts differs from it by 1000 or more: starting from 0, it
     * ignores 500 and takes 1000.
     */
    private DecodeOneVideoFrameCallback mDecodeOneVideoFrameCallback = new DecodeOneVideoFrameCallback() {
        @Override
        public void onDecodeOneVideoFrameFinish(VideoFrame vf) {
            final long ts = vf.timeStamp * 1000;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Math.abs(ts - decodeOneVideoFrameLast) >= 1000) {
                        decodeOneVideoFrameLast = ts;
                    }
                }
            });
        }
    };

    /**
     * A hardware-decode failure rebuilds the player on the UI thread: clear, pause, re-initialise
     * with hardware decode off and the same callbacks, then resume.
     */
    private HardDecodeExceptionCallback callback = new HardDecodeExceptionCallback() {
        @Override
        public void onHardDecodeException(Exception e) {
            doInUI(new Runnable() {
                @Override
                public void run() {
                    //出现硬解码异常时改用软解码重新初始化播放器
                    mVideoPlayer.clearView();
                    mVideoPlayer.pause();
                    mVideoPlayer.init(DoorbellTalkFragment.this.getActivity(), false, mDeviceInfo.getModel(), callback, mDecodeOneVideoFrameCallback);
                    mVideoPlayer.resume();
                }
            });
        }

        // Other decoder exceptions only post an empty task to the UI thread.
        @Override
        public void onOtherException(Throwable t) {
            doInUI(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onDecodePerformance(long ts) {
        }
    };
}
