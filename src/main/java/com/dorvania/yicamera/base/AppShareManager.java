package com.dorvania.yicamera.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.ad.adManager.AdConfig;
import com.ad.adManager.AdManager;
import com.dorvania.yicamera.util.ThirdPartySdkHelper;
import com.syvolin.cloud.newCloud.IShareManager;

/**
 * What the app hands the cloud module (CloudEnv.AppConfig) for its task page: the ad networks'
 * set-up and the share to QQ go through ThirdPartySdkHelper; the app's own mediation ("Lanren",
 * com.ad) is set up under the app's key, and its launch server gives the networks' ids and the
 * ad slots.
 */
public class AppShareManager implements IShareManager {
    /** The app's key and secret at the mediation's server. */
    public static final String LR_APP_KEY = "LR_APP_KEY";
    public static final String LR_APP_SECRET = "LR_APP_SECRET";

    @Override
    public void initGdtAd(Context context) {
        ThirdPartySdkHelper.initGdtAd(context);
    }

    @Override
    public void initCsjAd(Context context) {
        ThirdPartySdkHelper.initPangleAd(context);
    }

    @Override
    public void initKsAd(Context context) {
        ThirdPartySdkHelper.initKuaishouAd(context);
    }

    @Override
    public void initLrAd(Context context) {
        AdManager.init(new AdConfig.Builder((Application) context.getApplicationContext())
                .setAppId(LR_APP_KEY)
                .setAppSecret(LR_APP_SECRET)
                .enableAdnet()
                .enablePangle()
                .enableKuaiShou()
                .build(), context);
    }

    @Override
    public void share(Activity activity, ShareType type, String imagePath, String content, String url) {
        if (type == ShareType.TYPE_QQ) {
            ThirdPartySdkHelper.shareToQq(activity, imagePath, content, url);
        }
    }
}
