/*
 * Plays an introduction video from a fixed URL in a full-screen dialog, starting playback as soon
 * as the player is prepared and dismissing itself when the video ends. A 100 ms timer, started in
 * onViewCreated and restarted by the play button, copies the player's position and duration into a
 * read-only seek bar and two time labels. The play button and the timer are kept in step: pausing
 * disposes the timer, and resuming starts a fresh one. onPause pauses the video and disposes the
 * timer, and the player is released on a background thread when the view is destroyed.
 */
package com.syvolin.yiplayer.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.uber.autodispose.AutoDispose;
import com.syvolin.base.ui.BaseDialogFragment;
import com.dorvania.yicamera.view.media.IjkVideoView;
import com.syvolin.yiplayer.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlaybackIntroductionFragment extends BaseDialogFragment {
    public static final String HELP_VIDEO_INTRODUCTION_URL = "https://media.example/app/multi_playback_introduction.mp4";
    private IjkVideoView antsVideoView;
    private SeekBar videoSeekBar;
    private TextView currentTime, totalTime;
    private LinearLayout llTime;
    private ImageView ivPlay;
    /**
     * Holds the current progress timer; it is disposed before a new one is created, so only one
     * timer updates the views.
     */
    private Disposable disposable;

    @Override
    public int inflaterView() {
        return R.layout.fragment_playback_introduction_dialog;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.YiDialogFullscreenStyle);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        antsVideoView = view.findViewById(R.id.antsVideoView);
        antsVideoView.setOnClickListener(this::onClick);
        antsVideoView.setOnCompletionListener(new VideoCompletionListener());
        antsVideoView.setOnErrorListener(new VideoErrorListener());
        antsVideoView.setOnPreparedListener(new VideoPreparedListener());
        // Releases any existing player before the path is set, so the view starts from a fresh
        // player.
        antsVideoView.release(true);
        antsVideoView.setVideoPath(HELP_VIDEO_INTRODUCTION_URL);
        antsVideoView.requestFocus();
        videoSeekBar = view.findViewById(R.id.videoSeekBar);
        videoSeekBar.setPadding(0, 0, 0, 0);
        // Disabled so the bar only shows progress and cannot be dragged to seek.
        videoSeekBar.setEnabled(false);
        llTime = view.findViewById(R.id.llTime);
        currentTime = view.findViewById(R.id.currentTime);
        totalTime = view.findViewById(R.id.totalTime);
        ivPlay = view.findViewById(R.id.ivPlay);
        ivPlay.setOnClickListener(this::onClick);
        view.findViewById(R.id.ivBack).setOnClickListener(this::onClick);
        seekPlayProgress();
    }

    public void onClick(View view) {
        if (view.getId() == R.id.antsVideoView) {

        } else if (view.getId() == R.id.ivPlay) {
            // Pausing disposes the timer, so the labels stay at the paused position.
            if (antsVideoView.isPlaying()) {
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                ivPlay.setImageResource(R.drawable.video_play);
                antsVideoView.pause();
            } else {
                antsVideoView.start();
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                seekPlayProgress();
                ivPlay.setImageResource(R.drawable.video_pause);
            }
        } else if (view.getId() == R.id.ivBack) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Formats whole seconds as minutes and seconds within an hour; 3725 s gives m = 62 and seconds
     * = 5, printed as "02:05" because hours are not included.
     */
    private String length2time(long seconds) {
        long m = seconds / 60;
        long h = m / 60;
        seconds = seconds % 60;
        return String.format("%02d:%02d", m % 60, seconds);
    }

    private void seekPlayProgress() {
        // Ticks on the io scheduler but runs the body on the main thread, where views may be
        // touched; AutoDispose also ends the stream when the base class's scope provider ends.
        disposable = Observable.interval(100, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long value) throws Exception {
                int totalProgress = antsVideoView.getDuration();
                // The duration stays at 0 or below until the video is prepared, so nothing updates
                // and llTime is not made visible until then. Milliseconds become whole seconds by
                // integer division.
                if (totalProgress > 0) {
                    totalProgress = totalProgress / 1000;
                    videoSeekBar.setMax(totalProgress);
                    videoSeekBar.setProgress(antsVideoView.getCurrentPosition() / 1000);
                    llTime.setVisibility(View.VISIBLE);
                    totalTime.setText(length2time(totalProgress));
                    currentTime.setText(length2time(antsVideoView.getCurrentPosition() / 1000));
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (antsVideoView != null && antsVideoView.isPlaying()) {
            ivPlay.setImageResource(R.drawable.video_play);
            antsVideoView.pause();
        }
        // The timer is not restarted when the fragment resumes; tapping play starts a new one.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (antsVideoView != null) {
            // stopPlayback and release run on a new thread rather than the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    antsVideoView.stopPlayback();
                    antsVideoView.release(true);
                }
            }).start();
        }
    }

    private final class VideoCompletionListener implements IMediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Closing the dialog when the video ends is the only completion handling.
            dismissAllowingStateLoss();
        }
    }

    private final class VideoErrorListener implements IMediaPlayer.OnErrorListener {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // Every error is reported as handled by returning true, with no other action.
            return true;
        }
    }

    private final class VideoPreparedListener implements IMediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            // Starts playback once prepared, so the video plays without a tap.
            antsVideoView.start();
        }
    }
}
