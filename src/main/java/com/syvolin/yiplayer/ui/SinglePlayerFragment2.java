/*
 * Shows one camera's live video as a tile inside a multi-view screen. It reads the uid from its
 * arguments, builds the camera connection and the video player, and passes frames from the camera
 * listener callbacks into the player. An integer state machine in mCurrentAntsCameraState
 * (CAMERA_FIRST to CAMERA_CLOSE) decides how resume, pause and incoming errors are handled.
 * Runnables posted on the fragment handler enforce the 30 s connect and 20 s reconnect timeouts,
 * and a 5 s timer watches for a progress bar that stays up too long. Camera errors pass through
 * processStartCameraError, which either shows a retry panel with a message or reconnects, up to a
 * limit kept in reconnectCount. Layout, menu and full-screen changes come from the
 * MultiPlayerViewModel shared with the activity, and viewing time and traffic are sent as
 * statistics events on pause and when the view is destroyed.
 */
package com.syvolin.yiplayer.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dorvania.yicamera.bean.SimInfo;
import com.dorvania.yicamera.bus.event.SnapshotSavedEvent;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.uber.autodispose.AutoDispose;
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
import com.syvolin.base.common.AppLog;
import com.syvolin.base.glide.ImageLoader2;
import com.syvolin.base.http.RetrofitUtil;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.BitmapUtil;
import com.dorvania.yicamera.util.FileUtils2;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.base.util.ScreenUtil2;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsCameraTnp;
import com.syvolin.camera.sdk.AntsVideoPlayer4;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.cloud.newCloud.activity.ChinaPurchaseActivity;
import com.syvolin.cloud.newCloud.manager.PhoneModelChecker;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.PlayerModuleManager;
import com.syvolin.yiplayer.R;
import com.syvolin.yiplayer.ResponseCallback;
import com.syvolin.yiplayer.ad.DiskCacheUtil;
import com.syvolin.yiplayer.view.LoadingOverlay;
import com.syvolin.yiplayer.viewmodel.MultiPlayerViewModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

/**
 * Implements the surface-texture, click, camera-listener and player callbacks itself, so one
 * instance is registered as the listener on both its player and its camera, and every callback
 * reads and writes the same fields.
 */
public class SinglePlayerFragment2 extends BaseFragment implements TextureView.SurfaceTextureListener, View.OnClickListener, AntsCameraListener, AntsVideoPlayer4.OnDataRateChangedListener, AntsVideoPlayer4.OnMotionClickListener {
    /**
     * Argument key for this tile's slot id. The id is compared with values from the view model to
     * decide whether this tile goes full screen, gets hidden, or should drop its pin-code cover.
     */
    public static final String INTENT_KEY_LIVE_LAYOUT_ID = "intent_key_live_layout_id";
    /**
     * Router path opened by the full-screen button, with the uid and is_need_pin_code=false as
     * extras.
     */
    public static final String MUTI_PLAY_LAND = "/muti/fullscreen";
    private final String TAG = "SinglePlayerFragment2";

    /**
     * Obtained with the activity as owner, so every tile in the same activity shares one instance
     * and sees the same menu and full-screen LiveData.
     */
    private MultiPlayerViewModel multiPlayerViewModel;

    /**
     * Loaded from deviceDataSource in onViewCreated. When it is null, onViewCreated returns before
     * any view or camera setup, and onResume also returns early.
     */
    protected DeviceInfo2 mDeviceInfo;
    protected String uid;
    private int parentLayoutId;
    /**
     * Taken from the arguments. checkPinCode sets it to false when the device has no pin code set.
     */
    private boolean isNeedPinCode;
    private RelativeLayout rlCameraProgressLayout;
    private LoadingOverlay mCameraProgressBar;
    /**
     * Decides whether the history button is visible. That button asks the view model to switch the
     * player in this slot.
     */
    private boolean mutiCloudPlayer;
    /**
     * The latest video frame received. doNetworkCheck uses its frame number as the end of a
     * measuring interval, pause saves a snapshot only when it is set, and onDestroyView counts a
     * successful connection when it is set.
     */
    private AVFrame mLastAVFrame;
    protected boolean mIsFullScreen;
    private RelativeLayout mPincodeRL;
    private RelativeLayout mRlRetry;
    private TextView mTvConnectError;
    /**
     * Filled by initStringRes from setupViews. It must be loaded before innerStartCamera or
     * receiveConnectingProgress build progress messages from it.
     */
    private String CAMERA_BUFFING_STRING;
    private String CAMERA_INITING_STRING;
    private RelativeLayout mVideoRelative;
    /**
     * Set to false when the device reports close_camera == 1. While false, pause skips saving a
     * snapshot.
     */
    private boolean mIsOpenCamera = true;

    private P2PDevice p2pDevice;
    /**
     * Size of the sliding window of per-callback frame rates. doNetworkCheck judges the network
     * only once this many rates are stored.
     */
    private static final int FRAME_CHECK_PERIOD = 8;
    protected AntsVideoPlayer4 mVideoPlayer;

    @Inject
    IYiStatistic yiStatistic;
    @Inject
    IUserDataSource userDataSource;
    @Inject
    IDeviceDataSource deviceDataSource;
    protected AntsCamera mAntsCamera;
    /**
     * Holds one of the CAMERA_* constants and starts at CAMERA_FIRST. It changes only through
     * changeCurrentAntsCameraState.
     */
    private int mCurrentAntsCameraState = 0;

