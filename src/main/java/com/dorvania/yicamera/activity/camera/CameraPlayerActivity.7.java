package com.dorvania.yicamera.activity.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.HdModelChecker;
import com.dorvania.yicamera.base.FloatingCameraWindow;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.mp4recorder.MP4Recorder;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.FileUtils2;
import com.dorvania.yicamera.view.CameraHistorySeekBar;
import com.dorvania.yicamera.view.CameraProgressView;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.camera.sdk.AntsAudioPlayer;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.cloud.e911.E911Manager;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.ui.LightRestartHintDialogFragment;
import com.syvolin.yiplayer.ui.PlayerFragment;

public class CameraPlayerActivity extends BaseActivity implements SensorEventListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        CameraHistorySeekBar.HistorySeekBarListener, CameraHistorySeekBar.HistorySeekBarCallback, AntsCameraListener, AntsVideoPlayer3.OnDataRateChangedListener, AntsVideoPlayer3.OnMotionClickListener {
    protected RelativeLayout mRlPlayer;
    protected RelativeLayout mSeekBarLayout;
    protected Handler mHandler;

    private ImageButton mBtnTalk;            //说话按钮
    private ImageButton mBtnSpeak;           //对讲按钮
    private ImageButton mBtnTalk2;
    private ImageButton mBtnSpeak2;
    private ImageButton mBtnGoLive;
    private ImageButton mBtnGoLive2;
    protected ImageButton mBtnListen2;
    protected ImageButton mBtnListen3;
    private ImageButton mBtnListen;
    private ImageButton mBtnSnapShot2;
    private ImageButton mBtnRecord;
    private ImageButton mBtnRecord2;


    protected AVFrame mLastAVFrame;
    private AntsAudioPlayer mAudioPlayer;

    private CameraProgressView mCameraProgressBar;

    protected boolean mIsFullScreen   = false;  //全屏标志
    private boolean mIsListening = false;  //开启监听标志
    protected boolean mIsLive       = false;  //直播标志
    private int mUIResolution;

    private View mRecLayout;                //录像时顶部标记
    private TextView mTvRecTime;            //录像时间显示
    private long mStartRecordingTime;       //开始录像的时间戳

    private int mSpeedMode;
    private PopupWindow mSpeedPopWindow;
    private View mTvSpeed1x;
    private View mTvSpeed4x;
    private View mTvSpeed8x;

    private PopupWindow mSavePhotoPopup;
    private PopupWindow mHorizontalSavePhotoPopup;

    private PopupWindow mLightPopWindow;
    private PopupWindow mResolutionPopWindow;
    private View mTvAutoVertical;
    private View mTvNormalVertical;
    private View mTvHighVertical;

    protected DeviceInfo mDeviceInfo;
    protected String uid;

    private int mNetworkStateType;
    private View networkLayout;

    private ImageView ivLight;

    private boolean showLiveLongTimeTip = false;
    private LinearLayout llLiveLongTime;
    private TextView tvLiveLongTime;
    private Runnable mLiveLongTipRun;

    private ScreenOffReceiver screenBroadcastReceiver;
    private TextView mTvSpeedPortrait;
    private TextView mTvSpeedLandscape;
    protected AntsCamera mAntsCamera;
    private AntsVideoPlayer3 suspendVideoPlayer;
    private boolean isResumed;
    private long loadingStartMilliSeconds;
    private long videoStartMilliSeconds;

