package com.dorvania.yicamera.config;

import com.syvolin.base.BaseApplication;
import com.syvolin.cloud.config.ParamsConst;

/**
 * The addresses of the cloud purchase web pages, as the cloud manager opens them.
 */
public class VideoPathProvider {

    public static String getInternationalCloudPagePath() {
        return BaseApplication.getInstance().appComponent.getAppParams().buildUrl(ParamsConst.INSTANCE.getCLOUD_BUY_URL_NEW());
    }

    /** The page that pays an order (the purchase page). */
    public static String getPaymentUrl() {
        return getInternationalCloudPagePath();
    }

    /** The page that pays by credit card (the cloud purchase page). */
    public static String getCreditCardUrl() {
        return BaseApplication.getInstance().appComponent.getAppParams().buildUrl(ParamsConst.INSTANCE.getCLOUD_BUY_URL());
    }
}
