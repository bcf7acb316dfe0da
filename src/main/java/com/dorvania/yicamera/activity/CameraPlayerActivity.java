/*
 * Shows one camera's video, live or from its recording history, and drives the controls around it.
 * The camera SDK object pushes connection progress, errors and audio/video frames into the
 * AntsCameraListener callbacks. Each video frame goes to the video player, and optionally to the
 * recorder, and updates the time label and timeline. Every start, seek, resolution change and
 * error disables the controls, and only the next video-info change (receiveVideoInfoChanged)
 * enables them again. The lifecycle moves a small state field through init, started, paused and
 * stopped, and onResume picks connect, start or resume from it. Seeking, live switching,
 * listening, talking, snapshots, recording with a background MP4 merge, resolution choice,
 * rotation-driven full screen and analytics events all share the flags and the mHandler queue kept
 * in this class.
 */
package com.dorvania.yicamera.activity;


import com.syvolin.base.ui.SimpleBarRootActivity;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.activity.cameraSetting.CameraPincodeSettingActivity;
import com.dorvania.yicamera.activity.cameraSetting.CameraSettingActivity;
import com.dorvania.yicamera.activity.cameraSetting.CameraUpgradeActivity;
import com.dorvania.yicamera.base.HDListManager;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.TrafficInfo;
import com.dorvania.yicamera.constants.BusConst;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.db.TrafficManager;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.dorvania.yicamera.http.HttpClient;
import com.dorvania.yicamera.listener.SimpleDialogClickListener;
import com.dorvania.yicamera.util.DateUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.FileUtils;
import com.dorvania.yicamera.util.Mp4ParserUtil;
import com.syvolin.base.util.PreferenceHelper;
import com.dorvania.yicamera.util.RecordHelper;
import com.dorvania.yicamera.view.CameraHistorySeekBar;
import com.dorvania.yicamera.view.CameraProgressBar;
import com.dorvania.yicamera.view.CustomPopupWindow;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.EventInfo;
import com.xiaomi.fastvideo.PhotoView;
import com.xiaomi.fastvideo.WorkThread;
import com.syvolin.camera.sdk.AntsAudioPlayer;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CameraPlayerActivity extends SimpleBarRootActivity implements AntsCameraListener, View.OnClickListener, CameraHistorySeekBar.OnProgressChangeListener,
        AntsVideoPlayer3.OnDataRateChangedListener, AntsVideoPlayer3.OnScaleChangeListener, CameraHistorySeekBar.ScaleStatsListener {
    private final String TAG = "CameraPlayerActivity";
    /**
     * True only between onResume and onPause; error handling, decoder exception reporting and the
     * end-of-recording popup or toast act only while it is set.
     */
    private boolean isResumed;
    /**
     * Message codes that MergeMp4Thread sends to mHandler with the MP4 path as obj; handleMessage
     * turns them into showRecordEnd(true) or showRecordEnd(false).
     */
    private static final int RECORD_VIDEO_SUCCESS = 10000;
    private static final int RECORD_VIDEO_FAIL = 10001;
    /**
     * Id of the settings menu button added in onCreate; onMenuItemClick matches it, and
     * getNewestVersion looks up the button image by it to show the update dot.
     */
    private static final int CAMERA_SETTING_MENU_ID = 1;
    /**
     * Request code for the pincode check; onActivityResult finishes this screen when that activity
     * returns RESULT_CANCELED.
     */
    private static final int CHECK_PINCODE = 1001;
    /**
     * Holds one of the STATE_* values and is written only through changeCurrentAntsCameraState;
     * onResume reads it to decide between connecting, starting and resuming.
     */
    private int mCurrentAntsCameraState = 0;
    /**
     * Resolution codes kept in mDeviceInfo.resolution, shown in the quality labels and passed to
     * the camera's setResoution command; innerStartCamera sends only nonzero codes, so AUTO is not
     * sent on start.
     */
    private static final int RESOLUTION_AUTO = 0;
    private static final int RESOLUTION_HIGN = 1;
    private static final int RESOLUTION_NORMAL = 2;
    private static final int RESOLUTION_LOW = 3;
    /**
     * Lifecycle states for mCurrentAntsCameraState: innerInitCamera sets INIT, innerStartCamera
     * and innerResumeCamera set STARTED, innerPauseCamera sets PAUSED and innerStopCamera sets
     * STOPED.
     */
    private static final int STATE_FIRST = 0;
    private static final int STATE_INIT = 1;
    private static final int STATE_STARTED = 2;
    private static final int STATE_CONNECTED = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_STOPED = 5;
    private static final int STATE_ERROR = 6;
    /**
     * Camera session object obtained from AntsCameraManage for this device; innerInitCamera
     * registers this activity as its listener, so all frame and status callbacks below come from
     * it.
     */
    private AntsCamera mAntsCamera;
    private AntsAudioPlayer mAudioPlayer;
    private AntsVideoPlayer3 mVideoPlayer;
    /**
     * Writes video and audio frames to two separate files while mIsRecording is true;
     * stopRecording hands both paths to MergeMp4Thread.
     */
    private RecordHelper mRecordHelper;
    private boolean mEnableListening;
    /**
     * True while the user has sound on; receiveAudioFrameData feeds the audio player only then,
     * and stopRecording keeps the camera's audio stream running when it is true.
     */
    private boolean mIsListening = false;
    /**
     * True between the press and release of a talk button; the full-screen buttons and the
     * rotation listener do nothing while it is set, because startSpeaking locks the orientation.
     */
    private boolean mIsSpeaking = false;
    /**
     * True from startRecording to stopRecording; frames are copied to mRecordHelper meanwhile, and
     * the quality popup is refused.
     */
    private boolean mIsRecording = false;
    /**
     * Set once in innerInitCamera; the start and resume paths do nothing while it is false.
     */
    private boolean mIsPlaying = false;
    /**
     * Starts true, turns false when an alert_time extra is passed, then follows the liveFlag of
     * each video-info change and is also set by doSeek; it picks the live or history prefix of the
     * time label.
     */
    private boolean mIsLive = true;
    /**
     * Set by the timeline's drag callback; while true, frames do not move the time label and
     * doSeekExec skips the seek.
     */
    private boolean mIsViewDraging = false;
    /**
     * True from an accepted timeline release until the next receiveVideoInfoChanged, so frames of
     * the old stream do not overwrite the time label in the meantime.
     */
    private boolean mIsVideoSeeking = false;
    /**
     * Last video frame received; its width picks the recording resolution, and its timestamp is
     * used for the gap check and the label refresh after the overlays return.
     */
    private AVFrame mLastAVFrame;
    /**
     * Frame whose timestamp last moved the timeline; null makes changeTimes move the timeline on
     * the next frame, which receiveVideoInfoChanged relies on.
     */
    private AVFrame mLastProgressAvFrame;
    /**
     * Start position for history playback, set only from the alert_time extra and given to
     * setStartPlayTime in innerInitCamera.
     */
    private long mLastAVFrameTimeStamp;
    private TextView mTvProgressTime;
    private RelativeLayout mRlRetry;
    /**
     * Current RESOLUTION_* code, loaded from the stored device info and rewritten by
     * setResolution; onDataRateChanged files its rate samples by it.
     */
    private int mCurrentResolution = RESOLUTION_AUTO;
    private PopupWindow mSavePhotoPopup;
    private PopupWindow mHorizontalSavePhotoPopup;
    /**
     * Cleared when the device info reports a tfstat of 5; getNewestVersion reads it when deciding
     * on a forced update.
     */
    private boolean mIsHaveSD = true;
    private CameraHistorySeekBar mHorizontalVideoSeekBar;
    private RelativeLayout mRlPlayer;
    private TextView mTvConnectError;
    private PopupWindow mResulotionPopWindow;
    private CameraProgressBar mCameraProgressBar;
    /**
     * Shared budget of analytics error reports: receivePasswordError and receiveErrorState each
     * spend one, so at most 15 are sent per activity instance.
     */
    private int errorTotalSend = 15;
    private ImageButton mBtnListen;
    private ImageButton mBtnSnapShot, mBtnRecord, mBtnGoLive, mBtnFullScreen;
    private View mRlVideoController;
    private View mOfflineInfoView;
    private PopupWindow mSpeakPopupWindow;
    private RelativeLayout rlMonitorLayout;
    private View mGuideView;
    private View mIvRecordPoint;
    private View mRecLayout;
    private TextView mTvRecTime;
    private long mStartRecordingTime;
    private ImageButton mBtnListen2;
    private ImageButton mBtnSnapShot2;
    private ImageButton mBtnRecord2;
    private ImageButton mBtnGoLive2;
    private TextView mTvKbps;
    private TextView mTvKbps2;
    /**
     * Capacity of each rate sample array; samples past the 100th are dropped.
     */
    private final int KbpsArraySize = 100;
    /**
     * Megabytes received on this screen, summed in onDataRateChanged and added to the day's
     * traffic record in onDestroy.
     */
    private double mMB = 0D;
    /**
     * Fill counts of the two sample arrays; statsKbps reads only the first count entries.
     */
    private int kbpsCountMain = 0;
    private int kbpsCountSub = 0;
    /**
     * Raw dataRate samples taken while the resolution is HIGH (main) or NORMAL (sub); samples
     * under AUTO or LOW are not kept.
     */
    private int[] kbpsSamplingMain = new int[KbpsArraySize];
    private int[] kbpsSamplingSub = new int[KbpsArraySize];
    /**
     * Status texts loaded by initStringRes in setupViews, before any progress callback or start
     * can show them.
     */
    private String CAMERA_BUFFING_STRING;
    private String CAMERA_INITING_STRING;
    private TextView mTvHorizontalTitle;
    private TextView mTvVideoQuality;
    private TextView mTvVideoQuality2;
    private View mTvNormal, mTvHigh, mTvAuto;
    /**
     * True while the landscape layout is active; set in setUpLandLandscapeLayout and cleared in
     * setupPortraitLayout.
     */
    private boolean mIsFullScreen;
    private View mHllButtonsWrap;
    /**
     * Height of the player area in portrait, computed once in setupViews and restored by
     * setupPortraitLayout.
     */
    private int mPlayerHeight;
    private ImageButton mBtnSpeak, mBtnSpeak2;
    private View mHorizontalTitleBar;
    /**
     * Created when the activity is constructed on the UI thread, so every runnable posted here and
     * each merge result from MergeMp4Thread runs on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECORD_VIDEO_SUCCESS:
                    showRecordEnd(true, (String) msg.obj);
                    break;
                case RECORD_VIDEO_FAIL:
                    showRecordEnd(false, (String) msg.obj);
                    break;
            }
        }
    };
    /**
     * Posted 15 s after onCreate: if no view outcome has been reported by then, it reports a
     * not-connected event and sets isEventSend, so neither the success branch nor onDestroy
     * reports again.
     */
    private Runnable sendUMengEventRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isEventSend && mAntsCamera != null) {
                StatisticHelper.onCameraViewEventV2(
                        CameraPlayerActivity.this,
                        StatisticHelper.CameraViewEvent.ERROR_NOTCONNECT,
                        mAntsCamera.getCameraType() == 1,
                        mAntsCamera.getUID());
                isEventSend = true;
            }
        }
    };
    /**
     * Hardware decoder callbacks from the player; both hop to the UI thread through doInUI before
     * touching the player or reporting.
     */
    private WorkThread.HardDecodeExceptionCallback callback = new WorkThread.HardDecodeExceptionCallback() {
        @Override
        public void onHardDecodeException(Exception e) {
            doInUI(new Runnable() {
                @Override
                public void run() {
                    // Tears the player down and initializes it again with hard decoding off (third
                    // argument false), keeping this same callback, then reports the failed hard
                    // decode.
                    mVideoPlayer.clearView();
                    mVideoPlayer.pause();
                    mVideoPlayer.init(CameraPlayerActivity.this, checkWhiteBlack, false, callback);
                    mVideoPlayer.resume();
                    StatisticHelper.onHardDecodeResultEvent(CameraPlayerActivity.this, Build.MODEL, false);
                }
            });
        }

        @Override
        public void onOtherException(final Throwable throwable) {
            doInUI(new Runnable() {
                @Override
                public void run() {
                    // Only exceptions seen while the screen is resumed are reported.
                    if (isResumed) {
                        StatisticHelper.onHardDecodeExceptionEvent(CameraPlayerActivity.this, Build.MODEL,
                                throwable.toString());
                    }
                }
            });
        }
    };
    /**
     * True while the full-screen overlays are slid off screen; toggled by
     * mVideoPlayerOnClickListener, and onProgressChanging stops updating the overlay time label
     * meanwhile.
     */
    private boolean mIsViewHidden = false;
    /**
     * Tap on the video: always closes the quality popup; in full screen it also hides or shows the
     * title bar, timeline and button column with a 500 ms decelerating animation.
     */
    private View.OnClickListener mVideoPlayerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mResulotionPopWindow != null && mResulotionPopWindow.isShowing()) {
                mResulotionPopWindow.dismiss();
            }
            // In portrait a tap only closes the popup; the overlays exist only in full screen.
            if (!mIsFullScreen) {
                return;
            }
            if (!mIsViewHidden) {
                // Each view moves by its own size (the title bar up by its height, the timeline
                // down by its height), so it ends just past the screen edge; the button column
                // moves right by twice its width.
                mHorizontalTitleBar.animate().setStartDelay(0).translationY(-mHorizontalTitleBar.getHeight()).setInterpolator(new DecelerateInterpolator(3)).setDuration(500).start();
                mHorizontalVideoSeekBar.animate().setStartDelay(0).translationY(mHorizontalVideoSeekBar.getHeight()).setInterpolator(new DecelerateInterpolator(3)).setDuration(500).start();
                mHllButtonsWrap.animate().setStartDelay(0).translationX(mHllButtonsWrap.getWidth() * 2).setInterpolator(new DecelerateInterpolator(3)).setDuration(500).start();
            } else {
                mHorizontalTitleBar.animate().translationY(0).setStartDelay(0).setInterpolator(new DecelerateInterpolator(3)).setDuration(500).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // mTvProgressTime2 was not updated while hidden, so once the bar is back
                        // the label is refreshed from the last frame's timestamp, converted from
                        // seconds to milliseconds.
                        if (mLastAVFrame != null) {
                            onProgressChanging(mLastAVFrame.getTimeStamp() * 1000L);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
                mHorizontalVideoSeekBar.animate().setStartDelay(0).translationY(0).setInterpolator(new DecelerateInterpolator(3)).setDuration(500).start();
                mHllButtonsWrap.animate().setStartDelay(0).translationX(0).setInterpolator(new DecelerateInterpolator(3)).setDuration(500).start();
            }
            // Flipped after either branch has started its animations, so the next tap reverses
            // them.
            mIsViewHidden = !mIsViewHidden;
        }
    };
    private View mNoNetworkRelative;
    private View mTvNoSDCardInfo;
    private DeviceInfo mDeviceInfo;
    /**
     * Value from HDListManager.checkWhiteBlackList(); it is passed to every player init, and when
     * it equals 1 hard decoding becomes the default preference.
     */
    private int checkWhiteBlack;
    /**
     * startWatchDate is set at the first successful video-info change; onPause reports the watched
     * duration from it once, guarded by this flag.
     */
    private boolean isWatchSend;
    private Date startWatchDate;
    /**
     * Set once any view outcome (success, not connected or bad close) has been reported, so each
     * screen reports at most one.
     */
    private boolean isEventSend;
    /**
     * Creation time of the screen; used for the time to first video and the time to the first
     * zoom-out.
     */
    private Date pageStartDate;
    /**
     * Calls getEvents, which posts this runnable again 60 s later, so the event markers refresh
     * every minute until it is removed (closed camera or onDestroy).
     */
    private Runnable getEventRunnable = new Runnable() {
        @Override
        public void run() {
            getEvents();
        }
    };
    /**
     * Millisecond mark shared by changeTimes and onProgressChanged: normally the frame time that
     * last updated the label, but set to the wall clock whenever the timeline is repositioned or
     * released.
     */
    private long mProgressChangedTime = new Date().getTime();
    /**
     * 30 days in milliseconds (30 × 24 × 3600 × 1000 = 2,592,000,000); timeline positions older
     * than this are replaced by the current time.
     */
    private final long INVALID_TIME_DIFF = 2592000000L;
    /**
     * Reads mSeekTime when it runs, so with the 1 s debounce in onProgressChanged only the last
     * released position is sought.
     */
    private Runnable mSeekRunnable = new Runnable() {
        @Override
        public void run() {
            doSeekExec(mSeekTime);
        }
    };
    private long mSeekTime;
    private View videoQualityMask;
    /**
     * Set when a full-screen button caused the rotation; onConfigurationChanged reports it and
     * clears it, so sensor-driven rotations report false.
     */
    private boolean clickFullModeButton;
    private View llDebugOverlayInfo;
    private TextView tvModeInfo;
    private TextView tvSDCardInfo;
    private TextView tvDecoder;
    private TextView tvLossrate;
    private CameraCommandHelper mCommandHelper;
    /**
     * Quality popup items: update the labels and stored setting first, then send the code to the
     * camera, then close the popup and its mask.
     */
    private View.OnClickListener mResolutionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tvNormal:
                    setResolution(RESOLUTION_NORMAL);
                    setCameraResolution(RESOLUTION_NORMAL);
                    break;
                case R.id.tvHigh:
                    setResolution(RESOLUTION_HIGN);
                    setCameraResolution(RESOLUTION_HIGN);
                    break;
                case R.id.tvAuto:
                    setResolution(RESOLUTION_AUTO);
                    setCameraResolution(RESOLUTION_AUTO);
                    break;
            }
            videoQualityMask.setVisibility(View.GONE);
            mResulotionPopWindow.dismiss();
        }
    };

    private View.OnTouchListener mToolbarTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    AntsLog.d("touch", "Toolbar up");
                    if (mIsSpeaking) {
                        stopSpeaking();
                    }
                    return true;
            }
            return false;
        }
    };

    /**
     * Hold-to-talk handler shared by both talk buttons: press starts talking and release stops it;
     * returning true for every event keeps the button receiving the release.
     */
    private View.OnTouchListener mSpeakTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    AntsLog.d("touch", "down");
                    try {
                        if (!mIsSpeaking) {
                            startSpeaking();
                            StatisticHelper.onClick(CameraPlayerActivity.this, StatisticHelper.ClickEvent.OPEN_TALKBACK);
                        }
                    } catch (Exception ex) {
                        AntsLog.d("CameraPlayerActivity", "speak down error:" + ex.toString());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    AntsLog.d("touch", "speak up");
                    try {
                        if (mIsSpeaking) {
                            stopSpeaking();
                        }
                    } catch (Exception ex) {
                        AntsLog.d("CameraPlayerActivity", "speak up error:" + ex.toString());
                    }
                    break;
            }
            return true;
        }
    };


    /**
     * Created in setupViews but enabled only by orientationHandler after a configuration change.
     */
    private OrientationEventListener mOrientationListener;
    /**
     * Baseline angle for mOrientationListener; -2 means the next reading becomes the baseline.
     */
    private int startRotation;
    /**
     * Reused by setUpLandLandscapeLayout to read the screen size.
     */
    private DisplayMetrics outMetrics = new DisplayMetrics();
    /**
     * Handles the message sent 1 s after each configuration change: it resets the baseline and
     * turns the orientation listener back on.
     */
    private Handler orientationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startRotation = -2;
            mOrientationListener.enable();
        }
    };
    /**
     * Placeholder image shown for the saved photo or video thumbnail in the save popups while it
     * loads, when the URL is empty or when loading fails.
     */
    private DisplayImageOptions mImageDisplayOptions = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.img_camera_pic_def)
            .showImageForEmptyUri(R.drawable.img_camera_pic_def)
            .showImageOnFail(R.drawable.img_camera_pic_def)
            .build();
    /**
     * Makes the zoom analytics in onScale fire at most once per screen.
     */
    private boolean hasScaled = false;

    /**
     * Looks up the device by the uid extra (it must exist, since its fields are read at once),
     * sets up history playback if an alert time is passed, opens the camera connection, builds the
     * views, and then runs the mobile-data and pincode checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AntsLog.d(TAG, "onCreate");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera_player);
        addMenu(CAMERA_SETTING_MENU_ID, R.drawable.ic_more);

        String uid = getIntent().getStringExtra("uid");
        mDeviceInfo = DevicesManager.getInstance().findDeviceByUID(uid);
        mCurrentResolution = mDeviceInfo.resolution;

        mRecordHelper = new RecordHelper();
        // A present alert_time puts the screen in history mode: the time becomes the start
        // position passed to the camera in innerInitCamera, so this must run before that call.
        long alertTime = getIntent().getLongExtra("alert_time", -1);
        if (alertTime != -1) {
            mLastAVFrameTimeStamp = alertTime;
            mIsLive = false;
        }
        // innerInitCamera touches no views itself, so it can run before setupViews; playback is
        // started later, from onResume.
        innerInitCamera();
        setupViews();
        checkNetWork();
        checkPincode();
        /*** 友盟埋点 start ****/
        isWatchSend = false;
        startWatchDate = null;
        isEventSend = false;
        pageStartDate = new Date();
        // 15 s grace period for the not-connected analytics event; see sendUMengEventRunnable.
        mHandler.postDelayed(sendUMengEventRunnable, 15000);
        StatisticHelper.onMediaEncryptedEvent(this, mDeviceInfo.isMediaEncrypted);
        /*** 友盟埋点 end ****/
    }

    /**
     * Finds and wires every view in both layouts, sizes the portrait player, then disables all
     * controls until the first video-info change and allows sensor rotation.
     */
    private void setupViews() {
        mVideoPlayer = (AntsVideoPlayer3) findViewById(R.id.videoPlayer);
        checkWhiteBlack = HDListManager.getInstance().checkWhiteBlackList();
        // A stored hard-decode preference wins; without one, hard decoding is on only when
        // checkWhiteBlack is 1.
        boolean isHardDecode = PreferenceHelper.getInstance().getBoolean("isHardDecode", checkWhiteBlack == 1);
        mVideoPlayer.init(this, checkWhiteBlack, isHardDecode, callback);
        mVideoPlayer.setOnClickListener(mVideoPlayerOnClickListener);
        mVideoPlayer.setOnScaleChangeListener(this);
        mVideoPlayer.setOnDataRateChangedListener(this);


        mRlPlayer = (RelativeLayout) findViewById(R.id.rlPlayer);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        // Height is 9/16 of the width with integer division, times 1.5638: for a 1080 px wide
        // screen, 1080 × 9 / 16 = 607 and 607 × 1.5638 ≈ 949.2, so 949 px.
        mPlayerHeight = 1 * (int) (screenWidth * 9 / 16 * 1.5638f);
        mRlPlayer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mPlayerHeight));
        mHorizontalVideoSeekBar = (CameraHistorySeekBar) findViewById(R.id.horizontalVideoSeekBar);
        Calendar now = new GregorianCalendar();
        // The timeline starts at the current time until frames arrive.
        setHistorySeekProgress(now.getTimeInMillis());
        mHorizontalVideoSeekBar.setOnProgressChangeListener(this);
        mHorizontalVideoSeekBar.setScaleStatsListener(this);

        videoQualityMask = findViewById(R.id.videoQualityMask);
        mTvHorizontalTitle = (TextView) findViewById(R.id.horizontalTitle);
        mTvHorizontalTitle.setText(mDeviceInfo.nickName);
        mOfflineInfoView = findViewById(R.id.llOfflineInfo);
        mTvNoSDCardInfo = findViewById(R.id.tvNoSDCardInfo);
        mTvNoSDCardInfo.setOnClickListener(this);
        mNoNetworkRelative = findViewById(R.id.noNetworkRelative);

        initStringRes();

        mCameraProgressBar = new CameraProgressBar(this, mRlPlayer);
        mRlRetry = (RelativeLayout) findViewById(R.id.rlRetry);
        mRlRetry.setOnClickListener(this);
        mTvConnectError = (TextView) findViewById(R.id.tvConnectError);
        findViewById(R.id.ivConnectRetry).setOnClickListener(this);
        findViewById(R.id.noNetworkDeleteImage).setOnClickListener(this);
        mTvVideoQuality = (TextView) findViewById(R.id.tvVideoQuality);
        mRlVideoController = findViewById(R.id.rlVideoController);
        mTvProgressTime = (TextView) findViewById(R.id.tvProgressTime);
        mTvProgressTime2 = (TextView) findViewById(R.id.tvProgressTime2);
        mRecLayout = findViewById(R.id.recLayout);
        mIvRecordPoint = findViewById(R.id.ivRecordPoint);
        mTvRecTime = (TextView) findViewById(R.id.tvRecTime);
        mBtnSpeak = (ImageButton) findViewById(R.id.btnSpeak);
        mBtnListen = (ImageButton) findViewById(R.id.btnListen);
        mBtnSnapShot = (ImageButton) findViewById(R.id.btnSnapshot);
        mBtnRecord = (ImageButton) findViewById(R.id.btnRecord);
        mBtnGoLive = (ImageButton) findViewById(R.id.btnGoLive);
        mBtnFullScreen = (ImageButton) findViewById(R.id.btnFullScreen);
        mllPortraitInfo = findViewById(R.id.llPortraitInfo);
        mTvKbps = (TextView) findViewById(R.id.tvKbps);

        rlMonitorLayout = (RelativeLayout) findViewById(R.id.rlPlayer);
        findViewById(R.id.btnFolder).setOnClickListener(this);
        mBtnListen.setOnClickListener(this);
        mBtnSnapShot.setOnClickListener(this);
        mBtnRecord.setOnClickListener(this);
        mBtnGoLive.setOnClickListener(this);
        mTvVideoQuality.setOnClickListener(this);
        mBtnFullScreen.setOnClickListener(this);
        mBtnSpeak.setOnTouchListener(mSpeakTouchListener);

        mHllButtonsWrap = findViewById(R.id.hllButtonsWrap);
        mBtnListen2 = (ImageButton) findViewById(R.id.btnListen2);
        mBtnSpeak2 = (ImageButton) findViewById(R.id.btnSpeak2);
        mBtnSnapShot2 = (ImageButton) findViewById(R.id.btnSnapshot2);
        mBtnRecord2 = (ImageButton) findViewById(R.id.btnRecord2);
        mBtnGoLive2 = (ImageButton) findViewById(R.id.btnGoLive2);
        mTvKbps2 = (TextView) findViewById(R.id.tvKbps2);
        mTvVideoQuality2 = (TextView) findViewById(R.id.tvVideoQuality2);


        llDebugOverlayInfo = findViewById(R.id.llOverlayInfo);
        tvModeInfo = (TextView) findViewById(R.id.tvModeInfo);
        tvSDCardInfo = (TextView) findViewById(R.id.tvSDCardInfo);
        tvDecoder = (TextView) findViewById(R.id.tvDecoder);
        tvLossrate = (TextView) findViewById(R.id.tvLossrate);


        mBtnListen2.setOnClickListener(this);
        mBtnSnapShot2.setOnClickListener(this);
        mBtnRecord2.setOnClickListener(this);
        mBtnGoLive2.setOnClickListener(this);


        mBtnSpeak2.setOnTouchListener(mSpeakTouchListener);


        mTvVideoQuality2.setOnClickListener(this);
        mHorizontalTitleBar = findViewById(R.id.horizontalTitleBar);
        findViewById(R.id.btnQuitFullScreen).setOnClickListener(this);
        // Controls and timeline stay disabled until receiveVideoInfoChanged enables them.
        disableButtons();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // The listener is only created here; it stays off until orientationHandler enables it
        // after the first configuration change.
        startOrientationListener();
    }

    /**
     * When the device has a pincode set, asks for it in CameraPincodeSettingActivity; the result
     * is handled in onActivityResult.
     */
    private void checkPincode() {
        if (mDeviceInfo.isSetPincode == 1) {
            Intent intent = new Intent(this, CameraPincodeSettingActivity.class);
            intent.putExtra("uid", mDeviceInfo.UID);
            intent.putExtra("pinType", "checkPincode");
            startActivityForResult(intent, CHECK_PINCODE);
        }
    }

    /**
     * Opens the audio output, takes the camera object for this device, registers for its
     * callbacks, connects and resets it, and marks the state INIT so the first onResume starts
     * playback. In history mode the start time from alert_time is handed over before that.
     */
    private void innerInitCamera() {
        mAudioPlayer = new AntsAudioPlayer();
        // Audio output starts right away, but receiveAudioFrameData feeds it only while
        // mIsListening is true.
        mAudioPlayer.startPlay();
        P2PDevice p2pDevice = mDeviceInfo.toP2PDevice();
        mAntsCamera = AntsCameraManage.getAntsCamera(p2pDevice);
        mCommandHelper = mAntsCamera.getCommandHelper();
        mAntsCamera.setAntsCameraListener(this);
        mIsPlaying = true;
        mAntsCamera.connect();
        mAntsCamera.reset();
        mAntsCamera.setEnableListening(mEnableListening);
        if (!mIsLive) {
            mAntsCamera.setStartPlayTime(mLastAVFrameTimeStamp);
        }
        AntsLog.D("innerInitCamera");
        changeCurrentAntsCameraState(STATE_INIT);
    }

    /**
     * On a connected mobile-data network, shows the network banner in place of the control bar for
     * 5 s.
     */
    private void checkNetWork() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnected()) {
            mNoNetworkRelative.setVisibility(View.VISIBLE);
            mRlVideoController.setVisibility(View.GONE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideNoNetworkInfo();
                }
            }, 5000);
        }
    }

    /**
     * Removes the banner and restores what it covered: in full screen the timeline offset that
     * setUpLandLandscapeLayout may have applied, otherwise the control bar.
     */
    private void hideNoNetworkInfo() {
        mNoNetworkRelative.setVisibility(View.GONE);
        if (mIsFullScreen) {
            mHorizontalVideoSeekBar.setTranslationY(0);
        } else {
            mRlVideoController.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes this screen's own intent on, so the uid extra and any alert_time reach
     * CameraSettingActivity.
     */
    @Override
    public void onMenuItemClick(View item) {
        super.onMenuItemClick(item);
        switch (item.getId()) {
            case CAMERA_SETTING_MENU_ID:
                Intent intent = getIntent();
                intent.setClass(this, CameraSettingActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Stops any recording so its files are closed, closes the save popups, snapshots the current
     * frame for the next visit, pauses the camera stream and state, then pauses the player.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AntsLog.d(TAG, "onPause");
        isResumed = false;
        stopRecording();
        dismissPopupWindow();
        saveLastSnapshot();
        innerPauseCamera();
        mTvNoSDCardInfo.setVisibility(View.GONE);
        // The player is paused 100 ms later instead of at once, after saveLastSnapshot has already
        // asked it for a frame.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoPlayer.pause();
            }
        }, 100);

        /*** 友盟埋点 start ****/
        if (!isWatchSend && startWatchDate != null) {
            // Watched time is reported once per screen, measured from the first video-info change
            // to the first pause.
            long duration = new Date().getTime() - startWatchDate.getTime();
            StatisticHelper.onCameraWatchTimeEvent(this, (int) duration);
            isWatchSend = true;
        }
        // Reports a working hard decoder if the player is still hard-decoding at pause.
        if (mVideoPlayer.isHardDecodPlaying()) {
            StatisticHelper.onHardDecodeResultEvent(this, Build.MODEL, true);
        }
        /*** 友盟埋点 end ****/
    }

    /**
     * Restores the titles, resumes the player, shows the last saved snapshot, and restarts the
     * camera according to the state: INIT after onCreate starts it, PAUSED after onPause resumes
     * it, FIRST connects and then starts it; the other states leave it as it is.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AntsLog.d(TAG, "onResume");
        isResumed = true;
        setTitle(mDeviceInfo.nickName);
        mTvHorizontalTitle.setText(mDeviceInfo.nickName);
        mVideoPlayer.resume();
        loadLastSnap();
        if (mIsPlaying) {
            if (mCurrentAntsCameraState == STATE_FIRST) {
                mAntsCamera.connect();
                // Device info is requested on each start or resume; its reply drives the
                // closed-camera panel, the SD card flag, event polling and the firmware check.
                getDeviceInfo();
                innerStartCamera();
            } else if (mCurrentAntsCameraState == STATE_INIT) {
                getDeviceInfo();
                innerStartCamera();
            } else if (mCurrentAntsCameraState == STATE_PAUSED) {
                getDeviceInfo();
                innerResumeCamera();
            } else if (mCurrentAntsCameraState == STATE_STARTED) {

            } else if (mCurrentAntsCameraState == STATE_CONNECTED) {

            } else if (mCurrentAntsCameraState == STATE_STOPED) {

            } else if (mCurrentAntsCameraState == STATE_ERROR) {

            }
        }
    }

    /**
     * Closes the snapshot and recording result popups of both layouts; the quality and talk popups
     * are closed elsewhere.
     */
    private void dismissPopupWindow() {
        if (mSavePhotoPopup != null && mSavePhotoPopup.isShowing()) {
            mSavePhotoPopup.dismiss();
        }
        if (mHorizontalSavePhotoPopup != null && mHorizontalSavePhotoPopup.isShowing()) {
            mHorizontalSavePhotoPopup.dismiss();
        }
    }

    /**
     * Only a cancelled pincode check ends the screen; any other result keeps it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CHECK_PINCODE:
                switch (resultCode) {
                    case RESULT_CANCELED:
                        finish();
                        break;
                }
                break;
        }
    }

    private View mllPortraitInfo;
    private TextView mTvProgressTime2;

    /**
     * Hands each frame to the player and, while recording, to the recorder; keeps it as
     * mLastAVFrame, copies the clamped loss figures into the device info, and updates the time
     * display.
     */
    @Override
    public void receiveVideoFrameData(AVFrame avFrame) {
        if (mVideoPlayer != null) mVideoPlayer.addAvFrame(avFrame);
        if (mIsRecording) {
            if (mRecordHelper != null) {
                mRecordHelper.saveAvFrame(avFrame);
                if (mLastAVFrame != null && !mIsFullScreen) {
                    int thisTimeStamp = avFrame.getTimeStamp();
                    int lastTimeStamp = mLastAVFrame.getTimeStamp();
                    // Timestamps are in seconds: a jump of more than 3 s between consecutive
                    // frames while recording in portrait, e.g. 100 then 105, shows the bad-network
                    // banner for 3 s.
                    if (thisTimeStamp - lastTimeStamp > 3) {
                        mNoNetworkRelative.setVisibility(View.VISIBLE);
                        ((TextView) mNoNetworkRelative.findViewById(R.id.net_text)).setText(R.string.net_bad_tip);
                        mRlVideoController.setVisibility(View.GONE);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideNoNetworkInfo();
                            }
                        }, 3000);
                    }
                }
            }
        }
        mLastAVFrame = avFrame;
        // Loss values are clamped to 0..100 before being stored, e.g. -5 becomes 0 and 130 becomes
        // 100.
        int inloss = avFrame.getInloss();
        int outLoss = avFrame.getOutloss();
        if (inloss < 0) inloss = 0;
        else if (inloss > 100) inloss = 100;
        if (outLoss < 0) outLoss = 0;
        else if (outLoss > 100) outLoss = 100;
        mDeviceInfo.inloss = inloss;
        mDeviceInfo.outloss = outLoss;


        changeTimes(avFrame);
    }

    /**
     * Two separate updates. The time label (and the recording clock) follows the frame when it
     * differs from mProgressChangedTime by at least 1 s and the user is neither dragging nor
     * waiting on a seek: a mark of 5000 ms and a frame at 6 s give 6000 ms, a 1000 ms step, so the
     * label updates. The timeline moves only for the first frame or after more than 60 s of frame
     * time.
     */
    private void changeTimes(AVFrame avFrame) {
        long time = avFrame.getTimeStamp() * 1000L;
        if (Math.abs(time - mProgressChangedTime) >= 1000 && !mIsViewDraging && !mIsVideoSeeking) {
            onProgressChanging(time);
            mProgressChangedTime = time;
            if (mIsRecording) {
                changeRecordingTime();
            }
        }
        // After this the mark holds the wall clock. A frame time less than 30 days old is shown
        // and remembered; an older one puts the timeline at the current time and leaves
        // mLastProgressAvFrame unchanged, so the next frame tries again.
        if (mLastProgressAvFrame == null || avFrame.getTimeStamp() - mLastProgressAvFrame.getTimeStamp() > 60) {
            mProgressChangedTime = new Date().getTime();
            if (mProgressChangedTime - time < INVALID_TIME_DIFF) {//一个月
                setHistorySeekProgress(time);
                mLastProgressAvFrame = avFrame;
            } else {
                setHistorySeekProgress(mProgressChangedTime);
            }
        }
    }

    /**
     * Shows the time since mStartRecordingTime as minutes and seconds and blinks the record dot:
     * when hidden it is shown and hidden again 400 ms later, when visible it is hidden.
     * changeTimes calls it only on label updates, which are at least 1 s apart.
     */
    private void changeRecordingTime() {
        long time = System.currentTimeMillis() - mStartRecordingTime;
        if (mIvRecordPoint.getVisibility() == View.INVISIBLE) {
            mIvRecordPoint.setVisibility(View.VISIBLE);
            doInUI(new Runnable() {
                @Override
                public void run() {
                    mIvRecordPoint.setVisibility(View.INVISIBLE);
                }
            }, 400);
        } else {
            mIvRecordPoint.setVisibility(View.INVISIBLE);
        }
        mTvRecTime.setText(DateUtil.formatToMinuteSecond(time));
    }

    /**
     * First-run tips, shown once through the SHOW_CMERA_TIPS config flag: the camera guide over
     * the player; touching it swaps in the quality guide over the whole screen; touching that
     * starts the animated seek guide. The flag is cleared as soon as the first guide is added.
     */
    private void showCameraGuide() {
        boolean mNeedShowCameraGuideTips = getHelper().getConfig("SHOW_CMERA_TIPS", true);
        if (mNeedShowCameraGuideTips) {
            mGuideView = View.inflate(this, R.layout.camera_guide, null);
            View rootView = findViewById(R.id.rlBase);
            final View qualityGuideView = View.inflate(this, R.layout.quality_guide, null);
            qualityGuideView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ((ViewGroup) rootView).removeView(qualityGuideView);
                    showSeekGuide();
                    return false;
                }
            });
            mGuideView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    rlMonitorLayout.removeView(mGuideView);
                    if (rootView instanceof ViewGroup) {
                        ((ViewGroup) rootView).addView(qualityGuideView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                    return false;
                }
            });
            rlMonitorLayout.addView(mGuideView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            getHelper().saveConfig("SHOW_CMERA_TIPS", false);
        }
    }

    private void hideCameraGuide() {
        if (rlMonitorLayout != null && mGuideView != null) {
            rlMonitorLayout.removeView(mGuideView);
        }
    }

    /**
     * Adds the seek hint 30 dp above the timeline's window position and plays its slide animation
     * three times, 1.2 s apart, then removes it.
     */
    private void showSeekGuide() {
        final View rootView = findViewById(R.id.contentView);
        final View seekGuideView = View.inflate(this, R.layout.seek_guide, null);
        int[] location = new int[2];
        mHorizontalVideoSeekBar.getLocationInWindow(location);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.setMargins(0, location[1] - DensityUtil.dip2px(this, 30), 0, 0);
        seekGuideView.setLayoutParams(param);
        ((ViewGroup) rootView).addView(seekGuideView, param);
        final ImageView image = (ImageView) seekGuideView.findViewById(R.id.image);
        Runnable animRunnable = new Runnable() {
            // Runs at 0, 1.2 and 2.4 s with i = 0, 1 and 2 to animate; at 3.6 s i is 3 and the
            // view is removed.
            int i = 0;

            @Override
            public void run() {
                if (i == 3) {
                    ((ViewGroup) rootView).removeView(seekGuideView);
                } else {
                    image.startAnimation(AnimationUtils.loadAnimation(CameraPlayerActivity.this, R.anim.left_to_right));
                    i++;
                    mHandler.postDelayed(this, 1200);
                }
            }
        };
        mHandler.post(animRunnable);
    }

    /**
     * Shows the second seek hint above the timeline for 4 s, at most once; the flag is written on
     * every call, whether the hint was shown or not.
     */
    private void showSeekGuide2() {
        boolean mNeedShowCameraGuideTips = getHelper().getConfig("SHOW_SEEK_TIPS", true);
        if (mNeedShowCameraGuideTips) {
            final View rootView = findViewById(R.id.contentView);
            final View seekGuideView = View.inflate(this, R.layout.seek_guide_2, null);
            int[] location = new int[2];
            mHorizontalVideoSeekBar.getLocationInWindow(location);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.setMargins(0, location[1] - DensityUtil.dip2px(this, 30), 0, 0);
            seekGuideView.setLayoutParams(param);
            ((ViewGroup) rootView).addView(seekGuideView, param);
            Runnable animRunnable = new Runnable() {
                @Override
                public void run() {
                    ((ViewGroup) rootView).removeView(seekGuideView);
                }
            };
            mHandler.postDelayed(animRunnable, 4000);
        }
        getHelper().saveConfig("SHOW_SEEK_TIPS", false);
    }

    /**
     * Audio goes to the speaker only while listening and to the recorder only while recording;
     * startRecording turns the camera's audio on, so a recording gets audio even when the user is
     * not listening.
     */
    @Override
    public void receiveAudioFrameData(AVFrame avFrame) {
        if (mAudioPlayer != null && mIsListening)
            mAudioPlayer.addAvFrame(avFrame);
        if (mIsRecording) {
            if (mRecordHelper != null) {
                mRecordHelper.saveAudioFrame(avFrame);
            }
        }
    }

    /**
     * Marks the start of a stream: hides the progress overlay, ends the seek wait, sets live or
     * history mode from liveFlag, derives the quality label from the frame width and enables the
     * controls. The first call on the screen also reports the success analytics.
     */
    @Override
    public void receiveVideoInfoChanged(AVFrame avFrame) {
        setHistorySeekBarEnable(true);
        if (mCameraProgressBar != null) {
            mCameraProgressBar.dismiss();
            showCameraGuide();
        }
        // Clearing this lets the next frame reposition the timeline at once, even within 60 s of
        // the old position.
        mLastProgressAvFrame = null;
        mIsVideoSeeking = false;
        // liveFlag 0 means live; only live video offers talking, and history video shows the
        // go-live button instead.
        mIsLive = (avFrame.liveFlag == 0);
        if (mIsLive) {
            mBtnGoLive.setVisibility(View.GONE);
            mBtnSpeak.setVisibility(View.VISIBLE);
            mBtnGoLive2.setVisibility(View.GONE);
            mBtnSpeak2.setVisibility(View.VISIBLE);
        } else {
            mBtnGoLive.setVisibility(View.VISIBLE);
            mBtnSpeak.setVisibility(View.GONE);
            mBtnGoLive2.setVisibility(View.VISIBLE);
            mBtnSpeak2.setVisibility(View.GONE);
        }
        // A width of 1280 px or more is labelled HIGH and anything smaller NORMAL, e.g. 1920 →
        // HIGH and 640 → NORMAL; this also replaces a stored AUTO choice in the device record.
        if (avFrame.getVideoWidth() >= 1280) {
            setResolution(RESOLUTION_HIGN);
        } else {
            setResolution(RESOLUTION_NORMAL);
        }
        enableButtons();
        /*** 友盟埋点 start ****/
        if (!isEventSend && mAntsCamera != null) {
            // Success is reported only if no other view outcome was sent yet; the watch timer for
            // onPause starts here.
            long duration = new Date().getTime() - pageStartDate.getTime();
            StatisticHelper.onCameraViewTimeEvent(this, (int) duration, mAntsCamera.getCameraType() == 1);
            StatisticHelper.onCameraViewEventV2(
                    this,
                    StatisticHelper.CameraViewEvent.SUCCESS,
                    mAntsCamera.getCameraType() == 1 ? true : false,
                    mAntsCamera.getUID());
            StatisticHelper.onClick(this, StatisticHelper.ClickEvent.OPEN_CAMERA);
            AntsCamera.SessionInfo sessionInfo = mAntsCamera.getSessionInfo();
            if (sessionInfo != null) {
                StatisticHelper.onConnectModeEvent(this, sessionInfo.mode);
            }
            isEventSend = true;
            startWatchDate = new Date();
        }
        /*** 友盟埋点 end ****/


    }

    /**
     * Reports the talk-server start result only for camera type 0.
     */
    @Override
    public void receiveSpeakEnableInfo(boolean enable) {
        if (mAntsCamera != null && mAntsCamera.getCameraType() == 0) {
            StatisticHelper.onTutkAvServerStartEvent(this, enable);
        }
    }

    /**
     * Must run before any status or time text is built; setupViews calls it before the progress
     * bar is created.
     */
    private void initStringRes() {
        CAMERA_BUFFING_STRING = getString(R.string.camera_buffing);
        CAMERA_INITING_STRING = getString(R.string.camera_initing);
        LIVE_STRING = getString(R.string.live_video);
        HISTORY_STRING = getString(R.string.history_video);
    }

    /**
     * Below 100, shows the init text with the percentage, e.g. 45 gives the init text followed by
     * "45%"; at 100 it switches to the buffering text.
     */
    @Override
    public void receiveConnectingProgress(int progress) {
        if (progress != 100) {
            mCameraProgressBar.setText(CAMERA_INITING_STRING + progress + "%");
        } else {
            mCameraProgressBar.setText(CAMERA_BUFFING_STRING);
        }
    }

    @Override
    public void receiveConnectSuccess() {
    }

    /**
     * Reports the error while the shared budget lasts, then shows the fail-to-open message with
     * the state number, e.g. state 3 gives the message followed by "(3)".
     */
    @Override
    public void receivePasswordError(int reason, int state) {
        if (errorTotalSend > 0) {
            /*** 友盟埋点 start ****/
            StatisticHelper.onReceivePasswordError(this, reason + "", state + "");
            errorTotalSend--;
            /*** 友盟埋点 end ****/
        }
        String msg;
        msg = getString(R.string.fail_to_open_camera) + "(" + state + ")";
        showErrorMessage(msg);
    }

    @Override
    public void receiveSendIOError(int command, int error) {
    }

    /**
     * Replaces the progress overlay with the retry panel and message; the retry icon in it calls
     * innerReconnectCamera.
     */
    private void showErrorMessage(String msg) {
        mCameraProgressBar.dismiss();
        mTvConnectError.setText(msg);
        mRlRetry.setVisibility(View.VISIBLE);
    }

    /**
     * Always disables the controls; the error is acted on only while resumed and not in
     * STATE_ERROR.
     */
    @Override
    public void receiveErrorState(String step, int state, int reason) {
        AntsLog.d("error", step + "  state:" + state);
        if (errorTotalSend > 0) {
            /*** 友盟埋点 start ****/
            StatisticHelper.onP2PConnectErrorV4(this, step, state + "");
            errorTotalSend--;
            /*** 友盟埋点 end ****/
        }
        disableButtons();
        if (isResumed && mCurrentAntsCameraState != STATE_ERROR) {
            processStartCameraError(state, reason);
        }
    }

    /**
     * Maps the reason code: -1003 shows the network-unreachable text, -1001 the offline text and
     * -1000 the fail-to-open text, each followed by the state number; -1002 reconnects without a
     * message; any other reason leaves the disabled screen as it is.
     */
    private void processStartCameraError(int state, int reason) {
        String msg;
        switch (reason) {
            case -1003:
                msg = getString(R.string.phone_network_unreachable) + "(" + state + ")";
                showErrorMessage(msg);
                break;
            case -1002://重连
                innerReconnectCamera();
                break;
            case -1001://离线
                msg = getString(R.string.camera_is_offline) + "(" + state + ")";
                showErrorMessage(msg);
                break;
            case -1000:
                msg = getString(R.string.fail_to_open_camera) + "(" + state + ")";
                showErrorMessage(msg);
                break;
            default:
                break;
        }
    }

    /**
     * Shows buffering if already connected, or the current connect percentage if not, hides the
     * error and offline panels, starts play and moves to STARTED. It then reapplies the stored
     * resolution, sending it to the camera only when it is not AUTO (0).
     */
    private void innerStartCamera() {
        if (mIsPlaying) {
            if (mAntsCamera.isConnected()) {
                mCameraProgressBar.setText(CAMERA_BUFFING_STRING);
            } else {
                mCameraProgressBar.setText(CAMERA_INITING_STRING + mAntsCamera.getConnectingProgress() + "%");
            }
            mCameraProgressBar.show();
            disableButtons();
            mRlRetry.setVisibility(View.GONE);
            mOfflineInfoView.setVisibility(View.GONE);
            mAntsCamera.startPlay();
            AntsLog.D("innerStartCamera");
            changeCurrentAntsCameraState(STATE_STARTED);

            setResolution(mCurrentResolution);
            if (mCurrentResolution > 0) {
                setCameraResolution(mCurrentResolution);
            }
        }
    }

    /**
     * Reconnects and resumes the paused stream with the same overlay and disabled controls as a
     * start; the resolution is not resent.
     */
    private void innerResumeCamera() {
        if (mIsPlaying) {
            mAntsCamera.connect();
            mAntsCamera.resumePlay();
            mCameraProgressBar.show();
            disableButtons();
            mRlRetry.setVisibility(View.GONE);
            mOfflineInfoView.setVisibility(View.GONE);
            AntsLog.D("innerResumeCamera");
            changeCurrentAntsCameraState(STATE_STARTED);
        }
    }

    /**
     * Pauses the stream; the next onResume takes the PAUSED branch.
     */
    private void innerPauseCamera() {
        mAntsCamera.pausePlay();
        AntsLog.D("innerPauseCamera");
        changeCurrentAntsCameraState(STATE_PAUSED);
    }

    /**
     * Runs from onDestroy after stopRecording, so the recorder has stopped before the stream does.
     */
    private void innerStopCamera() {
        mAntsCamera.stopPlay();
        mAntsCamera.reset();
        AntsLog.D("innerStopCamera");
        changeCurrentAntsCameraState(STATE_STOPED);
    }

    /**
     * Disconnects, then reconnects and restarts after 1 s. The task is posted on mHandler, so
     * onDestroy can cancel it.
     */
    private void innerReconnectCamera() {
        mCameraProgressBar.show();
        disableButtons();
        mRlRetry.setVisibility(View.GONE);
        mAntsCamera.disconnect();
        int delay = 1000;
        // Removing the pending task first keeps at most one reconnect queued when retry is tapped
        // repeatedly.
        mHandler.removeCallbacks(mReconnectRunnable);
        mReconnectRunnable = new Runnable() {
            @Override
            public void run() {
                mAntsCamera.connect();
                getDeviceInfo();
                innerStartCamera();
            }
        };
        mHandler.postDelayed(mReconnectRunnable, delay);
    }

    /**
     * Pending reconnect task, kept so that innerReconnectCamera and onDestroy can remove it.
     */
    private Runnable mReconnectRunnable;
    /**
     * Prefix texts for the time label, chosen by mIsLive in onProgressChanging.
     */
    private String LIVE_STRING;
    private String HISTORY_STRING;

    private void changeCurrentAntsCameraState(int newState) {
        AntsLog.D("mCurrentAntsCameraState change to:" + newState);
        mCurrentAntsCameraState = newState;
    }

    /**
     * The null check covers calls made before setupViews assigns the timeline.
     */
    private void setHistorySeekProgress(long progress) {
        if (mHorizontalVideoSeekBar != null) {
            mHorizontalVideoSeekBar.setProgress(progress);
        }
    }

    protected void setHistorySeekBarEnable(boolean bEnable) {
        if (mHorizontalVideoSeekBar != null) {
            mHorizontalVideoSeekBar.setEnabled(bEnable);
        }
    }

    /**
     * dataRate is divided by 8 for the KB/s figure and bytes is added to the MB total: on a fresh
     * screen, dataRate 800 with 524288 bytes shows "100KB/s 0.50MB". Nonzero rates are sampled per
     * resolution until each array is full.
     */
    @Override
    public void onDataRateChanged(int dataRate, int bytes) {
        mMB += bytes * 1.0 / (1024 * 1024);
        int kb = (int) (dataRate / 8.0);
        String kbps = kb + "KB/s " + String.format("%.2f", mMB) + "MB";
        mTvKbps.setText(kbps);
        mTvKbps2.setText(kbps);

        if (dataRate > 0) {
            if (kbpsCountMain < KbpsArraySize && mCurrentResolution == RESOLUTION_HIGN) {
                kbpsSamplingMain[kbpsCountMain++] = dataRate;
            } else if (kbpsCountSub < KbpsArraySize && mCurrentResolution == RESOLUTION_NORMAL) {
                kbpsSamplingSub[kbpsCountSub++] = dataRate;
            }
        }
    }

    @Override
    public void onLongTimeNoDataHappened() {

    }

    @Override
    public void onLongTimeDecodeErrorHappened() {
        AntsLog.d(TAG, "onLongTimeDecodeErrorHappened");
    }

    /**
     * Adds this screen's megabytes to the stored total for today, the account and the network
     * type. The id joins the formatted day, the account and the wifi flag, so each combination has
     * a single record, which updateOrInsertTrafficInfo rewrites.
     */
    private void saveTraficInfo() {
        TrafficInfo mTrafficInfo = new TrafficInfo();
        mTrafficInfo.mUid = UserManager.getInstance().getUser().getUserAccount();
        mTrafficInfo.mDid = mDeviceInfo.UID;
        mTrafficInfo.mTime = DateUtil.formatYearDate(System.currentTimeMillis());
        if (getHelper().isWifiNetwork()) {
            mTrafficInfo.isWifi = 1;
        } else {
            mTrafficInfo.isWifi = 0;
        }
        mTrafficInfo.mId = mTrafficInfo.mTime + mTrafficInfo.mUid + mTrafficInfo.isWifi;
        double allMB = TrafficManager.getInstance().getCurrentTraffic(mTrafficInfo);
        mTrafficInfo.mMB = mMB + allMB;
        TrafficManager.getInstance().updateOrInsertTrafficInfo(mTrafficInfo);
    }

    /**
     * Saves the traffic if any data arrived, reports a bad close if no outcome was reported, and
     * sends the rate statistics. It then stops recording before stopping and resetting the stream,
     * removes the pending event and reconnect tasks, and releases both players.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMB > 0) {
            saveTraficInfo();
        }
        /*** 友盟埋点 start ****/
        if (!isEventSend && mAntsCamera != null) {
            StatisticHelper.onCameraViewEventV2(
                    this,
                    StatisticHelper.CameraViewEvent.BAD_CLOSEWINDOE,
                    mAntsCamera.getCameraType() == 1,
                    mAntsCamera.getUID());
            isEventSend = true;
        }
        /*** 友盟埋点 end ****/
        if (!isEventSend && mAntsCamera != null) {
            StatisticHelper.onCameraViewEventV2(
                    this,
                    StatisticHelper.CameraViewEvent.BAD_CLOSEWINDOE,
                    mAntsCamera.getCameraType() == 1,
                    mAntsCamera.getUID());
            isEventSend = true;
        }
        // Fewer than 3 samples are not reported.
        if (kbpsCountMain >= 3) {
            statsKbps(kbpsCountMain, kbpsSamplingMain, true);
        }
        if (kbpsCountSub >= 3) {
            statsKbps(kbpsCountSub, kbpsSamplingSub, false);
        }
        stopRecording();
        innerStopCamera();
        if (mHandler != null) {
            mHandler.removeCallbacks(getEventRunnable);
            mHandler.removeCallbacks(mReconnectRunnable);
        }
        orientationHandler.removeMessages(0);
        mOrientationListener.disable();
        if (mResulotionPopWindow != null && mResulotionPopWindow.isShowing()) {
            mResulotionPopWindow.dismiss();
        }
        mAudioPlayer.release();
        mVideoPlayer.release();
    }

    /**
     * Reports the mean and standard deviation of the samples divided by 8. For samples 800, 1600
     * and 2400: 4800 / 3 / 8 = 200; the squared differences of 100, 200 and 300 from 200 sum to
     * 20000; 20000 / 3 = 6666 in integer division, whose square root 81.6 is sent as 81.
     */
    private void statsKbps(int kbpsCount, int[] kbpsSampling, boolean isMain) {
        int i;
        double kbpsAverage = 0;
        for (i = 0; i < kbpsCount; i++) {
            kbpsAverage += kbpsSampling[i];
        }
        //kbpsAverage为平均每秒传输几个字节
        kbpsAverage = kbpsAverage / kbpsCount / 8;
        StatisticHelper.onCameraViewKbpsEvent(this, (int) kbpsAverage, isMain);
        long sumPow = 0;
        for (i = 0; i < kbpsCount; i++) {
            sumPow += Math.pow((kbpsSampling[i] / 8 - kbpsAverage), 2);//每次抽样的平均值和带宽均值之差平方后加起来
        }
        //kbps的标准差
        int stdDeviation = (int) Math.sqrt(sumPow / kbpsCount);
        StatisticHelper.onCameraViewKbpsVarsEvent(this, stdDeviation, isMain);
    }

    /**
     * Asks the camera for its device info. The reply starts the firmware check and records a
     * tfstat of 5 in mIsHaveSD. With close_camera 1 it shows the closed-camera panel and stops
     * playback and event polling; otherwise it enables the timeline and starts polling. Errors are
     * only logged.
     */
    private void getDeviceInfo() {
        AntsLog.d(TAG, "getDeviceInfo!");
        mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo) {
                AntsLog.d(TAG, "getDeviceInfo onResult!");
                getCameraFirmwareVersion();
                if (deviceInfo.tfstat == 5) {
                    mIsHaveSD = false;
                }
                if (deviceInfo.close_camera == 1) {
                    mOfflineInfoView.setVisibility(View.VISIBLE);
                    mHorizontalVideoSeekBar.clearEvents();
                    disableButtons();
                    mAntsCamera.pausePlay();
                    if (mCameraProgressBar != null) {
                        mCameraProgressBar.dismiss();
                    }
                    mHandler.removeCallbacks(getEventRunnable);
                } else {
                    mOfflineInfoView.setVisibility(View.GONE);
                    setHistorySeekBarEnable(true);
                    getEvents();
                }
                try {
                    // The config key includes the camera UID, so the SD card state of each camera
                    // is reported once.
                    if (getHelper() != null && !getHelper().getConfig("SDCARD_STATE_CHECKED_" + mAntsCamera.getUID(), false)) {
                        StatisticHelper.onCheckedSdcardState(CameraPlayerActivity.this, deviceInfo.tfstat, deviceInfo.total);
                        getHelper().saveConfig("SDCARD_STATE_CHECKED_" + mAntsCamera.getUID(), true);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode) {
                AntsLog.d(TAG, "getDeviceInfo onError!");
            }
        });
    }


    /**
     * count holds the events received so far by the current getEvents request and is compared with
     * the total in each reply; mSeekBarEvents collects them across replies.
     */
    private int count = 0;
    private ArrayList<CameraHistorySeekBar.Event> mSeekBarEvents = new ArrayList<CameraHistorySeekBar.Event>();

    /**
     * Asks for the firmware version only when the camera info has none yet, then checks the server
     * for a newer one using that version and the sName from the device info.
     */
    private void getCameraFirmwareVersion() {
        if (TextUtils.isEmpty(mAntsCamera.getCameraInfo().firmwareVersion)) {
            final String sName = mAntsCamera.getCameraInfo().deviceInfo.getSName();
            mAntsCamera.getCommandHelper().doGetCameraVersion(new CameraCommandHelper.OnCommandResponse<String>() {
                @Override
                public void onResult(String version) {
                    AntsLog.d("firmware", version);
                    getNewestVersion(version, sName);
                }

                @Override
                public void onError(int errorCode) {

                }
            });
        }
    }

    /**
     * Handles only responses with code 20000. When an update is available it marks the settings
     * icon and stores NEED_UPDATE for the device, then decides on the dialog: once per new
     * version, again after more than 7 days since it was last shown, and always when forced. A
     * forced dialog pauses playback and cannot be cancelled; the upgrade button passes the version
     * details on and closes this screen.
     */
    private void getNewestVersion(final String version, String sname) {
        HttpClient httpClient = new HttpClient();
        httpClient.getDeviceNewestVersion(version, sname, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                int code = response.optInt("code");
                AntsLog.i(TAG, "getNewestVersion-onSuccess:" + code);
                try {
                    if (code == 20000) {
                        boolean needUpdate = response.optBoolean("needUpdate");
                        boolean forceUpdate = response.optBoolean("forceUpdate");
                        int forceUpdateInt;
                        final String strNewVersion = response.optString("version");
                        final String strMessage = response.optString("message");
                        if (forceUpdate) {
                            forceUpdateInt = 2;
                        } else {
                            forceUpdateInt = 0;
                        }
                        final String downloadPath = response.optString("downloadPath");
                        if (needUpdate) {
                            ImageView imageView = getMenu(CAMERA_SETTING_MENU_ID);
                            imageView.setImageResource(R.drawable.ic_more_pressed_point);
                            getHelper().saveConfig("NEED_UPDATE" + mDeviceInfo.UID, true);
                            boolean isShouldShow = getHelper().getConfig(mDeviceInfo.UID + strNewVersion, true);
                            int firstDay = getHelper().getConfig("UPDATE_FIRST_DAY" + mDeviceInfo.UID, -1);//上次显示对话框的天数
                            Calendar calendar = Calendar.getInstance();
                            int now = calendar.get(Calendar.DAY_OF_YEAR);
                            // Day-of-year arithmetic: if the dialog was shown on day 100, a check
                            // on day 108 gives 8 > 7 and shows it again, while day 107 gives 7 and
                            // does not.
                            if (firstDay != -1 && (now - firstDay) > 7) {
                                isShouldShow = true;
                            }
                            boolean isForceUpdate = false;
                            if (forceUpdateInt == 2 || (forceUpdateInt == 1 && mIsHaveSD)) {
                                isShouldShow = true;
                                isForceUpdate = true;
                            }
                            if (isShouldShow) {
                                final boolean tempFlag = isForceUpdate;
                                int firstDate = calendar.get(Calendar.DAY_OF_YEAR);
                                // Records today as the day last shown and marks this version as
                                // shown.
                                getHelper().saveConfig("UPDATE_FIRST_DAY" + mDeviceInfo.UID, firstDate);
                                getHelper().saveConfig(mDeviceInfo.UID + strNewVersion, false);
                                SimpleDialogFragment dialogFragment = SimpleDialogFragment.newInstance()
                                        .setMessage(getString(R.string.camera_update))
                                        .setRightButtonText(getString(R.string.winexperience_shouldupdate_gotoupdate_immediately))
                                        .setDialogClickListener(new SimpleDialogClickListener() {
                                            @Override
                                            public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {
                                                if (tempFlag) {
                                                    finish();
                                                }
                                            }

                                            @Override
                                            public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
                                                Intent intent = new Intent(CameraPlayerActivity.this, CameraUpgradeActivity.class);
                                                intent.putExtra("uid", mDeviceInfo.UID);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("strNewVersion", strNewVersion);
                                                bundle.putString("strMessage", strMessage);
                                                bundle.putString("currentVersion", version);
                                                bundle.putBoolean("needUpdate", needUpdate);
                                                bundle.putString("downloadPath", downloadPath);
                                                intent.putExtra("UPDATE_MESSAGE", bundle);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                if (isForceUpdate) {
                                    mAntsCamera.pausePlay();
                                    dialogFragment.setCancelable(false);
                                } else {
                                    dialogFragment.setLeftButtonText(getString(R.string.cancel));
                                }
                                dialogFragment.show(getSupportFragmentManager());
                            }
                        } else {
                            getHelper().saveConfig("NEED_UPDATE" + mDeviceInfo.UID, false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
            }
        });
    }

    /**
     * Requests the event list for the last 30 days up to now, rebuilding mSeekBarEvents and count
     * from scratch, and schedules itself again in 60 s. Replies may come in several batches; the
     * timeline gets the list only when the running count equals the reported total, and an error
     * clears its events.
     */
    private void getEvents() {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(new Date());
        //获取30天以前的
        cal1.add(Calendar.HOUR, -24 * 30);
        long startDate = cal1.getTimeInMillis();
        long endDate = System.currentTimeMillis();
        mSeekBarEvents.clear();
        count = 0;
        mAntsCamera.getCommandHelper().getEvents(startDate, endDate, new CameraCommandHelper.OnGetEventsCommandResponse() {
            @Override
            public void onEventsForXiaomi(AVIOCTRLDEFs.SMsgAVIoctrlListEventResp resp) {

            }

            @Override
            public void onEvents(List<EventInfo> events, int total) {
                for (EventInfo eventInfo : events) {
                    count++;
                    CameraHistorySeekBar.Event event = new CameraHistorySeekBar.Event();
                    // Event length is in seconds: a start with length 60 gives an end 60000 ms
                    // later.
                    event.startTime = eventInfo.sTimeDay.getTimeInMillis();
                    event.endTime = event.startTime + eventInfo.length * 1000;
                    mSeekBarEvents.add(event);
                }
                if (count == total) {
                    mHorizontalVideoSeekBar.setEvents(mSeekBarEvents);
                }
            }

            @Override
            public void onError(int errorCode) {
                mHorizontalVideoSeekBar.setEvents(null);
            }
        });
        // Removing before posting keeps a single pending refresh, since getEvents is called both
        // from getDeviceInfo and from its own runnable.
        mHandler.removeCallbacks(getEventRunnable);
        mHandler.postDelayed(getEventRunnable, 60 * 1000);
    }

    /**
     * Decodes the last saved snapshot off the UI thread and, if the file exists and decodes, hands
     * the bitmap to the player.
     */
    private void loadLastSnap() {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                File file = new File(mDeviceInfo.getLastDeviceSnapPath());
                try {
                    if (file.exists()) {
                        return BitmapFactory.decodeFile(mDeviceInfo.getLastDeviceSnapPath());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    mVideoPlayer.addBitmap(bitmap);
                }
            }
        }.execute();
    }

    /**
     * Needs valid external storage. It grabs the current frame from the player, writes it as a
     * JPEG at quality 100 to the device's last-snapshot path on a background task, recycles the
     * bitmap, drops the image loader's memory cache entry for that file, and posts
     * NEED_REFRESH_DEVICE_PIC on the bus.
     */
    private void saveLastSnapshot() {
        if (getHelper().isSDCardValid()) {
            // Creates the snapshot folder before any write into it.
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ants/home/device_last_snapshot/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (mVideoPlayer != null) {
                try {
                    AntsLog.d(TAG, "saveLastSnapshot()");
                    mVideoPlayer.snap(new PhotoView.PhotoSnapCallback() {
                        @Override
                        public void onSnap(final Bitmap bitmap) {
                            AntsLog.d(TAG, "start save bitmap !");
                            if (bitmap != null) {
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... voids) {
                                        File file = new File(mDeviceInfo.getLastDeviceSnapPath());
                                        FileOutputStream fos = null;
                                        try {
                                            fos = new FileOutputStream(file);
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                            fos.flush();
                                            fos.close();
                                            bitmap.recycle();
                                            MemoryCacheUtil.removeFromCache("file://" + mDeviceInfo.getLastDeviceSnapPath(), ImageLoader.getInstance().getMemoryCache());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            if (fos != null) {
                                                try {
                                                    fos.close();
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);
                                        AntsApplication.bus.post(BusConst.NEED_REFRESH_DEVICE_PIC);
                                    }
                                }.execute();
                            }
                        }
                    });
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing while the user is still dragging. A go-live (doSeek returns false) enables the
     * timeline at once; a history seek enables it after 10 s unless the camera reports
     * close_camera 1.
     */
    private void doSeekExec(long time) {
        if (!mIsViewDraging && !doSeek(time)) setHistorySeekBarEnable(true);
        else if (!mIsViewDraging) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mAntsCamera != null) {
                        AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp mdeviceInfo = mAntsCamera.getCameraInfo().deviceInfo;
                        if (mdeviceInfo != null && mdeviceInfo.close_camera == 1) {
                            return;
                        }
                    }
                    setHistorySeekBarEnable(true);
                }
            }, 10000);
        }
    }

    /**
     * Disables the timeline and controls and shows buffering, then chooses: a target less than 10
     * s before now goes live, anything older seeks history playback and reports the seek with the
     * current quality. Returns true only for a history seek.
     */
    private boolean doSeek(long time) {
        boolean seekStarted = false;
        setHistorySeekBarEnable(false);
        mCameraProgressBar.setText(CAMERA_BUFFING_STRING);
        mCameraProgressBar.show();
        disableButtons();
        mRlRetry.setVisibility(View.GONE);
        // With the clock at 100,000 ms, a target of 95,000 goes live and 85,000 seeks.
        if (time > new Date().getTime() - 10000) {
            AntsLog.d(TAG, "go live");
            if (mAntsCamera != null) {
                mIsLive = true;
                mAntsCamera.stopRecordPlay();
                mAntsCamera.goLive();
            }
        } else {
            AntsLog.d(TAG, "seek to:" + DateUtil.formatToNormalStyle(time));
            if (mAntsCamera != null) {
                mIsLive = false;
                mAntsCamera.seekTo(time);
                StatisticHelper.onSeekHistoryEvent(this, mCurrentResolution == RESOLUTION_AUTO ? StatisticHelper.ChangeQualityEvent.AUTO :
                        mCurrentResolution == RESOLUTION_HIGN ? StatisticHelper.ChangeQualityEvent.HIGH : StatisticHelper.ChangeQualityEvent.NORMAL);
            }
            seekStarted = true;
        }
        return seekStarted;
    }

    /**
     * Also re-enables the timeline that onProgressChanged disabled while the no-SD banner shows.
     */
    private void hideNoSDCardInfo() {
        mTvNoSDCardInfo.setVisibility(View.GONE);
        mHorizontalVideoSeekBar.setEnabled(true);
    }

    /**
     * Called when the user releases the timeline. Targets more than 30 days back, or any target
     * while no events are known, snap the timeline to now; with no SD card (tfstat 5) the no-SD
     * banner also shows for 1.5 s and the timeline is disabled meanwhile. Other targets are
     * debounced so only the last one within 1 s is sought.
     */
    @Override
    public void onProgressChanged(long time) {
        AntsLog.d(TAG, "onProgressChanged");
        mProgressChangedTime = new Date().getTime();
        showSeekGuide2();
        if (mProgressChangedTime - time > INVALID_TIME_DIFF || mSeekBarEvents.size() == 0) {
            setHistorySeekProgress(mProgressChangedTime);
            if (mAntsCamera.getCameraInfo().deviceInfo != null && mAntsCamera.getCameraInfo().deviceInfo.tfstat == 5) {
                mTvNoSDCardInfo.setVisibility(View.VISIBLE);
                mHorizontalVideoSeekBar.setEnabled(false);
                if (mResulotionPopWindow != null) {
                    mResulotionPopWindow.dismiss();
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideNoSDCardInfo();
                    }
                }, 1500);
            }
        } else {
            mSeekTime = time;
            // Blocks frame-driven label updates until receiveVideoInfoChanged reports the new
            // stream.
            mIsVideoSeeking = true;
            mHandler.removeCallbacks(mSeekRunnable);
            mHandler.postDelayed(mSeekRunnable, 1000);
        }
    }

    /**
     * Builds the label from LIVE_STRING or HISTORY_STRING, a separator and the formatted time; the
     * portrait label is always updated, the full-screen one only while the overlays are visible.
     */
    @Override
    public void onProgressChanging(long time) {
        String strTime = (mIsLive ? LIVE_STRING : HISTORY_STRING) + " | " + DateUtil.formatToCameraProgressStyle(time);
        mTvProgressTime.setText(strTime);
        if (!mIsViewHidden) {
            mTvProgressTime2.setText(strTime);
        }
    }

    @Override
    public void onDragingStateChanged(boolean isViewDraging) {
        mIsViewDraging = isViewDraging;
    }

    /**
     * Covers the controls of both layouts and the timeline; enableButtons, called only from
     * receiveVideoInfoChanged, turns them all back on together.
     */
    private void disableButtons() {
        mBtnListen.setEnabled(false);
        mBtnSnapShot.setEnabled(false);
        mBtnRecord.setEnabled(false);
        mBtnGoLive.setEnabled(false);
        mBtnSpeak.setEnabled(false);
        mTvVideoQuality.setEnabled(false);
        mBtnFullScreen.setEnabled(false);
        mBtnListen2.setEnabled(false);
        mBtnSnapShot2.setEnabled(false);
        mBtnRecord2.setEnabled(false);
        mBtnGoLive2.setEnabled(false);
        mBtnSpeak2.setEnabled(false);

        mTvVideoQuality2.setEnabled(false);
        mHorizontalVideoSeekBar.setEnabled(false);
    }

    private void enableButtons() {
        mBtnListen.setEnabled(true);
        mBtnSnapShot.setEnabled(true);
        mBtnRecord.setEnabled(true);
        mBtnGoLive.setEnabled(true);
        mBtnSpeak.setEnabled(true);
        mTvVideoQuality.setEnabled(true);
        mBtnFullScreen.setEnabled(true);
        mBtnListen2.setEnabled(true);
        mBtnSnapShot2.setEnabled(true);
        mBtnRecord2.setEnabled(true);
        mBtnGoLive2.setEnabled(true);
        mBtnSpeak2.setEnabled(true);
        mTvVideoQuality2.setEnabled(true);
        mHorizontalVideoSeekBar.setEnabled(true);
    }

    /**
     * Both layouts share these handlers; the quality popup is refused while recording, and the
     * full-screen buttons mark the next configuration change as button-caused.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnQuitFullScreen:
                quitFullScreen();
                clickFullModeButton = true;
                break;
            case R.id.btnListen2:
            case R.id.btnListen:
                if (!mIsListening) {
                    startListening();
                } else {
                    stopListening();
                }
                break;
            case R.id.tvVideoQuality2:
                if (mIsRecording) {
                    getHelper().showMessage(R.string.camera_is_in_recording);
                } else {
                    showResulotionPopupWindow2();
                }
                break;
            case R.id.btnSnapshot2:
            case R.id.btnSnapshot:
                startSnapshot();
                StatisticHelper.onClick(this, StatisticHelper.ClickEvent.OPEN_TALKBACK);
                break;
            case R.id.btnGoLive2:
            case R.id.btnGoLive:
                doGolive();
                break;
            case R.id.btnRecord2:
            case R.id.btnRecord:
                if (!mIsRecording) {
                    startRecording();
                } else {
                    stopRecording();
                }
                break;
            case R.id.tvVideoQuality:
                if (mIsRecording) {
                    getHelper().showMessage(R.string.camera_is_in_recording);
                } else {
                    showResulotionPopupWindow();
                }
                break;
            case R.id.btnFullScreen:
                enterFullScreen();
                clickFullModeButton = true;
                break;
            case R.id.noNetworkDeleteImage:
                hideNoNetworkInfo();
                break;
            case R.id.tvNoSDCardInfo:
                hideNoSDCardInfo();
                break;
            case R.id.ivConnectRetry:
                innerReconnectCamera();
                break;

            case R.id.btnFolder:
                goToAlbum(false);
                break;
        }
    }

    /**
     * Opens the album with the IS_VIDEO extra set from isVideo.
     */
    private void goToAlbum(boolean isVideo) {
        Intent intent = new Intent(this, AlbumActivity.class);
        intent.putExtra("IS_VIDEO", isVideo);
        startActivity(intent);
    }

    /**
     * Shows the single shared quality popup above the portrait quality label, creating it on first
     * use; a call while it is showing closes it instead, and its dismiss listener hides the mask.
     */
    private void showResulotionPopupWindow() {
        if (mResulotionPopWindow == null) {
            View contentView = View.inflate(this, R.layout.widget_resolution_select, null);
            mTvNormal = contentView.findViewById(R.id.tvNormal);
            mTvHigh = contentView.findViewById(R.id.tvHigh);
            mTvAuto = contentView.findViewById(R.id.tvAuto);
            mTvNormal.setOnClickListener(mResolutionOnClickListener);
            mTvHigh.setOnClickListener(mResolutionOnClickListener);
            mTvAuto.setOnClickListener(mResolutionOnClickListener);
            mResulotionPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mResulotionPopWindow.setOutsideTouchable(true);
            mResulotionPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    videoQualityMask.setVisibility(View.GONE);
                }
            });
        }
        // The mask is shown on every call; in the closing case the dismiss listener hides it again
        // at once.
        videoQualityMask.setVisibility(View.VISIBLE);
        if (mResulotionPopWindow.isShowing()) {
            mResulotionPopWindow.dismiss();
        } else {
            int[] location = new int[2];
            mRlVideoController.getLocationOnScreen(location);
            int[] tvVideolocation = new int[2];
            mTvVideoQuality.getLocationOnScreen(tvVideolocation);
            int x = tvVideolocation[0] - DensityUtil.dip2px(this, 3);
            // Three rows above the control bar: with a 40 px label and 18 dp = 54 px at density 3,
            // y is the bar's top minus (40 + 54) × 3 = 282 px.
            int y = location[1] -
                    (mTvVideoQuality.getHeight() + DensityUtil.dip2px(this, 18)) * 3;
            mResulotionPopWindow.showAtLocation(mTvVideoQuality, Gravity.NO_GRAVITY, x, y);
        }
    }

    /**
     * Full-screen variant of the same shared popup, placed just below the landscape quality label.
     */
    private void showResulotionPopupWindow2() {
        if (mResulotionPopWindow == null) {
            View contentView = View.inflate(this, R.layout.widget_resolution_select, null);
            mTvNormal = contentView.findViewById(R.id.tvNormal);
            mTvHigh = contentView.findViewById(R.id.tvHigh);
            mTvAuto = contentView.findViewById(R.id.tvAuto);
            mTvNormal.setOnClickListener(mResolutionOnClickListener);
            mTvHigh.setOnClickListener(mResolutionOnClickListener);
            mTvAuto.setOnClickListener(mResolutionOnClickListener);
            mResulotionPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mResulotionPopWindow.setOutsideTouchable(true);
            mResulotionPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    videoQualityMask.setVisibility(View.GONE);
                }
            });
        }
        videoQualityMask.setVisibility(View.VISIBLE);
        if (mResulotionPopWindow.isShowing()) {
            mResulotionPopWindow.dismiss();
        } else {
            int[] location = new int[2];
            mllPortraitInfo.getLocationOnScreen(location);
            int[] tvVideolocation = new int[2];
            mTvVideoQuality2.getLocationOnScreen(tvVideolocation);
            int x = tvVideolocation[0];
            int y = tvVideolocation[1] + mTvVideoQuality2.getHeight();
            mResulotionPopWindow.showAtLocation(mTvVideoQuality2, Gravity.NO_GRAVITY, x, y);
        }
    }

    /**
     * Updates both labels, reports the choice (LOW is not reported) and saves it in the device
     * record so the next start reuses it; it does not contact the camera.
     */
    private void setResolution(int type) {
        mCurrentResolution = type;
        switch (mCurrentResolution) {
            case RESOLUTION_AUTO:
                mTvVideoQuality.setText(R.string.resolution_auto);
                mTvVideoQuality2.setText(R.string.resolution_auto);
                StatisticHelper.onChangeQualityEvent(this, StatisticHelper.ChangeQualityEvent.AUTO);
                break;
            case RESOLUTION_HIGN:
                mTvVideoQuality.setText(R.string.resolution_high);
                mTvVideoQuality2.setText(R.string.resolution_high);
                StatisticHelper.onChangeQualityEvent(this, StatisticHelper.ChangeQualityEvent.HIGH);
                break;
            case RESOLUTION_NORMAL:
                mTvVideoQuality.setText(R.string.resolution_normal);
                mTvVideoQuality2.setText(R.string.resolution_normal);
                StatisticHelper.onChangeQualityEvent(this, StatisticHelper.ChangeQualityEvent.NORMAL);
                break;
            case RESOLUTION_LOW:
                mTvVideoQuality.setText(R.string.resolution_low);
                mTvVideoQuality2.setText(R.string.resolution_low);
                break;
        }
        mDeviceInfo.resolution = mCurrentResolution;
        DevicesManager.getInstance().updateDeviceInfo(mDeviceInfo);
    }

    private void setCameraResolution(final int type) {
        setCameraResolution(type, true);
    }

    /**
     * Sends the code to the camera and disables the controls, which the next
     * receiveVideoInfoChanged enables; the command's result is ignored. showProgress false, as
     * used around recording, keeps the buffering overlay hidden.
     */
    private void setCameraResolution(final int type, boolean showProgress) {
        if (mAntsCamera != null) {
            if (showProgress) {
                mCameraProgressBar.show();
            }
            disableButtons();
            mRlRetry.setVisibility(View.GONE);
            mAntsCamera.getCommandHelper().setResoution(type, new CameraCommandHelper.OnCommandResponse<Integer>() {
                @Override
                public void onResult(Integer obj) {

                }

                @Override
                public void onError(int errorCode) {

                }
            });
        }
    }

    /**
     * Ends history playback and switches to live with the same overlay as a seek; mIsLive is set
     * later from the new stream's liveFlag.
     */
    private void doGolive() {
        mCameraProgressBar.setText(CAMERA_BUFFING_STRING);
        mCameraProgressBar.show();
        disableButtons();
        mRlRetry.setVisibility(View.GONE);
        if (mAntsCamera != null) {
            mAntsCamera.stopRecordPlay();
            mAntsCamera.goLive();
        }
        StatisticHelper.onBackLiveEvent(this, mIsFullScreen);
    }

    /**
     * Releases the orientation lock, closes the talk popup and stops the camera's talk; with
     * bStartListening true sound is switched on afterwards, so releasing a talk button leaves
     * listening on.
     */
    private void stopSpeaking(boolean bStartListening) {
        mIsSpeaking = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        if (mSpeakPopupWindow != null) {
            mSpeakPopupWindow.dismiss();
        }
        if (mAntsCamera != null) {
            mAntsCamera.stopSpeaking();
        }
        if (bStartListening) {
            startListening();
        }
    }

    private void stopSpeaking() {
        stopSpeaking(true);
    }

    /**
     * Locks orientation to the current rotation, shows the talk popup (centred in full screen,
     * over the player's middle in portrait), starts talking and mutes listening.
     */
    private void startSpeaking() {
        mIsSpeaking = true;
        lockScreenOrientation();
        if (mSpeakPopupWindow == null) {
            mSpeakPopupWindow = initSpeakPopupWindow();
        }
        if (mIsFullScreen) {
            mSpeakPopupWindow.showAtLocation(mVideoPlayer, Gravity.CENTER, 0, 0);
        } else {
            int[] location = new int[2];
            mVideoPlayer.getLocationOnScreen(location);
            // 50 dp is subtracted from the player's middle: a 1080 px wide player at density 3
            // gives x = 540 − 150 = 390.
            int x = mVideoPlayer.getWidth() / 2 - DensityUtil.dip2px(this, 50);
            int y = location[1] + mVideoPlayer.getHeight() / 2 - DensityUtil.dip2px(this, 50);
            mSpeakPopupWindow.showAtLocation(mVideoPlayer, Gravity.NO_GRAVITY, x, y);
        }
        if (mAntsCamera != null) {
            mAntsCamera.startSpeaking();
            stopListening();
        }
    }

    /**
     * Maps the current display rotation to the matching fixed orientation; rotation 0 and any
     * other value give portrait.
     */
    public void lockScreenOrientation() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Surface.ROTATION_180:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Surface.ROTATION_270:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

    /**
     * Sets the flag, routes it to enableVoiceListener and swaps the sound icon in both layouts.
     */
    private void startListening() {
        mIsListening = true;
        enableVoiceListener(mIsListening);
        mBtnListen.setBackgroundResource(R.drawable.ic_voice_on);
        mBtnListen2.setBackgroundResource(R.drawable.ic_h_voice_on);
    }

    /**
     * Same as startListening in reverse; the camera's audio keeps running while recording.
     */
    private void stopListening() {
        mIsListening = false;
        enableVoiceListener(mIsListening);
        mBtnListen.setBackgroundResource(R.drawable.ic_voice_off);
        mBtnListen2.setBackgroundResource(R.drawable.ic_h_voice_off);
    }

    /**
     * With at least one frame received, asks the camera for HIGH (width 1280 px or more) or NORMAL
     * without an overlay and starts the recorder with that frame's size. The camera's audio is
     * switched on so the recorder receives audio frames.
     */
    private void startRecording() {
        String fileName = FileUtils.createMediaFilePath(this, ".mp4");
        if (mRecordHelper != null && mLastAVFrame != null) {
            if (mLastAVFrame.getVideoWidth() >= 1280) {
                setCameraResolution(RESOLUTION_HIGN, false);
            } else {
                setCameraResolution(RESOLUTION_NORMAL, false);
            }
            mRecordHelper.startRecord(fileName, mLastAVFrame.getVideoWidth(), mLastAVFrame.getVideoHeight(), 20);
            mStartRecordingTime = System.currentTimeMillis();
        }
        mIsRecording = true;
        mTvRecTime.setText(DateUtil.formatToMinuteSecond(0L));
        mBtnRecord.setBackgroundResource(R.drawable.ic_record_stop);
        mBtnRecord2.setBackgroundResource(R.drawable.ic_h_record_stop);
        mRecLayout.setVisibility(View.VISIBLE);
        StatisticHelper.onClick(this, StatisticHelper.ClickEvent.RECORD);
        mAntsCamera.startListening();
    }

    /**
     * Runs from the record button and also from onPause and onDestroy. It turns camera audio off
     * again unless the user is listening and resends the chosen resolution. For a real recording
     * it either deletes both files when no I-frame was captured, or merges them in MergeMp4Thread
     * and reports lost-frame statistics.
     */
    private void stopRecording() {
        if (!mIsListening) {
            mAntsCamera.stopListening();
        }
        setCameraResolution(mCurrentResolution, false);
        if (mRecordHelper != null && mIsRecording) {
            mRecordHelper.stopRecord();
            String strRecordFilePath = mRecordHelper.getRceordfilePath();
            String strAudioFilePath = mRecordHelper.getRecordAudioPath();
            if (!mRecordHelper.isIFrameReady()) {
                if (strRecordFilePath != null) {
                    File file = new File(strRecordFilePath);
                    file.delete();
                    File file1 = new File(strAudioFilePath);
                    file1.delete();
                }
                getHelper().showMessage(R.string.record_time_too_short);
            } else {
                showLoading();
                new MergeMp4Thread(strRecordFilePath, strAudioFilePath).start();
                // Lost frames per thousand: 5 lost with 995 kept gives 5 × 1000 / 1000 = 5.
                StatisticHelper.onRecordResultEvent(this, mRecordHelper.getLostFrameCount() * 1000 /
                        (mRecordHelper.getAllVideoFrameCount() + mRecordHelper.getLostFrameCount()));
                StatisticHelper.onRecordLengthEvent(this, mRecordHelper.getAllVideoFrameCount());
            }
        }
        mIsRecording = false;
        mBtnRecord.setBackgroundResource(R.drawable.ic_record_start);
        mBtnRecord2.setBackgroundResource(R.drawable.ic_h_record_start);
        mRecLayout.setVisibility(View.GONE);
    }

    /**
     * Grabs the current frame, saves it to DCIM through FileUtils, then has the file scanned and
     * shows the result popup with its file URL.
     */
    private void startSnapshot() {
        try {
            mVideoPlayer.snap(new PhotoView.PhotoSnapCallback() {
                @Override
                public void onSnap(Bitmap bitmap) {
                    FileUtils.saveImageToDCIM(bitmap, CameraPlayerActivity.this, new FileUtils.SaveComplete() {
                        @Override
                        public void onSaveCompleted(String strSavedPath) {
                            onSaveImageCompleted(strSavedPath);
                            showSaveMsgPopup("file://" + strSavedPath, false);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full screen: the popup sits 110 dp left of the snapshot or record button. Portrait: the
     * control bar is hidden and the popup shows 60 dp above the timeline, and its dismiss listener
     * brings the bar back. Snapshot buttons are disabled for 2 s, after which both result popups
     * close.
     */
    private void showSaveMsgPopup(String url, boolean isVideo) {
        int[] location = new int[2];
        if (mIsFullScreen) {
            mHorizontalSavePhotoPopup = initSavePhotoResultHorizontalPopupWindow(url, isVideo);
            if (isVideo) {
                mBtnRecord2.getLocationOnScreen(location);
            } else {
                mBtnSnapShot2.getLocationOnScreen(location);
            }
            mHorizontalSavePhotoPopup.showAtLocation(mRlPlayer, Gravity.NO_GRAVITY, location[0] - DensityUtil.dip2px(this, 110), location[1] + mBtnRecord2.getHeight() / 2 - DensityUtil.dip2px(this, 25));
        } else {
            mRlVideoController.setVisibility(View.GONE);
            mSavePhotoPopup = initSavePhotoResultPopupWindow(url, isVideo);
            mHorizontalVideoSeekBar.getLocationOnScreen(location);
            mSavePhotoPopup.showAtLocation(mHorizontalVideoSeekBar, Gravity.NO_GRAVITY, 0, location[1] - DensityUtil.dip2px(this, 60));
        }
        mBtnSnapShot.setEnabled(false);
        mBtnSnapShot2.setEnabled(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBtnSnapShot.setEnabled(true);
                mBtnSnapShot2.setEnabled(true);
                dismissPopupWindow();
            }
        }, 2000);
    }

    protected void onSaveImageCompleted(String strSavedPath) {
        scanFile(this, strSavedPath);
    }

    /**
     * On: clears and restarts the audio output and starts the camera's audio. Off: clears the
     * buffer but keeps the camera's audio running while recording needs it.
     */
    private void enableVoiceListener(boolean bEnable) {
        AntsLog.d(TAG, "enableVoiceListener:" + bEnable);
        mIsListening = bEnable;
        if (bEnable) {
            if (mAudioPlayer != null) {
                mAudioPlayer.clearBuffer();
                mAudioPlayer.startPlay();
            }
            mAntsCamera.startListening();
        } else {
            mAudioPlayer.clearBuffer();
            if (!mIsRecording) {
                mAntsCamera.stopListening();
            }
        }
    }


    /**
     * Talk popup from widget_speak_popup, created once by startSpeaking and reused.
     */
    private PopupWindow initSpeakPopupWindow() {
        View view = View.inflate(this, R.layout.widget_speak_popup, null);
        CustomPopupWindow speakPopupWindow = new CustomPopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return speakPopupWindow;
    }

    /**
     * Broadcasts a media-scanner request for the file so it is indexed for other apps.
     */
    private void scanFile(Context context, String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        context.sendBroadcast(scanIntent);
    }

    /**
     * Rebuilds the layout for the new orientation, closes the quality popup, re-arms the
     * orientation listener after 1 s, and reports whether a button caused the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        doConfigChanged(newConfig);
        if (mResulotionPopWindow != null && mResulotionPopWindow.isShowing()) {
            mResulotionPopWindow.dismiss();
        }
        orientationHandler.sendEmptyMessageDelayed(0, 1000);
        StatisticHelper.onCameraViewConfigChangedEvent(this, clickFullModeButton);
        clickFullModeButton = false;
    }

    private void doConfigChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setUpLandLandscapeLayout();
        } else {
            setupPortraitLayout();
        }
    }

    /**
     * Full-screen layout: hides the title bar and portrait controls, shows the overlay buttons and
     * title, sizes the video to 16:9 and centres it vertically, and docks a 60 dp timeline at the
     * bottom.
     */
    private void setUpLandLandscapeLayout() {
        mIsFullScreen = true;
        mHllButtonsWrap.setVisibility(View.VISIBLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mRlPlayer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        titleBar.setVisibility(View.GONE);
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels;
        // Width and height are swapped when the metrics still read portrait, so the larger value
        // is used as the width.
        if (screenHeight > screenWidth) {
            screenWidth = outMetrics.heightPixels;
            screenHeight = outMetrics.widthPixels;
        }
        // For 1920 × 1080 the height is 1080 and the margin 0; for 2340 × 1080 the height is 1316
        // and the margin (1080 − 1316) / 2 = −118.
        int height = 9 * screenWidth / 16;
        int topMargin = (screenHeight - height) / 2;
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height);
        frameParams.topMargin = topMargin;
        mVideoPlayer.setLayoutParams(frameParams);
        mVideoPlayer.layOutLandscape();

        mRlVideoController.setVisibility(View.GONE);
        mHorizontalTitleBar.setVisibility(View.VISIBLE);
        mllPortraitInfo.setVisibility(View.GONE);
        mHorizontalVideoSeekBar.setMode(1);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 60));
        params.addRule(RelativeLayout.ABOVE, R.id.rlPlayer);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mHorizontalVideoSeekBar.setLayoutParams(params);
        mRecLayout.setTranslationY(DensityUtil.dip2px(this, 40));
        // While the no-network banner shows, the timeline is pushed below the screen;
        // hideNoNetworkInfo moves it back.
        if (mNoNetworkRelative.getVisibility() == View.VISIBLE) {
            mHorizontalVideoSeekBar.setTranslationY(mHorizontalVideoSeekBar.getHeight());
        }
        hideCameraGuide();
    }

    /**
     * Portrait layout: restores the window, title bar and stored player height, lets the video
     * fill its container, and places a 70 dp timeline below the player with no offset.
     */
    private void setupPortraitLayout() {
        mIsFullScreen = false;
        mHllButtonsWrap.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mRlPlayer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mPlayerHeight));
        titleBar.setVisibility(View.VISIBLE);
        mVideoPlayer.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mVideoPlayer.layOutPortrait();
        mRlVideoController.setVisibility(View.VISIBLE);
        mHorizontalTitleBar.setVisibility(View.GONE);
        mllPortraitInfo.setVisibility(View.VISIBLE);
        mHorizontalVideoSeekBar.setVisibility(View.VISIBLE);
        mHorizontalVideoSeekBar.setTranslationY(0);
        mHorizontalVideoSeekBar.setMode(0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 70));
        params.addRule(RelativeLayout.BELOW, R.id.rlPlayer);
        mHorizontalVideoSeekBar.setLayoutParams(params);
        mRecLayout.setTranslationY(0);
    }

    /**
     * Forces landscape unless talking; the orientation listener later hands rotation back to the
     * sensor.
     */
    private void enterFullScreen() {
        if (!mIsSpeaking) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void quitFullScreen() {
        if (!mIsSpeaking) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * After a forced rotation, the listener returns to sensor rotation once the device turns more
     * than 30° away from its baseline angle, then disables itself. The difference wraps around the
     * circle: baseline 350 and reading 10 give 340, taken as 20, so nothing changes.
     */
    private final void startOrientationListener() {
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (startRotation == -2) {
                    startRotation = rotation;
                }
                int delta = Math.abs(startRotation - rotation);
                if (delta > 180) {
                    delta = 360 - delta;
                }
                if (delta > 30 && !mIsSpeaking) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    disable();
                }
            }
        };
    }

    /**
     * The popup is created once; its image, text and click targets are rebound on each call so
     * they match the current url and isVideo.
     */
    private PopupWindow initSavePhotoResultPopupWindow(String url, boolean isVideo) {
        if (mSavePhotoPopup == null) {
            View view = View.inflate(this, R.layout.photo_snap_popup, null);
            mSavePhotoPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mSavePhotoPopup.setFocusable(true);
            mSavePhotoPopup.setOutsideTouchable(true);
            mSavePhotoPopup.setBackgroundDrawable(new BitmapDrawable());
            mSavePhotoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mRlVideoController.setVisibility(View.VISIBLE);
                }
            });
        }
        View contentView = mSavePhotoPopup.getContentView();
        ImageView ivPhoto = (ImageView) contentView.findViewById(R.id.ivPhoto);

        ImageLoader.getInstance().displayImage(url, ivPhoto, mImageDisplayOptions);
        TextView tvSaveMsg = (TextView) contentView.findViewById(R.id.tvSaveMsg);
        if (isVideo) {
            tvSaveMsg.setText(R.string.save_video_msg);
        } else {
            tvSaveMsg.setText(R.string.save_photo_msg);
        }
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToAlbum(isVideo);
            }
        });
        contentView.findViewById(R.id.btnEnterAlbum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToAlbum(isVideo);
            }
        });
        return mSavePhotoPopup;
    }

    /**
     * Landscape result popup, created once; only the image and its click target are rebound on
     * each call.
     */
    private PopupWindow initSavePhotoResultHorizontalPopupWindow(String url, boolean isVideo) {
        if (mHorizontalSavePhotoPopup == null) {
            View view = View.inflate(this, R.layout.photo_snap_popup_h, null);
            mHorizontalSavePhotoPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mHorizontalSavePhotoPopup.setFocusable(true);
            mHorizontalSavePhotoPopup.setOutsideTouchable(true);
            mHorizontalSavePhotoPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        ImageView ivPhoto = (ImageView) mHorizontalSavePhotoPopup.getContentView().findViewById(R.id.ivPhoto);
        ImageLoader.getInstance().displayImage(url, ivPhoto, mImageDisplayOptions);
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToAlbum(isVideo);
            }
        });
        return mHorizontalSavePhotoPopup;
    }

    /**
     * In full screen, back rotates to portrait instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (mIsFullScreen) {
            quitFullScreen();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Truncates the factor to one decimal: 0.68 becomes 6 tenths, 0.6, which counts as zoomed out,
     * while 0.7 does not.
     */
    @Override
    public void onScale(float factor) {
        float roundedFactor = (float) ((int) (factor * 10) * 1.0 / 10);
        AntsLog.d(TAG, "onScale factor:" + roundedFactor);
        if (roundedFactor <= 0.65 && !hasScaled) {
            long duration = new Date().getTime() - pageStartDate.getTime();
            StatisticHelper.onScaleCameraEvent(this, (int) duration);
            hasScaled = true;
        }
    }

    private void showDebugInfo() {
        AntsCamera.SessionInfo sessionInfo = mAntsCamera.getSessionInfo();
        String info = "Mode:" + (int) sessionInfo.mode
                + "\nLocalNat:" + (int) sessionInfo.localNatType
                + "\nRemoteNat:" + (int) sessionInfo.remoteNatType
                + "\nRelay:" + (int) sessionInfo.relayType;
        if (sessionInfo.version != null) {
            info += "\nIOTCVersion:" + sessionInfo.version;
        }
        tvModeInfo.setText(info);
        String tfInfo = "tfstat:";
        if (mAntsCamera.getCameraInfo().deviceInfo != null) {
            tfInfo += (int) mAntsCamera.getCameraInfo().deviceInfo.tfstat;
        }
        tvSDCardInfo.setText(tfInfo);
        tvDecoder.setText(Build.MODEL + ":" + mVideoPlayer.isHardDecodPlaying());
        llDebugOverlayInfo.setVisibility(View.VISIBLE);
    }

    private void hideDebugInfo() {
        llDebugOverlayInfo.setVisibility(View.GONE);
    }

    @Override
    public void onZoomInOut(int mode) {
        StatisticHelper.onZoomInOutEvent(this, mode);
    }

    /**
     * Runs on the UI thread through mHandler and closes the loading view shown by stopRecording; a
     * successful file is scanned even when paused, but the popup or failure toast shows only while
     * resumed.
     */
    private void showRecordEnd(boolean isSuccess, String mp4File) {
        dismissLoading();
        if (isSuccess) {
            scanFile(this, mp4File);
            if (isResumed) {
                showSaveMsgPopup("video://" + mp4File, true);
            }
        } else {
            if (isResumed) {
                getHelper().showMessage(getResources().getString(R.string.camera_record_fail));
            }
        }
    }


    /**
     * Merges the recorded video file and the separate audio file into the MP4 off the UI thread,
     * and reports the result to mHandler with the MP4 path.
     */
    private class MergeMp4Thread extends Thread {
        private String mp4File;
        private String audioFile;

        public MergeMp4Thread(String mp4File, String audioFile) {
            this.mp4File = mp4File;
            this.audioFile = audioFile;
        }

        @Override
        public void run() {
            // Both outcomes are posted, so the loading view is always closed.
            boolean mergeResult = Mp4ParserUtil.mergeMP4AAC(mp4File, audioFile);
            if (mergeResult) {
                mHandler.sendMessage(mHandler.obtainMessage(RECORD_VIDEO_SUCCESS, mp4File));
            } else {
                mHandler.sendMessage(mHandler.obtainMessage(RECORD_VIDEO_FAIL, mp4File));
            }
        }
    }
}
