/*
 * Wraps the app's IjkVideoView so the cloud players can read a play state, a buffering flag, a
 * speed and a snapshot. initVideoView installs its own prepared, completion, error and info hooks
 * on the base view. These hooks update currentState and then call the listeners that callers set
 * through this class's setters, which only store them. The platform MediaPlayer becomes known at
 * the first info event after each new path. At that point buffering and seek listeners and the
 * stored speed are put on it. setVideoPath and stopPlayback drop that player so the next one is
 * hooked afresh.
 */
package com.syvolin.cloud.newCloud.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.AttributeSet;

import com.dorvania.yicamera.view.media.IjkVideoView;

import java.util.HashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The view that plays a device's cloud (HLS) recordings: the app's video view, plus the state,
 * buffering, speed and snapshot that the cloud players ask of it.
 */
public class CloudVideoView extends IjkVideoView {
    /**
     * States kept by this class alone and set only in its overrides and hooks; the shown code
     * compares them only for equality, never by size.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    /** The filter option that sets the playback speed. */
    private static final int FILTER_SPEED = 2;

    /**
     * Starts idle; initVideoView resets it, setVideoPath makes it preparing, and the base view's
     * callbacks move it to prepared, completed or error.
     */
    private int currentState = STATE_IDLE;
    /**
     * True between the buffering-start and buffering-end info events; cleared when the path
     * changes or playback stops, so a flag from an old player does not carry over.
     */
    private boolean buffering;
    /**
     * Kept for getSnapshot, which opens the same source on its own; stopPlayback leaves it set.
     */
    private String videoPath;
    /**
     * Last speed asked for; applied to each newly hooked player, so a change survives a new path.
     */
    private float speed = 1f;
    /**
     * Platform player seen in the latest info event; null until one arrives, and hook's guard
     * against adding its listeners twice.
     */
    private MediaPlayer player;

    /**
     * Caller listeners, stored by the setters below and called from the hooks set in
     * initVideoView; each may be null.
     */
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnInfoListener infoListener;
    private IMediaPlayer.OnBufferingUpdateListener bufferingListener;
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener;

    /**
     * Handed to the info, buffering and seek listeners in place of the platform player, so they
     * read position, duration and playing state from this view and stop or release through it.
     */
    private final IMediaPlayer mediaPlayer = new IMediaPlayer() {
        @Override
        public long getCurrentPosition() {
            return CloudVideoView.this.getCurrentPosition();
        }

        @Override
        public long getDuration() {
            return CloudVideoView.this.getDuration();
        }

        @Override
        public boolean isPlaying() {
            return CloudVideoView.this.isPlaying();
        }

        @Override
        public void stop() {
            stopPlayback();
        }

        @Override
        public void release() {
            CloudVideoView.this.release();
        }
    };

    public CloudVideoView(Context context) {
        super(context);
    }

    public CloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloudVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Readies the view and hooks its player's events before the first path is set. */
    public void initVideoView() {
        initPlayer();
        currentState = STATE_IDLE;
        // super is needed here: this class's own setters only store the listener, so calling them
        // would install nothing on the base view.
        super.setOnPreparedListener((IMediaPlayer.OnPreparedListener) mp -> {
            currentState = STATE_PREPARED;
            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
        });
        super.setOnCompletionListener((IMediaPlayer.OnCompletionListener) mp -> {
            currentState = STATE_PLAYBACK_COMPLETED;
            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
        });
        // With no caller listener this returns false, reporting the error to the base view as
        // unhandled.
        super.setOnErrorListener((IMediaPlayer.OnErrorListener) (mp, what, extra) -> {
            currentState = STATE_ERROR;
            return errorListener != null && errorListener.onError(mp, what, extra);
        });
        // The cast selects the overload that takes a platform listener rather than this class's
        // IMediaPlayer setter, which would only store it.
        setOnInfoListener((MediaPlayer.OnInfoListener) (mp, what, extra) -> {
            hook(mp);
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                buffering = true;
            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                buffering = false;
            }
            return infoListener != null && infoListener.onInfo(mediaPlayer, what, extra);
        });
    }

    /** Takes the view's platform player once it is known, for speed, buffering and seeks. */
    private void hook(MediaPlayer mp) {
        // Runs on every info event, so this identity check keeps the listeners from being set
        // again on the same player.
        if (player == mp) {
            return;
        }
        player = mp;
        mp.setOnBufferingUpdateListener((p, percent) -> {
            if (bufferingListener != null) {
                bufferingListener.onBufferingUpdate(mediaPlayer, percent);
            }
        });
        mp.setOnSeekCompleteListener(p -> {
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete(mediaPlayer);
            }
        });
        // A speed chosen before this player was known, or during a previous path, reaches the
        // player only here.
        applySpeed();
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    @Override
    public void setVideoPath(String path) {
        videoPath = path;
        // Dropping the old player lets hook take the next one, with its buffering and seek
        // listeners and the stored speed, once its first info event arrives.
        player = null;
        buffering = false;
        currentState = STATE_PREPARING;
        super.setVideoPath(path);
    }

    @Override
    public void start() {
        super.start();
        currentState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        super.pause();
        currentState = STATE_PAUSED;
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        // Cleared for the same reason as in setVideoPath, so a later path gets its player hooked
        // again.
        player = null;
        buffering = false;
        currentState = STATE_IDLE;
    }

    /** Stops whatever still plays when the view is no longer shown. */
    public void stopBackgroundPlay() {
        // Skips the stop on a view that is already idle, such as one never given a path or one
        // already stopped.
        if (currentState != STATE_IDLE) {
            stopPlayback();
        }
    }

    public int getCurrentState() {
        return currentState;
    }

    public boolean isBuffering() {
        return buffering;
    }

    /** Sets a filter of the playback; the speed option takes the speed factor. */
    public void setFilterOption(int option, int value) {
        // value is an int, so the speed is a whole factor; for example, 2 plays at 2x. Zero,
        // negative values and other options are ignored. With no player yet, the speed is only
        // stored for hook to apply.
        if (option == FILTER_SPEED && value > 0) {
            speed = value;
            applySpeed();
        }
    }

    private void applySpeed() {
        // PlaybackParams exists only from API 23 (M); below that the speed is stored but never
        // applied.
        if (player != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PlaybackParams params = player.getPlaybackParams();
                player.setPlaybackParams(params.setSpeed(speed));
            } catch (IllegalStateException | IllegalArgumentException e) {
                // the player was released or cannot play at this speed
            }
        }
    }

    /** The frame at the current position, or null when nothing plays. */
    public Bitmap getSnapshot() {
        if (videoPath == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Network sources, https included, go through the overload with a header map; other
            // paths go through the plain one.
            if (videoPath.startsWith("http")) {
                retriever.setDataSource(videoPath, new HashMap<String, String>());
            } else {
                retriever.setDataSource(videoPath);
            }
            // The position is in milliseconds and the retriever wants microseconds, so 12,500 ms
            // becomes 12,500,000. OPTION_CLOSEST takes the frame nearest that time, not only a
            // nearby key frame.
            return retriever.getFrameAtTime(getCurrentPosition() * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Released in every case; a failure while releasing is swallowed so it cannot replace
            // the returned frame.
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing left to free
            }
        }
    }
}
