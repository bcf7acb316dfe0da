package com.dorvania.yicamera.activity.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.base.FloatingCameraWindow;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.region.ConfigStore;
import com.dorvania.yicamera.region.P2pResolutionConfig;
import com.dorvania.yicamera.mp4recorder.MP4Recorder;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.FileUtils2;
import com.dorvania.yicamera.view.CameraHistorySeekBar;
import com.dorvania.yicamera.view.VerticalSeekBar;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.xiaomi.fastvideo.PhotoView;
import com.syvolin.camera.sdk.AntsAudioPlayer;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.alert.AlertCallback;
import com.syvolin.yiplayer.PlayerModuleManager;
import com.syvolin.yiplayer.ui.PlayerFragment;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import jni.AudioEngine;

public class CameraPlayerActivity extends BaseActivity implements SensorEventListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, CameraHistorySeekBar.HistorySeekBarListener, CameraHistorySeekBar.HistorySeekBarCallback, AntsCameraListener, AntsVideoPlayer3.OnDataRateChangedListener, AntsVideoPlayer3.OnMotionClickListener {
    protected DeviceInfo mDeviceInfo;
    protected AntsVideoPlayer3 mVideoPlayer;
    protected AntsCamera mAntsCamera;
    protected boolean mIsFullScreen;
    protected boolean mIsHaveSD;
    protected ImageButton mBtnListen2;
    protected ImageButton mBtnListen3;
    protected Handler mHandler;
    protected RelativeLayout mSeekBarLayout;
    private View ivZoomOut;
    private View ivZoomIn;
    private VerticalSeekBar scaleSeekBar;
    private AntsAudioPlayer mAudioPlayer;
    //布局1-------------------------------------------------------------------
    private ImageButton mBtnListen;
    private ImageButton mBtnSnapShot;
    private ImageButton mBtnRecord;
    private ImageButton mBtnGoLive;
    private ImageButton mBtnSpeak;
    private ImageButton mBtnTalk;
    private ImageButton mBtnFullScreen;
    private ImageButton ivE911;
    private TextView mRlResolutionPortrait;
    private TextView mRlResolutionLandscape;
    private ImageView imageSuspend;
    private ImageView ivLight;//灯光
    private ImageView ivWindowLight;//灯光
    private TextView mTvLightAuto;//自动
    private TextView mTvLightOn;//开灯
    private TextView mTvLightOff;//关灯

    //布局2-------------------------------------------------------------------
    private ImageButton mBtnTalk2;
    private ImageButton mBtnSnapShot2;
    private ImageButton mBtnRecord2;
    private ImageButton mBtnGoLive2;
    private ImageButton mBtnSpeak2;

    //浮窗-------------------------------------------------------------------
    private View mRecLayout;
    //覆盖层-------------------------------------------------------------------
    /**
     * 说话时显示的PopupWindow
     */
    private PopupWindow mSpeakPopupWindow;
    private int mCurrentAntsCameraState;
    private boolean mIsVideoSeeking;
    private long mSeekTime;
    private Runnable mSeekRunnable;
    private Timer mTimer;
    private boolean mIsTalking;
    private boolean mIsListening;
    private boolean mIsSpeaking;
    private TextView tvTalking;
    private Runnable mLiveLongTipRun;
    private ScreenOffReceiver screenBroadcastReceiver;
    private AudioEngine mAudioProcess;
    private boolean isMstarAecStartVerity;
    private Runnable mTimerRunnable;
    Runnable getCameraBatteryAndSignalTask;
    private int lightSwitch;//灯光，0表示关闭，1表示长开，2表示自动开启
    private boolean shouldUseLightStatus;
    private boolean isSupportLightSwitch;
    private long mStartRecordingTime;
    // 用来找到对应的分辨率Json
    private P2pResolutionConfig mP2pResolutionJson;
    private int mUIResolution;
    boolean isPeak;

