/*
 * Drives playback of one audio file through a MediaPlayer and keeps a play button, a 0 to 100
 * SeekBar and current and total time labels in step. A State value tracks the player's lifecycle,
 * and the click and seek handlers act only in the states where the matching MediaPlayer calls are
 * valid. Views must be bound, through the four-argument constructor or bindViews, before
 * setDataSource, which prepares the player asynchronously and creates the Timer that
 * startSeekBarUpdate replaces. While playing, a Timer task every 50 ms posts an update of the bar
 * and current time to the SeekBar's UI thread.
 */
package com.dorvania.yicamera.soundfile;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvolin.log.AntsLog;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class CustomMediaController {

    private static final String TAG = "CustomMediaController";
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView durationView;
    private ImageView playButton;

    private MediaPlayer mediaPlayer;

    private Timer seekBarTimer;

    /**
     * NONE until a source is set, and again after a failed setDataSource.
     */
    private State state = State.NONE;

    public CustomMediaController(TextView currentTimeView, TextView durationView, SeekBar seekBar, ImageView playButton) {
        this.currentTimeView = currentTimeView;
        this.durationView = durationView;
        this.seekBar = seekBar;
        this.playButton = playButton;
        setupListeners();
    }

    /**
     * Leaves every view null, so bindViews has to come before setDataSource, whose setupListeners
     * call touches the views.
     */
    public CustomMediaController() {
    }

    /**
     * Turns seconds into two-digit minutes and seconds, with minutes not capped at 60: 125 gives
     * "02:05", 3725 gives "62:05".
     */
    private String formatTime(int time) {
        DecimalFormat format = new DecimalFormat("00");
        int m = time / 60;
        int s = time % 60;
        Log.i(TAG, "getProgress: " + m + "  " + s);
        return format.format(m) + ":" + format.format(s);
    }

    private void setState(State state) {
        this.state = state;
    }

    private State getState() {
        return state;
    }

    private void setupListeners() {
        // The selected state marks playback, and it is cleared each time listeners are attached.
        playButton.setSelected(false);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PREPARED and PAUSED start from the current position, STARTED pauses and stops
                // the updates, and STOPPED rewinds to 0 first; clicks in INIT, NONE or RELEASED do
                // nothing.
                if (getState().equals(State.PREPARED)) {
                    mediaPlayer.start();
                    setState(State.STARTED);
                    playButton.setSelected(true);
                    startSeekBarUpdate();
                } else if (getState().equals(State.PAUSED)) {
                    // 播放暂停
                    mediaPlayer.start();
                    setState(State.STARTED);
                    playButton.setSelected(true);
                    startSeekBarUpdate();
                } else if (getState().equals(State.STARTED)) {
                    // 正在播放
                    mediaPlayer.pause();
                    setState(State.PAUSED);
                    playButton.setSelected(false);
                    stopSeekBarUpdate();
                } else if (getState().equals(State.STOPPED)) {
                    // 播放完成
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                    setState(State.STARTED);
                    playButton.setSelected(true);
                    startSeekBarUpdate();
                }
            }
        });
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 每次拖动SeekBar后进行音频进度更新
                if (getState().equals(State.PREPARED) || getState().equals(State.PAUSED) || getState().equals(State.STARTED) || getState().equals(State.STOPPED)) {
                    // Progress is a percentage of the duration in milliseconds, and formatTime
                    // expects seconds, so it is divided by 1000. For example, a 200000 ms track at 50 gives 100.
                    currentTimeView.setText(formatTime((int) (mediaPlayer.getDuration() * seekBar.getProgress() * 0.01f / 1000)));
                    mediaPlayer.seekTo((int) (mediaPlayer.getDuration() * seekBar.getProgress() * 0.01f));

                    // Releasing the thumb in any of these states resumes playback, even from
                    // PAUSED or STOPPED.
                    mediaPlayer.start();
                    setState(State.STARTED);
                    playButton.setSelected(true);
                    startSeekBarUpdate();
                }
            }
        });
    }

    private void startSeekBarUpdate() {
        Log.i(TAG, "startSeekBarUpdate: ");
        // A cancelled Timer cannot take new tasks, so the old one is cancelled and replaced; this
        // relies on setDataSource having created a timer first.
        seekBarTimer.cancel();
        seekBarTimer.purge();
        seekBarTimer = new Timer();
        seekBarTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                seekBar.post(new Runnable() {

                    @Override
                    public void run() {
                        // Checking state on the UI thread keeps queued updates from touching a
                        // player that has been released.
                        if (state != State.RELEASED && state != State.NONE) {
                            int c_p = mediaPlayer.getCurrentPosition();
                            Log.i(TAG, "run: " + c_p);
                            int c_time = c_p / 1000;
                            // A tick is skipped when the position in whole seconds is past the
                            // duration in whole seconds.
                            if (c_time > mediaPlayer.getDuration() / 1000)
                                return;
                            // Position as a percentage of the duration: 30000 ms of a 120000 ms
                            // track gives 25.
                            int progress = (int) (c_p * 1.0f / mediaPlayer.getDuration() * 100);
                            Log.i(TAG, "run: after calculated: " + progress);
                            seekBar.setProgress(progress);
                            currentTimeView.setText(formatTime(c_time));

                        }
                    }
                });
            }

        }, 0, 50);
    }


    private void stopSeekBarUpdate() {
        if (seekBarTimer != null) {
            // Only cancels; the field keeps the cancelled timer until the next startSeekBarUpdate
            // replaces it.
            seekBarTimer.cancel();
        }
    }

    public void stop() {
        if (seekBarTimer != null) {
            seekBarTimer.cancel();
            seekBarTimer.purge();
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // Pausing instead of calling MediaPlayer.stop keeps the player in a state where start
            // and seekTo still work.
            mediaPlayer.pause();
        }
        setState(State.STOPPED);
    }


    public void bindViews(TextView currentTimeView, TextView totalTimeView, SeekBar seekBar, ImageView playButton) {
        this.currentTimeView = currentTimeView;
        this.durationView = totalTimeView;
        this.seekBar = seekBar;
        this.playButton = playButton;
        // Listeners are attached to the newly bound views.
        setupListeners();
    }

    public void setDataSource(String mPath) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            // reset returns an existing player to idle so that a new source can be set.
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(mPath);
            mediaPlayer.prepareAsync();
            // The state stays INIT until onPrepared, and clicks and seeks are ignored until then.
            setState(State.INIT);
            if (seekBarTimer != null) {
                seekBarTimer.cancel();
                seekBarTimer.purge();
            }
            seekBarTimer = new Timer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    setState(State.PREPARED);
                    durationView.setText(formatTime(mediaPlayer.getDuration() / 1000));
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopSeekBarUpdate();
                    // The bar is pinned to 100 and the time to the full duration, since the last
                    // timer tick may have fallen short of the end.
                    seekBar.setProgress(100);
                    currentTimeView.setText(formatTime(mediaPlayer.getDuration() / 1000));
                    playButton.setSelected(false);
                    setState(State.STOPPED);
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    AntsLog.e(TAG, "error: " + what);
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener, and the state is left unchanged.
                    return true;
                }
            });

            setupListeners();
        } catch (IOException e) {
            e.printStackTrace();
            // With the state back at NONE, clicks and seeks are ignored.
            setState(State.NONE);
        }
    }

    public void release() {
        if (seekBarTimer != null) {
            seekBarTimer.cancel();
            seekBarTimer.purge();
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // The player is stopped only while playing; release then frees it in either case.
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        setState(State.RELEASED);
    }


    /**
     * INIT is set while preparing, PREPARED when ready, STARTED while playing, PAUSED after a
     * pause, STOPPED after completion or stop(), and RELEASED after release().
     */
    enum State {
        NONE,
        INIT,
        PREPARED,
        STARTED,
        PAUSED,
        STOPPED,
        RELEASED;
        private int val = 0;
    }
}
