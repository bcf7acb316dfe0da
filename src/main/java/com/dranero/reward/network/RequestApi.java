/*
 * Builds the endpoint URL strings the SDK requests. Each one appends a fixed relative path to a
 * prefix that is read once from AppUrls.getHost(), followed by a slash. Callers reach them through
 * the shared instance from getInstance().
 */
package com.dranero.reward.network;

import com.dorvania.yicamera.constants.AppUrls;

public class RequestApi {

    private RequestApi() {

    }

    private static RequestApi request = null;


    /** 指向线上: the app's own server setting, not a fixed host */
    private static final String netPath = AppUrls.getHost() + "/";
    /**
     * Log uploads have their own prefix field, but it is built from the same host as netPath, so
     * uploadLog() currently targets the same server.
     */
    private static final String logPath = AppUrls.getHost() + "/";
    /** 易积分线上 */
    private static final String yjfPath = AppUrls.getHost() + "/";

    /**
     * Creates the single instance on first call. It checks again inside the class lock so that two
     * threads racing past the first check do not both construct one.
     */
    public static RequestApi getInstance() {
        if (request == null) {
            synchronized (RequestApi.class) {
                if (request == null) {
                    request = new RequestApi();
                }
            }
        }
        return request;
    }

    /** 广告位初始化 */
    public String mediaInit() {
        return netPath + "sdk/1.0/media-init.htm";
    }

    /** 广告位信息 */
    public String adzoneInfo() {
        return netPath + "sdk/1.0/adzone-info.htm#";
    }

    /** 广告结果 */
    public String getADInfo() {
        return netPath + "sdk/1.1/getAd.htm#";
    }

    /** 上传安装包列表 */
    public String saveInstallApp() {
        return netPath + "sdk/1.1/saveInstallApp.htm";
    }
    /** 安装包列表 */
    public String appList() {
        return netPath + "sdk/1.1/applist.htm";
    }
    /** 上传日志 */
    public String uploadLog() {
        return logPath + "kafka/voyager_adzone_sdk";
    }

    /** 奖励领取 */
    public String playRewardUpload() {
        return netPath + "node/actgame/lotteryAfterVidew.htm?double_type=1";
    }


    /** 翼积分参数 */
    public String yjfActivityInfo() {
        return yjfPath + "sdk/1.0/getLinkUrl.htm";
    }

    /** site_login_ijf */
    public String siteLoginIJF() {
        return netPath + "site_login_ijf.htm";
    }
    /** 第三方应用ID */
    public String getThirdAppIds() {
        return netPath + "sdk/1.1/getThirdAppIds.htm";
    }
}
