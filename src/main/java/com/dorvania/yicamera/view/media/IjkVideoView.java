package com.dorvania.yicamera.view.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.PixelCopy;
import android.widget.VideoView;

import java.util.concurrent.CountDownLatch;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The app's video view for its guide videos: plays a file or stream with the platform's media
 * player, keeping the screen on while it is shown.
 */
public class IjkVideoView extends VideoView {

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Readies the view for playback before the first path is set. */
    public void initPlayer() {
        setKeepScreenOn(true);
    }

    /**
     * Stops the playback and frees the player; with clearTargetState the view also lets the screen
     * turn off again.
     */
    public void stopPlayback(boolean clearTargetState) {
        stopPlayback();
        if (clearTargetState) {
            setKeepScreenOn(false);
        }
    }

    /** Frees the player when the screen goes away. */
    public void release() {
        suspend();
        setKeepScreenOn(false);
    }

    /** As release(), and with clearTargetState the playback is stopped first. */
    public void release(boolean clearTargetState) {
        if (clearTargetState) {
            stopPlayback();
        }
        release();
    }

    /** The player of this view, as the ijk listeners name it. */
    private final IMediaPlayer mediaPlayer = new IMediaPlayer() {
        @Override
        public long getCurrentPosition() {
            return IjkVideoView.this.getCurrentPosition();
        }

        @Override
        public long getDuration() {
            return IjkVideoView.this.getDuration();
        }

        @Override
        public boolean isPlaying() {
            return IjkVideoView.this.isPlaying();
        }

        @Override
        public void stop() {
            stopPlayback();
        }

        @Override
        public void release() {
            IjkVideoView.this.release();
        }
    };

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        setOnCompletionListener(listener == null ? null : (android.media.MediaPlayer.OnCompletionListener) mp -> listener.onCompletion(mediaPlayer));
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        setOnErrorListener(listener == null ? null : (android.media.MediaPlayer.OnErrorListener) (mp, what, extra) -> listener.onError(mediaPlayer, what, extra));
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        setOnPreparedListener((android.media.MediaPlayer.OnPreparedListener) mp -> {
            platformPlayer = mp;
            applyVolume();
            if (listener != null) {
                listener.onPrepared(mediaPlayer);
            }
        });
    }

    private android.media.MediaPlayer platformPlayer;
    private boolean muted;

    /** Silences or restores the sound, now and for the clips prepared later. */
    public void setMute(boolean mute) {
        muted = mute;
        applyVolume();
    }

    private void applyVolume() {
        if (platformPlayer != null) {
            try {
                float volume = muted ? 0f : 1f;
                platformPlayer.setVolume(volume, volume);
            } catch (IllegalStateException e) {
                // the player was already released
            }
        }
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        setOnInfoListener(listener == null ? null : (android.media.MediaPlayer.OnInfoListener) (mp, what, extra) -> listener.onInfo(mediaPlayer, what, extra));
    }

    /** What the view shows now, as a picture of its size. */
    public Bitmap getSnapshot() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getHolder().getSurface().isValid()) {
            HandlerThread thread = new HandlerThread("snapshot");
            thread.start();
            final CountDownLatch done = new CountDownLatch(1);
            final int[] result = {PixelCopy.ERROR_UNKNOWN};
            try {
                PixelCopy.request(this, bitmap, r -> {
                    result[0] = r;
                    done.countDown();
                }, new Handler(thread.getLooper()));
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (IllegalArgumentException e) {
                // the surface cannot be copied now
            } finally {
                thread.quitSafely();
            }
            if (result[0] == PixelCopy.SUCCESS) {
                return bitmap;
            }
        }
        draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Nothing plays on once the screen is gone: the playback stops. */
    public void stopBackgroundPlay() {
        stopPlayback();
    }
}
