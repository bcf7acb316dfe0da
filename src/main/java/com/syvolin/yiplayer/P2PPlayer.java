/*
 * Connects one camera over a peer-to-peer session and drives the video view, the audio player and
 * the event timeline, reporting state and numbered info codes to a PlayerEventListener and a
 * cloud-view callback. setView must come before init, because init starts the video view it
 * received and then connects the camera. Camera callbacks, mainly receiveVideoFrameData, feed
 * frames to the view and update playTime, traffic counters, network-quality samples, progress and
 * day switching. queryEvents, getEventsByRange and queryNewSdEvents fill seekEvents and sort them
 * into 31 day buckets, and setPosition, setVolume2 and seekTo map a time onto a bucket and seek
 * there. Delayed tasks run on a main-thread handler, and cameraState, set only through setSpeed,
 * gates several of these paths.
 */
package com.syvolin.yiplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dorvania.yicamera.base.FloatingCameraWindow;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.EventInfo;
import com.tutk.IOTC.SdEvent;
import com.xiaomi.fastvideo.DecodeOneVideoFrameCallback;
import com.xiaomi.fastvideo.HardDecodeExceptionCallback;
import com.xiaomi.fastvideo.PhotoView2;
import com.xiaomi.fastvideo.VideoFrame;
import com.syvolin.base.BaseApplication;
import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.base.bean.DeviceInfo2;
import com.dorvania.yicamera.bean.DeviceUpdateInfo;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;
import com.syvolin.base.bean.SeekBarEvent;
import com.syvolin.base.common.AppLog;
import com.syvolin.base.di.HttpEngine;
import com.syvolin.base.http.ServerInfo;
import com.syvolin.base.util.BitmapUtil;
import com.syvolin.base.util.DateUtil2;
import com.dorvania.yicamera.util.FileUtils2;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsAudioPlayer;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsCameraTnp;
import com.syvolin.camera.sdk.AntsCameraTx;
import com.syvolin.camera.sdk.AntsVideoPlayer4;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.cloud.newCloud.bean.CloudVideoDay;
import com.syvolin.log.AntsLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import jni.AudioEngine;

import org.json.JSONObject;

/**
 * Receives camera events, data-rate and tap callbacks from the video view, and serves the player
 * control interfaces. One instance serves the single device given to init.
 */
