package com.dorvania.yicamera.activity.cloud;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraPincodeSettingActivity;
import com.dorvania.yicamera.activity.service.OneKeyAlarmActivity;
import com.dorvania.yicamera.adapter.CloudImageAdapter;
import com.dorvania.yicamera.base.CloudDownloadManager;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.CloudRequestManager;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.CloudRecordInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.bean.cloud.CloudDayItem;
import com.dorvania.yicamera.bean.cloud.CloudDayListResponse;
import com.dorvania.yicamera.bean.gson.GetGroupCloudStateResponse;
import com.dorvania.yicamera.bean.gson.GetGroupDevLiveResponse;
import com.syvolin.cloud.newCloud.bean.CloudImageInfo;
import com.dorvania.yicamera.bean.CloudInfo;
import com.dorvania.yicamera.bean.CloudDay;
import com.dorvania.yicamera.config.AppConfig;
import com.dorvania.yicamera.data.CloudImageRepository;
import com.dorvania.yicamera.data.CloudRecordDatabase;
import com.dorvania.yicamera.data.CloudRecordManager;
import com.dorvania.yicamera.data.DeviceManager;
import com.syvolin.base.RxBus;
import com.dorvania.yicamera.event.RefreshEvent;
import com.dorvania.yicamera.listener.ResultCallback;
import com.dorvania.yicamera.network.callback.ResponseCallback;
import com.dorvania.yicamera.permission.PermissionUtil;
import com.dorvania.yicamera.util.AlbumConfig;
import com.dorvania.yicamera.util.BitmapUtil;
import com.dorvania.yicamera.util.TimeUtils;
import com.dorvania.yicamera.util.ImageSaver;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.view.CameraHistorySeekBar;
import com.dorvania.yicamera.view.CameraHistorySeekBar.Event;
import com.dorvania.yicamera.view.DragSelectionAreaView;
import com.dorvania.yicamera.view.LoadingOverlay;
import com.dorvania.yicamera.view.ScrollDateView;
import com.dorvania.yicamera.view.media.CloudVideoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.syvolin.cloud.newCloud.util.CloudVideoParser;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The activity is its own click, list-item, checkbox and drag-select listener; onClick and
 * onCheckedChanged dispatch by view id, and onItemClick by which list fired, so any new view wired
 * to "this" needs a case there.
 */
public class CloudVideoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, DragSelectionAreaView.OnDragSelectListener {
    private static final String TAG = CloudVideoActivity.class.getSimpleName();
    private ImageButton snapshotButton2, snapshotButtonL2;
    private ImageView recordAnimView;
    private ScrollDateView dateView;
    private LinearLayout cloudImageLayout, buttonsLayoutL, seekTipLayout, connectRetryLayout;
    private RelativeLayout titleBarLayout, videoContainer, videoCtrlLayout, verticalTitleBar, seekBarLayout;
    /**
     * Maps between device time and player position for the current recording; it is replaced by
     * each full-day response that has events and stays null until the first one arrives, so code
     * that reads it must run after a day has loaded.
     */
    private CloudVideoParser parser;
    private CameraHistorySeekBar seekBar;
    private LoadingOverlay loadingOverlay;
    private DragSelectionAreaView dragSelectView;
    private LinearLayout recordLayout, recordAnimLayout, deleteLayout;
    private TextView videoCtrlText;
    private PopupWindow speedPopup;
    private View speedSelectView;
    private ListView speedList;
    private ListView cloudImageList;
    private SpeedAdapter speedAdapter;
    private String groupId;
    /**
     * Comma-separated midnight timestamps, in seconds, of the days found to hold video; built by
     * loadCloudDays and passed to the image index screen.
     */
    private String cloudTimeStamps;
    private List<CloudImageInfo> imageList;
    private CloudImageAdapter imageAdapter;
    private PopupWindow snapPopup, snapPopupLandscape;
    private CloudDownloadListener connectionListener;
    private Date startDate, stopDate;
    private String[] speedNames;
    private TimerTask progressTask;
    /**
     * Index into speedNames of the selected speed; initViews starts it at the last entry, and
     * onItemClick ignores a tap on the already selected row.
     */
    private int speedIndex;
    /**
     * isDragging is true while the user drags the time bar, and both SeekRunnable and the progress
     * timer do nothing while it is set; isConnectFailed marks a retryable error and decides how
     * errorListener reports a player error.
     */
    private boolean isFullscreen, controlsHidden, progressTaskScheduled, isDragging, isSelectingDownload, isConnectFailed;
    /**
     * isBuffering set to true suppresses the buffering overlay during an automatic slice switch;
     * needReload makes the next resumePlayback skip its full-day request once.
     */
    private boolean isDownloadMode, isBuffering, needReload;
    private float selectLeftX, selectRightX;
    /**
     * Times in device milliseconds: the selected download or delete range, the device time the
     * next slice response should resume at, the end of the loaded slice, and the end of the day's
     * last clip.
     */
    private long selectStartTime, selectEndTime, lastSeekDeviceTime, sliceEndTime, playEndTime;
    /**
     * pendingSeekTime is a device time to resume at, set in onPause; startPlayTime is the device
     * time asked for by the launching intent or the image index screen. Both are cleared once
     * used.
     */
    private long pendingSeekTime, startPlayTime;
    /**
     * noNetworkState 0 means no tip is shown and 1 to 3 pick the tip text; dayCount is how many
     * days the date strip shows; playPosition is the last player position in milliseconds;
     * sliceIndex is the index of the playing slice in parser.getSlices().
     */
    private int noNetworkState, dayCount, playPosition, dateIndex, sliceIndex;
    private Timer progressTimer;

    /**
     * Stays empty until checkPinCode or a passed pin check copies the device password; it is sent
     * with every single-camera video request.
     */
    private String deviceUid, videoUrl,
            devicePassword = "";
    /**
     * isCloudOpened starts true so no open-cloud prompt is shown before checkCloudOpen answers.
     */
    private boolean needPinCode, isCloudLive = false, isCloudOpened = true;
    private DeviceInfo deviceInfo;
    private View noNetworkView;
    private CloudVideoView videoView;
    private TableLayout hudView;
    private ImageView seekLeftArrow, seekRightArrow, fullscreenButton;
    private TextView connectErrorText, cloudOpenText, seekTipText, speedText, aiIndexText;
    private TextView downloadPromptText1, downloadPromptText2;
    private CheckBox audioCheck, audioCheckL;
    private ImageButton snapshotButton, snapshotButtonL, recordButton, deleteButton;
    /**
     * Day index asked for by the intent's seek time, or -1 when none; resumePlayback uses it only
     * while no day is known to hold video.
     */
    private int startDateIndex = -1;
    /**
     * Wall-clock start of the current group live session, 0 when none is being timed;
     * reportPlayTime turns it into a duration.
     */
    private long liveStartTime = 0;
    /**
     * Same as liveStartTime, but for a group playback session.
     */
    private long backStartTime = 0;
    /**
     * One of 1, 4, 8, 16 or 32; values above 1 use a 4x stream from the server plus a player rate,
     * see loadCloudVideoInfo and infoListener.
     */
    private int playSpeed = 1;
    /**
     * Latest time reported by the bar while it moves; speed changes reload around this time rather
     * than around the player position.
     */
    private long seekTime = 0;
    private String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Recorded intervals for the current day, shared with the seek bar; the download and delete
     * checks test the selection against them.
     */
    private ArrayList<Event> events = new ArrayList<>();
    /**
     * One entry per shown day, oldest first and today last, each holding that day's midnight in
     * seconds and whether video was found.
     */
    private ArrayList<CloudDay> cloudDays = new ArrayList<>();

    /**
     * Built during activity construction, so it runs on the main thread. Message 1001 comes from
     * the download listener and restores the record buttons; message 1000 carries the saved
     * snapshot path so the popup is shown on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    updatePlayBack();
                    break;
                case 1000:
                    String filename = (String) msg.obj;
                    showSnapPopup(filename, false);
                    dismissLoading();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posted 30 seconds after each startPlayback and removed when rendering starts, on a player
     * error, or in showConnectError; if the view is still loading when it fires, the stall is
     * shown as a retryable network error.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (videoView != null && videoView.isLoading()) {
                updatePlayStatus(AV_STATUS.AV_STATUS_STOPPED);
                showConnectError(true, R.string.phone_network_unreachable);
            }
        }
    };

    /**
     * A single reused instance, so handler.removeCallbacks(seekRunnable) cancels a seek still
     * waiting and only the last request within the delay runs.
     */
    private SeekRunnable seekRunnable = new SeekRunnable();

    /**
     * Called as either handle moves; the handle's x is converted to a time on the bar and kept
     * both as a position and as a time, so later zooms can recompute the time from the x in
     * updateSeekSelection.
     */
    @Override
    public void onDragSelect(boolean isLeft, float x) {
        long time = seekBar.getTimeAtPosition(x);
        connectRetryLayout.setVisibility(View.GONE);

        if (isLeft) {
            selectLeftX = x;
            selectStartTime = time;
            dragSelectView.setLeftSelectTime(time);
        } else {
            selectRightX = x;
            selectEndTime = time;
            dragSelectView.setRightSelectTime(time);
        }
    }

    /**
     * Performs a debounced seek: it either seeks inside the loaded slice or stops and requests the
     * slice that holds the target.
     */
    private class SeekRunnable implements Runnable {
        private long seekTime;

        /**
         * Returns this so the call can sit inside postDelayed. lastSeekDeviceTime is set at once,
         * so a slice response that arrives later, with no pending or start time, resumes at this
         * target.
         */
        public SeekRunnable setTargetTime(long time) {
            this.seekTime = time;
            lastSeekDeviceTime = time;
            return this;
        }

        @Override
        public void run() {
            // Ignored while dragging or before any day has loaded; the drag end triggers a fresh
            // onProgressChanged anyway.
            if (!isDragging && parser != null && videoUrl != null) {
                // Times in a gap between recorded segments move forward to the next segment start,
                // so the bar never rests on an empty stretch.
                long deviceTime = alignToSegment(seekTime);
                CloudVideoParser.Position playerSeek = parser.getPositionByDeviceTime(deviceTime, playSpeed);

                // Device time of the last known player position, compared with the target to tell
                // whether the loaded URL already covers it.
                long beforeSeekDeviceTime = parser.getPositionByPlayerTime(playPosition, playSpeed).deviceTime;
                boolean isInSamePlaySlice = isInSamePlaySlice(playerSeek.deviceTime, beforeSeekDeviceTime);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                AntsLog.d(TAG, "SeekRunnable beforeSeekDeviceTime: " + formatter.format(new Date(beforeSeekDeviceTime)) + " playerTime: " + playerSeek.playerTime);

                if (seekBar != null) {
                    seekBar.setProgress(deviceTime);
                }

                // Another slice: playback stops and that slice's range is requested; its response
                // later seeks to lastSeekDeviceTime. Speeds other than 1 request up to playEndTime
                // instead of the slice end.
                if (!isInSamePlaySlice) {
                    videoView.stopPlayback();
                    PlaySlice segmentPlaySlice = getSliceAt(playerSeek.deviceTime);
                    playPosition = 0;
                    if (TextUtils.isEmpty(groupId)) {
                        AntsLog.d(TAG, "SeekRunnable getCloudVideoInfo");
                        if (playSpeed == 1) {
                            loadCloudVideoInfo(playSpeed, toSeconds(segmentPlaySlice.startTime), toSeconds(segmentPlaySlice.endTime));
                        } else {
                            loadCloudVideoInfo(playSpeed, toSeconds(segmentPlaySlice.startTime), toSeconds(playEndTime));
                        }
                    } else {
                        loadGroupCloudStateInfo(toSeconds(segmentPlaySlice.startTime), toSeconds(segmentPlaySlice.endTime), 1);
                    }
                } else {
                    playPosition = playerSeek.playerTime;
                    startPlayback(playerSeek.playerTime);
                    StatisticHelper.onEvent(CloudVideoActivity.this, "CloudVideo", "SeekHistory");
                }
            }
        }
    }

    /**
     * Used for group devices when rendering starts; the frame is grabbed here on the main thread
     * and written by SaveSnapshotTask in the background.
     */
    private void saveSnapshot() {
        if (videoView != null) {
            Bitmap snapBitmap = videoView.getSnapshot();
            if (snapBitmap != null) {
                new SaveSnapshotTask(groupId, deviceUid, snapBitmap).execute();
            }
        }
    }

    /**
     * Group devices only. Reports the length of whichever session, live or playback, is being
     * timed, then zeroes both starts so the next rendering start opens a new session; called
     * before toggling live mode and on destroy.
     */
    private void reportPlayTime() {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        long duration = 0;
        if (isCloudLive) {
            if (liveStartTime != 0) {
                duration = System.currentTimeMillis() - liveStartTime;
                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("GroupCameraView", LIVE);
                StatisticHelper.onEventWithDuration(this, YiEvent.GroupCameraView, duration, eventMap);
                AntsLog.d(TAG, "statisticsPlaytime isCloudLive=" + isCloudLive + " duration=" + duration);
            }
        } else {
            if (backStartTime != 0) {
                duration = System.currentTimeMillis() - backStartTime;
                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("GroupCameraView", BACK);
                StatisticHelper.onEventWithDuration(this, YiEvent.GroupCameraView, duration, eventMap);
                AntsLog.d(TAG, "statisticsPlaytime isCloudLive=" + isCloudLive + " duration=" + duration);
            }
        }

        // Both are reset even when nothing was reported, so a zero start never yields a duration
        // measured from the epoch.
        liveStartTime = 0;
        backStartTime = 0;
    }

    /**
     * Builds the speed popup at the given size; the touch listener returns false, so touches still
     * reach the list inside.
     */
    private PopupWindow createPopup(View v, int width, int height) {

        PopupWindow popup = new PopupWindow(v, width, height);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setAnimationStyle(R.style.popVideoSpeedAnimation);
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        return popup;
    }

