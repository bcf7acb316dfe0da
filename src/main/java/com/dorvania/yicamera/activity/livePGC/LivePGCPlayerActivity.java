/*
 * Plays one show's video stream in an IjkVideoView and surrounds it with a comment list
 * (portrait), a danmaku overlay fed from the same comments (landscape), likes, audience avatars,
 * an editable notice, snapshots, sharing and a start countdown. onCreate binds views, reads the
 * LivePGCVideoInfo extra into liveState, the URLs and endTime, builds the comment list and
 * danmaku, then refreshPlayback starts playback and loads the latest comments. From there two
 * main-thread message loops run: HANDLE_MSG_FETCH_NEW_COMMENTS polls the server through
 * fetchNewComments and checkContinueFetch, and HANDLE_MSG_REFRESH_COMMENTS shows one comment as
 * danmaku every 200 ms. The comments list (oldest first), liveState and the live flag are shared
 * by all these paths and by the player listeners. Leaving goes through handleBack and closeLive,
 * which for an open show on a known device queries the camera and may close the SinaWeibo live
 * before finishing.
 */
package com.dorvania.yicamera.activity.livePGC;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sharesdk.framework.PlatformDb;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.adapter.AudienceAdapter;
import com.dorvania.yicamera.adapter.ItemClickAdapter;
import com.dorvania.yicamera.base.LiveApi;
import com.dorvania.yicamera.base.ShareManager;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.LivePGCCommentInfo;
import com.dorvania.yicamera.bean.LivePGCReplayInfo;
import com.dorvania.yicamera.bean.LivePGCVideoInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.bean.AuthorizeInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.params.LiveUpdateParam;
import com.dorvania.yicamera.listener.ShareAuthListener;
import com.dorvania.yicamera.util.AlbumConfig;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.ImageSaver;
import com.dorvania.yicamera.view.AlertPullToRefresh;
import com.dorvania.yicamera.view.CircularImageView;
import com.dorvania.yicamera.view.FavorLayout;
import com.dorvania.yicamera.view.LoadingOverlay;
import com.dorvania.yicamera.view.media.IjkVideoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import master.flame.danmaku.a.f;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.e;
import master.flame.danmaku.danmaku.model.l;
import master.flame.danmaku.ui.widget.DanmakuView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * PGC视频播放界面
 */
