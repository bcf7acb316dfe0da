package com.dorvania.yicamera.util;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

/**
 * Facts about a video file read from its metadata: its picture size and its length.
 */
public class MediaUtils {

    /**
     * The width and height of the video's picture, turned as it plays (a clip recorded at 90 or
     * 270 degrees has them swapped); {0, 0} when the file cannot be read.
     */
    public static int[] getVideoSize(String path) {
        int[] size = new int[]{0, 0};
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            int width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            if (rotation == 90 || rotation == 270) {
                size[0] = height;
                size[1] = width;
            } else {
                size[0] = width;
                size[1] = height;
            }
        } catch (RuntimeException e) {
            // unreadable file: size stays {0, 0}
        } finally {
            release(retriever);
        }
        return size;
    }

    /** The video's length in milliseconds; 0 when the file cannot be read. */
    public static long getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return TextUtils.isEmpty(duration) ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            release(retriever);
        }
    }

    /** Fixes the screen's orientation while a video shows (an ActivityInfo.SCREEN_ORIENTATION_ value). */
    public static void setScreenOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }

    /**
     * Gets a screen ready to play the video file at path: while it shows, the volume keys set the
     * media volume (the video's sound), not the ringer's.
     */
    public static void prepareVideo(Activity activity, String path) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    private static int parseInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            // nothing more to free
        }
    }
}
