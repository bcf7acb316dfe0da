/*
 * Refreshes the app's cached splash and ad pictures in the background. On creation it compares the
 * cloud-storage, ad-animation and splash-ad configs with what is stored, and downloads each needed
 * picture into the cache directory through downloadPicture. The new config and picture path are
 * saved from that download's callback, so a download that never finishes leaves the stored values
 * as they were. Start intents can also request a Mi splash ad over the HTTP client, or download
 * each listed ad into the ads database. A delayed task stops the service 30 seconds after
 * creation.
 */
package com.dorvania.yicamera.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.dorvania.yicamera.bean.gson.AdsInfo;
import com.dorvania.yicamera.config.AdsJson;
import com.dorvania.yicamera.config.YiConfig;
import com.dorvania.yicamera.bean.gson.MiSplashAdInfos;
import com.dorvania.yicamera.bean.gson.SplashConfig;
import com.dorvania.yicamera.db.AdsDbManager;
import com.dorvania.yicamera.db.AdsManager;
import com.dorvania.yicamera.http.OkHttpApiClient;
import com.dorvania.yicamera.http.callback.SplashCallback;
import com.dorvania.yicamera.region.AdAnimationConfig;
import com.dorvania.yicamera.region.AdImageConfig;
import com.dorvania.yicamera.region.AppConfig;
import com.dorvania.yicamera.region.ConfigStore;
import com.dorvania.yicamera.util.FileUtils2;
import com.dorvania.yicamera.util.SplashCacheUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import cz.msebera.android.httpclient.Header;

public class SplashDownloadService extends Service {

    private static final String TAG = "SplashDownloadService";
    /**
     * Bound to the looper of the thread that constructs the service; it carries only the delayed
     * stop posted at the end of onCreate.
     */
    private Handler handler = new Handler();

    /**
     * Holds the most recent successful Mi splash response.
     */
    private MiSplashAdInfos miSplashAdInfos;
    private SplashConfig splashConfig;

    /**
     * Counts finished cloud-storage downloads, including pictures already on disk, which complete
     * synchronously inside downloadPicture; it starts at zero for each service instance and is
     * compared with the number of non-empty URLs.
     */
    private int cloudDownCount = 0;

    public SplashDownloadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AntsLog.d(TAG, "start onCreate.");

        // appConfig supplies the URLs to fetch; the stored cloud-storage and animation configs and
        // their saved picture paths are passed to the matching shouldDownload checks.
        AppConfig appConfig = ConfigStore.loadConfig();

        AdImageConfig cloudStorageJson = ConfigStore.loadCloudStorage();
        AdAnimationConfig adAnimationJson = ConfigStore.loadAdAnimation();

        String cloudStoragePic = ConfigStore.getCloudStoragePic(0);
        String aniPic = ConfigStore.getAdAnimationPic();

        if (AdImageConfig.shouldDownload(appConfig.cloudStorageConfig, cloudStorageJson, cloudStoragePic)
                && appConfig.cloudStorageConfig.urls != null) {
            // 下载服务器地址的图片
            int size = appConfig.cloudStorageConfig.urls.size();
            // Non-empty URLs are counted first so the completion callback knows which completion
            // is the last; with urls ["a", "", "b"], expectedCount is 2 and the config is saved on
            // the second completion.
            int validCount = 0;
            for (String u : appConfig.cloudStorageConfig.urls) {
                if (!TextUtils.isEmpty(u)) {
                    validCount++;
                }
            }
            final int expectedCount = validCount;
            for (int i = 0; i < size; i++) {
                String url = appConfig.cloudStorageConfig.urls.get(i);
                if (!TextUtils.isEmpty(url)) {
                    // finalI keeps the position in urls and picks the matching entry of indexes,
                    // so indexes needs at least as many entries as urls.
                    final int finalI = i;
                    downloadPicture(url, "cloud", new FileUtils2.SaveCallback() {
                        @Override
                        public void onSaveCompleted(String localPath) {
                            cloudDownCount++;
                            AntsLog.d(TAG, "cloudStorage cloudDownCount : " + cloudDownCount);
                            // The config is saved only after every non-empty URL has completed.
                            if (cloudDownCount == expectedCount) {
                                ConfigStore.saveCloudStorage(appConfig.cloudStorageConfig);
                            }
                            // Runs on every completion, so each picture's path is stored even
                            // before the whole set has finished.
                            ConfigStore.setCloudStoragePic(appConfig.cloudStorageConfig.indexes.get(finalI), localPath);
                        }
                    });
                }
            }
        }