public class LivePGCPlayerActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Created in initCommentList; the pull-refresh text updater, prependComments,
     * autoScrollComments, the go-back-bottom button and the scroll listener all read positions
     * from it, so none of them may run before initCommentList.
     */
    LinearLayoutManager commentLayoutManager;
    /**
     * Held oldest first and newest last: the first page and older pages are inserted at index 0,
     * new pages are appended at the end. The comment adapter, the danmaku rotation, the scroll
     * targets and the polling start times all read this one list.
     */
    public LinkedList<LivePGCCommentInfo> comments = new LinkedList<LivePGCCommentInfo>();
    /**
     * Placeholder row inflated by the adapter while comments is empty; centerNoCommentsView
     * re-centres it once the refresh layout has a real height.
     */
    View noCommentsView;

    private final static String TAG = "LivePGCPlayerActivity";

    /**
     * Message codes for messageHandler; the snapshot message carries the saved file path in obj.
     */
    private static final int HANDLE_MSG_SHOW_SNAP_POPUP = 1000;
    private static final int HANDLE_MSG_FETCH_NEW_COMMENTS = 1001;
    private static final int HANDLE_MSG_REFRESH_COMMENTS = 1002;

    /**
     * Server state strings compared against liveState; a finished show is reported as "STOPPED".
     * Most checks ignore case, but updateStateView's switch, handleBack and buildShareInfo match
     * exact case.
     */
    private static final String LIVE_VIDEO_STATE_LIVING = "LIVING";
    private static final String LIVE_VIDEO_STATE_PREVIEW = "PREVIEW";
    private static final String LIVE_VIDEO_STATE_REPLAY = "STOPPED";
    private static final String LIVE_VIDEO_STATE_PREVUE = "PREVUE";

    //是否继续滚动弹幕
    private boolean keepRefreshing = true;
    /**
     * Gate for the new-comment poll: the handler runs fetchNewComments only while this is true and
     * clears it first, and checkContinueFetch sets it again just before queuing the next delayed
     * message, so repeated FETCH messages do not start parallel poll chains. It starts true so the
     * first message after refreshPlayback fetches.
     */
    private boolean fetchingComments = true;
    /**
     * True while the adapter shows the placeholder row; bindItem binds nothing while it is set,
     * and refreshCommentList clears it when it removes the placeholder.
     */
    private boolean noComments = true;

    /**
     * Set when the notice editor gains focus; onLayoutChange reads it on the next keyboard show or
     * hide to move the notice and, on hide, to submit the edited text.
     */
    private boolean noticeEdited = false;
    /**
     * Set by the full-screen buttons; showSnapPopup uses it, not the orientation, to choose where
     * the popup appears.
     */
    private boolean fullScreen = false;

    /**
     * True while refreshPlayback's show-info request is outstanding, so countdownTask does not
     * issue a second one.
     */
    private boolean requesting = false;//是否在请求评论等数据

    /**
     * Start time sent by fetchNewComments; replaced by the newest comment's time after the first
     * page loads and after every short poll page.
     */
    private long newCommentsStartTime = 3600;//最新评论开始时间
    /**
     * Time sent by loadOlderComments to page backwards; always set from the oldest held comment.
     */
    private long oldCommentsStartTime;//最早评论开始时间


    /**
     * Page index shared by the new-comment poll and older-comment loads; checkContinueFetch
     * advances it after a full page and resets it to 0 after a short or failed one.
     */
    private int commentsPageIndex = 0;//页码从0开始
    private int commentsPageSize = 10;

    private AlertPullToRefresh refreshLayout;
    private ItemClickAdapter commentAdapter;

    private ImageButton fullScreenOutButton;//退出全屏
    private ImageButton fullScreenInButton;//进入全屏

    private ImageButton screenShotLandscape;
    private ImageButton screenShotPortrait;

    private ImageButton muteLandscape;
    private ImageButton mutePortrait;

    private ImageButton fullScreenOut2Button;//退出全屏
    private ImageButton contentSetButton;

    private ImageButton quitButtonPortrait;

    private ImageButton shareLandscape;

    private CheckBox likeCheckLandscape;
    private CheckBox likeCheckPortrait;
    private CheckBox barrageCheckLandscape;

    /**
     * Count of visible rows captured by HeaderTextUpdater when a pull starts; prependComments adds
     * it to the number of received rows to choose the scroll position.
     */
    private int visibleItemCount;

    private CheckBox centerPlayPauseCheck;
    private CheckBox playPauseCheck;

    /**
     * Only the newest maxDanmakuComments comments are cycled as danmaku; danmakuIndex is the
     * cursor within that window.
     */
    private int maxDanmakuComments = 20;//弹幕最大数目20
    private int danmakuIndex = 0;


    private RelativeLayout videoContainer;
    private RelativeLayout titleBarPortrait;
    private RelativeLayout titleBarLandscape;
    private RelativeLayout statusPortrait;
    private RelativeLayout avatarWithStatusPortrait;
    private RelativeLayout keyboardListenerLayout;

    private LinearLayout rightActionBarLandscape;
    private LinearLayout titleBarUpsideDown;
    private LinearLayout commentLayout;
    private LinearLayout statusPortraitSub;
    private LinearLayout noticeLayout;
    private LinearLayout countDownLayout;

    private TextView liveOrReplayText;
    private TextView previewLabel;
    private TextView previewTips;
    private TextView goBackBottom;//滚动评论到最后一条

    private TextView sendButton;//发送评论

    private TextView replayRefresh;
    private TextView hourText;
    private TextView minText;
    private TextView secondText;

    private TextView titlePortrait;
    private TextView titleLandscape;
    private TextView totalTime;//视频总长度
    private TextView playedTime;//已播放时长
    private TextView timeLandscape;
    private TextView liveUserName;
    private TextView audienceCount;

    private CircularImageView avatarView;

    private SeekBar progressBar;//进度条

    private EditText contentEdit;
    private EditText noticeEdit;

    private ImageView shareButtonPortrait;

    private FavorLayout favorLayoutPortrait;
    private FavorLayout favorLayoutLandscape;

    private LoadingOverlay loadingView;
    private IjkVideoView videoView;
    private RecyclerView commentList;
    private RecyclerView audienceList;

    private DanmakuView danmakuView;
    private DanmakuContext danmakuContext;
    private master.flame.danmaku.danmaku.a.a_2 danmakuParser;
    private AudienceAdapter audienceAdapter;

    private PopupWindow finishPopup;
    private PopupWindow snapPopup;

    /**
     * countdownHandler, hideControlsHandler and retryHandler are made in initViews;
     * progressHandler is created only in onResume.
     */
    private Handler countdownHandler;
    private Handler hideControlsHandler;
    private Handler retryHandler;
    private Handler progressHandler;

    /**
     * muted mirrors what was last applied to the video view; resumed gates the snapshot popup;
     * controlsVisible tracks whether the bars are slid in. live is cleared for STOPPED, and by
     * updateStateView for PREVUE; only while it is false do the seek bar and progressTask act.
     */
    private boolean muted;
    private boolean resumed;
    private boolean controlsVisible;
    private boolean live;

    /**
     * liveState starts from the intent and is overwritten by any non-empty server state in
     * refreshPlayback and fetchNewComments; after parseIntent reads a non-null intent it is never
     * null, since an empty value becomes "".
     */
    private String liveState;
    private String authorAccount;
    private String deviceUid;
    private String previewUrl;
    private String playUrl;
    private String weiboLiveId;


    /**
     * Built while the activity is constructed on the main thread, so every message here runs on
     * the UI thread; onDestroy removes all its messages and callbacks, including the snapshot
     * auto-dismiss.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_MSG_REFRESH_COMMENTS:
                    if (keepRefreshing) {
                        // rotateDanmaku re-queues this same message every 200 ms, so this check is
                        // what ends the loop once keepRefreshing is cleared.
                        rotateDanmaku();
                    }
                    break;
                case HANDLE_MSG_FETCH_NEW_COMMENTS:
                    AntsLog.d(TAG, "HANDLE_MSG_FETCH_NEW_COMMENTS");
                    if (fetchingComments) {
                        // Cleared before the fetch so further FETCH messages are ignored until
                        // checkContinueFetch re-arms the gate.
                        fetchingComments = false;
                        fetchNewComments();
                    }
                    break;
                case HANDLE_MSG_SHOW_SNAP_POPUP:
                    // Path of the image file saved by takeScreenshot.
                    String imgPath = (String) msg.obj;
                    showSnapPopup(imgPath, false);
                    dismissLoading();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Posted 3 s after the controls appear; it only hides, so a late run after the user already
     * hid the bars does nothing.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            if (controlsVisible) {
                toggleControls();
            }
        }
    };
    /**
     * Prefers resolving the preview URL again and falls back to replaying the stored playUrl;
     * fetchPlayUrl failures re-post this task, so retries continue every 3 s until one succeeds or
     * onPause removes it.
     */
    private Runnable retryPlayTask = new Runnable() {
        @Override
        public void run() {
            // previewUrl wins whenever it is non-empty, even if a play URL has already been
            // resolved from it.
            if (!TextUtils.isEmpty(previewUrl)) {
                fetchPlayUrl(previewUrl);
            } else if (!TextUtils.isEmpty(playUrl)) {
                startPlay(playUrl);
            }
        }
    };

    /**
     * Runs once a second while a countdown is pending: updateCountdown shows the value and then
     * decrements it. Trace with 2 left: the ticks show 00:00:02 and 00:00:01, the second leaving
     * 0, which passes the zero check; one more tick shows 00:00:00 and leaves -1, which passes the
     * check again but is not re-posted. The requesting flag skips that second refreshPlayback only
     * while the first request is still pending.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            updateCountdown();
            // Pauses and hides a playing video, then refreshPlayback(true) reloads the show info
            // and restarts comment polling without starting playback; the PREVUE test ignores
            // case.
            if (countdownSeconds <= 0 && !requesting && "PREVUE".equalsIgnoreCase(liveState)) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    videoView.setVisibility(View.GONE);
                }
                refreshPlayback(true);
            }
            // Stops re-posting after the tick that moves the count from 0 to -1.
            if (countdownSeconds >= 0) {
                countdownHandler.postDelayed(countdownTask, 1000);
            }
        }
    };

    /**
     * Updates the seek bar as a percentage of the duration: 30 000 ms into 120 000 ms gives 25. It
     * re-posts itself only while the video is playing, so a pause ends the loop and the play
     * checkbox or the first rendered frame starts it again. The int product position * 100 stays
     * in range for positions below about 21.4 million ms.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // A null view, live mode or a duration of 0 or less ends the loop without re-posting.
            if (videoView != null && !live && videoView.getDuration() > 0) {
                int progress = videoView.getCurrentPosition() * 100 / videoView.getDuration();
                progressBar.setProgress(progress);
                if (videoView.isPlaying()) {
                    playedTime.setText("" + formatTime(videoView.getCurrentPosition() / 1000));
                    progressHandler.postDelayed(progressTask, 1000);
                }
            }
        }
    };
    /**
     * Posted by parseIntent and cancelled when the first frame renders, so the dialog appears only
     * if nothing is playing 30 s after the screen opened. The left button only closes the dialog.
     */
    private Runnable replayPromptTask = new Runnable() {
        @Override
        public void run() {
            // isPlaying is checked only at this one moment.
            if (!videoView.isPlaying()) {
                getHelper().showConfirmDialog(R.string.live_pgc_preview_dialog_content, R.string.sure, new DialogClickListener() {
                    @Override
                    public void onDialogLeftBtnClick(DialogView dialogView) {
                    }

                    @Override
                    public void onDialogRightBtnClick(DialogView dialogView) {
                        //开播退出直接finish
                        if (!LIVE_VIDEO_STATE_LIVING.equalsIgnoreCase(liveState)) {
                            // closeLive ends in finish() unless the camera query reports an error
                            // or SinaWeibo authorization fails.
                            closeLive(deviceUid);
                        } else {
                            finish();
                        }
                    }
                });
            } else {
                // Removing the task while it runs only drops any other queued copy.
                getHandler().removeCallbacks(replayPromptTask);
            }
        }
    };
    /**
     * Seconds left before the start time; set in onResume from endTime and decremented by
     * updateCountdown, so it reaches -1 after the display shows zero. refreshPlayback and
     * onResume's auto-play wait for it to be 0 or less.
     */
    private int countdownSeconds;
    /**
     * Show info from the intent extra; refreshPlayback and fetchPlayUrl update some of its fields
     * in place, and it is passed on to the comment settings and finished screens.
     */
    private LivePGCVideoInfo videoInfo;
    private String notice;
    private int pageFrom;
    /**
     * Server key for every LiveApi call made here.
     */
    private int showId;
    /**
     * Taken from startedTime in the intent; onResume compares it with the current time in whole
     * seconds since the epoch, so it must be in seconds.
     */
    private long endTime;

    /**
     * Local like count shown on both like checkboxes; refreshPlayback sets it, the like handlers
     * raise it, and fetchNewComments raises it only when it is already non-zero and the server
     * value is larger.
     */
    private int favorCount;

    /**
     * Playback position in ms stored by onPause and sought back to by onResume for non-live
     * playback.
     */
    private int savedPosition;

    /**
     * Callback given to the danmaku context in initDanmaku; both overrides do nothing.
     */
    private master.flame.danmaku.danmaku.model.android.b_2.a_2 danmakuCallback = new master.flame.danmaku.danmaku.model.android.b_2.a_2() {

        @Override
        public void a(master.flame.danmaku.danmaku.model.c danmaku) {

        }

        @Override
        public void a(master.flame.danmaku.danmaku.model.c danmaku, boolean updateView) {
            if (danmaku.b instanceof Spanned) {

            }
        }
    };

    /**
     * Formats seconds as zero-padded HH:MM:SS: 3725 gives 3725 / 3600 = 1 hour, (3725 - 3600) / 60
     * = 2 minutes and 3725 % 60 = 5 seconds, so "01:02:05". Values above 359 999 are capped at
     * "99:59:59" so hours never need three digits.
     */
    private String formatTime(int seconds) {
        StringBuilder timeBuild = new StringBuilder();
        //大于99：59：59时
        if (seconds > 359999) {
            return "99:59:59";
        }
        // Negative input skips the formatting and returns an empty string.
        if (seconds >= 0) {
            int sec = seconds % 60;
            int hour = seconds / 3600;
            int temp = seconds - hour * 3600;
            int min = temp / 60;
            timeBuild.append(hour >= 10 ? String.valueOf(hour) : "0" + String.valueOf(hour));
            timeBuild.append(":");
            timeBuild.append(min >= 10 ? String.valueOf(min) : "0" + String.valueOf(min));
            timeBuild.append(":");
            timeBuild.append(sec >= 10 ? String.valueOf(sec) : "0" + String.valueOf(sec));
        }
        return timeBuild + "";
    }

    /**
     * Builds the parser handed to the danmaku view. initDanmaku passes null, which yields an
     * anonymous parser whose overrides construct new instances instead of reading data, so every
     * danmaku on screen is added at runtime by showDanmaku.
     */
    private master.flame.danmaku.danmaku.a.a_2 loadDanmakuParser(InputStream inputStream) {
        if (inputStream == null) {
            return new master.flame.danmaku.danmaku.a.a_2() {

                protected master.flame.danmaku.danmaku.model.android.d a() {
                    return new master.flame.danmaku.danmaku.model.android.d();
                }

                @Override
                protected l b() {
                    return a();
                }
            };
        }

        // With a stream, a loader from the library's factory reads it; a data error is only
        // printed, and the parser is then built from whatever the loader holds.
        master.flame.danmaku.danmaku.loader.a_2 loader = master.flame.danmaku.danmaku.loader.a.c.a(master.flame.danmaku.danmaku.loader.a.c.a);
        try {
            loader.a(inputStream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        master.flame.danmaku.danmaku.a.a_2 parser = new master.flame.danmaku.danmaku.a.a.b_2();
        parser.a(loader.a());
        return parser;
    }

    /**
     * In landscape Back only requests portrait; onConfigurationChanged then switches the layout.
     * In portrait the author of a LIVING show gets the finish popup, and everyone else goes
     * through closeLive.
     */
    private void handleBack() {
        // Checks the current configuration, not the requested orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            User user = UserManager.getInstance().getUser();
            // Both comparisons are exact; authorAccount and liveState are non-null once
            // parseIntent has run.
            if (authorAccount.equals(user.getUserAccount()) && liveState.equals(LIVE_VIDEO_STATE_LIVING)) {
                // The popup is kept after dismissal, so later presses re-show it with the dim
                // applied here instead of rebuilding it.
                if (finishPopup == null) {
                    showFinishPopup(getWindow().getDecorView());
                } else if (finishPopup != null && !finishPopup.isShowing()) {
                    getHelper().setWindowAlpha(0.5f, true);
                    finishPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
            } else {
                closeLive(deviceUid);
            }
        }
    }

    /**
     * Returns without touching any field on a null intent. Copies the show's ids, URLs and times
     * into fields; empty state and author values become "" so later equals calls on them do not
     * meet null.
     */
    private void parseIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The extra must be present; its fields are read below without a null check.
        videoInfo = intent.getParcelableExtra("LIVE_VIDEO_INFO");
        pageFrom = intent.getIntExtra("LIVE_PGC_VIDEO_FROM", -1);
        AntsLog.d(TAG, "livePGCVideoInfo:  " + videoInfo.toString());
        AntsLog.d(TAG, "pageFrom:  " + pageFrom);

        showId = videoInfo.showId;

        if (!TextUtils.isEmpty(videoInfo.state)) {
            liveState = videoInfo.state;
        } else {
            liveState = "";
        }
        if (!TextUtils.isEmpty(videoInfo.authorId)) {
            authorAccount = videoInfo.authorId;
        } else {
            authorAccount = "";
        }
        deviceUid = videoInfo.deviceUid;
        weiboLiveId = videoInfo.liveId;
        previewUrl = videoInfo.previewUrl;
        playUrl = videoInfo.videoPlayUrl;
        // startedTime becomes the countdown target in onResume.
        endTime = videoInfo.startedTime;

        // updateStateView runs before and after the state chain below, and the last call sets
        // live: a PREVUE show ends with live false although the chain sets it true, while LIVING
        // and PREVIEW end true and STOPPED false.
        updateStateView(liveState);

        // This chain matches states ignoring case, unlike updateStateView's switch.
        if (LIVE_VIDEO_STATE_LIVING.equalsIgnoreCase(liveState)) {
            liveOrReplayText.setText(R.string.live_pgc_state_living);
            live = true;
        } else if (LIVE_VIDEO_STATE_PREVIEW.equalsIgnoreCase(liveState)) {
            liveOrReplayText.setText(R.string.live_pgc_state_preview);
            live = true;
        } else if (LIVE_VIDEO_STATE_REPLAY.equalsIgnoreCase(liveState)) {
            liveOrReplayText.setText(R.string.live_pgc_state_replay);
            live = false;
        } else if (LIVE_VIDEO_STATE_PREVUE.equalsIgnoreCase(liveState)) {
            liveOrReplayText.setText(R.string.live_pgc_state_prevue);
            live = true;
        }
        // Assumes a signed-in user; only the show's author sees the comment settings button.
        User user = UserManager.getInstance().getUser();
        if (!authorAccount.equals(user.getUserAccount())) {
            AntsLog.d(TAG, "ibContentSet GONE");
            contentSetButton.setVisibility(View.GONE);
        } else {
            AntsLog.d(TAG, "ibContentSet VISIBLE");
            contentSetButton.setVisibility(View.VISIBLE);
        }
        liveUserName.setText(videoInfo.authorName);

        Glide.with(this).asDrawable().load(videoInfo.authorAvatar).apply(new RequestOptions().placeholder(R.drawable.ic_user_def).centerCrop()).into(avatarView);

        updateStateView(liveState);
        // Gives playback 30 s to render its first frame before replayPromptTask asks the user.
        getHandler().postDelayed(replayPromptTask, 30 * 1000);
    }

    /**
     * Each call builds a new popup and replaces finishPopup; handleBack calls it only while
     * finishPopup is null. The window is dimmed to half while the popup shows.
     */
    private void showFinishPopup(View parent) {
        View popupRootView = LayoutInflater.from(this).inflate(R.layout.widget_live_finish, null);

        Button mBtnStayAndActivity = (Button) popupRootView.findViewById(R.id.btnStayLiveAndActivity);
        Button mBtnStayLiveBack = (Button) popupRootView.findViewById(R.id.btnStayLiveBackToMainActivity);
        Button mBtnFinishLiveBack = (Button) popupRootView.findViewById(R.id.btnFinishLiveBackToMainActivity);

        // Sized to its content and placed in the window centre by showAtLocation below.
        finishPopup = new PopupWindow(popupRootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        finishPopup.setAnimationStyle(R.style.popup_enter_exit_anim);
        finishPopup.setTouchable(true);
        finishPopup.setOutsideTouchable(true);

        //继续留在播放页面
        mBtnStayAndActivity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (finishPopup != null) {
                    finishPopup.dismiss();
                }
            }
        });

        //保持直播，退出播放页面
        mBtnStayLiveBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (finishPopup != null) {
                    finishPopup.dismiss();
                }
                finish();
            }
        });

        //关闭直播，退出首页
        mBtnFinishLiveBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (finishPopup != null) {
                    finishPopup.dismiss();
                }
                closeLive(deviceUid);
            }
        });

        // Any dismissal, including an outside touch, restores full window alpha.
        finishPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                getHelper().setWindowAlpha(1.0f, false);
            }
        });

        getHelper().setWindowAlpha(0.5f, true);
        finishPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Shows the viewer count and, when the response lists observers, replaces the contents of
     * videoInfo.observerList with them and passes up to 20 non-empty avatar URLs to the horizontal
     * audience list. An empty or missing observer list, or one whose URLs are all empty, leaves
     * the displayed avatars unchanged.
     */
    private void updateAudience(LivePGCVideoInfo info) {
        if (info == null) {
            return;
        }
        audienceCount.setText(String.format(getResources().getString(R.string.live_pgc_audience_many), info.viewCount));
        // videoInfo.observerList must already be non-null; it is cleared and refilled, not
        // replaced.
        if (info.observerList != null && info.observerList.size() > 0) {
            videoInfo.observerList.clear();
            videoInfo.observerList.addAll(info.observerList);
            ArrayList<String> imgUrlList = new ArrayList<String>();
            // Empty URLs are skipped without counting; once 20 URLs are held, the next non-empty
            // one breaks the loop.
            for (int i = 0; i < videoInfo.observerList.size(); i++) {
                String imgUrl = videoInfo.observerList.get(i).avatarUrl;
                if (!TextUtils.isEmpty(imgUrl)) {
                    if (imgUrlList.size() > 19) {
                        //只显示观众列表前20个人的头像
                        break;
                    } else {
                        imgUrlList.add(imgUrl);
                    }
                }
            }
            if (imgUrlList.size() > 0) {
                audienceAdapter.imageUrls = imgUrlList;
                audienceAdapter.notifyDataSetChanged();
                audienceList.invalidate();
            }
        }
    }

    /**
     * Asks the server to resolve the preview URL into a play URL. Success stores it in videoInfo
     * and starts playback, and startPlay records it as playUrl; failure queues retryPlayTask after
     * 3 s, which calls this again while previewUrl is non-empty.
     */
    private void fetchPlayUrl(String previewUrl) {
        AntsLog.d(TAG, "getPlayUrlFromServer");
        LiveApi.getPlayUrl(previewUrl, new LiveApi.Callback<String>() {
            @Override
            public void onResult(boolean success, int code, String videoPlayUrl) {
                // Re-applies the current state's views before playback starts.
                if (success) {
                    AntsLog.d(TAG, "getPgcPlayUrlFromSyvoLin url=" + videoPlayUrl);
                    updateStateView(liveState);
                    //播放地址变更，更新播放地址
                    videoInfo.videoPlayUrl = videoPlayUrl;
                    startPlay(videoPlayUrl);
                } else {
                    //出错重试
                    retryHandler.postDelayed(retryPlayTask, 3000);
                }
            }
        });
    }

    /**
     * Places the snapshot popup 61 dp above a reference point: in full screen x 0 and y
     * DensityUtil.screenWidth, otherwise the portrait status bar's position on screen. It closes
     * itself after 2 s if still showing; the close runs through messageHandler, so onDestroy drops
     * it.
     */
    private void showSnapPopup(String imgUrl, boolean isVideo) {
        int[] location = new int[2];
        snapPopup = createSnapPopup(imgUrl, isVideo);
        if (fullScreen) {
            location[0] = 0;
            location[1] = DensityUtil.screenWidth;
        } else {
            statusPortrait.getLocationOnScreen(location);
        }
        snapPopup.showAtLocation(videoView, Gravity.NO_GRAVITY,
                location[0], location[1] - DensityUtil.dip2px(61.0f));
        //2秒后自动关闭弹出框
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (snapPopup != null && snapPopup.isShowing()) {
                    snapPopup.dismiss();
                }
            }
        }, 2 * 1000);
    }

    /**
     * Inserts an older page at the front. Each received item is compared with the oldest held
     * comment: items with a later time are skipped, and an equal time is kept only when both
     * nicknames are non-empty and differ. Because items go in at index 0 one after another, a page
     * ordered newest first ends up oldest first. The parameter shadows the field, hence
     * this.comments.
     */
    private void prependComments(List<LivePGCCommentInfo> comments) {
        int responseCount = comments.size();
        // An empty page skips the loop but still refreshes the list and ends the pull state below.
        if (responseCount != 0) {
            LivePGCCommentInfo latest = null;
            long latestTime = 0;
            // With nothing held, every received item is inserted.
            if (this.comments.size() != 0) {
                latest = this.comments.get(0);
                latestTime = latest.time;
            }
            // Each item is compared with the oldest comment captured before the loop, not with
            // items inserted during this call.
            for (int i = 0; i < responseCount; i++) {
                if (latest != null) {
                    long newTime = comments.get(i).time;
                    if (latestTime == newTime) {
                        if (TextUtils.isEmpty(comments.get(i).nickname) || TextUtils.isEmpty(latest.nickname) || comments.get(i).nickname.equals(latest.nickname)) {
                            continue;
                        }
                    } else if (latestTime <= newTime) {
                        continue;
                    }
                }
                this.comments.add(0, comments.get(i));
            }
        }
        // oldCommentsStartTime becomes the oldest held time so the next pull continues from there.
        if (this.comments.size() != 0) {
            oldCommentsStartTime = this.comments.get(0).time;
        }
        refreshCommentList();
        // Targets the received count plus the visible count minus one: 10 received with
        // visibleItemCount 5 gives position 14; skipped items still count.
        commentLayoutManager.scrollToPosition(responseCount + visibleItemCount - 1);
        // Both refresh indicators are closed on every call.
        refreshLayout.onHeaderRefreshComplete();
        refreshLayout.onFooterRefreshComplete();
    }

    /**
     * Starts playback unless skipPlay, then loads the show's latest info and comments. Playback
     * prefers the stored playUrl, then resolves previewUrl; with neither it opens videoWebsiteUrl
     * in another app and finishes, or shows a message when no URL exists at all.
     */
    private void refreshPlayback(final boolean skipPlay) {
        // Nothing happens, not even loading comments, while the countdown is positive. On the call
        // from onCreate countdownSeconds is still 0, since onResume sets it later, so this check
        // passes there.
        if (countdownSeconds > 0)
            return;
        // skipPlay is true only from countdownTask.
        if (!skipPlay) {
            if (!TextUtils.isEmpty(playUrl)) {
                startPlay(playUrl);
            } else if (!TextUtils.isEmpty(previewUrl)) {
                fetchPlayUrl(previewUrl);
            } else {
                //小视频地址为空，直接跳入直播流程处理
                if (!TextUtils.isEmpty(videoInfo.videoWebsiteUrl)) {
                    Intent it = new Intent();
                    it.setAction(Intent.ACTION_VIEW);
                    it.setData(Uri.parse(videoInfo.videoWebsiteUrl));
                    if (it.resolveActivity(getPackageManager()) != null) {
                        startActivity(it);
                        finish();
                    }
                    // Returns even when no app can open the link, so no show-info request is made
                    // in that case.
                    return;
                }
                getHelper().showMessage(R.string.live_pgc_message);
            }
        }
        // Cleared in the callback whether or not the request succeeds.
        requesting = true;
        // Start time 0, end time 0 and page 0 ask for the newest page of comments together with
        // the show's details.
        LiveApi.getShowInfo(showId + "", commentsPageSize, 0, 0, 0, new LiveApi.Callback<LivePGCVideoInfo>() {
            @Override
            public void onResult(boolean status, int errorCode, LivePGCVideoInfo responseInfo) {
                requesting = false;
                if (status) {
                    //更新直播信息
                    videoInfo.favorCount = responseInfo.favorCount;
                    videoInfo.videoWebsiteUrl = responseInfo.videoWebsiteUrl;
                    videoInfo.detail = responseInfo.detail;
                    //设置点赞数目
                    favorCount = responseInfo.favorCount;
                    //设置公告
                    notice = responseInfo.notice;
                    // An empty server state keeps the current one.
                    if (!TextUtils.isEmpty(responseInfo.state)) {
                        liveState = responseInfo.state;
                    }
                    // A zero count leaves the checkbox text as it is.
                    if (favorCount != 0) {
                        //设置点赞的数目
                        likeCheckPortrait.setText("" + favorCount);
                        likeCheckLandscape.setText("" + favorCount);
                    }
                    //设置观众的数目
                    updateAudience(responseInfo);
                    //更新公告
                    updateNotice(notice);
                    // responseInfo.commentList is read without a null check.
                    int serverCommentCount = responseInfo.commentList.size();
                    // The latest page only fills an empty list; once comments are held, a fetch
                    // again (at the countdown's end) leaves them to the new-comments poll.
                    if (serverCommentCount != 0 && comments.isEmpty()) {
                        //最新评论开始时间
                        newCommentsStartTime = responseInfo.commentList.get(0).time;
                        //最早评论开始时间，往前取
                        oldCommentsStartTime = responseInfo.commentList.get(serverCommentCount - 1).time;
                        // Each item is inserted at index 0, so a newest-first page becomes
                        // oldest-first in comments: items t3, t2, t1 end as t1, t2, t3.
                        for (int i = 0; i < serverCommentCount; i++) {
                            AntsLog.d(TAG, "getDataFromYiServer " + responseInfo.commentList.get(i).time + ":" + responseInfo.commentList.get(i).content);
                            comments.add(0, responseInfo.commentList.get(i));
                        }
                        refreshCommentList();
                        commentList.smoothScrollToPosition(commentAdapter.getItemCount() - 1);
                        AntsLog.d(TAG, "getDataFromYiServer commentsNewStartTime=" + newCommentsStartTime);
                        AntsLog.d(TAG, "getDataFromYiServer commentsOldStartTime=" + oldCommentsStartTime);
                    }
                }
                //准备期，不拉取服务器新记录
                if (!LIVE_VIDEO_STATE_PREVIEW.equalsIgnoreCase(liveState)) {
                    // Sent after success or failure, unless the state is PREVIEW; the handler
                    // ignores it while a poll chain has cleared the gate.
                    messageHandler.sendEmptyMessage(HANDLE_MSG_FETCH_NEW_COMMENTS);
                }
            }
        });
    }


    /**
     * Builds the popup once and reuses it; every call rebinds the thumbnail, the photo-or-video
     * text and both click listeners.
     */
    private PopupWindow createSnapPopup(String imgUrl, final boolean isVideo) {
        if (snapPopup == null) {
            View snapView = View.inflate(this, R.layout.photo_snap_popup, null);
            snapPopup = new PopupWindow(snapView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            snapPopup.setFocusable(true);
            snapPopup.setOutsideTouchable(true);
            // A background drawable lets the outside-touchable popup close on a touch outside it.
            snapPopup.setBackgroundDrawable(new BitmapDrawable());
            snapPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                }
            });
        }
        View view = snapPopup.getContentView();
        ImageView imageView = (ImageView) view.findViewById(R.id.ivPhoto);
        Glide.with(this)
                .asDrawable()
                .load(imgUrl)
                .thumbnail(0.1f)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.live_pgc_bg_default)
                        .centerCrop())
                .into(imageView);
        TextView snapTextView = (TextView) view.findViewById(R.id.tvSaveMsg);
        snapTextView.setText(isVideo ? R.string.save_video_msg : R.string.save_photo_msg);
        // The thumbnail and the album button both open AlbumActivity with IS_VIDEO set to the same
        // flag.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum(isVideo);
            }
        });
        view.findViewById(R.id.btnEnterAlbum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum(isVideo);
            }
        });
        return snapPopup;
    }


    /**
     * Runs when the pull header updates its text and records the visible rows as last minus first
     * position, so rows 3 to 8 give 5, one less than the rows on screen.
     */
    private class HeaderTextUpdater implements AlertPullToRefresh.OnHeaderUpdateTextListener {

        @Override
        public void onHeaderUpdateText() {
            refreshLayout.setmHeaderTextId(R.string.alert_refresh_update_header_text);
            int lastVisiblePosition = commentLayoutManager.findLastVisibleItemPosition();
            int firstVisiblePosition = commentLayoutManager.findFirstVisibleItemPosition();
            visibleItemCount = lastVisiblePosition - firstVisiblePosition;
            AntsLog.d(TAG, "lastVisiblePosition=" + lastVisiblePosition
                    + " firstVisiblePosition=" + firstVisiblePosition
                    + " itemVisibleCount=" + visibleItemCount);
        }
    }

    /**
     * Loads the older page 200 ms after the pull triggers; the delayed run stays on the main
     * thread because it is posted to the refresh layout.
     */
    private class HeaderRefreshListener implements AlertPullToRefresh.OnHeaderRefreshListener {

        @Override
        public void onHeaderRefresh(AlertPullToRefresh view) {
            AntsLog.d(TAG, "onHeaderRefresh ... ");
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadOlderComments();
                }
            }, 200);
        }
    }

    /**
     * Sends the trimmed comment under the user's nickname. The box is cleared before the emptiness
     * check, so whitespace-only input just empties it and leaves the keyboard open.
     */
    private void sendComment() {

        final String content = contentEdit.getText().toString().trim();
        contentEdit.setText("");

        if (!TextUtils.isEmpty(content)) {
            User user = UserManager.getInstance().getUser();
            LiveApi.postComment(showId, user.getUserNickName(), content, new LiveApi.Callback<Integer>() {
                @Override
                public void onResult(boolean success, int errorCode, Integer errorMessageId) {
                    if (success) {
                        AntsLog.d(TAG, "postUserCommentToSyvoLin success");
                        // Called directly, outside the fetchingComments gate, so the new comment
                        // shows without waiting for the next poll.
                        fetchNewComments();
                    } else {
                        AntsLog.d(TAG, "postUserCommentToSyvoLin failure");
                        //评论上传失败
                        getHelper().showMessage(R.string.live_pgc_comment_send_error);
                    }
                }
            });
            // Hidden as soon as the request is sent, before its answer.
            hideKeyboard(contentEdit);
        }
    }

    /**
     * Follows new comments only when the list is idle and the last old row was visible: with 12
     * old rows the range is 11, so a last visible position of 11 or more scrolls to the new end.
     * Fewer than two old rows, including the placeholder alone, never scroll.
     */
    private void autoScrollComments(int oldItemCount) {
        int lastVisibleItemPosition = commentLayoutManager.findLastVisibleItemPosition();
        int range = oldItemCount - 1;
        if (commentList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && range > 0 && lastVisibleItemPosition >= range) {
            commentList.smoothScrollToPosition(commentAdapter.getItemCount() - 1);
        }
    }

    /**
     * Takes a new item from the context's factory, puts the text in field b, fills the remaining
     * fields with fixed values and field a from the view's current time plus 1200, and adds it to
     * the view.
     */
    private void showDanmaku(String text) {
        master.flame.danmaku.danmaku.model.c danmaku = danmakuContext.t.a(1);
        // Returns quietly once closeLive or onDestroy has set danmakuView to null.
        if (danmaku == null || danmakuView == null) {
            return;
        }
        danmaku.b = text;
        danmaku.l = 5;
        danmaku.m = 0;
        danmaku.u = true;
        danmaku.a = danmakuView.getCurrentTime() + 1200;

        danmaku.j = (danmakuParser.d().g() - 0.6f) * 17;

        danmaku.e = -1;

        danmaku.h = -1;
        danmaku.k = 0;
        danmakuView.a(danmaku);
    }

    /**
     * Decides the next poll: a full page fetches the next page at once; a shorter page, or no list
     * at all, resets to page 0, re-arms the gate and queues the next poll in 5 s starting from the
     * newest held comment's time. With a page size of 10, pages of 10, 10 and 3 fetch pages 0, 1
     * and 2 back to back, then wait.
     */
    private void checkContinueFetch(List<LivePGCCommentInfo> listComments) {
        if (listComments != null) {
            int commentsCount = listComments.size();
            if (commentsCount == commentsPageSize) {
                //请求评论数目等于一页，继续往右翻页请求新的评论
                commentsPageIndex = commentsPageIndex + 1;
                fetchNewComments();
            } else {
                //请求评论数目不足一页，等待5秒后再次请求
                commentsPageIndex = 0;
                // The gate is re-armed before queuing so the handler accepts the delayed message.
                fetchingComments = true;
                messageHandler.sendEmptyMessageDelayed(HANDLE_MSG_FETCH_NEW_COMMENTS, (long) (5 * 1000));
                int currentCount = comments.size();
                // With no comments held the start time stays as it is.
                if (currentCount == 0) {
                    return;
                }
                // The last element is the newest, since new pages are appended.
                newCommentsStartTime = comments.get(currentCount - 1).time;
                AntsLog.d(TAG, "checkContinueFetchNewComments commentsNewStartTime=" + newCommentsStartTime);
            }
        } else {
            //未从服务器取回评论信息列表
            commentsPageIndex = 0;
            // Same handling as a short page, used when the request failed.
            fetchingComments = true;
            messageHandler.sendEmptyMessageDelayed(HANDLE_MSG_FETCH_NEW_COMMENTS, (long) (5 * 1000));
            int currentCount = comments.size();
            if (currentCount == 0) {
                return;
            }
            newCommentsStartTime = comments.get(currentCount - 1).time;
            AntsLog.d(TAG, "checkContinueFetchNewComments commentsNewStartTime=" + newCommentsStartTime);
        }
    }

    /**
     * Applies the change to the player only when it differs and the view exists, then always
     * redraws both mute buttons, choosing the normal or disabled icon by each button's enabled
     * state.
     */
    private void setMute(boolean mute) {
        if (muted != mute && videoView != null) {
            videoView.setMute(mute);
            muted = mute;
        }
        if (muted) {
            if (mutePortrait.isEnabled()) {
                mutePortrait.setImageResource(R.drawable.ic_h_voice_off_normal);
            } else {
                mutePortrait.setImageResource(R.drawable.ic_h_voice_off_disabled);
            }
            if (muteLandscape.isEnabled()) {
                muteLandscape.setImageResource(R.drawable.ic_h_voice_off_normal);
            } else {
                muteLandscape.setImageResource(R.drawable.ic_h_voice_off_disabled);
            }
        } else {
            if (mutePortrait.isEnabled()) {
                mutePortrait.setImageResource(R.drawable.ic_h_voice_on_normal);
            } else {
                mutePortrait.setImageResource(R.drawable.ic_h_voice_on_disabled);
            }
            if (muteLandscape.isEnabled()) {
                muteLandscape.setImageResource(R.drawable.ic_h_voice_on_normal);
            } else {
                muteLandscape.setImageResource(R.drawable.ic_h_voice_on_disabled);
            }
        }
    }

    /**
     * buildShareInfo already shows a message when there is no website URL; the share sheet opens
     * with the More chooser.
     */
    private void share() {
        ShareManager.ShareContent shareParams = buildShareInfo();
        AntsLog.d(TAG, "website url：" + videoInfo.previewUrl);
        if (shareParams == null) {
            AntsLog.d(TAG, " url not exists ,cancel share !");
            return;
        }
        ShareManager.getInstance().share(shareParams, ShareManager.ShareChooser.More);

    }

    /**
     * Does nothing without a view or a path. The loading overlay stays up until infoListener sees
     * the first rendered frame.
     */
    private void startPlay(String path) {
        AntsLog.d(TAG, "startPlay:" + path);
        if (videoView != null && !TextUtils.isEmpty(path)) {
            if (!loadingView.isShowing()) {
                loadingView.show();
            }
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(path);
            videoView.start();
            // The path is stored as playUrl, so retries, the replay button and onResume reuse it.
            this.playUrl = path;
        }
    }


    /**
     * Appends a newer page after comparing each item with the newest comment held before the call:
     * same time and same nickname is skipped, same time with another nickname is kept, an earlier
     * time is skipped and a later one kept. With a held comment at time 100 by X, incoming items
     * 100/X, 100/Y, 99 and 101 keep only 100/Y and 101, appended in received order.
     */
    private void appendNewComments(List<LivePGCCommentInfo> listComments) {
        AntsLog.d(TAG, "fetchNewComments listComments.size()=" + comments.size());
        int responseCount = listComments.size();
        LivePGCCommentInfo latest = null;
        long latestTime = 0;
        if (comments.size() != 0) {
            latest = comments.get(comments.size() - 1);
            latestTime = latest.time;
        }
        AntsLog.d(TAG, "fetchNewComments CommentLatest=" + latestTime);
        for (int i = 0; i < responseCount; i++) {
            if (latest != null) {
                long newTime = listComments.get(i).time;
                AntsLog.d(TAG, "fetchNewComments CommentLatest=" + latestTime + " CommentCreatedTimeFromServer=" + newTime);
                if (latestTime == newTime) {
                    //时间相同时比较评论用户名是否一致
                    if (listComments.get(i).nickname.equals(latest.nickname)) {
                        continue;
                    }
                } else if (latestTime >= newTime) {
                    continue;
                }
            }
            // Appended at the end so the newest stays last.
            comments.add(listComments.get(i));
        }
        refreshCommentList();
    }

    private void openAlbum(boolean isVideo) {
        Intent intent = new Intent(this, AlbumActivity.class);
        intent.putExtra("IS_VIDEO", isVideo);
        startActivity(intent);
    }

    /**
     * Needs videoWebsiteUrl; without it a retry message shows and null is returned. The cover URL
     * becomes the thumbnail URL.
     */
    private ShareManager.ShareContent buildShareInfo() {
        String webUrl = videoInfo.videoWebsiteUrl;
        if (TextUtils.isEmpty(webUrl)) {
            AntsLog.w(TAG, " url not exist, cancel share...");
            getHelper().showMessage(R.string.live_pgc_share_retry);
            return null;
        }

        String prefix;
        // Exact LIVING match picks the live prefix; every other state gets the replay prefix.
        if (LIVE_VIDEO_STATE_LIVING.equals(liveState)) {
            prefix = getString(R.string.live_pgc_living);
        } else {
            prefix = getString(R.string.live_pgc_replay);
        }
        // share_message receives three arguments in order: prefix, show name and website URL.
        String msg = String.format(getString(R.string.share_message), prefix, videoInfo.name, webUrl);
        ShareManager.ShareContent shareParams = new ShareManager.ShareContent();
        shareParams.setTitle(getString(R.string.share_yi_live));
        shareParams.setUrl(webUrl);
        shareParams.setDescription(msg);
        shareParams.setThumbUrl(videoInfo.coverUrl);
        // A bundled image is added as the thumbnail only when the cover URL is empty.
        if (TextUtils.isEmpty(videoInfo.coverUrl)) {
            shareParams.setThumb(BitmapFactory.decodeResource(getResources(), R.drawable.live_pgc_bg_default));
        }
        return shareParams;
    }

    /**
     * Only the landscape title is set. Titles longer than 22 characters are cut to 20 plus "..",
     * so a 25-character title shows 22; titles of 21 or 22 characters stay whole.
     */
    private void showTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            if (title.length() > 22) {
                title = title.substring(0, 20) + "..";
            }
            titleLandscape.setText("" + title);
        }
    }

    /**
     * Binds all views and listeners; it must run before parseIntent, which writes into these
     * views.
     */
    private void initViews() {
        favorLayoutPortrait = findView(R.id.favorLayoutPortrait);
        favorLayoutLandscape = findView(R.id.favorLayoutLandscape);

        videoContainer = findView(R.id.rlVideoPlayer);
        titleBarPortrait = findView(R.id.rlTitleBarPortrait);
        keyboardListenerLayout = findView(R.id.keyboardListenerLayout);
        quitButtonPortrait = findView(R.id.ibQuitPortrait);
        videoView = findView(R.id.videoView);

        // Overlay over the video container; startPlay shows it and the first rendered frame hides
        // it.
        loadingView = new LoadingOverlay(this, videoContainer);
        loadingView.setMessage(getString(R.string.live_pgc_preview_loading_content));

        titlePortrait = findView(R.id.tvTitlePortrait);
        titleLandscape = findView(R.id.tvTitleLandscape);
        timeLandscape = findView(R.id.tvTimeLandscape);
        titleBarLandscape = findView(R.id.rlTitleBarLandscape);

        commentLayout = findView(R.id.llComment);
        fullScreenOutButton = findView(R.id.ibFullScreenOut);
        fullScreenInButton = findView(R.id.ibFullScreenIn);

        screenShotLandscape = findView(R.id.ibScreenShotLandscape);
        screenShotPortrait = findView(R.id.ibScreenShotPortrait);

        mutePortrait = findView(R.id.ibMutePortrait);
        muteLandscape = findView(R.id.ibMuteLandscape);

        statusPortrait = findView(R.id.rlStatusPortrait);
        avatarWithStatusPortrait = findView(R.id.rlAvatarWithStatusPortrait);
        statusPortraitSub = findView(R.id.llStatusPortraitSub2);
        avatarView = findView(R.id.civAvatarPortrait);
        liveUserName = findView(R.id.tvLiveUserNamePortrait);
        titleBarUpsideDown = findView(R.id.llTitleBarUpsideDown);
        noticeLayout = findView(R.id.llNotice);
        countDownLayout = findView(R.id.countDownTime);

        progressBar = findView(R.id.sbVideoSeekBar);
        totalTime = findView(R.id.tvTotalVideoTime);
        playedTime = findView(R.id.tvPlayedVideoTime);
        playPauseCheck = findView(R.id.cbPlayPause);
        rightActionBarLandscape = findView(R.id.llRightActionBarLandscape);
        shareLandscape = findView(R.id.ibCrossScreenShareLandscape);
        likeCheckLandscape = findView(R.id.cbCrossScreenLikeLandscape);
        barrageCheckLandscape = findView(R.id.cbCrossScreenBarrageLandscape);
        likeCheckPortrait = findView(R.id.cbCrossScreenLikePortrait);
        centerPlayPauseCheck = findView(R.id.cbPlayPauseCenterInPlayer);
        shareButtonPortrait = findView(R.id.ivSharePortrait);
        audienceCount = findView(R.id.tvCurrentAudience);
        replayRefresh = findView(R.id.tvReplayRefresh);


        hourText = findView(R.id.tvHour);
        minText = findView(R.id.tvMin);
        secondText = findView(R.id.tvSec);

        noticeEdit = findView(R.id.edtNotice);

        contentEdit = findView(R.id.edtContent);
        contentSetButton = findView(R.id.ibContentSet);
        fullScreenOut2Button = findView(R.id.ibFullScreenOut2);
        sendButton = findView(R.id.tvContentSend);
        commentList = findView(com.syvolin.alertui.R.id.recyclerView);
        danmakuView = findView(R.id.dvDanmu);
        liveOrReplayText = findView(R.id.tvLiveOrReplay);
        previewLabel = findView(R.id.tvPreviewLabel);
        previewTips = findView(R.id.tvPreviewTips);
        goBackBottom = findView(R.id.tvGoBackBottom);

        // Interactive controls stay disabled until infoListener sees the first rendered frame, and
        // stay disabled for a PREVIEW show.
        contentEdit.setEnabled(false);
        sendButton.setEnabled(false);
        likeCheckPortrait.setEnabled(false);
        likeCheckLandscape.setEnabled(false);
        shareLandscape.setEnabled(false);
        screenShotLandscape.setEnabled(false);
        barrageCheckLandscape.setEnabled(false);
        screenShotPortrait.setEnabled(false);
        shareButtonPortrait.setEnabled(false);

        // Set up here so updateAudience, called from refreshPlayback, has an adapter.
        initAudienceList();


        // Pulling the comment list's header loads older comments.
        refreshLayout = findView(R.id.recyclerRefreshLiveComment);
        refreshLayout.setOnHeaderRefreshListener(new HeaderRefreshListener());
        refreshLayout.setonHeaderUpdateTextListener(new HeaderTextUpdater());

        goBackBottom.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        contentSetButton.setOnClickListener(this);
        fullScreenOut2Button.setOnClickListener(this);

        contentEdit.setOnClickListener(this);

        quitButtonPortrait.setOnClickListener(this);

        fullScreenOutButton.setOnClickListener(this);
        fullScreenInButton.setOnClickListener(this);

        screenShotPortrait.setOnClickListener(this);
        screenShotLandscape.setOnClickListener(this);

        mutePortrait.setOnClickListener(this);
        muteLandscape.setOnClickListener(this);

        shareLandscape.setOnClickListener(this);
        shareButtonPortrait.setOnClickListener(this);

        replayRefresh.setOnClickListener(this);

        // Player callbacks: info drives the first-frame setup, error may schedule retries and
        // completion shows the replay prompt.
        videoView.setOnClickListener(this);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnInfoListener(infoListener);
        videoView.setOnErrorListener(errorListener);
        videoView.setOnCompletionListener(completionListener);

        progressBar.setOnSeekBarChangeListener(seekBarListener);

        likeCheckLandscape.setOnCheckedChangeListener(this);
        barrageCheckLandscape.setOnCheckedChangeListener(this);
        likeCheckPortrait.setOnCheckedChangeListener(this);
        centerPlayPauseCheck.setOnCheckedChangeListener(this);
        playPauseCheck.setOnCheckedChangeListener(this);

        // The listener is already attached, so this fires onCheckedChanged only if the layout
        // starts the box checked.
        barrageCheckLandscape.setChecked(false);

        // Layout changes of this root are how onLayoutChange detects the soft keyboard.
        keyboardListenerLayout.addOnLayoutChangeListener(this);
        // A touch on the background moves focus off the notice editor and hides the keyboard;
        // returning false lets the touch continue to other handlers.
        keyboardListenerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboardListenerLayout.requestFocus();
                hideKeyboard(noticeEdit);
                return false;
            }
        });
        // Focusing the notice editor hides the comment input, the like box and the comment list
        // and marks the notice as edited; onLayoutChange brings them back when the keyboard
        // closes.
        noticeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    commentLayout.setVisibility(View.GONE);
                    likeCheckPortrait.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    noticeEdited = true;
                }
            }
        });
        // progressHandler is not created here; onResume creates it.
        hideControlsHandler = new Handler();
        retryHandler = new Handler();
        countdownHandler = new Handler();
    }

    /**
     * Shows the views for one state and sets live. The switch matches exact strings, so an empty,
     * unknown or differently cased state changes nothing, and views a case does not mention keep
     * what an earlier state set.
     */
    private void updateStateView(String state) {
        AntsLog.d(TAG, "state=" + state);
        if (TextUtils.isEmpty(state)) {
            return;
        }
        switch (state) {
            case LIVE_VIDEO_STATE_LIVING://正在开播
                AntsLog.d(TAG, "set LIVE_VIDEO_STATE_LIVING");
                avatarWithStatusPortrait.setVisibility(View.VISIBLE);
                statusPortraitSub.setVisibility(View.VISIBLE);
                liveOrReplayText.setVisibility(View.VISIBLE);
                previewLabel.setVisibility(View.GONE);
                previewTips.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                playPauseCheck.setVisibility(View.GONE);
                playedTime.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                totalTime.setVisibility(View.GONE);
                centerPlayPauseCheck.setVisibility(View.GONE);
                liveOrReplayText.setText(R.string.live_pgc_state_living);
                live = true;
                break;
            case LIVE_VIDEO_STATE_REPLAY://回放
                AntsLog.d(TAG, "set LIVE_VIDEO_STATE_REPLAY");
                playPauseCheck.setVisibility(View.VISIBLE);
                // Played time shows only in landscape; enterLandscape and enterPortrait toggle it
                // later.
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    playedTime.setVisibility(View.VISIBLE);
                } else {
                    playedTime.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.VISIBLE);
                totalTime.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);
                // The centre play button follows the current control visibility.
                if (controlsVisible) {
                    centerPlayPauseCheck.setVisibility(View.VISIBLE);
                } else {
                    centerPlayPauseCheck.setVisibility(View.GONE);
                }
                liveOrReplayText.setText(R.string.live_pgc_state_replay);
                live = false;
                break;
            case LIVE_VIDEO_STATE_PREVIEW://预览期
                AntsLog.d(TAG, "set LIVE_VIDEO_STATE_PREVIEW");
                previewLabel.setVisibility(View.VISIBLE);
                statusPortraitSub.setVisibility(View.GONE);
                liveOrReplayText.setVisibility(View.GONE);
                previewLabel.setVisibility(View.VISIBLE);
                previewTips.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the comment area's space while hiding it.
                refreshLayout.setVisibility(View.INVISIBLE);
                playPauseCheck.setVisibility(View.GONE);
                playedTime.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                totalTime.setVisibility(View.GONE);
                centerPlayPauseCheck.setVisibility(View.GONE);
                liveOrReplayText.setText(R.string.live_pgc_state_preview);
                live = true;
                break;
            case LIVE_VIDEO_STATE_PREVUE:
                AntsLog.d(TAG, "set LIVE_VIDEO_STATE_PREVUE");
                avatarWithStatusPortrait.setVisibility(View.VISIBLE);
                statusPortraitSub.setVisibility(View.VISIBLE);
                liveOrReplayText.setVisibility(View.VISIBLE);
                previewLabel.setVisibility(View.GONE);
                previewTips.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                playPauseCheck.setVisibility(View.GONE);
                playedTime.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                totalTime.setVisibility(View.GONE);
                centerPlayPauseCheck.setVisibility(View.GONE);
                liveOrReplayText.setText(R.string.live_pgc_state_prevue);
                // PREVUE clears live, so progressTask and the seek listener treat it like replay.
                live = false;
                break;
            default:
                break;
        }
    }

    /**
     * Waits for the next layout pass so refreshLayout has its real height, then sets the
     * placeholder image's top margin to half the height minus half the image: 600 px and 120 px
     * give 240. The listener removes itself after one run; each call adds a new one.
     */
    private void centerNoCommentsView() {
        if (noCommentsView != null) {
            refreshLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int refreshLayoutHeight = refreshLayout.getHeight();
                    noCommentsView.findViewById(R.id.ivLiveNoComments).measure(0, 0);
                    int tipsPlaceHolderHeight = noCommentsView.findViewById(R.id.ivLiveNoComments).getMeasuredHeight();
                    int verticalCenterMargin = (refreshLayoutHeight / 2) - (tipsPlaceHolderHeight / 2);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                            (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, verticalCenterMargin, 0, 0);
                    noCommentsView.findViewById(R.id.ivLiveNoComments).setLayoutParams(params);
                    noCommentsView.setVisibility(View.VISIBLE);
                    // removeGlobalOnLayoutListener is the name before API 16,
                    // removeOnGlobalLayoutListener from then on.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        refreshLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        refreshLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });

        }
    }

    /**
     * For a show in PREVUE, LIVING or PREVIEW whose device uid is in the local device list,
     * connects to the camera and sends checkPGCLiveState with argument 2; any other case finishes
     * at once. A camera error is only logged, leaving the activity open. The danmaku view is
     * released right away, before the camera answers.
     */
    private void closeLive(String uid) {
        AntsLog.w(TAG, " close live -->uid: " + uid);
        DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
        if (deviceInfo != null && (LIVE_VIDEO_STATE_PREVUE.equalsIgnoreCase(liveState)
                || LIVE_VIDEO_STATE_LIVING.equalsIgnoreCase(liveState)
                || LIVE_VIDEO_STATE_PREVIEW.equalsIgnoreCase(liveState))) {
            // connect() is called before the command is sent.
            AntsCamera antsCamera = AntsCameraManage.getAntsCamera(deviceInfo.toP2PDevice());
            antsCamera.connect();
            antsCamera.getCommandHelper().checkPGCLiveState(2, new CameraCommandHelper.OnCommandResponse() {
                @Override
                public void onResult(Object result) {
                    // The result is cast to Integer and unboxed for the comparisons.
                    handleResult((Integer) result);
                }

                @Override
                public void onError(int errorCode) {
                    AntsLog.d(TAG, "error happened when close live : " + errorCode);

                }

                public void handleResult(Integer result) {
                    AntsLog.d(TAG, "closeLive result: " + result);
                    // A result of 1 or 3 leads to closeWeiboLive, which finishes later; any other
                    // result finishes now.
                    if (result == 1 || result == 3) {
                        closeWeiboLive();
                    } else {
                        finish();
                    }
                }
            });
        } else {
            finish();
        }
        if (danmakuView != null) {
            // dont forget release!
            danmakuView.e();
            danmakuView = null;
        }
    }

    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {

        }
    };
    private IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {

        }
    };

    /**
     * Returns true for every error, reporting it handled. Code -10000 schedules retryPlayTask
     * after 2 s; every other code is only logged.
     */
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            // Only non-live playback hides the centre play button.
            if (!live) {
                centerPlayPauseCheck.setVisibility(View.GONE);
            }
            String errMsg;
            switch (what) {
                case IMediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                    errMsg = "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK";
                    break;
                case IMediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    errMsg = "MEDIA_ERROR_SERVER_DIED";
                    break;
                case IMediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    errMsg = "MEDIA_ERROR_UNSUPPORTED";
                    break;
                case IMediaPlayer.MEDIA_ERROR_IO:
                    errMsg = "MEDIA_ERROR_IO";
                    break;
                case IMediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    errMsg = "MEDIA_ERROR_TIMED_OUT";
                    break;
                case IMediaPlayer.MEDIA_ERROR_UNKNOWN:
                    errMsg = "MEDIA_ERROR_UNKNOWN";
                    break;
                case IMediaPlayer.MEDIA_ERROR_MALFORMED:
                    errMsg = "MEDIA_ERROR_MALFORMED";
                    break;
                case -10000:
                    retryHandler.postDelayed(retryPlayTask, 2000);
                    return true;
                default:
                    errMsg = "error: " + what;
                    break;
            }
            AntsLog.d(TAG, errMsg);
            return true;
        }
    };

    /**
     * Logs each info code and returns true; only the first-rendered-frame code changes state.
     */
    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            String infoMsg;
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    infoMsg = "MEDIA_INFO_UNSUPPORTED_SUBTITLE:";
                    break;
                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    infoMsg = "MEDIA_INFO_SUBTITLE_TIMED_OUT:";
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    infoMsg = "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra;
                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    infoMsg = "MEDIA_INFO_AUDIO_RENDERING_START:";
                    break;
                // First frame: hide the loading overlay, enable controls, cancel the 30 s prompt,
                // schedule the control auto-hide and the progress loop, and show the total
                // duration converted from ms to seconds.
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    infoMsg = "MEDIA_INFO_VIDEO_RENDERING_START:";
                    if (loadingView.isShowing()) {
                        loadingView.hide();
                    }
                    // Exact match: a PREVIEW show keeps its controls disabled.
                    if (!LIVE_VIDEO_STATE_PREVIEW.equals(liveState)) {
                        contentEdit.setEnabled(true);
                        sendButton.setEnabled(true);
                        likeCheckPortrait.setEnabled(true);
                        likeCheckLandscape.setEnabled(true);
                        shareLandscape.setEnabled(true);
                        screenShotLandscape.setEnabled(true);
                        barrageCheckLandscape.setEnabled(true);
                        screenShotPortrait.setEnabled(true);
                        shareButtonPortrait.setEnabled(true);
                    }
                    getHandler().removeCallbacks(replayPromptTask);
                    //控制栏弹出后3秒自动隐藏
                    hideControlsHandler.postDelayed(hideControlsTask, 3000);
                    // progressHandler exists only after onResume has run.
                    progressHandler.postDelayed(progressTask, 1000);
                    //设置播放时间
                    totalTime.setText("" + formatTime((int) (iMediaPlayer.getDuration() / 1000)));
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    infoMsg = "MEDIA_INFO_BUFFERING_START:";
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    infoMsg = "MEDIA_INFO_BUFFERING_END:";
                    break;
                case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                    infoMsg = "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra;
                    break;
                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    infoMsg = "MEDIA_INFO_BAD_INTERLEAVING:";
                    break;
                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    infoMsg = "MEDIA_INFO_NOT_SEEKABLE:";
                    break;
                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    infoMsg = "MEDIA_INFO_METADATA_UPDATE:";
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    infoMsg = "MEDIA_INFO_VIDEO_TRACK_LAGGING:";
                    break;
                default:
                    infoMsg = "show info:" + what;
                    break;
            }
            AntsLog.d(TAG, infoMsg);
            return true;
        }
    };
    /**
     * Hides the centre button; for any state other than LIVING it shows the replay button and
     * hides the video.
     */
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            if (centerPlayPauseCheck.getVisibility() != View.GONE) {
                centerPlayPauseCheck.setVisibility(View.GONE);
            }
            if (!LIVE_VIDEO_STATE_LIVING.equalsIgnoreCase(liveState)) {
                if (replayRefresh.getVisibility() != View.VISIBLE) {
                    replayRefresh.setVisibility(View.VISIBLE);
                    replayRefresh.setText("" + getString(R.string.live_pgc_living_replay));
                }
                if (videoView.getVisibility() != View.GONE) {
                    videoView.setVisibility(View.GONE);
                }
            }
            // A PREVUE show restarts playUrl at once, and startPlay makes the video visible again,
            // so it loops.
            if (LIVE_VIDEO_STATE_PREVUE.equalsIgnoreCase(liveState)) {
                startPlay(playUrl);
            }
        }
    };
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int pos, boolean b) {
            AntsLog.d(TAG, "progress: " + pos + " fromUser: " + b);
            // Only user drags in non-live mode seek; the position is the percentage of the
            // duration: 40 of 90 000 ms seeks to 36 000 ms.
            if (b && videoView != null && !live && videoView.getDuration() > 0) {
                int newPos = pos * videoView.getDuration() / 100;
                videoView.seekTo(newPos);
            }
        }

        // Holding the thumb cancels the auto-hide; releasing it re-schedules the 3 s hide if the
        // controls are showing.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            AntsLog.d(TAG, "onStartTrackingTouch");
            hideControlsHandler.removeCallbacks(hideControlsTask);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            AntsLog.d(TAG, "onStopTrackingTouch");
            if (controlsVisible) {
                hideControlsHandler.postDelayed(hideControlsTask, 3000);
            }
        }
    };

    /**
     * Sets up the comment list with an adapter that shows one placeholder row while comments is
     * empty and colours the host's comments with an anchor label, plus a scroll listener for the
     * go-back-bottom button and header-only pull loading.
     */
    private void initCommentList() {
        commentLayoutManager = new LinearLayoutManager(this);
        commentList.setHasFixedSize(true);
        commentList.setLayoutManager(commentLayoutManager);
        commentAdapter = new ItemClickAdapter(R.layout.item_pgc_list_comment) {
            @Override
            public void bindItem(ItemClickAdapter.ViewHolder holder, int position) {
                // Nothing is bound while the placeholder flag is set, even if comments has filled.
                if (comments.size() != 0 && holder != null && !noComments) {
                    final String userName = comments.get(position).nickname;
                    final String commentAuthorId = comments.get(position).authorId.trim();
                    AntsLog.d(TAG, "zqm  authorid=" + authorAccount + "  commentAuthorId=" + commentAuthorId);
                    // A comment counts as the host's when its trimmed authorId equals
                    // authorAccount.
                    if (!TextUtils.isEmpty(commentAuthorId) && authorAccount.equals(commentAuthorId)) {
                        holder.getTextView(R.id.tvUserName).setTextColor(getResources().getColor(R.color.live_pgc_author_comment));
                        holder.getTextView(R.id.tvUserName).setText(userName + getResources().getString(R.string.live_pgc_comment_anchor) + ":");
                    } else {
                        holder.getTextView(R.id.tvUserName).setTextColor(getResources().getColor(R.color.live_pgc_other_comment));
                        holder.getTextView(R.id.tvUserName).setText(userName + ":");
                    }
                    holder.getTextView(R.id.tvUserComment).setText(comments.get(position).content);
                }
            }

            @Override
            public int getItemCount() {
                // Reports 1 when empty so the placeholder row exists.
                if (comments.size() == 0) {
                    return 1;
                } else {
                    return comments.size();
                }
            }

            @Override
            public int getItemViewType(int position) {
                return super.getItemViewType(position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The choice uses whether comments is empty at creation, not viewType, so the
                // first holder made on an empty list becomes the placeholder.
                if (comments.size() == 0) {
                    noComments = true;
                    noCommentsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_live_pgc_no_comments, parent, false);
                    int refreshLayoutHeight = refreshLayout.getHeight();
                    noCommentsView.findViewById(R.id.ivLiveNoComments).measure(0, 0);
                    int tipsPlaceHolderHeight = noCommentsView.findViewById(R.id.ivLiveNoComments).getMeasuredHeight();
                    // Before the first layout refreshLayout's height is 0, so a 120 px image gets
                    // a -60 px top margin until centerNoCommentsView re-centres it.
                    int verticalCenterMargin = (refreshLayoutHeight / 2) - (tipsPlaceHolderHeight / 2);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                            (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, verticalCenterMargin, 0, 0);
                    noCommentsView.findViewById(R.id.ivLiveNoComments).setLayoutParams(params);

                    return new ItemClickAdapter.ViewHolder(noCommentsView);
                }

                // Otherwise the base adapter creates the normal comment row.
                return super.onCreateViewHolder(parent, viewType);
            }
        };
        commentList.setAdapter(commentAdapter);
        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The button slides in when at least two rows lie below the last visible one:
                    // with 20 rows a last visible position of 17 shows it, 18 hides it.
                    if (commentLayoutManager.findLastVisibleItemPosition() < commentAdapter.getItemCount() - 2) {
                        goBackBottom.setVisibility(View.VISIBLE);
                        goBackBottom.animate().setStartDelay(0)
                                .translationX(0)
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .setDuration(500)
                                .start();
                    } else {
                        goBackBottom.animate().setStartDelay(0)
                                .translationX(goBackBottom.getWidth())
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .setDuration(500)
                                .start();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Only the header pull loads, and it is allowed even with no child rows.
        refreshLayout.setIsHeaderLoad(true);
        refreshLayout.setIsFooterLoad(false);
        refreshLayout.setPermitToRefreshNoChildView(true);
        refreshLayout.setmFooterTextId(R.string.alert_refresh_update_header_text);
    }

    /**
     * Shows or hides the notice and re-centres the no-comments placeholder on each call. A
     * non-empty notice, where the literal "null" counts as empty, is shown to everyone, editable
     * only by the author. An empty notice shows an empty editor only to the author outside
     * PREVIEW; others see nothing.
     */
    private void updateNotice(String notice) {
        AntsLog.d(TAG, "updateNotice");
        centerNoCommentsView();
        //设置公告
        User user = UserManager.getInstance().getUser();
        //公告不为空时直接显示，非主播不可编辑
        if (!TextUtils.isEmpty(notice) && !notice.equals("null")) {
            if (authorAccount.equals(user.getUserAccount())) {
                noticeLayout.setVisibility(View.VISIBLE);
                noticeEdit.setText(notice);
            } else {
                noticeLayout.setVisibility(View.VISIBLE);
                noticeEdit.setText(notice);
                // A non-author's editor cannot take focus, so it is read-only.
                noticeEdit.setFocusable(false);
                noticeEdit.setFocusableInTouchMode(false);
                noticeEdit.clearFocus();
            }
        } else {
            //如果为公告为空，直播中则判断是不是主播自己,准备期间隐藏
            if (authorAccount.equals(user.getUserAccount()) && !liveState.equals(LIVE_VIDEO_STATE_PREVIEW)) {
                noticeLayout.setVisibility(View.VISIBLE);
                noticeEdit.setText("");
            } else {
                noticeLayout.setVisibility(View.GONE);
            }
        }
        //预告期隐藏公告
        if (liveState.equalsIgnoreCase(LIVE_VIDEO_STATE_PREVUE)) {
            // Applied after all branches, so a PREVUE show never shows the notice.
            noticeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the danmaku context with its settings and the line and overlap maps, then, if the
     * view exists, attaches the parser, a view callback and click listeners.
     */
    private void initDanmaku() {
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(1, 3);

        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);

        danmakuContext = DanmakuContext.a();
        danmakuContext.a(2, new float[]{0}).a(false).b(1.2f).a(1.2f)
                .a(new master.flame.danmaku.danmaku.model.android.i(), danmakuCallback)
                .a(maxLinesPair)
                .b(overlappingEnablePair);

        if (danmakuView != null) {
            danmakuParser = loadDanmakuParser(null);
            danmakuView.setCallback(new master.flame.danmaku.a.c.a_2() {

                @Override
                public void a() {
                    AntsLog.d(TAG, "drawingFinished");
                }

                @Override
                public void b() {

                    danmakuView.l();
                }

                @Override
                public void a(master.flame.danmaku.danmaku.model.c danmaku) {

                }

                @Override
                public void a(e timer) {

                }
            });
            danmakuView.setOnDanmakuClickListener(new f.a_2() {

                @Override
                public void a(master.flame.danmaku.danmaku.model.c latest) {
                    AntsLog.d("DFM", "onDanmakuClick text:" + latest.b);
                }

                @Override
                public void a(l danmakus) {
                    AntsLog.d("DFM", "onDanmakuClick danmakus size:" + danmakus.a());
                }
            });
            danmakuView.a(danmakuParser, danmakuContext);
            danmakuView.a(true);
            // A tap on the danmaku view toggles the controls the same way a tap on the video does
            // in portrait.
            danmakuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleControls();
                    //只有显示控制栏才进行控制栏的隐藏操作
                    if (!controlsVisible) {
                        hideControlsHandler.removeCallbacks(hideControlsTask);
                    }
                }
            });
        }
    }

    /**
     * Horizontal avatar strip; the adapter starts with null and updateAudience fills its
     * imageUrls.
     */
    private void initAudienceList() {
        audienceList = findView(R.id.rvAudience);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        audienceList.setLayoutManager(layoutManager);
        audienceAdapter = new AudienceAdapter(this, null);
        audienceList.setAdapter(audienceAdapter);
    }

    /**
     * Hides portrait-only views, shows the landscape bars and title, sets the full-screen window
     * flag and stretches the video container to fill its parent.
     */
    private void enterLandscape() {
        fullScreenInButton.setVisibility(View.GONE);
        commentLayout.setVisibility(View.GONE);
        likeCheckPortrait.setVisibility(View.GONE);
        likeCheckLandscape.setVisibility(View.VISIBLE);
        favorLayoutLandscape.setVisibility(View.VISIBLE);
        fullScreenOut2Button.setVisibility(View.VISIBLE);
        favorLayoutPortrait.setVisibility(View.GONE);
        titleBarPortrait.setVisibility(View.GONE);
        statusPortrait.setVisibility(View.GONE);
        showTitle(videoInfo.name);
        if (noticeLayout.getVisibility() == View.VISIBLE) {
            noticeLayout.setVisibility(View.GONE);
        }
        // Played time only for non-live playback.
        if (!live) {
            playedTime.setVisibility(View.VISIBLE);
        }
        titleBarLandscape.setVisibility(View.VISIBLE);
        rightActionBarLandscape.setVisibility(View.VISIBLE);
        centerPlayPauseCheck.setBackgroundResource(R.drawable.live_pgc_cross_screen_play_pause_landscape);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隐藏状态栏
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        videoContainer.setLayoutParams(params);
        // The danmaku view gets the same params object, so it always matches the container's size.
        danmakuView.setLayoutParams(params);
        danmakuView.setVisibility(View.VISIBLE);
        // The same two calls are used by the barrage checkbox listener.
        if (barrageCheckLandscape.isChecked()) {
            danmakuView.n();
        } else {
            danmakuView.m();
        }
        likeCheckLandscape.setText("" + favorCount);
    }

    /**
     * Reverses enterLandscape: portrait bars back, full-screen flag cleared, video container 211
     * dp high and danmaku hidden.
     */
    private void enterPortrait() {
        fullScreenInButton.setVisibility(View.VISIBLE);
        favorLayoutPortrait.setVisibility(View.VISIBLE);
        titleBarPortrait.setVisibility(View.VISIBLE);
        statusPortrait.setVisibility(View.VISIBLE);
        commentLayout.setVisibility(View.VISIBLE);
        likeCheckPortrait.setVisibility(View.VISIBLE);
        playedTime.setVisibility(View.GONE);
        titleBarLandscape.setVisibility(View.GONE);
        rightActionBarLandscape.setVisibility(View.GONE);
        likeCheckLandscape.setVisibility(View.GONE);
        fullScreenOut2Button.setVisibility(View.GONE);
        centerPlayPauseCheck.setBackgroundResource(R.drawable.live_pgc_cross_screen_play_pause_portrait);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = DensityUtil.dip2px(211.0f);
        videoContainer.setLayoutParams(params);
        danmakuView.setLayoutParams(params);
        danmakuView.setVisibility(View.GONE);
        likeCheckPortrait.setText("" + favorCount);
        // Re-evaluates the notice, which enterLandscape hid.
        updateNotice(notice);
    }

    /**
     * Saves a snapshot of the current frame, then notifies the album and the media scanner about
     * the file.
     */
    private void takeScreenshot() {
        Bitmap bitmap = videoView.getSnapshot();
        ImageSaver.save(bitmap, false, this, new ImageSaver.SaveCallback() {
            @Override
            public void onSaved(String fileName) {
                AlbumConfig.getInstance().notifyAlbumChanged();
                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanFileIntent.setData(Uri.fromFile(new File(fileName)));
                sendBroadcast(scanFileIntent);
                // The popup is shown only while the activity is resumed, and is posted through
                // messageHandler so it is built on the main thread.
                if (resumed) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(HANDLE_MSG_SHOW_SNAP_POPUP, fileName));
                }
            }
        });
    }

    /**
     * Authorizes with SinaWeibo through ShareManager, then on the UI thread sends a stop request
     * for weiboLiveId with the token. Success then fetches replay info and opens the finished
     * screen if the show is LIVING; every answer after authorization ends with finish().
     */
    private void closeWeiboLive() {
        ShareManager.authorize(LivePGCPlayerActivity.this, ShareManager.ShareChooser.SinaWeibo, new ShareAuthListener() {
            @Override
            public void onAuthorizeSuccess(PlatformDb platformDb, AuthorizeInfo weiboUser) {
                AntsLog.w(TAG, " onAuthorizeSucceeded  ");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Loading id 9001 pairs with the dismissLoading(9001) calls below.
                        showLoading(9001, getString(R.string.live_pgc_closing));
                        LiveUpdateParam request = new LiveUpdateParam();
                        request.setAccessToken(weiboUser.token);
                        request.setId(weiboLiveId);
                        request.setStop("1");//1、关闭
                        AntsLog.w(TAG, request.toString());
                        LiveApi.updateWeiboLive(request, new LiveApi.Callback<String>() {
                            @Override
                            public void onResult(boolean success, int errorCode, String responseWeiboLiveId) {
                                if (success) {
                                    AntsLog.w(TAG, " sina weibo live has been closed ... weiboLive id : " + responseWeiboLiveId);
                                    LiveApi.getReplayInfo(showId, new LiveApi.Callback<LivePGCReplayInfo>() {
                                        @Override
                                        public void onResult(boolean success, int errorCode, LivePGCReplayInfo livePGCReplayInfo) {
                                            if (success) {
                                                AntsLog.w(TAG, " LivePGCReplayInfo : " + livePGCReplayInfo);
                                                dismissLoading(9001);
                                                // liveState here is whatever the last poll stored.
                                                if (LIVE_VIDEO_STATE_LIVING.equalsIgnoreCase(liveState)) {
                                                    Intent intent = new Intent(LivePGCPlayerActivity.this, LivePGCFinishedActivity.class);
                                                    intent.putExtra("LIVE_VIDEO_REPLAY_INFO", livePGCReplayInfo);
                                                    intent.putExtra("LIVE_VIDEO_INFO", videoInfo);
                                                    startActivity(intent);
                                                }
                                            } else {
                                                AntsLog.w(TAG, " failed to close, error code: " + errorCode);
                                                dismissLoading(9001);
                                            }
                                            finish();
                                        }
                                    });
                                } else {
                                    AntsLog.w(TAG, " failed to close sina weibo live... error code: " + errorCode);
                                    dismissLoading(9001);
                                    finish();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onAuthorizeFailed(PlatformDb platformDb, Throwable ex) {
                AntsLog.w(TAG, " onAuthorizeFailed : " + ex.getMessage());
                // Failed authorization only dismisses loading; the activity stays open.
                dismissLoading();
            }
        });
    }

    /**
     * Shows countdownSeconds as two-digit hours, minutes and seconds, then decrements it: 3725
     * shows 01, 02 and 05 and leaves 3724. Values above 359 999 show 99:59:59.
     */
    private void updateCountdown() {
        int temp = countdownSeconds;

        if (temp > 359999) {//大于99：59：59时
            hourText.setText("99");
            minText.setText("59");
            secondText.setText("59");
        } else if (temp >= 0) {
            int sec = temp % 60;
            int hour = temp / 3600;
            int minute = temp - hour * 3600;
            int min = minute / 60;
            hourText.setText("" + (hour > 9 ? hour : "0" + String.valueOf(hour)));
            minText.setText("" + (min > 9 ? min : "0" + String.valueOf(min)));
            secondText.setText("" + (sec > 9 ? sec : "0" + String.valueOf(sec)));
        }

        // Negative values leave the text as is but still decrement.
        countdownSeconds--;

    }

    /**
     * Slides the title bars and the landscape action bar out by their own height or width, or back
     * to 0, over 500 ms.
     */
    private void toggleControls() {
        if (controlsVisible) {
            centerPlayPauseCheck.setVisibility(View.GONE);
            titleBarPortrait.animate().setStartDelay(0)
                    .translationY(-titleBarPortrait.getHeight())
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(500)
                    .start();
            titleBarLandscape.animate().setStartDelay(0)
                    .translationY(-titleBarLandscape.getHeight())
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(500)
                    .start();
            titleBarUpsideDown.animate().setStartDelay(0)
                    .translationY(titleBarUpsideDown.getHeight())
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(500)
                    .start();
            rightActionBarLandscape.animate().setStartDelay(0)
                    .translationX(rightActionBarLandscape.getWidth())
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(500)
                    .start();
            controlsVisible = false;
        } else {
            // Showing schedules the 3 s auto-hide; the centre play button returns only for a
            // STOPPED show.
            hideControlsHandler.postDelayed(hideControlsTask, 3000);
            if (LIVE_VIDEO_STATE_REPLAY.equalsIgnoreCase(liveState)) {
                centerPlayPauseCheck.setVisibility(View.VISIBLE);
            }
            titleBarPortrait.animate().setStartDelay(0)
                    .translationY(0)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(500)
                    .start();
            titleBarLandscape.animate().setStartDelay(0)
                    .translationY(0)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(500)
                    .start();
            titleBarUpsideDown.animate().setStartDelay(0)
                    .translationY(0)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(500)
                    .start();
            rightActionBarLandscape.animate().setStartDelay(0)
                    .translationX(0)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(500)
                    .start();
            controlsVisible = true;
        }
    }

    /**
     * Requests the page before oldCommentsStartTime using the shared commentsPageIndex. Only a
     * success reaches prependComments, which ends the pull-refresh state.
     */
    private void loadOlderComments() {
        AntsLog.d(TAG, "requestDataFromServer recyclerItemVisibleCount=" + visibleItemCount
                + " commentsOldStartTime=" + oldCommentsStartTime);
        LiveApi.getShowInfo(showId + "", commentsPageSize, 0, oldCommentsStartTime, commentsPageIndex, new LiveApi.Callback<LivePGCVideoInfo>() {
            @Override
            public void onResult(boolean success, int errorCode, LivePGCVideoInfo responseInfo) {
                if (success) {
                    prependComments(responseInfo.commentList);
                }
            }
        });
    }

    /**
     * The main poll: fetches comments after newCommentsStartTime for the current page and
     * refreshes likes, audience, notice and state from the same response. A failure goes to
     * checkContinueFetch(null), which retries in 5 s.
     */
    private void fetchNewComments() {
        AntsLog.d(TAG, "fetchNewComments commentsPageIndex=" + commentsPageIndex);

        LiveApi.getShowInfo(showId + "", commentsPageSize, newCommentsStartTime, 0, commentsPageIndex, new LiveApi.Callback<LivePGCVideoInfo>() {
            @Override
            public void onResult(boolean success, int errorCode, LivePGCVideoInfo responseInfo) {
                if (success) {
                    // Item count before the append, so autoScrollComments can tell whether the
                    // user was at the bottom.
                    int oldItemCount = commentAdapter.getItemCount();

                    appendNewComments(responseInfo.commentList);
                    autoScrollComments(oldItemCount);
                    // Schedules the next poll after the append, so newCommentsStartTime reflects
                    // this page.
                    checkContinueFetch(responseInfo.commentList);
                    AntsLog.d(TAG, "favorCount=" + responseInfo.favorCount);

                    // Only raises the count, and only when it is already non-zero.
                    if (favorCount != 0 && favorCount < responseInfo.favorCount) {
                        favorCount = responseInfo.favorCount;
                        likeCheckPortrait.setText("" + favorCount);
                        likeCheckLandscape.setText("" + favorCount);
                    }
                    updateAudience(responseInfo);
                    User user = UserManager.getInstance().getUser();

                    // Non-authors follow server notice changes once a local notice is non-empty;
                    // the author's edits go through onLayoutChange.
                    if (!user.getUserAccount().equals(authorAccount) && !TextUtils.isEmpty(notice) && !notice.equals(responseInfo.notice)) {
                        notice = responseInfo.notice;
                        updateNotice(responseInfo.notice);
                    }
                    String serverLiveState = "";
                    if (!TextUtils.isEmpty(responseInfo.state)) {
                        serverLiveState = responseInfo.state;
                    }

                    // A LIVING show that the server now reports STOPPED pauses and hides the video
                    // and offers the look-back button; the new state is adopted right after.
                    if (!TextUtils.isEmpty(serverLiveState) && !TextUtils.isEmpty(liveState)
                            && LIVE_VIDEO_STATE_REPLAY.equalsIgnoreCase(serverLiveState)
                            && LIVE_VIDEO_STATE_LIVING.equalsIgnoreCase(liveState)) {
                        videoView.pause();
                        videoView.setVisibility(View.GONE);
                        replayRefresh.setVisibility(View.VISIBLE);
                        replayRefresh.setText(getString(R.string.live_pgc_living_look_back));
                    }
                    if (!TextUtils.isEmpty(serverLiveState)) {
                        liveState = serverLiveState;
                    }
                    // Only the state label and the live flag change here; updateStateView is not
                    // called, so the other views keep their layout.
                    if (LIVE_VIDEO_STATE_LIVING.equalsIgnoreCase(liveState)) {
                        liveOrReplayText.setText(R.string.live_pgc_state_living);
                        live = true;
                    } else if (LIVE_VIDEO_STATE_PREVIEW.equalsIgnoreCase(liveState)) {
                        liveOrReplayText.setText(R.string.live_pgc_state_preview);
                        live = true;
                    } else if (LIVE_VIDEO_STATE_PREVUE.equalsIgnoreCase(liveState)) {
                        liveOrReplayText.setText(R.string.live_pgc_state_prevue);
                        live = true;
                    } else if (LIVE_VIDEO_STATE_REPLAY.equalsIgnoreCase(liveState)) {
                        liveOrReplayText.setText(R.string.live_pgc_state_replay);
                        live = false;
                    }
                } else {
                    checkContinueFetch(null);
                }
            }
        });
    }

    /**
     * Every 200 ms, while the requested orientation is landscape and the barrage box is unchecked,
     * shows one comment from the newest 20 and advances the cursor. With 25 comments the window
     * starts at index 5, so cursor 0 shows index 5 and cursor 19 shows 24 before wrapping to 0;
     * with 3 comments it cycles 0, 1, 2.
     */
    private void rotateDanmaku() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                && !barrageCheckLandscape.isChecked()) {
            int commentsSize = comments.size();
            if (commentsSize != 0) {
                if (commentsSize <= maxDanmakuComments) {
                    showDanmaku(comments.get(danmakuIndex).content);
                } else {
                    showDanmaku(comments.get(commentsSize - maxDanmakuComments + danmakuIndex).content);
                    commentsSize = maxDanmakuComments;
                }
                danmakuIndex++;
                if (danmakuIndex == commentsSize) {
                    danmakuIndex = 0;
                }
            }
        }
        // Re-queued whatever the condition above, so the loop survives orientation changes.
        messageHandler.sendEmptyMessageDelayed(HANDLE_MSG_REFRESH_COMMENTS, 200);

    }

    private void refreshCommentList() {
        // The placeholder is removed only the first time comments exist while portrait is
        // requested, the state is not PREVIEW and the list is visible; until then noComments stays
        // true and rows stay unbound.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && comments.size() != 0
                && !LIVE_VIDEO_STATE_PREVIEW.equalsIgnoreCase(liveState)
                && refreshLayout.getVisibility() == View.VISIBLE) {
            if (noComments) {
                noComments = false;
                // The placeholder is child 0 of the RecyclerView.
                commentList.removeViewAt(0);
            }
        }
        commentAdapter.notifyDataSetChanged();
    }

    public void hideKeyboard(EditText edt) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * The two like boxes post a like on every change, checked or not. A first result element of 1
     * means accepted; the count then becomes the server's second element when larger, else the
     * local count plus one: local 5 and server 9 give 9, local 9 and server 9 give 10.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            //横屏点赞
            case R.id.cbCrossScreenLikeLandscape:
                LiveApi.postFavor(showId + "", new LiveApi.Callback<List<Integer>>() {
                    @Override
                    public void onResult(boolean success, int errorCode, List<Integer> result) {
                        if (success) {
                            if (result.get(0) == 1) {
                                if (favorCount < result.get(1)) {
                                    //如果本地点赞数目小于服务器返回数目，采用服务器返回数目
                                    favorCount = result.get(1);
                                } else {
                                    //否则加1
                                    favorCount++;
                                }
                                likeCheckLandscape.setText("" + favorCount);
                                //动画
                                favorLayoutLandscape.addFavor();
                            }
                        }
                    }
                });
                break;
            case R.id.cbCrossScreenLikePortrait:
                LiveApi.postFavor(showId + "", new LiveApi.Callback<List<Integer>>() {
                    @Override
                    public void onResult(boolean success, int errorCode, List<Integer> result) {
                        if (success) {
                            if (result.get(0) == 1) {
                                if (favorCount < result.get(1)) {
                                    //如果本地点赞数目小于服务器返回数目，采用服务器返回数目
                                    favorCount = result.get(1);
                                } else {
                                    //否则加1
                                    favorCount++;
                                }
                                likeCheckPortrait.setText("" + favorCount);
                                //动画
                                favorLayoutPortrait.addFavor();
                            }
                        }
                    }
                });
                break;
            // The two play boxes mirror each other; only the centre one starts or pauses the video
            // and restarts progressTask.
            case R.id.cbPlayPauseCenterInPlayer:
                if (isChecked) {
                    playPauseCheck.setChecked(true);
                    if (videoView != null) {
                        videoView.start();
                        progressHandler.postDelayed(progressTask, 1000);
                    }
                    AntsLog.d(TAG, "cbPlayPauseCenterInPlayer isChecked true");
                } else {
                    playPauseCheck.setChecked(false);
                    if (videoView != null) {
                        videoView.pause();
                    }
                    AntsLog.d(TAG, "cbPlayPauseCenterInPlayer isChecked false");
                }
                break;
            // Setting the centre box fires its listener only if its state changes, so the
            // mirroring does not loop.
            case R.id.cbPlayPause:
                if (isChecked) {
                    centerPlayPauseCheck.setChecked(true);
                    AntsLog.d(TAG, "cbPlayPause isChecked true");
                } else {
                    centerPlayPauseCheck.setChecked(false);
                    AntsLog.d(TAG, "cbPlayPause isChecked false");
                }
                break;
            // Uses the same two danmaku view calls as enterLandscape.
            case R.id.cbCrossScreenBarrageLandscape:
                if (isChecked) {
                    AntsLog.d(TAG, "cbCrossScreenBarrageLandscape isChecked true");
                    danmakuView.n();
                } else {
                    AntsLog.d(TAG, "cbCrossScreenBarrageLandscape isChecked false");
                    danmakuView.m();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Routes taps from the buttons registered in initViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvGoBackBottom:
                commentLayoutManager.scrollToPosition(comments.size() - 1);
                goBackBottom.animate().setStartDelay(0)
                        .translationX(goBackBottom.getWidth())
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setDuration(500)
                        .start();
                break;
            // Replay button: restores the state views and plays the stored playUrl again.
            case R.id.tvReplayRefresh:
                replayRefresh.setVisibility(View.GONE);
                if (LIVE_VIDEO_STATE_REPLAY.equalsIgnoreCase(liveState)) {
                    liveOrReplayText.setText(R.string.live_pgc_state_replay);
                    live = false;
                } else {
                    live = true;
                }
                updateStateView(liveState);
                startPlay(playUrl);
                break;
            case R.id.ibContentSet:
                Intent it = new Intent(this, LivePGCCommentSettingActivity.class);
                AntsLog.d(TAG, "ibContentSet mShowID" + showId);
                it.putExtra("LIVE_VIDEO_INFO", videoInfo);
                startActivity(it);
                break;
            case R.id.ibMuteLandscape:
            case R.id.ibMutePortrait:
                setMute(!muted);
                break;
            case R.id.ibQuitPortrait:
                handleBack();
                break;
            case R.id.ibScreenShotLandscape:
            case R.id.ibScreenShotPortrait:
                takeScreenshot();
                break;
            // Only requests the orientation; onConfigurationChanged applies the layout.
            case R.id.ibFullScreenIn:
                fullScreen = true;
                //进入全屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            // The landscape like animation layer is hidden before rotating back.
            case R.id.ibFullScreenOut:
            case R.id.ibFullScreenOut2:
                fullScreen = false;
                //退出全屏
                favorLayoutLandscape.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            // In portrait a tap on the video toggles the controls; showing them schedules the
            // auto-hide, hiding cancels it. In landscape the danmaku view's click listener does
            // this.
            case R.id.videoView:
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    //显示控制隐藏控制
                    toggleControls();
                    //只有显示控制栏才进行控制栏的隐藏操作
                    if (!controlsVisible) {
                        hideControlsHandler.removeCallbacks(hideControlsTask);
                    }
                }
                break;
            case R.id.tvContentSend:
                sendComment();
                break;
            case R.id.ibCrossScreenShareLandscape:
            case R.id.ivSharePortrait:
                share();
                break;
            // Taps on the comment box are consumed with no action.
            case R.id.edtContent:
                break;
            default:
                AntsLog.d(TAG, "onClick v.getId:" + v.getId());
                break;
        }
    }

    /**
     * Applies the landscape or portrait layout; returning to portrait with the controls shown
     * re-schedules their hide.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AntsLog.d(TAG, "ORIENTATION_LANDSCAPE");
            enterLandscape();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            AntsLog.d(TAG, "ORIENTATION_PORTRAIT");
            enterPortrait();
            if (controlsVisible) {
                //控制栏弹出后3秒自动隐藏
                hideControlsHandler.postDelayed(hideControlsTask, 3000);
            }
        }
    }

    /**
     * Order matters: views are bound before parseIntent writes to them, the comment adapter exists
     * before refreshPlayback's callback fills it, and the danmaku parser exists before the
     * rotation loop starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needTransparent = false;
        setContentView(R.layout.activity_live_pgc_player);
        // Keeps the screen on while this window is visible.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();
        parseIntent(getIntent());
        initCommentList();
        initDanmaku();
        ShareManager.getInstance().setContext(LivePGCPlayerActivity.this);
        refreshPlayback(false);
        messageHandler.sendEmptyMessage(HANDLE_MSG_REFRESH_COMMENTS);//开启弹幕滚动

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both message loops and the snapshot auto-dismiss; the cleared flags stop a loop
        // whose message is already being handled.
        messageHandler.removeCallbacksAndMessages(null);
        getHandler().removeCallbacks(replayPromptTask);
        fetchingComments = false;
        keepRefreshing = false;
        if (videoView != null) {
            // Player teardown runs on a new thread, off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    videoView.stopPlayback();
                    videoView.stopBackgroundPlay();
                    videoView.release(true);
                }
            }).start();
        }
        if (danmakuView != null) {
            // dont forget release!
            danmakuView.e();
            danmakuView = null;
        }

        // Tells the server the viewer left; the result is only logged.
        LiveApi.postLeave(videoInfo.showId + "", new LiveApi.Callback<Boolean>() {
            @Override
            public void onResult(boolean success, int errorCode, Boolean responseInfo) {
                AntsLog.d(TAG, "postToServer:" + responseInfo);
            }
        });
    }

    /**
     * Detects the soft keyboard from the root's bottom edge with unchanged width: a change of more
     * than a third of DensityUtil.screenHeight counts, so with a 1920 px screen the bottom must
     * move over 640 px. Growth means the keyboard closed: the comment UI returns and an edited
     * notice is submitted. Shrinking means it opened: the notice editor is pinned to the bottom
     * while editing and the go-back button slides out.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right == oldRight && oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > DensityUtil.screenHeight / 3) {
            //收起键盘
            keyboardListenerLayout.requestFocus();
            // Jumps to the newest comment when the keyboard closes.
            commentList.scrollToPosition(comments.size() - 1);
            commentLayout.setVisibility(View.VISIBLE);
            likeCheckPortrait.setVisibility(View.VISIBLE);
            if (!LIVE_VIDEO_STATE_PREVIEW.equalsIgnoreCase(liveState)) {
                refreshLayout.setVisibility(View.VISIBLE);
                refreshCommentList();
            }
            final String notice = noticeEdit.getText().toString().trim();
            AntsLog.d(TAG, "notice=" + notice);
            if (noticeEdited) {
                // Submits only when the trimmed text differs from the last accepted notice.
                if (!notice.equals(this.notice)) {
                    showLoading();
                    LiveApi.editNotice(showId, notice, new LiveApi.Callback<String>() {
                        @Override
                        public void onResult(boolean success, int errorCode, String errorMessageId) {
                            dismissLoading();
                            if (success) {
                                LivePGCPlayerActivity.this.notice = notice;
                            } else {
                                // this.notice still holds the last accepted text, so a failure
                                // restores it.
                                noticeEdit.setText(LivePGCPlayerActivity.this.notice);
                                getHelper().showMessage(R.string.live_pgc_edt_notice_fail);
                            }
                        }
                    });
                }
                // Puts the notice back under the portrait status bar.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.rlStatusPortrait);
                noticeLayout.setLayoutParams(layoutParams);
                noticeEdited = false;
            }
        } else if (right == oldRight && oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > DensityUtil.screenHeight / 3) {
            //弹出键盘
            if (noticeEdited) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                noticeLayout.setLayoutParams(layoutParams);
            }
            goBackBottom.animate().setStartDelay(0)
                    .translationX(goBackBottom.getWidth())
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(500)
                    .start();
        }
    }

    /**
     * Saves the position, pauses and cancels the auto-hide, retry, progress and countdown tasks.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        //保存已播放时间
        if (videoView != null) {
            // Position in ms, restored for non-live playback in onResume.
            savedPosition = videoView.getCurrentPosition();
            //暂停播放
            videoView.pause();
        }
        if (hideControlsHandler != null) {
            hideControlsHandler.removeCallbacks(hideControlsTask);
        }
        if (retryHandler != null) {
            retryHandler.removeCallbacks(retryPlayTask);
        }
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressTask);
        }
        if (danmakuView != null && danmakuView.g()) {
            danmakuView.h();
        }
        //停止倒计时
        if (countdownHandler != null) {
            countdownHandler.removeCallbacks(countdownTask);
        }
    }

    /**
     * Marks the controls as shown so the first auto-hide slides them out, creates missing handlers
     * and restarts the countdown from endTime.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        controlsVisible = true;
        if (hideControlsHandler == null) {
            hideControlsHandler = new Handler();
        }
        if (progressHandler == null) {
            progressHandler = new Handler();
        }
        if (danmakuView != null && danmakuView.g() && danmakuView.j()) {
            danmakuView.i();
        }
        //倒计时检测
        long now = new Date().getTime() / 1000;
        // endTime and now are both in seconds: a start 90 s away sets 90 and shows the countdown;
        // past the start, countdownSeconds keeps its last value and the countdown is hidden.
        if (now < endTime) {
            countdownSeconds = (int) (endTime - now);
            countdownHandler.postDelayed(countdownTask, 0);
            if (countDownLayout.getVisibility() != View.VISIBLE) {
                countDownLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (countDownLayout.getVisibility() != View.GONE) {
                countDownLayout.setVisibility(View.GONE);
            }
        }
        //倒计时结束后检查也可以播放才会自动播放
        if (videoView != null && centerPlayPauseCheck.isChecked() && !videoView.isPlaying() && countdownSeconds <= 0) {
            // Auto-plays only when the centre box is checked, nothing is playing and the countdown
            // is over, then seeks non-live playback to the position onPause saved.
            startPlay(playUrl);
            //回放时恢复到已播放位置
            if (!live && savedPosition > 0) {
                videoView.seekTo(savedPosition);
            }
        }

    }
}
