/*
 * Plays one P2P camera's live or recorded stream in an Android activity. It connects through the
 * camera SDK and passes each received frame to the player views and, while recording, to the MP4
 * recorder. It also drives the listen, push-to-speak, two-way talk, snapshot, recording,
 * resolution, playback-speed, light and pan-tilt controls. onCreate builds the views and the
 * camera session, and onResume then starts or resumes play according to mCurrentAntsCameraState.
 * SDK callbacks move that state forward and enable the buttons, while errors and a 5-second
 * watchdog go through processStartCameraError, which either reconnects silently or shows the retry
 * panel. Flags such as mIsLive, mIsListening, mIsTalking, mIsFullScreen, mIsHaveSD and the
 * recorder's encoding state together decide which views are visible and whether the history seek
 * bar accepts input.
 */
package com.dorvania.yicamera.activity.camera;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.activity.ap.ApUpdateFirmwareActivity;
import com.dorvania.yicamera.activity.camera.setting.P2PSettingActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.HdModelChecker;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.region.ConfigStore;
import com.dorvania.yicamera.region.P2pResolutionConfig;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.fragment.P2PPlayerBottomFragment;
import com.dorvania.yicamera.mp4recorder.MP4Recorder;
import com.dorvania.yicamera.permission.PermissionUtil;
import com.dorvania.yicamera.bus.event.ClosePlayerEvent;
import com.dorvania.yicamera.bus.event.SnapshotSavedEvent;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.CameraUtil;
import com.dorvania.yicamera.util.BitmapUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.FileUtils2;
import com.dorvania.yicamera.view.CameraHistorySeekBar;
import com.dorvania.yicamera.view.CameraProgressView;
import com.dorvania.yicamera.view.DirectionCtrlView;
import com.dorvania.yicamera.view.PulseIconPopup;
import com.bumptech.glide.Glide;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.EventInfo;
import com.uber.autodispose.AutoDispose;
import com.xiaomi.fastvideo.DecodeOneVideoFrameCallback;
import com.xiaomi.fastvideo.HardDecodeExceptionCallback;
import com.xiaomi.fastvideo.PhotoView;
import com.xiaomi.fastvideo.VideoFrame;
import com.syvolin.base.RxBus;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsAudioPlayer;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.camera.sdk.AntsCameraTnp;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.camera.sdk.PanDirection;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The activity implements the seek bar, direction pad, camera listener and player listener
 * interfaces itself, so SDK and widget callbacks arrive as methods of this class. Callbacks that
 * touch views assume they run on the main thread; the decode callback and the recorder listener
 * switch to it explicitly with runOnUiThread. Subclasses can extend it through the protected
 * layout and visibility methods and through handlerMessage.
 */