    /**
     * While the floating window is up, turning the screen off stops listening and closes the
     * window. Screen-off while it is not showing is ignored.
     */
    private class ScreenOffReceiver extends BroadcastReceiver {
        private String action = null;
        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (FloatingCameraWindow.isShowing()) {//悬浮窗显示时
                    stopListening();
                    FloatingCameraWindow.dismiss(getApplicationContext());
                }
            }
        }
    }

    /**
     * Confirming opens E911 setup for this camera uid. Cancel does nothing.
     */
    private void showE911Dialog() {
        getHelper().showConfirmDialog(R.string.e911_fill_info, R.string.cancel, R.string.ok, new DialogButtonListener() {
                    @Override
                    public void onNegativeClick(SimpleDialogFragment fragment) {
                    }

                    @Override
                    public void onPositiveClick(SimpleDialogFragment fragment) {
                        E911Manager.instance.onE911Click(CameraPlayerActivity.this, uid, null, 0);
                    }
                });
    }

    /**
     * The one-key switch sends encode type 2 to the camera. Either way the outcome is only
     * reported as a toast.
     */
    private void showH265SwitchTip() {
        getHelper().showConfirmDialog(R.string.camera_setting_video_decode_h265_switch_description,
                R.string.dialog_btn_text_known, R.string.dialog_btn_text_onekey_switch, new DialogButtonListener() {
                    @Override
                    public void onNegativeClick(SimpleDialogFragment fragment) {
                    }

                    @Override
                    public void onPositiveClick(SimpleDialogFragment fragment) {
                        mAntsCamera.getCommandHelper().setEncodeType(2, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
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

    private void showLightPopupWindow(View anchor) {
        if (mLightPopWindow.isShowing()) {
            mLightPopWindow.dismiss();
        } else {
            // Light status is refreshed before the popup opens, so it reflects the camera's
            // current state.
            updateLightStatus();
            ivLight.setVisibility(View.GONE);
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);

            // The measure call gives the popup a measured size before it is shown at the anchor's
            // screen position.
            mLightPopWindow.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int x = location[0];
            int y = location[1];
            mLightPopWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        }
    }

    /**
     * Shows a network or status banner at the bottom of the player. errType 0 means no problem and
     * shows nothing.
     */
    private void showNetWork(int errType) {
        if (errType == 0) {
            return;
        }
        dismissMenu();
        // The banner view is added only once. A repeat call while it is attached only updates the
        // text and restarts the dismiss timer.
        if (networkLayout.getParent() == null) {
            RelativeLayout.LayoutParams noNetworkParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            noNetworkParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // In full screen the banner is inset 100dp on each side and lifted 80dp, which keeps
            // it clear of the landscape controls.
            if (mIsFullScreen) {
                noNetworkParams.setMargins(DensityUtil.dp2px(100.0F), 0, DensityUtil.dp2px(100.0F), DensityUtil.dp2px(80.0F));
            }
            mRlPlayer.addView(networkLayout, noNetworkParams);
        }
        int delayTime = 5000;
        TextView textView = (TextView) networkLayout.findViewById(R.id.net_text);
        if (errType == 1) {
            textView.setText(R.string.camera_3g_network);
        } else if(errType == 2) {
            textView.setText(R.string.net_bad_tip);
        } else if(errType == 3) {
            textView.setText(R.string.camera_alarm_notify_bad_network);
        } else if(errType == 4) {
            // Type 4 stays up for 10 s. Every other type uses the 5 s default.
            delayTime = 10000;
            textView.setText(R.string.camera_cover_tips);
        } else if(errType == 5) {
            textView.setText(R.string.camera_network_busy_tips);
        }
        ((ImageView)networkLayout.findViewById(R.id.noNetworkDeleteImage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRlPlayer.removeView(networkLayout);
                // Closing the banner clears mNetworkStateType, so the next error of the same type
                // can show it again.
                mNetworkStateType = 0;
            }
        });
        doInUI(new Runnable() {
            @Override
            public void run() {
                // The banner may already have been closed by hand before this runs, so it is only
                // removed if it is still attached.
                if (networkLayout.getParent() != null) {
                    mRlPlayer.removeView(networkLayout);
                    mNetworkStateType = 0;
                }
            }
        }, delayTime);
    }

    /**
     * With talk support, isTalkMode picks between the talk and speak buttons. Go-live buttons
     * appear only when speaking is unsupported. Each button has a portrait and a landscape copy,
     * and the two are kept in step.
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
     * Keeps the speed controls in line with the device. When the flag is false and the device
     * supports fast video, the speed views are shown. The camera's current mode is then queried,
     * and the local mSpeedMode is pushed back if the two differ.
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
                // In the other branch the speed views are hidden and playback is forced back to
                // 1x, on both the UI and the camera.
                if (mSpeedMode != 1) {
                    setCameraSpeedModeUI(1);
                    setCameraSpeedModeP2p(1, false);
                }
            }
        }
    }

    /**
     * Marks the start of loading. videoStartMilliSeconds set to -1 means no video frame has
     * arrived yet for this load.
     */
    private void showProgressBar() {
        AntsLog.d("CameraPlayerActivity", "showProgressBar");
        mCameraProgressBar.showLoading();
        loadingStartMilliSeconds = System.currentTimeMillis();
        videoStartMilliSeconds = -1;
    }


    /**
     * Handles the end of a recording. A null path means nothing was written, so nothing happens.
     * The media scan is skipped while PlayerFragment reports transcoding is on.
     */
    private void showRecordEnd(final String filePath) {
        if (filePath != null) {
            if (!PlayerFragment.isOpenTranscoding()) {
                scanFile(CameraPlayerActivity.this, filePath, true);
            }
            AlbumUtil.getInstance().createThumbnail(filePath, true, true, new AlbumUtil.SuccessCallback() {
                @Override
                public void onSuccess(String thumbnailPath) {
                    // If no thumbnail path comes back, the video path itself is passed on as the
                    // preview source.
                    String objPath = TextUtils.isEmpty(thumbnailPath) ? filePath : thumbnailPath;
                    AntsLog.d("CameraPlayerActivity", "thumbnailPath=" + thumbnailPath);
                    // Message 10000 goes to the UI only while the activity is resumed. The album
                    // video count is still incremented either way.
                    if (isResumed) {
                        mHandler.sendMessage(mHandler.obtainMessage(10000, objPath));
                    }
                    AlbumUtil.getInstance().incrementVideoSize();
                }
            });
        }
    }

    /**
     * Toggles the resolution menu. A second tap on the anchor closes it. The option that matches
     * mUIResolution is hidden, so only the other choices are listed.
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
            // On 4G devices the high option is not offered during 4x or 8x playback.
            if (mDeviceInfo.isSupport4G() && (mSpeedMode == 4 || mSpeedMode == 8)) {
                mTvHighVertical.setVisibility(View.GONE);
            }
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            View view = mResolutionPopWindow.getContentView();
            // The content is measured unconstrained before it is shown, because getMeasuredHeight
            // is needed to place it above the anchor.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int left = location[0];
            int top;
            // whichOne 1 opens the menu above the anchor on a transparent background. Any other
            // value opens it below the anchor on a translucent dark background.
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
        // Any save popup is dismissed 2 s after it appears.
        doInUI(new Runnable() {
            @Override
            public void run() {
                dismissPopupWindow();
            }
        }, 2000L);
    }

    /**
     * Toggles the speed menu and hides whichever of 1x, 4x and 8x is current. whichOne sets
     * whether it opens above (1) or below the anchor, as in the resolution menu.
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
     * Moves the live view into a floating window and sends the user to the home screen. Nothing
     * happens if the window is already showing.
     */
    private void showSuspendWindow() {
        if (!FloatingCameraWindow.isShowing()) {
            // A screen-off receiver is registered first, so turning the screen off stops audio and
            // closes the window.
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
            // Hardware decoding follows the saved "isHardDecode" preference. If none is saved, it
            // defaults to whether the model check returned 1.
            int mDeviceDecodeType = HdModelChecker.getInstance().checkModel();
            boolean isHardwareDecodeEnable = PreferenceHelper.getInstance().getBoolean("isHardDecode", mDeviceDecodeType == 1);
            boolean isDecodeEnable = HdModelChecker.getInstance().matchesFlag(mDeviceDecodeType, isHardwareDecodeEnable);

            suspendVideoPlayer.init(this, isDecodeEnable, mDeviceInfo.model, null, null);
            // The floating player is laid out at 214x121dp.
            suspendVideoPlayer.layOutPortrait(DensityUtil.dp2px(214.0F), DensityUtil.dp2px(121.0F));

            // Launching the home intent puts this activity in the background while the floating
            // window keeps playing.
            Intent home = new Intent();
            home.setAction(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
    }

    /**
     * Animates the view's translation over 500 ms with a strong deceleration (factor 3). Offset is
     * an absolute translation, not an increment.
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

    private LightRestartHintDialogFragment lightRestartHintDialogFragment;

    /**
     * Shows the light restart reminder at most once per calendar day, as formatted for the user's
     * region. It is also not shown if the reminder is already on screen, if the user unchecked it,
     * or if the hint is not active.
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
     * 开始获取电池电量数据线程
     */
    Runnable getCameraBatteryAndSignalTask;

    /**
     * Only battery-powered devices poll battery and signal. The task is posted to mHandler on the
     * UI thread.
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
        if (mIsListening) {
            return;
        }
        AntsLog.d("CameraPlayerActivity", "start listening");
        mIsListening = true;
        // Audio focus is requested before the player and camera audio start.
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
     * Five minutes (5 * 60000 = 300000 ms) into live viewing, a long-viewing hint is shown.
     * Battery devices get the battery wording. The runnable is created only once, so repeat calls
     * do not stack timers.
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
     * Starts an MP4 recording of the current stream. Calling it again while the recorder is
     * already encoding does nothing.
     */
    private void startRecording() {
        if (MP4Recorder.getInstance().isEncoding()) {
            return;
        }
        // Turns on camera audio so the recording has sound. mIsListening and the listen icons are
        // left unchanged, so the speaker state shown to the user stays as it was.
        if (!mIsListening) {
            mAntsCamera.startListening();
        }
        // In auto resolution (0), the camera is pinned to a fixed resolution taken from the last
        // frame's width. For example, 1920 wide gives 1 and 640 wide gives 2. Y31 devices are left
        // on auto.
        if (mLastAVFrame != null && mUIResolution == 0) {
            if (!mDeviceInfo.isDeviceY31()) {
                setCameraResolutionP2P(mLastAVFrame.getVideoWidth() >= 1280 ? 1 : 2, false);
            }
        }
        String filePath = FileUtils2.newUserMediaFilePath(".mp4");
        // Recording length is measured from mStartRecordingTime, and the on-screen timer starts at
        // zero.
        MP4Recorder.getInstance().startRecord(filePath, mIsLive, mDeviceInfo.firmwareVersion, -1, mDeviceInfo);
        mStartRecordingTime = System.currentTimeMillis();
        // The history seek bar is disabled while recording, so playback position cannot jump
        // mid-file.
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
        // startRecord does not report failure directly. Checking isEncoding again afterwards is
        // how a failed start is detected and shown as a toast.
        if (!MP4Recorder.getInstance().isEncoding()) {
            getHelper().showToast(R.string.camera_record_fail);
        }
    }

    /**
     * The same receiver instance is reused across calls and registered for screen-off only.
     */
    private void startRegisterScreenBroadcast() {
        if (screenBroadcastReceiver == null) {
            screenBroadcastReceiver = new ScreenOffReceiver();
        }
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenBroadcastReceiver, screenFilter);
    }

}
