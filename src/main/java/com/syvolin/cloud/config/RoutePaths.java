/*
 * Path strings, most of them in the form /group/name under the cloud, system, china or task
 * groups, kept as constants so destinations are named in one place.
 */
package com.syvolin.cloud.config;

public class RoutePaths {
    public static final String flutterServiceDetail = "/system/flutter_service_detail";
    public static final String flutterCloudManage = "/system/flutter_cloud_manage";

    /**
     * Unlike the other constants, this one has no leading slash and no group, so it does not
     * follow the /group/name form.
     */
    public static final String yihomeChina = "yihome_china";

    public static final String my = "/cloud/my";
    public static final String webview = "/cloud/webview";
    public static final String webviewChina = "/cloud/webview_china";
    public static final String faceWebviewChina = "/cloud/face/webview_china";

    public static final String chinaPurchase = "/system/china_purchase";
    public static final String chargeCodeConfirm = "/system/charge_code_confirm";
    public static final String taskAttend = "/task/attend";

    public static final String internationalProductWeb = "/cloud/internationalproductweb";

    public static final String activateStorage = "/cloud/activatestorage";
    public static final String videoDownload = "/cloud/videodownload";
    public static final String imageIndex = "/cloud/imageindex";

    public static final String pinCodeSetting = "/system/pincodesetting";

    public static final String manage = "/cloud/manage";
    /**
     * This path sits under the /china group, not under /cloud like manage above it.
     */
    public static final String chinaManage = "/china/manage";
    public static final String notReady = "/cloud/not_ready";

}