    /**
     * Seconds since the epoch, set in onCreate. recordPlayTime uses it as the start of the
     * play-time event.
     */
    private long startPlayTime = 0;
    /**
     * Seconds since the epoch when live video started. A value of 0 means no live session is being
     * timed, and recordLiveTime resets it to 0 after reporting.
     */
    private long startLiveTime = 0;
    /**
     * Traffic in KiB, summed from data-rate callbacks while connected and from every audio frame.
     * It is reported as "size" by recordLiveTime.
     */
    private float flowSize = 0F;
    private long decodeOneVideoFrameLast = 0;
    /**
     * Called by the player after each decoded frame. It multiplies the frame's timeStamp by 1000
     * and stores the result only when it differs from the stored value by at least 1000. Example:
     * stored 5000, new 5400 keeps 5000; new 6000 replaces it.
     */
    private DecodeOneVideoFrameCallback mDecodeOneVideoFrameCallback = new DecodeOneVideoFrameCallback() {
        @Override
        public void onDecodeOneVideoFrameFinish(final VideoFrame videoFrame) {
            final long timestampMs = videoFrame.timeStamp * 1000L;
            // The comparison and the write run on the UI thread, so decodeOneVideoFrameLast is
            // only touched from one thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Math.abs(timestampMs - decodeOneVideoFrameLast) >= 1000) {
                        decodeOneVideoFrameLast = timestampMs;
                    }
                }
            });
        }
    };

    /**
     * Sends a P2PViewTime event for the live session now ending, with start, end and duration in
     * seconds and the traffic formatted to three decimals. It then clears the timing so a second
     * call before new frames sends nothing. Example: start 1000 and end 1090 give time "90";
     * flowSize 12.3456 gives "12.346", and 0.5 gives ".500" because the pattern has no leading
     * zero.
     */
    private void recordLiveTime() {
        if (startLiveTime != 0) {
            long endTime = System.currentTimeMillis() / 1000;
            IYiStatistic.Builder builder = yiStatistic.builder(BaseApplication.getInstance()).event("P2PViewTime");
            builder.put("userid", userDataSource.getUserInfo().geAccount());
            builder.put("deviceid", uid);
            builder.put("uid", uid);
            builder.put("start", String.valueOf(startLiveTime));
            builder.put("end", String.valueOf(endTime));
            builder.put("time", String.valueOf(endTime - startLiveTime));
            builder.put("resolution", String.valueOf(mDeviceInfo.getResolution()));
            DecimalFormat df = new DecimalFormat(".000");
            builder.put("size", df.format(flowSize));
            builder.submit();
            startLiveTime = 0;
            flowSize = 0F;
        }
    }

    /**
     * Sends a LiveViewTime2 event covering the time from onCreate until now. Unlike recordLiveTime
     * it leaves startPlayTime as it is.
     */
    private void recordPlayTime() {
        if (startPlayTime != 0) {
            long endTime = System.currentTimeMillis() / 1000;
            IYiStatistic.Builder builder = yiStatistic.builder(BaseApplication.getInstance()).event("LiveViewTime2");
            builder.put("userid", userDataSource.getUserInfo().geAccount());
            builder.put("deviceid", uid);
            builder.put("uid", uid);
            builder.put("start", String.valueOf(startPlayTime));
            builder.put("end", String.valueOf(endTime));
            builder.put("time", String.valueOf(endTime - startPlayTime));
            builder.put("resolution", String.valueOf(mDeviceInfo.getResolution()));
            builder.submit();
        }
    }

    /**
     * Builds a tile for the given uid and slot. The bundle is filled only when the uid is
     * non-empty; otherwise it stays empty and the pin, cloud and slot values are dropped as well.
     */
    public static SinglePlayerFragment2 newInstance(String uid, boolean isNeedPinCode, int parentLayoutId, boolean mutiCloudPlayer) {
        SinglePlayerFragment2 singlePlayerFragment = new SinglePlayerFragment2();
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(uid)) {
            bundle.putString("uid", uid);
            bundle.putBoolean("is_need_pin_code", isNeedPinCode);
            bundle.putBoolean(MultiPlayerFragment2.Companion.getSHOW_MULTI_CLOUD_PLAYER(), mutiCloudPlayer);
            bundle.putInt(INTENT_KEY_LIVE_LAYOUT_ID, parentLayoutId);
        }
        singlePlayerFragment.setArguments(bundle);
        return singlePlayerFragment;
    }

    /**
     * After a 100 ms delay on the UI thread, asks the camera for its device info. close_camera ==
     * 1 switches to the closed handling; any other value marks the camera open. Errors are only
     * logged.
     */
    public void getDeviceInfo() {
        AntsLog.d("SinglePlayerFragment2", "start to getDeviceInfo!");
        doInUI(new Runnable() {
            public void run() {
                mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo) {
                        AntsLog.d("SinglePlayerFragment2", "getDeviceInfo onResult!");
                        AntsLog.d("SinglePlayerFragment2", "getDeviceInfo onResult!    deviceInfo.speak_mode = " + (int) deviceInfo.speak_mode);
                        if (deviceInfo.close_camera == 1) {
                            onCameraClosed();
                        } else {
                            onCameraOpen();
                        }
                    }

                    public void onError(int errorCode) {
                        AntsLog.d("SinglePlayerFragment2", "getDeviceInfo onError!");
                    }
                });
            }
        }, 100);
    }

    private void onCameraOpen() {
        mIsOpenCamera = true;
    }

    /**
     * Stops playback, hides the progress bar and moves to CAMERA_CLOSE. It also removes the
     * pending connect and reconnect timeouts so they cannot report an error. While in
     * CAMERA_CLOSE, receiveErrorState and receivePasswordError ignore further errors.
     */
    private void onCameraClosed() {
        mIsOpenCamera = false;
        mAntsCamera.pausePlay();
        dismissProgressBar();
        changeCurrentAntsCameraState(CAMERA_CLOSE);
        getHandler().removeCallbacks(connectRunnable);
        getHandler().removeCallbacks(reconnectRunnable);
    }

    /**
     * Connect timeout in ms. onResume and the dormancy button post connectRunnable with it, and
     * any progress report, frame, video info or first rendered frame removes it.
     */
    private long CONNNECT_TIMEOUT = 30 * 1000;

    /**
     * Runs only if nothing cancelled it within the timeout. It disconnects and reports (-3003,
     * -1000), which shows the network-failed message with "(-3003)" unless a reconnect is in
     * progress.
     */
    private Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            AntsLog.e(TAG, "connect timed out ");
            if (mAntsCamera != null) {
                mAntsCamera.disconnect();
            }
            processStartCameraError(-3003, -1000);
        }
    };
    /**
     * Delay in ms before reconnectRunnable fires. innerReconnectCamera and
     * receiveConnectingProgress re-arm it.
     */
    private long RECONNECT_TIMEOUT = 20 * 1000;
    /**
     * Counts reconnect attempts. Any video frame, video info change, first rendered frame or
     * manual retry resets it to 0. Once it is above 2, innerReconnectCamera and
     * receiveConnectingProgress give up and report an error instead.
     */
    private int reconnectCount = 0;
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            AntsLog.e(TAG, "enter reconnnect runnable");
            // Devices for which isTxDevice() is true fetch fresh xp2p info first. getXp2pInfo
            // reconnects the camera on success and posts this runnable again on failure.
            if (mDeviceInfo.isTxDevice()) {
                getXp2pInfo(true);
            } else {
                innerReconnectCamera(true);
            }
            // The increment comes after the attempt, so the limit check sees the count from
            // before. Example: on the third firing the count is 2, so innerReconnectCamera
            // proceeds (2 > 2 is false) and the count becomes 3; the next attempt sees 3 and gives
            // up.
            reconnectCount++;
        }
    };

    /**
     * Wall-clock ms when the progress bar was last shown, or -1 while it is hidden.
     * checkConnectTimeout measures the 30 s limit from here.
     */
    private long loadingStartMilliSeconds = -1;
    /**
     * Number of UI-timeout reconnects already triggered. It is reset to 0 when the timeout finally
     * reports the error.
     */
    private int isUiAutoReconnected = 0;
    private long videoStartMilliSeconds = -1;
    private int isVideoUiAutoReconnected = 0;

    /**
     * This runs every TIMER_INTERVAL (5 s). The progress bar showing for more than 30 s reports
     * (-9999, -1005), and (-9999, -1000) once the automatic retries are used up.
     */
    private void checkConnectTimeout() {
        AntsLog.d(TAG, "checkConnectTimeout, loadingStartMilliSeconds:" + loadingStartMilliSeconds + ", videoStartMilliSeconds:" + videoStartMilliSeconds);
        // Example: with the bar shown at 0 s, the checks at 5, 10 … run, and the first one past 30
        // s is at 35 s. Each -1005 report goes through processStartCameraError into
        // innerReconnectCamera, which shows the bar again and restarts this 30 s window.
        if (loadingStartMilliSeconds != -1) {
            if ((System.currentTimeMillis() - loadingStartMilliSeconds) > 30 * 1000) {
                // Counter values 0, 1 and 2 pass, so three reconnects happen before the fourth
                // timeout shows the error. That error sets CAMERA_ERROR, which also ends the timer
                // loop.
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
        if (videoStartMilliSeconds != -1) {
            if ((System.currentTimeMillis() - videoStartMilliSeconds) > 60 * 1000) {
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
     * Called from onPause and from the 4G dormancy countdown. It saves a snapshot only if a frame
     * was received and the camera is open, then pauses the camera (CAMERA_PAUSED), stops the timer
     * and reports the live time.
     */
    public void pause() {
        if (mLastAVFrame != null && mIsOpenCamera) {
            saveLastSnapshot();
        }
        AntsLog.e(TAG, " pause p2p");

        innerPauseCamera();
        stopTimer();
        recordLiveTime();
    }

    /**
     * Starting the bar starts the UI connect-timeout window that checkConnectTimeout checks.
     */
    private void showProgressBar() {
        AntsLog.d(TAG, "showProgressBar");
        mCameraProgressBar.showWithAnimation();
        loadingStartMilliSeconds = System.currentTimeMillis();
        videoStartMilliSeconds = -1;
    }

    /**
     * Hiding the bar sets both timeout starts back to -1, so checkConnectTimeout stops reporting.
     */
    private void dismissProgressBar() {
        AntsLog.d(TAG, "dismissProgressBar");
        mCameraProgressBar.hide();
        loadingStartMilliSeconds = -1;
        videoStartMilliSeconds = -1;
    }

    /**
     * Loads the saved last snapshot off the main thread and passes it to the player, so the tile
     * shows the last picture before live frames arrive. A missing file or a load exception gives
     * null, and nothing is added.
     */
    private void loadLastSnap() {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    File lastDeviceSnapShot = new File(mDeviceInfo.getLastDeviceSnapPath());
                    Bitmap bitmap = null;
                    if (lastDeviceSnapShot.exists()) {
                        bitmap = BitmapUtil.loadBitmapFromFile(mDeviceInfo.getLastDeviceSnapPath());
                    }
                    return bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // The player is set to null in onDestroyView, which can happen before this task
                // finishes.
                if (mVideoPlayer != null) {
                    if (bitmap != null) {
                        mVideoPlayer.addBitmap(bitmap);
                    }
                }
            }
        }.execute();
    }


    /**
     * Resumes the player on the UI thread, reloads the snapshot, restarts the timer and registers
     * this fragment as camera listener again. While playing, CAMERA_FIRST and CAMERA_INIT start
     * with a fresh connect and CAMERA_PAUSED resumes. Every other state is left alone, so a tile
     * in CAMERA_ERROR waits for the retry button.
     */
    public void resume() {
        doInUI(new Runnable() {
            public void run() {
                if (mVideoPlayer != null) {
                    mVideoPlayer.resume();
                }
            }
        });
        loadLastSnap();
        startTimer();
        if (mAntsCamera != null) {
            mAntsCamera.setAntsCameraListener(this);
        }
        if (mIsPlaying) {
            switch (mCurrentAntsCameraState) {
                case CAMERA_FIRST:
                case CAMERA_INIT:
                    innerStartCamera(true);
                    break;
                case CAMERA_PAUSED:
                    innerResumeCamera();
                    break;
            }
        }
    }

    /**
     * Re-posts itself every TIMER_INTERVAL unless the state is CAMERA_ERROR. After an error the
     * loop ends until resume calls startTimer again.
     */
    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            checkConnectTimeout();
            if (mCurrentAntsCameraState != CAMERA_ERROR) {
                getHandler().postDelayed(mTimerRunnable, TIMER_INTERVAL);
            }
        }
    };

    /**
     * Does not remove an earlier post. onResume and the dormancy button clear all handler
     * callbacks before calling resume, so only one timer loop runs.
     */
    private void startTimer() {
        getHandler().postDelayed(mTimerRunnable, TIMER_INTERVAL);
    }

    private void stopTimer() {
        getHandler().removeCallbacks(mTimerRunnable);
    }

    /**
     * Average window rate below which the network is judged bad.
     */
    private static final float MIN_FRAME_RATE = 0.5f;

    /**
     * Runs on every data-rate callback. While connected, each call after the first computes
     * mNetworkCheckFrameCount divided by how far the frame number advanced since the previous
     * call, capped at 1, and adds it to a window of at most FRAME_CHECK_PERIOD values. With a full
     * window, an average (lowest value dropped) under MIN_FRAME_RATE sets
     * mNetworkBadStateHasShown, and from then on checks stop for good. Example: 12 over frame
     * numbers 100 to 130 gives 0.4.
     */
    private void doNetworkCheck() {
        // Once a bad network has been flagged, checking is switched off for the rest of this
        // fragment's life.
        if (mNetworkBadStateHasShown) {
            mIsNetworkCheck = false;
            return;
        }
        if (mCurrentAntsCameraState == CAMERA_CONNECTED) {
            if (mIsNetworkCheck) {
                float rate = 0;
                // The rate stays 0 when there is no start frame or last frame yet, or when the
                // frame number has not advanced.
                if (mNetworkCheckStartAVFrame != null && mLastAVFrame != null
                        && mNetworkCheckStartAVFrame.getFrmNo() < mLastAVFrame.getFrmNo()) {
                    rate = (float) mNetworkCheckFrameCount / (float) (mLastAVFrame.getFrmNo() - mNetworkCheckStartAVFrame.getFrmNo());
                    if (rate > 1) {
                        rate = 1;
                    }
                }
                AntsLog.d(TAG, "network check rate:" + String.format("%.3f", rate));
                // Drops the oldest value first, so the window never holds more than
                // FRAME_CHECK_PERIOD rates.
                if (mNetworkCheckFrameRates.size() >= FRAME_CHECK_PERIOD) {
                    mNetworkCheckFrameRates.remove(0);
                }
                mNetworkCheckFrameRates.add(rate);
            }

            AntsLog.d(TAG, "network check rate_rates:" + mNetworkCheckFrameRates.toString());
            if (mNetworkCheckFrameRates.size() >= FRAME_CHECK_PERIOD) {
                float averageRate = getAverageFrameRate(mNetworkCheckFrameRates, true);
                AntsLog.d(TAG, "network check rate_average:" + String.format("%.3f", averageRate));
                if (averageRate < MIN_FRAME_RATE && !mNetworkBadStateHasShown) {
                    mNetworkBadStateHasShown = true;
                }

            }
            // The next interval starts at the current last frame with a zero count.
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
     * Averages the rates, optionally leaving out one lowest value. Example: [0.2, 0.6, 0.7] with
     * removeMin gives (1.5 − 0.2) / 2 = 0.65. A null or empty list returns 0.
     */
    private float getAverageFrameRate(LinkedList<Float> mNetworkCheckFrameRates, boolean removeMin) {
        float total = 0f;
        if (mNetworkCheckFrameRates != null && mNetworkCheckFrameRates.size() != 0) {
            int size = mNetworkCheckFrameRates.size();
            float min = mNetworkCheckFrameRates.get(0);
            for (Float rateTemp : mNetworkCheckFrameRates) {
                total += rateTemp;
                if (min > rateTemp) {
                    min = rateTemp;
                }
            }
            if (removeMin) {
                total -= min;
                size -= 1;
            }
            total = total / size;
        }
        return total;
    }

    /**
     * Truncates the scale to one decimal before comparing. Example: 0.68 × 10 = 6.8, cast to 6,
     * gives 0.6, which is at most 0.65 and sets hasScaled. The flag is only ever set, never
     * cleared.
     */
    @Override
    public void onScreenScaleChanged(float scaleFactor) {
        float f = scaleFactor;
        f = (float) ((int) (f * 10) * 1.0 / 10);
        AntsLog.d(TAG, "onScreenScaleChanged factor:" + f);
        if (f <= 0.65 && !hasScaled) {
            hasScaled = true;
        }
    }

    /**
     * The network check runs in every state, so it can clear its window when not connected, but
     * traffic is summed only while connected. Example: dataSize 2048 adds 2.0 KiB.
     */
    @Override
    public void onDataRateChanged(int kbps, int dataSize) {
        doNetworkCheck();
        if (mCurrentAntsCameraState != CAMERA_CONNECTED) {
            return;
        }
        flowSize += dataSize / 1024f;
    }

    @Override
    public void onFrameRateCalculate(int frameRate) {
    }

    @Override
    public void onScreenWindowChanged(boolean isFingerTouch, int pinchState, int cameraType, int duration, int ptzState, int timeLapseState, int videoState) {
        AntsLog.d(TAG, "onScreenWindowChanged:" + pinchState + "," + cameraType + ", (" + duration + "," + ptzState + "," + timeLapseState + "," + videoState + "), isFinger:" + isFingerTouch + ", isLive:" + mIsLive + ", state:" + mCurrentAntsCameraState);
    }

    private boolean isToastPerformanceNotEnoughOneTime = false;

    /**
     * Only sets a one-time flag; later callbacks change nothing.
     */
    @Override
    public void onFrameBufferIsFull() {
        AntsLog.d(TAG, "onFrameBufferIsFull");
        if (!isToastPerformanceNotEnoughOneTime) {
            isToastPerformanceNotEnoughOneTime = true;
        }
    }

    @Override
    public void onLongTimeNoDataHappened() {
        AntsLog.d(TAG, "onLongTimeNoDataHappened");
    }

    @Override
    public void onLongTimeDecodeErrorHappened() {
        AntsLog.d(TAG, "onLongTimeDecodeErrorHappened");
    }

    /**
     * rlMenu stays null when onViewCreated returned early for a missing device, so both branches
     * check it.
     */
    private void toggleMenu(boolean isShowMenu) {
        if (isShowMenu) {
            if (rlMenu != null)
                rlMenu.setVisibility(View.VISIBLE);
        } else {
            if (rlMenu != null)
                rlMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves the two progress texts once. setupViews calls it before the loading overlay is
     * created.
     */
    private void initStringRes() {
        CAMERA_BUFFING_STRING = getString(R.string.camera_buffing);
        CAMERA_INITING_STRING = getString(R.string.camera_initing);
    }

    /**
     * True from the moment innerReconnectCamera starts until its delayed restart runs. While true,
     * further reconnects are ignored and error messages are suppressed.
     */
    private boolean mIsReconnecting = false;

    /**
     * Moves to CAMERA_ERROR, so later camera errors are ignored and the timer stops at its next
     * run. It then shows the message in the retry panel.
     */
    protected void showErrorMessage(String errorMsg) {
        AntsLog.d(TAG, "fail to connect camera:" + errorMsg);
        dismissProgressBar();
        changeCurrentAntsCameraState(CAMERA_ERROR);
        mTvConnectError.setText(errorMsg);
        mRlRetry.setVisibility(View.VISIBLE);
    }

    /**
     * Maps a reason code either to a message or to a reconnect. Offline, callback-failed, -1000,
     * -998 and the max-connection reason build a message with the state in brackets, for example
     * "…(-3003)". Streaming disconnect, frame-info error, offline without LAN and VIEWACC
     * reconnect instead. Unknown reasons only get the camera-type-2 handling below.
     */
    private void processStartCameraError(int state, int reason) {
        String errorMsg = "";
        switch (reason) {
            case ERROR_CAMERA_CALLBACK_REASON_OFFLINE:
                errorMsg = getString(R.string.camera_hint_offline) + "(" + state + ")";
                break;
            case ERROR_CAMERA_CALLBACK_REASON_CALLBACK_FAILED:
                errorMsg = getString(R.string.network_connectNetworkFailed) + "(" + state + ")";
                break;
            case -1000:
                errorMsg = getString(R.string.network_connectNetworkFailed) + "(" + state + ")";
                break;
            case -998:
                errorMsg = getString(R.string.network_connectNetworkFailed) + "(" + state + ")";
                break;
            case ERROR_CAMERA_CALLBACK_REASON_DISCONNECT_WHEN_STREAMING:
            case ERROR_CAMERA_CALLBACK_REASON_FRAMEINFO_ERROR:
                // Camera type 2 reconnects without disconnecting first; all other types disconnect
                // before restarting.
                if (mAntsCamera.getCameraType() != 2) {
                    innerReconnectCamera(true);
                } else {
                    innerReconnectCamera(false);
                }
                break;
            case ERROR_CAMERA_CALLBACK_REASON_OFFLINE_WITHOUT_LAN:
                innerReconnectCamera(true);
                break;
            case ERROR_CAMERA_CALLBACK_REASON_MAX:
                errorMsg = getString(R.string.camera_w10_hint_connectMax) + "(" + state + ")";
                break;
            case ERROR_CAMERA_CALLBACK_REASON_VIEWACC:
                // Clears the cache for this UID before reconnecting.
                PlayerModuleManager.cameraInterface.clearTnpCache(mAntsCamera.getUID());
                innerReconnectCamera(true);
                break;
            default:
                break;
        }
        // While a reconnect is pending, the message is held back and the reconnect's own timeout
        // decides the outcome.
        if (!TextUtils.isEmpty(errorMsg) && !mIsReconnecting) {
            showErrorMessage(errorMsg);
        }
        // For camera type 2 this runs in addition to the switch above. State -3001 marks init as
        // needed. States -3007 and -3023 apply the server and key prefixes saved under this uid
        // when both exist, and otherwise ask cameraInterface to refresh the connect info.
        if (mAntsCamera != null && mAntsCamera.getCameraType() == 2) {
            if (state == -3001) {
                PlayerModuleManager.cameraInterface.setTnpNeedInit(true);
            } else if (state == -3007 || state == -3023) {
                String tnpSevPrefix = PreferenceHelper.getInstance().getString("TNP_SEV_PREFIX_" + p2pDevice.uid);
                String tnpKeyPrefix = PreferenceHelper.getInstance().getString("TNP_KEY_PREFIX_" + p2pDevice.uid);
                if (!TextUtils.isEmpty(tnpSevPrefix) && !TextUtils.isEmpty(tnpKeyPrefix)) {
                    mAntsCamera.updateTnpConnectInfo(tnpSevPrefix, tnpKeyPrefix);
                } else {
                    PlayerModuleManager.cameraInterface.refreshTnpConnectInfo(mAntsCamera, p2pDevice.uid, null);
                }
            }
        }
    }

    /**
     * Gets the P2PDevice and camera from cameraInterface, registers this fragment as listener,
     * marks playing, connects, resets, turns listening off and enters CAMERA_INIT. It must run
     * before setupViews, which reads mAntsCamera.getCameraType().
     */
    private void innerInitCamera() {
        p2pDevice = PlayerModuleManager.cameraInterface.getP2PDevice(mDeviceInfo);
        mAntsCamera = PlayerModuleManager.cameraInterface.getAntsCamera(p2pDevice);
        mAntsCamera.setAntsCameraListener(this);
        if (mAntsCamera instanceof AntsCameraTnp) {
            PlayerModuleManager.cameraInterface.clearTnpCache(mAntsCamera.getUID());
        }
        // This log line carries ids cut to their first ten characters by parseId.
        AntsLog.D("AntsCamera connect, uid:" + parseId(p2pDevice.uid) + ", p2pid:" + parseId(p2pDevice.p2pid) + ", type:" + p2pDevice.getTypeDes());
        AntsLog.d(TAG, "AntsCamera connect, uid:" + p2pDevice.uid + ", p2pid:" + p2pDevice.p2pid + ", type:" + p2pDevice.getTypeDes() + ", model:" + p2pDevice.model + ", tnpSeverString:" + p2pDevice.tnpServerString);
        mIsPlaying = true;
        mAntsCamera.connect();
        mAntsCamera.reset();
        mAntsCamera.setEnableListening(false);
        AntsLog.D("innerInitCamera");
        changeCurrentAntsCameraState(CAMERA_INIT);

        AntsLog.d(TAG, "------------------------ mAntsCamera.getDeviceModel() = " + mAntsCamera.getDeviceModel());
    }

    /**
     * Pauses the stream if a camera exists and records CAMERA_PAUSED, which resume later maps to
     * innerResumeCamera.
     */
    private void innerPauseCamera() {
        if (mAntsCamera != null) {
            mAntsCamera.pausePlay();
        }
        AntsLog.D("innerPauseCamera");
        changeCurrentAntsCameraState(CAMERA_PAUSED);
    }

    /**
     * Only acts while playing. It reconnects and resumes the stream, asks for device info again,
     * shows the progress bar, hides the retry panel and enters CAMERA_STARTED.
     */
    private void innerResumeCamera() {
        if (mIsPlaying) {
            if (mAntsCamera != null) {
                mAntsCamera.connect();
                mAntsCamera.resumePlay();
            }
            getDeviceInfo();
            showProgressBar();
            mRlRetry.setVisibility(View.GONE);
            AntsLog.d(TAG, "innerResumeCamera");
            changeCurrentAntsCameraState(CAMERA_STARTED);
        }
    }

    /**
     * Only acts while playing. It connects first when asked, requests resolution 2, starts
     * playback, and sets the bar text to buffering if already connected or to the init text plus
     * the connecting percent otherwise. Reconnects pass connect=true only when they disconnected
     * first.
     */
    private void innerStartCamera(boolean connect) {
        if (mIsPlaying) {
            if (connect) {
                mAntsCamera.connect();
            }
            setCameraResolutionP2P(2);
            mAntsCamera.startPlay();
            if (mAntsCamera.isConnected()) {
                mCameraProgressBar.setMessage(CAMERA_BUFFING_STRING);
            } else {
                mCameraProgressBar.setMessage(CAMERA_INITING_STRING + mAntsCamera.getConnectingProgress() + "%");
            }
            showProgressBar();
            mRlRetry.setVisibility(View.GONE);
            AntsLog.D("innerStartCamera");
            changeCurrentAntsCameraState(CAMERA_STARTED);
            getDeviceInfo();
        }
    }

    /**
     * Stops and resets the stream before disconnecting. The second disconnect argument is whether
     * the device has the batteryOnly feature.
     */
    private void innerStopCamera() {
        mAntsCamera.stopPlay();
        mAntsCamera.reset();
        AntsLog.D("innerStopCamera");
        changeCurrentAntsCameraState(CAMERA_STOPPED);
        if (mAntsCamera != null) {
            mAntsCamera.disconnect(null, mDeviceInfo.isSupportFeature(DeviceFeature.batteryOnly));
        }
    }

    /**
     * Sends the resolution request; its result and its error are both ignored.
     */
    private void setCameraResolutionP2P(int resolution) {
        mAntsCamera.getCommandHelper().setResolution(resolution, new CameraCommandHelper.OnCommandResponse<Integer>() {
            public void onResult(Integer integer) {
            }

            public void onError(int errorCode) {
            }
        });
    }

    /**
     * Keeps at most the first ten characters. Example: "ABCDEFGHIJKL" gives "ABCDEFGHIJ"; null or
     * empty gives "".
     */
    private String parseId(String id) {
        if (!TextUtils.isEmpty(id)) {
            if (id.length() >= 10) {
                return id.substring(0, 10);
            } else {
                return id;
            }
        }
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_single_player2, container, false);
    }

    /**
     * Writes nothing to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Reads the arguments and device first, then sets up the player, camera, views and pin-code
     * cover in that order. A missing device returns before any view lookup, so later code that
     * touches views must allow for them being null.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        uid = getArguments().getString("uid");
        mDeviceInfo = deviceDataSource.getDevice(uid);
        parentLayoutId = getArguments().getInt(INTENT_KEY_LIVE_LAYOUT_ID);
        isNeedPinCode = getArguments().getBoolean("is_need_pin_code", false);
        mutiCloudPlayer = getArguments().getBoolean(MultiPlayerFragment2.Companion.getSHOW_MULTI_CLOUD_PLAYER(), false);
        if (mDeviceInfo == null) {
            return;
        }


        mVideoPlayer = view.findViewById(R.id.videoPlayer);
        int checkModel = PhoneModelChecker.getInstance().checkModel();
        // The hardware-decode preference defaults to true only when checkModel returns 1;
        // PhoneModelChecker then decides whether that choice is valid for this phone.
        boolean isHardDecode = PreferenceHelper.getInstance().getBoolean("isHardDecode", (checkModel == 1) ? true : false);
        boolean isValidHardDecode = PhoneModelChecker.getInstance().isValidFlag(checkModel, isHardDecode);
        mVideoPlayer.init(getContext(), isValidHardDecode, mDeviceInfo.getModel(), callback, mDecodeOneVideoFrameCallback, mDeviceInfo.isTxDevice());
        mVideoPlayer.setSurfaceTextureListener(this);

        innerInitCamera();
        setupViews(view);
        checkPinCode(uid);
        Log.d("MultiPlayerFragment2", "1  " + uid + " mVideoRelative.getWidth = " + mVideoRelative.getWidth());
        Log.d("MultiPlayerFragment2", "2  " + uid + " mVideoRelative.getHeight = " + mVideoRelative.getHeight());
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("MultiPlayerFragment2", uid + "  mVideoRelative.getWidth = " + mVideoRelative.getWidth());
                Log.d("MultiPlayerFragment2", uid + "  mVideoRelative.getHeight = " + mVideoRelative.getHeight());
            }
        }, 5000);
    }

    /**
     * When a pin is required and the device has one set, shows the blurred cover (the saved blur
     * snapshot if the file exists, else the default drawable) and the pin panel. When no pin is
     * set, clears the flag and resets this uid's stored freeze start and try count to -1 and 1 if
     * either had changed.
     */
    private void checkPinCode(String uid) {
        if (mDeviceInfo != null) {
            if (isNeedPinCode) {
                if (mDeviceInfo.isSetPincode() == 1) {
                    ivCover.setVisibility(View.VISIBLE);
                    String lastBlurDeviceSnapPath = mDeviceInfo.getLastBlurDeviceSnapPath();
                    String uri = "file://" + lastBlurDeviceSnapPath;
                    File lastBlurDeviceSnap = new File(lastBlurDeviceSnapPath);
                    if (mDeviceInfo.isSetPincode() == 1) {
                        if (lastBlurDeviceSnap.exists()) {
                            ImageLoader2.loadWithPlaceholder(getContext(), uri, ivCover, R.drawable.img_camera_blur_pic_def);
                        } else {
                            ivCover.setImageResource(R.drawable.img_camera_blur_pic_def);
                        }
                    }
                    mPincodeRL.setVisibility(View.VISIBLE);
                } else {
                    isNeedPinCode = false;

                    int freeze_try_times = PreferenceHelper.getInstance().getInt("freeze_try_times" + uid, 1);
                    long freezeTimeMillis = PreferenceHelper.getInstance().getLong("freeze_time_start" + uid, -1);
                    if (freezeTimeMillis >= 0 || freeze_try_times > 1) {
                        PreferenceHelper.getInstance().putLong("freeze_time_start" + uid, -1);
                        PreferenceHelper.getInstance().putInt("freeze_try_times" + uid, 1);
                    }
                }

            }
        }
    }

    /**
     * Directory under the disk cache dir that saveLastSnapshot creates before snapping.
     */
    public static final String DEVICE_LAST_SNAPSHOT_PATH = "/.ants/home/device_last_snapshot/";

    /**
     * On a hardware-decode exception, clears and pauses the player on the UI thread, then
     * initialises it again with hardware decoding off and resumes it, so the tile falls back to
     * software decoding.
     */
    private HardDecodeExceptionCallback callback = new HardDecodeExceptionCallback() {
        @Override
        public void onHardDecodeException(final Exception e) {
            doInUI(new Runnable() {
                @Override
                public void run() {
                    if (mVideoPlayer != null) {
                        mVideoPlayer.clearView();
                        mVideoPlayer.pause();
                        mVideoPlayer.init(getActivity(), false, mDeviceInfo.getModel(), callback, mDecodeOneVideoFrameCallback, mDeviceInfo.isTxDevice());
                        mVideoPlayer.resume();
                    }
                }
            });
        }

        @Override
        public void onDecodePerformance(long i) {
        }

        @Override
        public void onOtherException(Throwable throwable) {
            doInUI(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    /**
     * Runs only when getHelper().isSDCardValid() holds. It makes sure the directory exists, asks
     * the player for a snap, and on a new thread scales the bitmap to 640x360 and writes it as
     * JPEG quality 100 to the device's last snapshot path. When a pin is set it also writes a
     * version blurred with radius 40 to the blur path that checkPinCode reads.
     */
    private void saveLastSnapshot() {
        if (getHelper().isSDCardValid()) {
            File mToFile = new File(DiskCacheUtil.getDiskCacheDir(BaseApplication.getInstance().getBaseContext()) + DEVICE_LAST_SNAPSHOT_PATH);
            if (!mToFile.exists()) {
                mToFile.mkdirs();
            }
            if (mVideoPlayer != null) {
                try {
                    AntsLog.d("SinglePlayerFragment2", "saveLastSnapshot()");
                    mVideoPlayer.snap(new PhotoView2.PhotoSnapCallback() {

                        @Override
                        public void onSnap(final Bitmap bitmap) {
                            AntsLog.d("SinglePlayerFragment2", "start save bitmap !");
                            if (bitmap == null)
                                return;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    AntsLog.d("SinglePlayerFragment2", "start save bitmap !");
                                    FileOutputStream iFos = null;
                                    FileOutputStream iFosPinCode = null;
                                    try {
                                        Bitmap mSnapShotBitmap = BitmapUtil.resizeBitmap(bitmap, 640, 360);
                                        bitmap.recycle();
                                        File iFile = new File(mDeviceInfo.getLastDeviceSnapPath());
                                        iFos = new FileOutputStream(iFile);
                                        mSnapShotBitmap.compress(Bitmap.CompressFormat.JPEG, 100, iFos);
                                        iFos.flush();
                                        if (mDeviceInfo.isSetPincode() == 1) {
                                            File iFilePinCode = new File(mDeviceInfo.getLastBlurDeviceSnapPath());
                                            iFosPinCode = new FileOutputStream(iFilePinCode);
                                            Bitmap blurPinCode = FileUtils2.blurBitmap(mSnapShotBitmap, 40);
                                            blurPinCode.compress(Bitmap.CompressFormat.JPEG, 100, iFosPinCode);
                                            iFosPinCode.flush();
                                            blurPinCode.recycle();
                                        }
                                        mSnapShotBitmap.recycle();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        try {
                                            if (null != iFos) {
                                                iFos.close();
                                            }
                                            if (null != iFosPinCode) {
                                                iFosPinCode.close();
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // Posted from finally, so listeners are told even when
                                        // writing failed.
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


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        AntsLog.d(TAG, uid + " onSurfaceTextureAvailable ");
    }

    /**
     * Set by receiveConnectSuccess and used by onSurfaceTextureUpdated to handle only the first
     * rendered frame after a connect.
     */
    private boolean firstView;
    private long startTime;
    private long startShowVideoTime;

    /**
     * The first update after receiveConnectSuccess resumes commands, hides the bar, resets the
     * reconnect count, reports the elapsed time since receiveConnectSuccess, and cancels both
     * timeouts. After that, firstView is true and startShowVideoTime is 0, so later updates only
     * log.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        AntsLog.d(TAG, uid + " onSurfaceTextureUpdated ");
        if (!firstView && startShowVideoTime > 0) {
            mAntsCamera.startCmd();
            dismissProgressBar();
            reconnectCount = 0;
            firstView = true;
            startShowVideoTime = 0;
            AntsLog.d(TAG, "tx first view time = " + (SystemClock.elapsedRealtime() - startTime));
            yiStatistic.builder(getContext()).event("TNPFirstViewTime").setRealTime(true).submitDuration(SystemClock.elapsedRealtime() - startTime);
            getHandler().removeCallbacks(connectRunnable);
            getHandler().removeCallbacks(reconnectRunnable);
        }
    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        AntsLog.d(TAG, uid + " onSurfaceTextureDestroyed ");
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        AntsLog.d(TAG, uid + " onSurfaceTextureSizeChanged ");

    }

    /**
     * Needs mAntsCamera and multiPlayerViewModel to be set, since it reads the camera type and
     * sizes the portrait layout. Camera type 2 uses frame flow pattern 5; every other type uses 1.
     */
    protected void setupViews(View rootView) {
        mVideoRelative = rootView.findViewById(R.id.videoRelative);
        if (mAntsCamera.getCameraType() == 2) {
            mVideoPlayer.setFrameFlowPattern(5);
        } else {
            mVideoPlayer.setFrameFlowPattern(1);
        }
        mVideoPlayer.setOnMotionClickListener(this);
        mVideoPlayer.setOnDataRateChangedListener(this);
        rlCameraProgressLayout = rootView.findViewById(R.id.rlCameraProgressLayout);
        initStringRes();
        mCameraProgressBar = new LoadingOverlay(getContext(), rlCameraProgressLayout);

        rlMenu = rootView.findViewById(R.id.rlMenu);
        tvDeviceName = rootView.findViewById(R.id.tvDeviceName);
        tvDeviceName.setText(mDeviceInfo.getNickName());

        ivCover = (ImageView) findView(R.id.ivCover);
        mPincodeRL = (RelativeLayout) findView(R.id.pincode_rl);
        mPincodeRL.setOnClickListener(this);
        mRlRetry = rootView.findViewById(R.id.rlRetry);
        mTvConnectError = rootView.findViewById(R.id.tvConnectError);
        rootView.findViewById(R.id.ivConnectRetry).setOnClickListener(this);
        rootView.findViewById(R.id.ivFullscreen).setOnClickListener(this);
        rootView.findViewById(R.id.ivHistory).setOnClickListener(this);
        rootView.findViewById(R.id.ivHistory).setVisibility(mutiCloudPlayer ? View.VISIBLE : View.GONE);
        // The portrait layout is applied here, before the 4G panel and dormancy button are looked
        // up.
        setupPortraitLayout();
        rl4GContent = rootView.findViewById(R.id.rl4GContent);
        tvDormancy = rootView.findViewById(R.id.tvDormancy);
        tvDormancy.setOnClickListener(this);
    }

    /**
     * A tap on the video toggles the shared menu flag. Each tile observing it shows or hides its
     * own menu if it is resumed.
     */
    @Override
    public void onMotionClick(View view, MotionEvent motionEvent) {
        Log.d("MenuLog", "----------------- onMotionClick ");
        multiPlayerViewModel.toggleShowMenu();
    }

    /**
     * Full screen turns off cloud refresh, logs an event and navigates. History switches the
     * player in this slot. Retry resets the count and reconnects, through fresh xp2p info for tx
     * devices. The pin panel asks the view model for pin entry. Dormancy resumes streaming.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivFullscreen) {
            multiPlayerViewModel.setRefreshCloud(false);
            yiStatistic.builder(getActivity()).event("home_multiplescreen").put("result", "home_multiplescreen_single_device").submit();
            ARouter.getInstance().build(MUTI_PLAY_LAND).withString("uid", uid).withBoolean("is_need_pin_code", false).navigation();
        } else if (v.getId() == R.id.ivHistory) {
            //切换到下一个播放。
            multiPlayerViewModel.switchPlayer(parentLayoutId);
        } else if (v.getId() == R.id.ivConnectRetry) {
            reconnectCount = 0;
            if (mDeviceInfo.isTxDevice()) {
                getXp2pInfo(true);
            } else {
                innerReconnectCamera(true);
            }
        } else if (v.getId() == R.id.pincode_rl) {
            multiPlayerViewModel.showPinCode(parentLayoutId);
        } else if (v.getId() == R.id.tvDormancy) {
            // Clearing everything also drops the timer and warn posts, so resume can add exactly
            // one timer and the new connect timeout is the only one pending.
            getHandler().removeCallbacksAndMessages(null);
            getHandler().postDelayed(connectRunnable, CONNNECT_TIMEOUT);
            resume();
            tvDormancy.setVisibility(View.GONE);
        }
    }

    /**
     * Set true in innerInitCamera and false in onDestroyView. Start, resume and reconnect restarts
     * do nothing while it is false.
     */
    private boolean mIsPlaying = false;

    private void changeCurrentAntsCameraState(int state) {
        AntsLog.D("mCurrentAntsCameraState change to:" + state);
        mCurrentAntsCameraState = state;
    }

    /**
     * Passes the connection type info to cameraInterface together with the application context and
     * uid.
     */
    @Override
    public void receiveP2pTypeInfo(String p2pInfo, int connectType) {
        PlayerModuleManager.cameraInterface.saveP2pType(getActivity().getApplicationContext(), uid, p2pInfo, connectType);
    }

    @Override
    public void receiveSpeakEnableInfo(boolean enable) {
    }

    /**
     * Hands each frame to the player, remembers it, resets the reconnect count and cancels both
     * timeouts. The first frame after a reset of startLiveTime starts live timing and zeroes the
     * traffic sum.
     */
    @Override
    public void receiveVideoFrameData(AVFrame avFrame) {
        AntsLog.d(TAG, " receiveVideoFrameData getFrmNo=" + (int) avFrame.getFrmNo() + " avFrame.isIFrame=" + avFrame.isIFrame());
        if (mVideoPlayer != null) {
            mVideoPlayer.addAvFrame(avFrame);
        }
        mLastAVFrame = avFrame;
        reconnectCount = 0;
        getHandler().removeCallbacks(connectRunnable);
        getHandler().removeCallbacks(reconnectRunnable);

        if (startLiveTime == 0) {
            flowSize = 0F;
            startLiveTime = System.currentTimeMillis() / 1000;
        }

    }

    /**
     * Audio traffic is added in every state, unlike the CONNECTED check in onDataRateChanged.
     */
    @Override
    public void receiveAudioFrameData(AVFrame avFrame) {
        flowSize += avFrame.getFrmSize() / 1024f;
    }

    /**
     * Marks CAMERA_CONNECTED, hides the bar, reads the live flag and cancels the connect,
     * reconnect, warn and dormancy posts. It then restarts live timing, replacing any start set by
     * receiveVideoFrameData, and arms a new dormancy countdown.
     */
    @Override
    public void receiveVideoInfoChanged(AVFrame avFrame) {
        dismissProgressBar();
        changeCurrentAntsCameraState(CAMERA_CONNECTED);
        AntsLog.d(TAG, " liveFlag: " + Integer.toBinaryString(avFrame.liveFlag));
        mIsLive = avFrame.isLive();
        reconnectCount = 0;
        getHandler().removeCallbacks(connectRunnable);
        getHandler().removeCallbacks(reconnectRunnable);
        getHandler().removeCallbacks(warnRunnable);
        getHandler().removeCallbacks(showDevice4GDormancy);

        startLiveTime = System.currentTimeMillis() / 1000;
        deal4GDormancy();
    }

    /**
     * Passes this callback's reason as the state argument and its state as the reason argument, so
     * the switch in processStartCameraError matches on this callback's state value. It is ignored
     * in CAMERA_ERROR and CAMERA_CLOSE.
     */
    @Override
    public void receivePasswordError(int state, int reason) {
        if (mCurrentAntsCameraState != CAMERA_ERROR && mCurrentAntsCameraState != CAMERA_CLOSE) {
            processStartCameraError(reason, state);
        }
    }

    @Override
    public void receiveDeviceInfo(int deviceSwitch, Object deviceInfo) {

    }

    /**
     * The guard keeps an error or closed tile from reconnecting or showing errors again.
     * checkConnectTimeout also reports through this method.
     */
    @Override
    public void receiveErrorState(String step, int state, int reason) {
        AntsLog.D("receiveErrorState, step:" + step + ", state:" + state + ", reason:" + reason);
        if (mCurrentAntsCameraState != CAMERA_ERROR && mCurrentAntsCameraState != CAMERA_CLOSE) {
            processStartCameraError(state, reason);
        }
    }

    @Override
    public void receiveSendIOError(int state, int reason) {

    }

    /**
     * Every report cancels the 30 s connect timeout. Below 100 it re-arms the 20 s reconnect, or
     * gives up with an error once the count is above 2. The shown percent is (count + 1) ×
     * progress, capped at 75: count 1 with 30 gives 60%, and count 2 with 30 gives 90, shown as
     * 75. At 100 it shows buffering and cancels the reconnect.
     */
    @Override
    public void receiveConnectingProgress(int connectProgress) {
        AntsLog.D("receiveConnectProgress:" + connectProgress);
        getHandler().removeCallbacks(connectRunnable);
        if (connectProgress != 100) {
            getHandler().removeCallbacks(reconnectRunnable);
            if (reconnectCount > 2) {
                AppLog.error(TAG, "reconnect time out " + reconnectCount);
                reconnectCount = 0;
                mAntsCamera.disconnect();
                processStartCameraError(-3003, -1000);
            } else {
                getHandler().postDelayed(reconnectRunnable, RECONNECT_TIMEOUT);
            }
            connectProgress = (reconnectCount + 1) * connectProgress;
            if (connectProgress > 75) {
                connectProgress = 75;
            }
            mCameraProgressBar.setMessage(CAMERA_INITING_STRING + connectProgress + "%");
        } else {
            mCameraProgressBar.setMessage(CAMERA_BUFFING_STRING);
            getHandler().removeCallbacks(reconnectRunnable);

        }
    }

    @Override
    public void receiveStopSpeakingStatus(int status) {
        AntsLog.d(TAG, "receiveStopSpeakingStatus=" + status);
    }

    /**
     * Camera states. resume, mTimerRunnable and the error guards branch on CAMERA_FIRST,
     * CAMERA_INIT, CAMERA_PAUSED, CAMERA_CONNECTED, CAMERA_ERROR and CAMERA_CLOSE.
     */
    private static final int CAMERA_FIRST = 0;
    private static final int CAMERA_INIT = 1;
    private static final int CAMERA_STARTED = 2;
    private static final int CAMERA_CONNECTED = 3;
    private static final int CAMERA_PAUSED = 4;
    private static final int CAMERA_STOPPED = 5;
    private static final int CAMERA_ERROR = 6;
    private static final int CAMERA_CLOSE = 7;

    /**
     * Reason codes matched in processStartCameraError; -1000 and -998 are matched there as
     * literals.
     */
    private static final int ERROR_CAMERA_CALLBACK_REASON_OFFLINE = -1001;
    private static final int ERROR_CAMERA_CALLBACK_REASON_CALLBACK_FAILED = -1003;
    private static final int ERROR_CAMERA_CALLBACK_REASON_DISCONNECT_WHEN_STREAMING = -1002;
    private static final int ERROR_CAMERA_CALLBACK_REASON_FRAMEINFO_ERROR = -1008;
    private static final int ERROR_CAMERA_CALLBACK_REASON_OFFLINE_WITHOUT_LAN = -1005;
    private static final int ERROR_CAMERA_CALLBACK_REASON_MAX = -1006;
    private static final int ERROR_CAMERA_CALLBACK_REASON_VIEWACC = -1007;

    /**
     * Period of the timeout timer, and also the delay before the 4G warning's close icon
     * reappears.
     */
    private static final int TIMER_INTERVAL = 5 * 1000;
    private RelativeLayout rlMenu;
    private TextView tvDeviceName;
    private ImageView ivCover;
    /**
     * Set once by doNetworkCheck when the average rate falls below MIN_FRAME_RATE, and never
     * cleared.
     */
    private boolean mNetworkBadStateHasShown = false;
    private boolean hasScaled = false;
    private boolean mIsNetworkCheck = false;
    /**
     * Window of recent frame rates, at most FRAME_CHECK_PERIOD long, cleared whenever the state
     * leaves CAMERA_CONNECTED.
     */
    private LinkedList<Float> mNetworkCheckFrameRates = new LinkedList<>();
    private int mNetworkCheckFrameCount = 0;
    protected boolean mIsLive = true;
    private AVFrame mNetworkCheckStartAVFrame = null;
    private RelativeLayout rl4GContent;
    private View tvDormancy;

    /**
     * Only acts when the camera returns a non-empty play prefix. It records the start of the
     * first-view measurement, stops commands until the first rendered frame, and resets the player
     * with the URL built from the prefix plus the play parameters.
     */
    @Override
    public void receiveConnectSuccess() {
        String tnpPrefix = mAntsCamera.getPlayPrefix();
        if (TextUtils.isEmpty(tnpPrefix)) {
            AntsLog.d(TAG, "invalid tx play prefix, ignore");
            return;
        }
        firstView = false;
        startShowVideoTime = System.currentTimeMillis();
        startTime = SystemClock.elapsedRealtime();
        mAntsCamera.stopCmd();
        AntsLog.d(TAG, "tx receive success ");
        String tnpArg = mAntsCamera.getPlayParam(true, 2);
        String ijkUrl = tnpPrefix + tnpArg;
        AntsLog.d(TAG, "tx ijk url " + ijkUrl);
        mVideoPlayer.resetPlayer(ijkUrl);
    }

    /**
     * Copy puts the number on the clipboard with the label "Label" and closes the dialog. Call
     * closes it and opens the dialer with a "tel:" URI. The single right button is labelled
     * cancel, and both button listeners do nothing.
     */
    private void showPhoneDialog(String phone) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_show_phone, null);
        view.findViewById(R.id.tvCopy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("Label", phone));
                if (simpleDialogFragment != null) {
                    simpleDialogFragment.dismissAllowingStateLoss();
                }
            }
        });
        view.findViewById(R.id.tvCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (simpleDialogFragment != null) {
                    simpleDialogFragment.dismissAllowingStateLoss();
                }
                Intent phoneIntent = new Intent("android.intent.action.DIAL");
                phoneIntent.setData(Uri.parse("tel:" + phone));
                startActivity(phoneIntent);
            }
        });
        simpleDialogFragment = SimpleDialogFragment.newInstance().setContentView(view).setRightButtonText(getContext().getString(R.string.system_cancel)).setRightButtonTextColor(R.color.color_4286FE).singleButton().setDialogClickListener(new DialogButtonListener() {
            @Override
            public void onLeftClick(SimpleDialogFragment dialogFragment) {
            }

            @Override
            public void onRightClick(SimpleDialogFragment dialogFragment) {
            }
        });
        simpleDialogFragment.show(getChildFragmentManager());
    }

    SimpleDialogFragment simpleDialogFragment = null;
    /**
     * Shows the 4G warning's close icon again after a tap hid it.
     */
    private Runnable warnRunnable = new Runnable() {
        @Override
        public void run() {
            if (ivWarnClose != null)
                ivWarnClose.setVisibility(View.VISIBLE);
        }
    };
    private View ivWarnClose;
    /**
     * Fires after the 4G dormancy time. It pauses streaming, shows the dormancy button that lets
     * the user resume, and stops the loading animation if it is showing.
     */
    private Runnable showDevice4GDormancy = new Runnable() {
        @Override
        public void run() {
            pause();
            tvDormancy.setVisibility(View.VISIBLE);
            if (mCameraProgressBar.isShowing()) {
                mCameraProgressBar.hideAndStopAnimation();
            }
        }
    };

    /**
     * Does nothing without SIM info or when originalCard is 0. With originalCard 1 and a pay URL,
     * it opens either the payment page with payUrl + "?iccid=…&uid=…&name=…" (values appended as
     * they are) or a VIEW intent for the pay URL. In every other case it routes to the 4G page for
     * simInfo.uid.
     */
    private void buy4GService(SimInfo simInfo) {
        if (simInfo == null || (simInfo != null && simInfo.originalCard == 0))
            return;
        if (simInfo != null && simInfo.originalCard == 1 && !TextUtils.isEmpty(simInfo.payUrl)) {
            Intent intent;
            if (simInfo.usePaymentPage()) {
                intent = new Intent(requireActivity(), ChinaPurchaseActivity.class);
                intent.putExtra("path", new StringBuilder(simInfo.payUrl).append("?iccid=").append(simInfo.iccid).append("&uid=").append(uid).append("&name=").append(mDeviceInfo.getNickName()).toString());

            } else {
                intent = new Intent("android.intent.action.VIEW", Uri.parse(simInfo.payUrl));
            }
            startActivity(intent);
        } else if (simInfo != null) {
            ARouter.getInstance().build("/camera/4gnew").withString("uid", simInfo.uid).navigation();
        }
    }

    /**
     * 4G直播检测过期
     *
     * @param deviceInfo
     * @return true:可以直播 false：不可直播
     */
    private boolean check4GLiveStatus(DeviceInfo2 deviceInfo) {
        // A device without the simcard feature or without SIM info may always play.
        if (deviceInfo == null || !deviceInfo.isSupportFeature(DeviceFeature.simcardSupport)) {
            return true;
        }
        if (deviceInfo.getSimInfo() == null) {
            return true;
        }
        SimInfo simInfo = deviceInfo.getSimInfo();
        // With originalCard 1, an expired SIM shows the expired panel and blocks playing, and a
        // valid SIM plays without any panel. Any other card always shows the warning panel and
        // returns simInfo.liveFlag.
        if (simInfo.originalCard == 1) {
            if (simInfo.isExpire()) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_sim_expired, null);
                view.findViewById(R.id.ll4GExpired).setOnClickListener(this);
                view.findViewById(R.id.tv4GExtendedUse).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buy4GService(simInfo);
                    }
                });
                if (rl4GContent != null) {
                    rl4GContent.removeAllViews();
                    rl4GContent.addView(view);
                    rl4GContent.setVisibility(View.VISIBLE);
                }
                return false;
            } else {
                return true;
            }
        } else {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_sim_warning, null);
            if (!TextUtils.isEmpty(simInfo.popupTitle)) {
                ((TextView) view.findViewById(R.id.tvTip)).setText(simInfo.popupTitle);
            }
            ivWarnClose = view.findViewById(R.id.ivWarnClose);
            ivWarnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ivWarnClose != null) {
                        ivWarnClose.setVisibility(View.INVISIBLE);
                    }
                    getHandler().removeCallbacks(warnRunnable);
                    getHandler().postDelayed(warnRunnable, TIMER_INTERVAL);
                }
            });
            // popupType 1 hides the close icon, so that warning cannot be dismissed.
            ivWarnClose.setVisibility(simInfo.popupType == 1 ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(simInfo.popupContent)) {
                TextView tvDesc = (TextView) view.findViewById(R.id.tvDesc);
                SpannableString spannableString = new SpannableString(simInfo.popupContent);
                try {
                    // The first run of digits in the popup text becomes a clickable phone number.
                    // Text without digits makes m.group() throw IllegalStateException, which is
                    // caught, so the text is shown without a link.
                    Pattern p = Pattern.compile("\\d+");
                    Matcher m = p.matcher(simInfo.popupContent);
                    m.find();
                    String phone = m.group();
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            showPhoneDialog(phone);
                        }
                    }, simInfo.popupContent.indexOf(phone), simInfo.popupContent.indexOf(phone) + phone.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tvDesc.setText(spannableString);
                // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent
                // highlight removes the coloured press background.
                tvDesc.setMovementMethod(LinkMovementMethod.getInstance());
                tvDesc.setHighlightColor(Color.TRANSPARENT);
            }
            if (rl4GContent != null) {
                rl4GContent.removeAllViews();
                rl4GContent.addView(view);
                rl4GContent.setVisibility(View.VISIBLE);
            }
            return simInfo.liveFlag;
        }
    }

    /**
     * 对于4G设备处理休眠逻辑
     */
    private void deal4GDormancy() {
        if (mDeviceInfo != null && mDeviceInfo.isSupportFeature(DeviceFeature.support4GDormancy)) {
            //获取休眠时间，开始倒计时
            deviceDataSource.getDormancyTime(uid, new BaseObserver<Integer>() {

                @Override
                public void onNext(Integer dormancyTime) {
                    // The value is multiplied by 5 to get minutes. Example: 3 gives 15 minutes,
                    // posted as 900000 ms. Zero or a negative value starts no countdown.
                    int dealDormancyTime = dormancyTime.intValue() * 5;
                    if (dealDormancyTime > 0) {
                        getHandler().postDelayed(showDevice4GDormancy, dealDormancyTime * 60 * 1000);
                    }
                }
            });
        }
    }

    /**
     * Gives up with an error once more than two attempts were made. Otherwise it runs one
     * reconnect at a time: it shows the bar and hides the retry panel, then after a disconnect (if
     * needDis) or right away, waits 1 s and restarts playback. A 20 s reconnect timeout is armed
     * in both cases, and calls made while a reconnect is pending are ignored.
     */
    private void innerReconnectCamera(boolean needDis) {
        if (reconnectCount > 2) {
            AppLog.error(TAG, "reconnect time out " + reconnectCount);
            reconnectCount = 0;
            mAntsCamera.disconnect();
            processStartCameraError(-3003, -1000);
            return;
        }
        if (!mIsReconnecting) {
            mIsReconnecting = true;
            showProgressBar();
            mRlRetry.setVisibility(View.GONE);
            if (needDis) {
                // Restarts after the disconnect callback whether it reports success or an error,
                // so a failed disconnect does not stop the reconnect.
                mAntsCamera.disconnect(new CameraCommandHelper.OnCommandResponse<String>() {
                    @Override
                    public void onResult(String result) {
                        AntsLog.d(TAG, "innerReconnectCamera disconnect callback onResult s = " + result);
                        doInUI(new Runnable() {
                            public void run() {
                                mIsReconnecting = false;
                                // Reconnects only when the camera was disconnected above.
                                innerStartCamera(needDis);
                            }
                        }, 1000);
                    }

                    @Override
                    public void onError(int errorCode) {
                        AntsLog.d(TAG, "innerReconnectCamera disconnect callback onResult i = " + errorCode);
                        doInUI(new Runnable() {
                            public void run() {
                                mIsReconnecting = false;
                                innerStartCamera(needDis);
                            }
                        }, 1000);
                    }
                }, true);
            } else {
                AntsLog.d(TAG, "innerReconnectCamera");
                doInUI(new Runnable() {
                    public void run() {
                        mIsReconnecting = false;
                        innerStartCamera(needDis);
                    }
                }, 1000);
            }

            // Replaces any pending reconnect timeout, so only the newest attempt's 20 s deadline
            // is armed.
            getHandler().removeCallbacks(reconnectRunnable);
            getHandler().postDelayed(reconnectRunnable, RECONNECT_TIMEOUT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Landscape uses the full-screen layout; every other orientation uses the portrait one.
     */
    private void doConfigChanged(Configuration config) {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setUpLandLandscapeLayout();
        } else {
            setupPortraitLayout();
        }
    }

    /**
     * Uses the full width and height from the view model, for example 1080x720.
     */
    protected void setUpLandLandscapeLayout() {
        mIsFullScreen = true;
        int videoWidth = multiPlayerViewModel.getViewWidth();
        int videoHeight = multiPlayerViewModel.getViewHeight();
        mVideoRelative.setLayoutParams(new FrameLayout.LayoutParams(videoWidth, videoHeight));
        mVideoPlayer.setLayoutParams(new RelativeLayout.LayoutParams(videoWidth, videoHeight));
        mVideoPlayer.layOutLandscape();
    }

    /**
     * Uses half the view model's width and height, so 1080x720 gives a 540x360 tile.
     */
    protected void setupPortraitLayout() {
        mIsFullScreen = false;
        int videoWidth = multiPlayerViewModel.getViewWidth() / 2;
        int videoHeight = multiPlayerViewModel.getViewHeight() / 2;
        mVideoRelative.setLayoutParams(new FrameLayout.LayoutParams(videoWidth, videoHeight));
        mVideoPlayer.setLayoutParams(new RelativeLayout.LayoutParams(videoWidth, videoHeight));
        mVideoPlayer.layOutPortrait(videoWidth, videoHeight);
    }

    /**
     * Injection runs before super.onCreate. The view model is scoped to the activity, and both
     * observers are tied to this fragment's lifecycle and act only while it is resumed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        PlayerModuleManager.playerComponent.inject(this);
        super.onCreate(savedInstanceState);
        multiPlayerViewModel = new ViewModelProvider(getActivity()).get(MultiPlayerViewModel.class);
        multiPlayerViewModel.showMenuData().observe(this, new Observer<Boolean>() {

            @Override
            public void onChanged(Boolean aBoolean) {
                Log.d("MenuLog", "--- " + uid + "-----SinglePlayerFragment2--------- showMenuData onChanged : " + aBoolean);
                Log.d("MenuLog", "--- " + uid + "-----SinglePlayerFragment2--------- showMenuData getLifecycle().getCurrentState() : " + getLifecycle().getCurrentState());

                if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED)
                    toggleMenu(aBoolean);
            }
        });
        multiPlayerViewModel.fullScreenData().observe(this, new Observer<Integer>() {

                    @Override
                    public void onChanged(Integer newFullScreenId) {
                        //全屏隐藏其他控件，全屏退出状态显示其他控件
                        if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                            // 0 means no tile is full screen, this slot's id means this tile is,
                            // and any other id hides this tile behind the full-screen one.
                            if (newFullScreenId == 0) {
                                //退出全屏
                                setupPortraitLayout();
                                mVideoRelative.setVisibility(View.VISIBLE);
                            } else if (newFullScreenId == parentLayoutId) {
                                //当前全屏
                                setUpLandLandscapeLayout();
                                mVideoRelative.setVisibility(View.VISIBLE);
                            } else {
                                mVideoRelative.setVisibility(View.GONE);
                            }
                        }
                    }
                }
        );

        // Start of the play-time event, in seconds since the epoch.
        startPlayTime = System.currentTimeMillis() / 1000;
    }

    /**
     * Reports play time, marks not playing, and stops the camera only when removing this listener
     * succeeded. It then releases the player, counts a successful connection if any frame arrived,
     * drops every handler post and disconnects.
     */
    @Override
    public void onDestroyView() {
        if (mDeviceInfo != null) {
            recordPlayTime();
        }
        super.onDestroyView();
        mIsPlaying = false;
        if (mAntsCamera != null) {
            if (mAntsCamera.removeAntsCameraListener(this)) {
                innerStopCamera();
            }
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.setOnMotionClickListener(null);
            mVideoPlayer.setOnDataRateChangedListener(null);
            mVideoPlayer.setOnPizJumpListener(null);
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
        if (mLastAVFrame != null) {
            int count = PreferenceHelper.getInstance().getInt("COUNT_OF_SUCCESS_CONNECT", 0);
            PreferenceHelper.getInstance().putInt("COUNT_OF_SUCCESS_CONNECT", (count + 1));
            AntsLog.d(TAG, "receiveConnectSuccess-->countOfSuccessConnect:" + (count + 1));
        }
        // Clears every pending timeout, timer, warn and dormancy post, so none of them can run
        // against the released player.
        getHandler().removeCallbacksAndMessages(null);
        if (mAntsCamera != null) {
            mAntsCamera.disconnect(null, mDeviceInfo.isSupportFeature(DeviceFeature.batteryOnly));
        }

    }

    /**
     * When live viewing is allowed, clears all handler posts, arms the 30 s connect timeout and
     * resumes. When it is not, only hides the progress bar, so no timeout is pending.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("MultiPlayerFragment2", "----------SinglePlayerFragment2------ onResume");
        if (mDeviceInfo == null) {
            return;
        }
        if (check4GLiveStatus(mDeviceInfo)) {
            getHandler().removeCallbacksAndMessages(null);
            getHandler().postDelayed(connectRunnable, CONNNECT_TIMEOUT);
            resume();
        } else {
            dismissProgressBar();
        }
    }

    /**
     * Slides the view 30 dp and fades it over 300 ms. When showing, the view becomes visible at
     * the start; when hiding, it becomes gone at the end.
     */
    private void moveAnimation(View view, Boolean isShow) {
        float transY = ScreenUtil2.dip2px(30, getContext());
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat("translationY", isShow ? transY : 0f, isShow ? 0f : transY),
                PropertyValuesHolder.ofFloat("alpha", isShow ? 0f : 1f, isShow ? 1f : 0f)
        ).setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isShow) {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (isShow) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
        animator.start();
    }

    /**
     * Only the tile whose slot id matches drops its cover and pin panel.
     */
    public void updatePincode(int parentLayoutId) {
        if (this.parentLayoutId == parentLayoutId) {
            ivCover.setVisibility(View.GONE);
            mPincodeRL.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pause();
    }

    /**
     * Wraps the callback-based xp2p request in an Observable, delivers the result on the main
     * thread and disposes it with the fragment's scope. On error, a true reconnect flag posts
     * reconnectRunnable right away. On success it updates the camera's xp2p info and either
     * reports the offline error or, if asked, reconnects.
     */
    private void getXp2pInfo(boolean reconnect) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                PlayerModuleManager.cameraInterface.requestXp2pInfo(mDeviceInfo, new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String xp2pInfo) {
                        emitter.onNext(xp2pInfo);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        emitter.onError(new RetrofitUtil.APIException(errorCode, errorMsg));
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new BaseObserver<String>() {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (reconnect) {
                    getHandler().removeCallbacks(reconnectRunnable);
                    getHandler().post(reconnectRunnable);
                } else {
                    AntsLog.d(TAG, "ignore reconnect");
                }
            }

            @Override
            public void onNext(String xp2pInfo) {
                mAntsCamera.updateXp2pInfo(mDeviceInfo.getTxProductId(), mDeviceInfo.getTxDeviceName(), mDeviceInfo.getXp2pInfo(), true);
                // An offline device cancels both timeouts, disconnects and reports (-3006, -1001),
                // which shows the offline message with "(-3006)".
                if (!mDeviceInfo.isOnline()) {
                    AntsLog.d(TAG, "tx camera offline");
                    getHandler().removeCallbacks(reconnectRunnable);
                    getHandler().removeCallbacks(connectRunnable);
                    mAntsCamera.disconnect();
                    processStartCameraError(-3006, -1001);
                } else {
                    if (reconnect) {
                        getHandler().removeCallbacks(reconnectRunnable);
                        innerReconnectCamera(true);
                    } else {
                        AntsLog.d(TAG, "ignore reconnect");
                    }
                }
            }
        });
    }
}
