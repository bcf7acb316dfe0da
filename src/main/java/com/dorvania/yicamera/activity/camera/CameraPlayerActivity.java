/*
 * Drives the live and playback screen for one camera, chosen by the "uid" intent extra. onCreate
 * opens an AntsCamera session, and the lifecycle callbacks start, pause, resume and stop it. The
 * AntsCameraListener callbacks deliver video, audio, connect progress and errors. Each video frame
 * goes to the main player or the floating-window player, to MP4Recorder while recording, and into
 * timeline, cover and frame-rate bookkeeping. mCurrentAntsCameraState (0 to 7) gates resume, seek
 * and error handling, and a 5-second timer turns a stalled load into reconnects or an error panel.
 * Resolution, speed, light, reverse and talk commands go through the camera's CameraCommandHelper,
 * and the portrait and landscape controls mirror them.
 */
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
import com.dorvania.yicamera.fragment.BabyMusicFragment;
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
import android.Manifest;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.IpSegment;
import com.dorvania.yicamera.constants.PlatformConst;
import com.dorvania.yicamera.db.DevicesDbManager;
import com.dorvania.yicamera.region.RegionConfig;
import com.xiaomi.fastvideo.VideoFrame;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.ClickThrottle;
import java.util.Date;
import java.util.List;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;
import com.dorvania.yicamera.activity.camera.setting.CameraPincodeSettingActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.constants.AppConstants;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.mp4recorder.MP4Recorder;
import com.dorvania.yicamera.util.AppDateUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.cloud.e911.E911Manager;
import com.syvolin.cloud.newCloud.bean.E911Info;
import io.reactivex.android.schedulers.AndroidSchedulers;
import java.util.Random;
import org.json.JSONObject;
import android.view.ViewGroup;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraUpgradeActivity;
import com.dorvania.yicamera.bean.SimInfo;
import com.dorvania.yicamera.region.RuntimeFlags;
import com.dorvania.yicamera.constants.FirmwareUtil;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.util.CameraUtil;
import com.tutk.IOTC.EventInfo;
import java.util.Calendar;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import com.dorvania.yicamera.util.BitmapUtil;
import com.bumptech.glide.Glide;
import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.camera.sdk.AntsCameraTnp;
import com.syvolin.camera.sdk.P2PDevice;
import java.io.File;
import android.net.Uri;
import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.bean.ScoreEntry;
import com.dorvania.yicamera.bus.event.ConnectionChangedEvent;
import com.dorvania.yicamera.bus.event.SnapshotSavedEvent;
import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.yicamera.db.TrafficManager;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.FileUtils2;
import com.xiaomi.fastvideo.PhotoView;
import com.syvolin.base.RxBus;
import com.syvolin.base.common.AppLog;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import java.io.FileOutputStream;
import java.io.IOException;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import com.dorvania.yicamera.base.HdModelChecker;
import com.dorvania.yicamera.util.DensityUtil;
import com.syvolin.yiplayer.ui.PlayerFragment;
import com.dorvania.yicamera.region.ConfigStore;
import com.syvolin.yiplayer.alert.AlertCallback;
import com.syvolin.yiplayer.PlayerModuleManager;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimerTask;
import android.content.ActivityNotFoundException;
import android.hardware.Sensor;
import android.provider.Settings;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dorvania.yicamera.activity.camera.setting.CameraNetworkMonitoringActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSharedSettingActivity;
import com.dorvania.yicamera.event.player.PlayerExitEvent;
import com.syvolin.cloud.utils.FloatWindowUtil;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.cloud.config.ParamsConst;
import com.syvolin.cloud.model.CloudPlan;
import android.app.Service;
import android.view.WindowManager;
import com.dorvania.yicamera.base.DeviceShareManager;
import android.hardware.SensorEvent;
import com.dorvania.yicamera.activity.user.FeedbackActivity;
import com.dorvania.yicamera.fragment.ShakeDialogFragment;
import com.dorvania.yicamera.listener.ShakeDialogListener;
import com.dorvania.yicamera.util.ActivityChecker;
import java.util.HashMap;
import android.graphics.Paint;
import com.dorvania.yicamera.activity.camera.setting.Camera4GTrafficNewActivity;
import java.util.GregorianCalendar;
import android.animation.Animator;
import android.graphics.drawable.AnimationDrawable;

/**
 * 普通摄像机播放界面
 */

