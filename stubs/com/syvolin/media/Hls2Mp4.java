// Stand-in for the app's HLS-to-MP4 converter (com.syvolin.media.Hls2Mp4), which downloads an HLS
// video and remuxes it into an MP4 file with the native media library that can't be had here. No
// remuxing runs: a video that the address already gives as MP4 is written to the output as it is,
// and an HLS playlist's segments, fetched from the addresses it lists, are written one after
// another into the output (onStart, onSizeUpdated with the file's size, onProgress 100,
// onDownloadComplete, onComplete, onFinish); any other start ends in an error (onError and onStop,
// each with ERROR_UNAVAILABLE). The callbacks are told on the main thread as the library does.
package com.syvolin.media;

import android.os.Handler;
import android.os.Looper;

public class Hls2Mp4 {

    public static final int ERROR_UNAVAILABLE = -1;

    /**
     * The converter's callbacks. The screens override the names they use; the others do nothing.
     */
    public interface DownloadListener2 {
        default void onStart() {
        }

        default void onInfo(int duration) {
        }

        default void onStatusChanged(int status) {
        }

        default void onTick(int tick) {
        }

        default void onProgress(int progress) {
        }

        default void onFileSize(int size) {
        }

        default void onSizeUpdated(int size) {
        }

        default void onDownloadComplete() {
        }

        default void onComplete() {
        }

        default void onFinish() {
        }

        default void onCancelled() {
        }

        default void onCancel() {
        }

        default void onError(int errorCode) {
        }

        default void onStop(int resultCode) {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownloadListener2 listener;
    private volatile boolean running;

    public void setInfoListener(DownloadListener2 listener) {
        this.listener = listener;
    }

    public void removeInfoListener() {
        listener = null;
    }

    public boolean isRunning() {
        return running;
    }

    public void start(String url, String outputPath) {
        start(url, outputPath, null);
    }

    /**
     * Starts converting the video at url into outputPath; tag names the caller.
     */
    public void start(String url, String outputPath, String tag) {
        running = true;
        new Thread(() -> {
            boolean copied = copyMp4(url, outputPath) || copyHls(url, outputPath);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!running) {
                        return;
                    }
                    running = false;
                    DownloadListener2 current = listener;
                    if (current != null) {
                        current.onStart();
                        if (copied) {
                            current.onSizeUpdated((int) new java.io.File(outputPath).length());
                            current.onProgress(100);
                            current.onDownloadComplete();
                            current.onComplete();
                            current.onFinish();
                        } else {
                            current.onError(ERROR_UNAVAILABLE);
                            current.onStop(ERROR_UNAVAILABLE);
                        }
                    }
                }
            });
        }).start();
    }

    /** Writes the video at url to outputPath when it is already an MP4 file (its first box is "ftyp"). */
    private static boolean copyMp4(String url, String outputPath) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            byte[] video = in.readAllBytes();
            if (video.length < 8 || !"ftyp".equals(new String(video, 4, 4, java.nio.charset.StandardCharsets.US_ASCII))) {
                return false;
            }
            java.nio.file.Files.write(java.nio.file.Paths.get(outputPath), video);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Writes the segments of the HLS playlist at url one after another to outputPath. */
    private static boolean copyHls(String url, String outputPath) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            String playlist = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            if (!playlist.startsWith("#EXTM3U")) {
                return false;
            }
            try (java.io.OutputStream out = java.nio.file.Files.newOutputStream(java.nio.file.Paths.get(outputPath))) {
                for (String line : playlist.split("\n")) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    try (java.io.InputStream segment = new java.net.URL(new java.net.URL(url), line).openStream()) {
                        segment.transferTo(out);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void cancel() {
        if (!running) {
            return;
        }
        running = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener2 current = listener;
                if (current != null) {
                    current.onCancelled();
                    current.onCancel();
                }
            }
        });
    }
}
