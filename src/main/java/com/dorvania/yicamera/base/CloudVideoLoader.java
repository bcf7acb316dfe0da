/*
 * Downloads a cloud video playlist into the app's cloud storage directory and parses it off the
 * main thread. loadPlaylist prepares and empties the directory, hands the download to
 * FileDownloadTask, and on success runs parseCloudPlaylist, which parses on an AsyncTask
 * background thread and reports back through ParseCallback. isPartial picks between two fixed
 * playlist file names for both the download target and the parse input. One CloudVideoParser held
 * in a field is reused across parses and dropped after a failure.
 */
package com.dorvania.yicamera.base;

import android.os.AsyncTask;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.yicamera.task.FileDownloadTask;
import com.dorvania.yicamera.util.FileUtils2;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.io.IOException;

public class CloudVideoLoader {

    private String tag = CloudVideoLoader.class.getSimpleName();
    private static CloudVideoLoader instance;
    private CloudVideoParser cloudVideoParser;

    public static synchronized CloudVideoLoader getInstance() {
        if (instance == null) {
            instance = new CloudVideoLoader();
        }
        return instance;
    }

    /**
     * The callback is invoked from onPostExecute on the main thread; a null result means parsing
     * failed and is reported as error code 0.
     */
    private void parseCloudPlaylist(final String filepath, final boolean isPartial, final int isInternational, final ParseCallback<CloudVideoParser> parseCallback) {
        AsyncTask<Void, Void, CloudVideoParser> task = new AsyncTask<Void, Void, CloudVideoParser>() {

            @Override
            protected CloudVideoParser doInBackground(Void... params) {
                // Lazily creates the shared parser; after a failed parse the field is null, so the
                // next call starts with a new parser.
                if (cloudVideoParser == null) {
                    cloudVideoParser = new CloudVideoParser();
                }
                try {
                    AntsLog.d("timing", "time1:" + System.currentTimeMillis());
                    cloudVideoParser.parseFile(filepath, isPartial, isInternational);
                    AntsLog.d("timing", "time4:" + System.currentTimeMillis());
                } catch (IOException | CloudVideoParser.ParserException e) {
                    e.printStackTrace();
                    // Clearing the field makes the return value null, which onPostExecute turns
                    // into onError(0).
                    cloudVideoParser = null;
                }
                return cloudVideoParser;
            }

            @Override
            protected void onPostExecute(CloudVideoParser cloudVideoParser) {
                if (cloudVideoParser != null) {
                    parseCallback.onSuccess(cloudVideoParser);
                } else {
                    parseCallback.onError(0);
                }
            }
        };
        task.execute();
    }

    public void prepareCloudPlaylist(final String tag, final ParseCallback<CloudVideoParser> parseCallback) {
    }

    public void loadPlaylist(String mm3u8File, final boolean isPartial, final int isInternational, final ParseCallback<CloudVideoParser> parseCallback) {
        File rootfile = new File(FileUtils2.getOrCreateDir(AntsApplication.getAntsApplication(), AppUrls.cloudStoragePath));
        if (!rootfile.exists()) {
            if (!rootfile.mkdirs()) {
                AntsLog.d(tag, "Create directory fail");
                // A failed mkdirs reports an error and returns, so the clear and download
                // below do not run.
                parseCallback.onError(0);
                return;
            }
        }
        // Empties the directory before each load, so files from an earlier load are not left
        // beside the new download.
        FileUtils2.clearDirectory(FileUtils2.getOrCreateDir(AntsApplication.getAntsApplication(), AppUrls.cloudStoragePath));
        final String filePath = FileUtils2.getOrCreateDir(AntsApplication.getAntsApplication(), AppUrls.cloudStoragePath + "playlist.m3u8");
        final String partialPlayListFilePath = FileUtils2.getOrCreateDir(AntsApplication.getAntsApplication(), AppUrls.cloudStoragePath + "partialplaylist.m3u8");
        // Download failures forward the task's own error code; only on success is the matching
        // file parsed, with isPartial passed through unchanged.
        FileDownloadTask downloadTask = new FileDownloadTask(new FileDownloadTask.DownloadCallback() {

            @Override
            public void onSuccess() {
                if (!isPartial) {
                    parseCloudPlaylist(filePath, false, isInternational, parseCallback);
                } else {
                    parseCloudPlaylist(partialPlayListFilePath, true, isInternational, parseCallback);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                parseCallback.onError(errorCode);
            }

        });
        // The download destination must match the path parsed in onSuccess, which is why both
        // branch on the same isPartial flag.
        if (!isPartial) {
            downloadTask.execute(mm3u8File, filePath);
        } else {
            downloadTask.execute(mm3u8File, partialPlayListFilePath);
        }
    }

    public interface ParseCallback<T> {

        void onError(int errorCode);

        void onSuccess(T object);
    }
}
