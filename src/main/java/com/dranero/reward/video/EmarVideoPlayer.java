/*
 * Drives a MediaPlayer through a fixed set of integer states, drawing onto a TextureView placed
 * under the controller in an inner FrameLayout. setUp stores the url and headers, and start
 * creates the player and the TextureView. The surface callback then sets the data source and
 * begins async preparation. MediaPlayer listeners move the state from there, and every change
 * passes through setState to the controller. pause, restart and release act only from the states
 * they check, and release returns everything to idle so start can run again. Volume is the
 * device's music stream volume through AudioManager, not a per-player level.
 */
package com.dranero.reward.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Plays one video url with Android's MediaPlayer on a TextureView, with an
 * EmarVideoPlayerController on top that it tells each state change.
 */
public class EmarVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_BUFFERING_PLAYING = 5;
    public static final int STATE_BUFFERING_PAUSED = 6;
    public static final int STATE_COMPLETED = 7;

    private final AudioManager audioManager;
    private final FrameLayout container;
    private EmarVideoPlayerController controller;
    private MediaPlayer mediaPlayer;
    private TextureView textureView;
    private Surface surface;
    private String url;
    private Map<String, String> headers;
    /**
     * Starts idle; start only acts from here, and release always returns to it.
     */
    private int state = STATE_IDLE;
    private boolean continueFromLastPosition = true;

    public EmarVideoPlayer(Context context) {
        this(context, null);
    }

    public EmarVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        container = new FrameLayout(context);
        // The inner container holds the TextureView at index 0 and the controller above it, so the
        // video draws beneath the controller's views.
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUp(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public void continueFromLastPosition(boolean continueFromLastPosition) {
        this.continueFromLastPosition = continueFromLastPosition;
    }

    public void setController(EmarVideoPlayerController controller) {
        // Swapping controllers removes the old one from the container first, so only the latest is
        // shown and told of state changes.
        if (this.controller != null) {
            container.removeView(this.controller);
        }
        this.controller = controller;
        // The new controller is reset and given this player before it is added.
        controller.reset();
        controller.setNiceVideoPlayer(this);
        container.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Starts from idle: makes the player and the surface and begins preparing the url. */
    public void start() {
        // A second call while preparing, playing or finished does nothing; call release first to
        // start again.
        if (state != STATE_IDLE) {
            return;
        }
        EmarVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Playback begins as soon as preparation ends, so the controller sees PREPARED then
        // PLAYING back to back.
        mediaPlayer.setOnPreparedListener(mp -> {
            setState(STATE_PREPARED);
            mp.start();
            setState(STATE_PLAYING);
        });
        mediaPlayer.setOnCompletionListener(mp -> setState(STATE_COMPLETED));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            setState(STATE_ERROR);
            // Returning true marks the error handled, so MediaPlayer doesn't also call the
            // completion listener.
            return true;
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                // Buffering keeps whether the video was paused, e.g. PAUSED becomes
                // BUFFERING_PAUSED. When buffering ends, the state maps back to PAUSED or PLAYING.
                setState(state == STATE_PAUSED ? STATE_BUFFERING_PAUSED : STATE_BUFFERING_PLAYING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                setState(state == STATE_BUFFERING_PAUSED ? STATE_PAUSED : STATE_PLAYING);
            }
            return true;
        });
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        // Nothing is loaded yet. Preparation waits for the TextureView's surface, which arrives in
        // onSurfaceTextureAvailable once the view is laid out.
        container.addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The surface can arrive after release has cleared the player; then there is nothing to
        // prepare.
        if (mediaPlayer == null) {
            return;
        }
        surface = new Surface(texture);
        try {
            mediaPlayer.setDataSource(getContext().getApplicationContext(), Uri.parse(url), headers);
            mediaPlayer.setSurface(surface);
            setState(STATE_PREPARING);
            // prepareAsync returns at once; the prepared listener set in start then begins
            // playback.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A bad url or unreachable source shows up as STATE_ERROR rather than an exception.
            setState(STATE_ERROR);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // true lets the TextureView release its SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    /**
     * The single place state changes during playback, so the controller sees every transition;
     * release sets state directly and resets the controller instead.
     */
    private void setState(int newState) {
        state = newState;
        if (controller != null) {
            controller.onPlayStateChanged(newState);
        }
    }

    public void pause() {
        // Pause acts only while playing or buffering; in other states it is ignored.
        if (state == STATE_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        } else if (state == STATE_BUFFERING_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_BUFFERING_PAUSED);
        }
    }

    /** Goes on after a pause, or from the start after it ended or failed. */
    public void restart() {
        if (state == STATE_PAUSED) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
        } else if (state == STATE_BUFFERING_PAUSED) {
            mediaPlayer.start();
            setState(STATE_BUFFERING_PLAYING);
        } else if (state == STATE_COMPLETED || state == STATE_ERROR) {
            // After completion or an error, the player is reset and prepared again on the same
            // surface, so playback starts over from the beginning.
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(getContext().getApplicationContext(), Uri.parse(url), headers);
                mediaPlayer.setSurface(surface);
                setState(STATE_PREPARING);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                setState(STATE_ERROR);
            }
        }
    }

    /**
     * Frees the player, view and surface. Afterwards the state is idle, position and duration read
     * 0, and start can run again.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (textureView != null) {
            container.removeView(textureView);
            textureView = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        state = STATE_IDLE;
        if (controller != null) {
            controller.reset();
        }
    }

    public boolean isIdle() {
        return state == STATE_IDLE;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    public boolean isBufferingPlaying() {
        return state == STATE_BUFFERING_PLAYING;
    }

    public boolean isBufferingPaused() {
        return state == STATE_BUFFERING_PAUSED;
    }

    public boolean isCompleted() {
        return state == STATE_COMPLETED;
    }

    public long getCurrentPosition() {
        // Position and duration are in milliseconds from MediaPlayer, and 0 when there is no
        // player.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolume(int volume) {
        // Changes the system music stream volume, so it affects other apps' audio too; flags 0
        // shows no volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
}