public class CameraPlayerActivity extends BaseActivity implements SensorEventListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, CameraHistorySeekBar.HistorySeekBarListener, CameraHistorySeekBar.HistorySeekBarCallback,
        AntsCameraListener, AntsVideoPlayer3.OnDataRateChangedListener, AntsVideoPlayer3.OnMotionClickListener {
    /**
     * Play-speed multipliers. The speed menu, setCameraSpeedModeUI and setCameraSpeedModeP2p use
     * the same values 1, 4 and 8 as literals, and 8 is accepted only when the device has the
     * FAST_VIDEO ability.
     */
    private static final int SPEED_1X = 1;
    private static final int SPEED_4X = 4;
    private static final int SPEED_8X = 8;
    // 计算平均kbps
    private final int KbpsArraySize = 100;

    /**
     * States that mCurrentAntsCameraState moves through: 1 after innerInitCamera, 2 after
     * innerStartCamera or innerResumeCamera, 3 once receiveVideoInfoChanged reports video, 4 on
     * pause, 5 on stop, 6 when showErrorMessage shows an error and 7 when the device reports its
     * lens closed. The methods below compare the state with these numbers written as literals.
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
     * Same threshold that doNetworkCheck applies to the averaged frame-rate samples: an average
     * below 0.5 shows the bad-network tip once.
     */
    static private final float MIN_FRAME_RATE = 0.5f;
    /**
     * Minimum gap in milliseconds between accelerometer samples that onSensorChanged evaluates;
     * samples closer together are dropped.
     */
    private static final int UPTATE_INTERVAL_TIME = 120;
    /**
     * Period of the connect watchdog. startTimer runs checkConnectTimeout every 5000 ms, starting
     * at once.
     */
    private static final int TIMER_INTERVAL = 5000;
    /**
     * Handler message codes. mHandler's switch handles 10000 and 10001 (save popups for video and
     * photo), 10002 (a failure text whose resource id is the message object) and 10010 (floating
     * window); 10003 and 10004 reach only handlerMessage.
     */
    private static final int GET_VIDEO_MODE = 10003;
    /**
     * Number of rate samples doNetworkCheck keeps, and needs before it judges the network.
     */
    private static final int FRAME_CHECK_PERIOD = 8;
    private static final int SHOW_VIDEO_POPUP_WINDOW = 10000;
    private static final int SHOW_IMAGE_POPUP_WINDOW = 10001;
    private static final int RECORD_VIDEO_FAILED = 10002;
    private static final int SET_VIDEO_MODE = 10004;
    private static final int SHOW_SUSPEND = 10010;

    /**
     * Resolution codes held in mUIResolution. The menu offers 0 (tvAuto), 1 (tvHigh) and 2
     * (tvNormal), and setCameraResolutionP2P substitutes 2 whenever isReduceResolution is set.
     */
    private static final int RESOLUTION_AUTO = 0;
    private static final int RESOLUTION_HIGH = 1;
    private static final int RESOLUTION_NORMAL = 2;
    private static final int RESOLUTION_LOW = 3;
    /**
     * Five minutes, the same delay startLiveLongTimeTipHandler waits before it shows the
     * long-viewing tip.
     */
    private final long LIVE_LONG_TIME = 5 * 60 * 1000;
    /**
     * 30 days in milliseconds. changeTimes and onProgressChanged use the same bound as a literal
     * to reject frame or seek times that lie too far before now.
     */
    private final long INVALID_TIME_DIFF = 30 * 24 * 3600 * 1000L;// 一个月


    private final String TAG = "CameraPlayerActivity";

    /**
     * Progress-bar texts loaded in initStringRes. CAMERA_INITING_STRING is replaced with
     * poorer-network wording as retryCount grows.
     */
    private String CAMERA_BUFFING_STRING;
    private String CAMERA_INITING_STRING;
    private String HISTORY_STRING;
    private String LIVE_STRING;

    /**
     * Camera session created in innerInitCamera during onCreate. Many methods below dereference it
     * without a null check, so it must exist before setupViews and the lifecycle callbacks run.
     */
    protected AntsCamera mAntsCamera;
    /**
     * Plays audio frames from receiveAudioFrameData while mIsListening is true, and also carries
     * the talk mode and the echo-cancel writes.
     */
    private AntsAudioPlayer mAudioPlayer;
    protected AntsVideoPlayer3 mVideoPlayer;
    /**
     * Device id from the "uid" extra. It is appended to several preference keys, so each camera
     * keeps its own stored counters.
     */
    protected String uid;

    private int mCurrentAntsCameraState = 0;
    private boolean mIsListening = false;  //开启监听标志
    private boolean mIsSpeaking = false; // 是否在说话
    private boolean mIsReconnecting = false; // 是否正处于重连中

    /**
     * Cleared by onCameraClosed when device info reports close_camera == 1; onPause then skips
     * saving a last snapshot.
     */
    protected boolean mIsOpenCamera = true;//default open camera
    private boolean mIsPlaying = false;
    private boolean isAlreadyTip = false;
    protected boolean mIsLive = true; // 是否实时预览模式，实时模式下无需使用SeekBar操作视频。默认开启实时模式

    /**
     * Portrait height of the player area, computed once in setupViews. setupPortraitLayout
     * restores it, and showSeekGuide places its image below it.
     */
    protected int mPlayerHeight;
    /**
     * Wall-clock start of the current recording. Clips that stop less than 2000 ms after it are
     * deleted as too short, both in stopRecording and in the recorder's onInfo callback.
     */
    private long mStartRecordingTime;
    /**
     * Count of error panels shown for type-2 cameras (see showErrorMessage). It picks worse
     * connecting texts in innerStartCamera and receiveConnectingProgress, and resets to 0 on the
     * next video info or when the network monitor opens.
     */
    private int retryCount;

    private boolean mIsViewDragging = false; // 是否正在拖动SeekBar
    private boolean mIsVideoSeeking = false; // 是否正在seek视频
    /**
     * True while hands-free talk (btnTalk) is on. It keeps the timeline disabled and the
     * full-screen seek bar hidden.
     */
    private boolean mIsTalking = false;
    private int mSpeedMode = 1;     //用于设置相机播放速度

    private int mUIResolution = 0;  //有选择分辨率菜单的时候用于修改ui上的值，但是还没有跟相机端交互
    protected boolean mIsHaveSD = false;
    private int mCameraCoveredRemovedCount = 0; // 相机摄像头被遮挡的报警数
    private boolean mCameraCoveredShown = false; //相机摄像头被遮挡的警告是否已经展示过
    private boolean mIsViewHidden = false; // 当前界面是否被隐藏（界面被覆盖或者手机屏幕熄灭）
    protected boolean isShowHistory = false; //是否播放过回放
    /**
     * Budget of connect-error statistics for this page. receiveErrorState and receivePasswordError
     * each spend one report until it reaches 0.
     */
    private int errorTotalSend = 15;
    private DeviceUpdateInfo mDeviceUpdateInfo = new DeviceUpdateInfo();//设备更新后的固件信息
    /**
     * Number of rate samples summed into mKbpsSum by onDataRateChanged.
     */
    private int mKbpsCount = 0;

    /**
     * Megabytes received while connected, accumulated in onDataRateChanged. onDestroy adds it to
     * today's traffic record only when it is above 0.
     */
    private double mMB = 0;
    private double mKbpsSum = 0;

    Vibrator vibrator = null;
    /**
     * Shake threshold for the speed value onSensorChanged computes; reaching it opens the feedback
     * dialog.
     */
    private int speedThreshold = 3000;
    /**
     * Whether the device keeps UTC time. It starts from the stored DeviceInfo, is refreshed from
     * device info, and decides how seek, alert and event times are converted.
     */
    private boolean isDeviceUtc = false;
    /**
     * True when the current clock time falls inside one of the configured peak periods; set by
     * switchResolutionPick and read by checkResolution.
     */
    boolean isPeak = false;
    /**
     * Set by checkResolution. While it is true, setCameraResolutionP2P sends resolution 2 whatever
     * was chosen, and innerResumeCamera asks type-2 cameras for type 2.
     */
    boolean isReduceResolution = false;
    /**
     * Becomes true once an initial resolution has been picked, or once the session mode is known,
     * so innerStartCamera and receiveConnectingProgress choose it only once.
     */
    private boolean mIsInitResolution = false;

    /**
     * Start and end of a hands-free talk. Their difference is reported when the talk button turns
     * talking off.
     */
    private long conversationStartTime = 0;
    private long conversationEndTime = 0;
    private long startTimestamp;
    /**
     * Codec id of the latest video frame. The field is volatile, so a read on another thread sees
     * the latest write.
     */
    private volatile short codecId = 0;
    /**
     * isCameraSpeakingEnd follows receiveStopSpeakingStatus and must be true before echo-cancel
     * verification may start. isMstarAecStartVerity stays true while that verification runs, and
     * it blocks new talk taps.
     */
    private boolean isAudioPlayerMstarAecEnd = true;
    private boolean isCameraSpeakingEnd = true;
    private boolean isMstarAecStartVerity = false;
    private LightRestartHintDialogFragment lightRestartHintDialogFragment = null;
    /**
     * Permission helper for the talk buttons, which request code 108 with permissionArrayAudio.
     * The snapshot and record buttons only check permissionArrayStorage and show a message when it
     * is missing.
     */
    private PermissionUtil mPermissionUtil = PermissionUtil.newInstance(this);
    private String[] permissionArrayAudio = new String[]{Manifest.permission.RECORD_AUDIO};
    private String[] permissionArrayStorage = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};


    /**
     * Main-thread handler for this screen. Besides the message codes it carries delayed runnables
     * such as seeks, event refreshes, battery polling and the tips, and onDestroy clears all of
     * them.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Subclasses see every message first through handlerMessage, before the built-in codes
            // below are handled.
            CameraPlayerActivity.this.handlerMessage(msg);

            switch (msg.what) {
                case 10002:
                    // For 10002 the message object is a string resource id, as sent by
                    // stopRecording and the recorder error path.
                    getHelper().showMessage((int) msg.obj);
                    dismissLoading();
                    break;
                case 10010:
                    // 10010 opens the floating window, except in China-country builds, where the
                    // message is ignored.
                    if (RegionConfig.isChinaCountry()) {
                        break;
                    }
                    showSuspendWindow();
                    break;
                case 10000:
                    showSaveMsgPopup((String) msg.obj, true);
                    dismissLoading();
                    break;
                case 10001:
                    showSaveMsgPopup((String) msg.obj, false);
                    dismissLoading();
                    break;
            }
        }

    };
    /**
     * Posted 15 s after onCreate. If no connection outcome has been reported by then (isEventSend
     * still false), it reports a not-connected view status once and sets the flag so that nothing
     * else reports again.
     */
    private Runnable sendUMengEventRunnable = new Runnable() {

        @Override
        public void run() {
            if (isEventSend == false) {
                if (mAntsCamera != null) {
                    StatisticHelper.reportCameraViewStatus(
                            CameraPlayerActivity.this,
                            StatisticHelper.CameraViewEvent.ERROR_NOTCONNECT,
                            mDeviceInfo.model,
                            mAntsCamera.getCameraTypeDes(),
                            mAntsCamera.getUID());
                    isEventSend = true;
                }
            }
        }
    };


    /**
     * Decode statistics. decodeOneVideoFrameLast is the last timestamp in ms that moved the
     * progress label, decodeOneFrameMilliseconds comes from onDecodePerformance, and
     * decodeFrameRate from onFrameRateCalculate; showDebugInfo prints the last two.
     */
    private long decodeOneVideoFrameLast = 0;
    private long decodeFrameRate;
    private long decodeOneFrameMilliseconds;
    /**
     * Called by the player after it decodes a frame. It turns the frame time from seconds into
     * milliseconds and moves the time label at most once per second of video time.
     */
    private DecodeOneVideoFrameCallback mDecodeOneVideoFrameCallback = new DecodeOneVideoFrameCallback() {

        @Override
        public void onDecodeOneVideoFrameFinish(final VideoFrame videoFrame) {
            // 相差1秒时才调用
            final long timeMs = videoFrame.timeStamp * 1000;
            // The label must change on the main thread, so the check and the update of
            // decodeOneVideoFrameLast both run inside runOnUiThread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Example: with the last update at 10 000 ms, a frame at 10 600 ms is skipped
                    // and one at 11 000 ms updates. Nothing changes while the user drags or a seek
                    // is pending, so the label is not pulled back under the finger.
                    if (Math.abs(timeMs - decodeOneVideoFrameLast) >= 1000
                            && !mIsViewDragging && !mIsVideoSeeking) {
                        onProgressChanging(timeMs, false);
                        decodeOneVideoFrameLast = timeMs;
                    }
                }

            });
        }
    };
    /**
     * Decode callbacks handed to mVideoPlayer.init in setupViews and again when the player is
     * re-initialised here.
     */
    private HardDecodeExceptionCallback callback = new HardDecodeExceptionCallback() {
        @Override
        public void onDecodePerformance(long milliseconds) {
            decodeOneFrameMilliseconds = milliseconds;
        }

        // On a hardware decode failure the player is cleared, paused, re-initialised with false
        // for the flag that setupViews fills from the hardware-decode preference, and resumed, all
        // on the UI thread.
        @Override
        public void onHardDecodeException(final Exception e) {
            doInUI(new Runnable() {
                @Override
                public void run() {
                    mVideoPlayer.clearView();
                    mVideoPlayer.pause();
                    mVideoPlayer.init(CameraPlayerActivity.this,
                            false,
                            mDeviceInfo.model,
                            callback,
                            mDecodeOneVideoFrameCallback);
                    mVideoPlayer.resume();
                }
            });
        }

        // Other decoder errors are only reported while the screen is resumed.
        @Override
        public void onOtherException(final Throwable t) {
            doInUI(new Runnable() {

                @Override
                public void run() {
                    if (isResumed) {
                        StatisticHelper.reportHardDecodeException(CameraPlayerActivity.this, Build.MODEL, t.toString());
                    }
                }
            });

        }
    };
    /**
     * Body of the 5-second timer. The TimerTask runs off the main thread, so startTimer hands this
     * runnable to doInUI.
     */
    private Runnable mTimerRunnable = new Runnable() {

        @Override
        public void run() {
            checkConnectTimeout();
        }
    };
    /**
     * 网络检测结果，根据成功率显示信号等级
     */
    private CameraCommandHelper.OnCommandResponse<String> commandResponse = new CameraCommandHelper.OnCommandResponse<String>() {
        // The answer of a network check. An error sets the signal icon to level 0; a result is
        // parsed into a success rate.
        @Override
        public void onError(int errorCode) {
            mIvSignal.getDrawable().setLevel(0);
        }

        @Override
        public void onResult(String result) {
            handleNetworkCheckResult(result);
        }

        // Parses the interface name and IP segments, then compares the summed start values with
        // the summed end values. Example: segments summing to start 30 and end 40 give a rate of
        // 0.75 and the level-4 icon, while 20 of 40 gives 0.5, which is below 0.51, so the icon
        // shows level 2.
        public void handleNetworkCheckResult(String data) {
            AntsLog.d("CameraPlayerActivity", "TNP getNetworkCheck:" + data);
            if (isFinishing()) {
                return;
            }
            Pair<String, List<IpSegment>> pair = IpSegment.parseIpRules(data);
            String default_interface = pair.first;
            List<IpSegment> segmentList = pair.second;
            if (TextUtils.isEmpty(default_interface) || segmentList.size() <= 0) {
                mIvSignal.setImageResource(R.drawable.icon_network_level_0);
                return;
            }
            int endSum = 0;
            int startSum = 0;
            for (int index = 0; index < segmentList.size(); index++) {
                IpSegment segment = segmentList.get(index);
                endSum += segment.endValue;
                startSum += segment.startValue;
            }
            // Guards the division below; a zero or negative total shows the lowest icon.
            if (endSum <= 0) {
                mIvSignal.setImageResource(R.drawable.icon_network_level_0);
                return;
            }
            double rate = startSum * 1.0d / endSum;
            AntsLog.d(TAG, "getRate : " + rate);
            if (rate >= 0.75) {
                mIvSignal.setImageResource(R.drawable.icon_network_level_4);
            } else if (rate >= 0.51 && rate < 0.75) {
                mIvSignal.setImageResource(R.drawable.icon_network_level_3);
            } else if (rate >= 0.26 && rate < 0.51) {
                mIvSignal.setImageResource(R.drawable.icon_network_level_2);
            } else {
                mIvSignal.setImageResource(R.drawable.icon_network_level_1);
            }
        }

    };
    /**
     * True while the first-run guide chain or the seek guide is on screen; showSeekGuide and its
     * hide paths clear it.
     */
    protected boolean isShowSeekGuide = false;
    /**
     * 获取电量和信号状态
     */
    Runnable getCameraBatteryAndSignalTask = new Runnable() {
        @Override
        public void run() {
            getCameraBatteryAndSignal();
        }
    };

    /**
     * Set when a full-screen button was pressed, so onConfigurationChanged can report whether the
     * rotation came from a button; it is reset after each report.
     */
    private boolean clickFullModeButton;

    private boolean isFromAlertVideoPlay = false; // 是否从消息进入到视频预览界面
    /**
     * True between onResume and onPause. It gates error processing, save popups, the
     * share-permission dialog and decode-error reports.
     */
    private boolean isResumed;
    /**
     * Whether a connection outcome (success, not connected or bad close) has already been reported
     * for this page; only the first outcome is sent.
     */
    private boolean isEventSend = false;
    /**
     * True when the firmware reports v2_extend_pgc_live and the device is not shared; set in
     * initDeviceStatus.
     */
    private boolean isFireWareSupportPGC;
    /**
     * Local reverse flag. rotatePlayer flips it and sends the new value; it starts false and is
     * not read back from the device.
     */
    private boolean isReverse;
    //是否支持灯的开关
    private boolean isSupportLightSwitch = false;
    /**
     * Whether the current firmware supports cloud, from FirmwareUtil in getNewestVersion. It picks
     * the update prompt text and may force the prompt once.
     */
    private boolean mIsSupportCloud;
    /**
     * True when the firmware version is newer than the light-status threshold in initDeviceStatus.
     * The light icon then follows isSupportLightSwitch instead of the device capability flag.
     */
    private boolean shouldUseLightStatus;

    /**
     * Prevents a second shake dialog while one is open; every dialog outcome clears it.
     */
    private boolean isShowDialog = false;
    /**
     * Intent reused to open the feedback screen after a shake is confirmed.
     */
    private Intent feedbackIntent = new Intent();

    private int presetLightSwitch = 0; // 待设置的led开关
    /**
     * Playback start time in ms taken from an alert; innerInitCamera passes it to the camera and
     * onResume selects it in the message list.
     */
    protected long mInitSeekTime;
    /**
     * Target time of the pending seek; mSeekRunnable reads it when it fires.
     */
    private long mSeekTime;
    protected DeviceInfo mDeviceInfo;
    protected boolean mIsFullScreen   = false;  //全屏标志
    /**
     * Frames counted since the current network-check window began, and the frame that opened the
     * window; receiveVideoFrameData increments the count while mIsNetworkCheck is true.
     */
    private int mNetworkCheckFrameCount = 0;
    private AVFrame mNetworkCheckStartAVFrame = null;
    /**
     * 标识是否正在进行网络测试
     */
    private boolean mIsNetworkCheck = false;
    /**
     * Rolling window of the last 8 window rates, as fractions of expected frames that arrived.
     */
    private LinkedList<Float> mNetworkCheckFrameRates = new LinkedList<>();
    /**
     * Once the bad-network tip has been shown it stays set, and doNetworkCheck stops sampling for
     * this page.
     */
    private boolean mNetworkBadStateHasShown = false;

    /**
     * The performance warning for H21 devices is shown at most once per page.
     */
    private boolean isToastPerformanceNotEnoughOneTime = false;
    /**
     * Set once the screen scale, truncated to one decimal, has gone to 0.65 or below.
     */
    private boolean hasScaled = false;

    /**
     * Whether the previous screen-window event came from a finger gesture, so repeated non-finger
     * events can be skipped.
     */
    private boolean mLastIsFinger = false;

    /**
     * Latest window reported by onScreenWindowChanged. It is read 1 s later by
     * mScreenWindowChangedRunnable, so only the last of a burst is sent.
     */
    private Bundle mScreenWindow = null;
    /**
     * Sends the visible region to the camera as an ROI. The video size picks a mode: 720x480 gives
     * 1, 720x576 gives 2, 320x240 gives 3, 640x360 gives 4, 1280x720 gives 5 and 1920x1080 gives
     * 6. Any other size sends nothing.
     */
    private Runnable mScreenWindowChangedRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScreenWindow != null) {
                boolean isFinger = mScreenWindow.getBoolean("isFinger");
                int videoWidth = mScreenWindow.getInt("width");
                int videoHeight = mScreenWindow.getInt("height");
                int x1 = mScreenWindow.getInt("x1");
                int y1 = mScreenWindow.getInt("y1");
                int x2 = mScreenWindow.getInt("x2");
                int y2 = mScreenWindow.getInt("y2");
                int resolutionMode = -1;
                if (videoWidth == 720 && videoHeight == 480) {
                    resolutionMode = 1;
                } else if (videoWidth == 720 && videoHeight == 576) {
                    resolutionMode = 2;
                } else if (videoWidth == 320 && videoHeight == 240) {
                    resolutionMode = 3;
                } else if (videoWidth == 640 && videoHeight == 360) {
                    resolutionMode = 4;
                } else if (videoWidth == 1280 && videoHeight == 720) {
                    resolutionMode = 5;
                } else if (videoWidth == 1920 && videoHeight == 1080) {
                    resolutionMode = 6;
                }
                // Without a finger gesture the whole frame is sent: for 1280x720 the rectangle is
                // (0,0) to (1280,-720).
                if (!isFinger) {
                    x1 = 0;
                    y1 = 0;
                    x2 = videoWidth;
                    y2 = 0 - videoHeight;
                }
                if (resolutionMode != -1) {
                    AntsLog.d(TAG, "mScreenWindowChangedRunnable:" + videoWidth + "," + videoHeight + ", (" + x1 + "," + y1 + "," + x2 + "," + y2 + "), resolution:" + resolutionMode);
                    mAntsCamera.getCommandHelper().setROIRect(resolutionMode, 0, x1, y1, x2, y2);
                }
            }
        }
    };

    /**
     * -1 未知
     * 0  led 灯光在关状态
     * 1  led 灯光在开状态
     * 2  led 灯光在自动状态
     */
    private int lightSwitch = -1;

    /**
     * Number of events received so far in the current getEvents pass, across all partial
     * callbacks.
     */
    private int count = 0;

    /**
     * Timeline events rebuilt by getEvents. An empty list makes onProgressChanged snap back to now
     * instead of seeking.
     */
    private ArrayList<CameraHistorySeekBar.Event> mSeekBarEvents = new ArrayList<>();
    /**
     * Refreshes the timeline events; getEvents reposts this runnable every 60 s until
     * onCameraClosed or onDestroy removes it.
     */
    private Runnable getEventRunnable = new Runnable() {
        @Override
        public void run() {
            getEvents();
        }
    };

    /**
     * Time in ms of the last progress change. changeTimes sets it from frame times or from now,
     * and onProgressChanged sets it to now before comparing a seek target.
     */
    private long mProgressChangedTime = new Date().getTime();
    /**
     * Debounced seek: onProgressChanged and doSeekByMessage remove and re-post this runnable, so
     * only the last target is executed.
     */
    private Runnable mSeekRunnable = new Runnable() {
        @Override
        public void run() {
            doSeekExec(mSeekTime);
        }
    };
    /**
     * Previous drag position in ms, or -1 before the first drag event; onProgressChanging uses it
     * to pick the arrow.
     */
    private long lastProgressChangeTime = -1;
    /**
     * Shows the SIM warning again. Closing the warning with ivWarnClose reposts this runnable
     * 300000 ms (five minutes) later.
     */
    private Runnable warnRunnable = new Runnable() {
        @Override
        public void run() {
            findView(R.id.rlSimWarning).setVisibility(View.VISIBLE);
        }
    };
    /**
     * Speed menu: each choice updates the labels first, then sends the mode with the spinner
     * shown, and closes the menu.
     */
    private View.OnClickListener mSpeedOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv1X:
                    setCameraSpeedModeUI(1);
                    setCameraSpeedModeP2p(1, true);
                    break;

                case R.id.tv4X:
                    setCameraSpeedModeUI(4);
                    setCameraSpeedModeP2p(4, true);
                    break;
                case R.id.tv8X:
                    // 8x is ignored, with the menu left open, unless the device has the FAST_VIDEO
                    // ability.
                    if (!mDeviceInfo.isDeviceExAbilityCanUse(PlatformConst.Abilities.FAST_VIDEO)) {
                        return;
                    }
                    setCameraSpeedModeUI(8);
                    setCameraSpeedModeP2p(8, true);
                    break;
            }
            dismissMenu();
        }
    };
    /**
     * Light menu: a command is sent only when the choice differs from the known lightSwitch value,
     * and the popup closes in every case.
     */
    private View.OnClickListener mLightOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean shouldChange = false;
            switch (v.getId()) {
                case R.id.tvLightOpen:
                    if (lightSwitch != 1) {
                        presetLightSwitch = 1;
                        shouldChange = true;
                    }
                    break;
                case R.id.tvLightAuto:
                    if (lightSwitch != 2) {
                        presetLightSwitch = 2;
                        shouldChange = true;
                    }
                    break;
                case R.id.tvLightClose:
                    if (lightSwitch != 0) {
                        presetLightSwitch = 0;
                        shouldChange = true;
                    }
                    break;
            }
            if (shouldChange) {
                changeLightValue();
            }
            mLightPopWindow.dismiss();
        }
    };
    /**
     * Resolution menu. Each choice updates the UI value, then lets checkResolution decide on a
     * reduction, then sends the command, and finally stores the choice on the device record.
     */
    private View.OnClickListener mResolutionOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvAuto:
                    setCameraResolutionUI(0, true);
                    // checkResolution must run before setCameraResolutionP2P because it sets
                    // isReduceResolution, which the send reads.
                    checkResolution(isPeak, mP2pResolutionJson, true);
                    setCameraResolutionP2P(0, true);
                    // chooseResolution is saved so that innerStartCamera on China servers knows a
                    // choice was made; it then starts from the saved resolution field.
                    mDeviceInfo.chooseResolution = 0;
                    DevicesDbManager.getInstance().saveDevice(mDeviceInfo);
                    dismissMenu();
                    break;

                case R.id.tvHigh:
                    setCameraResolutionUI(1, true);
                    checkResolution(isPeak, mP2pResolutionJson, true);
                    setCameraResolutionP2P(1, true);
                    mDeviceInfo.chooseResolution = 1;
                    DevicesDbManager.getInstance().saveDevice(mDeviceInfo);
                    dismissMenu();
                    break;
                case R.id.tvNormal:
                    setCameraResolutionUI(2, true);
                    checkResolution(isPeak, mP2pResolutionJson, true);
                    setCameraResolutionP2P(2, true);
                    mDeviceInfo.chooseResolution = 2;
                    DevicesDbManager.getInstance().saveDevice(mDeviceInfo);
                    dismissMenu();
                    break;
            }
        }
    };
    /**
     * Push-to-talk on btnSpeak and btnSpeak2. Press starts speaking, and release or cancel stops
     * it; the touch is always consumed.
     */
    private View.OnTouchListener mSpeakTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, final MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    AntsLog.d("touch", "down");
                    // A shared device without speak permission only shows a throttled message.
                    if (mDeviceInfo.shareType != 0 && !mDeviceInfo.hasSpeakPermission()) {
                        if (ClickThrottle.isIntervalElapsed())
                            getHelper().showMessage(R.string.no_permission_todo);
                        return true;
                    }
                    try {
                        if (!mIsSpeaking) {
                            // Without the audio permission the press only requests it with code
                            // 108; speaking starts on a later press.
                            if (mPermissionUtil.hasPermissions(permissionArrayAudio)) {
                                startSpeaking();
                                if (messageFragment != null) {
                                    messageFragment.getListView().setEnabled(false);
                                }
                                StatisticHelper.reportWatchPageCallMode(CameraPlayerActivity.this, StatisticHelper.CallMode.TALKBACK);
                            } else {
                                mPermissionUtil.requestPermissions(CameraPlayerActivity.this, 108, null, permissionArrayAudio);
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
                            if (messageFragment != null) {
                                messageFragment.getListView().setEnabled(true);
                            }
                            stopSpeaking();
                            // startSpeaking switched listening off, so listening is resumed 500 ms
                            // after speaking stops.
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startListening();
                                }
                            }, 500);


                        }

                    } catch (Exception e) {
                        if (messageFragment != null) {
                            messageFragment.getListView().setEnabled(true);
                        }
                        AntsLog.d(TAG, "speak up error:" + e.toString());
                    }

                    break;
            }
            return true;
        }
    };


    /**
     * Start of the current loading spinner, or -1 when none is shown; checkConnectTimeout treats
     * more than 30 s as a connect timeout.
     */
    private long loadingStartMilliSeconds = -1;

    /**
     * Counts UI reconnects caused by connect timeouts; it goes back to 0 when the error is shown.
     */
    private int isUiAutoReconnected = 0;
    /**
     * Time of the latest video frame, or -1 while loading or hidden. checkConnectTimeout treats
     * more than 60 s without a frame as a stalled stream.
     */
    private long videoStartMilliSeconds = -1;
    /**
     * Counts UI reconnects caused by stalled video, the same way isUiAutoReconnected counts
     * connect timeouts.
     */
    private int isVideoUiAutoReconnected = 0;

    /**
     * Timer behind checkConnectTimeout; startTimer replaces it and stopTimer or onDestroy cancels
     * it.
     */
    private Timer mTimer;

    /**
     * Time and axis values of the last accelerometer sample that onSensorChanged evaluated.
     */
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

    /**
     * Frame whose timestamp last moved the timeline. Null forces the next frame to move it, and
     * receiveVideoInfoChanged sets it back to null.
     */
    private AVFrame mLastProgressAvFrame;
    private CameraProgressView mCameraProgressBar;
    private VerticalSeekBar scaleSeekBar;
    private PlayerMessageFragment messageFragment;
    /**
     * Latest video frame received. A non-null value lets onPause save a snapshot and lets
     * onDestroy count a successful connect.
     */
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
    private boolean showLiveLongTimeTip = true; //是否显示长时间预览提示
    /**
     * Pending long-viewing tip runnable; null means none is scheduled.
     */
    private Runnable mLiveLongTipRun;

    /**
     * Player inside the floating window, set by showSuspendWindow. receiveVideoFrameData and
     * loadLastSnap feed it while the window is showing.
     */
    private AntsVideoPlayer3 suspendVideoPlayer;
    /**
     * pageStartTime is set in onCreate for the connect-time report and the 5-second
     * cover-detection delay. startWatchTime stays -1 until video first arrives and then measures
     * watch time for onPause.
     */
    private long pageStartTime;
    private long startWatchTime;
    private LinearLayout llLowBatteryTip;
    private TextView tvTalking;
    /**
     * Screen-off receiver, registered when the floating window opens and unregistered in
     * onDestroy.
     */
    private ScreenOffReceiver screenBroadcastReceiver;
    private ImageView iv_rotate_player;
    /**
     * Peak periods and rates loaded by switchResolutionPick. For group-live devices it is never
     * loaded, and checkResolution returns before reading it for them.
     */
    private P2pResolutionConfig mP2pResolutionJson;

    /**
     * When the screen turns off while the floating window is showing, it stops listening and
     * dismisses the window.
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


    /**
     * All state changes go through here so each one is logged.
     */
    private void changeCurrentAntsCameraState(int state) {
        AntsLog.D("mCurrentAntsCameraState change to:" + state);
        mCurrentAntsCameraState = state;
    }

    /**
     * Sends presetLightSwitch with the loading dialog shown. On success lightSwitch takes the
     * value the device reports, not the requested one.
     */
    private void changeLightValue() {
        showLoading();
        mAntsCamera.getCommandHelper().setSwitchLight(presetLightSwitch, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp response) {
                dismissLoading();
                lightSwitch = response.switch_light;
                updateLightStatus();
                if (lightSwitch == 2) { //开启移动监测
                    enableMotionDetect();
                }
            }

            @Override
            public void onError(int errorCode) {
                dismissLoading();
            }
        });
    }

    /**
     * Called about once per second of video while recording. It updates the elapsed label and,
     * after 400 ms, toggles the red dot, which makes it blink.
     */
    private void changeRecordingTime() {
        long currentTimeMillis = System.currentTimeMillis();
        long timeMillis = currentTimeMillis - mStartRecordingTime; //当前时间戳减去开始录制时间戳
        // Example: with recording started at 12:00:00.000 and a frame handled at 12:00:05.300, the
        // label shows 5300 ms formatted as a time.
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
        mTvRecTime.setText(AppDateUtil.formatTimeUtc(timeMillis));
    }

    /**
     * Moves the recording clock and the timeline from one frame. Frame timestamps are in seconds
     * and are multiplied by 1000.
     */
    private void changeTimes(AVFrame avFrame) {
        long timeStamp = avFrame.getTimeStamp();
        AVFrame mLastAvFrame = mLastProgressAvFrame;
        long mTempProgressTime = timeStamp * 1000L;
        long duration = Math.abs(mTempProgressTime - mProgressChangedTime);
        // The recording clock advances only when video time has moved by 1 s or more since
        // mProgressChangedTime, and not during a drag or a seek.
        if (duration >= 1000) {
            if (!mIsViewDragging && !mIsVideoSeeking) {
                if (MP4Recorder.getInstance().isEncoding()) {
                    changeRecordingTime();
                }
                mProgressChangedTime = mTempProgressTime;
            }
        }
        if (!mIsViewDragging && !mIsVideoSeeking) {
            // The timeline moves only for the first frame or when video time has advanced 60 s
            // since the last timeline move. mProgressChangedTime is then reset to now, so the
            // 1-second check above restarts from wall-clock time.
            if (mLastAvFrame == null || avFrame.getTimeStamp() - mLastAvFrame.getTimeStamp() >= 60) {
                long currentTimeMillis = new Date().getTime();
                mProgressChangedTime = currentTimeMillis;
                if (currentTimeMillis - mTempProgressTime < 30 * 24 * 60 * 60 * 1000L) {
                    // 约束播放进度改变前后的时间差必须小于30天的毫秒数，否则视为异常数据
                    setHistorySeekProgress(mTempProgressTime);
                    // Only an accepted frame becomes the reference; after a rejected one the
                    // timeline shows now and the next frame is checked again.
                    mLastProgressAvFrame = avFrame;
                } else {
                    setHistorySeekProgress(currentTimeMillis);
                }
            }
        }
    }

    /**
     * Watchdog run every 5 s. Example for connect timeouts: the first three loads stuck for more
     * than 30 s report -1005, which reconnects, and the fourth reports -1000, which shows the
     * unreachable error and resets the counter.
     */
    private void checkConnectTimeout() {
        AntsLog.d("CameraPlayerActivity", "checkConnectTimeout, loadingStartMilliSeconds:" + loadingStartMilliSeconds + ", videoStartMilliSeconds:" + videoStartMilliSeconds);
        if (loadingStartMilliSeconds != -1 && System.currentTimeMillis() - loadingStartMilliSeconds > 30 * 1000) {
            // Connect timeouts report error -9999 and video-flow timeouts report -9998, both with
            // -1005. Past its limit the connect counter wraps to 0 and reports -1000, which shows
            // the error.
            if (isUiAutoReconnected <= 2) {
                // receiveErrorState does the work, so these reports also count against
                // errorTotalSend and are ignored while paused or in state 6 or 7.
                AntsLog.d("CameraPlayerActivity", "checkConnectTimeout UI auto reconnect after 30 seconds");
                isUiAutoReconnected++;
                receiveErrorState("ui_connect_timeout", -9999, -1005);
            } else {
                AntsLog.d("CameraPlayerActivity", "checkConnectTimeout UI show error after 30 seconds");
                isUiAutoReconnected = 0;
                receiveErrorState("ui_connect_timeout", -9999, -1000);
            }
        }
        // A stalled stream, with more than 60 s since the last frame, is reported the same way;
        // the video counter allows four reconnects (0 to 3) before it wraps.
        if (videoStartMilliSeconds != -1 && System.currentTimeMillis() - videoStartMilliSeconds > 60 * 1000) {
            if (isVideoUiAutoReconnected <= 3) {
                AntsLog.d("CameraPlayerActivity", "checkVideoFlowTimeout UI auto reconnect after 60 seconds");
                isVideoUiAutoReconnected++;
                receiveErrorState("ui_connect_timeout", -9998, -1005);
            } else {
                AntsLog.d("CameraPlayerActivity", "checkVideoFlowTimeout UI show error after 60 seconds");
                isVideoUiAutoReconnected = 0;
                receiveErrorState("ui_connect_timeout", -9998, -1005);
            }
        }
    }

    /**
     * Makes sure E911 info is loaded before jumpE911 runs; the query result is observed on the
     * main thread and tied to this screen's lifetime.
     */
    private void checkE911() {
        Log.e("==", "checkE911");
        if (E911Manager.instance.getE911Info() == null) {
            Log.e("==", "checkE911 ==");
            E911Manager.instance.queryE911Info().observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new BaseObserver<E911Info>() {
                @Override
                public void onNext(E911Info info) {
                    jumpE911();
                }

            });
        } else {
            jumpE911();
        }
    }

    /**
     * On mobile data, network tip type 1 is shown at start and remembered in mNetworkStateType, so
     * rotation shows it again.
     */
    private void checkNetWork() {
        if (getHelper().isMobileNetwork()) {
            mNetworkStateType = 1;
            showNetWork(1);
        }

    }

    /**
     * Only shared devices (shareType != 0) are checked. Reply code 41407 while resumed stops the
     * camera and shows a not-authorized dialog, whose negative button closes the screen.
     */
    private void checkPermission() {
        if (mDeviceInfo.shareType == 0) {
            return;
        }
        User user = UserManager.getInstance().getUser();
        CloudApiClient client = new CloudApiClient(user.getUserToken(), user.getUserTokenSecret());
        client.getSharePassword(user.getUserAccount(), mDeviceInfo.UID, new JsonResponseHandler() {
            @Override
            public void onResult(int code, String result) {

            }

            @Override
            public void onJsonResult(int code, JSONObject result) {
                int resultCode = result.optInt("code", -1);
                if (resultCode == 41407 && isResumed) {
                    innerStopCamera();
                    getHelper().showMessageDialog(R.string.devshare_not_authorized, new DialogButtonListener() {
                        @Override
                        public void onPositiveClick(SimpleDialogFragment fragment) {

                        }

                        @Override
                        public void onNegativeClick(SimpleDialogFragment fragment) {
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs on the UI thread. With a pincode set it opens the pincode screen for result 1001, and
     * onActivityResult closes this screen if that is not confirmed.
     */
    private void checkPincode() {
        doInUI(new Runnable() {
            @Override
            public void run() {
                if (mDeviceInfo.isSetPincode == 1) {
                    Intent intent = new Intent(CameraPlayerActivity.this, CameraPincodeSettingActivity.class);
                    intent.putExtra("uid", mDeviceInfo.UID);
                    intent.putExtra("pincodeType", "checkPincode");
                    startActivityForResult(intent, 1001);
                } else {
                    AntsLog.d("CameraPlayerActivity", "checkPinCode uid=" + uid);
                    // Without a pincode, any stored freeze counters for this uid are put back to
                    // their defaults: start time -1 and try count 1.
                    int retry_times = PreferenceHelper.getInstance().getInt("freeze_try_times" + uid, 1);
                    long time_start = PreferenceHelper.getInstance().getLong("freeze_time_start" + uid, -1L);
                    if (time_start >= 0 || retry_times > 1) {
                        PreferenceHelper.getInstance().putLong("freeze_time_start" + uid, -1L);
                        PreferenceHelper.getInstance().putInt("freeze_try_times" + uid, 1);
                    }
                }
            }
        });
    }
    /**
     * Decides whether to lower the resolution, for non-group-live devices only. isJump is the peak
     * flag, and change says whether to show the busy tip. Lowering is only considered when the
     * session mode is Relay or TCP.
     */
    private void checkResolution(boolean isJump, P2pResolutionConfig res_config, boolean change){
        if (!mDeviceInfo.isSupportGroupLive()) {
            AntsLog.d("CameraPlayerActivity", "p2pResolution isPeak=" + isJump + " mUIResolution=" + mUIResolution);

            isReduceResolution = false;
            Random random = new Random();
            // A draw from 0 to 99 compared with percentage rates from the config. Example: with
            // normalRate 30, a draw of 17 reduces and 45 does not.
            int val = random.nextInt(100);
            AntsLog.d("CameraPlayerActivity", "p2pResolution val=" + val + " mP2pResolutionJson.normalRate=" + res_config.normalRate);
            AntsCamera.SessionInfo info = mAntsCamera.getSessionInfo();
            AntsLog.d("CameraPlayerActivity", "p2pResolution sessionInfo.modeDes = " + info.modeDes);

            // An empty session mode is replaced by "Unknown", which never reduces. A known mode
            // marks the initial resolution as decided.
            if (TextUtils.isEmpty(info.modeDes)) {
                info.modeDes = "Unknown";
            } else {
                mIsInitResolution = true;
            }
            if ("Relay".equals(info.modeDes) || "TCP".equals(info.modeDes)) {
                if (isJump) {
                    // In peak time a choice other than high is always reduced, and high is reduced
                    // only when the draw is below peakRate.
                    if ((mUIResolution == 1 && val < res_config.peakRate)
                            || mUIResolution != 1) {
                        isReduceResolution = true;
                    } else {
                        isReduceResolution = false;
                    }
                } else {
                    if (val < res_config.normalRate) {
                        isReduceResolution = true;
                    }
                }
            }

            // When high was chosen but is being reduced, and the call asks for it, the busy tip
            // (type 5) tells the user.
            if (mUIResolution == 1 && isReduceResolution) {
                if (change) {
                    mNetworkStateType = 5;
                    showNetWork(5);
                }
            }
            AntsLog.d("CameraPlayerActivity", "p2pResolution isReduceResolution=" + isReduceResolution);
        }
    }

    /**
     * Closes the resolution, speed and light popups if they are showing; each one may still be
     * null before setupViews.
     */
    private void dismissMenu() {
        if (mResolutionPopWindow != null && mResolutionPopWindow.isShowing()) {
            mResolutionPopWindow.dismiss();
        }
        if (mSpeedPopWindow != null && mSpeedPopWindow.isShowing()) {
            mSpeedPopWindow.dismiss();
        }
        if (mLightPopWindow != null && mLightPopWindow.isShowing()) {
            mLightPopWindow.dismiss();
        }
    }

    /**
     * Closes both save-result popups; showSaveMsgPopup schedules this 2 s after showing one.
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
     * Hiding the spinner also sets both watchdog times to -1, so checkConnectTimeout stops
     * reporting until loading starts again.
     */
    private void dismissProgressBar() {
        AntsLog.d("CameraPlayerActivity", "dismissProgressBar");
        mCameraProgressBar.hide();
        loadingStartMilliSeconds = -1;
        videoStartMilliSeconds = -1;
    }

    private void dismissRecordingPrompt() {
        mTvIsRecordingPrompt.setVisibility(View.GONE);
    }

    /**
     * Orientation decides which layout is applied; onConfigurationChanged calls this first, before
     * it closes the menus.
     */
    private void doConfigChanged(Configuration configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setUpLandLandscapeLayout();
        } else {
            setupPortraitLayout();
        }
    }

    /**
     * Leaves playback: stops record play and asks for live. The buttons stay disabled until
     * receiveVideoInfoChanged enables them.
     */
    private void doGolive() {
        AntsLog.d("CameraPlayerActivity", "doGolive");
        dismissMenu();
        mCameraProgressBar.setText(CAMERA_BUFFING_STRING);
        showProgressBar();
        disableButtons();
        mRlRetry.setVisibility(View.GONE);
        networkMonitorLayout.setVisibility(View.GONE);
        if (mAntsCamera != null) {
            mAntsCamera.stopRecordPlay();
            mAntsCamera.goLive();
        }
        StatisticHelper.reportBackLive(this, mIsFullScreen);
    }

    /**
     * 统计播放帧率，最近8次的平均值偏低时提示网络差（每次播放只提示一次）
     */
    private void doNetworkCheck() {
        // Once the bad-network tip has been shown, sampling stops for the rest of the page.
        if (mNetworkBadStateHasShown) {
            mIsNetworkCheck = false;
            return;
        }
        // Samples are taken only while connected (state 3); any other state discards the window
        // and all samples.
        if (mCurrentAntsCameraState == 3) {
            if (mIsNetworkCheck) {
                float rate;
                // Rate is frames received over the spread of frame numbers. Example: 20 frames
                // while the frame number went from 100 to 150 gives 20/50 = 0.4. Losses make it
                // fall below 1, and it is capped at 1.
                if (mNetworkCheckStartAVFrame != null && mLastAVFrame != null
                        && mNetworkCheckStartAVFrame.getFrmNo() < mLastAVFrame.getFrmNo()) {
                    rate = (float) mNetworkCheckFrameCount
                            / (mLastAVFrame.getFrmNo() - mNetworkCheckStartAVFrame.getFrmNo());
                    if (rate > 1.0f) {
                        rate = 1.0f;
                    }
                } else {
                    rate = 0.0f;
                }
                AntsLog.d("CameraPlayerActivity", "network check rate:" + String.format("%.3f", rate));
                // Keeps a rolling window of 8 samples by dropping the oldest.
                if (mNetworkCheckFrameRates.size() >= 8) {
                    mNetworkCheckFrameRates.remove(0);
                }
                mNetworkCheckFrameRates.add(rate);
            }
            AntsLog.d("CameraPlayerActivity", "network check rate_rates:" + mNetworkCheckFrameRates.toString());
            if (mNetworkCheckFrameRates.size() >= 8) {
                // The lowest sample is dropped before averaging, so with 8 samples the average is
                // over 7.
                float averageFrameRate = getAverageFrameRate(mNetworkCheckFrameRates, true);
                AntsLog.d("CameraPlayerActivity", "network check rate_average:" + String.format("%.3f", averageFrameRate));
                if (averageFrameRate < 0.5f && !mNetworkBadStateHasShown) {
                    mNetworkStateType = 3;
                    showNetWork(3);
                    mNetworkBadStateHasShown = true;
                }
            }
            // Each call closes the current window and opens the next one at the latest frame.
            mIsNetworkCheck = true;
            mNetworkCheckFrameCount = 0;
            mNetworkCheckStartAVFrame = mLastAVFrame;
        } else {
            mIsNetworkCheck = false;
            mNetworkCheckFrameCount = 0;
            mNetworkCheckStartAVFrame = null;
            mNetworkCheckFrameRates.clear();
        }
    }

    /**
     * Shows the buffering spinner, then either returns to live or seeks. It returns true only when
     * it seeks into history.
     */
    private boolean doSeek(long position) {
        dismissMenu();
        mCameraProgressBar.setText(CAMERA_BUFFING_STRING);
        showProgressBar();
        disableButtons();
        mRlRetry.setVisibility(View.GONE);
        networkMonitorLayout.setVisibility(View.GONE);
        boolean isInRangeAllowDvr = false; //位于允许DVR的时间范围内

        // 距当前时间不足10秒时，执行GoLive
        if (position > (new Date().getTime() - 10000)) {
            // A target within 10 s of now is treated as live. Example: dragging to 8 s ago goes
            // live instead of seeking.
            AntsLog.d("CameraPlayerActivity", "go live");
            if (mAntsCamera != null) {
                mIsLive = true;
                mAntsCamera.stopRecordPlay();
                mAntsCamera.goLive();
            }
        } else {
            AntsLog.d("CameraPlayerActivity", "seek to:" + AppDateUtil.formatToNormalStyle(position));
            isInRangeAllowDvr = true;
            if (mAntsCamera != null) {
                mIsLive = false;
                // History seeks are converted to device time first, using isDeviceUtc.
                long convertTimeMillis = AppDateUtil.toRegionMillis(position, isDeviceUtc);
                mAntsCamera.seekTo(convertTimeMillis);
            }
        }
        return isInRangeAllowDvr;
    }

    /**
     * Executes a debounced seek unless the user is still dragging. After a live jump the timeline
     * is enabled at once unless recording; after a history seek it is enabled only 10 s later.
     */
    private void doSeekExec(final long position) {
        if (mIsViewDragging) {
            return;
        }
        boolean isInRangeAllowDvr = doSeek(position);
        if (!isInRangeAllowDvr) { //未进入历史回看
            if (!MP4Recorder.getInstance().isEncoding()) {
                setHistorySeekBarEnable(true);
            }
        } else {
            doInUI(new Runnable() {
                @Override
                public void run() {
                    // 摄像头未被关闭且未在录制时恢复进度条
                    if ((mAntsCamera == null || mAntsCamera.getCameraInfo().deviceInfo == null || mAntsCamera.getCameraInfo().deviceInfo.close_camera != 1)
                            && !MP4Recorder.getInstance().isEncoding()) {
                        // The timeline comes back only if the lens is not reported closed and no
                        // recording is running.
                        setHistorySeekBarEnable(true);
                    }
                }
            }, 10000L);

        }
    }

    /**
     * Asks the camera to upload its log; the outcome is not used.
     */
    private void doUploadDeviceLog() {
        mAntsCamera.getCommandHelper().setUploadLog(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp response) {

            }

            @Override
            public void onError(int errorCode) {

            }
        });
    }

    /**
     * Turns the alarm on through the camera, then sets video push on the server from the stored
     * alarm settings. Missing values default to flag "1", start 8, end 18 and frequency 2.
     */
    private void enableMotionDetect() {
        mAntsCamera.getCommandHelper().doOpenOrCloseAlarm(true, null);
        AlertSwitchInfo alertSwitchInfo = new AlertSwitchInfo();
        alertSwitchInfo.pushFlagVideo = "1";
        alertSwitchInfo.mFlag = PreferenceHelper.getInstance().getString(mDeviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_FLAG"), "1");
        alertSwitchInfo.mStart = PreferenceHelper.getInstance().getInt(mDeviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_START_TIME"), 8);
        alertSwitchInfo.mEnd = PreferenceHelper.getInstance().getInt(mDeviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_END_TIME"), 18);
        alertSwitchInfo.pushinterval = PreferenceHelper.getInstance().getInt(mDeviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_FREQUENCY"), 2);
        // The client is chosen by isH18OrM20Mi, and the same flag, negated, is passed to the call.
        HttpClientFactory.getClient(mDeviceInfo.isH18OrM20Mi()).setAlertSwitch(mDeviceInfo.DID, UserManager.getInstance().getUser().getUserAccount(), alertSwitchInfo, !mDeviceInfo.isH18OrM20Mi(), new ResultCallback<Void>() {

            @Override
            public void onResult(int result, Bundle bundle) {
                AntsLog.e("CameraPlayerActivity", "set push flag failed " + result);
            }

            @Override
            public void onResult(int result, Void aVoid) {
                // The local flags and preferences are written only after the server accepted the
                // change; a failure is only logged.
                mDeviceInfo.videoAlertFlag = "1".equals(alertSwitchInfo.pushFlagVideo);
                PreferenceHelper.getInstance().putString(mDeviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_FLAG"), alertSwitchInfo.mFlag);
                PreferenceHelper.getInstance().putString(mDeviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_VIDEO_FLAG"), alertSwitchInfo.pushFlagVideo);
                PreferenceHelper.getInstance().putInt(mDeviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_START_TIME"), alertSwitchInfo.mStart);
                PreferenceHelper.getInstance().putInt(mDeviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_END_TIME"), alertSwitchInfo.mEnd);
                PreferenceHelper.getInstance().putInt(mDeviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_FREQUENCY"), alertSwitchInfo.pushinterval);
            }
        });

    }

    /**
     * 判断并进入到全屏
     */
    private void enterFullScreen() {
        // Rotation is blocked while push-to-talk is held; quitFullScreen has the same guard.
        if (mIsSpeaking) {
            return;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Fetches SIM data for 4G devices, called with the device UID. It fills the usage bar and
     * text, the usage tip and the expiry state; any other result hides them.
     */
    private void get4GCardContent(final String iccid) {

        try {
            HttpClientFactory.getClient(false).reportEvent(UserManager.getInstance().getUser().getUserAccount(), iccid, new ResultCallback() {
                @Override
                public void onResult(int i, Object o) {
                    AntsLog.E("get4GCardContent success " + i);
                    // 20000 is the success code; the object is then a SimInfo.
                    if (i == 20000) {
                        SimInfo simInfo = (SimInfo) o;
                        flowRelative.setVisibility(View.VISIBLE);
                        // Used percentage with a zero-size guard. Example: 450 of 1000 gives 45,
                        // and a total of 0 gives 0.
                        flowProgress.setProgress((int) (simInfo.flowSize != 0 ? simInfo.usedFlowSize * 100 / simInfo.flowSize : 0));
                        flowText.setText(getFlow(simInfo.usedFlowSize) + "/" + getFlow(simInfo.flowSize));
                        flowMonitor.setVisibility(View.VISIBLE);
                        // With traffic alerts enabled, use above 90% of the plan shows the
                        // low-data tip.
                        if (PreferenceHelper.getInstance().getBoolean("TRAFFIC_ALERT") && simInfo.usedFlowSize > simInfo.flowSize * 0.9) {
                            llFlowTip.setVisibility(View.VISIBLE);
                            tvFlowTip.setText(String.format(getString(R.string.sim_flow_less_10), AppDateUtil.formatDate(System.currentTimeMillis()), mDeviceInfo.nickName));
                        }
                        long currentTime = System.currentTimeMillis() / 1000;
                        // endTime is in seconds, like currentTime. Past it the SIM shows expired;
                        // less than 36 h (129 600 s) before it shows the expiring tip.
                        if (currentTime > simInfo.endTime) {//过期了
                            simExpired.setVisibility(View.VISIBLE);
                        } else if ((simInfo.endTime - currentTime) < 36 * 60 * 60) {//不到36小时就到期
                            llFlowTip.setVisibility(View.VISIBLE);
                            tvFlowTip.setText(R.string.sim_expire_3_day);
                        }
                    } else {
                        if (flowRelative != null)
                            flowRelative.setVisibility(View.GONE);
                        if (flowMonitor != null)
                            flowMonitor.setVisibility(View.GONE);
                        if (simExpired != null)
                            simExpired.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onResult(int stateCode, Bundle data) {
                    // 50035 shows the SIM warning and hides the usage views.
                    if (stateCode == 50035) {
                        findView(R.id.rlSimWarning).setVisibility(View.VISIBLE);
                        if (flowRelative != null)
                            flowRelative.setVisibility(View.GONE);
                        if (flowMonitor != null)
                            flowMonitor.setVisibility(View.GONE);
                    } else {
                        if (flowRelative != null)
                            flowRelative.setVisibility(View.GONE);
                        if (flowMonitor != null)
                            flowMonitor.setVisibility(View.GONE);
                        if (simExpired != null)
                            simExpired.setVisibility(View.GONE);
                    }
                }
            });
        } catch (final Exception e) {
            AntsLog.E(e.toString());
        }
    }

    /**
     * Averages the samples, optionally without the smallest one. Example: 0.9, 0.4 and 0.8 with
     * skipping gives (2.1 - 0.4) / 2 = 0.85. A null or empty list returns 0.
     */
    private float getAverageFrameRate(LinkedList<Float> frameTimes, boolean skipFastest) {
        float sum = 0.0f;
        if (!(frameTimes == null || frameTimes.size() == 0)) {
            float min = frameTimes.get(0).floatValue();
            int size = frameTimes.size();
            for (Float value : frameTimes) {
                float floatValue = value;
                sum += floatValue;
                if (min > floatValue) {
                    min = floatValue;
                }
            }
            if (skipFastest) {
                sum -= min;
                size--;
            }
            sum /= (float) size;
        }
        return sum;
    }

    /**
     * Reads the firmware version once per camera session, since a cached version returns at once.
     * Success starts the chain getFirmwareBranch, then getNewestVersion.
     */
    private void getCameraFirmwareVersion() {
        if (!TextUtils.isEmpty(mAntsCamera.getCameraInfo().firmwareVersion)) {
            return;
        }
        mDeviceUpdateInfo.regionBranch = CameraUtil.getRegionBranch();
        CameraCommandHelper cameraCommandHelper = mAntsCamera.getCommandHelper();
        cameraCommandHelper.doGetCameraVersion(new CameraCommandHelper.OnCommandResponse() {
        public void onVersionReceived(String fireware) {
            AntsLog.d("firmware", fireware);
            mAntsCamera.getCameraInfo().firmwareVersion = fireware;
            mDeviceUpdateInfo.currentVersion = fireware;
            getFirmwareBranch();
        }

        @Override
        public void onError(int errorCode) {
        }

        @Override
        public void onResult(Object o) {
            onVersionReceived((String) o);
        }
    });
    }

    /**
     * CM devices fetch device info through DevicesManager and then enable resolution and update
     * the cloud icon; other devices query device info directly. Both paths end in
     * initDeviceStatus.
     */
    private void getDeviceAbility() {
        if (!mDeviceInfo.isDeviceCM()) {
            getDeviceInfo();
        } else {
            DevicesManager.getInstance().fetchDeviceInfoFromCamera(mAntsCamera, new DevicesManager.DeviceCallback() {
                @Override
                public void onSuccess(DeviceInfo deviceInfo) {
                    mRlResolutionLandscape.setEnabled(deviceInfo.isSupportResolution_switch());
                    mRlResolutionLandscape.setClickable(deviceInfo.isSupportResolution_switch());

                    mRlResolutionPortrait.setEnabled(deviceInfo.isSupportResolution_switch());
                    mRlResolutionPortrait.setClickable(deviceInfo.isSupportResolution_switch());

                    // The cloud icon only follows the fetched isShowCloud when firstLaunchFlag is
                    // set and the device supports cloud.
                    if (RuntimeFlags.firstLaunchFlag) {
                        if (mDeviceInfo.isSupportCloudDevice()) {
                            ivCameraCloud.setSelected(deviceInfo.isShowCloud);
                        }
                    }

                    getDeviceAbilityOk();
                    initDeviceStatus(mAntsCamera.getCameraInfo().deviceInfo);
                }

                @Override
                public void onFailure(int code, String desc) {
                    AntsLog.E("update device error " + desc);
                }
            });
        }
    }

    /**
     * Loads the last 720 hours (30 days) of events into the timeline. Results can arrive in parts,
     * and the refresh is rescheduled every 60 s.
     */
    private void getEvents() {
        mSeekBarEvents.clear();
        count = 0;
        Calendar temp = Calendar.getInstance();
        temp.setTime(new Date());
        temp.add(Calendar.HOUR, -720);

        long endTime = System.currentTimeMillis();
        long beginTime = temp.getTimeInMillis();
        mAntsCamera.getCommandHelper().getEvents(beginTime, endTime, new CameraCommandHelper.OnGetEventsCommandResponse() {
            @Override
            public void onEvents(List<EventInfo> eventInfos, int totalNumber) {
                AntsLog.d("CameraPlayerActivity", "getEvents onEvents, part:" + (eventInfos == null ? 0 : eventInfos.size()) + ", total:" + totalNumber);
                // Parts are appended and counted, and times are converted for the device's UTC
                // mode; length is in seconds. Example: an event of length 12 ends 12 000 ms after
                // it starts.
                for (EventInfo ei : eventInfos) {
                    count++;
                    CameraHistorySeekBar.Event e = new CameraHistorySeekBar.Event();
                    e.startTime = AppDateUtil.convertDeviceTime(ei.sTimeDay.getTimeInMillis(), isDeviceUtc);
                    e.endTime = e.startTime + ei.length * 1000;
                    mSeekBarEvents.add(e);
                }

                // The timeline is updated only when the received count reaches the reported total;
                // an error clears it.
                if (count == totalNumber) {
                    mHorizontalVideoSeekBar.setEvents(mSeekBarEvents);
                }
            }

            @Override
            public void onError(int errorCode) {
                AntsLog.d("CameraPlayerActivity", "getEvents onError");
                mHorizontalVideoSeekBar.setEvents(null);
            }
        });
        // Any pending refresh is removed first, so only one stays scheduled.
        mHandler.removeCallbacks(getEventRunnable);
        mHandler.postDelayed(getEventRunnable, 60000);
    }

    /**
     * Looks up the firmware branch, skipped in dogfood builds. Both callbacks continue to
     * getNewestVersion; on failure firmwareBranch keeps its earlier value.
     */
    private void getFirmwareBranch() {
        if (RegionConfig.dogfoodBuild) return;
        HttpClientFactory.getClient(mDeviceInfo.isM20Mi()).getDeviceSecret(mDeviceInfo.showDid, UserManager.getInstance().getUser().getUserAccount(), mDeviceUpdateInfo.currentVersion, new ResultCallback<String>() {
            @Override
            public void onResult(int stateCode, Bundle data) {
                // A failed branch lookup still checks for updates.
                getNewestVersion();
            }

            @Override
            public void onResult(int stateCode, String object) {
                mDeviceUpdateInfo.firmwareBranch = object;
                getNewestVersion();
            }
        });
    }

    /**
     * Checks the server for a newer firmware and decides whether to prompt. Only code 20000 is
     * handled; any other result leaves the flags unchanged.
     */
    private void getNewestVersion() {
        HttpClientFactory.getClient(mDeviceInfo.isM20Mi()).checkDeviceUpdate(mDeviceInfo.model, mDeviceInfo.showDid, mDeviceInfo.productId, mDeviceUpdateInfo.firmwareBranch, mDeviceUpdateInfo.regionBranch, mDeviceInfo.UID, mDeviceUpdateInfo.currentVersion, new ResultCallback<DeviceUpdateInfo>() {
            @Override
            public void onResult(int stateCode, DeviceUpdateInfo updateInfo) {
                if (stateCode == 20000) {
                    if (updateInfo != null) {
                        mDeviceUpdateInfo.hasNewVersion = updateInfo.hasNewVersion;
                        mDeviceUpdateInfo.forceUpdate = updateInfo.forceUpdate;
                        mDeviceUpdateInfo.newestVersion = updateInfo.newestVersion;
                        mDeviceUpdateInfo.description = updateInfo.description;
                        mDeviceUpdateInfo.md5 = updateInfo.md5;
                        mDeviceUpdateInfo.downloadUrl = updateInfo.downloadUrl;
                        mDeviceUpdateInfo.upgradeType = updateInfo.upgradeType;
                    }

                    // 此升级方式需要SD卡有容量和剩余空间
                    if (mDeviceUpdateInfo.upgradeType == 1) {
                        // When the SD card has no size or no free space, this upgrade type returns
                        // silently.
                        AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo = mAntsCamera.getCameraInfo().deviceInfo;
                        if (deviceInfo.total <= 0 || deviceInfo.free <= 0)
                            return;
                    }
                    AntsLog.d("CameraPlayerActivity", " nCurrentVersion " + mDeviceUpdateInfo.currentVersion);
                    // Cloud support depends on the current firmware version and the device.
                    mIsSupportCloud = FirmwareUtil.isFirmwareSupported(mDeviceUpdateInfo.currentVersion, mDeviceInfo);
                    // 判断最新版本
                    // 1. 有新版本，但是低于当前版本,则不显示更新提示
                    // 2. 有新版本，提示更新
                    // 3. 无新版本， 不提示更新
                    if (mDeviceUpdateInfo.hasNewVersion) {
                        // Versions are compared with the same version check used for the light
                        // status, not as plain strings.
                        if (CameraUtil.isVersionNewer(mDeviceUpdateInfo.currentVersion, mDeviceUpdateInfo.newestVersion)) {
                            // A server version older than the current one is ignored; NEED_UPDATE
                            // keeps its previous value.
                            AntsLog.E("current version is larger than server version, return");
                            return;
                        }
                        // A dot on the settings icon and the NEED_UPDATE flag mark that an update
                        // exists, whether or not a dialog is shown now.
                        ivMenuHalf.setImageResource(R.drawable.ic_setting_point);
                        getHelper().putBoolean("NEED_UPDATE" + mDeviceInfo.UID, true);
                        long currentTime = System.currentTimeMillis();
                        // Prompt interval in days: 1 on China servers, 7 elsewhere. A forced
                        // update or a first prompt (stored time 0) always prompts.
                        int mIntervalTime = RegionConfig.isChinaServer() ? 1 : 7;
                        long lastTime = getHelper().getLong("UPDATE_UPGRADE_PROMPT_TIME" + mDeviceInfo.UID, 0L);
                        boolean isFirmwareVersionUpdate = mDeviceUpdateInfo.forceUpdate || lastTime == 0L || (AppDateUtil.daysBetween(lastTime, currentTime) >= mIntervalTime);

                        if (mDeviceInfo.isShowCloud) {
                            //仅在云服务开始一天内提示一次
                            if (!mIsSupportCloud) {
                                // A cloud device on firmware without cloud support prompts once
                                // within 86 400 000 ms (one day) of cloudStartTime; the preference
                                // is then cleared so it does not repeat.
                                boolean isDeviceSupportCloud = getHelper().getBoolean("UPDATE_UPGRADE_DEVICE_NOT_SUPPORT_CLOUD" + mDeviceInfo.UID, true) && (System.currentTimeMillis() - mDeviceInfo.cloudStartTime) <= 86400000L;
                                if (isDeviceSupportCloud) {
                                    isFirmwareVersionUpdate = true;
                                    getHelper().putBoolean("UPDATE_UPGRADE_DEVICE_NOT_SUPPORT_CLOUD" + mDeviceInfo.UID, false);
                                }
                            }
                        }

                        if (isFirmwareVersionUpdate) {
                            // The prompt time is stored before the dialog, so the interval counts
                            // from when the prompt was shown.
                            getHelper().putLong("UPDATE_UPGRADE_PROMPT_TIME" + mDeviceInfo.UID, currentTime);
                            DialogButtonListener dialogButtonListener = new DialogButtonListener() {
                                @Override
                                public void onConfirm(SimpleDialogFragment dialog) {
                                    if (null != mAntsCamera && null != mAntsCamera.getCameraInfo().deviceInfo) {
                                        mDeviceUpdateInfo.silentUpgrade = mAntsCamera.getCameraInfo().deviceInfo.v2_silent_upgrade;
                                    }
                                    Intent intentUpdate = new Intent(CameraPlayerActivity.this, CameraUpgradeActivity.class);
                                    intentUpdate.putExtra("uid", mDeviceInfo.UID);
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("CAMERA_UPDATE_INFO_PARCELABLE", mDeviceUpdateInfo);
                                    intentUpdate.putExtra("bundle", bundle);
                                    CameraPlayerActivity.this.startActivity(intentUpdate);
                                    // For a forced update, confirming or cancelling both close
                                    // this screen.
                                    if (mDeviceUpdateInfo.forceUpdate) {
                                        CameraPlayerActivity.this.finish();
                                    }
                                }

                                @Override
                                public void onCancel(SimpleDialogFragment dialog) {
                                    if (mDeviceUpdateInfo.forceUpdate) {
                                        CameraPlayerActivity.this.finish();
                                    }
                                }
                            };
                            int updateDialogPrompt = R.string.camera_update;
                            if (mDeviceInfo.isShowCloud && !mIsSupportCloud) {
                                updateDialogPrompt = R.string.camera_update_not_support_cloud;
                            }
                            if (mDeviceUpdateInfo.forceUpdate) {
                                // A forced update stops the camera first and shows a dialog
                                // without a cancel button.
                                innerStopCamera();
                                getHelper().showDialog(null, getString(updateDialogPrompt), null, getString(R.string.camera_version_update), false, dialogButtonListener);
                            } else {
                                getHelper().showConfirmDialog(updateDialogPrompt, R.string.cancel, R.string.camera_version_update, dialogButtonListener);
                            }
                        }
                    } else {
                        getHelper().putBoolean("NEED_UPDATE" + mDeviceInfo.UID, false);
                    }
                }
            }

            @Override
            public void onResult(int stateCode, Bundle data) {

            }
        });
    }

    /**
     * Stores the rollback version into mDeviceUpdateInfo, which is passed on when the upgrade
     * screen opens.
     */
    private void getPreVersion() {
        AntsLog.i("CameraPlayerActivity", "getPreVersion IN:");
        CameraCommandHelper cameraCommandHelper = mAntsCamera.getCommandHelper();
        cameraCommandHelper.getPreVersion(new CameraCommandHelper.OnCommandResponse() {
            public void onPreVersion(String preVersion) {
                AntsLog.i("CameraPlayerActivity", "getPreVersion-onResult:" + preVersion);
                mDeviceUpdateInfo.preVersion = preVersion;
            }

            @Override
            public void onResult(Object object) {
                onPreVersion((String) object);
            }

            @Override
            public void onError(int errorCode) {
                AntsLog.i("CameraPlayerActivity", "getPreVersion-onError =" + errorCode);
            }
        });
    }

    /**
     * Opens the album on videos or photos; the save popups call it.
     */
    private void goToAlbum(boolean video) {
        Intent intent = new Intent(this, AlbumActivity.class);
        intent.putExtra("IS_VIDEO", video);
        startActivity(intent);
    }

    /**
     * Removes the first-run guide from the player area if it is there.
     */
    private void hideCameraGuide() {
        if (mRlPlayer != null && mGuideView != null) {
            mRlPlayer.removeView(mGuideView);
        }
    }

    private void hideDebugInfo() {
        llDebugOverlayInfo.setVisibility(View.GONE);
    }

    /**
     * XOR flips the hide-navigation flag (API 14 and up) and the immersive-sticky flag (API 18 and
     * up), so flags that are already set are cleared.
     */
    private void hideNavigationBar() {
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { //lower api
            uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {//if higher api
            uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Detaches the network tip from whatever parent holds it; the layout methods call this before
     * showNetWork re-adds it.
     */
    private void hideNetworkLayout() {
        if (networkLayout.getParent() != null) {
            ((ViewGroup) networkLayout.getParent()).removeView(networkLayout);
        }
    }

    /**
     * Hides the no-SD notice and enables the timeline again.
     */
    private void hideNoSDCardInfo() {
        mTvNoSDCardInfo.setVisibility(View.GONE);
        setHistorySeekBarEnable(true);
    }

    /**
     * Restarts the session 1 s later with the spinner shown. The flag drops calls that arrive
     * while a reconnect is pending, and processStartCameraError uses it to suppress error messages
     * meanwhile.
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

        if (disconnect) {
            mAntsCamera.disconnect();
        }
        AntsLog.d("CameraPlayerActivity", "innerReconnectCamera");
        // The flag is cleared just before innerStartCamera. With disconnect true the camera
        // connects again there.
        doInUI(new Runnable() {
            @Override
            public void run() {
                mIsReconnecting = false;
                innerStartCamera(disconnect);
            }
        }, 1000L);
    }

    /**
     * Creates the audio player and the camera session and starts connecting, then leaves the
     * camera in state 1. setupViews and the listener callbacks rely on mAntsCamera being set here.
     */
    private void innerInitCamera() {
        P2PDevice device = mDeviceInfo.toP2PDevice();
        mAudioPlayer = new AntsAudioPlayer(device.model);
        mAudioPlayer.startPlay();
        mAntsCamera = com.dorvania.yicamera.base.AntsCameraManagerProxy.openCamera(device);
        mAntsCamera.setAntsCameraListener(this);
        // For TNP-type cameras the earliest other open camera, by uid, is closed.
        if(mAntsCamera instanceof AntsCameraTnp){
            com.dorvania.yicamera.base.AntsCameraManagerProxy.closeEarliestCamera(mAntsCamera.getUID());
        }
        // This log line keeps only the first 10 characters of each id (see parseId); the next line
        // logs them in full.
        AntsLog.D(  "AntsCamera connect, uid:" + parseId(device.uid) + ", p2pid:" + parseId(device.p2pid) + ", type:" + device.getTypeDes());
        AntsLog.d("CameraPlayerActivity","AntsCamera connect, uid:" + device.uid + ", p2pid:" + device.p2pid + ", type:" + device.getTypeDes()
                + ", model:" + device.model
                + ", tnpSeverString:" + device.tnpServerString);
        mIsPlaying = true;
        mAntsCamera.connect();
        // Right after connect the session is reset and camera listening is turned off; listening
        // starts only through startListening.
        mAntsCamera.reset();
        mAntsCamera.setEnableListening(false);
        // A playback start opened from an alert passes its start time before playing.
        if (!mIsLive) {
            AntsLog.d("CameraPlayerActivity", "AntsCamera set seek time:" + mInitSeekTime);
            mAntsCamera.setStartPlayTime(mInitSeekTime);
        }
        AntsLog.D("innerInitCamera");
        changeCurrentAntsCameraState(1);
    }

    /**
     * First 10 characters of an id for logging; null or empty gives "".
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

    /**
     * Pauses the stream and ends any push-to-talk (state 4); onResume later calls
     * innerResumeCamera.
     */
    private void innerPauseCamera() {
        mAntsCamera.pausePlay();
        stopSpeaking();
        AntsLog.D("innerPauseCamera");
        changeCurrentAntsCameraState(4);
    }

    /**
     * Resumes a paused session. Type-2 cameras set the resolution type locally, 2 when reduced;
     * others send the resolution command with the spinner.
     */
    private void innerResumeCamera() {
        if (mIsPlaying) {
            mAntsCamera.connect();
            setCameraResolutionUI(mUIResolution, false);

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
            // Cached abilities are applied at once, and getDeviceAbility then refreshes them.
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

    /**
     * Starts playback (state 2): picks the initial resolution once, sends it, starts play,
     * refreshes abilities and device info and, for battery devices, starts battery polling.
     */
    private void innerStartCamera(boolean connect) {
        if (mIsPlaying) {
            if (connect) {
                mAntsCamera.connect();
            }
            // Order of choice: a stored choice on China servers (using the stored resolution
            // field), then default HD for devices that support it, then normal (2) for
            // non-group-live devices on a Relay or TCP session. Otherwise mUIResolution keeps its
            // value.
            if (!mIsInitResolution) {
                if (RegionConfig.isChinaServer() && mDeviceInfo.chooseResolution != -1) {
                    AntsLog.e("CameraPlayerActivity", " use choosed resolution " + mDeviceInfo.chooseResolution);
                    mUIResolution = mDeviceInfo.resolution;
                    mIsInitResolution = true;
                } else if(mDeviceInfo.isSupportDefaultHd()) {
                    AntsLog.e("CameraPlayerActivity","default hd");
                    mUIResolution = 1;
                    mIsInitResolution = true;
                } else {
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
            // While still connecting, the text shows the connect percentage, with worse wording
            // after repeated errors: retryCount 1, 2, and above 2.
            if (mAntsCamera.isConnected()) {
                mCameraProgressBar.setText(CAMERA_BUFFING_STRING);
            } else {
                if (retryCount == 1) {
                    CAMERA_INITING_STRING = getString(R.string.network_condition_is_average);

                }
                if (retryCount == 2) {
                    CAMERA_INITING_STRING = getString(R.string.poo_network_environment);

                }

                if (retryCount > 2) {
                    CAMERA_INITING_STRING = getString(R.string.poo_network_environment_1);
                }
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

    /**
     * Stops play and resets the session (state 5); onDestroy and the blocking dialogs use it.
     */
    private void innerStopCamera() {
        mAntsCamera.stopPlay();
        mAntsCamera.reset();
        AntsLog.D("innerStopCamera");
        changeCurrentAntsCameraState(5);
    }

    /**
     * Portrait save popup, built once and reused. Each call reloads the thumbnail and message and
     * rebinds both clicks to the album for this file type.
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
                .asBitmap()
                .load(photoUrl)
                .placeholder(R.drawable.img_camera_pic_def)
                .centerCrop()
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

    /**
     * Landscape save popup, built once; the thumbnail opens the album for this file type.
     */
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
                .asBitmap()
                .load(photoUrl)
                .placeholder(R.drawable.img_camera_pic_def)
                .into(photoView);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToAlbum(isVideoFile);
            }
        });
        return mHorizontalSavePhotoPopup;
    }

    /**
     * Popup shown while push-to-talk is held.
     */
    private PopupWindow initSpeakPopupWindow() {
        View contentView = View.inflate(this, R.layout.widget_speak_popup, null);
        PopupWindow popupWindow = new com.dorvania.yicamera.view.PulseIconPopup(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return popupWindow;
    }

    /**
     * Applies a device-info reply: talk mode, rollback support, UTC mode, firmware checks, SD
     * state, lens state, frame rate and light support. getDeviceInfo and the CM fetch path both
     * end here.
     */
    private void initDeviceStatus(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
        AntsLog.d("CameraPlayerActivity", "getDeviceInfo onResult!");

        // speak_mode 0 leaves the stored mode unchanged; 2 means talk mode and any other positive
        // value push-to-talk. A change is saved and the buttons updated.
        if (result.speak_mode>0){
            boolean isTalkMode = result.speak_mode == 2;
            if (mDeviceInfo.isTalkMode != isTalkMode){
                mDeviceInfo.isTalkMode = isTalkMode;
                showOrHideSpeakButton(mIsLive);
                DevicesDbManager.getInstance().saveDevice(mDeviceInfo);
            }
        }
        getDeviceInfoResult(result);
        // A device that supports rollback also has its previous version fetched.
        if (result.v2_extend_version_rollback>0) {
            getPreVersion();
            mDeviceUpdateInfo.isSupportRollback = true;
        }
        if (result.v2_extend_pgc_live > 0 && mDeviceInfo.shareType == 0) {
            isFireWareSupportPGC = true;
        } else {
            isFireWareSupportPGC = false;
        }
        // UTC time is trusted only when the hardware version is non-zero or the interface version
        // is 4 or more; the camera then gets the phone's offset in hours.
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
        // Only the owner's device checks firmware and updates.
        if (mDeviceInfo.shareType == 0) {
            getCameraFirmwareVersion();
        }
        AntsLog.d("CameraPlayerActivity", "getDeviceInfo deviceInfo.tfstat=" + (int) result.tfstat);
        //为5即无SD
        if (result.tfstat == 5) {
            mIsHaveSD = false;
            // Without an SD card, an open history panel is closed.
            if (isShowHistory) {
                showHistoryLayout(false);
            }
        } else {
            mIsHaveSD = true;
        }

        // A closed lens stops the stream and shows the closed background; an open one loads
        // events.
        if (result.close_camera == 1) {
            onCameraClosed();
        } else {
            onCameraOpen();
        }
        mDeviceInfo.frameRate = result.frame_rate;
        // Firmware newer than this version reports light support through a separate status.
        shouldUseLightStatus = CameraUtil.isVersionNewer(mDeviceInfo.firmwareVersion, "9.0.41.00_202103231000");
        if (shouldUseLightStatus) {
            // A status of -1 is not yet known and is queried; otherwise the cached status is used.
            if (mAntsCamera.getCameraInfo().whiteLightStatus == -1){
                mAntsCamera.getCommandHelper().getLightTimeStatus(new CameraCommandHelper.OnCommandResponse(){

                    @Override
                    public void onResult(Object result) {

                        applyLightStatus((Integer) result);
                    }

                    @Override
                    public void onError(int error) {

                    }

                    // Status 0 falls back to the device capability, 3 means no light switch, and
                    // any other value means support. result here is initDeviceStatus's parameter,
                    // so the light value comes from the device-info reply.
                    private void applyLightStatus(int status) {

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
                            lightSwitch = result.switch_light;
                            updateLightStatus();
                            judgeIsSmartWhiteLightRemindDialog();
                        }
                    }
                });
            } else {
                // Same mapping as applyLightStatus, using the cached status.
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



        // The SD-card state is reported once per camera uid.
        if(!getHelper().getBoolean("SDCARD_STATE_CHECKED_"+mAntsCamera.getUID(),false)){
            StatisticHelper.reportDeviceCount(this, result.tfstat, result.total);
            getHelper().putBoolean("SDCARD_STATE_CHECKED_"+mAntsCamera.getUID(),true);
        }
    }

    /**
     * Only the owner's device, with firmware that supports restart and the light-switch feature,
     * may show the restart hint.
     */
    private void judgeIsSmartWhiteLightRemindDialog() {
        AntsLog.d("\u4e3b\u5de5\u7a0b\u4e3b\u8bbe\u5907\u8fd8\u662f\u5206\u4eab\u8bbe\u5907:" + mDeviceInfo.shareType,
                "" + mDeviceInfo.isSupportDeviceRestart(mDeviceInfo.firmwareVersion));
        if (mDeviceInfo.isMyDevice()
                && mDeviceInfo.isSupportDeviceRestart(mDeviceInfo.firmwareVersion)
                && mDeviceInfo.isSupportFeature(DeviceFeature.lightSwitchSupport)) {
            smartWhiteLightRestartRemindDialog();
        }
    }

    /**
     * Sends E911 info for this uid with 2 as the last argument. The listener shows a one-button
     * success dialog or a two-button failure dialog and hides the loading dialog.
     */
    private void jumpE911() {
        E911Manager.instance.jumpE911Info(this, uid, new E911Manager.E911AlertListener() {
            @Override
            public void alertSuccess() {
                SimpleDialogFragment.newInstance()
                        .setMessage(getString(R.string.e911_send_success))
                        .setContentGravity(0).setRightButtonText(getString(R.string.ok))
                        .singleButton().cancelable(true).show(getSupportFragmentManager());
                dismissLoading();
            }

            @Override
            public void alertFail() {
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
     * Loads the progress and live/history texts; China servers use a different connecting text.
     */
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

    /**
     * Decodes the saved last snapshot off the main thread and shows it, in the floating player
     * when that window is open, otherwise in the main player.
     */
    private void loadLastSnap() {
          AsyncTask<Void, Bitmap, Bitmap> loadSnapTask = new AsyncTask<Void, Bitmap, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                File file = new File(mDeviceInfo.getLastDeviceSnapPath());
                try {
                    if (file.exists()) {
                        return BitmapUtil.decodeSampledFile(mDeviceInfo.getLastDeviceSnapPath());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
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

    /**
     * An open lens reloads timeline events.
     */
    private void onCameraOpen() {
        getEvents();
        mIsOpenCamera = true;
    }

    /**
     * A closed lens clears the events, disables the controls, pauses play, hides the spinner,
     * shows the closed background and stops event refreshes (state 7).
     */
    private void onCameraClosed() {
        mIsOpenCamera = false;
        mHorizontalVideoSeekBar.clearEvents();
        disableButtons();
        mAntsCamera.pausePlay();
        dismissProgressBar();
        setCameraBackground(true);
        mHandler.removeCallbacks(getEventRunnable);
        changeCurrentAntsCameraState(7);
    }

    /**
     * Maps a connect result to an action. -1007 closes the earliest other camera and reconnects,
     * -1005 and -1002 reconnect, and -1006, -1003, -1001, -1000 and -998 build a message with the
     * error code in parentheses. Any other code only runs the cleanup below.
     */
    private void processStartCameraError(int errorCode, int errorResultCode) {
        String errorMessage = "";
        switch (errorResultCode) {
            case -1007:
                AntsCameraManagerProxy.closeEarliestCamera(mAntsCamera.getUID());
                innerReconnectCamera(true);
                break;
            case -1006:
                errorMessage = getString(R.string.camera_connect_max) + "(" + errorCode + ")";
                break;
            case -1005:
                innerReconnectCamera(true);
                break;
            case -1003:
                errorMessage = getString(R.string.phone_network_unreachable) + "(" + errorCode + ")";
                break;
            case -1002:
                innerReconnectCamera(true);
                break;
            case -1001:
                errorMessage = getString(R.string.camera_is_offline) + "(" + errorCode + ")";
                break;
            case -1000:
                errorMessage = getString(R.string.phone_network_unreachable) + "(" + errorCode + ")";
                break;
            case -998:
                errorMessage = getString(R.string.phone_network_unreachable) + "(" + errorCode + ")";
                break;
            default:
                break;
        }
        // Every error ends recording (kept if long enough), push-to-talk, hands-free talk and
        // listening.
        if (MP4Recorder.getInstance().isEncoding()) {
            stopRecording(true);
        }
        stopSpeaking();
        stopTalking(true);

        // No message while a reconnect is pending; showErrorMessage sets state 6.
        if (!TextUtils.isEmpty(errorMessage) && !mIsReconnecting) {
            showErrorMessage(errorMessage);
        }

        // TNP 通道的摄像机
        if (mAntsCamera != null && mAntsCamera.getCameraType() == 2) {
            // -3001 initialises the TNP library again on an IO thread.
            if (errorCode == -3001) {
                Observable.just("")
                        .subscribeOn(Schedulers.io())
                        .subscribe(new BaseObserver<String>() {
                            @Override
                            public void onNext(String value) {
                                AppLog.error("CameraPlayerActivity", "init tnp lib");
                                DevicesManager.initTnp(true);
                                AppLog.error("CameraPlayerActivity", "init tnp lib finish");
                            }
                        });
            } else if (errorCode == -3007 || errorCode == -3023) {
                // -3007 and -3023 retry with the server and key strings stored for this uid, or
                // bind the TNP device again when either is missing.
                String sevString = PreferenceHelper.getInstance().getString("TNP_SEV_PREFIX_" + uid);
                String keyString = PreferenceHelper.getInstance().getString("TNP_KEY_PREFIX_" + uid);
                if (!TextUtils.isEmpty(sevString) && !TextUtils.isEmpty(keyString)) {
                    mAntsCamera.updateTnpConnectInfo(sevString, keyString);
                } else {
                    DevicesManager.getInstance().bindTnpDevice(uid, mAntsCamera, false, null);
                }
            }
        }
    }

    /**
     * Any ConnectionChangedEvent on the bus reconnects with a fresh connect; the subscription ends
     * with this screen.
     */
    private void registerRx() {
        RxBus.getInstance()
                .toObservable(ConnectionChangedEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(event -> {
                    AntsLog.E("receive connection changed event");
                    innerReconnectCamera(true);
                });
    }

    /**
     * Stops the battery and signal polling; only battery-powered devices run it.
     */
    private void removeGetCameraBatteryAndSignalTask() {
        if (mDeviceInfo.poweredByBattery()) {
            mHandler.removeCallbacks(getCameraBatteryAndSignalTask);
        }
    }

    // 重置动画
    private void resetAnim() {
        // Offset 0 returns the title, seek bar and side buttons to their resting place after
        // hideHViews moved them.
        showViewAttributeAnim(mHorizontalTitleBar, false, 0);
        showViewAttributeAnim(mSeekBarLayout, false, 0);
        showViewAttributeAnim(mHllButtonsWrap, true, 0);
    }

    /**
     * Handles a realtime-state reply for battery devices: plug icon, low-battery tip at 25% or
     * below, battery level, and the long-viewing tip that runs only on battery.
     */
    private void resolveData(AVIOCTRLDEFs.SMsAVIoctrlGetRealtimeStateResp data) {
        AntsLog.D("battery: " + data.battery_precent + "  charge: " + data.charger_plugin + " signal: " + data.signal_quality);
        if (!mDeviceInfo.poweredByBattery()) {
            AntsLog.D("not w10, return ");
            return;
        }
        isPower = data.charger_plugin == 1;
        mIvPlug.setVisibility(isPower ? View.VISIBLE : View.GONE);
        if (data.battery_precent <= 25) {
            showLowBatteryTip();
        }
        mIvBattery.getDrawable().setLevel(getBatteryLevel(data.battery_precent));
        if (isPower) {
            stopLiveLongTimeTipHandler();
        } else {
            // On battery the device is switched to push-to-talk, so showOrHideSpeakButton shows
            // the speak button instead of talk.
            mDeviceInfo.isTalkMode = false;
            startLiveLongTimeTipHandler();
        }
        showOrHideSpeakButton(mIsLive);
    }

    /**
     * Flips the local reverse flag and sends it; the reply is not used.
     */
    private void rotatePlayer() {
        isReverse = !isReverse;
        mAntsCamera.getCommandHelper().setReverse(isReverse,
                new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp obj) {

            }

            @Override
            public void onError(int errorResultCode) {

            }
        });
    }

    /**
     * Saves the current frame as the device's last snapshot when the SD card is usable. Writing
     * happens on a new thread after the snap callback.
     */
    private void saveLastSnapshot() {
        if (getHelper().isSDCardValid()) {
            File fileDir = new File(FileUtils2.getAppCacheDir(AntsApplication.getAntsApplication())
                    + AppUrls.snapshotDirPath);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            if (null != mVideoPlayer) {
                try {
                    AntsLog.d("CameraPlayerActivity", "saveLastSnapshot()");
                    mVideoPlayer.snap(new PhotoView.PhotoSnapCallback() {
                        @Override
                        public void onSnap(final Bitmap bitmap) {
                            AntsLog.d("CameraPlayerActivity", "start save bitmap !");
                            if (bitmap == null)
                                return;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    AntsLog.d("CameraPlayerActivity", "start save bitmap !");
                                    FileOutputStream fos = null;
                                    FileOutputStream fos2 = null;
                                    try {
                                        // The frame is scaled to 640x360 and saved as a
                                        // quality-100 JPEG; the original bitmap is recycled first.
                                        Bitmap bitmapToFile = BitmapUtil.scaleTo(bitmap, 640, 360);
                                        bitmap.recycle();
                                        File file = new File(mDeviceInfo.getLastDeviceSnapPath());
                                        fos = new FileOutputStream(file);
                                        bitmapToFile.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                        fos.flush();
                                        // 设置了密码时另存一张模糊的截图
                                        if (mDeviceInfo.isSetPincode == 1) {
                                            // A blurred copy, radius 40, is written beside it for
                                            // pincode devices.
                                            File file2 = new File(mDeviceInfo.getLastBlurDeviceSnapPath());
                                            fos2 = new FileOutputStream(file2);
                                            Bitmap bitmapToBlurFile = FileUtils2.blurBitmap(bitmapToFile, 40);
                                            bitmapToBlurFile.compress(Bitmap.CompressFormat.JPEG, 100, fos2);
                                            fos2.flush();
                                            bitmapToBlurFile.recycle();
                                        }
                                        bitmapToFile.recycle();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        try {
                                            if (fos != null) {
                                                fos.close();
                                            }
                                            if (fos2 != null) {
                                                fos2.close();
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // SnapshotSavedEvent is posted from finally, so listeners
                                        // hear it even when writing failed.
                                        RxBus.getInstance().post(new SnapshotSavedEvent());
                                    }
                                }
                            }).start();
                        }
                    });

                } catch (Error error) {
                    error.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds this page's megabytes to today's traffic for this user and device. Wi-Fi (count 1) and
     * mobile (count 0) are kept as separate records.
     */
    private void saveTraficInfo() {
        ScoreEntry scoreEntry = new ScoreEntry();
        scoreEntry.subtitle = UserManager.getInstance().getUser().getUserAccount();
        scoreEntry.url = mDeviceInfo.UID;
        scoreEntry.timestamp = AppDateUtil.getTodayStartMillis();

        if (getHelper().isWifiNetwork()) {
            scoreEntry.count = 1;
        } else {
            scoreEntry.count = 0;
        }

        // The title joins day start, account and network count, so each day and network type has
        // one key; the stored amount is read and the sum saved.
        scoreEntry.title = scoreEntry.timestamp + scoreEntry.subtitle + scoreEntry.count;
        double lastTraffic = TrafficManager.getInstance().getCurrentTraffic(scoreEntry);
        scoreEntry.score = mMB + lastTraffic;
        TrafficManager.getInstance().saveTraffic(scoreEntry);
    }

    /**
     * Asks the media scanner to index the file; videos are also added to the gallery through
     * AlbumUtil.
     */
    private void scanFile(Context context, String filePath, boolean isVideo) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        scanIntent.setData(uri);
        context.sendBroadcast(scanIntent);
        if (isVideo)
            AlbumUtil.getInstance().sendGalleryAddOperation(getApplicationContext(), filePath);
    }

    /***************************************** 摄像机画质相关方法 ******************************************/

    private void setCameraResolutionP2P(final int resolution, boolean showProgress) {
        // Sends a resolution command. Normal (2) replaces the choice when isReduceResolution is
        // set. The controls are always disabled, and stay so until receiveVideoInfoChanged enables
        // them.
        AntsLog.d("CameraPlayerActivity", "p2pResolution setCameraResolutionP2P, type:" + resolution + " isReduceResolution:" + isReduceResolution);
        int newResolution = resolution;
        if (isReduceResolution) {
            newResolution = 2;
        }
        if (null != mAntsCamera) {
            // showProgress also closes the menus and shows the buffering spinner.
            if (showProgress) {
                dismissMenu();

                mCameraProgressBar.setText(CAMERA_BUFFING_STRING);
                showProgressBar();
            }
            disableButtons();
            mRlRetry.setVisibility(View.GONE);
            networkMonitorLayout.setVisibility(View.GONE);

            boolean isSetTypeP2p = false;
            if (newResolution == 1 && mIsLive && mAntsCamera.getCameraInfo() != null
                    && mAntsCamera.getCameraInfo().deviceInfo != null
                    && mAntsCamera.getCameraInfo().deviceInfo.v1_encode_type == 1) {
                isSetTypeP2p = true;
            }

            mAntsCamera.getCommandHelper().setResolution(newResolution, new CameraCommandHelper.OnCommandResponse<Integer>() {
                @Override
                public void onResult(Integer statusCode) {

                }

                @Override
                public void onError(int errorResultCode) {

                }
            });
        }
    }

    /**
     * 设置摄像机清晰度UI以及UI上次记录值
     */
    private void setCameraResolutionUI(final int resolution, boolean isManual) {
        // Updates the labels and mUIResolution. Code 1 shows the "super" text and 2 the "high"
        // text.
        AntsLog.d("CameraPlayerActivity", "p2pResolution setCameraResolutionUI:" + resolution + ", isManual:" + isManual);
        switch (resolution) {
            case 0:
                mRlResolutionLandscape.setText(R.string.resolution_auto);
                mRlResolutionPortrait.setText(R.string.resolution_auto);
                break;
            case 1:
                mRlResolutionLandscape.setText(R.string.system_resolution_super);
                mRlResolutionPortrait.setText(R.string.system_resolution_super);
                break;
            case 2:
                mRlResolutionLandscape.setText(R.string.system_resolution_high);
                mRlResolutionPortrait.setText(R.string.system_resolution_high);
                break;
        }

        if (isManual) {
            // 统计画质切换
            StatisticHelper.reportQualityChange(this, mUIResolution, resolution);
        }

        // mUIResolution must change before the speed check below, because setCameraSpeedModeUI
        // reads it. Example: choosing 1 at 4x on an H265 device sets 1, then sets speed 1, which
        // no longer triggers a resolution change.
        mUIResolution = resolution;

        // H265 devices cannot combine the top resolution with fast play, so speed goes back to 1x
        // without a spinner.
        if (mDeviceInfo != null
                && mDeviceInfo.isSupportH265()
                && resolution == 1
                && mSpeedMode != 1) {
            setCameraSpeedModeUI(1);
            setCameraSpeedModeP2p(1, false);
        }

    }

    /**
     * Sends a play-speed mode, with the same control handling as setCameraResolutionP2P; the reply
     * is only logged.
     */
    private void setCameraSpeedModeP2p(final int mode, boolean showProgress) {
        AntsLog.d("CameraPlayerActivity", "p2pResolution setCameraResolutionP2P, type:" + mode + " isReduceResolution:" + isReduceResolution);
        if (null != mAntsCamera) {
            if (showProgress) {
                dismissMenu();

                mCameraProgressBar.setText(CAMERA_BUFFING_STRING);
                showProgressBar();
            }
            disableButtons();
            mRlRetry.setVisibility(View.GONE);
            networkMonitorLayout.setVisibility(View.GONE);

            mAntsCamera.getCommandHelper().setVideoPlayMode(mode,
                    new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlSetPlayModeResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlSetPlayModeResp obj) {
                    AntsLog.d("CameraPlayerActivity", " obj: speed " + obj.getSpeed());
                }

                @Override
                public void onError(int errorResultCode) {

                }
            });
        }
    }

    /**
     * 设置摄像机播放模式以及UI上次记录值
     */
    private void setCameraSpeedModeUI(final int mode) {
        // Updates the speed labels and mSpeedMode. Fast play with the top resolution drops the
        // resolution to 2.
        switch (mode) {
            case 1:
                mTvSpeedPortrait.setText(R.string.system_play_1X);
                mTvSpeedLandscape.setText(R.string.system_play_1X);
                break;
            case 4:
                mTvSpeedPortrait.setText(R.string.system_play_4X);
                mTvSpeedLandscape.setText(R.string.system_play_4X);
                break;
            case 8:
                mTvSpeedPortrait.setText(R.string.system_play_8X);
                mTvSpeedLandscape.setText(R.string.system_play_8X);
                break;
        }
        mSpeedMode = mode;

        // Example: choosing 4x while mUIResolution is 1 sets the UI to 2 and sends 2.
        // setCameraResolutionUI(2) then has nothing to undo, so the two methods do not loop.
        if (mUIResolution == 1
                && mSpeedMode != 1) {
            setCameraResolutionUI(2, false);
            setCameraResolutionP2P(2, false);
        }
    }
    /***************************************** 摄像机画质相关方法 end ******************************************/


    private void setHistorySeekProgress(long progress) {
        // The seek bar may still be null before setupViews.
        if (mHorizontalVideoSeekBar != null) {
            mHorizontalVideoSeekBar.setProgress(progress);
        }
    }

    /**
     * First-run guide, shown once in portrait. The guide leads to the settings tip and, on devices
     * with SD support, to the player tip, which opens the seek guide.
     */
    private void showCameraGuide() {
        if (mIsFullScreen) {
            return;
        }
        // The preference is cleared as soon as the guide is added, so it shows once even if it is
        // left midway.
        if (getHelper().getBoolean("SHOW_CMERA_TIPS", true)) {
            isShowSeekGuide = true;
            mGuideView = View.inflate(this, R.layout.camera_guide, null);
            final View playerTip = View.inflate(this, R.layout.camera_player_tip, null);
            final View settingTip = View.inflate(this, R.layout.camera_player_setting_tip, null);
            final RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.contentView);
            playerTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contentLayout.removeView(playerTip);
                    showSeekGuide();
                }
            });

            mGuideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contentLayout.removeView(mGuideView);
                    contentLayout.addView(settingTip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            });

            settingTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contentLayout.removeView(settingTip);
                    if (mDeviceInfo.isSupportSDCard()) {
                        showHistoryLayout(true);
                        contentLayout.addView(playerTip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                }
            });
            contentLayout.addView(mGuideView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getHelper().putBoolean("SHOW_CMERA_TIPS", false);
        }
    }

    /**
     * Builds the overlay with session mode, NAT types, losses, SD state, decoder, firmware and
     * decode timing.
     */
    private void showDebugInfo() {
        AntsCamera.SessionInfo netInfo = mAntsCamera.getSessionInfo();
        String debugInfo = "Mode:" + netInfo.modeDes + "\nRelayType:" + netInfo.relayType + "\nLocalNat:" + netInfo.localNatType + "\nRemoteNat:" + netInfo.remoteNatType
                + "\nCamera:" + netInfo.typeDes + ", libVersion:" + netInfo.version + ";";
        debugInfo += "\nInLoss:" + mDeviceInfo.inloss + ", OutLoss:" + mDeviceInfo.outloss;
        debugInfo += "\nMac:" + mDeviceInfo.mac;
        debugInfo += "\nTFCardStat:";
        if (mAntsCamera.getCameraInfo().deviceInfo != null) {
            debugInfo += mAntsCamera.getCameraInfo().deviceInfo.tfstat;
        }
        debugInfo += "\nModel:" + Build.MODEL + ", HardDecoder:" + mVideoPlayer.isHardDecodPlaying();
        debugInfo += "\nFirmware:" + mAntsCamera.getCameraInfo().firmwareVersion;
        debugInfo += "\nDecodeTime:" + decodeOneFrameMilliseconds + "mspf";
        debugInfo += "\nFrameRate:" + decodeFrameRate + "fps";
        tvDebugInfo.setText(debugInfo);
        AntsLog.d("CameraPlayerActivity", "DebugInfo:" + debugInfo);
        llDebugOverlayInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the user to fill in E911 info; OK opens the E911 page with mode 0 and no listener.
     */
    private void showE911Dialog() {
        getHelper().showConfirmDialog(R.string.e911_fill_info, R.string.cancel, R.string.ok, new DialogButtonListener() {
                    @Override
                    public void onNegativeClick(SimpleDialogFragment fragment) {
                    }

                    @Override
                    public void onPositiveClick(SimpleDialogFragment fragment) {
                        E911Manager.instance.jumpE911Info(CameraPlayerActivity.this, uid, null, 0);
                    }
                });
    }

    /**
     * Offers to switch the camera to encode type 2 and shows a toast with the outcome.
     */
    private void showH265SwitchTip() {
        getHelper().showConfirmDialog(R.string.camera_setting_video_decode_h265_switch_description,
                R.string.dialog_btn_text_known, R.string.dialog_btn_text_onekey_switch, new DialogButtonListener() {
                    @Override
                    public void onNegativeClick(SimpleDialogFragment fragment) {
                    }

                    @Override
                    public void onPositiveClick(SimpleDialogFragment fragment) {
                        mAntsCamera.getCommandHelper().setEncodeType((byte) 2, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                            @Override
                            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp response) {
                                getHelper().showToast(R.string.video_decode_type_switch_h265_success);
                            }

                            @Override
                            public void onError(int err) {
                                getHelper().showToast(R.string.video_decode_type_switch_h265_fail);
                            }
                        });
                    }
                });
    }

    /**
     * Toggles the light popup at the anchor's position. The light icon is hidden while it is open,
     * and the dismiss listener set in setupViews shows it again.
     */
    private void showLightPopupWindow(View anchor) {
        if (mLightPopWindow.isShowing()) {
            mLightPopWindow.dismiss();
        } else {
            updateLightStatus();
            ivLight.setVisibility(View.GONE);
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);

            mLightPopWindow.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int x = location[0];
            int y = location[1];
            mLightPopWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        }
    }

    /**
     * Shows a tip strip at the bottom of the player. Types: 1 mobile data, 2 gap while recording,
     * 3 low frame rate, 4 lens covered and 5 busy network; 0 shows nothing.
     */
    private void showNetWork(int errType) {
        if (errType == 0) {
            return;
        }
        dismissMenu();
        // The view is added only once; in landscape it gets 100 dp side margins and an 80 dp
        // bottom margin.
        if (networkLayout.getParent() == null) {
            RelativeLayout.LayoutParams noNetworkParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            noNetworkParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (mIsFullScreen) {
                noNetworkParams.setMargins(DensityUtil.dp2px(100.0F), 0, DensityUtil.dp2px(100.0F), DensityUtil.dp2px(80.0F));
            }
            mRlPlayer.addView(networkLayout, noNetworkParams);
        }
        // Tips disappear after 5 s, the cover tip after 10 s. Closing or timing out resets
        // mNetworkStateType so rotation does not bring it back.
        int delayTime = 5000;
        TextView textView = (TextView) networkLayout.findViewById(R.id.net_text);
        if (errType == 1) {
            textView.setText(R.string.camera_3g_network);
        } else if(errType == 2) {
            textView.setText(R.string.net_bad_tip);
        } else if(errType == 3) {
            textView.setText(R.string.camera_alarm_notify_bad_network);
        } else if(errType == 4) {
            delayTime = 10000;
            textView.setText(R.string.camera_cover_tips);
        } else if(errType == 5) {
            textView.setText(R.string.camera_network_busy_tips);
        }
        ((ImageView)networkLayout.findViewById(R.id.noNetworkDeleteImage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRlPlayer.removeView(networkLayout);
                mNetworkStateType = 0;
            }
        });
        doInUI(new Runnable() {
            @Override
            public void run() {
                if (networkLayout.getParent() != null) {
                    mRlPlayer.removeView(networkLayout);
                    mNetworkStateType = 0;
                }
            }
        }, delayTime);
    }

    /**
     * Argument is the live flag. Live shows talk or push-to-talk by isTalkMode and hides go-live;
     * playback shows only the go-live buttons.
     */
    private void showOrHideSpeakButton(boolean isSupportSpeak) {
        if (isSupportSpeak) {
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
     * Argument is the live flag, for fast-video devices only. Playback shows the speed labels and
     * pushes mSpeedMode if the camera reports another mode; live hides them and returns to 1x.
     */
    private void showOrHideSpeedPlay(boolean isSupportSpeedPlay) {
        if (mDeviceInfo.isSupportFast_video()) {
            if (!isSupportSpeedPlay) {
                mTvSpeedPortrait.setVisibility(View.VISIBLE);
                mTvSpeedLandscape.setVisibility(View.VISIBLE);
                mAntsCamera.getCommandHelper().getVideoPlayMode(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlGetPlayModeResp>() {
                    @Override
                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlGetPlayModeResp response) {
                        int mode = response.getSpeed();
                        if (mode != mSpeedMode) {
                            setCameraSpeedModeP2p(mSpeedMode, false);
                            setCameraSpeedModeUI(mSpeedMode);
                        }
                    }

                    @Override
                    public void onError(int err) {
                    }
                });
            } else {
                mTvSpeedPortrait.setVisibility(View.GONE);
                mTvSpeedLandscape.setVisibility(View.GONE);
                if (mSpeedMode != 1) {
                    setCameraSpeedModeUI(1);
                    setCameraSpeedModeP2p(1, false);
                }
            }
        }
    }

    /**
     * Shows the spinner and starts the 30-second connect watchdog; the video watchdog waits for
     * the next frame.
     */
    private void showProgressBar() {
        AntsLog.d("CameraPlayerActivity", "showProgressBar");
        mCameraProgressBar.showLoading();
        loadingStartMilliSeconds = System.currentTimeMillis();
        videoStartMilliSeconds = -1;
    }


    /**
     * Indexes the clip unless transcoding is on, then asks the album for a thumbnail. The popup
     * message carries the thumbnail or, when there is none, the file path.
     */
    private void showRecordEnd(final String filePath) {
        if (filePath != null) {
            if (!PlayerFragment.isOpenTranscoding()) {
                scanFile(CameraPlayerActivity.this, filePath, true);
            }
            AlbumUtil.getInstance().notifyVideoSuccessWithFlag(filePath, true, true, new AlbumUtil.SuccessCallback() {
                @Override
                public void onSuccess(String thumbnailPath) {
                    String objPath = TextUtils.isEmpty(thumbnailPath) ? filePath : thumbnailPath;
                    AntsLog.d("CameraPlayerActivity", "thumbnailPath=" + thumbnailPath);
                    if (isResumed) {
                        mHandler.sendMessage(mHandler.obtainMessage(10000, objPath));
                    }
                    AlbumUtil.getInstance().incrementVideoSize();
                }
            });
        }
    }

    /**
     * Toggles the resolution menu, hiding the current choice. whichOne 1 (the portrait button)
     * opens it above the anchor on a clear background, otherwise below it on a dark translucent
     * one.
     */
    private void showResolutionPopupWindow(View anchor, int whichOne) {
        if (mResolutionPopWindow.isShowing()) {
            mResolutionPopWindow.dismiss();
        } else {
            if (mUIResolution == 0) {
                mTvAutoVertical.setVisibility(View.GONE);
                mTvNormalVertical.setVisibility(View.VISIBLE);
                mTvHighVertical.setVisibility(View.VISIBLE);
            } else if (mUIResolution == 2) {
                mTvAutoVertical.setVisibility(View.VISIBLE);
                mTvNormalVertical.setVisibility(View.GONE);
                mTvHighVertical.setVisibility(View.VISIBLE);
            } else if (mUIResolution == 1) {
                mTvAutoVertical.setVisibility(View.VISIBLE);
                mTvNormalVertical.setVisibility(View.VISIBLE);
                mTvHighVertical.setVisibility(View.GONE);
            }
            // 4G devices at 4x or 8x also hide the top resolution.
            if (mDeviceInfo.isSupport4G() && (mSpeedMode == 4 || mSpeedMode == 8)) {
                mTvHighVertical.setVisibility(View.GONE);
            }
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            View view = mResolutionPopWindow.getContentView();
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int left = location[0];
            int top;
            if (whichOne == 1) {
                top = location[1] - view.getMeasuredHeight();
                mResolutionPopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            } else {
                top = location[1] + anchor.getHeight();
                mResolutionPopWindow.setBackgroundDrawable(new ColorDrawable(0xaa000000));
            }
            mResolutionPopWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, left, top);
        }
    }

    /**
     * msg is the saved file's path or thumbnail, shown in the popup. isShowPopup is true for
     * videos (message 10000) and false for photos (10001). Landscape anchors beside the record or
     * snapshot button, portrait above the seek bar, and both close after 2 s.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private void showSaveMsgPopup(final String msg, boolean isShowPopup) {
        int[] location = new int[2];
        if (mIsFullScreen) {
            mHorizontalSavePhotoPopup = initSavePhotoResultHorizontalPopupWindow(msg, isShowPopup);
            if (isShowPopup) {
                mBtnRecord2.getLocationOnScreen(location);
            } else {
                mBtnSnapShot2.getLocationOnScreen(location);
            }
            mHorizontalSavePhotoPopup.showAtLocation(mRlPlayer, Gravity.NO_GRAVITY, location[0] - DensityUtil.dp2px(110.0F), location[1] + mBtnRecord2.getHeight() / 2 - DensityUtil.dp2px(25.0F));
        } else {
            mSavePhotoPopup = initSavePhotoResultPopupWindow(msg, isShowPopup);
            mSeekBarLayout.getLocationOnScreen(location);
            mSavePhotoPopup.showAtLocation(mSeekBarLayout, Gravity.NO_GRAVITY, 0, location[1] - DensityUtil.dp2px(60.0F));
        }
        doInUI(new Runnable() {
            @Override
            public void run() {
                dismissPopupWindow();
            }
        }, 2000L);
    }

    /**
     * Toggles the speed menu, hiding the current speed; whichOne 1 (the portrait label) opens it
     * above the anchor, otherwise below.
     */
    private void showSpeedPopupWindow(View anchor, int whichOne) {
        if (mSpeedPopWindow.isShowing()) {
            mSpeedPopWindow.dismiss();
        } else {
            if (mSpeedMode == 1) {
                mTvSpeed1x.setVisibility(View.GONE);
                mTvSpeed4x.setVisibility(View.VISIBLE);
                mTvSpeed8x.setVisibility(View.VISIBLE);
            } else if (mSpeedMode == 4) {
                mTvSpeed4x.setVisibility(View.GONE);
                mTvSpeed1x.setVisibility(View.VISIBLE);
                mTvSpeed8x.setVisibility(View.VISIBLE);
            } else if (mSpeedMode == 8) {
                mTvSpeed8x.setVisibility(View.GONE);
                mTvSpeed4x.setVisibility(View.VISIBLE);
                mTvSpeed1x.setVisibility(View.VISIBLE);
            }
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            View view = mSpeedPopWindow.getContentView();
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int left = location[0];
            int top = whichOne == 1 ? location[1] - view.getMeasuredHeight() : location[1] + anchor.getHeight();
            mSpeedPopWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, left, top);
        }
    }

    /**
     * Opens the floating window, registers the screen-off receiver and sends the user home. The
     * floating player gets the same decode choice as the main player but no decode callbacks.
     */
    private void showSuspendWindow() {
        if (!FloatingCameraWindow.isShowing()) {
            startRegisterScreenBroadcast();
            FloatingCameraWindow.show(getApplicationContext(),uid);
            suspendVideoPlayer = FloatingCameraWindow.getFloatingPlayer();
            FloatingCameraWindow.getFloatingView().findViewById(R.id.imageCloseSuspend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopListening();
                    FloatingCameraWindow.dismiss(getApplicationContext());
                }
            });
            int mDeviceDecodeType = HdModelChecker.getInstance().checkModel();
            // Hardware decode defaults on only for models whose check returns 1; a stored
            // preference overrides it.
            boolean isHardwareDecodeEnable = PreferenceHelper.getInstance().getBoolean("isHardDecode", mDeviceDecodeType == 1);
            boolean isDecodeEnable = HdModelChecker.getInstance().matchesFlag(mDeviceDecodeType, isHardwareDecodeEnable);

            suspendVideoPlayer.init(this, isDecodeEnable, mDeviceInfo.model, null, null);
            suspendVideoPlayer.layOutPortrait(DensityUtil.dp2px(214.0F), DensityUtil.dp2px(121.0F));

            Intent home = new Intent();
            home.setAction(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
    }

    /**
     * Moves a view to an offset on X or Y over 500 ms with a decelerating curve.
     */
    private void showViewAttributeAnim(View view, boolean isX, float offset) {
        ViewPropertyAnimator propertyAnimator = view.animate().setStartDelay(0);
        if (isX) {
            propertyAnimator.translationX(offset);
        } else {
            propertyAnimator.translationY(offset);
        }
        propertyAnimator.setInterpolator(new DecelerateInterpolator(3f))
                .setDuration(500).start();
    }

    /**
     * Shows the restart hint at most once per calendar day, as the region formats dates, while the
     * hint preference is on and the hint is active. An open dialog is left alone.
     */
    private void smartWhiteLightRestartRemindDialog() {
        if (lightRestartHintDialogFragment != null && lightRestartHintDialogFragment.getDialog() != null && lightRestartHintDialogFragment.getDialog().isShowing()) {
            return;
        }
        boolean isChecked = PreferenceHelper.getInstance().getBoolean("PREF_KEY_LIGHT_RESTART_HINT", true);
        long lastChecked = PreferenceHelper.getInstance().getLong("PREF_KEY_LIGHT_RESTART_HINT_TIME", 0L);
        if (isChecked && LightRestartHintDialogFragment.isActiveStatus()) {
            if (!TextUtils.equals(AppDateUtil.formatDateByRegion(lastChecked), AppDateUtil.formatDateByRegion(System.currentTimeMillis()))) {
                lightRestartHintDialogFragment = LightRestartHintDialogFragment.Companion.newInstance(uid);
                lightRestartHintDialogFragment.show(this);
            }
        }
    }

    /**
     * Starts the 3-second battery and signal polling for battery-powered devices.
     */
    private void startGetCameraBatteryAndSignalTask() {
        if (mDeviceInfo.poweredByBattery()) {
            mHandler.post(getCameraBatteryAndSignalTask);
        }
    }


    /**
     * 开启听声音
     */
    private void startListening() {
        // Calling it twice has no effect. Audio focus is requested and the audio buffer cleared
        // before the camera stream starts, so no stale audio plays.
        if (mIsListening) {
            return;
        }
        AntsLog.d("CameraPlayerActivity", "start listening");
        mIsListening = true;
        getHelper().requestAudioFocus(this, true);
        if (mAudioPlayer != null) {
            mAudioPlayer.clearBuffer();
            mAudioPlayer.startPlay();
        }
        mAntsCamera.startListening();
        mBtnListen.setImageResource(R.drawable.ic_voice_on);
        mBtnListen2.setImageResource(R.drawable.ic_h_voice_on);
        mBtnListen3.setImageResource(R.drawable.ic_h_voice_on);
    }

    /**
     * Schedules the long-viewing tip 5 minutes ahead unless the user closed it or one is already
     * pending. Battery devices get the battery wording.
     */
    private void startLiveLongTimeTipHandler() {
        if (showLiveLongTimeTip && mLiveLongTipRun == null) {
            mLiveLongTipRun = new Runnable() {
                @Override
                public void run() {
                    llLiveLongTime.setVisibility(View.VISIBLE);
                    if (mDeviceInfo.poweredByBattery()) {
                        tvLiveLongTime.setText(getString(R.string.notification_battery_power_hint));
                    } else {
                        tvLiveLongTime.setText(getString(R.string.notification_w10_wastingPowerHint03));
                    }
                }
            };
            mHandler.postDelayed(mLiveLongTipRun, 5 * 60000);
        }
    }

    /**
     * Starts an MP4 recording in the user media folder.
     */
    private void startRecording() {
        if (MP4Recorder.getInstance().isEncoding()) {
            return;
        }
        // Camera audio is needed for the file, so it is started even when the user is not
        // listening.
        if (!mIsListening) {
            mAntsCamera.startListening();
        }
        // In auto mode, except on Y31 devices, the resolution is pinned to what is playing: a
        // width of 1280 or more gives 1, otherwise 2. stopRecording restores auto.
        if (mLastAVFrame != null && mUIResolution == 0) {
            if (!mDeviceInfo.isDeviceY31()) {
                setCameraResolutionP2P(mLastAVFrame.getVideoWidth() >= 1280 ? 1 : 2, false);
            }
        }
        String filePath = FileUtils2.newUserMediaFilePath(".mp4");
        MP4Recorder.getInstance().startRecord(filePath, mIsLive, mDeviceInfo.firmwareVersion, -1, mDeviceInfo);
        mStartRecordingTime = System.currentTimeMillis();
        setHistorySeekBarEnable(false);
        mTvRecTime.setText(AppDateUtil.formatTimeUtc(0L));
        mBtnRecord.setImageResource(R.drawable.ic_record_stop);
        mBtnRecord2.setImageResource(R.drawable.ic_h_record_stop);
        mRecLayout.setVisibility(View.VISIBLE);
        StatisticHelper.reportClickEvent(this, StatisticHelper.ClickEvent.RECORD);
        // 全屏且有查看权限时隐藏时间轴
        if (mIsFullScreen && mDeviceInfo.hasViewPermission()) {
            mSeekBarLayout.setVisibility(View.INVISIBLE);
        }
        // isEncoding is checked right after startRecord to detect a failed start.
        if (!MP4Recorder.getInstance().isEncoding()) {
            getHelper().showToast(R.string.camera_record_fail);
        }
    }

    /**
     * Registers for screen-off broadcasts, creating the receiver on first use.
     */
    private void startRegisterScreenBroadcast() {
        if (screenBroadcastReceiver == null) {
            screenBroadcastReceiver = new ScreenOffReceiver();
        }
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenBroadcastReceiver, screenFilter);
    }

    /**
     * Replaces any running timer with one that fires now and then every 5000 ms.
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
        }, 0, 5000l);
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }


    /**
     * Seek entry for other components. Returns 1 when a seek is queued, -2 when there is no SD
     * card or no device info, and -1 when not connected (state 3).
     */
    public int doSeekByMessage(long message) {
        if (mCurrentAntsCameraState == 3) {
            if (mAntsCamera.getCameraInfo().deviceInfo != null && mAntsCamera.getCameraInfo().deviceInfo.tfstat != 5) {
                mSeekTime = message;
                mIsVideoSeeking = true;
                mHandler.removeCallbacks(mSeekRunnable);
                mHandler.post(mSeekRunnable);
                return 1;
            } else {
                return -2;
            }
        }
        return -1;
    }

    /**
     * 禁用按钮
     */
    protected void disableButtons() {
        // layout1---------------
        mBtnListen.setEnabled(false);
        // Controls stay disabled until receiveVideoInfoChanged calls enableButtons.
        mBtnSnapShot.setEnabled(false);
        mBtnRecord.setEnabled(false);
        mBtnGoLive.setEnabled(false);
        mBtnSpeak.setEnabled(false);
        mBtnTalk.setEnabled(false);
        mBtnTalk2.setEnabled(false);
        mBtnFullScreen.setEnabled(false);
        ivE911.setEnabled(false);

        // layout2-------------
        mBtnListen2.setEnabled(false);
        mBtnListen3.setEnabled(false);
        mBtnSnapShot2.setEnabled(false);
        mBtnRecord2.setEnabled(false);
        mBtnGoLive2.setEnabled(false);
        mBtnSpeak2.setEnabled(false);

        // popupwindow--------------
        mRlResolutionLandscape.setEnabled(false);
        mRlResolutionPortrait.setEnabled(false);
        imageSuspend.setEnabled(false);
        ivLight.setVisibility(View.GONE);
        ivZoomOut.setEnabled(false);
        ivZoomIn.setEnabled(false);
        scaleSeekBar.setEnabled(false);
        // The timeline is disabled together with the buttons.
        setHistorySeekBarEnable(false);
    }

    /**
     * 启用按钮
     */
    protected void enableButtons() {
        // layout1---------------
        mBtnListen.setEnabled(true);
        mBtnSnapShot.setEnabled(true);
        mBtnRecord.setEnabled(true);
        mBtnGoLive.setEnabled(true);
        mBtnSpeak.setEnabled(true);
        mBtnTalk.setEnabled(true);
        mBtnTalk2.setEnabled(true);
        mBtnFullScreen.setEnabled(true);
        ivE911.setEnabled(true);

        // layout2-------------
        mBtnListen2.setEnabled(true);
        mBtnListen3.setEnabled(true);
        mBtnSnapShot2.setEnabled(true);
        mBtnRecord2.setEnabled(true);
        mBtnGoLive2.setEnabled(true);
        mBtnSpeak2.setEnabled(true);

        // popupwindow--------------
        mRlResolutionLandscape.setEnabled(true);
        mRlResolutionPortrait.setEnabled(true);
        imageSuspend.setEnabled(true);
        // The light icon appears only when the device reports light support, by the rule that fits
        // its firmware, and the light state is known.
        if (((mDeviceInfo.isSupportLightSwitch() && !shouldUseLightStatus) || (shouldUseLightStatus && isSupportLightSwitch)) && (lightSwitch != -1)) {
            ivLight.setVisibility(View.VISIBLE);
        }
        ivZoomOut.setEnabled(true);
        ivZoomIn.setEnabled(true);
        scaleSeekBar.setEnabled(true);
        // The zoom slider follows the player scale: progress = (scale - 1) * 33 + 1, so scale 2.0
        // gives 34. onProgressChanged applies the inverse.
        scaleSeekBar.setProgress((int) ((mVideoPlayer.getmScaleFactor() - 1.0F) * 33.0F + 1.0F));
        //录像时、对讲模式时禁用滑动条
        if (!MP4Recorder.getInstance().isEncoding() && !mIsTalking) {
            // The timeline is enabled only when not recording and not in hands-free talk.
            setHistorySeekBarEnable(true);
        } else {
            setHistorySeekBarEnable(false);
        }
    }

    /**
     * The camera audio stream keeps running while recording, because the file needs it; only
     * playback and the icons stop.
     */
    private void stopListening() {
        if (!mIsListening) {
            return;
        }
        AntsLog.d("CameraPlayerActivity", "stop listening");
        mIsListening = false;
        mAudioPlayer.clearBuffer();
        if (MP4Recorder.getInstance().isEncoding() == false) {
            mAntsCamera.stopListening();
        }
        mBtnListen.setImageResource(R.drawable.ic_voice_off);
        mBtnListen2.setImageResource(R.drawable.ic_h_voice_off);
        mBtnListen3.setImageResource(R.drawable.ic_h_voice_off);
    }

    /**
     * Stops recording. With success true a clip of at least 2000 ms is transcoded or added to the
     * album; shorter ones, and failures, are deleted with a message.
     */
    private void stopRecording(boolean success) {
        if (MP4Recorder.getInstance().isEncoding() == false) {
            return;
        }

        // Camera audio started only for the recording is stopped again.
        if (!mIsListening) {
            mAntsCamera.stopListening();
        }
        // Auto mode is restored after the resolution was pinned for recording.
        if (mUIResolution == 0 && !mDeviceInfo.isDeviceY31()) {
            setCameraResolutionP2P(0, false);
        }
        final String filename = MP4Recorder.getInstance().getFilename();
        MP4Recorder.getInstance().stopVideo();
        if (success) {
            boolean isSaveSuccess = System.currentTimeMillis() - mStartRecordingTime < 2000 ? false : true;
            if (isSaveSuccess) {
                if (filename != null && !filename.isEmpty()) {
                    boolean supportF720to1080 = mDeviceInfo.isSupportF720to1080();
                    if (mUIResolution == 1 && supportF720to1080) {
                        //打开转码功能
                        PlayerFragment.setOpenTranscoding(true);
                    } else {
                        //关闭转码功能
                        PlayerFragment.setOpenTranscoding(false);
                    }
                    // A transcoded clip reaches showRecordEnd 500 ms later; otherwise it does so
                    // when the album call returns.
                    if (PlayerFragment.isOpenTranscoding()) {
                        PlayerModuleManager.cameraInterface.setTranscodeMode(0, filename);
                        PlayerModuleManager.cameraInterface.transcode(filename);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showRecordEnd(filename);
                            }
                        },500);
                    } else {
                        AlbumUtil.getInstance().addVideoToAlbum(filename, new AlertCallback() {
                            @Override
                            public void onAlertSelected(String filePath) {
                                showRecordEnd(filePath);
                            }

                            @Override
                            public void onAlertChanged(String message, String filePath) {
                                AntsLog.d("CameraPlayerActivity", "onAddAlbumError message=" + message + ",filePath=" + filePath);
                            }
                        });
                    }

                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(10002, R.string.camera_record_fail));
                }
            } else {
                MP4Recorder.getInstance().deleteTrashFile(filename);
                getHelper().showMessage(R.string.camera_record_too_short);
            }
        } else {
            MP4Recorder.getInstance().deleteTrashFile(filename);
            getHelper().showMessage(R.string.camera_record_fail);
        }
        // UI is restored in every outcome. The full-screen seek bar comes back only with an SD
        // card, no talk, view permission and SD support.
        setHistorySeekBarEnable(true);
        mBtnRecord.setImageResource(R.drawable.ic_record_start);
        mBtnRecord2.setImageResource(R.drawable.ic_h_record_start);
        mRecLayout.setVisibility(View.INVISIBLE);
        if (mIsHaveSD && mIsFullScreen && !mIsTalking && mDeviceInfo.hasViewPermission() && mDeviceInfo.isSupportSDCard()) {
            mSeekBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calling it twice has no effect. It keeps the screen on, shows the speak popup over the
     * player and switches camera audio off while speaking.
     */
    private void startSpeaking() {
        if (mIsSpeaking) {
            return;
        }
        AntsLog.d("CameraPlayerActivity", "start speaking");
        mIsSpeaking = true;
        getHelper().keepScreenOn(this, true);
        if (mSpeakPopupWindow == null) {
            mSpeakPopupWindow = initSpeakPopupWindow();
        }
        // In full screen the popup is centred on the player; otherwise it is offset 50 dp left and
        // up from the player's centre.
        if (mIsFullScreen) {
            mSpeakPopupWindow.showAtLocation(mVideoPlayer, Gravity.CENTER, 0, 0);
        } else {
            int[] position = new int[2];
            mVideoPlayer.getLocationOnScreen(position);
            int x = mVideoPlayer.getWidth() / 2 - DensityUtil.dip2px(50.0F);
            int y = position[1] + mVideoPlayer.getHeight() / 2 - DensityUtil.dip2px(50.0F);
            mSpeakPopupWindow.showAtLocation(mVideoPlayer, Gravity.NO_GRAVITY, x, y);
        }
        if (mAntsCamera != null) {
            mAntsCamera.startSpeaking();
            stopListening();
        }

    }

    /**
     * Hides the popup and stops the camera speaking; listening is not restored here.
     */
    private void stopSpeaking() {
        if (!mIsSpeaking) {
            return;
        }
        AntsLog.d("CameraPlayerActivity", "stop speaking");
        mIsSpeaking = false;
        if (mSpeakPopupWindow != null) {
            mSpeakPopupWindow.dismiss();
        }
        if (mAntsCamera != null) {
            mAntsCamera.stopSpeaking();
        }
    }

    /**
     * Hands-free talk: listening starts first, even when already talking, then two-way mode starts
     * with the talk icons, label and timeline lock.
     */
    private void startTalking() {
        startListening();
        if (mIsTalking) {
            return;
        }
        mIsTalking = true;
        if (mAntsCamera != null) {
            mAntsCamera.startSpeaking(1);
        }
        mAudioPlayer.setTalkMode(1);
        mBtnTalk.setImageResource(R.drawable.ic_talk_on);
        mBtnTalk2.setImageResource(R.drawable.ic_h_talk_on);
        tvTalking.setVisibility(View.VISIBLE);
        setHistorySeekBarEnable(false);
        if (mIsFullScreen && mDeviceInfo.hasViewPermission()) {
            mSeekBarLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 取消监听对讲
     */
    private void stopTalking(boolean needStopListen) {
        // On image_index devices, and not during verification, the echo-cancel engine is closed on
        // every call.
        if (mDeviceInfo.isSupportImage_index() && !isMstarAecStartVerity) {
            mAudioPlayer.stopMstarAudioWrite();
            if (mAudioProcess != null) {
                mAudioProcess.close2();
            }
            mAudioProcess = null;
        }
        // needStopListen false keeps audio going, which onPause uses while the floating window
        // shows.
        if (needStopListen) {
            stopListening();
        }
        if (!mIsTalking) {
            return;
        }
        mIsTalking = false;
        if (mAntsCamera != null) {
            mAntsCamera.stopSpeaking();
        }
        mAudioPlayer.setTalkMode(0);
        mBtnTalk.setImageResource(R.drawable.ic_talk);
        mBtnTalk2.setImageResource(R.drawable.ic_h_talk);
        tvTalking.setVisibility(View.INVISIBLE);
        setHistorySeekBarEnable(!MP4Recorder.getInstance().isEncoding());
        if (mIsHaveSD && mIsFullScreen && !MP4Recorder.getInstance().isEncoding()
                && mDeviceInfo.hasViewPermission()) {
            mSeekBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Captures the displayed frame and saves a resized copy asynchronously, not added to the
     * album; onSaveImageCompleted handles the saved path.
     */
    private void startSnapshot() {
        try {
            mVideoPlayer.snap(new PhotoView.PhotoSnapCallback() {
                @Override
                public void onSnap(Bitmap bitmap) {
                    if (bitmap == null) {
                        return;
                    }
                    Boolean addToAlbum = false;
                    FileUtils2.SaveCallback callback = new FileUtils2.SaveCallback() {
                        @Override
                        public void onSaveCompleted(String path) {
                            onSaveImageCompleted(path);
                        }
                    };
                    boolean oldD800 = mDeviceInfo.isSupportF720to1080();
                    FileUtils2.saveBitmapAsyncResized(bitmap, addToAlbum, CameraPlayerActivity.this, oldD800, callback);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void stopLiveLongTimeTipHandler() {
        if (mLiveLongTipRun != null) {
            mHandler.removeCallbacks(mLiveLongTipRun);
            mLiveLongTipRun = null;
        }
    }

    private void unRegisterScreenBroadcast() {
        if (screenBroadcastReceiver != null) {
            unregisterReceiver(screenBroadcastReceiver);
            screenBroadcastReceiver = null;
        }
    }

    /**
     * Shows the light icon and colours the menu for lightSwitch 0 (off), 1 (on) and 2 (auto). A
     * known value alone is enough to show the icon.
     */
    private void updateLightStatus() {
        if ((!shouldUseLightStatus && mDeviceInfo.isSupportLightSwitch()) || (shouldUseLightStatus && isSupportLightSwitch) || (lightSwitch != -1)) {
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
     * 根据时间去切换分辨率
     */
    private void switchResolutionPick() {
        // Group-live devices are skipped, leaving isPeak and the config unset.
        if (mDeviceInfo.isSupportGroupLive()) {
            return;
        }
        mP2pResolutionJson = ConfigStore.loadP2pResolution();
        AntsLog.d("CameraPlayerActivity", "p2pResolution peakRate=" + mP2pResolutionJson.peakRate + " normalRate=" + mP2pResolutionJson.normalRate);
        Date date = new Date();
        // Start, end and now are all parsed from "HH:mm" on the same day, so they compare as
        // minutes of the day, with both ends included. Example: 19:30 lies inside 19:00 to 23:00.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        String currTime = df.format(date);
        isPeak = false;
        AntsLog.d("CameraPlayerActivity", "p2pResolution currTime=" + currTime + "  mP2pResolutionJson.peakPeriods.size()=" + mP2pResolutionJson.peakPeriods.size());
        for (int i = 0; i < mP2pResolutionJson.peakPeriods.size(); i++) {
            AntsLog.d("CameraPlayerActivity", "p2pResolution StartTime=" + mP2pResolutionJson.peakPeriods.get(i).getStartTime() + " EndTime=" + mP2pResolutionJson.peakPeriods.get(i).getEndTime());
            try {
                Date start = df.parse(mP2pResolutionJson.peakPeriods.get(i).getStartTime());
                Date end = df.parse(mP2pResolutionJson.peakPeriods.get(i).getEndTime());
                Date current = df.parse(currTime);
                AntsLog.d("CameraPlayerActivity", "current.getTime()=" + current.getTime() + " start.getTime()=" + start.getTime() + " end.getTime()=" + end.getTime());
                if (current.getTime() >= start.getTime() && current.getTime() <= end.getTime()) {
                    isPeak = true;
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hook for subclasses. It runs when cached or fetched abilities are ready.
     */
    public void getDeviceAbilityOk() {}

    /**
     * Maps a battery percentage to a drawable level. Example: 80 gives 4, 26 gives 2, 0 or less
     * gives 0, and values above 100 give 5.
     */
    public int getBatteryLevel(int batteryVol) {
        if (batteryVol > 100) {
            return 5;
        } else if (batteryVol > 75) {
            return 4;
        } else if (batteryVol > 50) {
            return 3;
        } else if (batteryVol > 25) {
            return 2;
        } else if (batteryVol > 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Maps dBm to level 0 to 4 through a 0 to 100 value. Example: -50 gives (85 - 50) * 100 / 75 =
     * 46, level 2; -10 and above give 100, level 4; -85 and below give 0.
     */
    public int getSignalLevel(int dbm) {
        int value = 0;
        if (dbm < -10) {
            value = dbm <= -85 ? 0 : ((Math.abs(-85) + dbm) * 100) / 75;
        } else {
            value = 100;
        }

        if (value > 75) {
            return 4;
        } else if (value > 50) {
            return 3;
        } else if (value > 25) {
            return 2;
        } else if (value > 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Divides by 1024 at most twice and adds K, M or G. Example: 3 145 728 gives "3G", 2048 gives
     * "2M" and 500 gives "500K"; integer division drops fractions.
     */
    public String getFlow(long size) {
        String[] arr = {"K", "M", "G"};
        int i = 0;
        while (size / 1024 > 0 && i < 2) {
            size = size / 1024;
            i++;
        }
        return String.valueOf(size) + arr[i];
    }


    /**
     * 获取设备的电池电量和信号强度
     */
    public void getCameraBatteryAndSignal() {
        // One realtime-state query; the poll repeats 3 s after either outcome until
        // removeGetCameraBatteryAndSignalTask removes it.
        mAntsCamera.getCommandHelper().getRealtimeState(new CameraCommandHelper.OnCommandResponse() {
            @Override
            public void onError(int errorCode) {
                mHandler.postDelayed(getCameraBatteryAndSignalTask, 3000);
            }

            @Override
            public void onResult(Object response) {
                resolveData((AVIOCTRLDEFs.SMsAVIoctrlGetRealtimeStateResp) response);
                mHandler.postDelayed(getCameraBatteryAndSignalTask, 3000);
            }
        });
    }

    /**
     * Direct device-info query; a reply goes to initDeviceStatus and an error is only logged.
     */
    protected void getDeviceInfo() {
        mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse() {
            @Override
            public void onError(int errorCode) {
                AntsLog.d("CameraPlayerActivity", "getDeviceInfo onError!");
            }

            @Override
            public void onResult(Object response) {
                AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp resp = (AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp) response;
                initDeviceStatus(resp);
                AntsLog.d("\u6253\u5370\u8bbe\u5907\u4fe1\u606f:", "" + (int) resp.hardware_version);
            }
        });
    }

    /**
     * Hook for subclasses, called from initDeviceStatus with every device-info reply.
     */
    protected void getDeviceInfoResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp resp) {}


    /**
     * Hook for subclasses, called with every message before mHandler's own switch.
     */
    protected void handlerMessage(Message msg) {}

    /**
     * Slides the landscape title up by its own height.
     */
    protected void hideHTitle() {
        showViewAttributeAnim(mHorizontalTitleBar, false, -mHorizontalTitleBar.getHeight());
    }

    /**
     * Slides the seek bar down by its height and the side buttons right by twice their width.
     */
    protected void hideHViewWithoutTitle() {
        showViewAttributeAnim(mSeekBarLayout, false, mSeekBarLayout.getHeight());
        showViewAttributeAnim(mHllButtonsWrap, true, mHllButtonsWrap.getWidth() * 2);
    }

    protected void hideHViews() {
        hideHTitle();
        hideHViewWithoutTitle();
    }

    protected void initMessageFragment(int deviceType) {
        // A baby camera's bottom panel is its baby controller: the baby, the room, the light and
        // speaker, lullabies and breathing, with the ways to the diary and report.
        if (mDeviceInfo.babyCamSupport()) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.message_content, BabyMusicFragment.Companion.getInstance(mDeviceInfo.UID))
                    .commitAllowingStateLoss();
            return;
        }
        // Other non-group-live devices get the message list, keyed by uid; the speak and seek code
        // uses it when it is present.
        if (!mDeviceInfo.isSupportGroupLive()) {
            messageFragment = new PlayerMessageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("uid", mDeviceInfo.UID);
            messageFragment.setArguments(bundle);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.message_content, messageFragment);
            transaction.commitAllowingStateLoss();

        }
    }


    /**
     * True in state 6, after showErrorMessage.
     */
    public boolean isCameraPlayerError() {
        return mCurrentAntsCameraState == 6;
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * 1001 is the pincode screen: success refreshes the camera password if it changed, anything
     * else closes this screen. 1002 brings an alert time for playback, and 2021 is the
     * overlay-permission settings page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                if (!mAntsCamera.isSamePasswrod(mDeviceInfo.viewPassword)) {
                    AntsLog.d("CameraPlayerActivity", "updatePassword:" + mDeviceInfo.viewPassword);
                    mAntsCamera.updatePassword(mDeviceInfo.viewPassword);
                }
            } else {
                finish();
            }
        } else if (requestCode == 1002) {
            // An alert time seeks there on SD devices; without SD only isFromAlertVideoPlay is
            // marked.
            if (data != null) {
                long alertTimeUTC = data.getLongExtra("alert_time", -1);
                if (alertTimeUTC != -1) {
                    long regionTime = AppDateUtil.toRegionMillis(alertTimeUTC, isDeviceUtc);
                    if (mIsHaveSD) {
                        mIsLive = false;
                        mAntsCamera.setStartPlayTime(regionTime);
                    } else {
                        isFromAlertVideoPlay = true;
                    }
                }
            }
        } else if (requestCode == 2021) {
            // With overlay permission granted, message 10010 opens the floating window.
            if (FloatWindowUtil.checkFloatWindowPermission(getApplicationContext())) {
                if (mHandler != null)
                    mHandler.sendEmptyMessage(10010);
            } else
                getHelper().showMessage(R.string.permission_suspend);
        }
    }

    /**
     * In full screen, back only leaves full screen. Otherwise it returns history playback to 1x
     * and posts PlayerExitEvent before closing.
     */
    @Override
    public void onBackPressed() {
        if (mIsFullScreen) {
            quitFullScreen();
        } else {
            if (!mIsLive && mSpeedMode != 1) {
                setCameraSpeedModeP2p(1, false);
            }
            RxBus.getInstance().post(new PlayerExitEvent());
            super.onBackPressed();
        }
    }


    /**
     * Routes clicks from all buttons this screen registers itself on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnQuitFullScreen:
                quitFullScreen();
                clickFullModeButton = true;
                break;
            case R.id.btnQuitHalf:
                onBackPressed();
                break;
            case R.id.btnFullScreen:
                enterFullScreen();
                clickFullModeButton = true;
                break;
            case R.id.btnSnapshot:
            case R.id.btnSnapshot2:
                // Snapshot and record only check storage permission and show a message if it is
                // missing.
                if (PermissionUtil.hasPermissions(this, permissionArrayStorage)) {
                    startSnapshot();
                    StatisticHelper.reportClickEvent(CameraPlayerActivity.this, StatisticHelper.ClickEvent.PRINT_SCREEN);
                } else {
                    getHelper().showMessage(R.string.permission_set_storage);
                }
                break;
            case R.id.btnRecord:
            case R.id.btnRecord2:
                if (PermissionUtil.hasPermissions(this, permissionArrayStorage)) {
                    if (MP4Recorder.getInstance().isEncoding()) {
                        stopRecording(true);
                    } else {
                        startRecording();
                    }
                } else {
                    getHelper().showMessage(R.string.permission_set_storage);
                }
                break;
            case R.id.btnListen:
            case R.id.btnListen2:
            case R.id.btnListen3:
                if (!mIsListening) {
                    startListening();
                } else {
                    stopListening();
                }
                break;
            case R.id.imageCloseSuspend:
                FloatingCameraWindow.dismiss(getApplicationContext());
                break;
            case R.id.imageSuspend:
                StatisticHelper.reportSuspendClick(this);
                // Without overlay permission, Android M and later opens the settings page for
                // result 2021; older versions only show a message.
                if (FloatWindowUtil.checkFloatWindowPermission(getApplicationContext())) {
                    showSuspendWindow();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, 2021);
                            getHelper().showMessage(R.string.permission_suspend_open);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            getHelper().showMessage(R.string.permission_suspend);
                        }
                    } else {
                        getHelper().showMessage(R.string.permission_suspend);
                    }
                }
                break;
            case R.id.btnTalk:
            case R.id.btnTalk2:
                // Hands-free talk. Devices with image_index must pass an echo-cancel check before
                // talking starts; others start at once.
                if (mPermissionUtil.hasPermissions(permissionArrayAudio)) {
                    StatisticHelper.reportWatchPageCallMode(this, StatisticHelper.CallMode.PHONE);
                    // A tap during the check only shows a message.
                    if (isMstarAecStartVerity) {//正在验证mstar
                        getHelper().showMessage(R.string.talk_mode_phone_mstar_aec_veriting);
                        break;
                    }
                    if (!mIsTalking) {
                        // The check also needs audio player and camera, and the camera must have
                        // stopped speaking; otherwise this tap does nothing on these devices.
                        if (mDeviceInfo.isSupportImage_index()
                                && mAudioPlayer != null && mAntsCamera != null && isCameraSpeakingEnd) {//验证回音消除
                            mAudioProcess = new AudioEngine();
                            mAudioProcess.initEngine(8000, 1, 0, 2000, 15);
                            mAudioProcess.start3();

                            mAudioPlayer.setAudioProcess(mAudioProcess);
                            ((AntsCameraTnp) mAntsCamera).setAudioProcess(mAudioProcess);

                            isMstarAecStartVerity = true;
                            mAntsCamera.getCommandHelper().doVerityMstarAec(mAudioProcess, new CameraCommandHelper.OnCommandResponse<Integer>() {
                                @Override
                                public void onResult(Integer result) {
                                    startTalking();
                                    isMstarAecStartVerity = false;
                                    mAudioPlayer.startMstarAudioWrite(new AntsAudioPlayer.OnCommandResponse<Integer>() {
                                        @Override
                                        public void onResult(Integer result) {

                                        }

                                        @Override
                                        public void onError(int error) {
                                            isMstarAecStartVerity = false;
                                        }
                                    });
                                    conversationStartTime = System.currentTimeMillis();
                                }

                                @Override
                                public void onError(int error) {
                                    isMstarAecStartVerity = false;//结束验证
                                    getHelper().showMessage(R.string.talk_mode_phone_mstar_aec_verity_fail);//验证失败
                                }
                            });
                        }
                        if (!mDeviceInfo.isSupportImage_index()) {
                            startTalking();
                            conversationStartTime = System.currentTimeMillis();
                        }
                    } else {
                        // Turning talk off also stops listening and reports the talk duration.
                        stopTalking(true);
                        conversationEndTime = System.currentTimeMillis();
                        StatisticHelper.reportHandFreeModeTime(this, conversationEndTime - conversationStartTime);
                    }
                } else {
                    mPermissionUtil.requestPermissions(this, 108, null, permissionArrayAudio);
                }
                break;

            case R.id.btnGoLive2:
            case R.id.btnGoLive:
                // Going live and opening the resolution, speed, settings or cloud pages are
                // refused while recording, which shows the recording prompt instead.
                if (!MP4Recorder.getInstance().isEncoding()) {
                    doGolive();
                    break;
                } else {
                    showIsRecordingPrompt();
                    break;
                }
            case R.id.ivLight:
                showLightPopupWindow(v);
                break;
            case R.id.tvNoSDCardInfo:
                hideNoSDCardInfo();
                break;
            // Hides the SIM warning for five minutes (300000 ms), after which warnRunnable shows
            // it again.
            case R.id.ivWarnClose:
                findView(R.id.rlSimWarning).setVisibility(View.GONE);
                getHandler().removeCallbacks(warnRunnable);
                getHandler().postDelayed(warnRunnable, 300000);
                break;
            case R.id.ivCameraSetting:
                // Shared devices (shareType 1) open the shared settings; others open full settings
                // without pincode or reconnect. The current intent is reused, so its extras pass
                // along.
                if (!MP4Recorder.getInstance().isEncoding()) {
                    Intent intent = getIntent();
                    if (mDeviceInfo.shareType == 1) {
                        intent.setClass(this, CameraSharedSettingActivity.class);
                    } else {
                        intent.setClass(this, CameraSettingActivity.class);
                        intent.putExtra("is_need_pin_code", false);
                        intent.putExtra("NeedConnect", false);
                    }
                    startActivity(intent);
                    dismissMenu();
                    break;
                } else {
                    showIsRecordingPrompt();
                    break;
                }
            case R.id.ivCloseLiveTimeTip:
                llLiveLongTime.setVisibility(View.GONE);
                stopLiveLongTimeTipHandler();
                showLiveLongTimeTip = false;
                break;
            // Each tap moves the zoom slider by 5; onProgressChanged clamps the value and applies
            // the zoom.
            case R.id.ivZoomOut:
                AntsLog.e("CameraPlayerActivity", "zoom out click");
                scaleSeekBar.setProgress(scaleSeekBar.getProgress() + 5);
                break;
            case R.id.ivZoomIn:
                AntsLog.e("CameraPlayerActivity", "zoom in click");
                scaleSeekBar.setProgress(scaleSeekBar.getProgress() - 5);
                break;
            case R.id.ivE911:
                ivE911.setImageResource(R.drawable.icon_play_e911_no_new);
                checkE911();
                break;
            case R.id.rlResolutionPortrait:
            case R.id.rlResolutionLandscape:
                if (!MP4Recorder.getInstance().isEncoding()) {
                    showResolutionPopupWindow(v, v == mRlResolutionPortrait ? 1 : 0);
                } else {
                    showIsRecordingPrompt();
                }
                break;
            case R.id.rlSpeedPortrait:
            case R.id.rlSpeedLandscape:
                if (!MP4Recorder.getInstance().isEncoding()) {
                    showSpeedPopupWindow(v, v == mTvSpeedPortrait ? 1 : 0);
                } else {
                    showIsRecordingPrompt();
                }
                break;
            case R.id.tvIsRecordingPrompt:
                dismissRecordingPrompt();
                break;
            case R.id.networkMonitorText:
                retryCount = 0;
                networkMonitorLayout.setVisibility(View.GONE);
                Intent intent = getIntent();
                intent.setClass(this, CameraNetworkMonitoringActivity.class);
                startActivity(intent);
                break;
            case R.id.ivCameraCloud:
                if (!MP4Recorder.getInstance().isEncoding()) {
                    CloudManager cloudManager = CloudManager.getInstance();
                    DeviceCloudInfo deviceCloudInfo = cloudManager.getDeviceCloudInfo(mDeviceInfo.UID);
                    // The first part reduces to "not the user's device and no view permission".
                    // Those devices, devices without cached cloud info, and plans out of service
                    // with no video open the cloud page; otherwise a CloudPlan is posted on the
                    // bus.
                    if ((!mDeviceInfo.isMyDevice() && (mDeviceInfo.isMyDevice() || !mDeviceInfo.hasViewPermission())) || deviceCloudInfo == null || (!deviceCloudInfo.isInService() && !deviceCloudInfo.hasVideo())) {
                        ARouter.getInstance().build("/cloud/my", ParamsConst.INSTANCE.getNEUTRAL())
                                .withString("uid", uid)
                                .navigation();
                    } else {
                        RxBus.getInstance().post(new CloudPlan(mDeviceInfo.nickName, uid, -1L, false));
                    }
                } else {
                    showIsRecordingPrompt();
                }
                break;
            case R.id.ivConnectRetry://连接失败重试
                innerReconnectCamera(true);
                break;
            default:
                break;
        }
    }


    /**
     * Applies the layout for the new orientation and closes the resolution and light popups. The
     * report says whether a button caused the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        doConfigChanged(newConfig);
        if (mResolutionPopWindow != null && mResolutionPopWindow.isShowing()) {
            mResolutionPopWindow.dismiss();
        }
        if (mLightPopWindow != null && mLightPopWindow.isShowing()) {
            mLightPopWindow.dismiss();
        }
        StatisticHelper.reportCameraViewConfigChanged(this, clickFullModeButton);
        clickFullModeButton = false;
    }

    /**
     * Builds the screen in a fixed order: device lookup, alert time, camera session, views, then
     * the pincode, sharing and fragment checks and the recorder listener. The camera must open
     * before setupViews, which reads the camera type.
     */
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

        mDeviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
        // Unknown uid: mDeviceInfo gets an empty object so it is not null, and the screen closes.
        if (mDeviceInfo == null) {
            mDeviceInfo = new DeviceInfo();
            finish();
            return;
        }
        mUIResolution = mDeviceInfo.resolution;
        isDeviceUtc = mDeviceInfo.isUtc;
        // An alert time, converted with the stored UTC flag, starts in playback at that time
        // instead of live.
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
        // Pinch zoom keeps the zoom slider in step. Example: scale 2.5 gives (1.5 * 33) + 1 = 50.
        mVideoPlayer.setOnScaleChangeListener(new AntsVideoPlayer3.OnScaleChangeListener() {
            @Override public void onScaleChanged(float curScaleFactor) {
                int curProgress = (int) ((curScaleFactor - 1f) * 33f + 1);
                AntsLog.e("CameraPlayerActivity", " gesture scaled " + curScaleFactor + " progress = " + curProgress);
                scaleSeekBar.setProgress(curProgress);
            }
        });
        innerInitCamera();
        // The SD state is known here only if device info is already cached.
        if (mAntsCamera.getCameraInfo().deviceInfo != null) {
            if (mAntsCamera.getCameraInfo().deviceInfo.tfstat == 5) {
                mIsHaveSD = false;
            } else {
                mIsHaveSD = true;
            }
        }
        setupViews();
        checkNetWork();
        // Callers that have already checked the pincode pass false.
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
        // See sendUMengEventRunnable; a connection outcome reported before 15 s sets isEventSend,
        // and the runnable then does nothing.
        mHandler.postDelayed(sendUMengEventRunnable, 15000);
        needTransparent = false;

        // Shared devices record a visit for the invitee.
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
        // Recorder callbacks. UI work is routed through runOnUiThread and mHandler.
        MP4Recorder.getInstance().setRecordListener(new MP4Recorder.RecordListener() {
            @Override
            public void onInfo(int what, final String filePath) {
                // Clips shorter than 2 s are deleted, as in stopRecording.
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
                // Errors are ignored while the screen is not in the foreground; otherwise the UI
                // is restored like the end of stopRecording.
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
                        if (mUIResolution == 0 && !mDeviceInfo.isDeviceY31()) {
                            setCameraResolutionP2P(0, false);
                        }
                        setHistorySeekBarEnable(true);
                        mBtnRecord.setImageResource(R.drawable.ic_record_start);
                        mBtnRecord2.setImageResource(R.drawable.ic_h_record_start);
                        mRecLayout.setVisibility(View.INVISIBLE);
                        if (mIsHaveSD && mIsFullScreen && !mIsTalking && mDeviceInfo.hasViewPermission() && mDeviceInfo.isSupportSDCard()) {
                            mSeekBarLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        // Subscribed last, once the camera and views exist.
        registerRx();
    }

    /**
     * Player rate callback. Each call also closes a network-check window, so windows span the time
     * between these callbacks.
     */
    @Override
    public void onDataRateChanged(int bps, int fps) {
        doNetworkCheck();
        if (mCurrentAntsCameraState != 3) {
            return;
        }

        // The value added to mMB is fps divided by 2^20: the listener's second value, named fps
        // here, is the bytes received in the last second, and bps is in kbit/s.
        mMB += fps * 1.0 / (1024 * 1024);
        // Example: bps 800 gives 100 "KB/s".
        int kBps = (int) (bps / 8.0);
        String kps = kBps + "KB/s";
        mTvKbps.setText(kps);
        if (!mIsViewHidden) {
            mTvKbps2.setText(kps);
        }
        mKbpsSum += kBps;
        mKbpsCount++;
    }

    /**
     * Tears down in order: audio and echo cancel, traffic and close statistics, camera stop if
     * this screen was still its listener, saved resolution, players, receiver, recorder listener,
     * handler tasks, dialog and timer.
     */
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
        // Traffic is saved only when some data arrived.
        if (mMB > 0) {
            saveTraficInfo();
        }
        // A page closed before any outcome was reported counts as a bad close.
        if (!isEventSend && mAntsCamera != null) {
            StatisticHelper.reportCameraViewStatus(this, StatisticHelper.CameraViewEvent.BAD_CLOSEWINDOE, mDeviceInfo.model, mAntsCamera.getCameraTypeDes(), mAntsCamera.getUID());
            isEventSend = true;
        }
        if (mAntsCamera != null) {
            // The camera is stopped only when this screen was still registered as its listener.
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

        // A changed resolution is saved so the next visit starts with it.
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
        MP4Recorder.getInstance().setRecordListener(null);
        mHandler.removeCallbacksAndMessages(null);
        getHandler().removeCallbacksAndMessages(null);
        // Any received frame counts this visit as a successful connect.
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
        // P2P info is saved only for a logged-in user.
        if (user != null && user.isLogin()) {
            AntsCameraManagerProxy.saveP2pInfo(this);
        }
        releaseCamera();
    }

    /**
     * While the timeline is dragged, progress updates from decoding and frames are held back.
     */
    @Override
    public void onDragingStateChanged(boolean isDraging) {
        mIsViewDragging = isDraging;
    }

    /**
     * Only H21 devices show the performance warning, and only once.
     */
    @Override
    public void onFrameBufferIsFull() {
        AntsLog.d("CameraPlayerActivity", "onFrameBufferIsFull");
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

    /**
     * Portrait taps toggle the history panel when history can be shown. Full-screen taps toggle
     * the overlay views.
     */
    @Override
    public void onMotionClick(View v, MotionEvent event) {
        if (!mIsFullScreen) {
            if (mIsHaveSD && !mIsTalking && !MP4Recorder.getInstance().isEncoding() && mDeviceInfo.hasViewPermission() && mDeviceInfo.isSupportSDCard()) {
                showHistoryLayout(!isShowHistory);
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
     * Leaving the screen saves any recording and a last snapshot. With the floating window open,
     * play continues there with listening kept; otherwise talk stops and the camera pauses. The
     * watch time is reported.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        stopRecording(true);

        dismissPopupWindow();
        // A snapshot needs at least one frame and an open lens.
        if (mLastAVFrame != null && mIsOpenCamera) {
            saveLastSnapshot();
        }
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

        // startWatchTime is -1 until video arrived, so nothing is reported then.
        if (startWatchTime != -1) {
            long duration = System.currentTimeMillis() - startWatchTime;
            StatisticHelper.reportCameraWatchDuration(this, mDeviceInfo.model, duration);
            if (mVideoPlayer != null && mVideoPlayer.getHasSensorScrolled()) {
                StatisticHelper.reportSensorScrolled(this, (int) duration);
            }
        }

        if(mAntsCamera != null){
            // Any camera speaking is stopped here.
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
            // Targets more than 2 592 000 000 ms (30 days) back, or a timeline without events,
            // snap to now. Without an SD card a notice shows for 1.5 s and the seek bar is
            // disabled meanwhile.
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
        } else {
            // Seeks are debounced by 1 s, so a fast series of drags sends only the last one; the
            // message list is moved to the same time.
            mSeekTime = time;
            mIsVideoSeeking = true;
            mHandler.removeCallbacks(mSeekRunnable);
            mHandler.postDelayed(mSeekRunnable, 1000);
            if (messageFragment != null) {
                messageFragment.selectMessageByTime(time);
            }
        }
    }

    /**
     * Zoom slider. Progress is clamped to 1..100 and mapped to scale (p - 1) / 33 + 1. Example: 34
     * gives 2.0 and 100 gives about 4.0.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (progress < 1) {
            progress = 1;
        } else if (progress > 100) {
            progress = 100;
        }

        AntsLog.e("CameraPlayerActivity", "progress set " + progress);

        mVideoPlayer.requestZoom((progress - 1) / 33f + 1);
        AntsLog.e("CameraPlayerActivity", "request zoom " + mVideoPlayer.getmScaleFactor());
    }

    /**
     * Updates the live or history time labels while playing or dragging; China servers also show
     * the date and time.
     */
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
            // Only user drags show the seek tip with direction arrows.
            return;
        }
        // lastProgressChangeTime still holds the previous position here, so the < and > checks
        // below pick the arrow for the drag direction before it is updated.
        if (lastProgressChangeTime != -1) {
            llSeekTip.setVisibility(View.VISIBLE);
            tvSeek.setText(time2);
            if (lastProgressChangeTime < time) {
                ivSeekLeft.setImageResource(R.drawable.ic_hf_zuo_nor);
            } else if (lastProgressChangeTime > time) {
                ivSeekRight.setImageResource(R.drawable.ic_hf_you_nor);
            }
        }
        lastProgressChangeTime = time;
    }

    /**
     * Refreshes titles and the E911 icon, resumes the player, restarts the watchdog timer and
     * continues the session according to its state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The E911 icon shows its normal image when ActivityChecker.isUpgradeAllowed returns true.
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
        // States 0 and 1 start with a connect, 4 resumes and 3 only refreshes abilities; other
        // states wait for a reconnect or the retry button.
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
        // Playback opened from an alert selects that time in the message list.
        if (!mIsLive && messageFragment != null) {
            messageFragment.selectMessageByTime(mInitSeekTime);
        }

        showOrHideSpeakButton(mIsLive);

        // 4G devices refresh SIM usage on every resume.
        if(mDeviceInfo.isSupport4G()){
            get4GCardContent(mDeviceInfo.UID);
        }

    }


    /**
     * Indexes the saved image and, while resumed, shows the photo popup (message 10001) with the
     * album's path, or with the saved path when the album returns none.
     */
    protected void onSaveImageCompleted(final String imagePath) {
        scanFile(this, imagePath, false);
        AlbumUtil.getInstance().notifyVideoSuccess(imagePath, false, new AlbumUtil.SuccessCallback() {
            @Override
            public void onSuccess(String savedPath) {
                String newfileName = imagePath;
                if (!TextUtils.isEmpty(savedPath)) {
                    newfileName = savedPath;
                }
                if (isResumed) {
                    mHandler.sendMessage(mHandler.obtainMessage(10001, newfileName));
                }
                AlbumUtil.getInstance().incrementPhotoSize();
            }
        });

    }


    /**
     * Truncates the scale to one decimal. Example: 0.68 becomes 0.6, which is at or below 0.65 and
     * sets hasScaled, while 0.7 stays 0.7.
     */
    @Override
    public void onScreenScaleChanged(float scale) {
        int tmp = (int) (scale * 10);
        float newScale = (float) (tmp * 1.0 / 10);
        AntsLog.d("CameraPlayerActivity", "onScreenScaleChanged factor:" + newScale);

        if (newScale <= 0.65) {
            if (!hasScaled) {
                hasScaled = true;
            }
        }

    }


    /**
     * Only H21 devices that are live and connected report the visible window to the camera.
     */
    @Override
    public void onScreenWindowChanged(final boolean isFinger, final int width, final int height, final int x1, final int y1, final int x2, final int y2) {
        AntsLog.d("CameraPlayerActivity", "onScreenWindowChanged:" + width + "," + height + ", (" + x1 + "," + y1 + ","
                + x2 + "," + y2 + "), isFinger:" + isFinger + ", isLive:" + mIsLive + ", state:" + mCurrentAntsCameraState);
        if (mDeviceInfo.isDeviceH21() && mIsLive && mCurrentAntsCameraState == 3) {
            // Repeated non-finger events are skipped; only the first one after a gesture resets
            // the ROI to the full frame.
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
            // Debounced by 1 s, so the camera gets the final window after a gesture.
            mHandler.removeCallbacks(mScreenWindowChangedRunnable);
            mHandler.postDelayed(mScreenWindowChangedRunnable, 1000);
        }
    }

    /**
     * Shake detection opens a feedback dialog unless the user opted out.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        long currentUpdateTime = System.currentTimeMillis();
        long timeInterval = currentUpdateTime - lastUpdateTime;
        if (timeInterval < 120) {
            return;
        }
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

        // Speed is the change in acceleration over the interval, scaled by 10 000. Example: a
        // change of 40 over 120 ms gives 40 / 120 * 10 000 ≈ 3333, at least 3000, so it counts as
        // a shake.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;

        if (speed >= speedThreshold) {
            if (PreferenceHelper.getInstance().getBoolean("isUploadDeviceLog", true)) {
                if (!isShowDialog) {
                    isShowDialog = true;
                    vibrator.vibrate(500);
                    ShakeDialogFragment.newInstance()
                            .setDialogClickListener(new ShakeDialogListener() {
                                @Override
                                public void onShakeConfirm(ShakeDialogFragment fragment) {
                                    isShowDialog = false;
                                    // Confirming a shake uploads the device log first when the
                                    // firmware supports it (v2_extend_upload_log > 0), then opens
                                    // the feedback screen.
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
                                    // Cancel turns the shake prompt off for good.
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
        StatisticHelper.reportZoomInOut(this, state);
    }

    protected void quitFullScreen() {
        // Keep the current orientation while talking
        if (!mIsSpeaking) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Audio goes to the speaker only while listening, but always into a running recording.
     */
    @Override
    public void receiveAudioFrameData(AVFrame avFrame) {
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

    /**
     * Shows the connect percentage. At 25% or more it picks the initial resolution if none has
     * been chosen, with the same order as innerStartCamera; 100 switches to the buffering text.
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
            if (!mIsInitResolution && progress >= 25) {
                mIsInitResolution = true;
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

    /**
     * Every error disables the controls, and the first 15 errors on the page are reported.
     * Handling is skipped while paused, or when the state is already error (6) or closed (7).
     */
    @Override
    public void receiveErrorState(String from, int errorState, int connectMode) {
        AntsLog.D("receiveErrorState, step:" + from + ", state:" + errorState + ", reason:" + connectMode);
        if (errorTotalSend > 0) {
            StatisticHelper.reportP2PConnectError(this, mDeviceInfo.model, from, "" + errorState, mAntsCamera.getUID());
            errorTotalSend--;
        }

        disableButtons();
        if (isResumed) {
            if (mCurrentAntsCameraState == 6 || mCurrentAntsCameraState == 7) {
                return;
            }
            processStartCameraError(errorState, connectMode);
        }
    }

    /**
     * Stores the P2P mode for this uid through AntsCameraManagerProxy.
     */
    @Override
    public void receiveP2pTypeInfo(String p2pType, int connectState) {
        AntsCameraManagerProxy.updateP2pInfo(getApplicationContext(), uid, p2pType, connectState);
    }

    /**
     * Handled like a connect error. errorCode picks the branch in processStartCameraError, and
     * errorMode is the number shown in the message.
     */
    @Override
    public void receivePasswordError(int errorCode, int errorMode) {
        if (errorTotalSend > 0) {
            StatisticHelper.reportReceivePasswordError(this, mDeviceInfo.model, "" + errorCode, "" + errorMode);
            errorTotalSend--;
        }
        disableButtons();
        if (isResumed) {
            if (mCurrentAntsCameraState == 6 || mCurrentAntsCameraState == 7) {
                return;
            }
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

    /**
     * dataType 0 means the camera is still speaking, which blocks the echo-cancel check in
     * btnTalk; any other value means it stopped.
     */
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

    /**
     * Handles each video frame: watchdog time, lens-cover tip, network-check count, display,
     * recording, loss figures and timeline.
     */
    @Override
    public void receiveVideoFrameData(AVFrame avFrame) {
        AntsLog.d("CameraPlayerActivity", " receiveVideoFrameData getFrmNo=" + (int) avFrame.getFrmNo() + " avFrame.isIFrame=" + avFrame.isIFrame());
        codecId = avFrame.getCodecId();
        videoStartMilliSeconds = System.currentTimeMillis();
        // Cover checks start 5 s after page open and skip H18 devices. The tip shows once, and
        // more than 100 uncovered frames re-arm it.
        if (!mDeviceInfo.isDeviceH18() && System.currentTimeMillis() - pageStartTime > 5000) {
            if (avFrame.isCovered()) {
                if (!mCameraCoveredShown) {
                    mNetworkStateType = 4;
                    showNetWork(mNetworkStateType);
                    mCameraCoveredRemovedCount = 0;
                    mCameraCoveredShown = true;
                }
            } else {
                if (mCameraCoveredShown) {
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

        // The floating player gets the frames while it shows, otherwise the main player.
        if (FloatingCameraWindow.isShowing()) {
            suspendVideoPlayer.addAvFrame(avFrame);
        } else if (mVideoPlayer != null) {
            mVideoPlayer.addAvFrame(avFrame);
        }

        if (MP4Recorder.getInstance().isEncoding()) {
            MP4Recorder.getInstance().writeVideoFrame(avFrame);
            // Timestamps are in seconds, so a gap of more than 3 s while recording shows the
            // bad-network tip (type 2).
            if (mLastAVFrame != null && avFrame.getTimeStamp() - mLastAVFrame.getTimeStamp() > 3) {
                mNetworkStateType = 2;
                showNetWork(mNetworkStateType);
            }
        }

        // Remembered before changeTimes runs, for snapshots, network checks and recording gaps.
        mLastAVFrame = avFrame;

        final byte avFrameInLoss = avFrame.getInloss();
        final byte avFrameOutLoss = avFrame.getOutloss();

        // Loss values are clamped to 0..100 before they are stored. Example: -3 becomes 0.
        int inLoss = avFrameInLoss < 0 ? 0 : (avFrameInLoss > 100 ? 100 : avFrameInLoss);
        int outLoss = avFrameOutLoss < 0 ? 0 : (avFrameOutLoss > 100 ? 100 : avFrameOutLoss);

        mDeviceInfo.inloss = (byte) inLoss;
        mDeviceInfo.outloss = (byte) outLoss;
        changeTimes(avFrame);
    }

    /**
     * First video after a start, seek or live switch. It ends loading, sets live from liveFlag (0
     * means live), updates controls, enters state 3 and reports a successful connect once.
     */
    @Override
    public void receiveVideoInfoChanged(AVFrame avFrame) {
        AntsLog.d("CameraPlayerActivity", "receiveVideoInfoChanged isFromAlertVideoPlay=" + isFromAlertVideoPlay + " mIsHaveSD=" + mIsHaveSD);
        dismissProgressBar();
        showCameraGuide();
        retryCount = 0;
        // Cleared so the next frame moves the timeline at once.
        mLastProgressAvFrame = null;
        mIsVideoSeeking = false;
        mIsLive = avFrame.liveFlag == 0;
        showOrHideSpeakButton(mIsLive);
        showOrHideSpeedPlay(mIsLive);
        enableButtons();
        changeCurrentAntsCameraState(3);
        if (!isEventSend && mAntsCamera != null) {
            long pageTime = System.currentTimeMillis() - pageStartTime;
            HashMap<String, String> map = new HashMap<>();
            map.put("result", "success");
            map.put("way", mAntsCamera.getCameraTypeDes());
            map.put("model", mDeviceInfo.model);
            StatisticHelper.reportEventWithDuration(this, "CameraViewBufferTime", map, System.currentTimeMillis() - startTimestamp);
            StatisticHelper.reportCameraViewConnectTime(this, pageTime, mDeviceInfo.model, mAntsCamera.getCameraTypeDes());
            StatisticHelper.reportCameraViewStatus(this, StatisticHelper.CameraViewEvent.SUCCESS, mDeviceInfo.model, mAntsCamera.getCameraTypeDes(), mAntsCamera.getUID());
            AntsCamera.SessionInfo sessionInfo = mAntsCamera.getSessionInfo();
            if (sessionInfo != null) {
                StatisticHelper.reportConnectMode(this, sessionInfo.modeDes, mDeviceInfo.model, sessionInfo.typeDes);
            }
            isEventSend = true;
        }
        // Watch time restarts with each new video info.
        startWatchTime = System.currentTimeMillis();
    }

    /**
     * Detaches this screen from the camera; onDestroy calls it last.
     */
    protected void releaseCamera() {
        if (mAntsCamera != null) {
            mAntsCamera.removeAntsCameraListener(this);
        }
    }

    /**
     * true shows the closed-lens panel and hides the time and portrait info; false restores them,
     * the info only in portrait.
     */
    protected void setCameraBackground(boolean isDisconnect) {
        if (isDisconnect) {
            findView(R.id.llClose).setVisibility(View.VISIBLE);
            tvTimeHalf.setVisibility(View.GONE);
            mllPortraitInfo.setVisibility(View.GONE);
        } else {
            findView(R.id.llClose).setVisibility(View.GONE);
            tvTimeHalf.setVisibility(View.VISIBLE);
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

    /**
     * Subclasses may override the starting orientation; setupViews calls this last.
     */
    protected void setOrientation() {

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    /**
     * Full-screen layout. The video gets DensityUtil.screenHeight * 9 / 16 as its height, centred
     * using screenWidth. Example: 1920 and 1080 give height 1080 and top margin 0.
     */
    protected void setUpLandLandscapeLayout() {
        iv_rotate_player.setVisibility(View.GONE);
        mIsFullScreen = true;
        hideNetworkLayout();
        showNetWork(mNetworkStateType);
        mHllButtonsWrap.setVisibility(View.VISIBLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mRlPlayer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        verticalTitle.setVisibility(View.VISIBLE);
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

        // The seek bar stays hidden without an SD card, while recording or talking, without view
        // permission or without SD support.
        if (!mIsHaveSD || MP4Recorder.getInstance().isEncoding() || mIsTalking || !mDeviceInfo.hasViewPermission() || !mDeviceInfo.isSupportSDCard()){
            mSeekBarLayout.setVisibility(View.INVISIBLE);
        }
        RelativeLayout.LayoutParams portraitParams = (RelativeLayout.LayoutParams) llButtonsWrap.getLayoutParams();
        portraitParams.setMargins(0, 0, 0, 0);
        llButtonsWrap.setTranslationY(0);
        hideCameraGuide();
    }

    /**
     * Portrait layout: restores the player height, a 70 dp seek bar under the player, the overlay
     * positions, and a closed history panel.
     */
    protected void setupPortraitLayout() {
        iv_rotate_player.setVisibility(RegionConfig.isChinaServer() ? View.GONE : View.VISIBLE);
        mIsFullScreen = false;
        hideNetworkLayout();
        showNetWork(mNetworkStateType);
        mHllButtonsWrap.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mPlayerHeight);
        mRlPlayer.setLayoutParams(lp);
        verticalTitle.setVisibility(View.VISIBLE);
        mVideoPlayer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mVideoPlayer.layOutPortrait();
        AntsLog.d("CameraPlayerActivity", "setupPortraitLayout mPlayerHeight : " + mPlayerHeight + ", ScreenUtil.screenWidth : " + DensityUtil.screenWidth);

        mHorizontalTitleBar.setVisibility(View.VISIBLE);
        mllPortraitInfo.setVisibility(View.VISIBLE);
        mRlResolutionPortrait.setVisibility(View.VISIBLE);

        mHorizontalVideoSeekBar.setVisibility(View.VISIBLE);
        mHorizontalVideoSeekBar.setTranslationY(0f);
        mHorizontalVideoSeekBar.setMode(0);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(70.0F));
        mHorizontalVideoSeekBar.setLayoutParams(llp);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(70.0F));
        layoutParams.addRule(RelativeLayout.BELOW, R.id.rlPlayer);
        layoutParams.setMargins(0, 0, 0, 0);
        mSeekBarLayout.setLayoutParams(layoutParams);
        mSeekBarLayout.setVisibility(View.VISIBLE);
        resetAnim();

        // The button panel is 140 dp tall and pulled up 70 dp; showHistoryLayout slides it down
        // 69.5 dp to reveal the timeline.
        RelativeLayout.LayoutParams llLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(140.0F));
        llLp.setMargins(0, DensityUtil.dp2px(-70.0F), 0, 0);
        llButtonsWrap.setLayoutParams(llLp);
        isShowHistory = false;
    }

    /**
     * Finds and wires the views, sets up the player and the three popups, and then applies the
     * starting orientation.
     */
    protected void setupViews() {
        networkLayout = View.inflate(this, R.layout.network, null);
        iv_rotate_player = (ImageView) findView(R.id.iv_rotate_player);
        iv_rotate_player.setVisibility(RegionConfig.isChinaServer() ? View.GONE : View.VISIBLE);
        iv_rotate_player.setOnClickListener(view -> rotatePlayer());
        // Hardware decode defaults on only for models the checker marks 1; a stored preference
        // overrides it.
        int checked = HdModelChecker.getInstance().checkModel();
        boolean historyPref = PreferenceHelper.getInstance().getBoolean("isHardDecode", (checked==1));
        boolean matched = HdModelChecker.getInstance().matchesFlag(checked,historyPref);
        mVideoPlayer.init(this, matched, mDeviceInfo.model, callback, mDecodeOneVideoFrameCallback);
        // Type-2 cameras use frame flow pattern 5 and others 1.
        if (mAntsCamera.getCameraType() == 2) {
            mVideoPlayer.setFrameFlowPattern(5);
        } else {
            mVideoPlayer.setFrameFlowPattern(1);
        }
        mVideoPlayer.setOnMotionClickListener(this);
        mVideoPlayer.setOnDataRateChangedListener(this);
        mRlPlayer = (RelativeLayout) findViewById(R.id.rlPlayer);
        rlCameraProgressLayout = (RelativeLayout) findViewById(R.id.rlCameraProgressLayout);
        // Player height is screenWidth * 9 / 16 in integers, times 1.5638. Example: 1080 gives
        // 607, then about 949.
        mPlayerHeight = (int) (DensityUtil.screenWidth * 9 / 16 * 1.5638f);
        mRlPlayer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mPlayerHeight));
        AntsLog.d("CameraPlayerActivity", "setupViews mPlayerHeight : " + mPlayerHeight + ", ScreenUtil.screenWidth : " + DensityUtil.screenWidth);
        mSeekBarLayout = (RelativeLayout) findViewById(R.id.seekBarLayout);
        mHorizontalVideoSeekBar = (CameraHistorySeekBar) findViewById(R.id.horizontalVideoSeekBar);
        // The timeline starts at now.
        setHistorySeekProgress(new GregorianCalendar().getTimeInMillis());
        mHorizontalVideoSeekBar.setOnProgressChangeListener(this);
        mHorizontalVideoSeekBar.setScaleStatsListener(this);
        mTvHorizontalTitle = (TextView) findViewById(R.id.horizontalTitle);
        mTvHorizontalTitle.setText(mDeviceInfo.nickName);

        mTvNoSDCardInfo = findViewById(R.id.tvNoSDCardInfo);
        mTvNoSDCardInfo.setOnClickListener(this);
        initStringRes();

        mCameraProgressBar = new CameraProgressView(this, rlCameraProgressLayout);
        mRlRetry = (RelativeLayout) findViewById(R.id.rlRetry);
        mTvConnectError = (TextView) findViewById(R.id.tvConnectError);
        findViewById(R.id.ivConnectRetry).setOnClickListener(this);
        networkMonitorLayout = findView(R.id.networkMonitorLayout);
        TextView flowMonitorButton = (TextView) findView(R.id.networkMonitorText);
        flowMonitorButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        flowMonitorButton.getPaint().setAntiAlias(true);//抗锯齿
        flowMonitorButton.setOnClickListener(this);

        mTvProgressTime2 = (TextView) findViewById(R.id.tvProgressTime2);

        mRecLayout = findViewById(R.id.recLayout);
        mIvRecordPoint = findViewById(R.id.ivRecordPoint);
        mTvRecTime = (TextView) findViewById(R.id.tvRecTime);
        imageSuspend = (ImageView) findView(R.id.imageSuspend);
        if (RegionConfig.isChinaServer()) {
            imageSuspend.setVisibility(View.GONE);
        }
        ivCameraCloud = findView(R.id.ivCameraCloud);

        if (RuntimeFlags.firstLaunchFlag && mDeviceInfo.isSupportCloudDevice()) {
            ivCameraCloud.setVisibility(View.VISIBLE);
            ivCameraCloud.setOnClickListener(this);
            ivCameraCloud.setSelected(mDeviceInfo.isShowCloud);
        }
        llSeekTip = findViewById(R.id.llseekTip);
        ivSeekLeft = (ImageView) findViewById(R.id.ivSeekLeft);
        ivSeekRight = (ImageView) findViewById(R.id.ivSeekRight);
        tvSeek = (TextView) findViewById(R.id.tvSeek);
        ivLight = (ImageView) findViewById(R.id.ivLight);
        ivZoomIn = findViewById(R.id.ivZoomIn);
        ivZoomOut = findViewById(R.id.ivZoomOut);
        scaleSeekBar = (VerticalSeekBar) findViewById(R.id.scaleSeekBar);
        ivZoomIn.setOnClickListener(this);
        ivZoomOut.setOnClickListener(this);
        scaleSeekBar.setOnSeekBarChangeListener(this);
        mBtnTalk = (ImageButton) findViewById(R.id.btnTalk);
        mBtnTalk2 = (ImageButton) findViewById(R.id.btnTalk2);
        mBtnSpeak = (ImageButton) findViewById(R.id.btnSpeak);
        mBtnListen = (ImageButton) findViewById(R.id.btnListen);
        mBtnSnapShot = (ImageButton) findViewById(R.id.btnSnapshot);
        mBtnRecord = (ImageButton) findViewById(R.id.btnRecord);
        mBtnGoLive = (ImageButton) findViewById(R.id.btnGoLive);
        mBtnFullScreen = (ImageButton) findViewById(R.id.btnFullScreen);
        mBtnQuitFullScreen = (ImageButton) findViewById(R.id.btnQuitFullScreen);
        mllPortraitInfo = findViewById(R.id.llPortraitInfo);
        mTvKbps = (TextView) findViewById(R.id.tvKbps);
        mIvAlarmRing = (ImageView) findView(R.id.ivAlarmRing);
        mBtnListen.setOnClickListener(this);
        mBtnSnapShot.setOnClickListener(this);
        mBtnRecord.setOnClickListener(this);
        mBtnGoLive.setOnClickListener(this);
        mBtnFullScreen.setOnClickListener(this);
        mBtnQuitFullScreen.setOnClickListener(this);
        mBtnSpeak.setOnTouchListener(mSpeakTouchListener);
        mBtnTalk.setOnClickListener(this);
        mBtnTalk2.setOnClickListener(this);
        imageSuspend.setOnClickListener(this);
        mHllButtonsWrap = findViewById(R.id.hllButtonsWrap);
        mBtnListen2 = (ImageButton) findViewById(R.id.btnListen2);
        mBtnListen3 = (ImageButton) findViewById(R.id.btnListen3);
        mBtnSpeak2 = (ImageButton) findViewById(R.id.btnSpeak2);
        mBtnSnapShot2 = (ImageButton) findViewById(R.id.btnSnapshot2);
        mBtnRecord2 = (ImageButton) findViewById(R.id.btnRecord2);
        mBtnGoLive2 = (ImageButton) findViewById(R.id.btnGoLive2);
        mTvKbps2 = (TextView) findViewById(R.id.tvKbps2);
        mRlResolutionLandscape = findView(R.id.rlResolutionLandscape);
        mRlResolutionPortrait = findView(R.id.rlResolutionPortrait);
        mIvSignal = (ImageView) findViewById(R.id.ivSignal);
        mIvBattery = (ImageView) findViewById(R.id.ivBattery);
        if(mDeviceInfo.poweredByBattery()) {
            mIvBattery.setVisibility(View.VISIBLE);
        }
        mIvPlug = (ImageView) findViewById(R.id.ivPlug);
        llLowBatteryTip = (LinearLayout) findViewById(R.id.llLowBatteryTip);
        ivCloseLowBatteryTip = (ImageView) findViewById(R.id.ivCloseLowBatteryTip);
        ivCloseLowBatteryTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llLowBatteryTip.setVisibility(View.GONE);
            }
        });
        llLowBatteryTip.setOnClickListener(this);
        llFlowTip = (LinearLayout)findViewById(R.id.llFlowTip);
        ivCloseFlowTip = (ImageView)findViewById(R.id.ivCloseFlowTip);
        tvFlowTip =(TextView)findViewById(R.id.tvFlowTip);
        ivCloseFlowTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llFlowTip.setVisibility(View.GONE);
            }
        });
        llFlowTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent camera4GTraffic = new Intent(getBaseContext(),Camera4GTrafficNewActivity.class);
                camera4GTraffic.putExtra("uid",uid);
                startActivity(camera4GTraffic);
            }
        });
        llLiveLongTime = (LinearLayout)findViewById(R.id.llLiveLongTime);
        tvLiveLongTime =(TextView)findViewById(R.id.tvLiveLongTime);
        ivCloseLiveTimeTip = (ImageView) findViewById(R.id.ivCloseLiveTimeTip);
        ivCloseLiveTimeTip.setOnClickListener(this);
        llDebugOverlayInfo = findViewById(R.id.llOverlayInfo);
        tvDebugInfo = (TextView) findViewById(R.id.tvDebugInfo);
        mBtnListen2.setOnClickListener(this);
        mBtnListen3.setOnClickListener(this);
        mBtnSnapShot2.setOnClickListener(this);
        mBtnRecord2.setOnClickListener(this);
        mBtnGoLive2.setOnClickListener(this);
        mBtnSpeak2.setOnTouchListener(mSpeakTouchListener);
        // Group-live devices cannot change resolution and always show 1.
        if (mDeviceInfo.isSupportGroupLive()) {

            mRlResolutionLandscape.setEnabled(false);
            mRlResolutionLandscape.setClickable(false);
            mRlResolutionPortrait.setEnabled(false);
            mRlResolutionPortrait.setClickable(false);

            mUIResolution = 1;
        } else {
            mRlResolutionLandscape.setOnClickListener(this);
            mRlResolutionPortrait.setOnClickListener(this);
        }
        mHorizontalTitleBar = findViewById(R.id.horizontalTitleBar);
        ivE911 = (ImageButton) findView(R.id.ivE911);
        ivE911.setOnClickListener(this);
        // The E911 button shows only for the owner's device when E911Manager reports isExpired.
        if (E911Manager.instance.isExpired() && mDeviceInfo.shareType == 0) {
            ivE911.setVisibility(View.VISIBLE);
        } else {
            ivE911.setVisibility(View.GONE);
        }

        findViewById(R.id.btnQuitHalf).setOnClickListener(this);
        ivMenuHalf = (ImageView) findViewById(R.id.ivCameraSetting);
        ivMenuHalf.setOnClickListener(this);
        tvTitleHalf = (TextView) findViewById(R.id.tvTitleHalf);
        tvTimeHalf = (TextView) findViewById(R.id.tvTimeHalf);
        verticalTitle = (RelativeLayout) findViewById(R.id.verticalTitleBar);
        llButtonsWrap = findViewById(R.id.seekBarInnerLayout);
        mTvIsRecordingPrompt = (TextView) findViewById(R.id.tvIsRecordingPrompt);
        mTvIsRecordingPrompt.setOnClickListener(this);
        tvTalking = (TextView) findViewById(R.id.tvTalking);
        mTvSpeedPortrait = findView(R.id.rlSpeedPortrait);
        mTvSpeedPortrait.setOnClickListener(this);
        mTvSpeedLandscape = findView(R.id.rlSpeedLandscape);
        mTvSpeedLandscape.setOnClickListener(this);
        // The resolution menu is built once; showResolutionPopupWindow picks which choices show.
        View resolutionView = View.inflate(this, R.layout.widget_resolution_select, null);
        mTvNormalVertical = resolutionView.findViewById(R.id.tvNormal);
        mTvHighVertical = resolutionView.findViewById(R.id.tvHigh);
        mTvAutoVertical = resolutionView.findViewById(R.id.tvAuto);

        mTvNormalVertical.setOnClickListener(mResolutionOnClickListener);
        mTvHighVertical.setOnClickListener(mResolutionOnClickListener);
        mTvAutoVertical.setOnClickListener(mResolutionOnClickListener);
        mResolutionPopWindow = new PopupWindow(resolutionView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mResolutionPopWindow.setFocusable(true);
        mResolutionPopWindow.setOutsideTouchable(true);
        mResolutionPopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        View lightView = View.inflate(this, R.layout.layout_light, null);
        mTvLightAuto = (TextView) lightView.findViewById(R.id.tvLightAuto);
        mTvLightOn = (TextView) lightView.findViewById(R.id.tvLightOpen);
        mTvLightOff = (TextView) lightView.findViewById(R.id.tvLightClose);
        ivWindowLight = (ImageView) lightView.findViewById(R.id.ivWindowLight);
        mTvLightOn.setOnClickListener(mLightOnClickListener);
        mTvLightOff.setOnClickListener(mLightOnClickListener);
        mTvLightAuto.setOnClickListener(mLightOnClickListener);
        ivLight.setOnClickListener(this);
        mLightPopWindow = new PopupWindow(lightView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLightPopWindow.setFocusable(true);
        mLightPopWindow.setOutsideTouchable(true);
        // Dismissing the light popup shows the light icon again, since showLightPopupWindow hid
        // it.
        mLightPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivLight.setVisibility(View.VISIBLE);
            }
        });

        View speedView = View.inflate(this, R.layout.widget_speed_select, null);
        mTvSpeed1x = speedView.findViewById(R.id.tv1X);
        mTvSpeed4x = speedView.findViewById(R.id.tv4X);
        mTvSpeed8x = speedView.findViewById(R.id.tv8X);
        mTvSpeed1x.setOnClickListener(mSpeedOnClickListener);
        mTvSpeed4x.setOnClickListener(mSpeedOnClickListener);
        mTvSpeed8x.setOnClickListener(mSpeedOnClickListener);

        mSpeedPopWindow = new PopupWindow(speedView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSpeedPopWindow.setFocusable(true);
        mSpeedPopWindow.setOutsideTouchable(true);
        mSpeedPopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        ivTimelapsing = findView(R.id.ivTimelapsing);

        RelativeLayout.LayoutParams llLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(140.0F));
        llLp.setMargins(0, DensityUtil.dp2px(-70.0F), 0, 0);
        llButtonsWrap.setLayoutParams(llLp);

        flowRelative = findView(R.id.flowRelative);
        flowProgress = findView(R.id.flowProgress);
        flowText = findView(R.id.flowText);
        flowMonitor = findView(R.id.flowMonitor);
        simExpired = findView(R.id.sim_expired);

        setOrientation();
    }

    /**
     * Shows the connect-error panel and enters state 6.
     */
    protected void showErrorMessage(String errorDetail) {
        AntsLog.d("CameraPlayerActivity", "fail to connect camera:" + errorDetail);
        dismissMenu();
        dismissProgressBar();
        changeCurrentAntsCameraState(6);
        // Type-2 cameras count errors: the first two show the retry panel and raise retryCount to
        // 2, and the third shows the network-monitor link instead.
        if (mAntsCamera != null && mAntsCamera.getCameraType() == 2) {
            if (retryCount == 2) {
                networkMonitorLayout.setVisibility(View.VISIBLE);
                return;
            }
            retryCount++;
        }
        mTvConnectError.setText(errorDetail);
        mRlRetry.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the landscape title back in; when it ends, the time label is refreshed from the last
     * frame.
     */
    protected void showHTitle() {
        mHorizontalTitleBar.animate()
                .translationY(0)
                .setStartDelay(0)
                .setInterpolator(new DecelerateInterpolator(3.f))
                .setDuration(500)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mLastAVFrame != null) {
                            onProgressChanging(mLastAVFrame.getTimeStamp() * 1000L, false);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }

    /**
     * Shows the title, seek bar and side buttons again in full screen.
     */
    protected void showHViews() {
        showHTitle();
        showHViewsWithoutTitle();
    }

    /**
     * The seek bar comes back only on SD-capable devices, and is visible only when history is
     * allowed.
     */
    protected void showHViewsWithoutTitle() {
        if (mDeviceInfo.isSupportSDCard()) {
            if (mIsHaveSD && mIsFullScreen && !mIsTalking && mDeviceInfo.hasViewPermission() && mDeviceInfo.isSupportSDCard()) {
                mSeekBarLayout.setVisibility(View.VISIBLE);
            } else {
                mSeekBarLayout.setVisibility(View.INVISIBLE);
            }
            showViewAttributeAnim(mSeekBarLayout, false, 0);
        }

        showViewAttributeAnim(mHllButtonsWrap, true, 0);
    }

    /**
     * Slides the button panel down 69.5 dp to reveal the timeline, or back up, and records the
     * state.
     */
    protected void showHistoryLayout(boolean isShow) {
        if (isShow) {
            showViewAttributeAnim(llButtonsWrap, false, DensityUtil.dp2px(69.5f));
        } else {
            showViewAttributeAnim(llButtonsWrap, false, 0);
        }
        isShowHistory = isShow;
    }

    /**
     * Shows the "recording" prompt for 1 s; a prompt already showing is left alone.
     */
    public void showIsRecordingPrompt() {
        if (mTvIsRecordingPrompt.getVisibility() != View.VISIBLE) {
            mTvIsRecordingPrompt.setVisibility(View.VISIBLE);
            doInUI(new Runnable() {
                @Override
                public void run() {
                    dismissRecordingPrompt();
                }
            }, (long) 1000);
        }
    }

    /**
     * The low-battery tip shows once per page.
     */
    public void showLowBatteryTip() {
        if (isAlreadyTip) {
            return;
        }
        isAlreadyTip = true;
        llLowBatteryTip.setVisibility(View.VISIBLE);
    }

    /**
     * 展示时间轴的引导图
     */
    protected void showSeekGuide() {
        // Full screen skips the guide. It shows once, since the preference is cleared, and hides
        // after 4 s or on tap.
        if (mIsFullScreen) {
            isShowSeekGuide = false;
            return;
        }
        if (getHelper().getBoolean("SHOW_SEEK_TIPS", true)) {
            final RelativeLayout layout = (RelativeLayout) findViewById(R.id.contentView);
            final View item = View.inflate(this, R.layout.seek_guide, null);

            final ImageView seekGuideImage = (ImageView) item.findViewById(R.id.image);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) seekGuideImage.getLayoutParams();
            layoutParams.topMargin = mPlayerHeight + DensityUtil.dp2px(20.0f);
            seekGuideImage.setLayoutParams(layoutParams);

            layout.addView(item, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            // The animation starts after layout, once the image has its drawable attached.
            seekGuideImage.post(new Runnable() {
                @Override
                public void run() {
                    AnimationDrawable anim = (AnimationDrawable) seekGuideImage.getDrawable();
                    if (!anim.isRunning()) {
                        anim.start();
                    }

                }
            });

            // Shared by the timeout and the tap, so either one restores the panel and removes the
            // guide.
            final Runnable hideGuide = new Runnable() {
                @Override
                public void run() {
                    showHistoryLayout(false);
                    layout.removeView(item);
                    isShowSeekGuide = false;
                }
            };
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getParent() != null) {
                        showHistoryLayout(false);
                        layout.removeView(item);
                        isShowSeekGuide = false;
                        mHandler.removeCallbacks(hideGuide);
                    }
                }
            });
            mHandler.postDelayed(hideGuide, 4000);
            getHelper().putBoolean("SHOW_SEEK_TIPS", false);
        }
    }

    /**
     * Marks the intent as coming from the player. Results arrive under request code 1002, which
     * onActivityResult reads for an alert time.
     */
    public void startActForResult(Intent intent, int requestCode) {
        intent.putExtra("fromPlayer", true);
        startActivityForResult(intent, 1002);
    }
}
