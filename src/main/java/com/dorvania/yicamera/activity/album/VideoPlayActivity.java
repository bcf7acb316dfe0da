/*
 * Plays one local video in an IjkVideoView with a seek bar, play/pause, mute, full-screen, delete,
 * clip-edit and share controls. The VideoInfo comes from the launching intent, either as a parcel
 * or as a path resolved through AlbumUtil, and onCreate reads the first frame's size so the
 * landscape layout can keep the video's aspect ratio. Every onResume releases and reopens the
 * player, and a self-reposting runnable copies the playback position into the seek bar every 100
 * ms until a pause, seek drag, completion or stop removes it. Positions are kept in milliseconds
 * in mCurrentDuration and mVideoDuration, while the seek bar and time labels work in whole
 * seconds. Rotation switches between a portrait layout with the controls below a 16:9 video area
 * and a full-screen landscape layout with the progress bar laid over the bottom of the video.
 */
package com.dorvania.yicamera.activity.album;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.ShareManager;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.YiHttpManager;
import com.dorvania.yicamera.bean.UploadRecord;
import com.dorvania.yicamera.bean.VideoInfo;
import com.dorvania.yicamera.bean.gson.UploadBean;
import com.dorvania.yicamera.db.GalleryDbManager;
import com.dorvania.yicamera.db.TimelapsedVideoDbManager;
import com.dorvania.yicamera.fragment.LoadingDialogFragment;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.FileUriUtils;
import com.dorvania.yicamera.util.MediaUtils;
import com.dorvania.yicamera.view.media.IjkVideoView;
import com.syvolin.base.RxBus;
import com.syvolin.base.event.VideoDeleteEvent;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.cloud.model.Label;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.ui.AlbumShareDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoPlayActivity extends SimpleBarRootActivity implements View.OnClickListener {

    private static final String TAG = "VideoPlayActivity";
    private TextView videoPlayTime;
    private TextView videoTotalTime;
    /**
     * Holds the progress bar row in portrait; in landscape the row moves into videoRelative
     * instead.
     */
    private ViewGroup videoControlLayout;
    private View alertControlLayout;
    /**
     * Progress bar row, inflated once with no parent; the two layout methods detach it and re-add
     * it to whichever container the orientation needs.
     */
    private View videoProgressRelative;
    private View videoRelative;
    private SeekBar videoSeekBar;
    private IjkVideoView videoView;
    private ImageView albumPlay;
    private ImageView albumFullScreen;
    private ImageView albumEdit;
    private ImageView albumShare;
    private ImageView albumShare2;
    private ImageView albumDelete;
    private ImageView albumMute;

    /**
     * Length in milliseconds, copied from info.duration on each resume; the seek bar max is this
     * value divided by 1000.
     */
    private int mVideoDuration = 0;
    /**
     * Last known position in milliseconds; completion sets it equal to mVideoDuration so the next
     * play rewinds to 0.
     */
    private int mCurrentDuration = 0;
    /**
     * True from onCreate until the first onPrepared, which is the only prepare that starts
     * playback and sets the pause icon by itself.
     */
    private boolean isOnCreate = false;
    /**
     * Playback starts muted; each prepare reapplies this flag so the newly opened player matches
     * it.
     */
    private boolean isAlbumMute = true;
    private VideoInfo info;
    /**
     * A value of "0" hides the edit button whatever the video type.
     */
    private String noEditVideo;
    /**
     * Created on the thread that builds the activity, so runnable runs on the UI thread and may
     * update views.
     */
    private Handler mHandler = new Handler();
    private boolean isFullScreen;
    /**
     * In full screen, true while the progress overlay is on screen; showSeekProgressAnimation
     * flips it.
     */
    private boolean isShowProgress;

    private boolean isTimelapsed;

    /**
     * Pixel size of the first decoded frame, or 0 when it could not be read; used only to size the
     * landscape video area.
     */
    private int wVideo, hVideo;

    /**
     * Builds the UI for the video named in the intent. If parseIntent found no video it has
     * already called finish, and this method returns before any view is bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOnCreate = true;
        needTransparent = false;
        setContentView(R.layout.activity_video_play);
        setNavigationIcon(R.drawable.icon_back_white);
        // Keeps the display awake while this window is shown, so playback is not cut off by the
        // screen timeout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setBaseLineTitleBarColor(getResources().getColor(R.color.activity_title_bar_text_color));

        videoProgressRelative = getLayoutInflater().inflate(R.layout.video_progress, null);

        parseIntent(getIntent());

        if (info == null) {
            return;
        }

        videoRelative = findView(R.id.videoRelative);
        alertControlLayout = findView(R.id.alertControllLayout);
        videoControlLayout = findView(R.id.videoControllLayout);
        videoSeekBar = (SeekBar) videoProgressRelative.findViewById(R.id.videoSeekBar);
        videoPlayTime = (TextView) videoProgressRelative.findViewById(R.id.videoPlayTime);
        videoTotalTime = (TextView) videoProgressRelative.findViewById(R.id.videoTotalTime);

        albumFullScreen = (ImageView) videoProgressRelative.findViewById(R.id.albumFullScreen);
        albumPlay = (ImageView) videoProgressRelative.findViewById(R.id.albumPlay);
        albumMute = findView(R.id.albumMute);
        albumShare = findView(R.id.albumShare);
        albumShare2 = findView(R.id.albumShare2);
        albumDelete = findView(R.id.albumDelete);
        albumEdit = findView(R.id.albumEdit);

        videoView = findView(R.id.videoView);

        setTitleTextColor(getResources().getColor(R.color.white));
        // A thumbnail name of "timelapsed" marks a time-lapse recording; only those get the edit
        // (clip) button.
        if ("timelapsed".equals(info.thumbnailName)) {//延时摄影
            isTimelapsed = true;
            setTitle(info.createDate);
            albumEdit.setVisibility(View.VISIBLE);
        } else {
            isTimelapsed = false;
            setTitle(info.createDate);
            AntsLog.d(TAG, "create time:" + info.createDate);
            albumEdit.setVisibility(View.GONE);
        }
        if (noEditVideo != null && noEditVideo.equals("0")) {
            albumEdit.setVisibility(View.GONE);
        }
        albumMute.setOnClickListener(this);
        albumShare.setOnClickListener(this);
        albumShare2.setOnClickListener(this);
        albumDelete.setOnClickListener(this);
        albumPlay.setOnClickListener(this);
        albumEdit.setOnClickListener(this);
        albumFullScreen.setOnClickListener(this);
        videoView.setOnClickListener(this);
        videoView.setOnCompletionListener(new CompletionListener());
        videoView.setOnErrorListener(new ErrorListener());
        videoView.setOnPreparedListener(new PreparedListener());
        videoSeekBar.setOnSeekBarChangeListener(new SeekProgressListener());

        // Reads the first frame only to learn the video's width and height; a null frame throws on
        // getWidth and, like any other failure, leaves both sizes at 0.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, Uri.fromFile(new File(info.filePath)));
            Bitmap bitmap = retriever.getFrameAtTime();
            wVideo = bitmap.getWidth();
            hVideo = bitmap.getHeight();
            Log.d(TAG, "--------------------- wVideo = " + wVideo);
            Log.d(TAG, "--------------------- hVideo = " + hVideo);
        } catch (Exception e) {
            e.printStackTrace();
            wVideo = 0;
            hVideo = 0;
        } finally {
            // release has its own try so a failure while freeing the retriever does not escape
            // onCreate.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Picks the layout for the orientation the activity starts in; later rotations go through
        // onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupViewInLandscapeLayout();
        } else {
            setupViewInPortraitLayout();
        }
    }

    /**
     * Rebuilds the layout in place when a handled configuration change arrives; while the keyguard
     * is restricting input the change is ignored and the current layout is kept.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
            return;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupViewInLandscapeLayout();

        } else {
            setupViewInPortraitLayout();
        }
    }

    /**
     * Full-screen layout: hides the title bar, paints the background black and lays the progress
     * bar over the bottom of the video area. When the frame size is known, the area gets the full
     * screen height and a width scaled to match. For example, a 640x480 video on a screen 1080
     * pixels high gets 640*1080/480 = 1440 pixels, centred horizontally. Otherwise the area simply
     * matches its parent.
     */
    private void setupViewInLandscapeLayout() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setBackground(R.color.black);
        isFullScreen = true;
        // The overlay starts out visible, so the first tap on the video slides it away.
        isShowProgress = true;
        hideTitleBar(true);
        albumFullScreen.setImageResource(R.drawable.album_video_fullscreen2);
        alertControlLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoRelative.setLayoutParams(rlp);

        if (wVideo > 0 && hVideo > 0) {
            int h = DensityUtil.getScreenHeight(this);
            int w = wVideo * h / hVideo;
            Log.d(TAG, "--------------------- height = " + h);
            Log.d(TAG, "--------------------- width = " + w);

            RelativeLayout.LayoutParams v = new RelativeLayout.LayoutParams(w, h);
            v.addRule(RelativeLayout.CENTER_HORIZONTAL);
            videoRelative.setLayoutParams(v);
        }
        // The bar must leave its current parent before addView, because a view can have only one
        // parent and addView throws otherwise.
        if (videoProgressRelative != null && videoProgressRelative.getParent() != null) {
            ViewGroup parent = (ViewGroup) videoProgressRelative.getParent();
            parent.removeView(videoProgressRelative);
        }
        videoProgressRelative.setBackgroundResource(R.color.black30);
        RelativeLayout.LayoutParams currDescParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        currDescParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((ViewGroup) videoRelative).addView(videoProgressRelative, currDescParams);

        // Logs the video view size after the next layout pass, once the new parameters have taken
        // effect.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "---------------------setupViewInLandscapeLayout : videoView.getHeight() = " + videoView.getHeight());
                Log.d(TAG, "---------------------setupViewInLandscapeLayout : videoView.getWidth() = " + videoView.getWidth());
            }
        });
    }

    /**
     * Windowed layout: shows the title bar and controls and gives the video area the full width
     * with a 16:9 height, for example 1080 * 9 / 16 = 607 pixels. The progress bar goes into
     * videoControlLayout below the video.
     */
    private void setupViewInPortraitLayout() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setBackground(R.color.activity_title_bar_text_color);
        isFullScreen = false;
        isShowProgress = false;
        hideTitleBar(false);
        albumFullScreen.setImageResource(R.drawable.album_video_fullscreen);
        alertControlLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.screenWidth * 9 / 16);
        videoRelative.setLayoutParams(rlp);

        if (videoProgressRelative != null && videoProgressRelative.getParent() != null) {
            ViewGroup parent = (ViewGroup) videoProgressRelative.getParent();
            parent.removeView(videoProgressRelative);
        }
        // Clears any offset left by the full-screen hide animation, which would otherwise keep the
        // bar shifted out of view.
        videoProgressRelative.setTranslationY(0);
        videoProgressRelative.setBackgroundResource(R.color.transparent);
        RelativeLayout.LayoutParams currDescParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        currDescParams.addRule(RelativeLayout.BELOW, videoRelative.getId());
        videoControlLayout.addView(videoProgressRelative, currDescParams);

        videoView.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "--------------------- videoView.getHeight() = " + videoView.getHeight());
                Log.d(TAG, "--------------------- videoView.getWidth() = " + videoView.getWidth());
            }
        });
    }

    /**
     * Runs on every resume. It drops any previous player, points the view at the file again and
     * starts playback through playOrPause, while the position runnable updates the seek bar. The
     * bar's range is whole seconds, so a 65,400 ms video gives a max of 65.
     */
    private void initAndStart() {
        videoView.release(true);
        MediaUtils.prepareVideo(this, info.filePath);
        mVideoDuration = info.duration;
        videoSeekBar.setMax(mVideoDuration / 1000);
        videoTotalTime.setText(length2time(mVideoDuration / 1000));
        videoView.setVideoPath(info.filePath);
        videoView.requestFocus();
        mHandler.post(runnable);
        playOrPause();
        AntsLog.d(TAG, "onCreate mVideoDuration = " + mVideoDuration);
    }

    /**
     * Resolves the video from a parcelled VideoInfo or, failing that, from a path string stored
     * under the same key. If neither yields a video, it shows a deleted-video message and
     * finishes, leaving info null for the caller to check.
     */
    private void parseIntent(Intent intent) {
        info = intent.getParcelableExtra("videoInfo");
        noEditVideo=intent.getStringExtra("APP_BABY_VLOG_EDITVIDEO");
        if (info == null) {
            String path = intent.getStringExtra("videoInfo");
            info = AlbumUtil.getInstance().getVideoInfo(path, false);
            if (info == null) {
                getHelper().showMessage(R.string.cloud_videoDeleted);
                finish();
            }
        }
    }

    /**
     * Seek bar progress is in seconds. While the user drags, position polling is removed so the
     * runnable does not pull the thumb back. On release the position is converted to milliseconds,
     * for example progress 42 becomes 42000, and sought.
     */
    private final class SeekProgressListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Fires for both user drags and runnable updates, so the elapsed-time label always
            // follows the thumb.
            videoPlayTime.setText(length2time(progress));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            mHandler.removeCallbacks(runnable);
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            mCurrentDuration = seekBar.getProgress() * 1000;
            videoView.seekTo(mCurrentDuration);
            // Polling resumes only when the player is still playing; a paused video keeps the
            // runnable removed until play is pressed.
            if (videoView.isPlaying()) {
                videoView.start();
                mHandler.post(runnable);
            }
        }
    }

    /**
     * Stops polling and pins the bar to the end. Setting mCurrentDuration equal to mVideoDuration
     * is what lets playOrPause see a finished video and rewind to 0 on the next play.
     */
    private final class CompletionListener implements IMediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            albumPlay.setImageResource(R.drawable.video_play);
            mHandler.removeCallbacks(runnable);
            // Skipped when the duration is unknown (0), leaving the bar where the last poll put
            // it.
            if (mVideoDuration > 0) {
                mCurrentDuration = mVideoDuration;
                videoSeekBar.setProgress(mVideoDuration / 1000);
            }
            AntsLog.d(TAG, "video play completion mVideoTotalLength : " + mVideoDuration);
        }
    }

    /**
     * Runs after each prepare. Only the first one after onCreate starts playback here, while the
     * mute state is reapplied every time.
     */
    private final class PreparedListener implements IMediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            if (isOnCreate) {
                isOnCreate = false;
                videoView.start();
                albumPlay.setImageResource(R.drawable.video_pause);
            }
            if (isAlbumMute) {
                closeSpeaker();
            } else {
                openSpeaker();
            }
        }
    }

    /**
     * Shows a dialog on any playback error. When the path is set but the file is gone, the video's
     * database row is deleted by path and a deleted-video message replaces the generic invalid
     * one. Confirming the dialog closes the screen, and returning true reports the error as
     * handled.
     */
    private final class ErrorListener implements IMediaPlayer.OnErrorListener {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            int errResource = R.string.video_is_invalid;
            if (!TextUtils.isEmpty(info.filePath) && !new File(info.filePath).exists()) {
                errResource = R.string.cloud_video_download_video_deleted;
                GalleryDbManager.getInstance().getVideoInfoDao();
                GalleryDbManager.getInstance().getVideoInfoDao().deleteByColumn("video_file_path", info.filePath);
            }
            getHelper().showConfirmDialog(errResource, new DialogButtonListener() {
                @Override
                public void onNegativeClick(SimpleDialogFragment dialogFragment) {
                }

                @Override
                public void onPositiveClick(SimpleDialogFragment dialogFragment) {
                    finish();
                }
            });
            return true;
        }
    }

    /**
     * Formats a length in seconds as mm:ss, or hh:mm:ss once it reaches an hour; callers pass
     * duration / 1000 or seek progress, whatever the parameter name says. For 3725: minute 62,
     * hour 1, second 5, then minute becomes 2, giving "01:02:05". An input of 75 gives "01:15".
     */
    private String length2time(long ms) {
        long minute = ms / 60;
        long hour = minute / 60;
        long second = ms % 60;
        minute %= 60;

        return hour > 0 ? String.format("%02d:%02d:%02d", hour, minute, second) : String.format("%02d:%02d", minute, second);
    }

    /**
     * Pauses when leaving the foreground and keeps the larger of the stored and current positions.
     * Polling stops here so a paused player is not polled.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (videoView.isPlaying()) {
            videoView.pause();
            if (videoView.getCurrentPosition() >= mCurrentDuration) {
                mCurrentDuration = videoView.getCurrentPosition();
            }
            albumPlay.setImageResource(R.drawable.video_play);
            mHandler.removeCallbacks(runnable);
        }
        AntsLog.d(TAG, "onPause mCurrentDuration = " + mCurrentDuration);
    }

    /**
     * Playback is rebuilt from scratch on every resume, the first one included, through
     * initAndStart.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initAndStart();
    }

    /**
     * Stops polling and playback while hidden; initAndStart reopens the file on the next resume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mHandler.removeCallbacks(runnable);
        videoView.stopPlayback();
    }

    /**
     * Polls the player position every 100 ms and shows it in whole seconds. It reschedules itself
     * before touching the bar, so it keeps running until removeCallbacks is called by a pause,
     * seek drag, completion or stop.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            int position = videoView.getCurrentPosition() / 1000;
            mHandler.postDelayed(runnable, 100);
            videoSeekBar.setProgress(position);
        }
    };

    /**
     * Unmutes after requesting audio focus through the helper, updates the mute icon and records
     * the state so later prepares and plays keep the sound on.
     */
    private void openSpeaker() {
        getHelper().requestAudioFocus(this, true);
        videoView.setMute(false);
        albumMute.setImageResource(R.drawable.alert_switch_voice_on_pre2);
        isAlbumMute = false;
    }

    /**
     * Mutes without touching audio focus and records the state for later prepares.
     */
    private void closeSpeaker() {
        videoView.setMute(true);
        albumMute.setImageResource(R.drawable.alert_switch_voice_on_nor2);
        isAlbumMute = true;
    }

    /**
     * Toggles playback. Pausing saves the position if it moved forward and stops polling. Starting
     * first rewinds to 0 when mCurrentDuration equals mVideoDuration, which CompletionListener
     * sets at the end. It then resumes polling and, if sound is on, calls openSpeaker again to
     * request audio focus.
     */
    private void playOrPause() {
        if (videoView.isPlaying()) {
            videoView.pause();
            if (videoView.getCurrentPosition() >= mCurrentDuration) {
                mCurrentDuration = videoView.getCurrentPosition();
            }
            mHandler.removeCallbacks(runnable);
            albumPlay.setImageResource(R.drawable.video_play);
        } else {
            if (mCurrentDuration == mVideoDuration) {
                mCurrentDuration = 0;
                videoView.seekTo(mCurrentDuration);
            }
            videoView.start();
            mHandler.post(runnable);
            albumPlay.setImageResource(R.drawable.video_pause);
            if (!isAlbumMute) {
                openSpeaker();
            }
        }
    }

    /**
     * Works only in full screen. A tap on the video slides the progress bar down by its own height
     * over 500 ms to hide it, or back to 0 over 300 ms to show it, then flips isShowProgress to
     * match.
     */
    private void showSeekProgressAnimation() {
        if (!isFullScreen) return;
        if (isShowProgress) {
            videoProgressRelative.animate()
                    .setStartDelay(0)
                    .translationY(videoProgressRelative.getHeight())
                    .setInterpolator(new DecelerateInterpolator(3))
                    .setDuration(500)
                    .start();
        } else {
            videoProgressRelative.animate()
                    .setStartDelay(0)
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator(3))
                    .setDuration(300)
                    .start();
        }
        isShowProgress = !isShowProgress;
    }

    /**
     * Launch helper. CLEAR_TOP with SINGLE_TOP reuses an instance already at the top of the task,
     * so the new video reaches onNewIntent instead of a second player being created. The edit flag
     * extra is added only when non-empty, and "0" hides the edit button.
     */
    public static void startVideoPlayActivity(Activity activity, VideoInfo info,String noVideoCreate) {
        Intent intent = new Intent(activity, VideoPlayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("videoInfo", info);
        if(!TextUtils.isEmpty(noVideoCreate))
            intent.putExtra("APP_BABY_VLOG_EDITVIDEO",noVideoCreate);
        activity.startActivity(intent);
    }

    /**
     * Frees the player; videoView is still null when onCreate returned early for a missing video.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.release(true);
        }
    }

    /**
     * In landscape, Back first returns to portrait instead of leaving; only a Back press in
     * portrait closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The toolbar delete item uses the same confirmation flow as the delete button.
     */
    @Override
    public void onMenuItemClick(View view) {
        super.onMenuItemClick(view);
        if (view.getId() == R.id.delete) {
            deleteVideo();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.albumDelete:
                deleteVideo();
                break;
            case R.id.albumEdit:
                // Clipping needs at least 3000 ms of video. The current intent is reused, so its
                // extras, the edit flag included, go with the updated videoInfo to
                // VideoClipActivity.
                if (info.duration >= 3000) {
                    Intent intent = getIntent();
                    intent.putExtra("videoInfo", info);
                    intent.setClass(VideoPlayActivity.this, VideoClipActivity.class);
                    startActivity(intent);
                } else {
                    getHelper().showMessage(R.string.video_clip_too_short);
                }
                break;
            case R.id.albumFullScreen:
                // Only requests the orientation; the layout itself switches in
                // onConfigurationChanged once the rotation happens.
                if (isFullScreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case R.id.albumMute:
                if (isAlbumMute) {
                    openSpeaker();
                } else {
                    closeSpeaker();
                }
                break;
            case R.id.albumPlay:
                playOrPause();
                break;
            case R.id.albumShare2:
                // Reports the share click with an empty parameter map. It then opens the in-app
                // share dialog on the China server and the system share sheet everywhere else.
                HashMap<String, String> map = new HashMap<>();
                StatisticHelper.reportEvent(this, "yiiot_invitation_videos_click", map);
                if (RegionConfig.isChinaServer()) {
                    AlbumShareDialogFragment.Companion.newInstance(true, info.filePath).show(this);
                } else {
                    shareScreenShot(info.filePath);
                }

                break;
            case R.id.videoView:
                showSeekProgressAnimation();
        }
    }

    /**
     * Does nothing for an empty path or when the activity is not in the foreground. Otherwise it
     * fills a ShareManager content object with the file path, the localised title and description,
     * and the launcher icon as the thumbnail.
     */
    private void doThirdPartyShare(String filePath) {
        if (TextUtils.isEmpty(filePath) || !isForegroundRunning)
            return;
        ShareManager.ShareContent shareContent = new ShareManager.ShareContent();
        shareContent.setUrl(filePath);
        shareContent.setTitle(getString(R.string.timelapsed_share_title));
        shareContent.setDescription(getString(R.string.timelapsed_share_des));
        // 分享缩略图
        shareContent.setThumb(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
    }

    private void shareScreenShot(final String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        Uri uri = getFileUri(filePath);
        if (uri != null) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_STREAM, uri);
            i.setType("video/*");
            startActivity(i);
        }
    }

    /**
     * Asks for confirmation first. It then deletes the file if present, posts a VideoDeleteEvent
     * and a Label for the path on RxBus, and tells the gallery. Finally it removes the entry from
     * AlbumUtil's cached list, deletes the records by id and path, and closes the screen.
     */
    private void deleteVideo() {
        final String msg = getString(R.string.album_delete_video);
        getHelper().showConfirmDialog(msg, new DialogButtonListener() {
            @Override
            public void onNegativeClick(SimpleDialogFragment dialogFragment) {
            }

            @Override
            public void onPositiveClick(SimpleDialogFragment dialogFragment) {
                File file = new File(info.filePath);
                List<String> list = new ArrayList<String>();
                if (file.exists()) {
                    file.delete();
                }
                RxBus.getInstance().post(new VideoDeleteEvent(info));
                RxBus.getInstance().post(new Label(info.filePath));
                AlbumUtil.getInstance().sendGalleryDeleteOperation(getApplicationContext(), info.filePath);
                AlbumUtil.getInstance().getVideoList().remove(info);
                list.add(info.filePath);
                AlbumUtil.getInstance().deleteVideos(String.valueOf(info.id), false, list);
                finish();
                getHelper().showMessage(R.string.album_delete_success);
            }
        });
    }

    /**
     * Always uses the FileUriUtils share URI, whatever the API level, unlike shareScreenShot.
     */
    private void shareAlbum(String filePath) {
        Uri uri = FileUriUtils.getShareUri(this, new File(filePath));
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_STREAM, uri);
        i.setType("video/*");
        startActivity(i);
    }

    private Uri getFileUri(String filePath) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(new File(filePath));
        } else {
            return FileUriUtils.getShareUri(this, new File(filePath));
        }
    }

    /**
     * Shares a time-lapse video and uploads it only once. A stored UploadRecord that is available
     * and has a share URL is reused directly. Otherwise the file is uploaded under a loading
     * dialog, saved as an UploadRecord, and its returned share URL handed to the share dialog on
     * the China server. Outside China both paths fall back to the system share sheet with the
     * local file.
     */
    private void uploadFile(final String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        UploadRecord uploadRecord = TimelapsedVideoDbManager.getInstance().query(filePath);
        if (uploadRecord != null && uploadRecord.isAvailable() && !TextUtils.isEmpty(uploadRecord.shareUrl)) {
            if (RegionConfig.isChinaServer()) {
                AlbumShareDialogFragment.Companion.newInstance(true, info.filePath, uploadRecord.shareUrl).show(this);
            } else {
                shareScreenShot(info.filePath);
            }
            return;
        }

        final LoadingDialogFragment loadingDialog = LoadingDialogFragment.newInstance(getString(R.string.timelapsed_upload_msg));
        loadingDialog.show(getSupportFragmentManager());
        YiHttpManager.uploadFile(filePath, "", new YiHttpManager.UploadCallback<UploadBean>() {
            @Override
            public void onProgress(int progress) {
                AntsLog.d(TAG, " onProgress " + progress);
            }

            @Override
            public void onSuccess(UploadBean response) {
                AntsLog.d(TAG, " onComplete ");
                loadingDialog.dismiss();
                final UploadRecord uploadRecord = UploadRecord.fromUpload(filePath, response);
                TimelapsedVideoDbManager.getInstance().insert(uploadRecord);
                if (RegionConfig.isChinaServer()) {
                    AlbumShareDialogFragment.Companion.newInstance(true, info.filePath, response.videoShareUrl).show(VideoPlayActivity.this);
                } else {
                    shareScreenShot(info.filePath);
                }
            }

            @Override
            public void onError(Exception e) {
                AntsLog.d(TAG, " onFailure " + e.getMessage());
                // On failure the dialog is dismissed and nothing is stored, so the next attempt
                // uploads again.
                getHelper().showMessage(R.string.timelapsed_upload_msg_failed);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Handles a relaunch through startVideoPlayActivity while this instance is on top. It re-reads
     * the video, recomputes the time-lapse flag and edit button, and rewinds the position and bar
     * to 0; the onResume that follows opens the new file.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AntsLog.D("onNewIntent");
        parseIntent(intent);
        if (info != null) {
            isTimelapsed = "timelapsed".equals(info.thumbnailName);
            setTitle(info.createDate);
            // Edit stays visible only for time-lapse videos whose edit flag is not "0", the same
            // rule onCreate applies in two steps.
            albumEdit.setVisibility(isTimelapsed && !"0".equals(noEditVideo) ? View.VISIBLE : View.GONE);
        }
        mCurrentDuration = 0;
        videoView.seekTo(mCurrentDuration);
        videoSeekBar.setProgress(mCurrentDuration);
    }



}
