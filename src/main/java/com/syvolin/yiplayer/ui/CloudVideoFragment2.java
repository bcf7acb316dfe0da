/*
 * Plays a camera's cloud recordings one day at a time inside a multi-player screen, with a date
 * strip, a time seek bar and tools to download or delete a chosen stretch. Loading runs as a
 * request and answer loop through CloudVideoViewModel. reconnect asks either for the days that
 * have video or for a whole day. handlerCloudVideoInfo turns a whole-day answer into a parser and
 * bar events and then asks for one slice between two start points, and openVideo plays a slice
 * answer. While playing, a one-second timer task maps player position to device time, moves the
 * bar and requests the next slice as the current one nears its end; bar seeks go through a
 * one-second debounced SeekRunnable. These callbacks share the selected day index, the current
 * slice index and end, the last requested range in seconds, and pending start or resume times in
 * milliseconds, while full-screen, menu and seek events arrive through the activity-wide
 * MultiPlayerViewModel and are only acted on while the fragment is resumed.
 */
package com.syvolin.yiplayer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.syvolin.base.RxBus;
import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.base.bean.DeviceInfo2;
import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.bean.SeekBarEvent;
import com.syvolin.base.common.AppLog;
import com.syvolin.base.event.RefreshCloudEvent;
import com.syvolin.base.glide.ImageLoader2;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.syvolin.base.util.DateUtil2;
import com.dorvania.yicamera.util.FileUtils2;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.base.util.ScreenUtil2;
import com.syvolin.cloud.newCloud.activity.CloudManagementActivity;
import com.syvolin.cloud.newCloud.activity.CloudVideoDownloadActivity;
import com.syvolin.cloud.newCloud.bean.CloudRecordInfo;
import com.syvolin.cloud.newCloud.bean.CloudVideoDay;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.bean.NearlysevendayBean;
import com.syvolin.cloud.newCloud.bean.QuickViewDay;
import com.syvolin.cloud.newCloud.bean.QuickViewInfo;
import com.syvolin.cloud.newCloud.bean.QuickViewStat;
import com.syvolin.cloud.newCloud.CloudEnv;
import com.syvolin.cloud.newCloud.CloudEnvironment;
import com.syvolin.cloud.newCloud.fragment.CloudVideoDeleteFragment;
import com.syvolin.cloud.newCloud.manager.CloudImageDbManager;
import com.syvolin.cloud.newCloud.manager.CloudImageManager;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.cloud.newCloud.manager.CloudRecordDao;
import com.syvolin.cloud.newCloud.manager.CloudRecordManager;
import com.syvolin.cloud.newCloud.media.CloudVideoView;
import com.syvolin.cloud.newCloud.util.CloudVideoParser;
import com.syvolin.yiplayer.viewmodel.CloudVideoViewModel;
import com.syvolin.cloud.widget.DragSelectionAreaView;
import com.syvolin.cloud.widget.LoadingOverlay;
import com.syvolin.cloud.widget.ScrollDateView;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.PlayerModuleManager;
import com.syvolin.yiplayer.R;
import com.syvolin.yiplayer.view.CameraHistorySeekBar2;
import com.syvolin.yiplayer.viewmodel.MultiPlayerViewModel;
import com.uber.autodispose.AutoDispose;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Acts as the click listener for its own buttons, dispatching on view id in onClick. It also
 * listens to the drag-selection overlay used to pick a download or delete range.
 */
public class CloudVideoFragment2 extends BaseFragment implements View.OnClickListener, DragSelectionAreaView.OnDragSelectListener {
    /**
     * Argument key for the parent layout id; full-screen events and updatePincode compare their id
     * with it so that only the matching player instance reacts.
     */
    public static final String INTENT_KEY_CLOUD_LAYOUT_ID = "intent_key_cloud_layout_id";
    private static final String TAG = "CloudVideoFragment2";
    private static final String CloudVideoFragment2_UID = "TNPCHNB-874287-VMGWD";
    /**
     * Handling this message only dismisses the loading overlay; saveImage sends it after a
     * snapshot is saved while the fragment is in the foreground.
     */
    private static final int MESSAGE_SHOW_IMAGE_POPUP_WINDOW = 1000;
    /**
     * Sent by each finishing callback of recordListener so the record button is restored on the
     * handler's thread.
     */
    private static final int MESSAGE_VIDEO_DOWNLOAD_COMPLETE = 1001;
    /**
     * Buffering watchdog in milliseconds: openVideo posts AVBufferingTimeoutRunnable with it, and
     * rendering start, player errors and showFailure remove it again.
     */
    private static final int VIDEO_BUFFERING_TIMEOUT = 30 * 1000;
    /**
     * Both the first delay and the period of the seek bar timer task, in milliseconds.
     */
    private final static int SEEK_BAR_UPDATE_INTERVAL = 1000;
    /**
     * Tip types for showNetWork; type 0 makes it return at once, and checkNetWork only passes the
     * mobile-network type.
     */
    private final static int NETWORK_STATE_NOT_TIP = 0;
    private final static int NETWORK_STATE_3G = 1;
    private final static int NETWORK_STATE_BAD_NETWORK = 2;
    private final static int NETWORK_STATE_CALC_STATE = 3;
    /**
     * Static, so one flag is shared by all instances: a toActivate click sets it, and the next
     * resume clears it and queries the cloud state again.
     */
    private static boolean mIsNeedRefreshCloudData = false;
    @Inject
    IUserDataSource userDataSource;
    /**
     * Switched by the full-screen button and by the two layout methods; it chooses the seek bar
     * width and mode and the margins of the network tip.
     */
    public boolean mIsFullScreen;
    /**
     * True while a download or delete range is being picked; the seek bar callbacks then ignore
     * progress and drag changes, so moving the bar does not seek playback.
     */
    public boolean mIsSelectDownloadTime;
    @Inject
    IDeviceDataSource deviceDataSource;
    CloudImageManager cloudImageManager;
    /**
     * Sent with every video info request; filled from deviceInfo once no pin entry is pending, and
     * left empty while one is.
     */
    protected String mPinCode = "";
    protected DeviceInfo2 deviceInfo;
    @Inject
    IYiStatistic yiStatistic;
    MultiPlayerViewModel multiPlayerViewModel;
    /**
     * Device id from the arguments; when empty, the seek bar gets no listeners and the player area
     * shows the no-device warning instead.
     */
    protected String mUid;
    /**
     * Index into mVideoDays of the day being shown; video info answers tagged with another index
     * are dropped.
     */
    protected int mCurrentDatePosition;
    /**
     * Length of the day list: the cloud's active days plus one, or 31 when that is unknown or
     * gives one day or fewer.
     */
    protected int maxVideoActiveDays;
    private CloudVideoViewModel cloudVideoViewModel;
    /**
     * When true, the timer does not drive the seek bar from playback, and a finished stream
     * reconnects instead of reporting that no more video exists.
     */
    private boolean isCloudLive = false;
    private RelativeLayout mVideoRelative;
    private CameraHistorySeekBar2 mVideoSeekBar;
    private ScrollDateView mRecDateView;
    /**
     * Index of the day holding the requested start time, or -1. initDateView and reconnect prefer
     * it over the newest day, and picking a day by hand resets it.
     */
    private int mStartPlayingDate = -1;
    private View networkLayout;
    private LinearLayout rlVideoCtrlState;
    private CloudVideoView mVideoView;
    /**
     * Recreated on each start because toggleTimerTask cancels it on stop, and a cancelled Timer
     * cannot schedule again.
     */
    private Timer mTimer;
    private TimerTask mSeekBarTask;
    /**
     * Guards against scheduling the same TimerTask twice, which Timer rejects with an
     * IllegalStateException.
     */
    private boolean mTimerRunning;
    private LoadingOverlay mCameraProgressBar;
    /**
     * Recorded stretches of the current day as drawn on the seek bar. Whole-day answers refill it,
     * selectionHasVideo checks ranges against it, and showFailure disables the bar when it is
     * empty.
     */
    private ArrayList<SeekBarEvent> mSeekBarEvents = new ArrayList<>();
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the fragment. It carries the two messages below as well as the buffering,
     * reconnect, seek and tip-removal runnables, and all of these are dropped in onDestroy.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final int msgType = msg.what;
            switch (msgType) {
                case MESSAGE_SHOW_IMAGE_POPUP_WINDOW:
                    dismissLoading();
                    break;
                case MESSAGE_VIDEO_DOWNLOAD_COMPLETE:
                    // recordButton is null until initVideoPlayer has run, so a message arriving
                    // earlier changes nothing.
                    if (recordButton != null) {
                        recordButton.setVisibility(View.VISIBLE);
                        recordAnimView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * A tap on the video toggles the menu through the shared view model; the showMenuData observer
     * then calls toggleMenu, but only while resumed.
     */
    private View.OnClickListener mVideoPlayerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            multiPlayerViewModel.toggleShowMenu();
        }
    };

    /**
     * Days offered in the date strip, indexed like its positions, with timeStamp in seconds. When
     * initVideoDays builds the list, the entries run oldest first with today last.
     */
    protected ArrayList<CloudVideoDay> mVideoDays = new ArrayList<>();
    /**
     * Playback speed factor handed to every parser conversion between player position and device
     * time, and used to stretch the day end.
     */
    private int videoSpeed = 1;

