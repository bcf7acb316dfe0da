/*
 * Shows one camera's live video in a self-contained layout with loading, retry, SIM and dormancy
 * overlays. setUpCamera looks up the device, prepares the decoder, obtains and connects the
 * camera, and registers this view as the camera listener. startLive then passes a SIM check, arms
 * a connect timeout and calls resumeView, which starts or resumes playback depending on
 * cameraState. Camera callbacks move an integer state machine and cancel or re-post the timeout,
 * reconnect and dormancy runnables, all kept on one main-looper Handler. Errors are routed through
 * handleErrorCode, which either reconnects or shows the retry layout, and pausing saves a small
 * snapshot and reports viewing statistics.
 */
package com.syvolin.yiplayer.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dorvania.yicamera.bean.SimInfo;
import com.dorvania.yicamera.bus.event.SnapshotSavedEvent;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.xiaomi.fastvideo.DecodeOneVideoFrameCallback;
import com.xiaomi.fastvideo.HardDecodeExceptionCallback;
import com.xiaomi.fastvideo.PhotoView2;
import com.xiaomi.fastvideo.VideoFrame;
import com.syvolin.base.BaseApplication;
import com.syvolin.base.RxBus;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.base.bean.DeviceInfo2;
import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;
import com.syvolin.base.util.BitmapUtil;
import com.dorvania.yicamera.util.FileUtils2;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.base.util.ScreenUtil2;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.camera.sdk.AntsAudioPlayer;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsCameraTnp;
import com.syvolin.camera.sdk.AntsCameraTx;
import com.syvolin.camera.sdk.AntsVideoPlayer4;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.cloud.newCloud.activity.ChinaPurchaseActivity;
import com.syvolin.cloud.newCloud.manager.PhoneModelChecker;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.PlayerModuleManager;
import com.syvolin.yiplayer.R;
import com.syvolin.yiplayer.ad.ImageLoader2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

/**
 * Listens to its own TextureView surface, its click targets, the camera's connection and frame
 * callbacks, and the player's data-rate and motion-click events, so every source that changes
 * playback state lands in this one object.
 */
public class SinglePlayerView extends FrameLayout implements TextureView.SurfaceTextureListener, View.OnClickListener, AntsCameraListener, AntsVideoPlayer4.OnDataRateChangedListener, AntsVideoPlayer4.OnMotionClickListener {

    private final String TAG = "SinglePlayerView";

    protected AntsCamera camera;
    private AntsAudioPlayer audioPlayer;
    private P2PDevice p2pDevice;
    protected AntsVideoPlayer4 videoPlayer;

    protected DeviceInfo2 device;

    protected String deviceId;

    /**
     * Gates innerStartCamera and innerResumeCamera. setUpCamera and startLive set it, and
     * stopConnect and releaseView clear it, so a reconnect that fires after a stop does nothing.
     */
    private boolean cameraActive = false;
    /**
     * Refreshed from frame.isLive() in receiveVideoInfoChanged; in this class it is only written
     * to the log.
     */
    protected boolean liveStream = true;
    /**
     * While false, incoming audio frames are dropped in receiveAudioFrameData instead of being
     * queued to audioPlayer.
     */
    private boolean listening = false;

    /**
     * Kept from the constructor for starting activities and showing dialogs; each use first checks
     * that it is an Activity or FragmentActivity.
     */
    private Context context;

    private Handler mainHandler;

    /**
     * Overrides View.getHandler, which returns null until the view is attached, with a lazily
     * created main-looper Handler, so timers can be posted and removed before attachment and all
     * runnables share one queue.
     */
    @Override
    public Handler getHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public SinglePlayerView(Context context) {
        this(context, null);
    }

