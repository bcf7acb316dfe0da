/*
 * Plays the video in a VideoView and keeps the chosen part in startTime and endTime (ms).
 * progressTask loops playback inside that part, running on the main handler. onPrepared sets up
 * the clip bar once the duration is known. The bar's callbacks then move the range and seek the
 * player. saveClip copies the range in microseconds, runs clip() on an io thread to copy those
 * samples into a new MP4 with MediaExtractor and MediaMuxer, and on success scans the file and
 * tells the gallery about it.
 */
package com.dorvania.yicamera.activity.album;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.VideoInfo;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.FileUtils2;
import com.dorvania.yicamera.view.VideoClipView;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.log.AntsLog;
import com.uber.autodispose.AutoDispose;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Clips a saved video: plays the file of the "videoInfo" extra, lets the user choose a part of it
 * on the clip bar and saves that part as a new video in the album. The callers open it only for
 * videos of at least MIN_CLIP_DURATION ms.
 */
public class VideoClipActivity extends SimpleBarRootActivity {
    private static final String TAG = "VideoClipActivity";
    /** The shortest part that can be chosen, as the callers' "too short" check. */
    private static final int MIN_CLIP_DURATION = 3000;
    /**
     * Time in ms between cursor updates, giving ten per second.
     */
    private static final int PROGRESS_INTERVAL = 100;

