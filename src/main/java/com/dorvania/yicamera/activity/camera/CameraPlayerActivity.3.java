package com.dorvania.yicamera.activity.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraPincodeSettingActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.base.FloatingCameraWindow;
import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.region.P2pResolutionConfig;
import com.dorvania.yicamera.constants.AppConstants;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.mp4recorder.MP4Recorder;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.view.CameraHistorySeekBar;
import com.dorvania.yicamera.view.CameraProgressView;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.cloud.e911.E911Manager;
import com.syvolin.cloud.newCloud.bean.E911Info;
import com.syvolin.log.AntsLog;
import io.reactivex.android.schedulers.AndroidSchedulers;
import java.util.Date;
import java.util.LinkedList;
import java.util.Random;

import org.json.JSONObject;

public class CameraPlayerActivity extends BaseActivity implements SensorEventListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, CameraHistorySeekBar.HistorySeekBarListener, CameraHistorySeekBar.HistorySeekBarCallback, AntsCameraListener, AntsVideoPlayer3.OnDataRateChangedListener, AntsVideoPlayer3.OnMotionClickListener {

    protected String uid;
    protected DeviceInfo mDeviceInfo;
    protected AntsCamera mAntsCamera;
    private boolean isResumed;
    protected boolean mIsFullScreen;
    private boolean isDeviceUtc;

    private RelativeLayout mRlRetry;
    private TextView mTvIsRecordingPrompt;
    private CameraProgressView mCameraProgressBar;

    private TextView mTvRecTime;
    private View mIvRecordPoint;
    private String CAMERA_BUFFING_STRING;

    private PopupWindow mResolutionPopWindow;
    private PopupWindow mSpeedPopWindow;
    private PopupWindow mLightPopWindow;
    private PopupWindow mSavePhotoPopup;
    private PopupWindow mHorizontalSavePhotoPopup;

    protected boolean mIsLive;
    private boolean mIsVideoSeeking;
    private boolean mIsViewDragging;
    protected Handler mHandler;
    private boolean mIsSpeaking;
    protected AVFrame mLastAVFrame;//最后收到的一帧avFrame
    private long mStartRecordingTime;
    //--------------网络监测相关--------------
    private View networkMonitorLayout;//网络监测布局
    private int mNetworkStateType;
    private boolean mIsNetworkCheck;
    private int mNetworkCheckFrameCount;
    private AVFrame mNetworkCheckStartAVFrame;
    private LinkedList<Float> mNetworkCheckFrameRates;
    private boolean mNetworkBadStateHasShown; //用于视频播放过程中只弹一次框

    private int mUIResolution;
    boolean isReduceResolution;
    private boolean mIsInitResolution;

