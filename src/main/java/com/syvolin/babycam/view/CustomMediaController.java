/*
 * Drives a MediaPlayer from a play button, a seek bar and two time labels, tracking playback in
 * its own State value so that clicks and seeks act only in states where the player can take them.
 * The views are bound through the four-argument constructor or setViews, which must happen before
 * prepare, since prepare and the player callbacks write to them. prepare loads a source
 * asynchronously and moves INIT to PREPARED, and play, pause and seek then move between STARTED,
 * PAUSED and STOPPED. While playing, a Timer posts a refresh to the UI thread every 50 ms, and
 * stop and release cancel it.
 */
package com.syvolin.babycam.view;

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
    private SeekBar seekBar;
    private TextView positionText;
    private TextView durationText;
    private ImageView playButton;
    private MediaPlayer mediaPlayer;
    /**
     * Starts at NONE; the click and seek handlers do nothing until prepare's onPrepared callback
     * moves it to PREPARED.
     */
    private State state = State.NONE;
    /**
     * Created by prepare and replaced on each new start of updates, because a cancelled Timer
     * cannot schedule again.
     */
    private Timer timer;

    private static final String logTag= "CustomMediaController";

    /**
     * Leaves all views unset, so setViews must be called before prepare.
     */
    public CustomMediaController() {
    }

    public CustomMediaController(TextView positionText, TextView durationText, SeekBar seekBar, ImageView playButton) {
        this.positionText = positionText;
        this.durationText = durationText;
        this.seekBar = seekBar;
        this.playButton = playButton;
        setupListeners();
    }

    /**
     * Turns a count of seconds into mm:ss, each part padded to two digits: 125 gives 2 and 5, so
     * 02:05. Minutes are not capped, so 6000 seconds reads 100:00.
     */
    private String formatTime(int time) {
        DecimalFormat decimalFormat = new DecimalFormat("00");
        int min = time / 60;
        int sec = time % 60;
        Log.i(logTag, "getProgress: " + min + "  " + sec);
        return decimalFormat.format(min) + ":" + decimalFormat.format(sec);
    }

    private void setState(State state) {
        this.state = state;
    }

    private State getState() {
        return state;
    }

    /**
     * Resets the button to unselected and the bar to 0, then installs the handlers. It runs again
     * from prepare, so each new source starts with a cleared UI and the listeners are replaced
     * rather than stacked.
     */
    private void setupListeners() {
        playButton.setSelected(false);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PREPARED and PAUSED both resume from the player's current position, STARTED
                // pauses, and STOPPED rewinds to 0 first. Clicks in NONE, INIT or RELEASED fall
                // through and do nothing.
                if (getState().equals(State.PREPARED)) {
                    mediaPlayer.start();
                    setState(State.STARTED);
                    playButton.setSelected(true);
                    startSeekBarUpdate();
                } else if (getState().equals(State.PAUSED)) {
                    mediaPlayer.start();
                    setState(State.STARTED);
                    playButton.setSelected(true);
                    startSeekBarUpdate();
                } else if (getState().equals(State.STARTED)) {
                    mediaPlayer.pause();
                    setState(State.PAUSED);
                    playButton.setSelected(false);
                    stopSeekBarUpdate();
                } else if (getState().equals(State.STOPPED)) {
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
                // Any loaded state counts, so releasing the thumb also starts playback even when
                // the player was paused or stopped.
                if (getState().equals(State.PREPARED) || getState().equals(State.PAUSED) ||
                        getState().equals(State.STARTED) || getState().equals(State.STOPPED)) {
                    // The bar runs 0..100, so progress is a percent of the duration in ms; 40 on a
                    // 90000 ms clip gives 36000 ms, divided by 1000 for formatTime, which expects
                    // seconds.
                    positionText.setText(formatTime((int) (mediaPlayer.getDuration() * seekBar.getProgress() * 0.01f / 1000)));
                    mediaPlayer.seekTo((int) (mediaPlayer.getDuration() * seekBar.getProgress() * 0.01f));
                    mediaPlayer.start();
                    setState(State.STARTED);
                    playButton.setSelected(true);
                    startSeekBarUpdate();
                }
            }
        });
    }

    /**
     * Restarts the periodic refresh. The old Timer is cancelled and purged and a new one is made,
     * since schedule throws on a cancelled Timer.
     */
    private void startSeekBarUpdate() {
        Log.i(logTag, "startSeekBarUpdate: ");
        timer.cancel();
        timer.purge();
        timer = new Timer();

        // Refresh the seek bar and position text every 50 ms on the UI thread
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so the view updates are posted to
                // the seek bar's UI thread.
                seekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the post runs, not when it was queued, so a refresh still
                        // pending after release does not touch the released player.
                        if (state != State.RELEASED && state != State.NONE) {
                            int pos = mediaPlayer.getCurrentPosition();
                            Log.i(logTag, "run: " + pos);
                            int sec = pos / 1000;
                            // Skips a reading past the duration's whole seconds, so the bar and
                            // label are not pushed beyond the end.
                            if (sec > mediaPlayer.getDuration() / 1000) {
                                return;
                            }
                            // Float division keeps the fraction: 36000 ms of 90000 gives 0.4, and
                            // times 100 that is 40.
                            int percent = (int) (pos * 1f / mediaPlayer.getDuration() * 100);
                            Log.i(logTag, "run: after calculated: " + percent);
                            seekBar.setProgress(percent);
                            positionText.setText(formatTime(sec));
                        }
                    }
                });
            }
        }, 0, 50);
    }

    /**
     * Only cancels; the Timer is left in place and replaced on the next start.
     */
    private void stopSeekBarUpdate() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        // A playing player is paused, not stopped, so a later play or seek needs no new prepare;
        // a paused one keeps its position but the state still becomes STOPPED.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        setState(State.STOPPED);
    }

    /**
     * Binds new views and re-installs the handlers on them; the player and its state are kept.
     */
    public void setViews(TextView positionText, TextView durationText, SeekBar seekBar, ImageView playButton) {
        this.positionText = positionText;
        this.durationText = durationText;
        this.seekBar = seekBar;
        this.playButton = playButton;
        setupListeners();
    }

    /**
     * An existing player is reset rather than recreated, which returns it to the idle state so a
     * new data source may be set.
     */
    public void prepare(String fileUrl) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(fileUrl);
            // prepareAsync returns at once, and the state stays INIT, with clicks ignored, until
            // onPrepared fires.
            mediaPlayer.prepareAsync();
            setState(State.INIT);
            if (timer!=null)
            {
                timer.cancel();
                timer.purge();
            }
            // startSeekBarUpdate cancels the existing Timer before making its own, so one has to
            // exist from here on.
            timer = new Timer();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    setState(State.PREPARED);
                    // The duration in ms is cut to whole seconds for the label.
                    durationText.setText(formatTime(mediaPlayer.getDuration() / 1000));
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopSeekBarUpdate();
                    // Forces the bar full and the label to the duration, since the last 50 ms
                    // refresh may have stopped short of the end.
                    seekBar.setProgress(100);
                    positionText.setText(formatTime(mediaPlayer.getDuration() / 1000));
                    playButton.setSelected(false);
                    // STOPPED makes the next click rewind to 0 before playing.
                    setState(State.STOPPED);
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    AntsLog.e(logTag, "error: " + what);
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    return true;
                }
            });

            setupListeners();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed setDataSource leaves the controller at NONE, so clicks and seeks are
            // ignored.
            setState(State.NONE);
        }
    }

    /**
     * The player is stopped only if it is playing, then released; after this, the RELEASED state
     * makes queued refreshes skip it.
     */
    public void release() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        setState(State.RELEASED);
    }

    enum State {
        NONE, INIT, PREPARED, STARTED, PAUSED, STOPPED, RELEASED;

        private int val;

        private State() {
            val = 0;
        }
    }
}
