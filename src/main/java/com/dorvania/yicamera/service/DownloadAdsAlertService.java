/*
 * Fetches one alert image from a JSON list passed in the start intent and records it in
 * ConfigStore. The intent carries a download flag and the JSON string, which is parsed into
 * AdAlertListConfig; the item at position 4 supplies the image URL. The image goes to a cache file
 * named after the page type and URL file name, and an existing file is reused with no request.
 * When the file is ready, the callback saves the config and the local path. Only the first start
 * with a non-null intent does this work, and the service stops itself 30 seconds later whatever
 * state the download is in.
 */
package com.dorvania.yicamera.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.dorvania.yicamera.region.AdAlertListConfig;
import com.dorvania.yicamera.region.ConfigStore;
import com.dorvania.yicamera.util.FileUtils2;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cz.msebera.android.httpclient.Header;

public class DownloadAdsAlertService extends Service {
    private static final String TAG = "DownloadAdsAlertService";
    private boolean started = false;
    private Handler handler = new Handler();

    /**
     * The file name is the text after the last '/', so a URL ending in "/banner.png" maps to
     * "<cache>/ads_alert_banner.png"; any exception, such as a null URL, is logged and null is
     * returned.
     */
    private File getAdPictureFile(final String strUrl, final String strPageType) {
        File file = null;
        try {

            String strName = strUrl.substring(strUrl.lastIndexOf('/') + 1, strUrl.length());
            String strLocalPath = buildLocalPath(strPageType, strName);
            file = new File(strLocalPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * A null file skips everything, and a failed request only logs, so the callback is not invoked
     * in either case.
     */
    private void downloadAdPicture(final String strUrl, final String strPageType, final FileUtils2.SaveCallback callback) {
        File file = getAdPictureFile(strUrl, strPageType);
        if (file != null) {
            final String localPath = file.getAbsolutePath();
            if (file.exists()) {
                AntsLog.d(TAG, "downloadPic is already in local, url:" + strUrl + ", local path:" + localPath);
                callback.onSaveCompleted(localPath);
                return;
            } else {
                AntsLog.d(TAG, "downloadPic start download picture, url:" + strUrl);
                AsyncHttpClient client = new AsyncHttpClient();
                String[] allowedTypes = new String[]{"image/jpeg", "image/png", "image/gif"};
                // Encoding is turned off so the URL is requested exactly as given.
                client.setURLEncodingEnabled(false);
                // Only JPEG, PNG and GIF responses are accepted; other content types go to
                // onFailure.
                client.get(strUrl, new BinaryHttpResponseHandler(allowedTypes) {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                        AntsLog.d(TAG, "onFailure download picture error = " + error);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                        FileOutputStream os = null;
                        try {
                            os = new FileOutputStream(localPath);
                            os.write(binaryData);
                            // The callback runs after the write but before close, so an exception
                            // it throws is also caught and deletes the saved file.
                            callback.onSaveCompleted(localPath);
                            AntsLog.d(TAG, "Finish download picture path:" + localPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new File(localPath).delete();
                        } finally {
                            if (os != null) {
                                try {
                                    os.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                });
            }
        }
    }

    private String buildLocalPath(String strPageType, String strName) {
        String cachePath;
        // External cache is used when storage is mounted or built in and getExternalCacheDir
        // returns a directory; otherwise internal cache is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            if (getExternalCacheDir() == null) {
                cachePath = getCacheDir().getAbsolutePath();
            } else {
                cachePath = getExternalCacheDir().getAbsolutePath();
            }
        } else {
            cachePath = getCacheDir().getAbsolutePath();
        }

        String strLocalPath = cachePath + "/" + strPageType + "_" + strName;
        return strLocalPath;
    }


    public DownloadAdsAlertService() {
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent == null) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        // Later start commands only reach super, so a second intent's JSON is ignored while this
        // instance lives.
        if (!started) {
            started = true;
            // A null intent, for example on a system restart, is handled above.
            final boolean needDownload = intent.getBooleanExtra("ADS_ALERT_NEED_DOWNLOAD", false);
            final String jsonString = intent.getStringExtra("ADS_ALERT_JSON_STRING");
            final AdAlertListConfig config = new AdAlertListConfig(jsonString);
            AdAlertListConfig.AdAlertItem item = config.getItemByPosition(4);
            // Nothing is downloaded unless the flag is set and the item has a non-empty image URL;
            // the config is only saved from the callback.
            if (needDownload && item != null && !TextUtils.isEmpty(item.getImgUrl())) {
                downloadAdPicture(item.getImgUrl(), "ads_alert", new FileUtils2.SaveCallback() {
                    @Override
                    public void onSaveCompleted(final String strSavedPath) {
                        AntsLog.d(TAG, "AdsAlert onSaveCompleted strSavedPath=" + strSavedPath);
                        ConfigStore.saveAdsAlert(config);
                        ConfigStore.saveAdsAlertPic(strSavedPath);


                    }
                });
                AntsLog.d(TAG, "need download:");
            }

            // The stop is scheduled on every first start, with or without a download.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DownloadAdsAlertService.this.stopSelf();
                }
            }, 30000);
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
