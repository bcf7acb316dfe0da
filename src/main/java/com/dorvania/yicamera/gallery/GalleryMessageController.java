package com.dorvania.yicamera.gallery;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the album's file work (scanning the media folder, reading a clip's metadata) one task after
 * another on its own thread, away from the UI thread.
 */
public class GalleryMessageController {

    private static GalleryMessageController instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private GalleryMessageController() {
    }

    public static synchronized GalleryMessageController getInstance(Context context) {
        if (instance == null) {
            instance = new GalleryMessageController();
        }
        return instance;
    }

    /**
     * Queues task behind the ones already posted; tag names the poster in the log, and token is
     * not used.
     */
    public void postForeground(String tag, Object token, Runnable task) {
        executor.execute(task);
    }
}