public class P2PPlayer implements AntsCameraListener, AntsVideoPlayer4.OnDataRateChangedListener,
        AntsVideoPlayer4.OnMotionClickListener, PlayerControl, PlayerController, PlayerConstants {
    private final static String TAG = "P2PPlayer";
    /**
     * Delay before seekTimeoutTask fires. seekTo and every I-frame re-arm it, so it fires only
     * after 30 s with neither a seek nor an I-frame.
     */
    private static final int SEEK_TIMEOUT_MS = 30 * 1000;
    /**
     * Number of rate samples kept in rateHistory. checkNetworkRate judges the average only once
     * this many samples are present.
     */
    private static final int RATE_WINDOW = 8;
    /**
     * checkNetworkRate marks the network poor when the averaged ratio of received to expected
     * frames falls below this value.
     */
    private static final float RATE_THRESHOLD = 0.5f;

    private AntsCamera camera;
    private boolean initialized;
    /**
     * Last value passed to setVolume. disconnectCameraWithReset sends it to the camera again after
     * reconnecting.
     */
    private int resolution;
    private AntsVideoPlayer4 videoPlayer;
    private P2PDevice p2pDevice;

    @Inject
    HttpEngine serverConfig;
    @Inject
    IUserDataSource userManager;
    private Device device;
    private Context context;
    private com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider lifecycleScope;
    /**
     * Camera state, written only by setSpeed. It is volatile, so a write from a camera callback
     * thread is seen by handler tasks. Values used here: 1 after init, 2 after pause2, 3 once
     * frames reach the view, 4 after stop2, 5 after release2, and 7 when device info reports the
     * camera closed.
     */
    private volatile int cameraState = 0;
    private PlayerEventListener callback;
    /**
     * True while camera audio is played. isPlaying returns it, and receiveAudioFrameData drops
     * audio frames while it is false.
     */
    boolean listening = false;
    private AntsAudioPlayer audioPlayer;
    /**
     * Frame at which progress was last refreshed in receiveVideoFrameData. It can be any frame,
     * not only an I-frame. receiveVideoInfoChanged clears it so the next frame refreshes progress
     * at once.
     */
    private AVFrame lastIFrame;
    private boolean needPincode;
    private int previewState;
    private DeviceUpdateInfo updateInfo;
    /**
     * True between startTalkMode and setMuted. isBuffering returns it.
     */
    private boolean talking = false;
    /**
     * True between the onPauseView press and the onDestroyView release of push-to-talk.
     * isRecording returns it.
     */
    private boolean speakPressed = false;
    /**
     * While true, receiveVideoFrameData counts frames into frameCount. lastRateFrame is the frame
     * at which the current sample began.
     */
    private boolean rateSampling = false;
    private int frameCount = 0;
    private AVFrame lastRateFrame = null;
    /**
     * Sliding window of at most RATE_WINDOW received-frame ratios, oldest first.
     */
    private LinkedList<Float> rateHistory = new LinkedList<>();
    private long lastDataTime;
    /**
     * Cover detection. covered latches when a covered frame arrives, and coverCount counts later
     * uncovered frames until more than 100 of them clear it.
     */
    private int coverCount = 0;
    private boolean covered = false;
    private int networkStatus;
    /**
     * Set once the averaged rate falls under the threshold. Nothing here resets it, so the
     * poor-network notice is sent at most once per instance.
     */
    private boolean networkPoor = false;
    private final int maxEvents = 100;
    private int eventCount = 0;
    /**
     * Traffic accumulated in onDataRateChanged as rate / (1024 * 1024). destroy reports it when it
     * is above zero.
     */
    private double totalTraffic = 0;
    private double totalRate = 0;
    private int rateCount = 0;
    private int frameRateCount = 0;
    private int[] rateBuckets = new int[maxEvents];
    private int[] sizeBuckets = new int[maxEvents];
    @Inject
    IYiStatistic analytics;
    /**
     * The live branches (goLive, plain startPlay) run when this is true. The recorded-event
     * branches (event queries, seeking by time, day switching) run when it is false.
     */
    private boolean playbackMode = true;
    /**
     * Set by receiveStopSpeakingStatus. startTalk takes the AEC path only while this is true.
     */
    private boolean speakEnabled = true;
    /**
     * True while an AEC verification started by startTalk is running. startTalk refuses a new talk
     * during it, and setMuted keeps the engine open during it.
     */
    private boolean aecBusy = false;
    /**
     * Every event received by queryNewSdEvents, kept across calls and deduplicated by start
     * second. seekEvents is rebuilt from it on each call.
     */
    private List<EventInfo> eventList = new ArrayList<>();
    /**
     * Set when the first complete event list arrives. setPosition and pause2 wait for it before
     * they seek.
     */
    private boolean eventsLoaded;
    /**
     * Set through setRepeat. While true, receiveVideoFrameData stops refreshing progress and
     * lastTimestamp.
     */
    private boolean pauseEvents = false;
    /**
     * Set by seekTo and cleared by receiveVideoInfoChanged, so progress is frozen from a seek
     * until the stream reports new video info.
     */
    private boolean pauseSeek = false;
    /**
     * True when setPosition ran before events were loaded. While set, frames do not overwrite
     * playTime.
     */
    private boolean pauseRate;
    private long lastTimestamp = new Date().getTime();
    public boolean seekingFlag = false;
    public boolean eventSeekFlag = false;
    public boolean sdPaused = false;
    public long pendingSeekTime = 0;
    /**
     * Main-looper handler, so seekTimeoutTask and dateSwitchTask always run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Start of the current viewing session in epoch seconds, with 0 meaning none. sessionSize
     * accumulates the data received in it, and reportViewTime reports both and resets them.
     */
    private long sessionStart = 0;
    private float sessionSize = 0;
    /**
     * Subscription of the 5 s state poll created by startStatePolling. destroy disposes it.
     */
    Disposable eventSubscription;
    /**
     * Index into cloudDays of the day currently shown. It starts at the last bucket, which is
     * today.
     */
    protected int dateIndex;

    /**
     * Reports each decoded frame to the listener as info 46.
     */
    private DecodeOneVideoFrameCallback decodeCallback = new DecodeOneVideoFrameCallback() {
        @Override
        public void onDecodeOneVideoFrameFinish(VideoFrame videoFrame) {
            AntsLog.d(TAG, "on decode finish");
            if (callback != null) {
                callback.onInfo(46, null);
            }
        }
    };

    /**
     * On a hardware decode failure, restarts the view with hardware decoding off. The work is
     * posted to the view, so clearView, pause, init and resume run in that order on the view's
     * thread. It passes itself as the failure callback, so a later failure takes the same path.
     */
    private HardDecodeExceptionCallback hardDecodeCallback = new HardDecodeExceptionCallback() {
        @Override
        public void onHardDecodeException(final Exception e) {
            if (videoPlayer != null) {
                videoPlayer.post(new Runnable() {
                    @Override
                    public void run() {
                        videoPlayer.clearView();
                        videoPlayer.pause();
                        videoPlayer.init(context, false, device.getModel(), hardDecodeCallback, decodeCallback, camera instanceof AntsCameraTx);
                        videoPlayer.resume();
                    }
                });
            }
        }

        @Override
        public void onOtherException(Throwable throwable) {

        }

        @Override
        public void onDecodePerformance(long milliseconds) {

        }
    };

    /**
     * Whether the device keeps UTC time. hideControls sets it, and it selects the time conversion
     * in most day and progress calculations.
     */
    private boolean utcTime = false;

    /**
     * Sends a tapped point to the camera's moveToPoint, but only for a device with view permission
     * and only while playbackMode is true.
     */
    private AntsVideoPlayer4.OnPizJumpListener pizJumpListener = new AntsVideoPlayer4.OnPizJumpListener() {
        @Override
        public void jumpToPosition(int x, int y) {
            if (device != null && device.hasViewPermission() && playbackMode) {
                AntsLog.d(TAG, "jumpToPosition x : " + x + " --y : " + y);
                camera.getCommandHelper().moveToPoint(x, y);
            }
        }
    };

    /**
     * Set just before the player itself asks the cloud view to seekToDate. setVolume2 sees it,
     * clears it and only stores the index, so a day change started here does not also start a
     * seek.
     */
    private boolean dateChanging = false;

    /**
     * Fires when SEEK_TIMEOUT_MS passes with no seek and no I-frame. It acts only while
     * cameraState is below 4, so a paused or released player is left alone. It reports error
     * -3003/-1000 when playbackMode is true and info 29 otherwise, then stops the stream.
     */
    private Runnable seekTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (callback != null && cameraState < 4) {
                if (playbackMode) {
                    callback.onError("", -3003, -1000);
                } else {
                    callback.onInfo(29, null);
                }
                camera.stopPlay();
            }
        }
    };

    /**
     * Drops a pending seek timeout. stop2 calls this so a paused stream does not time out.
     */
    public void cancelSeekTimeout() {
        handler.removeCallbacks(seekTimeoutTask);
    }

    /**
     * Finds the day of the current playTime and, if it is not the shown day, asks the cloud view
     * to switch to it. The scan goes from the newest bucket down and takes the first whose
     * midnight is strictly before playTime in local time. For example, with dateIndex 29 and
     * playback run past bucket 30's midnight, playingDate becomes 30 and seekToDate(30) is called
     * with dateChanging set. A playTime exactly at a midnight still counts as the previous day.
     */
    private Runnable dateSwitchTask = new Runnable() {
        @Override
        public void run() {
            int playingDate = dateIndex;
            long eventTime = DateUtil2.toLocalTime(playTime, device.isUtc());
            for (int i = cloudDays.size() - 1; i >= 0; i--) {
                if (eventTime > toMillis(cloudDays.get(i).timeStamp)) {
                    AppLog.d(TAG, "current " + "PlayingDate:" + i);
                    playingDate = i;
                    break;
                }
            }
            if (playingDate != dateIndex) {
                AppLog.e(TAG, "current date is changing, seek to " + playingDate);
                if (cloudViewCallback != null) {
                    dateChanging = true;
                    cloudViewCallback.seekToDate(playingDate);
                }
            }
        }
    };

    /**
     * Thirty days in milliseconds. A frame timestamp older than this shows the current time as
     * progress.
     */
    private final long playbackWindow = 1000L * 60 * 60 * 24 * 30;
    /**
     * Position on the event timeline in device-time milliseconds, with -1 meaning not yet chosen.
     * When it is unset, pause2 picks today's latest event.
     */
    private long playTime = -1;
    private int lastEventCount = 0;
    /**
     * Exactly dayCount buckets after initCloudDays, oldest first. Index 30 is today, and each
     * bucket holds its midnight in seconds.
     */
    private ArrayList<CloudVideoDay> cloudDays = new ArrayList<>();
    /**
     * Timeline events, sorted newest first once rebuilt, so element 0 of a list is the latest
     * event.
     */
    private ArrayList<SeekBarEvent> seekEvents = new ArrayList<>();
    private CombinedPlayer.CloudViewCallback cloudViewCallback;
    protected int dayCount = 31;
    /**
     * Time of the first event query. getEventsByRange reports the elapsed time since it once.
     */
    private long requestStart = 0;

    /**
     * Makes getEventsByRange send its history_result_info report only for the first response.
     */
    private boolean historyReported = false;
    /**
     * Ensures that only the first day-list response in event mode loads today's events
     * conditionally.
     */
    private boolean sdEventsQueried = false;
    /**
     * Newest video frame. checkNetworkRate measures frame-number gaps against it, and release2
     * disconnects when it is still null, meaning no frame ever arrived.
     */
    protected AVFrame lastVideoFrame;

    /**
     * Injection must run before initCloudDays, which reads userManager to choose the time zone.
     */
    public P2PPlayer() {
        PlayerModuleManager.playerComponent.inject(this);
        initCloudDays();
    }

    private long toMillis(long seconds) {
        return seconds * 1000;
    }

    /**
     * Integer division truncates, so 1999 ms becomes 1 s. initCloudDays relies on this to drop the
     * leftover milliseconds of each midnight.
     */
    private long toSeconds(long millis) {
        return millis / 1000;
    }

    /**
     * Refills every day's event list from seekEvents, newest first. Each event goes to the newest
     * bucket whose midnight is at or before its start, and that bucket is flagged as having video.
     * An event older than bucket 0 is placed nowhere. Flags are only ever set true here, never
     * cleared.
     */
    private void refreshDayEvents() {
        for (CloudVideoDay cloudVideoDay : cloudDays) {
            cloudVideoDay.seekBarEventList.clear();
        }
        // Descending order by start time, so events are listed latest first.
        Collections.sort(seekEvents, new Comparator<SeekBarEvent>() {
            public int compare(SeekBarEvent h1, SeekBarEvent h2) {
                if (h1.getStartTime() < h2.getStartTime()) {
                    return 1;
                } else if (h1.getStartTime() == h2.getStartTime()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        for (SeekBarEvent seekBarEvent : seekEvents) {
            // Scans from today backwards, so the first bucket whose midnight is not after the
            // start is the event's own day. For example, an event at 09:00 yesterday stops at
            // bucket 29.
            for (int j = cloudDays.size() - 1; j >= 0; j--) {
                CloudVideoDay cloudVideoDay = cloudDays.get(j);
                if (seekBarEvent.getStartTime() >= toMillis(cloudVideoDay.timeStamp)) {
                    cloudVideoDay.isHasVideo = true;
                    cloudVideoDay.seekBarEventList.add(seekBarEvent);
                    break;
                }
            }
        }
    }

    /**
     * Builds 31 day buckets ending with today. Each holds its local midnight in seconds. Midnight
     * is taken in GMT+8 for China users and in the phone's zone otherwise. For example, if today's
     * midnight is T, bucket 0 is the midnight 30 calendar days before T and bucket 30 is T.
     */
    private void initCloudDays() {
        try {
            cloudDays.clear();
            Calendar instance = null;
            boolean isChinaUser = userManager.isChinaUser();
            if (isChinaUser) {
                instance = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            } else {
                instance = Calendar.getInstance(TimeZone.getDefault());
            }
            // Milliseconds are not cleared, but toSeconds drops them when each timestamp is
            // stored.
            instance.set(Calendar.HOUR_OF_DAY, 0);
            instance.set(Calendar.MINUTE, 0);
            instance.set(Calendar.SECOND, 0);
            for (int i = 0; i < this.dayCount; i++) {
                CloudVideoDay cloudVideoDay = new CloudVideoDay();
                Calendar day = (Calendar) instance.clone();
                // For i = 0 this subtracts 30 days, giving the oldest bucket. For i = 30 it
                // subtracts none, giving today.
                day.add(Calendar.DAY_OF_MONTH, -(this.dayCount - 1 - i));
                cloudVideoDay.timeStamp = toSeconds(day.getTimeInMillis());
                cloudVideoDay.isHasVideo = false;
                cloudDays.add(cloudVideoDay);
            }
            dateIndex = cloudDays.size() - 1;// 默认最后一天
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the mean of the rates, leaving out one smallest value when dropMin is set. For
     * example, [0.2, 0.6, 0.6, 0.6] with dropMin gives (2.0 - 0.2) / 3 = 0.6. A null or empty list
     * gives 0.
     */
    private float averageRate(LinkedList<Float> rates, boolean dropMin) {
        float sum = 0;
        if (rates != null && rates.size() != 0) {
            float min = rates.get(0);
            int size = rates.size();
            for (Float rate : rates) {
                float value = rate;
                sum += value;
                if (min > value) {
                    min = value;
                }
            }
            // 去掉最小值后再求平均
            if (dropMin) {
                sum -= min;
                size--;
            }
            sum /= (float) size;
        }
        return sum;
    }

    /**
     * Runs on every data-rate callback and works only while frames are playing, in state 3. When a
     * sample is open, it divides the frames counted by the frame-number gap since the sample
     * began, caps the result at 1 and pushes it into the window. Once the window is full, an
     * average under RATE_THRESHOLD reports network status 3. The next sample then starts at
     * lastVideoFrame. In any other state, sampling and history are reset.
     */
    private void checkNetworkRate() {
        if (networkPoor) {
            rateSampling = false;
            return;
        }
        if (cameraState == 3) {
            if (rateSampling) {
                float rate;
                // For example, 12 frames counted while frame numbers went from 100 to 125 gives 12
                // / 25 = 0.48. With no new frame, or no frames yet, the sample is 0.
                if (lastRateFrame != null && lastVideoFrame != null && lastRateFrame.getFrmNo() < lastVideoFrame.getFrmNo()) {
                    rate = (float) frameCount / (lastVideoFrame.getFrmNo() - lastRateFrame.getFrmNo());
                    if (rate > 1.0f) {
                        rate = 1.0f;
                    }
                } else {
                    rate = 0.0f;
                }
                AntsLog.d(TAG, "network check rate:" + String.format("%.3f", rate));
                Log.d(TAG, "------network check rate:" + String.format("%.3f", rate));
                // Removes the oldest sample so the window never grows beyond RATE_WINDOW.
                if (rateHistory.size() >= RATE_WINDOW) {
                    rateHistory.remove(0);
                }
                rateHistory.add(rate);
            }
            AntsLog.d(TAG, "network check rate_rates:" + rateHistory.toString());
            Log.d(TAG, "-------network check rate_rates:" + rateHistory.toString());
            if (rateHistory.size() >= RATE_WINDOW) {
                // With dropMin set, a single low sample cannot by itself pull the average under
                // the threshold.
                float average = averageRate(rateHistory, true);
                AntsLog.d(TAG, "network check rate_average:" + String.format("%.3f", average));
                Log.d(TAG, "-------network check rate_average:" + String.format("%.3f", average));
                if (average < RATE_THRESHOLD && !networkPoor) {
                    networkStatus = 3;
                    if (callback != null) {
                        callback.showNetWork(3);
                    }
                    networkPoor = true;
                }
            }
            rateSampling = true;
            frameCount = 0;
            lastRateFrame = lastVideoFrame;
        } else {
            rateSampling = false;
            frameCount = 0;
            lastRateFrame = null;
            rateHistory.clear();
        }
    }

    /**
     * Returns the first 10 characters of an id for logging, the whole id if it is shorter, and ""
     * for null or empty.
     */
    private String shortId(String id) {
        if (!TextUtils.isEmpty(id)) {
            return id.length() >= 10 ? id.substring(0, 10) : id;
        }
        return "";
    }

    /**
     * Fetches IoT version info for the stored firmware version and then runs checkUpdateInfo
     * either way, storing the info only on success. It needs updateInfo and device to be set,
     * which checkUpdate does first.
     */
    private void requestFirmwareThenCheck(ResponseCallback<DeviceUpdateInfo> callback) {
        PlayerModuleManager.cameraInterface.queryIotVersion(device.getDeviceInfo(), updateInfo.firmwareVersion, new ResponseCallback<String>() {
            @Override
            public void onError(int code, String message) {
                checkUpdateInfo(callback);
            }

            @Override
            public void onSuccess(String msg) {
                updateInfo.versionInfo = msg;
                checkUpdateInfo(callback);
            }
        });
    }

    /**
     * Forwards the server's update verdict after adjusting it from camera device info. It copies
     * the silent-upgrade flag, and for upgradeMode 1 it clears canUpgrade when device info reports
     * total or free at or below zero.
     */
    private void checkUpdateInfo(ResponseCallback<DeviceUpdateInfo> callback) {
        PlayerModuleManager.cameraInterface.checkDeviceUpdate(device.getDeviceInfo(), updateInfo, new ResponseCallback<DeviceUpdateInfo>() {
            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onSuccess(DeviceUpdateInfo info) {
                if (camera.getCameraInfo().deviceInfo != null)
                    info.silentUpgrade = camera.getCameraInfo().deviceInfo.v2_silent_upgrade;
                if (info.upgradeMode == 1) {
                    AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo = camera.getCameraInfo().deviceInfo;
                    if (deviceInfo != null && (deviceInfo.total <= 0 || deviceInfo.free <= 0)) {
                        info.canUpgrade = false;
                    }
                }
                if (callback != null) {
                    callback.onSuccess(info);
                }
            }
        });
    }

    /**
     * Maps the server location to a region string. Any location other than the three tested ones
     * yields "mieu".
     */
    private String getRegionCode() {
        return serverConfig.serverInfo.getServerLocation() == ServerInfo.ServerLocation.CHINA ? "micn" : serverConfig.serverInfo.getServerLocation() == ServerInfo.ServerLocation.USA ? "mius" : serverConfig.serverInfo.getServerLocation()
                == ServerInfo.ServerLocation.ASIA ? "aws" : "mieu";
    }

    /**
     * Asks the camera for its previous firmware version and passes it to the listener. Errors are
     * only logged.
     */
    private void fetchPreVersion() {
        AntsLog.i(TAG, "getPreVersion IN:");
        camera.getCommandHelper().getPreVersion(new CameraCommandHelper.OnCommandResponse<String>() {
            @Override
            public void onResult(String result) {
                AntsLog.i(TAG, "getPreVersion-onResult:" + result);
                if (callback != null) {
                    callback.getPreVersion(result);
                }

            }

            @Override
            public void onError(int errorCode) {
                AntsLog.i(TAG, "getPreVersion-onError =" + errorCode);
            }
        });

    }

    /**
     * seekForward runs first, so camera audio is playing before talk starts. The talking guard
     * then makes a repeated call a no-op.
     */
    private void startTalkMode() {
        seekForward();
        if (talking) {
            return;
        }
        talking = true;
        if (camera != null) {
            camera.startSpeaking(1);
        }
        if (audioPlayer != null) {
            audioPlayer.setTalkMode(1);
        }
        if (!listening) {
            listening = true;
            if (audioPlayer != null) {
                audioPlayer.clearBuffer();
                audioPlayer.startPlay();
            }
            camera.startListening();
        }
    }

    /**
     * Does nothing unless reset is true. It resets the state to 1 and disconnects. On success or
     * failure alike, it sends the stored resolution again, then pause2 reconnects and start2
     * requests device info again.
     */
    private void disconnectCameraWithReset(boolean reset) {
        if (!reset) return;
        setSpeed(1);
        camera.disconnect(new CameraCommandHelper.OnCommandResponse<String>() {
            @Override
            public void onResult(String result) {
                AntsLog.e(TAG, " disconnect success");
                setVolume(resolution);
                pause2();
                start2();
            }

            @Override
            public void onError(int errorCode) {
                AntsLog.e(TAG, " disconnect failed");
                setVolume(resolution);
                pause2();
                start2();
            }
        }, true);
    }

    @Override
    public int getCameraState() {
        return cameraState;
    }

    /**
     * Only opens the camera connection. Frames start arriving through the listener callbacks.
     */
    @Override
    public void play() {
        camera.connect();
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
        camera.disconnect();
    }

    /**
     * Only asks the camera interface to prepare this camera's uid. Tearing the player down is done
     * by release2 and destroy.
     */
    @Override
    public void release() {
        PlayerModuleManager.cameraInterface.prepareCamera(camera.getUID());
    }

    /**
     * Returns the camera type rather than a length. init compares the same value with 2 to choose
     * the frame flow pattern.
     */
    @Override
    public int getDuration() {
        return camera.getCameraType();
    }

    @Override
    public AntsCamera getCamera() {
        return camera;
    }

    /**
     * Requests device info and acts on it in order: it forwards the info, fetches the previous
     * version when rollback is supported, decides UTC mode and reports it, and sets state 7 when
     * the camera reports it is closed. A null result is logged and ignored.
     */
    @Override
    public void hideControls() {
        camera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo) {
                if (deviceInfo == null) {
                    AppLog.e(TAG, " p2p deviceinfo is null");
                    return;
                }

                if (callback != null) {
                    callback.getDeviceInfo(deviceInfo);
                    AntsLog.i(TAG, "getDeviceInfo : deviceInfo.charger_plugin =" + (int) deviceInfo.charger_plugin);
                    AntsLog.i(TAG, "getDeviceInfo : deviceInfo.battery_precent =" + (int) deviceInfo.battery_precent);
                    AntsLog.i(TAG, "getDeviceInfo : deviceInfo.signal_quality =" + (int) deviceInfo.signal_quality);
                }

                if (deviceInfo.v2_extend_version_rollback > 0) {
                    fetchPreVersion();
                }

                // UTC mode needs the flag plus either a nonzero hardware version or interface
                // version 4 or higher. For example, flag 1 with hardware 0 and interface 3 leaves
                // utcTime false. In UTC mode the phone's UTC offset is pushed to the device.
                if (deviceInfo.is_utc_time == 1 && (deviceInfo.hardware_version != 0 || deviceInfo.interface_version >= 4)) {
                    camera.setDevice2UtcOffsetHour(DateUtil2.getUtcOffsetHour(true));
                    utcTime = true;
                } else {
                    utcTime = false;
                }
                PlayerModuleManager.cameraInterface.setDeviceUtc(device.getDeviceInfo(), utcTime);

                if (deviceInfo.close_camera == 1) {
                    setSpeed(7);
                }
            }

            @Override
            public void onError(int errorCode) {
                AppLog.e(TAG, "get deviceinfo error " + errorCode);
            }
        });
    }

    /**
     * Stops playback of recorded video and returns the camera to its live stream.
     */
    @Override
    public void showControls() {
        camera.stopRecordPlay();
        camera.goLive();
    }

    /**
     * Requests the previous firmware version and passes it to getPreviousVersion. Errors are
     * ignored.
     */
    @Override
    public void enterFullScreen() {
        camera.getCommandHelper().getPreVersion(new CameraCommandHelper.OnCommandResponse<String>() {
            @Override
            public void onResult(String result) {
                if (callback != null) {
                    callback.getPreviousVersion(result);
                }
            }

            @Override
            public void onError(int errorCode) {

            }
        });
    }

    /**
     * Requests the firmware version and passes it to getCameraVersion. Errors are ignored.
     */
    @Override
    public void exitFullScreen() {
        camera.getCommandHelper().doGetCameraVersion(new CameraCommandHelper.OnCommandResponse<String>() {
            @Override
            public void onResult(String result) {
                AntsLog.d("firmware", result);
                if (callback != null) {
                    callback.getCameraVersion(result);
                }
            }

            @Override
            public void onError(int errorCode) {

            }
        });
    }

    /**
     * Polls the panorama capture progress, forwarding results and error codes to the listener.
     */
    @Override
    public void onResumeView() {
        camera.getCommandHelper().pollingPanoramaCapture(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlPanoramaCaptureScheduleResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlPanoramaCaptureScheduleResp result) {
                if (callback != null) {
                    callback.pollingPanoramaCapture(result);
                }
            }

            @Override
            public void onError(int code) {
                if (callback != null) {
                    callback.pollingPanoramaCaptureError(code);
                }
            }
        });
    }

    /**
     * Push-to-talk press: the camera starts taking speech and stops sending audio. speakPressed
     * records the press for isRecording.
     */
    @Override
    public void onPauseView() {
        AntsLog.d("touch", "-----startSpeaking");
        speakPressed = true;
        if (camera != null) {
            camera.startSpeaking();
            camera.stopListening();
        }
    }

    /**
     * Push-to-talk release: reverses onPauseView and turns camera audio back on. The listening
     * flag is left as it was.
     */
    @Override
    public void onDestroyView() {
        speakPressed = false;
        if (camera != null) {
            camera.stopSpeaking();
            camera.startListening();
        }
    }

    @Override
    public boolean isPlaying() {
        return listening;
    }

    /**
     * Does nothing when audio is already off. Otherwise it gives up audio focus, empties the
     * player buffer and stops camera audio.
     */
    @Override
    public void stopListening() {
        if (!listening) {
            return;
        }
        AntsLog.d(TAG, "stop listening");
        listening = false;
        requestAudioFocus(false);
        if (audioPlayer != null) {
            audioPlayer.clearBuffer();
        }
        if (camera != null) {
            camera.stopListening();
        }
    }

    /**
     * Does the same as stopListening, but without the early return, so it runs even when audio is
     * already off.
     */
    @Override
    public void unmute() {
        AntsLog.d(TAG, "stop listening");
        listening = false;
        requestAudioFocus(false);
        if (audioPlayer != null) {
            audioPlayer.clearBuffer();
        }
        if (camera != null) {
            camera.stopListening();
        }
    }

    /**
     * Does nothing when audio is already on. Otherwise it requests transient focus (the result is
     * ignored), restarts the player with an empty buffer and starts camera audio.
     */
    @Override
    public void seekForward() {
        if (listening) {
            return;
        }
        AntsLog.d(TAG, "start listening");
        listening = true;
        requestAudioFocus(true);
        if (audioPlayer != null) {
            audioPlayer.clearBuffer();
            audioPlayer.startPlay();
        }
        camera.startListening();
    }

    /**
     * Same as seekForward without the guard, so the player buffer is emptied and restarted even
     * when audio is already on.
     */
    @Override
    public void seekBackward() {
        AntsLog.d(TAG, "forceStartListening");
        listening = true;
        requestAudioFocus(true);
        if (audioPlayer != null) {
            audioPlayer.clearBuffer();
            audioPlayer.startPlay();
        }
        camera.startListening();
    }

    /**
     * Queries the camera's play mode and reports its speed as info 7. Errors are only logged.
     */
    @Override
    public void retry() {
        camera.getCommandHelper().getVideoPlayMode(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlGetPlayModeResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlGetPlayModeResp result) {
                AntsLog.d(TAG, "getPlayMode onResult=" + result.getSpeed());
                if (callback != null) {
                    callback.onInfo(7, result.getSpeed());
                }
            }

            @Override
            public void onError(int code) {
                AntsLog.d(TAG, "getPlayMode onError=" + code);
            }
        });
    }

    @Override
    public void reconnect() {
        camera.getCommandHelper().stopPtzCtrl();
    }

    @Override
    public void start2() {
        hideControls();
    }

    /**
     * Handles a day picked in the cloud view. It stores the index and cancels any pending day
     * switch. If the player itself started the change, it stops there. Otherwise it seeks within
     * that day when playTime falls inside it, or jumps to the day's latest event. For a new-SD day
     * that has video but no events, it loads the events and arms the timeout. With nothing to play
     * it pauses and reports info 29. In every non-returning case the progress bar is updated at
     * the end.
     */
    @Override
    public void setVolume2(int index) {
        dateIndex = index;//change to this day
        handler.removeCallbacks(dateSwitchTask);
        if (dateChanging) {
            AntsLog.e(TAG, " just change date only");
            dateChanging = false;
            return;
        }
        SeekBarEvent seekBarEvent;
        // The day spans its midnight to midnight plus 24 h, both converted to device time. For
        // example, with midnight M, playTime M+5h and the latest event running from M+3h to M+4h,
        // playTime is past that event's end, so playback jumps to M+3h.
        if (playTime >= DateUtil2.toDeviceTime(toMillis(cloudDays.get(dateIndex).timeStamp), utcTime)
                && playTime < DateUtil2.toDeviceTime(toMillis(cloudDays.get(dateIndex).timeStamp) + 24 * 3600 * 1000L, utcTime)
                && !cloudDays.get(dateIndex).seekBarEventList.isEmpty()) {
            AppLog.e(TAG, "try seek to time " + DateUtil2.formatTime(playTime));
            seekBarEvent = cloudDays.get(dateIndex).seekBarEventList.get(0);
            if (playTime > seekBarEvent.getEndTime()) {
                playTime = DateUtil2.toDeviceTime(seekBarEvent.getStartTime(), device.isUtc());
                seekTo(playTime);
                AppLog.e(TAG, "no more time seek to last time " + DateUtil2.formatTime(playTime) + " last endtime = " +
                        DateUtil2.formatTime(seekBarEvent.getEndTime()));
            } else {
                seekTo(playTime);
                AppLog.e(TAG, "seek to exact time ");
            }
        } else {
            AppLog.e(TAG, "current seek time is not in range " + DateUtil2.formatTime(playTime));
            if (cloudDays.get(dateIndex).isHasVideo && !cloudDays.get(dateIndex).seekBarEventList.isEmpty()) {
                AppLog.e(TAG, "seek to latest event in index =  " + dateIndex + " time = " +
                        DateUtil2.formatTime(cloudDays.get(dateIndex).seekBarEventList.get(0).getStartTime()));
                playTime = DateUtil2.toDeviceTime(cloudDays.get(dateIndex).seekBarEventList.get(0).getStartTime(), device.isUtc());
                seekTo(playTime);
            } else if (cloudDays.get(dateIndex).isHasVideo && device.isSupportNewSD()) {
                if (cloudDays.get(dateIndex).seekBarEventList.size() > 0) {
                    AppLog.e(TAG, "new sd seek to latest event in index =  " + dateIndex + " time = " +
                            DateUtil2.formatTime(cloudDays.get(dateIndex).seekBarEventList.get(0).getStartTime()));
                    playTime = DateUtil2.toDeviceTime(cloudDays.get(dateIndex).seekBarEventList.get(0).getStartTime(), device.isUtc());
                }
                // seekToFirst is true, so the first event found in the day is seeked to once the
                // query returns, and the loading indicator is shown.
                queryNewSdEvents(toMillis(cloudDays.get(dateIndex).timeStamp),
                        toMillis(cloudDays.get(dateIndex).timeStamp) + 24 * 3600 * 1000L, true, true);
                handler.removeCallbacks(seekTimeoutTask);
                handler.postDelayed(seekTimeoutTask, SEEK_TIMEOUT_MS);
            } else {
                // Places the timeline at the start of the empty day before pausing.
                if (device.isSupportNewSD()) {
                    playTime = DateUtil2.toDeviceTime(toMillis(cloudDays.get(dateIndex).timeStamp), device.isUtc());
                }
                stop2();
                AppLog.e(TAG, "no more video in index = " + dateIndex);
                if (callback != null) {
                    callback.onInfo(29, null);
                }
            }
        }
        if (cloudViewCallback != null) {
            cloudViewCallback.setProgress(DateUtil2.toLocalTime(playTime, utcTime));
        }
    }

    @Override
    public void sendPanDirection(int direction, int speed) {
        camera.getCommandHelper().sendPanDirection(direction, speed);
    }

    @Override
    public void setROIRect(int left, int top, int right, int bottom, int width, int height) {
        camera.getCommandHelper().setROIRect(left, top, right, bottom, width, height);
    }

    /**
     * Resets the event list and its counter before a new query. Devices that are neither new-SD
     * nor Tx get events for the range directly. The others first ask which days have recordings,
     * as start and end in seconds, and then load today's events.
     */
    @Override
    public void queryEvents(final long startTime, final long endTime) {
        seekEvents.clear();
        eventCount = 0;
        if (requestStart == 0) {
            requestStart = System.currentTimeMillis();
        }
        if (!device.isSupportNewSD() && !device.isTxDevice()) {
            getEventsByRange(startTime, endTime);
        } else {
            camera.getCommandHelper().getTnpSdEventDays((int) (startTime / 1000), (int) (endTime / 1000),
                    new CameraCommandHelper.OnCommandResponse<List<SdEvent>>() {
                        @Override
                        public void onResult(List<SdEvent> sdEvents) {
                            // All day flags are cleared first, so a day loses its flag when the
                            // reply lists nothing for it. A null or empty reply leaves every day
                            // unflagged and loads no events.
                            for (CloudVideoDay cloudVideoDay : cloudDays) {
                                cloudVideoDay.isHasVideo = false;
                            }
                            if (sdEvents != null && sdEvents.size() != 0) {
                                for (SdEvent sdEvent : sdEvents) {
                                    for (int j = cloudDays.size() - 1; j >= 0; j--) {
                                        CloudVideoDay cloudVideoDay = cloudDays.get(j);
                                        // Both sides are in seconds. The newest bucket whose
                                        // midnight is at or before the recording start gets the
                                        // flag.
                                        if (sdEvent.starttime >= cloudVideoDay.timeStamp) {
                                            cloudVideoDay.isHasVideo = true;
                                            break;
                                        }
                                    }
                                }
                                CloudVideoDay today = cloudDays.get(cloudDays.size() - 1);
                                // 首次只在今天有录像时加载今天的事件
                                if (!playbackMode && !sdEventsQueried) {
                                    if (today.isHasVideo) {
                                        queryNewSdEvents(today.timeStamp * 1000L,
                                                (today.timeStamp + 86400L) * 1000L, false, true);
                                    }
                                    sdEventsQueried = true;
                                } else {
                                    // Later replies, and replies while playbackMode is true,
                                    // always load today's events, without the loading indicator.
                                    queryNewSdEvents(today.timeStamp * 1000L,
                                            (today.timeStamp + 86400L) * 1000L, false, false);
                                }
                            }
                        }

                        // Shows an empty timeline and reports the failure to the listener.
                        @Override
                        public void onError(int errorCode) {
                            seekEvents.clear();
                            if (callback != null) {
                                callback.getEventsError();
                            }
                            if (cloudViewCallback != null) {
                                cloudViewCallback.setCameraEvents(new ArrayList<CloudVideoDay>(), dateIndex, new ArrayList<SeekBarEvent>());
                            }
                        }
                    });
        }
    }

    /**
     * Moves the timeline to pos. A pos at or past the end of the newest event is pulled back 6 s
     * before that end; for example, newest end 12:00:00 and pos 12:05 gives 11:59:54. Once events
     * are loaded, it finds the newest day whose midnight (device time) is strictly before
     * playTime. It loads that day's events if needed, updates progress, and then either asks the
     * cloud view to switch days or seeks directly. Before events load, it pauses (unless the
     * request came from an event seek) and waits with pauseRate set.
     */
    @Override
    public void setPosition(long pos) {
        if (seekEvents.size() > 0 && pos >= seekEvents.get(0).getEndTime()) {
            pos = seekEvents.get(0).getEndTime() - 6000L;
        }
        playTime = pos;
        if (eventsLoaded) {
            int targetDateIndex = -1;
            if (playTime > 0 && cloudDays.size() > 0) {
                for (int j = cloudDays.size() - 1; j >= 0; j--) {
                    long tempdata = toMillis(cloudDays.get(j).timeStamp);
                    if (playTime > DateUtil2.toDeviceTime(tempdata, utcTime)) {
                        targetDateIndex = j;
                        AppLog.d(TAG, "mStartPlayingDate:" + j);
                        break;
                    }
                }
            }
            // A new-SD day that is flagged but whose events were never fetched is queried now,
            // with the loading indicator but without seeking.
            if (device.isSupportNewSD() && cloudDays.get(targetDateIndex).isHasVideo && cloudDays.get(targetDateIndex).seekBarEventList.size() == 0) {
                queryNewSdEvents(toMillis(cloudDays.get(targetDateIndex).timeStamp),
                        toMillis(cloudDays.get(targetDateIndex).timeStamp) + 24 * 3600 * 1000L, false, true);
            }
            if (cloudViewCallback != null) {
                cloudViewCallback.setProgress(DateUtil2.toLocalTime(playTime, utcTime));
            }
            // When the day changes, only seekToDate is requested and no seek is made here. When
            // the day is unchanged, seekTo runs at once.
            if (targetDateIndex != -1) {
                if (dateIndex != targetDateIndex) {
                    dateIndex = targetDateIndex;
                    if (cloudViewCallback != null) {
                        cloudViewCallback.seekToDate(targetDateIndex);
                    }
                } else {
                    seekTo(playTime);
                }
            }
            pauseRate = false;
        } else {
            if (!eventSeekFlag) {
                stop2();
            }
            pauseRate = true;
            AppLog.e(TAG, "has no event, wait");
        }
    }

    public long getPlayTime() {
        return playTime;
    }

    /**
     * Stops camera audio when the player is not listening. The flag argument has no effect.
     */
    @Override
    public void setLooping(boolean looping) {
        if (!listening) {
            camera.stopListening();
        }
    }

    /**
     * True from init until destroy.
     */
    @Override
    public boolean isPlaying2() {
        return initialized;
    }

    @Override
    public int getState2() {
        return cameraState;
    }

    /**
     * Ends talk. On AEC devices the engine is closed only when no verification is in
     * progress, so a running check keeps its engine.
     */
    @Override
    public void setMuted(boolean enable) {
        // The engine reference is dropped only when no verification is running, even if it was
        // already null.
        if (device != null && device.isSupportFeature(DeviceFeature.mstarAudioAECSupport)) {
            if (!aecBusy) {
                if (audioPlayer != null) {
                    audioPlayer.stopMstarAudioWrite();
                }
                if (audioEngine != null) {
                    audioEngine.close2();
                }
                audioEngine = null;
            }
        }
        // Without an active talk, only the AEC clean-up above applies.
        if (!talking) {
            return;
        }
        talking = false;
        if (camera != null) {
            camera.stopSpeaking();
        }
        if (audioPlayer != null) {
            audioPlayer.setTalkMode(0);
        }
    }

    /**
     * Engine created for each AEC talk in startTalk and closed in setMuted.
     */
    private AudioEngine audioEngine;

    /**
     * Always runs the full disconnect and reconnect cycle of disconnectCameraWithReset.
     */
    @Override
    public void resume() {
        disconnectCameraWithReset(true);
    }

    /**
     * With lock true, requests transient focus on the music stream; with false, abandons focus. It
     * returns whether the request was granted. The null listener means later focus changes are not
     * observed.
     */
    public boolean requestAudioFocus(boolean lock) {
        AudioManager am = (AudioManager) BaseApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (lock) {
            return am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        return am.abandonAudioFocus(null) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }


    @Override
    public int getDuration2() {
        return previewState;
    }

    /**
     * Attaches the tap listener again, without the permission checks that init and setView apply.
     */
    @Override
    public void retry2() {
        if (videoPlayer != null) {
            videoPlayer.setOnPizJumpListener(pizJumpListener);
        }
    }

    /**
     * Captures the current frame and saves it in the background, reporting the saved result as
     * info 8. A null bitmap ends the capture silently, and exceptions from snap are only printed.
     */
    @Override
    public void reset() {
        try {
            videoPlayer.snap(new PhotoView2.PhotoSnapCallback() {
                @Override
                public void onSnap(Bitmap bitmap) {
                    if (bitmap == null) {
                        return;
                    }
                    FileUtils2.saveBitmapAsync(bitmap, false, context, new FileUtils2.OnSaveCompleteListener() {
                        @Override
                        public void onSaveCompleted(String result) {
                            if (callback != null) {
                                callback.onInfo(8, result);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports one viewing session when one is open, then clears it. stop2 calls this. Start and
     * end are in epoch seconds; for example, start 1000 and end 1060 gives time 60. The size uses
     * the pattern ".000", so 0.5 is written ".500".
     */
    private void reportViewTime() {
        long sessionEnd;
        if (sessionStart != 0) {
            sessionEnd = System.currentTimeMillis() / 1000;
            IYiStatistic.Builder builder = analytics.with(context).event("P2PViewTime");
            builder.put("userid", userManager.getUser().geAccount());
            builder.put("deviceid", device.getUid());
            builder.put("uid", device.getUid());
            builder.put("start", String.valueOf(sessionStart));
            builder.put("end", String.valueOf(sessionEnd));
            builder.put("time", String.valueOf(sessionEnd - sessionStart));
            builder.put("resolution", String.valueOf(device.getResolution()));
            builder.put("size", new DecimalFormat(".000").format(sessionSize));
            builder.report();
            sessionStart = 0;
            sessionSize = 0;
        }
    }

    /**
     * Battery-only devices are polled every 5 s, starting at once, with results delivered on the
     * main thread: charger state as info 42, battery percent as info 41 and signal level as info
     * 43. 4G devices get a single signal level from the cached lossrate. Other devices get
     * nothing, and without a device the call returns at once.
     */
    public void startStatePolling() {
        if (device == null)
            return;
        if (device.getDeviceInfo().isSupportFeature(DeviceFeature.batteryOnly)) {
            Observable<Long> observable = Observable.interval(0, 5000, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            this.eventSubscription = observable.subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    AntsLog.i(TAG, "-----------------------getRealtimeState------------------------");
                    camera.getCommandHelper().getRealtimeState(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlGetRealtimeStateResp>() {
                        @Override
                        public void onResult(AVIOCTRLDEFs.SMsAVIoctrlGetRealtimeStateResp result) {
                            AntsLog.i(TAG, "getRealtimeState : deviceInfo.charger_plugin =" + result.charger_plugin);
                            AntsLog.i(TAG, "getRealtimeState : deviceInfo.battery_precent =" + result.battery_precent);
                            AntsLog.i(TAG, "getRealtimeState : deviceInfo.signal_quality =" + result.signal_quality);
                            if (callback != null) {
                                callback.onInfo(42, (int) result.charger_plugin == 1);
                                callback.onInfo(41, (int) result.battery_precent);
                                callback.onInfo(43, signalLevel(result.signal_quality));
                            }
                        }

                        @Override
                        public void onError(int errorCode) {
                        }
                    });
                }
            });

        } else if (device.getDeviceInfo().isSupportFeature(DeviceFeature.support4GSignal)) {
            AntsLog.i(TAG, "-----------------------get4GRealtimeState------------------------");
            if (callback != null && getCamera().getCameraInfo().deviceInfo != null) {
                callback.onInfo(43, signalLevel(getCamera().getCameraInfo().deviceInfo.lossrate));
            }
        }
    }

    /**
     * Maps a percentage to 0–5. For example, 100 or more gives 5, 76 gives 4, 75 gives 3, 1 gives
     * 1, and 0 or less gives 0.
     */
    public int batteryLevel(int percent) {
        if (percent >= 100) {
            return 5;
        } else if (percent > 75) {
            return 4;
        } else if (percent > 50) {
            return 3;
        } else if (percent > 25) {
            return 2;
        } else if (percent > 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Converts a signal value to a level from 0 to 4. Any value of -10 or above, including every
     * non-negative value, counts as full strength and gives 4. At -85 or below the level is 0. In
     * between, the value is scaled by (85 + signal) * 100 / 75; for example, -60 gives 33, which
     * is level 2, and -20 gives 86, which is level 4.
     */
    public int signalLevel(int signal) {
        final int SIGNAL_LEVEL_MAX_VALUE = 100; //信号强度最大值
        final int MIN_SIGNAL_VALUE_4G = -85;
        int signalValue = SIGNAL_LEVEL_MAX_VALUE;

        if (signal < -10) {
            if (signal <= MIN_SIGNAL_VALUE_4G) {
                signalValue = 0;
            } else {
                signalValue = (Math.abs(MIN_SIGNAL_VALUE_4G) + signal) * SIGNAL_LEVEL_MAX_VALUE / 75;
            }
        }
        if (signalValue > 75) {
            return 4;
        } else if (signalValue > 50) {
            return 3;
        } else if (signalValue > 25) {
            return 2;
        } else if (signalValue > 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Re-registers the listener, resumes the view and restarts the stream. In live mode it
     * connects and starts play from states 1 or 2, or connects and goes live from state 4. In
     * event mode it connects when needed, picks today's latest event when playTime is unset, and
     * then seeks through setPosition. The early returns skip the final state change to 2.
     */
    @Override
    public void pause2() {
        if (camera != null) {
            camera.setAntsCameraListener(this);
            if (videoPlayer != null) {
                videoPlayer.resume();
            }
            if (playbackMode) {
                if (getCameraState() == 1 || getCameraState() == 2) {
                    loadLastSnapshot();
                    camera.connect();
                    camera.startPlay();
                    setSpeed(2);
                } else if (getState2() == 4) {
                    camera.connect();
                    camera.goLive();
                }
            } else {
                if (getCameraState() == 1 || getCameraState() == 2) {
                    camera.connect();
                }
                // Until the first event list arrives there is no event to start from, so the call
                // only waits. Today with no events reports info 29 instead of seeking.
                if (playTime < 0) {
                    if (!eventsLoaded) {
                        AppLog.e(TAG, "has not received events yet, wait");
                        return;
                    } else {
                        CloudVideoDay cloudVideoDay = cloudDays.get(cloudDays.size() - 1);
                        if (cloudVideoDay.isHasVideo && !cloudVideoDay.seekBarEventList.isEmpty()) {
                            long latestTime = DateUtil2.toDeviceTime(cloudVideoDay.seekBarEventList.get(0).getStartTime(), device.isUtc());
                            AppLog.e(TAG, " seek to today's latest event " + DateUtil2.formatTime(cloudVideoDay.seekBarEventList.get(0).getStartTime()));
                            playTime = latestTime;
                            AppLog.e(TAG, " seek to device time " + DateUtil2.formatTime(latestTime));
                        } else {
                            AppLog.e(TAG, "has no event today, return directly");
                            if (callback != null) {
                                callback.onInfo(29, null);
                            }
                            return;
                        }
                    }
                }
                setPosition(playTime);
            }
        }
        setSpeed(2);
    }


    /**
     * Decodes, in the background, the first file listed in the folder of the last snapshot path.
     * This is not necessarily that exact file. On the main thread the bitmap is shown if it was
     * decoded and is not recycled. Any error gives no image.
     */
    private void loadLastSnapshot() {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                try {
                    File oneSnapFile = new File(device.getLastDeviceSnapPath());
                    if (oneSnapFile.getParentFile() != null && oneSnapFile.getParentFile().exists()) {
                        File[] files = oneSnapFile.getParentFile().listFiles();
                        if (files != null && files.length > 0) {
                            oneSnapFile = files[0];
                            return BitmapUtil.decodeSampledFile(oneSnapFile.getPath());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap lastSnapshot) {
                if (videoPlayer != null && lastSnapshot != null && !lastSnapshot.isRecycled()) {
                    videoPlayer.addBitmap(lastSnapshot);
                }
            }
        }.execute();
    }


    /**
     * Stores the player's camera state. pause2, seekTimeoutTask, checkNetworkRate and
     * onDataRateChanged all branch on this value.
     */
    @Override
    public void setSpeed(int i) {
        AntsLog.D("mCurrentAntsCameraState change to:" + i);
        cameraState = i;
    }

    /**
     * Converts a local time to device time before it becomes playTime.
     */
    public void setCurrentTime(long time) {
        time = DateUtil2.toDeviceTime(time, device.isUtc());
        playTime = time;
        AppLog.e(TAG, "set current time " + DateUtil2.formatTime(playTime));
    }

    public void setPlayback(boolean playback) {
        playbackMode = playback;
    }

    /**
     * Delayed tasks are removed first, so no timeout or day switch runs against released objects.
     * It then ends talk and audio through release2, reports traffic, detaches and releases both
     * players, stops state polling, and finally unregisters from the camera and disconnects it,
     * passing the battery-only flag.
     */
    @Override
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        initialized = false;
        context = null;
        release2();
        if (totalTraffic > 0 && device != null) {
            PlayerModuleManager.cameraInterface.reportTraffic(totalTraffic, device.getUid());
        }
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        audioPlayer = null;
        if (videoPlayer != null) {
            videoPlayer.setOnMotionClickListener(null);
            videoPlayer.setOnDataRateChangedListener(null);
            videoPlayer.setOnPizJumpListener(null);
            videoPlayer.release();
        }
        videoPlayer = null;
        if (eventSubscription != null && !eventSubscription.isDisposed()) {
            eventSubscription.dispose();
        }
        if (camera != null) {
            camera.removeAntsCameraListener(this);
            AntsLog.e(TAG, "no connect, disconnect");
            camera.disconnect(null, device.isSupportFeature(DeviceFeature.batteryOnly));
        }
    }

    /**
     * Sends a play mode to the camera and reports the confirmed speed as info 6. Errors are only
     * logged.
     */
    @Override
    public void setQuality(int quality) {
        camera.getCommandHelper().setVideoPlayMode(quality, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlSetPlayModeResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlSetPlayModeResp result) {
                AntsLog.d(TAG, "changePlayMode onResult =" + result.getSpeed());
                if (callback != null) {
                    callback.onInfo(6, result.getSpeed());
                }
            }

            @Override
            public void onError(int errorCode) {
                AntsLog.d(TAG, "changePlayMode onError i=" + errorCode);
            }
        });
    }

    /**
     * Loads events for a time range from cameras without new-SD support. Each response appends its
     * events, and the list is finalized only when the running eventCount reaches total. At that
     * point it rebuilds the day buckets, marks events loaded, moves to playTime's day, pushes the
     * events to the cloud view and listener, and clears eventSeekFlag.
     */
    public void getEventsByRange(final long rangeStartTime, final long rangeEndTime) {
        camera.getCommandHelper().getEvents(rangeStartTime, rangeEndTime, new CameraCommandHelper.OnGetEventsCommandResponse() {
            @Override
            public void onError(int errorCode) {
                seekEvents.clear();
                if (callback != null) {
                    callback.getEventsError();
                }
                if (cloudViewCallback != null) {
                    cloudViewCallback.setCameraEvents(new ArrayList<CloudVideoDay>(), dateIndex, new ArrayList<SeekBarEvent>());
                }
            }

            @Override
            public void onEvents(List<EventInfo> events, int total) {
                if (!historyReported) {
                    historyReported = true;
                    analytics.with(BaseApplication.getInstance()).event("history_result_info")
                            .put("userid", userManager.getUser().geAccount())
                            .put("deviceid", device == null ? "" : device.getUid())
                            .put("count", total + "")
                            .put("time", System.currentTimeMillis() - requestStart + "")
                            .report();
                }
                // Tx cameras supply start and end directly. Other cameras supply a start day
                // converted to local time plus a length in seconds; for example, length 60 gives
                // an end 60 000 ms after the start.
                if (camera instanceof AntsCameraTx) {
                    for (EventInfo eventInfo : events) {
                        eventCount++;
                        SeekBarEvent seekBarEvent = new SeekBarEvent();
                        seekBarEvent.setStartTime(eventInfo.startTime);
                        seekBarEvent.setEndTime(eventInfo.endTime);
                        seekEvents.add(seekBarEvent);
                    }
                } else {
                    for (EventInfo eventInfo : events) {
                        Log.d("getEvents", "----------------------- sTimeDay = " + DateUtil2.formatTime(eventInfo.sTimeDay.getTimeInMillis()));
                        Log.d("getEvents", "----------------------- startTime = " + DateUtil2.formatTime(eventInfo.startTime));
                        Log.d("getEvents", "----------------------- eventInfo.length * 1000 = " + eventInfo.length * 1000);
                        Log.d("getEvents", "----------------------- endTime = " + DateUtil2.formatTime(eventInfo.endTime));
                        eventCount++;
                        SeekBarEvent seekBarEvent = new SeekBarEvent();
                        seekBarEvent.setStartTime(DateUtil2.toLocalTime(eventInfo.sTimeDay.getTimeInMillis(), utcTime));
                        seekBarEvent.setEndTime(seekBarEvent.getStartTime() + eventInfo.length * 1000);
                        seekEvents.add(seekBarEvent);
                    }
                }
                if (eventCount == total) {
                    rebuildEvents();
                    if (!eventsLoaded) {
                        eventsLoaded = true;
                    }
                    int changeToDate = dateIndex;

                    // Takes the newest day whose device-time midnight is at or before playTime.
                    // With no playTime (-1) the shown day is kept.
                    if (playTime > 0 && playTime > 0 && cloudDays.size() > 0) {
                        for (int j = cloudDays.size() - 1; j >= 0; j--) {
                            if (playTime >= DateUtil2.toDeviceTime(toMillis(cloudDays.get(j).timeStamp), utcTime)) {
                                AppLog.d(TAG, "mStartPlayingDate:" + j);
                                changeToDate = j;
                                break;
                            }
                        }
                    }

                    //需要改变日期
                    boolean needChange = false;
                    if (changeToDate != dateIndex) {
                        AntsLog.e(TAG, "change date index " + changeToDate);
                        dateIndex = changeToDate;
                        needChange = true;
                    }
                    if (cloudViewCallback != null) {
                        cloudViewCallback.setCameraEvents(cloudDays, dateIndex, seekEvents);
                        if (needChange) {
                            dateChanging = true;
                            cloudViewCallback.seekToDate(dateIndex);
                        }
                    }
                    if (!playbackMode) {
                        // In event mode, a chosen day without video pauses playback and reports
                        // info 29.
                        if (cloudDays.size() > dateIndex && !cloudDays.get(dateIndex).isHasVideo) {
                            AntsLog.e(TAG, "pause, no more");
                            stop2();
                            if (callback != null) {
                                callback.onInfo(29, null);
                            }
                        }
                    }
                    if (callback != null) {
                        callback.getEvents(seekEvents);
                    }
                    if (eventSeekFlag) {
                        eventSeekFlag = false;
                    }
                }
            }
        });
    }

    public void setP2pFlag(boolean isp2pFlag) {
    }

    /**
     * Only sets the camera's start time for playback; no seek is made here.
     */
    @Override
    public void seekToTime(final long position) {
        camera.setStartPlayTime(position);
    }

    /**
     * Rebuilds seekEvents so that no event crosses a midnight. Each end is first extended by 1 s.
     * Each event is kept only if it starts strictly after some bucket's midnight. An event ending
     * on its own day is kept whole; one running past that day is cut into pieces at each following
     * midnight. The result is re-sorted newest first and assigned to day buckets as in
     * refreshDayEvents.
     */
    private void rebuildEvents() {
        for (CloudVideoDay cloudVideoDay : cloudDays) {
            cloudVideoDay.seekBarEventList.clear();
        }
        Collections.sort(seekEvents, new Comparator<SeekBarEvent>() {
            public int compare(SeekBarEvent h1, SeekBarEvent h2) {
                if (h1.getStartTime() < h2.getStartTime()) {
                    return 1;
                } else if (h1.getStartTime() == h2.getStartTime()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        AntsLog.e("P2PPlayer", "before event size = " + seekEvents.size());
        List<SeekBarEvent> rebuildSeekEvents = new ArrayList<>();
        for (SeekBarEvent seekBarEvent : seekEvents) {
            seekBarEvent.setEndTime(seekBarEvent.getEndTime() + 1000L);
            for (int j = cloudDays.size() - 1; j >= 0; j--) {
                CloudVideoDay cloudVideoDay = cloudDays.get(j);
                if (seekBarEvent.getStartTime() > toMillis(cloudVideoDay.timeStamp)) {
                    long dayStart = toMillis(cloudVideoDay.timeStamp);
                    long dayEnd = dayStart + 24 * 60 * 60 * 1000;
                    if (seekBarEvent.getEndTime() < dayEnd) {
                        AntsLog.e("P2PPlayer", "normal segment, add directly");
                        rebuildSeekEvents.add(seekBarEvent);
                        break;
                    } else {
                        if (seekBarEvent.getStartTime() == seekBarEvent.getEndTime()) {
                            AntsLog.e("P2PPlayer", "empty segment, add directly");
                            rebuildSeekEvents.add(seekBarEvent);
                            break;
                        } else {
                            AntsLog.e("P2PPlayer", "overday segment daystart = " + dayStart + " dayend = " + dayEnd + ", should seperate start = " + seekBarEvent.getStartTime() + " end = " + seekBarEvent.getEndTime());
                            // Walks midnight by midnight. For example, with day start 0, start 22h
                            // and end 26h, the loop adds [22h, 24h], and because the next midnight
                            // at 48h is not the end, the last piece [24h, 26h] is added after the
                            // loop.
                            long tempStart = dayEnd;
                            long tempEnd = seekBarEvent.getStartTime();
                            while (tempStart < seekBarEvent.getEndTime()) {
                                //拆成多个事件
                                SeekBarEvent event = new SeekBarEvent();
                                event.setStartTime(tempEnd);
                                tempEnd = tempStart;
                                event.setEndTime(tempEnd);
                                rebuildSeekEvents.add(event);
                                AntsLog.e("P2PPlayer", "add new event start = " + event.getStartTime() + " end = " + event.getEndTime());
                                tempStart += 24 * 60 * 60 * 1000;
                            }
                            //最后一个时间段
                            if (tempStart != seekBarEvent.getEndTime()) {
                                // Last piece, from the final midnight passed to the event's own
                                // end.
                                SeekBarEvent event = new SeekBarEvent();
                                event.setStartTime(tempEnd);
                                event.setEndTime(seekBarEvent.getEndTime());
                                rebuildSeekEvents.add(event);
                                AntsLog.e("P2PPlayer", "add last event start = " + event.getStartTime() + " end = " + event.getEndTime());
                            }
                            break;
                        }
                    }
                }
            }
        }
        AntsLog.e("P2PPlayer", "after event size = " + rebuildSeekEvents.size());
        seekEvents.clear();
        seekEvents.addAll(rebuildSeekEvents);
        Collections.sort(seekEvents, new Comparator<SeekBarEvent>() {
            public int compare(SeekBarEvent h1, SeekBarEvent h2) {
                if (h1.getStartTime() < h2.getStartTime()) {
                    return 1;
                } else if (h1.getStartTime() == h2.getStartTime()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        // Uses at-or-after here, so a piece starting exactly at midnight falls into that
        // midnight's day.
        for (SeekBarEvent seekBarEvent : seekEvents) {
            for (int j = cloudDays.size() - 1; j >= 0; j--) {
                CloudVideoDay cloudVideoDay = cloudDays.get(j);
                if (seekBarEvent.getStartTime() >= toMillis(cloudVideoDay.timeStamp)) {
                    cloudVideoDay.isHasVideo = true;
                    cloudVideoDay.seekBarEventList.add(seekBarEvent);
                    break;
                }
            }
        }

    }

    /**
     * Loads new-SD events for one window and merges them into the timeline. It is synchronized on
     * the player, so overlapping calls merge one at a time. An empty reply only hides the loading
     * indicator. Events are processed only in event mode. Tx cameras sort oldest first and seek to
     * the earliest event in the window; others sort newest first and seek to the latest. Both then
     * merge into eventList, rebuild seekEvents without duplicate start seconds, and finish like
     * getEventsByRange.
     */
    public synchronized void queryNewSdEvents(final long tstart, final long tend, final boolean seekToFirst, boolean showLoading) {
        if (cloudViewCallback != null && showLoading) {
            if (!cloudViewCallback.isLoading()) {
                cloudViewCallback.showEventLoading();
            }
        }
        AppLog.d(TAG, "start get event");
        // The end second is reduced by one so a full day stays inside it. For example, tstart D ms
        // and tend D + 86 400 000 ms request seconds D/1000 to D/1000 + 86 399.
        camera.getCommandHelper().getTnpNewSdEvents((int) (tstart / 1000), (int) (tend / 1000) - 1, new CameraCommandHelper.OnGetEventsCommandResponse() {
            @Override
            public void onEvents(List<EventInfo> events, int total) {
                if (events == null || events.size() == 0) {
                    cloudViewCallback.dismissEventLoading();
                    return;
                }
                AppLog.d(TAG, "finish get event size = " + events.size() + " total = " + total);
                if (!playbackMode && events.size() > 0) {
                    AppLog.d(TAG, "enter get event size");
                    if (camera instanceof AntsCameraTx) {
                        Collections.sort(events, new Comparator<EventInfo>() {
                            @Override
                            public int compare(EventInfo o1, EventInfo o2) {
                                if (o1.startTime < o2.startTime) {
                                    return -1;
                                } else if (o1.startTime == o2.startTime) {
                                    return 0;
                                } else {
                                    return 1;
                                }
                            }
                        });
                        for (int i = 0; i < events.size(); i++) {
                            // The window test uses raw event times for Tx cameras. The other
                            // branch converts the window bounds to device time.
                            if (seekToFirst && events.get(i).startTime >= tstart && events.get(i).startTime < tend) {
                                seekTo(events.get(i).startTime);
                                playTime = events.get(i).startTime;
                                if (cloudViewCallback != null) {
                                    cloudViewCallback.setProgress(playTime);
                                }
                                break;
                            }
                        }

                        List<EventInfo> newTnpEvents = new ArrayList<>();
                        for (EventInfo newEvent : events) {
                            boolean exist = false;
                            for (int i = 0; i < eventList.size(); i++) {
                                // Events whose start falls in the same second as one already kept
                                // are treated as duplicates, so repeated queries of one day add
                                // nothing twice.
                                if ((int) (eventList.get(i).startTime / 1000) == (int) (newEvent.startTime / 1000)) {
                                    exist = true;
                                    break;
                                }
                            }
                            if (!exist) {
                                newTnpEvents.add(newEvent);
                            }
                        }
                        eventList.addAll(newTnpEvents);
                        seekEvents.clear();
                        for (EventInfo eventInfo : eventList) {
                            eventCount++;
                            SeekBarEvent seekBarEvent = new SeekBarEvent();
                            DateUtil2.toLocalTime(eventInfo.sTimeDay.getTimeInMillis(), utcTime);
                            seekBarEvent.setStartTime(eventInfo.startTime);
                            seekBarEvent.setEndTime(eventInfo.endTime);
                            //去重，去到相同秒的事件
                            boolean exist = false;
                            for (int i = 0; i < seekEvents.size(); i++) {
                                if ((int) (seekEvents.get(i).getStartTime() / 1000) == (int) (seekBarEvent.getStartTime() / 1000)) {
                                    exist = true;
                                    break;
                                }
                            }
                            if (!exist) {
                                seekEvents.add(seekBarEvent);
                            }
                        }
                    } else {
                        Collections.sort(events, new Comparator<EventInfo>() {
                            @Override
                            public int compare(EventInfo o1, EventInfo o2) {
                                //保证时间递减
                                if (o1.sTimeDay.getTimeInMillis() < o2.sTimeDay.getTimeInMillis()) {
                                    return 1;
                                } else if (o1.sTimeDay.getTimeInMillis() == o2.sTimeDay.getTimeInMillis()) {
                                    return 0;
                                } else {
                                    return -1;
                                }
                            }
                        });
                        AppLog.d(TAG, "sort get event size");
                        if (seekToFirst) {
                            for (int i = 0; i < events.size(); i++) {
                                // Because the list is sorted newest first, the first match is the
                                // latest event in the window.
                                if (events.get(i).sTimeDay.getTimeInMillis() >= DateUtil2.toDeviceTime(tstart, utcTime) && events.get(i).sTimeDay
                                        .getTimeInMillis() < DateUtil2.toDeviceTime(tend, utcTime)) {
                                    seekTo(events.get(i).sTimeDay.getTimeInMillis());
                                    AppLog.d(TAG, "seek to after get event size " + events.get(i).sTimeDay.getTimeInMillis());
                                    playTime = events.get(i).sTimeDay.getTimeInMillis();
                                    if (cloudViewCallback != null) {
                                        cloudViewCallback.setProgress(DateUtil2.toLocalTime(playTime, utcTime));
                                    }
                                    break;
                                }
                            }
                        }
                        //避免重复的seekbarevent
                        List<EventInfo> newTnpEvents = new ArrayList<>();
                        // Duplicate check between the new reply and earlier replies, by start
                        // second of the start day.
                        for (EventInfo newEvent : events) {
                            boolean exist = false;
                            for (int i = 0; i < eventList.size(); i++) {
                                if ((int) (eventList.get(i).sTimeDay.getTimeInMillis() / 1000) == (int) (newEvent.sTimeDay.getTimeInMillis() / 1000)) {
                                    exist = true;
                                    break;
                                }
                            }
                            if (!exist) {
                                newTnpEvents.add(newEvent);
                            }
                        }
                        eventList.addAll(newTnpEvents);
                        seekEvents.clear();
                        for (EventInfo eventInfo : eventList) {
                            eventCount++;
                            SeekBarEvent seekBarEvent = new SeekBarEvent();
                            // Start is the start day in local time, and end adds the length in
                            // seconds; for example, length 30 gives start + 30 000 ms.
                            seekBarEvent.setStartTime(DateUtil2.toLocalTime(eventInfo.sTimeDay.getTimeInMillis(), utcTime));
                            seekBarEvent.setEndTime(seekBarEvent.getStartTime() + eventInfo.length * 1000);
                            //去重，去到相同秒的事件
                            boolean exist = false;
                            for (int i = 0; i < seekEvents.size(); i++) {
                                if ((int) (seekEvents.get(i).getStartTime() / 1000) == (int) (seekBarEvent.getStartTime() / 1000)) {
                                    exist = true;
                                    break;
                                }
                            }
                            if (!exist) {
                                seekEvents.add(seekBarEvent);
                            }
                        }
                    }
                    // Bucket assignment keeps the flags already set by queryEvents and only adds
                    // new ones.
                    refreshDayEvents();
                    if (!eventsLoaded) {
                        eventsLoaded = true;
                    }
                    int changeToDate = dateIndex;

                    if (playTime > 0 && playTime > 0 && cloudDays.size() > 0) {
                        for (int j = cloudDays.size() - 1; j >= 0; j--) {
                            if (playTime >= DateUtil2.toDeviceTime(toMillis(cloudDays.get(j).timeStamp), utcTime)) {
                                AppLog.d(TAG, "mStartPlayingDate:" + j);
                                changeToDate = j;
                                break;
                            }
                        }
                    }

                    // The indicator is hidden only when this call showed it.
                    if (cloudViewCallback != null && showLoading) {
                        cloudViewCallback.dismissEventLoading();
                    }

                    //需要改变日期
                    boolean needChange = false;
                    if (changeToDate != dateIndex) {
                        AntsLog.e(TAG, "change date index " + changeToDate);
                        dateIndex = changeToDate;
                        needChange = true;
                    }
                    if (cloudViewCallback != null) {
                        AppLog.d(TAG, "set get event size " + (seekEvents == null ? 0 : seekEvents.size()));
                        cloudViewCallback.setCameraEvents(cloudDays, dateIndex, seekEvents);
                        if (needChange) {
                            dateChanging = true;
                            cloudViewCallback.seekToDate(dateIndex);
                        }
                    }
                    if (!playbackMode) {
                        if (cloudDays.size() > dateIndex && !cloudDays.get(dateIndex).isHasVideo) {
                            AntsLog.e(TAG, "pause, no more");
                            stop2();
                            if (callback != null) {
                                callback.onInfo(29, null);
                            }
                        }
                    }
                    if (callback != null) {
                        callback.getEvents(seekEvents);
                    }
                    if (eventSeekFlag) {
                        eventSeekFlag = false;
                    }
                }
            }

            // Hides its own indicator, shows an empty timeline and reports the failure.
            @Override
            public void onError(int errorCode) {
                if (cloudViewCallback != null && showLoading) {
                    cloudViewCallback.dismissEventLoading();
                }
                seekEvents.clear();
                if (callback != null) {
                    callback.getEventsError();
                }
                if (cloudViewCallback != null) {
                    cloudViewCallback.setCameraEvents(new ArrayList<CloudVideoDay>(), dateIndex, new ArrayList<SeekBarEvent>());
                }
            }
        });
    }

    /**
     * The flag tells setPosition not to pause when events are not loaded yet. A completed event
     * list clears it.
     */
    @Override
    public void seekToPrecise(long newTime, boolean fromEvent) {
        eventSeekFlag = fromEvent;
        setPosition(newTime);
    }

    /** The video view the player draws into (the one given to setView). */
    public View getView() {
        return videoPlayer;
    }

    /**
     * The given view must be an AntsVideoPlayer4, or the cast throws. It must be set before init,
     * which starts it. Before init there is no device, so the tap listener is attached only by a
     * later call or by init.
     */
    @Override
    public void setView(View view) {
        videoPlayer = (AntsVideoPlayer4) view;
        if (device != null && device.getDeviceInfo() != null && device.getDeviceInfo().isSupportFeature(DeviceFeature.controlpannelSupport) && (device.getDeviceInfo().isMyDevice() || !device.getDeviceInfo().isMyDevice() && device.getDeviceInfo().hasYunTaiPermission())) {
            videoPlayer.setOnPizJumpListener(pizJumpListener);
        }
    }

    /**
     * Stores the update info and its region even when there is no device. Non-IoT devices take
     * version info from the camera's device info. The firmware version is then fetched and stored
     * in both camera info and updateInfo before checking. IoT devices add the extra version query
     * first.
     */
    public void checkUpdate(DeviceUpdateInfo updateInfo, ResponseCallback<DeviceUpdateInfo> callback) {
        this.updateInfo = updateInfo;
        updateInfo.serverRegion = this.getRegionCode();
        if (device == null) {
            AppLog.e(TAG, "null device info , return ");
            return;
        }
        if (device != null && !device.isIot() && camera != null) {
            updateInfo.versionInfo = PlayerModuleManager.cameraInterface.getDeviceVersionInfo(device.getDeviceInfo(), camera.getCameraInfo().deviceInfo);
        }
        if (camera != null) {
            camera.getCommandHelper().doGetCameraVersion(new CameraCommandHelper.OnCommandResponse<String>() {
                @Override
                public void onResult(String result) {
                    if (camera != null) {
                        AntsLog.d("firmware", result);
                        camera.getCameraInfo().firmwareVersion = result;
                        P2PPlayer.this.updateInfo.firmwareVersion = result;
                        if (device != null && device.isIot()) {
                            requestFirmwareThenCheck(callback);
                        } else {
                            checkUpdateInfo(callback);
                        }
                    }
                }

                @Override
                public void onError(int errorCode) {

                }
            });
        }
    }

    /**
     * Fetches the firmware version and passes it, or the error code, to the given callback.
     */
    public void requestFirmwareVersion(ResponseCallback<String> callback) {
        camera.getCommandHelper().doGetCameraVersion(new CameraCommandHelper.OnCommandResponse<String>() {
            @Override
            public void onResult(String result) {
                AntsLog.d("firmware", result);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(int errorCode) {
                if (callback != null) {
                    callback.onError(errorCode, "get firmware version error");
                }
            }
        });
    }

    @Override
    public void setControlListener(CombinedPlayer.CloudViewCallback callback) {
        cloudViewCallback = callback;
    }

    /**
     * The listener must be a PlayerEventListener, or the cast throws ClassCastException.
     */
    @Override
    public void setPlayerListener(MediaPlayerListener mediaPlayerListener) {
        callback = (PlayerEventListener) mediaPlayerListener;
    }

    /**
     * Sets the listening flag directly. Unlike stopListening and seekForward, it leaves audio
     * focus untouched. Muting also notifies the camera interface through onMute.
     */
    @Override
    public void setMute(boolean mute) {
        listening = !mute;
        if (mute) {
            if (audioPlayer != null) {
                audioPlayer.clearBuffer();
            }
            PlayerModuleManager.cameraInterface.onMute();
            camera.stopListening();
        } else {
            if (audioPlayer != null) {
                audioPlayer.clearBuffer();
                audioPlayer.startPlay();
            }
            camera.startListening();
        }
    }

    /**
     * Expects params as DeviceInfo2, Context and lifecycle scope provider, in that order. It
     * builds the device, gets the camera for its peer-to-peer info and registers as listener. It
     * starts the view, connects, and begins in state 1 with camera audio disabled but the local
     * audio player running.
     */
    @Override
    public void init(Object... params) {
        initialized = true;
        device = new Device((DeviceInfo2) params[0]);
        context = (Context) params[1];
        lifecycleScope = (com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider) params[2];
        p2pDevice = PlayerModuleManager.cameraInterface.getP2PDevice(device.getDeviceInfo());
        camera = PlayerModuleManager.cameraInterface.getAntsCamera(p2pDevice);
        camera.setAntsCameraListener(this);
        // Hardware decoding defaults to on when the model checker returns 1. A stored
        // "isHardDecode" preference overrides that default, and the checker then validates the
        // choice.
        int decodeType = HdModelChecker.getInstance().checkModelList();
        boolean hardDecodePref = PreferenceHelper.getInstance().getBoolean("isHardDecode", decodeType == 1);
        boolean hardDecode = HdModelChecker.getInstance().isValidFlag(decodeType, hardDecodePref);
        videoPlayer.init(context, hardDecode, device.getModel(), hardDecodeCallback, decodeCallback, camera instanceof AntsCameraTx);
        if (camera instanceof AntsCameraTnp) {
            PlayerModuleManager.cameraInterface.prepareCamera(camera.getUID());
        }
        AntsLog.D("AntsCamera connect, uid:" + shortId(p2pDevice.uid) + ", p2pid:" + shortId(p2pDevice.p2pid) + ", type:" + p2pDevice.getTypeDes());
        AntsLog.d(TAG, "AntsCamera connect, uid:" + p2pDevice.uid + ", p2pid:" + p2pDevice.p2pid + ", type:" + p2pDevice.getTypeDes()
                + ", model:" + p2pDevice.model + ", tnpSeverString:" + p2pDevice.tnpServerString);
        camera.connect();
        camera.setEnableListening(false);
        // Camera type 2 uses frame flow pattern 5; every other type uses 1.
        if (camera.getCameraType() == 2) {
            videoPlayer.setFrameFlowPattern(5);
        } else {
            videoPlayer.setFrameFlowPattern(1);
        }
        if (device != null && device.getDeviceInfo() != null && device.getDeviceInfo().isSupportFeature(DeviceFeature.controlpannelSupport) && (device.getDeviceInfo().isMyDevice() || !device.getDeviceInfo().isMyDevice() && device.getDeviceInfo().hasYunTaiPermission())) {
            videoPlayer.setOnPizJumpListener(pizJumpListener);
        }
        videoPlayer.setOnMotionClickListener(this);
        videoPlayer.setOnDataRateChangedListener(this);
        device.isH18OrM20();
        audioPlayer = new AntsAudioPlayer(p2pDevice.model);
        audioPlayer.startPlay();
        AntsLog.D("innerInitCamera");
        setSpeed(1);
    }

    /**
     * Returns the internal list itself, so callers see later changes to the day buckets.
     */
    public List<CloudVideoDay> getPlaybackDays() {
        return cloudDays;
    }

    public List<SeekBarEvent> getEvents2() {
        return seekEvents;
    }

    /**
     * Sends a new password only when it is non-null and differs from the current one.
     */
    public void updatePassword(String password) {
        if (camera != null && password != null && !password.equals(camera.getPassword())) {
            AppLog.e(TAG, "new pass equals old " + password.equals(camera.getPassword()));
            AppLog.e(TAG, "update password to tnp camera");
            camera.updatePassword(password);
        }
    }

    public void updatePasswordOnly(String password) {
        if (camera != null) {
            AppLog.e(TAG, "update password only  to camera");
            camera.updatePasswordOnly(password);
        }
    }

    /**
     * False until the camera has delivered device info. After that, true unless tfstat is 5.
     */
    @Override
    public boolean isPrepared() {
        if (camera != null && camera.getCameraInfo().deviceInfo != null) {
            return camera.getCameraInfo().deviceInfo.tfstat != 5;
        } else {
            return false;
        }
    }

    /**
     * Stores the flag as pauseEvents, which freezes progress updates in receiveVideoFrameData.
     */
    @Override
    public void setRepeat(boolean isRepeat) {
        pauseEvents = isRepeat;
    }

    /**
     * Reads the light timer status and passes it, or the error code, to the callback.
     */
    @Override
    public void setStateListener(ResponseCallback<Integer> callback) {
        if (camera != null) {
            camera.getCommandHelper().getLightTimeStatus(new CameraCommandHelper.OnCommandResponse<Integer>() {
                @Override
                public void onResult(Integer integer) {
                    if (callback != null) {
                        callback.onSuccess(integer);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    if (callback != null) {
                        callback.onError(errorCode, "get light status error ");
                    }
                }
            });
        }
    }

    /**
     * Pauses the stream and cancels both delayed tasks, so no day switch or timeout follows. State
     * 4 also stops traffic counting in onDataRateChanged. The viewing session is then reported.
     */
    @Override
    public void stop2() {
        AntsLog.e(TAG, " pause p2p");
        if (camera != null) {
            camera.pausePlay();
        }
        handler.removeCallbacks(dateSwitchTask);
        cancelSeekTimeout();
        setSpeed(4);
        reportViewTime();
    }

    /**
     * Stores the value as the resolution and sends it to the camera. The reply is ignored.
     */
    @Override
    public void setVolume(int resolution) {
        this.resolution = resolution;
        camera.getCommandHelper().setResolution(resolution, new CameraCommandHelper.OnCommandResponse<Integer>() {
            @Override
            public void onResult(Integer integer) {

            }

            @Override
            public void onError(int errorCode) {

            }
        });
    }

    @Override
    public void setTimeOffset(long offset) {

    }

    @Override
    public void setNeedPincode(boolean needPincode) {
        this.needPincode = needPincode;
    }

    /**
     * Returns the camera's white light status, or 0 with no camera.
     */
    @Override
    public int getState() {
        if (camera != null) {
            return camera.getCameraInfo().whiteLightStatus;
        } else {
            return 0;
        }
    }

    /**
     * Ends talk and audio and clears the view. Only when removeAntsCameraListener returns true
     * does it stop and reset the camera and set state 5. If no frame ever arrived, it also
     * disconnects, passing the battery-only flag.
     */
    @Override
    public void release2() {
        setMuted(true);
        stopListening();
        if (videoPlayer != null) {
            videoPlayer.clearView();
        }
        if (camera != null) {
            if (camera.removeAntsCameraListener(this)) {
                camera.stopPlay();
                camera.resetWithoutCameraInfo();
                setSpeed(5);
                if (lastVideoFrame == null) {
                    AntsLog.e(TAG, "no connect, disconnect");
                    camera.disconnect(null, device.isSupportFeature(DeviceFeature.batteryOnly));
                }
            }
        }
    }

    @Override
    public boolean isRecording() {
        return speakPressed;
    }

    @Override
    public boolean isBuffering() {
        return talking;
    }

    /**
     * checkNetworkRate runs before the state check, so leaving state 3 resets sampling. Only while
     * playing does it count traffic and session size and show the rate. For example, frameRate 800
     * is shown as "100KB/s".
     */
    @Override
    public void onDataRateChanged(int frameRate, final int rate) {
        checkNetworkRate();
        if (cameraState != 3) {
            return;
        }
        totalTraffic += rate * 1.0 / (1024 * 1024);
        int trueRate = (int) (frameRate / 8.0);
        final String s = trueRate + "KB/s";
        if (callback != null) {
            callback.onInfo(3, s);
        }
        totalRate += trueRate;
        rateCount++;
        sessionSize += rate / 1024.f;
    }

    /**
     * Reports a full frame buffer as info 4.
     */
    @Override
    public void onFrameBufferIsFull() {
        if (callback != null) {
            callback.onInfo(4, null);
        }
    }

    @Override
    public void onFrameRateCalculate(int frameRate) {
        AntsLog.D("FrameRate:" + frameRate + "fps");
    }

    @Override
    public void onMotionClick(View v, MotionEvent motionEvent) {
        if (callback != null) {
            callback.onMotionClick(v, motionEvent);
        }
    }

    @Override
    public void onLongTimeNoDataHappened() {

    }

    @Override
    public void onLongTimeDecodeErrorHappened() {

    }

    @Override
    public void onScreenScaleChanged(float screenScaleValue) {
    }

    /**
     * Forwards the view window as info 5. The keys are x1 = normalizeLeft, y1 = normalizeRight, x2
     * = strongLeft and y2 = strongRight, as written.
     */
    @Override
    public void onScreenWindowChanged(boolean fingerClicked, int mViewWidth, int mViewHeight, int normalizeLeft, int normalizeRight, int
            strongLeft, int strongRight) {
        AntsLog.d(TAG, "onScreenWindowChanged:" + mViewWidth + "," + mViewHeight + ", (" + normalizeLeft + "," + normalizeRight + "," +
                strongLeft + "," + strongRight + "), isFinger:" + fingerClicked + ", state:" + cameraState);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFinger", fingerClicked);
        bundle.putInt("width", mViewWidth);
        bundle.putInt("height", mViewHeight);
        bundle.putInt("x1", normalizeLeft);
        bundle.putInt("y1", normalizeRight);
        bundle.putInt("x2", strongLeft);
        bundle.putInt("y2", strongRight);
        if (callback != null) {
            callback.onInfo(5, bundle);
        }
    }

    @Override
    public void receiveVideoFrameData(AVFrame frame) {
        // The first frame after a reset opens a new viewing session.
        if (sessionStart == 0) {
            sessionSize = 0;
            sessionStart = System.currentTimeMillis() / 1000;
        }

        // Cover detection is skipped for devices where isH18OrM20 is true. A covered frame sends
        // status 4 once; after more than 100 uncovered frames, another covered frame can send it
        // again.
        if (!device.isH18OrM20()) {
            if (System.currentTimeMillis() - lastDataTime > 5000) {
                if (frame.isCovered()) {
                    if (!covered) {
                        networkStatus = 4;
                        if (callback != null) {
                            callback.showNetWork(4);
                        }
                        coverCount = 0;
                        covered = true;
                    }
                } else {
                    if (covered) {
                        coverCount++;
                        if (coverCount > 100) {
                            coverCount = 0;
                            covered = false;
                        }
                    }
                }
            }
        }

        // Counts frames for the current network-rate sample.
        if (rateSampling) {
            frameCount++;
        }

        // While the floating window is showing, it gets the frame instead of the view, and the
        // state is not set to 3.
        if (FloatingCameraWindow.isShowing()) {
            FloatingCameraWindow.getFloatingPlayer().addAvFrame(frame);
        } else if (videoPlayer != null) {
            setSpeed(3);
            videoPlayer.addAvFrame(frame);
        }
        AppLog.v("receive avframe from camera " + camera.getUID());
        PlayerModuleManager.cameraInterface.onVideoFrame(frame, device.getDeviceInfo());
        lastVideoFrame = frame;

        // Loss values are clamped to 0..100. A byte can still hold 101..127, so the upper clamp is
        // needed.
        byte inloss = frame.getInloss();
        byte outloss = frame.getOutloss();
        if (inloss < 0) {
            inloss = 0;
        } else if (inloss > 100) {
            inloss = 100;
        }
        if (outloss < 0) {
            outloss = 0;
        } else if (outloss > 100) {
            outloss = 100;
        }

        PlayerModuleManager.cameraInterface.setInLoss(inloss, device.getDeviceInfo());
        PlayerModuleManager.cameraInterface.setOutLoss(outloss, device.getDeviceInfo());

        // Seconds to milliseconds. The cast to long comes before the multiply, so large timestamps
        // do not overflow int.
        long timestamp = (long) frame.getTimeStamp() * 1000;

        if (Math.abs(timestamp - lastTimestamp) >= 1000 && !pauseEvents) {
            if (!pauseSeek) {
                lastTimestamp = timestamp;
            }
        }

        // Every frame reports its timestamp as info 26.
        if (callback != null) {
            callback.onInfo(26, timestamp);
            if (PlayerModuleManager.cameraInterface.needFrameNotice())
                callback.onInfo(36, null);
        }

        // In event mode, playTime follows the stream unless pauseRate is set. Each I-frame pushes
        // the day check back by 3 s, so it runs 3 s after the latest I-frame.
        if (!playbackMode && frame.liveFlag != 0 && !pauseRate) {
            playTime = DateUtil2.toDeviceTime(timestamp, device.isUtc());
            if (frame.isIFrame()) {
                handler.removeCallbacks(dateSwitchTask);
                handler.postDelayed(dateSwitchTask, 3000);
            }
        }

        // Each I-frame re-arms the seek timeout, except in the paused state 4.
        if (frame.isIFrame()) {
            handler.removeCallbacks(seekTimeoutTask);
            if (getState2() != 4) {
                handler.postDelayed(seekTimeoutTask, SEEK_TIMEOUT_MS);
            }
        }

        // Progress is refreshed when frames are at least 60 s (6 s for battery devices) past the
        // frame of the last refresh. It is skipped while a seek is pending.
        long delta = 60;
        if (device.isSupportFeature(DeviceFeature.batteryOnly))
            delta = 6;
        if (!pauseEvents && !pauseSeek) {
            // For example, on a battery device, frames at timestamps 100 and 104 do not refresh,
            // while 106 does.
            if (lastIFrame == null || frame.getTimeStamp() - lastIFrame.getTimeStamp() >= delta) {
                lastIFrame = frame;
                int changeToDate = dateIndex;
                if (playTime > 0 && playTime > 0 && cloudDays.size() > 0) {
                    for (int j = cloudDays.size() - 1; j >= 0; j--) {
                        if (playTime >= DateUtil2.toDeviceTime(toMillis(cloudDays.get(j).timeStamp), utcTime)) {
                            AppLog.d(TAG, "mStartPlayingDate:" + j);
                            changeToDate = j;
                            break;
                        }
                    }
                }
                // Fetches the events for playTime's day when that day is flagged as having video
                // but has none loaded. No seek and no indicator are involved.
                if (device.isSupportNewSD() && !playbackMode) {
                    if (cloudDays.get(changeToDate).isHasVideo && cloudDays.get(changeToDate).seekBarEventList.size() == 0) {
                        queryNewSdEvents(toMillis(cloudDays.get(changeToDate).timeStamp),
                                toMillis(cloudDays.get(changeToDate).timeStamp) + 24 * 3600 * 1000L, false, false);
                    }
                }
                long now = (new Date()).getTime();
                lastTimestamp = now;
                // A frame within the last 30 days shows its own time; an older timestamp, such as
                // 0, shows the current time instead.
                if (now - timestamp < playbackWindow) {
                    if (cloudViewCallback != null) {
                        cloudViewCallback.setProgress(timestamp);
                    }
                } else {
                    if (cloudViewCallback != null) {
                        cloudViewCallback.setProgress(now);
                    }
                }
            }
        }

        if (callback != null) {
            callback.changeTimes(frame);
        }
    }

    /**
     * Reads the context, so it must not be called after destroy has cleared it.
     */
    public boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isWiFi = activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        return isWiFi;
    }

    /**
     * Starts camera audio unless listening is on. Neither the flag nor the local player is
     * changed.
     */
    @Override
    public void prepare() {
        if (listening) {
            return;
        }
        camera.startListening();
    }

    /**
     * Refuses while an AEC check runs, reporting info 39. Devices with AEC support start a new
     * engine and talk only after verification succeeds; a failure reports info 40. If the player,
     * camera or speak permission is missing, nothing starts. Devices without AEC support start
     * talking directly.
     */
    @Override
    public void startTalk() {
        if (aecBusy) {
            if (callback != null) {
                callback.onInfo(39, null);
            }
            return;
        }
        if (!talking) {
            if (device.isSupportFeature(DeviceFeature.mstarAudioAECSupport) && audioPlayer != null && camera != null && speakEnabled) {
                // The engine feeds both the local player and the camera. The camera must be an
                // AntsCameraTnp, or the cast throws.
                audioEngine = new AudioEngine();
                audioEngine.initEngine(8000, 1, 0, 2000, 15);
                audioEngine.start3();
                audioPlayer.setAudioProcess(audioEngine);
                ((AntsCameraTnp) camera).setAudioProcess(audioEngine);
                aecBusy = true;
                camera.getCommandHelper().doVerityMstarAec(audioEngine, new CameraCommandHelper.OnCommandResponse<Integer>() {
                    @Override
                    public void onResult(Integer integer) {
                        // Talk starts before aecBusy is cleared, and before the player begins
                        // writing through the engine.
                        startTalkMode();
                        aecBusy = false;
                        audioPlayer.startMstarAudioWrite(new AntsAudioPlayer.OnCommandResponse<Integer>() {
                            @Override
                            public void onResult(Integer result) {

                            }

                            @Override
                            public void onError(int errorCode) {
                                aecBusy = false;
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode) {
                        aecBusy = false;
                        if (callback != null) {
                            callback.onInfo(40, null);
                        }
                    }
                });
            }
            if (!device.isSupportFeature(DeviceFeature.mstarAudioAECSupport)) {
                startTalkMode();
            }
        }
    }

    /**
     * New video info reports the live flag as info 0. It clears lastIFrame and pauseSeek so the
     * next frame refreshes progress at once. It also sets state 3 and opens a new session before
     * reporting the frame as info 47.
     */
    @Override
    public void receiveVideoInfoChanged(AVFrame avFrame) {
        if (callback != null) {
            callback.onInfo(0, avFrame.liveFlag);
        }
        lastIFrame = null;
        pauseSeek = false;
        setSpeed(3);
        sessionSize = 0;
        sessionStart = System.currentTimeMillis() / 1000;
        if (callback != null) {
            callback.onInfo(47, avFrame);
        }
    }

    @Override
    public void receiveSpeakEnableInfo(boolean canSpeak) {

    }

    /**
     * A status of 0 disables the AEC talk path; any other value enables it.
     */
    @Override
    public void receiveStopSpeakingStatus(int status) {
        AntsLog.d(TAG, "receiveStopSpeakingStatus=" + status);
        if (status == 0) {
            speakEnabled = false;
        } else {
            speakEnabled = true;
        }
    }

    /**
     * Audio frames are played only while listening, but they count toward the session size either
     * way.
     */
    @Override
    public void receiveAudioFrameData(AVFrame frame) {
        AppLog.e(TAG, "receive audio data " + (int) frame.getFrmNo());
        if (audioPlayer != null && listening) {
            audioPlayer.addAvFrame(frame);
        }
        sessionSize += frame.getFrmSize() / 1024.f;
        PlayerModuleManager.cameraInterface.onAudioFrame(frame, device.getDeviceInfo());
    }

    /**
     * Every device info goes to the listener as info 49, a JSON object with key and value. For
     * type 2003 the info must be a Long in seconds, and it becomes progress in milliseconds; 0 is
     * ignored.
     */
    @Override
    public void receiveDeviceInfo(int type, Object info) {
        if (callback != null) {
            JSONObject json = new JSONObject();
            try {
                json.accumulate("key", type);
                json.accumulate("value", info);
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.onInfo(49, json);
        }
        if (cloudViewCallback != null && type == 2003) {
            Long currentTime = (Long) info;
            if (currentTime != 0) {
                cloudViewCallback.setProgress(currentTime * 1000);
            }
        }
    }

    /**
     * The cameraState parameter shadows the field, so the checks below read the reported error
     * state. It forwards the error, then ends listening, push-to-talk and talk. For camera type 2
     * it refreshes connection data: peer-to-peer info for -3001, or the stored server and key for
     * -3007 and -3023, fetching them again when either is missing.
     */
    @Override
    public void receiveErrorState(String uid, int cameraState, int ret) {
        AntsLog.D("receiveErrorState, step:" + uid + ", state:" + cameraState + ", reason:" + ret);
        if (callback != null) {
            callback.onError(uid, cameraState, ret);
        }
        setLooping(true);
        onDestroyView();
        setMuted(true);
        if (camera != null && camera.getCameraType() == 2) { //重连
            if (cameraState == -3001) {
                PlayerModuleManager.cameraInterface.refreshP2PInfo(true);
            } else if (cameraState == -3007 || cameraState == -3023) {
                String sev = PreferenceHelper.getInstance().getString("TNP_SEV_PREFIX_" + p2pDevice.uid);
                String key = PreferenceHelper.getInstance().getString("TNP_KEY_PREFIX_" + p2pDevice.uid);
                if (TextUtils.isEmpty(sev) || TextUtils.isEmpty(key)) {
                    PlayerModuleManager.cameraInterface.refreshTnpInfo(camera, p2pDevice.uid, null);
                } else {
                    camera.updateTnpConnectInfo(sev, key);
                }
            }
        }
    }

    /**
     * Reports each connection step as info 1.
     */
    @Override
    public void receiveConnectingProgress(int connectStep) {
        if (callback != null) {
            callback.onInfo(1, connectStep);
        }
    }

    /**
     * Reports retries left and lock time together as info 2.
     */
    @Override
    public void receivePasswordError(int pincodeRetryTimes, int lockedTime) {
        if (callback != null) {
            PlayerConstants.IntPair intPair = new PlayerConstants.IntPair(pincodeRetryTimes, lockedTime);
            callback.onInfo(2, intPair);
        }
    }

    /**
     * Saves the connection type reported for the device's uid.
     */
    @Override
    public void receiveP2pTypeInfo(String uid, int p2pType) {
        PlayerModuleManager.cameraInterface.saveP2pType(BaseApplication.getInstance(), device.getUid(), uid, p2pType);
    }

    @Override
    public void receiveSendIOError(int ret, int avChannel) {

    }

    /**
     * Reports a successful connection as info 48.
     */
    @Override
    public void receiveConnectSuccess() {
        if (callback != null) {
            callback.onInfo(48, 0);
        }
    }

    /**
     * Requests the viewer count and reports it as info 45. Errors are ignored.
     */
    @Override
    public void refresh() {
        if (camera != null) {
            camera.getCommandHelper().getWatchCount(new CameraCommandHelper.OnCommandResponse<Integer>() {
                @Override
                public void onResult(Integer integer) {
                    if (callback != null) {
                        callback.onInfo(45, integer);
                    }
                }

                @Override
                public void onError(int errorCode) {

                }
            });
        }
    }

    /**
     * Asks the camera to upload its log. The reply is ignored.
     */
    @Override
    public void dismiss() {
        camera.getCommandHelper().setUploadLog(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp o) {
            }

            @Override
            public void onError(int errorCode) {
            }
        });
    }

    /**
     * Clears the pause and seeks to the stored time, or to now when no time was stored.
     */
    public void resumeFromPause() {
        sdPaused = false;
        long temp = pendingSeekTime;
        if (temp == 0) temp = System.currentTimeMillis();
        seekTo(temp);
    }

    /**
     * While SD playback is paused, only the target time is stored for resumeFromPause. Otherwise
     * it re-arms the timeout and freezes progress through pauseSeek until receiveVideoInfoChanged.
     * It then switches the camera to play, seeks, and reports the time as info 33.
     */
    @Override
    public void seekTo(final long time) {
        Log.d("seekTo", "--------------------------- timeStamp = " + DateUtil2.formatTime(time));
        Log.d("seekTo", "--------------------------- pauseSdPlayback = " + sdPaused);
        if (!sdPaused) {
            seekingFlag = true;
            handler.removeCallbacks(seekTimeoutTask);
            handler.postDelayed(seekTimeoutTask, SEEK_TIMEOUT_MS);
            pauseSeek = true;
            camera.changeToPlayStatus();
            camera.seekTo(time);
            if (callback != null) {
                callback.onInfo(33, time);
            }
        } else {
            pendingSeekTime = time;
        }
    }
}
