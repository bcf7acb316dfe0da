package com.dorvania.yicamera.activity.camera;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.base.FloatingCameraWindow;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.IpSegment;
import com.dorvania.yicamera.constants.PlatformConst;
import com.dorvania.yicamera.db.DevicesDbManager;
import com.dorvania.yicamera.fragment.PlayerMessageFragment;
import com.dorvania.yicamera.permission.PermissionUtil;
import com.dorvania.yicamera.region.P2pResolutionConfig;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.view.CameraHistorySeekBar;
import com.tutk.IOTC.AVFrame;
import com.xiaomi.fastvideo.DecodeOneVideoFrameCallback;
import com.xiaomi.fastvideo.HardDecodeExceptionCallback;
import com.xiaomi.fastvideo.VideoFrame;
import com.dorvania.yicamera.bean.DeviceUpdateInfo;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.ClickThrottle;
import com.syvolin.yiplayer.ui.LightRestartHintDialogFragment;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CameraPlayerActivity extends BaseActivity implements
        SensorEventListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, CameraHistorySeekBar.HistorySeekBarListener,
        CameraHistorySeekBar.HistorySeekBarCallback, AntsCameraListener, AntsVideoPlayer3.OnDataRateChangedListener, AntsVideoPlayer3.OnMotionClickListener {
    private final String TAG = "CameraPlayerActivity";

    protected DeviceInfo mDeviceInfo;
    private int mCurrentAntsCameraState = 0;

    private boolean mIsListening = false; // 是否在接听
    private boolean mIsSpeaking = false; // 是否在说话
    private boolean mIsReconnecting = false; // 是否正处于重连中
    protected boolean mIsOpenCamera = true;//default open camera
    private boolean mIsPlaying = false;
    private boolean isAlreadyTip = false;

    private boolean showLiveLongTimeTip = true; //是否显示长时间预览提示
    /**
     * 5 * 60 * 1000 = 300000 ms, which is five minutes.
     */
    private final long LIVE_LONG_TIME = 5 * 60 * 1000;

    protected boolean mIsLive = true; // 是否实时预览模式，实时模式下无需使用SeekBar操作视频。默认开启实时模式
    private boolean isFromAlertVideoPlay = false; // 是否从消息进入到视频预览界面
    protected AntsVideoPlayer3 mVideoPlayer;

    private ImageView mIvSignal;

    private boolean mIsViewDragging = false; // 是否正在拖动SeekBar
    private boolean mIsVideoSeeking = false; // 是否正在seek视频
    protected AntsCamera mAntsCamera;

    private boolean mIsTalking = false;
    private PlayerMessageFragment messageFragment;

    private int mSpeedMode = 1;     //用于设置相机播放速度
    private int mUIResolution = 0;  //有选择分辨率菜单的时候用于修改ui上的值，但是还没有跟相机端交互

    protected boolean mIsHaveSD = false;

    private PopupWindow mLightPopWindow;
    private P2pResolutionConfig mP2pResolutionJson;

    private int mCameraCoveredRemovedCount = 0; // 相机摄像头被遮挡的报警数
    private boolean mCameraCoveredShown = false; //相机摄像头被遮挡的警告是否已经展示过

    private boolean mIsViewHidden = false; // 当前界面是否被隐藏（界面被覆盖或者手机屏幕熄灭）
    protected boolean isShowHistory = false; //是否播放过回放


    private int errorTotalSend = 15;

    private DeviceUpdateInfo mDeviceUpdateInfo = new DeviceUpdateInfo();//设备更新后的固件信息

    private boolean isEventSend = false;
    // 计算平均kbps
    private final int KbpsArraySize = 100;
    private double mMB = 0;
    private double mKbpsSum = 0;
    private int mKbpsCount = 0;
    Vibrator vibrator = null;
    private int speedThreshold = 3000;
    private boolean isDeviceUtc = false;

    boolean isPeak = false;
    boolean isReduceResolution = false;

    private boolean mIsInitResolution = false;
    private long conversationStartTime = 0;
    private long conversationEndTime = 0;
    private volatile short codecId = 0;
    private boolean isAudioPlayerMstarAecEnd = true;

    private boolean isResumed;

    private boolean isCameraSpeakingEnd = true;
    private boolean isMstarAecStartVerity = false;

    private LightRestartHintDialogFragment lightRestartHintDialogFragment = null;

    private PermissionUtil mPermissionUtil = PermissionUtil.newInstance(this);
    private String[] permissionArrayAudio = new String[]{Manifest.permission.RECORD_AUDIO};
    private String[] permissionArrayStorage = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 屏幕锁屏监听广播
     */
    private class ScreenOffReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (FloatingCameraWindow.isShowing()) {
                    // Listening is stopped before the floating window is dismissed, so audio does
                    // not keep running once the screen turns off.
                    stopListening();
                    FloatingCameraWindow.dismiss(getApplicationContext());
                }
            }
        }
    }

    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message goes to handlerMessage first, and the cases below run after it.
            CameraPlayerActivity.this.handlerMessage(msg);

            switch (msg.what) {
                case 10002:
                    getHelper().showMessage((int) msg.obj);
                    dismissLoading();
                    break;
                case 10010:
                    // In the China region the suspend window is never shown for this message.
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

    private Runnable sendUMengEventRunnable = new Runnable() {

        @Override
        public void run() {
            // The not-connected event is reported at most once. If mAntsCamera is still null, the
            // flag stays false so a later run can still report it.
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

    private long decodeOneVideoFrameLast = 0;

    private DecodeOneVideoFrameCallback mDecodeOneVideoFrameCallback = new DecodeOneVideoFrameCallback() {

        @Override
        public void onDecodeOneVideoFrameFinish(final VideoFrame videoFrame) {
            // 相差1秒时才调用
            final long timeMs = videoFrame.timeStamp * 1000;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The progress bar moves only when the frame is at least 1000 ms away from the
                    // last reported one. The absolute difference lets a jump backwards pass as
                    // well. Updates are held back while the user drags the SeekBar or a seek is
                    // running, so the bar does not fight the user. The decodeOneVideoFrameLast
                    // field is only read and written on the UI thread.
                    if (Math.abs(timeMs - decodeOneVideoFrameLast) >= 1000
                            && !mIsViewDragging && !mIsVideoSeeking) {
                        onProgressChanging(timeMs, false);
                        decodeOneVideoFrameLast = timeMs;
                    }
                }

            });
        }
    };

    private long decodeOneFrameMilliseconds;

    private HardDecodeExceptionCallback callback = new HardDecodeExceptionCallback() {
        @Override
        public void onDecodePerformance(long milliseconds) {
            decodeOneFrameMilliseconds = milliseconds;
        }

        @Override
        public void onHardDecodeException(final Exception e) {
            doInUI(new Runnable() {
                @Override
                public void run() {
                    // After a hardware decode failure, the player is cleared and paused before
                    // init runs again with false, then resumed. The same callback is passed back
                    // in, so later decode errors are handled the same way.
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

        @Override
        public void onOtherException(final Throwable t) {
            doInUI(new Runnable() {

                @Override
                public void run() {
                    // Non-decode errors are reported only while the activity is resumed.
                    if (isResumed) {
                        StatisticHelper.reportHardDecodeException(CameraPlayerActivity.this, Build.MODEL, t.toString());
                    }
                }
            });

        }
    };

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
        @Override
        public void onError(int i) {
            // A failed network check shows signal level 0.
            mIvSignal.getDrawable().setLevel(0);
        }

        @Override
        public void onResult(String s) {
            handleNetworkCheckResult(s);
        }

        public void handleNetworkCheckResult(String data) {
            AntsLog.d("CameraPlayerActivity", "TNP getNetworkCheck:" + data);
            // Results that arrive after the activity starts finishing are dropped.
            if (isFinishing()) {
                return;
            }
            Pair<String, List<IpSegment>> pair = IpSegment.parseIpRules(data);
            String default_interface = pair.first;
            List<IpSegment> segmentList = pair.second;
            // An empty default interface or an empty segment list also means no usable result.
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
            // A zero or negative total would make the division meaningless, so level 0 is shown
            // instead.
            if (endSum <= 0) {
                mIvSignal.setImageResource(R.drawable.icon_network_level_0);
                return;
            }
            // Success rate is the sum of startValue divided by the sum of endValue over all
            // segments. For example, starts of 30 against ends of 40 give 0.75, which shows level
            // 4. Starts of 10 against ends of 40 give 0.25, which shows level 1.
            float rate = startSum * 1.0f / endSum;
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

    private int mNetworkCheckFrameCount = 0;
    private AVFrame mNetworkCheckStartAVFrame = null;
    /**
     * 标识是否正在进行网络测试
     */
    private boolean mIsNetworkCheck = false;
    private LinkedList<Float> mNetworkCheckFrameRates = new LinkedList<>();
    private boolean mNetworkBadStateHasShown = false;
    private boolean isToastPerformanceNotEnoughOneTime = false;

    private boolean hasScaled = false;

    private boolean mLastIsFinger = false;
    private Bundle mScreenWindow = null;
    private Runnable mScreenWindowChangedRunnable = new Runnable() {
        @Override
        public void run() {
            // Nothing happens until a screen window bundle has been stored.
            if (mScreenWindow != null) {
                boolean isFinger = mScreenWindow.getBoolean("isFinger");
                int videoWidth = mScreenWindow.getInt("width");
                int videoHeight = mScreenWindow.getInt("height");
                int x1 = mScreenWindow.getInt("x1");
                int y1 = mScreenWindow.getInt("y1");
                int x2 = mScreenWindow.getInt("x2");
                int y2 = mScreenWindow.getInt("y2");
                int resolutionMode = -1;
                // Only these six frame sizes map to a resolution mode. Any other size leaves the
                // mode at -1, and no ROI command is sent.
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
                // Without a finger gesture the rectangle covers the whole frame, with y2 set to
                // minus the height. For example, 1280x720 gives (0, 0, 1280, -720).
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
    private int count = 0;
    private ArrayList<CameraHistorySeekBar.Event> mSeekBarEvents = new ArrayList<>();
    private Runnable getEventRunnable = new Runnable() {
        @Override
        public void run() {
            getEvents();
        }
    };
    private long mProgressChangedTime = new Date().getTime();
    /**
     * 30 * 24 * 3600 * 1000 = 2,592,000,000 ms, which is larger than Integer.MAX_VALUE
     * (2,147,483,647). The trailing L keeps the product in long arithmetic so it does not
     * overflow.
     */
    private final long INVALID_TIME_DIFF = 30 * 24 * 3600 * 1000L;// 一个月
    private Runnable mSeekRunnable = new Runnable() {
        @Override
        public void run() {
            doSeekExec(mSeekTime);
        }
    };
    private long lastProgressChangeTime = -1;
    private Runnable warnRunnable = new Runnable() {
        @Override
        public void run() {
            // This shows the SIM warning view. The runnable only makes it visible and never hides
            // it.
            findView(R.id.rlSimWarning).setVisibility(View.VISIBLE);
        }
    };
    private long mSeekTime;

    private View.OnClickListener mSpeedOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv1X:
                    // The UI is updated first, then the speed is sent to the camera.
                    setCameraSpeedModeUI(1);
                    setCameraSpeedModeP2p(1, true);
                    break;

                case R.id.tv4X:
                    setCameraSpeedModeUI(4);
                    setCameraSpeedModeP2p(4, true);
                    break;
                case R.id.tv8X:
                    // Without the FAST_VIDEO ability, 8X is ignored and the menu stays open.
                    if (!getIotHelper().hasAbility(PlatformConst.Abilities.FAST_VIDEO, mDeviceInfo)) {
                        return;
                    }
                    setCameraSpeedModeUI(8);
                    setCameraSpeedModeP2p(8, true);
                    break;
            }
            dismissMenu();
        }
    };
    private int presetLightSwitch = 0; // 待设置的led开关
    private View.OnClickListener mLightOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean shouldChange = false;
            switch (v.getId()) {
                case R.id.tvLightOpen:
                    // A new value is sent only when it differs from the current state, which is -1
                    // while unknown. The popup closes in every case.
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
    private View.OnClickListener mResolutionOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvAuto:
                    // For each choice, the order is: update the UI, check the resolution against
                    // the peak state and config, send the choice to the camera, then persist it on
                    // the device record.
                    setCameraResolutionUI(0, true);
                    checkResolution(isPeak, mP2pResolutionJson, true);
                    setCameraResolutionP2P(0, true);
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


    private long loadingStartMilliSeconds = -1;
    private int isUiAutoReconnected = 0;
    private long videoStartMilliSeconds = -1;
    private int isVideoUiAutoReconnected = 0;

    private View.OnTouchListener mSpeakTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, final MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    AntsLog.d("touch", "down");
                    // On a shared device without speak permission the touch is consumed and
                    // talking never starts. ClickThrottle limits how often the hint appears.
                    if (mDeviceInfo.shareType != 0 && !mDeviceInfo.hasSpeakPermission()) {
                        if (ClickThrottle.isIntervalElapsed())
                            getHelper().showMessage(R.string.no_permission_todo);
                        return true;
                    }
                    try {
                        // Talking starts only when RECORD_AUDIO is already granted. Otherwise the
                        // permission is requested with request code 108, and this press does
                        // nothing further.
                        if (!mIsSpeaking) {
                            if (mPermissionUtil.hasPermissions(permissionArrayAudio)) {
                                startSpeaking();
                                if (messageFragment != null) {
                                    // The message list is disabled while speaking and re-enabled
                                    // on release.
                                    messageFragment.getListView().setEnabled(false);
                                }
                                StatisticHelper.reportWatchCallMode(CameraPlayerActivity.this, StatisticHelper.CallMode.TALKBACK);
                            } else {
                                mPermissionUtil.requestPermissions(this, 108, null, permissionArrayAudio);
                            }
                        }
                    } catch (Exception e) {
                        AntsLog.d(TAG, "speak down error:" + e.toString());
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    AntsLog.d("touch", "speak up");
                    try {
                        if (mIsSpeaking) {
                            if (messageFragment != null) {
                                messageFragment.getListView().setEnabled(true);
                            }
                            stopSpeaking();
                            // Listening resumes 500 ms after speaking stops, not at the same
                            // moment.
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startListening();
                                }
                            }, 500);


                        }

                    } catch (Exception e) {
                        // The message list is re-enabled even when stopping fails, so it never
                        // stays locked.
                        if (messageFragment != null) {
                            messageFragment.getListView().setEnabled(true);
                        }
                        AntsLog.d(TAG, "speak up error:" + e.toString());
                    }

                    break;
            }
            // Every event is consumed, so this view keeps receiving the ACTION_UP that ends
            // talking.
            return true;
        }
    };

    private Intent feedbackIntent = new Intent();

    private boolean isShowDialog = false;

}