        if (AdAnimationConfig.shouldDownload(appConfig.adAnimationConfig, adAnimationJson, aniPic)) {
            // 下载服务器地址的图片
            AntsLog.d("picPath", "mConfigJson.adAnimationJson.url : " + appConfig.adAnimationConfig.url);
            // An empty animation URL skips the download and leaves the stored animation config
            // untouched.
            if (!TextUtils.isEmpty(appConfig.adAnimationConfig.url)) {
                downloadPicture(appConfig.adAnimationConfig.url, "adanimation", new FileUtils2.SaveCallback() {
                    @Override
                    public void onSaveCompleted(String localPath) {
                        ConfigStore.saveAdAnimation(appConfig.adAnimationConfig);
                        ConfigStore.saveAdAnimationPic(localPath);
                    }
                });
            }
        }

        // The splash ad of the kept config ("adsUrl"): a new picture is downloaded, then the ad, its
        // path and the first-showing flag are saved together; a changed ad with the same picture
        // is saved at once.
        final AdsJson adsOnline = YiConfig.getConfig().adsJson;
        AdsJson adsLocal = YiConfig.getAds();
        if (AdsJson.needDownload(adsOnline, adsLocal)) {
            // Uses the "ads" prefix like the per-ad downloads in onStartCommand, so a URL with the
            // same last path segment maps to the same cache file.
            downloadPicture(adsOnline.url1080x1920, "ads", new FileUtils2.SaveCallback() {
                @Override
                public void onSaveCompleted(String localPath) {
                    YiConfig.setAds(adsOnline);
                    YiConfig.setAdsPicPath(localPath);
                    YiConfig.setAdsIsFirst(true);
                }
            });
        } else if (AdsJson.needUpdate(adsOnline, adsLocal)) {
            YiConfig.setAds(adsOnline);
            YiConfig.setAdsIsFirst(true);
        }