    private void startTimer() {
        // Cancels any earlier timer first, so two timers never post mTimerRunnable at once. The
        // first run happens right away, then every 5 seconds. The TimerTask runs on a background
        // thread, so the work is handed to the UI through doInUI.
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


    public int doSeekByMessage(long message) {
        // Seeks only while the camera state is 3. The return value tells the caller why: 1 means
        // the seek was queued, -2 means the device info is missing or tfstat is 5, and -1 means
        // the camera is in the wrong state.
        if (mCurrentAntsCameraState == 3) {
            if (mAntsCamera.getCameraInfo().deviceInfo != null && mAntsCamera.getCameraInfo().deviceInfo.tfstat != 5) {
                mSeekTime = message;
                mIsVideoSeeking = true;
                // Removing before posting means only the newest seek time in mSeekTime runs when
                // several seeks arrive quickly.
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
        // The light button is shown only if light switching is supported, checked against the
        // device info or against the live status depending on shouldUseLightStatus, and
        // lightSwitch is not -1.
        if (((mDeviceInfo.isSupportLightSwitch() && !shouldUseLightStatus) || (shouldUseLightStatus && isSupportLightSwitch)) && (lightSwitch != -1)) {
            ivLight.setVisibility(View.VISIBLE);
        }
        ivZoomOut.setEnabled(true);
        ivZoomIn.setEnabled(true);
        scaleSeekBar.setEnabled(true);
        // Converts the player's scale factor to seek bar progress. For example, a factor of 1.0
        // gives 1 and a factor of 2.0 gives 34.
        scaleSeekBar.setProgress((int) ((mVideoPlayer.getmScaleFactor() - 1.0F) * 33.0F + 1.0F));
        //录像时、对讲模式时禁用滑动条
        if (!MP4Recorder.getInstance().isEncoding() && !mIsTalking) {
            setHistorySeekBarEnable(true);
        } else {
            setHistorySeekBarEnable(false);
        }
    }

    private void stopListening() {
        if (!mIsListening) {
            return;
        }
        AntsLog.d("CameraPlayerActivity", "stop listening");
        mIsListening = false;
        mAudioPlayer.clearBuffer();
        // While a recording is being encoded, the camera audio stream stays open, because the
        // recorder still needs it. Only the local playback state is cleared.
        if (MP4Recorder.getInstance().isEncoding() == false) {
            mAntsCamera.stopListening();
        }
        mBtnListen.setImageResource(R.drawable.ic_voice_off);
        mBtnListen2.setImageResource(R.drawable.ic_h_voice_off);
        mBtnListen3.setImageResource(R.drawable.ic_h_voice_off);
    }

    private void stopRecording(boolean success) {
        if (MP4Recorder.getInstance().isEncoding() == false) {
            return;
        }

        // When the user is not listening, the audio stream was held open only for the recording,
        // so it is closed here.
        if (!mIsListening) {
            mAntsCamera.stopListening();
        }
        // Resolution 0 is set again through P2P after recording, except on Y31 devices.
        if (mUIResolution == 0 && !mDeviceInfo.isDeviceY31()) {
            setCameraResolutionP2P(0, false);
        }
        final String filename = MP4Recorder.getInstance().getFilename();
        MP4Recorder.getInstance().stopVideo();
        if (success) {
            // Recordings shorter than 2000 ms count as failed: the file is deleted and a "too
            // short" message is shown instead of being saved.
            boolean isSaveSuccess = System.currentTimeMillis() - mStartRecordingTime < 2000 ? false : true;
            if (isSaveSuccess) {
                if (filename != null && !filename.isEmpty()) {
                    boolean supportF720to1080 = mDeviceInfo.isSupportF720to1080();
                    // Transcoding is switched on only for UI resolution 1 on devices that support
                    // the 720-to-1080 path. The flag is static on PlayerFragment, so it is set on
                    // every save.
                    if (mUIResolution == 1 && supportF720to1080) {
                        //打开转码功能
                        PlayerFragment.setOpenTranscoding(true);
                    } else {
                        //关闭转码功能
                        PlayerFragment.setOpenTranscoding(false);
                    }
                    if (PlayerFragment.isOpenTranscoding()) {
                        PlayerModuleManager.prepareTranscode(0, filename);
                        PlayerModuleManager.startTranscode(filename);
                        // The end-of-recording prompt is delayed by 500 ms after starting the
                        // transcode, instead of waiting for an album callback.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showRecordEnd(filename);
                            }
                        },500);
                    } else {
                        AlbumUtil.getInstance().addToAlbum(filename, new AlertCallback() {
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
        // Runs on every path once recording has stopped. The seek bar comes back only in full
        // screen, with an SD card, view permission, SD support and no talk in progress.
        setHistorySeekBarEnable(true);
        mBtnRecord.setImageResource(R.drawable.ic_record_start);
        mBtnRecord2.setImageResource(R.drawable.ic_h_record_start);
        mRecLayout.setVisibility(View.INVISIBLE);
        if (mIsHaveSD && mIsFullScreen && !mIsTalking && mDeviceInfo.hasViewPermission() && mDeviceInfo.isSupportSDCard()) {
            mSeekBarLayout.setVisibility(View.VISIBLE);
        }
    }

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
        if (mIsFullScreen) {
            mSpeakPopupWindow.showAtLocation(mVideoPlayer, Gravity.CENTER, 0, 0);
        } else {
            int[] position = new int[2];
            mVideoPlayer.getLocationOnScreen(position);
            int x = mVideoPlayer.getWidth() / 2 - DensityUtil.dip2px(50.0F);
            int y = position[1] + mVideoPlayer.getHeight() / 2 - DensityUtil.dip2px(50.0F);
            mSpeakPopupWindow.showAtLocation(mVideoPlayer, Gravity.NO_GRAVITY, x, y);
        }
        // Starting to speak turns off listening, so one-way speaking never plays camera audio at
        // the same time.
        if (mAntsCamera != null) {
            mAntsCamera.startSpeaking();
            stopListening();
        }

    }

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

    private void startTalking() {
        // Listening is started before the early return, so calling this while already talking
        // still makes sure audio is playing. Talk uses speaking mode 1 together with the player's
        // talk mode 1.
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
        // Seeking through history is blocked while talking. stopTalking enables it again, but only
        // if no recording is being encoded.
        setHistorySeekBarEnable(false);
        if (mIsFullScreen && mDeviceInfo.hasViewPermission()) {
            mSeekBarLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 取消监听对讲
     */
    private void stopTalking(boolean needStopListen) {
        // The audio engine is released even when not talking, so this also works as cleanup on
        // devices that support image_index when verification has not started.
        if (mDeviceInfo.isSupportImage_index() && !isMstarAecStartVerity) {
            mAudioPlayer.stopMstarAudioWrite();
            if (mAudioProcess != null) {
                mAudioProcess.release();
            }
            mAudioProcess = null;
        }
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

    private void startSnapshot() {
        try {
            mVideoPlayer.snap(new PhotoView.PhotoSnapCallback() {
                @Override
                public void onSnap(Bitmap paramBitmap) {
                    // A null snapshot is dropped silently, and no message is shown.
                    if (paramBitmap == null) {
                        return;
                    }
                    Boolean addToAlbum = false;
                    FileUtils2.SaveCallback callback = new FileUtils2.SaveCallback() {
                        @Override
                        public void onSaveCompleted(String str) {
                            onSaveImageCompleted(str);
                        }
                    };
                    boolean oldD800 = mDeviceInfo.isSupportF720to1080();
                    FileUtils2.saveBitmapAsyncResized(paramBitmap, addToAlbum, CameraPlayerActivity.this, oldD800, callback);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void stopLiveLongTimeTipHandler() {
        // Nulled after removal, so a later call does nothing until a new tip runnable is set.
        if (mLiveLongTipRun != null) {
            mHandler.removeCallbacks(mLiveLongTipRun);
            mLiveLongTipRun = null;
        }
    }

    private void unRegisterScreenBroadcast() {
        // Nulled after unregistering, so a second call does not unregister the same receiver
        // twice.
        if (screenBroadcastReceiver != null) {
            unregisterReceiver(screenBroadcastReceiver);
            screenBroadcastReceiver = null;
        }
    }

    private void updateLightStatus() {
        // Unlike enableButtons, these conditions are joined with OR, so any known lightSwitch
        // value shows the icon. Values other than 0, 1 and 2 make the icon visible but leave its
        // image unchanged.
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
        if (mDeviceInfo.isSupportGroupLive()) {
            return;
        }
        mP2pResolutionJson = ConfigStore.getP2pResolutionConfig();
        AntsLog.d("CameraPlayerActivity", "p2pResolution peakRate=" + mP2pResolutionJson.peakRate + " normalRate=" + mP2pResolutionJson.normalRate);
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        String currTime = df.format(date);
        // Reset before scanning, so a stale peak result from an earlier call cannot survive when
        // no period matches now.
        isPeak = false;
        AntsLog.d("CameraPlayerActivity", "p2pResolution currTime=" + currTime + "  mP2pResolutionJson.peakPeriods.size()=" + mP2pResolutionJson.peakPeriods.size());
        for (int i = 0; i < mP2pResolutionJson.peakPeriods.size(); i++) {
            AntsLog.d("CameraPlayerActivity", "p2pResolution StartTime=" + mP2pResolutionJson.peakPeriods.get(i).getStartTime() + " EndTime=" + mP2pResolutionJson.peakPeriods.get(i).getEndTime());
            try {
                Date start = df.parse(mP2pResolutionJson.peakPeriods.get(i).getStartTime());
                Date end = df.parse(mP2pResolutionJson.peakPeriods.get(i).getEndTime());
                Date current = df.parse(currTime);
                AntsLog.d("CameraPlayerActivity", "current.getTime()=" + current.getTime() + " start.getTime()=" + start.getTime() + " end.getTime()=" + end.getTime());
                // Both ends of a period are inclusive. Every time is parsed from "HH:mm" alone, so
                // all of them fall on the same epoch day and compare by minutes. A period whose
                // end is earlier than its start, i.e. one that crosses midnight, never matches.
                if (current.getTime() >= start.getTime() && current.getTime() <= end.getTime()) {
                    isPeak = true;
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public void getDeviceAbilityOk() {}

    /**
     * The thresholds are strict, so exactly 100 maps to level 4, and only values above 100 reach
     * level 5. Zero and negative inputs return 0.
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

    public int getSignalLevel(int dbm) {
        int value = 0;
        if (dbm < -10) {
            // Maps dBm linearly onto 0..100 over the range -85..-10. For example, -47 dBm gives
            // (85 - 47) * 100 / 75 = 50, which falls into level 2 because 50 is not above 50.
            // Anything at or below -85 gives 0, and anything at or above -10 counts as 100.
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

    public String getFlow(long size) {
        String[] arr = {"K", "M", "G"};
        int i = 0;
        // Divides by 1024 at most twice, so the unit never goes past "G" and arr[i] stays in
        // bounds. The input is taken to be in kilobytes already: 2048 gives "2M", and a value
        // under 1024 keeps "K". The integer division truncates, so 1536 gives "1M".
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
        mAntsCamera.getCommandHelper().getRealtimeState(new CameraCommandHelper.OnCommandResponse() {
            @Override
            public void onError(int errorCode) {
                // Polling goes on every 3 seconds whether the request fails or succeeds. To stop
                // it, getCameraBatteryAndSignalTask has to be removed from mHandler.
                mHandler.postDelayed(getCameraBatteryAndSignalTask, 3000);
            }

            @Override
            public void onResult(Object response) {
                resolveData((AVIOCTRLDEFs.SMsAVIoctrlGetRealtimeStateResp) response);
                mHandler.postDelayed(getCameraBatteryAndSignalTask, 3000);
            }
        });
    }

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

    protected void getDeviceInfoResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp resp) {}


    protected void handlerMessage(Message msg) {}

    private class ScreenOffReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            // Only acts while the floating window is showing. On screen off it stops audio
            // playback and closes the window.
            if (Intent.ACTION_SCREEN_OFF.equals(action) && FloatingCameraWindow.isShowing()) {
                stopListening();
                FloatingCameraWindow.dismiss(getApplicationContext());

            }
        }
    }

}