    /**
     * Sums each item's natural height plus dividers so the popup can be placed that far above the
     * speed text. With five 40 px items and 1 px dividers: 200 + 1*5 - 1 = 204.
     */
    public int measureListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        int listViewHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each freshly built item
            // reports its own content size.
            listItem.measure(0, 0);
            listViewHeight += listItem.getMeasuredHeight();
        }
        listViewHeight += listView.getDividerHeight() * adapter.getCount() - 1;
        AntsLog.d(TAG, "listViewHeight = " + listViewHeight);

        return listViewHeight;
    }

    /**
     * Caches the text view of a recycled row so getView skips findViewById.
     */
    private final class SpeedItemHolder {

        public TextView text;
    }

    /**
     * Lists the speed names from resources; the row at speedIndex is drawn in the highlight color
     * and all others in white.
     */
    private final class SpeedAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public SpeedAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return speedNames.length;
        }

        public Object getItem(int position) {
            return speedNames[position];
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView through its holder tag and only inflates when no view is passed in.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            SpeedItemHolder holder;
            View item = convertView;
            String speed = speedNames[position];
            if (item == null) {
                holder = new SpeedItemHolder();
                item = inflater.inflate(R.layout.video_speed_item, null);
                holder.text = (TextView) item.findViewById(R.id.tvItemSpeed);
                item.setTag(holder);
            } else {
                holder = (SpeedItemHolder) item.getTag();
            }
            holder.text.setText(speed);

            if (CloudVideoActivity.this.speedIndex == position) {
                holder.text.setTextColor(getResources().getColor(R.color.color_23CA7A));
            } else {
                holder.text.setTextColor(getResources().getColor(R.color.white));
            }
            return item;
        }
    }

    /**
     * Shows a dismissable tip at the bottom of the video for the given state: 0 shows nothing, 1
     * mobile data, 2 and 3 poor network. Closing it, by hand or after 5 seconds, resets
     * noNetworkState to 0 so a later rotation does not show it again.
     */
    private void showNetworkTip(int state) {
        if (state == 0)
            return;
        // The view is added only when it has no parent, since adding a view that already has one
        // throws; in fullscreen it gets side and bottom margins to clear the landscape controls.
        if (noNetworkView.getParent() == null) {
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (isFullscreen) {
                adParams.setMargins(DensityUtil.dip2px(100), 0, DensityUtil.dip2px(100), DensityUtil.dip2px(80));
            }
            videoContainer.addView(noNetworkView, adParams);
        }
        TextView tvTips = (TextView) noNetworkView.findViewById(R.id.net_text);
        if (state == 1) {
            tvTips.setText(R.string.camera_3g_network);
        } else if (state == 2) {
            tvTips.setText(R.string.net_bad_tip);
        } else if (state == 3) {
            tvTips.setText(R.string.camera_alarm_notify_bad_network);
        }
        noNetworkView.findViewById(R.id.noNetworkDeleteImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noNetworkState = 0;
                videoContainer.removeView(noNetworkView);
            }
        });


        // Removes the tip after 5 seconds unless it is already gone.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (noNetworkView.getParent() != null) {
                    noNetworkState = 0;
                    videoContainer.removeView(noNetworkView);
                }
            }
        }, 5000);
    }

    /**
     * Group counterpart of loadCloudDays: one request covers the first shown midnight to the end
     * of the last day, and a day is marked as having video when a returned day timestamp equals
     * its midnight exactly. The dateIndex parameter hides the field and only sets the date strip
     * position.
     */
    private void loadGroupCloudState(int dateIndex, int type) {

        // Day timestamps are seconds; the range is built in milliseconds and converted back for
        // the request.
        long queryStartTime = toMillis(cloudDays.get(0).timestamp);
        long queryEndTime = toMillis(cloudDays.get(dayCount - 1).timestamp + 24 * 3600);
        seekBar.setEnabled(false);

        CloudRequestManager.getInstance().getGroupCloudState(groupId, deviceUid, toSeconds(queryStartTime), toSeconds(queryEndTime), type, new ResponseCallback<GetGroupCloudStateResponse>() {
            @Override
            public void onFailure(int id, Bundle args) {
                updatePlayStatus(AV_STATUS.AV_STATUS_STOPPED);
                showConnectError(true, R.string.phone_network_unreachable);
            }

            @Override
            public void onSuccess(int id, GetGroupCloudStateResponse response) {
                // A response without a view URL leaves the day flags and the date strip untouched.
                if (!TextUtils.isEmpty((response).getView_url())) {
                    for (int i = 0; i < (response).getStats().size(); i++) {
                        if ((response).getStats().get(i) == null || (response).getStats().get(i).getDays() == null) {
                            continue;
                        }
                        for (int j = 0; j < (response).getStats().get(i).getDays().size(); j++) {
                            for (CloudDay tmpDay : cloudDays) {
                                if ((response).getStats().get(i).getDays().get(j).getTs() == tmpDay.timestamp) {
                                    tmpDay.hasVideo = true;
                                }
                            }
                        }
                    }

                    dateView.setVideoDays(cloudDays);
                    dateView.setPosition(dateIndex);
                }
            }
        });
    }

    /**
     * Requests a single camera's recording for a range given in seconds. A range of 24 hours or
     * more is a full-day query: its answer holds the URL, events and parser, and the code then
     * requests the slice to play. A shorter range is a slice query whose URL is played at once.
     */
    private void loadCloudVideoInfo(final int speed, final long startTime, final long endTime) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        AntsLog.d(TAG, "getCloudVideoInfo dateIndex: " + dateIndex + " startTime: " +
                formatter.format(new Date(toMillis(startTime))) + " endTime: " + formatter.format(new Date(toMillis(endTime))) + " speed=" + speed);
        int finalSpeed = speed;
        // Devices with speed playback ask for the 4x stream for any speed above 1; higher speeds
        // come from the player rate set when rendering starts. For 16x the stream is 4x and the
        // player runs at 4.
        if (speed > 1 && deviceInfo != null && deviceInfo.isSupportSpeedPlayback()) {
            finalSpeed = 4;
        }

        seekBar.setEnabled(false);
        if (!isBuffering) {
            updatePlayStatus(AV_STATUS.AV_STATUS_BUFFERING);
        }

        // Same 24-hour test as the callback uses below, so the server and the callback agree on
        // which kind of query this is.
        boolean isPartialDay = !(Math.abs(endTime - startTime) >= 24 * 60 * 60);
        // The timer is stopped so it cannot move the bar or start another slice load while this
        // request is pending.
        toggleProgressTimer(false);
        CloudOrderRepository.getCloudVideoInfo(finalSpeed, deviceUid, dateIndex, startTime, endTime, isPartialDay, devicePassword, deviceInfo.hasFeature(DeviceFeature.cloudPlaybackSpeedAdjust), new CloudOrderRepository.ResultCallback<Map<String, Object>>() {
            @Override
            public void onResult(boolean isSuccess, int errorCode, Map<String, Object> map) {
                // Results arriving in the background are dropped; onResume calls resumePlayback,
                // which requests again.
                if (!isForegroundRunning) {
                    AntsLog.d(TAG, "getCloudVideoInfo isForegroundRunning" + isForegroundRunning);
                    return;
                }
                seekBar.setEnabled(true);

                // The response echoes the day index of its request; if the user has picked another
                // day since, the stale answer is ignored.
                int qDateIndex = (int) map.get("date_index");
                if (qDateIndex != dateIndex) {
                    return;
                }

                if (isSuccess) {
                    if ((Math.abs(endTime - startTime) >= 24 * 60 * 60)) {
                        videoUrl = (String) map.get("url");
                        AntsLog.d(TAG, "getCloudVideoInfo 1: " + videoUrl);
                        events.clear();
                        events.addAll((List<Event>) map.get("events"));
                        if (events.size() > 0) {
                            parser = (CloudVideoParser) map.get("parser");

                            // Start of the last event in the list, which the default branch plays
                            // from.
                            long startEvent = events.get(events.size() - 1).startTime;
                            CloudVideoParser.Clip endSlice = parser.getClips().get(parser.getClips().size() - 1);
                            // End of the last clip; at speeds other than 1 the clip duration is
                            // counted four times. A clip starting at 10:00:00 lasting 60000 ms
                            // ends at 10:01:00 at 1x and 10:04:00 otherwise.
                            playEndTime = playSpeed == 1 ? endSlice.start + endSlice.duration : endSlice.start + endSlice.duration * 4;
                            sliceEndTime = playEndTime;
                            // resume a seek requested before the day was loaded, e.g. from the image list
                            if (pendingSeekTime > 0 && parser != null) {
                                // Called for its side effect of setting sliceIndex to the slice
                                // holding the pending time; getPlaySlice then reads that slice's
                                // bounds.
                                getSliceAt(pendingSeekTime);
                                PlaySlice tmpSlice = getPlaySlice(sliceIndex);
                                playPosition = 0;

                                // false keeps the bar where it is instead of jumping to the last
                                // event.
                                refreshSeekBarEvents(false);

                                // A valid slice (start after 0, end after start) leads to the
                                // slice request, whose response seeks to pendingSeekTime;
                                // otherwise the pending time is dropped and playback restarts
                                // through resumePlayback.
                                if (tmpSlice != null && tmpSlice.startTime > 0 && tmpSlice.endTime > tmpSlice.startTime) {
                                    loadCloudVideoInfo(playSpeed, toSeconds(tmpSlice.startTime), toSeconds(tmpSlice.endTime));
                                    return;
                                }
                                pendingSeekTime = 0;
                            } else if (startPlayTime > 0 && parser != null) {
                                refreshSeekBarEvents(false);
                                startPlayTime = alignToSegment(startPlayTime);
                                PlaySlice tmpSlice = getSliceAt(startPlayTime);
                                if (tmpSlice != null && tmpSlice.startTime > 0 && tmpSlice.endTime > tmpSlice.startTime) {
                                    loadCloudVideoInfo(playSpeed, toSeconds(tmpSlice.startTime), toSeconds(tmpSlice.endTime));
                                    // Set after the request is sent, which is still before its
                                    // asynchronous response reads it.
                                    lastSeekDeviceTime = startPlayTime;
                                    return;
                                }
                                // In download mode startPlayTime is kept; otherwise it is cleared
                                // before resumePlayback.
                                if (!isDownloadMode) {
                                    startPlayTime = 0;
                                }
                            } else {
                                // Default path, no requested time: the bar jumps to the last event
                                // and playback targets it.
                                refreshSeekBarEvents(true);

                                // With one slice or none there is nothing to narrow, so the
                                // full-day URL plays from the last event's player position.
                                if (parser.getSlices().size() <= 1) {
                                    startPlayback(parser.findPosition(events.get(events.size() - 1).startTime).playerTime);
                                    return;
                                }

                                CopyOnWriteArrayList<CloudVideoParser.Slice> slices = parser.getSlices();

                                // load the slice that contains the latest event
                                if (startEvent < slices.get(0).startTime) {
                                    // The last event starts before the first slice, so the range
                                    // from the day's midnight to the first slice start is
                                    // requested.
                                    loadCloudVideoInfo(playSpeed, cloudDays.get(dateIndex).timestamp,
                                            toSeconds(slices.get(0).startTime));
                                    AntsLog.d(TAG, "getCloudVideoInfo 0 startTime: " + formatter.format(toMillis(cloudDays.get(dateIndex).timestamp))
                                            + " endTime: " + formatter.format(slices.get(0).startTime));
                                } else if (startEvent < slices.get(slices.size() - 1).startTime) {
                                    // Finds the first slice starting after the event and requests
                                    // the slice before it. With slices at 08:00, 12:00 and 18:00
                                    // and an event at 13:30, the range 12:00 to 18:00 is loaded.
                                    for (int i = 1; i < slices.size(); i++) {
                                        if (startEvent < slices.get(i).startTime) {
                                            loadCloudVideoInfo(playSpeed, toSeconds(slices.get(i - 1).startTime),
                                                    toSeconds(slices.get(i).startTime));
                                            lastSeekDeviceTime = startEvent;
                                            AntsLog.d(TAG, "getCloudVideoInfo 2 startTime: " + formatter.format(slices.get(i - 1).startTime)
                                                    + " endTime: " + formatter.format(slices.get(i).startTime));
                                            return;
                                        }
                                    }
                                    return;
                                } else {
                                    // The event lies in the last slice, so the range runs from
                                    // that slice to the end of the day.
                                    loadCloudVideoInfo(playSpeed, toSeconds(slices.get(slices.size() - 1).startTime),
                                            (long) (cloudDays.get(dateIndex).timestamp + 24 * 60 * 60));

                                    AntsLog.d(TAG, "getCloudVideoInfo 3 startTime: " + formatter.format(slices.get(slices.size() - 1).startTime)
                                            + " endTime: " + formatter.format(toMillis((cloudDays.get(dateIndex).timestamp + 24 * 60 * 60))));
                                }
                                // For the first and last branches the slice response resumes at
                                // the last event.
                                lastSeekDeviceTime = startEvent;
                                return;
                            }
                            // Reached when a pending or start time had no valid slice;
                            // resumePlayback requests the day again, now without that time.
                            resumePlayback();
                        } else {
                            // A day with no events is marked empty so later resumePlayback calls
                            // show the no-video message without asking again.
                            cloudDays.get(dateIndex).hasVideo = false;
                            showConnectError(false, R.string.cloud_no_video_upload);
                        }
                    } else {
                        // Slice query: the request end becomes the slice end in milliseconds for
                        // the progress timer.
                        sliceEndTime = toMillis(endTime);
                        AntsLog.d(TAG, "getCloudVideoInfo 4: " + map.get("url"));
                        videoUrl = (String) map.get("url");
                        // The pending time is converted to a player position with the parser kept
                        // from the full-day response, and is cleared once used.
                        if (pendingSeekTime > 0) {
                            seekToProgress(pendingSeekTime);
                            startPlayback(parser.getPositionByDeviceTime(pendingSeekTime, playSpeed).playerTime);
                            pendingSeekTime = 0;
                        } else {
                            if (startPlayTime > 0) {
                                seekToProgress(startPlayTime);
                                startPlayback(parser.getPositionByDeviceTime(startPlayTime, playSpeed).playerTime);
                                // While a pin code is still needed the start time is kept, so it
                                // can be used once the pin check passes.
                                if (!needPinCode) {
                                    startPlayTime = 0;
                                }
                            } else {
                                // No explicit target: resumes at the last seek or event time,
                                // aligned into a segment.
                                long seekDeviceTime = alignToSegment(lastSeekDeviceTime);
                                startPlayback(parser.getPositionByDeviceTime(seekDeviceTime, playSpeed).playerTime);
                            }
                        }
                    }
                } else {
                    // Failure clears both requested times, the URL and the events, hides the
                    // player, and shows a retryable network error.
                    pendingSeekTime = 0;
                    if (startPlayTime > 0 && !needPinCode) {
                        startPlayTime = 0;
                    }
                    updatePlayStatus(AV_STATUS.AV_STATUS_STOPPED);
                    videoUrl = null;
                    events.clear();
                    seekBar.setEvents(events);
                    if (videoView != null) {
                        videoView.stopPlayback();
                        videoView.setVisibility(View.INVISIBLE);
                    }
                    showConnectError(true, R.string.phone_network_unreachable);
                }
            }
        });
    }

    /**
     * Variant of loadCloudVideoInfo used when the speed changes. With needUpdateTimeBar true the
     * full day is queried from its midnight whatever startTime says, and the slice then chosen is
     * the one holding seekTime rather than the last event. playEndTime here uses the speed passed
     * in.
     */
    private void updateTimeBarForSpeed(final int speed, boolean needUpdateTimeBar,
                                       final long startTime, final long endTime) {
        long actualQueryStartTime = startTime;
        int finalSpeed = speed;
        boolean needUpdateTimeBarInternal = needUpdateTimeBar;

        if (needUpdateTimeBarInternal) {
            // Replaces the given start with the day's midnight so the range spans 24 hours and is
            // treated as a full-day query.
            actualQueryStartTime = cloudDays.get(dateIndex).timestamp;
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        if (speed > 1 && deviceInfo != null && deviceInfo.isSupportSpeedPlayback()) {
            finalSpeed = 4;
        }

        seekBar.setEnabled(false);

        if (!isBuffering) {
            updatePlayStatus(AV_STATUS.AV_STATUS_BUFFERING);
        }
        boolean isPartialDay = !(Math.abs(endTime - actualQueryStartTime) >= 24 * 60 * 60);
        AntsLog.d(TAG, "updateCouldTimeBar4SpeedChange getCloudVideoInfo dateIndex: " + dateIndex
                + " startTime: " + formatter.format(new Date(toMillis(actualQueryStartTime)))
                + " endTime: " + formatter.format(new Date(toMillis(endTime)))
                + " seekBarCurTime=" + formatter.format(new Date(toMillis(seekTime)))
                + " speed=" + speed
                + " needUpdateTimeBar=" + needUpdateTimeBarInternal
                + " isPartialDay=" + isPartialDay);
        toggleProgressTimer(false);

        String cor = null;
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.cloudRegion)) {
            cor = deviceInfo.cloudRegion;
        }

        final long queryStartTime = actualQueryStartTime;
        CloudOrderRepository.getCloudVideoInfo(finalSpeed, deviceUid, dateIndex, actualQueryStartTime, endTime, isPartialDay, devicePassword, deviceInfo.hasFeature(DeviceFeature.cloudPlaybackSpeedAdjust), new CloudOrderRepository.ResultCallback<Map<String, Object>>() {
            @Override
            public void onResult(boolean isSuccess, int errorCode, Map<String, Object> map) {
                if (!isForegroundRunning) {
                    return;
                }
                seekBar.setEnabled(true);
                int qDateIndex = (int) map.get("date_index");
                if (qDateIndex != dateIndex) {
                    return;
                }
                // Failures return here with no error message and no change to the views.
                if (!isSuccess) {
                    return;
                }

                if ((Math.abs(endTime - queryStartTime) >= 24 * 60 * 60)) {
                    AntsLog.d(TAG, "updateCouldTimeBar4SpeedChange getCloudVideoInfo -1: " + map.get("url"));
                    videoUrl = (String) map.get("url");
                    List<Event> tmpEvents = (List<Event>) map.get("events");
                    events.clear();
                    events.addAll(tmpEvents);
                    // The bar gets the new events at once, since the new speed may change them.
                    seekBar.setEvents(events);
                    if (events.size() > 0) {
                        parser = (CloudVideoParser) map.get("parser");
                        CopyOnWriteArrayList<CloudVideoParser.Slice> slices = parser.getSlices();

                        CloudVideoParser.Clip endSlice = parser.getClips().get(parser.getClips().size() - 1);
                        playEndTime = speed == 1 ? endSlice.start + endSlice.duration : endSlice.start + endSlice.duration * 4;
                        sliceEndTime = playEndTime;

                        // Copied because seekTime can change while the slice request below is
                        // pending.
                        long tmpSeekTime = seekTime;
                        // Before the first slice: the range from midnight to the first slice start
                        // is requested.
                        if (tmpSeekTime < slices.get(0).startTime) {
                            updateTimeBarForSpeed(speed, false, cloudDays.get(dateIndex).timestamp,
                                    toSeconds(slices.get(0).startTime));
                            AntsLog.d(TAG, "updateCouldTimeBar4SpeedChange getCloudVideoInfo 0 startTime: " + formatter.format(toMillis(cloudDays.get(dateIndex).timestamp))
                                    + " endTime: " + formatter.format(slices.get(0).startTime));
                        } else if (tmpSeekTime < slices.get(slices.size() - 1).startTime) {
                            // Finds the slice holding the seek time and requests from its start to
                            // the end of the day.
                            for (int i = 1; i < slices.size(); i++) {
                                if (tmpSeekTime < slices.get(i).startTime) {
                                    updateTimeBarForSpeed(speed, false, toSeconds(slices.get(i - 1).startTime),
                                            cloudDays.get(dateIndex).timestamp + 24 * 60 * 60);
                                    lastSeekDeviceTime = tmpSeekTime;
                                    AntsLog.d(TAG, "updateCouldTimeBar4SpeedChange getCloudVideoInfo 2 startTime: " + formatter.format(slices.get(i - 1).startTime)
                                            + " endTime: " + formatter.format((long) (cloudDays.get(dateIndex).timestamp + 24 * 60 * 60)));
                                    return;
                                }
                            }
                            return;
                        } else {
                            // In the last slice: requested from its start to the end of the day.
                            updateTimeBarForSpeed(speed, false, toSeconds(slices.get(slices.size() - 1).startTime),
                                    cloudDays.get(dateIndex).timestamp + 24 * 60 * 60);
                            AntsLog.d(TAG, "updateCouldTimeBar4SpeedChange getCloudVideoInfo 3 startTime: " + formatter.format(slices.get(slices.size() - 1).startTime)
                                    + " endTime: " + formatter.format(toMillis((cloudDays.get(dateIndex).timestamp + 24 * 60 * 60))));
                        }

                        // For the first and last branches the slice response resumes at the seek
                        // time.
                        lastSeekDeviceTime = tmpSeekTime;
                    } else {
                        (cloudDays.get(dateIndex)).hasVideo = false;
                        showConnectError(false, R.string.cloud_no_video_upload);
                    }
                } else {
                    // Slice query: plays the new URL from the seek time, aligned into a segment
                    // and converted with the speed passed in.
                    AntsLog.d(TAG, "updateCouldTimeBar4SpeedChange getCloudVideoInfo 4: " + map.get("url"));
                    sliceEndTime = toMillis(endTime);
                    videoUrl = (String) map.get("url");
                    seekToProgress(seekTime);
                    long seekDeviceTime = alignToSegment(seekTime);
                    startPlayback(parser.getPositionByDeviceTime(seekDeviceTime, speed).playerTime);
                }


            }
        });
    }

    /**
     * Scrolls the thumbnail list to the image nearest the given time. The list runs newest first,
     * so the search looks for an index whose time is at or after the target while the next one is
     * at or before it. For times 50, 40, 30, 20 and target 35, index 1 is selected.
     */
    private void updateImagePosition(long time) {
        AntsLog.d(TAG, "updateImagePosition time:" + time);
        // A zero time or an empty list leaves the list where it is.
        if (time <= 0 || imageList == null || imageList.isEmpty()) {
            return;
        }

        int start = 0;
        int end = imageList.size() - 1;

        // the image list is sorted by time in descending order
        while (start <= end) {
            int mid = (start + end) / 2;
            long item = imageList.get(mid).time;
            // When mid reaches end, end is selected, which also keeps mid + 1 inside the list: a
            // target newer than all images selects 0, and one older than all selects the last.
            if (mid == end) {
                cloudImageList.setSelection(end);
                break;
            }
            if (item < time) {
                end = mid - 1;
            } else if (item >= time && imageList.get(mid + 1).time <= time) {
                cloudImageList.setSelection(mid);
                break;
            } else {
                start = mid + 1;
            }
        }
    }

    /**
     * Group counterpart of loadCloudVideoInfo: the group service first returns a view URL, and
     * that URL is resolved into the video URL, events and parser. The full-day and slice logic
     * below mirrors loadCloudVideoInfo, except that playEndTime is never scaled by speed and every
     * request passes type 1.
     */
    private void loadGroupCloudStateInfo(final long startTime, final long endTime, int type) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        AntsLog.d(TAG, "getGroupCloudStateInfo dateIndex: " + dateIndex + " startTime: " +
                formatter.format(new Date(toMillis(startTime))) + " endTime: " + formatter.format(new Date(toMillis(endTime))));

        seekBar.setEnabled(false);

        if (!isBuffering) {
            updatePlayStatus(AV_STATUS.AV_STATUS_BUFFERING);
        }

        // Computed before the outer request and captured by the inner callback, so both requests
        // agree on the kind of query.
        boolean isPartialDay = !(Math.abs(endTime - startTime) >= 24 * 60 * 60);
        toggleProgressTimer(false);

        CloudRequestManager.getInstance().getGroupCloudState(groupId, deviceUid, startTime, endTime, type, new ResponseCallback<GetGroupCloudStateResponse>() {
            @Override
            public void onFailure(int id, Bundle args) {
                // Failure of the view-URL request shows a retryable error only; the buffering
                // state set above is not reset here.
                showConnectError(true, R.string.phone_network_unreachable);
            }

            @Override
            public void onSuccess(int id, GetGroupCloudStateResponse response) {
                String pathUrl = response.getView_url();

                String cor = null;
                if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.cloudRegion)) {
                    cor = deviceInfo.cloudRegion;
                }
                // The device password is not sent on this path; the speed feature flag is read
                // only when deviceInfo is present.
                CloudOrderRepository.getGroupCloudVideoInfo(deviceUid, dateIndex, pathUrl, isPartialDay, deviceInfo != null && deviceInfo.hasFeature(DeviceFeature.cloudPlaybackSpeedAdjust), playSpeed, new CloudOrderRepository.ResultCallback<Map<String, Object>>() {
                    @Override
                    public void onResult(boolean isSuccess, int errorCode, Map<String, Object> map) {
                        if (!isForegroundRunning) {
                            return;
                        }
                        seekBar.setEnabled(true);

                        int qDateIndex = (int) map.get("date_index");
                        if (qDateIndex != dateIndex) {
                            return;
                        }

                        if (isSuccess) {
                            if ((Math.abs(endTime - startTime) >= 24 * 60 * 60)) {
                                AntsLog.d(TAG, "getGroupCloudStateInfo 1: " + map.get("url"));
                                videoUrl = (String) map.get("url");
                                events.clear();
                                events.addAll((List<Event>) map.get("events"));

                                if (events.size() > 0) {
                                    parser = (CloudVideoParser) map.get("parser");

                                    long startEvent = events.get(events.size() - 1).startTime;
                                    CloudVideoParser.Clip endSlice = parser.getClips().get(parser.getClips().size() - 1);
                                    playEndTime = endSlice.start + endSlice.duration;
                                    sliceEndTime = playEndTime;
                                    // Same pending-seek handling as in loadCloudVideoInfo.
                                    if (pendingSeekTime > 0 && parser != null) {
                                        getSliceAt(pendingSeekTime);
                                        PlaySlice tmpSlice = getPlaySlice(sliceIndex);

                                        playPosition = 0;

                                        refreshSeekBarEvents(false);

                                        if (tmpSlice != null && tmpSlice.startTime > 0 && tmpSlice.endTime > tmpSlice.startTime) {
                                            loadGroupCloudStateInfo(toSeconds(tmpSlice.startTime), toSeconds(tmpSlice.endTime), 1);
                                            return;
                                        }
                                        pendingSeekTime = 0;
                                    } else if (startPlayTime > 0 && parser != null) {
                                        refreshSeekBarEvents(false);
                                        startPlayTime = alignToSegment(startPlayTime);
                                        PlaySlice tmpSlice = getSliceAt(startPlayTime);
                                        if (tmpSlice != null && tmpSlice.startTime > 0 && tmpSlice.endTime > tmpSlice.startTime) {
                                            loadGroupCloudStateInfo(toSeconds(tmpSlice.startTime), toSeconds(tmpSlice.endTime), 1);
                                            lastSeekDeviceTime = startPlayTime;
                                            return;
                                        }
                                        if (!needPinCode) {
                                            startPlayTime = 0;
                                        }
                                    } else {
                                        // Default path: plays from the last event, first narrowing
                                        // to the slice that contains it.
                                        refreshSeekBarEvents(true);

                                        if (parser.getSlices().size() <= 1) {
                                            startPlayback(parser.findPosition(events.get(events.size() - 1).startTime).playerTime);
                                            return;
                                        }

                                        CopyOnWriteArrayList<CloudVideoParser.Slice> slices = parser.getSlices();

                                        if (startEvent < slices.get(0).startTime) {
                                            loadGroupCloudStateInfo(cloudDays.get(dateIndex).timestamp,
                                                    toSeconds(slices.get(0).startTime), 1);
                                            AntsLog.d(TAG, "getGroupCloudStateInfo 0 startTime: " + formatter.format(toMillis(cloudDays.get(dateIndex).timestamp))
                                                    + " endTime: " + formatter.format(slices.get(0).startTime));
                                        } else if (startEvent < slices.get(slices.size() - 1).startTime) {
                                            for (int i = 1; i < slices.size(); i++) {
                                                if (startEvent < slices.get(i).startTime) {
                                                    loadGroupCloudStateInfo(toSeconds(slices.get(i - 1).startTime),
                                                            toSeconds(slices.get(i).startTime), 1);
                                                    lastSeekDeviceTime = startEvent;
                                                    AntsLog.d(TAG, "getGroupCloudStateInfo 2 startTime: " + formatter.format(slices.get(i - 1).startTime)
                                                            + " endTime: " + formatter.format(slices.get(i).startTime));
                                                    return;
                                                }
                                            }
                                            return;
                                        } else {
                                            loadGroupCloudStateInfo(toSeconds(slices.get(slices.size() - 1).startTime),
                                                    (long) (cloudDays.get(dateIndex).timestamp + 24 * 60 * 60), 1);
                                            AntsLog.d(TAG, "getGroupCloudStateInfo 3 startTime: " + formatter.format(slices.get(slices.size() - 1).startTime)
                                                    + " endTime: " + formatter.format(toMillis((cloudDays.get(dateIndex).timestamp + 24 * 60 * 60))));
                                        }

                                        lastSeekDeviceTime = startEvent;
                                        return;
                                    }
                                    // Same fallback as in loadCloudVideoInfo when a requested time
                                    // had no valid slice.
                                    resumePlayback();
                                } else {
                                    cloudDays.get(dateIndex).hasVideo = false;
                                    showConnectError(false, R.string.cloud_no_video_upload);
                                }
                            } else {
                                sliceEndTime = toMillis(endTime);
                                AntsLog.d(TAG, "getGroupCloudStateInfo 4: " + map.get("url"));
                                videoUrl = (String) map.get("url");
                                // Unlike the single-camera path, playback starts before the bar is
                                // moved; both use the same target time.
                                if (pendingSeekTime > 0) {
                                    startPlayback(parser.getPositionByDeviceTime(pendingSeekTime, playSpeed).playerTime);
                                    seekToProgress(pendingSeekTime);
                                    pendingSeekTime = 0;
                                } else {
                                    if (startPlayTime > 0) {
                                        startPlayback(parser.getPositionByDeviceTime(startPlayTime, playSpeed).playerTime);
                                        seekToProgress(startPlayTime);
                                        if (!needPinCode) {
                                            startPlayTime = 0;
                                        }
                                    } else {
                                        long seekDeviceTime = alignToSegment(lastSeekDeviceTime);
                                        startPlayback(parser.getPositionByDeviceTime(seekDeviceTime, playSpeed).playerTime);
                                    }
                                }
                            }
                        } else {
                            // Failure cleanup identical to loadCloudVideoInfo.
                            pendingSeekTime = 0;
                            if (startPlayTime > 0 && !needPinCode) {
                                startPlayTime = 0;
                            }
                            updatePlayStatus(AV_STATUS.AV_STATUS_STOPPED);
                            videoUrl = null;
                            events.clear();
                            seekBar.setEvents(events);
                            if (videoView != null) {
                                videoView.stopPlayback();
                                videoView.setVisibility(View.INVISIBLE);
                            }
                            showConnectError(true, R.string.phone_network_unreachable);
                        }
                    }
                });
            }
        });
    }

    /**
     * Event labels passed to StatisticHelper in reportPlayTime.
     */
    static final String LIVE = "Live";
    static final String BACK = "Back";

    /**
     * Reads CLOUD_SEEK_TIME in milliseconds and finds its day by scanning from today back to the
     * first day whose midnight lies before it. A time exactly at midnight goes to the previous day
     * because the comparison is strict.
     */
    private void parseParams(Intent intent) {
        if (intent != null) {
            startPlayTime = intent.getLongExtra("CLOUD_SEEK_TIME", 0);
            AntsLog.d("CloudVideoActivity", "parseParams mStartPlayingDeviceTime:" + startPlayTime);
        }
        // With no seek time, or before cloudDays is filled, startDateIndex keeps its previous
        // value.
        if (startPlayTime <= 0 || cloudDays.size() <= 0) {
            return;
        }

        for (int i = cloudDays.size() - 1; i >= 0; i--) {
            if (startPlayTime > toMillis(cloudDays.get(i).timestamp)) {
                AntsLog.d(TAG, "mStartPlayingDate:" + i);
                startDateIndex = i;
                break;
            }
        }
    }

    /**
     * Slides a view by the given distance along X or Y over 500 ms; passing 0 brings it back to
     * its layout position.
     */
    private void animateView(View view, boolean x, float distance) {
        ViewPropertyAnimator viewPropertyAnimator = view.animate().setStartDelay(0);

        if (x) {
            viewPropertyAnimator.translationX(distance);
        } else {
            viewPropertyAnimator.translationY(distance);
        }
        viewPropertyAnimator
                .setInterpolator(new DecelerateInterpolator(3.f)).setDuration(500)
                .start();
    }

    /**
     * Debug builds only: adds a row showing the display refresh rate to the player HUD.
     */
    private void addRefreshRateRow(TableLayout hudView) {
        TableRow row = new TableRow(this);
        TextView mKeyView = new TextView(this);
        float refreshRate = this.getWindowManager().getDefaultDisplay().getRefreshRate();
        mKeyView.setText(getString(R.string.refresh_rate) + ":" + String.valueOf(refreshRate));
        row.addView(mKeyView);
        hudView.addView(row);
    }

    /**
     * Sets the loading overlay and control state for a playback status; stopped and playing both
     * hide the overlay, and only playing enables the controls.
     */
    private void updatePlayStatus(AV_STATUS status) {
        switch (status) {
            case AV_STATUS_STOPPED:
                loadingOverlay.hide();
                setControlsEnabled(false);
                break;
            case AV_STATUS_PLAYING:
                loadingOverlay.hide();
                setControlsEnabled(true);
                break;
            case AV_STATUS_BUFFERING:
                // The overlay is shown only when the current day has video or live mode is on, so
                // an empty day shows its message without a spinner.
                if ((cloudDays != null && cloudDays.get(dateIndex).hasVideo) || isCloudLive) {
                    loadingOverlay.show();
                }
                setControlsEnabled(false);
                break;
            default:
                break;
        }
    }

    private enum AV_STATUS {
        AV_STATUS_PLAYING,
        AV_STATUS_STOPPED,
        AV_STATUS_BUFFERING
    }

    /**
     * Live mode has no timeline, so the date strip and time bar are hidden rather than removed,
     * keeping their layout space.
     */
    private void setDateViewVisible(Boolean isLive) {
        if (isLive) {
            if(null != dateView) {
                dateView.setVisibility(View.INVISIBLE);
            }
            if(null != seekBarLayout) {
                seekBarLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            if(null != dateView) {
                dateView.setVisibility(View.VISIBLE);
            }
            if(null != seekBarLayout) {
                seekBarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The intent says whether a pin is needed. If the device has pincodeState 1, the pin screen is
     * opened with request code 1001 and handled in onActivityResult; otherwise the password is
     * used at once and any stored freeze counters for this uid are reset.
     */
    private void checkPinCode(String uid) {
        if (deviceInfo != null) {
            needPinCode = getIntent().getBooleanExtra("is_need_pin_code", false);
            if (!needPinCode) {
                devicePassword = deviceInfo.password;
            } else {
                if (deviceInfo.pincodeState == 1) {
                    Intent intent = new Intent(this, CameraPincodeSettingActivity.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("pincodeType", "checkPincode");
                    startActivityForResult(intent, 1001);
                } else {
                    needPinCode = false;
                    devicePassword = deviceInfo.password;
                    int timesTry = PreferenceHelper.getInstance().getInt("freeze_try_times" + uid, 1);
                    long startTime = PreferenceHelper.getInstance().getLong("freeze_time_start" + uid, -1l);
                    // Stored defaults, 1 try and start time -1, mean nothing is frozen; the values
                    // are written only when they differ from those.
                    if (startTime >= 0 || timesTry > 1) {
                        PreferenceHelper.getInstance().putLong("freeze_time_start" + uid, -1l);
                        PreferenceHelper.getInstance().putInt("freeze_try_times" + uid, 1);
                    }
                }
            }
        }
    }

    /**
     * Shows the saved-file popup: in fullscreen to the left of the landscape snapshot button,
     * otherwise just above the date strip. It is dismissed after 2 seconds.
     */
    private void showSnapPopup(final String filename, boolean isVideo) {
        int[] locations = new int[2];
        if (isFullscreen) {
            snapPopupLandscape = createSnapPopupLandscape(filename, isVideo);
            snapshotButtonL.getLocationOnScreen(locations);
            snapPopupLandscape.showAtLocation(videoContainer, Gravity.NO_GRAVITY,
                    locations[0] - DensityUtil.dip2px(110), locations[1] + snapshotButtonL.getHeight() / 2 - DensityUtil.dip2px(25));
        } else {
            snapPopup = createSnapPopup(filename, isVideo);
            dateView.getLocationOnScreen(locations);
            snapPopup.showAtLocation(dateView, Gravity.NO_GRAVITY, 0, locations[1] - DensityUtil.dip2px(60));
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissPopups();
            }
        }, 2000);
    }

    /**
     * Enables or disables every playback control together; for a shared device (shareState 1)
     * record and delete stay disabled whatever is passed in.
     */
    private void setControlsEnabled(boolean enabled) {
        audioCheck.setEnabled(enabled);
        audioCheckL.setEnabled(enabled);
        snapshotButton.setEnabled(enabled);
        snapshotButtonL.setEnabled(enabled);
        speedText.setEnabled(enabled);

        snapshotButton2.setEnabled(enabled);
        snapshotButtonL2.setEnabled(enabled);

        if (deviceInfo != null && deviceInfo.shareState == 1) {
            recordButton.setEnabled(false);
            deleteButton.setEnabled(false);
        } else {
            recordButton.setEnabled(enabled);
            deleteButton.setEnabled(enabled);
        }
        // The live or playback toggle is only touched for group devices, the only ones that show
        // it.
        if (!TextUtils.isEmpty(groupId)) {
            videoCtrlText.setEnabled(enabled);
        }
    }

    /**
     * Stops playback and shows a message over the video. With isConnectFailed true the URL is
     * cleared and the message shows a retry icon and takes clicks, which onClick turns into
     * resumePlayback; false shows a plain message that cannot be clicked.
     */
    private void showConnectError(boolean isConnectFailed, int msgId) {
        this.isConnectFailed = isConnectFailed;
        videoView.stopPlayback();
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
        }

        toggleProgressTimer(false);
        videoView.setVisibility(View.INVISIBLE);

        updatePlayStatus(AV_STATUS.AV_STATUS_STOPPED);
        connectRetryLayout.setVisibility(View.VISIBLE);
        connectErrorText.setVisibility(View.VISIBLE);
        if (isConnectFailed) {
            videoUrl = null;
            connectErrorText.setClickable(true);
            connectErrorText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.connect_retry_button), null, null);
        } else {
            connectErrorText.setClickable(false);
            connectErrorText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // On today's entry, for a device whose cloud service state is 2 and whose cloud is not
        // opened, the open-cloud prompt replaces the requested message.
        if (deviceInfo != null && deviceInfo.getCloudServiceState() == 2 && dateIndex == cloudDays.size() - 1 && !isCloudOpened) {
            cloudOpenText.setVisibility(View.VISIBLE);
            connectErrorText.setText(R.string.cloud_cloud_open_recommend);
        } else {
            cloudOpenText.setVisibility(View.INVISIBLE);
            connectErrorText.setText(msgId);
        }
        // With no events there is nothing to seek to, so the bar stays disabled.
        if (events.size() == 0) {
            seekBar.setEnabled(false);
        }

        // Group devices keep the live toggle usable after an error, so the user can still switch
        // modes.
        if (!TextUtils.isEmpty(groupId)) {
            videoCtrlText.setEnabled(true);
        }
    }

    /**
     * True when both device times lie before the first slice, both at or after the last slice
     * start, or both inside the same span from one slice start up to the next. With slices at
     * 08:00 and 12:00, 09:00 and 11:59 share a slice, while 11:59 and 12:00 do not.
     */
    private boolean isInSamePlaySlice(long startTime, long endTime) {
        long time0 = startTime;
        long time1 = endTime;
        if (parser == null) {
            AntsLog.d(TAG, "isInSamePlaySlice -> mCloudVideoParser is null");
            return false;
        }

        CopyOnWriteArrayList<CloudVideoParser.Slice> slices = parser.getSlices();
        if (slices == null || slices.size() <= 0) {
            return false;
        }
        if (time0 < slices.get(0).startTime && time1 < slices.get(0).startTime) {
            return true;
        }
        if (time0 >= slices.get(slices.size() - 1).startTime && time1 >= slices.get(slices.size() - 1).startTime) {
            return true;
        }
        for (int i = 0; i < slices.size() - 1; i++) {
            if (time0 >= slices.get(i).startTime && time0 < slices.get(i + 1).startTime
                    && time1 >= slices.get(i).startTime && time1 < slices.get(i + 1).startTime) {
                return true;
            }
        }
        return false;
    }

    /**
     * The portrait popup is built once and reused; each call reloads the image and text and resets
     * the click targets for the new file.
     */
    private PopupWindow createSnapPopup(final String filename, final boolean isVideo) {
        if (snapPopup == null) {
            View v = View.inflate(this, R.layout.photo_snap_popup, null);
            snapPopup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            snapPopup.setFocusable(true);
            snapPopup.setOutsideTouchable(true);
            snapPopup.setBackgroundDrawable(new BitmapDrawable());
            snapPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
        }
        // Glide loads a tenth-size thumbnail first, then the saved file, center-cropped, with a
        // default picture until it is ready.
        View contentView = snapPopup.getContentView();
        ImageView ivPhoto = (ImageView) contentView.findViewById(R.id.ivPhoto);
        Glide.with(this)
                .asDrawable()
                .load(filename)
                .thumbnail(0.1f)
                .apply(new RequestOptions().placeholder(R.drawable.img_camera_pic_def).centerCrop())
                .into(ivPhoto);
        ((TextView) contentView.findViewById(R.id.tvSaveMsg)).setText(isVideo ? R.string.save_video_msg : R.string.save_photo_msg);
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum(isVideo);
            }
        });
        View enterAlbum = contentView.findViewById(R.id.btnEnterAlbum);
        enterAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum(isVideo);
            }
        });
        return snapPopup;
    }

    /**
     * Like getSliceAt but without the last-slice case: a time at or after the last slice start
     * returns 0 and 0, and sliceIndex is left as it was. The progress timer relies on that zero
     * end.
     */
    private PlaySlice getCurrentEndSlice(long lDeviceTime) {
        PlaySlice playSlice = new PlaySlice();
        AntsLog.d(TAG, "getPlayCurEndSlice lDeviceTime:" + lDeviceTime);
        if (parser != null) {
            CopyOnWriteArrayList<CloudVideoParser.Slice> slices = parser.getSlices();
            if (null != slices && slices.size() > 0) {
                for (int i = 0; i < slices.size() - 1; i++) {

                    if (lDeviceTime >= slices.get(i).startTime && lDeviceTime < slices.get(i + 1).startTime) {
                        playSlice.startTime = slices.get(i).startTime;
                        playSlice.endTime = slices.get(i + 1).startTime;
                        sliceIndex = i;

                        return playSlice;
                    }
                }
            }
        }
        return playSlice;
    }

    /**
     * Asks whether cloud service is open for this device; the prompt update is posted with
     * runOnUiThread, so it runs on the main thread whichever thread delivers the result.
     */
    private void checkCloudOpen() {
        CloudOrderRepository.getCloudInfo(deviceUid, new CloudOrderRepository.ResultCallback<CloudInfo>() {
            @Override
            public void onResult(boolean isSuccess, int errCode, CloudInfo cloudInfo) {
                if (isSuccess) {
                    isCloudOpened = cloudInfo.cloudOpened;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (deviceInfo != null && deviceInfo.getCloudServiceState() == 2 && dateIndex == cloudDays.size() - 1 && !isCloudOpened) {
                                cloudOpenText.setVisibility(View.VISIBLE);
                                connectErrorText.setText(R.string.cloud_cloud_open_recommend);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Plays videoUrl from a player position in milliseconds. The 30-second timeout is armed before
     * start, and any position above 0 is sought right after. With no URL it resets the seek state
     * and reloads through resumePlayback.
     */
    private void startPlayback(int position) {
        videoView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(videoUrl)) {
            connectRetryLayout.setVisibility(View.INVISIBLE);
            if (audioCheck != null) {
                // A checked audio box means muted; the state is reapplied because a new source may
                // reset it.
                setMuteState(audioCheck.isChecked());
            }

            if (AntsApplication.isDebugMode()) {
                hudView.removeAllViews();
                addRefreshRateRow(hudView);
                videoView.setHudView(hudView);
            }
            videoView.setVideoPath(videoUrl);
            AntsLog.d(TAG, "mVideoPath: " + videoUrl);

            handler.postDelayed(timeoutTask, 30000);
            videoView.start();


            // Position 0 plays from the start without a seek; a nonzero position is remembered for
            // SeekRunnable and onPause.
            if (position > 0) {
                playPosition = position;
                videoView.seekTo(position);
            }

            // Keeps the thumbnail list aligned with the bar whenever a new source starts.
            updateImagePosition(seekBar.getProgress());
        } else {
            AntsLog.e(TAG, "Null Data Source\n");
            playPosition = 0;
            pendingSeekTime = 0;
            resumePlayback();
        }
    }

    /**
     * Audio focus is requested only when unmuting; muting leaves focus alone.
     */
    private void setMuteState(boolean mute) {
        if (!mute) {
            getHelper().requestAudioFocus(this, true);
        }
        if (videoView != null) {
            videoView.setMute(mute);
        }
    }


    private void initSeekBar() {
        seekBar = (CameraHistorySeekBar) findViewById(R.id.horizontalVideoSeekBar);
        // Mode 0 is the portrait layout; switchToLandscape sets 1.
        seekBar.setMode(0);
        seekBar.setOnProgressChangeListener(seekListener);
        seekBar.setScaleStatsListener(scaleListener);
    }

    private void openAlbum(boolean isVideo) {
        Intent intent = new Intent(this, AlbumActivity.class);
        intent.putExtra("IS_VIDEO", isVideo);
        startActivity(intent);
    }

    /**
     * Landscape version of createSnapPopup: also built once and reused, with no save text and no
     * album button, and the image is not cropped.
     */
    private PopupWindow createSnapPopupLandscape(final String filename, final boolean isVideo) {
        if (snapPopupLandscape == null) {
            View v = View.inflate(this, R.layout.photo_snap_popup_h, null);
            snapPopupLandscape = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            snapPopupLandscape.setFocusable(true);
            snapPopupLandscape.setOutsideTouchable(true);
            snapPopupLandscape.setBackgroundDrawable(new BitmapDrawable());
        }
        View contentView = snapPopupLandscape.getContentView();
        ImageView ivPhoto = (ImageView) contentView.findViewById(R.id.ivPhoto);
        Glide.with(this)
                .asDrawable()
                .load(filename)
                .thumbnail(0.1f)
                .apply(new RequestOptions().placeholder(R.drawable.img_camera_pic_def))
                .into(ivPhoto);
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum(isVideo);
            }
        });
        return snapPopupLandscape;
    }

    /**
     * Returns the slice holding a device time and sets sliceIndex. The last slice extends to the
     * end of the current day. A time before the first slice, or no parser or slices, returns 0 and
     * 0 with sliceIndex unchanged. With slices at 08:00 and 12:00, 13:00 gives 12:00 to midnight
     * and index 1.
     */
    private PlaySlice getSliceAt(long lDeviceTime) {
        PlaySlice playSlice = new PlaySlice();
        if (parser != null) {
            CopyOnWriteArrayList<CloudVideoParser.Slice> slices = parser.getSlices();
            if (slices == null || slices.size() <= 0) {
                return playSlice;
            }
            if (lDeviceTime >= slices.get(slices.size() - 1).startTime) {
                playSlice.startTime = slices.get(slices.size() - 1).startTime;
                playSlice.endTime = toMillis(cloudDays.get(dateIndex).timestamp + 24*60*60);
                sliceIndex = slices.size() - 1;

                return playSlice;
            }
            for (int i = 0; i < slices.size() - 1; i++) {
                if (lDeviceTime >= slices.get(i).startTime && lDeviceTime < slices.get(i + 1).startTime) {
                    playSlice.startTime = slices.get(i).startTime;
                    playSlice.endTime = slices.get(i + 1).startTime;
                    sliceIndex = i;

                    return playSlice;
                }
            }
            return playSlice;
        }
        return playSlice;
    }

    /**
     * Group live mode: plays the live URL when the device state is 1 and it is live. State 1 but
     * not live is shown as an offline error with retry; any other answer means live viewing is
     * off, shown without retry but with the toggle still usable.
     */
    private void loadLiveState() {
        CloudRequestManager.getInstance().getGroupDevLive(groupId, deviceUid, new ResponseCallback<GetGroupDevLiveResponse>() {
            @Override
            public void onFailure(int id, Bundle args) {
                showConnectError(true, R.string.phone_network_unreachable);
            }

            @Override
            public void onSuccess(int id, GetGroupDevLiveResponse response) {
                if (((response) != null) && ((response).getDevice() != null) && (((response).getDevice().getDevState() == 1))) {
                    if (!((response).isLiveState())) {
                        showConnectError(true, R.string.camera_is_offline);
                    } else {
                        videoUrl = (response).getDevice().getLivePlayUrl();
                        startPlayback(0);
                    }
                } else {
                    showConnectError(false, R.string.user_own_groups_live_video_off);
                    videoCtrlText.setEnabled(true);
                }
            }
        });
    }

    /**
     * Single-camera day scan: one request over all shown days marks which have video, builds
     * cloudTimeStamps, then updates the date strip. Only the first day group of the response is
     * read. The dateIndex parameter hides the field and only positions the strip.
     */
    private void loadCloudDays(final int dateIndex) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getDefault());
        seekBar.setEnabled(false);

        long startTime = toMillis(cloudDays.get(0).timestamp);
        long endTime = toMillis(cloudDays.get(dayCount - 1).timestamp + 24 * 3600);


        CloudOrderRepository.getCloudVideoDays(deviceUid, toSeconds(startTime), toSeconds(endTime), new CloudOrderRepository.ResultCallback<CloudDayListResponse>() {
            @Override
            public void onResult(boolean isSuccess, int errCode, CloudDayListResponse response) {
                seekBar.setEnabled(true);
                if (isSuccess) {
                    if ((response) != null && (response).getDayGroups() != null && (response).getDayGroups().size() > 0) {
                        // The image index entry becomes usable only once some day data has
                        // arrived.
                        aiIndexText.setEnabled(true);
                        List<CloudDayItem> list = response.getDayGroups().get(0).getItems();
                        StringBuffer videoTimeStamps = new StringBuffer();
                        for (CloudDayItem item : list) {
                            for (CloudDay tmpDay : cloudDays) {
                                // In the China region the server's day timestamp must equal the
                                // local midnight exactly; elsewhere each record's start and end
                                // are shifted with TimeUtils.convertTimeZone and tested against
                                // the day's bounds.
                                if (AppConfig.isChinaRegion()) {
                                    if (item.getTimestamp() == tmpDay.timestamp) {
                                        tmpDay.hasVideo = true;
                                        videoTimeStamps.append(tmpDay.timestamp);
                                        videoTimeStamps.append(",");
                                        break;
                                    }
                                } else {
                                    // Used only to format the log line below.
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                    formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                                    CloudDayItem qvItem = new CloudDayItem();
                                    qvItem.setId(item.getId());
                                    // The day's midnight is shifted the same way as the record
                                    // times, so the comparison below is made in one time base.
                                    long dayTime = toSeconds(TimeUtils.convertTimeZone(toMillis(tmpDay.timestamp), true));
                                    qvItem.setStartTime(toSeconds(TimeUtils.convertTimeZone(toMillis(item.getStartTime()), true)));
                                    qvItem.setEndTime(toSeconds(TimeUtils.convertTimeZone(toMillis(item.getEndTime()), true)));
                                    qvItem.setTimestamp(toSeconds(TimeUtils.convertTimeZone(toMillis(item.getTimestamp()), true)));

                                    AntsLog.d(TAG, "qvInfoLocal start: " + formatter.format(toMillis(qvItem.getStartTime()))
                                            + " end: " + formatter.format(toMillis(qvItem.getEndTime()))
                                            + " timestamp: " + formatter.format(toMillis(tmpDay.timestamp)));
                                    // the day has video when the record starts or ends inside it
                                    if ((dayTime <= qvItem.getStartTime() && dayTime + 24 * 60 * 60 > qvItem.getStartTime())
                                            || (dayTime < qvItem.getEndTime() && dayTime + 24 * 60 * 60 >= qvItem.getEndTime())) {
                                        // A record that starts on one day and ends on the next
                                        // marks both days, since each day is tested separately.
                                        AntsLog.d(TAG, "has video: " + formatter.format(toMillis(dayTime)));
                                        tmpDay.hasVideo = true;
                                        videoTimeStamps.append(tmpDay.timestamp);
                                        videoTimeStamps.append(",");
                                        break;
                                    }
                                }
                            }
                        }

                        // Drops the trailing comma, so "a,b," becomes "a,b"; an empty buffer is
                        // left as is.
                        if (videoTimeStamps.length() > 0)
                            videoTimeStamps.deleteCharAt(videoTimeStamps.length() - 1);
                        cloudTimeStamps = videoTimeStamps.toString();
                    }
                    // On success the strip is refreshed even when no days were returned.
                    dateView.setVideoDays(cloudDays);
                    dateView.setPosition(dateIndex);
                } else {
                    // On failure the day flags stay as they were and a retryable error is shown.
                    updatePlayStatus(AV_STATUS.AV_STATUS_STOPPED);
                    showConnectError(true, R.string.phone_network_unreachable);
                }
            }
        });
    }

    /**
     * Passes the events to the bar; with at least one event the bar is enabled and, when asked,
     * moved to the start of the last event.
     */
    private void refreshSeekBarEvents(boolean isSeekToLastPos) {
        seekBar.setEvents(events);
        if(events.size() > 0) {
            seekBar.setEnabled(true);
            if(isSeekToLastPos) {
                seekBar.setProgress(events.get(events.size() - 1).startTime);
            }
        }
    }

    /**
     * A span of device time in milliseconds. 0 and 0 means nothing was found, which is why callers
     * check startTime > 0 and endTime > startTime before requesting.
     */
    private class PlaySlice {
        public PlaySlice() {
            startTime = 0;
            endTime = 0;
        }

        public long startTime;
        public long endTime;
    }

    private long toSeconds(long millis) {
        // Integer division truncates, so 1999 ms becomes 1 s.
        return millis / 1000;
    }

    private long toMillis(long seconds) {
        return seconds * 1000;
    }

    /**
     * Bounds of the slice at an index: an index at or past the last slice gives the last slice up
     * to the end of the day, and a negative index or no slices gives 0 and 0. Unlike getSliceAt it
     * does not change sliceIndex.
     */
    private PlaySlice getPlaySlice(int sliceIndex) {
        PlaySlice playSlice = new PlaySlice();
        AntsLog.d(TAG, "getPlaySlice index:" + sliceIndex);
        if (parser != null && sliceIndex >= 0) {
            CopyOnWriteArrayList<CloudVideoParser.Slice> slices = parser.getSlices();

            if (slices != null && slices.size() > 0) {

                if (sliceIndex >= slices.size() - 1) {
                    playSlice.startTime = slices.get(slices.size() - 1).startTime;
                    playSlice.endTime = toMillis(cloudDays.get(dateIndex).timestamp + 24 * 60 * 60);
                } else {
                    playSlice.startTime = slices.get(sliceIndex).startTime;
                    playSlice.endTime = slices.get(sliceIndex + 1).startTime;
                }
            }
        }
        return playSlice;
    }

    /**
     * Fills cloudDays with dayCount midnights in seconds, oldest first, using GMT+8 in the China
     * region and the device zone elsewhere. With dayCount 31, index 30 is today and index 0 is
     * thirty days earlier.
     */
    private void initCloudDays() {
        cloudDays.clear();

        Calendar mCalendar = Calendar.getInstance(AppConfig.isChinaRegion() ?
                TimeZone.getTimeZone("GMT+8") : TimeZone.getDefault());
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        // Milliseconds are not reset, but toSeconds drops them when the midnight is converted.
        mCalendar.set(Calendar.SECOND, 0);

        long today = toSeconds(mCalendar.getTimeInMillis());
        for (int i = 0; i < dayCount; i++) {
            CloudDay day = new CloudDay();
            day.timestamp = today - 24 * 60 * 60 * (dayCount - 1 - i);
            day.hasVideo = false;
            cloudDays.add(day);
        }

        // Must run after the loop, since parseParams searches cloudDays for the requested day.
        parseParams(getIntent());
    }

    /**
     * Starts or stops the one-second progress poll. Starting creates the timer and task only if
     * missing and schedules them once, guarded by progressTaskScheduled. Stopping cancels both and
     * drops them, since a cancelled Timer cannot be scheduled again, so the next start builds new
     * ones.
     */
    private void toggleProgressTimer(boolean start) {
        if (start) {
            if (progressTimer == null) {
                progressTimer = new Timer();
            }
            if (progressTask == null) {
                progressTask = new TimerTask() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Runs on the main thread; skipped while nothing is playing,
                                // during a drag, or before the first day has loaded.
                                if (parser != null && videoUrl != null
                                        && videoView.isPlaying() && !isDragging) {
                                    int curPlayTime = videoView.getCurrentPosition();
                                    int duration = videoView.getDuration();
                                    long mCurDeviceTime = parser.getPositionByPlayerTime(curPlayTime, playSpeed).deviceTime;

                                    // The slice end is clamped to the end of the last clip that
                                    // starts before it, so a gap at the slice end does not delay
                                    // loading the next slice.
                                    long mEndPlayDeviceTime = getPlayedEndTime();
                                    if (sliceEndTime > mEndPlayDeviceTime) {
                                        sliceEndTime = mEndPlayDeviceTime;
                                    }
                                    // At sped-up rates the slice end is taken from the slice that
                                    // held the last seek position, since the player clock no
                                    // longer maps one to one to device time.
                                    if (playSpeed != 1) {
                                        long lBeforeSeekDeviceTime = parser.getPositionByPlayerTime(playPosition, playSpeed).deviceTime;
                                        PlaySlice curPlaySlice = getCurrentEndSlice(lBeforeSeekDeviceTime);
                                        if (curPlaySlice.endTime != 0l) {
                                            sliceEndTime = curPlaySlice.endTime;
                                            AntsLog.d(TAG, "getPlayCurEndSlice mPlayingSliceEndDeviceTime:" + sliceEndTime
                                                    + " lDeviceTime=" + mCurDeviceTime);
                                        }
                                    }

                                    // In the last slice there is nothing further to load.
                                    boolean bIsSliceEnd = (sliceIndex >= parser.getSlices().size() - 1);

                                    // near the end of the current slice: load the next one
                                    if (!bIsSliceEnd
                                            && ((sliceEndTime - 5000 <= mCurDeviceTime && mCurDeviceTime < playEndTime - 5000)
                                            || (curPlayTime > duration))
                                            && parser.getSlices().size() > 1) {
                                        // Loads the next slice when playback is within 5 s of the
                                        // slice end but not within 5 s of the day's last clip, or
                                        // the player has passed its duration. With the slice
                                        // ending at 12:00:00, a device time of 11:59:56 triggers
                                        // the load.
                                        sliceIndex++;
                                        PlaySlice data = getPlaySlice(sliceIndex);
                                        playPosition = 0;

                                        // Set so the loads below do not show the buffering overlay
                                        // during the switch; it is cleared when rendering starts.
                                        isBuffering = true;

                                        if (data != null && data.startTime > 0 && data.endTime > data.startTime) {
                                            if (TextUtils.isEmpty(groupId)) {
                                                AntsLog.d(TAG, "toggleTimerTask getCloudVideoInfo");
                                                if (playSpeed == 1) {
                                                    loadCloudVideoInfo(playSpeed, toSeconds(data.startTime), toSeconds(data.endTime));
                                                } else {
                                                    loadCloudVideoInfo(playSpeed, toSeconds(data.startTime), toSeconds(playEndTime));
                                                }
                                            } else {
                                                loadGroupCloudStateInfo(toSeconds(data.startTime), toSeconds(data.endTime), 1);
                                            }

                                        }
                                    } else if (curPlayTime >= playPosition
                                            && mCurDeviceTime < playEndTime - 1000
                                            && mCurDeviceTime >= toMillis(cloudDays.get(dateIndex).timestamp)) {
                                        seekBar.setProgress(parser.getSeekBarPosition(curPlayTime, playSpeed).deviceTime);
                                    }

                                    // Playback counts as finished once device time reaches the end
                                    // of the last clip.
                                    if (videoView != null && mCurDeviceTime >= playEndTime
                                            && curPlayTime <= duration) {
                                        onPlayFinished();
                                    }
                                }
                            }
                        });
                    }
                };
            }
            if (!progressTaskScheduled && progressTimer != null && progressTask != null) {
                progressTaskScheduled = true;
                progressTimer.schedule(progressTask, 1000, 1000);
            }
        } else {
            progressTaskScheduled = false;
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            if (progressTask != null) {
                progressTask.cancel();
                progressTask = null;
            }
        }
    }

    /**
     * The mute state is applied again as soon as the player is prepared.
     */
    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            setMuteState(audioCheck.isChecked());
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        }
    };

    /**
     * Consumes every player error: after an earlier connection failure a retryable error is shown,
     * otherwise only a message while the view stays as it is.
     */
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            if (handler != null) {
                handler.removeCallbacks(timeoutTask);
            }
            updatePlayStatus(AV_STATUS.AV_STATUS_STOPPED);
            if (isConnectFailed) {
                showConnectError(true, R.string.phone_network_unreachable);
            } else {
                getHelper().showMessage(R.string.cloud_play_failure);
            }
            return true;
        }
    };

    /**
     * Drives the status from player events and always returns true.
     */
    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            switch (what) {
                // First frame: cancels the timeout, enables the controls, records the current
                // slice, and starts the progress timer outside live mode.
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    AntsLog.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START:");
                    handler.removeCallbacks(timeoutTask);
                    updatePlayStatus(AV_STATUS.AV_STATUS_PLAYING);
                    if (!isCloudLive) {
                        long mCurDeviceTime = parser.getPositionByPlayerTime(videoView.getCurrentPosition(), playSpeed).deviceTime;
                        getSliceAt(mCurDeviceTime);
                        toggleProgressTimer(true);
                    }
                    if (deviceInfo != null && deviceInfo.isSupportSpeedPlayback()
                            && (playSpeed == 8 || playSpeed == 16 || playSpeed == 32)) {
                        // At 8x, 16x and 32x the stream is 4x, so player option 2 is set to
                        // playSpeed / 4, giving 2, 4 or 8.
                        videoView.setOption(2, playSpeed/4);
                    }
                    // Cleared so later loads show the buffering overlay again.
                    isBuffering = false;
                    if (audioCheck.isChecked()) {
                        setMuteState(true);
                    } else {
                        setMuteState(false);
                    }
                    if (!TextUtils.isEmpty(groupId)) {
                        // Group devices save a frame for their thumbnail and start timing the live
                        // or playback session, ending the timing of the other mode.
                        saveSnapshot();
                        if (!isCloudLive) {
                            liveStartTime = 0;
                            if (backStartTime == 0) {
                                backStartTime = System.currentTimeMillis();
                            }
                        } else {
                            backStartTime = 0;
                            if (liveStartTime == 0) {
                                liveStartTime = System.currentTimeMillis();
                            }
                        }
                    }
                    break;
                // The timer is paused during buffering so the bar does not move while no frames
                // arrive.
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    AntsLog.d(TAG, "MEDIA_INFO_BUFFERING_START:");
                    toggleProgressTimer(false);
                    if (!isBuffering) {
                        updatePlayStatus(AV_STATUS.AV_STATUS_BUFFERING);
                    }
                    break;
                // Buffering over: the status returns to playing, the connection error flag is
                // cleared, and the slice index is recomputed from the resumed position.
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    int endTime = videoView.getCurrentPosition();
                    AntsLog.d(TAG, "MEDIA_INFO_BUFFERING_END:" + (videoView.getCurrentPosition() - playPosition) + " CurrentPosition=" + videoView.getCurrentPosition());
                    isConnectFailed = false;
                    updatePlayStatus(AV_STATUS.AV_STATUS_PLAYING);

                    if (!isCloudLive) {
                        AntsLog.d(TAG, "MEDIA_INFO_BUFFERING_END: getCurrentPosition=" + videoView.getCurrentPosition());
                        long mCurDeviceTime = parser.getPositionByPlayerTime(endTime, playSpeed).deviceTime;
                        getSliceAt(mCurDeviceTime);
                    }
                    toggleProgressTimer(true);

                    if (audioCheck.isChecked()) {
                        setMuteState(true);
                    } else {
                        setMuteState(false);
                    }

                    break;
                case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                    AntsLog.d(TAG, "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                    break;
                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    AntsLog.d(TAG, "MEDIA_INFO_BAD_INTERLEAVING:");
                    break;
                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    AntsLog.d(TAG, "MEDIA_INFO_NOT_SEEKABLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    AntsLog.d(TAG, "MEDIA_INFO_METADATA_UPDATE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    AntsLog.d(TAG, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    AntsLog.d(TAG, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    AntsLog.d(TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    AntsLog.d(TAG, "MEDIA_INFO_AUDIO_RENDERING_START:");
                    if (audioCheck.isChecked()) {
                        setMuteState(true);
                    } else {
                        setMuteState(false);
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    AntsLog.d(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                    break;
                default:
                    AntsLog.d(TAG, "show info:" + what);
                    break;
            }

            return true;
        }
    };

    /**
     * Playback that ends within 10 s of the reported duration counts as complete: live mode
     * reconnects and playback shows a finished message. Earlier endings are treated as a dropped
     * connection. With a duration of 600000 ms, ending at 595000 counts as complete.
     */
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            toggleProgressTimer(false);
            long mCurrentPosition = mp.getCurrentPosition();
            long mDuration = mp.getDuration();
            AntsLog.d(TAG, "onCompletion mCurrentPosition=" + mCurrentPosition + " mDuration=" + mDuration);
            if (mCurrentPosition + 10000 >= mDuration) {
                if (isCloudLive) {
                    resumePlayback();
                } else {
                    showConnectError(false, R.string.cloud_video_play_finish);
                }
            } else {
                showConnectError(true, R.string.phone_network_unreachable);
            }
        }
    };

    /**
     * Only logs the position reached; seeks need no follow-up here.
     */
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            int curPlayTime = videoView.getCurrentPosition();
            AntsLog.d(TAG, "onSeekComplete CurrentPosition=" + curPlayTime);
        }
    };

    /**
     * Fullscreen only: a tap slides the title bar up, the bar down, the side buttons right by
     * twice their width, and the control panel left, or brings all four back.
     */
    private View.OnClickListener videoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isFullscreen) {
                return;
            }
            if (!controlsHidden) {
                animateView(titleBarLayout, false, -titleBarLayout.getHeight());
                animateView(seekBar, false, seekBar.getHeight());
                animateView(buttonsLayoutL, true, buttonsLayoutL.getWidth() * 2);
                animateView(videoCtrlLayout, true, -videoCtrlLayout.getWidth());
            } else {
                animateView(titleBarLayout, false, 0);
                animateView(seekBar, false, 0);
                animateView(buttonsLayoutL, true, 0);
                animateView(videoCtrlLayout, true, 0);
            }
            controlsHidden = !controlsHidden;
        }
    };

    /**
     * Saves a scaled-down frame to the group snapshot path in the background and then posts a
     * RefreshEvent whatever the outcome, so listeners reload the thumbnail.
     */
    private final class SaveSnapshotTask extends AsyncTask<Void, Void, Boolean> {
        private String filePath;
        private String groupId;
        private String deviceUid;
        private Bitmap snapBitmap;

        public SaveSnapshotTask(String groupId, String deviceUid, Bitmap bitmap) {
            this.filePath = CloudOrderRepository.getGroupSnapshotPath(groupId, deviceUid);
            this.groupId = groupId;
            this.deviceUid = deviceUid;
            this.snapBitmap = bitmap;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = true;
            if (filePath != null) {
                File f = new File(filePath);
                try {

                    if (snapBitmap == null) {
                        return false;
                    }

                    // Each side is capped separately at 640 by 360; a 1920 by 1080 frame becomes
                    // 640 by 360, and a smaller frame keeps its size.
                    int samplingWidth = snapBitmap.getWidth() > 640 ? 640 : snapBitmap.getWidth();
                    int samplingHeight = snapBitmap.getHeight() > 360 ? 360 : snapBitmap.getHeight();
                    Bitmap toSaveSnapBitmap = BitmapUtil.scale(snapBitmap, samplingWidth, samplingHeight);
                    // The original bitmap is recycled once scaled, so it must not be used after
                    // this task is created.
                    snapBitmap.recycle();

                    AntsLog.d(TAG, "snapBitmap samplingWidth=" + samplingWidth + " samplingHeight=" + samplingHeight);
                    // black or empty frames are not saved
                    boolean isBlackImage = true;
                    for (int i = 0; i < samplingWidth; i++) {
                        // Every column is checked on rows spaced half the height minus one apart:
                        // for 360 rows, rows 0, 179 and 358.
                        for (int j = 0; j < samplingHeight; j = j + samplingHeight / 2 - 1) {
                            AntsLog.d(TAG, "snapBitmap.getPixel=" + Integer.toHexString(toSaveSnapBitmap.getPixel(i, j)).toUpperCase());
                            int pixel = toSaveSnapBitmap.getPixel(i, j);
                            // Any pixel that is neither opaque black nor fully transparent means
                            // the frame has content, and the search stops there.
                            if (pixel != Color.BLACK && pixel != Color.TRANSPARENT) {
                                isBlackImage = false;
                                break;
                            }
                        }
                        if (!isBlackImage) {
                            break;
                        }
                    }
                    // Black frames are skipped without an error, so the result stays true and the
                    // old snapshot file is kept.
                    if (!isBlackImage) {
                        FileOutputStream fos = new FileOutputStream(f);
                        toSaveSnapBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                        toSaveSnapBitmap.recycle();
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }
            } else {
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            RxBus.getInstance().post(new RefreshEvent());
        }
    }

    /**
     * Closes whichever snapshot popup is showing; called on pause, on entering a selection, and by
     * the popups' own 2-second timer.
     */
    private void dismissPopups() {
        if (snapPopup != null && snapPopup.isShowing()) {
            snapPopup.dismiss();
        }
        if (snapPopupLandscape != null && snapPopupLandscape.isShowing()) {
            snapPopupLandscape.dismiss();
        }
    }


    /**
     * Request 1001 is the pin check: success unlocks the password and loads thumbnails, anything
     * else closes the screen. Request 4011 is the image index screen, whose result carries a new
     * seek time.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {// check pin code
            if (resultCode == Activity.RESULT_OK) {
                if (deviceInfo != null) {
                    devicePassword = deviceInfo.password;
                    needPinCode = false;
                    loadImageList();
                }
            } else {
                finish();
            }
        } else if (requestCode == 4011 && resultCode == Activity.RESULT_OK) {
            // Cleared so the new start time decides where playback resumes.
            pendingSeekTime = 0;
            parseParams(data);
            // For another day the strip is moved, and needReload makes the resumePlayback that
            // follows in onResume skip its own day reload once.
            if (startDateIndex != dateIndex) {
                needReload = true;
                dateView.setPosition(startDateIndex);
            }
        }
    }

    /**
     * Deletes the selected range after checks: neither end within an hour of now, a span of at
     * most one hour, and some overlap with a recorded event. After confirmation it deletes, leaves
     * selection mode and rescans the days.
     */
    private void startDeleteSelected() {
        if(isWithinLastHour()) {
            getHelper().showMessage(R.string.delete_latest_1_hour_failed);
            return;
        }
        if (selectEndTime - selectStartTime > 60 * 60 * 1000) {
            getHelper().showToast(R.string.cloud_video_download_delete_time_error);
            return;
        }
        boolean hasVideo = false;
        for (Event event : events) {
            // A range overlaps an event when its start or its end lies inside the event, or the
            // event lies wholly inside it. An event from 10:00 to 10:10 overlaps a selection from
            // 10:05 to 10:20 through the start test.
            if (event.startTime <= selectStartTime && selectStartTime <= event.endTime ||
                    event.startTime <= selectEndTime && selectEndTime <= event.endTime ||
                    selectStartTime <= event.startTime && event.endTime <= selectEndTime) {
                hasVideo = true;
                break;
            }
        }
        if (!hasVideo) {
            getHelper().showToast(R.string.cloud_video_download_select_time_no_video_error);
            return;
        }

        getHelper().showConfirmDialog(R.string.cloud_video_download_delete_sure, new DialogClickListener() {
            @Override
            public void onDialogLeftBtnClick(DialogView dialog) {

            }

            @Override
            public void onDialogRightBtnClick(DialogView dialog) {
                showLoading();

                // The date strip, fullscreen button and speed text were disabled when selection
                // began and are enabled again here.
                dateView.setEnabled(true);
                fullscreenButton.setEnabled(true);
                speedText.setEnabled(true);
                CloudOrderRepository.deleteCloudVideo(deviceUid, toSeconds(selectStartTime), toSeconds(selectEndTime), new CloudOrderRepository.ResultCallback() {
                    @Override
                    public void onResult(boolean isSuccess, int errCode, Object o) {
                        dismissLoading();
                        if (isSuccess) {
                            exitDownloadSelect(false);
                            loadCloudDays(dateIndex);
                            getHelper().showToast(R.string.delete_success);
                        } else {
                            getHelper().showToast(R.string.delete_failed);
                        }
                    }
                });
            }
        });
    }

    /**
     * Uses the absolute difference, so an end up to an hour in the future also counts as within
     * the last hour.
     */
    private boolean isWithinLastHour() {
        Date present = new Date();
        return Math.abs(present.getTime() - selectStartTime) < 60 * 60 * 1000 ||
                Math.abs(present.getTime() - selectEndTime) < 60 * 60 * 1000;
    }

    /**
     * Queues a download of the selected range after checks: more than 70 MB free, a span of at
     * most 10 minutes, overlap with a recorded event, and, on mobile data, the user's consent.
     */
    private void startDownloadSelected() {
        final File file = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment
                .getExternalStorageDirectory() : Environment.getDataDirectory();
        StatFs statFs = new StatFs(file.getPath());
        long blockSize = statFs.getBlockSize();
        long setSize = 70 * 1024 * 1024;// with 70 MB or less free, can't download
        long availableBlocks = statFs.getAvailableBlocks();
        // Free space is block size times available blocks: 4096 by 20000 gives 81,920,000 bytes,
        // above the limit of 73,400,320.
        long availableSize = blockSize * availableBlocks;
        if (availableSize <= setSize) {
            getHelper().showToast(R.string.cloud_video_download_not_enough_free_space);
            return;
        }

        if (selectEndTime - selectStartTime > 10 * 60 * 1000) {
            getHelper().showToast(R.string.cloud_video_download_select_time_error);
            return;
        }
        boolean hasVideo = false;
        for (Event event : events) {
            if (event.startTime <= selectStartTime && selectStartTime <= event.endTime ||
                    event.startTime <= selectEndTime && selectEndTime <= event.endTime ||
                    selectStartTime <= event.startTime && event.endTime <= selectEndTime) {
                hasVideo = true;
                break;
            }
        }
        if (!hasVideo) {
            getHelper().showToast(R.string.cloud_video_download_select_time_no_video_error);
            return;
        }

        if (getHelper().isMobileNetwork()) {
            getHelper().showDialog(R.string.cloud_video_download_no_wifi, R.string.cancel, R.string.cloud_video_download_no_wifi_download, new DialogClickListener() {
                @Override
                public void onDialogLeftBtnClick(DialogView dialog) {
                }

                @Override
                public void onDialogRightBtnClick(DialogView dialog) {
                    startDownloadTask();
                }
            });
        } else {
            startDownloadTask();
        }
    }

    /**
     * Back leaves fullscreen first, then download or delete selection, and only then closes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (isFullscreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (isSelectingDownload) {
            exitDownloadSelect(false);
            dateView.setEnabled(true);
            fullscreenButton.setEnabled(true);
            speedText.setEnabled(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The portrait and landscape audio boxes mirror each other; checked means muted. setChecked on
     * a box already in that state does not notify, so the mirroring does not loop.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cbAudio2:
                setMuteState(isChecked);
                audioCheck.setChecked(isChecked);
                audioCheckL.setChecked(isChecked);

                if (!isChecked) {
                    StatisticHelper.onEvent(this, "CloudVideo", "Mute");
                }
                break;
            case R.id.cbAudioL:
                setMuteState(isChecked);
                audioCheck.setChecked(isChecked);
                audioCheckL.setChecked(isChecked);

                if (!isChecked) {
                    StatisticHelper.onEvent(this, "CloudVideo", "Mute");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        AntsLog.d(TAG, "onClick id=" + v.getId());
        switch (v.getId()) {
            // Opens the cloud service screen from the open-cloud prompt.
            case R.id.cloud_open:
                final Intent intent = new Intent(CloudVideoActivity.this, CloudMyActivity.class);
                intent.putExtra("uid", deviceUid);
                startActivity(intent);
                break;
            // While selecting, the back button only leaves selection mode.
            case R.id.btnQuitHalf:
                if (isSelectingDownload) {
                    exitDownloadSelect(false);
                    dateView.setEnabled(true);
                    fullscreenButton.setEnabled(true);
                    speedText.setEnabled(true);
                    return;
                }
                finish();
                break;
            case R.id.ibSnapshot2:
            case R.id.ibSnapshotL:
                takeSnapshotAndSave();
                StatisticHelper.onEvent(this, "CloudVideo", "Photo");
                break;
            case R.id.ibCloudSos2:
            case R.id.ibCloudSosL:
                toActivity(OneKeyAlarmActivity.class);
                break;
            case R.id.ibCloudFullscreen:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                StatisticHelper.onEvent(this, "CloudVideo", "FullScreen");
                break;
            case R.id.ibQuitFullscreen:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            // Cancelling returns the bar to the player position and resumes playback.
            case R.id.cancelSelectText:
                isDownloadMode = false;
                dateView.setEnabled(true);
                fullscreenButton.setEnabled(true);
                speedText.setEnabled(true);
                resumeSeekBar();
                exitDownloadSelect(false);
                break;
            // The same confirm button downloads or deletes, depending on which mode started the
            // selection.
            case R.id.sureSelectText:
                if (isDownloadMode) {
                    startDownloadSelected();
                } else {
                    startDeleteSelected();
                }
                break;
            // Delete selection: the date strip, fullscreen button and speed text are locked until
            // the selection ends.
            case R.id.ibCloudDelete2:
                dateView.setEnabled(false);
                fullscreenButton.setEnabled(false);
                speedText.setEnabled(false);
                isDownloadMode = false;
                enterDownloadSelect(false);
                break;
            case R.id.ibCloudRecord2:
                dateView.setEnabled(false);
                fullscreenButton.setEnabled(false);
                speedText.setEnabled(false);
                isDownloadMode = true;
                enterDownloadSelect(true);
                StatisticHelper.onEvent(this, "CloudVideo", "Download");
                break;
            case R.id.ibCloudRecordAnim2:
                startActivity(new Intent(this, CloudVideoDownloadActivity.class));
                break;
            // The popup is placed so its bottom edge meets the top of the speed text.
            case R.id.tvVideoSpeed:
                AntsLog.d(TAG, "tvVideoSpeed");
                int[] locations = new int[2];
                speedText.getLocationOnScreen(locations);

                AntsLog.d(TAG, "onClick getPaddingLeft=" + speedText.getPaddingLeft() +
                        " speedSelectView=" + speedSelectView.getMeasuredHeight() +
                        " locations{0}=" + locations[0] +
                        " locations[1]=" + locations[1] +
                        " measureListViewHeight=" + measureListViewHeight(speedList) +
                        " px2dip=" + DensityUtil.px2dip(measureListViewHeight(speedList)));
                speedPopup.showAtLocation(speedText, Gravity.START | Gravity.TOP,
                        locations[0], locations[1] - measureListViewHeight(speedList));
                break;
            // Passes this activity's own intent on, so its extras travel to the image screen; the
            // result comes back with request code 4011.
            case R.id.tvAiIndexText: {
                StatisticHelper.onYiEvent(this, YiEvent.CloudViewThumbnailClick);
                Intent imageIntent = getIntent();
                imageIntent.setClass(this, CloudImageIndexActivity.class);
                imageIntent.putExtra("uid", deviceUid);
                imageIntent.putExtra("cloudImageIndexVideoTimeStamp", cloudTimeStamps);
                startActivityForResult(imageIntent, 4011);
                break;
            }
            // Group devices only: closes the timing of the current mode, flips between live and
            // playback, and restarts through resumePlayback in the new mode.
            case R.id.tvVideoCtrl:
                if (!TextUtils.isEmpty(groupId)) {
                    reportPlayTime();
                    isCloudLive = !isCloudLive;
                    videoView.stopPlayback();

                    if (isCloudLive) {
                        toggleProgressTimer(false);
                        setDateViewVisible(true);
                        recordLayout.setVisibility(View.GONE);
                        recordAnimLayout.setVisibility(View.GONE);
                        videoCtrlText.setText(R.string.user_own_groups_cloud_playback);
                        resumePlayback();
                    } else {
                        setDateViewVisible(false);
                        // A running download keeps its animation instead of the record button.
                        if (CloudDownloadManager.getInstance().isDownloading()) {
                            showDownloadAnim();
                        } else {
                            recordAnimLayout.setVisibility(View.GONE);
                            recordLayout.setVisibility(View.VISIBLE);
                        }
                        videoCtrlText.setText(R.string.user_own_groups_cloud_live);
                        toggleProgressTimer(true);
                        resumePlayback();
                    }
                }
                break;
            // The retry message restarts from the beginning of the slice.
            case R.id.tvConnectError:
                playPosition = 0;
                resumePlayback();
                break;
        }
    }

    /**
     * A day change is ignored while the strip is disabled or in live mode. A day with video stops
     * the player and loads that day and its thumbnails; an empty day clears events, URL and
     * thumbnails and shows the no-video message.
     */
    private void initDateView() {
        dateView.setPositionChangeListener(new ScrollDateView.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(int position) {
                if (dateView == null || !dateView.isEnabled() || isCloudLive) {
                    return;
                }

                AntsLog.d(TAG, "mCurrentDatePosition:" + position);
                dateIndex = position;

                // A manual day choice forgets the requested day.
                if (startDateIndex >= 0) {
                    startDateIndex = -1;
                }
                toggleProgressTimer(false);
                if ((cloudDays.get(position)).hasVideo) {
                    videoView.stopPlayback();
                    videoView.setVisibility(View.INVISIBLE);
                    connectRetryLayout.setVisibility(View.INVISIBLE);
                    playPosition = 0;


                    // The group path is chosen whenever groupId is set, since those devices use
                    // the group service.
                    if (TextUtils.isEmpty(groupId)) {
                        loadCloudVideoInfo(playSpeed, cloudDays.get(position).timestamp,
                                cloudDays.get(position).timestamp + 24 * 60 * 60);
                    }else{
                        loadGroupCloudStateInfo(cloudDays.get(position).timestamp,
                                cloudDays.get(position).timestamp + 24 * 60 * 60, 1);
                    }
                    loadImageList();
                } else {
                    events.clear();
                    seekBar.setEvents(events);
                    videoView.stopPlayback();
                    videoView.setVisibility(View.INVISIBLE);
                    videoUrl = null;
                    if (imageList != null) {
                        imageList.clear();
                        imageAdapter.notifyDataSetChanged();
                    }
                    showConnectError(false, R.string.cloud_no_video_upload);
                }
            }
        });

        // Gives the strip the day list built in initCloudDays before any day has been flagged.
        dateView.setVideoDays(cloudDays);

    }

    /**
     * Moves only the bar, aligned into a segment; the player is positioned separately.
     */
    private void seekToProgress(long time) {
        long seekDeviceTime = alignToSegment(time);
        if (seekBar != null) {
            seekBar.setProgress(seekDeviceTime);
        }
    }

    /**
     * Pauses playback and opens a selection window centered on the bar, starting 10 minutes wide
     * less one second, with handles placed margin pixels either side of the screen center.
     */
    private void enterDownloadSelect(boolean isDownload) {
        isSelectingDownload = true;

        videoView.pause();
        toggleProgressTimer(false);

        dismissPopups();

        long seekTime = seekBar.getProgress();
        int margin = seekBar.getLengthOfDuration(300);
        // Starting one second after the five-minute mark keeps the span under the 10-minute
        // download limit: at 12:00:00 the range runs from 11:55:01 to 12:05:00.
        selectStartTime = seekTime - 5 * 60 * 1000 + 1000;
        selectEndTime = seekTime + 5 * 60 * 1000;
        selectLeftX = DensityUtil.screenWidth / 2 - margin;
        selectRightX = DensityUtil.screenWidth / 2 + margin;

        dragSelectView.setLineColor(isDownload);
        dragSelectView.showSelection(margin, selectStartTime, selectEndTime);

        cloudImageLayout.setVisibility(View.GONE);
        dragSelectView.setVisibility(View.VISIBLE);

        findView(R.id.llDownloadSelect).setVisibility(View.VISIBLE);
        if (isDownload) {
            downloadPromptText1.setText(R.string.cloud_video_download_prompt1);
            downloadPromptText2.setText(R.string.cloud_video_download_prompt2);
        } else {
            downloadPromptText1.setText(R.string.cloud_video_download_delete_prompt1);
            downloadPromptText2.setText(R.string.cloud_video_download_delete_prompt2);
        }
    }

    /**
     * Clamps a device time into recorded segments: before the first it returns the first start,
     * after the last it returns the last end, and in a gap it moves forward to the next start.
     * With segments 10:00 to 10:05 and 10:20 to 10:30, 10:10 becomes 10:20 and 10:03 is unchanged.
     */
    private long alignToSegment(long deviceTime) {
        if (parser != null) {
            List<CloudVideoParser.Segment> segments = parser.getSegments();
            if (segments != null && segments.size() > 0) {
                if (deviceTime <= segments.get(0).start) {
                    return segments.get(0).start;
                }

                if (deviceTime >= segments.get(segments.size() - 1).end) {
                    return segments.get(segments.size() - 1).end;
                }

                for (int i = 0; i < segments.size() - 1; i++) {
                    if (deviceTime > segments.get(i).end && deviceTime <= segments.get(i + 1).start) {
                        return segments.get(i + 1).start;
                    }
                }
            }
        }
        return deviceTime;
    }

    /**
     * Binds views and listeners; groupId and deviceInfo must already be set, since they decide the
     * group layout and whether a speed control exists.
     */
    private void initViews() {
        noNetworkView = View.inflate(this, R.layout.network, null);
        Intent intent = getIntent();
        String devNickName = intent.getStringExtra("chooseDeviceNickname");
        ((TextView) findView(R.id.tvTitleHalf)).setText(devNickName);


        aiIndexText = findView(R.id.tvAiIndexText);
        aiIndexText.setOnClickListener(this);

        hudView = (TableLayout) findView(R.id.hud_view);
        cloudImageLayout = findView(R.id.cloudImageLayout);
        buttonsLayoutL = findView(R.id.llButtonsL);
        titleBarLayout = findView(R.id.rlTitleBarL);
        videoView = findView(R.id.video_view);
        videoCtrlLayout = findView(R.id.rlVideoCtrlState);
        connectRetryLayout = findView(R.id.llConnectRetry);
        connectErrorText = findView(R.id.tvConnectError);
        cloudOpenText = findViewById(R.id.cloud_open);
        fullscreenButton = findView(R.id.ibCloudFullscreen);
        speedText = findView(R.id.tvVideoSpeed);
        dragSelectView = findView(R.id.dragSelectAreaView);
        videoContainer = findView(R.id.videoRelative);
        verticalTitleBar = findView(R.id.verticalTitleBar);
        downloadPromptText1 = findView(R.id.downloadSelectTimePrompt);
        downloadPromptText2 = findView(R.id.downloadSelectTimePrompt2);

        dateView = findView(R.id.recDateView);
        seekBarLayout = findView(R.id.seekBarRL);
        cloudImageList = findView(R.id.cloudImageListView);
        videoCtrlText = findView(R.id.tvVideoCtrl);

        audioCheck = findView(R.id.cbAudio2);
        snapshotButton = findView(R.id.ibSnapshot2);
        recordLayout = findView(R.id.llCloudRecord2);
        recordButton = findView(R.id.ibCloudRecord2);
        recordAnimLayout = findView(R.id.llCloudRecordAnim2);
        recordAnimView = findView(R.id.ibCloudRecordAnim2);
        deleteLayout = findView(R.id.llCloudDelete2);
        deleteButton = findView(R.id.ibCloudDelete2);

        snapshotButton2 = findView(R.id.ibCloudSos2);
        // The adapter keeps this list, so later loads refill it rather than replacing it.
        imageList = new ArrayList<>();
        imageAdapter = new CloudImageAdapter(this, imageList);
        cloudImageList.setAdapter(imageAdapter);

        audioCheckL = findView(R.id.cbAudioL);
        snapshotButtonL = findView(R.id.ibSnapshotL);
        snapshotButtonL2 = findView(R.id.ibCloudSosL);

        cloudImageLayout.setVisibility(View.VISIBLE);
        speedText.setOnClickListener(this);
        videoCtrlText.setOnClickListener(this);
        connectErrorText.setOnClickListener(this);
        cloudOpenText.setOnClickListener(this);
        snapshotButton.setOnClickListener(this);
        audioCheck.setOnCheckedChangeListener(this);
        audioCheckL.setOnCheckedChangeListener(this);
        snapshotButtonL.setOnClickListener(this);
        snapshotButtonL2.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        snapshotButton2.setOnClickListener(this);
        recordAnimView.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        cloudImageList.setOnItemClickListener(this);
        dragSelectView.setOnDragSelectListener(this);
        findView(R.id.cancelSelectText).setOnClickListener(this);
        findView(R.id.sureSelectText).setOnClickListener(this);
        findView(R.id.btnQuitHalf).setOnClickListener(this);
        findView(R.id.ibQuitFullscreen).setOnClickListener(this);

        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnBufferingUpdateListener(bufferingListener);
        videoView.setOnInfoListener(infoListener);
        videoView.setOnErrorListener(errorListener);
        videoView.setOnClickListener(videoClickListener);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnSeekCompleteListener(seekCompleteListener);
        // Group devices open in live mode and have no delete or record buttons.
        if (!TextUtils.isEmpty(groupId)) {
            isCloudLive = true;
            setDateViewVisible(true);
            videoCtrlText.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
            recordLayout.setVisibility(View.GONE);
        } else {
            videoCtrlText.setVisibility(View.GONE);
        }

        loadingOverlay = new LoadingOverlay(this, videoContainer);
        loadingOverlay.setText(getString(R.string.camera_buffing));
        needTransparent = false;
        // Starts muted with both audio boxes checked, matching the meaning of checked as muted.
        videoView.setMute(true);
        audioCheck.setChecked(true);
        audioCheckL.setChecked(true);

        if (deviceInfo != null && deviceInfo.isSupportSpeedPlayback()) {
            speedText.setVisibility(View.VISIBLE);
            speedAdapter = new SpeedAdapter(this);
            speedNames = getResources().getStringArray(R.array.video_speed_type);
            speedSelectView = LayoutInflater.from(this)
                    .inflate(R.layout.video_speed_select_popupwindow, null);
            speedText.measure(0, 0);
            // The popup is as wide as the speed text, measured unconstrained first since the
            // layout has not run yet.
            speedPopup = createPopup(speedSelectView, speedText.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            speedList = (ListView) speedSelectView.findViewById(R.id.speedList);
            View viewById = speedSelectView.findViewById(R.id.llVideoSpeed);
            viewById.setBackgroundResource(R.drawable.ic_video_speed_bg);

            speedList.setAdapter(speedAdapter);
            speedList.setOnItemClickListener(this);
            // The last speed entry starts highlighted.
            speedIndex = speedNames.length - 1;
            speedPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // When the text still shows the generic speed label after the popup closes, it
                    // is replaced by the selected speed name.
                    if (speedText.getText().toString().trim().equals(getString(R.string.cloud_video_speed)))
                        speedText.setText(speedNames[speedIndex]);
                }
            });

            speedText.setText((playSpeed == 1) ? getString(R.string.cloud_video_speed) : getString(R.string.cloud_video_speed_1x));
            videoView.setOption(2, playSpeed);
        } else {
            speedText.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves selection mode; from onPause the player stays paused and the timer stays off,
     * otherwise both resume.
     */
    private void exitDownloadSelect(boolean isPauseMode) {
        isSelectingDownload = false;

        if (!isPauseMode) {
            toggleProgressTimer(true);
            if (videoView != null) {
                videoView.start();
            }
        }


        cloudImageLayout.setVisibility(View.VISIBLE);
        seekTipLayout.setVisibility(View.INVISIBLE);
        dragSelectView.setVisibility(View.GONE);
        connectRetryLayout.setVisibility(View.INVISIBLE);
        findView(R.id.llDownloadSelect).setVisibility(View.GONE);
    }

    /**
     * Binds the seek tip that shows the time and direction while the bar is dragged; it starts
     * hidden.
     */
    private void initSeekTip() {
        seekTipLayout = findView(R.id.llseekTip);
        seekLeftArrow = findView(R.id.ivSeekLeft);
        seekRightArrow = findView(R.id.ivSeekRight);
        seekTipText = findView(R.id.tvSeek);
        seekTipLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * -1 means no earlier position yet, so the first change only records its time without showing
     * the tip.
     */
    private long lastSeekTime = -1;

    /**
     * Bar callbacks: the final position triggers a seek, intermediate positions update the tip and
     * any selection, and a drag start stops playback updates.
     */
    private CameraHistorySeekBar.OnProgressChangeListener seekListener = new CameraHistorySeekBar.OnProgressChangeListener() {
        @Override
        public void onIdle() {
        }

        @Override
        public void onProgressChanged(long timeInMillisecond) {
            AntsLog.d(TAG, "onProgressChanged time=" + timeInMillisecond);
            if (!isSelectingDownload) {
                seekFromImage(timeInMillisecond);
            }
        }

        @Override
        public void onProgressChanging(long timeInMillisecond, boolean isChanged) {
            seekTime = timeInMillisecond;

            if (isChanged && !isSelectingDownload) {
                String now = TimeUtils.formatTime(timeInMillisecond);
                if (lastSeekTime != -1) {
                    seekTipLayout.setVisibility(View.VISIBLE);
                    seekTipText.setText(now);
                    // The pressed arrow shows the drag direction; an unchanged time keeps the
                    // previous arrows.
                    if (timeInMillisecond - lastSeekTime < 0) {
                        seekLeftArrow.setImageResource(R.drawable.ic_hf_zuo_nor);
                        seekRightArrow.setImageResource(R.drawable.ic_hf_you_pre);
                    } else if (timeInMillisecond - lastSeekTime > 0) {
                        seekLeftArrow.setImageResource(R.drawable.ic_hf_zuo_pre);
                        seekRightArrow.setImageResource(R.drawable.ic_hf_you_nor);
                    }
                }
                lastSeekTime = timeInMillisecond;
            }
            // Called on every move, so a selection keeps following the times under its fixed
            // handles.
            updateSeekSelection();
        }

        @Override
        public void onDragStateChanged(boolean isStart) {
            if (!isSelectingDownload) {
                isDragging = isStart;
                playPosition = 0;
                if (isDragging) {
                    toggleProgressTimer(false);
                    updatePlayStatus(AV_STATUS.AV_STATUS_STOPPED);
                    connectErrorText.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * Debounced seek shared by the bar and the thumbnails: only the last call within 1 s runs.
     * startPlayTime is cleared so responses resume at the new target stored in lastSeekDeviceTime.
     */
    private void seekFromImage(long seekTime) {
        this.setControlsEnabled(false);
        this.seekTipLayout.setVisibility(View.INVISIBLE);
        this.updatePlayStatus(AV_STATUS.AV_STATUS_BUFFERING);
        this.handler.removeCallbacks(this.seekRunnable);
        this.handler.postDelayed(this.seekRunnable.setTargetTime(seekTime), 1000L);
        this.playPosition = 0;
        this.startPlayTime = 0L;
    }

    /**
     * A zoom changes which times lie under the fixed handles, so the range is read again after 600
     * ms.
     */
    private CameraHistorySeekBar.ScaleStatsListener scaleListener = new CameraHistorySeekBar.ScaleStatsListener() {
        @Override
        public void onScaleChanged(int scale) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSeekSelection();
                }
            }, 600);
        }
    };

    /**
     * Only mobile data is detected here, as state 1.
     */
    private void checkNetwork() {
        if (getHelper().isMobileNetwork()) {
            noNetworkState = 1;
            showNetworkTip(1);
        }
    }

    /**
     * Detaches the tip from whatever parent holds it so showNetworkTip can add it again with
     * margins for the new orientation.
     */
    private void removeNoNetworkView() {
        if (noNetworkView.getParent() != null) {
            ((ViewGroup) noNetworkView.getParent()).removeView(noNetworkView);
        }
    }

    /**
     * Restores the portrait layout: the video area is 283 dp tall and the bar sits below the date
     * strip.
     */
    private void switchToPortrait() {
        isFullscreen = false;

        cloudImageLayout.setVisibility(View.VISIBLE);
        buttonsLayoutL.setVisibility(View.GONE);
        dateView.setVisibility(View.VISIBLE);
        verticalTitleBar.setVisibility(View.VISIBLE);
        fullscreenButton.setVisibility(View.VISIBLE);
        titleBarLayout.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = DensityUtil.dip2px(283);
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        videoContainer.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, R.id.recDateView);
        seekBarLayout.setLayoutParams(lp);

        seekBar.setTranslationY(0);
        seekBar.setMode(0);

        RelativeLayout.LayoutParams controlLayoutParams = (RelativeLayout.LayoutParams) videoCtrlLayout.getLayoutParams();
        controlLayoutParams.setMargins(0, 0, DensityUtil.dip2px(12), DensityUtil.dip2px(12));
        videoCtrlLayout.setLayoutParams(controlLayoutParams);

        videoCtrlLayout.setTranslationX(0);
    }

    /**
     * Fills the screen with the video, 9/16 of screenHeight tall but no more than screenWidth,
     * centered vertically. With 1080 and 1920, 1920 * 9 / 16 = 1080, so the video is 1080 tall
     * with no top margin. The hidden controls are also brought back.
     */
    private void switchToLandscape() {
        isFullscreen = true;

        cloudImageLayout.setVisibility(View.GONE);
        buttonsLayoutL.setVisibility(View.VISIBLE);
        dateView.setVisibility(View.GONE);
        verticalTitleBar.setVisibility(View.GONE);
        fullscreenButton.setVisibility(View.GONE);
        titleBarLayout.setVisibility(View.VISIBLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RelativeLayout.LayoutParams paramsOut = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        videoContainer.setLayoutParams(paramsOut);
        int videoHeight = DensityUtil.screenHeight * 9 / 16;
        if (videoHeight > DensityUtil.screenWidth) {
            videoHeight = DensityUtil.screenWidth;
        }
        int marginTop = (DensityUtil.screenWidth - videoHeight) / 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
        params.topMargin = marginTop;
        videoView.setLayoutParams(params);

        seekBar.setMode(1);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(65));
        lp.addRule(RelativeLayout.ABOVE, R.id.videoRelative);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        seekBarLayout.setLayoutParams(lp);

        RelativeLayout.LayoutParams controlLayoutParams = (RelativeLayout.LayoutParams) videoCtrlLayout.getLayoutParams();
        controlLayoutParams.setMargins(0, 0, DensityUtil.dip2px(34), DensityUtil.dip2px(90));
        videoCtrlLayout.setLayoutParams(controlLayoutParams);

        titleBarLayout.setTranslationY(0);
        seekBar.setTranslationY(0);
        buttonsLayoutL.setTranslationX(0);
        videoCtrlLayout.setTranslationX(0);

        controlsHidden = false;
    }

    /**
     * Shows the download animation in place of the record button while a download runs, except in
     * live mode.
     */
    private void showDownloadAnim() {
        if (!CloudDownloadManager.getInstance().isDownloading() || isCloudLive) {
            return;
        }
        recordLayout.setVisibility(View.GONE);
        recordAnimLayout.setVisibility(View.VISIBLE);
        recordAnimView.setImageResource(R.drawable.ic_cloud_download_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) recordAnimView.getDrawable();
        animationDrawable.start();
    }

    /**
     * False until a day scan has flagged a day, which is how resumePlayback knows to scan first.
     */
    private boolean hasAnyVideo() {
        boolean hasVideo = false;
        for (CloudDay day : cloudDays) {
            if (day.hasVideo) {
                hasVideo = true;
                break;
            }
        }
        return hasVideo;
    }

    /**
     * Single entry point for starting or restarting playback: live mode loads the live URL;
     * otherwise the days are scanned first if none is flagged, then the current day is loaded if
     * it has video.
     */
    private void resumePlayback() {
        updatePlayStatus(AV_STATUS.AV_STATUS_BUFFERING);
        connectRetryLayout.setVisibility(View.INVISIBLE);
        if (isCloudLive) {
            loadLiveState();
        } else {
            if (!hasAnyVideo()) {
                // The requested day if any, otherwise today.
                int index = startDateIndex > -1 ? startDateIndex : cloudDays.size() - 1;
                if (TextUtils.isEmpty(groupId)) {
                    loadCloudDays(index);
                } else {
                    loadGroupCloudState(index, 1);
                }
            } else {
                if ((cloudDays.get(dateIndex)).hasVideo) {
                    if (!needReload) {
                        if (TextUtils.isEmpty(groupId)) {
                            loadCloudVideoInfo(playSpeed, cloudDays.get(dateIndex).timestamp , cloudDays.get(dateIndex).timestamp + 24 * 60 * 60);
                        }else{
                            loadGroupCloudStateInfo(cloudDays.get(dateIndex).timestamp , cloudDays.get(dateIndex).timestamp + 24 * 60 * 60, 1);
                        }
                    }
                } else {
                    showConnectError(false, R.string.cloud_no_video_upload);
                }
                // The one-time skip set by onActivityResult is cleared on every pass through this
                // branch.
                needReload = false;
            }
        }
    }

    /**
     * Reloads the thumbnails for the current day, clearing the list on failure.
     */
    private void loadImageList() {
        String model = getIntent().getStringExtra("model");

        long startTime = cloudDays.get(dateIndex).timestamp;
        long endTime = startTime + 24 * 3600;

        CloudImageRepository.getInstance().loadImages(deviceUid, model, devicePassword, startTime, endTime, -1, -1, dayCount, false, new ResultCallback<List<CloudImageInfo>>() {
            @Override
            public void onFailure() {
                imageList.clear();
                imageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(List<CloudImageInfo> imageInfos) {
                imageList.clear();
                imageList.addAll(imageInfos);
                imageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * End of the last clip starting before sliceEndTime, or 0 if none does. With clips starting at
     * 10:00 and 11:00, each lasting 10 minutes, and sliceEndTime 11:30, the result is 11:10.
     */
    private long getPlayedEndTime() {
        long endTime = 0;
        for (CloudVideoParser.Clip slice : parser.getClips()) {
            if (slice.start >= sliceEndTime) {
                break;
            }
            endTime = slice.start + slice.duration;
        }
        return endTime;
    }

    /**
     * Saves a frame to the album; the path is sent to the handler as message 1000 so the popup is
     * shown on the main thread, and only while in the foreground.
     */
    private void takeSnapshotAndSave() {
        Bitmap bitmap = videoView.getSnapshot();
        ImageSaver.save(bitmap, false, this, new ImageSaver.SaveCallback() {
            @Override
            public void onSaved(String filePath) {
                AlbumConfig.getInstance().clear();
                AlbumConfig.getInstance().addFile(getApplicationContext(), filePath);
                if (isForegroundRunning) {
                    handler.sendMessage(handler.obtainMessage(1000, filePath));
                }
            }
        });
    }

    /**
     * Records the selected range in the local database, hands it to the download manager with the
     * current speed, closes the selection without resuming playback, and opens the download list.
     */
    private void startDownloadTask() {
        dateView.setEnabled(true);
        fullscreenButton.setEnabled(true);
        speedText.setEnabled(true);
        long useTime = selectEndTime - selectStartTime;
        if (useTime > 0) {
            StatisticHelper.onValueEvent(CloudVideoActivity.this, "DownloadVideoTime", "Success", useTime);
        }

        isSelectingDownload = false;

        User user = UserManager.getInstance().getUser();
        CloudRecordInfo recordInfo;
        if (TextUtils.isEmpty(groupId)) {
            recordInfo = new CloudRecordInfo(playSpeed, user.getUserAccountWithArea(), deviceUid, 1, selectStartTime, selectEndTime, System.currentTimeMillis());
        } else {
            recordInfo = new CloudRecordInfo(playSpeed, 1, groupId, user.getUserAccountWithArea(), deviceUid, 1, selectStartTime, selectEndTime, System.currentTimeMillis());
        }

        CloudRecordDatabase.getInstance().insert(recordInfo);
        CloudDownloadManager.getInstance().addTask(recordInfo);

        cloudImageLayout.setVisibility(View.VISIBLE);
        seekTipLayout.setVisibility(View.INVISIBLE);
        dragSelectView.setVisibility(View.GONE);
        findView(R.id.llDownloadSelect).setVisibility(View.GONE);

        startActivity(new Intent(this, CloudVideoDownloadActivity.class));
    }

    /**
     * Selection mode only: reads the times now under the two handle positions and redraws the
     * selection.
     */
    private void updateSeekSelection() {
        if (!isSelectingDownload) {
            return;
        }
        Pair<Long, Long> pair = seekBar.getTimeRange(selectLeftX, selectRightX);
        selectStartTime = pair.first;
        selectEndTime = pair.second;
        dragSelectView.updateSelection(selectStartTime, selectEndTime);
    }

    /**
     * Reached from download callbacks: restores the record button, hidden in group live mode, and
     * stops the download animation.
     */
    private void updatePlayBack() {
        if (TextUtils.isEmpty(groupId) || !isCloudLive) {
            recordLayout.setVisibility(View.VISIBLE);
        } else {
            recordLayout.setVisibility(View.GONE);
        }
        recordAnimLayout.setVisibility(View.GONE);
    }

    /**
     * Stops at the end of the recording and shows a finished message without retry.
     */
    private void onPlayFinished() {
        toggleProgressTimer(false);
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.setVisibility(View.GONE);
            showConnectError(false, R.string.cloud_video_play_finish);
        }
    }

    /**
     * Moves the bar back to the last player position when leaving selection; a position of 0
     * leaves it where it is.
     */
    private void resumeSeekBar() {
        if (seekBar != null && parser != null && playPosition > 0) {
            seekBar.setProgress(parser.getPositionByPlayerTime(playPosition, playSpeed).deviceTime);
        }
    }

    /**
     * Rotation is handled here without recreating the activity: loading and the network tip are
     * reset, the layout switched, and the date strip repositioned.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dismissLoading();

        removeNoNetworkView();
        // Adding the tip again picks up the margins of the new orientation.
        showNetworkTip(noNetworkState);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switchToLandscape();
        } else {
            switchToPortrait();
        }
        if (!TextUtils.isEmpty(groupId)) {
            // Group devices keep the date strip hidden in live mode in both orientations.
            setDateViewVisible(isCloudLive);
        }
        dateView.setDateViewPosition(dateView.getCurrentPosition());
    }

    /**
     * Resolves the device and day count, then builds the screen; initViews must run before
     * initCloudDays, which needs dayCount, and both before initDateView and initSeekBar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_video);
        // Stays false until onResume, so video-info results arriving earlier are dropped.
        isForegroundRunning = false;
        if (!PermissionUtil.hasPermissions(this, storagePermissions)) {
            getHelper().showMessage(R.string.permission_set_storage);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        groupId = getIntent().getStringExtra("USER_GROUP_GROUPID");
        if (TextUtils.isEmpty(groupId)) {
            deviceUid = getIntent().getStringExtra("uid");
            deviceInfo = DeviceManager.getInstance().getDevice(deviceUid);
            if (deviceInfo != null) {
                // One extra day for today: with 30 storage days, 31 days are shown. A missing
                // device or one with no storage days falls back to 31.
                dayCount = deviceInfo.cloudStorageDays + 1;
            }
            if (dayCount <= 1) {
                dayCount = 31;
            }
            checkPinCode(deviceUid);
        } else {
            deviceUid = getIntent().getStringExtra("USER_GROUP_DEV_UID");
            deviceInfo = DeviceManager.getInstance().getDevice(deviceUid);
            // Group devices always show 91 days.
            dayCount = 91;
        }

        CloudRecordManager.getInstance().init(deviceUid, dayCount);

        initViews();
        initCloudDays();
        initSeekBar();
        initDateView();
        initSeekTip();
        setControlsEnabled(false);
        checkNetwork();
        connectionListener = new CloudDownloadListener();
        CloudDownloadManager.getInstance().addListener(connectionListener);

        pendingSeekTime = 0;
    }

    /**
     * Stops timing, listeners, pending messages and the timer; the player is released on its own
     * thread rather than the main thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        reportPlayTime();
        CloudDownloadManager.getInstance().removeListener(connectionListener);
        // null removes every pending message and runnable, including the timeout, the debounced
        // seek and popup timers.
        handler.removeCallbacksAndMessages(null);
        if (videoView != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    videoView.stopPlayback();
                    videoView.clearSurface();
                    videoView.release(true);
                }
            }).start();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    /**
     * Handles both the thumbnail list, which seeks to the image's time, and the speed list.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if (arg0 == cloudImageList) {
            connectErrorText.setVisibility(View.INVISIBLE);
            seekFromImage(imageList.get(arg2).time);
            return;
        }
        if (arg0 != speedList) {
            return;
        }

        speedPopup.dismiss();
        if (speedIndex == arg2) {
            return;
        }

        speedIndex = arg2;
        int lastVideoSpeed = playSpeed;

        speedText.setText(speedNames[arg2]);

        // Fixed-speed models switch between 1x and 16x without reloading the day.
        if (deviceInfo != null && deviceInfo.isFixedSpeedModel()) {
            if (speedNames[speedIndex].equals(getString(R.string.cloud_video_speed_1x))) {
                playSpeed = 1;
            } else {
                playSpeed = 16;
            }
        } else if (deviceInfo != null && deviceInfo.isSupportSpeedPlayback()) {
            // Back to 1x: the full day is requested again from midnight, then the slice holding
            // the bar time is played.
            if (speedNames[speedIndex].equals(getString(R.string.cloud_video_speed_1x))) {
                playSpeed = 1;
                videoView.stopPlayback();
                updateTimeBarForSpeed(playSpeed, true, toSeconds(seekTime),
                        cloudDays.get(dateIndex).timestamp + 24 * 60 * 60);
            } else if (speedNames[speedIndex].equals(getString(R.string.cloud_video_speed_4x))) {
                playSpeed = 4;
            } else if (speedNames[speedIndex].equals(getString(R.string.cloud_video_speed_8x))) {
                playSpeed = 8;
            } else if (speedNames[speedIndex].equals(getString(R.string.cloud_video_speed_16x))) {
                playSpeed = 16;
            } else if (speedNames[speedIndex].equals(getString(R.string.cloud_video_speed_32x))){
                playSpeed = 32;
            }

            AntsLog.d(TAG, "lastVideoSpeed=" + lastVideoSpeed + " videoSpeed=" + playSpeed);
            // From 1x to a faster speed the 4x stream must be loaded, so the day is requested
            // again, with the player rate set first.
            if (lastVideoSpeed == 1 && playSpeed != 1) {
                videoView.stopPlayback();

                videoView.setOption(2, playSpeed/4);
                updateTimeBarForSpeed(playSpeed, true, toSeconds(seekTime),
                        cloudDays.get(dateIndex).timestamp + 24 * 60 * 60);
            }

            // Between two fast speeds the same 4x URL is reused; only the player rate changes and
            // playback restarts at the bar time.
            if (lastVideoSpeed != 1 && playSpeed != 1) {
                videoView.stopPlayback();
                videoView.setOption(2, playSpeed/4);
                long seekDeviceTime = alignToSegment(seekTime);
                startPlayback(parser.getPositionByDeviceTime(seekDeviceTime, playSpeed).playerTime);
            }
        }
    }

    /**
     * Remembers where playback was as a device time in pendingSeekTime, unless a requested time is
     * already waiting or live mode is on, so resumePlayback continues from there.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isForegroundRunning = false;
        if (isSelectingDownload) {
            exitDownloadSelect(true);
        }
        if (videoView != null) {
            if (startPlayTime <= 0 && pendingSeekTime <= 0 && !isCloudLive) {
                playPosition = videoView.getCurrentPosition();

                if (playPosition > 0) {
                    pendingSeekTime = parser.getPositionByPlayerTime(playPosition, playSpeed).deviceTime;
                }
            }
            videoView.pause();
        }

        toggleProgressTimer(false);
        dismissPopups();
    }

    /**
     * Re-enables what a selection may have locked and restarts playback; the timer runs in
     * playback mode only.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isForegroundRunning = true;
        if (TextUtils.isEmpty(groupId) && deviceInfo != null && deviceInfo.shareState == 0) {
            checkCloudOpen();
        }
        if (dateView != null)
            dateView.setEnabled(true);
        if (fullscreenButton != null)
            fullscreenButton.setEnabled(true);
        if (speedText != null)
            speedText.setEnabled(true);
        resumePlayback();

        if (!isCloudLive) {
            toggleProgressTimer(true);
        }
        showDownloadAnim();
    }

    /**
     * The time between onStart and onStop is reported as viewing time.
     */
    @Override
    protected void onStart() {
        super.onStart();
        startDate = new Date();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopDate = new Date();
        long useTime = stopDate.getTime() - startDate.getTime();
        if (useTime > 0) {
            StatisticHelper.onValueEvent(this, "CameraWatchCloudTime", "Success", useTime);
        }
    }

    /**
     * Download callbacks only post message 1001, so the record button update runs on the
     * main-thread handler.
     */
    private final class CloudDownloadListener implements CloudDownloadManager.DownloadCallback {

        @Override
        public void onStart() {
            handler.sendEmptyMessage(1001);
        }

        @Override
        public void onProgress(int pos) {
        }

        @Override
        public void onFinish() {
            handler.sendEmptyMessage(1001);
        }

        @Override
        public void onError(int errorCode) {
            handler.sendEmptyMessage(1001);
        }

        @Override
        public void onRecordAdded(int recordId) {
        }

        @Override
        public void onRecordDeleted(int recordId) {
        }

        @Override
        public void onComplete(String fileName, String filePath) {
        }
    }
}
