/*
 * Plays one alert video from a local file named in the launching intent, with a seek bar, play and
 * pause, full screen, share, save to the album and a jump to the camera's live view. A Handler
 * reruns a ticker Runnable that copies the player position into the seek bar during playback.
 * Pause, completion, seek drags and lifecycle callbacks start or stop that ticker. Full screen
 * follows orientation: landscape hides the title bar and controls, and portrait restores them. An
 * OrientationEventListener hands orientation back to the sensor once the device turns more than 30
 * degrees from its baseline.
 */
package com.dorvania.yicamera.activity;


import com.syvolin.base.ui.SimpleBarRootActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.AlertInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.DateUtil;
import com.dorvania.yicamera.util.FileUtils;
import com.dorvania.yicamera.util.DensityUtil;
import com.syvolin.log.AntsLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AlertVideoPlayActivity extends SimpleBarRootActivity implements View.OnClickListener {
    private static final String TAG = "AlertVideoPlayActivity";

    private VideoView mVideoView;
    private String videoPath;

    private ImageView alertSave;
    private ImageView alertPlay;
    private ImageView alertShare;
    private ImageView alertFullScreen;
    private ImageView alertLive;

    private TextView videoDate;
    private TextView videoPlayTime;
    private TextView videoTotalTime;
    private SeekBar alertSeekBar;
    private View videoRelative;
    private View alertControllLayout;

    /**
     * Runs the progress ticker; every post and removal of runnable goes through this handler, so
     * removeCallbacks here stops the loop.
     */
    private Handler mHandler = new Handler();
    /**
     * Video duration in milliseconds. It stays 0 until the ticker reads a positive duration from
     * the player; the seek bar works in whole seconds derived from it.
     */
    private int mVideoTotalLength;
    /**
     * Last known playback position in milliseconds, set on pause, on seek and on each tick, and
     * used by onRestart to seek back.
     */
    private int mVideoCurrentTime;
    private boolean isFullScreen;

    private OrientationEventListener mOrientationListener;
    /**
     * Rotation in degrees that the listener measures turns from; -2 marks that the next sensor
     * reading becomes the new baseline.
     */
    private int startRotation;
    /**
     * The alert passed in the intent: its time names the saved copy and sets the live view's
     * start, and its device id finds the camera.
     */
    private AlertInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_video_player);
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        setBackground(R.color.videoview_bg);
        mVideoView = (VideoView) findViewById(R.id.videoView);
        alertSave = (ImageView) findViewById(R.id.alertSave);
        alertPlay = (ImageView) findViewById(R.id.alertPlay);
        alertShare = (ImageView) findViewById(R.id.alertShare);
        alertFullScreen = (ImageView) findViewById(R.id.alertFullScreen);
        alertLive = (ImageView) findViewById(R.id.alertLive);
        videoDate = (TextView) findViewById(R.id.videoDate);
        videoPlayTime = (TextView) findViewById(R.id.videoPlayTime);
        videoTotalTime = (TextView) findViewById(R.id.videoTotalTime);
        alertSeekBar = (SeekBar) findViewById(R.id.videoSeekBar);
        videoRelative = findViewById(R.id.videoRelative);
        alertControllLayout = findViewById(R.id.alertControllLayout);
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupViewInLandscapeLayout();
        } else {
            setupViewInPortraitLayout();
        }
        alertPlay.setOnClickListener(this);
        alertFullScreen.setOnClickListener(this);
        alertLive.setOnClickListener(this);
        alertSave.setOnClickListener(this);
        alertShare.setOnClickListener(this);
        mVideoView.setOnCompletionListener(new VideoCompletionListener());
        alertSeekBar.setOnSeekBarChangeListener(new SeekBarChangedListener());

        // The "alertInfo" extra must be present, since info is dereferenced just below and again
        // by the save and live actions.
        videoPath = getIntent().getStringExtra("path");
        info = (AlertInfo) getIntent().getSerializableExtra("alertInfo");
        String nickname = getIntent().getStringExtra("nickname");
        setTitle(nickname);
        videoDate.setText(DateUtil.formatYearOfDate(info.mTime));
        mVideoView.setVideoPath(videoPath);
        mVideoView.requestFocus();
        // Playback and the ticker start before the player may be prepared; the ticker keeps
        // retrying the duration until one is known.
        mVideoView.start();
        mHandler.post(runnable);

        // The listener must exist before the message below is handled, because that handler
        // enables it.
        startListener();
        orientationHandler.sendEmptyMessage(0);
        StatisticHelper.onClick(this, StatisticHelper.ClickEvent.WATCH_ALERT_VIDEO);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing video records its position here; a video paused earlier keeps the value
        // saved at that pause.
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            mVideoCurrentTime = mVideoView.getCurrentPosition();
            alertPlay.setImageResource(R.drawable.video_play);
            mHandler.removeCallbacks(runnable);
        }
        AntsLog.d(TAG, "onPause mVideoCurrentTime = " + mVideoCurrentTime);
    }

    @Override
    protected void onRestart() {
        // Seeks before super so the player resumes from the saved position when the activity comes
        // back.
        mVideoView.seekTo(mVideoCurrentTime);
        AntsLog.d(TAG, "onRestart mVideoCurrentTime = " + mVideoCurrentTime);
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView.isPlaying()) {
            mHandler.removeCallbacks(runnable);
        }
        orientationHandler.removeMessages(0);
        // Stops sensor callbacks, which would otherwise keep changing the requested orientation.
        mOrientationListener.disable();
    }

    @Override
    public void onBackPressed() {
        Configuration configuration = getResources().getConfiguration();
        // In landscape, back returns to portrait instead of leaving; the back statistic is sent in
        // both cases.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
        StatisticHelper.onWatchAlertVideoActionEvent(this, StatisticHelper.WatchAlertVideoActionEvent.BACK);
    }

    @Override
    public void onNavigationIconClick(View v) {
        StatisticHelper.onWatchAlertVideoActionEvent(this, StatisticHelper.WatchAlertVideoActionEvent.BACK);
        super.onNavigationIconClick(v);
    }

    private final class SeekBarChangedListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress is in whole seconds, so the label shows the thumb as mm:ss, e.g. 75 gives
            // 01:15.
            videoPlayTime.setText(length2time(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops the ticker while dragging so its updates do not move the thumb under the
            // finger.
            mHandler.removeCallbacks(runnable);

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seconds are scaled back to milliseconds: progress 42 seeks to 42000.
            mVideoView.seekTo(seekBar.getProgress() * 1000);
            mVideoCurrentTime = seekBar.getProgress() * 1000;
            // A seek to the very start is stored as 1 rather than 0.
            if (seekBar.getProgress() == 0) {
                mVideoCurrentTime = 1;
            }
            // The ticker is restarted only if the player is still playing; a paused video stays
            // paused at the new spot.
            if (mVideoView.isPlaying()) {
                mVideoView.start();
                mHandler.post(runnable);
            }
        }
    }

    private final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // At the end the button shows its play icon again and the ticker stops, so the seek
            // bar stays where playback ended.
            alertPlay.setImageResource(R.drawable.video_play);
            mHandler.removeCallbacks(runnable);
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // getDuration is not positive until the player is prepared, so each tick retries until
            // it is. E.g. 65400 ms gives a seek bar max of 65 and a total label of 01:05.
            if (mVideoTotalLength <= 0) {
                mVideoTotalLength = mVideoView.getDuration();
                alertSeekBar.setMax(mVideoTotalLength / 1000);
                videoTotalTime.setText(length2time(mVideoTotalLength / 1000));
            }
            int mCurrentPosition = mVideoView.getCurrentPosition();
            int mCurrentSeekBarProgress = mCurrentPosition / 1000;
            // Reschedules itself every 100 ms, so the loop runs until removeCallbacks is called.
            mHandler.postDelayed(runnable, 100);
            mVideoCurrentTime = mCurrentPosition;
            alertSeekBar.setProgress(mCurrentSeekBarProgress);
            AntsLog.d(TAG, "mCurrentPosition = " + mCurrentPosition + ", mVideoTotalLength : " + mVideoTotalLength);
        }
    };

    private final void startListener() {
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                // The first reading after arming becomes the baseline.
                if (startRotation == -2) {
                    startRotation = rotation;
                }
                // The difference is folded into 0..180 so a turn across 0 counts the short way:
                // start 350 and now 15 give 335, folded to 25.
                int r = Math.abs(startRotation - rotation);
                if (r > 180) r = 360 - r;
                // Past 30 degrees, orientation goes back to the sensor and the listener stays off
                // until orientationHandler arms it again.
                if (r > 30) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    disable();
                }
            }
        };
    }

    /**
     * Any message resets the baseline marker and enables the listener, so each orientation change
     * starts a fresh measurement.
     */
    private Handler orientationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startRotation = -2;
            mOrientationListener.enable();
        }
    };

    /**
     * length is in seconds; only minutes and seconds are printed, with minutes wrapping at 60:
     * 3725 gives 02:05.
     */
    private String length2time(final long length) {
        long minute = length / 60;
        long hour = minute / 60;
        long second = length % 60;
        minute = minute % 60;
        return String.format("%02d:%02d", minute, second);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-arms the orientation listener after each configuration change.
        orientationHandler.sendEmptyMessageAtTime(0, 1000);
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupViewInLandscapeLayout();
            StatisticHelper.onWatchAlertVideoActionEvent(this, StatisticHelper.WatchAlertVideoActionEvent.FULL);
        } else {
            setupViewInPortraitLayout();
            StatisticHelper.onWatchAlertVideoActionEvent(this, StatisticHelper.WatchAlertVideoActionEvent.QUIT_FULL);
        }

    }

    private void setupViewInLandscapeLayout() {
        // Keeps the screen on while the video is shown in either layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        isFullScreen = true;
        hideTitleBar(true);
        alertFullScreen.setImageResource(R.drawable.album_video_fullscreen2);
        alertControllLayout.setVisibility(View.GONE);
        // The video container fills the whole parent in full screen.
        videoRelative.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void setupViewInPortraitLayout() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        isFullScreen = false;
        hideTitleBar(false);
        alertControllLayout.setVisibility(View.VISIBLE);
        alertFullScreen.setImageResource(R.drawable.album_video_fullscreen);
        int screenWidth = DensityUtil.screenWidth;
        // Height is a 16:9 box for the screen width plus 100 px: a width of 1080 gives 607 + 100 =
        // 707. The top margin is 100 dp converted to pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (screenWidth * 9 / 16) + 100);
        params.topMargin = DensityUtil.dip2px(100.0F);
        videoRelative.setLayoutParams(params);
    }

    //指定文件复制
    public boolean copyFile(String oldPath, String newPath) {
        // True only when every byte was written and both explicit closes succeeded; an IOException
        // from close lands in the catch and gives false.
        boolean result = false;
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
            inStream = new FileInputStream(oldPath);
            // Both streams are closed on every path. On an exception false is returned.
            fs = new FileOutputStream(newPath);
            // Copies in 1444-byte chunks; a read may fill less, so only byteread bytes are
            // written.
            byte[] buffer = new byte[1444];
            int byteread;
            while ((byteread = inStream.read(buffer)) != -1) {
                fs.write(buffer, 0, byteread);
            }
            inStream.close();
            fs.close();
            result = true;
        } catch (Exception e) {
            AntsLog.d(TAG, "copyFile  Exception : " + e.toString());
            e.printStackTrace();
        } finally {
            closeQuietly(inStream);
            closeQuietly(fs);
        }
        return result;
    }

    /**
     * Close errors are swallowed. After the explicit closes in copyFile, a second close has no
     * effect, as the Closeable contract requires.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }


    private void saveVideo() {
        // Creates the media directory and any parents when they are missing.
        String rootPath = FileUtils.getMediaDirectory() + "/";
        File rootFile = new File(rootPath);
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        // The file name comes from the alert time, so one alert always maps to one path, which is
        // what lets isVideoSaved catch a repeat save.
        String newPath = rootPath + DateUtil.formatToMillionSeconds(info.mTime) + ".mp4";
        boolean videoSaved = AlbumUtil.getInstance().isVideoSaved(newPath);
        if (videoSaved) {
            getHelper().showMessage(R.string.video_is_saved);
        } else {
            boolean isSaved = copyFile(videoPath, newPath);
            if (isSaved) {
                // A successful copy is sent to the media scanner so the video shows up in the
                // gallery.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(Uri.fromFile(new File(newPath)));
                sendBroadcast(scanIntent);
                getHelper().showMessage(R.string.save_success);
            } else {
                getHelper().showMessage(R.string.save_failed);
            }
            AntsLog.d(TAG, "newPath : " + newPath);
        }

    }


    private void startLive() {
        // The camera is looked up by the alert's device id; a missing device and an offline one
        // get different messages.
        DeviceInfo mDevice = DevicesManager.getInstance().findDeviceByDID(info.mDid);
        if (mDevice != null) {
            if (mDevice.online) {
                AntsLog.d(TAG, "Jump  to camera:" + info.mDid + ", at time:" + DateUtil.formatToNormalStyle(info.mTime));
                Intent intent = new Intent(this, CameraPlayerActivity.class);
                intent.putExtra("uid", mDevice.UID);
                // The live view gets a start time 6000 before the alert's time, under the extra
                // alert_time.
                intent.putExtra("alert_time", (info.mTime - 6000L));
                startActivity(intent);
            } else {
                AntsLog.d(TAG, "device is offline");
                getHelper().showDialog(R.string.camera_not_connection);
            }
        } else {
            getHelper().showMessage(R.string.device_not_exist);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alertPlay:
                // Pausing saves the position and stops the ticker; resuming restarts it.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    mVideoCurrentTime = mVideoView.getCurrentPosition();
                    mHandler.removeCallbacks(runnable);
                    alertPlay.setImageResource(R.drawable.video_play);
                    StatisticHelper.onWatchAlertVideoActionEvent(this, StatisticHelper.WatchAlertVideoActionEvent.PAUSE);
                } else {
                    mVideoView.start();
                    mHandler.post(runnable);
                    alertPlay.setImageResource(R.drawable.video_pause);
                    StatisticHelper.onWatchAlertVideoActionEvent(this, StatisticHelper.WatchAlertVideoActionEvent.PLAY);
                }
                break;
            case R.id.alertFullScreen:
                // The button only forces an orientation; the layout itself changes through
                // onConfigurationChanged or onCreate.
                if (isFullScreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case R.id.alertShare:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Shares the file at videoPath itself as a file URI.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
                shareIntent.setType("video/*");
                startActivity(shareIntent);
                break;
            case R.id.alertLive:
                startLive();
                StatisticHelper.onWatchAlertVideoActionEvent(this, StatisticHelper.WatchAlertVideoActionEvent.LIVE);
                break;
            case R.id.alertSave:
                saveVideo();

                break;
        }
    }

}
