/*
 * Plays a device's cloud-recorded HLS video one day at a time on a CloudVideoView and keeps an
 * external time bar in step with it. initDayList builds the list of recent days, and quick-view
 * data marks which of them have video. requestCloudVideoInfo fetches a day's event list and a
 * CloudVideoParser whose start points split the day into slices; handleVideoInfo then asks again
 * for the slice that holds the wanted time and finally calls playVideo. A once-per-second timer
 * turns the player position into device time, moves the time bar and requests the next slice as a
 * slice nears its end. Seeks are debounced through a main-thread Handler, a pincode requirement
 * blocks seeks and reloads, and player events reach a MediaPlayerListener as integer statuses.
 */
package com.syvolin.yiplayer;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.base.bean.DeviceInfo2;
import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.SeekBarEvent;
import com.syvolin.base.common.AppLog;
import com.syvolin.base.util.DateUtil2;
import com.dorvania.yicamera.util.FileUtils2;
import com.syvolin.cloud.newCloud.bean.CloudImageInfo;
import com.syvolin.cloud.newCloud.bean.CloudVideoDay;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.bean.QuickViewDay;
import com.syvolin.cloud.newCloud.bean.QuickViewInfo;
import com.syvolin.cloud.newCloud.bean.QuickViewStat;
import com.syvolin.cloud.newCloud.manager.CloudImageManager;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.cloud.newCloud.manager.CloudVideoLoader;
import com.syvolin.cloud.newCloud.media.CloudVideoView;
import com.syvolin.cloud.newCloud.util.CloudVideoParser;
import com.syvolin.cloud.newCloud.util.ResultCallback;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.CombinedPlayer.CloudViewCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Keeps all playback state in fields shared by the player listeners, the timer task, SeekRunnable
 * and the control methods. Network results and timer ticks are observed on the main thread, so
 * most of these fields change there; only destroy hands work to another thread.
 */
public class HlsPlayer implements PlayerControl, Resettable, PlayerController {
    private static final String TAG = "HLSPlayer";
    /**
     * Set by init and cleared by destroy; isPlaying2 returns this flag, not the state of the video
     * view.
     */
    private boolean started = false;

    /**
     * Injected in the constructor; isDomesticUser picks the time zone for day boundaries and the
     * rule for matching quick-view days.
     */
    @Inject
    IUserDataSource appConfig;

    @Inject
    IDeviceDataSource deviceSource;

    private String videoUrl;
    /**
     * Starts empty, so the first real uid given to setDeviceUid counts as a change; pause2 only
     * reloads when this is non-empty.
     */
    private String deviceUid = "";
    /**
     * Event markers for the current day, refilled from each full-day response. When no seek target
     * is pending, the last element gives the default starting device time.
     */
    private ArrayList<SeekBarEvent> events = new ArrayList<>();
    /**
     * One entry per day, oldest first, built by initDayList, so index dayCount - 1 is today.
     * isHasVideo comes from quick-view data and is cleared when a day's response has no events.
     */
    private ArrayList<CloudVideoDay> videoDays = new ArrayList<>();
    /**
     * Player position in ms of the last in-slice seek, or 0 after a new slice is loaded. The timer
     * only moves the bar once the position has passed it, and at speeds other than 1 maps it back
     * to device time to find the slice end.
     */
    private int seekPosition;
    private CloudVideoView videoView;
    /**
     * Number of days in videoDays, today included.
     */
    protected int dayCount = 31;
    /**
     * Index into videoDays of the day being played; a response tagged with any other date_index is
     * dropped.
     */
    protected int dateIndex;
    /**
     * Index into the parser's start points of the slice being played. getSliceForTime and
     * getCurrentEndSlice set it, and the timer advances it when it moves to the next slice.
     */
    private int currentSliceIndex;
    /**
     * Day index that parseStartDate derives from a requested start time; -1 means none, and
     * initDayList then falls back to today.
     */
    private int initialDateIndex = -1;
    /**
     * The multiplier used by getSeekPointBySpeed/getProgressBySpeed. Requests to the server use a separate
     * mapped speed; see requestCloudVideoInfo.
     */
    private int playSpeed = 1;   //1为最低的倍速
    /**
     * Device time in ms to start playing from, given to init as param[3] or set by setPosition; 0
     * means none. It is cleared once used unless a pincode is still required.
     */
    private long startPlayDeviceTime;
    /**
     * When above 0, handleVideoInfo uses it ahead of startPlayDeviceTime to pick the slice and the
     * start position.
     */
    private long pendingSeekTime;
    /**
     * Device time in ms that a slice response starts from when no other target is set;
     * SeekRunnable.setTarget and the full-day narrowing in handleVideoInfo set it.
     */
    private long lastSeekDeviceTime;

    /**
     * Built anew each time the task is switched on, because a java.util.Timer can no longer
     * schedule tasks once cancel has been called.
     */
    private Timer progressTimer;
    /**
     * Also built anew on each switch-on, since a cancelled TimerTask can never be scheduled again.
     */
    private TimerTask progressTimerTask;

    /**
     * Stops repeated switch-on calls from scheduling the same task twice, which Timer rejects with
     * an IllegalStateException.
     */
    private boolean timerScheduled;

    /**
     * Start of the most recent request in seconds. The handlers compare the span up to
     * rangeEndTime with 86400 to tell a full-day reply from a single-slice reply, so these fields
     * always describe the latest request sent.
     */
    private long rangeStartTime = 0L;
    private long rangeEndTime = 0L;
    /**
     * Device time in ms last shown on the time bar. The timer updates it during playback,
     * setTimeOffset sets it directly, and speed changes and pause2 resume from it.
     */
    private long seekBarTime = 0L;

    /**
     * Used for log output and for qvDay.toDateString; the constructor sets it to the default time
     * zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

    /**
     * Combined with the device's own pincode flag in isPincodeRequired; setDeviceUid refreshes it
     * from the device when the uid changes.
     */
    private boolean needPincode = false;
    /**
     * Starts true, so playback is silent until setMute(false). applyMute applies it again after
     * playVideo, at first play and when buffering ends.
     */
    private boolean muted = true;
    /**
     * While true the timer leaves the bar alone and SeekRunnable does nothing, so a drag in
     * progress is not overwritten.
     */
    private boolean isDragging;

    /**
     * Taken only from full-day responses; slice responses keep using it to map device times to
     * player positions and back, with the speed factor applied.
     */
    private CloudVideoParser cloudVideoParser;
    /**
     * True from the timer's move to the next slice until code 3 arrives; sent as the extra of
     * status 12 so the listener can see whether a stall follows a slice change.
     */
    private boolean sliceSwitching;

    private DeviceInfo2 device;
    private MediaPlayerListener playerListener;
    /**
     * Receives progress, events, loading state, images and prompts; every use is null-checked, so
     * the player also runs without a time bar.
     */
    private CloudViewCallback timeBarView;
    private boolean pendingDateSeek;   // for date change after seek, avoid get cloudvideo url
    /**
     * Runs debounced seeks on the main thread through SeekRunnable.
     */
    private Handler mainHandler;
    /**
     * From init param[2]; every network subscription is bound to it through AutoDispose, so
     * replies that arrive after the lifecycle ends are dropped.
     */
    private AndroidLifecycleScopeProvider lifecycleProvider;
    /**
     * Comma-joined day timestamps marked by quick-view data, passed to the time bar with the day
     * list.
     */
    private String quickViewSummary;

