/*
 * Runs the launch screen. A background task loads the saved devices into the shared
 * AntsApplication.myDeviceList, then connects each type 0 camera and preloads every device's last
 * snapshot. Meanwhile the screen shows a stored ad picture when the saved ad config allows it, or
 * else a stored splash picture. mStartRunnable leaves after 1 s, after 5 s with an ad, or on a
 * tap, but only once the devices are loaded. startMainActivity then picks the next screen and
 * finishes.
 */
package com.dorvania.yicamera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dorvania.util.UMengUtils;
import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.login.LoginPlatformActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.config.AdsJson;
import com.dorvania.yicamera.db.DevicesDbManager;
import com.dorvania.yicamera.region.AdAlertListConfig;
import com.dorvania.yicamera.region.ConfigStore;
import com.dorvania.yicamera.service.DownloadAdsAlertService;
import com.dorvania.yicamera.service.SplashDownloadService;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.base.util.ScreenUtil;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.log.AntsLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";

    private TextView tvSplashSkip;
    private View llSplash;
    /**
     * Written in onPostExecute and read in mStartRunnable, both on the main thread, so the flag
     * needs no locking.
     */
    private boolean mDeviceInited = false;
    /**
     * Null unless the ad was tapped, in which case the ad page opens over the next screen.
     */
    private String mAdsUrl;
    private Handler mHandler = new Handler();
    /**
     * Polls every 100 ms until the device list has loaded, then leaves the splash (and opens the
     * ad's page, if the ad was tapped), so navigation never starts with a partly filled list.
     */
    private Runnable mStartRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mDeviceInited) {
                mHandler.postDelayed(mStartRunnable, 100);
            } else {
                startMainActivity();
                if (mAdsUrl != null) {
                    WebViewActivity.launch(SplashActivity.this, "", mAdsUrl);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        AntsApplication.shouldExit = false;

        // This must come before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);

        ScreenUtil.makeStatusBarTransparent(this, false);

        llSplash = findViewById(R.id.llSplash);
        tvSplashSkip = (TextView) findViewById(R.id.tvSplashSkip);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Clearing first keeps a repeated launch from adding the same devices twice.
                AntsApplication.myDeviceList.clear();
                List<DeviceInfo> devices = DevicesDbManager.getInstance().loadDevices();
                AntsApplication.myDeviceList.addAll(devices);
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                // The poll runs on this same thread, so even though the flag is set first,
                // navigation cannot start until the loop below finishes.
                mDeviceInited = true;

                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory()
                        .build();
                for (DeviceInfo device : AntsApplication.myDeviceList) {
                    AntsCamera antsCamera = AntsCameraManage.getAntsCamera(device.toP2PDevice());
                    // Only type 0 devices are connected. Every device's snapshot is loaded with no
                    // listener, only to fill the memory cache set in options.
                    if (device.type == 0) {
                        antsCamera.connect();
                    }
                    ImageLoader.getInstance().loadImage(
                            "yuv://" + device.getLastDeviceSnapPath(), options, null);
                }
            }
        }.execute();

        // The earliest exit is after 1 s; if the list is not loaded by then, mStartRunnable
        // retries every 100 ms.
        mHandler.postDelayed(mStartRunnable, 1000);

        // load splash picture.
        String splashPic = PreferenceHelper.getInstance().getString("SPLASH_PIC");

        // load ads picture.
        String adsPic = PreferenceHelper.getInstance().getString("ADS_PIC");
        // A true flag shows the ad once even when isShow() is false, and it is cleared below. For
        // example, a stored true flag with isShow() false gives one ad now and no ad on the next
        // launch.
        boolean adsFirst = PreferenceHelper.getInstance().getBoolean("ADS_FIRST_KEY", false);
        AdsJson adsJson = new AdsJson(PreferenceHelper.getInstance().getString("ADS_JSON"));
        if (adsPic != null && !adsPic.isEmpty() && adsJson.isValid && !adsJson.isExpire() && (
                adsFirst || adsJson.isShow())) {     // check whether ads is valid or not.
            Log.d(TAG, "Ads Show:" + adsPic);
            if (adsFirst) {
                PreferenceHelper.getInstance().putBoolean("ADS_FIRST_KEY", false);
            }

            // If the file cannot be opened, the exception is caught before the timer is replaced
            // or the taps are wired. The 1 s exit then stays in place and no skip text shows.
            try (FileInputStream fis = new FileInputStream(adsPic)) {
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                llSplash.setBackgroundDrawable(new BitmapDrawable(bitmap));

                tvSplashSkip.setVisibility(View.VISIBLE);

                // The 1 s timer is swapped for 5 s so the ad stays up that long.
                mHandler.removeCallbacks(mStartRunnable);
                mHandler.postDelayed(mStartRunnable, 5000);

                final String shoppingUrl = adsJson.adsUrl;
                // A tap on the ad opens the main flow and then the ad page on top, once the device
                // list has loaded, replacing the timer so startMainActivity runs only once.
                llSplash.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mHandler.removeCallbacks(mStartRunnable);
                        mAdsUrl = shoppingUrl;
                        mStartRunnable.run();
                    }
                });

                tvSplashSkip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mHandler.removeCallbacks(mStartRunnable);
                        // Runs the poll at once with no ad URL, and it keeps polling if the
                        // devices are still loading.
                        mStartRunnable.run();
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (splashPic != null && !splashPic.isEmpty()) {
            Log.d(TAG, "Splash Show:" + splashPic);
            try (FileInputStream fis = new FileInputStream(splashPic)) {
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                llSplash.setBackgroundDrawable(new BitmapDrawable(bitmap));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Intent serviceIntent = new Intent(this, SplashDownloadService.class);
        startService(serviceIntent);
        // The alert ads of the kept config ("ads"): the service downloads the alert slot's picture
        // when AdAlertListConfig says so.
        AdAlertListConfig adsAlert = new AdAlertListConfig(ConfigStore.loadConfig().toString());
        // The download decision and the config string go to the service together as extras.
        startService(new Intent(this, DownloadAdsAlertService.class)
                .putExtra("ADS_ALERT_NEED_DOWNLOAD", AdAlertListConfig.shouldDownload(adsAlert,
                        ConfigStore.loadAdsAlert(), 4, ConfigStore.getAdsAlertPic()))
                .putExtra("ADS_ALERT_JSON_STRING", adsAlert.toString()));
        UMengUtils.uploadUMengCalculationCount(this);
        MobclickAgent.updateOnlineConfig(this);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending poll so that no screen is started after this activity is gone.
        mHandler.removeCallbacks(mStartRunnable);
        super.onDestroy();
    }

    /**
     * Routes by the cached user. Not logged in goes to login, and logged in but not valid calls
     * logout2 before login. A valid user goes to the welcome guide while FIRST_LOGIN_FLAG is true,
     * which is the default when unset, and otherwise goes to MainActivity.
     */
    private void startMainActivity() {
        Intent mIntent = null;
        User user = UserManager.getInstance().getUser();
        if (!user.isLogin()) {
            AntsLog.d(TAG, "User is empty.");
            mIntent = new Intent(this, LoginPlatformActivity.class);
            startActivity(mIntent);

        } else if (!user.isValid()) {
            AntsLog.d(TAG, "User's userType or accessToken is not store, need to re-login.");
            UserManager.getInstance().logout2(this);
            mIntent = new Intent(this, LoginPlatformActivity.class);
            startActivity(mIntent);

        } else {
            AntsLog.d(TAG, "User is cached locally.");
            boolean firstFlag = getHelper().getConfig("FIRST_LOGIN_FLAG", true);
            if (firstFlag) {
                mIntent = new Intent(this, WelcomeGuideActivity.class);
                startActivity(mIntent);
            } else {
                mIntent = new Intent(this, MainActivity.class);
                startActivity(mIntent);
            }
        }
        // Finishing takes the splash off the back stack, so Back does not return here.
        finish();
    }
}