    private TextView mConnectErrorMsg;
    private TextView tvConnectErrorAction;
    /**
     * Set by resume and cleared by pause. handlerCloudVideoInfo ignores answers while it is false,
     * and saveImage only posts its message while it is true.
     */
    private boolean isForegroundRunning = false;
    private LinearLayout rlToActive;
    private TextView toActivate;
    /**
     * Mirrors the isShowBtn of the last showFailure and is cleared at buffering end; the player
     * error listener uses it to choose between the retry panel and a toast.
     */
    private boolean mIsNeedRetry;
    /**
     * Device time in milliseconds where the current slice ends; the timer asks for the next slice
     * once playback is within 5 s of it.
     */
    private long mPlayingSliceEndDeviceTime;
    /**
     * Posted by openVideo; if the player is still buffering when it fires, playback is treated as
     * stopped and the retry panel is shown.
     */
    private Runnable AVBufferingTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            if (mVideoView != null && mVideoView.isBuffering()) {
                onAVControllerStatus(AV_STATUS.AV_STATUS_STOPPED);
                showFailure(true, R.string.network_connectNetworkFailed);
            }
        }
    };
    /**
     * One instance is reused: seekToPlayCloudVideoByTime removes it before reposting, so of
     * several seeks within one second only the last runs.
     */
    private SeekRunnable mSeekRunnable = new SeekRunnable();
    /**
     * True while the pin-code overlay is up; it keeps the buffering spinner hidden and makes
     * showFailure hide the retry panel.
     */
    private boolean isPinCodeChecking = false;
    /**
     * onResume only runs resume for the first resume after view creation, or when the shared view
     * model asks for a refresh. onHiddenChanged clears it and takes over pausing and resuming.
     */
    private boolean firstInit = true;
    /**
     * Used for log output of second and millisecond times; onViewCreated sets its zone to the
     * device default.
     */
    private SimpleDateFormat sdfLocal = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
    /**
     * Last seek target as device time in milliseconds, set by SeekRunnable.setSeekTime and by
     * whole-day handling. A slice answer with no resume or start time starts playback at it,
     * snapped onto recorded video.
     */
    private long mSeekTime2;
    /**
     * Player position in milliseconds where the current playback started, with 0 for the start of
     * the stream. It maps back to device time for slice comparisons, and the timer only moves the
     * bar once playback has passed it.
     */
    private int mCurrentStartPlayPlayerTime;
    private TextView cloud_hint_tv;
    /**
     * Range of the last video info request, in seconds; handlerCloudVideoInfo treats an answer as
     * a slice when this range is shorter than a day and as a whole day otherwise.
     */
    private long start_time = 0;
    private long end_time = 0;
    /**
     * End of the day's last segment in milliseconds, with its duration scaled by videoSpeed; the
     * timer task stops playback on reaching it.
     */
    private long mPlayingDayEndDeviceTime;
    /**
     * True while the timer hands over to the next slice, so the buffering spinner stays hidden
     * during the switch; rendering start clears it.
     */
    private boolean mIsRollingPlay;
    private RelativeLayout mPincodeRL;
    /**
     * Cloud state as set by the view model observers or by
     * queryCloudUploadSwitchStateWhenNoVideos, and resume queries it again while it is null.
     * cloudDeviceInfo below is a separate copy read from CloudManager in onViewCreated and resume.
     */
    private DeviceCloudInfo mDeviceCloudInfo;
    /**
     * Index into the parser's start points of the slice being played. getCurrentPlaySlice and
     * getPlayCurEndSlice set it, and the timer advances it.
     */
    private int mCurrentPlaySlice;
    private ImageView ivCover;
    /**
     * Device time in milliseconds saved by pause so that the next whole-day answer resumes there;
     * cleared once used or when loading fails.
     */
    private long mOnResumedDeviceTime;
    /**
     * Requested start as device time in milliseconds, from the arguments or from seekTimeData. It
     * is kept while a pin code is still needed, so the request survives until the pin is entered.
     */
    private long mStartPlayingDeviceTime;
    private ImageView ibCloudFullscreen, icBackToPlay;
    /**
     * Layout id this instance was created for, from the arguments; matched against full-screen and
     * pin-code events.
     */
    private int parentLayoutId = 0;
    /**
     * Set from the seek bar's drag state; the timer task and SeekRunnable do nothing while it is
     * true.
     */
    private boolean mIsDragging;
    /**
     * reconnect posts this after 15 s, so loading is retried unless openVideo, showFailure or
     * updateCloudReminder cancels it first. Each retry posts it again.
     */
    private Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {
            reconnect();
        }
    };
    /**
     * Taken from a whole-day answer. It converts between device time and player position and lists
     * the day's start points (slice boundaries), segments and seek ranges.
     */
    private CloudVideoParser mCloudVideoParser;
    private int mNetworkStateType;
    /**
     * From the arguments; while true, resume does not load video and the requested start time is
     * kept. checkPinCode clears it when the device has no pin set, and updatePincode clears it
     * once one is entered.
     */
    private boolean isNeedPinCode;
    private LinearLayout llCloudExperience2;
    private TextView tvCloudExperience, tvCloudExperience2;
    private LinearLayout llCloudExperience;
    /**
     * Read from CloudManager in onViewCreated and resume; it sets the day count, whether the
     * control row shows, and which purchase texts appear.
     */
    private DeviceCloudInfo cloudDeviceInfo;
    private CameraHistorySeekBar2.OnProgressChangeListener mHistorySeekBarListener =
            new CameraHistorySeekBar2.OnProgressChangeListener() {

                @Override
                public void onScrollStart() {

                }

                // Called with the bar's final time after a change; outside range selection it
                // starts a debounced seek there.
                @Override
                public void onProgressChanged(long progress) {
                    AppLog.debug(TAG, "onProgressChanged time=" + progress);
                    if (!mIsSelectDownloadTime) {
                        seekToPlayCloudVideoByTime(progress);
                    }
                }

                @Override
                public void onDraggingChanged(boolean dragging) {
                    if (!mIsSelectDownloadTime) {
                        // Clearing the start position makes SeekRunnable compare the new target
                        // with the device time at player position 0.
                        mIsDragging = dragging;
                        mCurrentStartPlayPlayerTime = 0;
                        // Starting a drag stops the timer so the bar is not moved under the
                        // finger, and it hides the spinner and the retry panel.
                        if (dragging) {
                            // stop sync when dragging
                            toggleTimerTask(false);
                            onAVControllerStatus(AV_STATUS.AV_STATUS_STOPPED);
                            mReconnectLayout.setVisibility(View.GONE);

                        }
                    }
                }

                // Stays -1 until the first change arrives, so that event only records the time and
                // shows no tip.
                private long lastProgressChangeTime = -1;

                @Override
                public void onProgressChanging(long time, boolean progressChange) {
                    if (progressChange && !mIsSelectDownloadTime) {
                        String strTime = DateUtil2.formatTimeOfDay(time);
                        if (lastProgressChangeTime != -1) {
                            mSeekTipLL.setVisibility(View.VISIBLE);
                            mSeekTipText.setText(strTime);
                            // The arrow images change with the direction of movement; an unchanged
                            // time leaves them as they are.
                            if ((time - lastProgressChangeTime) < 0) {
                                mSeekTipLeft.setImageResource(R.drawable.ic_hf_zuo_nor);
                                mSeekTipRight.setImageResource(R.drawable.ic_hf_you_pre);
                            } else if ((time - lastProgressChangeTime) > 0) {
                                mSeekTipLeft.setImageResource(R.drawable.ic_hf_zuo_pre);
                                mSeekTipRight.setImageResource(R.drawable.ic_hf_you_nor);
                            }
                        }

                        lastProgressChangeTime = time;
                    }
                }
            };
    private CameraHistorySeekBar2.OnScaleStatsListener mScaleStatsListener = new CameraHistorySeekBar2.OnScaleStatsListener() {
        @Override
        public void onScaleStatsChanged(int scale) {
        }
    };
    private DragSelectionAreaView dragSelectView;
    private ImageView recordButton, recordAnimView, deleteButton;
    private TextView downloadPromptText1, downloadPromptText2;
    /**
     * Chooses what the confirm button does: download when true, delete when false.
     */
    private boolean isDownloadMode;
    /**
     * Ends of the picked range as device times in milliseconds, set by enterDownloadSelect and by
     * the drag handles.
     */
    private long selectStartTime, selectEndTime;
    /** Resets the record buttons when a download starts, ends or fails. */
    private CloudRecordManager.RecordListener recordListener = new CloudRecordManager.RecordListener() {
        @Override
        public void onFinished() {
            // Finish, error and stop all reset the button the same way, through mHandler.
            mHandler.sendEmptyMessage(MESSAGE_VIDEO_DOWNLOAD_COMPLETE);
        }

        @Override
        public void onTick(int tick) {
        }

        @Override
        public void onDownloadComplete(String videoUrl, String filePath) {
        }

        @Override
        public void onError() {
            mHandler.sendEmptyMessage(MESSAGE_VIDEO_DOWNLOAD_COMPLETE);
        }

        @Override
        public void onStopped(int cause) {
            mHandler.sendEmptyMessage(MESSAGE_VIDEO_DOWNLOAD_COMPLETE);
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onSizeUpdated(int size) {
        }
    };
    private TextView mSeekTipText;
    private ImageView mSeekTipLeft;
    private ImageView mSeekTipRight;
    private LinearLayout mSeekTipLL;
    private LinearLayout mReconnectLayout;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Playback is kept muted: the player is muted again at prepare, rendering start, audio
            // start and buffering end.
            setMute(true);
        }
    };
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        }
    };
    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        // Cancels the buffering watchdog and returns true, which reports the error as handled.
        public boolean onError(IMediaPlayer mp, int what, int extra) {

            if (mHandler != null) {
                mHandler.removeCallbacks(AVBufferingTimeoutRunnable);//停止 BUFFER 超时定时器
            }
            onAVControllerStatus(AV_STATUS.AV_STATUS_STOPPED);
            // After a failure that offered retry, a new error shows the retry panel again;
            // otherwise only a toast is shown.
            if (mIsNeedRetry) {
                showFailure(true, R.string.network_connectNetworkFailed);
            } else {
                getHelper().showToast(R.string.cloud_playFailed);
            }

            return true;
        }
    };
    private IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            AntsLog.d(TAG, "OnInfoListener : arg1 = " + what);
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START://开始播放视频
                    AppLog.debug(TAG, "MEDIA_INFO_VIDEO_RENDERING_START:");
                    mHandler.removeCallbacks(AVBufferingTimeoutRunnable);
                    onAVControllerStatus(AV_STATUS.AV_STATUS_PLAYING);
                    if (!isCloudLive) {
                        // Once the first frame renders, the player position is turned into device
                        // time to find the current slice, and the timer starts moving the bar.
                        long lDeviceTime = mCloudVideoParser.getSeekPointBySpeed(mVideoView.getCurrentPosition(), videoSpeed).time;
                        getCurrentPlaySlice(lDeviceTime);
                        toggleTimerTask(true);
                    }
                    setMute(true);
                    mIsRollingPlay = false;
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    AppLog.debug(TAG, "MEDIA_INFO_BUFFERING_START:");
                    // The timer stops while buffering; during a slice handover the spinner stays
                    // hidden.
                    toggleTimerTask(false);
                    if (!mIsRollingPlay) {
                        onAVControllerStatus(AV_STATUS.AV_STATUS_BUFFERING);
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    // The position is read once so the slice lookup uses the same value that was
                    // logged.
                    int CurrentPosition = mVideoView.getCurrentPosition();
                    AppLog.debug(TAG, "MEDIA_INFO_BUFFERING_END:" + (mVideoView.getCurrentPosition() - mCurrentStartPlayPlayerTime) + " CurrentPosition=" + mVideoView.getCurrentPosition());
                    // After this, a player error gives a toast rather than the retry panel.
                    mIsNeedRetry = false;
                    onAVControllerStatus(AV_STATUS.AV_STATUS_PLAYING);
                    if (!isCloudLive) {
                        AppLog.debug(TAG, "MEDIA_INFO_BUFFERING_END: getCurrentPosition=" + mVideoView.getCurrentPosition());

                        long lDeviceTime = mCloudVideoParser.getSeekPointBySpeed(CurrentPosition, videoSpeed).time;

                        getCurrentPlaySlice(lDeviceTime);
                    }
                    toggleTimerTask(true);
                    setMute(true);
                    break;
                case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                    AppLog.debug(TAG, "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                    break;
                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    AppLog.debug(TAG, "MEDIA_INFO_BAD_INTERLEAVING:");
                    break;
                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    AppLog.debug(TAG, "MEDIA_INFO_NOT_SEEKABLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    AppLog.debug(TAG, "MEDIA_INFO_METADATA_UPDATE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    AppLog.debug(TAG, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    AppLog.debug(TAG, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    AppLog.debug(TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    AppLog.debug(TAG, "MEDIA_INFO_AUDIO_RENDERING_START:");
                    setMute(true);
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    AppLog.debug(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                    break;
                default:
                    AppLog.debug(TAG, "show info:" + what);
            }
            return true;
        }
    };
    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            AppLog.debug(TAG, "onSeekComplete CurrentPosition=" + mVideoView.getCurrentPosition());
        }
    };
    private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Completion within 10 s of the duration counts as the natural end. For example,
            // position 595000 of 600000 ms reports no more video, while 300000 of 600000 is
            // treated as a broken connection and offers retry.
            toggleTimerTask(false);
            long mCurrentPosition = mp.getCurrentPosition(); //当前 进度
            long mDuration = mp.getDuration(); //总进度
            AppLog.debug(TAG, "onCompletion mCurrentPosition=" + mCurrentPosition + " mDuration=" + mDuration);
            if (mCurrentPosition + 10 * 1000L >= mDuration) {//当前进度接近总进度的话手动设置 stoped 状态 ，否则是播放失败

                if (isCloudLive) {
                    reconnect();
                } else {
                    showFailure(false, R.string.cloud_noMoreVideo);
                }
            } else {
                showFailure(true, R.string.network_connectNetworkFailed);
            }
        }
    };
    private String mVideoPath;
    private Date dateOnStart;
    private Date dateOnStop;
    /**
     * Walks the segments in order and keeps the end of the last one that starts before the slice
     * end. With segments at 1000 for 2000 ms and at 5000 for 1000 ms, a slice end of 6000 gives
     * 6000 and a slice end of 4000 gives 3000. If no segment starts before it, 0 is returned.
     */
    private long calcValidSliceEndTime() {
        long endTime = 0;
        for(CloudVideoParser.Segment seg : mCloudVideoParser.getSegments()) {
            if (seg.startTime >= mPlayingSliceEndDeviceTime) {
                break;
            }

            endTime = seg.startTime + seg.duration;
        }

        return endTime;
    }
    private void changeButtonState(boolean enable) {
        boolean isOther = false;
        if (deviceInfo != null) {
            isOther = deviceInfo.isOthers();
        }


    }
    /**
     * Fits the seek bar below the video with a 30dp margin on each side, across the full view
     * width in full screen and half of it otherwise. With a view width of 1080 px and 30dp as 90
     * px, that is 900 px in full screen and 360 px in the grid.
     */
    private void changeVideoSeekBarMode() {
        LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) mVideoSeekBar.getLayoutParams();
        if (mIsFullScreen) {
            parms.width = multiPlayerViewModel.getViewWidth() - getResources().getDimensionPixelSize(R.dimen.height_30dp) * 2;
            parms.height = getResources().getDimensionPixelSize(R.dimen.height_30dp);
            mVideoSeekBar.setLayoutParams(parms);
            mVideoSeekBar.setEventScaleBottomIndentation(true);
            mVideoSeekBar.setPointerWidth(ScreenUtil2.dip2px(2, getActivity()));
            mVideoSeekBar.setPointerColor(getResources().getColor(R.color.white));
            mVideoSeekBar.setLongScaleColor(getResources().getColor(R.color.transparent));
            mVideoSeekBar.setShortScaleColor(getResources().getColor(R.color.transparent));
            mVideoSeekBar.setTimeFontColor(getResources().getColor(R.color.white));
            mVideoSeekBar.setTranslationY(0);
            mVideoSeekBar.setMode(1);
        } else {
            mVideoSeekBar.setTranslationY(0);
            parms.width = (multiPlayerViewModel.getViewWidth() / 2) - getResources().getDimensionPixelSize(R.dimen.height_30dp) * 2;
            parms.height = getResources().getDimensionPixelSize(R.dimen.height_30dp);
            mVideoSeekBar.setEventScaleBottomIndentation(true);
            mVideoSeekBar.setPointerColor(getResources().getColor(R.color.white));
            mVideoSeekBar.setPointerWidth(ScreenUtil2.dip2px(2, getActivity()));
            mVideoSeekBar.setLongScaleColor(getResources().getColor(R.color.transparent));
            mVideoSeekBar.setShortScaleColor(getResources().getColor(R.color.transparent));
            mVideoSeekBar.setTimeFontColor(getResources().getColor(R.color.white));
            mVideoSeekBar.setLayoutParams(parms);
            mVideoSeekBar.setMode(0);
        }
    }
    /**
     * Shows the mobile-network tip when the helper reports a mobile connection; otherwise nothing
     * happens.
     */
    private void checkNetWork() {
        if (getHelper().isMobileNetwork()) {
            mNetworkStateType = NETWORK_STATE_3G;
            showNetWork(NETWORK_STATE_3G);
        }
    }
    /**
     * With a pin required and set on the device, playback stops and a blurred cover with the pin
     * prompt takes its place. With a pin required but none set, the requirement is dropped and
     * this device's stored freeze counters are reset. With no pin required, the device pin is used
     * directly, and without deviceInfo nothing happens.
     */
    private void checkPinCode(String uid) {
        if (deviceInfo != null) {
            if (isNeedPinCode) {
                if (deviceInfo.isSetPincode() == 1) {
                    isPinCodeChecking = true;
                    onAVControllerStatus(AV_STATUS.AV_STATUS_STOPPED);
                    mVideoRelative.setBackground(getResources().getDrawable(R.drawable.img_camera_blur_pic_def));
                    mReconnectLayout.setVisibility(View.GONE);
                    mPincodeRL.setVisibility(View.VISIBLE);
                    mRecDateView.setEnabled(false);
                    ivCover.setVisibility(View.VISIBLE);
                    String lastBlurDeviceSnapPath = deviceInfo.getLastBlurDeviceSnapPath();
                    // The cover loads the last blurred snapshot from local storage when the file
                    // exists, otherwise the default blurred image.
                    String strBlurImgUri = "file://" + lastBlurDeviceSnapPath;
                    File blurFile = new File(lastBlurDeviceSnapPath);
                    if (deviceInfo.isSetPincode() == 1) {
                        if (blurFile.exists()) {
                            ImageLoader2.loadWithPlaceholder(getContext(), strBlurImgUri, ivCover, R.drawable.img_camera_blur_pic_def);
                        } else {
                            ivCover.setImageResource(R.drawable.img_camera_blur_pic_def);
                        }
                    }
                } else {
                    isNeedPinCode = false;
                    mPinCode = deviceInfo.getPinCode();
                    // The counters are stored per device under keys suffixed with the uid, and
                    // they are reset to their defaults, -1 and 1, only when either differs from
                    // them.
                    int tryTimes = PreferenceHelper.getInstance().getInt(("freeze_try_times" + uid), 1);
                    if (PreferenceHelper.getInstance().getLong(("freeze_time_start" + uid), -1L) >= 0
                            || tryTimes > 1) {
                        PreferenceHelper.getInstance().putLong(("freeze_time_start" + uid), -1L);
                        PreferenceHelper.getInstance().putInt(("freeze_try_times" + uid), 1);
                    }
                }
            } else {
                mPinCode = deviceInfo.getPinCode();
            }
        }
    }
    private void displayControlLayout(int backState) {

    }
    /**
     * Stops at the end of the day's recordings and tells the user that no more video follows.
     */
    private void doVideoManualStop() {
        toggleTimerTask(false);
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.setVisibility(View.GONE);
            showFailure(false, R.string.cloud_noMoreVideo);
        }
    }

    /**
     * Asks for the days that have video over the whole list: from the first day's midnight to the
     * end of day maxVideoActiveDays-1, or of the last day when the list is shorter. With 31 days
     * and maxVideoActiveDays 31, the range covers all 31 days. The answer reaches
     * handlerCloudVideoDates through the quick view observer.
     */
    private void getCloudVideoDates(int defPosition) {
        mVideoSeekBar.setEnabled(false);
        long start_time = 0, end_time = 0;
        if (mVideoDays != null && !mVideoDays.isEmpty()) {
            start_time = mVideoDays.get(0).timeStamp;
            if ((maxVideoActiveDays - 1) >= 0) {
                if ((maxVideoActiveDays - 1) < mVideoDays.size()) {
                    end_time = mVideoDays.get(maxVideoActiveDays - 1).timeStamp;
                } else {
                    end_time = mVideoDays.get(mVideoDays.size() - 1).timeStamp;
                }
            } else {
                end_time = mVideoDays.get(mVideoDays.size() - 1).timeStamp;
            }
            // Adding one day in seconds makes the range end at the midnight after the last day.
            end_time += 60 * 60 * 24;
        }
        AppLog.debug(TAG, " start ts: " + start_time + " end ts: " + end_time);
        AppLog.debug(TAG, " start ds: " + sdfLocal.format(toMilliSeconds(start_time)) +
                " end ds: " + sdfLocal.format(toMilliSeconds(end_time)));
        cloudVideoViewModel.getCloudVideoDates(mUid, start_time, end_time);
    }
    /**
     * Requests one day or one slice of a day, in seconds; the answer arrives in
     * handlerCloudVideoInfo.
     */
    private void getCloudVideoInfo(int speed, int datePosition, long start_time, long end_time) {
        AppLog.debug(TAG, "getCloudVideoInfo dateIndex: "
                + datePosition + " speed=" + speed);
        AppLog.debug(TAG, " startTime ts: " + start_time + " endTime ts: " + end_time
                + " startTime ds: " + sdfLocal.format(toMilliSeconds(start_time)) + " endTime ds: " + sdfLocal.format(toMilliSeconds(end_time)));
        // Any speed above 1 is sent as 4 when the device can adjust speed but lacks the 2x
        // feature, and as 2 otherwise; for example, speed 2 on such a device becomes 4. The field
        // videoSpeed itself is not changed.
        if (speed > 1) {
            if (deviceInfo != null
                    && deviceInfo.isSupportFeature(DeviceFeature.cloudPlaybackSpeedAdjust)
                    && !deviceInfo.isSupportFeature(DeviceFeature.Speed2XSupport)) {
                speed = 4;
            } else {
                speed = 2;
            }
        }
        mVideoSeekBar.setEnabled(false);

        // During a slice handover the spinner stays hidden.
        if (!mIsRollingPlay) {
            onAVControllerStatus(AV_STATUS.AV_STATUS_BUFFERING);
        }
        boolean needCache = false;
        // Only slice requests, shorter than a day, ask for caching; a whole-day request spans
        // exactly 86400 s and does not.
        if (Math.abs(end_time - start_time) < (60 * 60 * 24)) {
            needCache = true;
        }
        // The timer stays stopped while a request is in flight; rendering start or buffering end
        // restarts it.
        toggleTimerTask(false);
        // Stored so handlerCloudVideoInfo can tell a slice answer from a whole-day answer.
        this.start_time = start_time;
        this.end_time = end_time;
        if (deviceInfo != null) {
            cloudVideoViewModel.getCloudVideoInfo(speed, mUid, datePosition, start_time, end_time, needCache, mPinCode, deviceInfo.isSupportFeature(DeviceFeature.cloudPlaybackSpeedAdjust));
        }
    }
    /**
     * Finds the slice holding a device time and records its index. At or after the last start
     * point the slice runs to the following midnight; otherwise it lies between two neighbouring
     * points. With points at 08:00, 12:00 and 18:00, 13:00 gives 12:00–18:00 at index 1 and 20:00
     * gives 18:00–midnight at index 2. A time before the first point, or a missing parser, returns
     * an empty slice with both times 0 and leaves the index as it was.
     */
    private PlaySlice getCurrentPlaySlice(long lDeviceTime) {
        PlaySlice playSlice = new PlaySlice();
        if (mCloudVideoParser != null) {
            CopyOnWriteArrayList<CloudVideoParser.StartPoint> startPointList = mCloudVideoParser.getStartPoints();
            if (startPointList != null && startPointList.size() > 0) {
                if (lDeviceTime >= startPointList.get(startPointList.size() - 1).time) {
                    playSlice.startTime = startPointList.get(startPointList.size() - 1).time;
                    // The day start is in seconds, so the end is one day later, then turned into
                    // milliseconds like the start points.
                    playSlice.endTime = (mVideoDays.get(mCurrentDatePosition).timeStamp + 60 * 60 * 24);
                    playSlice.endTime = toMilliSeconds(playSlice.endTime);
                    mCurrentPlaySlice = startPointList.size() - 1;
                    return playSlice;
                }
                for (int i = 0; i < startPointList.size() - 1; i++) {
                    if (lDeviceTime >= startPointList.get(i).time &&
                            lDeviceTime < startPointList.get(i + 1).time) {
                        playSlice.startTime = startPointList.get(i).time;
                        playSlice.endTime = startPointList.get(i + 1).time;

                        mCurrentPlaySlice = i;
                        return playSlice;
                    }
                }
            }
        }
        return playSlice;
    }
    /**
     * Like getCurrentPlaySlice but without the last-slice case: a time at or after the last start
     * point returns an empty slice, which the timer treats as leaving the slice end unchanged.
     */
    private PlaySlice getPlayCurEndSlice(long lDeviceTime) {
        PlaySlice playSlice = new PlaySlice();
        AppLog.debug(TAG, "getPlayCurEndSlice lDeviceTime:" + lDeviceTime);
        if (mCloudVideoParser != null) {
            CopyOnWriteArrayList<CloudVideoParser.StartPoint> startPointList = mCloudVideoParser.getStartPoints();
            if (startPointList != null && startPointList.size() > 0) {
                for (int i = 0; i < startPointList.size() - 1; i++) {
                    if (lDeviceTime >= startPointList.get(i).time &&
                            lDeviceTime < startPointList.get(i + 1).time) {
                        playSlice.startTime = startPointList.get(i).time;
                        playSlice.endTime = startPointList.get(i + 1).time;

                        mCurrentPlaySlice = i;
                        return playSlice;
                    }
                }
            }
        }
        return playSlice;
    }
    /**
     * Returns the slice at an index without changing mCurrentPlaySlice. An index at or past the
     * last point gives last point to midnight, and a negative index or no start points give an
     * empty slice.
     */
    private PlaySlice getPlaySlice(int index) {
        PlaySlice playSlice = new PlaySlice();
        AppLog.debug(TAG, "getPlaySlice index:" + index);
        if (mCloudVideoParser != null) {
            if (index >= 0) {
                CopyOnWriteArrayList<CloudVideoParser.StartPoint> startPointList = mCloudVideoParser.getStartPoints();
                if (startPointList != null && startPointList.size() > 0) {
                    if (index >= (startPointList.size() - 1)) {
                        playSlice.startTime = startPointList.get(startPointList.size() - 1).time;
                        playSlice.endTime = (mVideoDays.get(mCurrentDatePosition).timeStamp + 60 * 60 * 24);
                        playSlice.endTime = toMilliSeconds(playSlice.endTime);
                        return playSlice;
                    } else {
                        playSlice.startTime = startPointList.get(index).time;
                        playSlice.endTime = startPointList.get(index + 1).time;
                    }
                }
            }
        }
        return playSlice;
    }
    /**
     * Moves a device time onto recorded video. A time before the first range goes to its start,
     * one after the last goes to its end, one inside a gap goes to the next range's start, and one
     * inside a range stays unchanged. With ranges 10:00–10:30 and 11:00–11:20, 10:45 becomes
     * 11:00, 10:10 stays, and 12:00 becomes 11:20.
     */
    private long getRecentlyHasVideoDeviceTime(long vtime) {
        if (mCloudVideoParser != null) {
            List<CloudVideoParser.SeekRange> seekRangeList = mCloudVideoParser.getSeekRanges();
            if (seekRangeList != null && seekRangeList.size() > 0) {
                if (vtime <= seekRangeList.get(0).startTime) {
                    return seekRangeList.get(0).startTime;
                } else if (vtime >= seekRangeList.get(seekRangeList.size() - 1).endTime) {
                    return seekRangeList.get(seekRangeList.size() - 1).endTime;
                } else {
                    for (int i = 0; i < seekRangeList.size() - 1; i++) {
                        if (vtime > seekRangeList.get(i).endTime
                                && vtime <= seekRangeList.get(i + 1).startTime) {
                            return seekRangeList.get(i + 1).startTime;
                        }
                    }
                }
            }
        }

        return vtime;
    }
    /**
     * Handles both kinds of video info answer. A slice answer, from a request shorter than a day,
     * carries a url that is played at the resume time, the requested start or the last seek
     * target. A whole-day answer carries events and a parser, which set the bar and the day end
     * and choose which slice to request next, so a whole day normally takes two round trips.
     */
    private void handlerCloudVideoInfo(Map<String, Object> videoMap) {
        // Answers arriving while paused or hidden are dropped; the next resume reloads.
        if (!isForegroundRunning) {
            AppLog.debug(TAG, "getCloudVideoInfo isForegroundRunning" + isForegroundRunning);
            return;
        }
        mVideoSeekBar.setEnabled(true);
        // An answer that is null or has no "date_index" goes to the network-failure branch below.
        Object dateIndex = videoMap == null ? null : videoMap.get("date_index");
        // An answer for another day index comes from an older request and is ignored.
        if (dateIndex != null && (int) dateIndex != mCurrentDatePosition) {
//                get 回来的视频日期 不是当前选中的视频日期,不处理
            return;
        }
        if (dateIndex != null && !videoMap.isEmpty()) {
            // The kind of answer is judged from the range of the last request, not from the answer
            // itself.
            final long videoSec = end_time - start_time;
            if (Math.abs(videoSec) < 60 * 60 * 24) {
                // The slice end is the request end, moved from seconds to milliseconds.
                mPlayingSliceEndDeviceTime = end_time;
                mPlayingSliceEndDeviceTime = toMilliSeconds(mPlayingSliceEndDeviceTime);
                AppLog.debug(TAG, "getCloudVideoInfo 4: " + videoMap.get("url"));
                mVideoPath = (String) videoMap.get("url");
                // Start priority is a saved resume time, then a requested start time, then the
                // last seek target snapped onto recorded video. Each is turned into a player
                // position at the current speed.
                if (mOnResumedDeviceTime > 0) {
                    updateSeekBarTime(mOnResumedDeviceTime);
                    int startPos = mCloudVideoParser.getProgressBySpeed(mOnResumedDeviceTime, videoSpeed).progress;
                    openVideo(startPos);
                    mOnResumedDeviceTime = 0;
                } else if (mStartPlayingDeviceTime > 0) {
                    updateSeekBarTime(mStartPlayingDeviceTime);
                    int startPos = mCloudVideoParser.getProgressBySpeed(mStartPlayingDeviceTime, videoSpeed).progress;
                    openVideo(startPos);
                    // The requested start stays set while a pin is pending, so it is used again
                    // after the pin is entered.
                    if (!isNeedPinCode) {
                        mStartPlayingDeviceTime = 0;
                    }
                } else {
                    long vtime = getRecentlyHasVideoDeviceTime(mSeekTime2);
                    int startPos = mCloudVideoParser.getProgressBySpeed(vtime, videoSpeed).progress;
                    openVideo(startPos);
                }
            } else {
                // Whole-day answer: the events replace the bar's data, and the parser is only
                // taken when there are events.
                mSeekBarEvents.clear();
                mSeekBarEvents.addAll((List<SeekBarEvent>) videoMap.get("events"));
                if (mSeekBarEvents.size() > 0) {
                    mCloudVideoParser = (CloudVideoParser) videoMap.get("parser");
                    long lastSeekBarEventTime = mSeekBarEvents.get(mSeekBarEvents.size() - 1).getTime();
                    CloudVideoParser.Segment segment = (CloudVideoParser.Segment) mCloudVideoParser.getSegments().get(mCloudVideoParser.getSegments().size() - 1);
                    // The day end stretches the last segment's duration by the speed. A segment
                    // starting at 23:00:00 and lasting 600000 ms ends at 23:10:00 at speed 1,
                    // 23:20:00 at speed 2 and 23:40:00 at any other speed.
                    if (videoSpeed == 1) {
                        mPlayingDayEndDeviceTime = (segment.startTime + segment.duration);
                    } else if (videoSpeed == 2) {
                        mPlayingDayEndDeviceTime = (segment.startTime + segment.duration * 2);
                    } else {
                        mPlayingDayEndDeviceTime = (segment.startTime + segment.duration * 4);

                    }
                    // Until a slice is chosen, the slice end is the day end.
                    mPlayingSliceEndDeviceTime = mPlayingDayEndDeviceTime;
                    // Resuming after a pause: the slice holding the saved time is looked up and
                    // requested. An invalid slice drops the saved time and starts over with
                    // reconnect.
                    if (mOnResumedDeviceTime > 0 && mCloudVideoParser != null) {
                        getCurrentPlaySlice(mOnResumedDeviceTime);
                        PlaySlice playSlice = getPlaySlice(mCurrentPlaySlice);
                        mCurrentStartPlayPlayerTime = 0;
                        updateSeekBarEvents(false);
                        // A usable slice has a positive start and ends after it; the empty slice
                        // with both times 0 fails this test.
                        if (playSlice != null && playSlice.startTime > 0 && playSlice.endTime > playSlice.startTime) {
                            getCloudVideoInfo(videoSpeed, mCurrentDatePosition,
                                    toSeconds((playSlice.startTime)),
                                    toSeconds((playSlice.endTime)));
                        } else {
                            mOnResumedDeviceTime = 0;
                            reconnect();
                        }
                    } else if (mStartPlayingDeviceTime > 0 && mCloudVideoParser != null) {
                        updateSeekBarEvents(false);
                        // A requested start is first snapped onto recorded video. The slice
                        // holding it is then requested, and it becomes the seek target for the
                        // slice answer.
                        mStartPlayingDeviceTime = getRecentlyHasVideoDeviceTime(mStartPlayingDeviceTime);
                        PlaySlice playSlice = getCurrentPlaySlice(mStartPlayingDeviceTime);
                        if (playSlice != null && playSlice.startTime > 0 && playSlice.endTime > playSlice.startTime) {
                            getCloudVideoInfo(videoSpeed, mCurrentDatePosition,
                                    toSeconds(playSlice.startTime),
                                    toSeconds(playSlice.endTime));
                            mSeekTime2 = mStartPlayingDeviceTime;
                        } else {
                            if (!isNeedPinCode) {
                                mStartPlayingDeviceTime = 0;
                            }
                            reconnect();
                        }
                    } else {
//                    播放当前天的最后一片的开始位置 || 播放当前天最后一片没有在限定时间长度也会这里
                        updateSeekBarEvents(true);
                    // No time was requested, so the bar now sits at the last event. A day with at
                    // most one start point has no slices, so the whole-day url is played at the
                    // last event's position.
                    if (mCloudVideoParser.getStartPoints().size() <= 1) {
                        //    当前天就一片的情况
                        int startPlayTim = mCloudVideoParser.getProgressByTime(lastSeekBarEventTime).progress;
                        mVideoPath = (String) videoMap.get("url");
                        openVideo(startPlayTim);
                    } else {

                        CopyOnWriteArrayList<CloudVideoParser.StartPoint> startPoints = mCloudVideoParser.getStartPoints();
                        // Otherwise the slice holding the last event is requested. Before the
                        // first point that is day start to first point, between points it is the
                        // pair around the event, and after the last point it runs to midnight.
                        if (lastSeekBarEventTime < startPoints.get(0).time) {
//                                当前时间小于 startPoint 起点，播放此天第一部分
                            getCloudVideoInfo(videoSpeed, mCurrentDatePosition,
                                    mVideoDays.get(mCurrentDatePosition).timeStamp,
                                    toSeconds(startPoints.get(0).time));
                            AppLog.debug(TAG, "getCloudVideoInfo 0 startTime: "
                                    + sdfLocal.format(toMilliSeconds(mVideoDays.get(mCurrentDatePosition).timeStamp))
                                    + " endTime: " + sdfLocal.format(startPoints.get(0).time));
                            mSeekTime2 = lastSeekBarEventTime;
                        } else if (lastSeekBarEventTime < startPoints.get(startPoints.size() - 1).time) {
//                                当前时间小于 最后一个startPoint 起点，播放中间某段
                            for (int i = 1; i < startPoints.size(); i++) {
                                if (lastSeekBarEventTime < startPoints.get(i).time) {
                                    getCloudVideoInfo(videoSpeed, mCurrentDatePosition,
                                            toSeconds((startPoints.get(i - 1).time)),
                                            toSeconds(startPoints.get(i).time));
                                    mSeekTime2 = lastSeekBarEventTime;
                                    AppLog.debug(TAG, "getCloudVideoInfo 2 startTime: "
                                            + sdfLocal.format(startPoints.get(i - 1).time)
                                            + " endTime: " + sdfLocal.format((startPoints.get(i).time)));
                                    return;
                                }
                            }
                        } else {
//                                当前时间大于 最后一个startPoint 起点，播放最后一个startPoint 起点 至 次日 00:00
                            getCloudVideoInfo(videoSpeed, mCurrentDatePosition,
                                    toSeconds(startPoints.get(startPoints.size() - 1).time),
                                    mVideoDays.get(mCurrentDatePosition).timeStamp + 60 * 60 * 24);
                            AppLog.debug(TAG, "getCloudVideoInfo 3 startTime: "
                                    + sdfLocal.format(startPoints.get(startPoints.size() - 1).time)
                                    + " endTime: " + sdfLocal.format(
                                    ((mVideoDays.get(mCurrentDatePosition).timeStamp + 60 * 60 * 24) * 1000)));
                            mSeekTime2 = lastSeekBarEventTime;
                        }
                    }
                    }
                } else {
//                    该视频为空 .
                    mVideoDays.get(mCurrentDatePosition).isHasVideo = false;
                    showFailure(false, R.string.cloud_noVideo_Upload);//显示无视频
                }
            }
        } else {
            // A null or empty answer clears pending times, where a start time survives only while
            // a pin is pending. It also empties the bar, stops the player and offers retry.
            mOnResumedDeviceTime = 0;
            if (mStartPlayingDeviceTime > 0 && !isNeedPinCode) {
                mStartPlayingDeviceTime = 0;
            }
            onAVControllerStatus(AV_STATUS.AV_STATUS_STOPPED);
            mVideoPath = null;
            mSeekBarEvents.clear();
            mVideoSeekBar.setEvents(mSeekBarEvents);
            if (mVideoView != null) {
                mVideoView.stopPlayback();
                mVideoView.setVisibility(View.INVISIBLE);
            }
            showFailure(true, R.string.network_connectNetworkFailed);
        }
    }
    /**
     * True if any day is flagged; reconnect asks for the date list first when none is.
     */
    private boolean hasVideoDates() {
        for (CloudVideoDay videoDay : mVideoDays) {
            if (videoDay.isHasVideo) {
                return true;
            }
        }
        return false;
    }
    private void initDateView() {
        // Changes are ignored while the strip is disabled, as during pin entry and range
        // selection, and when there is no device.
        mRecDateView.setPositionChangeListener(new ScrollDateView.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(int position) {
                if (mRecDateView != null && mRecDateView.isEnabled()) {
                    if (!isCloudLive) {
                        if (mUid == null || TextUtils.isEmpty(mUid)) {
                            return;
                        }
                        AppLog.debug(TAG, "mCurrentDatePosition:" + position);
                        mCurrentDatePosition = position;
                        // A day picked by hand replaces any requested start day.
                        if (mStartPlayingDate >= 0) {
                            mStartPlayingDate = -1;
                        }
                        toggleTimerTask(false);
                        refreshCloudVideoDay(mVideoDays.get(position));
                    }
                }
            }
        });
        // The strip opens on the day of the requested start when parseParams found one, otherwise
        // on the newest day.
        if (mStartPlayingDate >= 0) {
            mCurrentDatePosition = mStartPlayingDate;
        } else {
            mCurrentDatePosition = mVideoDays.size() - 1;//当前时间的天数
        }
        mRecDateView.setVideoDays(mVideoDays);
    }
    private void initSeekBar(View view) {
        mVideoSeekBar = view.findViewById(R.id.horizontalVideoSeekBar);
        // Without a device the bar gets no listeners, so it cannot seek.
        if (!TextUtils.isEmpty(mUid)) {
            mVideoSeekBar.setOnProgressChangeListener(mHistorySeekBarListener);
            mVideoSeekBar.setScaleStatsListener(mScaleStatsListener);
        }
    }
    private void initSeekTip() {
        mSeekTipLL = findView(R.id.llseekTip);
        mSeekTipLeft = findView(R.id.ivSeekLeft);
        mSeekTipRight = findView(R.id.ivSeekRight);
        mSeekTipText = findView(R.id.tvSeek);
        mSeekTipLL.setVisibility(View.INVISIBLE);
    }
    private void initSubject() {
        // All observers use this fragment as lifecycle owner, so they only deliver while it is at
        // least started and are removed when it is destroyed.
        cloudVideoViewModel.getLoadingData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean showLoading) {
               // Only a false value is acted on; showing the loading overlay is left to the
               // callers of showLoading.
               if (!showLoading)
                   dismissLoading();
            }
        });
        cloudVideoViewModel.getCloudStateData().observe(this, new Observer<DeviceCloudInfo>() {
            @Override
            public void onChanged(@Nullable DeviceCloudInfo mDeviceCloudInfo) {
                AntsLog.d(TAG, "--------------getCloudStateData   onChanged");
                // Kept for the later checks; resume queries the state again while this is null.
                CloudVideoFragment2.this.mDeviceCloudInfo = mDeviceCloudInfo;
                if (mIsNeedRefreshCloudData) {
                } else {
                }
            }
        });
        // Handles the answer to getCloudStateInfoNoVideo for today. When CloudManager has user
        // info and the device has no bound, in-service plan, the associate prompt and its action
        // show. With a plan but upload switched off that is reported, with an active plan the day
        // simply has no uploads, and otherwise updateCloudReminder decides.
        cloudVideoViewModel.getCloudStateNoVideoData().observe(this, new Observer<DeviceCloudInfo>() {
            @Override
            public void onChanged(@Nullable DeviceCloudInfo mDeviceCloudInfo) {
                AntsLog.d(TAG, "--------------getCloudStateNoVideoData   onChanged");
                AntsLog.d(TAG, "--------------getCloudStateNoVideoData   onChanged" + CloudManager.getInstance().getUserInfo());
                AntsLog.d(TAG, "--------------getCloudStateNoVideoData   onChanged : mDeviceCloudInfo = " + CloudVideoFragment2.this.mDeviceCloudInfo);
                if (CloudVideoFragment2.this.mDeviceCloudInfo != null) {
                    AntsLog.d(TAG, "--------------getCloudStateNoVideoData   onChanged : mDeviceCloudInfo = " + CloudVideoFragment2.this.mDeviceCloudInfo.isInService());
                    AntsLog.d(TAG, "--------------getCloudStateNoVideoData   onChanged : mDeviceCloudInfo = " + CloudVideoFragment2.this.mDeviceCloudInfo.hasBind());
                }
                // The new value replaces the old one before the checks below use it.
                CloudVideoFragment2.this.mDeviceCloudInfo = mDeviceCloudInfo;
                if (CloudManager.getInstance().getUserInfo() != null && (CloudVideoFragment2.this.mDeviceCloudInfo == null
                        || !CloudVideoFragment2.this.mDeviceCloudInfo.isInService() || !CloudVideoFragment2.this.mDeviceCloudInfo.hasBind())) {
                    showFailure(false, R.string.cloud_associate_remind);
                    tvConnectErrorAction.setVisibility(View.VISIBLE);
                    if (userDataSource.isDomesticUser()) {
                        llCloudExperience2.setVisibility(View.VISIBLE);
                    } else {
                        llCloudExperience2.setVisibility(View.GONE);
                    }
                } else if (mDeviceCloudInfo != null && mDeviceCloudInfo.isInService()
                        && mDeviceCloudInfo.hasBind() && !mDeviceCloudInfo.isOpenCloud()) {
                    showFailure(false, R.string.cloud_videoUpload_off);
                } else if (mDeviceCloudInfo != null && mDeviceCloudInfo.isInService()
                        && mDeviceCloudInfo.hasBind()) {
                    showFailure(false, R.string.cloud_noVideo_Upload);
                } else {
                    updateCloudReminder();
                }
            }
        });
        // Date list answers go to handlerCloudVideoDates, and video info answers go to
        // handlerCloudVideoInfo.
        cloudVideoViewModel.getQuickViewInfoData().observe(this, new Observer<QuickViewInfo>() {
            @Override
            public void onChanged(@Nullable QuickViewInfo videoDateInfoMap) {
                handlerCloudVideoDates(videoDateInfoMap);
            }
        });
        cloudVideoViewModel.getCloudVideoInfoData().observe(this, new Observer<Map<String, Object>>() {
            @Override
            public void onChanged(@Nullable Map<String, Object> videoInfoMap) {
                handlerCloudVideoInfo(videoInfoMap);
            }
        });
    }
    /**
     * Uses the cached day list when there is one. Otherwise it builds maxVideoActiveDays days
     * ending with today's local midnight, using GMT+8 for domestic users. For example, with 31
     * days the first entry is the midnight 30 calendar days before today's. Milliseconds are not reset,
     * and toSeconds drops them. parseParams must run after the list is filled, because it searches
     * it.
     */
    private void initVideoDays() {
        // Cleared first, so a repeated call does not append a second set of days.
        mVideoDays.clear();
        List<CloudVideoDay> cloudVideoDays = CloudManager.getInstance().getCloudVideoDays(mUid);
        if (cloudVideoDays == null) {
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            if (userDataSource.isDomesticUser()) {
                calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            }
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            for (int i = 0; i < maxVideoActiveDays; i++) {
                CloudVideoDay cloudVideoDay = new CloudVideoDay();
                Calendar day = (Calendar) calendar.clone();
                day.add(Calendar.DAY_OF_MONTH, -(maxVideoActiveDays - 1 - i));
                cloudVideoDay.timeStamp = toSeconds(day.getTimeInMillis());
                cloudVideoDay.isHasVideo = false;
                mVideoDays.add(cloudVideoDay);
            }
        } else {
            // Cached days are taken as they are, keeping their video flags.
            mVideoDays.addAll(cloudVideoDays);

        }
        parseParams(getArguments());
    }
    private void initVideoPlayer() {

        // The tip layout is inflated detached; showNetWork attaches it to the video area on
        // demand.
        networkLayout = View.inflate(getContext(), R.layout.cl_network, null);//网络
        mVideoView = findView(R.id.video_view);
        rlVideoCtrlState = findView(R.id.rlVideoCtrlState);
        mReconnectLayout = findView(R.id.llConnectRetry);
        mConnectErrorMsg = findView(R.id.tvConnectError);
        tvConnectErrorAction = findView(R.id.tvConnectErrorAction);
        ibCloudFullscreen = findView(R.id.ibCloudFullscreen);
        icBackToPlay = findView(R.id.icBackToPlay);
        mVideoRelative = findView(R.id.videoRelative);
        mRecDateView = findView(R.id.recDateView);

        dragSelectView = findView(R.id.dragSelectAreaView);
        recordButton = findView(R.id.ibCloudRecord2);
        recordAnimView = findView(R.id.ibCloudRecordAnim2);
        deleteButton = findView(R.id.ibCloudDelete2);
        downloadPromptText1 = findView(R.id.downloadSelectTimePrompt);
        downloadPromptText2 = findView(R.id.downloadSelectTimePrompt2);

        mVideoRelative.setOnClickListener(mVideoPlayerOnClickListener);
        recordButton.setOnClickListener(this);
        recordAnimView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        dragSelectView.setOnDragSelectListener(this);
        findView(R.id.cancelSelectText).setOnClickListener(this);
        findView(R.id.sureSelectText).setOnClickListener(this);
        // Registered here and removed in onDestroy.
        CloudRecordManager.getInstance().addListener(recordListener);
        displayControlLayout(0);
        tvConnectErrorAction.setOnClickListener(this);
        mConnectErrorMsg.setOnClickListener(this);
        ibCloudFullscreen.setOnClickListener(this);
        icBackToPlay.setOnClickListener(this);
        mVideoView.setOnPreparedListener(mOnPreparedListener);
        mVideoView.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        mVideoView.setOnInfoListener(mOnInfoListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setOnClickListener(mVideoPlayerOnClickListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnSeekCompleteListener(mOnSeekCompleteListener);
        // Without a device no spinner is created; the message panel shows the no-device warning
        // with its click and its action removed.
        if (!TextUtils.isEmpty(mUid)) {
            mCameraProgressBar = new LoadingOverlay(getContext(), mVideoRelative);
            mCameraProgressBar.setMessage(getString(R.string.camera_buffing));
        } else {
            mReconnectLayout.setVisibility(View.VISIBLE);
            mConnectErrorMsg.setText(R.string.cloud_no_device_warning);
            mConnectErrorMsg.setLineSpacing(ScreenUtil2.dip2px(4,getActivity()),1);
            mConnectErrorMsg.setOnClickListener(null);
            findView(R.id.tvConnectErrorAction).setVisibility(View.GONE);
        }
        rlToActive = findView(R.id.rlToActive);
        toActivate = findView(R.id.toActivate);
        toActivate.setOnClickListener(this);
        cloud_hint_tv = findView(R.id.cloud_hint_tv);

        ivCover = findView(R.id.ivCover);

        llCloudExperience = findView(R.id.llCloudExperience);
        llCloudExperience.setOnClickListener(this);
        tvCloudExperience = findView(R.id.tvCloudExperience);
        tvCloudExperience.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        llCloudExperience2 = findView(R.id.llCloudExperience2);
        llCloudExperience2.setOnClickListener(this);
        tvCloudExperience2 = findView(R.id.tvCloudExperience2);
        tvCloudExperience2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        if (userDataSource.isDomesticUser()) {
            llCloudExperience.setVisibility(View.VISIBLE);
            llCloudExperience2.setVisibility(View.VISIBLE);
        } else {
            llCloudExperience.setVisibility(View.GONE);
            llCloudExperience2.setVisibility(View.GONE);
        }
        needTransparent = false;
        // Muting is applied both at the view and through setMute, so playback starts silent.
        mVideoView.setMute(true);
        setMute(true);
        mPincodeRL = findView(R.id.pincode_rl);
        mPincodeRL.setOnClickListener(this);

    }
    /**
     * Tells whether two device times fall in the same slice: both before the first start point,
     * both at or after the last, or both within one pair of neighbours. With points at 08:00 and
     * 12:00, 09:00 and 11:59 match while 11:59 and 12:00 do not. Without a parser the answer is
     * false, so a seek reloads.
     */
    private boolean isInSamePlaySlice(long lastDeviceTime, long curDeviceTime) {
        if (mCloudVideoParser != null) {
            CopyOnWriteArrayList<CloudVideoParser.StartPoint> startPointList = mCloudVideoParser.getStartPoints();
            if (startPointList != null && startPointList.size() > 0) {
                if ((curDeviceTime < startPointList.get(0).time) &&
                        (lastDeviceTime < startPointList.get(0).time)) {
                    return true;
                } else if ((curDeviceTime >= startPointList.get(startPointList.size() - 1).time) &&
                        (lastDeviceTime >= startPointList.get(startPointList.size() - 1).time)) {
                    return true;
                } else {
                    for (int i = 0; i < startPointList.size() - 1; i++) {
                        if (curDeviceTime >= startPointList.get(i).time &&
                                curDeviceTime < startPointList.get(i + 1).time
                                && lastDeviceTime >= startPointList.get(i).time &&
                                lastDeviceTime < startPointList.get(i + 1).time) {
                            return true;
                        }
                    }
                }
            }
        } else {
            AppLog.debug(TAG, "isInSamePlaySlice -> mCloudVideoParser is null");
            return false;
        }
        return false;
    }
    /**
     * Slides the view 30dp up while fading it in, or back down while fading it out, over 300 ms.
     * The view becomes visible when a show starts and gone when a hide ends.
     */
    private void moveAnimation(final View view, final Boolean show) {
        float curY = ScreenUtil2.dip2px(30, getContext());
        float fromY = show ? curY : 0;
        float toY = show ? 0 : curY;
        PropertyValuesHolder animateY = PropertyValuesHolder.ofFloat("translationY", fromY, toY);
        float from = show ? 0.f : 1.f;
        float to = show ? 1.f : 0.f;
        PropertyValuesHolder animateAlpha = PropertyValuesHolder.ofFloat("alpha", from, to);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, animateY, animateAlpha);
        objectAnimator.setDuration(300);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    view.setVisibility(View.GONE);
                }
            }
            @Override
            public void onAnimationStart(Animator animation) {
                if (show) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });

        objectAnimator.start();
    }
    /**
     * Arguments are only filled when a uid is given; an empty bundle makes the fragment show the
     * no-device state and use 31 days.
     */
    public static CloudVideoFragment2 newInstance(String uid, boolean isNeedPinCode, long timeStamp, int layoutId) {
        CloudVideoFragment2 fragment = new CloudVideoFragment2();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(uid)) {
            args.putString("uid", uid);
            args.putBoolean("is_need_pin_code", isNeedPinCode);
            args.putLong("CLOUD_SEEK_TIME",timeStamp);
            args.putInt(INTENT_KEY_CLOUD_LAYOUT_ID,layoutId);
        }
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Maps playback state to the spinner. The spinner only shows for buffering when the current
     * day has video, or in live mode, and no pin entry is pending.
     */
    private void onAVControllerStatus(AV_STATUS status) {
        AntsLog.d(TAG, "onAVControllerStatus : status = " + status);
        switch (status) {
            case AV_STATUS_BUFFERING:
                if ((mVideoDays != null && mVideoDays.get(mCurrentDatePosition).isHasVideo ||
                        isCloudLive) && !isPinCodeChecking) {
                    mCameraProgressBar.showWithAnimation();
                }
                changeButtonState(false);
                break;
            case AV_STATUS_PLAYING:
                mCameraProgressBar.hideAndStopAnimation();
                changeButtonState(true);
                break;
            case AV_STATUS_STOPPED:
                mCameraProgressBar.hideAndStopAnimation();
                changeButtonState(false);
                break;
        }
    }
    private void openVideo(int startPlayerTime) {
        // Any pending reconnect retry is cancelled, since a url is now being played.
        mHandler.removeCallbacks(timeoutRunnable);
        mVideoView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(mVideoPath)) {
            mReconnectLayout.setVisibility(View.GONE);
            mVideoView.setVideoPath(mVideoPath);
            rlToActive.setVisibility(View.GONE);
            AppLog.debug(TAG, "mVideoPath: " + mVideoPath);
            // The watchdog is armed before start, so a stream that never leaves buffering ends in
            // the retry panel after 30 s.
            mHandler.postDelayed(AVBufferingTimeoutRunnable, VIDEO_BUFFERING_TIMEOUT);
            mVideoView.start();
            // A start position of 0 plays from the beginning; a positive one is remembered so
            // later lookups know where this playback began.
            if (startPlayerTime > 0) {
                mCurrentStartPlayPlayerTime = startPlayerTime;
                mVideoView.seekTo(startPlayerTime);
            }
        } else {
            // Without a url there is nothing to play, so the pending start points are cleared and
            // loading starts over.
            AppLog.error(TAG, "Null Data Source\n");
            mCurrentStartPlayPlayerTime = 0;
            mOnResumedDeviceTime = 0;
            reconnect();
        }
    }
    /**
     * Reads the requested start time and finds the newest day whose midnight lies before it. With
     * midnights D0 to D30 and a time five hours after D28, the day is 28; a time exactly at D28's
     * midnight gives 27, since the test is strict. Without a time, or when every midnight is
     * later, mStartPlayingDate stays as it was.
     */
    private void parseParams(Bundle bundle) {
        AntsLog.d(TAG, "-------------parseParams----1----------------");
        int i = 0;
        if (bundle != null) {
            AntsLog.d(TAG, "-------------parseParams----2----------------");
            mStartPlayingDeviceTime = bundle.getLong("CLOUD_SEEK_TIME", 0);
            AppLog.debug("CloudVideoActivity", "parseParams mStartPlayingDeviceTime:" + mStartPlayingDeviceTime);
        }
        if (mStartPlayingDeviceTime > 0 && mVideoDays.size() > 0) {
            AntsLog.d(TAG, "-------------parseParams----3----------------");
            for (i = mVideoDays.size() - 1; i >= 0; i--) {
                if (mStartPlayingDeviceTime > toMilliSeconds(mVideoDays.get(i).timeStamp)) {
                    AppLog.debug(TAG, "mStartPlayingDate:" + i);
                    mStartPlayingDate = i;
                    break;
                }
            }
        }
        AntsLog.d(TAG, "-------------parseParams----4----------------");

    }
    /**
     * Saves the position as device time for resuming, but only when no start or resume time is
     * already pending. It then pauses the player and stops the timer.
     */
    private void pause() {
        isForegroundRunning = false;
        if (mVideoView != null) {
            if (mStartPlayingDeviceTime <= 0 && mOnResumedDeviceTime <= 0) {
                if (!isCloudLive) {
                    mCurrentStartPlayPlayerTime = mVideoView.getCurrentPosition();
                    if (mCurrentStartPlayPlayerTime > 0) {
                        mOnResumedDeviceTime = mCloudVideoParser.getSeekPointBySpeed(mCurrentStartPlayPlayerTime, videoSpeed).time;
                    }
                }
            }
            mVideoView.pause();
        }
        toggleTimerTask(false);
    }
    /**
     * For today the cloud state is asked from the server and handled by the no-video observer. For
     * earlier days the cached state is checked here with the same rules.
     */
    private void queryCloudUploadSwitchStateWhenNoVideos() {
        AntsLog.d(TAG, "-------------queryCloudUploadSwitchStateWhenNoVideos------1------------------");
        boolean isCurrentTime;
        AntsLog.d(TAG, "-------------queryCloudUploadSwitchStateWhenNoVideos------mCurrentDatePosition--------" + mCurrentDatePosition);
        AntsLog.d(TAG, "-------------queryCloudUploadSwitchStateWhenNoVideos------mVideoDays.size()--------" + mVideoDays.size());
        if (mCurrentDatePosition == mVideoDays.size() - 1) {
            isCurrentTime = true;
        } else {
            isCurrentTime = false;
        }
        if (isCurrentTime == false) {
            AntsLog.d(TAG, "-------------queryCloudUploadSwitchStateWhenNoVideos------2------------------");
            mDeviceCloudInfo = CloudManager.getInstance().getDeviceCloudInfo(mUid);
            if (CloudManager.getInstance().getUserInfo() != null && (mDeviceCloudInfo == null
                    || !mDeviceCloudInfo.isInService() || !mDeviceCloudInfo.hasBind())) {
                showFailure(false, R.string.cloud_associate_remind);
                tvConnectErrorAction.setVisibility(View.VISIBLE);
                if (userDataSource.isDomesticUser()) {
                    llCloudExperience2.setVisibility(View.VISIBLE);
                } else {
                    llCloudExperience2.setVisibility(View.GONE);
                }
            } else if (mDeviceCloudInfo != null && mDeviceCloudInfo.isInService()
                    && mDeviceCloudInfo.hasBind() && !mDeviceCloudInfo.isOpenCloud()) {
                showFailure(false, R.string.cloud_videoUpload_off);
            } else if (mDeviceCloudInfo != null && mDeviceCloudInfo.isInService()
                    && mDeviceCloudInfo.hasBind()) {
                showFailure(false, R.string.cloud_noVideo_Upload);
            } else {
                updateCloudReminder();
            }
        } else {
            AntsLog.d(TAG, "-------------queryCloudUploadSwitchStateWhenNoVideos------3------------------");
            cloudVideoViewModel.getCloudStateInfoNoVideo(mUid);
        }
    }
    /**
     * The default reconnect hides the purchase panel.
     */
    private void reconnect() {
        reconnect(false);
    }
    private void reconnect(boolean needKeepToActive) {
        AntsLog.d(TAG, "-----------reconnect----1-----------");
        // Arms the 15 s retry before loading, so a lost answer leads to another attempt.
        mHandler.postDelayed(timeoutRunnable, 15000);
        onAVControllerStatus(AV_STATUS.AV_STATUS_BUFFERING);
        mReconnectLayout.setVisibility(View.GONE);
        // resume passes true, so a purchase panel already on screen stays.
        if (!needKeepToActive) {
            rlToActive.setVisibility(View.GONE);
        }

        // With no day known to hold video, the date list is fetched first. Otherwise the selected
        // day is loaded whole, or, when it has no video, the empty state is explained.
        if (!hasVideoDates()) {
            AntsLog.d(TAG, "-----------reconnect----1-----------");
            // The requested start day is used when set, clamped to the newest day.
            int datePosition = mStartPlayingDate > -1 ? mStartPlayingDate : (mVideoDays.size() - 1);
            if (datePosition > mVideoDays.size() - 1) {
                datePosition = mVideoDays.size() - 1;
            }
            getCloudVideoDates(datePosition);
        } else {
            AntsLog.d(TAG, "-----------reconnect----2-----------");
            if (mVideoDays.get(mCurrentDatePosition).isHasVideo) {
//                获取视频信息
                AntsLog.d(TAG, "-----------reconnect----3-----------");
                getCloudVideoInfo(videoSpeed, mCurrentDatePosition,
                        mVideoDays.get(mCurrentDatePosition).timeStamp,
                        mVideoDays.get(mCurrentDatePosition).timeStamp + 60 * 60 * 24);
            } else {
                queryCloudUploadSwitchStateWhenNoVideos();
            }
        }
    }
    /**
     * Switches playback to a day. A day with video is loaded whole from its midnight to the next;
     * a day without video clears the bar and player and explains why.
     */
    private void refreshCloudVideoDay(CloudVideoDay cloudVideoDay) {
        AntsLog.d(TAG, "-------------refreshCloudVideoDay------1------------------");
        if (cloudVideoDay != null && cloudVideoDay.isHasVideo) {
            AntsLog.d(TAG, "-------------refreshCloudVideoDay------2------------------");
            mVideoView.stopPlayback();
            mVideoView.setVisibility(View.INVISIBLE);
            mReconnectLayout.setVisibility(View.GONE);
            mCurrentStartPlayPlayerTime = 0;
            getCloudVideoInfo(videoSpeed, mCurrentDatePosition,
                    cloudVideoDay.timeStamp, cloudVideoDay.timeStamp + 60 * 60 * 24);
        } else {
            AntsLog.d(TAG, "-------------refreshCloudVideoDay------3------------------");
            mSeekBarEvents.clear();
            mVideoSeekBar.setEvents(mSeekBarEvents);
            mVideoView.stopPlayback();
            mVideoView.setVisibility(View.INVISIBLE);
            mVideoPath = null;
            queryCloudUploadSwitchStateWhenNoVideos();
        }
    }
    /**
     * Runs on becoming visible. It reloads device data and the day count, re-enables the controls,
     * loads video unless a pin is pending, restarts the timer and the download animation, and
     * refreshes cloud state when flagged or still unknown.
     */
    private void resume() {
        isForegroundRunning = true;
        if (!TextUtils.isEmpty(mUid)) {
            deviceInfo = deviceDataSource.getDeviceInfo(mUid);
            this.cloudDeviceInfo = CloudManager.getInstance().getDeviceCloudInfo(mUid);
        }
        if (cloudDeviceInfo != null) {
            // For example, 7 active days give 8 entries including today; a result of 1 or less
            // falls back to 31.
            maxVideoActiveDays = cloudDeviceInfo.getMaxVideoActiveDays() + 1;
        }
        if (maxVideoActiveDays <= 1) {
            maxVideoActiveDays = 31;
        }
        if (mRecDateView != null) {
            mRecDateView.setEnabled(true);
        }
        if (ibCloudFullscreen != null) {
            ibCloudFullscreen.setEnabled(true);
        }



        if (!TextUtils.isEmpty(mUid) && !isNeedPinCode) {
            reconnect(true);
        }

        if (!isCloudLive) {
            toggleTimerTask(true);
        }

        startDownloadAnim();

        // The static flag is cleared before the query, so one activation triggers one refresh.
        if (mIsNeedRefreshCloudData || mDeviceCloudInfo == null) { //刷新数据
            mIsNeedRefreshCloudData = false;
            if (!TextUtils.isEmpty(mUid)) {
                cloudVideoViewModel.getCloudStateInfo(mUid);
            }
        }
    }
    /**
     * Saves a snapshot, announces it on RxBus and asks the media scanner to index the file. It
     * then dismisses loading through the handler if the fragment is still in the foreground.
     */
    private void saveImage() {
        FileUtils2.saveBitmapAsync(mVideoView.getSnapshot(), false, getContext(),
                new FileUtils2.OnSaveCompleteListener() {
                    @Override
                    public void onSaveCompleted(String path) {
                        RxBus.getInstance().post(new RefreshCloudEvent());
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(new File(path));
                        intent.setData(uri);
                        getActivity().sendBroadcast(intent);

                        if (isForegroundRunning) {
                            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SHOW_IMAGE_POPUP_WINDOW, path));
                        }
                    }
                });
    }

    /**
     * Shows the spinner at once and plays after a one-second debounce. Pending start points are
     * cleared, so the slice answer starts at mSeekTime2, which setSeekTime records.
     */
    private void seekToPlayCloudVideoByTime(long vtime) {
        changeButtonState(false);
        mSeekTipLL.setVisibility(View.INVISIBLE);
        onAVControllerStatus(AV_STATUS.AV_STATUS_BUFFERING);

        mHandler.removeCallbacks(mSeekRunnable);
        mHandler.postDelayed(mSeekRunnable.setSeekTime(vtime), 1000);
        mCurrentStartPlayPlayerTime = 0;
        mStartPlayingDeviceTime = 0;
    }

    private void setMute(boolean mute) {
        // Only unmuting asks for audio focus; muting leaves focus alone.
        if (!mute) {
            //声音
            getHelper().requestAudioFocus(getContext(), true);
        }
        if (mVideoView != null) {
            mVideoView.setMute(mute);
        }
    }
    /**
     * Full screen gives the video the whole view size reported by the shared view model.
     */
    private void setupLandscapeLayout() {
        mIsFullScreen = true;
        mVideoRelative.setLayoutParams(new FrameLayout.LayoutParams(multiPlayerViewModel.getViewWidth(),
                multiPlayerViewModel.getViewHeight()));
        changeVideoSeekBarMode();
    }
    /** Back leaves full screen as the full-screen button does. */
    public void onBackPressed() {
        setupPortraitLayout();
        multiPlayerViewModel.fullScreen(0);
    }

    /**
     * The grid gives the video half the view width and half the height.
     */
    private void setupPortraitLayout() {
        mIsFullScreen = false;
        mVideoRelative.setLayoutParams(new FrameLayout.LayoutParams(multiPlayerViewModel.getViewWidth() / 2,
                multiPlayerViewModel.getViewHeight() / 2));
        changeVideoSeekBarMode();
    }

    /**
     * Central stop: halts the player, cancels the watchdog, the retry and the timer, and shows the
     * message panel. With isShowBtn the message gets a retry icon and becomes clickable, and
     * mVideoPath is cleared so the timer and SeekRunnable stay idle until a reload.
     */
    private void showFailure(boolean isShowBtn, int resId) {
        mIsNeedRetry = isShowBtn;
        mVideoView.stopPlayback();
        AppLog.debug(TAG, " showFailure: isShowBtn " + isShowBtn + " isOpenCloud: " + (mDeviceCloudInfo == null ? " null" : mDeviceCloudInfo.isOpenCloud()));
        if (mHandler != null) {
            mHandler.removeCallbacks(AVBufferingTimeoutRunnable);
            mHandler.removeCallbacks(timeoutRunnable);
        }
        toggleTimerTask(false);
        mVideoView.setVisibility(View.INVISIBLE);
        onAVControllerStatus(AV_STATUS.AV_STATUS_STOPPED);
        mReconnectLayout.setVisibility(View.VISIBLE);
        rlToActive.setVisibility(View.GONE);
        mConnectErrorMsg.setVisibility(View.VISIBLE);
        tvConnectErrorAction.setVisibility(View.GONE);
        llCloudExperience2.setVisibility(View.GONE);
        if (isShowBtn) {
            mVideoPath = null;
            mConnectErrorMsg.setClickable(true);
            mConnectErrorMsg.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.cloud_connect_retry, 0, 0);
            tvConnectErrorAction.setVisibility(View.GONE);
        } else {
            mConnectErrorMsg.setClickable(false);
            mConnectErrorMsg.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        mConnectErrorMsg.setText(resId);
        // With events present the bar stays enabled, so another time can still be picked.
        if (mSeekBarEvents.size() == 0) {
            mVideoSeekBar.setEnabled(false);
        }
        // While a pin is pending, the pin overlay takes the place of the panel.
        if (isPinCodeChecking) {
            mReconnectLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Attaches the tip once to the bottom of the video area, indented in full screen, and sets its
     * text by type. The tip is removed when close is tapped or after 5 s.
     */
    private void showNetWork(int type) {
        if (type == NETWORK_STATE_NOT_TIP) {
            return;
        }
        if (networkLayout.getParent() == null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (mIsFullScreen) {
                params.setMargins(ScreenUtil2.dip2px(100, getActivity()), 0, ScreenUtil2.dip2px(100, getActivity()), ScreenUtil2.dip2px(80, getActivity()));
            }
            mVideoRelative.addView(networkLayout, params);
        }
        TextView netTV = (TextView) networkLayout.findViewById(R.id.net_text);
        if (type == NETWORK_STATE_3G) {
            netTV.setText(R.string.network_3g);
        } else if (type == NETWORK_STATE_BAD_NETWORK) {
            netTV.setText(R.string.network_unstable_recordQualitu);
        } else if (type == NETWORK_STATE_CALC_STATE) {
            netTV.setText(R.string.network_unstable_changeVision);
        }
        ImageView imageView = (ImageView) networkLayout.findViewById(R.id.noNetworkDeleteImage);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNetworkStateType = 0;
                mVideoRelative.removeView(networkLayout);
            }
        });
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (networkLayout.getParent() != null) {
                    mNetworkStateType = 0;
                    mVideoRelative.removeView(networkLayout);
                }
            }
        }, (5 * 1000));
    }
    /**
     * While a download runs, the record button is replaced by its animated twin, whose click opens
     * the download list.
     */
    private void startDownloadAnim() {
        if (CloudRecordManager.getInstance().isRecording() && recordButton != null) {
            recordButton.setVisibility(View.GONE);
            recordAnimView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Day timestamps are in seconds, and device times are in milliseconds.
     */
    private long toMilliSeconds(long seconds) {
        return seconds * 1000L;
    }
    /**
     * Integer division drops the remainder: 1999 ms becomes 1 s.
     */
    private long toSeconds(long milliSeconds) {
        return milliSeconds / 1000L;
    }
    /**
     * Shows or hides the control row. The player control part is only made visible when the
     * device's cloud info reports video.
     */
    private void toggleMenu(boolean isShow) {
        if (isShow) {
            if (cloudDeviceInfo != null && cloudDeviceInfo.hasVideo()) {
                findView(R.id.player_ctrl_rl).setVisibility(View.VISIBLE);
            } else {
                findView(R.id.player_ctrl_rl).setVisibility(View.INVISIBLE);
            }
            rlVideoCtrlState.setVisibility(View.VISIBLE);
        } else {
            rlVideoCtrlState.setVisibility(View.GONE);
        }
    }
    /**
     * Starts or stops the one-second playback tick. On start a fresh task is made if needed and
     * scheduled once; on stop both timer and task are cancelled and dropped. Each tick does its
     * work through runOnUiThread.
     */
    private void toggleTimerTask(boolean isStart) {
        if (isStart) {
            if (mTimer == null) {
                mTimer = new Timer();
            }
            if (mSeekBarTask == null) {
                mSeekBarTask =
                        new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // A tick does nothing without a parser and url, when
                                                // the player is not playing, or during a drag.
                                                if (mCloudVideoParser != null && mVideoPath != null && mVideoView.isPlaying() && !mIsDragging) {
                                                    int position = mVideoView.getCurrentPosition();
                                                    int duration = mVideoView.getDuration();
                                                    long lDeviceTime = mCloudVideoParser.getSeekPointBySpeed(position, videoSpeed).time;
                                                    // The slice end is pulled back to the end of the
                                                    // last segment starting before it, so the handover
                                                    // check fires near the real end of the footage.
                                                    long segmentEndTime = calcValidSliceEndTime();
                                                    if (mPlayingSliceEndDeviceTime > segmentEndTime) {
                                                        mPlayingSliceEndDeviceTime = segmentEndTime;
                                                    }

                                                    if (videoSpeed != 1) { //倍速下会出现新的分段， 更新当前分段的结束时间
                                                        // Uses the device time at the playback's start
                                                        // position; an empty result leaves the slice end as
                                                        // it is.
                                                        long lCurrentPositionDeviceTime = mCloudVideoParser.getSeekPointBySpeed(mCurrentStartPlayPlayerTime, videoSpeed).time;
                                                        PlaySlice newPlayEndSlice = getPlayCurEndSlice(lCurrentPositionDeviceTime);
                                                        if (newPlayEndSlice.endTime != 0) {
                                                            mPlayingSliceEndDeviceTime = newPlayEndSlice.endTime;
                                                            AppLog.debug(TAG, "getPlayCurEndSlice mPlayingSliceEndDeviceTime:" + mPlayingSliceEndDeviceTime + " lDeviceTime=" + lDeviceTime);
                                                        }
                                                    }
                                                    // Moves to the next slice when one exists and the
                                                    // day has more than one start point. Playback must
                                                    // also be within 5 s of the slice end and more than
                                                    // 5 s before the day end, or its position must have
                                                    // run past the duration. With a slice ending at
                                                    // 12:00:00, device time 11:59:56 qualifies.
                                                    if (mCurrentPlaySlice < (mCloudVideoParser.getStartPoints().size() - 1)
                                                            && ((mPlayingSliceEndDeviceTime - (5 * 1000) <= lDeviceTime
                                                            && lDeviceTime < (mPlayingDayEndDeviceTime - (5 * 1000))) || (position) > duration)
                                                            && mCloudVideoParser.getStartPoints().size() > 1
                                                            ) {
                                                        mCurrentPlaySlice = mCurrentPlaySlice + 1;
                                                        PlaySlice playSlice = getPlaySlice(mCurrentPlaySlice);
                                                        // The next slice's answer plays from its start, and
                                                        // the spinner is kept hidden during the switch.
                                                        mCurrentStartPlayPlayerTime = 0;
                                                        mIsRollingPlay = true;
                                                        if (playSlice != null && playSlice.startTime > 0 && playSlice.endTime > playSlice.startTime) {
                                                            AppLog.debug(TAG, "toggleTimerTask getCloudVideoInfo");
                                                            // At normal speed only the next slice is requested;
                                                            // at higher speed the request runs from its start to
                                                            // the day end.
                                                            if (videoSpeed == 1) {
                                                                getCloudVideoInfo(videoSpeed, mCurrentDatePosition,
                                                                        toSeconds((playSlice.startTime)),
                                                                        toSeconds((playSlice.endTime)));
                                                            } else {
                                                                getCloudVideoInfo(videoSpeed, mCurrentDatePosition,
                                                                        toSeconds((playSlice.startTime)),
                                                                        toSeconds((mPlayingDayEndDeviceTime)));
                                                            }
                                                        }
                                                    } else if (position >= mCurrentStartPlayPlayerTime && lDeviceTime < mPlayingDayEndDeviceTime - 1000
                                                            && lDeviceTime >= toMilliSeconds(mVideoDays.get(mCurrentDatePosition).timeStamp)
                                                            ) {
                                                        mVideoSeekBar.setProgress(mCloudVideoParser.getTimeBySpeed(position, videoSpeed).time);
                                                    }
                                                    // Reaching the day end within the stream stops
                                                    // playback with the no-more-video message.
                                                    if (mVideoView != null
                                                            && lDeviceTime >= mPlayingDayEndDeviceTime
                                                            && position <= duration) {
                                                        doVideoManualStop();
                                                    }
                                                }
                                            }
                                        });
                            }
                        };
            }
            if (!mTimerRunning) {
                if (mTimer != null && mSeekBarTask != null) {
                    mTimerRunning = true;
                    mTimer.schedule(mSeekBarTask, SEEK_BAR_UPDATE_INTERVAL, SEEK_BAR_UPDATE_INTERVAL);
                }
            }
        } else {
            // Cleared first, so the next start schedules a fresh task.
            mTimerRunning = false;
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }

            if (mSeekBarTask != null) {
                mSeekBarTask.cancel();
                mSeekBarTask = null;
            }
        }
    }
    /**
     * Cancels the reconnect retry and leaves an already visible message panel alone. When the
     * device has no bound, in-service plan, it shows the purchase panel with texts for new users,
     * lapsed users or others, and stops playback.
     */
    private void updateCloudReminder() {
        mHandler.removeCallbacks(timeoutRunnable);
        if (mReconnectLayout.getVisibility() == View.VISIBLE) {

        } else if (cloudDeviceInfo == null || !cloudDeviceInfo.hasBind() || !cloudDeviceInfo.isInService()) {
            if (CloudManager.getInstance().isNewUser()) {
                //  新用户
                cloud_hint_tv.setText(R.string.home_multiplescreen_playback_purchase_NewUser);
                toActivate.setText(R.string.home_multiplescreen_playback_purchase_new);
            } else {
                NearlysevendayBean NearlysevendayBean = CloudManager.getInstance().getNearlySevenDayBean();
                // The lapsed-user text needs the seven-day record to report overdue and the device
                // info to be present and not in service.
                if (NearlysevendayBean != null && NearlysevendayBean.getIsoverdue() && cloudDeviceInfo != null && !cloudDeviceInfo.isInService()) {
                    //  老用户
                    cloud_hint_tv.setText(R.string.home_multiplescreen_playback_purchase_OldUser);
                    toActivate.setText(R.string.home_multiplescreen_playback_purchase_old);
                } else {
                    //  普通用户
                    cloud_hint_tv.setText(R.string.home_multiplescreen_playback_purchase_RegularUser);
                    if (userDataSource.isDomesticUser()) {
                        toActivate.setText(R.string.cloud_openCloudStorage);
                        toActivate.setBackgroundResource(R.drawable.bg_subscribe_cloud);
                    } else {
                        toActivate.setText(R.string.yiiot_activate);
                        toActivate.setBackgroundResource(R.drawable.bg_learn_more);
                    }
                }
            }
            rlToActive.setVisibility(View.VISIBLE);
            onAVControllerStatus(AV_STATUS.AV_STATUS_STOPPED);
            mVideoSeekBar.setEnabled(false);
        }
    }
    /**
     * Hands the events to the bar and enables the bar when there are any; with refresh it also
     * moves to the last event.
     */
    private void updateSeekBarEvents(boolean refresh) {
        mVideoSeekBar.setEvents(mSeekBarEvents);
        if (mSeekBarEvents.size() > 0) {
            mVideoSeekBar.setEnabled(true);
            if (refresh) {
                mVideoSeekBar.setProgress(mSeekBarEvents.get(mSeekBarEvents.size() - 1).getTime());
            }
        }
    }
    /**
     * Moves the bar to the given time, snapped onto recorded video.
     */
    private void updateSeekBarTime(long time) {
        long correctTime = getRecentlyHasVideoDeviceTime(time);
        if (mVideoSeekBar != null) {
            mVideoSeekBar.setProgress(correctTime);
        }
    }

    /**
     * Marks which listed days have video from the first stats entry of a date answer, then updates
     * the strip, keeps its position and shares the days through the view model. Domestic users
     * match a day's timestamp exactly; for others a day is marked when a reported start or end
     * lies strictly inside its 24 hours. A null answer offers retry.
     */
    public void handlerCloudVideoDates(QuickViewInfo videoDateInfo) {
        mVideoSeekBar.setEnabled(true);
        if (videoDateInfo != null) {
            if (videoDateInfo.getStats() != null && videoDateInfo.getStats().size() > 0) {
                for (QuickViewDay qvDay : ((QuickViewStat) videoDateInfo.getStats().get(0)).getDays()) {
                    AppLog.debug(TAG, " qvDay ts: " + qvDay);
                    AppLog.debug(TAG, " qvDay ds: " + qvDay.toDateString(sdfLocal));
                    for (CloudVideoDay videoDay : mVideoDays) {
                        long dayStart = videoDay.timeStamp;
                        AppLog.debug(TAG, " videoDay ts: " + dayStart + " ds: " + sdfLocal.format(toMilliSeconds(dayStart)));
                        if (userDataSource.isDomesticUser()) {
                            if (qvDay.getTs() == videoDay.timeStamp) {
                                videoDay.isHasVideo = true;
                            }
                            continue;
                        }
                        // For example, a day starting at 1000000 s is marked by a reported start
                        // of 1003600, while a start of exactly 1000000 can only mark it through
                        // its end.
                        if ((dayStart < qvDay.getStart() && dayStart + 60 * 60 * 24 > qvDay.getStart())
                                || (dayStart < qvDay.getEnd() && dayStart + 60 * 60 * 24 > qvDay.getEnd())) {
                            AppLog.debug(TAG, "has video: " + sdfLocal.format(toMilliSeconds(dayStart)));
                            videoDay.isHasVideo = true;
                        }
                    }
                }
            }
            mRecDateView.setVideoDays(mVideoDays);
            mRecDateView.setPosition(mCurrentDatePosition);
            multiPlayerViewModel.updateCloudVideoDay(mVideoDays);
        } else {
            onAVControllerStatus(AV_STATUS.AV_STATUS_STOPPED);
            showFailure(true, R.string.network_connectNetworkFailed);
        }
    }

    /**
     * Reads the arguments and sizes the day list, then wires the views in order: observers, player
     * views, the day list (whose parseParams sets the requested day), the seek bar, and the date
     * strip that depends on both. The pin check needs the views, and the portrait layout needs the
     * shared view model from onCreate.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        sdfLocal.setTimeZone(TimeZone.getDefault());
        isForegroundRunning = false;
        // Keeps the screen on while this window shows.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (getArguments() != null) {
            mUid = getArguments().getString("uid");
            isNeedPinCode = getArguments().getBoolean("is_need_pin_code", false);
            mStartPlayingDeviceTime = getArguments().getLong("CLOUD_SEEK_TIME", 0);
            AntsLog.d(TAG, "---------onViewCreated---------mStartPlayingDeviceTime = " + mStartPlayingDeviceTime);
            parentLayoutId = getArguments().getInt(INTENT_KEY_CLOUD_LAYOUT_ID);
            if (!TextUtils.isEmpty(mUid)) {
                deviceInfo = deviceDataSource.getDeviceInfo(mUid);
                this.cloudDeviceInfo = CloudManager.getInstance().getDeviceCloudInfo(mUid);
            }
            if (cloudDeviceInfo != null) {
                maxVideoActiveDays = cloudDeviceInfo.getMaxVideoActiveDays() + 1;
            }
            if (maxVideoActiveDays <= 1) {
                maxVideoActiveDays = 31;
            }
        } else {
            maxVideoActiveDays = 31;
        }
        // Cached images older than the day count are dropped for this device.
        CloudImageDbManager.getInstance().retireOutOfDate(mUid, maxVideoActiveDays);
        initSubject();
        initVideoPlayer();
        initVideoDays();
        initSeekBar(view);
        initDateView();
        initSeekTip();
        changeButtonState(false);
        checkNetWork();
        if (cloudDeviceInfo != null && cloudDeviceInfo.hasVideo()) {
            findView(R.id.player_ctrl_rl).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.player_ctrl_rl).setVisibility(View.INVISIBLE);
        }
        // A fresh view starts without a saved resume time.
        mOnResumedDeviceTime = 0;
        if (getArguments() != null) {
            checkPinCode(mUid);
        }
        setupPortraitLayout();

        firstInit = true;
    }

    /**
     * Only the instance whose parent layout id matches reacts. It removes the pin overlay,
     * restores the plain background, takes the device pin and reloads.
     */
    public void updatePincode(final int layoutID) {
        if (parentLayoutId == layoutID) {
            if (deviceInfo == null) {
                return;
            }
            isPinCodeChecking = false;
            mRecDateView.setEnabled(true);
            ivCover.setVisibility(View.GONE);
            mPincodeRL.setVisibility(View.GONE);
            mVideoRelative.setBackground(null);
            mVideoRelative.setBackgroundColor(getResources().getColor(R.color.color_242424));
            mPinCode = deviceInfo.getPinCode();
            isNeedPinCode = false;
            reconnect();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cloud_video2, container, false);
    }

    /**
     * Hiding pauses and showing resumes; clearing firstInit stops onResume from resuming again on
     * its own.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        firstInit = false;
        AppLog.debug(TAG, " ----------onHiddenChanged: " + hidden);
        if (hidden) { //  暂停
            pause();
        } else {
            resume();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "--------------------- newConfig.orientation = " + newConfig.orientation);
    }
    @Override
    public void onResume() {
        super.onResume();
        AntsLog.d(TAG, "-------------onResume-----------firstInit = " + firstInit);
        // Resumes on the first onResume after creation, or when the shared view model asks for a
        // cloud refresh.
        if (firstInit || multiPlayerViewModel.isRefreshCloud()) {
            firstInit = false;
            resume();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        dateOnStart = new Date();
    }
    @Override
    public void onStop() {
        super.onStop();
        dateOnStop = new Date();
        long time = (dateOnStop.getTime() - dateOnStart.getTime());

    }
    /**
     * Pauses on every onPause, whatever firstInit says.
     */
    @Override
    public void onPause() {
        super.onPause();
        pause();
    }
    /**
     * Injection must come first, because the image manager takes the injected sources. The three
     * activity-wide observers only act while this fragment is resumed, so hidden instances in the
     * grid ignore shared events.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CloudVideoFragment2_UID.equals(mUid)) {
            AntsLog.d(TAG, "---------------- onCreate");
        }
        PlayerModuleManager.playerComponent.inject(this);
        cloudImageManager = new CloudImageManager(userDataSource,deviceDataSource);

        cloudVideoViewModel = new ViewModelProvider(this).get(CloudVideoViewModel.class);
        multiPlayerViewModel = new ViewModelProvider(getActivity()).get(MultiPlayerViewModel.class);
        multiPlayerViewModel.showMenuData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isShow) {
                if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    toggleMenu(isShow);
                }
            }
        });
        multiPlayerViewModel.seekTimeData().observe(this, new Observer<Long>() {
            @Override
            public void onChanged(@Nullable Long seekTime) {
                if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    // A seek request sets the start time and, like parseParams, finds the day
                    // holding it. For a different day that day is selected on the strip, whose
                    // listener reloads it; for the same day the seek happens in place.
                    mStartPlayingDeviceTime = seekTime;
                    mOnResumedDeviceTime = 0;
                    if (mStartPlayingDeviceTime > 0 && mVideoDays.size() > 0) {
                        for (int i = mVideoDays.size() - 1; i >= 0; i--) {
                            if (mStartPlayingDeviceTime > toMilliSeconds(mVideoDays.get(i).timeStamp)) {
                                mStartPlayingDate = i;
                                break;
                            }
                        }
                    }
                    if (mStartPlayingDate != mCurrentDatePosition && mStartPlayingDate >= 0) {
                        mRecDateView.setPosition(mStartPlayingDate);
                    } else {
                        seekToPlayCloudVideoByTime(seekTime);
                    }
                }
            }
        });
        multiPlayerViewModel.fullScreenData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer layout) {
                if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    // 0 means the grid, so every instance returns to portrait. The parent id means
                    // this instance goes full screen, and any other id hides this one behind
                    // another instance.
                    if (layout == 0) {//竖屏
                        setupPortraitLayout();
                        mVideoRelative.setVisibility(View.VISIBLE);
                    } else if (layout == parentLayoutId) {//横屏
                        setupLandscapeLayout();
                        mVideoRelative.setVisibility(View.VISIBLE);
                    } else {
                        mVideoRelative.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    /**
     * Drops all pending handler work, unregisters the download listener and releases the player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        CloudRecordManager.getInstance().removeListener(recordListener);
        if (mVideoView != null) {
            mVideoView.stopPlayback();//stop
            mVideoView.stopBackgroundPlay();//释放资源
            mVideoView.release(true);//释放资源
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View view) {
        AppLog.debug(TAG, "onClick id=" + view.getId());
        int i = view.getId();
        // The message text retries from the start of the stream.
        if (i == R.id.tvConnectError) {
            mCurrentStartPlayPlayerTime = 0;
            reconnect();
        } else if (i == R.id.icBackToPlay) {
            // Asks the shared view model to switch the player for this layout and logs the event.
            multiPlayerViewModel.switchPlayer(parentLayoutId);

            yiStatistic.with(getContext())
                    .event("home_multiplescreen_playback_return")
                    .commit();

        } else if (i == R.id.ibCloudFullscreen) {
            // Flips the mode, lays out the video and tells the other instances through the view
            // model.
            mIsFullScreen = !mIsFullScreen;
            if (mIsFullScreen) {
                setupLandscapeLayout();
                multiPlayerViewModel.fullScreen(parentLayoutId);
            } else {
                setupPortraitLayout();
                multiPlayerViewModel.fullScreen(0);
            }
        } else if (i == R.id.tvConnectErrorAction) {
            Log.i("TAG", "点啦");
            // The refresh flag makes onResume reload once the user returns.
            multiPlayerViewModel.setRefreshCloud(true);
            // The app package and flavour choose between CloudManager's management page and
            // CloudManagementActivity.
            if (getActivity().getPackageName().equals("com.yitechnology.kamihome")
                    || (!userDataSource.isDomesticUser() && CloudEnvironment.getAppFlavor().equals("yihome"))) {
                CloudManager.getInstance().openCloudManagement();
            } else {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CloudManagementActivity.class);
                startActivity(intent);
            }
        } else if (i == R.id.cancelSelectText) {
            // Cancelling the range restores the date strip and full-screen button and resumes
            // playback.
            isDownloadMode = false;
            mRecDateView.setEnabled(true);
            ibCloudFullscreen.setEnabled(true);
            exitDownloadSelect(false);
        } else if (i == R.id.sureSelectText) {
            // The confirm button downloads or deletes, depending on how the selection was entered.
            if (isDownloadMode) {
                startDownloadSelected();
            } else {
                startDeleteSelected();
            }
        } else if (i == R.id.ibCloudDelete2) {
            // Delete and record both lock the strip and the full-screen button while a range is
            // picked.
            mRecDateView.setEnabled(false);
            ibCloudFullscreen.setEnabled(false);
            isDownloadMode = false;
            enterDownloadSelect(false);
        } else if (i == R.id.ibCloudRecord2) {
            mRecDateView.setEnabled(false);
            ibCloudFullscreen.setEnabled(false);
            isDownloadMode = true;
            enterDownloadSelect(true);
        } else if (i == R.id.ibCloudRecordAnim2) {
            startActivity(new Intent(getActivity(), CloudVideoDownloadActivity.class));
        } else if (i == R.id.pincode_rl) {
            multiPlayerViewModel.showPinCode(parentLayoutId);
        } else if (i == R.id.toActivate) {
            // Sets the static refresh flag and the view model flag, so returning from purchase
            // reloads the cloud state. Domestic users with an active plan, and regular users, get
            // the purchase page; new domestic users get the new customer page.
            mIsNeedRefreshCloudData = true;
            multiPlayerViewModel.setRefreshCloud(true);
            if (userDataSource.isDomesticUser()) {
                if (cloudDeviceInfo != null && cloudDeviceInfo.hasBind() && cloudDeviceInfo.isInService()) {
                    CloudManager.getInstance().openCloudPurchase(null, null);
                    yiStatistic.with(getContext())
                            .event("home_multiplescreen_playback_purchase")
                            .param("Tip3_regular", "success")
                            .commit();
                } else if (CloudManager.getInstance().isNewUser()) {
                    CloudManager.getInstance().openNewCustomerPage(null);
                    yiStatistic.with(getContext())
                            .event("home_multiplescreen_playback_purchase")
                            .param("Tip1_new", "success")
                            .commit();
                } else {
                    CloudManager.getInstance().openCloudPurchase(null, null);
                    yiStatistic.with(getContext())
                            .event("home_multiplescreen_playback_purchase")
                            .param("Tip3_regular", "success")
                            .commit();
                }
            } else {
                CloudManager.getInstance().openCloudPurchase(null, null);
                yiStatistic.with(getContext())
                        .event("home_multiplescreen_playback_purchase")
                        .param("Tip3_regular", "success")
                        .commit();
            }
        } else if (i == R.id.llCloudExperience) {
            // Both experience links play the introduction, and only when hosted in
            // MutiPlayerActivity2.
            if (getActivity() != null) {
                if (getActivity() instanceof MutiPlayerActivity2) {
                    ((MutiPlayerActivity2) getActivity()).playIntroduction(true);
                }
            }
        } else if (i == R.id.llCloudExperience2) {
            if (getActivity() != null) {
                if (getActivity() instanceof MutiPlayerActivity2) {
                    ((MutiPlayerActivity2) getActivity()).playIntroduction(true);
                }
            }
        }
    }

    /**
     * Playback states fed to onAVControllerStatus.
     */
    private enum AV_STATUS {
        AV_STATUS_PLAYING, AV_STATUS_STOPPED, AV_STATUS_BUFFERING
    }

    /** A handle of the selection was dragged to x: that end of the selection takes the bar's time there. */
    @Override
    public void onDragChanged(boolean isLeft, float x) {
        long time = mVideoSeekBar.getTimeAtPosition(x);
        // The message panel is hidden while the handles move.
        mReconnectLayout.setVisibility(View.GONE);

        if (isLeft) {
            selectStartTime = time;
            dragSelectView.setLeftSelectTime(time);
        } else {
            selectEndTime = time;
            dragSelectView.setRightSelectTime(time);
        }
    }

    /**
     * Pauses playback and shows the selection, centred on the bar's time: from 5 minutes less 1 s
     * before it to 5 minutes after it (599 s, within the 10-minute download limit).
     */
    private void enterDownloadSelect(boolean isDownload) {
        mIsSelectDownloadTime = true;

        // Playback and the tick stop, so the bar stays at the chosen time while the range is
        // adjusted.
        mVideoView.pause();
        toggleTimerTask(false);

        long seekTime = mVideoSeekBar.getProgress();
        int margin = mVideoSeekBar.getLengthOfDuration(300);
        selectStartTime = seekTime - 5 * 60 * 1000 + 1000;
        selectEndTime = seekTime + 5 * 60 * 1000;

        dragSelectView.setLineColor(isDownload);
        dragSelectView.setSelectedRange(margin, selectStartTime, selectEndTime);
        dragSelectView.setVisibility(View.VISIBLE);

        findView(R.id.llDownloadSelect).setVisibility(View.VISIBLE);
        if (isDownload) {
            downloadPromptText1.setText(R.string.cloud_video_download_prompt1);
            downloadPromptText2.setText(R.string.cloud_video_download_prompt2);
        } else {
            downloadPromptText1.setText(R.string.cloud_video_download_delete_prompt1);
            downloadPromptText2.setText(R.string.cloud_video_download_delete_prompt2);
        }
    }

    /**
     * Pause mode leaves the player and timer stopped. Otherwise playback resumes.
     */
    private void exitDownloadSelect(boolean isPauseMode) {
        mIsSelectDownloadTime = false;

        if (!isPauseMode) {
            toggleTimerTask(true);
            if (mVideoView != null) {
                mVideoView.start();
            }
        }

        mSeekTipLL.setVisibility(View.INVISIBLE);
        dragSelectView.setVisibility(View.GONE);
        mReconnectLayout.setVisibility(View.INVISIBLE);
        findView(R.id.llDownloadSelect).setVisibility(View.GONE);
    }

    /** True when the selection overlaps a recorded stretch: an end lies in it, or it lies inside. */
    private boolean selectionHasVideo() {
        // For example, with a recording from 10:00 to 10:20, a range of 10:15–10:25 overlaps at
        // its start, 09:55–10:05 overlaps at its end, and 09:50–10:30 contains it.
        for (SeekBarEvent event : mSeekBarEvents) {
            if (event.getStartTime() <= selectStartTime && selectStartTime <= event.getEndTime() ||
                    event.getStartTime() <= selectEndTime && selectEndTime <= event.getEndTime() ||
                    selectStartTime <= event.getStartTime() && event.getEndTime() <= selectEndTime) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks in order that the range is not within the last hour, spans at most one hour and
     * touches recorded video. It then asks for confirmation, offering the whole day as well when
     * allowed.
     */
    private void startDeleteSelected() {
        if (isWithinLastHour()) {
            getHelper().showMessage(R.string.delete_latest_1_hour_failed);
            return;
        }
        if (selectEndTime - selectStartTime > 60 * 60 * 1000) {
            getHelper().showToast(R.string.cloud_video_download_delete_time_error);
            return;
        }
        if (!selectionHasVideo()) {
            getHelper().showToast(R.string.cloud_video_download_select_time_no_video_error);
            return;
        }

        // The whole day is offered too when none of it lies in the last hour.
        final long dayStart = mVideoDays.get(mCurrentDatePosition).timeStamp;
        // For example, a day whose midnight is T s ends at T + 86400 s; the whole-day choice only
        // appears when that end lies more than an hour in the past.
        boolean showAllDay = toMilliSeconds(dayStart + 60 * 60 * 24) < System.currentTimeMillis() - 60 * 60 * 1000;
        String dateStr = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date(toMilliSeconds(dayStart)));
        CloudVideoDeleteFragment.newInstance(dateStr, showAllDay, new CloudVideoDeleteFragment.OnDeleteConfirmListener() {
            @Override
            public void onDeleteConfirm(int deleteMode) {
                // The selection is sent in seconds; whole-day mode replaces it with the day's
                // midnight to the next.
                long start = toSeconds(selectStartTime);
                long end = toSeconds(selectEndTime);
                if (deleteMode == CloudVideoDeleteFragment.DELETE_MODE_ALLDAY) {
                    start = dayStart;
                    end = dayStart + 60 * 60 * 24;
                }
                showLoading();
                // The strip and the button are re-enabled when the request starts, before its
                // outcome is known.
                mRecDateView.setEnabled(true);
                ibCloudFullscreen.setEnabled(true);
                CloudEnv.getCloudService().deleteCloudVideo(mUid, start, end)
                        .as(AutoDispose.autoDisposable(getScopeProvider()))
                        .subscribe(new BaseObserver<String>() {
                            @Override
                            public void onSuccess(String s) {
                                dismissLoading();
                                exitDownloadSelect(false);
                                // After a delete the day is reloaded, so the bar drops the removed
                                // stretch.
                                refreshCloudVideoDay(mVideoDays.get(mCurrentDatePosition));
                                getHelper().showToast(R.string.delete_success);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                dismissLoading();
                                getHelper().showToast(R.string.delete_failed);
                            }
                        });
            }
        }, true).show(getActivity().getSupportFragmentManager());
    }

    /**
     * Only the two ends are checked. A range starting two hours ago and ending 30 minutes ago
     * counts, as does one whose end lies less than an hour in the future.
     */
    private boolean isWithinLastHour() {
        Date present = new Date();
        return Math.abs(present.getTime() - selectStartTime) < 60 * 60 * 1000 ||
                Math.abs(present.getTime() - selectEndTime) < 60 * 60 * 1000;
    }

    private void startDownloadSelected() {
        // Free space is checked on external storage when it is mounted, otherwise on the data
        // directory.
        final File file = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment
                .getExternalStorageDirectory() : Environment.getDataDirectory();
        StatFs statFs = new StatFs(file.getPath());
        // 70 MiB, that is 73400320 bytes; the download is refused at or below it.
        long setSize = 70 * 1024 * 1024;
        if (statFs.getAvailableBytes() <= setSize) {
            getHelper().showToast(R.string.cloud_video_download_not_enough_free_space);
            return;
        }

        // The range may span at most 10 minutes, 600000 ms.
        if (selectEndTime - selectStartTime > 10 * 60 * 1000) {
            getHelper().showToast(R.string.cloud_video_download_select_time_error);
            return;
        }
        if (!selectionHasVideo()) {
            getHelper().showToast(R.string.cloud_video_download_select_time_no_video_error);
            return;
        }

        // On a mobile connection the download waits for the user's confirmation; cancelling does
        // nothing.
        if (getHelper().isMobileNetwork()) {
            getHelper().showDialog(R.string.cloud_video_download_no_wifi, R.string.cancel, R.string.cloud_video_download_no_wifi_download, new DialogClickListener() {
                @Override
                public void onDialogLeftBtnClick(DialogView dialog) {
                }

                @Override
                public void onDialogRightBtnClick(DialogView dialog) {
                    startDownloadTask();
                }
            });
        } else {
            startDownloadTask();
        }
    }

    /** Keeps the selection as a download in the list's store, starts it and opens the list. */
    private void startDownloadTask() {
        mRecDateView.setEnabled(true);
        ibCloudFullscreen.setEnabled(true);
        // Only one download runs at a time.
        if (CloudRecordManager.getInstance().isRecording()) {
            getHelper().showToast(R.string.cloud_videoDownloading_tryLater);
            return;
        }
        // Selection mode ends without exitDownloadSelect, so playback and the tick stay stopped.
        mIsSelectDownloadTime = false;

        CloudRecordInfo recordInfo = new CloudRecordInfo();
        recordInfo.videoSpeed = videoSpeed;
        recordInfo.userId = userDataSource.getUserInfo().getUserAccountWithArea();
        recordInfo.uid = mUid;
        recordInfo.status = 1;
        recordInfo.startTime = selectStartTime;
        recordInfo.endTime = selectEndTime;
        recordInfo.createTime = System.currentTimeMillis();

        CloudRecordDao.getInstance().insertRecord(recordInfo);
        CloudRecordManager.getInstance().startRecord(recordInfo, getScopeProvider());
        startDownloadAnim();

        mSeekTipLL.setVisibility(View.INVISIBLE);
        dragSelectView.setVisibility(View.GONE);
        findView(R.id.llDownloadSelect).setVisibility(View.GONE);

        startActivity(new Intent(getActivity(), CloudVideoDownloadActivity.class));
    }

    /**
     * Slice bounds as device times in milliseconds; both at 0 means no slice was found.
     */
    private class PlaySlice {
        public long startTime = 0;
        public long endTime = 0;
    }

    /**
     * Debounced seek posted by seekToPlayCloudVideoByTime.
     */
    private class SeekRunnable implements Runnable {
        private long seekTime;

        /**
         * Returns itself so it can be posted in one expression. The target also becomes mSeekTime2
         * at once, before the run.
         */
        public SeekRunnable setSeekTime(long vtime) {
            seekTime = vtime;
            mSeekTime2 = vtime;
            return this;
        }

        @Override
        public void run() {
            // There is nothing to seek in before a day is loaded, and no seek happens while the
            // user still drags.
            if (mIsDragging || mCloudVideoParser == null || mVideoPath == null) {
                return;
            }
            // The target is snapped onto recorded video, and the bar is moved there.
            long newDeviceTime = getRecentlyHasVideoDeviceTime(seekTime);
            AppLog.debug("mHandler.postDelaye", "--------------------------------------- mSeekTime = " + seekTime);
            AppLog.debug("mHandler.postDelaye", "--------------------------------------- newDeviceTime = " + newDeviceTime);
            CloudVideoParser.SeekPosition sp = mCloudVideoParser.getProgressBySpeed(newDeviceTime, videoSpeed);
            long beforeSeekDeviceTime = mCloudVideoParser.getSeekPointBySpeed(mCurrentStartPlayPlayerTime, videoSpeed).time;
            // The target is compared with the device time at the position where the current
            // playback began.
            boolean isInSameSlice = isInSamePlaySlice(sp.time, beforeSeekDeviceTime);//判断拖动是否同一分段拖动
            AppLog.debug(TAG, "SeekRunnable beforeSeekDeviceTime: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(beforeSeekDeviceTime)) + " playerTime: " + sp.progress);
            if (mVideoSeekBar != null) {
                mVideoSeekBar.setProgress(newDeviceTime);
            }
            AppLog.debug("mHandler.postDelaye", "--------------------------------------- isSameSlice = " + isInSameSlice);
            // A target in another slice stops the player and requests that slice; the slice answer
            // then normally starts at mSeekTime2.
            if (!isInSameSlice) {
                mVideoView.stopPlayback();

                PlaySlice playSlice = getCurrentPlaySlice(sp.time);
                CopyOnWriteArrayList<CloudVideoParser.StartPoint> startPoints = mCloudVideoParser.getStartPoints();
                // A target before the first start point gets the slice from the day's midnight to
                // that point.
                if (playSlice.endTime == 0 && startPoints != null && !startPoints.isEmpty()
                        && sp.time < startPoints.get(0).time) {
                    playSlice.startTime = toMilliSeconds(mVideoDays.get(mCurrentDatePosition).timeStamp);
                    playSlice.endTime = startPoints.get(0).time;
                }
                mCurrentStartPlayPlayerTime = 0;

                AppLog.debug(TAG, "SeekRunnable getCloudVideoInfo");
                // As in the timer, higher speeds request from the slice start to the day end.
                if (videoSpeed == 1) {
                    getCloudVideoInfo(videoSpeed, mCurrentDatePosition,
                            toSeconds(playSlice.startTime),
                            toSeconds(playSlice.endTime));
                } else {
                    getCloudVideoInfo(videoSpeed, mCurrentDatePosition,
                            toSeconds(playSlice.startTime),
                            toSeconds(mPlayingDayEndDeviceTime));
                }
            } else {
                // Within the same slice, the current url is reopened at the target's position.
                mCurrentStartPlayPlayerTime = sp.progress;
                openVideo(sp.progress);
            }
        }
    }
}
