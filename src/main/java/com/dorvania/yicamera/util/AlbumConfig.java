package com.dorvania.yicamera.util;

import java.io.File;

/**
 * The app's album as the album screens see it: how many items the shown list holds and whether a
 * file has already been saved into it.
 */
public class AlbumConfig {
    private static final AlbumConfig INSTANCE = new AlbumConfig();

    /** The number of items of the album list on screen, set by the screen that shows it. */
    public int totalCount;

    /** A file was saved into the album: the count of the list shown before no longer holds. */
    public void notifyAlbumChanged() {
        totalCount = 0;
    }

    public static AlbumConfig getInstance() {
        return INSTANCE;
    }

    /** Whether a file already stands at this path of the album, so that it is not saved twice. */
    public boolean isSaved(String filePath) {
        return filePath != null && new File(filePath).exists();
    }
}
