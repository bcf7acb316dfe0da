/*
 * Shows one camera's live or recorded video and lets the user listen, hold to speak, capture,
 * record, change resolution and seek through history. onCreate resolves the device and gets a
 * shared camera object from AntsCameraManage, then registers this fragment as its callback, so
 * connection progress, errors, and video and audio frames all arrive here. Incoming frames drive
 * the player, the progress label, the portrait and landscape history seek bars, and the recorder
 * while recording. A byte counter, useCount, is advanced on each play, seek or resolution request
 * and compared with each frame's useCount to spot the first frame of a new stream. The lifecycle
 * callbacks set the order: onCreate prepares the camera, onActivityCreated may start play,
 * onResume reconnects or resumes, onPause saves a snapshot and pauses, and onDestroy releases
 * everything.
 */
package com.dorvania.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import androidx.fragment.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.AntsApplication;
import com.syvolin.base.ui.BaseFragment;
import com.dorvania.base.Constants;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.syvolin.camera.sdk.AntsAudioPlayer;
import com.syvolin.camera.sdk.AntsCamera;
import com.dorvania.camera.sdk.AntsCameraCallback;
import com.dorvania.camera.sdk.AntsCameraGetDataHelper;
import com.dorvania.camera.sdk.AntsCameraGetDataHelper.DoGetCameraVersionCallback;
import com.dorvania.camera.sdk.AntsCameraGetDataHelper.GetDeviceInfoCallback;
import com.dorvania.camera.sdk.AntsCameraGetDataHelper.getResoutionCallback;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.dorvania.camera.sdk.AntsVideoPlayer;
import com.dorvania.camera.sdk.AntsVideoPlayer.OnDataRateChangedListener;
import com.dorvania.camera.sdk.AntsVideoPlayer.OnScaleChangeListener;
import com.dorvania.camera.sdk.VideoInfo;
import com.syvolin.camera.sdk.YUVData;
import com.dorvania.check.CheckNetCtrl;
import com.dorvania.check.InternetCheckResponse;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.HttpClient;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.activity.album.PhotoViewerActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraUpgradeActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.util.CameraUtil;
import com.dorvania.otto.message.DeviceImageUpdateMessage;
import com.syvolin.base.ui.ActivityHelper;
import com.dorvania.yicamera.util.AntsUtil;
import com.dorvania.util.CommonFunc;
import com.dorvania.yicamera.util.DateUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.util.FileUtils;
import com.dorvania.util.RecordHelper;
import com.dorvania.util.StatisticHelper;
import com.dorvania.version.DeviceVersionCtrl;
import com.dorvania.videorecord.VideoRecordCtrl;
import com.dorvania.videorecord.VideoRecordCtrl.IVideoRecordCallback;
import com.dorvania.widget.CameraHistorySeekBar;
import com.dorvania.widget.CameraHistorySeekBar.Event;
import com.dorvania.widget.CameraHistorySeekBar.OnProgressChangeListener;
import com.dorvania.widget.CameraMyProgressBar;
import com.dorvania.widget.CustomLinearLayout;
import com.dorvania.widget.MyProgressBar;
import com.dorvania.winexperience.WinExperienceIndexManager;
import com.dorvania.yicamera.R;
import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syvolin.log.AntsLog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.EventInfo;

import eu.inmite.android.lib.dialogs.CustomDialogCallback;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import glnk.client.GlnkClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

/**
 * Acts as the click handler for its own controls, as the camera callback, as the player's
 * data-rate and zoom listener, and as the progress listener of both history seek bars.
 */