    public SinglePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public SinglePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Injection runs before initViews, so statsReporter, deviceManager and account are set
        // before any other method can run.
        PlayerModuleManager.playerComponent.inject(this);
        initViews(context);
    }

    /**
     * Must run before startLive, which does nothing without a device. When the id is unknown it
     * returns early and leaves camera null.
     */
    public void setUpCamera(String deviceId) {
        this.deviceId = deviceId;
        device = deviceManager.getDevice(deviceId);
        if (device == null) {
            return;
        }
        // The decoder is configured before the camera exists, because init needs device.getModel()
        // and the decode callbacks.
        initPlayer();
        p2pDevice = PlayerModuleManager.cameraInterface.getP2PDevice(device);
        camera = PlayerModuleManager.cameraInterface.getAntsCamera(p2pDevice);
        camera.setAntsCameraListener(this);
        // For the Tnp camera type, cached connection data for this UID is dropped so that connect
        // starts from fresh information.
        if (camera instanceof AntsCameraTnp) {
            PlayerModuleManager.cameraInterface.clearTnpCache(camera.getUID());
        }
        AntsLog.e(TAG, "AntsCamera connect, uid:" + shortId(p2pDevice.uid) + ", p2pid:" + shortId(p2pDevice.p2pid) + ", type:" + p2pDevice.getTypeDes());
        AntsLog.e(TAG, "AntsCamera connect, uid:" + p2pDevice.uid + ", p2pid:" + p2pDevice.p2pid + ", type:" + p2pDevice.getTypeDes() + ", model:" + p2pDevice.model + ", tnpSeverString:" + p2pDevice.tnpServerString);
        // Set before connect so that connection callbacks arriving right away find the view
        // active.
        cameraActive = true;
        camera.connect();
        camera.reset();
        // Audio stays off until startListening turns it on, whatever state the camera was left in.
        camera.setEnableListening(false);

        //初始化FramePattern
        if (device != null && videoPlayer != null && camera != null) {
            // A camera type of 2 selects frame flow pattern 5 and any other type selects 1. The
            // same mapping appears in initViews.
            if (camera.getCameraType() == 2) {
                videoPlayer.setFrameFlowPattern(5);
            } else {
                videoPlayer.setFrameFlowPattern(1);
            }
        }

        // One audio player per setup, built for this device's model, is fed only while listening
        // is true.
        audioPlayer = new AntsAudioPlayer(p2pDevice.model);
        // Connecting makes the next resumeView take the innerStartCamera(true) branch instead of
        // resuming.
        setCameraState(stateConnecting);
        AntsLog.e(TAG, "------------------------ mAntsCamera.getDeviceModel() = " + camera.getDeviceModel());
    }

    protected void setupViews(View view) {
    }


    /**
     * Clears every pending runnable on the shared handler (connect timeout, reconnect, dormancy,
     * device info) and resets the reconnecting guard, so a later innerReconnectCamera is not
     * blocked by a reconnect that was cancelled.
     */
    public void stopConnect(boolean snapshot) {
        cameraActive = false;
        getHandler().removeCallbacksAndMessages(null);
        reconnecting = false;
        pauseP2p(snapshot);
    }

    public boolean isCameraActive() {
        return cameraActive;
    }

    /**
     * 重置视频尺寸
     */
    public void resetViewSize() {
        // Width is the screen's short side minus the 20dp margin on each side, and height keeps
        // 16:9. For example, a short side of 1080 px and a margin of 60 px give 960 by 540. Zoom
        // goes back to 1.0 from the 0.6 set in initViews.
        if (videoPlayer != null) {
            int sceenWidth = ScreenUtil2.getShortSide(getContext());
            int width = sceenWidth - getResources().getDimensionPixelSize(R.dimen.layout_margin_20dp) * 2;
            int height = width * 9 / 16;
            videoPlayer.layOutPortrait(width, height);
            videoPlayer.requestZoom(1.0f);
        }
    }

    /**
     * 设备连接失败显示重连的按钮
     */
    protected void showConnectError(String msg) {
        AntsLog.d(TAG, "fail to connect camera:" + msg);
        hideLoading();
        // Error state stops timeoutChecker from re-posting and makes receiveErrorState and
        // receivePasswordError ignore further errors until a start or resume changes the state.
        setCameraState(stateError);
        errorText.setText(msg);
        retryLayout.setVisibility(VISIBLE);
    }

    /**
     * A snapshot is taken only when at least one frame has arrived and the display is not closed.
     * The flag only decides whether SnapshotSavedEvent is posted. Both reports zero their start
     * times, so a second pause reports nothing.
     */
    public void pauseP2p(boolean snapshot) {
        if (lastVideoFrame != null && displayEnabled) {
            saveSnapshot(snapshot);
        }
        AntsLog.e(TAG, " pause p2p");
        innerPauseCamera();
        stopTimeoutCheck();
        reportP2PViewTime();
        reportLiveViewTime();
    }

    public void initPlayer() {
        int checkResult = PhoneModelChecker.getInstance().checkModel();
        // With no stored preference, hardware decoding defaults to on only when the model check
        // returns 1. isValidFlag then combines the check result with that choice.
        boolean ishardDecode = PreferenceHelper.getInstance().getBoolean("isHardDecode", checkResult == 1 ? true : false);
        boolean mIsHardDecoder = PhoneModelChecker.getInstance().isValidFlag(checkResult, ishardDecode);
        Log.e(TAG, "------------------- initCamera ------------------------- ");
        if (device != null) {
            videoPlayer.init(getContext(), false, mIsHardDecoder, device.getModel(), hardDecodeCallback, decodeCallback, device.isTxDevice());
        }
    }

    /**
     * Uses the null-listener focus request and abandon calls on the music stream. It returns true
     * only when the system grants the request; start and stop listening ignore the result.
     */
    @SuppressWarnings("deprecation")
    public boolean setAudioFocus(boolean start) {
        int ret = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        AudioManager audioManager = (AudioManager) BaseApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (start) {
            ret = audioManager.requestAudioFocus(null,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            ret = audioManager.abandonAudioFocus(null);
        }
        return ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Uses the same decoder selection as initPlayer, but rebuilds the player's GL surface instead
     * of reinitialising the player.
     */
    public void resetPlayerSurface() {
        int checkResult = PhoneModelChecker.getInstance().checkModel();
        boolean ishardDecode = PreferenceHelper.getInstance().getBoolean("isHardDecode", checkResult == 1 ? true : false);
        boolean mIsHardDecoder = PhoneModelChecker.getInstance().isValidFlag(checkResult, ishardDecode);
        Log.e(TAG, "------------------- initCamera ------------------------- ");
        if (device != null) {
            videoPlayer.resetGlSurface(getContext(), mIsHardDecoder, device.getModel(), hardDecodeCallback, decodeCallback, device.isTxDevice());
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        AntsLog.d(TAG, deviceId + " onSurfaceTextureAvailable ");
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        AntsLog.d(TAG, deviceId + " onSurfaceTextureSizeChanged ");
    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself when it is
     * destroyed.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        AntsLog.d(TAG, deviceId + " onSurfaceTextureDestroyed ");
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        AntsLog.d(TAG, deviceId + " onSurfaceTextureUpdated ");
        // Treats the first surface update after a pending wait (txWaitStart above 0) as the first
        // picture. It starts commands, clears the reconnect count and reports the time since
        // txStartTime as TNPFirstViewTime. txFirstViewDone stops it from repeating.
        if (!txFirstViewDone && txWaitStart > 0) {
            camera.startCmd();
            hideLoading();
            reconnectCount = 0;
            txFirstViewDone = true;
            txWaitStart = 0;
            AntsLog.d(TAG, "tx first view time = " + (SystemClock.elapsedRealtime() - txStartTime));
            statsReporter.create(getContext())
                    .event("TNPFirstViewTime")
                    .setRealTime(true)
                    .reportDuration(SystemClock.elapsedRealtime() - txStartTime);
            getHandler().removeCallbacks(connectTimeoutTask);
            getHandler().removeCallbacks(reconnectTask);
        }
    }

    // ********************   Statistics Start  ******************** //

    private long liveViewStartSec = 0;
    private long p2pViewStartSec = 0;
    /**
     * Sum of bps/1024 over each data-rate callback received while playing, reported as "size" and
     * reset after each P2P report.
     */
    private float trafficSizeKb = 0;
    /**
     * Kept in milliseconds by decodeCallback, which only moves it once it differs by a second or
     * more.
     */
    private long lastFrameTimestamp = 0;

    @Inject
    IYiStatistic statsReporter;

    /**
     * Reports seconds between the start and now, the device resolution (0 without a device) and
     * traffic formatted with ".000". For example, 1234.5 becomes "1234.500" and 0.25 becomes
     * ".250". Both fields are then zeroed for the next session.
     */
    private void reportP2PViewTime() {
        if (p2pViewStartSec != 0) {
            long endSec = System.currentTimeMillis() / 1000;
            IYiStatistic.Builder builder = statsReporter.create(BaseApplication.getInstance()).event("P2PViewTime");
            builder.param("userid", account.getUser().geAccount());
            builder.param("deviceid", deviceId);
            builder.param("start", String.valueOf(p2pViewStartSec));
            builder.param("end", String.valueOf(endSec));
            builder.param("time", String.valueOf(endSec - p2pViewStartSec));
            builder.param("resolution", String.valueOf(device != null ? device.getResolution() : 0));
            DecimalFormat decimalFormat = new DecimalFormat(".000");
            builder.param("size", decimalFormat.format(trafficSizeKb));
            builder.report();
            p2pViewStartSec = 0;
            trafficSizeKb = 0;
        }
    }


    /**
     * Consecutive reconnect attempts. It is cleared by any video frame, video info, first tx view,
     * tx playback start or retry tap, and receiveConnectingProgress gives up once it exceeds 2.
     */
    private int reconnectCount = 0;
    /**
     * Spacing between automatic reconnect attempts; innerReconnectCamera and
     * receiveConnectingProgress both schedule reconnectTask with it.
     */
    private long reconnectDelayMs = 20 * 1000L;
    private long connectTimeoutMs = 30 * 1000L; // 启动连接后30秒仍未出图，则断开并提示错误

    /**
     * Armed by startLive and the dormancy tap. Frames, video info, tx playback start, the first tx
     * view and any connecting-progress callback cancel it. When it fires it goes straight to
     * handleErrorCode, bypassing the state filter in receiveErrorState, and reason -1000 shows the
     * network-failure message.
     */
    private Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            AntsLog.e(TAG, "connect timed out ");
            if (camera != null) {
                camera.disconnect();
            }
            handleErrorCode(-3003, -1000);
        }
    };

    /**
     * innerReconnectCamera re-posts this task 20 s out each time, so reconnects keep recurring
     * every 20 s until a frame, video info or progress callback removes it.
     */
    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            AntsLog.e(TAG, "enter reconnnect runnable");
            innerReconnectCamera(true);
            reconnectCount++;
        }
    };

    /**
     * Connects first only when the caller has just disconnected. The loading text shows buffering
     * when already connected, otherwise the init text with the SDK's progress, such as "…45%". The
     * device-info query then decides whether the display is closed.
     */
    private void innerStartCamera(boolean disconnected) {
        if (cameraActive) {
            if (disconnected) {
                camera.connect();
            }
            setCameraResolutionP2P(2);
            camera.startPlay();
            if (camera.isConnected()) {
                loadingView.setMessage(bufferingText);
            } else {
                loadingView.setMessage(initingText + camera.getConnectingProgress() + "%");
            }
            showLoading();
            retryLayout.setVisibility(GONE);
            AntsLog.e("innerStartCamera", "innerStartCamera");
            setCameraState(stateStarted);
            getDeviceInfo();
        }
    }

    /**
     * Blocks overlapping reconnects and, while true, keeps handleErrorCode from showing the error
     * text.
     */
    private boolean reconnecting = false;

    /**
     * With disconnect, restart waits for the disconnect callback plus 1 s. Success and error take
     * the same path, so a failed disconnect still restarts. Without disconnect, it simply waits 1
     * s. The flag is passed on so that innerStartCamera reconnects only after a disconnect.
     */
    private void innerReconnectCamera(boolean disconnect) {
        if (!reconnecting) {
            reconnecting = true;
            showLoading();
            retryLayout.setVisibility(GONE);
            if (disconnect) {
                camera.disconnect(new CameraCommandHelper.OnCommandResponse<String>() {
                    @Override
                    public void onResult(String result) {
                        AntsLog.d(TAG, "innerReconnectCamera disconnect callback onResult s = " + result);
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reconnecting = false;
                                innerStartCamera(disconnect);
                            }
                        }, 1000);
                    }

                    @Override
                    public void onError(int errorCode) {
                        AntsLog.d(TAG, "innerReconnectCamera disconnect callback onResult i = " + errorCode);
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reconnecting = false;
                                innerStartCamera(disconnect);
                            }
                        }, 1000);
                    }
                }, true);
            } else {
                AntsLog.d(TAG, "innerReconnectCamera");
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reconnecting = false;
                        innerStartCamera(disconnect);
                    }
                }, 1000);
            }
            // Removing before posting keeps a single reconnectTask pending no matter how many
            // paths reach here.
            getHandler().removeCallbacks(reconnectTask);
            getHandler().postDelayed(reconnectTask, reconnectDelayMs);

        }
    }

    /**
     * Overlay shown when dormancy pauses the stream; tapping it resumes through onClick.
     */
    private View dormancyView;

    /**
     * Pauses without posting a snapshot event, then replaces any loading animation with the
     * dormancy overlay.
     */
    private Runnable dormancyTask = new Runnable() {
        @Override
        public void run() {
            pauseP2p(false);
            dormancyView.setVisibility(VISIBLE);
            if (loadingView.isShowing()) {
                loadingView.hideAndStopAnimation();
            }
        }
    };

    /**
     * Only for devices with the 4G dormancy feature. The fetched value is multiplied by 5 and
     * treated as minutes, so 3 gives 15 minutes, or 900000 ms. Zero or negative schedules nothing,
     * and receiveVideoInfoChanged removes the old task before calling this.
     */
    private void scheduleDormancy() {
        if (device != null && device.isSupportFeature(DeviceFeature.support4GDormancy)) {
            deviceManager.getDormancyTime(deviceId, new BaseObserver() {
                @Override
                public void onNext(Object o) {
                    Integer time = (Integer) o;
                    time = time * 5;
                    if (time > 0) {
                        getHandler().postDelayed(dormancyTask, time * 60 * 1000);
                    }
                }
            });
        }
    }

    /**
     * Called on the main handler after receiveConnectSuccess. An empty play prefix is ignored.
     * Otherwise it marks the first view as done, stops the command channel and points the player
     * at the prefix plus the play parameters, ending the connect and reconnect timers.
     */
    private void startTxPlayback() {
        String tnpPrefix = camera.getPlayPrefix();
        if (!TextUtils.isEmpty(tnpPrefix)) {
            hideLoading();
            reconnectCount = 0;
            txFirstViewDone = true;
            txWaitStart = 0;
            camera.stopCmd();
            AntsLog.d(TAG, "tx receive success ");
            String tnpIjkUrl = tnpPrefix + camera.getPlayParam(true, 2);
            AntsLog.d(TAG, "tx ijk url " + tnpIjkUrl);
            videoPlayer.resetPlayer(tnpIjkUrl);
            getHandler().removeCallbacks(connectTimeoutTask);
            getHandler().removeCallbacks(reconnectTask);
        } else {
            AntsLog.d(TAG, "invalid tx play prefix, ignore");
        }
    }


    /**
     * Starts a 5-second polling chain without removing an earlier one first.
     */
    private void startTimeoutCheck() {
        getHandler().postDelayed(timeoutChecker, checkIntervalMs);
    }

    private void stopTimeoutCheck() {
        getHandler().removeCallbacks(timeoutChecker);
    }

    /**
     * Poll period for checkConnectTimeout, in milliseconds.
     */
    private static final int checkIntervalMs = 5000;
    /**
     * An average sampled frame ratio below this marks the network as low.
     */
    private static final float lowRateThreshold = 0.5f;
    /**
     * Number of recent rate samples kept; the average is taken only once this many exist.
     */
    private static final int rateSampleCount = 8;

    private Runnable timeoutChecker = new Runnable() {
        @Override
        public void run() {
            checkConnectTimeout();
            // The chain ends once the state is error, and resumeView is what starts it again.
            if (cameraState != stateError) {
                getHandler().postDelayed(timeoutChecker, checkIntervalMs);
            }
        }
    };


    /**
     * Sums the list while tracking its minimum; with dropMin it removes the minimum from both sum
     * and count. For example, [0.2, 0.6, 0.6, 0.8] gives 2.0 / 3 ≈ 0.667. Null or empty gives 0,
     * and the only caller passes at least eight samples, so the count never drops to zero.
     */
    private float averageRate(LinkedList<Float> rates, boolean dropMin) {
        float average = 0;
        if (rates != null && rates.size() != 0) {
            float min = rates.get(0);
            int size = rates.size();
            for (float rate : rates) {
                average += rate;
                if (min > rate) {
                    min = rate;
                }
            }
            if (dropMin) {
                average -= min;
                size -= 1;
            }
            average = average / size;
        }
        return average;
    }

    private void setCameraState(int state) {
        AntsLog.D("mCurrentAntsCameraState change to:" + state);
        cameraState = state;
    }

    /**
     * Starts idle, so a resumeView without setUpCamera would take the start branch.
     */
    private int cameraState = stateIdle;

    /**
     * The reason picks the action. -1007 (after dropping cached connection data), -1005 and -1002
     * reconnect, and -1002 skips the disconnect for camera type 2. -1006, -1003, -1001, -1000 and
     * -998 build a message with the code appended, such as "…(-3003)". Any other reason builds
     * nothing.
     */
    private void handleErrorCode(int errorCode, int reason) {
        String toastString = "";
        switch (reason) {
            case -1007:
                PlayerModuleManager.cameraInterface.clearTnpCache(camera.getUID());
                innerReconnectCamera(true);
                break;
            case -1006:
                toastString = getResources().getString(R.string.camera_w10_hint_connectMax) + "(" + errorCode + ")";
                break;
            case -1005:
                innerReconnectCamera(true);
                break;
            case -1003:
                toastString = getResources().getString(R.string.network_connectNetworkFailed) + "(" + errorCode + ")";
                break;
            case -1002:
                innerReconnectCamera(camera.getCameraType() == 2 ? false : true);
                break;
            case -1001:
                toastString = getResources().getString(R.string.camera_hint_offline) + "(" + errorCode + ")";
                break;
            case -1000:
                toastString = getResources().getString(R.string.network_connectNetworkFailed) + "(" + errorCode + ")";
                break;
            case -998:
                toastString = getResources().getString(R.string.network_connectNetworkFailed) + "(" + errorCode + ")";
                break;
        }
        // The message is suppressed while a reconnect is in flight, so a reconnect case never
        // shows the retry layout.
        if (!TextUtils.isEmpty(toastString) && !reconnecting) {
            showConnectError(toastString);
        }
        // The listener is told of a failure for every call, including the cases that only
        // reconnect.
        if (cameraListener != null) {
            cameraListener.onConnectFailed();
        }
        // For camera type 2, -3001 flags the camera interface to reinitialise. -3007 and -3023
        // push the stored server and key prefixes for this UID into the camera, or ask the
        // interface to refresh them when either one is empty.
        if (camera != null && camera.getCameraType() == 2) {
            if (errorCode == -3001) {
                PlayerModuleManager.cameraInterface.setTnpNeedInit(true);
            } else if (errorCode == -3007 || errorCode == -3023) {
                String tnPsevPrefix = PreferenceHelper.getInstance().getString("TNP_SEV_PREFIX_" + p2pDevice.uid);
                String tnPkeyPrefix = PreferenceHelper.getInstance().getString("TNP_KEY_PREFIX_" + p2pDevice.uid);
                if (TextUtils.isEmpty(tnPsevPrefix) || TextUtils.isEmpty(tnPkeyPrefix)) {
                    PlayerModuleManager.cameraInterface.refreshTnpConnectInfo(camera, p2pDevice.uid, null);
                } else {
                    camera.updateTnpConnectInfo(tnPsevPrefix, tnPkeyPrefix);
                }
            }
        }
    }


    /**
     * Same shape as reportP2PViewTime under its own event name, without traffic size. Only the
     * start field is reset.
     */
    private void reportLiveViewTime() {
        if (liveViewStartSec != 0) {
            long end = System.currentTimeMillis() / 1000;
            IYiStatistic.Builder builder = statsReporter.create(BaseApplication.getInstance())
                    .event("LiveViewTime3");
            builder.param("userid", account.getUser().geAccount());
            builder.param("deviceid", deviceId);
            builder.param("start", String.valueOf(liveViewStartSec));
            builder.param("end", String.valueOf(end));
            builder.param("time", String.valueOf(end - liveViewStartSec));

            builder.param("resolution", String.valueOf(device != null ? device.getResolution() : 0));
            builder.report();
            liveViewStartSec = 0;
        }
    }


    private DecodeOneVideoFrameCallback decodeCallback = new DecodeOneVideoFrameCallback() {
        @Override
        public void onDecodeOneVideoFrameFinish(VideoFrame frame) {
            // The frame timestamp is scaled by 1000 into milliseconds. With 5000 stored, a frame
            // stamped 5 leaves it unchanged and one stamped 6 stores 6000.
            long ms = frame.timeStamp * 1000;
            if (Math.abs(ms - lastFrameTimestamp) >= 1000) {
                lastFrameTimestamp = ms;
            }
        }
    };

    /**
     * On a hardware decoder failure the player is cleared and reinitialised with hardware decoding
     * forced off, then resumed, so playback continues in software. Other exceptions only notify
     * the listener.
     */
    private HardDecodeExceptionCallback hardDecodeCallback = new HardDecodeExceptionCallback() {
        @Override
        public void onHardDecodeException(Exception e) {
            Log.e(TAG, "------------------- onHardDecodeException ------------------------- 1");
            if (videoPlayer != null) {
                videoPlayer.clearView();
                videoPlayer.pause();
                Log.e(TAG, "------------------- onHardDecodeException ------------------------- 2");
                videoPlayer.init(BaseApplication.getInstance(), false, false, device.getModel(), hardDecodeCallback, decodeCallback, device.isTxDevice());
                videoPlayer.resume();
            }
        }

        @Override
        public void onOtherException(Throwable e) {
            com.syvolin.base.common.AppLog.errorNoTag("onOtherException " + e.toString());
            if (cameraListener != null) {
                cameraListener.onConnectFailed();
            }
        }

        @Override
        public void onDecodePerformance(long t) {
        }
    };

    /**
     * Sends the resolution request and ignores both the result and any error.
     */
    private void setCameraResolutionP2P(int resolution) {
        camera.getCommandHelper().setResolution(resolution, new CameraCommandHelper.OnCommandResponse<Integer>() {
            @Override
            public void onResult(Integer res) {
            }

            @Override
            public void onError(int errorCode) {
            }
        });
    }


    // ********************   UI Process  ******************** //

    private RelativeLayout videoLayout;
    private RelativeLayout progressLayout;
    private LoadingOverlay loadingView;
    private RelativeLayout retryLayout;
    private TextView errorText;
    private ImageView snapImage;
    private ImageView listenIcon;
    private RelativeLayout simContentLayout;
    private View warnLayout;

    /**
     * cameraState values. Error and closed block error handling, error alone stops the timeout
     * poll, and idle, connecting and paused are the states resumeView acts on.
     */
    private static final int stateIdle = 0;
    private static final int stateConnecting = 1;
    private static final int stateStarted = 2;
    private static final int statePlaying = 3;
    private static final int statePaused = 4;
    private static final int stateStopped = 5;
    private static final int stateError = 6;
    private static final int stateClosed = 7;

    /**
     * Loaded once in initViews. initingText gets the percentage appended, as in "…60%".
     */
    private String bufferingText;
    private String initingText;

    private void initProgressTexts() {
        bufferingText = getResources().getString(R.string.camera_buffing);
        initingText = getResources().getString(R.string.camera_initing);
    }

    /**
     * The resume path for a paused camera. It reconnects and resumes play, but unlike
     * innerStartCamera it neither requests a resolution nor calls startPlay.
     */
    private void innerResumeCamera() {
        if (cameraActive) {
            if (camera != null) {
                camera.connect();
                camera.resumePlay();
            }
            getDeviceInfo();
            showLoading();
            retryLayout.setVisibility(View.GONE);
            AntsLog.d(TAG, "innerResumeCamera");
            setCameraState(stateStarted);
        }
    }

    /**
     * Disconnects only when the device reports isWakeup. device is non-null whenever camera is,
     * since setUpCamera returns before creating a camera without one. Paused makes the next
     * resumeView resume rather than start.
     */
    private void innerPauseCamera() {
        if (camera != null) {
            camera.pausePlay();
            if (device.isWakeup()) {
                camera.disconnect(null, device.isSupportFeature(DeviceFeature.batteryOnly));
            }
        }
        AntsLog.D("innerPauseCamera");
        setCameraState(statePaused);
    }

    /**
     * Waits 100 ms, then queries the camera. close_camera equal to 1 closes the display, and any
     * other value enables it. An error leaves the display flag as it was.
     */
    public void getDeviceInfo() {
        AntsLog.d(TAG, "start to getDeviceInfo!");
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                camera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                    @Override
                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo) {
                        AntsLog.d(TAG, "getDeviceInfo onResult!");
                        AntsLog.d(TAG, "getDeviceInfo onResult!    deviceInfo.speak_mode = " + (int) deviceInfo.speak_mode);
                        if (deviceInfo.close_camera == 1) {
                            disableDisplay();
                        } else {
                            enableDisplay();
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

    private void enableDisplay() {
        displayEnabled = true;
    }

    /**
     * Closed state hides loading, which sets both timers to -1 so checkConnectTimeout stays quiet.
     * receiveErrorState then ignores errors, and pauseP2p skips the snapshot.
     */
    private void disableDisplay() {
        displayEnabled = false;
        camera.pausePlay();
        hideLoading();
        setCameraState(stateClosed);
        getHandler().removeCallbacks(connectTimeoutTask);
        getHandler().removeCallbacks(reconnectTask);
    }

    /**
     * False only while the camera reports itself closed; it gates snapshots in pauseP2p.
     */
    private boolean displayEnabled = true;


    /**
     * Uses the first file listed in the snapshot's parent directory, whose order File.listFiles
     * does not define. saveSnapshot empties that directory before writing. The image goes into
     * snapImage at once and, decoded in the background, into the player. With no file the path
     * stays empty and nothing is added.
     */
    private void loadLastSnapshot() {
        String path = "";
        File file = new File(device.getLastDeviceSnapPath());
        if (file.getParentFile() != null && file.getParentFile().exists()) {
            File[] files = file.getParentFile().listFiles();
            if (files != null && files.length > 0) {
                path = files[0].getPath();
                ImageLoader2.loadImage(context, path, snapImage);
                snapImage.setVisibility(View.VISIBLE);
            }
        }
        new AsyncTask<String, Bitmap, Bitmap>() {

            @Override
            protected Bitmap doInBackground(String... params) {
                try {
                    if (params != null && params.length > 0) {
                        String tempPath = params[0];
                        if (!TextUtils.isEmpty(tempPath)) {
                            return BitmapUtil.loadBitmapFromFile(tempPath);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if (videoPlayer != null && result != null && !result.isRecycled()) {
                    videoPlayer.addBitmap(result);
                }
            }
        }.execute(path);
    }


    /**
     * Starts the loading timer at now and clears the video timer, so checkConnectTimeout measures
     * from the latest show.
     */
    private void showLoading() {
        AntsLog.d(TAG, "showProgressBar");
        loadingView.showWithAnimation();
        loadingStartMs = System.currentTimeMillis();
        videoStartMs = -1;
    }

    private void hideLoading() {
        AntsLog.d(TAG, "dismissProgressBar");
        loadingView.hide();
        loadingStartMs = -1;
        videoStartMs = -1;
    }

    /**
     * Epoch-millisecond start times, where -1 means the timer is off. Each counter counts
     * automatic reconnects for its own timer.
     */
    private long loadingStartMs = -1;
    private int uiReconnectCount = 0;
    private long videoStartMs = -1;
    private int flowReconnectCount = 0;

    /**
     * The loading timer and the video timer are checked separately, and each has its own counter.
     * When a counter passes its limit it is reset to 0. Only the loading timer's reset branch
     * reports -1000, which shows the error; the other branches report -1005.
     */
    private void checkConnectTimeout() {
        // 加载圈超过30秒或视频流超过60秒未恢复时，按连接错误处理
        AntsLog.d(TAG, "checkConnectTimeout, loadingStartMilliSeconds:" + loadingStartMs + ", videoStartMilliSeconds:" + videoStartMs);
        if (loadingStartMs != -1 && (System.currentTimeMillis() - loadingStartMs) > 30000) {
            // Counts 0, 1 and 2 each trigger a reconnect (reason -1005), and the fourth timeout
            // reports -1000. Because each reconnect calls showLoading, the next timeout comes
            // about 30 s after it, not at the next 5 s poll.
            if (uiReconnectCount <= 2) {
                AntsLog.d(TAG, "checkConnectTimeout UI auto reconnect after 30 seconds");
                uiReconnectCount++;
                receiveErrorState("ui_connect_timeout", -9999, -1005);
            } else {
                AntsLog.d(TAG, "checkConnectTimeout UI show error after 30 seconds");
                uiReconnectCount = 0;
                receiveErrorState("ui_connect_timeout", -9999, -1000);
            }
        }
        if (videoStartMs != -1 && (System.currentTimeMillis() - videoStartMs) > 60000) {
            // Counts 0 through 3 each reconnect, and the fifth timeout resets the counter.
            if (flowReconnectCount <= 3) {
                AntsLog.d(TAG, "checkVideoFlowTimeout UI auto reconnect after 60 seconds");
                flowReconnectCount++;
                receiveErrorState("ui_connect_timeout", -9998, -1005);
            } else {
                AntsLog.d(TAG, "checkVideoFlowTimeout UI show error after 60 seconds");
                flowReconnectCount = 0;
                receiveErrorState("ui_connect_timeout", -9998, -1005);
            }
        }
    }

    /**
     * Created under external storage before snapping. The file actually written comes from
     * device.getLastDeviceSnapPath().
     */
    private String snapshotDirSuffix = "/.yunyi/device_last_snapshot/";


    /**
     * snap delivers the bitmap asynchronously, and the file work runs on a new thread. It scales
     * to 640x360, deletes the old files in the target directory (or creates it), writes a JPEG at
     * quality 100, and when a PIN code is set also writes a blurred copy with radius 40. The catch
     * around snap takes Errors such as OutOfMemoryError.
     */
    @SuppressWarnings("deprecation")
    private void saveSnapshot(boolean isNotify) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + snapshotDirSuffix);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (videoPlayer != null) {
            try {
                AntsLog.d(TAG, "saveLastSnapshot()");
                videoPlayer.snap(new PhotoView2.PhotoSnapCallback() {
                    @Override
                    public void onSnap(final Bitmap bitmap) {
                        AntsLog.d(TAG, "start save bitmap !");
                        if (bitmap == null) {
                            return;
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                FileOutputStream fos = null;
                                FileOutputStream bfos = null;
                                try {
                                    AntsLog.d(TAG, "start save bitmap !");
                                    Bitmap smallBitmap = BitmapUtil.resizeBitmap(bitmap, 640, 360);
                                    File snapshotFile = new File(device.getLastDeviceSnapPath());
                                    if (!snapshotFile.getParentFile().exists()) {
                                        snapshotFile.getParentFile().mkdirs();
                                    } else {
                                        File[] files = snapshotFile.getParentFile().listFiles();
                                        if (files != null) {
                                            for (File file1 : files) {
                                                file1.delete();
                                            }
                                        }
                                    }
                                    AntsLog.d(TAG, snapshotFile.getPath());
                                    fos = new FileOutputStream(snapshotFile);
                                    smallBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    fos.flush();
                                    if (device.isSetPincode() == 1) {
                                        File snapshotFileBlur = new File(device.getLastBlurDeviceSnapPath());
                                        bfos = new FileOutputStream(snapshotFileBlur);
                                        Bitmap blur = FileUtils2.blurBitmap(smallBitmap, 40);
                                        blur.compress(Bitmap.CompressFormat.JPEG, 100, bfos);
                                        bfos.flush();
                                        blur.recycle();
                                    }
                                    smallBitmap.recycle();
                                } catch (Exception e) {
                                    AntsLog.d(TAG, "start save bitmap !" + e.getMessage());
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        if (fos != null) {
                                            fos.close();
                                        }
                                        if (bfos != null) {
                                            bfos.close();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // Posted in finally, so subscribers hear of the save even when
                                    // writing failed.
                                    if (isNotify) {
                                        RxBus.getInstance().post(new SnapshotSavedEvent());
                                    }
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


    /**
     * txWaitStart above 0 means a first tx picture is awaited, and txStartTime is the base for the
     * reported first-view time.
     */
    private long txWaitStart;
    private boolean txFirstViewDone;
    private long txStartTime;

    private CameraStateListener cameraListener;

    public void setCameraListener(CameraStateListener cameraListener) {
        this.cameraListener = cameraListener;
    }


    /**
     * onVideoReady fires from receiveVideoInfoChanged. onConnectFailed fires from handleErrorCode
     * and from non-decoder exceptions.
     */
    public interface CameraStateListener {
        void onVideoReady();

        void onConnectFailed();

        void onCameraReset();
    }

    /**
     * Acts only on SIM info with originalCard not 0. A card of 1 with a pay URL opens either the
     * in-app purchase page at "<payUrl>?iccid=<iccid>&uid=<deviceId>&name=<nickname>" or the URL
     * in a viewer, and only from an Activity. Every other case routes to the 4G page with the
     * SIM's uid.
     */
    private void openSimPayment(SimInfo SimInfo) {
        if (SimInfo != null && (SimInfo == null || SimInfo.originalCard != 0)) {
            if (SimInfo != null && SimInfo.originalCard == 1 && !TextUtils.isEmpty(SimInfo.payUrl)) {
                Intent intent = null;
                if (SimInfo.usePaymentPage()) {
                    intent = new Intent();
                    intent.setClass(context, ChinaPurchaseActivity.class);
                    intent.putExtra("path", new StringBuilder(SimInfo.payUrl).append("?iccid=").append(SimInfo.iccid).append("&uid=").append(deviceId).append("&name=").append(device.getNickName()).toString());
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SimInfo.payUrl));
                }
                if (context != null && context instanceof Activity) {
                    context.startActivity(intent);
                }
            } else if (SimInfo != null) {
                ARouter.getInstance().build("/camera/4gnew")
                        .withString("uid", SimInfo.uid)
                        .navigation();
            }
        }
    }


    /**
     * Returns whether live may start. Devices without SIM support or SIM info pass, as does an
     * unexpired card 1. An expired card 1 shows the extend layout and blocks. Other cards show the
     * warning layout and return its liveFlag.
     */
    private boolean checkSimStatus(DeviceInfo2 mDeviceInfo) {
        if (mDeviceInfo != null && mDeviceInfo.isSupportFeature(DeviceFeature.simcardSupport)) {
            if (mDeviceInfo.getSimInfo() != null) {
                final SimInfo SimInfo = mDeviceInfo.getSimInfo();
                if (SimInfo.originalCard == 1) {
                    if (SimInfo.isExpire()) {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_sim_expired, null);
                        view.findViewById(R.id.tv4GExtendedUse).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openSimPayment(SimInfo);
                            }
                        });
                        if (simContentLayout != null) {
                            simContentLayout.removeAllViews();
                            simContentLayout.addView(view);
                            simContentLayout.setVisibility(VISIBLE);
                        }
                        return false;
                    }
                } else {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_sim_warning, null);
                    if (!TextUtils.isEmpty(SimInfo.popupTitle)) {
                        ((TextView) view.findViewById(R.id.tvTip)).setText(SimInfo.popupTitle);
                    }
                    warnLayout = view.findViewById(R.id.ivWarnClose);
                    // Tapping the close control hides it, and warnHideTask shows it again 5 s
                    // later on the activity's handler, which is not the handler
                    // receiveVideoInfoChanged clears.
                    warnLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (warnLayout != null) {
                                warnLayout.setVisibility(INVISIBLE);
                            }
                            if (context != null && context instanceof BaseActivity) {
                                ((BaseActivity) context).getHandler().removeCallbacks(warnHideTask);
                                ((BaseActivity) context).getHandler().postDelayed(warnHideTask, 5000);
                            }
                        }
                    });
                    // popupType 1 hides the close control from the start.
                    warnLayout.setVisibility(SimInfo.popupType == 1 ? GONE : VISIBLE);
                    if (!TextUtils.isEmpty(SimInfo.popupContent)) {
                        TextView tvDesc = (TextView) view.findViewById(R.id.tvDesc);
                        SpannableString spannableString = new SpannableString(SimInfo.popupContent);
                        try {
                            // The first run of digits becomes a tappable span that opens the phone
                            // dialog. Text with no digits makes m.group() throw
                            // IllegalStateException, which is caught, so the text is shown without
                            // a link.
                            Pattern p = Pattern.compile("\\d+");
                            Matcher m = p.matcher(SimInfo.popupContent);
                            m.find();
                            final String digits = m.group();
                            spannableString.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    showPhoneDialog(digits);
                                }
                            }, SimInfo.popupContent.indexOf(digits), SimInfo.popupContent.indexOf(digits) + digits.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        tvDesc.setText(spannableString);
                        tvDesc.setMovementMethod(LinkMovementMethod.getInstance());
                        // A highlight colour of 0 is transparent, so tapping the number shows no
                        // highlight.
                        tvDesc.setHighlightColor(0);

                    }
                    if (simContentLayout != null) {
                        simContentLayout.removeAllViews();
                        simContentLayout.addView(view);
                        simContentLayout.setVisibility(VISIBLE);
                    }
                    return SimInfo.liveFlag;
                }
            }
        }
        return true;
    }

    /**
     * Resumes the decoder, shows the last snapshot, starts the timeout poll and re-registers as
     * listener. Idle or connecting starts the camera with a fresh connect, paused resumes it, and
     * any other state leaves the camera as it is.
     */
    public void resumeView() {
        if (videoPlayer != null) {
            videoPlayer.resume();
        }
        loadLastSnapshot();
        startTimeoutCheck();
        if (camera != null) {
            camera.setAntsCameraListener(this);
        }
        if (cameraActive) {
            if (cameraState == stateIdle || cameraState == stateConnecting) {
                innerStartCamera(true);
            } else if (cameraState == statePaused) {
                innerResumeCamera();
            }
        }
    }

    /**
     * Stops audio first, then stops the camera only if this view was still a registered listener.
     * The player is released and nulled so later callbacks skip it, and every pending runnable is
     * removed before the final disconnect.
     */
    public void releaseView() {
        stopListening();
        cameraActive = false;
        if (camera != null) {
            if (camera.removeAntsCameraListener(this)) {
                innerStopCamera();
            }
        }
        if (videoPlayer != null) {
            videoPlayer.setOnDataRateChangedListener(null);
            videoPlayer.setOnPizJumpListener(null);
            videoPlayer.release();
            videoPlayer = null;
        }

        // 记录成功连接的次数
        if (lastVideoFrame != null) {
            int countOfSuccessConnect = PreferenceHelper.getInstance().getInt("COUNT_OF_SUCCESS_CONNECT", 0) + 1;
            PreferenceHelper.getInstance().putInt("COUNT_OF_SUCCESS_CONNECT", countOfSuccessConnect);
            AntsLog.d(TAG, "receiveConnectSuccess-->countOfSuccessConnect:" + countOfSuccessConnect);
        }

        getHandler().removeCallbacksAndMessages(null);
        if (camera != null) {
            camera.disconnect(null, device.isSupportFeature(DeviceFeature.batteryOnly));
        }
    }

    public void clearVideo() {
        if (videoPlayer != null) {
            videoPlayer.clearView();
        }
    }

    /**
     * Stops and resets play, marks the state stopped and disconnects, using the battery-only
     * feature for the disconnect's second argument.
     */
    private void innerStopCamera() {
        if (camera != null) {
            camera.stopPlay();
            camera.reset();
        }
        AntsLog.D("innerStopCamera");
        setCameraState(stateStopped);
        if (camera != null) {
            camera.disconnect(null, device.isSupportFeature(DeviceFeature.batteryOnly));
        }
    }

    @Override
    public void onScreenWindowChanged(boolean finger, int displayWidth, int displayHeight, int rectLeft, int rectTop, int rectRight, int rectBottom) {
        AntsLog.d(TAG, "onScreenWindowChanged:" + displayWidth + "," + displayHeight + ", (" + rectLeft + "," + rectTop + "," + rectRight + "," + rectBottom + "), isFinger:" + finger + ", isLive:" + liveStream + ", state:" + cameraState);
    }

    /**
     * Runs on each data-rate callback. Once networkLow is set, sampling stops, and nothing here
     * clears it. While playing, each sample is frameCount over the frame-number span, capped at 1:
     * 12 frames across numbers 100 to 120 gives 0.6. The first call only records the baseline
     * frame. Leaving the playing state drops all samples.
     */
    private void checkNetworkQuality() {
        if (networkLow) {
            rateSampling = false;
            return;
        }
        if (cameraState == statePlaying) {
            // sample the current frame rate
            float rate = 0;
            if (rateSampling) {
                if (lastFrame != null && lastVideoFrame != null && lastFrame.getFrmNo() < lastVideoFrame.getFrmNo()) {
                    rate = (float) frameCount / (lastVideoFrame.getFrmNo() - lastFrame.getFrmNo());
                    if (rate > 1) {
                        rate = 1;
                    }
                } else {
                    rate = 0;
                }
                AntsLog.d(TAG, "network check rate:" + String.format("%.3f", rate));
                if (rateHistory.size() >= rateSampleCount) {
                    rateHistory.remove(0);
                }
                rateHistory.add(rate);
            }
            AntsLog.d(TAG, "network check rate_rates:" + rateHistory.toString());
            // Only with a full window of 8 samples, the average without its lowest value is
            // compared to 0.5.
            if (rateHistory.size() >= rateSampleCount) {
                float average = averageRate(rateHistory, true);
                AntsLog.d(TAG, "network check rate_average:" + String.format("%.3f", average));
                if (average < lowRateThreshold) {
                    if (!networkLow) {
                        networkLow = true;
                    }
                }
            }
            rateSampling = true;
            frameCount = 0;
            lastFrame = lastVideoFrame;
        } else {
            rateSampling = false;
            frameCount = 0;
            lastFrame = null;
            rateHistory.clear();
        }
    }

    /**
     * bufferFull and lowScale latch true in their callbacks, and nothing here resets them.
     */
    private boolean rateSampling = false;
    private int frameCount = 0;
    private AVFrame lastFrame = null;
    private LinkedList<Float> rateHistory = new LinkedList<Float>();
    private boolean networkLow = false;
    private boolean bufferFull = false;
    private boolean lowScale = false;

    /**
     * The latest frame. Non-null means at least one frame arrived, which gates the pause snapshot
     * and the success count, and it marks the span end for rate sampling.
     */
    private AVFrame lastVideoFrame;

    @Override
    public void receiveAudioFrameData(AVFrame audioFrame) {
        if (listening && audioPlayer != null) {
            audioPlayer.addAvFrame(audioFrame);
        }
    }

    @Override
    public void onDataRateChanged(int videoFrameRate, int bps) {
        // Traffic adds bps/1024 per callback only while playing; 51200 bps adds 50.0.
        checkNetworkQuality();
        if (cameraState == statePlaying) {
            trafficSizeKb += (bps / 1024.0f);
        }
    }

    @Override
    public void onLongTimeNoDataHappened() {
        AntsLog.d(TAG, "onLongTimeNoDataHappened");
    }

    @Override
    public void onFrameBufferIsFull() {
        AntsLog.d(TAG, "onFrameBufferIsFull");
        if (!bufferFull) {
            bufferFull = true;
        }
    }

    @Override
    public void onLongTimeDecodeErrorHappened() {
        AntsLog.d(TAG, "onLongTimeDecodeErrorHappened");
    }

    public void startListening() {
        // The icon is updated before the early return, so it matches the state even when listening
        // was already on.
        listenIcon.setSelected(true);
        if (listening) return;
        AntsLog.d(TAG, "start listening");
        listening = true;
        setAudioFocus(true);
        if (audioPlayer != null) {
            // Clearing the buffer first keeps audio queued before a pause from playing.
            audioPlayer.clearBuffer();
            audioPlayer.startPlay();
        }
        if (camera != null) {
            camera.startListening();
        }
    }

    public void stopListening() {
        // The mirror of startListening: focus is dropped and the buffer cleared, and the audio
        // player is not stopped here.
        listenIcon.setSelected(false);
        if (!listening) return;
        AntsLog.d(TAG, "stop listening");
        listening = false;
        setAudioFocus(false);
        if (audioPlayer != null) {
            audioPlayer.clearBuffer();
        }
        if (camera != null) {
            camera.stopListening();
        }
    }

    /**
     * First ten characters for logging. A 14-character id is cut to its first 10, shorter ids pass
     * unchanged, and null or empty gives "".
     */
    private String shortId(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            if (uid.length() >= 10) {
                return uid.substring(0, 10);
            } else {
                return uid;
            }
        }
        return "";
    }

    @Override
    public void receiveErrorState(String className, int errorCode, int reason) {
        AntsLog.D("receiveErrorState, step:" + className + ", state:" + errorCode + ", reason:" + reason);
        // Errors are ignored in error or closed state, so one failure shows one message and a
        // closed camera stays quiet.
        if (cameraState != stateError && cameraState != stateClosed) {
            handleErrorCode(errorCode, reason);
        }
    }

    @Override
    public void receivePasswordError(int reason, int state) {
        if (cameraState != stateError && cameraState != stateClosed) {
            // Passes state as the error code and reason as the reason, the reverse of this
            // callback's parameter order.
            handleErrorCode(state, reason);
        }
    }


    @Override
    public void receiveConnectingProgress(int progress) {
        AntsLog.D("receiveConnectProgress:" + progress);
        // Any progress ends the 30 s connect timeout, and from then on reconnectTask is the only
        // watchdog.
        getHandler().removeCallbacks(connectTimeoutTask);
        if (progress != 100) {
            getHandler().removeCallbacks(reconnectTask);
            // After more than two reconnects the attempt is abandoned with a disconnect and the
            // network-failure message.
            if (reconnectCount > 2) {
                com.syvolin.base.common.AppLog.error(TAG, "reconnect time out " + reconnectCount);
                reconnectCount = 0;
                camera.disconnect();
                handleErrorCode(-3003, -1000);
            } else {
                getHandler().postDelayed(reconnectTask, reconnectDelayMs);
            }
            // Shown progress grows with the attempt count and is capped at 75. Progress 30 on
            // attempt count 1 shows 60%, and progress 50 on count 2 gives 150, shown as 75%.
            int newP = progress * (reconnectCount + 1);
            if (newP > 75) {
                newP = 75;
            }
            loadingView.setMessage(initingText + newP + "%");
        } else {
            loadingView.setMessage(bufferingText);
            getHandler().removeCallbacks(reconnectTask);
        }
    }

    @Override
    public void receiveConnectSuccess() {
        // Posted to the main-looper handler so that startTxPlayback's view changes run on the main
        // thread.
        getHandler().post(() -> startTxPlayback());
    }

    /**
     * Marks the move to playing. It ends the connect, reconnect, warning and dormancy timers,
     * hides the cached snapshot, opens the P2P statistics session and arms a fresh dormancy timer.
     */
    @Override
    public void receiveVideoInfoChanged(AVFrame frame) {
        hideLoading();
        setCameraState(statePlaying);
        AntsLog.d(TAG, " liveFlag: " + Integer.toBinaryString(frame.liveFlag));
        liveStream = frame.isLive();
        if (cameraListener != null) {
            cameraListener.onVideoReady();
        }
        reconnectCount = 0;
        getHandler().removeCallbacks(connectTimeoutTask);
        getHandler().removeCallbacks(reconnectTask);
        getHandler().removeCallbacks(warnHideTask);
        getHandler().removeCallbacks(dormancyTask);
        resetViewSize();
        snapImage.setVisibility(View.GONE);
        p2pViewStartSec = System.currentTimeMillis() / 1000;
        scheduleDormancy();
    }


    @Override
    public void receiveVideoFrameData(AVFrame mAnsTekAVFrame) {
        AntsLog.d(TAG, " receiveVideoFrameData getFrmNo=" + (int) mAnsTekAVFrame.getFrmNo() + " avFrame.isIFrame=" + mAnsTekAVFrame.isIFrame());
        Log.e("mVideoPlayer", "2  " + deviceId + "receiveVideoFrameData  mVideoPlayer = " + videoPlayer);
        if (videoPlayer != null) {
            videoPlayer.addAvFrame(mAnsTekAVFrame);
        }
        // Every frame counts as proof of life: it clears the reconnect count and cancels both
        // connection timers.
        this.lastVideoFrame = mAnsTekAVFrame;
        reconnectCount = 0;
        getHandler().removeCallbacks(connectTimeoutTask);
        getHandler().removeCallbacks(reconnectTask);
    }


    @Override
    public void receiveSpeakEnableInfo(boolean enable) {

    }

    @Override
    public void receiveSendIOError(int errorType, int state) {

    }

    @Override
    public void receiveP2pTypeInfo(String p2pType, int mode) {
        // Persists the reported connection type and mode for this device id.
        PlayerModuleManager.cameraInterface.saveP2pType(BaseApplication.getInstance(), deviceId, p2pType, mode);

    }

    @Override
    public void receiveStopSpeakingStatus(int i) {
        AntsLog.d(TAG, "receiveStopSpeakingStatus=" + i);
    }

    @Override
    public void receiveDeviceInfo(int action, Object obj) {

    }


    @Override
    public void onFrameRateCalculate(int frameRate) {

    }

    @Override
    public void onMotionClick(View view, MotionEvent motionEvent) {
        Log.d("MenuLog", "----------------- onMotionClick ");
    }

    @Override
    public void onScreenScaleChanged(float factor) {
        // Truncates the scale to one decimal before comparing. 0.68 becomes 0.6 and latches
        // lowScale, while 0.7 stays 0.7 and does not.
        double tempFactor = (int) (factor * 10);
        factor = (float) (tempFactor * 1.0 / 10);
        AntsLog.d(TAG, "onScreenScaleChanged factor:" + factor);
        if (factor <= 0.65) {
            if (!lowScale) {
                lowScale = true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivConnectRetry) {
            // A manual retry starts a fresh reconnect budget and always disconnects first.
            reconnectCount = 0;
            innerReconnectCamera(true);
        } else if (v.getId() == R.id.ivListen) {
            // The selection flip is overridden when start or stop listening sets the icon. The
            // listener receives the new listening value.
            v.setSelected(!v.isSelected());
            if (listening) {
                stopListening();
            } else {
                startListening();
            }
            if (listener != null) {
                listener.onListenClick(this, listening);
            }
        } else if (v.getId() == R.id.ivPause) {
            // Stops with a snapshot event, then removes every child of the parent, which takes
            // this view and any siblings out together.
            stopConnect(true);
            videoPlayer.clearView();
            if (getParent() != null && getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeAllViews();
            }
        } else if (v.getId() == R.id.ivFullScreen) {
            // The full-screen button passes true and tapping the video passes false; both save a
            // snapshot without an event first.
            saveSnapshot(false);
            if (listener != null) {
                listener.onFullScreenClick(device, true);
            }
        } else if (v.getId() == R.id.videoRelative || v.getId() == R.id.vBlock) {
            saveSnapshot(false);
            if (listener != null) {
                listener.onFullScreenClick(device, false);
            }
        } else if (v.getId() == R.id.tvDormancy) {
            // Same as startLive without the SIM check: clears pending runnables, arms the connect
            // timeout, resumes, restarts the live-view timer and hides the overlay.
            getHandler().removeCallbacksAndMessages(null);
            getHandler().postDelayed(connectTimeoutTask, connectTimeoutMs);
            resumeView();
            liveViewStartSec = System.currentTimeMillis() / 1000;
            dormancyView.setVisibility(GONE);

        }
    }


    /**
     * Receives full-screen and listen taps; setOnAudioListener is its setter.
     */
    public PlayerActionListener listener = null;

    public void setOnAudioListener(PlayerActionListener listener) {
        this.listener = listener;
    }

    @Inject
    IDeviceDataSource deviceManager;

    /**
     * Provides the user account name sent as "userid" in both statistics reports.
     */
    @Inject
    IUserDataSource account;

    public interface PlayerActionListener {
        void onFullScreenClick(DeviceInfo2 device, boolean isOnline);

        void onListenClick(SinglePlayerView view, boolean listen);
    }

    /**
     * Inflates into this FrameLayout and starts the player at 16:9 portrait size with zoom 0.6,
     * which resetViewSize later sets to 1.0. It also wires every click target to onClick.
     */
    private void initViews(Context context) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_single_player, this, true);
        videoLayout = (RelativeLayout) view.findViewById(R.id.videoRelative);
        videoPlayer = (AntsVideoPlayer4) view.findViewById(R.id.videoPlayer);
        int sceenWidth = ScreenUtil2.getShortSide(getContext());
        int width = sceenWidth - getResources().getDimensionPixelSize(R.dimen.layout_margin_20dp) * 2;
        int height = width * 9 / 16;
        videoPlayer.layOutPortrait(width, height);
        videoPlayer.requestZoom(0.6f);
        videoPlayer.setSurfaceTextureListener(this);
        Log.e("mVideoPlayer", "1  " + deviceId + " mVideoPlayer = " + videoPlayer);
        if (device != null) {
            int checkResult = PhoneModelChecker.getInstance().checkModel();
            boolean ishardDecode = PreferenceHelper.getInstance().getBoolean("isHardDecode", checkResult == 1 ? true : false);
            boolean mIsHardDecoder = PhoneModelChecker.getInstance().isValidFlag(checkResult, ishardDecode);
            videoPlayer.init(getContext(), false, mIsHardDecoder, device.getModel(), hardDecodeCallback, decodeCallback, camera instanceof AntsCameraTx);
            if (camera.getCameraType() == 2) {
                videoPlayer.setFrameFlowPattern(5);
            } else {
                videoPlayer.setFrameFlowPattern(1);
            }
        }
        videoPlayer.setOnDataRateChangedListener(this);
        progressLayout = (RelativeLayout) view.findViewById(R.id.rlCameraProgressLayout);
        initProgressTexts();
        loadingView = new LoadingOverlay(getContext(), progressLayout);
        retryLayout = (RelativeLayout) view.findViewById(R.id.rlRetry);
        errorText = (TextView) view.findViewById(R.id.tvConnectError);
        View retry = view.findViewById(R.id.ivConnectRetry);
        retry.setOnClickListener(this);
        snapImage = (ImageView) view.findViewById(R.id.ivSnap);
        listenIcon = (ImageView) view.findViewById(R.id.ivListen);
        listenIcon.setOnClickListener(this);
        view.findViewById(R.id.videoRelative).setOnClickListener(this);
        view.findViewById(R.id.ivPause).setOnClickListener(this);
        view.findViewById(R.id.ivFullScreen).setOnClickListener(this);
        view.findViewById(R.id.vBlock).setOnClickListener(this);
        simContentLayout = (RelativeLayout) view.findViewById(R.id.rl4GContent);
        dormancyView = view.findViewById(R.id.tvDormancy);
        dormancyView.setOnClickListener(this);
    }

    /**
     * Makes the SIM warning's close control visible again 5 s after it was tapped away.
     */
    private Runnable warnHideTask = new Runnable() {
        @Override
        public void run() {
            if (warnLayout != null) {
                warnLayout.setVisibility(VISIBLE);
            }
        }
    };

    /**
     * Held so the copy and call buttons can dismiss the dialog they belong to.
     */
    SimpleDialogFragment dialog = null;

    /**
     * Copy puts the digits on the clipboard. Call opens the dialer with a tel: URI, which only
     * fills in the number. Without a FragmentActivity context the dialog is built but never shown.
     */
    private void showPhoneDialog(final String digits) {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_show_phone, null);
        dialogView.findViewById(R.id.tvCopy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", digits);
                cmb.setPrimaryClip(mClipData);
                if (dialog != null) {
                    dialog.dismissAllowingStateLoss();
                }
            }
        });
        dialogView.findViewById(R.id.tvCall).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismissAllowingStateLoss();
                }
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse("tel:" + digits));//这里是要拨打的号码
                if (context != null && context instanceof Activity) {
                    context.startActivity(dialIntent);
                }
            }
        });
        dialog = SimpleDialogFragment.newInstance()
                .setContentView(dialogView)
                .setRightButtonText(getContext().getString(R.string.system_cancel))
                .setRightButtonTextColor(R.color.color_4286FE)
                .singleButton()
                .setDialogClickListener(new DialogButtonListener() {
                    @Override
                    public void onLeftButtonClick(SimpleDialogFragment aoiCommonDialog) {

                    }

                    @Override
                    public void onRightButtonClick(SimpleDialogFragment aoiCommonDialog) {

                    }
                });
        if (context != null && context instanceof FragmentActivity) {
            dialog.show(((FragmentActivity) context).getSupportFragmentManager());
        }
    }

    /**
     * Resumes only the decoder view and leaves the camera as it is.
     */
    public void resumePlayer() {
        if (videoPlayer != null) {
            videoPlayer.resume();
        }
    }


    /**
     * A failed SIM check only hides loading and leaves the camera inactive. Otherwise it clears
     * pending runnables, arms the 30 s connect timeout and resumes, and it opens the live-view
     * session even without a device.
     */
    public void startLive() {
        if (checkSimStatus(device)) {
            cameraActive = true;
            if (!TextUtils.isEmpty(deviceId) && null != device) {
                getHandler().removeCallbacksAndMessages(null);
                getHandler().postDelayed(connectTimeoutTask, connectTimeoutMs);
                resumeView();
            }
            liveViewStartSec = System.currentTimeMillis() / 1000;
        } else {
            hideLoading();
        }
    }

    /**
     * Stops without posting SnapshotSavedEvent, unlike the pause button.
     */
    public void stopLive() {
        stopConnect(false);
    }

}
