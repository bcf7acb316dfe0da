/*
 * Plays one baby-camera video passed in the launching intent, from a local MP4 copy when one
 * exists and otherwise from its remote path, and can also download, share and delete it. Playback
 * is rebuilt on every resume by initAndStart. A self-reposting runnable feeds the seek bar in
 * whole seconds, while positions are kept in milliseconds. Downloads run through one static
 * Hls2Mp4 converter shared by all instances, so the static listener, downloadingPath and filePath
 * let a reopened screen pick up a download already in progress; the listener is attached on resume
 * and detached on pause. Rotating swaps between a portrait layout and a full-screen landscape
 * layout, moving the progress bar between two parents.
 */
package com.syvolin.babycam;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.uber.autodispose.AutoDispose;
import com.syvolin.babycam.babyinfo.BabyInfoManager;
import com.syvolin.babycam.util.FileUriUtils;
import com.syvolin.babycam.util.VideoInfo;
import com.syvolin.babycam.view.DeleteFileDialog;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.dorvania.yicamera.util.FileUtils2;
import com.syvolin.base.util.ScreenUtil2;
import com.dorvania.yicamera.view.media.IjkVideoView;
import com.syvolin.log.AntsLog;
import com.syvolin.media.Hls2Mp4;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class BabyVideoPlayerActivity extends SimpleBarRootActivity implements View.OnClickListener {
    private static final String TAG = "BabyVideoPlayerActivity";
    /**
     * True only until the first onPrepared, which is the one prepare that starts the player itself
     * and reads the duration.
     */
    private boolean isOnCreate = false;
    private boolean isFullScreen;
    private int mVideoDuration = 0; //视频总时长
    /**
     * Last known playback position in milliseconds; after completion it equals mVideoDuration,
     * which tells playOrPause to restart from zero.
     */
    private int mCurrentDuration = 0;

    private ViewGroup videoControlLayout;
    private ImageView albumFullScreen, albumPlay, albumMute, albumShare, albumEdit;
    private TextView videoPlayTime, videoTotalTime;
    private SeekBar videoSeekBar;
    private IjkVideoView videoView;
    private VideoInfo info;
    private View videoProgressRelative;
    private View videoRelative, alertControlLayout;
    private ImageView albumDownload;
    /**
     * Starts true, so every video opens muted until the user taps the speaker button.
     */
    private boolean isAlbumMute = true;
    private Handler mHandler = new Handler();
    /**
     * Decides in initAndStart whether the local filePath or the remote info.filePath is played.
     */
    private boolean downloaded = false; //是否已下载
    private TextView downloadingProgress;

    /**
     * Set when share is tapped before the video is local; onComplete then shares the finished
     * file.
     */
    private boolean needShare = false;
    /**
     * Static, so a conversion outlives this activity; downloadVideo refuses to start another while
     * one runs.
     */
    private static Hls2Mp4 hls2Mp4 = new Hls2Mp4();
    /**
     * Static and rebuilt in every onCreate, so a running converter reports to the newest screen
     * once onResume reattaches it.
     */
    private static Hls2Mp4.DownloadListener2 listener;
    /**
     * filePath is the local target for the current video, set in checkVideoIfDownloaded; comparing
     * it with downloadingPath tells whether the running download belongs to this video.
     */
    private static String downloadingPath, filePath; //下载中的文件路径 download时候有值，失败或完成无值
    private boolean isTimelapsed;
    private static VideoInfo latestDownloadVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOnCreate = true;
        needTransparent = false;
        setContentView(R.layout.activity_video_play_baby);
        addMenu(R.id.baby_delete, R.drawable.album_video_delete);
        setNavigationIcon(R.drawable.ic_back_player);
        // Keeps the display on while this screen is showing, so playback is not cut by the screen
        // timeout.
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setBaseLineTitleBarColor(getResources().getColor(R.color.activity_title_bar_text_color));
        info = getIntent().getParcelableExtra("videoInfo");
        if (info == null) finish();
        // Must run before playback and the click handlers, because it sets the static filePath and
        // the downloaded flag that initAndStart and the share button read.
        checkVideoIfDownloaded();
        // Inflated with no parent; the two orientation setup methods attach it either below the
        // video or over it.
        videoProgressRelative = getLayoutInflater().inflate(R.layout.video_progress, null);
        videoRelative = findView(R.id.videoRelative);
        alertControlLayout = findView(R.id.alertControllLayout);
        videoControlLayout = (ViewGroup) findView(R.id.videoControllLayout);
        videoSeekBar = (SeekBar) videoProgressRelative.findViewById(R.id.videoSeekBar);
        videoPlayTime = (TextView) videoProgressRelative.findViewById(R.id.videoPlayTime);
        videoTotalTime = (TextView) videoProgressRelative.findViewById(R.id.videoTotalTime);
        albumFullScreen = (ImageView) videoProgressRelative.findViewById(R.id.albumFullScreen);
        albumPlay = (ImageView) videoProgressRelative.findViewById(R.id.albumPlay);
        albumMute = (ImageView) findView(R.id.albumMute);
        albumShare = (ImageView) findView(R.id.albumShare);

        albumEdit = (ImageView) findView(R.id.albumEdit);
        videoView = (IjkVideoView) findView(R.id.videoView);
        albumDownload = (ImageView) findView(R.id.albumDownload);
        downloadingProgress = (TextView) findView(R.id.download_progress);

        // The activity can be created while already in landscape, so the matching layout is chosen
        // here as well as in onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupViewInLandscapeLayout();
        } else {
            setupViewInPortraitLayout();
        }

        setTitleTextColor(getResources().getColor(R.color.white));
        // A fileName of "timelapsed" marks a timelapse clip, which gets its own title and a
        // visible edit button.
        if ("timelapsed".equals(info.fileName)) {
            isTimelapsed = true;
            setTitle(R.string.timelapse_title01);
            albumEdit.setVisibility(View.VISIBLE);
        } else {
            isTimelapsed = false;
            setTitle("   " + getResources().getString(R.string.album_video));
            albumEdit.setVisibility(View.GONE);
        }
        albumMute.setOnClickListener(this);
        albumShare.setOnClickListener(this);
        albumPlay.setOnClickListener(this);
        albumEdit.setOnClickListener(this);
        albumFullScreen.setOnClickListener(this);
        albumDownload.setOnClickListener(this);
        videoView.setOnClickListener(this);
        videoView.setOnCompletionListener(new CompletionListener());
        videoView.setOnErrorListener(new ErrorListener());
        videoView.setOnPreparedListener(new PreparedListener());
        videoSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
        // Each callback that touches views hands the work to the main thread through post or
        // runOnUiThread.
        listener = new Hls2Mp4.DownloadListener2() {
            @Override
            public void onStart() {
                AntsLog.d(TAG, "onStart");
                downloadingProgress.post(new Runnable() {
                    @Override
                    public void run() {
                        // The progress text is shown only when the running download targets this
                        // screen's video file; the text is reset to 0% either way.
                        if (downloadingPath != null && downloadingPath.equals(filePath)) {
                            downloadingProgress.setVisibility(View.VISIBLE);
                        }
                        downloadingProgress.setText(getString(R.string.cloud_videoDownloadinig) + ": " + 0 + "%");
                    }
                });

            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(BabyVideoPlayerActivity.this, R.string.cloud_videoDownloadSuccessful, Toast.LENGTH_LONG).show();
                        // Clearing downloadingPath lets checkVideoIfDownloaded in a later screen
                        // count the finished file as downloaded.
                        downloadingPath = null;
                        downloaded = true;
                        // A media-scan broadcast for the new MP4, so the system media store lists
                        // it.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(new File(filePath)));
                        sendBroadcast(intent);
                        if (needShare){
                            shareAlbum(filePath);
                        }
                        downloadingProgress.setVisibility(View.GONE);
                    }
                });
                AntsLog.d(TAG, "onComplete");
            }

            @Override
            public void onCancelled() {
                AntsLog.d(TAG, " onCancelled: ");
                downloadingProgress.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadingProgress.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onInfo(int i) {
                AntsLog.d(TAG, " onInfo  " + i);
            }

            @Override
            public void onProgress(final int i) {
                AntsLog.d(TAG, " onProgress  progress: " + i);
                // Progress for a different video's download, started from another instance, is
                // ignored here.
                if (downloadingPath == null || !downloadingPath.equals(filePath)) {
                    return;
                }
                downloadingProgress.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadingProgress.setVisibility(View.VISIBLE);
                        downloadingProgress.setText(getString(R.string.cloud_videoDownloadinig) + ": " + +i + "%");
                    }
                });
            }


            @Override
            public void onError(int i) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        downloadingProgress.setVisibility(View.GONE);
                        Toast.makeText(BabyVideoPlayerActivity.this, R.string.timelapse_hint_downloadFailed, Toast.LENGTH_LONG).show();
                    }
                });
                // Cleared right away, so progress callbacks and checkVideoIfDownloaded no longer
                // treat the file as in progress.
                downloadingPath = null;
                AntsLog.d(TAG, " onError   " + i);
            }

            @Override
            public void onStatusChanged(int i) {
            }
        };
    }

    /**
     * Releases any previous player, then picks the source: the local MP4 if downloaded is set,
     * else the remote path from the intent. It also starts the position updater and shows the
     * loading indicator until onPrepared or onError hides it. Finally it calls playOrPause to
     * start.
     */
    private void initAndStart() {
        videoView.release(true);
        if (downloaded){
            videoView.setVideoPath(filePath);
        }else{
            videoView.setVideoPath(info.filePath);
        }
        videoView.requestFocus();
        mHandler.post(runnable);
        showLoading();
        playOrPause();
    }

    /**
     * In landscape, back first returns to portrait instead of leaving; the next back leaves the
     * screen.
     */
    @Override public void onBackPressed() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onMenuItemClick(View view) {
        super.onMenuItemClick(view);
        switch (view.getId()) {
            case R.id.baby_delete:
                deleteVideo();
                break;
        }
    }


    /**
     * Only in full screen does tapping the video hide or show the overlaid progress bar. When
     * shown, it slides down by its own height over 500 ms; when hidden, it slides back to zero
     * over 300 ms. isShowProgress then flips, so the next tap reverses the move.
     */
    private void showSeekProgressAnimation() {
        if (!isFullScreen) {
            return;
        }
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
     * True while the bar is visible in full screen; both layout setups reset it, to true in
     * landscape and to false in portrait.
     */
    private boolean isShowProgress;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.albumPlay:
                playOrPause();
                break;
            case R.id.albumFullScreen:
                // Only the orientation is requested here; onConfigurationChanged then applies the
                // matching layout.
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
            case R.id.albumShare:
                // A video not yet local is downloaded first and shared from onComplete through
                // needShare.
                if (downloaded){
                    shareAlbum(filePath);
                }else{
                    needShare = true;
                    downloadVideo();
                }
                break;
            case R.id.videoView:
                showSeekProgressAnimation();
                break;
            case R.id.albumDownload:
                downloadVideo();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupViewInLandscapeLayout();
        } else {
            setupViewInPortraitLayout();
        }
    }

    /**
     * Full-screen layout: hides the title bar and the alert controls, and overlays the progress
     * bar on the bottom of the video with a translucent background. The video height is 9/16 of
     * the long side, capped at the short side: on 2340x1080, 2340*9/16 = 1316, so 1080 is used.
     */
    private void setupViewInLandscapeLayout() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setBackground(R.color.black);
        isFullScreen = true;
        isShowProgress = true;
        hideTitleBar(true);
        albumFullScreen.setImageResource(R.drawable.album_video_fullscreen2);
        alertControlLayout.setVisibility(View.GONE);
        int height = Math.min(ScreenUtil2.getLongSide(this) * 9 / 16, ScreenUtil2.getShortSide(this));
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

        videoRelative.setLayoutParams(videoParams);
        // A view can have only one parent, so the bar is detached from its portrait container
        // before being added here.
        if (videoProgressRelative != null && videoProgressRelative.getParent() != null) {
            ((ViewGroup) videoProgressRelative.getParent()).removeView(videoProgressRelative);
        }
        videoProgressRelative.setBackgroundResource(R.color.black30);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((ViewGroup) videoRelative).addView(videoProgressRelative, param);
    }

    /**
     * Portrait layout: the video sits 100 dp below the top, with a height of 9/16 of the short
     * side (1080 px gives 607 px). The progress bar goes below it in the control layout, on a
     * clear background.
     */
    private void setupViewInPortraitLayout() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setBackground(R.color.activity_title_bar_text_color);
        isFullScreen = false;
        isShowProgress = false;
        hideTitleBar(false);
        albumFullScreen.setImageResource(R.drawable.album_video_fullscreen);
        alertControlLayout.setVisibility(View.VISIBLE);
        int height = ScreenUtil2.getShortSide(this) * 9 / 16;
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        videoParams.topMargin = ScreenUtil2.dip2px(100, this);
        videoRelative.setLayoutParams(videoParams);

        if (videoProgressRelative != null && videoProgressRelative.getParent() != null) {
            ((ViewGroup) videoProgressRelative.getParent()).removeView(videoProgressRelative);
        }
        // Undoes any slide-out left over from full screen, so the bar is visible in portrait.
        videoProgressRelative.setTranslationY(0);
        videoProgressRelative.setBackgroundResource(R.color.transparent);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.BELOW, videoRelative.getId());
        videoControlLayout.addView(videoProgressRelative, param);
    }

    private void closeSpeaker() {
        videoView.setMute(true);
        albumMute.setImageResource(R.drawable.alert_switch_voice_off);
        isAlbumMute = true;
    }

    private void openSpeaker() {
        // Audio focus is requested before unmuting.
        getHelper().requestAudioFocus(this, true);
        videoView.setMute(false);
        albumMute.setImageResource(R.drawable.alert_switch_voice_on_nor);
        isAlbumMute = false;
    }

    private void shareAlbum(String path) {
        Uri uri = FileUriUtils.getShareUri(this, new File(path));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("video/*");
        startActivity(intent);
    }

    private void doThirdPartyShare(String text) {
        if (!TextUtils.isEmpty(text) && isForegroundRunning) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setType("text/plain");
            startActivity(intent);
        }
    }

    /**
     * Formats whole seconds as mm:ss and adds hours only when they are non-zero: 125 gives
     * "02:05", while 3725 gives 62 minutes, so hour 1, minute 2 and "01:02:05".
     */
    private String length2time(long seconds) {
        long minute = seconds / 60;
        long hour = minute / 60;
        seconds %= 60;
        minute %= 60;

        return hour > 0 ? String.format("%02d:%02d:%02d", hour, minute, seconds) : String.format("%02d:%02d", minute, seconds);
    }


    /**
     * Toggles playback. On pause, it keeps the furthest position seen so far in mCurrentDuration
     * and stops the updater. On start, a position equal to the total duration means the last play
     * reached the end, so it rewinds to 0. Before the duration is read both values are 0, so the
     * first start also seeks to 0.
     */
    private void playOrPause() {
        if (videoView.isPlaying()) {
            videoView.pause();
            if (videoView.getCurrentPosition() >= mCurrentDuration)
                mCurrentDuration = videoView.getCurrentPosition();
            mHandler.removeCallbacks(runnable);
            albumPlay.setImageResource(R.drawable.video_play);
        } else {
            if (mCurrentDuration == mVideoDuration) { //播放完成的状态,要重新播放
                mCurrentDuration = 0;
                videoView.seekTo(0);
            }
            videoView.start();
            mHandler.post(runnable);
            albumPlay.setImageResource(R.drawable.video_pause);
            // Reapplies the unmuted state, so audio focus is requested again each time playback
            // resumes.
            if (!isAlbumMute) openSpeaker();
        }
    }

    /**
     * Reposts itself every 100 ms before updating, so it keeps running until removeCallbacks. The
     * bar shows whole seconds: a position of 42750 ms sets progress 42.
     */
    private Runnable runnable = new Runnable() {
        @Override public void run() {
            int current = videoView.getCurrentPosition() / 1000;
            mHandler.postDelayed(runnable, 100);
            videoSeekBar.setProgress(current);
        }
    };

    /**
     * Converts between the bar's seconds and the player's milliseconds; updates stop while the
     * thumb is dragged, so the runnable does not move it.
     */
    private final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Progress 42 seeks to 42000 ms and stores that as the current position.
            mCurrentDuration = seekBar.getProgress() * 1000;
            videoView.seekTo(mCurrentDuration);
            // Only a player that is already playing restarts the updater; a paused one stays
            // paused at the new position.
            if (videoView.isPlaying()) {
                videoView.start();
                mHandler.post(runnable);
            }
        }

        @Override public void onStartTrackingTouch(SeekBar seekBar) {
            mHandler.removeCallbacks(runnable);
        }

        /**
         * Updates the elapsed label both for user drags and for the runnable's updates.
         */
        @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            videoPlayTime.setText(length2time(progress));
        }
    }

    /**
     * Any playback error hides the loading indicator; with a local path, the outcome depends on
     * whether that file exists and is not the one the running download is writing.
     */
    private final class ErrorListener implements IMediaPlayer.OnErrorListener {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            dismissLoading();
            int msg = R.string.timelapse_hint_cannotPlay;
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                // A local file that fails to play, other than the one still downloading, is deleted
                // and playback retries on the next loop from the remote path, since downloaded
                // becomes false.
                if (file.exists() && !filePath.equals(downloadingPath)) {
                    file.delete();
                    downloaded = false;
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            initAndStart();
                        }
                    });
                } else {
                    // Reached when the local file is missing or still downloading; confirming the
                    // dialog closes the screen, and cancelling leaves it open.
                    msg = (R.string.cloud_videoDeleted);
                    getHelper().showMessageDialog(msg, new DialogButtonListener() {
                        @Override
                        public void onNegativeClick(SimpleDialogFragment fragment) {

                        }

                        @Override
                        public void onPositiveClick(SimpleDialogFragment fragment) {
                            finish();
                        }
                    });
                }
            }
            // Returning true reports the error as handled by this listener.
            return true;
        }
    }

    /**
     * Marks the end by setting mCurrentDuration to the full duration, so the next play tap
     * rewinds; when the duration is still 0, the bar is left as it is.
     */
    private final class CompletionListener implements IMediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(IMediaPlayer mediaPlayer) {
            albumPlay.setImageResource(R.drawable.video_play);
            mHandler.removeCallbacks(runnable);
            if (mVideoDuration > 0) {
                mCurrentDuration = mVideoDuration;
                videoSeekBar.setProgress(mVideoDuration / 1000);
            }
            AntsLog.d(TAG, "video play completion mVideoTotalLength : " + mVideoDuration);
        }
    }

    /**
     * Every prepare hides the loading indicator and reapplies the stored mute choice to the
     * player. Only the first prepare after onCreate starts playback and reads the duration: 125000
     * ms sets the bar maximum to 125 and the total label to "02:05".
     */
    private final class PreparedListener implements IMediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            dismissLoading();
            if (isOnCreate) {
                isOnCreate = false;
                videoView.start();

                mVideoDuration = videoView.getDuration();
                videoSeekBar.setMax(mVideoDuration / 1000);
                videoTotalTime.setText(length2time(mVideoDuration / 1000));
                AntsLog.d(TAG, "onPrepared mVideoDuration = " + mVideoDuration);
                albumPlay.setImageResource(R.drawable.video_pause);
            }
            if (isAlbumMute) {
                closeSpeaker();
            } else {
                openSpeaker();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the player frees it, and clearing the static listener drops its reference to
        // this activity while the converter may keep running.
        videoView.release(true);
        listener = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the updater and the player; onResume rebuilds playback from scratch through
        // initAndStart.
        mHandler.removeCallbacks(runnable);
        videoView.stopPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback is recreated first; then the shared converter gets this screen's listener if a
        // download is still running.
        initAndStart();
        if (hls2Mp4.isRunning()) {
            hls2Mp4.setInfoListener(listener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The same pause bookkeeping as playOrPause, done only if the player is playing.
        if (videoView.isPlaying()) {
            videoView.pause();
            if (videoView.getCurrentPosition() >= mCurrentDuration)
                mCurrentDuration = videoView.getCurrentPosition();
            albumPlay.setImageResource(R.drawable.video_play);
            mHandler.removeCallbacks(runnable);
        }

        dismissLoading();
        // Detached so that no view updates arrive while paused; onResume reattaches it.
        hls2Mp4.removeInfoListener();
        AntsLog.d(TAG, "onPause mCurrentDuration = " + mCurrentDuration);
    }

    /**
     * Asks for confirmation. If the user also chose to delete the local file, the MP4 at filePath
     * is removed first, then BabyInfoManager is asked to delete the entry, passing the video's
     * fileSize. Only a true result sets result code 0 and finishes; AutoDispose ties the
     * subscription to this activity's scope.
     */
    private void deleteVideo() {
        String title = getString(R.string.album_delete_video);
        DeleteFileDialog deleteFileDialog = new DeleteFileDialog(title,
                getString(R.string.album_local_files_delete), true);
        deleteFileDialog.setConfirmListener(new DeleteFileDialog.ConfirmListener() {
            @Override
            public void onConfirm(boolean deleteFile) {
                if (deleteFile) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                BabyInfoManager.instance()
                        .deleteNightVideo(info.fileSize)
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(getScopeProvider()))
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean result) throws Exception {
                                if (result) {
                                    setResult(0);
                                    finish();
                                    getHelper().showToast(R.string.album_delete_success);
                                }
                            }
                        });
            }

            @Override
            public void onCancel() {
            }
        });
        deleteFileDialog.show(getSupportFragmentManager(), "TAG");
    }

    /**
     * 检查视频是否已下载
     */
    private void checkVideoIfDownloaded() {
        // Creates the album folder if it does not exist before building the local path.
        String path = FileUtils2.getUserMediaDir() + "/";
        File file1 = new File(path);
        if (!file1.exists()) {
            file1.mkdirs();
        }
        filePath = path + getVideoLocalPath(info) + ".mp4";
        File file = new File(filePath);
        if (file.exists()) {
            // A file that exists but equals downloadingPath is a download still in progress, so it
            // is not marked downloaded.
            if (downloadingPath == null || !filePath.equals(downloadingPath)){
                downloaded = true;
            }
        }
    }

    /**
     * get timestamp-based file name for the downloaded video
     */
    private String getVideoLocalPath(VideoInfo videoInfo) {
        // The name comes from the video's start time to the millisecond, 17 digits as
        // yyyyMMddHHmmssSSS, so the same video always gets the same name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        return sdf.format(new Date(videoInfo.createTime));
    }

    /**
     * 下载视频
     */
    private void downloadVideo() {
        // Refuses when the file is already local, or when any download is running, for this video
        // or another, since the converter is static.
        if (downloaded){
            getHelper().showToast(R.string.cloud_videoDownloadSuccessful);
            return;
        }

        if (hls2Mp4.isRunning()){
            getHelper().showToast(R.string.timelapse_hint_downloading);
            return;
        }

        downloadingProgress.setVisibility(View.VISIBLE);
        String path = FileUtils2.getUserMediaDir() + "/";
        File file1 = new File(path);
        if (!file1.exists()) {
            file1.mkdirs();
        }
        // Both statics point at the same target, so the listener callbacks recognise this download
        // as belonging to this video.
        downloadingPath = filePath = path + getVideoLocalPath(info) + ".mp4";
        AntsLog.d(TAG, "download file path is " + filePath);
        latestDownloadVideo = info;
        // The remote path is the source and the local MP4 the target; the listener is attached
        // right after the start.
        hls2Mp4.start(info.filePath, filePath, "unknown");
        hls2Mp4.setInfoListener(listener);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing instance of this screen to the top, clearing
     * activities above it, instead of creating another.
     */
    public static void startVideoPlayActivity(Activity activity, VideoInfo info) {
        Intent intent = new Intent(activity, BabyVideoPlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("videoInfo", info);
        activity.startActivity(intent);
    }

    /**
     * The same launch, but the caller receives a result; deleteVideo sets result code 0 after a
     * successful delete.
     */
    public static void startVideoPlayActivityForResult(
            Activity activity, VideoInfo info, int requestCode) {
        Intent intent = new Intent(activity, BabyVideoPlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("videoInfo", info);
        activity.startActivityForResult(intent, requestCode);
    }
}