public class CameraViewFragment extends BaseFragment implements OnClickListener, AntsCameraCallback,
        OnDataRateChangedListener, OnScaleChangeListener, OnProgressChangeListener {
    private static final String TAG = "CameraViewFragment";

    /**
     * Values of mCurrentAntsCameraState. INIT and STOPED lead innerStartOrResumeCameraPlay to a
     * full start, and PAUSED leads to a resume. ERROR makes later error callbacks return early.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_STARTED = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_STOPED = 3;
    private static final int STATE_ERROR = 4;

    /**
     * These codes are passed as they are to AntsCameraGetDataHelper.setResoution, and
     * setResolution maps them to the quality label.
     */
    private static final int RESOLUTION_AUTO = 0; // 自动（手机）
    private static final int RESOLUTION_HIGN = 1; // 高分辨率（手机）
    private static final int RESOLUTION_NORMAL = 2; // 标清
    private static final int RESOLUTION_LOW = 3; // 流畅

    private static final int ERROR_NO_READY = 101;

    private DeviceInfo mDevice;
    private RelativeLayout rlMonitorLayout;
    private AntsVideoPlayer mAntsVideoPlayer;
    private ImageView ivRecord;
    private ImageView ivVoice;
    private ImageView ivMask;
    private ImageView ivSpeak;
    private ImageView ivSpeak2;
    private RelativeLayout rlVideoController;
    private ImageView ivPlayPauseButton;
    private ImageView ivFullOrNormalScreen;
    private TextView tvVideoQuality;
    private FrameLayout flMonitorController;
    private RelativeLayout rlRetry;
    private TextView tvConnectError;
    private TextView tvScale;
    private View mRecLayout;
    private LinearLayout mVideoProgressView;
    private LinearLayout mHorizontalProgressView;
    private CameraHistorySeekBar mHorizontalVideoSeekBar;
    private CameraHistorySeekBar mVideoSeekBar;
    private TextView tvLiveVideo;
    private View mllNoVideo;
    private View mllRightToolbar;
    private LinearLayout llTimeline;
    private CustomLinearLayout cllManageWrap;
    private TextView tvProgressTime;
    private CameraMyProgressBar mCameraLoadingProgress;
    private TextView tvKbps;
    private TextView tvFirmwareVersion;
    private OrientationEventListener mOrientationListener;
    private int startRotation;

    /**
     * Comes from AntsCameraManage for this device, so other code can hold the same instance.
     * release() sets it to null, and callbacks that check for null then do nothing.
     */
    private AntsCamera mAntsCamera;
    private AntsAudioPlayer mAntsAudioPlayer;

    private ActivityHelper mHelper;

    /**
     * Set when a connection change arrives while the fragment is not resumed. onResume then
     * restarts the camera and clears the flag.
     */
    private boolean mConnectionStateChanged;

    /**
     * Set to false when the device info reports liveFlag 1. Listening, speaking, capture, full
     * screen, resolution changes and restarts are all refused while it is false.
     */
    private boolean mIsLiveOn = true;

    private SharedPreferences preference;
    private int mPos;
    private boolean mShouldStartAtCreate;

    private boolean mIsListening = false;
    private boolean mIsPlaying = false;
    private boolean mIsViewControllerShowing = false;

    /**
     * Shared by the four options in the resolution popup. It first refreshes the device's internet
     * mode, then sets the label and mCurrentResolution through setResolution and sends the request
     * through setCameraResolution.
     */
    private OnClickListener mResolutionOnClickListener = new OnClickListener() {

        public void onClick(View v) {
            // A negative mode means the camera has reported none, so the device keeps the internet
            // mode it already has.
            int nSInfoMode = mAntsCamera.getSInfoMode();
            if (nSInfoMode >= 0) {
                // refresh the device's internet mode from the mode the camera reports
                mDevice.internetMode = InternetCheckResponse.RESPONSE_RESULT_MODE.fromInfoRespData(1, nSInfoMode);
            }
            switch (v.getId()) {
                case R.id.tvAuto:
                    setResolution(RESOLUTION_AUTO);
                    setCameraResolution(RESOLUTION_AUTO);
                    break;

                case R.id.tvHigh:
                    setResolution(RESOLUTION_HIGN);
                    setCameraResolution(RESOLUTION_HIGN);
                    break;

                case R.id.tvNormal:
                    setResolution(RESOLUTION_NORMAL);
                    setCameraResolution(RESOLUTION_NORMAL);
                    break;

                case R.id.tvLow:
                    setResolution(RESOLUTION_LOW);
                    setCameraResolution(RESOLUTION_LOW);
                    break;
            }
            // The popup is dismissed after every click, even one whose id matches no case.
            mResulotionPopWindow.dismiss();
        }
    };

    private boolean mIsSpeaking = false;
    private boolean mIsFullScreen = false;
    private boolean mIsHighQuality = true;
    private boolean mIsViewDraging = false;
    private PopupWindow mSpeakPopupWindow;
    private PopupWindow mResulotionPopWindow;
    private View mTvNormal;
    private View mTvHigh;
    private View mTvAuto;
    private View mTvLow;

    /**
     * Starts at INIT, so the first innerStartOrResumeCameraPlay does a full start and not a
     * resume.
     */
    private int mCurrentAntsCameraState = STATE_INIT;

    private DisplayMetrics outMetrics = new DisplayMetrics();
    private Handler mHandler = new Handler();
    /**
     * Posted with a delay to hide the controls. showController, hideController and release remove
     * it, so a pending hide never runs after any of them.
     */
    private Runnable mHideController = new Runnable() {
        @Override
        public void run() {
            hideController();
        }
    };
    private View mGuideView;
    private RecordHelper mRecordHelper;

    private int mCurrentResolution;

    private boolean mIsVideoShowing = false;
    private boolean mIsCurrentShowing = false;
    /**
     * mLastAVFrame is the most recent video frame. When it is null, the next frame counts as the
     * first of a new stream, which is why restartCamera clears it. mLastProgressAvFrame is the
     * frame at which the seek bars were last moved, and null forces the next frame to move them.
     */
    private AVFrame mLastAVFrame, mLastProgressAvFrame;
    private boolean mNeedShowCameraGuideTips;

    private String CAMERA_BUFFING_STRING;
    private String CAMERA_INITING_STRING;

    /**
     * Request counter kept as a byte, so it wraps from 127 to -128 under Java's byte overflow. It
     * is saved in the instance state and restored with it.
     */
    private byte useCount;

    /**
     * Whether playback is live (true) or history (false). doGoLiveOrSeek uses it to choose between
     * the two, and doSeek updates it.
     */
    private boolean mIsLive = true;
    private long mCurrentSeekTime;
    /**
     * Time in milliseconds of the last progress update. It holds either a frame's device time or
     * the phone clock plus the device offset, depending on which path wrote it last.
     */
    private long mProgressChangedTime = new Date().getTime();
    private final long INVALID_TIME_DIFF = 2592000000L;
    private boolean mIsFirstTimePlay = true;
    private boolean mIsPrepareSeek = false;
    private boolean mIsPrepareShowBufferMsg = false;

    private VideoRecordCtrl mVideoRecordCtrl = null;

    /**
     * Set at the start of release() so that error callbacks arriving during teardown are ignored.
     */
    private boolean mIsOnDestorying = false;
    private boolean mIsAlert = false;
    /**
     * Millisecond timestamp of the latest frame, or the alert time taken from the arguments.
     * doGoLiveOrSeek seeks to it in history mode.
     */
    private long mLastAVFrameTimeStamp;

    /**
     * The resolution inferred from the width of the incoming frames, which can differ from the one
     * the user asked for in mCurrentResolution.
     */
    private int showResulotion = RESOLUTION_NORMAL;
    private long mLastChangeTime;

    private String currentVersion = "";
    /**
     * Cleared when the device info reports tfstat 5. The firmware prompt reads it.
     */
    private boolean isHaveSD = true;

    /**
     * Short sound played on capture. It is null if MediaPlayer.create failed, and every use checks
     * for that.
     */
    private MediaPlayer alarmAudio;

    /**
     * Events can come back in several batches. count adds up the events across batches, and the
     * seek bars get the list only when count equals the reported total. Each event ends its length
     * in seconds after it starts: a start of 10:00:00 with length 30 ends at 10:00:30. An error
     * clears the marks. If the total is never reached, mIsInGetEvents stays true until
     * getEventRunnable resets it.
     */
    private AntsCameraGetDataHelper.GetEventsCallback getEventsCallback = new AntsCameraGetDataHelper.GetEventsCallback() {
        @Override
        public void onEvents(List<EventInfo> events, int total) {
            for (EventInfo eventInfo : events) {
                count++;
                Event event = new Event();
                event.startTime = eventInfo.sTimeDay.getTimeInMillis();
                event.endTime = event.startTime + eventInfo.length * 1000;
                mSeekBarEvents.add(event);
            }
            if (count == total) {
                mIsInGetEvents = false;
                setHistorySeekEvents(mSeekBarEvents);
            }
        }

        @Override
        public void onError(int code) {
            mIsInGetEvents = false;
            setHistorySeekEvents(null);
        }
    };
    /**
     * getEvents posts this runnable 3 minutes after each request. It clears the in-progress flag
     * and requests again, so the event list is refreshed every 3 minutes until release() removes
     * the runnable.
     */
    private Runnable getEventRunnable = new Runnable() {
        @Override
        public void run() {
            mIsInGetEvents = false;
            getEvents();
        }
    };
    /**
     * Keeps getEvents from starting a second request while one is pending. Restarts and errors
     * reset it.
     */
    private boolean mIsInGetEvents;
    private ArrayList<Event> mSeekBarEvents = new ArrayList<Event>();

    private long mLastProgressTime;

    private int jaldezoOffLineErrorCount;

    /**
     * Blocks repeated capture taps until the fragment resumes again, which happens after the photo
     * viewer opens. The early-return paths in onClick clear it themselves.
     */
    private boolean mIsInSavingImage;

    /**
     * Caps the connection-error statistics at 15 reports per fragment. Errors after that are still
     * handled, just not reported.
     */
    private int errorTotalSend = 15;
    private boolean isEventSend;
    /**
     * pageStartDate is used to measure the time until the first frame. isEventSend makes sure only
     * one outcome is reported among success, no connection within 15 s, and closing first.
     */
    private Date pageStartDate;
    private final int CountDownSecond = 15;
    private Runnable sendUMengEventRunnable;

    private ThreadHeart mThreadHeart = null;

    public CameraViewFragment() {
    }

    /**
     * Puts only "pos" and "start" in the arguments. onCreate also reads the optional keys "device"
     * and "alert_time", which callers can add to the bundle.
     */
    public static Fragment newInstance(int pos, boolean start) {
        CameraViewFragment fragment = new CameraViewFragment();
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        args.putBoolean("start", start);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so onEvent receives bus messages for the
        // whole life of the fragment.
        AntsApplication.bus.register(this);
        CheckNetCtrl.Release();
        WinExperienceIndexManager.stopAllCheckAndConnect();

        // For a new instance mDevice is still null at this point, so restoreState ignores the
        // bundle. The second call, after mDevice is set, is the one that applies it.
        restoreState(savedInstanceState);

        mHelper = getHelper();

        preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mNeedShowCameraGuideTips = preference.getBoolean("show_camera_guide_tips", true);
        mAntsAudioPlayer = new AntsAudioPlayer(null);

        // A quiet shutter sound at 0.2 volume on the music stream. create can return null, and the
        // setup is skipped in that case.
        alarmAudio = MediaPlayer.create(getActivity(), R.raw.kax);
        if (alarmAudio != null) {
            alarmAudio.setAudioStreamType(AudioManager.STREAM_MUSIC);
            alarmAudio.setVolume(0.2f, 0.2f);
        }

        mPos = getArguments().getInt("pos", 0);
        mDevice = (DeviceInfo) getArguments().getSerializable("device");
        mShouldStartAtCreate = getArguments().getBoolean("start");
        // -1 means the argument was not given. A real alert time makes playback start in history
        // at that moment, and mIsAlert keeps doGoLiveOrSeek from calling goLive first.
        long alertTime = getArguments().getLong("alert_time", -1);
        if (alertTime != -1) {
            mLastAVFrameTimeStamp = alertTime;
            mIsLive = false;
            mIsAlert = true;
        }

        // With no device in the arguments, the device is looked up by position in the shared list.
        // A position past the end of the list returns early, leaving mDevice and mAntsCamera null,
        // and the later methods check for that.
        if (mDevice == null) {
            if (mPos >= AntsApplication.myDeviceList.size()) {
                return;
            }
            mDevice = AntsApplication.myDeviceList.get(mPos);
        }

        StatisticHelper.onMediaEncryptedEvent(getActivity(), mDevice.isMediaEncrypted);

        restoreState(savedInstanceState);
        mLastChangeTime = new Date().getTime();
        // The firmware version is cleared so that getCameraFirmwareVersion fills it in again for
        // this session.
        mAntsCamera = AntsCameraManage.getAntsCamera(mDevice.toP2PDevice());
        mAntsCamera.setFirmwareVersion(null);
        mAntsCamera.setAntsCameraListener(this);
        // For camera type 1, any play already running on the shared instance is stopped before
        // this fragment starts its own.
        if (mAntsCamera.getCameraType() == 1)
            mAntsCamera.stopPlay();

        mRecordHelper = new RecordHelper();

        isEventSend = false;
        pageStartDate = new Date();
        // Reports "not connected" if neither success nor early close has been reported within
        // CountDownSecond seconds (15 × 1000 = 15000 ms). release() removes it.
        sendUMengEventRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isEventSend && mAntsCamera != null) {
                    StatisticHelper.onCameraViewEventV2(getActivity(), StatisticHelper.CameraViewEvent.ERROR_NOTCONNECT,
                            mAntsCamera.getCameraType() == 1);
                    isEventSend = true;
                }
            }
        };
        mHandler.postDelayed(sendUMengEventRunnable, CountDownSecond * 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without a parent. The ids looked up below must exist in
        // fragment_camera_view.
        View view = View.inflate(getActivity(), R.layout.fragment_camera_view, null);
        initStringRes();
        tvKbps = (TextView) view.findViewById(R.id.tvKbps);
        mAntsVideoPlayer = (AntsVideoPlayer) view.findViewById(R.id.videoPlayer);
        mAntsVideoPlayer.setOnClickListener(this);
        mAntsVideoPlayer.setOnScaleChangeListener(this);
        mAntsVideoPlayer.setOnDataRateChangedListener(this);
        // The screen metrics are captured once here and later used by doConfigChanged to size the
        // portrait video area.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        rlMonitorLayout = (RelativeLayout) view.findViewById(R.id.monitorLayout);
        // The loading overlay is attached to the monitor layout and hidden until a start or
        // reconnect shows it.
        mCameraLoadingProgress = new CameraMyProgressBar(getActivity(), rlMonitorLayout);
        mCameraLoadingProgress.dismiss();
        ivMask = (ImageView) view.findViewById(R.id.ivMask);

        mVideoProgressView = (LinearLayout) view.findViewById(R.id.progressView);
        mHorizontalProgressView = (LinearLayout) view.findViewById(R.id.horizontalProgressView);
        tvLiveVideo = (TextView) view.findViewById(R.id.tvLiveVideo);
        mRecLayout = view.findViewById(R.id.recLayout);
        mllNoVideo = view.findViewById(R.id.llNoVideo);
        mllRightToolbar = view.findViewById(R.id.llRightToolbar);
        ivVoice = (ImageView) view.findViewById(R.id.ivVoice);
        ivVoice.setOnClickListener(this);
        view.findViewById(R.id.ivFileManage).setOnClickListener(this);
        ivRecord = (ImageView) view.findViewById(R.id.ivRecord);
        ivRecord.setOnClickListener(this);
        // Needs ivRecord and mRecLayout to be set, which they are just above, because the recorder
        // callbacks change their state through setRecordButtonState.
        initVideoRecordCtrl();
        view.findViewById(R.id.ivCapture).setOnClickListener(this);
        view.findViewById(R.id.ivCapture2).setOnClickListener(this);
        ivSpeak = (ImageView) view.findViewById(R.id.ivSpeak);
        ivSpeak.setOnTouchListener(mSpeakTouchListener);
        ivSpeak2 = (ImageView) view.findViewById(R.id.ivSpeak2);
        ivSpeak2.setOnTouchListener(mSpeakTouchListener);
        rlRetry = (RelativeLayout) view.findViewById(R.id.rlRetry);
        tvConnectError = (TextView) view.findViewById(R.id.tvConnectError);
        view.findViewById(R.id.ivConnectRetry).setOnClickListener(this);
        // Speak buttons start enabled only if the camera is already connected. doStartPlay and
        // receiveSpeakEnableInfo update them later.
        if (mAntsCamera != null) {
            ivSpeak.setEnabled(mAntsCamera.isConnected());
            ivSpeak2.setEnabled(mAntsCamera.isConnected());
        } else {
            ivSpeak.setEnabled(false);
            ivSpeak2.setEnabled(false);
        }

        rlVideoController = (RelativeLayout) view.findViewById(R.id.rlVideoController);
        rlVideoController.setVisibility(View.VISIBLE);
        ivPlayPauseButton = (ImageView) view.findViewById(R.id.ivPlayPauseButton);
        ivFullOrNormalScreen = (ImageView) view.findViewById(R.id.ivFullorNormalScreen);
        tvVideoQuality = (TextView) view.findViewById(R.id.tvVideoQuality);

        flMonitorController = (FrameLayout) view.findViewById(R.id.flMonitorController);
        llTimeline = (LinearLayout) view.findViewById(R.id.llTimeLine);
        cllManageWrap = (CustomLinearLayout) view.findViewById(R.id.cllManageWrap);

        cllManageWrap.setOnTouchListener(mToolbarTouchListener);
        ivPlayPauseButton.setOnClickListener(this);
        ivFullOrNormalScreen.setOnClickListener(this);
        tvVideoQuality.setOnClickListener(this);
        flMonitorController.setOnClickListener(this);
        tvScale = (TextView) view.findViewById(R.id.tvScale);
        tvProgressTime = (TextView) view.findViewById(R.id.tvProgressTime);
        Configuration configuration = getResources().getConfiguration();
        // Applies the portrait or landscape layout for the current orientation when the view is
        // created. onConfigurationChanged repeats this on each rotation.
        doConfigChanged(configuration);

        tvFirmwareVersion = (TextView) view.findViewById(R.id.tvFirmwareVersion);
        // Shows the firmware version label only when the activity was opened with the "fromTest"
        // extra.
        boolean fromTest = getActivity().getIntent().getBooleanExtra("fromTest", false);
        if (fromTest) {
            tvFirmwareVersion.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private void initStringRes() {
        CAMERA_BUFFING_STRING = getString(R.string.camera_buffing);
        CAMERA_INITING_STRING = getString(R.string.camera_initing);
    }

    /**
     * VideoRecordCtrl decides when recording starts and stops and calls back into this fragment.
     * For the share flow, a progress bar is shown from the end of recording until the GIF is
     * saved, and then the photo viewer opens.
     */
    private void initVideoRecordCtrl() {
        final MyProgressBar progress = new MyProgressBar(getActivity());
        mVideoRecordCtrl = VideoRecordCtrl.get(getHelper(), new IVideoRecordCallback() {
            @Override
            public void onStartRecording() {
                startRecording();
            }

            @Override
            public void onStopRecording() {
                stopRecording();
            }

            @Override
            public void onStartRecordingForShare() {
                setRecordButtonState(true);
            }

            @Override
            public void onStopRecordingForShare() {
                setRecordButtonState(false);
                progress.show();
            }

            @Override
            public void onSavedGif(String strSavedPath) {
                progress.dismiss();
                onSaveImageCompleted(strSavedPath);
            }
        });
        // Passes on whether video is already showing, because the fragment may have been restored
        // with video showing.
        mVideoRecordCtrl.setVideoShowingState(mIsVideoShowing);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Everything here needs a device, so nothing is set up when onCreate returned early.
        if (mDevice != null) {
            loadLastSnap(mDevice);
            // Play can start before the seek bars exist. setHistorySeekProgress and the other seek
            // bar helpers check for null.
            if (mShouldStartAtCreate) {
                innerStartOrResumeCameraPlay();
                mIsCurrentShowing = true;
            }

            Calendar cal = new GregorianCalendar();

            // Seek bar 0 goes in the portrait progress area and seek bar 1 in the landscape area.
            // Both report to this fragment.
            mVideoSeekBar = new CameraHistorySeekBar(getActivity(), 0);
            mVideoSeekBar.setOnProgressChangeListener(this);
            mVideoProgressView.addView(mVideoSeekBar);

            mHorizontalVideoSeekBar = new CameraHistorySeekBar(getActivity(), 1);
            // Called after both bars exist, so both start at the current time.
            setHistorySeekProgress(cal.getTimeInMillis());
            mHorizontalVideoSeekBar.setOnProgressChangeListener(this);
            mHorizontalProgressView.addView(mHorizontalVideoSeekBar);

            // Only creates the orientation listener. orientationHandler enables it 2 s after a
            // configuration change.
            startListener();
        }
    }

    /**
     * Asks the server whether a newer firmware exists than the version the camera reports. The
     * result is handled only when the code is 20000, and any exception inside that handling is
     * caught and printed.
     */
    private void getNewestVersion(final String version) {
        final HttpClient httpClient = new HttpClient();
        httpClient.getDeviceNewestVersion(version, new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                int code = response.optInt("code");
                Log.i(TAG, "getNewestVersion-onSuccess:" + code);
                try {
                    if (code == 20000) {
                        boolean needUpdate = response.optBoolean("needUpdate");
                        boolean forceUpdate = response.optBoolean("forceUpdate");
                        final String strNewVersion = response.optString("version");
                        final String strMessage = response.optString("message");
                        // The server's boolean becomes 2 for a forced update and 0 otherwise, and
                        // the check at 589 reads that value.
                        int forceUpdateInt = forceUpdate ? 2 : 0;
                        String strUpdateUrl = response.optString("downloadPath");

                        if (needUpdate) {
                            // When an update exists, the download URL is saved, REPLACE_IVRIGHT is
                            // posted on the bus and the NEED_UPDATE flag is stored for this UID,
                            // whether or not a prompt follows.
                            DeviceVersionCtrl.saveUpdateUrl(mHelper, mAntsCamera.getUID(), strUpdateUrl);
                            AntsApplication.bus.post(Constants.REPLACE_IVRIGHT);
                            getHelper().saveConfig("NEED_UPDATE" + mDevice.UID, true);
                            // The key is this UID plus the new version, with a default of true, so
                            // each new version is prompted the first time it is seen and is set to
                            // false once shown.
                            boolean isShouldShow = getHelper().getConfig(mDevice.UID + strNewVersion, true);
                            // The day of the year on which the prompt was last shown, or -1 if it
                            // has never been shown for this UID.
                            int firstDay = getHelper().getConfig("UPDATE_FIRST_DAY" + mDevice.UID, -1);
                            Calendar c = Calendar.getInstance();
                            int now = c.get(Calendar.DAY_OF_YEAR);
                            // A prompt that was dismissed is shown again once more than 7 days
                            // have passed since it was first shown. DAY_OF_YEAR restarts each
                            // year, so a gap across New Year adds the length of the previous year.
                            if (firstDay != -1) {
                                int gap = now - firstDay;
                                // Example: the prompt was last shown on day 360 of a 365-day year
                                // and today is day 3. The gap is 3 − 360 = −357, plus 365 gives 8,
                                // which is more than 7, so the prompt shows again.
                                if (gap < 0) {
                                    Calendar prev = Calendar.getInstance();
                                    prev.add(Calendar.YEAR, -1);
                                    gap += prev.getActualMaximum(Calendar.DAY_OF_YEAR);
                                }
                                if (gap > 7) {
                                    isShouldShow = true;
                                }
                            }
                            boolean isForceUpdate = false;
                            // A forced update is always prompted, and the dialog is built without
                            // a cancel button.
                            if ((forceUpdateInt == 2) || ((forceUpdateInt == 1) && isHaveSD)) {
                                isShouldShow = true;
                                isForceUpdate = true;
                            }
                            if (isShouldShow) {
                                // Records today's day and marks this version as prompted, which
                                // starts the 7-day wait again.
                                int firstDate = c.get(Calendar.DAY_OF_YEAR);
                                getHelper().saveConfig("UPDATE_FIRST_DAY" + mDevice.UID, firstDate);
                                getHelper().saveConfig(mDevice.UID + strNewVersion, false);

                                final boolean tempFlag = isForceUpdate;
                                SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
                                        .setMessage(R.string.camera_update)
                                        .setPositiveButtonText(R.string.winexperience_shouldupdate_gotoupdate_immediately)
                                        .setCustomDialogListener(new CustomDialogCallback() {
                                            @Override
                                            public void onPositiveButtonClicked(int requestCode) {
                                                Intent intent = new Intent(getActivity(), CameraUpgradeActivity.class);
                                                Bundle b = new Bundle();
                                                b.putString("strNewVersion", strNewVersion);
                                                b.putString("strMessage", strMessage);
                                                b.putString("currentVersion", version);
                                                intent.putExtra("device", (Serializable) mDevice);
                                                intent.putExtra("uid", mDevice.UID);
                                                intent.putExtra("UPDATE_MESSAGE", b);
                                                startActivity(intent);
                                                // The current activity is closed once the upgrade
                                                // screen has been started.
                                                getActivity().finish();
                                            }

                                            @Override
                                            public void onNegativeButtonClicked(int requestCode) {
                                                // For a forced update, leaving the dialog any other
                                                // way also closes the activity.
                                                if (tempFlag) {
                                                    getActivity().finish();
                                                }
                                            }
                                        });
                                if (isForceUpdate) {
                                    // Playback is paused, and the dialog cannot be dismissed by
                                    // back or by touching outside it.
                                    mAntsCamera.pause(true);
                                    builder.setCancelable(false);
                                } else {
                                    builder.setNegativeButtonText(R.string.cancel);
                                }
                                builder.show();
                            }
                        } else {
                            getHelper().saveConfig("NEED_UPDATE" + mDevice.UID, false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Failed requests are ignored, so the stored update state stays as it was.
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
            }
        });
    }

    /**
     * Keeps the portrait and landscape bars at the same position. Either bar may still be null
     * before onActivityCreated.
     */
    private void setHistorySeekProgress(long progress) {
        if (mVideoSeekBar != null) {
            mVideoSeekBar.setProgress(progress);
        }

        if (mHorizontalVideoSeekBar != null) {
            mHorizontalVideoSeekBar.setProgress(progress);
        }
    }

    /**
     * Shows the guide overlay at most once across app runs, on the first frame, and stores the
     * preference straight away. Touching the overlay removes it and returns false, so the touch
     * still reaches the views below.
     */
    private void showCameraGuide() {
        if (mNeedShowCameraGuideTips) {
            mNeedShowCameraGuideTips = false;
            mGuideView = View.inflate(getActivity(), R.layout.camera_guide, null);
            mGuideView.setOnTouchListener(new OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    rlMonitorLayout.removeView(mGuideView);
                    return false;
                }
            });
            rlMonitorLayout.addView(mGuideView, RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            preference.edit().putBoolean("show_camera_guide_tips", false).apply();
        }
    }

    /**
     * Any exception thrown while starting the device-info request is caught and printed, so
     * restart paths carry on.
     */
    private void getCameraInfo() {
        try {
            getDeviceInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns local audio playback and camera listening on or off together and updates the voice
     * icon. It does not change mIsListening: callers keep that flag, so stopSpeak and doStartPlay
     * can restore the user's choice.
     */
    private void enableVoiceListener(final boolean bEnable) {
        int nRes = R.drawable.camera_voice_on;
        if (bEnable) {
            if (mAntsAudioPlayer != null) {
                // The buffer is cleared before playback starts so that audio left over from an
                // earlier session is not played.
                mAntsAudioPlayer.clearBuffer();
                mAntsAudioPlayer.startPlay();
            }
            mAntsCamera.startListening();
        } else {
            nRes = R.drawable.camera_voice_off;
            mAntsAudioPlayer.clearBuffer();
            if (mAntsCamera != null) {
                mAntsCamera.stopListening();
            }
        }
        ivVoice.setBackgroundResource(nRes);
    }

    /**
     * Stored under keys that restoreState reads back in onCreate and onViewStateRestored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IsVideoShowing", mIsVideoShowing);
        outState.putByte("usecount", useCount);
        outState.putBoolean("IsPlaying", mIsPlaying);
        outState.putBoolean("IsCurrentShowing", mIsCurrentShowing);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        restoreState(savedInstanceState);
    }

    /**
     * Does nothing without a saved bundle or a device. The recorder controller, if it already
     * exists, is told whether video is showing.
     */
    private void restoreState(Bundle savedInstanceState) {
        if ((null != savedInstanceState) && (null != mDevice)) {
            mIsVideoShowing = savedInstanceState.getBoolean("IsVideoShowing", false);
            if (mVideoRecordCtrl != null) {
                mVideoRecordCtrl.setVideoShowingState(mIsVideoShowing);
            }
            useCount = savedInstanceState.getByte("usecount");
            mIsPlaying = savedInstanceState.getBoolean("IsPlaying");
            mIsCurrentShowing = savedInstanceState.getBoolean("IsCurrentShowing");
        }
    }

    /**
     * Landscape hides the timeline and the toolbar wrapper and makes the window fullscreen, so the
     * player fills the screen.
     */
    @SuppressLint("NewApi")
    private void setUpLandLandscapeLayout() {
        // full screen when landscape
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        llTimeline.setVisibility(View.GONE);
        cllManageWrap.setVisibility(View.GONE);
        ivFullOrNormalScreen.setImageResource(R.drawable.btn_normal_screen);
        mIsFullScreen = true;
        mAntsVideoPlayer.layOutLandscape();
    }

    /**
     * Undoes the landscape setup: clears the fullscreen flag, shows the timeline and toolbar
     * again, and sets the player to its portrait layout.
     */
    @SuppressLint("NewApi")
    private void setupPortraitLayout() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        llTimeline.setVisibility(View.VISIBLE);
        cllManageWrap.setVisibility(View.VISIBLE);
        ivFullOrNormalScreen.setImageResource(R.drawable.btn_full_screen);
        mIsFullScreen = false;
        mAntsVideoPlayer.layOutPortrait();
    }

    /**
     * Places the controller bar and sizes the monitor area for the orientation, then applies the
     * matching full layout.
     */
    private void doConfigChanged(Configuration newConfig) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rlVideoController.getLayoutParams();
        int screenWidth = outMetrics.widthPixels;
        // Uses the shorter screen side, so the portrait height comes out the same whichever way
        // the metrics were taken.
        if (outMetrics.widthPixels > outMetrics.heightPixels) {
            screenWidth = outMetrics.heightPixels;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the controller bar is lifted 64 dp off the bottom and the monitor fills
            // the screen.
            params.bottomMargin = DensityUtil.dip2px(getActivity(), 64);
            params.gravity = Gravity.BOTTOM;
            rlVideoController.setLayoutParams(params);

            rlMonitorLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setUpLandLandscapeLayout();
        } else {
            params.gravity = Gravity.BOTTOM;
            params.bottomMargin = 0;
            rlVideoController.setLayoutParams(params);
            int rate = 9;
            // Integer division runs before the float scale. For a 1080 px side: 1080 × 9 / 16 =
            // 607, and 607 × 1.65 = 1001.55, which truncates to 1001 px.
            int height = (int) ((screenWidth * rate / 16) * 1.65f);
            rlMonitorLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
            setupPortraitLayout();
        }
    }

    /**
     * Along with the layout change, it resets the zoom label to 1.0x, hides the landscape seek bar
     * and the right toolbar, and closes the resolution popup. In landscape it then shows the
     * controller.
     */
    @Override
    @SuppressLint("NewApi")
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        doConfigChanged(newConfig);
        mHorizontalProgressView.setVisibility(View.GONE);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showController();
        } else {
            rlVideoController.setVisibility(View.VISIBLE);
        }
        mllRightToolbar.setVisibility(View.GONE);
        tvScale.setText("1.0x");
        if ((mResulotionPopWindow != null) && (mResulotionPopWindow.isShowing())) {
            mResulotionPopWindow.dismiss();
        }

        // After 2 s the orientation listener is enabled with a new starting angle. See
        // orientationHandler.
        orientationHandler.sendEmptyMessageDelayed(0, 2000);
    }

    private void showAllResolution() {
        mTvNormal.setVisibility(View.VISIBLE);
        mTvHigh.setVisibility(View.VISIBLE);
        mTvAuto.setVisibility(View.VISIBLE);
    }

    /**
     * The popup is built on first use and then reused, and each call toggles it. It is placed at
     * the quality label's x and three label heights above the controller's top: with the top at y
     * = 1500 and a 40 px label, y = 1380.
     */
    private void showResulotionPopupWindow() {
        if (mResulotionPopWindow == null) {

            View contentView = View.inflate(getActivity(), R.layout.widget_resolution_select, null);
            mTvNormal = contentView.findViewById(R.id.tvNormal);
            mTvHigh = contentView.findViewById(R.id.tvHigh);
            mTvAuto = contentView.findViewById(R.id.tvAuto);
            mTvLow = contentView.findViewById(R.id.tvLow);
            mTvNormal.setOnClickListener(mResolutionOnClickListener);
            mTvHigh.setOnClickListener(mResolutionOnClickListener);
            mTvAuto.setOnClickListener(mResolutionOnClickListener);
            mTvLow.setOnClickListener(mResolutionOnClickListener);

            mResulotionPopWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mResulotionPopWindow.setOutsideTouchable(true);
        }
        if (mResulotionPopWindow.isShowing()) {
            mResulotionPopWindow.dismiss();
        } else {
            int[] location = new int[2];
            rlVideoController.getLocationOnScreen(location);
            int[] tvVideolocation = new int[2];
            tvVideoQuality.getLocationOnScreen(tvVideolocation);
            int x = tvVideolocation[0];
            int y = location[1] - tvVideoQuality.getHeight() * 3;
            if ((mAntsVideoPlayer != null) && (mAntsVideoPlayer.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)) {
                y = location[1] - tvVideoQuality.getHeight() * 3;
            }
            mResulotionPopWindow.showAtLocation(tvVideoQuality, Gravity.NO_GRAVITY, x, y);
        }
    }

    /**
     * Stores the choice and sets the label. AUTO uses the normal label, and an unknown type is
     * still stored but leaves the label as it was.
     */
    private void setResolution(int type) {
        mCurrentResolution = type;
        switch (mCurrentResolution) {
            case RESOLUTION_AUTO:
                tvVideoQuality.setText(R.string.resolution_normal);
                break;

            case RESOLUTION_HIGN:
                tvVideoQuality.setText(R.string.resolution_high);
                break;

            case RESOLUTION_NORMAL:
                tvVideoQuality.setText(R.string.resolution_normal);
                break;

            case RESOLUTION_LOW:
                tvVideoQuality.setText(R.string.resolution_low);
                break;
        }
    }

    /**
     * Cancels any pending auto-hide first. The bar, the landscape seek bar and a 200 ms fade-in of
     * the right toolbar happen only in landscape, but the showing flag is set in every
     * orientation.
     */
    private void showController() {
        mHandler.removeCallbacks(mHideController);
        if ((mAntsVideoPlayer != null)
                && (mAntsVideoPlayer.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)) {
            rlVideoController.setVisibility(View.VISIBLE);
            mHorizontalProgressView.setVisibility(View.VISIBLE);
            mllRightToolbar.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInRight).withListener(new AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mllRightToolbar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            }).duration(200).playOn(mllRightToolbar);
        }
        mIsViewControllerShowing = true;
    }

    private void autoHideController() {
        if (mIsVideoShowing) {
            Date now = new Date();
            long currentTime = now.getTime();
            if ((currentTime - mProgressChangedTime) > 4000) {
                mHandler.postDelayed(mHideController, 5000);
            }
        }
    }

    /**
     * The controller bar is removed only in landscape. The landscape seek bar and the right
     * toolbar are hidden, and the resolution popup is closed, in every orientation.
     */
    private void hideController() {

        mHandler.removeCallbacks(mHideController);
        Techniques techniques = Techniques.FadeOutDown;
        if ((mAntsVideoPlayer != null) && (mAntsVideoPlayer.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)) {
            techniques = Techniques.FadeOutDown;
            rlVideoController.setVisibility(View.GONE);
        }
        mHorizontalProgressView.setVisibility(View.GONE);
        YoYo.with(Techniques.FadeOutRight).withListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mllRightToolbar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        }).duration(200).playOn(mllRightToolbar);

        if (mResulotionPopWindow != null) {
            mResulotionPopWindow.dismiss();
        }

        mIsViewControllerShowing = false;
    }

    /**
     * Requests portrait. The layout itself follows when onConfigurationChanged runs.
     */
    private void quitFullScreen() {
        ivFullOrNormalScreen.setImageResource(R.drawable.btn_full_screen);
        mIsFullScreen = false;
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Bus messages are matched by identity against the Constants objects, so only those exact
     * instances are handled.
     */
    @Subscribe
    public void onEvent(Object msg) {
        if (msg == Constants.QUIT_VIDEO_FULLSCREEN_MODE) {
            quitFullScreen();
        } else if (msg == Constants.CONNECTION_IS_CHANGED) {
            // Connection changes less than 3 s after the previous handled change or the last play
            // start are ignored. For example, a second change 2 s after the first does nothing.
            long now = new Date().getTime();
            if ((now - mLastChangeTime) > 3000) {
                Log.d("Camera", "CONNECTION_IS_CHANGED");
                if (isResumed()) {
                    restartCamera(0);
                } else {
                    // Not resumed: the restart is deferred to onResume through the flag.
                    mConnectionStateChanged = true;
                }
                mLastChangeTime = now;
            }

        } else if (msg == Constants.DEVICE_INFO_CHNAGED) {
            try {
                getDeviceInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (msg == Constants.REBOOT_CAMERA) {
            // A reboot of the camera closes the activity.
            getActivity().finish();
        }
    }

    /**
     * Does nothing while a request is pending. Otherwise it clears the previous events and the
     * batch counter, asks for events up to now, and sets the 3-minute refresh.
     */
    private void getEvents() {
        if (!mIsInGetEvents) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // time is 12 hours before
            // 12 * 60 = 720
            calendar.add(Calendar.MINUTE, -60 * 12);
            long startDate = calendar.getTimeInMillis();
            long endDate = System.currentTimeMillis();
            mSeekBarEvents.clear();
            count = 0;
            AntsCameraGetDataHelper.getEvents(mAntsCamera, startDate, endDate, getEventsCallback);
            mIsInGetEvents = true;
            mHandler.removeCallbacks(getEventRunnable);
            mHandler.postDelayed(getEventRunnable, 1000 * 60 * 3);
        }
    }

    private int count;

    protected void doSortEvents(ArrayList<Event> SeekBarEvents) {
        Collections.sort(SeekBarEvents, new Comparator<Event>() {

            @Override
            public int compare(Event lhs, Event rhs) {
                if (lhs == null) {
                    return -1;
                }
                if (rhs == null) {
                    return 1;
                }
                long time = lhs.startTime - rhs.startTime;
                return (int) time;
            }
        });
    }

    /**
     * A null list becomes an empty one, so both bars clear their marks.
     */
    protected void setHistorySeekEvents(ArrayList<Event> mSeekBarEvents2) {
        ArrayList<Event> events = (mSeekBarEvents2 != null) ? mSeekBarEvents2 : new ArrayList<Event>();
        if (mVideoSeekBar != null) {
            mVideoSeekBar.setEvents(events);
        }

        if (mHorizontalVideoSeekBar != null) {
            mHorizontalVideoSeekBar.setEvents(events);
        }
    }

    /**
     * Sent only while live is on and a camera exists. The loading overlay is shown and the retry
     * panel hidden because the stream restarts. The request gets a new useCount, so its first
     * frame is recognized in receiveVideoFrameData.
     */
    private void setCameraResolution(int type) {
        if (mIsLiveOn && (mAntsCamera != null)) {
            mCameraLoadingProgress.show();
            rlRetry.setVisibility(View.GONE);
            AntsCameraGetDataHelper.setResoution(mAntsCamera, type, ++useCount);
        }
    }

    private void getCameraResolution() {
        AntsCameraGetDataHelper.getResoution(mAntsCamera, new getResoutionCallback() {

            @Override
            public void onError(int errorCode) {
            }

            @Override
            public void onData(int type) {
                setResolution(type);
            }
        });
    }

    /**
     * Asks the camera for its device info and applies SD card and live state, then starts the
     * follow-up requests that need live video.
     */
    private void getDeviceInfo() {
        AntsCameraGetDataHelper.getDeviceInfo(mAntsCamera, new GetDeviceInfoCallback() {

            @Override
            public void onError(int errorCode) {
                // On error the loading overlay is dismissed, and the pending switch to the
                // buffering text is cancelled.
                if (mCameraLoadingProgress != null) {
                    mCameraLoadingProgress.dismiss();
                    mIsPrepareShowBufferMsg = false;
                }
            }

            @Override
            public void onData(AntsCameraGetDataHelper.DeviceInfo deviceInfo) {
                // tfstat 5 means no SD card, which the firmware prompt reads.
                if (deviceInfo.tfstat == 5) {
                    isHaveSD = false;
                }
                // liveFlag 1 turns live off: the no-video view is shown, seeking is disabled and
                // loading stops. Any other value turns live on, re-enables seeking, and fetches
                // the firmware version and the event list.
                if (deviceInfo.liveFlag == 1) {
                    mIsLiveOn = false;
                    mVideoRecordCtrl.setLiveOnState(mIsLiveOn);
                    mllNoVideo.setVisibility(View.VISIBLE);
                    setHistorySeekBarEnable(false);
                    if (mCameraLoadingProgress != null) {
                        mCameraLoadingProgress.dismiss();
                        mIsPrepareShowBufferMsg = false;
                    }
                } else {
                    mIsLiveOn = true;
                    mVideoRecordCtrl.setLiveOnState(mIsLiveOn);
                    mllNoVideo.setVisibility(View.GONE);
                    setHistorySeekBarEnable(true);
                    getCameraFirmwareVersion();
                    getEvents();
                }

                try {
                    // The SD card statistics are reported only once per camera UID, tracked with a
                    // saved flag. Failures are caught and printed.
                    if ((getHelper() != null) && (!getHelper().getConfig("SDCARD_STATE_CHECKED_" + mAntsCamera.getUID(), false)) && getActivity() != null) {
                        StatisticHelper.onCheckedSdcardState(getActivity(), deviceInfo.tfstat, deviceInfo.totalSize);
                        getHelper().saveConfig("SDCARD_STATE_CHECKED_" + mAntsCamera.getUID(), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void setHistorySeekBarEnable(boolean bEnable) {
        if (mVideoSeekBar != null) {
            mVideoSeekBar.setEnabled(bEnable);
        }

        if (mHorizontalVideoSeekBar != null) {
            mHorizontalVideoSeekBar.setEnabled(bEnable);
        }
    }

    /**
     * On success the version goes to the test label and the camera object, and then the update
     * check runs. A fragment that is no longer attached skips all of this.
     */
    private void getCameraFirmwareVersion() {
        AntsCameraGetDataHelper.doGetCameraVersion(mAntsCamera, new DoGetCameraVersionCallback() {

            @Override
            public void onError(int errorCode) {
            }

            @Override
            public void onResult(String version) {
                AntsLog.d("firmware", version);
                if (getActivity() != null) {
                    try {
                        tvFirmwareVersion.setText(getString(R.string.firmware_version) + version);
                        if (mAntsCamera != null) {
                            mAntsCamera.setFirmwareVersion(version);
                        }
                        getNewestVersion(version);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Reads the snapshot that SaveSnapshotInQuitThread saved last time, off the main thread, and
     * hands it to the player on the main thread. A missing, unreadable or rejected file gives
     * null.
     */
    private void loadLastSnap(final DeviceInfo deviceInfo) {
        new AsyncTask<Void, Void, YUVData>() {
            @Override
            protected YUVData doInBackground(Void... params) {

                String lastPath = deviceInfo.getLastDeviceSnapPath();
                ObjectInputStream ois = null;
                File file = new File(lastPath);
                if (file.exists()) {
                    try {
                        ois = openSnapshotStream(file);

                        YUVData data = (YUVData) ois.readObject();
                        ois.close();
                        return data;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (ois != null) {
                            try {
                                ois.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(YUVData yuvData) {
                mAntsVideoPlayer.addYUVData(yuvData);
            }
        }.execute();
    }

    /**
     * Creates a stream that resolves only the class names isSnapshotClass accepts. Any other class
     * throws InvalidClassException, which loadLastSnap catches, so the result is null.
     */
    private static ObjectInputStream openSnapshotStream(File file) throws IOException {
        return new ObjectInputStream(new FileInputStream(file)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!isSnapshotClass(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in snapshot file");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Accepts YUVData, primitive arrays written as two-character names such as "[B", String,
     * Number and the boxed primitives. For example, "[B" passes, while "[Ljava.lang.String;" is
     * longer and matches none of the names. Every class stored in a YUVData's fields must be in
     * this list, or reading fails.
     */
    private static boolean isSnapshotClass(String name) {
        if (name.equals(YUVData.class.getName())) {
            return true;
        }
        if (name.length() == 2 && name.charAt(0) == '[') {
            return "BCDFIJSZ".indexOf(name.charAt(1)) >= 0;
        }
        return name.equals("java.lang.String") || name.equals("java.lang.Number")
                || name.equals("java.lang.Integer") || name.equals("java.lang.Long")
                || name.equals("java.lang.Short") || name.equals("java.lang.Byte")
                || name.equals("java.lang.Float") || name.equals("java.lang.Double")
                || name.equals("java.lang.Boolean") || name.equals("java.lang.Character");
    }

    /**
     * Marks this page as the one showing, which onResume checks before resuming, then starts or
     * resumes play.
     */
    public void startOrResumeCameraPlay() {
        mIsCurrentShowing = true;
        innerStartOrResumeCameraPlay();
    }

    /**
     * Marks the page as not showing and pauses with the live-on flag. The PAUSED state makes the
     * next start a resume.
     */
    public void pauseCameraPlay() {
        mIsCurrentShowing = false;
        if (mAntsCamera != null) {
            mAntsCamera.pause(mIsLiveOn);
        }
        mCurrentAntsCameraState = STATE_PAUSED;
    }

    /**
     * Clears video-showing until a frame arrives, and stamps mLastChangeTime so connection changes
     * in the next 3 s are ignored. STARTED and ERROR states only update the flags.
     */
    private void innerStartOrResumeCameraPlay() {
        mIsVideoShowing = false;

        mVideoRecordCtrl.setVideoShowingState(mIsVideoShowing);
        mIsPlaying = true;
        mLastChangeTime = new Date().getTime();
        if (mCurrentAntsCameraState == STATE_INIT
                || mCurrentAntsCameraState == STATE_STOPED) {
            innerStartCamera();
        } else if (mCurrentAntsCameraState == STATE_PAUSED) {
            innerResumeCamera();
        }
    }

    private void innerResumeCamera() {
        // Needs mIsPlaying, so a page paused with the play button stays paused.
        if ((null != mAntsCamera) && mIsPlaying) {
            antsCameraResume();
            mCurrentAntsCameraState = STATE_STARTED;
        }
    }

    /**
     * Shows "buffering" if the camera is already connected, or "initializing" with the connection
     * percentage otherwise, then starts play on channel 0 and clears any deferred connection
     * change.
     */
    private void innerStartCamera() {
        if ((null != mAntsCamera) && mIsPlaying) {
            if (mAntsCamera.isConnected()) {
                mCameraLoadingProgress.setText(CAMERA_BUFFING_STRING);
            } else {
                mCameraLoadingProgress.setText(CAMERA_INITING_STRING + mAntsCamera.getConnectingProgress() + "%");
            }
            mCameraLoadingProgress.show();
            rlRetry.setVisibility(View.GONE);

            int nChannel = checkModeAndGetChannelIndex();
            // The listener is set again because another user of the shared camera may have
            // replaced it.
            mAntsCamera.setAntsCameraListener(this);
            mAntsCamera.startPlay(nChannel);
            mCurrentAntsCameraState = STATE_STARTED;
            mConnectionStateChanged = false;
        }
    }

    /**
     * Picks live or history playback first, then restores the audio state the user had. A speak
     * session still marked active is ended first, and that also restores the listening state.
     */
    private void doStartPlay() {

        doGoLiveOrSeek();
        if (mIsSpeaking) {
            stopSpeak();
        }

        if (mIsListening) {
            enableVoiceListener(true);
        }

        if (mIsSpeaking) {
            mAntsCamera.startSpeaking();
        }

        // Speak buttons follow the connection state at this moment.
        if (null != mAntsCamera) {
            ivSpeak.setEnabled(mAntsCamera.isConnected());
            ivSpeak2.setEnabled(mAntsCamera.isConnected());
        } else {
            ivSpeak.setEnabled(false);
            ivSpeak2.setEnabled(false);
        }
    }

    private int checkModeAndGetChannelIndex() {
        return 0;
    }

    /**
     * Disconnects and sets STOPED, so the next start is a full start.
     */
    private void innerStopCameraPlay() {
        if (mAntsCamera != null) {
            mAntsCamera.disconnect();
        }
        mCurrentAntsCameraState = STATE_STOPED;
    }

    public void showVideoPlayer() {
        if (mAntsVideoPlayer != null) {
            mAntsVideoPlayer.showSurfaceView();
        }
    }

    public void hideVideoPlayer() {
        if (mAntsVideoPlayer != null) {
            mAntsVideoPlayer.hideSurfaceView();
        }
    }

    public void updateDeviceInfo(DeviceInfo info) {
        mDevice = info;
    }

    /**
     * Reports "closed before result" only if no other outcome was reported. After release, it
     * posts the device on the bus so subscribers can refresh what they show for it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if ((!isEventSend) && (null != mAntsCamera)) {
            StatisticHelper.onCameraViewEventV2(getActivity(), StatisticHelper.CameraViewEvent.BAD_CLOSEWINDOE,
                    mAntsCamera.getCameraType() == 1);
            isEventSend = true;

        }
        release();
        AntsApplication.bus.post(new DeviceImageUpdateMessage(mDevice));
        AntsApplication.bus.unregister(this);
    }

    /**
     * Stops play only when removing this listener returns true. The camera reference is then
     * dropped, and the audio player and pending runnables are released too.
     */
    private void release() {
        mIsOnDestorying = true;
        if (mAntsCamera != null) {
            if (mAntsCamera.removeAntsCameraListener(this))
                mAntsCamera.stopPlay();
            mAntsCamera = null;
        }

        if (mAntsAudioPlayer != null) {
            mAntsAudioPlayer.release();
            mAntsAudioPlayer = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacks(getEventRunnable);
            mHandler.removeCallbacks(mHideController);
            mHandler.removeCallbacks(sendUMengEventRunnable);
        }
        orientationHandler.removeMessages(0);
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }

    /**
     * The player is released together with the view. onCreateView creates a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAntsVideoPlayer != null) {
            mAntsVideoPlayer.release();
        }
    }

    /**
     * Started in onPause. Saves a copy of the last decoded frame as <external
     * storage>/.ants/home/device_last_snapshot/<UID>.data, which loadLastSnap reads later. An
     * Error such as running out of memory while copying is caught and shown as a toast.
     */
    private class SaveSnapshotInQuitThread extends Thread {

        @Override
        public void run() {
            if (mHelper.isSDCardValid() && (null != mDevice)) {
                File dir = new File(Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/.ants/home/device_last_snapshot/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                if (mAntsVideoPlayer.getLastYUVData() != null) {
                    try {
                        String fileName = dir.getAbsoluteFile()
                                + "/" + mDevice.UID + ".data";
                        YUVData yuv = mAntsVideoPlayer.getLastYUVData().clone();
                        if (yuv != null) {
                            saveYUV(fileName, yuv);
                        }
                    } catch (Error e) {
                        CommonFunc.checkAndShowOOMToast(getActivity(), e);
                    }
                }
            }
        }
    }

    private boolean saveYUV(String fileName, YUVData yuv) {
        ObjectOutputStream fOut = null;

        try {
            File file = new File(fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            fOut = new ObjectOutputStream(new FileOutputStream(file));
            fOut.writeObject(yuv);
            fOut.flush();
            fOut.close();

            ImageLoader.getInstance()
                    .getMemoryCache()
                    .remove("yuv://" + mDevice.getLastDeviceSnapPath());

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the capture guard, so capture works again after returning from the photo viewer.
        mIsInSavingImage = false;
        mIsFirstTimePlay = false;
        if (null != mAntsCamera) {
            mAntsCamera.setAntsCameraListener(this);
            // Loading is shown unless the retry panel is already up.
            if (rlRetry.getVisibility() != View.VISIBLE) {
                mCameraLoadingProgress.show();
            }
            // A connection change that arrived while paused is handled now. restartCamera waits 1
            // s before starting again.
            if (mConnectionStateChanged) {
                mCameraLoadingProgress.setText(CAMERA_INITING_STRING + "50%");
                mCameraLoadingProgress.show();
                rlRetry.setVisibility(View.GONE);
                mConnectionStateChanged = false;
                if (mAntsCamera != null) {
                    restartCamera(0);
                }

                mIsVideoShowing = false;
                mVideoRecordCtrl.setVideoShowingState(mIsVideoShowing);
            }

            // Any state other than INIT or STOPED reconnects, refreshes the device info and goes
            // live or seeks again. ERROR is included, so coming back to the page retries.
            if (mCurrentAntsCameraState == STATE_PAUSED || mCurrentAntsCameraState == STATE_STARTED || mCurrentAntsCameraState == STATE_ERROR) {
                mAntsCamera.connectToCamera();
                getCameraInfo();
                doStartPlay();
            }

            // Resumes only if the user has not paused with the play button and this page is the
            // one showing.
            if ((null != mAntsCamera) && mIsPlaying && mIsCurrentShowing) {
                antsCameraResume();
            }

            mIsPrepareSeek = false;
            if (mAntsVideoPlayer != null) {
                mAntsVideoPlayer.resume();
            }
        }
    }

    /**
     * Callers must make sure the camera is not null.
     */
    private void antsCameraResume() {
        mAntsCamera.resumePlay();
    }

    /**
     * In history mode, a type 1 camera that is not handling an alert first goes live and then
     * seeks to the last frame time. Each request gets a new useCount: from 5, goLive(6), then 7
     * for the seek. Live mode just calls goLive.
     */
    private void doGoLiveOrSeek() {
        if (!mIsLive) {
            if ((mAntsCamera.getCameraType() == 1) && (!mIsAlert)) {
                mAntsCamera.goLive(++useCount);
            }
            ++useCount;
            mAntsCamera.seekTo(mLastAVFrameTimeStamp);
        } else {
            mAntsCamera.goLive(++useCount);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The snapshot thread starts before the player pauses. It copies the last frame itself.
        new SaveSnapshotInQuitThread().start();

        stopRecording();
        // Pauses with mIsLive, where pauseCameraPlay passes mIsLiveOn.
        antsCameraPause();
        if (mAntsVideoPlayer != null) {
            mAntsVideoPlayer.pause();
        }
        // Sound is turned off but mIsListening is kept, so doStartPlay turns listening back on
        // when the fragment resumes.
        enableVoiceListener(false);
    }

    private void antsCameraPause() {
        if (null != mAntsCamera) {
            mAntsCamera.pause(mIsLive);
        }
    }

    private void startHeart() {

        if (mThreadHeart == null) {
            mThreadHeart = new ThreadHeart();
        }

        mThreadHeart.start();
    }

    private void stopHeart() {

        if (mThreadHeart != null) {
            mThreadHeart.stopThread();
            mThreadHeart.interrupt();
            mThreadHeart = null;

            if (mCameraLoadingProgress != null) {
                mCameraLoadingProgress.dismiss();
            }
        }
    }

    private class ThreadHeart extends Thread {

        private boolean isRunning = false;

        @Override
        public void run() {
            isRunning = true;

            while (isRunning) {
                try {
                    sleep(1000 * 5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            AntsCameraGetDataHelper.requestJaldezoHeart(mAntsCamera);
        }

        public void stopThread() {
            isRunning = false;
        }
    }

    /**
     * Runs only while live is on. It disconnects, disables speaking and shows loading, then 1 s
     * later clears the last frame, so the next frame counts as a new stream, and starts, queries
     * and plays again.
     */
    private void restartCamera(int type) {
        if (mIsLiveOn) {
            mIsInGetEvents = false;
            mIsVideoShowing = false;
            mVideoRecordCtrl.setVideoShowingState(mIsVideoShowing);
            innerStopCameraPlay();
            int nDelay = 1000;
            ivSpeak.setEnabled(false);
            ivSpeak2.setEnabled(false);
            mCameraLoadingProgress.show();
            rlRetry.setVisibility(View.GONE);
            // A new Handler is used, so release() does not remove this runnable. It checks
            // mAntsCamera, which release sets to null.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLastAVFrame = null;
                    if (null != mAntsCamera) {
                        mAntsCamera.setFirmwareVersion(null);
                        innerStartCamera();
                        getCameraInfo();
                        doStartPlay();
                    }
                }
            }, nDelay);
        }
    }

    @Override
    public void receiveVideoFrameData(final AVFrame avFrame) {

        // Any frame means video is showing. This flag gates capture, listening, speaking and the
        // resolution popup.
        mIsVideoShowing = true;

        // The frame starts a new stream when no frame came before it, when the live flag has
        // changed, or when it carries the current useCount, that is, when it answers the latest
        // request.
        if ((mLastAVFrame == null) || (mLastAVFrame.liveFlag != avFrame.liveFlag) || (avFrame.useCount == useCount)) {
            if (mCameraLoadingProgress != null) {
                mCameraLoadingProgress.dismiss();
                mIsPrepareShowBufferMsg = false;
                showCameraGuide();
                if ((!isEventSend) && null != mAntsCamera) {
                    // The time from page start to the first frame is reported once, together with
                    // success.
                    long duration = (new Date().getTime() - pageStartDate.getTime());
                    StatisticHelper.onCameraViewTimeEvent(getActivity(), (int) duration);
                    StatisticHelper.onCameraViewEventV2(getActivity(), StatisticHelper.CameraViewEvent.SUCCESS,
                            mAntsCamera.getCameraType() == 1);
                    isEventSend = true;
                }
                mIsAlert = false;
            }
            // liveFlag 0 is shown with the live label and any other value with the history label.
            setLiveflag(avFrame.liveFlag == 0);
            setShowResoultion(avFrame);
            if (mIsLiveOn && (mSeekBarEvents.size() > 0)) {
                setHistorySeekBarEnable(true);
            }

            mVideoRecordCtrl.setVideoShowingState(mIsVideoShowing);
            // Moves past this stream's useCount, so its later frames carry useCount − 1 and do not
            // run this block again.
            useCount++;
            mLastProgressAvFrame = null;
        }

        if (mAntsVideoPlayer != null) {
            mAntsVideoPlayer.addAvFrame(avFrame);
        }


        // Frame timestamps are in seconds. Multiplying gives milliseconds, so t seconds becomes t
        // × 1000.
        long time = avFrame.getTimeStamp() * 1000L;
        long durationTime = (time - mProgressChangedTime);
        // The time label is updated when the frame time is at least 1 s away from the last update,
        // the frame belongs to the current stream, and the user is not dragging.
        if (mIsVideoShowing && (Math.abs(durationTime) >= 1000) && (avFrame.useCount == (useCount - 1)) && (!mIsViewDraging)) {
            onProgressChanging(time);
            mProgressChangedTime = time;
        }

        // The seek bars are moved on a stream's first frame and then at most once per 60 s of
        // frame time.
        if (mLastProgressAvFrame == null || (avFrame.getTimeStamp() - mLastProgressAvFrame.getTimeStamp()) > 60) {
            mProgressChangedTime = new Date().getTime();
            long x = mProgressChangedTime - time;
            // 1000 × 60 × 60 × 24 × 30 = 2592000000 ms, which is 30 days. A frame time more than
            // 30 days behind the phone clock is not used: the bars and the label show the phone
            // time.
            if (x < 1000L * 60 * 60 * 24 * 30) {
                setHistorySeekProgress(time);
                mLastProgressAvFrame = avFrame;
            } else {
                setHistorySeekProgress(mProgressChangedTime);
                tvProgressTime.setText(DateUtil.formatToCameraProgressStyle(mProgressChangedTime));
            }
        }

        // For live frames, the previous frame's device time minus the phone time gives the device
        // clock offset, and only a positive offset is passed to the seek bars.
        if (avFrame.liveFlag == 0) {
            long lSpan = mLastAVFrameTimeStamp - new Date().getTime();
            if (lSpan > 0) {
                updateHistorySeekbarTimeSpan(lSpan);
            }
        }

        // While recording, a change in frame size closes the current file, deleting it if no
        // I-frame was written, and starts a new MP4 at the new size and 20 fps. Every frame is
        // then written.
        if (mVideoRecordCtrl.isInRecording()) {
            if ((mRecordHelper.getStreamWidth() != avFrame.getVideoWidth())
                    || (mRecordHelper.getStreamHeight() != avFrame.getVideoHeight())) {
                mRecordHelper.getStreamFrameRate();
                mRecordHelper.stopRecord();
                if (!mRecordHelper.isIFrameReady()) {
                    if (mRecordHelper.getRceordfilePath() != null) {
                        File file = new File(mRecordHelper.getRceordfilePath());
                        file.delete();
                    }
                }
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.fps = 20;
                videoInfo.videoHeight = avFrame.getVideoHeight();
                videoInfo.videoWidth = avFrame.getVideoWidth();
                String strRecordFilename = FileUtils.createFilePath(mDevice.UID, ".mp4", getActivity());
                mRecordHelper.startRecord(strRecordFilename, videoInfo);
            }
            mRecordHelper.saveAvFrame(avFrame);
        }

        // The quality label is refreshed whenever the frame width changes.
        if ((mLastAVFrame == null) || (mLastAVFrame.getVideoWidth() != avFrame.getVideoWidth())) {
            setShowResoultion(avFrame);
        }

        mLastAVFrame = avFrame;
        // Kept in milliseconds for doGoLiveOrSeek and the clock offset.
        mLastAVFrameTimeStamp = avFrame.getTimeStamp() * 1000L;
    }

    private void updateHistorySeekbarTimeSpan(long lSpan) {

        if (mVideoSeekBar != null) {
            mVideoSeekBar.updateTimeSpanWithDevice(lSpan);
        }

        if (mHorizontalVideoSeekBar != null) {
            mHorizontalVideoSeekBar.updateTimeSpanWithDevice(lSpan);
        }
    }

    /**
     * A width of exactly 1280 counts as high and every other width as normal.
     * onLongTimeNoDataHappened reads the result.
     */
    private void setShowResoultion(AVFrame avFrame) {
        if (avFrame.getVideoWidth() == 1280) {
            tvVideoQuality.setText(R.string.resolution_high);
            showResulotion = RESOLUTION_HIGN;
        } else {
            tvVideoQuality.setText(R.string.resolution_normal);
            showResulotion = RESOLUTION_NORMAL;
        }
    }

    private void setLiveflag(boolean isLive) {
        if (isLive) {
            tvLiveVideo.setText(R.string.live_video);
        } else {
            tvLiveVideo.setText(R.string.history_video);
        }
    }

    private void reInitJaldezoSDK() {
        AntsLog.d("init", "reinit jaldezo sdk");
        jaldezoOffLineErrorCount = 0;
        if (getActivity() != null) {
            GlnkClient.getInstance().release();
            GlnkClient.getInstance().init(getActivity().getApplication(), "YOUR_GLNK_APP_NAME", "YOUR_GLNK_APP_KEY",
                    getActivity().getPackageName(), 1, 1);
            GlnkClient.getInstance().setStatusAutoUpdate(true);
            GlnkClient.getInstance().start();
        }
    }

    /**
     * Statistics are sent first, even for errors that are then ignored. Errors are ignored during
     * teardown, after release, while not resumed, or when already in ERROR.
     */
    @Override
    public void receiveErrorState(String step, int state, int reason) {
        if (errorTotalSend > 0) {
            StatisticHelper.onP2PConnectErrorV4(getActivity(), step, state + "");
            errorTotalSend--;
        }
        if (mIsOnDestorying || (mAntsCamera == null) || !isResumed()) {
            return;
        }
        if (mCurrentAntsCameraState == STATE_ERROR) {
            return;
        }

        // processStartCameraError sets the state back to INIT, so the next start is a full start.
        mCurrentAntsCameraState = STATE_ERROR;

        mIsVideoShowing = false;

        mVideoRecordCtrl.setVideoShowingState(mIsVideoShowing);

        mIsInGetEvents = false;
        processStartCameraError(state, reason);
    }

    /**
     * -998 shows the password error with its state code and leaves the state at ERROR. -997 shows
     * a dialog that cannot be dismissed and closes the activity. Any other reason is ignored.
     */
    @Override
    public void receivePasswordError(int reason, int state) {
        if ((mAntsCamera != null) && (isResumed()) && (mCurrentAntsCameraState != STATE_ERROR)) {
            if (reason == -998) {
                mCurrentAntsCameraState = STATE_ERROR;

                mIsVideoShowing = false;

                mVideoRecordCtrl.setVideoShowingState(mIsVideoShowing);

                mIsInGetEvents = false;
                String msg = getString(R.string.camera_view_password_error) + "(" + state + ")";
                showErrorMessage(msg);
            } else if (reason == -997) {
                mCameraLoadingProgress.dismiss();
                String content = getString(R.string.device_is_bind_by_other_user);
                SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager());
                builder.setMessage(content)
                        .setPositiveButtonText(getString(R.string.ok))
                        .setCancelableOnTouchOutside(false)
                        .setCancelable(false)
                        .setCustomDialogListener(new CustomDialogCallback() {

                            @Override
                            public void onPositiveButtonClicked(int requestCode) {
                                getActivity().finish();
                            }
                        }).show();
            }
        }
    }

    /**
     * Each known reason shows its message followed by the state in parentheses, for example
     * "…(12)", except -1002, which restarts the camera. Any other reason shows nothing, and the
     * loading overlay stays up.
     */
    private void processStartCameraError(int state, int reason) {
        mCurrentAntsCameraState = STATE_INIT;
        String msg;
        switch (reason) {
            case -1000:
                msg = getString(R.string.fail_to_open_camera) + "(" + state
                        + ")";
                showErrorMessage(msg);
                break;

            case -1001:
                msg = getString(R.string.camera_is_offline) + "(" + state
                        + ")";
                showErrorMessage(msg);
                break;

            case -1002:
                restartCamera(0);
                break;

            case -1003:
                msg = getString(R.string.phone_network_unreachable)
                        + "(" + state + ")";
                showErrorMessage(msg);
                break;
        }
    }

    /**
     * Replaces the loading overlay with the retry panel. Its button calls restartCamera.
     */
    private void showErrorMessage(String msg) {
        mCameraLoadingProgress.dismiss();
        tvConnectError.setText(msg);
        rlRetry.setVisibility(View.VISIBLE);
    }

    private boolean passwordUpdate = false;

    private void refreshPasswordAndConnectCameraInThread() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                long lInterval = 2000;
                if (passwordUpdate) {
                    lInterval = 4000;
                }
                try {
                    Thread.sleep(lInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                refreshPasswordAndConnectCamera();

            }

        }).start();
    }

    private void refreshPasswordAndConnectCamera() {
        // Here we get the password from server ,we need to check whether the
        // password is the same as the old one in case we always update
        final String token = getHelper().getConfig("TOKEN");
        final String tokenSecret = getHelper().getConfig("TOKEN_SECRET");
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                refreshPasswordAndConnectCameraInUIThread(token, tokenSecret);
            }

        });

    }

    private void refreshPasswordAndConnectCameraInUIThread(final String token,
                                                           String tokenSecret) {
        // The camera's password as this version's clients fetch it (the share code, as
        // PasswordInvalidHandler asks).
        HttpClientFactory.getClient(mDevice.isH18OrM20Mi()).getShareCode(UserManager.getInstance().getUser().getUserAccount(),
                mDevice.DID, mDevice.pinCode, new ResultCallback<String>() {

            @Override
            public void onResult(int successCode, String result) {
                if (successCode == 20000) {
                    String password = result;
                    AntsLog.i(TAG, "onRefreshPasswordSuccess-from server");
                    passwordUpdate = true;
                    if (mAntsCamera != null) {
                        // If the server returns the same password that already failed, another
                        // refresh is scheduled instead of the update and restart below.
                        if (mAntsCamera.isSamePasswrod(password)) {
                            AntsLog.i(TAG, "onRefreshPasswordSuccess-same error password");
                            refreshPasswordAndConnectCameraInThread();
                            return;
                        }

                        passwordUpdate = false;
                        mDevice.viewPassword = password;
                        DevicesManager.getInstance().updateMyDeviceInfo(mDevice);
                        if (mAntsCamera != null) {
                            mAntsCamera.updatePassword(password);
                        }

                        for (DeviceInfo myDevice : AntsApplication.myDeviceList) {
                            if (myDevice.equals(mDevice)) {
                                myDevice.viewPassword = password;
                            }
                        }
                        restartCamera(0);
                    }
                } else if (successCode == 20202) {
                    showGetPasswordErrorDialog();
                }
            }

            @Override
            public void onResult(int errorCode, Bundle errorInfo) {
                passwordUpdate = true;
                if (mAntsCamera != null) {
                    String password = CameraUtil.getFixedPassword(mDevice.UID);
                    mDevice.viewPassword = password;
                    refreshPasswordAndConnectCameraInThread();
                }
            }
        });
    }

    protected void showGetPasswordErrorDialog() {
        SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager());
        builder.setTitle(R.string.prompt)
                .setMessage(R.string.no_access_permission_other_add)
                .setPositiveButtonText(getString(R.string.ok))
                .setCancelableOnTouchOutside(false)
                .setCustomDialogListener(new CustomDialogCallback() {

                    @Override
                    public void onPositiveButtonClicked(int requestCode) {
                        getActivity().finish();
                    }
                }).show();
    }

    @Override
    public void receiveAudioFrameData(AVFrame avFrame) {
        // Audio frames always go to the player, but they are heard only after enableVoiceListener
        // has started playback.
        if (mAntsAudioPlayer != null) {
            mAntsAudioPlayer.addAvFrame(avFrame);
        }
    }

    /**
     * A new popup is built each time speaking starts.
     */
    private PopupWindow initSpeakPopupWindow() {

        View view = View.inflate(getActivity(), R.layout.widget_speak_popup, null);
        PopupWindow speakPopupWindow = new CustomPopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        return speakPopupWindow;
    }

    /**
     * Makes the icon pulse 500 ms after the popup appears, but only if the popup is still showing
     * by then. Dismissing it cancels the animation.
     */
    private class CustomPopupWindow extends PopupWindow {

        private View view;

        public CustomPopupWindow(View contentView, int width, int height) {
            super(contentView, width, height);
            view = contentView.findViewById(R.id.ivIcon);
        }

        @Override
        public void showAtLocation(View parent, int gravity, int x, int y) {
            super.showAtLocation(parent, gravity, x, y);

            // start the pulse animation shortly after the popup is shown
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (isShowing()) {
                        animator.animate(view);
                    }

                }
            }, 500);
        }

        @Override
        public void dismiss() {
            super.dismiss();
            animator.getAnimatorAgent().cancel();
            view.clearAnimation();
        }

        private PulseAnimator animator = new PulseAnimator();

        /**
         * Scales the target on both axes from 1 to 1.5 and back, repeating without end.
         */
        public class PulseAnimator extends BaseViewAnimator {
            @Override
            public void prepare(View target) {
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.5f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 1f, 1.5f);
                scaleX.setRepeatCount(ObjectAnimator.INFINITE);
                scaleX.setRepeatMode(ObjectAnimator.REVERSE);
                scaleY.setRepeatCount(ObjectAnimator.INFINITE);
                scaleY.setRepeatMode(ObjectAnimator.REVERSE);
                getAnimatorAgent().playTogether(scaleY, scaleX);
            }
        }

    }

    /**
     * Disables both speak buttons for 200 ms after stopping, so a quick second press does not
     * overlap the stop. It then turns listening back on or off to match mIsListening.
     */
    private void stopSpeak() {
        ivSpeak.setEnabled(false);
        ivSpeak2.setEnabled(false);

        mIsSpeaking = false;
        ivSpeak.setBackgroundResource(R.drawable.camera_speak_dis);
        ivSpeak2.setBackgroundResource(R.drawable.camera_speak_disable);
        if (mSpeakPopupWindow != null) {
            mSpeakPopupWindow.dismiss();
        }

        if (mAntsCamera != null)
            mAntsCamera.stopSpeaking();

        enableVoiceListener(mIsListening);

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ivSpeak.setEnabled(true);
                ivSpeak.setBackgroundResource(R.drawable.camera_speak_nor);
                ivSpeak2.setEnabled(true);
                ivSpeak2.setBackgroundResource(R.drawable.camera_speak_normal);
            }
        }, 200);
    }

    /**
     * Stops local playback and camera listening while talking. mIsListening is left as it is, so
     * stopSpeak can restore it.
     */
    private void startSpeaking() {
        mSpeakPopupWindow = initSpeakPopupWindow();
        mSpeakPopupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        enableVoiceListener(false);
        ivSpeak.setBackgroundResource(R.drawable.camera_speak_pre);
        ivSpeak2.setBackgroundResource(R.drawable.camera_speak_pressed);
        if (mAntsCamera != null) {
            mAntsCamera.stopListening();
            mAntsCamera.startSpeaking();
        }
    }

    /**
     * A finger lifted anywhere in the toolbar wrapper also ends a speak session, and the up event
     * is consumed.
     */
    private final OnTouchListener mToolbarTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean consume = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP: {
                    Log.d("touch", "Toolbar up");
                    if (mIsSpeaking) {
                        stopSpeak();
                    }
                    consume = true;
                    break;
                }
            }

            return consume;
        }
    };

    private void setRecordButtonState(boolean isOn) {
        if (isOn) {
            ivRecord.setBackgroundResource(R.drawable.camera_record_on);
            mRecLayout.setVisibility(View.VISIBLE);
        } else {
            ivRecord.setBackgroundResource(R.drawable.camera_record_off);
            mRecLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hold to talk. On down, live and showing video are checked and the flag is set at once, but
     * speaking starts only 100 ms later if the flag is still set. A release within 100 ms clears
     * it through stopSpeak, so a quick tap never starts speaking. Returning true keeps the rest of
     * the gesture coming here.
     */
    private final OnTouchListener mSpeakTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    Log.w("touch", "down");
                    if (!mIsLiveOn) {
                        getHelper().showMessage(R.string.live_video_off);
                        return true;
                    }
                    if (!mIsVideoShowing) {
                        getHelper().showMessage(R.string.camera_is_in_connecting);
                        return true;
                    }
                    if (ivSpeak.isEnabled() && !mIsSpeaking) {
                        mIsSpeaking = true;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mIsSpeaking) {
                                    startSpeaking();
                                }
                            }
                        }, 100);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    Log.d("touch", "speak up");
                    if (mIsSpeaking) {
                        stopSpeak();
                    }
                    break;
                }
                default:
                    break;
            }

            return true;
        }
    };

    /**
     * The button always goes back to off. A file with no I-frame is deleted and the "too short"
     * message is shown.
     */
    private void stopRecording() {
        setRecordButtonState(false);
        if (null != mRecordHelper && mVideoRecordCtrl.isInRecording()) {
            mRecordHelper.stopRecord();
            if (!mRecordHelper.isIFrameReady()) {
                String strRecordFilePath = mRecordHelper.getRceordfilePath();
                if (strRecordFilePath != null) {
                    File file = new File(strRecordFilePath);
                    file.delete();
                }
                getHelper().showMessage(R.string.record_time_too_short);
            }
        }
    }

    /**
     * The recording size comes from the last received frame. If no frame has arrived yet, only the
     * button state changes.
     */
    private void startRecording() {
        setRecordButtonState(true);
        String strRecordFilename = FileUtils.createFilePath(mDevice.UID, ".mp4", getActivity());
        if ((null != mRecordHelper) && (null != mLastAVFrame)) {
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.fps = 20;
            videoInfo.videoHeight = mLastAVFrame.getVideoHeight();
            videoInfo.videoWidth = mLastAVFrame.getVideoWidth();
            mRecordHelper.startRecord(strRecordFilename, videoInfo);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivFileManage:
                Intent intent = new Intent(getActivity(), AlbumActivity.class);
                intent.putExtra("deviceInfo", (Serializable) mDevice);
                startActivity(intent);
                break;
            case R.id.ivRecord:
                mVideoRecordCtrl.onClickRecordButton();
                break;
            case R.id.ivCapture:
            case R.id.ivCapture2:
                // Blocks repeated taps until the fragment resumes again. The early-return paths
                // below clear the guard themselves.
                if (mIsInSavingImage) {
                    return;
                }
                mIsInSavingImage = true;
                if (!mIsLiveOn) {
                    getHelper().showMessage(R.string.live_video_off);
                    mIsInSavingImage = false;
                    return;
                }
                if (!mIsVideoShowing) {
                    getHelper().showMessage(R.string.camera_is_in_connecting);
                    mIsInSavingImage = false;
                    return;
                }
                onClickCaptureImage();
                break;
            case R.id.ivVoice:
                if (mAntsCamera == null)
                    return;
                // Turning listening on needs live to be on and video to be showing. Turning it off
                // always works.
                if (!mIsListening) {
                    if (!mIsLiveOn) {
                        getHelper().showMessage(R.string.live_video_off);
                        return;
                    }
                    if (!mIsVideoShowing) {
                        getHelper().showMessage(R.string.camera_is_in_connecting);
                        return;
                    }
                    mIsListening = true;
                    enableVoiceListener(true);
                } else {
                    mIsListening = false;
                    enableVoiceListener(false);
                }
                break;
            case R.id.videoPlayer:
                if (mIsLiveOn) {
                    Configuration configuration = getResources().getConfiguration();
                    // Tapping the video toggles the controls only in landscape.
                    if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        return;
                    }
                    if (mIsViewControllerShowing) {
                        hideController();
                    } else {
                        showController();
                    }
                }
                break;
            case R.id.ivPlayPauseButton:
                // Switches between paused and playing and updates the icon. Pausing passes
                // mIsLiveOn.
                if (mIsPlaying) {
                    ivPlayPauseButton.setImageResource(R.drawable.btn_play);
                    mIsPlaying = false;
                    if (mAntsCamera != null) {
                        mAntsCamera.pause(mIsLiveOn);
                    }
                } else {
                    ivPlayPauseButton.setImageResource(R.drawable.btn_pause);
                    mIsPlaying = true;
                    if (mAntsCamera != null) {
                        antsCameraResume();
                    }
                }
                break;
            case R.id.ivFullorNormalScreen:
                if (mIsLiveOn) {
                    if (mIsFullScreen) {
                        // Leaving full screen goes through the bus, and this fragment's onEvent
                        // handles it with quitFullScreen.
                        AntsApplication.bus.post(Constants.QUIT_VIDEO_FULLSCREEN_MODE);
                    } else {
                        ivFullOrNormalScreen.setImageResource(R.drawable.btn_normal_screen);
                        mIsFullScreen = true;
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        AntsApplication.bus.post(Constants.ENTER_VIDEO_FULLSCREEN_MODE);
                    }
                }
                break;
            case R.id.tvVideoQuality:
                if (mIsLiveOn) {
                    if (!mIsVideoShowing) {
                        getHelper().showMessage(R.string.camera_is_in_connecting);
                    } else {
                        showResulotionPopupWindow();
                    }
                }
                break;
            case R.id.ivConnectRetry:
                rlRetry.setVisibility(View.GONE);
                restartCamera(0);
                break;
        }
    }

    private void onClickCaptureImage() {
        try {
            // The sound is rewound so that a quick second capture plays it from the start.
            if (null != alarmAudio) {
                alarmAudio.seekTo(0);
                alarmAudio.start();
            }

            CommonFunc.playFlashAnimation(mAntsVideoPlayer);
            YUVData yuvData = null;
            // With no decoded frame, null is passed to saveImage.
            if (mAntsVideoPlayer.getLastYUVData() != null) {
                yuvData = mAntsVideoPlayer.getLastYUVData().clone();
            }


            FileUtils.saveImage(mDevice.UID, yuvData, getActivity()
                            .getApplicationContext(),
                    new FileUtils.SaveComplete() {

                        @Override
                        public void onSaveCompleted(String strSavedPath) {
                            onSaveImageCompleted(strSavedPath);
                        }
                    });
        } catch (Error e) {
            CommonFunc.checkAndShowOOMToast(getActivity(), e);
        }
    }

    /**
     * Adds the saved file to the media store, using the current milliseconds as its title, then
     * opens the photo viewer on just that file with sharing turned on.
     */
    protected void onSaveImageCompleted(String strSavedPath) {
        Intent intent = new Intent(getActivity(), PhotoViewerActivity.class);
        try {
            MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), strSavedPath, System.currentTimeMillis() + "", "");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        ArrayList<String> lsMediaPaths = new ArrayList<String>();
        lsMediaPaths.add(strSavedPath);
        intent.putStringArrayListExtra("mediaInfos", lsMediaPaths);
        intent.putExtra("mPos", 0);
        intent.putExtra("INTENT_KEY_SHOW_ONEKEYSHARE", true);
        startActivity(intent);
    }

    @Override
    public void onProgressChanged(long time, long lTimeSpanWithDevice) {
        // The offset added to the phone clock gives the device's current time.
        mProgressChangedTime = new Date().getTime() + lTimeSpanWithDevice;
        // A time more than 30 days before the device's now is refused, and the bars go back to
        // now.
        if ((mProgressChangedTime - time) > (1000L * 60 * 60 * 24 * 30)) {
            setHistorySeekProgress(mProgressChangedTime);
            return;
        }
        mCurrentSeekTime = time;
        // Remembers the latest requested time and advances useCount, so the frames of the
        // resulting stream can be matched.
        useCount++;

        onProgressChangedControl(time, lTimeSpanWithDevice);
    }

    /**
     * Waits 1 s before seeking. Together with the mCurrentSeekTime check, only the last of several
     * quick changes seeks. Picking 10:00 and then 10:05 within a second: the first run sees 10:05
     * ≠ 10:00 and only re-enables the bars, and the second run seeks.
     */
    private void onDoSeekInUIThread(final long time, final long lTimeSpanWithDevice) {
        mIsPrepareSeek = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != mAntsCamera) {
                    doSeekExec(time, lTimeSpanWithDevice);
                }
            }
        }, 1000);
    }

    private void onProgressChangedControl(long time, long lTimeSpanWithDevice) {
        onDoSeekInUIThread(time, lTimeSpanWithDevice);
    }

    /**
     * Does nothing while the user is dragging. After a real seek, the bars are re-enabled 10 s
     * later. Going live, or skipping, re-enables them at once.
     */
    private void doSeekExec(long time, long lTimeSpanWithDevice) {
        mIsPrepareSeek = false;
        boolean bIsSeek = false;
        if (!mIsViewDraging) {
            if (mCurrentSeekTime == time) {
                bIsSeek = doSeek(time, lTimeSpanWithDevice);
            }
            if (!bIsSeek) {
                setHistorySeekBarEnable(true);
            } else {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setHistorySeekBarEnable(true);
                    }
                }, 1000 * 10);
            }
        }
    }

    @Override
    public void onProgressChanging(long time) {
        tvProgressTime.setText(DateUtil.formatToCameraProgressStyle(time));
    }

    /**
     * A time within 10 s of the device's now goes live, using the useCount already advanced.
     * Anything earlier seeks into history. With the device at 12:00:00, 11:59:55 goes live and
     * 11:59:40 seeks.
     */
    private boolean doSeek(long time, long lTimeSpanWithDevice) {
        setHistorySeekBarEnable(false);
        mCameraLoadingProgress.setText(CAMERA_BUFFING_STRING);
        mCameraLoadingProgress.show();
        rlRetry.setVisibility(View.GONE);

        mIsVideoShowing = false;

        mVideoRecordCtrl.setVideoShowingState(mIsVideoShowing);

        boolean bIsSeek = false;
        if (time > (new Date().getTime() + lTimeSpanWithDevice - 10000)) {
            if (null != mAntsCamera) {
                mIsLive = true;
                mAntsCamera.stopRecordPlay();
                mAntsCamera.goLive(useCount);
            }
        } else {
            if (null != mAntsCamera) {
                mIsLive = false;
                mAntsCamera.seekTo(time);
            }
            bIsSeek = true;
        }
        return bIsSeek;
    }

    @Override
    public void receiveAlarmData(byte[] data) {
    }

    /**
     * Enables or disables both speak buttons as the camera reports. For camera type 0 the result
     * is also reported as a statistic.
     */
    @Override
    public void receiveSpeakEnableInfo(final boolean enable) {
        if (ivSpeak != null) {
            ivSpeak.setEnabled(enable);
        }

        if (ivSpeak2 != null) {
            ivSpeak2.setEnabled(enable);
        }
        if (mAntsCamera != null && mAntsCamera.getCameraType() == 0) {
            StatisticHelper.onTutkAvServerStartEvent(getActivity(), enable);
        }
    }

    /**
     * The first reading after enabling becomes the starting angle. Once the device turns more than
     * 30° from it, measured the short way round, the activity follows the sensor again and the
     * listener turns itself off. From 350° to 20° the gap is 330, folded to 30, so nothing
     * happens. At 25° the gap is 35, and the orientation is released.
     */
    private final void startListener() {
        mOrientationListener = new OrientationEventListener(getActivity()) {
            public void onOrientationChanged(int rotation) {
                if (startRotation == -2) {
                    startRotation = rotation;
                }
                int r = Math.abs(startRotation - rotation);
                if (r > 180) {
                    r = 360 - r;
                }
                if (r > 30 && getActivity() != null) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    this.disable();
                }
            }
        };
    }

    @Override
    public void onScale(float factor) {
        // Truncates to one decimal: 1.57 × 10 = 15.7 → 15 → 1.5, shown as "1.5x".
        float x = (float) ((int) (10.0f * factor) * 1.0 / 10.0);
        tvScale.setText(x + "x");
    }

    @Override
    public void receiveConnectingProgress(int progress) {
        // When connecting reaches 100%, the resolution the user chose is sent again.
        if (progress == 100) {
            setCameraResolution(mCurrentResolution);
        }
        if (mCameraLoadingProgress != null && !isDetached()) {
            if (progress != 100) {
                mCameraLoadingProgress.setText(CAMERA_INITING_STRING + progress + "%");
            } else {
                mCameraLoadingProgress.setText(CAMERA_INITING_STRING + progress + "%");
                // At 100% the label switches to "buffering" after 500 ms, unless a first frame or
                // a device-info error has cleared the flag in the meantime.
                mIsPrepareShowBufferMsg = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDetached() && mIsPrepareShowBufferMsg) {
                            mCameraLoadingProgress.setText(CAMERA_BUFFING_STRING);
                            mIsPrepareShowBufferMsg = false;
                        }
                    }
                }, 500L);
            }
        }
    }

    @Override
    public void receiveConnectSuccess() {
        if (null != mAntsCamera) {
            jaldezoOffLineErrorCount = 0;
        }
    }

    @Override
    public void onDataRateChanged(int dataRate) {
        if (tvKbps != null) {
            // Divides by 8 and truncates, so 803 is shown as "100 KB/s".
            int kbps = (int) (dataRate / 8.0);
            tvKbps.setText(String.valueOf(kbps) + " KB/s");
        }
    }

    @Override
    public void onDragingStateChanged(boolean isViewDraging) {
        mIsViewDraging = isViewDraging;
    }

    @Override
    public void onLongTimeNoDataHappened() {
        // Only in AUTO mode while the stream is 1280 wide: steps down to NORMAL with a new
        // request. The label is not changed here.
        if (mAntsCamera != null && (mCurrentResolution == RESOLUTION_AUTO) && (showResulotion == RESOLUTION_HIGN)) {
            mCurrentResolution = RESOLUTION_NORMAL;
            AntsCameraGetDataHelper.setResoution(mAntsCamera, mCurrentResolution, ++useCount);
        }
    }

    @Override
    public void receiveOnReConnecting() {
        // A reconnect shows a fixed 50% unless the retry panel is visible.
        if (rlRetry.getVisibility() != View.VISIBLE) {
            mCameraLoadingProgress.setText(CAMERA_INITING_STRING + "50%");
            mCameraLoadingProgress.show();
        }
    }

    @Override
    public void onLongTimeDecodeErrorHappened() {
        AntsLog.d(TAG, "onLongTimeDecodeErrorHappened");
        // Long decode errors restart the camera, which happens only while live is on.
        restartCamera(0);
    }

    /**
     * Any message sets the starting angle to the -2 marker, so the next orientation reading
     * becomes the baseline, and then enables the listener.
     */
    Handler orientationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startRotation = -2;
            mOrientationListener.enable();
        }
    };
}