    private class ScreenOffReceiver extends BroadcastReceiver {

        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            // Turning the screen off closes a floating camera window and stops listening first.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (FloatingCameraWindow.isShowing()) {
                    stopListening();
                    FloatingCameraWindow.dismiss(getApplicationContext());
                }
            }
        }
    }

    private int lightSwitch;// 设备返回的灯状态
    private int presetLightSwitch; //即将变更的灯状态存储值
    private int isUiAutoReconnected;
    private int isVideoUiAutoReconnected;

    private long loadingStartMilliSeconds;
    private long videoStartMilliSeconds;

    private void changeCurrentAntsCameraState(int state) {
        AntsLog.D("mCurrentAntsCameraState change to:" + state);
        mCurrentAntsCameraState = state;
    }

    private void changeLightValue() {
        showLoading();
        // Loading stays visible until the device replies or fails; the local light state changes
        // only from the device's response.
        mAntsCamera.getCommandHelper().setSwitchLight(presetLightSwitch, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp response) {
                dismissLoading();
                lightSwitch = response.switch_light;
                updateLightStatus();
                // A light state of 2 also switches on motion detection and pushes the stored alert
                // settings to the cloud.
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

    private void changeRecordingTime() {
        long currentTimeMillis = System.currentTimeMillis();
        long timeMillis = currentTimeMillis - mStartRecordingTime; //当前时间戳减去开始录制时间戳
        // Toggles the red dot 400 ms later, so successive calls make it blink while the elapsed
        // time text updates at once.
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

    private long mProgressChangedTime;
    private AVFrame mLastProgressAvFrame;

    private void changeTimes(AVFrame avFrame) {
        long timeStamp = avFrame.getTimeStamp();
        AVFrame mLastAvFrame = mLastProgressAvFrame;
        // The frame timestamp is treated as seconds and scaled to milliseconds to compare with
        // wall-clock values.
        long mTempProgressTime = timeStamp * 1000L;
        long duration = Math.abs(mTempProgressTime - mProgressChangedTime);
        // The recording timer is refreshed at most once per second of frame time, and never while
        // the user drags or a seek is pending.
        if (duration >= 1000) {
            if (!mIsViewDragging && !mIsVideoSeeking) {
                if (MP4Recorder.getInstance().isEncoding()) {
                    changeRecordingTime();
                }
                mProgressChangedTime = mTempProgressTime;
            }
        }
        if (!mIsViewDragging && !mIsVideoSeeking) {
            // The seek bar is moved only on the first frame or when the stream has advanced at
            // least 60 units of timestamp since the last accepted frame.
            if (mLastAvFrame == null || avFrame.getTimeStamp() - mLastAvFrame.getTimeStamp() >= 60) {
                long currentTimeMillis = new Date().getTime();
                // mProgressChangedTime is overwritten with the wall clock here, so the one-second
                // check above compares frame time against this value on the next frame.
                mProgressChangedTime = currentTimeMillis;
                if (currentTimeMillis - mTempProgressTime < 30 * 24 * 60 * 60 * 1000L) {
                    // 约束播放进度改变前后的时间差必须小于30天的毫秒数，否则视为异常数据
                    setHistorySeekProgress(mTempProgressTime);
                    mLastProgressAvFrame = avFrame;
                } else {
                    // A frame timestamp 30 days or more behind the current time is rejected and
                    // the bar shows the current time instead; the last accepted frame is not
                    // updated.
                    setHistorySeekProgress(currentTimeMillis);
                }
            }
        }
    }

    private void checkConnectTimeout() {
        AntsLog.d("CameraPlayerActivity", "checkConnectTimeout, loadingStartMilliSeconds:" + loadingStartMilliSeconds + ", videoStartMilliSeconds:" + videoStartMilliSeconds);
        // A value of -1 means no pending load; dismissProgressBar resets both start times to -1.
        if (loadingStartMilliSeconds != -1 && System.currentTimeMillis() - loadingStartMilliSeconds > 30 * 1000) {
            // Connect timeouts report error -9999 and video-flow timeouts report -9998, both with
            // -1005. The counter counts up to a limit and then wraps to 0; the reported error is
            // the same either way.
            if (isUiAutoReconnected <= 2) {
                AntsLog.d("CameraPlayerActivity", "checkConnectTimeout UI auto reconnect after 30 seconds");
                isUiAutoReconnected++;
                receiveErrorState("ui_connect_timeout", -9999, -1005);
            } else {
                AntsLog.d("CameraPlayerActivity", "checkConnectTimeout UI show error after 30 seconds");
                isUiAutoReconnected = 0;
                receiveErrorState("ui_connect_timeout", -9999, -1005);
            }
        }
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

    private void checkE911() {
        Log.e("==", "checkE911");
        // The E911 info is fetched only when none is cached; either way jumpE911 runs afterwards
        // on the main thread.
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

    private void checkNetWork() {
        // Mobile data shows the network prompt of type 1.
        if (getHelper().isMobileNetwork()) {
            mNetworkStateType = 1;
            showNetWork(1);
        }

    }

    private void checkPermission() {
        // A shareType of 0 skips the check entirely. For shared devices, result code 41407 while
        // the screen is resumed stops the camera and offers to close the player.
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

    private void checkPincode() {
        doInUI(new Runnable() {
            @Override
            public void run() {
                // A device with a pincode must pass the pincode screen first, with request code
                // 1001. Otherwise any saved freeze counters for this uid are reset to their
                // defaults.
                if (mDeviceInfo.isSetPincode == 1) {
                    Intent intent = new Intent(CameraPlayerActivity.this, CameraPincodeSettingActivity.class);
                    intent.putExtra("uid", mDeviceInfo.UID);
                    intent.putExtra("pincodeType", "checkPincode");
                    startActivityForResult(intent, 1001);
                } else {
                    AntsLog.d("CameraPlayerActivity", "checkPinCode uid=" + uid);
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

    private int mCurrentAntsCameraState;
    private void checkResolution(boolean isJump, P2pResolutionConfig res_config, boolean change){
        // Adaptive resolution is evaluated only for devices without group live.
        if (!mDeviceInfo.isSupportGroupLive()) {
            AntsLog.d("CameraPlayerActivity", "p2pResolution isPeak=" + isJump + " mUIResolution=" + mUIResolution);

            isReduceResolution = false;
            Random random = new Random();
            // The random value from 0 to 99 is compared against percentage rates from the config,
            // so only that share of sessions reduces resolution. For example, a normalRate of 20
            // affects about 20 of every 100 checks.
            int val = random.nextInt(100);
            AntsLog.d("CameraPlayerActivity", "p2pResolution val=" + val + " mP2pResolutionJson.normalRate=" + res_config.normalRate);
            AntsCamera.SessionInfo info = mAntsCamera.getSessionInfo();
            AntsLog.d("CameraPlayerActivity", "p2pResolution sessionInfo.modeDes = " + info.modeDes);

            // An empty mode means the session type is not yet known; a non-empty mode marks the
            // resolution as initialised.
            if (TextUtils.isEmpty(info.modeDes)) {
                info.modeDes = "Unknown";
            } else {
                mIsInitResolution = true;
            }
            // Reduction is considered only on relay or TCP sessions. At peak times, non-1
            // resolutions always reduce, while resolution 1 reduces by peakRate chance.
            if ("Relay".equals(info.modeDes) || "TCP".equals(info.modeDes)) {
                if (isJump) {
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

            // The network prompt of type 5 is shown only when reducing from UI resolution 1 and
            // the caller asks for a change.
            if (mUIResolution == 1 && isReduceResolution) {
                if (change) {
                    mNetworkStateType = 5;
                    showNetWork(5);
                }
            }
            AntsLog.d("CameraPlayerActivity", "p2pResolution isReduceResolution=" + isReduceResolution);
        }
    }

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

    private void dismissPopupWindow() {
        if (mSavePhotoPopup != null && mSavePhotoPopup.isShowing()) {
            mSavePhotoPopup.dismiss();
        }
        if (mHorizontalSavePhotoPopup != null && mHorizontalSavePhotoPopup.isShowing()) {
            mHorizontalSavePhotoPopup.dismiss();
        }
    }

    private void dismissProgressBar() {
        AntsLog.d("CameraPlayerActivity", "dismissProgressBar");
        mCameraProgressBar.dismiss();
        loadingStartMilliSeconds = -1;
        videoStartMilliSeconds = -1;
    }

    private void dismissRecordingPrompt() {
        mTvIsRecordingPrompt.setVisibility(View.GONE);
    }

    private void doConfigChanged(Configuration configuration) {
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setUpLandLandscapeLayout();
        } else {
            setupPortraitLayout();
        }
    }

    private void doGolive() {
        AntsLog.d("CameraPlayerActivity", "doGolive");
        dismissMenu();
        mCameraProgressBar.setText(CAMERA_BUFFING_STRING);
        showProgressBar();
        disableButtons();
        mRlRetry.setVisibility(View.GONE);
        networkMonitorLayout.setVisibility(View.GONE);
        if (mAntsCamera != null) {
            // Recorded playback is stopped before going live so the two streams do not overlap.
            mAntsCamera.stopRecordPlay();
            mAntsCamera.goLive();
        }
        StatisticHelper.reportGoLive(this, mIsFullScreen);
    }

    /**
     * 统计播放帧率，最近8次的平均值偏低时提示网络差（每次播放只提示一次）
     */
    private void doNetworkCheck() {
        // Once the bad-network prompt has been shown, sampling stops for the rest of this
        // playback.
        if (mNetworkBadStateHasShown) {
            mIsNetworkCheck = false;
            return;
        }
        if (mCurrentAntsCameraState == 3) {
            if (mIsNetworkCheck) {
                float rate;
                if (mNetworkCheckStartAVFrame != null && mLastAVFrame != null
                        && mNetworkCheckStartAVFrame.getFrmNo() < mLastAVFrame.getFrmNo()) {
                    // Fraction of expected frames actually received since the last check: frames
                    // counted divided by the frame-number span. For example, 12 frames over a span
                    // of 30 numbers gives 0.4. It is capped at 1.0 so duplicates or recounts
                    // cannot push the average above full rate.
                    rate = (float) mNetworkCheckFrameCount
                            / (mLastAVFrame.getFrmNo() - mNetworkCheckStartAVFrame.getFrmNo());
                    if (rate > 1.0f) {
                        rate = 1.0f;
                    }
                } else {
                    // A missing start frame, or no newer frame since the last check, counts as a
                    // zero rate, which drags the average down toward the bad-network prompt.
                    rate = 0.0f;
                }
                AntsLog.d("CameraPlayerActivity", "network check rate:" + String.format("%.3f", rate));
                // Keeps a sliding window of at most 8 samples; the oldest is dropped before the
                // new one is added.
                if (mNetworkCheckFrameRates.size() >= 8) {
                    mNetworkCheckFrameRates.remove(0);
                }
                mNetworkCheckFrameRates.add(rate);
            }
            AntsLog.d("CameraPlayerActivity", "network check rate_rates:" + mNetworkCheckFrameRates.toString());
            // No verdict until the window is full, so the first seven checks after playback starts
            // never show the prompt.
            if (mNetworkCheckFrameRates.size() >= 8) {
                float averageFrameRate = getAverageFrameRate(mNetworkCheckFrameRates, true);
                AntsLog.d("CameraPlayerActivity", "network check rate_average:" + String.format("%.3f", averageFrameRate));
                if (averageFrameRate < 0.5f && !mNetworkBadStateHasShown) {
                    mNetworkStateType = 3;
                    showNetWork(3);
                    mNetworkBadStateHasShown = true;
                }
            }
            // Each pass restarts the measurement from the newest frame, so the next rate covers
            // only the interval between two calls.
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
                // The seek position is converted to the device's time base first, depending on
                // whether the device keeps UTC.
                long convertTimeMillis = AppDateUtil.toRegionMillis(position, isDeviceUtc);
                mAntsCamera.seekTo(convertTimeMillis);
            }
        }
        return isInRangeAllowDvr;
    }

    private void doSeekExec(final long position) {
        // Seeking is skipped while the user is still dragging; the drop of the finger triggers it
        // instead.
        if (mIsViewDragging) {
            return;
        }
        boolean isInRangeAllowDvr = doSeek(position);
        if (!isInRangeAllowDvr) { //未进入历史回看
            // The seek bar stays locked while an MP4 recording is in progress.
            if (!MP4Recorder.getInstance().isEncoding()) {
                setHistorySeekBarEnable(true);
            }
        } else {
            // After a history seek the bar stays disabled for 10 seconds. It is re-enabled only if
            // the camera is not closed and no MP4 recording is running.
            doInUI(new Runnable() {
                @Override
                public void run() {
                    // 摄像头未被关闭且未在录制时恢复进度条
                    if ((mAntsCamera == null || mAntsCamera.getCameraInfo().deviceInfo == null || mAntsCamera.getCameraInfo().deviceInfo.close_camera != 1)
                            && !MP4Recorder.getInstance().isEncoding()) {
                        setHistorySeekBarEnable(true);
                    }
                }
            }, 10000L);

        }
    }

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

    private void enableMotionDetect() {
        mAntsCamera.getCommandHelper().doOpenOrCloseAlarm(true, null);
        AlertSwitchInfo alertSwitchInfo = new AlertSwitchInfo();
        alertSwitchInfo.pushFlagVideo = "1";
        // Stored per-device alert settings are reused, defaulting to flag "1", hours 8 to 18 and
        // frequency 2. Video push is always forced on.
        alertSwitchInfo.mFlag = PreferenceHelper.getInstance().getString(mDeviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_FLAG"), "1");
        alertSwitchInfo.mStart = PreferenceHelper.getInstance().getInt(mDeviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_START_TIME"), 8);
        alertSwitchInfo.mEnd = PreferenceHelper.getInstance().getInt(mDeviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_END_TIME"), 18);
        alertSwitchInfo.pushinterval = PreferenceHelper.getInstance().getInt(mDeviceInfo.UID + AppConstants.appendRegionSuffix("ALARM_FREQUENCY"), 2);
        HttpClientFactory.getClient(mDeviceInfo.isH18OrM20Mi()).setAlertSwitch(mDeviceInfo.DID, UserManager.getInstance().getUser().getUserAccount(), alertSwitchInfo, !mDeviceInfo.isH18OrM20Mi(), new ResultCallback<Void>() {

            @Override
            public void onResult(int result, Bundle bundle) {
                AntsLog.e("CameraPlayerActivity", "set push flag failed " + result);
            }

            @Override
            public void onResult(int result, Void aVoid) {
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
        // Rotation to landscape is blocked while two-way talk is active.
        if (mIsSpeaking) {
            return;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

}
