/*
 * Fetches remote configuration once when the service is created and stores its login and bind
 * flags in preferences. It also downloads the splash and ads pictures when their 1080x1920 URL
 * differs from the JSON cached by an earlier run. The cached JSON and picture path are written to
 * preferences only from the download callback, after the file has been saved. The service stops
 * itself when the config request fails or after 30 seconds, whichever comes first, and onDestroy
 * cancels the config request.
 */
package com.dorvania.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.dorvania.config.AdsJson;
import com.dorvania.config.ConfigJson;
import com.dorvania.config.SplashJson;
import com.dorvania.http.HttpClient;
import com.dorvania.util.FileUtils;
import com.dorvania.util.PreferenceUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

public class SplashDownloadService extends Service {

    private final static String TAG = "SplashDownloadService";
    
    /**
     * Kept so onDestroy can cancel the config request if it is still in flight.
     */
    private RequestHandle mConfigHandle;
    private SplashJson mSplashJson;
    private AdsJson mAdsJson;
    
    /**
     * A timestamp down to the millisecond names each saved picture, so downloads that finish in
     * different milliseconds get distinct files.
     */
    private static SimpleDateFormat mFormatter = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
    private Handler mHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        
        Log.d(TAG, "start onCreate.");
        
        // Holds the splash JSON saved after the last successful download; it is compared below to
        // decide whether a new download is needed.
        mSplashJson = new SplashJson(PreferenceUtil.getInstance().getString("SPLASH_JSON"));
        mAdsJson = new AdsJson(PreferenceUtil.getInstance().getString("ADS_JSON"));
        
        HttpClient httpClient = new HttpClient();
        mConfigHandle = httpClient.getConfig(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                
                // A missing "code" becomes -1, so the response is ignored unless it holds code
                // 20000 and a "data" object.
                int rc = response.optInt("code", -1);
                JSONObject data = response.optJSONObject("data");
                if(rc == 20000 && data != null) {
                    
                    ConfigJson config = new ConfigJson(data);
                    final int disableNonMiNewAccount = config.disableNonMiNewAccount;
                    // These three flags are overwritten on every accepted response, whatever the
                    // splash and ads sections contain.
                    PreferenceUtil.getInstance().putInt("LOGIN_MODE", disableNonMiNewAccount);
                    
                    final int disableNonMiBind = config.disableNonMiBind;
                    PreferenceUtil.getInstance().putInt("ADD_NEW_DEVICE_MODE", disableNonMiBind);
                    
                    final int bindSwitch = config.bindSwitch;
                    PreferenceUtil.getInstance().putInt("BIND_SWITCH", bindSwitch);
                    
                    /* Splash info */
                    if(config.splashJson.isValid) {
                        // Downloads when nothing valid is cached or the picture URL changed. With
                        // the same URL nothing happens, even if other splash fields differ.
                        if (!mSplashJson.isValid || (
                                mSplashJson.isValid &&
                                !mSplashJson.url1080x1920.equals(config.splashJson.url1080x1920)
                            )
                        ) {
                            // Serialised now so the callback stores the config that triggered this
                            // download. A failed download leaves the old JSON and picture path
                            // pair untouched.
                            final String sSplash = config.splashJson.toString();
                            downloadPic(config.splashJson.url1080x1920, "splash", new FileUtils.SaveComplete() {
                                @Override
                                public void onSaveCompleted(String strSavedPath) {
                                    PreferenceUtil.getInstance().putString("SPLASH_JSON", sSplash);
                                    PreferenceUtil.getInstance().putString("SPLASH_PIC", strSavedPath);
                                }
                            });
                        }
                    }
                    
                    /* Ads info */
                    if(config.adsJson.isValid) {
                        // Same rule as the splash section. In addition, the else-if branch covers
                        // an unchanged URL with other differing fields: it updates only the JSON
                        // and keeps the existing ADS_PIC.
                        if (!mAdsJson.isValid || (
                                mAdsJson.isValid &&
                                !mAdsJson.url1080x1920.equals(config.adsJson.url1080x1920)
                            )
                        ) {
                            final String sAds = config.adsJson.toString();
                            downloadPic(config.adsJson.url1080x1920, "ads", new FileUtils.SaveComplete() {
                                @Override
                                public void onSaveCompleted(String strSavedPath) {
                                    PreferenceUtil.getInstance().putString("ADS_JSON", sAds);
                                    PreferenceUtil.getInstance().putString("ADS_PIC", strSavedPath);
                                    // Set to true each time new ads content is stored, both here
                                    // and in the branch below.
                                    PreferenceUtil.getInstance().putBoolean("ADS_FIRST_KEY", true);
                                }
                            });
                        }else if (
                                config.adsJson.isValid && mAdsJson.isValid 
                                && !mAdsJson.isEqual(config.adsJson)
                        ) {
                            PreferenceUtil.getInstance().putString("ADS_JSON", config.adsJson.toString());
                            PreferenceUtil.getInstance().putBoolean("ADS_FIRST_KEY", true);
                        }
                    }
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
                // Only failure stops the service at once; a successful response relies on the
                // timer below.
                SplashDownloadService.this.stopSelf();
            }
        });
        
        // Stops the service after 30000 ms. stopSelf leads to onDestroy, which cancels only the
        // config request and not picture downloads already started.
        mHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                SplashDownloadService.this.stopSelf();
            }
        }, 30000);
        
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "start IBinder.");
        return null;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "start onDestroy.");
        
        mConfigHandle.cancel(true);
    }
    
    
    /**
     * Fetches picUrl with a handler that accepts only image/png and image/jpeg content and writes
     * the bytes to a cache directory. It passes the absolute path to the callback. If writing
     * throws, the stack trace is printed and the callback is never called.
     */
    private void downloadPic(String picUrl, String path, final FileUtils.SaveComplete saveCompleteCallback) {
        Log.d(TAG, "Start download picture url:" + picUrl);
        AsyncHttpClient client = new AsyncHttpClient();
        String[] allowedTypes = new String[] { "image/png", "image/jpeg" };
        client.get(picUrl, new BinaryHttpResponseHandler(allowedTypes) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                super.onSuccess(statusCode, headers, binaryData);
                try {
                    String strFolderPath = null;
                    // getExternalCacheDir returns null when shared storage is unavailable, so the
                    // internal cache directory is used instead.
                    if (SplashDownloadService.this.getExternalCacheDir() != null) {
                        strFolderPath = SplashDownloadService.this.getExternalCacheDir().getAbsolutePath();
                    } else {
                        strFolderPath = SplashDownloadService.this.getCacheDir().getAbsolutePath();
                    }

                    Date date = new Date(System.currentTimeMillis());
                    // The extension is always .jpg, even for a PNG response.
                    String strFileName = mFormatter.format(date) + ".jpg";
                    String strPicPath = strFolderPath + "/" + strFileName;
                    FileOutputStream fos = new FileOutputStream(strPicPath);
                    try {
                        fos.write(binaryData);
                    } finally {
                        // Closing in finally releases the file even if write throws. The exception
                        // is then caught below and the callback is skipped.
                        fos.close();
                    }

                    // Reached only after the bytes were written and the stream closed.
                    saveCompleteCallback.onSaveCompleted(strPicPath);

                    Log.d(TAG, "Finish download picture path:" + strPicPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
