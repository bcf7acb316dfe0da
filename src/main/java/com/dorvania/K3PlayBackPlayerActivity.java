/*
 * Plays back one camera's recorded clips in time order and drives a timeline seek bar from them.
 * The newest clip is fetched first and played, then older clips are requested in seven-day
 * windows; both fileInfos (fed to the seek bar) and linkedPlayList (walked by the player) keep the
 * newest clip at index 0. currentNode marks the clip being played and addedUrlNode the last clip
 * whose URL was queued ahead; the player asks for following URLs through onRequestNextUrl and
 * reports switches, starts, stops and errors back. One Handler runs three timed tasks: the seek
 * bar ticker, a 30-second poll for newer clips and a 15-second start timeout. Dragging the seek
 * bar finds the clip holding that time and either seeks within the current clip or restarts the
 * player on another.
 */
package com.dorvania;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvania.base.BasicLinkedList;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.http.HttpClient;
import com.dorvania.yicamera.http.HttpClientV2;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.util.DateUtil;
import com.dorvania.yicamera.view.CameraProgressBar;
import com.dorvania.widget.ContinuePlayer;
import com.dorvania.widget.VideoSeekBar;
import com.dorvania.yicamera.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.syvolin.base.ui.BaseActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class K3PlayBackPlayerActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener, ContinuePlayer.OnPlayStateChangedListener, ContinuePlayer.OnRequestNextPlayUrlListener {
    /**
     * What the Handler does for this message: stop polling for newer clips, hide the loading
     * overlay and show the empty view.
     */
    protected static final int NO_MOVIE_FOUND = 1001;
    private CameraProgressBar mCameraMyProgressBar;
    private ImageView mImageViewHolder;
    private LinearLayout mProgressView;
    private boolean mIsErrorState;
    /**
     * Interval in milliseconds at which the seek bar ticker fires and by which it advances the
     * bar. It starts at 12000 and is recomputed from the scale mode once the seek bar exists.
     */
    private int progressChangeWaitTime = 24000 / 2;
    private static final int TIME_OUT_WAIT_TIME = 15 * 1000;
    private static final long FILE_TIME_LENGTH = 2 * 60 * 1000;
    /**
     * Clips shown on the seek bar, newest at index 0. It is kept in the same order as
     * linkedPlayList. A copy-on-write list lets it be read while network callbacks add to it.
     */
    private List<VideoSeekBar.Event> fileInfos = new CopyOnWriteArrayList<VideoSeekBar.Event>();
    private VideoSeekBar<Integer> mVideoSeekBar;
    private SurfaceView surfaceView;
    private View cameraButtomLayout;
    private ContinuePlayer continuePlayer;
    private int currentPos; //记录当前播放位置
    /**
     * Oldest time covered so far. Older clips are requested for the seven days before it, and the
     * seek bar listener compares the visible date against it.
     */
    private Date mLastStartDate;
    private boolean mOnlyShowPublic;
    private String uid;
    private View mEmpty;
    /**
     * Set in onStart and cleared in onFinish of the older-clip request, so only one such request
     * runs at a time.
     */
    private boolean isInLoadingMorePlayList;
    /**
     * Same clips as fileInfos in the same order. The code moves through them by prev links toward
     * the head, where newer clips are inserted.
     */
    private BasicLinkedList<VideoSeekBar.Event> linkedPlayList = new BasicLinkedList<VideoSeekBar.Event>();
    /**
     * Node of the clip the player is on. A null prev means it is the newest known clip.
     */
    private BasicLinkedList.Node currentNode;
    private HttpClientV2 httpClient;

    /**
     * Moves the seek bar forward in real time by one interval every interval, so it follows
     * playback while the player gives no position updates.
     */
    private Runnable changeSeekbarRunnable = new Runnable() {
        @Override
        public void run() {
            if (mVideoSeekBar != null) {
                if (currentNode != null) {
                    VideoSeekBar.Event fileInfo = (VideoSeekBar.Event) currentNode.data;
                    // Once one more step would pass the end of the current clip, the bar is pinned
                    // to that end and the task returns without reposting. Example: progress at end
                    // minus 5000 with a 12000 interval gives end. onPlayUrlChanged or
                    // onPlayStarted restarts the ticker.
                    if (mVideoSeekBar.getProgress() + progressChangeWaitTime > fileInfo.endTime) {
                        mVideoSeekBar.setProgress(fileInfo.endTime);
                        return;
                    }
                }
                mVideoSeekBar.setProgress(mVideoSeekBar.getProgress() + progressChangeWaitTime);
            }
            // Reposts itself; removeCallbacks in pause, seek, stop and error paths is what ends
            // the loop.
            mHander.postDelayed(changeSeekbarRunnable, progressChangeWaitTime);
        }
    };
    /**
     * Runs on the thread that creates the activity, so its posted Runnables may touch views
     * directly.
     */
    private Handler mHander = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NO_MOVIE_FOUND:
                    mHander.removeCallbacks(loadNewestPlayListRunnable);
                    mCameraMyProgressBar.dismiss();
                    mEmpty.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Called as the seek bar position changes; turns the chosen time into a seek.
     */
    private VideoSeekBar.OnProgressChangeListener mOnProgressChangeListener = new VideoSeekBar.OnProgressChangeListener() {
        public void onProgressChanged(VideoSeekBar bar, long curTime) {
            Log.d("curTime", "curTime=" + DateUtil.formatToNormalStyle(curTime));
            // Moves made while the loading overlay is up are ignored, unless a timeout or error
            // left the screen in error state. A seek clears that state.
            if (!mCameraMyProgressBar.isShowing() || mIsErrorState) {
                doSeek(curTime);
                mIsErrorState = false;
            }
        }
    };
    /**
     * Loads older clips once the date shown is within three screen widths of mLastStartDate.
     * Example: with a one-hour screen, a date 3 hours or more after mLastStartDate does not
     * trigger; 2 hours after does. The flag stops a second request while one is in flight.
     */
    private VideoSeekBar.OnDateChangedListener mOnDateChangedListener = new VideoSeekBar.OnDateChangedListener() {
        public void onDateChanged(VideoSeekBar bar, long time) {
            if (!isInLoadingMorePlayList && time + mVideoSeekBar.getOneScreenTimeLength() * 3L <= mLastStartDate.getTime()) {
                loadMorePlayListV2(DateUtil.formatToK3Time(mLastStartDate));
            }
        }
    };
    /**
     * Polls for a clip newer than the head every 30 seconds. onResume starts it and onPause stops
     * it.
     */
    Runnable loadNewestPlayListRunnable = new Runnable() {

        @Override
        public void run() {
            Log.d("loadPlayList", "loadPlayList");
            loadNewestPlayListV2();
            // Reposts itself only after starting the request, so polls stay 30 seconds apart
            // whatever the response time.
            mHander.postDelayed(loadNewestPlayListRunnable, 30 * 1000);
        }
    };
    /**
     * Fires 15 seconds after reStartPlay unless onPlayStarted, onPlayeError or onDestroy cancels
     * it. It turns a stalled start into the error state.
     */
    private Runnable checkTimeOutRunnable = new Runnable() {

        @Override
        public void run() {
            mCameraMyProgressBar.dismiss();
            if (mVideoSeekBar != null)
                mVideoSeekBar.setEnabled(true);
            if (continuePlayer != null)
                continuePlayer.pause();
            mCameraMyProgressBar.showText(getString(R.string.network_error));
            // In error state, tapping the overlay retries the current clip, and seek bar moves are
            // honoured even while the overlay shows.
            mIsErrorState = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playback_player);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mProgressView = (LinearLayout) findViewById(R.id.progressView);
        ViewGroup mCameraView = (ViewGroup) findViewById(R.id.camera_view);
        mCameraMyProgressBar = new CameraProgressBar(this, mCameraView);
        mCameraMyProgressBar.show();
        // Without the deviceInfo extra, only the loading overlay is set up; no views, player or
        // requests are created.
        DeviceInfo deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        mOnlyShowPublic = getIntent().getBooleanExtra("onlyShowPublic", false);
        if (deviceInfo != null) {
            uid = deviceInfo.UID;
            this.setTitle(deviceInfo.nickName);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            surfaceView.getHolder().addCallback(this);
            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mImageViewHolder = (ImageView) findViewById(R.id.imageViewHolder);
            mImageViewHolder.setImageResource(R.drawable.camera_thumbnail);
            cameraButtomLayout = findViewById(R.id.CameraButtomLayout);
            mEmpty = findViewById(R.id.empty);
            continuePlayer = new ContinuePlayer(this, surfaceView);
            continuePlayer.setOnPlayStateChangedListener(this);
            continuePlayer.setOnRequestNextPlayUrlListener(this);
            Configuration configuration = getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setupViewInLandscapeLayout();
            } else {
                setupViewInPortraitLayout();
            }
            // The HTTP client is built from stored credentials before any request, so
            // loadNewestPlayListV2 below can use it.
            String token = getHelper().getConfig("TOKEN");
            String tokenSecret = getHelper().getConfig("TOKEN_SECRET");
            httpClient = new HttpClientV2(token, tokenSecret);
            setUpListener();
            loadLastSnap();
            loadNewestPlayListV2();
        }

    }

    /**
     * Tapping the video toggles the bottom controls. Tapping the overlay retries after an error.
     * The three scale buttons go to onClick.
     */
    private void setUpListener() {
        surfaceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cameraButtomLayout.getVisibility() == View.VISIBLE) {
                    cameraButtomLayout.setVisibility(View.GONE);
                } else {
                    cameraButtomLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        mCameraMyProgressBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //出错状态后点击即可重新尝试播放
                if (mIsErrorState) {
                    // Retry restarts the current clip from position 0, not from where it failed.
                    mIsErrorState = false;
                    mCameraMyProgressBar.show();
                    if (currentNode != null) {
                        VideoSeekBar.Event fileInfo = (VideoSeekBar.Event) currentNode.data;
                        reStartPlay(fileInfo, 0);
                    }
                }
            }
        });
        findViewById(R.id.one_day).setOnClickListener(this);
        findViewById(R.id.five_minutes).setOnClickListener(this);
        findViewById(R.id.one_hour).setOnClickListener(this);
    }

    /**
     * Replaces the default thumbnail with the camera's latest snapshot while the video loads.
     * Failure or cancellation keeps the default image.
     */
    private void loadLastSnap() {
        String url = HttpClient.getUidImageUrl(uid);
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.loadImage(url, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                mImageViewHolder.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Runs once, after the first clip arrives. It builds the seek bar around the newest clip's
     * start, starts the ticker and plays that clip.
     */
    private void setUpVideoBarAndStartPlay() {
        if (fileInfos.size() == 0) return;
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(fileInfos.get(0).startTime);
        // Opens in five-minute mode. The bar stays disabled until onPlayStarted so it can't be
        // dragged before the player is ready.
        mVideoSeekBar = new VideoSeekBar<Integer>(cal, VideoSeekBar.FIVE_MINUTE_MODE, this);
        mVideoSeekBar.setEnabled(false);
        mVideoSeekBar.setEvents(fileInfos);
        mVideoSeekBar.setOnProgressChangeListener(mOnProgressChangeListener);
        mVideoSeekBar.setOnDateChangedListener(mOnDateChangedListener);
        setProgressChangeWaitTime();
        mProgressView.addView(mVideoSeekBar);
        cameraButtomLayout.setVisibility(View.VISIBLE);
        // Index 0 is the newest clip, the only one known at this point.
        currentNode = linkedPlayList.getNode(0);
        VideoSeekBar.Event fileInfo = (VideoSeekBar.Event) currentNode.data;
        // 播放流地址
        reStartPlay(fileInfo, 0);
    }

    /**
     * Derives the ticker interval from the current scale and restarts the ticker, so it must run
     * after every scale change.
     */
    private void setProgressChangeWaitTime() {
        VideoSeekBar.ScaleMode scaleMode = mVideoSeekBar.getScaleMode();
        // Example: a time step of 60000 ms, size 5 and 25 small scales give 60000 × 5 / 25 = 12000
        // ms per tick.
        progressChangeWaitTime = (int) (scaleMode.getTimeStep() * scaleMode.getSize() / scaleMode.getSmallScaleCount());
        startProgressChangeCallback();
    }

    /**
     * Landscape is fullscreen without an action bar; portrait below restores both. Both keep the
     * screen on.
     */
    private void setupViewInLandscapeLayout() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getSupportActionBar().hide();
    }

    private void setupViewInPortraitLayout() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getSupportActionBar().show();
    }

    /**
     * Reapplies the layout for the new orientation, then sizes the surface to the new screen
     * width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupViewInLandscapeLayout();
        } else {
            setupViewInPortraitLayout();
        }
        setSurfaceSize();
    }

    /**
     * Fits the surface to the screen width and keeps the video's aspect ratio. Example: 1280×720
     * on a 1080-pixel-wide screen gives a height of (720/1280)×1080 = 607. While the player
     * reports 0×0, nothing is changed.
     */
    private void setSurfaceSize() {
        int videoWidth = continuePlayer.getVideoWidth();
        int videoHeight = continuePlayer.getVideoHeight();
        if (!(videoWidth == 0 && videoHeight == 0)) {
            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
            lp.width = screenWidth;
            lp.height = (int) (((float) videoHeight / videoWidth) * screenWidth);
            surfaceView.setBackgroundDrawable(null);
            surfaceView.setLayoutParams(lp);
        }
    }

    /**
     * Asks the server for the camera's single newest clip, public or private as the intent chose.
     * The first success starts playback; later polls only add a clip whose name differs from the
     * head.
     */
    private void loadNewestPlayListV2() {
        User user = UserManager.getInstance().getUser();
        httpClient.getK3NewestFile(user.getUserAccount(), uid, mOnlyShowPublic?"public":"private", new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("newest_response", response.toString());
                int code = response.optInt("code", -1);
                if(code == 0) {
                    JSONObject data = response.optJSONObject("data");
                    if(data != null) {
                        try {
                            String fileName = data.getString("file_path");
                            Date startDate = DateUtil.parseNormalDateV2(data.getString("start_time"));
                            int duration = data.getInt("duration");
                            String type = data.getString("type");
                            String url = data.getString("file_url");

                            // Clips are compared by file name only. A different name is taken as
                            // newer and put at the head.
                            if (fileInfos.size() > 0) {
                                VideoSeekBar.Event fileInfo = fileInfos.get(0);
                                if (!fileName.equals(fileInfo.fileName)) {
                                    addEvents(fileName, url, startDate, duration, type, false);
                                }
                            } else {
                                // First clip: record it, build the seek bar and play it, then
                                // request the week before it. This order is needed because
                                // loadMorePlayListV2 reads mLastStartDate, which addEvents sets.
                                addEvents(fileName, url, startDate, duration, type, true);
                                setUpVideoBarAndStartPlay();
                                loadMorePlayListV2(DateUtil.formatToK3Time(mLastStartDate));
                            }
                        } catch (Exception e) {
                        }
                    }
                    else {
                        // Messages are shown only while nothing has loaded, so a failed poll
                        // doesn't hide a clip that is playing.
                        if(fileInfos.size() == 0) {
                            mCameraMyProgressBar.showText(K3PlayBackPlayerActivity.this.getString(R.string.no_video));
                        }
                    }
                }
                else {
                    if(fileInfos.size() == 0) {
                        mCameraMyProgressBar.showText(K3PlayBackPlayerActivity.this.getString(R.string.network_error));
                    }
                }

            }

            // Transport failure on the first load shows the network error and cancels the start
            // timeout.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                if (fileInfos.size() == 0) {
                    mCameraMyProgressBar.showText(K3PlayBackPlayerActivity.this.getString(R.string.network_error));
                    mHander.removeCallbacks(checkTimeOutRunnable);
                }
            }

            // Same as above, but it also sets error state, so tapping the overlay retries once a
            // clip exists.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
                if (fileInfos.size() == 0) {
                    mCameraMyProgressBar.showText(K3PlayBackPlayerActivity.this.getString(R.string.network_error));
                    mHander.removeCallbacks(checkTimeOutRunnable);
                    mIsErrorState = true;
                }
            }
        });
    }

    /**
     * Puts one clip at the head of both lists, as the newest.
     */
    protected void addEvents(String fileName, String fileUrl, Date startDate, int duration, String type, boolean isFirst) {
        if (startDate != null) {
            // Checked before the insert, because once the new node is at the head the current node
            // is no longer head. If the player is on the newest clip, the new URL is queued to the
            // player at once and addedUrlNode moves to the new head, so onRequestNextUrl doesn't
            // queue it again.
            boolean queuedNow = currentNode != null && currentNode.prev == null;
            if (queuedNow) {
                addNextPlayUrl(fileUrl);
            }
            VideoSeekBar.Event fileInfo = new VideoSeekBar.Event();
            fileInfo.startTime = startDate.getTime();
            // duration is in seconds. Example: 120 gives an end 120000 ms after the start.
            fileInfo.endTime = startDate.getTime() + duration * 1000;
            fileInfo.fileName = fileName;
            fileInfo.fileUrl = fileUrl;
            fileInfo.type = type;
            // Both lists get the same index 0, so an index means the same clip in each.
            fileInfos.add(0, fileInfo);
            linkedPlayList.add(0, fileInfo);
            if (queuedNow) {
                addedUrlNode = linkedPlayList.getNode(0);
            }
            if (isFirst) {
                // The list request ends at mLastStartDate, this file's start, so it only
                // returns older files.
                mLastStartDate = new Date(fileInfo.startTime);
            }
            // The first clip is passed to the seek bar when it is built; later clips update it
            // here.
            if (mVideoSeekBar != null && !isFirst) {
                mVideoSeekBar.setEvents(fileInfos);
            }
        }
    }

    /**
     * Requests clips in descending order for the seven days before mLastStartDate and appends them
     * as older clips. On success mLastStartDate moves back to the window start even if the window
     * was empty, so the next request reaches further back.
     */
    private void loadMorePlayListV2(String dateStr) {
        if(mLastStartDate != null) {
            Calendar cal = new GregorianCalendar();
            cal.setTime(mLastStartDate);
            String endTime = DateUtil.formatToNormalStyleV2(cal.getTimeInMillis());
            // Example: a boundary of 10 March 12:00 gives a window from 3 March 12:00 to 10 March
            // 12:00.
            cal.add(Calendar.DAY_OF_MONTH, -7);
            final String startTime = DateUtil.formatToNormalStyleV2(cal.getTimeInMillis());
            String order = "desc";
            User user = UserManager.getInstance().getUser();
            httpClient.listK3Files(user.getUserAccount(), uid, mOnlyShowPublic?"public":"private", startTime, endTime, order, new JsonHttpResponseHandler()
            {

                @Override
                public void onStart() {
                    super.onStart();
                    // Set when the request starts, not when it is sent, so the date listener sees
                    // it for the whole request.
                    isInLoadingMorePlayList = true;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d("list_k3_response", "" + response);
                    int code = response.optInt("code", -1);
                    if(code == 0) {
                        JSONArray data = response.optJSONArray("data");
                        if(data != null) {
                            addEventsV2(data);
                        }
                        // This overrides the per-clip values addEventsV2 set, so the next window
                        // starts at this window's start.
                        mLastStartDate = DateUtil.parseNormalDateV2(startTime);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, e, errorResponse);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    isInLoadingMorePlayList = false;
                }
            });
        }
    }

    /**
     * Replaces the player's queue with this clip and starts it pos milliseconds in. addedUrlNode
     * isn't reset here, so callers that switch clips clear it first.
     */
    private void reStartPlay(VideoSeekBar.Event fileInfo, int pos) {
        // The timeout is armed before starting, so a start that never reports shows the error
        // after 15 seconds.
        mHander.postDelayed(checkTimeOutRunnable, TIME_OUT_WAIT_TIME);
        if (continuePlayer != null && !TextUtils.isEmpty(fileInfo.fileUrl)) {
            Log.d("start_play_url", fileInfo.fileUrl);
            continuePlayer.clearPlayList();
            continuePlayer.addPlayUrl(fileInfo.fileUrl);
            if (mVideoSeekBar != null) {
                mVideoSeekBar.setEnabled(false);
            }
        }
        // restartPlay runs even when the URL is empty; then the queue is left as it was.
        if (continuePlayer != null) {
            try {
                continuePlayer.restartPlay(pos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends a URL to the player's queue; empty URLs are skipped.
     */
    private void addNextPlayUrl(String fileUrl) {
        if (continuePlayer != null && !TextUtils.isEmpty(fileUrl)) {
            Log.d("next_play_url", fileUrl);
            continuePlayer.addPlayUrl(fileUrl);
        }
    }

    /**
     * Seeks to an absolute time. Inside the current clip the player seeks; another clip restarts
     * the player at the offset. A time in no clip does nothing.
     */
    private void doSeek(long time) {
        BasicLinkedList.Node node = findPlayFileInfo(time);
        if (node != null) {
            continuePlayer.pause();
            VideoSeekBar.Event fileInfo = (VideoSeekBar.Event) node.data;
            // Offset in milliseconds into the clip. Example: 90 seconds after its start gives
            // 90000.
            int pos = (int) (time - fileInfo.startTime);
            if (node.equals(currentNode)) {
                continuePlayer.seekTo(pos);
            } else {
                // Clears addedUrlNode so onRequestNextUrl queues from the new clip, stops the
                // ticker and locks the bar until the new clip starts.
                addedUrlNode = null;
                mHander.removeCallbacks(changeSeekbarRunnable);
                mCameraMyProgressBar.show();
                mVideoSeekBar.setEnabled(false);
                reStartPlay(fileInfo, pos);
            }
            currentNode = node;
        }
    }

    /**
     * Linear scan from the newest clip. Both ends are inclusive, so a time equal to one clip's end
     * and the next clip's start returns the newer clip, which has the lower index.
     */
    private BasicLinkedList.Node findPlayFileInfo(long time) {
        for (int i = 0; i < linkedPlayList.size(); i++) {
            VideoSeekBar.Event fileInfo = linkedPlayList.get(i);
            if (time >= fileInfo.startTime && time <= fileInfo.endTime) {
                BasicLinkedList.Node result = linkedPlayList.getNode(i);
                return result;
            }
        }
        return null;
    }

    /**
     * Appends older clips in the order the server returned them. A malformed entry is logged and
     * skipped; the rest still load. A date that won't parse skips that entry.
     */
    protected void addEventsV2(JSONArray contents) {
        for (int i = 0; i < contents.length(); i++) {
            try {
                JSONObject content = contents.getJSONObject(i);
                String fileName = content.getString("file_path");
                String fileUrl = content.getString("file_url");
                Date startDate = DateUtil.parseNormalDateV2(content.getString("start_time"));
                int duration = content.getInt("duration");
                String type = content.getString("type");

                if (startDate != null) {
                    VideoSeekBar.Event fileInfo = new VideoSeekBar.Event();
                    fileInfo.startTime = startDate.getTime();
                    fileInfo.endTime = startDate.getTime() + duration * 1000;
                    fileInfo.fileName = fileName;
                    fileInfo.fileUrl = fileUrl;
                    fileInfo.type = type;
                    fileInfos.add(fileInfo);
                    linkedPlayList.add(fileInfo);
                    // Tracks the last appended start. The caller overwrites it with the window
                    // start.
                    mLastStartDate = startDate;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the position for surfaceCreated and stops polling and the ticker. A pending start
     * timeout stays armed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (continuePlayer != null) {
            currentPos = continuePlayer.getCurrentPosition();
            continuePlayer.pause();
        }
        mHander.removeCallbacks(loadNewestPlayListRunnable);
        mHander.removeCallbacks(changeSeekbarRunnable);
    }

    /**
     * Removes before posting, so repeated calls never leave two tickers running.
     */
    private void startProgressChangeCallback() {
        mHander.removeCallbacks(changeSeekbarRunnable);
        mHander.postDelayed(changeSeekbarRunnable, progressChangeWaitTime);
    }

    /**
     * Polling resumes after 30 seconds, not at once. The ticker restarts only if the bar is
     * enabled, meaning playback had started or ended.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mHander.postDelayed(loadNewestPlayListRunnable, 30 * 1000);
        if (mVideoSeekBar != null && mVideoSeekBar.isEnabled())
            startProgressChangeCallback();
        try {
            if (continuePlayer != null) {
                continuePlayer.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the player and nulls it, so null checks elsewhere skip it, and cancels the ticker
     * and timeout.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (continuePlayer != null) {
            continuePlayer.release();
            continuePlayer = null;
        }
        mHander.removeCallbacks(changeSeekbarRunnable);
        mHander.removeCallbacks(checkTimeOutRunnable);
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    /**
     * On a new surface, resumes if a position was saved by onPause, otherwise starts the queue.
     * The saved position is cleared so later surfaces start normally.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (currentPos != 0) {
                continuePlayer.resume();
                currentPos = 0;
            } else {
                continuePlayer.startPlay(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Keeps the loading overlay in step with play and pause.
     */
    @Override
    public void onPlayStateChanged(boolean isPlay) {
        if (isPlay) {
            mCameraMyProgressBar.dismiss();
        } else {
            mCameraMyProgressBar.show();
        }
    }

    private BasicLinkedList.Node addedUrlNode = null;
    /**
     * Tracks the last node whose URL is in the player's queue. When the player asks for more, the
     * URL after it is queued; if none was queued since the last clip switch, the one after
     * currentNode is queued. At the head nothing is added, so each clip is queued at most once
     * until a seek resets this.
     */
    @Override
    public void onRequestNextUrl() {
        Log.d("onRequestNextUrl", "onRequestNextUrl");
        // Only runs while a newer clip exists than the one playing.
        if(currentNode != null && currentNode.prev != null) {
            if(addedUrlNode != null && addedUrlNode.prev != null) {
                VideoSeekBar.Event fileInfo = (VideoSeekBar.Event) addedUrlNode.prev.data;
                addNextPlayUrl(fileInfo.fileUrl);
                addedUrlNode = addedUrlNode.prev;
            }
            else if (addedUrlNode == null) {
                VideoSeekBar.Event fileInfo = (VideoSeekBar.Event) currentNode.prev.data;
                addNextPlayUrl(fileInfo.fileUrl);
                addedUrlNode = currentNode.prev;
            }
        }
    }

    /**
     * The player moved to the next queued URL, so currentNode follows toward the head and the seek
     * bar jumps to that clip's start with a fresh ticker.
     */
    @Override
    public void onPlayUrlChanged() {
        if(currentNode != null && currentNode.prev != null) {
            currentNode = currentNode.prev;
            VideoSeekBar.Event fileInfo = (VideoSeekBar.Event) currentNode.data;
            mVideoSeekBar.setProgress(fileInfo.startTime);
            startProgressChangeCallback();
        }
    }

    /**
     * The first frame arrived: hide the thumbnail and overlay, start the ticker, unlock the bar
     * and cancel the start timeout.
     */
    @Override
    public void onPlayStarted() {
        mImageViewHolder.setVisibility(View.GONE);
        mCameraMyProgressBar.dismiss();
        startProgressChangeCallback();
        mVideoSeekBar.setEnabled(true);
        mHander.removeCallbacks(checkTimeOutRunnable);
    }

    /**
     * Stops the ticker. If the stopped clip is the newest, the bar is set to its end, since
     * nothing follows. The bar is unlocked so the user can seek.
     */
    @Override
    public void onPlayStoped() {
        mHander.removeCallbacks(changeSeekbarRunnable);
        // Only the head clip is pinned; for others the player moves on through onPlayUrlChanged.
        if(currentNode != null && currentNode.prev == null) {
            VideoSeekBar.Event fileInfo = (VideoSeekBar.Event) currentNode.data;
            mVideoSeekBar.setProgress(fileInfo.endTime);
        }
        if (mVideoSeekBar != null)
            mVideoSeekBar.setEnabled(true);
    }

    /**
     * Switches the seek bar scale and recomputes the ticker interval. Taps before the seek bar
     * exists are ignored.
     */
    @Override
    public void onClick(View v) {
        if (mVideoSeekBar == null) return;
        switch (v.getId()) {
            case R.id.one_day:
                mVideoSeekBar.setScaleMode(VideoSeekBar.DAY_MODE);
                setProgressChangeWaitTime();
                break;
            case R.id.five_minutes:
                mVideoSeekBar.setScaleMode(VideoSeekBar.FIVE_MINUTE_MODE);
                setProgressChangeWaitTime();
                break;
            case R.id.one_hour:
                mVideoSeekBar.setScaleMode(VideoSeekBar.HOUR_MODE);
                setProgressChangeWaitTime();
                break;
            default:
                break;
        }
    }

    /**
     * On a player error, stops the ticker and timeout and enters error state. The bar is unlocked
     * so the user can retry by tapping or seeking.
     */
    @Override
    public void onPlayeError() {
        mCameraMyProgressBar.showText(getString(R.string.network_error));
        mHander.removeCallbacks(changeSeekbarRunnable);
        mHander.removeCallbacks(checkTimeOutRunnable);
        mIsErrorState = true;
        mVideoSeekBar.setEnabled(true);
    }


}