    private VideoInfo info;
    private VideoView videoView;
    private VideoClipView clipBar;
    private TextView tvDuration;
    /**
     * Both stay 0 until the first onPrepared. A later prepare with endTime above 0 is therefore
     * taken as a return to the screen, not a fresh start.
     */
    private int startTime;
    private int endTime;
    /**
     * Bound to the main looper, so progressTask and its view calls run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Moves the bar's cursor with the playback and loops the chosen part. */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            int position = videoView.getCurrentPosition();
            // Once playback passes the end handle it jumps back to the start. For example, with
            // the part 2000–5000, a position of 5100 seeks to 2000 and the cursor is drawn at
            // 2000.
            if (position >= endTime) {
                position = startTime;
                videoView.seekTo(startTime);
            }
            clipBar.setCurrentPosition(position);
            // The task reschedules itself. play() removes it before posting, so only one loop is
            // queued. onTouchDown, onPause and onDestroy stop it.
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_clip);
        setTitle(getString(R.string.video_clip_title));
        info = getIntent().getParcelableExtra("videoInfo");
        // With no file to play, the screen closes at once, leaving videoView null. This is why
        // onPause and onDestroy check it.
        if (info == null || TextUtils.isEmpty(info.filePath)) {
            finish();
            return;
        }
        videoView = (VideoView) findView(R.id.clipVideoView);
        clipBar = (VideoClipView) findView(R.id.clipBar);
        tvDuration = (TextView) findView(R.id.clipDuration);
        findView(R.id.clipSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveClip();
            }
        });
        clipBar.setSupportDragProgress(true);
        clipBar.setOnVideoSectionChangedListener(new VideoClipView.VideoSectionChangeListener() {
            @Override
            public void onSectionChanged(VideoClipView view, int start, int end, int which) {
                startTime = start;
                endTime = end;
                // Seeking to the edge that moved shows that frame while the user drags; which
                // tells the start handle from the end handle.
                videoView.seekTo(which == VideoClipView.HANDLE_START ? start : end);
                showDuration();
            }

            @Override
            public void onProgressChanged(VideoClipView view, int position) {
                videoView.seekTo(position);
            }

            @Override
            public void onTouchDown(VideoClipView view) {
                // Pausing and stopping the loop while the finger is down keeps progressTask from
                // pulling the seek back to startTime mid-drag.
                videoView.pause();
                handler.removeCallbacks(progressTask);
            }

            @Override
            public void onTouchUp(VideoClipView view) {
                // Playback resumes from wherever the user left the bar's cursor.
                videoView.seekTo(view.getCurrentPosition());
                play();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                final int duration = mp.getDuration();
                // The bar turns times into positions from its width, so it is set up after layout.
                clipBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (endTime > 0) {
                            // Prepared again after a return to the screen: keep the chosen part.
                            videoView.seekTo(startTime);
                            play();
                            return;
                        }
                        startTime = 0;
                        endTime = duration;
                        // The shortest allowed part is MIN_CLIP_DURATION capped by the video's
                        // length. A 2000 ms video gets 2000, and a 60000 ms video gets 3000.
                        clipBar.setMaxDuration(duration, Math.min(MIN_CLIP_DURATION, duration));
                        clipBar.setStartTime(startTime);
                        clipBar.setEndTime(endTime);
                        showDuration();
                        play();
                    }
                });
            }
        });
        // Setting the path starts preparing. onPrepared follows later and sets up the bar.
        videoView.setVideoPath(info.filePath);
    }

    private void play() {
        videoView.start();
        // Removing before posting keeps a single progress loop, even when play() is called while
        // the loop is running.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    private void showDuration() {
        // Integer division truncates, so a 4999 ms part shows 4 seconds.
        tvDuration.setText(getString(R.string.video_clip_duration, (endTime - startTime) / 1000));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // Pausing stops playback while the screen is in the background. The loop is removed as
            // well, so it does not run while hidden.
            videoView.pause();
        }
        handler.removeCallbacks(progressTask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(progressTask);
        if (videoView != null) {
            // Releases the player that the VideoView holds.
            videoView.stopPlayback();
        }
    }

    /** Writes the chosen part to a new album file away from the UI thread. */
    private void saveClip() {
        // The values are read on the UI thread, and the background call sees only these final
        // copies.
        final String source = info.filePath;
        final String target = FileUtils2.newUserMediaFilePath(".mp4");
        // Milliseconds become microseconds for MediaExtractor. The 1000L makes this long
        // arithmetic, because an int product would overflow past about 2147 seconds.
        final long startUs = startTime * 1000L;
        final long endUs = endTime * 1000L;
        showLoading();
        // The subscription is tied to getScopeProvider(), so the result is dropped when that scope
        // ends instead of updating the screen. On success, the new file is scanned and added to
        // the gallery, then the screen closes.
        Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return clip(source, target, startUs, endUs);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.<Boolean>autoDisposable(getScopeProvider()))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) {
                        dismissLoading();
                        if (success) {
                            AlbumUtil.getInstance().scanMediaFile(getApplicationContext(), target);
                            AlbumUtil.getInstance().sendGalleryAddOperation(getApplicationContext(), target);
                            getHelper().showMessage(R.string.save_success);
                            finish();
                        } else {
                            getHelper().showMessage(R.string.save_failed);
                        }
                    }
                });
    }

    /**
     * Copies the samples of every track from the key frame at or before startUs up to endUs into a
     * new MP4, without re-encoding. Returns false, leaving no file, when nothing could be written.
     */
    private static boolean clip(String source, String target, long startUs, long endUs) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean written = false;
        try {
            extractor.setDataSource(source);
            // Creating the muxer creates the target file, which is why a failed clip must delete
            // it afterwards.
            muxer = new MediaMuxer(target, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            // Maps each extractor track index to its muxer track index for writeSampleData.
            int[] trackMap = new int[trackCount];
            // The buffer starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE of any track,
            // so one sample of that declared size fits.
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                // Every track is selected, so readSampleData returns audio and video samples
                // interleaved by time.
                extractor.selectTrack(i);
                trackMap[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            // The orientation hint must be set before start(); it carries the source's rotation
            // into the new file.
            muxer.setOrientationHint(getRotation(source));
            muxer.start();
            // Seeking to the previous sync sample makes the output begin on a key frame, which can
            // be earlier than startUs.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // This is -1 when there is no sample at all, and then the loop never runs and nothing
            // is written. Otherwise it is the time that becomes 0 in the output.
            long baseUs = extractor.getSampleTime();
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            while (baseUs >= 0) {
                int size = extractor.readSampleData(buffer, 0);
                long sampleUs = extractor.getSampleTime();
                // The loop ends at the end of the data or at the first sample later than endUs.
                if (size < 0 || sampleUs > endUs) {
                    break;
                }
                // Samples before baseUs are dropped so output times never go negative. For
                // example, with baseUs 4000000 a sample at 3990000 is skipped, and one at 4000000
                // is written at time 0.
                if (sampleUs >= baseUs) {
                    bufferInfo.offset = 0;
                    bufferInfo.size = size;
                    bufferInfo.presentationTimeUs = sampleUs - baseUs;
                    // The key-frame flag is carried over so players can seek in the new file.
                    bufferInfo.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(trackMap[extractor.getSampleTrackIndex()], buffer, bufferInfo);
                    written = true;
                }
                extractor.advance();
            }
            // stop() finishes the MP4. If it throws, the exception path marks the clip as failed.
            muxer.stop();
        } catch (Exception e) {
            AntsLog.e(TAG, "clip failed: " + e);
            // Partly written output counts as failure, so the file is deleted below.
            written = false;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    // Release errors are only logged, so they do not change the returned result.
                    muxer.release();
                } catch (Exception e) {
                    AntsLog.e(TAG, "release failed: " + e);
                }
            }
        }
        if (!written) {
            // An output that is empty or unfinished is removed.
            new File(target).delete();
        }
        return written;
    }

    private static int getRotation(String path) {
        // Returns the rotation in degrees as stored in the file's metadata. Missing, unparsable or
        // unreadable metadata gives 0.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            return TextUtils.isEmpty(rotation) ? 0 : Integer.parseInt(rotation);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