    /**
     * Cached cloud info read in setDeviceUid when a pincode blocks playback; without it, or
     * without video in it, status 34 is sent.
     */
    private DeviceCloudInfo deviceCloudInfo;
    /**
     * Forwards any tap on the video view to the listener as status 22.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playerListener != null) {
                playerListener.onInfo(22, "");
            }
        }
    };

    /**
     * Turns player info codes into listener statuses and, for codes 3, 701 and 702, also drives
     * the progress timer, the loading indicator and muting. Every code is forwarded, unknown ones
     * as -1, and true is returned to mark it handled.
     */
    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            Object ext = null;
            int status;
            switch (what) {
                // Code 3 applies muting, resyncs currentSliceIndex from the current position,
                // starts the timer and, on devices with the speed-adjust feature, sets a filter
                // option from the speed.
                case 3: {
                    applyMute();
                    long lDeviceTime = cloudVideoParser.getSeekPointBySpeed(videoView.getCurrentPosition(), playSpeed).time;
                    getSliceForTime(lDeviceTime);
                    toggleProgressTask(true);
                    if (device != null && device.isSupportFeature(DeviceFeature.cloudPlaybackSpeedAdjust)) {
                        // Speeds 8, 16 and 32 pass playSpeed / 4, giving 2, 4 and 8; speed 2
                        // passes 2; speed 1 and any other value leave the filter alone.
                        switch (playSpeed) {
                            case 8:
                            case 16:
                            case 32: {
                                videoView.setFilterOption(2, playSpeed / 4);
                                break;
                            }
                            case 2: {
                                videoView.setFilterOption(2, 2);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                    // The awaited slice is now playing, so later stalls are no longer reported as
                    // slice switches.
                    sliceSwitching = false;
                    if (timeBarView != null) {
                        timeBarView.isLoading(false);
                    }
                    status = 11;
                    break;
                }
                case 700:
                    status = 10;
                    break;
                // Code 701 stops the timer so the bar does not advance while the view shows
                // loading.
                case 701:
                    status = 12;
                    toggleProgressTask(false);
                    ext = sliceSwitching;
                    if (timeBarView != null) {
                        timeBarView.isLoading(true);
                    }
                    break;
                // Code 702 clears loading, resyncs the slice index from the position reached,
                // restarts the timer and applies muting again.
                case 702: {
                    status = 13;
                    if (timeBarView != null) {
                        timeBarView.isLoading(false);
                    }
                    int currentPosition = videoView.getCurrentPosition();
                    loadingFlag = false;
                    long lDeviceTime = cloudVideoParser.getSeekPointBySpeed(currentPosition, playSpeed).time;
                    getSliceForTime(lDeviceTime);
                    toggleProgressTask(true);
                    applyMute();
                    break;
                }
                // Code 703 and code 10001 pass the player's extra value on with their status; the
                // other codes send null.
                case 703:
                    status = 14;
                    ext = extra;
                    break;
                case 800:
                    status = 15;
                    break;
                case 801:
                    status = 16;
                    break;
                case 802:
                    status = 17;
                    break;
                case 901:
                    status = 18;
                    break;
                case 902:
                    status = 19;
                    break;
                case 10001:
                    status = 20;
                    ext = extra;
                    break;
                case 10002:
                    status = 21;
                    applyMute();
                    break;
                default:
                    status = -1;
                    break;
            }

            if (playerListener != null) {
                playerListener.onInfo(status, ext);
            }
            return true;
        }
    };
    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {

        }
    };
    private IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        }
    };
    /**
     * Reports status 29 when the current day is marked as having video and 9 otherwise; returning
     * true tells the player the error was handled.
     */
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            if (playerListener != null) {
                if (videoDays != null && videoDays.get(dateIndex).isHasVideo) {
                    playerListener.onInfo(29, null);
                } else {
                    playerListener.onInfo(9, null);
                }
            }
            return true;
        }
    };
    /**
     * Stops the timer, then decides from position and duration which status to send before always
     * calling onComplete.
     */
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            toggleProgressTask(false);
            long currentPosition = mp.getCurrentPosition();
            long duration = mp.getDuration();
            AppLog.debug(TAG, "onCompletion mCurrentPosition=" + currentPosition + " mDuration=" + duration);
            // Example: position 3,595,000 with duration 3,600,000 gives 3,605,000 >= 3,600,000, so
            // status 29 is sent; position 3,000,000 gives status 23. Battery-only devices drop the
            // 10 s margin and need the position to pass the duration.
            boolean more = currentPosition + 10000 >= duration;
            if (device.isSupportFeature(DeviceFeature.batteryOnly)) {
                more = currentPosition > duration;
            }
            if (more) {
                if (playerListener != null) {
                    playerListener.onInfo(29, null);
                }
            } else {
                if (playerListener != null) {
                    playerListener.onInfo(23, null);
                }
            }

            if (playerListener != null) {
                playerListener.onComplete(mp);
            }
        }
    };
    /**
     * Device time in ms at which the loaded slice ends: totalEndTime after a full-day reply,
     * rangeEndTime * 1000 after a slice reply. The timer then lowers it to getPlayedEndTime and,
     * at speeds other than 1, replaces it with the end of the enclosing start-point interval.
     */
    private long playingSliceEndTime;
    /**
     * Device time in ms at the end of the last segment, with the duration scaled by the speed; the
     * timer stops near it and treats reaching it as the end of the video.
     */
    private long totalEndTime;
    private boolean loadingFlag;
    private int reserved;
    /**
     * A single reused instance, so removeCallbacks in seekTo cancels the seek still waiting before
     * the new one is posted.
     */
    private SeekRunnable seekRunnable = new SeekRunnable();

    /**
     * Injection has to run first, because CloudImageManager is built from the injected appConfig
     * and deviceSource.
     */
    public HlsPlayer() {
        PlayerModuleManager.playerComponent.inject(this);
        mainHandler = new Handler(Looper.getMainLooper());
        cloudImageLoader = new CloudImageManager(appConfig, deviceSource);
        dateFormat.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Requests video info for [startTime, endTime] in seconds; the reply is handled by
     * handleVideoInfo on the main thread. Any speed above 1 is sent as 4 on devices that can
     * adjust speed but lack 2x support, otherwise as 2; for example playSpeed 16 on such a device
     * is requested as 4. With no device the timer is still stopped and the range recorded, but
     * nothing is sent.
     */
    private void requestCloudVideoInfo(int speed, int dateIndex, long startTime, long endTime) {
        AppLog.debug(TAG, "getCloudVideoInfo dateIndex: " + dateIndex + " speed=" + speed);
        AppLog.debug(TAG, " startTime ts: " + startTime + " endTime ts: " + endTime + " startTime ds: " + dateFormat.format(toMillis(startTime)) + " endTime ds: " + dateFormat.format(toMillis(endTime)));
        if (speed > 1) {
            speed = (device != null && device.isSupportFeature(DeviceFeature.cloudPlaybackSpeedAdjust) && !device.isSupportFeature(DeviceFeature.Speed2XSupport)) ? 4 : 2;
        }
        //播放的总时间小于1天则为部分视频片段
        boolean isVideoSegment = Math.abs(endTime - startTime) < 24 * 60 * 60;
        // No slice switching may run while a reply is pending, since the reply may replace the URL
        // and the parser.
        toggleProgressTask(false);
        // Recorded before the reply arrives; handleVideoInfo reads them on arrival to tell a full
        // day, span of 86400 s or more, from a single slice.
        rangeStartTime = startTime;
        rangeEndTime = endTime;
        if (device != null) {
            CloudVideoLoader.getInstance().getCloudVideoInfo(speed,
                        device.getUid(),
                        dateIndex,
                        startTime,
                        endTime,
                        isVideoSegment,
                        device.getPinCode(),
                        device.isSupportFeature(DeviceFeature.cloudPlaybackSpeedAdjust)
                )
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(lifecycleProvider))
                .subscribe(new BaseObserver() {
                    // Handles the reply; onNext casts each emitted item to the map that
                    // handleVideoInfo expects.
                    public void onData(Map<String, Object> data) {
                        handleVideoInfo(data);
                    }

                    @Override
                    public void onNext(Object o) {
                        onData((Map<String, Object>) o);
                    }
                });
        }
    }

    /**
     * Sends the same request as requestCloudVideoInfo but routes the reply to
     * handleSpeedChangeVideoInfo, and disables the seek bar until it arrives. With
     * needUpdateTimeBar true the start becomes the day start, so setSpeedAndRefresh(2, true) asks
     * for the whole day, while false keeps a partial range from the seek-bar time.
     */
    private void updateTimeBarOnSpeedChange(int speed, int dateIndex, boolean needUpdateTimeBar, long startTime, long endTime) {
        if (needUpdateTimeBar) {
            startTime = videoDays.get(dateIndex).timeStamp;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        int requestSpeed = speed;
        if (speed > 1) {
            requestSpeed = (device != null && device.isSupportFeature(DeviceFeature.cloudPlaybackSpeedAdjust) && !device.isSupportFeature(DeviceFeature.Speed2XSupport)) ? 4 : 2;
        }
        if(timeBarView!=null){
            timeBarView.enableSeekBar(false);
        }
        //播放的总时间小于1天则为部分视频片段
        boolean isPartVideo = Math.abs(endTime - startTime) < 24 * 60 * 60;
        rangeStartTime = startTime;
        rangeEndTime = endTime;
        AppLog.debug(TAG, "updateCouldTimeBar4SpeedChange getCloudVideoInfo dateIndex: " + dateIndex + " startTime: " + dateFormat.format(new Date(toMillis(startTime))) + " endTime: " + dateFormat.format(new Date(toMillis(endTime))) + " seekBarCurTime=" + dateFormat.format(new Date(toMillis(seekBarTime))) + " speed=" + speed + " needUpdateTimeBar=" + needUpdateTimeBar + " isPartialDay=" + isPartVideo);
        toggleProgressTask(false);
        fetchCloudVideoSlice(requestSpeed,
                    device.getUid(),
                    dateIndex,
                    startTime,
                    endTime,
                    isPartVideo,
                    device.getPinCode(),
                    device.isSupportFeature(DeviceFeature.cloudPlaybackSpeedAdjust)
            );
    }

    /**
     * Sends the request and hands each reply on the main thread to handleSpeedChangeVideoInfo,
     * bound to the lifecycle like the other requests.
     */
    private void fetchCloudVideoSlice(int speed, String uid, int dateIndex, long startTime, long endTime, boolean isPartVideo, String pinCode, boolean supportTransSpeed) {
        CloudVideoLoader.getInstance().getCloudVideoInfo(speed,
                        uid,
                        dateIndex,
                        startTime,
                        endTime,
                        isPartVideo,
                        pinCode,
                        supportTransSpeed
                )
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(lifecycleProvider))
                .subscribe(new BaseObserver() {
                    public void onData(Map<String, Object> data) {
                        handleSpeedChangeVideoInfo(data);
                    }

                    @Override
                    public void onNext(Object o) {
                        onData((Map<String, Object>) o);
                    }
                });
    }

    /**
     * A day without video clears events, URL and images, then queryDeviceCloudInfo reports status
     * 29 for a past day or asks for cloud info when it is today. A day with video asks for the
     * whole day from its start plus 86400 s and loads its cloud images.
     */
    private void loadDay(CloudVideoDay day) {
        if (day == null || !day.isHasVideo) {
            events.clear();
            videoUrl = null;
            if (timeBarView != null) {
                timeBarView.setEvents(events);
                timeBarView.setCloudImage(new ArrayList<>());
            }
            queryDeviceCloudInfo();
            return;
        }
        seekPosition = 0;
        requestCloudVideoInfo(playSpeed, dateIndex, day.timeStamp, day.timeStamp + 24 * 60 * 60);
        loadCloudImages();
    }

    /**
     * 检查是否在同一个播放切片中
     *
     * @param startTime 开始时间，毫秒
     * @param endTime   结束时间，毫秒
     **/
    private boolean isInSamePlaySlice(long startTime, long endTime) {
        // Two times share a slice when both lie before the first start point, both at or after the
        // last, or both in the same [start i, start i+1) interval. Example with start points 10:00
        // and 11:00: 10:20 and 10:50 share one, 10:50 and 11:05 do not. Without a parser or start
        // points the result is false, so SeekRunnable reloads.
        if (cloudVideoParser != null) {
            CopyOnWriteArrayList<CloudVideoParser.StartPoint> tracksList = cloudVideoParser.getStartPoints();
            if (tracksList != null && tracksList.size() > 0) {
                if (startTime < tracksList.get(0).time && endTime < tracksList.get(0).time) {
                    return true;
                }
                if (startTime >= tracksList.get(tracksList.size() - 1).time && endTime >= tracksList.get(tracksList.size() - 1).time) {
                    return true;
                }
                for (int i = 0; i < tracksList.size() - 1; i++) {
                    if (startTime >= tracksList.get(i).time && startTime < tracksList.get(i + 1).time
                            && endTime >= tracksList.get(i).time && endTime < tracksList.get(i + 1).time) {
                        return true;
                    }
                }
            }
        } else {
            AppLog.debug(TAG, "isInSamePlaySlice -> mCloudVideoParser is null");
        }
        return false;
    }

    /**
     * 处理视频接口返回的数据，更新云进度条
     */
    private void handleVideoInfo(Map<String, Object> data) {

        // Enables the seek bar again, which updateTimeBarOnSpeedChange disabled before sending its
        // request.
        if (timeBarView != null) {
            timeBarView.enableSeekBar(true);
        }

        // A response for a day other than the current one is dropped. A late reply must not
        // overwrite the day the user is viewing. A response without a date index falls through
        // to the checks below.
        if (data != null && data.get("date_index") != null && (Integer) data.get("date_index") != dateIndex) {
            return;
        }
        // A null or empty reply goes to the last else branch, which stops playback and reports
        // status 23.
        if (data != null && !data.isEmpty()) {
            //全天
            if (Math.abs(this.rangeEndTime - this.rangeStartTime) >= 24 * 60 * 60) {
                // A full-day reply brings a new URL, the day's events and a new parser.
                videoUrl = (String) data.get("url");
                AppLog.debug(TAG, "getCloudVideoInfo 1: " + videoUrl);
                this.events.clear();

                // The reply must contain an events list; the day counts as having video only when
                // that list is not empty.
                List<SeekBarEvent> eventsCache = (List<SeekBarEvent>) data.get("events");
                this.events.addAll(eventsCache);
                if (this.events.size() > 0) {
                    this.cloudVideoParser = (CloudVideoParser) data.get("parser");
                    // Device time of the last event, the default start when no other target is
                    // set.
                    long startDeviceTime = events.get(events.size() - 1).getTime();
                    //按时间段顺序排序
                    List listen = Arrays.asList(cloudVideoParser.getSegments().toArray());
                    // Sorts the segments by ascending startTime, nulls first. Arrays.asList over
                    // toArray gives a fixed-size copy, so the parser's own list changes only at
                    // setSegments.
                    Collections.sort(listen, new Comparator() {
                        int compareSegments(CloudVideoParser.Segment one, CloudVideoParser.Segment another) {
                            if (one == null && another == null) {
                                return 0;
                            } else if (one == null) {
                                return -1;
                            } else if (another == null) {
                                return 1;
                            } else {
                                if (one.startTime > another.startTime) {
                                    return 1;
                                } else if (one.startTime < another.startTime) {
                                    return -1;
                                } else {
                                    return 0;
                                }
                            }
                        }

                        @Override
                        public int compare(Object one, Object another) {
                            return compareSegments((CloudVideoParser.Segment) one, (CloudVideoParser.Segment) another);
                        }
                    });
                    cloudVideoParser.setSegments(listen);

                    // Returns before reading the last segment, which would fail on an empty list.
                    if (cloudVideoParser.getSegments().size() == 0) {
                        AntsLog.e(TAG, "empty track list, return directly");
                        return;
                    }
                    CloudVideoParser.Segment trackSegment = cloudVideoParser.getSegments().get(cloudVideoParser.getSegments().size() - 1);
                    // Example: a last segment starting at 20:00:00 lasting 600,000 ms ends at
                    // 20:10:00 at speed 1, 20:20:00 at speed 2 and 20:40:00 at any other speed.
                    if (playSpeed == 1) {
                        totalEndTime = trackSegment.startTime + trackSegment.duration;
                    } else if (playSpeed == 2) {
                        totalEndTime = trackSegment.startTime + 2 * trackSegment.duration;
                    } else {
                        totalEndTime = trackSegment.startTime + 4 * trackSegment.duration;
                    }

                    for (CloudVideoParser.Segment track : cloudVideoParser.getSegments()) {
                        AppLog.error(TAG, "track time = " + DateUtil2.formatFullDateTime(track.startTime));
                    }
                    AppLog.error(TAG, "end time = " + DateUtil2.formatFullDateTime(totalEndTime));

                    playingSliceEndTime = totalEndTime;

                    // Chooses the first slice to play: a pending seek first, then a requested
                    // start time, and otherwise the slice holding the last event.
                    if (pendingSeekTime > 0 && cloudVideoParser != null) {
                        getSliceForTime(pendingSeekTime);

                        // getSliceForTime has just set currentSliceIndex for the pending seek
                        // time; the slice is looked up again by that index.
                        TimeSlice timeSlice = getPlaySlice(currentSliceIndex);

                        seekPosition = 0;
                        updateEventBar(false);

                        // A start of 0 or an end not after the start means the time matched no
                        // slice; the pending seek is then dropped and resume reloads the day.
                        if(timeSlice!=null && timeSlice.start > 0
                            && timeSlice.end > timeSlice.start) {
                            requestCloudVideoInfo(playSpeed, dateIndex, toSeconds(timeSlice.start),
                                    toSeconds(timeSlice.end));
                        } else {
                            pendingSeekTime = 0;
                            resume();
                        }
                    } else if (startPlayDeviceTime > 0 && cloudVideoParser != null) {
                        updateEventBar(false);
                        //获取startPlayDeviceTime在m3u8轨迹上所占时间段的起始时间
                        startPlayDeviceTime = alignToSliceStart(startPlayDeviceTime);
                        TimeSlice slice = getSliceForTime(startPlayDeviceTime);

                        if(slice!= null
                            && slice.start > 0 && slice.end > slice.start) {
                            requestCloudVideoInfo(playSpeed, dateIndex, toSeconds(slice.start), toSeconds(slice.end));
                            // Recorded so that a slice reply without any other target still starts
                            // at this time.
                            lastSeekDeviceTime = startPlayDeviceTime;
                        } else {
                            // While a pincode is required the start time is kept, so it can be
                            // used again once unlocked.
                            if (!isPincodeRequired()) {
                                startPlayDeviceTime = 0;
                            }
                            resume();
                        }
                    } else {
                        // With no target, the bar and the listener both jump to the last event.
                        updateEventBar(true);

                        // Requests the slice holding the last event: before the first start point
                        // the range runs from the day start to it, between two points it is their
                        // interval, after the last it runs to the day end. Example: points 08:00,
                        // 12:00 and 18:00 with a last event at 13:30 give 12:00 to 18:00.
                        if (cloudVideoParser.getStartPoints().size() > 1) {
                            CopyOnWriteArrayList<CloudVideoParser.StartPoint> trackList = cloudVideoParser.getStartPoints();
                            if (startDeviceTime < trackList.get(0).time) {
                                requestCloudVideoInfo(playSpeed, dateIndex, videoDays.get(dateIndex).timeStamp,
                                    toSeconds(trackList.get(0).time));
                                AppLog.debug(TAG, "getCloudVideoInfo 0 startTime: " + dateFormat.format(toMillis(videoDays.get(dateIndex).timeStamp)) + " endTime: " + dateFormat.format(trackList.get(0).time));
                                lastSeekDeviceTime = startDeviceTime;
                            } else if (startDeviceTime < trackList.get(trackList.size() - 1).time) {
                                for (int i = 1; i < trackList.size(); i++) {
                                    if (startDeviceTime < trackList.get(i).time) {
                                        requestCloudVideoInfo(playSpeed, dateIndex, toSeconds(trackList.get(i - 1).time),
                                            toSeconds(trackList.get(i).time));
                                        lastSeekDeviceTime = startDeviceTime;
                                        AppLog.debug(TAG, "getCloudVideoInfo 2 startTime: " + dateFormat.format(trackList.get(i - 1).time) + " endTime: " + dateFormat.format(trackList.get(i).time));
                                        break;
                                    }
                                }
                            } else {
                                requestCloudVideoInfo(playSpeed, dateIndex,
                                    toSeconds(trackList.get(trackList.size() - 1).time), videoDays.get(dateIndex).timeStamp + 24 * 60 * 60);
                                AppLog.debug(TAG, "getCloudVideoInfo 3 startTime: " + dateFormat.format(trackList.get(trackList.size() - 1).time) + " endTime: " + dateFormat.format((videoDays.get(dateIndex).timeStamp + 24 * 60 * 60) * 1000));
                                lastSeekDeviceTime = startDeviceTime;
                            }
                        } else {
                            // With a single start point the whole-day URL is played directly at
                            // the position of the last event.
                            playVideo(cloudVideoParser.getProgressByTime(events.get(events.size() - 1).getTime()).progress);
                        }
                    }
                } else {
                    // No events means no video that day, reported as status 31.
                    videoDays.get(dateIndex).isHasVideo = false;
                    if (playerListener != null) {
                        playerListener.onInfo(31, null);
                    }
                }
            } else {
                //部分视频
                playingSliceEndTime = toMillis(rangeEndTime);
                // A slice reply keeps the full-day parser and plays its URL from the chosen device
                // time converted into a player position at the current speed.
                AppLog.debug(TAG, "getCloudVideoInfo 4: " + data.get("url"));
                this.videoUrl = (String) data.get("url");

                // A pending seek is used once and cleared.
                if (pendingSeekTime > 0) {
                    setSeekProgress(pendingSeekTime);
                    playVideo(cloudVideoParser.getProgressBySpeed(pendingSeekTime, playSpeed).progress);
                    pendingSeekTime = 0;
                } else if (startPlayDeviceTime > 0) {
                    setSeekProgress(startPlayDeviceTime);
                    playVideo(cloudVideoParser.getProgressBySpeed(startPlayDeviceTime, playSpeed).progress);
                    if (!isPincodeRequired()) {
                        startPlayDeviceTime = 0;
                    }
                } else {
                    // Without any other target, playback starts from the last seek time moved to
                    // its segment start.
                    long startOffset = alignToSliceStart(lastSeekDeviceTime);
                    playVideo(cloudVideoParser.getProgressBySpeed(startOffset, playSpeed).progress);
                }
            }
        } else {
            // An empty reply drops all targets, clears the bar's events, stops and hides the view,
            // and reports status 23.
            pendingSeekTime = 0;
            if (startPlayDeviceTime > 0 && !isPincodeRequired()) {
                startPlayDeviceTime = 0;
            }
            videoUrl = null;
            events.clear();
            if (timeBarView != null) {
                timeBarView.setEvents(events);
            }
            videoView.stopPlayback();
            videoView.setVisibility(View.INVISIBLE);
            if (playerListener != null) {
                playerListener.onInfo(23, null);
            }
        }
    }

    private void handleSpeedChangeVideoInfo(Map<String, Object> data) {
        // A local formatter for log lines only; it has no time zone set, so it uses the default
        // one.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        if (timeBarView != null) {
            timeBarView.enableSeekBar(true);
        }
        // Same stale-day filter as in handleVideoInfo.
        if (data != null && data.get("date_index") != null && (Integer) data.get("date_index") != dateIndex) {
            return;
        }
        if (data != null && !data.isEmpty()) {
            // A full-day reply after a speed change replaces the URL, the events and the parser,
            // then asks again for a narrower range around seekBarTime.
            if (Math.abs(this.rangeEndTime - this.rangeStartTime) >= 24 * 60 * 60) {
                AppLog.debug(TAG, "updateCouldTimeBar4SpeedChange getCloudVideoInfo -1: " + data.get("url"));
                this.videoUrl = (String) data.get("url");
                List<SeekBarEvent> eventsCache = (List<SeekBarEvent>) data.get("events");
                this.events.clear();
                this.events.addAll(eventsCache);
                if (timeBarView != null) {
                    timeBarView.setEvents(events);
                }
                if (this.events.size() > 0) {
                    // The start points are taken from the parser in use before the next line
                    // replaces it, so the range below is chosen from the earlier points.
                    CopyOnWriteArrayList<CloudVideoParser.StartPoint> trackList = this.cloudVideoParser.getStartPoints();
                    this.cloudVideoParser = (CloudVideoParser) data.get("parser");
                    // Sorts the segments by ascending startTime before the last one sets
                    // totalEndTime.
                    List listen = Arrays.asList(cloudVideoParser.getSegments().toArray());
                    Collections.sort(listen, new Comparator() {
                        int compareSegments(CloudVideoParser.Segment one, CloudVideoParser.Segment another) {
                            if (one.startTime >= another.startTime) {
                                return 1;
                            }
                            return -1;
                        }

                        @Override
                        public int compare(Object one, Object another) {
                            return compareSegments((CloudVideoParser.Segment) one, (CloudVideoParser.Segment) another);
                        }
                    });

                    cloudVideoParser.setSegments(listen);

                    CloudVideoParser.Segment trackSegment2 = cloudVideoParser.getSegments().get(cloudVideoParser.getSegments().size() - 1);
                    if (playSpeed == 1) {
                        totalEndTime = trackSegment2.startTime + trackSegment2.duration;
                    } else if (playSpeed == 2) {
                        totalEndTime = trackSegment2.startTime + 2 * trackSegment2.duration;
                    } else {
                        totalEndTime = trackSegment2.startTime + 4 * trackSegment2.duration;
                    }

                    playingSliceEndTime = totalEndTime;

                    // seekBarTime before the first point gives the day start to that point;
                    // between points it runs from the enclosing point to the day end; after the
                    // last point it runs from that point to the day end. Each call passes false,
                    // so its reply comes back here as a slice reply.
                    if (seekBarTime < trackList.get(0).time) {
                        updateTimeBarOnSpeedChange(playSpeed, dateIndex, false, videoDays.get(dateIndex).timeStamp, toSeconds(trackList.get(0).time));
                        AppLog.debug(TAG, "updateCouldTimeBar4SpeedChange getCloudVideoInfo 0 startTime: " + dateFormat.format(toMillis(videoDays.get(dateIndex).timeStamp)) + " endTime: " + dateFormat.format(trackList.get(0).time));
                        lastSeekDeviceTime = seekBarTime;
                    } else if (seekBarTime < trackList.get(trackList.size() - 1).time) {
                        for (int i = 1; i < trackList.size(); i++) {
                            if (seekBarTime < trackList.get(i).time) {
                                updateTimeBarOnSpeedChange(playSpeed, dateIndex, false, toSeconds(trackList.get(i - 1).time), videoDays.get(dateIndex).timeStamp + 24 * 60 * 60);
                                lastSeekDeviceTime = seekBarTime;
                                AppLog.debug(TAG, "updateCouldTimeBar4SpeedChange getCloudVideoInfo 2 startTime: " + dateFormat.format(trackList.get(i - 1).time) + " endTime: " + dateFormat.format(videoDays.get(dateIndex).timeStamp + 24 * 60 * 60));
                                break;
                            }
                        }
                    } else {
                        updateTimeBarOnSpeedChange(playSpeed, dateIndex, false, toSeconds(trackList.get(trackList.size() - 1).time), videoDays.get(dateIndex).timeStamp + 24 * 60 * 60);
                        AppLog.debug(TAG, "updateCouldTimeBar4SpeedChange getCloudVideoInfo 3 startTime: " + dateFormat.format(trackList.get(trackList.size() - 1).time) + " endTime: " + dateFormat.format((videoDays.get(dateIndex).timeStamp + 24 * 60 * 60) * 1000));
                        lastSeekDeviceTime = seekBarTime;
                    }
                } else {
                    // As in handleVideoInfo, no events marks the day empty and sends status 31.
                    videoDays.get(dateIndex).isHasVideo = false;
                    if (playerListener != null) {
                        playerListener.onInfo(31, null);
                    }
                }
            } else {
                // A slice reply after a speed change plays from seekBarTime moved to its segment
                // start, at the new speed.
                AppLog.debug(TAG, "updateCouldTimeBar4SpeedChange getCloudVideoInfo 4: " + data.get("url"));
                playingSliceEndTime = toMillis(rangeEndTime);
                this.videoUrl = (String) data.get("url");
                setSeekProgress(seekBarTime);
                long seekOffset = alignToSliceStart(seekBarTime);
                playVideo(cloudVideoParser.getProgressBySpeed(seekOffset, playSpeed).progress);
            }
        }

    }

    /**
     * Asks for quick-view stats across the whole day list, from the start of videoDays[0] to the
     * end of videoDays[dayCount - 1]; with 31 days that is 31 * 86400 seconds. It needs videoDays
     * to hold dayCount entries. Failures send status 23, results go to onQuickViewInfo.
     */
    private void queryQuickView(int dateIndex) {
        if (videoDays.isEmpty()) {
            AntsLog.e(TAG, "video days is empty, return directly");
            return;
        }
        long startTime = videoDays.get(0).timeStamp;
        long endTime = videoDays.get(dayCount - 1).timeStamp + 24 * 60 * 60;
        AppLog.debug(TAG, " start ts: " + startTime + " end ts: " + endTime);
        AppLog.debug(TAG, " start ds: " + dateFormat.format(toMillis(startTime)) + " end ds: " + dateFormat.format(toMillis(endTime)));
        if (device != null) {
            CloudManager.getInstance()
                    .getQuickView(device.getUid(), startTime, endTime)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(lifecycleProvider))
                    .subscribe(new BaseObserver() {
                        public void onData(QuickViewInfo data) {
                            onQuickViewInfo(data);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            if (playerListener != null) {
                                playerListener.onInfo(23, null);
                            }
                        }

                        @Override
                        public void onNext(Object o) {
                            onData((QuickViewInfo) o);
                        }

                    });
        }
    }

    /**
     * Moves the time bar and the listener, as status 26, to the time moved to its segment start,
     * so the shown time matches where playback begins.
     */
    private void setSeekProgress(long time) {
        //setProgress用到的时间单位是毫秒
        time = alignToSliceStart(time);
        if (timeBarView != null) {
            timeBarView.setProgress(time);
        }
        if (playerListener != null) {
            playerListener.onInfo(26, time);
        }
    }

    /**
     * Always sends the events to the bar; with at least one event it enables seeking and, if
     * asked, jumps the bar and listener to the last event.
     */
    private void updateEventBar(boolean updateProgress) {
        if (timeBarView != null) {
            timeBarView.setEvents(events);
        }
        if (events.size() > 0) {
            if (timeBarView != null) {
                timeBarView.enableSeekBar(true);
            }
            if (updateProgress) {
                if (timeBarView != null) {
                    timeBarView.setProgress(events.get(events.size() - 1).getTime());
                }
                if (playerListener != null) {
                    playerListener.onInfo(26, events.get(events.size() - 1).getTime());
                }
            }
        }
    }

    /**
     * Returns the start-point interval holding the time and sets currentSliceIndex; at or after
     * the last point the slice runs to the day end. Example with points 08:00 and 12:00: 09:00
     * gives 08:00 to 12:00 and index 0, 15:00 gives 12:00 to midnight and index 1, and 07:00 gives
     * 0 to 0 with the index unchanged.
     */
    private TimeSlice getSliceForTime(long lDeviceTime) {
        TimeSlice curSlice = new TimeSlice();
        if (cloudVideoParser != null) {
            CopyOnWriteArrayList<CloudVideoParser.StartPoint> tracksList = cloudVideoParser.getStartPoints();
            if (tracksList != null && tracksList.size() > 0) {
                if (lDeviceTime >= tracksList.get(tracksList.size() - 1).time) {
                    curSlice.start = tracksList.get(tracksList.size() - 1).time;
                    curSlice.end = toMillis(videoDays.get(dateIndex).timeStamp + 24 * 60 * 60);
                    currentSliceIndex = tracksList.size() - 1;
                    return curSlice;
                }
                for (int i = 0; i < tracksList.size() - 1; i++) {
                    if (lDeviceTime >= tracksList.get(i).time && lDeviceTime < tracksList.get(i + 1).time) {
                        curSlice.start = tracksList.get(i).time;
                        curSlice.end = tracksList.get(i + 1).time;
                        currentSliceIndex = i;
                        return curSlice;
                    }
                }
            }
        }
        return curSlice;
    }

    /**
     * With no URL it clears the seek state and calls resume, which requests the day again.
     * Otherwise it sets the path and starts; a position of 0 plays from the start of the loaded
     * stream, anything above is stored and sought to.
     */
    private void playVideo(int seekPosition) {
        if (TextUtils.isEmpty(videoUrl)) {
            AppLog.error(TAG, "Null Data Source\n");
            this.seekPosition = 0;
            pendingSeekTime = 0;
            resume();
            return;
        }
        videoView.setVideoPath(videoUrl);
        AppLog.debug(TAG, "mVideoPath: " + videoUrl);
        videoView.start();
        if (seekPosition > 0) {
            this.seekPosition = seekPosition;
            videoView.seekTo(seekPosition);
        }
        applyMute();
        if (timeBarView != null) {
            timeBarView.updateImagePosition();
        }
    }

    /**
     * @param on true 定时器打开false 关闭
     */
    private void toggleProgressTask(boolean on) {
        // Switching on creates the timer and task if needed and schedules them once; switching off
        // cancels and drops both.
        if (on) {
            AppLog.error(TAG, "toggle task is on");
            if (progressTimer == null) {
                progressTimer = new Timer();
            }

            if (progressTimerTask == null) {
                progressTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Each tick wraps its work in a Runnable and observes it on the main
                        // thread, so the view and the fields are only touched there.
                        Observable.just(new Runnable() {
                            @Override
                            public void run() {
                                // Does nothing until a parser and a URL exist, and while the view
                                // is paused or the bar is being dragged.
                                if (cloudVideoParser == null || videoUrl == null) {
                                    return;
                                }
                                if (!videoView.isPlaying() || isDragging) {
                                    return;
                                }
                                //更新进度条
                                int currentPosition = videoView.getCurrentPosition();
                                int duration = videoView.getDuration();
                                // Device time in ms of the current position, with the speed factor
                                // applied.
                                long lDeviceTime = cloudVideoParser.getSeekPointBySpeed(currentPosition, playSpeed).time;
                                // Caps the slice end to the end of the last segment that starts
                                // before it, so a slice that ends in a gap ends where video ends.
                                long curPlayedEnd = getPlayedEndTime();
                                if (playingSliceEndTime > curPlayedEnd) {
                                    playingSliceEndTime = curPlayedEnd;
                                }

                                // At speeds other than 1 the slice end is taken from the
                                // start-point interval holding the device time of the last seek
                                // position, which also resets currentSliceIndex; a zero end keeps
                                // the old value.
                                if (playSpeed != 1) {
                                    long seekPosTime = cloudVideoParser.getSeekPointBySpeed(seekPosition, playSpeed).time;
                                    TimeSlice curPlaySlice = getCurrentEndSlice(seekPosTime);
                                    if (curPlaySlice.end != 0) {
                                        playingSliceEndTime = curPlaySlice.end;
                                        AppLog.debug(TAG, "getPlayCurEndSlice mPlayingSliceEndDeviceTime:" + playingSliceEndTime + " lDeviceTime=" + lDeviceTime);
                                    }
                                }
                                // Example at speed 1: a slice ending at 12:00:00 and a device time
                                // of 11:59:56 gives 11:59:55 <= 11:59:56, so the end is near;
                                // battery-only devices need 11:59:58. No switch happens in the
                                // last slice, with a single start point, or within 5 s of
                                // totalEndTime, unless the position has passed the duration.
                                boolean isLastSlice = currentSliceIndex >= cloudVideoParser.getStartPoints().size() - 1;
                                boolean sliceEndPosition = playingSliceEndTime - 5000 <= lDeviceTime;
                                if (device.isSupportFeature(DeviceFeature.batteryOnly)) {
                                    sliceEndPosition = playingSliceEndTime - 2000 <= lDeviceTime;
                                }
                                if (!isLastSlice && ((sliceEndPosition && lDeviceTime < totalEndTime - 5000)
                                    || currentPosition > duration) && cloudVideoParser.getStartPoints().size() > 1) {
                                    // Moves to the next slice; at speed 1 exactly that slice is
                                    // requested, at other speeds everything from its start up to
                                    // totalEndTime.
                                    currentSliceIndex++;
                                    TimeSlice curPlaySlice = getPlaySlice(currentSliceIndex);

                                    seekPosition = 0;
                                    sliceSwitching = true;

                                    // An invalid slice sends no request, but the index stays
                                    // advanced and sliceSwitching stays true.
                                    if(curPlaySlice!=null && curPlaySlice.start > 0
                                        && curPlaySlice.end > curPlaySlice.start) {
                                        AppLog.debug(TAG, "toggleTimerTask getCloudVideoInfo");
                                        if (playSpeed == 1) {
                                            requestCloudVideoInfo(playSpeed, dateIndex, toSeconds(curPlaySlice.start),
                                                toSeconds(curPlaySlice.end));
                                        } else {
                                            requestCloudVideoInfo(playSpeed, dateIndex,
                                                toSeconds(curPlaySlice.start), toSeconds(totalEndTime));
                                        }
                                    }
                                } else if (currentPosition >= seekPosition
                                    && lDeviceTime < totalEndTime - 1000
                                    && lDeviceTime >= toMillis(videoDays.get(dateIndex).timeStamp)) {
                                    // Otherwise, once the position has passed the last seek point,
                                    // device time is before the last second of totalEndTime and
                                    // not before the day start, the bar and the listener, as
                                    // status 26, get the time from getTimeBySpeed, and seekBarTime
                                    // records it.
                                    long lTimeMs = cloudVideoParser.getTimeBySpeed(currentPosition, playSpeed).time;
                                    seekBarTime = lTimeMs;
                                    AntsLog.e(TAG, "set hls progress time " + DateUtil2.formatFullDateTime(lTimeMs));
                                    if (timeBarView != null) {
                                        timeBarView.setProgress(lTimeMs);
                                    }
                                    if (playerListener != null) {
                                        playerListener.onInfo(26, lTimeMs);
                                    }

                                }

                                // Reaching totalEndTime stops the timer and reports status 25.
                                if (videoView != null && lDeviceTime >= totalEndTime && currentPosition <= duration) {
                                    AppLog.debug(TAG, "no more video ");
                                    toggleProgressTask(false);
                                    if (playerListener != null) {
                                        playerListener.onInfo(25, null);
                                    }
                                }
                            }
                        })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseObserver() {
                                    public void onData(Runnable runnable) {
                                        runnable.run();
                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        onData((Runnable) o);
                                    }

                                });
                    }
                };
            }

            // First tick after 1000 ms, then one every 1000 ms.
            if (!timerScheduled && progressTimer != null && progressTimerTask != null) {
                timerScheduled = true;
                progressTimer.schedule(progressTimerTask, 1000, 1000);
            }
        } else {
            AppLog.error(TAG, "toggle task is off");
            // Cleared first so the next switch-on schedules the newly built task.
            timerScheduled = false;
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            if (progressTimerTask != null) {
                progressTimerTask.cancel();
                progressTimerTask = null;
            }
        }
    }

    /**
     * 对齐到片段开头
     **/
    private long alignToSliceStart(long time) {
        // A time in a gap between segments moves to the next segment start; a time before the
        // first segment moves to its start, one past the last segment's end moves to that end, and
        // a time inside a segment is kept. Example with 10:00-10:05 and 10:20-10:25: 10:10 gives
        // 10:20, 10:03 stays, 09:00 gives 10:00 and 11:00 gives 10:25.
        if (cloudVideoParser != null) {
            List<CloudVideoParser.Segment> sliceList = cloudVideoParser.getSegments();
            if (sliceList != null && sliceList.size() > 0) {
                if (time <= sliceList.get(0).startTime) {
                    return sliceList.get(0).startTime;
                }
                if (time >= (sliceList.get(sliceList.size() - 1).startTime + sliceList.get(sliceList.size() - 1).duration)) {
                    return (sliceList.get(sliceList.size() - 1).startTime + sliceList.get(sliceList.size() - 1).duration);
                }
                for (int i = 0; i < sliceList.size() - 1; i++) {
                    if (time > (sliceList.get(i).startTime + sliceList.get(i).duration) && time <= sliceList.get(i + 1).startTime) {
                        return sliceList.get(i + 1).startTime;
                    }
                }
            }
        }
        return time;
    }

    /**
     * Looks a slice up by index rather than by time and leaves currentSliceIndex alone. An index
     * at or past the last start point gives the last point to the day end; a negative index or no
     * parser gives 0 to 0.
     */
    private TimeSlice getPlaySlice(int currentTrackIndex) {
        TimeSlice curSlice = new TimeSlice();
        AppLog.debug(TAG, "getPlaySlice index:" + currentTrackIndex);

        if (cloudVideoParser != null && currentTrackIndex >= 0) {
            CopyOnWriteArrayList<CloudVideoParser.StartPoint> tracksList = cloudVideoParser.getStartPoints();
            if (tracksList != null && tracksList.size() > 0) {
                if (currentTrackIndex >= tracksList.size() - 1) {
                    curSlice.start = tracksList.get(tracksList.size() - 1).time;
                    curSlice.end = toMillis(videoDays.get(dateIndex).timeStamp + 24 * 60 * 60);
                } else {
                    curSlice.start = tracksList.get(currentTrackIndex).time;
                    curSlice.end = tracksList.get(currentTrackIndex + 1).time;
                }
            }
        }
        return curSlice;
    }

    /**
     * Like getSliceForTime but without the last-slice case: a time at or after the last start
     * point, or before the first, gives 0 to 0, which the timer reads as keeping the current end.
     */
    private TimeSlice getCurrentEndSlice(long lDeviceTime) {
        TimeSlice curSlice = new TimeSlice();
        AppLog.debug(TAG, "getPlayCurEndSlice lDeviceTime:" + lDeviceTime);
        if (cloudVideoParser != null) {
            CopyOnWriteArrayList<CloudVideoParser.StartPoint> tracksList = cloudVideoParser.getStartPoints();
            if (tracksList != null && tracksList.size() > 0) {
                for (int i = 0; i < tracksList.size() - 1; i++) {
                    if (lDeviceTime >= tracksList.get(i).time && lDeviceTime < tracksList.get(i + 1).time) {
                        curSlice.start = tracksList.get(i).time;
                        curSlice.end = tracksList.get(i + 1).time;
                        currentSliceIndex = i;
                        return curSlice;
                    }
                }
            }
        }
        return curSlice;
    }

    /**
     * Integer division drops the remainder: 1,699,999 ms gives 1,699 s.
     */
    private long toSeconds(long ms) {
        return ms / 1000;
    }

    private long toMillis(long sec) {
        return sec * 1000;
    }

    /**
     * Builds dayCount days that end with today, each starting at midnight in GMT+8 for domestic
     * users and in the default zone otherwise. With 31 days, i = 0 is 30 days ago and i = 30 is
     * today; milliseconds are not reset, but toSeconds drops them.
     */
    private void initDayList() {
        videoDays.clear();
        Calendar calendar;
        if (appConfig.isDomesticUser()) {
            calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        } else {
            calendar = Calendar.getInstance(TimeZone.getDefault());
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        for (int i = 0; i < dayCount; i++) {
            CloudVideoDay day = new CloudVideoDay();
            Calendar dayCalendar = (Calendar) calendar.clone();
            dayCalendar.add(Calendar.DAY_OF_MONTH, -(dayCount - 1 - i));
            day.timeStamp = toSeconds(dayCalendar.getTimeInMillis());
            day.isHasVideo = false;
            videoDays.add(day);
        }
        // Runs before dateIndex is picked, so a requested start time selects its own day.
        parseStartDate();
        if (initialDateIndex >= 0) {
            dateIndex = initialDateIndex;
        } else {
            dateIndex = videoDays.size() - 1;
        }
        if (timeBarView != null) {
            timeBarView.setVideoDay(videoDays);
        }
    }

    /**
     * 根据传的播放时间来设置哪天
     */
    private void parseStartDate() {
        AppLog.debug(TAG, "parseParams mStartPlayingDeviceTime:" + startPlayDeviceTime);
        // Scans from newest to oldest and takes the first day whose start lies strictly before the
        // time. A time exactly at midnight therefore maps to the day before; a time before the
        // oldest day leaves initialDateIndex unchanged.
        if (startPlayDeviceTime > 0 && videoDays.size() > 0) {
            for (int i = videoDays.size() - 1; i >= 0; i--) {
                if (startPlayDeviceTime > toMillis(videoDays.get(i).timeStamp)) {
                    AppLog.debug(TAG, "mStartPlayingDate:" + i);
                    initialDateIndex = i;
                    return;
                }
            }
        }
    }

    private CloudImageManager cloudImageLoader;


    /**
     * Fetches cloud images from the current day's start. onDone clears the bar's images; onResult
     * shows them only if the current day is still marked as having video when the result arrives.
     */
    private void loadCloudImages() {
        if (device == null) {
            AppLog.error(TAG, "device info is null, ignore cloud image");
            return;
        }
        long startDay = videoDays.get(dateIndex).timeStamp;
        cloudImageLoader.fetchCloudImages(videoDays, device.getUid(), device.getPinCode(), startDay, new ResultCallback<List<CloudImageInfo>>() {
            @Override
            public void onDone() {
                if (timeBarView != null) {
                    timeBarView.setCloudImage(new ArrayList<CloudImageInfo>());
                }
            }

            @Override
            public void onResult(List<CloudImageInfo> result) {
                if (timeBarView != null) {
                    if (videoDays.get(dateIndex).isHasVideo) {
                        timeBarView.setCloudImage(result);
                    } else {
                        timeBarView.setCloudImage(new ArrayList<CloudImageInfo>());
                    }
                }
            }
        });
    }

    /**
     * 判断日期列表中是否有任意一天有视频
     */
    private boolean hasAnyVideo() {
        // Returns at the first day marked as having video; false for an empty list.
        boolean anyVideo = false;
        for (CloudVideoDay day : videoDays) {
            anyVideo = day.isHasVideo;
            if (anyVideo) {
                return anyVideo;
            }
        }
        return false;
    }

    /**
     * 是否需要密码验证
     */
    private boolean isPincodeRequired() {
        // All three must hold: the flag is set, a device is known and the device reports a pincode
        // set to 1.
        return needPincode && device != null && device.isSetPincode() == 1;
    }

    /**
     * Only today asks the cloud service; a past day without video reports status 29 at once. The
     * reply, or null on error, is sent as status 30 and the cloud prompt is shown in both cases.
     */
    private void queryDeviceCloudInfo() {
        boolean isToday = dateIndex == videoDays.size() - 1;
        if (!isToday) {
            if (playerListener != null) {
                playerListener.onInfo(29, null);
            }
            return;
        }
        CloudManager.getInstance().queryDeviceCloudInfo(device.getUid())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(lifecycleProvider))
                .subscribe(new BaseObserver() {
                    public void onData(DeviceCloudInfo cloudInfo) {
                        AppLog.debug(TAG, "query device cloud info finish");
                        if (playerListener != null) {
                            playerListener.onInfo(30, cloudInfo);
                        }
                        if (timeBarView != null) {
                            timeBarView.showCloudPrompt();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        AppLog.debug(TAG, "query device cloud info finish null");
                        if (playerListener != null) {
                            playerListener.onInfo(30, null);
                        }
                        if (timeBarView != null) {
                            timeBarView.showCloudPrompt();
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        onData((DeviceCloudInfo) o);
                    }
                });
    }

    /**
     * Returns the end of the last segment that starts before playingSliceEndTime, or 0 if none; it
     * relies on the segments being sorted, which both reply handlers do. Example with 10:00 and
     * 10:20 segments of 5 minutes and a slice end of 10:30: the result is 10:25.
     */
    private long getPlayedEndTime() {
        long time = 0;
        for (CloudVideoParser.Segment track : cloudVideoParser.getSegments()) {
            if (track.startTime >= playingSliceEndTime) {
                break;
            }
            time = track.startTime + track.duration;
        }
        return time;
    }

    /**
     * Needs videoView to be set; the flag stored by setMute only takes effect here.
     */
    private void applyMute() {
        videoView.setMute(muted);
    }
/*------------------------------------------------------------------------ Control Interface ----------------------------------------------------------------*/

    @Override
    public void start2() {
        if (videoView != null) {
            videoView.start();
        }
    }

    /**
     * Switches to another day: reports status 33, stores the index, drops initialDateIndex, stops
     * the timer and, when the index is in range, loads that day.
     */
    @Override
    public void setVolume2(int dateIndex) {
        AppLog.debug(TAG, "date changed mCurrentDatePosition:" + dateIndex);
        if (playerListener != null) {
            playerListener.onInfo(33, null);
        }
        this.dateIndex = dateIndex;
        if (initialDateIndex >= 0) {
            initialDateIndex = -1;
        }
        toggleProgressTask(false);
        if (dateIndex >= 0 && dateIndex < videoDays.size()) {
            loadDay(videoDays.get(dateIndex));
        }
    }

    /**
     * Stores the new speed and requests from seekBarTime to the day end; isSpecialSpeed widens the
     * request to the whole day.
     */
    public void setSpeedAndRefresh(int newSpeed, boolean isSpecialSpeed) {
        playSpeed = newSpeed;
        updateTimeBarOnSpeedChange(newSpeed, dateIndex, isSpecialSpeed, toSeconds(seekBarTime),
                videoDays.get(dateIndex).timeStamp + 24 * 60 * 60);
    }

    /**
     * Debounces seeks: each call cancels the seek still waiting and posts a new one 1000 ms later,
     * so only the last of quick calls runs. setTarget updates lastSeekDeviceTime at once.
     */
    @Override
    public void seekTo(long seekMillis) {
        if (isPincodeRequired()) {
            AppLog.error(TAG, "seek to time need pincode, return directly");
            return;
        }
        AppLog.error(TAG, "seek to " + DateUtil2.formatFullDateTime(seekMillis));
        mainHandler.removeCallbacks(seekRunnable);
        mainHandler.postDelayed(seekRunnable.setTarget(seekMillis), 1000);
        seekPosition = 0;
    }

    /**
     * Passes the offset to setPosition, which also handles a target on another day.
     */
    @Override
    public void seekToPrecise(long timeOffset, boolean isCyclic) {
        setPosition(timeOffset);
    }

    /**
     * The view must be a CloudVideoView and must be set before init, which registers the listeners
     * on it.
     */
    @Override
    public void setView(View view) {
        videoView = (CloudVideoView) view;
    }

    /**
     * QuickView数据，用于日历里面显示有视频的日期。
     */
    public void onQuickViewInfo(QuickViewInfo result) {
        // Only the first stat's days are read. Domestic users mark a day whose start equals the
        // quick-view timestamp; others mark a day when the quick-view start or end lies strictly
        // inside its 86400 s window, so a start of T + 3600 marks the day starting at T. Marks are
        // only added here, never cleared.
        if (result != null) {
            String ts;
            StringBuffer sb = new StringBuffer();
            if (result.getStats() != null && result.getStats().size() > 0) {
                QuickViewStat stat = result.getStats().get(0);
                for (QuickViewDay qvDay : stat.getDays()) {
                    ts = qvDay + "";
                    AppLog.debug(TAG, " qvDay ts: " + ts);
                    ts = qvDay.toDateString(dateFormat);
                    AppLog.debug(TAG, " qvDay ds: " + ts);
                    //标记有视频的日期
                    for (CloudVideoDay day : videoDays) {
                        long aDayStart = day.timeStamp;
                        AppLog.debug(TAG, " videoDay ts: " + aDayStart + " ds: " + dateFormat.format(toMillis(aDayStart)));

                        if (appConfig.isDomesticUser()) {
                            if (qvDay.getTs() == day.timeStamp) {
                                day.isHasVideo = true;
                            }
                        } else {
                            if ((aDayStart < qvDay.getStart() && aDayStart + 24 * 60 * 60 > qvDay.getStart())
                                    || (aDayStart < qvDay.getEnd() && aDayStart + 24 * 60 * 60 > qvDay.getEnd())) {
                                AppLog.debug(TAG, "has video: " + dateFormat.format(toMillis(aDayStart)));
                                day.isHasVideo = true;
                                sb.append(day.timeStamp).append(",");
                            }
                        }
                    }
                }
            }
            // Drops the trailing comma; an empty buffer gives an empty summary.
            quickViewSummary = sb.length() > 0 ? sb.deleteCharAt(sb.length() - 1).toString() : sb.toString();
            if (timeBarView != null) {
                timeBarView.setQuickView(videoDays, quickViewSummary, dateIndex);
            }
        } else {
            if (playerListener != null) {
                playerListener.onInfo(23, null);
            }
        }
    }

    @Override
    public void setControlListener(CloudViewCallback listener) {
        // All time-bar updates from now on go to this callback.
        this.timeBarView = listener;
    }

    @Override
    public void setPlayerListener(MediaPlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    /**
     * Resets the bar time, events and day marks for the device. needPincode is read again only
     * when the uid differs and the device is found. A required pincode shows the pincode prompt
     * and sends status 35, plus the cloud prompt and status 34 when cached cloud info is missing
     * or has no video; otherwise the day list is built.
     */
    public void setDeviceUid(String uid) {
        seekBarTime = 0;
        this.device = deviceSource.getDevice(uid);
        if (!deviceUid.equals(uid)) {
            if (device != null) {
                this.needPincode = device.isSetPincode() == 1;
                deviceUid = uid;
            }
        }
        events.clear();
        for (CloudVideoDay day : videoDays) {
            day.isHasVideo = false;
            day.seekBarEventList.clear();
        }
        if (timeBarView != null) {
            timeBarView.clearData();
        }
        if (isPincodeRequired()) {
            AntsLog.d(TAG, "setNeedPincode ------------- 5 ");
            deviceCloudInfo = CloudManager.getInstance().getDeviceCloudInfo(uid);
            if (deviceCloudInfo == null || !deviceCloudInfo.hasVideo()) {
                if (timeBarView != null) {
                    timeBarView.showCloudPrompt();
                }
                if (playerListener != null) {
                    playerListener.onInfo(34, null);
                }
            }

            if (timeBarView != null) {
                timeBarView.showPincode();
            }

            if (playerListener != null) {
                playerListener.onInfo(35, null);
            }
        } else {
            AntsLog.d(TAG, "setNeedPincode ------------- 6 ");
            initDayList();
        }
    }

    @Override
    public void setMute(boolean mute) {
        // Takes effect at the next applyMute, not at once.
        this.muted = mute;
    }

    /**
     * Reads param[0] as the device, param[2] as the lifecycle provider and param[3] as the start
     * time; param[1] is not read. deviceUid is set before setDeviceUid, so that call sees no uid
     * change and keeps needPincode as it was.
     */
    @Override
    public void init(Object... param) {
        started = true;
        device = (DeviceInfo2) param[0];
        lifecycleProvider = (AndroidLifecycleScopeProvider) param[2];
        startPlayDeviceTime = (Long) param[3];
        AppLog.error(TAG, "hls player init " + DateUtil2.formatFullDateTime(startPlayDeviceTime));
        videoView.initVideoView();
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnBufferingUpdateListener(bufferingListener);
        videoView.setOnInfoListener(infoListener);
        videoView.setOnErrorListener(errorListener);
        videoView.setOnClickListener(clickListener);
        videoView.setOnCompletionListener(completionListener);
        if (device != null) {
            deviceUid = device.getUid();
            setDeviceUid(device.getUid());
        }
    }

    /**
     * Unless a pincode is required, starts the timer, reloads through resume when a uid is known
     * and, with no start time but a known bar time, goes back to that bar time through
     * setPosition.
     */
    @Override
    public void pause2() {
        if (isPincodeRequired()) {
            return;
        }
        toggleProgressTask(true);
        if (!TextUtils.isEmpty(deviceUid)) {
            resume();
        }
        if (startPlayDeviceTime == 0 && seekBarTime != 0) {
            AntsLog.d(TAG, "seek to seekbar time " + seekBarTime);
            setPosition(seekBarTime);
        }
    }

    /**
     * Refreshes quick-view marks and loads the chosen day; the position must be a valid index into
     * videoDays.
     */
    public void selectDate(int position) {
        queryQuickView(position);
        loadDay(videoDays.get(position));
    }

    /**
     * Sets the start time and the day it falls on. When that day differs from the current one,
     * pendingDateSeek is set and the bar is asked to switch days; otherwise status 37 is sent and
     * a debounced seek follows.
     */
    @Override
    public void setPosition(long time) {
        if (isPincodeRequired()) {
            AppLog.error(TAG, "seek to days need pincode, return directly");
            return;
        }
        pendingSeekTime = 0;
        startPlayDeviceTime = time;
        AppLog.error(TAG, "seek with days to " + DateUtil2.formatFullDateTime(startPlayDeviceTime));
        parseStartDate();
        if (initialDateIndex != dateIndex) {
            pendingDateSeek = true;
            if (timeBarView != null) {
                timeBarView.seekToDate(initialDateIndex);
            }
        } else {
            if (playerListener != null) {
                playerListener.onInfo(37, null);
            }
            seekTo(time);
        }
    }

    /**
     * Starting a drag stops the timer; ending one does not restart it here, and seekPosition is
     * reset either way.
     */
    @Override
    public void setRepeat(boolean isDragging) {
        AppLog.debug(TAG, "drag state changed " + isDragging);
        this.isDragging = isDragging;
        seekPosition = 0;
        if (isDragging) {
            toggleProgressTask(false);
        }
    }

    @Override
    public void stop2() {
        // Stops the timer before pausing so the bar does not advance while paused.
        AppLog.debug(TAG, " pause called");
        toggleProgressTask(false);
        if (videoView != null) {
            videoView.pause();
            AntsLog.e(TAG, "current position = " + videoView.getCurrentPosition());
            AntsLog.e(TAG, "current seekbar time = " + seekBarTime + " " + DateUtil2.formatFullDateTime(seekBarTime));
        }
    }

    /**
     * Restarts the current URL at the new speed from seekBarTime moved to its segment start,
     * without a new request; a parser must already exist.
     */
    public void setPlaySpeed(int speed) {
        playSpeed = speed;
        long seekOffset = alignToSliceStart(seekBarTime);
        playVideo(cloudVideoParser.getProgressBySpeed(seekOffset, playSpeed).progress);
    }

    @Override
    public void setTimeOffset(long offset) {
        // Becomes the resume point for pause2, speed changes and slice replies after a speed
        // change.
        this.seekBarTime = offset;
    }

    @Override
    public void setNeedPincode(boolean needPincode) {
        AntsLog.d(TAG, "setNeedPincode ------------- 4 " + needPincode);
        this.needPincode = needPincode;
    }

    @Override
    public void release2() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * Stops the timer at once, then stops and releases the view on a separate thread, off the
     * calling thread.
     */
    @Override
    public void destroy() {
        started = false;
        toggleProgressTask(false);
        if (videoView != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    videoView.stopPlayback();
                    videoView.stopBackgroundPlay();
                    videoView.release(true);
                }
            }).start();
        }
    }

    @Override
    public boolean isPlaying2() {
        return started;
    }

    /**
     * Maps the view's state codes onto the player's; unknown codes and a missing view report 0.
     */
    @Override
    public int getState2() {
        if (videoView != null) {
            switch (videoView.getCurrentState()) {
                case -1:
                    return 6;
                case 1:
                case 2:
                    return 1;

                case 3:
                    return 2;

                case 4:
                    return 4;

                case 5:
                    return 7;

                default:
                    return 0;
            }
        }
        return 0;
    }

    /**
     * With no day marked, quick-view data is requested first. A marked current day is requested in
     * full unless a date change from setPosition is under way; an unmarked day goes to
     * queryDeviceCloudInfo. pendingDateSeek is cleared on both of these paths.
     */
    @Override
    public void resume() {
        if (isPincodeRequired()) {
            AppLog.error(TAG, "need connect, return directly");
            return;
        }
        if (!hasAnyVideo()) {
            int position = initialDateIndex > -1 ? initialDateIndex : videoDays.size() - 1;
            queryQuickView(position);
            return;
        }
        if (videoDays.get(dateIndex).isHasVideo) {
            if (!pendingDateSeek) {
                requestCloudVideoInfo(playSpeed, dateIndex, videoDays.get(dateIndex).timeStamp, videoDays.get(dateIndex).timeStamp + 24 * 60 * 60);
            }
        } else {
            queryDeviceCloudInfo();
        }
        pendingDateSeek = false;
    }

    @Override
    public int getDuration2() {
        // Returns the current speed multiplier.
        return playSpeed;
    }

    @Override
    public void retry2() {

    }

    @Override
    public void reset() {
        // Saves a snapshot of the view in the background and reports the saved path as status 8.
        FileUtils2.saveBitmapAsync(videoView.getSnapshot(), false, videoView.getContext(),
                new FileUtils2.OnSaveCompleteListener() {
                    @Override
                    public void onSaveCompleted(String path) {
                        if (playerListener != null) {
                            playerListener.onInfo(8, path);
                        }
                    }
                });
    }

    /**
     * 用于定制播放时间
     */
    private class SeekRunnable implements Runnable {
        /**
         * Device time in ms to seek to when the runnable runs.
         */
        private long target;

        /**
         * Records the target and also lastSeekDeviceTime at posting time, so a slice reply
         * arriving before the run starts at the new target.
         */
        public SeekRunnable setTarget(long target) {
            this.target = target;
            lastSeekDeviceTime = target;
            return this;
        }

        @Override
        public void run() {
            // Skipped while dragging or before any content is loaded; the target is not kept, so
            // that seek is lost.
            if (isDragging || cloudVideoParser == null || videoUrl == null) return;
            //对齐到片段开头
            long alignedTarget = alignToSliceStart(target);
            CloudVideoParser.SeekPosition timeSeek = cloudVideoParser.getProgressBySpeed(alignedTarget, playSpeed);
            // Compares the target with the device time of the last seek position, not with the
            // current playback position, to decide between a reload and an in-place seek.
            long beforeSeekDeviceTime = cloudVideoParser.getSeekPointBySpeed(seekPosition, playSpeed).time;
            boolean inSameSlice = isInSamePlaySlice(timeSeek.time, beforeSeekDeviceTime);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            AppLog.debug(TAG, "SeekRunnable beforeSeekDeviceTime: " + dateFormat.format(new Date(beforeSeekDeviceTime)) + " playerTime: " + timeSeek.progress);
            if (timeBarView != null) {
                timeBarView.setProgress(alignedTarget);
            }
            if (playerListener != null) {
                playerListener.onInfo(26, alignedTarget);
            }
            // A target in another slice stops playback and requests the slice: exactly that slice
            // at speed 1, or from its start to totalEndTime at other speeds.
            if (!inSameSlice) {
                videoView.stopPlayback();
                TimeSlice newSlice = getSliceForTime(timeSeek.time);
                seekPosition = 0;
                AppLog.debug(TAG, "SeekRunnable getCloudVideoInfo");
                if (playSpeed == 1) {
                    requestCloudVideoInfo(playSpeed, dateIndex, toSeconds(newSlice.start), toSeconds(newSlice.end));
                } else {
                    requestCloudVideoInfo(playSpeed, dateIndex, toSeconds(newSlice.start), toSeconds(totalEndTime));
                }
            } else {
                // Within the same slice, the loaded URL is restarted at the target position.
                seekPosition = timeSeek.progress;
                playVideo(timeSeek.progress);
            }
        }
    }

    /**
     * A pair of device times in ms; 0 to 0 means no slice was found, so callers check start > 0
     * and end > start.
     */
    private class TimeSlice {
        public long start = 0L;
        public long end = 0L;

        public TimeSlice() {
        }
    }
}