        //给下载图片的时间 最多30秒
        Runnable endTask = new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        };
        // 1000 * 30 ms is 30 seconds; stopSelf() takes no start id, so the service stops at that
        // point even when start commands arrived after onCreate.
        handler.postDelayed(endTask, 1000 * 30);
    }

    @Override
    public IBinder onBind(Intent intent) {
        AntsLog.d(TAG, "start IBinder.");
        // Returning null means clients cannot bind; the service is driven only by start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system recreates the service after its process was
        // killed, because the default return value is sticky; both branches are skipped then.
        if (intent != null) {
            if (intent.getBooleanExtra("IS_SERVICE_START_FOR_MI", false)) {
                // The ratio is 0 when the extra is missing; it ends up in the JSON that the Mi
                // download callback stores.
                int miRatio = intent.getIntExtra("SERVICE_MI_SPLASH_RATIO", 0);
                SplashConfig splashConfig = new SplashConfig();
                splashConfig.adType = "mi";
                splashConfig.ratio = miRatio;
                requestMiSplashAd(splashConfig, getBaseContext());
            }
            if (intent.getBooleanExtra("IS_SERVICE_START_FOR_ADS", false)) {
                List<AdsInfo> adsInfoList = AdsManager.getInstance().getAdsList();
                // deleteNotIn is called before the null check, so it also receives a null or empty
                // list.
                AdsDbManager.getInstance().deleteNotIn(adsInfoList);
                if (adsInfoList != null && !adsInfoList.isEmpty()){
                    for (final AdsInfo ads : adsInfoList) {
                        // Only ads whose needDownload is true are fetched; each one's local path
                        // and download time in milliseconds are written into that same AdsInfo
                        // before it is inserted.
                        if(ads.needDownload()){
                            downloadPicture(ads.imgUrl, "ads", new FileUtils2.SaveCallback() {
                                @Override
                                public void onSaveCompleted(String localPath) {
                                    ads.localPath = localPath;
                                    ads.updateDate = System.currentTimeMillis();
                                    AdsDbManager.getInstance().insert(ads);
                                }
                            });
                        }
                    }
                }
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AntsLog.d(TAG, "start onDestroy.");
    }

    /**
     * Only a response with target type 1 and a non-empty image URL leads to a download; failures
     * and exceptions from the request do nothing, leaving the stored SPLASH_AD_INFO as it was.
     */
    private void requestMiSplashAd(final SplashConfig splashConfig, final Context context) {
        // Kept in a field as the latest request's config. The download callback attaches the ad
        // infos to its own request's config and serialises that.
        this.splashConfig = splashConfig;
        SplashCallback splashCallback = new SplashCallback<MiSplashAdInfos>() {
            @Override
            public void onSuccess(final MiSplashAdInfos miSplashAdInfos) {
                SplashDownloadService.this.miSplashAdInfos = miSplashAdInfos;
                if (miSplashAdInfos.getTargetType() == 1) {
                    String SplashPic = miSplashAdInfos.getSplashImageURL();
                    if (!TextUtils.isEmpty(SplashPic)) {
                        // The name is "MI_SPLASH_" plus the text after the last separator, so
                        // "img/a.jpg" becomes "MI_SPLASH_a.jpg".
                        String fileName = "MI_SPLASH_" + SplashPic.substring(SplashPic.lastIndexOf(File.separator) + 1);
                        SplashCacheUtil.trim();
                        FileUtils2.downloadImage(getBaseContext(), SplashPic, fileName, new FileUtils2.SaveCallback() {
                            @Override
                            public void onSaveCompleted(String localPath) {
                                // The local path is filled in before serialising, so the stored
                                // JSON carries both the ad info and the cached picture location.
                                miSplashAdInfos.localCacheAddress = localPath;
                                splashConfig.miSplashAdInfos = miSplashAdInfos;
                                String json = new Gson().toJson(splashConfig);
                                PreferenceHelper.getInstance().putString("SPLASH_AD_INFO", json);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(int errorno, String msg) {

            }

            @Override
            public void onException(Exception e) {

            }
        };

        OkHttpApiClient.getDefaultInstance().getMiSplashAdInfos(context, splashCallback);
    }


    private void downloadPicture(final String url, String prefixName, final FileUtils2.SaveCallback callback) {
        // createCacheFile returns null when no name can be derived, for example when a null url
        // throws inside it; then nothing is downloaded and the callback never runs.
        final File file = createCacheFile(url,prefixName);
        if(file != null){
            final String localPath = file.getAbsolutePath();
            // A file that already exists counts as done, matched by name alone, and the callback
            // runs synchronously on the calling thread.
            if(file.exists()){
                AntsLog.d(TAG, "downloadPic is already in local, url:" + url + ", local path:" + localPath );
                callback.onSaveCompleted(localPath);
                return;
            }
            AntsLog.d(TAG, "downloadPic start download picture, url:" + url);
            AsyncHttpClient client = new AsyncHttpClient();
            // Responses with any other content type are rejected by BinaryHttpResponseHandler and
            // go to onFailure, which does nothing, so neither a file nor a callback results.
            String[] allowedTypes = new String[] { "image/png", "image/jpeg", "image/gif" };
            // The URL is sent as given, without further encoding.
            client.setURLEncodingEnabled(false);
            client.get(url, new BinaryHttpResponseHandler(allowedTypes) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

                    FileOutputStream fos = null;
                    boolean written = false;
                    try {
                        fos = new FileOutputStream(localPath);
                        fos.write(binaryData);
                        written = true;
                        // The callback runs after the write but before the stream is closed. A
                        // write failure skips the callback and removes the partial file.
                        callback.onSaveCompleted(localPath);
                        AntsLog.d(TAG, "Finish download picture path:" + localPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception thrown by the callback after a full write leaves written
                        // true, so the file stays and a later run treats it as already downloaded.
                        if (!written) {
                            file.delete();
                        }
                    } finally {
                        try {
                            if(fos != null)
                                fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {

                }
            });
        }
    }

    private File createCacheFile(String url, String prefixName) {
        File file = null;
        try {
            // The name is everything after the last '/': "pics/a.png" with prefix "cloud" becomes
            // "cloud_a.png", and a URL ending in '/' gives a path ending in "cloud_".
            String fileName = url.substring(url.lastIndexOf('/')+1,url.length());
            String cachePath = buildCachePath(prefixName, fileName);
            file = new File(cachePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    private String buildCachePath(String prefixName, String uniqueName) {
        String cachePath;
        // The external cache directory is used when external storage is mounted or not removable
        // and getExternalCacheDir returns a directory; otherwise the internal cache directory is
        // used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            if(getExternalCacheDir() != null)
                cachePath = getExternalCacheDir().getAbsolutePath();
            else
                cachePath = getCacheDir().getAbsolutePath();
        } else {
            cachePath = getCacheDir().getAbsolutePath();
        }
        return cachePath + "/" + prefixName + "_" + uniqueName;
    }
}