public class P2PPlayerActivity extends BaseActivity implements View.OnClickListener, CameraHistorySeekBar.HistorySeekBarListener,
        CameraHistorySeekBar.HistorySeekBarCallback, DirectionCtrlView.DirectionListener, AntsCameraListener,
        AntsVideoPlayer3.OnDataRateChangedListener, AntsVideoPlayer3.OnMotionClickListener {
    /**
     * These three codes are the what values that mHandler dispatches. Snapshot and recording
     * callbacks post them so that popups and toasts are shown from the handler's thread.
     */
    private static final int SHOW_VIDEO_POPUP_WINDOW = 10000;
    private static final int SHOW_IMAGE_POPUP_WINDOW = 10001;
    private static final int RECORD_VIDEO_FAILED = 10002;
    /**
     * Period in milliseconds of the Timer started in startTimer. Each tick runs
     * checkConnectTimeout, so the 30 s and 60 s timeouts there are detected up to 5 s late.
     */
    private static final int TIMER_INTERVAL = 5000;

    /**
     * Session state kept in mCurrentAntsCameraState. INIT is set in initAntsCamera, STARTED in
     * startPlay and resumePlay, CONNECTED in receiveVideoInfoChanged, PAUSED in pausePlay, STOPPED
     * in stopPlay, ERROR in showErrorMessage and CLOSE in onCameraClosed. onResume reads the state
     * to choose between starting, resuming or only refreshing device info.
     */
    private static final int STATE_FIRST = 0;
    private static final int STATE_INIT = 1;
    private static final int STATE_STARTED = 2;
    private static final int STATE_CONNECTED = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_STOPPED = 5;
    private static final int STATE_ERROR = 6;
    private static final int STATE_CLOSE = 7;

    /**
     * Resolution codes shared by the UI labels and the camera commands. The same integer is passed
     * to setResolution or setResolutionType, so changing a value here changes what is sent to the
     * device.
     */
    private static final int RESOLUTION_AUTO = 0;
    private static final int RESOLUTION_HIGH = 1;
    private static final int RESOLUTION_NORMAL = 2;
    private static final int RESOLUTION_LOW = 3;
    /**
     * Playback speed multipliers. They are sent as-is to setVideoPlayMode and compared with the
     * speed the camera reports back in showOrHideSpeedPlay.
     */
    private static final int SPEED_1X = 1;
    private static final int SPEED_4X = 4;
    private static final int SPEED_8X = 8;

    /**
     * Status texts for the progress overlay, loaded in initStringRes. receiveConnectingProgress
     * replaces CAMERA_INITING_STRING as retryCount grows, so the connecting text changes over
     * repeated failures.
     */
    private String CAMERA_BUFFING_STRING;
    private String CAMERA_INITING_STRING;
    private String LIVE_STRING;
    private String HISTORY_STRING;

    private RelativeLayout mHorizontalTitleBar;
    private RelativeLayout mVerticalTitleBar;
    protected RelativeLayout mSeekBarLayout;
    private RelativeLayout mRlRetry;
    protected RelativeLayout mRlPlayer;

    private TextView mTvConnectError;
    private TextView mTvRecTime;
    private TextView tvSeek;
    private TextView mTvKbps;
    private TextView tvTimeHalf;
    private TextView mTvLightAuto;
    private TextView mTvLightOff;
    private TextView mTvLightOn;
    private TextView tvTalking;
    protected TextView mTvKbps2;
    private TextView mTvProgressTime2;
    private CameraProgressView mCameraProgressBar;
    private TextView mRlResolutionLandscape;
    private TextView mRlResolutionPortrait;
    private TextView mTvSpeedPortrait;
    private TextView mTvSpeedLandscape;
    private TextView mTvIsRecordingPrompt;
    /**
     * Permission helper bound to this activity. It checks and requests microphone access for talk
     * and push-to-speak; storage checks in onClick use the static helper instead.
     */
    private PermissionUtil mPermissionUtil = PermissionUtil.newInstance(this);

    private ImageView ivSeekLeft;
    private ImageView ivSeekRight;
    private ImageView ivMenuHalf;

    private ImageButton mBtnListen;
    private ImageButton mBtnSnapShot;
    private ImageButton mBtnRecord;
    private ImageButton mBtnGoLive;
    private ImageButton mBtnSpeak;
    private ImageButton mBtnTalk;
    private ImageButton mBtnTalk2;
    private ImageButton mBtnQuitFullScreen;
    private ImageButton mBtnFullScreen;
    protected ImageButton mBtnListen3;
    private ImageButton mBtnSnapShot2;
    private ImageButton mBtnGoLive2;
    private ImageButton mBtnSpeak2;
    private ImageButton mBtnCloudControl;
    private ImageButton mBtnRecord2;

    protected View mHllButtonsWrap;
    private View llButtonsWrap;
    private View mTvNoSDCardInfo;
    private View mllPortraitInfo;
    private View llSeekTip;
    private View mRecLayout;
    private View mIvRecordPoint;
    private View mTvNormalVertical;
    private View mTvHighVertical;
    private View mTvAutoVertical;
    private View mTvSpeed1x;
    private View mTvSpeed4x;
    private View mTvSpeed8x;

    private DirectionCtrlView mDirectionCtrlLeftView;
    private DirectionCtrlView mDirectionCtrlRightView;
    private CameraHistorySeekBar mHorizontalVideoSeekBar;
    private AntsVideoPlayer3 mVideoPlayer;
    private AntsAudioPlayer mAudioPlayer;
    private ImageView ivWindowLight;
    private ImageView ivLight;
    protected ImageView ivTimelapsing;
    private PopupWindow mSavePhotoPopup;
    private PopupWindow mHorizontalSavePhotoPopup;
    private PopupWindow mSpeakPopupWindow;

    /**
     * Permission sets checked before audio features (talk, speak) and before writing snapshots or
     * recordings.
     */
    private String[] permissionArrayAudio = new String[]{Manifest.permission.RECORD_AUDIO};
    private String[] permissionArrayStorage = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final String TAG = "P2PPlayerActivity";
    protected String uid;
    /**
     * Fragment placed into R.id.message_content. It receives device info, live or history mode and
     * message selection by time, and asks for seeks back through doSeekByMessage.
     */
    private P2PPlayerBottomFragment bottomFragment;

    /**
     * Camera session for uid, obtained once in initAntsCamera and used by every command and
     * playback call. Most callers assume it is non-null after onCreate.
     */
    protected AntsCamera mAntsCamera;
    /**
     * Most recent video frame. startRecording reads its width, showHTitle reads its timestamp, and
     * onPause only saves a snapshot once at least one frame has arrived.
     */
    protected AVFrame mLastAVFrame;
    /**
     * Frame at which the seek bar was last moved. changeTimes uses it to throttle seek bar
     * updates, and receiveVideoInfoChanged clears it so the next frame after a stream change moves
     * the bar at once.
     */
    private AVFrame mLastProgressAvFrame;

    /**
     * Wall-clock start of the current recording. Recordings shorter than 2000 ms from this point
     * are deleted as too short, both in stopRecording and in the recorder's onInfo callback.
     */
    private long mStartRecordingTime;
    /**
     * True between onResume and onPause. Save popups and camera error handling are skipped while
     * this is false.
     */
    private boolean isResumed;
    /**
     * Pan-tilt flag read from the "extra" intent boolean. It controls the cloud-control button in
     * landscape and is passed to the bottom fragment.
     */
    private boolean isPtz;
    private boolean isSupportWhiteLight = false;
    protected boolean mIsFullScreen;
    private boolean mIsPlaying = false;
    /**
     * True while the stream is live. receiveVideoInfoChanged sets it from the frame's liveFlag,
     * and doSeek sets it ahead of time when a seek is issued.
     */
    protected boolean mIsLive = true;
    /**
     * False after the device reports close_camera == 1. While false, onPause does not save a last
     * snapshot and the bottom fragment is put into message-only mode.
     */
    protected boolean mIsOpenCamera = true;
    /**
     * SD card presence as read from tfstat, where 5 is treated as no card. It gates the history
     * seek bar in portrait taps and its visibility in landscape.
     */
    private boolean mIsHaveSD = false;
    /**
     * Result of switchResolutionPick: whether the current local time falls in a configured peak
     * period. checkResolution uses it to pick between peakRate and normalRate.
     */
    boolean isPeak = false;

    /**
     * Codec id of the last video frame. It is written from the frame callback, and volatile makes
     * the write visible to other threads.
     */
    private volatile short codecId = 0;
    /**
     * Pan direction code that the repeating runnable resends every 500 ms while the pad is held.
     */
    private int directionCode;
    /**
     * Count of errors shown through showErrorMessage. receiveConnectingProgress uses it to pick a
     * connecting text: 1, 2 and 3 or more each select a different message.
     */
    private int retryCount;
    protected DeviceInfo mDeviceInfo;
    private P2PDevice mP2PDevice;

    protected int mPlayerHeight;
    /**
     * Starts at STATE_INIT, so onResume calls startPlay on the first resume after initAntsCamera.
     */
    private int mCurrentAntsCameraState = STATE_INIT;
    /**
     * Guards restartCamera against overlapping restarts during its 1-second delay.
     * processStartCameraError also uses it to suppress the error panel while a reconnect is
     * pending.
     */
    private boolean mIsReconnecting = false;
    /**
     * Landscape overlay visibility, toggled by taps in onMotionClick. While hidden, the landscape
     * data rate and time labels are not updated.
     */
    private boolean mIsViewHidden = false;
    /**
     * Whether the portrait button row is slid down to reveal the history seek bar; set only by
     * showHistoryLayout.
     */
    protected boolean isShowHistory = false;
    /**
     * True while the user drags the seek bar. Seeks, time label updates and automatic seek bar
     * moves are suppressed until the drag ends.
     */
    private boolean mIsViewDragging = false;
    /**
     * Set when a seek is scheduled and cleared when the camera reports new video info. While true,
     * frame timestamps do not move the seek bar or time label.
     */
    private boolean mIsVideoSeeking = false;
    private boolean mIsShowControl;
    private boolean mIsListening = false;
    private boolean mIsSpeaking = false;
    private boolean mIsTalking = false;
    /**
     * Whether device timestamps are UTC, decided in initDeviceStatus. It changes how seek times
     * and event times are converted through AppDateUtil.
     */
    private boolean isDeviceUtc = false;

    /**
     * Target time of the pending debounced seek, read by mSeekRunnable.
     */
    private long mSeekTime;

    private Timer mTimer;
    /**
     * Running total of received data in megabytes, added to in onDataRateChanged.
     */
    private double mMB = 0.0;

    /**
     * Number of events received so far in the current getEvents round. It is compared with the
     * reported total to know when all pages have arrived.
     */
    private int count = 0;
    /**
     * Extra vertical scale for the portrait player. The player is set to 1.26 times a 16:9 height,
     * and the same factor is passed to the video surface.
     */
    private final float customScale = 1.26f;
    private int currentRes = 1;

    private PopupWindow mResolutionPopWindow;
    private PopupWindow mLightPopWindow;
    private PopupWindow mSpeedPopWindow;
    /**
     * Peak periods and reduction rates loaded in switchResolutionPick and used by checkResolution.
     */
    private P2pResolutionConfig mP2pResolutionJson;


    /**
     * Chooses hard or soft decoding, initialises the video and audio players, then opens the
     * camera session. It must run after setupViews, because it looks up the player view and the
     * resolution and button views used later by startPlay.
     */
    private void initAntsCamera() {
        int playType = HdModelChecker.getInstance().checkModel();
        // The user preference wins when it is set; otherwise hardware decoding defaults on only
        // when checkModel returns 1.
        boolean isHardDecode = PreferenceHelper.getInstance().getBoolean("isHardDecode", playType == 1);
        boolean runInCpu = HdModelChecker.getInstance().matchesFlag(playType, isHardDecode);
        mVideoPlayer = (AntsVideoPlayer3) findViewById(R.id.videoPlayer);
        mVideoPlayer.setSurfaceScale(customScale);
        // callback handles hardware decoder failures and mDecodeOneVideoFrameCallback drives the
        // time label from decoded frames. Both are fields initialised before onCreate runs.
        mVideoPlayer.init(this, runInCpu, mP2PDevice.model, callback, mDecodeOneVideoFrameCallback);
        mVideoPlayer.setOnMotionClickListener(this);
        mVideoPlayer.setOnDataRateChangedListener(this);
        mVideoPlayer.setOnPizJumpListener(pizJumpListener);
        mAudioPlayer = new AntsAudioPlayer(mP2PDevice.model);
        mAudioPlayer.startPlay();
        mAntsCamera = AntsCameraManage.getAntsCamera(mP2PDevice);
        mAntsCamera.setAntsCameraListener(this);

        // For this camera type, AntsCameraManagerProxy is asked to close its earliest open camera,
        // passing the UID of this one.
        if (mAntsCamera instanceof AntsCameraTnp) {
            AntsCameraManagerProxy.closeEarliestCamera(mAntsCamera.getUID());
        }
        // The frame flow pattern depends on the camera type; type 2 also gets a different
        // resolution path in resumePlay.
        if (mAntsCamera.getCameraType() == 2) {
            mVideoPlayer.setFrameFlowPattern(5);
        } else {
            mVideoPlayer.setFrameFlowPattern(1);
        }
        // mIsPlaying must be true before onResume, because startPlay and resumePlay do nothing
        // without it.
        mIsPlaying = true;
        mAntsCamera.connect();
        mAntsCamera.reset();
        // Camera audio stays off until the user enables listening, starts talking or starts
        // recording.
        mAntsCamera.setEnableListening(false);
        changeCurrentAntsCameraState(STATE_INIT);
    }

    /**
     * Builds the pulsing indicator shown while push-to-speak is held; startSpeaking creates it
     * once and reuses it.
     */
    private PopupWindow initSpeakPopupWindow() {
        View contentView = View.inflate(this, R.layout.widget_speak_popup, null);
        return new PulseIconPopup(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns the landscape save-result popup, creating it on first use and reusing it afterwards.
     * Each call reloads the thumbnail through Glide and rebinds the click handler, so a tap opens
     * the album tab for the latest item type.
     */
    private PopupWindow initSavePhotoResultHorizontalPopupWindow(final String url, final boolean isVideo) {
        if (mHorizontalSavePhotoPopup == null) {
            View contentView = View.inflate(this, R.layout.photo_snap_popup_h, null);
            mHorizontalSavePhotoPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mHorizontalSavePhotoPopup.setFocusable(true);
            mHorizontalSavePhotoPopup.setOutsideTouchable(true);
            // A background drawable is set so that the outside-touch and focus settings can
            // dismiss the popup on older platform versions.
            mHorizontalSavePhotoPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        ImageView imageView = mHorizontalSavePhotoPopup.getContentView().findViewById(R.id.ivPhoto);
        Glide.with(this)
                .asBitmap()
                .load(url)
                .placeholder(R.drawable.img_camera_pic_def)
                .into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToAlbum(isVideo);
            }
        });
        return mHorizontalSavePhotoPopup;
    }

    /**
     * Portrait counterpart of the landscape popup. It is created once, then each call refreshes
     * the thumbnail, the photo or video message and both album click handlers.
     */
    private PopupWindow initSavePhotoResultPopupWindow(final String url, final boolean isVideo) {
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
        ImageView imageView = contentView.findViewById(R.id.ivPhoto);
        Glide.with(this)
                .asBitmap()
                .load(url)
                .placeholder(R.drawable.img_camera_pic_def)
                .centerCrop()
                .into(imageView);
        TextView textView = contentView.findViewById(R.id.tvSaveMsg);
        if (isVideo) {
            textView.setText(R.string.save_video_msg);
        } else {
            textView.setText(R.string.save_photo_msg);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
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
     * Opens the album with the IS_VIDEO extra, so it starts on videos or photos to match what was
     * just saved.
     */
    private void goToAlbum(boolean isVideo) {
        Intent intent = new Intent(this, AlbumActivity.class);
        intent.putExtra("IS_VIDEO", isVideo);
        startActivity(intent);
    }


    /**
     * Chooses the connecting text by region and caches the live and history prefixes used by
     * onProgressChanging.
     */
    private void initStringRes() {
        CAMERA_BUFFING_STRING = getString(R.string.camera_buffing);
        if (RegionConfig.isChinaCountry()) {
            CAMERA_INITING_STRING = getString(R.string.camera_initing_channel);
        } else {
            CAMERA_INITING_STRING = getString(R.string.camera_initing);
        }
        LIVE_STRING = getString(R.string.live_video);
        HISTORY_STRING = getString(R.string.history_video);
    }

    private boolean isCameraPaused() {
        return mCurrentAntsCameraState == STATE_PAUSED;
    }

    private void changeCurrentAntsCameraState(int state) {
        mCurrentAntsCameraState = state;
    }

    /**
     * Decodes the device's last saved snapshot on a background thread and hands it to the player
     * on the main thread, so a still image shows before live video arrives.
     */
    private void loadLastSnap() {
        AsyncTask bitmapAsyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return loadSnapBitmap((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object o) {
                showSnapBitmap((Bitmap) o);
            }
        };
        bitmapAsyncTask.execute(new Void[0]);
    }

    /**
     * Returns null when no snapshot file exists or decoding throws, and showSnapBitmap ignores
     * null.
     */
    private Bitmap loadSnapBitmap(Void... values) {
        File file = new File(mDeviceInfo.getLastDeviceSnapPath());
        Bitmap bitmap = null;
        try {
            if (file.exists()) {
                bitmap = BitmapUtil.decodeSampledFile(mDeviceInfo.getLastDeviceSnapPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Adds the bitmap only when the player exists.
     */
    private void showSnapBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (mVideoPlayer != null) {
                mVideoPlayer.addBitmap(bitmap);
            }
        }
    }


    /**
     * Uses the firmware version cached in the camera info when present; otherwise it asks the
     * device and caches the answer. Either way the version is stored for the device and compared
     * with the newest local firmware file name in showUpdateDialog.
     */
    private void getDeviceVersion() {
        if (!TextUtils.isEmpty(mAntsCamera.getCameraInfo().firmwareVersion)) {
            DevicesManager.getInstance().updateFirmwareVersion(mDeviceInfo.showDid, mAntsCamera.getCameraInfo().firmwareVersion);
            String name = FileUtils2.getLatestFileName(P2PPlayerActivity.this, mDeviceInfo.UID);
            showUpdateDialog(name, mAntsCamera.getCameraInfo().firmwareVersion);
        } else {
            mAntsCamera.getCommandHelper().doGetCameraVersion(new CameraCommandHelper.OnCommandResponse<String>() {
                @Override
                public void onError(int errType) {
                    AntsLog.e(TAG, "doGetCameraVersion-onError:" + errType);
                }

                @Override
                public void onResult(String firmwareVersion) {
                    AntsLog.e(TAG, "doGetCameraVersion-onResult:" + firmwareVersion);
                    mAntsCamera.getCameraInfo().firmwareVersion = firmwareVersion;
                    DevicesManager.getInstance().updateFirmwareVersion(mDeviceInfo.showDid, firmwareVersion);
                    String name = FileUtils2.getLatestFileName(P2PPlayerActivity.this, mDeviceInfo.UID);
                    showUpdateDialog(name, firmwareVersion);
                }
            });
        }
    }

    private void showUpdateDialog(String name, String cameraVersion) {
        long last = PreferenceHelper.getInstance().getLong("LAST_SHOW_AP_UPDATE_TIME" + mDeviceInfo.showDid, 0);
        // The update prompt is shown at most once every 24 h per device. A stored time of 0 means
        // it was never shown. The versions are compared by numeric segment, as on the upgrade screen.
        boolean needShow = last == 0 || System.currentTimeMillis() - last > 24 * 3600 * 1000;
        // With no local firmware file name there is nothing to compare, so no prompt is shown.
        if (!TextUtils.isEmpty(name)) {
            if (needShow && CameraUtil.compareVersion(cameraVersion, name) < 0) {
                // The time is stored before the dialog opens, so cancelling still delays the next
                // prompt by 24 hours.
                PreferenceHelper.getInstance().putLong("LAST_SHOW_AP_UPDATE_TIME" + mDeviceInfo.showDid, System.currentTimeMillis());
                getHelper().showConfirmDialog(R.string.camera_update, R.string.cancel, R.string.camera_version_update, new DialogButtonListener() {
                    @Override
                    public void onPositive(SimpleDialogFragment fragment) {
                        Intent intent = new Intent(P2PPlayerActivity.this, ApUpdateFirmwareActivity.class);
                        intent.putExtra("did", mDeviceInfo.showDid);
                        startActivity(intent);
                    }

                    @Override
                    public void onNegative(SimpleDialogFragment fragment) {
                    }
                });
            }
        }
    }

    /**
     * Setup order matters. The device records are looked up from the uid extra first, then views
     * are bound, then initAntsCamera runs, which needs the bound views. Finally the recorder
     * listener, firmware check and close-event subscription are installed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the player is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        needTransparent = false;
        setContentView(R.layout.activity_p2p_player);
        uid = getIntent().getStringExtra("uid");
        isPtz = getIntent().getBooleanExtra("extra", false);
        isSupportWhiteLight = getIntent().getBooleanExtra("white_light", false);
        // The device record must exist for uid, because the following line dereferences it without
        // a check.
        mP2PDevice = DeviceInfo.getP2PDevice(uid);
        mDeviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
        mDeviceInfo.model = mP2PDevice.model;
        setupViews();
        initStringRes();
        RelativeLayout loadingLayout = (RelativeLayout) findViewById(R.id.rlCameraProgressLayout);
        mCameraProgressBar = new CameraProgressView(this, loadingLayout);
        mRlPlayer = (RelativeLayout) findViewById(R.id.rlPlayer);
        // The portrait player is a 16:9 box scaled by customScale. For a screen width of 1080,
        // 1080 * 9 / 16 is 607 in integer division, and 607 * 1.26 gives 764 pixels after the
        // cast.
        mPlayerHeight = (int) (DensityUtil.screenWidth * 9 / 16 * customScale);
        mRlPlayer.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mPlayerHeight));

        initAntsCamera();
        // Reads the SD card state cached on the camera, if any; tfstat 5 is treated as no card.
        // Without cached device info, mIsHaveSD keeps its default of false until initDeviceStatus
        // runs.
        if (mAntsCamera.getCameraInfo().deviceInfo != null) {
            if (mAntsCamera.getCameraInfo().deviceInfo.tfstat == 5) {
                mIsHaveSD = false;
            } else {
                mIsHaveSD = true;
            }
        }
        initMessageFragment();
        // The peak flag is computed once per screen, from the local time when the activity is
        // created.
        switchResolutionPick();
        // The recorder is a shared instance, so its listener is replaced here and cleared in
        // onDestroy. onError restores the controls on the main thread; onInfo reports the finished
        // file.
        MP4Recorder.getInstance().setRecordListener(new MP4Recorder.RecordListener() {
            @Override
            public void onError(int errorWhat, final String filepath) {
                // Failures that arrive while the activity is not in the foreground change nothing
                // on screen.
                if (isForegroundRunning) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.sendMessage(mHandler.obtainMessage(RECORD_VIDEO_FAILED, R.string.camera_record_fail));

                            // The camera audio stream was started for the recording; it is stopped
                            // unless the user is also listening.
                            if (!mIsListening) {
                                mAntsCamera.stopListening();
                            }
                            // An AUTO selection is sent again, because startRecording may have
                            // pinned the camera to a fixed resolution.
                            if (mUIResolution == RESOLUTION_AUTO && !mDeviceInfo.isDeviceY31()) {
                                setCameraResolutionP2P(RESOLUTION_AUTO, false);
                            }
                            setHistorySeekBarEnable(true);
                            mBtnRecord.setBackgroundResource(R.drawable.ic_record_start);
                            mBtnRecord2.setBackgroundResource(R.drawable.ic_h_record_start);
                            mRecLayout.setVisibility(View.INVISIBLE);
                            // In landscape the seek bar reappears only when an SD card is present
                            // and two-way talk is not active.
                            if (mIsHaveSD && mIsFullScreen && !mIsTalking) {
                                mSeekBarLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }

            @Override
            public void onInfo(int what, final String filepath) {
                // A file finished within 2000 ms of starting is deleted, and the user is told the
                // recording was too short.
                if (System.currentTimeMillis() - mStartRecordingTime < 2000) {
                    MP4Recorder.getInstance().deleteTrashFile(filepath);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getHelper().showMessage(R.string.camera_record_too_short);
                        }
                    });
                } else if (!TextUtils.isEmpty(filepath)) {
                    showRecordEnd(filepath);
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(RECORD_VIDEO_FAILED, R.string.camera_record_fail));
                }
            }
        });
        // Checks the firmware version right away. initDeviceStatus calls this again if the version
        // was still unknown.
        getDeviceVersion();
        registerRxBus();
    }

    /**
     * Finishes the player when any ClosePlayerEvent is posted on the bus. The subscription is
     * observed on the main thread and tied to the activity scope through AutoDispose, so it ends
     * with the activity.
     */
    private void registerRxBus() {
        RxBus.getInstance().toObservable(ClosePlayerEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(closePlayerEvent -> finish());
    }

    /**
     * Registers a finished recording with the media scanner and the album, then shows the save
     * popup using the thumbnail path when one is returned, or else the file path. The popup is
     * skipped when paused, but the album's video count is still incremented.
     */
    private void showRecordEnd(final String filename) {
        if (filename != null) {
            scanFile(this, filename, true);
            AlbumUtil.getInstance().notifyVideoSuccessWithFlag(filename, true, true, new AlbumUtil.SuccessCallback() {
                @Override
                public void onSuccess(String path) {
                    String message = filename;
                    if (!TextUtils.isEmpty(path)) {
                        message = path;
                    }
                    AntsLog.d(TAG, "thumbnailPath=" + path);

                    if (isResumed) {
                        mHandler.sendMessage(mHandler.obtainMessage(SHOW_VIDEO_POPUP_WINDOW, message));
                    }
                    AlbumUtil.getInstance().incrementVideoSize();
                }
            });
        }
    }

    /**
     * Broadcasts a media scanner request for the file so the system gallery sees it. For videos it
     * also calls the album's gallery add operation.
     */
    private void scanFile(Context context, String path, boolean isVideo) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        scanIntent.setData(uri);
        context.sendBroadcast(scanIntent);
        if (isVideo) {
            AlbumUtil.getInstance().sendGalleryAddOperation(getApplicationContext(), path);
        }
    }

    /**
     * Binds every view and popup once and wires click and touch handlers to this activity. It also
     * fixes the initial portrait layout and decides whether the pan-tilt pads accept touch.
     */
    protected void setupViews() {
        ivLight = (ImageView) findViewById(R.id.ivLight);
        mRlRetry = (RelativeLayout) findViewById(R.id.rlRetry);
        mTvConnectError = (TextView) findViewById(R.id.tvConnectError);
        findViewById(R.id.ivConnectRetry).setOnClickListener(this);
        mHorizontalTitleBar = (RelativeLayout) findViewById(R.id.horizontalTitleBar);
        mBtnQuitFullScreen = (ImageButton) findViewById(R.id.btnQuitFullScreen);
        mBtnQuitFullScreen.setOnClickListener(this);
        mVerticalTitleBar = (RelativeLayout) findViewById(R.id.verticalTitleBar);
        tvTimeHalf = (TextView) findViewById(R.id.tvTimeHalf);
        findViewById(R.id.btnQuitHalf).setOnClickListener(this);
        ivMenuHalf = (ImageView) findViewById(R.id.ivCameraSetting);
        ivMenuHalf.setOnClickListener(this);
        mSeekBarLayout = (RelativeLayout) findViewById(R.id.seekBarLayout);
        mHorizontalVideoSeekBar = (CameraHistorySeekBar) findViewById(R.id.horizontalVideoSeekBar);
        // The seek bar starts at the current time and later follows frame timestamps in
        // changeTimes.
        GregorianCalendar currentTime = new GregorianCalendar();
        setHistorySeekProgress(currentTime.getTimeInMillis());
        mHorizontalVideoSeekBar.setOnProgressChangeListener(this);
        mHorizontalVideoSeekBar.setScaleStatsListener(this);
        mHllButtonsWrap = findViewById(R.id.hllButtonsWrap);
        llButtonsWrap = findViewById(R.id.seekBarInnerLayout);
        mTvNoSDCardInfo = findViewById(R.id.tvNoSDCardInfo);
        mTvNoSDCardInfo.setOnClickListener(this);
        llSeekTip = findViewById(R.id.llseekTip);
        ivSeekLeft = (ImageView) findViewById(R.id.ivSeekLeft);
        ivSeekRight = (ImageView) findViewById(R.id.ivSeekRight);
        tvSeek = (TextView) findViewById(R.id.tvSeek);

        mllPortraitInfo = findViewById(R.id.llPortraitInfo);
        mTvKbps = (TextView) findViewById(R.id.tvKbps);
        mTvProgressTime2 = (TextView) findViewById(R.id.tvProgressTime2);

        mBtnListen = (ImageButton) findViewById(R.id.btnListen);
        mBtnListen.setOnClickListener(this);

        mBtnSnapShot = (ImageButton) findViewById(R.id.btnSnapshot);
        mBtnSnapShot.setOnClickListener(this);

        mBtnRecord = (ImageButton) findViewById(R.id.btnRecord);
        mBtnRecord.setOnClickListener(this);

        mBtnGoLive = (ImageButton) findViewById(R.id.btnGoLive);
        mBtnGoLive.setOnClickListener(this);

        mBtnSpeak = (ImageButton) findViewById(R.id.btnSpeak);
        mBtnSpeak.setOnTouchListener(mSpeakTouchListener);

        mBtnTalk = (ImageButton) findViewById(R.id.btnTalk);
        mBtnTalk2 = (ImageButton) findViewById(R.id.btnTalk2);
        mBtnTalk.setOnClickListener(this);
        mBtnTalk2.setOnClickListener(this);
        tvTalking = (TextView) findViewById(R.id.tvTalking);

        mBtnFullScreen = (ImageButton) findViewById(R.id.btnFullScreen);
        mBtnFullScreen.setOnClickListener(this);

        // 全屏模式下view
        mBtnListen3 = (ImageButton) findViewById(R.id.btnListen3);
        mBtnListen3.setOnClickListener(this);

        mBtnSnapShot2 = (ImageButton) findViewById(R.id.btnSnapshot2);
        mBtnSnapShot2.setOnClickListener(this);

        mBtnRecord2 = (ImageButton) findViewById(R.id.btnRecord2);
        mBtnRecord2.setOnClickListener(this);

        mBtnGoLive2 = (ImageButton) findViewById(R.id.btnGoLive2);
        mBtnGoLive2.setOnClickListener(this);

        mTvKbps2 = (TextView) findViewById(R.id.tvKbps2);

        mBtnSpeak2 = (ImageButton) findViewById(R.id.btnSpeak2);
        mBtnSpeak2.setOnTouchListener(mSpeakTouchListener);

        mTvIsRecordingPrompt = (TextView) findViewById(R.id.tvIsRecordingPrompt);
        mTvIsRecordingPrompt.setOnClickListener(this);

        mRecLayout = findViewById(R.id.recLayout);
        mIvRecordPoint = findViewById(R.id.ivRecordPoint);
        mTvRecTime = (TextView) findViewById(R.id.tvRecTime);

        mRlResolutionLandscape = (TextView) findView(R.id.rlResolutionLandscape);
        mRlResolutionPortrait = (TextView) findView(R.id.rlResolutionPortrait);
        mRlResolutionLandscape.setOnClickListener(this);
        mRlResolutionPortrait.setOnClickListener(this);

        // The resolution, light and speed popups are built once here and reused. Their show
        // methods only change option visibility and position.
        View contentView = View.inflate(this, R.layout.widget_resolution_select, null);
        mTvNormalVertical = contentView.findViewById(R.id.tvNormal);
        mTvHighVertical = contentView.findViewById(R.id.tvHigh);
        mTvAutoVertical = contentView.findViewById(R.id.tvAuto);
        mTvNormalVertical.setOnClickListener(mResolutionOnClickListener);
        mTvHighVertical.setOnClickListener(mResolutionOnClickListener);
        mTvAutoVertical.setOnClickListener(mResolutionOnClickListener);

        mResolutionPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mResolutionPopWindow.setFocusable(true);
        mResolutionPopWindow.setOutsideTouchable(true);
        mResolutionPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View lightContent = View.inflate(this, R.layout.layout_light, null);
        mTvLightAuto = (TextView) lightContent.findViewById(R.id.tvLightAuto);
        mTvLightOn = (TextView) lightContent.findViewById(R.id.tvLightOpen);
        mTvLightOff = (TextView) lightContent.findViewById(R.id.tvLightClose);
        ivWindowLight = (ImageView) lightContent.findViewById(R.id.ivWindowLight);
        mTvLightOn.setOnClickListener(mLightOnClickListener);
        mTvLightOff.setOnClickListener(mLightOnClickListener);
        mTvLightAuto.setOnClickListener(mLightOnClickListener);
        ivLight.setOnClickListener(this);
        mLightPopWindow = new PopupWindow(lightContent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLightPopWindow.setFocusable(true);
        mLightPopWindow.setOutsideTouchable(true);
        // showLightPopupWindow hides the light icon while the popup is open; this restores it on
        // dismiss, but only for devices flagged with white light support.
        mLightPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (isSupportWhiteLight) {
                    ivLight.setVisibility(View.VISIBLE);
                }
            }
        });

        View speedContent = View.inflate(this, R.layout.widget_speed_select, null);
        mTvSpeed1x = speedContent.findViewById(R.id.tv1X);
        mTvSpeed4x = speedContent.findViewById(R.id.tv4X);
        mTvSpeed8x = speedContent.findViewById(R.id.tv8X);
        mTvSpeed1x.setOnClickListener(mSpeedOnClickListener);
        mTvSpeed4x.setOnClickListener(mSpeedOnClickListener);
        mTvSpeed8x.setOnClickListener(mSpeedOnClickListener);
        mSpeedPopWindow = new PopupWindow(speedContent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSpeedPopWindow.setFocusable(true);
        mSpeedPopWindow.setOutsideTouchable(true);
        mSpeedPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mTvSpeedPortrait = (TextView) findView(R.id.rlSpeedPortrait);
        mTvSpeedPortrait.setOnClickListener(this);
        mTvSpeedLandscape = (TextView) findView(R.id.rlSpeedLandscape);
        mTvSpeedLandscape.setOnClickListener(this);

        ivTimelapsing = (ImageView) findView(R.id.ivTimelapsing);
        mDirectionCtrlLeftView = (DirectionCtrlView) findView(R.id.mDirctionCtrlLeftView);
        mDirectionCtrlRightView = (DirectionCtrlView) findView(R.id.mDirctionCtrlRightView);
        mDirectionCtrlLeftView.setCrossScreen(true);
        mDirectionCtrlRightView.setCrossScreen(true);
        mDirectionCtrlLeftView.setDirectionListener(this);
        mDirectionCtrlRightView.setDirectionListener(this);
        mBtnCloudControl = (ImageButton) findView(R.id.btnCloudControl);
        mBtnCloudControl.setVisibility(View.VISIBLE);
        mBtnCloudControl.setOnClickListener(this);
        // The button row is 140 dp tall with a top margin of -70 dp, so it overlaps the seek bar
        // area. showHistoryLayout slides it down by about 70 dp to reveal the bar, and
        // setupPortraitLayout applies the same params again.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp(140));
        layoutParams.setMargins(0, DensityUtil.dp(-70), 0, 0);
        llButtonsWrap.setLayoutParams(layoutParams);
        // The activity starts in portrait; later orientation changes come from the full-screen
        // buttons and arrive in onConfigurationChanged.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        boolean isProController = false;
        // The pads are set touchable only for a shared device (shareType not 0) without
        // hasYunTaiPermission on a China server. In every other case they are set not touchable.
        if (mDeviceInfo != null && mDeviceInfo.shareType != 0 && !mDeviceInfo.hasYunTaiPermission() && RegionConfig.isChinaServer()) {
            isProController = true;
        }
        mDirectionCtrlLeftView.setTouchAble(isProController);
        mDirectionCtrlRightView.setTouchAble(isProController);
    }

    /**
     * Set by checkResolution. While true, setCameraResolutionP2P sends NORMAL whatever type it is
     * given, and resumePlay does the same for type-2 cameras.
     */
    boolean isReduceResolution = false;

    /**
     * Sets isPeak when the current local time falls within any configured peak period. Each time
     * is parsed with the same HH:mm format, so only time of day is compared, inclusive at both
     * ends. For example, with a period 19:00 to 23:00, the time 20:15 sets isPeak. A period that
     * fails to parse is logged and skipped, and the others are still checked.
     */
    private void switchResolutionPick() {
        mP2pResolutionJson = ConfigStore.loadP2pResolution();
        AntsLog.d(TAG, "p2pResolution peakRate=" + mP2pResolutionJson.peakRate + " normalRate=" + mP2pResolutionJson.normalRate);
        Date currDate = new Date();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        String strTime = format.format(currDate);
        isPeak = false;
        AntsLog.d(TAG, "p2pResolution currTime=" + strTime + "  mP2pResolutionJson.peakPeriods.size()=" + mP2pResolutionJson.peakPeriods.size());
        for (int i = 0; i < mP2pResolutionJson.peakPeriods.size(); i++) {
            AntsLog.d(TAG, "p2pResolution StartTime=" + mP2pResolutionJson.peakPeriods.get(i).getStartTime() + " EndTime=" + mP2pResolutionJson.peakPeriods.get(i).getEndTime());
            try {
                Date strDateStart = format.parse(mP2pResolutionJson.peakPeriods.get(i).getStartTime());
                Date strDateEnd = format.parse(mP2pResolutionJson.peakPeriods.get(i).getEndTime());
                Date strNow = format.parse(strTime);
                AntsLog.d(TAG, "current.getTime()=" + strNow.getTime() + " start.getTime()=" + strDateStart.getTime() + " end.getTime()=" + strDateEnd.getTime());
                if ((strNow.getTime() >= strDateStart.getTime()) && (strNow.getTime() <= strDateEnd.getTime())) {
                    isPeak = true;
                    break;
                }
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Marks that the session mode has been seen and the resolution default chosen. Once set,
     * startPlay and receiveConnectingProgress stop forcing NORMAL for Relay or TCP sessions.
     */
    private boolean mIsInitResolution = false;

    /**
     * The resolution the user sees selected. It can differ from what is sent, because
     * isReduceResolution overrides it in setCameraResolutionP2P.
     */
    private int mUIResolution = RESOLUTION_AUTO;

    /**
     * Updates both resolution labels and records the choice. For a type other than AUTO, HIGH or
     * NORMAL, the labels are left as they were but the value is still stored.
     */
    private void setCameraResolutionUI(int type, boolean isInteractive) {
        AntsLog.d(TAG, "p2pResolution setCameraResolutionUI:" + type + ", isManual:" + isInteractive);
        switch (type) {
            case RESOLUTION_AUTO:
                mRlResolutionLandscape.setText(R.string.resolution_auto);
                mRlResolutionPortrait.setText(R.string.resolution_auto);
                break;
            case RESOLUTION_HIGH:
                mRlResolutionLandscape.setText(R.string.resolution_high);
                mRlResolutionPortrait.setText(R.string.resolution_high);
                break;
            case RESOLUTION_NORMAL:
                mRlResolutionLandscape.setText(R.string.resolution_normal);
                mRlResolutionPortrait.setText(R.string.resolution_normal);
                break;
        }
        mUIResolution = type;
    }


    /**
     * Sends a resolution command, replacing the type with NORMAL when reduction is active. When
     * the user made the choice, the buffering overlay is shown. Buttons are disabled in every case
     * and come back when receiveVideoInfoChanged calls enableButtons. Command results are not
     * inspected.
     */
    private void setCameraResolutionP2P(int type, boolean isInteractive) {
        AntsLog.d(TAG, "p2pResolution setCameraResolutionP2P, type:" + type + " isReduceResolution:" + isReduceResolution);
        if (isReduceResolution) {
            type = RESOLUTION_NORMAL;
        }
        if (mAntsCamera != null) {
            if (isInteractive) {
                dismissMenu();
                mCameraProgressBar.setText(CAMERA_BUFFING_STRING);
                showProgressBar();
            }
            disableButtons();
            mRlRetry.setVisibility(View.GONE);
            mAntsCamera.getCommandHelper().setResolution(type, new CameraCommandHelper.OnCommandResponse<Integer>() {
                @Override
                public void onError(int errType) {

                }

                @Override
                public void onResult(Integer result) {
                }
            });
        }
    }

    /**
     * Each option sets the UI choice first, because checkResolution reads mUIResolution to decide
     * on reduction; only then is the possibly reduced type sent to the camera.
     */
    private View.OnClickListener mResolutionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tvAuto:
                    setCameraResolutionUI(RESOLUTION_AUTO, true);
                    checkResolution(isPeak, mP2pResolutionJson, true);
                    setCameraResolutionP2P(RESOLUTION_AUTO, true);
                    dismissMenu();
                    break;
                case R.id.tvHigh:
                    setCameraResolutionUI(RESOLUTION_HIGH, true);
                    checkResolution(isPeak, mP2pResolutionJson, true);
                    setCameraResolutionP2P(RESOLUTION_HIGH, true);
                    dismissMenu();
                    break;
                case R.id.tvNormal:
                    setCameraResolutionUI(RESOLUTION_NORMAL, true);
                    checkResolution(isPeak, mP2pResolutionJson, true);
                    setCameraResolutionP2P(RESOLUTION_NORMAL, true);
                    dismissMenu();
                    break;
            }
        }
    };


    /**
     * Decides at random whether to force NORMAL resolution. val is a random number from 0 to 99.
     * In peak time, any choice other than HIGH is always reduced, and HIGH is reduced when val <
     * peakRate: with peakRate 30, val 12 reduces and val 45 keeps HIGH. Off peak, any choice is
     * reduced when val < normalRate. An empty mode description is replaced by "Unknown", which
     * never reduces. A non-empty one marks the resolution as initialised.
     */
    private void checkResolution(boolean isPeak, P2pResolutionConfig p2pResolutionJson, boolean isInteractive) {
        AntsLog.d(TAG, "p2pResolution isPeak=" + isPeak + " mUIResolution=" + mUIResolution);
        isReduceResolution = false;
        Random rand = new Random();
        int val = rand.nextInt(100);
        AntsLog.d(TAG, "p2pResolution val=" + val + " mP2pResolutionJson.normalRate=" + p2pResolutionJson.normalRate);
        AntsCamera.SessionInfo sessionInfo = mAntsCamera.getSessionInfo();
        AntsLog.d(TAG, "p2pResolution sessionInfo.modeDes = " + sessionInfo.modeDes);
        if (TextUtils.isEmpty(sessionInfo.modeDes)) {
            sessionInfo.modeDes = "Unknown";
        } else {
            mIsInitResolution = true;
        }

        // Only relayed or TCP sessions are randomly reduced to normal resolution
        if (sessionInfo.modeDes.equals("Relay") || sessionInfo.modeDes.equals("TCP")) {
            if (isPeak) {
                if ((mUIResolution == RESOLUTION_HIGH && val < p2pResolutionJson.peakRate) || (mUIResolution != RESOLUTION_HIGH)) {
                    isReduceResolution = true;
                } else {
                    isReduceResolution = false;
                }
            } else {
                if (val < p2pResolutionJson.normalRate) {
                    isReduceResolution = true;
                }
            }
        } else {
            isReduceResolution = false;
        }

        AntsLog.d(TAG, "p2pResolution isReduceResolution=" + isReduceResolution);
    }

    /**
     * Closes the resolution and speed popups; the light popup is closed separately by its own
     * handlers.
     */
    private void dismissMenu() {
        if (mResolutionPopWindow != null && mResolutionPopWindow.isShowing()) {
            mResolutionPopWindow.dismiss();
        }
        if (mSpeedPopWindow != null && mSpeedPopWindow.isShowing()) {
            mSpeedPopWindow.dismiss();
        }
    }

    /**
     * A command is sent only when the chosen light mode differs from the last mode the device
     * reported. Either way the popup closes.
     */
    private View.OnClickListener mLightOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean isLightSet = false;
            switch (view.getId()) {
                case R.id.tvLightAuto:
                    if (lightSwitch != 2) {
                        presetLightSwitch = 2;
                        isLightSet = true;
                    }
                    break;
                case R.id.tvLightClose:
                    if (lightSwitch != 0) {
                        presetLightSwitch = 0;
                        isLightSet = true;
                    }
                    break;
                case R.id.tvLightOpen:
                    if (lightSwitch != 1) {
                        presetLightSwitch = 1;
                        isLightSet = true;
                    }
                    break;
                default:
                    break;
            }
            if (isLightSet) {
                changeLightValue();
            }
            mLightPopWindow.dismiss();
        }
    };

    /**
     * Last light mode reported by the device, or -1 before any report. updateLightStatus maps 0, 1
     * and 2 to the off, on and auto icons. presetLightSwitch holds the mode being requested.
     */
    private int lightSwitch = -1;
    private int presetLightSwitch = 0;

    /**
     * Shows a loading indicator until the device answers. On success, lightSwitch takes the
     * device's reported value rather than the requested one, so the icons show what the device
     * actually applied.
     */
    private void changeLightValue() {
        showLoading();
        CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp> callback = new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onError(int errType) {
                dismissLoading();
            }

            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                dismissLoading();
                lightSwitch = result.switch_light;
                updateLightStatus();
            }
        };
        mAntsCamera.getCommandHelper().setSwitchLight(presetLightSwitch, callback);
    }

    /**
     * Current playback speed, shown by setCameraSpeedModeUI and reset to 1x by onBackPressed and
     * showOrHideSpeedPlay.
     */
    private int mSpeedMode = SPEED_1X;

    // Repeats the pan command every 500 ms while a direction is held
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mAntsCamera.getCommandHelper().sendPanDirection(directionCode, 0);
            AntsLog.d(TAG, "directionCode :" + directionCode);
            mHandler.postDelayed(this, 500);
        }
    };

    /**
     * Maps the pad's directions 0 to 3 to left, right, up and down pan codes; any other value
     * gives code 0.
     */
    private int getDirectionCode(int direction) {
        switch (direction) {
            case 0:
                return PanDirection.PTZ_DIRECTION_LEFT.getDirectionCode();
            case 1:
                return PanDirection.PTZ_DIRECTION_RIGHT.getDirectionCode();
            case 2:
                return PanDirection.PTZ_DIRECTION_UP.getDirectionCode();
            case 3:
                return PanDirection.PTZ_DIRECTION_DOWN.getDirectionCode();
            default:
                return 0;
        }
    }

    /**
     * Existing repeats are removed before posting, so switching direction mid-press leaves a
     * single repeating runnable using the new code.
     */
    @Override
    public void onTouchDirection(int direction) {
        directionCode = getDirectionCode(direction);
        mHandler.removeCallbacks(runnable);
        mHandler.post(runnable);
    }

    /**
     * Stops the repeats first, then tells the camera to stop moving, so no late pan command
     * follows the stop.
     */
    @Override
    public void onTouchUp() {
        mHandler.removeCallbacks(runnable);
        mAntsCamera.getCommandHelper().stopPtzCtrl();
    }

    @Override
    public void onTouchWhenDisabled() {
    }

    @Override
    public void onZoomInOut(int zoom) {
    }

    @Override
    public void onScreenScaleChanged(float scale) {
    }

    @Override
    public void onScreenWindowChanged(boolean isFull, int width, int height, int left, int top, int right, int bottom) {
    }


    /**
     * Creates the bottom fragment once and puts it in the message container.
     * commitAllowingStateLoss lets the commit proceed even if state was already saved.
     */
    protected void initMessageFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (bottomFragment == null) {
            bottomFragment = P2PPlayerBottomFragment.newInstance(uid, isPtz);
        }
        fragmentManager.beginTransaction().replace(R.id.message_content, bottomFragment).commitAllowingStateLoss();
    }

    /**
     * Closes whichever save-result popups are showing; called from onPause and two seconds after a
     * popup is shown.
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
     * In full screen, back only returns to portrait. Otherwise a confirmation is shown, and
     * confirming first resets a faster history playback speed to 1x on the camera, then finishes.
     */
    @Override
    public void onBackPressed() {
        if (mIsFullScreen) {
            quitFullScreen();
            return;
        }
        getHelper().showConfirmDialog(R.string.is_sure_quit, R.string.reconnect_camera, R.string.cancel, R.string.ok, new DialogButtonListener() {
            @Override
            public void onPositive(SimpleDialogFragment fragment) {
                if (!mIsLive && mSpeedMode != SPEED_1X) {
                    setCameraSpeedModeP2p(SPEED_1X, false);
                }
                finish();
            }

            @Override
            public void onNegative(SimpleDialogFragment fragment) {
            }
        });
    }

    /**
     * The activity handles rotation itself: doConfigChanged swaps layouts and any open resolution
     * popup is closed, since it was placed for the old layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        doConfigChanged(newConfig);
        if (mResolutionPopWindow != null && mResolutionPopWindow.isShowing()) {
            mResolutionPopWindow.dismiss();
        }
    }

    private void doConfigChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setUpLandLandscapeLayout();
        } else {
            setupPortraitLayout();
        }
    }

    /**
     * Restores the portrait layout: fixed-height player, vertical title bar, 70 dp seek bar below
     * the player, no direction pads and the history row slid back up. Seek bar mode 0 selects the
     * portrait style.
     */
    protected void setupPortraitLayout() {
        mIsFullScreen = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mRlPlayer.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mPlayerHeight));
        mHllButtonsWrap.setVisibility(View.GONE);
        mHorizontalTitleBar.setVisibility(View.GONE);
        mllPortraitInfo.setVisibility(View.VISIBLE);
        mVerticalTitleBar.setVisibility(View.VISIBLE);
        mVideoPlayer.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoPlayer.layOutPortrait();
        mRlResolutionPortrait.setVisibility(View.VISIBLE);
        mHorizontalVideoSeekBar.setVisibility(View.VISIBLE);
        mHorizontalVideoSeekBar.setTranslationY(0.0f);
        mHorizontalVideoSeekBar.setMode(0);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp(70));
        mHorizontalVideoSeekBar.setLayoutParams(lllp);
        RelativeLayout.LayoutParams sbLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp(70));
        sbLayoutParams.addRule(RelativeLayout.BELOW, R.id.rlPlayer);
        sbLayoutParams.setMargins(0, 0, 0, 0);
        mSeekBarLayout.setLayoutParams(sbLayoutParams);
        mSeekBarLayout.setVisibility(View.VISIBLE);
        resetAnim();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp(140));
        layoutParams.setMargins(0, DensityUtil.dp(-70), 0, 0);
        llButtonsWrap.setLayoutParams(layoutParams);
        isShowHistory = false;
        mDirectionCtrlLeftView.setVisibility(View.GONE);
        mDirectionCtrlRightView.setVisibility(View.GONE);
    }

    /**
     * Animates the landscape title, seek bar and side buttons back to zero offset, undoing any
     * hide from hideHViews before portrait is shown.
     */
    private void resetAnim() {
        showViewAttributeAnim(mHorizontalTitleBar, false, 0);
        showViewAttributeAnim(mSeekBarLayout, false, 0);
        showViewAttributeAnim(mHllButtonsWrap, true, 0);
    }

    /**
     * Switches to the full-screen landscape layout. The video is a 16:9 band whose height is
     * screenHeight * 9 / 16, centred by a top margin. For example, with screenHeight 1920 and
     * screenWidth 1080, the height is 1080 and the margin (1080 - 1080) / 2 is 0. Seek bar mode 1
     * is the landscape style.
     */
    protected void setUpLandLandscapeLayout() {
        mIsFullScreen = true;
        mllPortraitInfo.setVisibility(View.GONE);
        mVerticalTitleBar.setVisibility(View.GONE);
        mRlResolutionPortrait.setVisibility(View.GONE);
        mHorizontalTitleBar.setVisibility(View.VISIBLE);
        mHllButtonsWrap.setVisibility(View.VISIBLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mRlPlayer.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int height = DensityUtil.screenHeight * 9 / 16;
        int marginTop = (DensityUtil.screenWidth - height) / 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.topMargin = marginTop;
        mVideoPlayer.setLayoutParams(params);
        mVideoPlayer.layOutLandscape();
        mHorizontalVideoSeekBar.setMode(1);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp(60));
        mHorizontalVideoSeekBar.setLayoutParams(lllp);
        RelativeLayout.LayoutParams sbLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp(60));
        sbLayoutParams.addRule(RelativeLayout.ABOVE, R.id.rlPlayer);
        sbLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mSeekBarLayout.setLayoutParams(sbLayoutParams);
        // In landscape the seek bar is hidden when there is no SD card, a recording is running,
        // talk is active or the device lacks SD card support.
        if (!mIsHaveSD || MP4Recorder.getInstance().isEncoding() || mIsTalking || !mDeviceInfo.isSupportSDCard()) {
            mSeekBarLayout.setVisibility(View.INVISIBLE);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llButtonsWrap.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        llButtonsWrap.setTranslationY(0);
        // The first-run guide is removed, and pan-tilt control starts hidden with the cloud button
        // shown only for pan-tilt devices.
        hideCameraGuide();
        mIsShowControl = false;
        mBtnCloudControl.setSelected(false);
        if (isPtz) {
            mBtnCloudControl.setVisibility(View.VISIBLE);
        } else {
            mBtnCloudControl.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the first-run guide view from the player layout if one was created.
     */
    private void hideCameraGuide() {
        if (mRlPlayer != null && mGuideView != null) {
            mRlPlayer.removeView(mGuideView);
        }
    }

    /**
     * Tears down the session: listening stops, and playback stops only if this activity was still
     * a registered camera listener. Players, popups and the timer are released, the shared
     * recorder listener is cleared, and pending handler work is dropped so no delayed runnable
     * touches released views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopListening();
        if (mAntsCamera != null) {
            if (mAntsCamera.removeAntsCameraListener(this)) {
                stopPlay();
            }
        }
        if (mResolutionPopWindow != null && mResolutionPopWindow.isShowing()) {
            mResolutionPopWindow.dismiss();
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        MP4Recorder.getInstance().setRecordListener(null);
        mHandler.removeCallbacksAndMessages(null);
        getHandler().removeCallbacksAndMessages(null);
        mIsPlaying = false;
    }

    /**
     * Stops recording first so the file is finalised, then saves the last frame as the device
     * snapshot while the player can still capture it. After that it stops talk, pauses the camera
     * and pauses the player view. The watchdog timer is stopped so a paused session does not
     * trigger reconnects.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        stopRecording(true);
        dismissPopupWindow();
        if (mLastAVFrame != null && mIsOpenCamera) {
            saveLastSnapshot();
        }
        stopTalking(true);
        pausePlay();
        mTvNoSDCardInfo.setVisibility(View.GONE);
        dismissRecordingPrompt();
        doInUI(new Runnable() {
            @Override
            public void run() {
                mVideoPlayer.pause();
            }
        });
        stopTimer();

        if (mAntsCamera != null) {
            mAntsCamera.stopSpeaking();
        }
    }

    /**
     * Resumes the view, shows the saved snapshot and restarts the watchdog. It then acts on the
     * state left by the previous pause: FIRST or INIT start play, PAUSED resumes, and CONNECTED
     * only refreshes device info. ERROR, CLOSE and other states leave the session as it is.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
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
                    startPlay();
                    break;
                case STATE_PAUSED:
                    resumePlay();
                    break;
                case STATE_CONNECTED:
                    getDeviceAbility();
                    break;
            }
        }
        showOrHideSpeakButton(mIsLive);
    }

    /**
     * Named wrapper that currently just requests device info.
     */
    private void getDeviceAbility() {
        getDeviceInfo();
    }

    /**
     * Captures the current frame, scales it to 640 x 360 and writes it as JPEG to the device
     * snapshot path on a new thread. SnapshotSavedEvent is posted from the finally block, so
     * listeners hear about it even when writing failed. The snap call is wrapped to catch Error
     * thrown by the player.
     */
    private void saveLastSnapshot() {
        if (getHelper().isSDCardValid()) {
            File snapshotDir = new File(FileUtils2.getAppCacheDir(AntsApplication.getAntsApplication()) + AppUrls.snapshotDirPath);
            if (!snapshotDir.exists()) {
                snapshotDir.mkdirs();
            }
            if (mVideoPlayer != null) {
                try {
                    AntsLog.d(TAG, "saveLastSnapshot()");
                    mVideoPlayer.snap(new PhotoView.PhotoSnapCallback() {
                        @Override
                        public void onSnap(final Bitmap bitmap) {
                            AntsLog.d(TAG, "start save bitmap !");
                            if (bitmap == null) {
                                return;
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    AntsLog.d(TAG, "start save bitmap !");
                                    FileOutputStream out1 = null;
                                    FileOutputStream out2 = null;
                                    try {
                                        Bitmap bmp = BitmapUtil.scaleTo(bitmap, 640, 360);
                                        bitmap.recycle();
                                        File file1 = new File(mDeviceInfo.getLastDeviceSnapPath());
                                        out1 = new FileOutputStream(file1);
                                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out1);
                                        out1.flush();
                                        // Pin code protected devices also keep a blurred copy
                                        if (mDeviceInfo.isSetPincode == 1) {
                                            File file2 = new File(mDeviceInfo.getLastBlurDeviceSnapPath());
                                            out2 = new FileOutputStream(file2);
                                            Bitmap tempBmp = FileUtils2.blurBitmap(bmp, 40);
                                            tempBmp.compress(Bitmap.CompressFormat.JPEG, 100, out2);
                                            out2.flush();
                                            tempBmp.recycle();
                                        }
                                        bmp.recycle();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        try {
                                            if (out1 != null) {
                                                out1.close();
                                            }
                                            if (out2 != null) {
                                                out2.close();
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        RxBus.getInstance().post(new SnapshotSavedEvent());
                                    }
                                }
                            }).start();
                        }
                    });
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Time of the latest seek bar or frame update. It is compared with frame times and seek
     * targets to throttle updates and reject far-off seeks.
     */
    private long mProgressChangedTime = new Date().getTime();
    /**
     * Thirty days in milliseconds: 30 * 24 * 60 * 60 gives 2,592,000 in int range, and the final
     * long 1000 makes the product 2,592,000,000 without int overflow.
     */
    private final long INVALID_TIME_DIFF = 30 * 24 * 60 * 60 * 1000l;

    private void setHistorySeekProgress(long longValue) {
        if (mHorizontalVideoSeekBar != null) {
            mHorizontalVideoSeekBar.setProgress(longValue);
        }
    }

    /**
     * Handles the end of a user seek on the bar. Targets within 30 days, once events are loaded,
     * are debounced by 1000 ms and also select the matching message in the bottom fragment. Other
     * targets snap the bar back to now; if the device has no SD card, a notice appears and the bar
     * is disabled for 1.5 s.
     */
    @Override
    public void onProgressChanged(final long value) {
        AntsLog.d(TAG, "onProgressChanged");
        mProgressChangedTime = new Date().getTime();
        llSeekTip.setVisibility(View.GONE);
        if (mProgressChangedTime - value <= INVALID_TIME_DIFF && mSeekBarEvents.size() != 0) {
            mSeekTime = value;
            mIsVideoSeeking = true;
            mHandler.removeCallbacks(mSeekRunnable);
            mHandler.postDelayed(mSeekRunnable, 1000);
            bottomFragment.onSelectMessageByTime(value);
        } else {
            setHistorySeekProgress(mProgressChangedTime);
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
        }
    }

    protected void setHistorySeekBarEnable(boolean isEnable) {
        if (mHorizontalVideoSeekBar != null) {
            mHorizontalVideoSeekBar.setEnabled(isEnable);
        }
    }

    /**
     * Runs the debounced seek with the latest stored target, so rapid drags produce a single seek.
     */
    private Runnable mSeekRunnable = new Runnable() {
        @Override
        public void run() {
            doSeekExec(mSeekTime);
        }
    };

    /**
     * Skips the seek while the user is still dragging. A go-live result re-enables the bar at once
     * unless recording. A history seek re-enables it after 10 s, but not when the camera reports
     * it is closed, and not while recording.
     */
    private void doSeekExec(final long seekTime) {
        if (mIsViewDragging) {
            return;
        }
        boolean isSeek = doSeek(seekTime);
        if (!isSeek) {
            if (!MP4Recorder.getInstance().isEncoding()) {
                setHistorySeekBarEnable(true);
            }
        } else {
            doInUI(new Runnable() {
                @Override
                public void run() {
                    if ((mAntsCamera == null || mAntsCamera.getCameraInfo().deviceInfo == null || mAntsCamera.getCameraInfo().deviceInfo.close_camera != 1)) {
                        if (!MP4Recorder.getInstance().isEncoding()) {
                            setHistorySeekBarEnable(true);
                        }
                    }
                }
            }, 10 * 1000);
        }
    }

    /**
     * Shows buffering and disables buttons, then chooses live or history. A target later than 10 s
     * before now is treated as live: at 12:00:00, a seek to 11:59:55 goes live and returns false.
     * Earlier targets are converted with the device's UTC setting and sent as a history seek,
     * returning true.
     */
    private boolean doSeek(long seekTime) {
        dismissMenu();
        mCameraProgressBar.setText(CAMERA_BUFFING_STRING);
        showProgressBar();
        disableButtons();
        mRlRetry.setVisibility(View.GONE);
        if (seekTime > new Date().getTime() - 10000) {
            AntsLog.d(TAG, "go live");
            if (mAntsCamera != null) {
                mIsLive = true;
                mAntsCamera.stopRecordPlay();
                mAntsCamera.goLive();
            }
            return false;
        }
        String date = AppDateUtil.formatToNormalStyle(seekTime);
        AntsLog.d(TAG, "seek to:" + date);
        if (mAntsCamera != null) {
            mIsLive = false;
            long seekMillis = AppDateUtil.toRegionMillis(seekTime, isDeviceUtc);
            mAntsCamera.seekTo(seekMillis);
        }
        return true;
    }


    /**
     * Entry point for the bottom fragment. It returns 1 when a seek is posted, -2 when there is no
     * SD card or no device info, and -1 when the camera is not connected. Unlike bar seeks, the
     * seek runs without the 1-second debounce.
     */
    public int doSeekByMessage(long seekTime) {
        if (mCurrentAntsCameraState == STATE_CONNECTED) {
            if (mAntsCamera.getCameraInfo().deviceInfo == null || mAntsCamera.getCameraInfo().deviceInfo.tfstat == 5) {
                return -2;
            }
            mSeekTime = seekTime;
            mIsVideoSeeking = true;
            mHandler.removeCallbacks(mSeekRunnable);
            mHandler.post(mSeekRunnable);
            return 1;
        }
        return -1;
    }

    /**
     * A tap on the video does one of three things. In landscape with pan-tilt shown, the pad moves
     * to the tapped half, using screenHeight / 2 as the midline. In portrait it toggles the
     * history row when the SD card, talk and recording allow. Otherwise it toggles the landscape
     * overlays.
     */
    @Override
    public void onMotionClick(View v, MotionEvent ev) {
        if (mIsFullScreen && mIsShowControl) {
            if (ev.getX() < DensityUtil.screenHeight / 2) {
                mDirectionCtrlLeftView.setVisibility(View.VISIBLE);
                mDirectionCtrlRightView.setVisibility(View.GONE);
            } else {
                mDirectionCtrlLeftView.setVisibility(View.GONE);
                mDirectionCtrlRightView.setVisibility(View.VISIBLE);
            }
        } else if (!mIsFullScreen) {
            boolean canShowHistory = mIsHaveSD && !mIsTalking && !MP4Recorder.getInstance().isEncoding();
            if (canShowHistory) {
                if (mDeviceInfo.isSupportSDCard()) {
                    showHistoryLayout(!isShowHistory);
                }
            }
        } else {
            if (mIsViewHidden) {
                showHViews();
            } else {
                hideHViews();
            }
            mIsViewHidden = !mIsViewHidden;
        }
    }

    /**
     * Ignored until connected. dataSize bytes are added as megabytes (1,048,576 bytes add 1.0),
     * and the rate is shown divided by 8 with a KB/s suffix, so a rate of 2000 shows "250KB/s".
     */
    @Override
    public void onDataRateChanged(int rate, int dataSize) {
        if (mCurrentAntsCameraState != STATE_CONNECTED) {
            return;
        }
        mMB += dataSize * 1.0 / (1024 * 1024);
        String kbps = (int) (rate / 8.0) + "KB/s";
        mTvKbps.setText(kbps);
        if (!mIsViewHidden) {
            mTvKbps2.setText(kbps);
        }
    }

    protected void showHViews() {
        showHTitle();
        showHViewsWithoutTitle();
    }

    /**
     * Slides the landscape seek bar (for SD-capable devices) and the side buttons back into view.
     */
    protected void showHViewsWithoutTitle() {
        if (mDeviceInfo.isSupportSDCard()) {
            showViewAttributeAnim(mSeekBarLayout, false, 0);
        }
        showViewAttributeAnim(mHllButtonsWrap, true, 0);
    }

    /**
     * Slides the landscape title in. When the animation ends, the time label is refreshed from the
     * last frame, since it was not updated while the overlays were hidden.
     */
    protected void showHTitle() {
        mHorizontalTitleBar.animate().translationY(0).setStartDelay(0)
                .setInterpolator(new DecelerateInterpolator(3.f))
                .setDuration(500)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mLastAVFrame != null) {
                            onProgressChanging(mLastAVFrame.getTimeStamp() * 1000l, false);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }).start();
    }

    protected void hideHViews() {
        hideHTitle();
        hideHViewWithoutTitle();
    }

    /**
     * Moves the seek bar down by its own height and the side buttons right by twice their width,
     * so both leave the screen.
     */
    protected void hideHViewWithoutTitle() {
        showViewAttributeAnim(mSeekBarLayout, false, mSeekBarLayout.getHeight());
        showViewAttributeAnim(mHllButtonsWrap, true, 2 * mHllButtonsWrap.getWidth());
    }

    protected void hideHTitle() {
        showViewAttributeAnim(mHorizontalTitleBar, false, -mHorizontalTitleBar.getHeight());
    }

    protected boolean isShowSeekGuide = false;

    /**
     * Updates the live or history time label. The landscape copy is updated only while overlays
     * are visible. For user drags it also shows the seek tip with the target time and changes the
     * left or right arrow image according to the drag direction compared with the previous value.
     */
    @Override
    public void onProgressChanging(long value, boolean fromUser) {
        AntsLog.d(TAG, "onProgressChanging");
        String prefix = mIsLive ? LIVE_STRING : HISTORY_STRING;
        String date = AppDateUtil.formatShortDateTime(value);
        tvTimeHalf.setText(prefix + " | " + date);
        if (!mIsViewHidden) {
            mTvProgressTime2.setText(prefix + " | " + date);
        }
        if (fromUser) {
            long previousTime = lastProgressChangeTime;
            lastProgressChangeTime = value;
            if (value != -1) {
                llSeekTip.setVisibility(View.VISIBLE);
                tvSeek.setText(date);
                if (previousTime < value) {
                    ivSeekLeft.setImageResource(R.drawable.ic_hf_zuo_nor);
                } else if (previousTime > value) {
                    ivSeekRight.setImageResource(R.drawable.ic_hf_you_nor);
                }
            }
        }
    }

    private long lastProgressChangeTime = -1;

    /**
     * Shared 500 ms decelerating translation used for every slide in and out. isHorizontal picks
     * the X or Y axis, and dis is the absolute target offset, not a delta.
     */
    private void showViewAttributeAnim(View view, boolean isHorizontal, float dis) {
        ViewPropertyAnimator animate = view.animate().setStartDelay(0);
        if (isHorizontal) {
            animate.translationX(dis);
        } else {
            animate.translationY(dis);
        }
        animate.setInterpolator(new DecelerateInterpolator(3.f))
                .setDuration(500)
                .start();
    }

    @Override
    public void onDragingStateChanged(boolean isDrag) {
        mIsViewDragging = isDrag;
    }

    /**
     * Central click dispatch. Several actions are blocked while a recording runs (go live,
     * resolution, speed, settings) and show a short recording prompt instead. Snapshot and
     * recording need storage permission; talk requests microphone permission when it is missing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnListen:
            case R.id.btnListen3:
                if (!mIsListening) {
                    startListening();
                } else {
                    stopListening();
                }
                break;
            case R.id.btnSnapshot:
            case R.id.btnSnapshot2:
                if (PermissionUtil.hasPermissions(P2PPlayerActivity.this, permissionArrayStorage)) {
                    startSnapshot();
                } else {
                    getHelper().showMessage(R.string.permission_set_storage);
                }
                break;
            case R.id.btnRecord:
            case R.id.btnRecord2:
                if (PermissionUtil.hasPermissions(P2PPlayerActivity.this, permissionArrayStorage)) {
                    if (!MP4Recorder.getInstance().isEncoding()) {
                        startRecording();
                    } else {
                        stopRecording(true);
                    }
                } else {
                    getHelper().showMessage(R.string.permission_set_storage);
                }
                break;
            case R.id.btnGoLive:
            case R.id.btnGoLive2:
                if (!MP4Recorder.getInstance().isEncoding()) {
                    doGolive();
                } else {
                    showIsRecordingPrompt();
                }
                break;
            case R.id.btnTalk:
            case R.id.btnTalk2:
                if (mPermissionUtil.hasPermissions(permissionArrayAudio)) {
                    if (!mIsTalking) {
                        startTalking();
                    } else {
                        stopTalking(true);
                    }
                } else {
                    // Request code 108 is also used by the push-to-speak handler.
                    mPermissionUtil.requestPermissions(this, 108, null, permissionArrayAudio);
                }
                break;
            case R.id.btnFullScreen:
                enterFullScreen();
                break;
            case R.id.btnQuitFullScreen:
                quitFullScreen();
                break;
            case R.id.tvNoSDCardInfo:
                hideNoSDCardInfo();
                break;
            case R.id.btnQuitHalf:
                onBackPressed();
                break;
            case R.id.rlResolutionLandscape:
            case R.id.rlResolutionPortrait:
                if (!MP4Recorder.getInstance().isEncoding()) {
                    // Direction 1 places the popup above a portrait anchor; 0 places it below a
                    // landscape one.
                    showResolutionPopupWindow(v, v == mRlResolutionPortrait ? 1 : 0);
                } else {
                    showIsRecordingPrompt();
                }
                break;
            case R.id.rlSpeedLandscape:
            case R.id.rlSpeedPortrait:
                if (!MP4Recorder.getInstance().isEncoding()) {
                    showSpeedPopupWindow(v, v == mTvSpeedPortrait ? 1 : 0);
                } else {
                    showIsRecordingPrompt();
                }
                break;
            case R.id.tvIsRecordingPrompt:
                dismissRecordingPrompt();
                break;
            case R.id.ivConnectRetry:
                restartCamera();
                break;
            case R.id.ivCameraSetting:
                if (!MP4Recorder.getInstance().isEncoding()) {
                    Intent intent = new Intent(this, P2PSettingActivity.class);
                    intent.putExtra("did", mDeviceInfo.showDid);
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                    dismissMenu();
                } else {
                    showIsRecordingPrompt();
                }
                break;
            case R.id.btnCloudControl:
                // Toggles pan-tilt mode in landscape: showing it hides the other overlays and
                // shows the right pad, and hiding it restores them. onMotionClick then moves the
                // pad to the tapped side.
                if (mIsShowControl) {
                    showHViewsWithoutTitle();
                    mDirectionCtrlLeftView.setVisibility(View.GONE);
                    mDirectionCtrlRightView.setVisibility(View.GONE);
                    mBtnCloudControl.setSelected(false);
                } else {
                    hideHViewWithoutTitle();
                    mDirectionCtrlRightView.setVisibility(View.VISIBLE);
                    mBtnCloudControl.setSelected(true);
                }
                mIsShowControl = !mIsShowControl;
                break;
            case R.id.ivLight:
                showLightPopupWindow(v);
                break;
            default:
                break;
        }
    }


    /**
     * Opens the light popup at the icon's screen position after refreshing its state, and hides
     * the icon while open. A second tap on the icon closes the popup instead.
     */
    private void showLightPopupWindow(View v) {
        if (mLightPopWindow.isShowing()) {
            mLightPopWindow.dismiss();
        } else {
            updateLightStatus();
            ivLight.setVisibility(View.GONE);
            int locations[] = new int[2];
            v.getLocationOnScreen(locations);
            mLightPopWindow.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int x = locations[0];
            int y = locations[1];
            mLightPopWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
        }
    }

    /**
     * Shows the icon and highlights the current mode, but only if the device supports white light
     * or has reported a mode. An unknown mode (-1) on a supported device shows the icon without
     * changing its images.
     */
    private void updateLightStatus() {
        if (isSupportWhiteLight || lightSwitch != -1) {
            ivLight.setVisibility(View.VISIBLE);
            switch (lightSwitch) {
                case 0:
                    ivLight.setImageResource(R.drawable.ic_light_off);
                    ivWindowLight.setImageResource(R.drawable.ic_light_off);
                    mTvLightAuto.setTextColor(getResources().getColor(R.color.white));
                    mTvLightOff.setTextColor(getResources().getColor(R.color.color_light));
                    mTvLightOn.setTextColor(getResources().getColor(R.color.white));
                    break;
                case 1:
                    ivLight.setImageResource(R.drawable.ic_light_on);
                    ivWindowLight.setImageResource(R.drawable.ic_light_on);
                    mTvLightAuto.setTextColor(getResources().getColor(R.color.white));
                    mTvLightOff.setTextColor(getResources().getColor(R.color.white));
                    mTvLightOn.setTextColor(getResources().getColor(R.color.color_light));
                    break;
                case 2:
                    ivLight.setImageResource(R.drawable.ic_light_auto);
                    ivWindowLight.setImageResource(R.drawable.ic_light_auto);
                    mTvLightAuto.setTextColor(getResources().getColor(R.color.color_light));
                    mTvLightOff.setTextColor(getResources().getColor(R.color.white));
                    mTvLightOn.setTextColor(getResources().getColor(R.color.white));
                    break;
            }
        }

    }

    /**
     * Toggles the speed popup. The current speed is hidden so only the other two are offered. The
     * popup is placed above the portrait anchor or below the landscape one: with the anchor at y
     * 1500 and a popup 300 high, portrait shows it at y 1200.
     */
    private void showSpeedPopupWindow(View v, int direction) {
        if (mSpeedPopWindow.isShowing()) {
            mSpeedPopWindow.dismiss();
        } else {
            switch (mSpeedMode) {
                case SPEED_1X:
                    mTvSpeed1x.setVisibility(View.GONE);
                    mTvSpeed4x.setVisibility(View.VISIBLE);
                    mTvSpeed8x.setVisibility(View.VISIBLE);
                    break;
                case SPEED_4X:
                    mTvSpeed4x.setVisibility(View.GONE);
                    mTvSpeed1x.setVisibility(View.VISIBLE);
                    mTvSpeed8x.setVisibility(View.VISIBLE);
                    break;
                case SPEED_8X:
                    mTvSpeed8x.setVisibility(View.GONE);
                    mTvSpeed4x.setVisibility(View.VISIBLE);
                    mTvSpeed1x.setVisibility(View.VISIBLE);
                    break;
            }
            int locations[] = new int[2];
            v.getLocationOnScreen(locations);
            // The content is measured unconstrained before showing, so its measured height is
            // known for the placement above the anchor.
            mSpeedPopWindow.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int x = locations[0];
            int y;
            if (direction == 1) {
                y = locations[1] - mSpeedPopWindow.getContentView().getMeasuredHeight();
            } else {
                y = locations[1] + v.getHeight();
            }
            mSpeedPopWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
        }
    }

    /**
     * Applies a chosen speed to the labels first, then sends it to the camera; the popup is always
     * closed afterwards.
     */
    private View.OnClickListener mSpeedOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv1X:
                    setCameraSpeedModeUI(SPEED_1X);
                    setCameraSpeedModeP2p(SPEED_1X, true);
                    break;
                case R.id.tv4X:
                    setCameraSpeedModeUI(SPEED_4X);
                    setCameraSpeedModeP2p(SPEED_4X, true);
                    break;
                case R.id.tv8X:
                    setCameraSpeedModeUI(SPEED_8X);
                    setCameraSpeedModeP2p(SPEED_8X, true);
                    break;
            }
            dismissMenu();
        }
    };

    /**
     * Stores and displays the speed. A faster speed forces HIGH resolution down to NORMAL both on
     * screen and on the camera, while AUTO and NORMAL are left unchanged.
     */
    private void setCameraSpeedModeUI(int mode) {
        switch (mode) {
            case SPEED_1X:
                mTvSpeedPortrait.setText(R.string.system_play_1X);
                mTvSpeedLandscape.setText(R.string.system_play_1X);
                break;
            case SPEED_4X:
                mTvSpeedPortrait.setText(R.string.system_play_4X);
                mTvSpeedLandscape.setText(R.string.system_play_4X);
                break;
            case SPEED_8X:
                mTvSpeedPortrait.setText(R.string.system_play_8X);
                mTvSpeedLandscape.setText(R.string.system_play_8X);
                break;
        }
        mSpeedMode = mode;
        if (mUIResolution == RESOLUTION_HIGH && mode != SPEED_1X) {
            setCameraResolutionUI(RESOLUTION_NORMAL, false);
            setCameraResolutionP2P(RESOLUTION_NORMAL, false);
        }
    }

    /**
     * Sends the play speed to the camera, with buffering shown when the user chose it. Buttons are
     * disabled until receiveVideoInfoChanged, and the reply is only logged.
     */
    private void setCameraSpeedModeP2p(int type, boolean isInteractive) {
        AntsLog.d(TAG, "p2pResolution setCameraResolutionP2P, type:" + type + " isReduceResolution:" + isReduceResolution);
        if (mAntsCamera != null) {
            if (isInteractive) {
                dismissMenu();
                mCameraProgressBar.setText(CAMERA_BUFFING_STRING);
                showProgressBar();
            }
            disableButtons();
            mRlRetry.setVisibility(View.GONE);
            CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlSetPlayModeResp> callback = new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlSetPlayModeResp>() {
                @Override
                public void onError(int errType) {
                }

                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlSetPlayModeResp result) {
                    AntsLog.d(TAG, " obj: speed " + result.getSpeed());
                }
            };
            mAntsCamera.getCommandHelper().setVideoPlayMode(type, callback);
        }
    }

    /**
     * Hides the no-SD notice and re-enables the seek bar that onProgressChanged disabled.
     */
    private void hideNoSDCardInfo() {
        mTvNoSDCardInfo.setVisibility(View.GONE);
        setHistorySeekBarEnable(true);
    }

    /**
     * Shows the recording-in-progress prompt for 1 s. While it is already visible, further taps
     * neither extend nor restack it.
     */
    public void showIsRecordingPrompt() {
        if (mTvIsRecordingPrompt.getVisibility() != View.VISIBLE) {
            mTvIsRecordingPrompt.setVisibility(View.VISIBLE);
            doInUI(new Runnable() {
                @Override
                public void run() {
                    dismissRecordingPrompt();
                }
            }, 1000);
        }
    }

    private void dismissRecordingPrompt() {
        mTvIsRecordingPrompt.setVisibility(View.GONE);
    }

    /**
     * Only requests the orientation; the layout switch happens in onConfigurationChanged. Both
     * directions are refused while push-to-speak is held.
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
     * Captures the current frame and saves it asynchronously to the user's media folder. A null
     * frame is dropped silently, and exceptions from the player are caught and logged.
     */
    private void startSnapshot() {
        try {
            mVideoPlayer.snap(new PhotoView.PhotoSnapCallback() {

                @Override
                public void onSnap(Bitmap bitmap) {
                    if (bitmap == null) {
                        return;
                    }
                    FileUtils2.saveBitmapAsync(bitmap, false, P2PPlayerActivity.this, new FileUtils2.SaveCallback() {
                        @Override
                        public void onSaveCompleted(String path) {
                            onSaveImageCompleted(path);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the saved image and registers it with the album. The save popup appears only if the
     * activity is still resumed, using the thumbnail path when one exists, and the photo count is
     * incremented either way.
     */
    protected void onSaveImageCompleted(final String path) {
        scanFile(this, path, false);
        AlbumUtil.getInstance().notifyVideoSuccess(path, false, new AlbumUtil.SuccessCallback() {
            @Override
            public void onSuccess(String thumbnailPath) {
                String message = path;
                if (!TextUtils.isEmpty(thumbnailPath)) {
                    message = thumbnailPath;
                }
                if (isResumed) {
                    mHandler.sendMessage(mHandler.obtainMessage(SHOW_IMAGE_POPUP_WINDOW, message));
                }
                AlbumUtil.getInstance().incrementPhotoSize();
            }
        });
    }


    /**
     * Camera audio is started so the recording has sound even when the user is not listening. An
     * AUTO resolution is pinned to what is playing: a 1920-wide frame sends HIGH and a 640-wide
     * one sends NORMAL. The recording UI is switched on before checking that encoding started, and
     * a failure message follows if it did not.
     */
    private void startRecording() {
        if (!MP4Recorder.getInstance().isEncoding()) {
            if (!mIsListening) {
                mAntsCamera.startListening();
            }
            if (mLastAVFrame != null && mUIResolution == RESOLUTION_AUTO && !mDeviceInfo.isDeviceY31()) {
                boolean isHigh = mLastAVFrame.getVideoWidth() >= 1280;
                setCameraResolutionP2P(isHigh ? RESOLUTION_HIGH : RESOLUTION_NORMAL, false);
            }
            String filepath = FileUtils2.newUserMediaFilePath(".mp4");
            MP4Recorder.getInstance().startRecord(filepath, mIsLive, mDeviceInfo.firmwareVersion, -1, mDeviceInfo);
            mStartRecordingTime = System.currentTimeMillis();
            setHistorySeekBarEnable(false);
            mTvRecTime.setText(AppDateUtil.formatTimeUtc(0));
            mBtnRecord.setBackgroundResource(R.drawable.ic_record_stop);
            mBtnRecord2.setBackgroundResource(R.drawable.ic_h_record_stop);
            mRecLayout.setVisibility(View.VISIBLE);
            if (mIsFullScreen) {
                mSeekBarLayout.setVisibility(View.INVISIBLE);
            }
            boolean isRecording = MP4Recorder.getInstance().isEncoding();
            if (!isRecording) {
                getHelper().showMessage(R.string.camera_record_fail);
            }
        }
    }

    /**
     * Does nothing unless encoding. It restores audio and AUTO resolution and stops the file. With
     * isEnable true, recordings of at least 2000 ms are published and shorter ones deleted; with
     * false, the file is always deleted and a failure shown. The controls are restored in all
     * cases.
     */
    private void stopRecording(boolean isEnable) {
        if (MP4Recorder.getInstance().isEncoding()) {
            if (!mIsListening) {
                mAntsCamera.stopListening();
            }
            if (mUIResolution == RESOLUTION_AUTO && !mDeviceInfo.isDeviceY31()) {
                setCameraResolutionP2P(RESOLUTION_AUTO, false);
            }
            final String file = MP4Recorder.getInstance().getFilename();
            MP4Recorder.getInstance().stopVideo();
            if (isEnable) {
                boolean isSaved = (System.currentTimeMillis() - mStartRecordingTime) >= 2000;
                if (isSaved) {
                    if (!TextUtils.isEmpty(file)) {
                        showRecordEnd(file);
                    } else {
                        mHandler.sendMessage(mHandler.obtainMessage(RECORD_VIDEO_FAILED, R.string.camera_record_fail));
                    }
                } else {
                    MP4Recorder.getInstance().deleteTrashFile(file);
                    getHelper().showMessage(R.string.camera_record_too_short);
                }
            } else {
                MP4Recorder.getInstance().deleteTrashFile(file);
                getHelper().showMessage(R.string.camera_record_fail);
            }
            setHistorySeekBarEnable(true);
            mBtnRecord.setBackgroundResource(R.drawable.ic_record_start);
            mBtnRecord2.setBackgroundResource(R.drawable.ic_h_record_start);
            mRecLayout.setVisibility(View.INVISIBLE);
            if (mIsHaveSD && mIsFullScreen && !mIsTalking) {
                mSeekBarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks the camera for its device info; a reply updates all device-dependent state through
     * initDeviceStatus.
     */
    protected void getDeviceInfo() {
        mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onError(int errType) {
                AntsLog.d(TAG, "getDeviceInfo onError!");
            }

            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                initDeviceStatus(result);
            }
        });
    }

    /**
     * Forwards device info to the bottom fragment; subclasses may override it to react as well.
     */
    protected void getDeviceInfoResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
        bottomFragment.notifyDeviceConnected(result);
    }

    /**
     * Applies a device info reply. speak_mode 2 means talk mode and other positive values mean
     * push-to-speak, while 0 leaves the mode unchanged. UTC timing requires is_utc_time 1 together
     * with a non-zero hardware version or interface version 4 or above. The SD state, camera
     * closed or open state, frame rate and, where supported, light mode are refreshed as well.
     */
    private void initDeviceStatus(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
        AntsLog.d(TAG, "getDeviceInfo onResult!");
        if (result.speak_mode > 0) {
            boolean isTalkMode = (result.speak_mode == 2);
            if (mDeviceInfo.isTalkMode != isTalkMode) {
                mDeviceInfo.isTalkMode = isTalkMode;
                showOrHideSpeakButton(mIsLive);
            }
        }
        getDeviceInfoResult(result);
        if (result.is_utc_time == 1 && (result.hardware_version != 0 || result.interface_version >= 4)) {
            isDeviceUtc = true;
            mAntsCamera.setDevice2UtcOffsetHour(AppDateUtil.getTimezoneOffsetHours(true));
        } else {
            isDeviceUtc = false;
        }
        if (mDeviceInfo.isUtc != isDeviceUtc) {
            AntsLog.d(TAG, "save isDeviceUtc:" + isDeviceUtc);
            mDeviceInfo.isUtc = isDeviceUtc;
        }
        AntsLog.d(TAG, "getDeviceInfo isDeviceUtc:" + isDeviceUtc);
        if (TextUtils.isEmpty(mAntsCamera.getCameraInfo().firmwareVersion)) {
            getDeviceVersion();
        }
        AntsLog.d(TAG, "getDeviceInfo deviceInfo.tfstat=" + (int) result.tfstat);
        if (result.tfstat == 5) {
            mIsHaveSD = false;
            // Losing the SD card also collapses the history row if it is open.
            if (isShowHistory) {
                showHistoryLayout(false);
            }
        } else {
            mIsHaveSD = true;
        }
        // A closed camera stops playback and the event refresh; an open one loads events, which
        // also starts the refresh cycle.
        if (result.close_camera == 1) {
            onCameraClosed();
        } else {
            onCameraOpen();
        }
        mDeviceInfo.frameRate = result.frame_rate;
        if (isSupportWhiteLight) {
            lightSwitch = result.switch_light;
            updateLightStatus();
        }
    }

    /**
     * Recording events for the seek bar, refilled by each getEvents round and checked by
     * onProgressChanged before allowing a seek.
     */
    private ArrayList<CameraHistorySeekBar.Event> mSeekBarEvents = new ArrayList<>();

    /**
     * Requests events for the last 720 hours (30 days) up to now. Replies may arrive in parts, so
     * the list is handed to the seek bar only when the count received equals the reported total:
     * parts of 100 and 150 with total 250 are set after the second. Each event spans length
     * seconds from its converted start. The request repeats every 60 s.
     */
    private void getEvents() {
        mSeekBarEvents.clear();
        count = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.HOUR, -12 * 60);
        long beginTimestamp = calendar.getTimeInMillis();
        long endTimestamp = System.currentTimeMillis();
        CameraCommandHelper.OnGetEventsCommandResponse callback = new CameraCommandHelper.OnGetEventsCommandResponse() {
            @Override
            public void onEvents(List<EventInfo> eventInfoList, int totalCount) {
                AntsLog.d(TAG, "getEvents onEvents, part:" + (eventInfoList != null ? eventInfoList.size() : 0) + ", total:" + totalCount);
                for (EventInfo info : eventInfoList) {
                    count += 1;
                    CameraHistorySeekBar.Event event = new CameraHistorySeekBar.Event();
                    event.startTime = AppDateUtil.fromRegionMillis(info.sTimeDay.getTimeInMillis(), isDeviceUtc);
                    event.endTime = event.startTime + info.length * 1000;
                    mSeekBarEvents.add(event);
                }
                if (count == totalCount) {
                    mHorizontalVideoSeekBar.setEvents(mSeekBarEvents);
                }
            }

            @Override
            public void onError(int errType) {
                AntsLog.d(TAG, "getEvents onError");
                mHorizontalVideoSeekBar.setEvents(null);
            }
        };
        mAntsCamera.getCommandHelper().getEvents(beginTimestamp, endTimestamp, callback);
        mHandler.removeCallbacks(getEventRunnable);
        mHandler.postDelayed(getEventRunnable, 60 * 1000);
    }

    /**
     * Refreshes events each minute; onCameraClosed removes it to stop the cycle.
     */
    private Runnable getEventRunnable = new Runnable() {
        @Override
        public void run() {
            getEvents();
        }
    };


    /**
     * Puts the screen into the camera-closed state: events cleared, buttons off, playback paused,
     * closed background shown and the event refresh stopped. STATE_CLOSE then makes
     * receiveErrorState and receivePasswordError ignore errors.
     */
    private void onCameraClosed() {
        mIsOpenCamera = false;
        mHorizontalVideoSeekBar.clearEvents();
        disableButtons();
        mAntsCamera.pausePlay();
        dismissProgressBar();
        setCameraBackground(true);
        mHandler.removeCallbacks(getEventRunnable);
        changeCurrentAntsCameraState(STATE_CLOSE);
    }

    private void onCameraOpen() {
        getEvents();
        mIsOpenCamera = true;
    }

    /**
     * Swaps between the closed notice and the normal time labels, and hides or shows the bottom
     * fragment. The portrait info row returns only when portrait was requested. While the camera
     * is flagged closed, the fragment is kept in message-only mode.
     */
    protected void setCameraBackground(boolean isClose) {
        if (isClose) {
            findView(R.id.llClose).setVisibility(View.VISIBLE);
            tvTimeHalf.setVisibility(View.GONE);
            mllPortraitInfo.setVisibility(View.GONE);
            bottomFragment.hide(true);
        } else {
            bottomFragment.hide(false);
            findView(R.id.llClose).setVisibility(View.GONE);
            tvTimeHalf.setVisibility(View.VISIBLE);
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                mllPortraitInfo.setVisibility(View.VISIBLE);
            }
        }
        if (!mIsOpenCamera) {
            bottomFragment.setOnlyMessageMode(true);
        }
    }

    /**
     * Re-enables the controls once video info arrives. Pan-tilt is allowed only in live mode, and
     * the seek bar only when neither recording nor talk is active.
     */
    protected void enableButtons() {
        ivLight.setEnabled(true);
        mBtnListen.setEnabled(true);
        mBtnSnapShot.setEnabled(true);
        mBtnRecord.setEnabled(true);
        mBtnGoLive.setEnabled(true);
        mBtnSpeak.setEnabled(true);
        mBtnTalk.setEnabled(true);
        mBtnTalk2.setEnabled(true);
        mBtnFullScreen.setEnabled(true);
        // 全屏模式下view
        mBtnListen3.setEnabled(true);
        mBtnSnapShot2.setEnabled(true);
        mBtnRecord2.setEnabled(true);
        mBtnGoLive2.setEnabled(true);
        mBtnSpeak2.setEnabled(true);
        mRlResolutionLandscape.setEnabled(true);
        mRlResolutionPortrait.setEnabled(true);
        mBtnCloudControl.setSelected(false);
        if (mIsLive) {
            mBtnCloudControl.setEnabled(true);
        } else {
            mBtnCloudControl.setEnabled(false);
        }
        if (!MP4Recorder.getInstance().isEncoding() && !mIsTalking) {
            setHistorySeekBarEnable(true);
        } else {
            setHistorySeekBarEnable(false);
        }
    }

    /**
     * Disables every control while a command or connection is pending. It also hides the direction
     * pads and leaves pan-tilt mode, so enableButtons returns the cloud button deselected.
     */
    protected void disableButtons() {
        ivLight.setEnabled(false);
        mBtnListen.setEnabled(false);
        mBtnSnapShot.setEnabled(false);
        mBtnRecord.setEnabled(false);
        mBtnGoLive.setEnabled(false);
        mBtnSpeak.setEnabled(false);
        mBtnTalk.setEnabled(false);
        mBtnTalk2.setEnabled(false);
        mBtnFullScreen.setEnabled(false);
        // 全屏模式下view
        mBtnListen3.setEnabled(false);
        mBtnSnapShot2.setEnabled(false);
        mBtnRecord2.setEnabled(false);
        mBtnGoLive2.setEnabled(false);
        mBtnSpeak2.setEnabled(false);
        mRlResolutionLandscape.setEnabled(false);
        mRlResolutionPortrait.setEnabled(false);
        mDirectionCtrlLeftView.setVisibility(View.GONE);
        mDirectionCtrlRightView.setVisibility(View.GONE);
        mIsShowControl = false;
        mBtnCloudControl.setEnabled(false);
        setHistorySeekBarEnable(false);
    }

    /**
     * Live mode shows either the talk toggle or the push-to-speak button, depending on the
     * device's talk mode, and hides go-live. History mode hides both audio buttons and shows
     * go-live.
     */
    private void showOrHideSpeakButton(boolean isVisible) {
        if (isVisible) {
            if (mDeviceInfo.isTalkMode) {
                mBtnTalk.setVisibility(View.VISIBLE);
                mBtnTalk2.setVisibility(View.VISIBLE);
                mBtnSpeak.setVisibility(View.GONE);
                mBtnSpeak2.setVisibility(View.GONE);
            } else {
                mBtnTalk.setVisibility(View.GONE);
                mBtnTalk2.setVisibility(View.GONE);
                mBtnSpeak.setVisibility(View.VISIBLE);
                mBtnSpeak2.setVisibility(View.VISIBLE);
            }
            mBtnGoLive.setVisibility(View.GONE);
            mBtnGoLive2.setVisibility(View.GONE);
        } else {
            mBtnTalk.setVisibility(View.GONE);
            mBtnTalk2.setVisibility(View.GONE);
            mBtnSpeak.setVisibility(View.GONE);
            mBtnSpeak2.setVisibility(View.GONE);
            mBtnGoLive.setVisibility(View.VISIBLE);
            mBtnGoLive2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called with mIsLive. For live streams it hides the speed selector and resets any faster
     * speed to 1x. For history it shows the selector and, when the device reports a different
     * speed, sends the stored mSpeedMode and refreshes the labels. Devices without fast-video
     * support are left untouched.
     */
    private void showOrHideSpeedPlay(boolean isSetForce) {
        if (mDeviceInfo.isSupportFast_video()) {
            if (!isSetForce) {
                mTvSpeedPortrait.setVisibility(View.VISIBLE);
                mTvSpeedLandscape.setVisibility(View.VISIBLE);
                mAntsCamera.getCommandHelper().getVideoPlayMode(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlGetPlayModeResp>() {
                    @Override
                    public void onError(int errType) {

                    }

                    @Override
                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlGetPlayModeResp result) {
                        if (result.getSpeed() != mSpeedMode) {
                            setCameraSpeedModeP2p(mSpeedMode, false);
                            setCameraSpeedModeUI(mSpeedMode);
                        }
                    }
                });
            } else {
                mTvSpeedPortrait.setVisibility(View.GONE);
                mTvSpeedLandscape.setVisibility(View.GONE);
                if (mSpeedMode != SPEED_1X) {
                    setCameraSpeedModeUI(SPEED_1X);
                    setCameraSpeedModeP2p(SPEED_1X, false);
                }
            }
        }
    }

    /**
     * Push-to-speak: pressing starts speaking if permission is granted, and releasing or
     * cancelling stops it and switches listening on. Returning true keeps the button receiving the
     * whole gesture, including the up event.
     */
    private View.OnTouchListener mSpeakTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    AntsLog.d("touch", "down");
                    try {
                        if (!mIsSpeaking) {
                            if (mPermissionUtil.hasPermissions(permissionArrayAudio)) {
                                startSpeaking();
                            } else {
                                mPermissionUtil.requestPermissions(this, 108, null, permissionArrayAudio);
                            }
                        }
                    } catch (Exception e) {
                        AntsLog.d(TAG, "speak down error:" + e.toString());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    AntsLog.d("touch", "speak up");
                    try {
                        if (mIsSpeaking) {
                            stopSpeaking();
                            // 停止说话 开始监听
                            startListening();
                        }
                    } catch (Exception e) {
                        AntsLog.d(TAG, "speak up error:" + e.toString());
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Idempotent. It sets the audio mode, clears any stale buffered audio, restarts the audio
     * player and asks the camera for audio, then switches both listen icons on.
     */
    private void startListening() {
        if (mIsListening) return;
        AntsLog.d(TAG, "start listening");
        mIsListening = true;
        getHelper().setAudioMode(this, true);
        if (mAudioPlayer != null) {
            mAudioPlayer.clearBuffer();
            mAudioPlayer.startPlay();
        }
        mAntsCamera.startListening();
        mBtnListen.setBackgroundResource(R.drawable.ic_voice_on);
        mBtnListen3.setBackgroundResource(R.drawable.ic_h_voice_on);
    }

    /**
     * Idempotent. The camera's audio stream keeps running while a recording is encoding, so the
     * recording keeps its sound; only playback stops.
     */
    private void stopListening() {
        if (!mIsListening) return;
        AntsLog.d(TAG, "stop listening");
        mIsListening = false;
        mAudioPlayer.clearBuffer();
        if (!MP4Recorder.getInstance().isEncoding()) {
            mAntsCamera.stopListening();
        }
        mBtnListen.setBackgroundResource(R.drawable.ic_voice_off);
        mBtnListen3.setBackgroundResource(R.drawable.ic_h_voice_off);
    }

    /**
     * Idempotent. It shows the pulse popup centred on the player in landscape, or at a computed
     * point in portrait, then starts the uplink and turns listening off. For a 1080-wide player at
     * dp(50) of 150, x is 540 - 150 = 390.
     */
    private void startSpeaking() {
        if (mIsSpeaking) return;
        AntsLog.d(TAG, "start speaking");
        mIsSpeaking = true;
        getHelper().setAudioMode(this, true);
        if (mSpeakPopupWindow == null) {
            mSpeakPopupWindow = initSpeakPopupWindow();
        }
        if (mIsFullScreen) {
            mSpeakPopupWindow.showAtLocation(mVideoPlayer, Gravity.CENTER, 0, 0);
        } else {
            int[] location = new int[2];
            mVideoPlayer.getLocationOnScreen(location);
            int x = mVideoPlayer.getWidth() / 2 - DensityUtil.dp(50);
            int y = location[1] + mVideoPlayer.getHeight() / 2 - DensityUtil.dp(50);
            mSpeakPopupWindow.showAtLocation(mVideoPlayer, Gravity.NO_GRAVITY, x, y);
        }
        if (mAntsCamera != null) {
            mAntsCamera.startSpeaking();
            stopListening();
        }
    }


    /**
     * Idempotent. It closes the popup and stops the uplink; listening is restored by the touch
     * handler, not here.
     */
    private void stopSpeaking() {
        if (!mIsSpeaking) return;
        AntsLog.d(TAG, "stop speaking");
        mIsSpeaking = false;
        if (mSpeakPopupWindow != null) mSpeakPopupWindow.dismiss();
        if (mAntsCamera != null) {
            mAntsCamera.stopSpeaking();
        }
    }

    /**
     * Listening is started before the guard, so a repeated call still ensures audio is on. Talk
     * uses speaking mode 1 and sets the audio player to talk mode, and the seek bar is locked
     * while talk lasts.
     */
    private void startTalking() {
        startListening();
        if (mIsTalking) return;
        mIsTalking = true;
        if (mAntsCamera != null) {
            mAntsCamera.startSpeaking(1);
        }
        mAudioPlayer.setTalkMode(1);
        mBtnTalk.setBackgroundResource(R.drawable.ic_talk_on);
        mBtnTalk2.setBackgroundResource(R.drawable.ic_h_talk_on);
        tvTalking.setVisibility(View.VISIBLE);
        setHistorySeekBarEnable(false);
        if (mIsFullScreen) {
            mSeekBarLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Listening is stopped before the guard, so onPause turns audio off even when talk was not
     * active. The seek bar is unlocked, and in landscape shown, unless a recording is running.
     */
    private void stopTalking(boolean isStopListening) {
        if (isStopListening) {
            stopListening();
        }
        if (!mIsTalking) return;
        mIsTalking = false;
        if (mAntsCamera != null) {
            mAntsCamera.stopSpeaking();
        }
        mAudioPlayer.setTalkMode(0);
        mBtnTalk.setBackgroundResource(R.drawable.ic_talk);
        mBtnTalk2.setBackgroundResource(R.drawable.ic_h_talk);
        tvTalking.setVisibility(View.INVISIBLE);
        setHistorySeekBarEnable(!MP4Recorder.getInstance().isEncoding());
        if (mIsHaveSD && mIsFullScreen && !MP4Recorder.getInstance().isEncoding()) {
            mSeekBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the stream and resets the session; called from onDestroy only when this activity was
     * still a listener.
     */
    private void stopPlay() {
        mAntsCamera.stopPlay();
        mAntsCamera.reset();
        changeCurrentAntsCameraState(STATE_STOPPED);
    }

    /**
     * Pauses the stream and ends any push-to-speak, leaving state PAUSED so onResume calls
     * resumePlay.
     */
    private void pausePlay() {
        mAntsCamera.pausePlay();
        stopSpeaking();
        changeCurrentAntsCameraState(STATE_PAUSED);
    }

    /**
     * Reconnects and resumes a paused stream. Type-2 cameras get the resolution set directly,
     * NORMAL when reduction is active; others are sent a resolution command with buffering shown.
     * It then refreshes device info and waits in STARTED for video info.
     */
    private void resumePlay() {
        if (mIsPlaying) {
            mAntsCamera.connect();
            setCameraResolutionUI(mUIResolution, false);
            if (mAntsCamera.getCameraType() == 2) {
                if (isReduceResolution) {
                    mAntsCamera.setResolutionType(RESOLUTION_NORMAL);
                } else {
                    mAntsCamera.setResolutionType(mUIResolution);
                }
            } else {
                setCameraResolutionP2P(mUIResolution, true);
            }
            mAntsCamera.resumePlay();
            getDeviceAbility();
            dismissMenu();
            showProgressBar();
            disableButtons();
            mRlRetry.setVisibility(View.GONE);
            setCameraBackground(false);
            changeCurrentAntsCameraState(STATE_STARTED);
        }
    }

    /**
     * Disconnects and, after 1 s, starts play again. mIsReconnecting blocks further restarts and
     * hides error panels during that second.
     */
    private void restartCamera() {
        if (!mIsReconnecting) {
            mIsReconnecting = true;
            dismissMenu();
            showProgressBar();
            disableButtons();
            mRlRetry.setVisibility(View.GONE);
            mAntsCamera.disconnect();
            doInUI(new Runnable() {
                @Override
                public void run() {
                    mIsReconnecting = false;
                    startPlay();
                }
            }, 1000);
        }
    }

    /**
     * Connects and starts the stream. On the first start over a Relay or TCP session, the choice
     * is forced to NORMAL. The progress text is buffering when already connected, otherwise the
     * connecting text with the current percentage.
     */
    private void startPlay() {
        if (mIsPlaying) {
            mAntsCamera.connect();
            AntsCamera.SessionInfo sessionInfo = mAntsCamera.getSessionInfo();
            if (!mIsInitResolution && ("Relay".equals(sessionInfo.modeDes) || "TCP".equals(sessionInfo.modeDes))) {
                mUIResolution = RESOLUTION_NORMAL;
                mIsInitResolution = true;
            }
            setCameraResolutionP2P(mUIResolution, true);
            setCameraResolutionUI(mUIResolution, false);
            mAntsCamera.startPlay();
            getDeviceAbility();
            if (mAntsCamera.isConnected()) {
                mCameraProgressBar.setText(CAMERA_BUFFING_STRING);
            } else {
                mCameraProgressBar.setText(CAMERA_INITING_STRING + mAntsCamera.getConnectingProgress() + "%");
            }
            dismissMenu();
            showProgressBar();
            disableButtons();
            mRlRetry.setVisibility(View.GONE);
            changeCurrentAntsCameraState(STATE_STARTED);
        }
    }

    /**
     * Sorts error codes into three groups: codes that trigger an automatic restart with no
     * message, codes with a specific message that includes the state, and unknown codes that are
     * ignored. A message is shown only when no restart is pending.
     */
    private void processStartCameraError(int state, int errorCode) {
        String message;
        switch (errorCode) {
            case -1007:
            case -1005:
            case -1002:
                restartCamera();
                message = "";
                break;
            case -1006:
                message = getString(R.string.camera_connect_max) + "(" + state + ")";
                break;
            case -1001:
                message = getString(R.string.camera_is_offline) + "(" + state + ")";
                break;
            case -1003:
            case -1000:
            case -998:
                message = getString(R.string.phone_network_unreachable) + "(" + state + ")";
                break;
            default:
                message = "";
                break;
        }
        if (!TextUtils.isEmpty(message) && !mIsReconnecting) {
            showErrorMessage(message);
        }
    }

    /**
     * Shows the retry panel, enters STATE_ERROR and counts the failure. Further errors are then
     * ignored until a retry or a restart changes the state.
     */
    protected void showErrorMessage(String message) {
        retryCount++;
        dismissProgressBar();
        changeCurrentAntsCameraState(STATE_ERROR);
        mTvConnectError.setText(message);
        mRlRetry.setVisibility(View.VISIBLE);
    }

    /**
     * Watchdog counters for loading and video-flow timeouts. videoStartMilliSeconds is the time of
     * the last video frame, or -1 when not measuring.
     */
    private int isUiAutoReconnected = 0;
    private long videoStartMilliSeconds = -1;
    private int isVideoUiAutoReconnected = 0;

    /**
     * Errors count only while resumed and not already in ERROR or CLOSE, so a visible error panel
     * is not replaced and a closed camera stays quiet. checkConnectTimeout also reports its
     * timeouts through this method.
     */
    @Override
    public void receiveErrorState(String errorReason, int type, int errorCode) {
        AntsLog.D("receiveErrorState, step:" + errorReason + ", state:" + type + ", reason:" + errorCode);
        if (isResumed) {
            if (isCameraPlayerError() || mCurrentAntsCameraState == STATE_CLOSE) {
                return;
            }
            processStartCameraError(type, errorCode);
        }
    }

    private long loadingStartMilliSeconds = -1;

    /**
     * Shows the connecting percentage with a text chosen by retryCount. When progress first
     * reaches 25 or more, the session mode is checked once, and Relay or TCP switches the choice
     * to NORMAL. At 100 the text changes to buffering.
     */
    @Override
    public void receiveConnectingProgress(int progress) {
        AntsLog.D("receiveConnectProgress:" + progress);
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
            if (!mIsInitResolution) {
                if (progress >= 25) {
                    mIsInitResolution = true;
                    AntsCamera.SessionInfo sessionInfo = mAntsCamera.getSessionInfo();
                    if ("Relay".equals(sessionInfo.modeDes) || "TCP".equals(sessionInfo.modeDes)) {
                        mUIResolution = RESOLUTION_NORMAL;
                        setCameraResolutionUI(mUIResolution, false);
                        setCameraResolutionP2P(mUIResolution, false);
                    }
                }
            }
        } else {
            mCameraProgressBar.setText(CAMERA_BUFFING_STRING);
        }
    }

    @Override
    public void receiveStopSpeakingStatus(int type) {

    }

    @Override
    public void receiveSendIOError(int errorCode, int step) {
    }

    /**
     * Each frame records its codec, resets the video watchdog time, goes to the player and, while
     * encoding, to the recorder, then updates the time and seek bar.
     */
    @Override
    public void receiveVideoFrameData(AVFrame avFrame) {
        codecId = avFrame.getCodecId();
        videoStartMilliSeconds = System.currentTimeMillis();
        AntsVideoPlayer3 player = mVideoPlayer;
        if (player != null) {
            player.addAvFrame(avFrame);
        }
        if (MP4Recorder.getInstance().isEncoding()) {
            MP4Recorder.getInstance().writeVideoFrame(avFrame);
        }
        mLastAVFrame = avFrame;
        changeTimes(avFrame);
    }

    /**
     * Audio goes to the speaker only while listening, but to the recorder whenever encoding, which
     * is why recording keeps camera audio running.
     */
    @Override
    public void receiveAudioFrameData(AVFrame avFrame) {
        AntsAudioPlayer player = mAudioPlayer;
        if (player != null && mIsListening) {
            player.addAvFrame(avFrame);
        }

        if (MP4Recorder.getInstance().isEncoding()) {
            MP4Recorder.getInstance().writeAudioFrame(avFrame);
        }
    }

    /**
     * Password errors go through the same filtering and dispatch as other connection errors.
     */
    @Override
    public void receivePasswordError(int errorCode, int state) {
        if (isResumed) {
            if (isCameraPlayerError() || mCurrentAntsCameraState == STATE_CLOSE) {
                return;
            }
            processStartCameraError(state, errorCode);
        }
    }

    /**
     * Frame timestamps are in seconds and are converted to milliseconds. The recording timer
     * advances when the frame time is at least 1000 ms from the last update. The seek bar moves
     * when the timestamp advances by 60 or more since the last move: frames at 1000 and 1059 leave
     * it, 1060 moves it. Frames older than 30 days move the bar to now instead.
     */
    private void changeTimes(AVFrame lastAVFrame) {
        long currentFrameTime = lastAVFrame.getTimeStamp() * 1000l;
        if (Math.abs(currentFrameTime - mProgressChangedTime) >= 1000 && !mIsViewDragging && !mIsVideoSeeking) {
            mProgressChangedTime = currentFrameTime;
            if (MP4Recorder.getInstance().isEncoding()) {
                changeRecordingTime();
            }
        }
        // Move the seek bar at most once per 60 timestamp units
        if (!mIsViewDragging && !mIsVideoSeeking) {
            AVFrame lastProgressAVFrame = mLastProgressAvFrame;
            if (lastProgressAVFrame == null || (lastAVFrame.getTimeStamp() - lastProgressAVFrame.getTimeStamp()) >= 60) {
                long now = new Date().getTime();
                mProgressChangedTime = now;
                if (now - currentFrameTime < INVALID_TIME_DIFF) {
                    setHistorySeekProgress(currentFrameTime);
                    mLastProgressAvFrame = lastAVFrame;
                } else {
                    setHistorySeekProgress(now);
                }
            }
        }
    }

    /**
     * Shows the elapsed recording time and, 400 ms later, toggles the red dot, so the dot blinks
     * at the rate changeTimes calls this.
     */
    private void changeRecordingTime() {
        long recordedTime = System.currentTimeMillis() - mStartRecordingTime;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIvRecordPoint.getVisibility() == View.INVISIBLE) {
                    mIvRecordPoint.setVisibility(View.VISIBLE);
                } else {
                    mIvRecordPoint.setVisibility(View.INVISIBLE);
                }

            }
        }, 400);
        mTvRecTime.setText(AppDateUtil.formatTimeUtc(recordedTime));
    }

    /**
     * The camera reports a new stream (start, seek or go live). Loading ends, live or history mode
     * follows liveFlag, tap-to-point and speed controls are set for that mode, and buttons are
     * enabled in state CONNECTED.
     */
    @Override
    public void receiveVideoInfoChanged(AVFrame avFrame) {
        dismissProgressBar();
        showCameraGuide();
        mLastProgressAvFrame = null;
        mIsVideoSeeking = false;
        mIsLive = avFrame.liveFlag == 0;
        if (mIsLive) {
            mVideoPlayer.setOnPizJumpListener(pizJumpListener);
        } else {
            mVideoPlayer.setOnPizJumpListener(null);
        }
        if (bottomFragment != null) {
            bottomFragment.setOnlyMessageMode(!mIsLive);
        }
        showOrHideSpeakButton(mIsLive);
        showOrHideSpeedPlay(mIsLive);
        enableButtons();
        changeCurrentAntsCameraState(STATE_CONNECTED);
    }


    @Override
    public void receiveConnectSuccess() {

    }


    @Override
    public void receiveDeviceInfo(int infoType, Object infoValue) {

    }

    @Override
    public void receiveP2pTypeInfo(String info, int value) {

    }

    @Override
    public void receiveSpeakEnableInfo(boolean isReady) {

    }

    /**
     * Used to ignore further errors while the retry panel is showing.
     */
    public boolean isCameraPlayerError() {
        return mCurrentAntsCameraState == STATE_ERROR;
    }

    @Override
    public void onFrameBufferIsFull() {

    }

    @Override
    public void onFrameRateCalculate(int frameRate) {
    }

    @Override
    public void onLongTimeDecodeErrorHappened() {
    }

    @Override
    public void onLongTimeNoDataHappened() {
    }

    // Falls back to software decoding when hardware decoding fails
    private HardDecodeExceptionCallback callback = new HardDecodeExceptionCallback() {
        @Override
        public void onDecodePerformance(long milliseconds) {
        }

        @Override
        public void onHardDecodeException(Exception e) {
            doInUI(new Runnable() {
                @Override
                public void run() {
                    mVideoPlayer.clearView();
                    mVideoPlayer.pause();
                    // The player is paused, cleared and re-initialised with the same two callbacks
                    // before resuming, so any later decoder failure is handled the same way.
                    mVideoPlayer.init(P2PPlayerActivity.this, false, mP2PDevice.model, callback, mDecodeOneVideoFrameCallback);
                    mVideoPlayer.resume();
                }
            });
        }

        @Override
        public void onOtherException(Throwable throwable) {
        }
    };
    private long decodeOneVideoFrameLast = 0L;
    /**
     * Tap-to-point for live video: sends the tapped coordinates to the camera, except for users
     * without view permission or Y25 devices. It is removed during history playback.
     */
    private AntsVideoPlayer3.OnPizJumpListener pizJumpListener = new AntsVideoPlayer3.OnPizJumpListener() {
        @Override
        public void jumpToPosition(int x, int y) {
            if (!mDeviceInfo.hasViewPermission() || mDeviceInfo.isDeviceY25()) {
                return;
            }
            AntsLog.d(TAG, "jumpToPosition x : " + x + " --y : " + y);
            mAntsCamera.getCommandHelper().moveToPoint(x, y);
        }
    };
    /**
     * Runs on the decoder's thread, so the label update is posted to the UI thread. The label
     * changes only when the frame time differs by at least 1000 ms from the last shown one, and
     * never during a drag or seek.
     */
    private DecodeOneVideoFrameCallback mDecodeOneVideoFrameCallback = new DecodeOneVideoFrameCallback() {
        @Override
        public void onDecodeOneVideoFrameFinish(VideoFrame frame) {
            long receiveAvFrame = frame.timeStamp * 1000L;
            P2PPlayerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Math.abs(receiveAvFrame - decodeOneVideoFrameLast) >= 1000) {
                        if (!mIsViewDragging && !mIsVideoSeeking) {
                            onProgressChanging(receiveAvFrame, false);
                            decodeOneVideoFrameLast = receiveAvFrame;
                        }
                    }
                }
            });
        }
    };

    /**
     * Shows the first-run guide once, in portrait only. Taps walk through the guide, the settings
     * tip, then for SD-capable devices the history row with its tip, and finally the seek guide.
     * The preference is cleared at once, so an interrupted guide does not return.
     */
    private void showCameraGuide() {
        if (mIsFullScreen) {
            return;
        }
        if (getHelper().getBoolean("SHOW_CMERA_TIPS", true)) {
            isShowSeekGuide = true;
            mGuideView = View.inflate(this, R.layout.camera_guide, null);
            final View tipView = View.inflate(this, R.layout.camera_player_tip, null);
            final View settingTipView = View.inflate(this, R.layout.camera_player_setting_tip, null);
            final RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.contentView);
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    contentLayout.removeView(tipView);
                    showSeekGuide();
                }
            });
            mGuideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    contentLayout.removeView(mGuideView);
                    contentLayout.addView(settingTipView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                }
            });
            settingTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    contentLayout.removeView(settingTipView);
                    if (mDeviceInfo.isSupportSDCard()) {
                        showHistoryLayout(true);
                        contentLayout.addView(tipView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    }
                }
            });
            contentLayout.addView(mGuideView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            getHelper().putBoolean("SHOW_CMERA_TIPS", false);
        }
    }

    private View mGuideView;

    /**
     * Slides the portrait button row down 69.5 dp to reveal the history seek bar, or back to 0,
     * and records the state.
     */
    protected void showHistoryLayout(boolean show) {
        if (show) {
            showViewAttributeAnim(llButtonsWrap, false, DensityUtil.dp(69.5f));
        } else {
            showViewAttributeAnim(llButtonsWrap, false, 0);
        }
        isShowHistory = show;
    }

    /**
     * Starts the loading watchdog and stops the video-flow one, so only one of the two timeouts
     * runs at a time.
     */
    private void showProgressBar() {
        AntsLog.d(TAG, "showProgressBar");
        mCameraProgressBar.showLoading();
        loadingStartMilliSeconds = System.currentTimeMillis();
        videoStartMilliSeconds = -1;
    }

    /**
     * Stops both watchdogs; receiveVideoFrameData starts the video one again with the next frame.
     */
    private void dismissProgressBar() {
        AntsLog.d(TAG, "dismissProgressBar");
        mCameraProgressBar.hideProgress();
        loadingStartMilliSeconds = -1;
        videoStartMilliSeconds = -1;
    }

    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            checkConnectTimeout();
        }
    };

    private void checkConnectTimeout() {
        AntsLog.d(TAG, "checkConnectTimeout, loadingStartMilliSeconds:" + loadingStartMilliSeconds + ", videoStartMilliSeconds:" + videoStartMilliSeconds);
        // Loading longer than 30 s is reported as error -1005, which restartCamera handles as an
        // automatic reconnect, until the fourth round reports -1000, which shows the error.
        if (loadingStartMilliSeconds != -1) {
            if ((System.currentTimeMillis() - loadingStartMilliSeconds) > 30000) {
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
        }
        // This branch runs while frames were flowing but none arrived for over 60 s. Both outcomes
        // report -1005, which processStartCameraError answers with restartCamera; the counter just
        // cycles from 0 to 4.
        if (videoStartMilliSeconds != -1) {
            if ((System.currentTimeMillis() - videoStartMilliSeconds) > 60000) {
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
    }

    /**
     * Restarts the watchdog: the first tick fires immediately, then every 5 s on the Timer thread.
     * Each tick hands mTimerRunnable to doInUI.
     */
    private void startTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                doInUI(mTimerRunnable);
            }
        }, 0, TIMER_INTERVAL);
    }

    /**
     * Cancels the watchdog; startTimer cancels any remaining instance again before creating a new
     * one.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Toggles the resolution popup, hiding the option already selected. In portrait it opens above
     * the anchor on a transparent background; in landscape it opens below it with a coloured
     * background.
     */
    private void showResolutionPopupWindow(View view, int direction) {
        if (mResolutionPopWindow.isShowing()) {
            mResolutionPopWindow.dismiss();
        } else {
            switch (mUIResolution) {
                case RESOLUTION_AUTO:
                    mTvAutoVertical.setVisibility(View.GONE);
                    mTvNormalVertical.setVisibility(View.VISIBLE);
                    mTvHighVertical.setVisibility(View.VISIBLE);
                    break;
                case RESOLUTION_NORMAL:
                    mTvAutoVertical.setVisibility(View.VISIBLE);
                    mTvNormalVertical.setVisibility(View.GONE);
                    mTvHighVertical.setVisibility(View.VISIBLE);
                    break;
                case RESOLUTION_HIGH:
                    mTvAutoVertical.setVisibility(View.VISIBLE);
                    mTvNormalVertical.setVisibility(View.VISIBLE);
                    mTvHighVertical.setVisibility(View.GONE);
                    break;
            }
            int locations[] = new int[2];
            view.getLocationOnScreen(locations);
            mResolutionPopWindow.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int x = locations[0];
            int y = locations[1];
            if (direction == 1) {
                y -= mResolutionPopWindow.getContentView().getMeasuredHeight();
                mResolutionPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } else {
                y += view.getHeight();
                mResolutionPopWindow.setBackgroundDrawable(new ColorDrawable(0xAA000000));
            }
            mResolutionPopWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
        }
    }

    /**
     * Shows the animated seek hint below the portrait player (topMargin = mPlayerHeight + 20 dp)
     * once per install. After 4 s, or on a tap, it is removed together with the history row. The
     * tap handler checks the parent and cancels the timer, so the removal runs once.
     */
    protected void showSeekGuide() {
        if (mIsFullScreen) {
            isShowSeekGuide = false;
            return;
        }
        if (getHelper().getBoolean("SHOW_SEEK_TIPS", true)) {
            final RelativeLayout layout = (RelativeLayout) findViewById(R.id.contentView);
            final View view = View.inflate(this, R.layout.seek_guide, null);
            final ImageView guideImage = (ImageView) view.findViewById(R.id.image);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            params.topMargin = mPlayerHeight + DensityUtil.dp(20);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            guideImage.setLayoutParams(params);
            layout.addView(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            guideImage.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so the AnimationDrawable starts after the view is attached; starting
                    // it earlier may not animate.
                    AnimationDrawable drawable = (AnimationDrawable) guideImage.getDrawable();
                    if (!drawable.isRunning()) {
                        drawable.start();
                    }
                }
            });
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    showHistoryLayout(false);
                    layout.removeView(view);
                    isShowSeekGuide = false;
                }
            };
            mHandler.postDelayed(r, 4000);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (view.getParent() != null) {
                        showHistoryLayout(false);
                        layout.removeView(view);
                        isShowSeekGuide = false;
                        mHandler.removeCallbacks(r);
                    }
                }
            });
            getHelper().putBoolean("SHOW_SEEK_TIPS", false);
        }
    }

    /**
     * Created when the activity is constructed, so it runs on the main thread. The subclass hook
     * runs before the default handling, and every handled message also dismisses any loading
     * indicator.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handlerMessage(msg);
            switch (msg.what) {
                case SHOW_VIDEO_POPUP_WINDOW:
                    showSaveMsgPopup((String) msg.obj, true);
                    dismissLoading();
                    break;
                case SHOW_IMAGE_POPUP_WINDOW:
                    showSaveMsgPopup((String) msg.obj, false);
                    dismissLoading();
                    break;
                case RECORD_VIDEO_FAILED:
                    getHelper().showMessage((Integer) msg.obj);
                    dismissLoading();
                    break;
                default:
                    break;
            }
        }
    };

    // Hook for subclasses, called before the default message handling
    protected void handlerMessage(Message msg) {
    }

    /**
     * Shows the save result next to the tapped control in landscape, or just above the seek bar in
     * portrait, then closes it after 2 s. For example, with the record button at x 900 and dp(110)
     * of 330, the landscape popup's left edge is at 570.
     */
    private void showSaveMsgPopup(String url, boolean isVideo) {
        int[] locations = new int[2];
        if (mIsFullScreen) {
            mHorizontalSavePhotoPopup = initSavePhotoResultHorizontalPopupWindow(url, isVideo);
            if (isVideo) {
                mBtnRecord2.getLocationOnScreen(locations);
            } else {
                mBtnSnapShot2.getLocationOnScreen(locations);
            }
            mHorizontalSavePhotoPopup.showAtLocation(mRlPlayer, Gravity.NO_GRAVITY, locations[0] - DensityUtil.dp(110), locations[1] + mBtnRecord2.getHeight() / 2 - DensityUtil.dp(25));
        } else {
            mSavePhotoPopup = initSavePhotoResultPopupWindow(url, isVideo);
            mSeekBarLayout.getLocationOnScreen(locations);
            mSavePhotoPopup.showAtLocation(mSeekBarLayout,
                    Gravity.NO_GRAVITY, 0, locations[1] - DensityUtil.dp(60));
        }

        doInUI(new Runnable() {
            @Override
            public void run() {
                dismissPopupWindow();
            }
        }, 2000);
    }

    /**
     * Returns to live from history: shows buffering, disables controls, stops record playback and
     * asks the camera to go live. receiveVideoInfoChanged then switches the UI to live.
     */
    private void doGolive() {
        AntsLog.d(TAG, "doGolive");
        dismissMenu();
        mCameraProgressBar.setText(CAMERA_BUFFING_STRING);
        showProgressBar();
        disableButtons();
        mRlRetry.setVisibility(View.GONE);
        if (mAntsCamera != null) {
            mAntsCamera.stopRecordPlay();
            mAntsCamera.goLive();
        }
    }

}
