package com.dorvania.yicamera.activity.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.FloatingCameraWindow;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.ScoreEntry;
import com.dorvania.yicamera.bus.event.ConnectionChangedEvent;
import com.dorvania.yicamera.bus.event.SnapshotSavedEvent;
import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.db.TrafficManager;
import com.dorvania.yicamera.mp4recorder.MP4Recorder;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.BitmapUtil;
import com.dorvania.yicamera.util.FileUtils2;
import com.dorvania.yicamera.view.CameraHistorySeekBar;
import com.dorvania.yicamera.view.CameraProgressView;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.xiaomi.fastvideo.PhotoView;
import com.syvolin.base.RxBus;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.common.AppLog;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.z;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraPlayerActivity extends BaseActivity implements SensorEventListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, CameraHistorySeekBar.HistorySeekBarListener,
        CameraHistorySeekBar.HistorySeekBarCallback, AntsCameraListener, AntsVideoPlayer3.OnDataRateChangedListener,
        AntsVideoPlayer3.OnMotionClickListener {

    protected DeviceInfo mDeviceInfo;
    protected String uid;

    protected AntsCamera mAntsCamera;
    protected AntsVideoPlayer3 mVideoPlayer;
    private View mHorizontalTitleBar;
    private CameraHistorySeekBar mHorizontalVideoSeekBar;
    protected RelativeLayout mSeekBarLayout;
    protected View mHllButtonsWrap;

    private View mGuideView;
    private CameraProgressView mCameraProgressBar;
    private RelativeLayout mRlRetry;

    // 当前的画质及模式
    private int mUIResolution;
    private int mSpeedMode;

    // 是否接通电源
    private boolean isPower;

    private ImageView mIvPlug;
    private ImageView mIvBattery;

    //debug模式
    private TextView tvDebugInfo;
    private View llDebugOverlayInfo;
    private long decodeOneFrameMilliseconds;
    private long decodeFrameRate;
    private double mMB; //观看时的流量

    private TextView mRlResolutionLandscape;
    private TextView mRlResolutionPortrait;
    private View networkMonitorLayout;

    private TextView mTvSpeedPortrait;
    private TextView mTvSpeedLandscape;

    //判断分辨率是否降级中
    boolean isReduceResolution;

    private boolean isReverse;

    protected boolean mIsFullScreen;
    protected Handler mHandler;
    private String CAMERA_BUFFING_STRING;

    protected boolean isShowSeekGuide;
    private boolean mIsReconnecting;
    protected boolean mIsLive;

    // 电池供电的设备定时获取电量和信号的任务
    Runnable getCameraBatteryAndSignalTask;

    /**
     * Handles a failed camera start. Some result codes trigger an automatic reconnect and others
     * pick a message to show. Any running recording, speaking or talking is stopped in every case.
     * Cameras of type 2 get extra recovery keyed on errorCode rather than errorResultCode.
     */
    private void processStartCameraError(int errorCode, int errorResultCode) {
        String errorMessage = "";
        switch (errorResultCode) {
            // The earliest open camera is closed first to free a connection slot, then this camera
            // reconnects.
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
        // Recording and talk sessions are ended whatever the error code, including codes that lead
        // to a reconnect.
        if (MP4Recorder.getInstance().isEncoding()) {
            stopRecording(true);
        }
        stopSpeaking();
        stopTalking(true);

        // The message is suppressed while a reconnect is running, and unmatched codes leave it
        // empty, so nothing is shown for them.
        if (!TextUtils.isEmpty(errorMessage) && !mIsReconnecting) {
            showErrorMessage(errorMessage);
        }

        // TNP 通道的摄像机
        if (mAntsCamera != null && mAntsCamera.getCameraType() == 2) {
            if (errorCode == -3001) {
                // Re-initialising the TNP library is moved onto an io thread so it stays off the
                // UI thread. The emitted value is ignored.
                z.a("")
                        .c(Schedulers.io())
                        .subscribe(new BaseObserver<String>() {
                            @Override
                            public void onNext(String value) {
                                AppLog.error("CameraPlayerActivity", "init tnp lib");
                                DevicesManager.initTnp(true);
                                AppLog.error("CameraPlayerActivity", "init tnp lib finish");
                            }
                        });
            } else if (errorCode == -3007 || errorCode == -3023) {
                // Server and key strings cached per uid. The cached pair is reused only when both
                // are present, otherwise the device is bound again to fetch fresh info.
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
     * Each connection-changed event forces a reconnect on the main thread. The subscription is
     * tied to the activity scope provider, so it is disposed with the activity.
     */
    private void registerRx() {
        RxBus.getInstance()
                .toObservable(ConnectionChangedEvent.class)
                .a(io.reactivex.a.b.a_2.a())
                .a(com.uber.autodispose.a_2.a(getScopeProvider()))
                .a(event -> {
                    AntsLog.E("receive connection changed event");
                    innerReconnectCamera(true);
                });
    }

    private void removeGetCameraBatteryAndSignalTask() {
        // The battery and signal task is only ever posted for battery-powered devices, so only
        // they need it removed.
        if (mDeviceInfo.poweredByBattery()) {
            mHandler.removeCallbacks(getCameraBatteryAndSignalTask);
        }
    }

    // 重置动画
    private void resetAnim() {
        showViewAttributeAnim(mHorizontalTitleBar, false, 0);
        showViewAttributeAnim(mSeekBarLayout, false, 0);
        showViewAttributeAnim(mHllButtonsWrap, true, 0);
    }

    /**
     * Applies a realtime state reply, and only for battery-powered devices. A reading of 25
     * percent or less shows the low-battery tip. When unplugged, talk mode is cleared and the
     * long-live tip timer starts. When plugged in, that timer stops.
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
            mDeviceInfo.isTalkMode = false;
            startLiveLongTimeTipHandler();
        }
        // Runs last because both isPower and isTalkMode, set above, can change whether the speak
        // button shows.
        showOrHideSpeakButton(mIsLive);
    }

    private void rotatePlayer() {
        // The local flag is flipped before the command is sent, and the empty callbacks leave it
        // flipped even if the camera rejects the command.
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
     * Does nothing unless snapshots are enabled. The frame grab stays on the player callback,
     * while scaling, compression and file writes run on a new thread.
     */
    private void saveLastSnapshot() {
        if (getHelper().isSnapshotEnabled()) {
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
                                        // Scaled to 640x360 and the source bitmap recycled right
                                        // away, so only the scaled copy is kept in memory while
                                        // the files are written.
                                        Bitmap bitmapToFile = BitmapUtil.scaleTo(bitmap, 640, 360);
                                        bitmap.recycle();
                                        File file = new File(mDeviceInfo.getLastDeviceSnapPath());
                                        fos = new FileOutputStream(file);
                                        bitmapToFile.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                        fos.flush();
                                        // 设置了密码时另存一张模糊的截图
                                        if (mDeviceInfo.isSetPincode == 1) {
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
                                        // Posted from finally, so listeners are told even when
                                        // saving fails part way.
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
     * Adds this session's traffic, mMB, to the stored total for today's record of this account,
     * keyed by whether the network is Wi-Fi.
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

        // The title is the key record: today's start millis, then the account, then 1 for Wi-Fi or
        // 0 otherwise. For example "1700000000000user1".
        scoreEntry.title = scoreEntry.timestamp + scoreEntry.subtitle + scoreEntry.count;
        double lastTraffic = TrafficManager.getInstance().getCurrentTraffic(scoreEntry);
        scoreEntry.score = mMB + lastTraffic;
        TrafficManager.getInstance().saveTraffic(scoreEntry);
    }

    private class ScreenOffReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();

            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // The screen turning off only matters while the floating window shows. Listening
                // stops before the window is dismissed.
                if (FloatingCameraWindow.isShowing()) {
                    stopListening();
                    FloatingCameraWindow.dismiss(getApplicationContext());
                }
            }
        }
    }

    /**
     * Asks the media scanner to index the file. Videos are also passed to the gallery add
     * operation.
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
        AntsLog.d("CameraPlayerActivity", "p2pResolution setCameraResolutionP2P, type:" + resolution + " isReduceResolution:" + isReduceResolution);
        int newResolution = resolution;
        // While a reduction is in progress every request becomes resolution 2, whatever value was
        // asked for.
        if (isReduceResolution) {
            newResolution = 2;
        }
        if (null != mAntsCamera) {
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
        // 0 is auto, 1 is super and 2 is high. Any other value leaves the labels untouched but is
        // still stored.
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
            StatisticHelper.reportResolutionChange(this, mUIResolution, resolution);
        }

        // Stored only after the report above, so the statistic receives the old value and the new
        // one, for example a change from 0 to 2.
        mUIResolution = resolution;

        if (mDeviceInfo != null
                && mDeviceInfo.isSupportH265()
                && resolution == 1
                && mSpeedMode != 1) {
            setCameraSpeedModeUI(1);
            setCameraSpeedModeP2p(1, false);
        }

    }

    /**
     * Shows the buffering progress only on request, and disables the buttons and hides retry and
     * network views on every call.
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
        // Only speeds 1, 4 and 8 have labels. Any other mode is stored without changing the text.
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
        // Stored before the resolution check below, because that check reads mSpeedMode.
        mSpeedMode = mode;

        // Mirror rule of setCameraResolutionUI: a speed other than 1 cannot stay paired with
        // resolution 1, so the resolution drops to 2. After setCameraSpeedModeUI(1) from the
        // resolution side this check fails, which ends the mutual calls.
        if (mUIResolution == 1
                && mSpeedMode != 1) {
            setCameraResolutionUI(2, false);
            setCameraResolutionP2P(2, false);
        }
    }
    /***************************************** 摄像机画质相关方法 end ******************************************/


    private void setHistorySeekProgress(long progress) {
        if (mHorizontalVideoSeekBar != null) {
            mHorizontalVideoSeekBar.setProgress(progress);
        }
    }

    /**
     * The guide shows at most once, since the flag is cleared as soon as it is shown, and never in
     * full screen. Each tap moves to the next step: the guide leads to the setting tip, which
     * leads to the player tip. The player tip only appears for SD card devices.
     */
    private void showCameraGuide() {
        if (mIsFullScreen) {
            return;
        }
        if (getHelper().getBoolean("SHOW_CMERA_TIPS", true)) {
            isShowSeekGuide = true;
            mGuideView = View.inflate(this, R.layout.camera_guide, null);
            final View playerTip = View.inflate(this, R.layout.camera_player_tip, null);
            final View settingTip = View.inflate(this, R.layout.camera_player_setting_tip, null);
            final RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.contentView);
            playerTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing the player tip leads on to the seek guide.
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
     * Reads session, device and decode statistics into the debug overlay. The TF card state is
     * added only when deviceInfo is present.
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

}
