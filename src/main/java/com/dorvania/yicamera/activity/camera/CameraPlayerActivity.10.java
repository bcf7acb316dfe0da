package com.dorvania.yicamera.activity.camera;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.base.DeviceShareManager;
import com.dorvania.yicamera.base.FloatingCameraWindow;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.db.DevicesDbManager;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.fragment.PlayerMessageFragment;
import com.dorvania.yicamera.mp4recorder.MP4Recorder;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.view.CameraHistorySeekBar;
import com.dorvania.yicamera.view.VerticalSeekBar;
import com.tutk.IOTC.AVFrame;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsAudioPlayer;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.cloud.e911.E911Manager;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.PlayerModuleManager;
import com.syvolin.yiplayer.alert.AlertCallback;
import com.syvolin.yiplayer.ui.LightRestartHintDialogFragment;
import com.syvolin.yiplayer.ui.PlayerFragment;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

import jni.AudioEngine;

/**
 * Full-screen camera player activity. It listens to the camera SDK, the video view, the zoom seek
 * bar and the history timeline, and it switches between live and history playback.
 */
public class CameraPlayerActivity extends BaseActivity implements SensorEventListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, CameraHistorySeekBar.HistorySeekBarListener, CameraHistorySeekBar.HistorySeekBarCallback, AntsCameraListener,
        AntsVideoPlayer3.OnDataRateChangedListener, AntsVideoPlayer3.OnMotionClickListener{

    protected boolean mIsHaveSD;

    private PlayerMessageFragment messageFragment;

    Vibrator vibrator;
    private Timer mTimer;
    private VerticalSeekBar scaleSeekBar;
    private CameraHistorySeekBar mHorizontalVideoSeekBar;
    private View llSeekTip;
    private ImageView ivSeekLeft;
    private ImageView ivSeekRight;
    private TextView tvSeek;
    private TextView tvTimeHalf;
    // 竖屏下Kb
    private TextView mTvKbps;
    // 横屏下的Kb
    protected TextView mTvKbps2;
    private String LIVE_STRING;
    private String HISTORY_STRING;
    private long mSeekTime;
    private int mUIResolution;
    //上一个拖动状态时间
    private long lastProgressChangeTime;

    private long mProgressChangedTime;
    private boolean isToastPerformanceNotEnoughOneTime;
    private AntsVideoPlayer3 suspendVideoPlayer;
    private boolean isDeviceUtc;
    private LightRestartHintDialogFragment lightRestartHintDialogFragment;

    private long decodeFrameRate;
    private boolean isEventSend;
    private boolean isResumed;
    protected AntsCamera mAntsCamera;
    private AntsAudioPlayer mAudioPlayer;
    private AudioEngine mAudioProcess;
    private ImageButton mBtnRecord;
    private ImageButton mBtnRecord2;
    protected DeviceInfo mDeviceInfo;
    protected long mInitSeekTime;
    protected boolean mIsFullScreen;
    protected AVFrame mLastAVFrame;
    private PopupWindow mLightPopWindow;
    private View mRecLayout;
    private PopupWindow mResolutionPopWindow;
    protected RelativeLayout mSeekBarLayout;
    private long mStartRecordingTime;
    private View mTvNoSDCardInfo;
    private TextView mTvProgressTime2;
    protected AntsVideoPlayer3 mVideoPlayer;
    private long pageStartTime;
    private long startWatchTime;
    protected String uid;
    private int mCurrentAntsCameraState;
    private boolean mIsListening;
    protected boolean mIsOpenCamera;
    private boolean mIsPlaying;
    protected boolean mIsLive;
    private boolean isFromAlertVideoPlay;
    private boolean mIsViewDragging;
    private boolean mIsVideoSeeking;
    private boolean mIsTalking;
    private boolean mIsViewHidden;
    protected boolean isShowHistory;
    private double mMB;
    private double mKbpsSum;
    private int mKbpsCount;
    protected Handler mHandler;
    private Runnable sendUMengEventRunnable;
    private ArrayList<CameraHistorySeekBar.Event> mSeekBarEvents;
    private Runnable mSeekRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_player);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideNavigationBar();
        uid = getIntent().getStringExtra("uid");

        if (E911Manager.instance.shouldShowTip()) {
            showE911Dialog();
        }

        // An unknown uid ends the activity. An empty DeviceInfo is assigned first so that
        // onDestroy, which dereferences mDeviceInfo, does not hit null.
        mDeviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
        if (mDeviceInfo == null) {
            mDeviceInfo = new DeviceInfo();
            finish();
            return;
        }
        mUIResolution = mDeviceInfo.resolution;
        isDeviceUtc = mDeviceInfo.isUtc;
        // An alert_time of -1 means a normal live open. Any other value starts history playback at
        // the alert time, converted to region time using the device's UTC flag.
        long alertTime = getIntent().getLongExtra("alert_time", -1L);
        if (alertTime != -1L){
            long initSeekTime = AppDateUtil.toRegionMillis(alertTime, isDeviceUtc);
            isFromAlertVideoPlay = true;
            mInitSeekTime = initSeekTime;
            mIsLive = false;
        }
        findView(R.id.ivWarnClose).setOnClickListener(this);
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        mVideoPlayer = (AntsVideoPlayer3) findViewById(R.id.videoPlayer);
        mVideoPlayer.setOnScaleChangeListener(new AntsVideoPlayer3.OnScaleChangeListener() {
            @Override public void onScaleChanged(float curScaleFactor) {
                // Maps the gesture scale factor onto the zoom bar. Scale 1.0 gives progress 1, 2.0
                // gives 34 and 4.0 gives 100. onProgressChanged(SeekBar) applies the inverse
                // mapping, (progress - 1) / 33 + 1.
                int curProgress = (int) ((curScaleFactor - 1f) * 33f + 1);
                AntsLog.e("CameraPlayerActivity", " gesture scaled " + curScaleFactor + " progress = " + curProgress);
                scaleSeekBar.setProgress(curProgress);
            }
        });
        // innerInitCamera must run before the tfstat read below, because that read goes through
        // mAntsCamera.
        innerInitCamera();
        if (mAntsCamera.getCameraInfo().deviceInfo != null) {
            // tfstat 5 means no SD card. When the camera has not reported deviceInfo yet,
            // mIsHaveSD keeps its default of false.
            if (mAntsCamera.getCameraInfo().deviceInfo.tfstat == 5) {
                mIsHaveSD = false;
            } else {
                mIsHaveSD = true;
            }
        }
        setupViews();
        checkNetWork();
        boolean isNeedPincode = getIntent().getBooleanExtra("is_need_pin_code", true);
        if (isNeedPincode) {
            checkPincode();
        }

        checkPermission();

        int bottomTabShowIndex = getIntent().getIntExtra("bottom_tab_show_index", 0);
        initMessageFragment(bottomTabShowIndex);

        switchResolutionPick();
        startWatchTime = -1;
        //摄像头页面展示15s后，如果还未退出，发送友盟统计事件
        isEventSend = false;
        pageStartTime = System.currentTimeMillis();
        // If the page is still open after 15 s, the statistics event is sent. If it closes
        // earlier, onDestroy reports BAD_CLOSEWINDOE instead, and isEventSend keeps the report to
        // a single one.
        mHandler.postDelayed(sendUMengEventRunnable, 15000);
        needTransparent = false;

        if (mDeviceInfo.shareType != 0) {
            DeviceShareManager.getInstance().uploadVisitRecordByInvitee(uid, new DeviceShareManager.DeviceShareCallback<Boolean>() {
                @Override
                public void onResult(boolean result, int reason, Boolean data) {
                    if (result) {
                        AntsLog.d("CameraPlayerActivity", " upload visit record success");
                    }
                }
            });
        }
        MP4Recorder.getInstance().setRecordListener(new MP4Recorder.RecordListener() {
            @Override
            public void onInfo(int what, final String filePath) {
                // Recordings shorter than 2 s are deleted and reported as too short. This check
                // runs before the empty-path check, so a short recording with an empty path still
                // goes to deleteTrashFile.
                if (System.currentTimeMillis() - mStartRecordingTime < 2000) {
                    MP4Recorder.getInstance().deleteTrashFile(filePath);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getHelper().showToast(R.string.camera_record_too_short);
                        }
                    });
                    return;
                }
                if (TextUtils.isEmpty(filePath)) {
                    mHandler.sendMessage(mHandler.obtainMessage(10002,
                            R.string.camera_record_fail));
                    return;
                }
                boolean supportF720to1080 = mDeviceInfo.isSupportF720to1080();
                // Transcoding is switched on only when the UI resolution is 1 and the device
                // supports 720-to-1080. Otherwise the file goes straight into the album. The flag
                // is static on PlayerFragment, so it is set again for every finished recording.
                if (mUIResolution == 1 && supportF720to1080) {
                    PlayerFragment.setOpenTranscoding(true);
                }else {
                    PlayerFragment.setOpenTranscoding(false);
                }
                if (PlayerFragment.isOpenTranscoding()){
                    PlayerModuleManager.cameraInterface.setTranscodeMode(0,filePath);
                    PlayerModuleManager.cameraInterface.transcode(filePath);
                }else {
                    AlbumUtil.getInstance().addVideoToAlbum(filePath, new AlertCallback() {
                        @Override public void onAlertSelected(String filePath) {
                            showRecordEnd(filePath);
                        }

                        @Override public void onAlertChanged(String message, String filePath) {
                            AntsLog.d("CameraPlayerActivity", "onAddAlbumError message=" + message + ",filePath=" + filePath);
                        }
                    });
                }
            }

            @Override
            public void onError(int what, final String filePath) {
                // Errors that arrive while the activity is in the background are dropped, and no
                // UI is touched.
                if (!isForegroundRunning) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.sendMessage(mHandler.obtainMessage(10002,
                                R.string.camera_record_fail));
                        if (!mIsListening) {
                            mAntsCamera.stopListening();
                        }
                        // Resolution 0 is pushed back to the camera on error, except on Y31
                        // devices.
                        if (mUIResolution == 0 && !mDeviceInfo.isDeviceY31()) {
                            setCameraResolutionP2P(0, false);
                        }
                        setHistorySeekBarEnable(true);
                        mBtnRecord.setImageResource(R.drawable.ic_record_start);
                        mBtnRecord2.setImageResource(R.drawable.ic_h_record_start);
                        mRecLayout.setVisibility(View.INVISIBLE);
                        // The history seek bar comes back only in full screen, with an SD card,
                        // while not talking, with view permission, and when the device supports an
                        // SD card.
                        if (mIsHaveSD && mIsFullScreen && !mIsTalking && mDeviceInfo.hasViewPermission() && mDeviceInfo.isSupportSDCard()) {
                            mSeekBarLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        registerRx();
    }

    @Override
    public void onDataRateChanged(int bps, int fps) {
        doNetworkCheck();
        // Traffic is always counted for the network check, but the rate display and the averages
        // update only in camera state 3.
        if (mCurrentAntsCameraState != 3) {
            return;
        }

        // The value added to mMB is fps divided by 2^20, not bps.
        mMB += fps * 1.0 / (1024 * 1024);
        // bps / 8 is the value shown with a KB/s label. For example, bps 8000 shows "1000KB/s".
        int kBps = (int) (bps / 8.0);
        String kps = kBps + "KB/s";
        mTvKbps.setText(kps);
        // The landscape label is left alone while the full-screen controls are hidden.
        if (!mIsViewHidden) {
            mTvKbps2.setText(kps);
        }
        mKbpsSum += kBps;
        mKbpsCount++;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopListening();
        if (mDeviceInfo.isSupportImage_index()) {
            mAudioPlayer.stopMstarAudioWrite();
            if (mAudioProcess != null) {
                mAudioProcess.close2();
            }
            mAudioProcess = null;
        }
        if (suspendVideoPlayer != null) {
            suspendVideoPlayer = null;
        }
        mIsPlaying = false;
        if (mMB > 0) {
            saveTraficInfo();
        }
        if (!isEventSend && mAntsCamera != null) {
            StatisticHelper.reportCameraViewStatus(this, StatisticHelper.CameraViewEvent.BAD_CLOSEWINDOE, mDeviceInfo.model, mAntsCamera.getCameraTypeDes(), mAntsCamera.getUID());
            isEventSend = true;
        }
        if (mAntsCamera != null) {
            // The camera is stopped only when this activity's listener was actually registered and
            // then removed.
            if (mAntsCamera.removeAntsCameraListener(this)) {
                innerStopCamera();
            }
        }
        if (mResolutionPopWindow != null && mResolutionPopWindow.isShowing()) {
            mResolutionPopWindow.dismiss();
        }

        if (mLightPopWindow != null && mLightPopWindow.isShowing()) {
            mLightPopWindow.dismiss();
        }

        // The resolution chosen in the UI is written to the database only when it differs from the
        // stored one.
        if (mDeviceInfo != null && mUIResolution != mDeviceInfo.resolution) {
            AntsLog.d("CameraPlayerActivity", "save resolution:" + mUIResolution);
            mDeviceInfo.resolution = mUIResolution;
            DevicesDbManager.getInstance().saveDevice(mDeviceInfo);
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }
        unRegisterScreenBroadcast();
        mHandler.removeCallbacksAndMessages(null);
        getHandler().removeCallbacksAndMessages(null);
        // A stored frame means at least one frame was received, so the session counts as a
        // successful connection.
        if (mLastAVFrame != null) {
            int countOfSuccessConnect = PreferenceHelper.getInstance().getInt("COUNT_OF_SUCCESS_CONNECT", 0);
            countOfSuccessConnect++;
            PreferenceHelper.getInstance().putInt("COUNT_OF_SUCCESS_CONNECT", countOfSuccessConnect);
            AntsLog.d("CameraPlayerActivity", "receiveConnectSuccess-->countOfSuccessConnect:" + countOfSuccessConnect);
        }
        if (lightRestartHintDialogFragment != null && lightRestartHintDialogFragment.getDialog() != null && lightRestartHintDialogFragment.getDialog().isShowing()) {
            lightRestartHintDialogFragment.dismissAllowingStateLoss();
            lightRestartHintDialogFragment = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        User user = UserManager.getInstance().getUser();
        if (user != null && user.isLogin()) {
            AntsCameraManagerProxy.saveP2pInfo(this);
        }
        releaseCamera();
    }

    @Override
    public void onDragingStateChanged(boolean isDraging) {
        mIsViewDragging = isDraging;
    }

    @Override
    public void onFrameBufferIsFull() {
        AntsLog.d("CameraPlayerActivity", "onFrameBufferIsFull");
        // The performance prompt is shown at most once per activity, and only on H21 devices.
        if (isToastPerformanceNotEnoughOneTime) {
            return;
        }
        if (mDeviceInfo.isDeviceH21()) {
            getHelper().showPrompt(R.string.camera_performance_not_enough);
            isToastPerformanceNotEnoughOneTime = true;
        }
    }

    @Override
    public void onFrameRateCalculate(int frameRate) {
        decodeFrameRate = frameRate;
    }

    @Override
    public void onLongTimeDecodeErrorHappened() {
        AntsLog.d("CameraPlayerActivity", "onLongTimeDecodeErrorHappened");
    }

    @Override
    public void onLongTimeNoDataHappened() {
        AntsLog.d("CameraPlayerActivity", "onLongTimeNoDataHappened");

    }

    @Override
    public void onMotionClick(View v, MotionEvent event) {
        if (!mIsFullScreen) {
            // History can be toggled in portrait only when the camera has an SD card, the user is
            // not talking and not recording, the user has view permission, and the device supports
            // an SD card.
            if (mIsHaveSD && !mIsTalking && !MP4Recorder.getInstance().isEncoding() && mDeviceInfo.hasViewPermission() && mDeviceInfo.isSupportSDCard()) {
                showHistoryLayout(!isShowHistory);
            }
        } else {
            if (mIsViewHidden) {
                showHViews();
            } else {
                hideHViews();
            }
            // In full screen a tap toggles the overlay controls. mIsViewHidden tracks their
            // current state.
            mIsViewHidden = !mIsViewHidden;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        stopRecording(true);

        dismissPopupWindow();
        if (mLastAVFrame != null && mIsOpenCamera) {
            saveLastSnapshot();
        }
        // While the floating window is showing, the camera keeps streaming into the floating
        // player. Talking stops, but the camera is not paused.
        if (FloatingCameraWindow.isShowing()) {
            stopTalking(false);
            suspendVideoPlayer.resume();
            loadLastSnap();
        } else {
            stopTalking(true);
            innerPauseCamera();
        }
        mTvNoSDCardInfo.setVisibility(View.GONE);
        dismissRecordingPrompt();
        doInUI(new Runnable() {
            @Override
            public void run() {
                mVideoPlayer.pause();
            }
        });
        stopTimer();

        // A startWatchTime of -1 means watching never started, so no duration is reported.
        if (startWatchTime != -1) {
            long duration = System.currentTimeMillis() - startWatchTime;
            StatisticHelper.reportCameraWatchDuration(this, mDeviceInfo.model, duration);
            if (mVideoPlayer != null && mVideoPlayer.getHasSensorScrolled()) {
                StatisticHelper.reportSensorScrolled(this, (int) duration);
            }
        }

        if(mAntsCamera != null){
            mAntsCamera.stopSpeaking();
        }
        stopLiveLongTimeTipHandler();
    }

    @Override
    public void onProgressChanged(long time) {
        AntsLog.d("CameraPlayerActivity", "onProgressChanged");
        mProgressChangedTime = new Date().getTime();
        llSeekTip.setVisibility(View.GONE);

        //时间轴事件有限制最多滑动到最新一个月左右的位置
        if (mProgressChangedTime - time > 2592000000L || mSeekBarEvents.size() == 0) {
            setHistorySeekProgress(mProgressChangedTime);
            // tfstat 5 is treated as "no SD card", the same as in onCreate. The hint hides itself
            // again after 1.5 s.
            if (mAntsCamera.getCameraInfo().deviceInfo != null && mAntsCamera.getCameraInfo().deviceInfo.tfstat == 5) {
                mTvNoSDCardInfo.setVisibility(View.VISIBLE);
                mHorizontalVideoSeekBar.setEnabled(false);
                if (mResolutionPopWindow != null) {
                    mResolutionPopWindow.dismiss();
                }
                doInUI(new Runnable() {
                    @Override
                    public void run() {
                        hideNoSDCardInfo();
                    }
                }, 1500);
            }
        } else {
            // Repeated drags cancel the pending seek, so only the position held for 1 s triggers
            // mSeekRunnable.
            mSeekTime = time;
            mIsVideoSeeking = true;
            mHandler.removeCallbacks(mSeekRunnable);
            mHandler.postDelayed(mSeekRunnable, 1000);
            if (messageFragment != null) {
                messageFragment.selectMessageByTime(time);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Clamps progress into 1..100 so the zoom request stays within 1.0..4.0. A progress of 0
        // would otherwise ask for a scale of about 0.97, below 1.0.
        if (progress < 1) {
            progress = 1;
        } else if (progress > 100) {
            progress = 100;
        }

        AntsLog.e("CameraPlayerActivity", "progress set " + progress);

        mVideoPlayer.requestZoom((progress - 1) / 33f + 1);
        AntsLog.e("CameraPlayerActivity", "request zoom " + mVideoPlayer.getmScaleFactor());
    }

    @Override
    public void onProgressChanging(long time, boolean fromUser) {
        AntsLog.d("CameraPlayerActivity", "onProgressChanging");
        String startString;
        if (mIsLive) {
            startString = LIVE_STRING;
        } else {
            startString = HISTORY_STRING;
        }
        String time2 = AppDateUtil.formatShortDateTime(time);
        // The timestamp is shown next to the live/history label only on the China server. Other
        // regions show the label alone.
        if (RegionConfig.isChinaServer()) {
            tvTimeHalf.setText(startString + " | " + time2);
        } else {
            tvTimeHalf.setText(startString);
        }
        if (!mIsViewHidden) {
            if (RegionConfig.isChinaServer()) {
                mTvProgressTime2.setText(startString + " | " + time2);
            } else {
                mTvProgressTime2.setText(startString);
            }
        }
        //左右拖动监听
        if (!fromUser) {
            return;
        }
        // lastProgressChangeTime is assigned time just above, so the < and > checks below are both
        // false and neither arrow image changes. Only the tip text is updated.
        lastProgressChangeTime = time;
        if (lastProgressChangeTime != -1) {
            llSeekTip.setVisibility(View.VISIBLE);
            tvSeek.setText(time2);
            if (lastProgressChangeTime < time) {
                ivSeekLeft.setImageResource(R.drawable.ic_hf_zuo_nor);
            } else if (lastProgressChangeTime > time) {
                ivSeekRight.setImageResource(R.drawable.ic_hf_you_nor);
            }
        }
    }

    private class ScreenOffReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            // When the screen turns off with the floating window open, listening stops and the
            // window is dismissed.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (FloatingCameraWindow.isShowing()) {
                    stopListening();
                    FloatingCameraWindow.dismiss(getApplicationContext());
                }
            }
        }

    }
}
