package com.dorvania.yicamera.activity.camera;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraNetworkMonitoringActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSharedSettingActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.base.FloatingCameraWindow;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.fragment.PlayerMessageFragment;
import com.dorvania.yicamera.permission.PermissionUtil;
import com.dorvania.yicamera.event.player.PlayerExitEvent;
import com.dorvania.yicamera.mp4recorder.MP4Recorder;
import com.dorvania.yicamera.util.FloatWindowUtil;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.view.CameraHistorySeekBar;
import com.dorvania.yicamera.view.VerticalSeekBar;
import com.syvolin.camera.sdk.AntsAudioPlayer;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsCameraTnp;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.cloud.config.ParamsConst;
import com.syvolin.cloud.model.CloudPlan;
import com.syvolin.base.RxBus;
import com.syvolin.log.AntsLog;

import jni.AudioEngine;

/**
 * Live/playback screen for one camera. It takes camera callbacks, seek bar and sensor events, and
 * button clicks, and keeps the talk, listen, record and full-screen state in the fields below.
 */
public class CameraPlayerActivity extends BaseActivity implements SensorEventListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        CameraHistorySeekBar.HistorySeekBarListener, CameraHistorySeekBar.HistorySeekBarCallback, AntsCameraListener, AntsVideoPlayer3.OnDataRateChangedListener,
        AntsVideoPlayer3.OnMotionClickListener {
    // 设备信息
    protected DeviceInfo mDeviceInfo;
    protected AntsCamera mAntsCamera;
    private AntsAudioPlayer mAudioPlayer;
    private AudioEngine mAudioProcess;
    private View mHorizontalTitleBar;
    private View ivZoomIn, ivZoomOut;
    private ImageView ivLight;
    private ImageView ivCloseLiveTimeTip;
    private ImageView imageSuspend;
    private VerticalSeekBar scaleSeekBar;

    private TextView mRlResolutionPortrait;
    private TextView mTvSpeedPortrait;

    // 是否处于全屏状态
    protected boolean mIsFullScreen;
    protected boolean mIsLive;
    private boolean mIsListening;
    private boolean isFromAlertVideoPlay;
    protected boolean mIsHaveSD;
    private boolean mIsTalking;
    private boolean isCameraSpeakingEnd;
    private boolean isMstarAecStartVerity;//是否正在验证回音消除
    private boolean clickFullModeButton;
    private boolean isDeviceUtc;
    private int mSpeedMode;
    private int retryCount;

    private ImageButton ivE911;
    private View networkMonitorLayout;
    private ImageView ivCameraCloud;
    protected String uid;

    private int mCurrentAntsCameraState;
    private PopupWindow mLightPopWindow;
    private PopupWindow mResolutionPopWindow;
    private boolean showLiveLongTimeTip;
    private LinearLayout llLiveLongTime;
    private PlayerMessageFragment messageFragment;
    private long conversationStartTime;
    private long conversationEndTime;
    private PermissionUtil mPermissionUtil;
    private String[] permissionArrayStorage,
            permissionArrayAudio;
    protected Handler mHandler;
    private Runnable warnRunnable;

    // 屏幕关闭时若悬浮窗正在显示，则停止监听并关闭悬浮窗
    private class ScreenOffReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            // Listening stops only when the floating window is up at screen-off. With the window
            // closed, the screen-off broadcast changes nothing.
            if (Intent.ACTION_SCREEN_OFF.equals(action) && FloatingCameraWindow.isShowing()) {
                stopListening();
                FloatingCameraWindow.dismiss(getApplicationContext());
            }
        }
    }

    protected void hideHTitle() {
        // The title slides up by its own height, leaving the screen. If called before layout, the
        // height is 0 and the bar does not move.
        showViewAttributeAnim(mHorizontalTitleBar, false, -mHorizontalTitleBar.getHeight());
    }

    protected void hideHViewWithoutTitle() {
        showViewAttributeAnim(mSeekBarLayout, false, mSeekBarLayout.getHeight());
        // The button column is shifted by twice its width, so it fully leaves the screen.
        showViewAttributeAnim(mHllButtonsWrap, true, mHllButtonsWrap.getWidth() * 2);
    }

    protected void hideHViews() {
        hideHTitle();
        hideHViewWithoutTitle();
    }


    protected RelativeLayout mSeekBarLayout;
    protected View mHllButtonsWrap;

    protected void initMessageFragment(int deviceType) {
        // Devices that support group live get no message fragment. commitAllowingStateLoss lets
        // this run even after state has been saved, at the cost of losing the add if the activity
        // is later restored.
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
     * State 6 is the value this class treats as a player error.
     */
    public boolean isCameraPlayerError() {
        return mCurrentAntsCameraState == 6;
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                // After request 1001 succeeds, the camera password is updated only if it differs,
                // so an unchanged password causes no redundant update. Any other result closes the
                // player.
                if (!mAntsCamera.isSamePasswrod(mDeviceInfo.viewPassword)) {
                    AntsLog.d("CameraPlayerActivity", "updatePassword:" + mDeviceInfo.viewPassword);
                    mAntsCamera.updatePassword(mDeviceInfo.viewPassword);
                }
            } else {
                finish();
            }
        } else if (requestCode == 1002) {
            if (data != null) {
                // -1 is the default used when the "alert_time" extra is absent, so an alert at UTC
                // millisecond -1 would be ignored.
                long alertTimeUTC = data.getLongExtra("alert_time", -1);
                if (alertTimeUTC != -1) {
                    long regionTime = AppDateUtil.toRegionMillis(alertTimeUTC, isDeviceUtc);
                    // With an SD card, the alert time switches the session to playback from that
                    // moment. Without one, the code only sets a flag and leaves the live stream as
                    // it is.
                    if (mIsHaveSD) {
                        mIsLive = false;
                        mAntsCamera.setStartPlayTime(regionTime);
                    } else {
                        isFromAlertVideoPlay = true;
                    }
                }
            }
        } else if (requestCode == 2021) {
            // This is the return from the overlay-permission settings screen. Message 10010 is
            // sent only if the permission is now granted and mHandler exists.
            if (FloatWindowUtil.isFloatWindowEnabled(getApplicationContext())) {
                if (mHandler != null)
                    mHandler.sendEmptyMessage(10010);
            } else
                getHelper().showMessage(R.string.permission_suspend);
        }
    }

    @Override
    public void onBackPressed() {
        // In full screen, back only leaves full screen and never exits the player.
        if (mIsFullScreen) {
            quitFullScreen();
        } else {
            // Leaving from playback (not live) puts the camera back to speed mode 1 without a
            // prompt, so the next session does not inherit a changed playback speed.
            if (!mIsLive && mSpeedMode != 1) {
                setCameraSpeedModeP2p(1, false);
            }
            // PlayerExitEvent is posted before super.onBackPressed() finishes the activity, so
            // subscribers hear of the exit while this screen still exists.
            RxBus.getInstance().post(new PlayerExitEvent());
            super.onBackPressed();
        }
    }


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
                    // The record button toggles. The recorder is a singleton, so its encoding
                    // state, not a field here, decides whether this tap starts or stops.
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
                if (FloatWindowUtil.isFloatWindowEnabled(getApplicationContext())) {
                    showSuspendWindow();
                } else {
                    // The overlay-permission settings screen exists from Android M onward. Older
                    // versions, or devices that lack the screen, get a message instead.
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
                if (mPermissionUtil.hasPermissions(permissionArrayAudio)) {
                    StatisticHelper.reportWatchCallMode(this, StatisticHelper.CallMode.PHONE);
                    // Taps are ignored while echo-cancellation verification runs. The flag is
                    // cleared only by the verification callbacks, so one device session never
                    // starts a second engine.
                    if (isMstarAecStartVerity) {//正在验证mstar
                        getHelper().showMessage(R.string.talk_mode_phone_mstar_aec_veriting);
                        break;
                    }
                    if (!mIsTalking) {
                        // A device that reports isSupportImage_index talks only after
                        // echo-cancellation verification succeeds. If any of the guarded objects
                        // is missing, or the camera has not finished speaking, the tap does
                        // nothing.
                        if (mDeviceInfo.isSupportImage_index()
                                && mAudioPlayer != null && mAntsCamera != null && isCameraSpeakingEnd) {//验证回音消除
                            // A fresh engine is made on every verification attempt. Both the audio
                            // player and the camera session get the same instance, so their
                            // playback and capture share one echo canceller.
                            mAudioProcess = new AudioEngine();
                            mAudioProcess.initEngine(8000, 1, 0, 2000, 15);
                            mAudioProcess.start3();

                            mAudioPlayer.setAudioProcess(mAudioProcess);
                            ((AntsCameraTnp) mAntsCamera).setAudioProcess(mAudioProcess);

                            isMstarAecStartVerity = true;
                            mAntsCamera.getCommandHelper().doVerityMstarAec(mAudioProcess, new CameraCommandHelper.OnCommandResponse<Integer>() {
                                @Override
                                public void onResult(Integer result) {
                                    // Talking starts only on a successful verification.
                                    // conversationStartTime is set here rather than at the tap, so
                                    // the reported duration leaves out the verification time.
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
                        // Devices without image_index skip verification and start talking at once.
                        // The two branches are mutually exclusive, so each tap has only one path
                        // to startTalking.
                        if (!mDeviceInfo.isSupportImage_index()) {
                            startTalking();
                            conversationStartTime = System.currentTimeMillis();
                        }
                    } else {
                        // The talk duration sent to statistics is end minus start. It is only
                        // meaningful if the matching start branch ran earlier and set
                        // conversationStartTime.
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
                // Going live, opening settings, changing resolution or speed, and opening cloud
                // are all blocked while MP4 encoding runs, so a recording never spans a stream
                // change.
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
            case R.id.ivWarnClose:
                findView(R.id.rlSimWarning).setVisibility(View.GONE);
                getHandler().removeCallbacks(warnRunnable);
                // Closing the SIM warning re-arms it to show again after 300000 ms (5 minutes).
                // Earlier posts are removed first, so only one is ever pending.
                getHandler().postDelayed(warnRunnable, 300000);
                break;
            case R.id.ivCameraSetting:
                if (!MP4Recorder.getInstance().isEncoding()) {
                    // The activity's own intent is reused with a new target class, so the next
                    // screen gets every extra this player was started with. Extras added here stay
                    // on this activity's intent too.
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
            case R.id.ivZoomOut:
                AntsLog.e("CameraPlayerActivity", "zoom out click");
                // Zoom out raises progress by 5, zoom in lowers it by 5. The seek bar's own limits
                // cap the result.
                scaleSeekBar.setProgress(scaleSeekBar.getProgress() + 5);
                break;
            case R.id.ivZoomIn:
                AntsLog.e("CameraPlayerActivity", "zoom in click");
                scaleSeekBar.setProgress(scaleSeekBar.getProgress() - 5);
                break;
            case R.id.ivE911:
                ivE911.setImageResource(R.drawable.icon_play_e911_no_new);
                String userAccount = UserManager.getInstance().getUser().getUserAccount();
                getHelper().requestGetRegion(userAccount, false);
                checkE911();
                break;
            case R.id.rlResolutionPortrait:
            case R.id.rlResolutionLandscape:
                if (!MP4Recorder.getInstance().isEncoding()) {
                    // The tapped view selects the popup orientation: 1 for the portrait control, 0
                    // for any other.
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
                // Opening the monitor resets retryCount to 0 and hides the prompt, so it does not
                // show again straight away.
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
                    // The cloud list page opens unless the device is the user's own or shared with
                    // view permission, has cloud info, and is in service or has video. Only then
                    // is a CloudPlan posted for this device.
                    if ((!mDeviceInfo.isMyDevice() && (mDeviceInfo.isMyDevice() || !mDeviceInfo.hasViewPermission())) || deviceCloudInfo == null || (!deviceCloudInfo.isInService() && !deviceCloudInfo.hasVideo())) {
                        ARouter.getInstance().build("/cloud/my", ParamsConst.CloudConfig.getNeutral())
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


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        doConfigChanged(newConfig);
        // Popups are anchored to views from the previous layout, so they are dismissed after a
        // rotation rather than left misplaced.
        if (mResolutionPopWindow != null && mResolutionPopWindow.isShowing()) {
            mResolutionPopWindow.dismiss();
        }
        if (mLightPopWindow != null && mLightPopWindow.isShowing()) {
            mLightPopWindow.dismiss();
        }
        // The report says whether the rotation came from a full-screen button. The flag is then
        // cleared, so a later sensor rotation is reported as non-button.
        StatisticHelper.reportCameraViewConfigChanged(this, clickFullModeButton);
        clickFullModeButton = false;
    }

}
