package com.dorvania.yicamera.activity.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.base.FloatingCameraWindow;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.region.P2pResolutionConfig;
import com.dorvania.yicamera.fragment.PlayerMessageFragment;
import com.dorvania.yicamera.permission.PermissionUtil;
import com.dorvania.yicamera.view.CameraHistorySeekBar;
import com.dorvania.yicamera.view.CameraProgressView;
import com.dorvania.yicamera.view.VerticalSeekBar;
import com.tutk.IOTC.AVFrame;
import com.xiaomi.fastvideo.DecodeOneVideoFrameCallback;
import com.xiaomi.fastvideo.HardDecodeExceptionCallback;
import com.dorvania.yicamera.bean.DeviceUpdateInfo;
import com.syvolin.camera.sdk.AntsAudioPlayer;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.yiplayer.ui.LightRestartHintDialogFragment;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;

import jni.AudioEngine;

/**
 * 普通摄像机播放界面
 */

public class CameraPlayerActivity extends BaseActivity implements SensorEventListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, CameraHistorySeekBar.HistorySeekBarListener, CameraHistorySeekBar.HistorySeekBarCallback,
        AntsCameraListener, AntsVideoPlayer3.OnDataRateChangedListener, AntsVideoPlayer3.OnMotionClickListener {
    /**
     * Playback speed multipliers: 1x, 4x and 8x. mSpeedMode is compared against these exact
     * values, so any new speed needs its own constant.
     */
    private static final int SPEED_1X = 1;
    private static final int SPEED_4X = 4;
    private static final int SPEED_8X = 8;
    /**
     * This final field has no initializer, so every constructor must assign it exactly once; the
     * same rule applies to LIVE_LONG_TIME, INVALID_TIME_DIFF and TAG.
     */
    private final int KbpsArraySize;

    /**
     * Camera connection states, numbered 0 to 7 in sequence. mCurrentAntsCameraState holds one of
     * these, so each value must stay distinct.
     */
    static private final int STATE_FIRST = 0;
    static private final int STATE_INIT = 1;
    static private final int STATE_STARTED = 2;
    static private final int STATE_CONNECTED = 3;
    static private final int STATE_PAUSED = 4;
    private static final int STATE_STOPPED = 5;
    static private final int STATE_ERROR = 6;
    static private final int STATE_CLOSE = 7;
    /**
     * A float, so thresholds below one frame per unit of time can be expressed.
     */
    static private final float MIN_FRAME_RATE = 0.5f;
    private static final int UPTATE_INTERVAL_TIME = 120;
    private static final int TIMER_INTERVAL = 5000;
    /**
     * The codes 10000 to 10010 are kept distinct from one another, so no two of them can be
     * mistaken for each other.
     */
    private static final int GET_VIDEO_MODE = 10003;
    private static final int FRAME_CHECK_PERIOD = 8;
    private static final int SHOW_VIDEO_POPUP_WINDOW = 10000;
    private static final int SHOW_IMAGE_POPUP_WINDOW = 10001;
    private static final int RECORD_VIDEO_FAILED = 10002;
    private static final int SET_VIDEO_MODE = 10004;
    private static final int SHOW_SUSPEND = 10010;

    /**
     * Resolution choices; RESOLUTION_AUTO is 0, the same value an int field holds before it is
     * ever assigned.
     */
    private static final int RESOLUTION_AUTO = 0;
    private static final int RESOLUTION_HIGH = 1;
    private static final int RESOLUTION_NORMAL = 2;
    private static final int RESOLUTION_LOW = 3;
    private final long LIVE_LONG_TIME;
    private final long INVALID_TIME_DIFF;


    private final String TAG;

    private String CAMERA_BUFFING_STRING;
    private String CAMERA_INITING_STRING;
    private String HISTORY_STRING;
    private String LIVE_STRING;

    protected AntsCamera mAntsCamera;
    private AntsAudioPlayer mAudioPlayer;
    protected AntsVideoPlayer3 mVideoPlayer;
    protected String uid;

    private int mCurrentAntsCameraState;
    private boolean mIsListening;
    private boolean mIsSpeaking;
    private boolean mIsReconnecting;

    protected boolean mIsOpenCamera;
    private boolean mIsPlaying;
    private boolean isAlreadyTip;
    protected boolean mIsLive;

    protected int mPlayerHeight;
    private long mStartRecordingTime;
    private int retryCount;

    private boolean mIsViewDragging;
    private boolean mIsVideoSeeking;
    private boolean mIsTalking;
    private int mSpeedMode;

    private int mUIResolution;
    protected boolean mIsHaveSD;
    private int mCameraCoveredRemovedCount;
    private boolean mCameraCoveredShown;
    private boolean mIsViewHidden;
    protected boolean isShowHistory;
    private int errorTotalSend;
    private DeviceUpdateInfo mDeviceUpdateInfo;
    private int mKbpsCount;

    /**
     * Doubles are used so that summed data rates keep their fractional parts; mKbpsSum divided by
     * mKbpsCount gives the running average.
     */
    private double mMB;
    private double mKbpsSum;

    Vibrator vibrator;
    private int speedThreshold;
    private boolean isDeviceUtc;
    boolean isPeak;
    boolean isReduceResolution;
    private boolean mIsInitResolution;

    private long conversationStartTime;
    private long conversationEndTime;
    private long startTimestamp;
    /**
     * volatile makes a write from one thread visible to readers on other threads without locking;
     * it does not make read-modify-write sequences atomic.
     */
    private volatile short codecId;
    private boolean isAudioPlayerMstarAecEnd;
    private boolean isCameraSpeakingEnd;
    private boolean isMstarAecStartVerity;
    private LightRestartHintDialogFragment lightRestartHintDialogFragment;
    private PermissionUtil mPermissionUtil;
    private String[] permissionArrayAudio;
    private String[] permissionArrayStorage;


    protected Handler mHandler;
    private Runnable sendUMengEventRunnable;


    private long decodeOneVideoFrameLast;
    private long decodeFrameRate;
    private long decodeOneFrameMilliseconds;
    private DecodeOneVideoFrameCallback mDecodeOneVideoFrameCallback;
    private HardDecodeExceptionCallback callback;
    private Runnable mTimerRunnable;
    private CameraCommandHelper.OnCommandResponse<String> commandResponse;
    protected boolean isShowSeekGuide;
    Runnable getCameraBatteryAndSignalTask;

    private boolean clickFullModeButton;

    private boolean isFromAlertVideoPlay;
    private boolean isResumed;
    private boolean isEventSend;
    private boolean isFireWareSupportPGC;
    private boolean isReverse;
    private boolean isSupportLightSwitch;
    private boolean mIsSupportCloud;
    private boolean shouldUseLightStatus;

    private boolean isShowDialog;
    private Intent feedbackIntent;

    private int presetLightSwitch;
    protected long mInitSeekTime;
    private long mSeekTime;
    protected DeviceInfo mDeviceInfo;
    protected boolean mIsFullScreen;
    private int mNetworkCheckFrameCount;
    private AVFrame mNetworkCheckStartAVFrame;
    private boolean mIsNetworkCheck;
    /**
     * Boxed Float values; adding or removing at either end of a LinkedList takes constant time.
     */
    private LinkedList<Float> mNetworkCheckFrameRates;
    private boolean mNetworkBadStateHasShown;

    private boolean isToastPerformanceNotEnoughOneTime;
    private boolean hasScaled;

    private boolean mLastIsFinger;

    private Bundle mScreenWindow;
    private Runnable mScreenWindowChangedRunnable;

    private int lightSwitch;

    private int count;

    private ArrayList<CameraHistorySeekBar.Event> mSeekBarEvents;
    private Runnable getEventRunnable;

    private long mProgressChangedTime;
    private Runnable mSeekRunnable;
    private long lastProgressChangeTime;
    private Runnable warnRunnable;
    private View.OnClickListener mSpeedOnClickListener;
    private View.OnClickListener mLightOnClickListener;
    private View.OnClickListener mResolutionOnClickListener;
    private View.OnTouchListener mSpeakTouchListener;


    private long loadingStartMilliSeconds;

    private int isUiAutoReconnected;
    private long videoStartMilliSeconds;
    private int isVideoUiAutoReconnected;

    private Timer mTimer;

    private long lastUpdateTime;
    private float lastX;
    private float lastY;
    private float lastZ;

    private TextView tvTitleHalf;

    private ImageButton mBtnListen;
    protected ImageButton mBtnListen2;
    protected ImageButton mBtnListen3;
    private ImageButton mBtnSpeak;
    private ImageButton mBtnSpeak2;
    private ImageButton mBtnFullScreen;
    private ImageButton mBtnQuitFullScreen;
    private ImageButton mBtnTalk2;
    private ImageButton mBtnGoLive;
    private ImageButton mBtnGoLive2;

    protected RelativeLayout mSeekBarLayout;
    private TextView mTvProgressTime2;
    private ImageButton mBtnTalk;
    protected View mHllButtonsWrap;
    private ImageButton mBtnRecord;
    private ImageButton mBtnRecord2;
    private TextView mTvRecTime;
    protected ImageView ivTimelapsing;
    private View mRecLayout;
    private ImageButton mBtnSnapShot;
    private ImageButton mBtnSnapShot2;

    private ImageView mIvSignal;
    private ImageView mIvBattery;
    private ImageView mIvPlug;
    private View mIvRecordPoint;
    private RelativeLayout mRlRetry;
    private ImageView mIvAlarmRing;
    private TextView mTvLightAuto;
    private TextView mTvLightOn;
    private TextView mTvLightOff;
    private View mTvNormalVertical;
    private View mTvHighVertical;
    private View mTvAutoVertical;
    protected TextView mTvKbps2;
    private TextView mTvSpeedPortrait;
    private TextView mTvSpeedLandscape;
    private TextView mRlResolutionLandscape;
    private TextView mRlResolutionPortrait;
    private TextView mTvConnectError;
    private View mTvNoSDCardInfo;
    private View mHorizontalTitleBar;
    private TextView mTvHorizontalTitle;
    private TextView mTvKbps;
    private View mllPortraitInfo;
    private RelativeLayout verticalTitle;
    private TextView mTvIsRecordingPrompt;
    private PopupWindow mLightPopWindow;
    private PopupWindow mSavePhotoPopup;
    private View mGuideView;
    private PopupWindow mSpeakPopupWindow;
    protected RelativeLayout mRlPlayer;
    private AudioEngine mAudioProcess;
    private PopupWindow mResolutionPopWindow;
    private CameraHistorySeekBar mHorizontalVideoSeekBar;
    private PopupWindow mHorizontalSavePhotoPopup;
    private PopupWindow mSpeedPopWindow;


    private View mTvSpeed1x;
    private View mTvSpeed4x;
    private View mTvSpeed8x;

    private ImageButton ivE911;
    private View llButtonsWrap;
    private TextView tvLiveLongTime;
    private View llSeekTip;
    private TextView tvSeek;
    private ImageView ivSeekLeft;
    private ImageView ivSeekRight;
    private boolean isPower;
    private TextView tvFlowTip;
    private int mNetworkStateType;
    private TextView tvDebugInfo;
    private View llDebugOverlayInfo;
    private RelativeLayout rlCameraProgressLayout;

    private AVFrame mLastProgressAvFrame;
    private CameraProgressView mCameraProgressBar;
    private VerticalSeekBar scaleSeekBar;
    private PlayerMessageFragment messageFragment;
    protected AVFrame mLastAVFrame;

    private LinearLayout llFlowTip;
    private LinearLayout llLiveLongTime;
    private ImageView ivCloseFlowTip;
    private ImageView ivCloseLiveTimeTip;
    private ImageView ivCloseLowBatteryTip;
    private TextView tvTimeHalf;
    private ImageView ivMenuHalf;
    private ImageView ivCameraCloud;
    private ImageView ivLight;
    private ImageView ivWindowLight;
    private View ivZoomIn;
    private View ivZoomOut;
    private ImageView imageSuspend;
    private TextView flowText;
    private TextView flowMonitor;
    private RelativeLayout flowRelative;
    private TextView simExpired;
    private View networkLayout;
    private View networkMonitorLayout;
    private ProgressBar flowProgress;
    private boolean showLiveLongTimeTip;
    private Runnable mLiveLongTipRun;

    private AntsVideoPlayer3 suspendVideoPlayer;
    private long pageStartTime;
    private long startWatchTime;
    private LinearLayout llLowBatteryTip;
    private TextView tvTalking;
    /**
     * Held in a field so the same instance that was registered can later be unregistered.
     */
    private ScreenOffReceiver screenBroadcastReceiver;
    private ImageView iv_rotate_player;
    private P2pResolutionConfig mP2pResolutionJson;

    /**
     * Receiver for screen-off broadcasts. It acts only while the floating camera window is on
     * screen; otherwise the broadcast is ignored.
     */
    private class ScreenOffReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is kept in a field, so it holds the last action received until the next
            // broadcast replaces it.
            action = intent.getAction();
            // Calling equals on the constant means a null action simply fails the test instead of
            // throwing, and any other action is ignored.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (FloatingCameraWindow.isShowing()) {
                    // Listening is stopped before the floating window is dismissed, so audio does
                    // not keep playing once the window is gone.
                    stopListening();
                    // The application context is passed rather than the activity, so dismissing
                    // does not depend on this activity instance.
                    FloatingCameraWindow.dismiss(getApplicationContext());
                }
            }
        }
    }

}
