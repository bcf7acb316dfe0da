/*
 * Wraps third-party SDK calls behind static, stateless helpers: it starts three ad SDKs, shares a
 * link to QQ, and sends WeChat login, payment, mini-program and business-webview requests. The
 * WeChat helpers take an optional existing IWXAPI typed as Object. When it is null they create
 * one, and they register the app id before sending. detachWxApi releases such an instance. The
 * only shared state written is one preference key in loginWeChat.
 */
package com.dorvania.yicamera.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.constants.AppConstants;
import com.dorvania.yicamera.constants.ServiceCredentials;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;
import com.qq.e.comm.managers.GDTAdSdk;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.cloud.newCloud.bean.WechatPayInfo;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.Constant;
import com.syvolin.yiplayer.ResponseCallback;

import java.util.HashMap;

public class ThirdPartySdkHelper {

    public static void initPangleAd(Context mContext) {
        // Passes the application context, so a short-lived Activity can be given as mContext. Both
        // init callbacks are empty, so the caller never learns whether initialisation succeeded.
        TTAdSdk.init(
                mContext.getApplicationContext(),
                new TTAdConfig.Builder()
                        .appId(ServiceCredentials.primaryAppId)
                        .useTextureView(true)
                        .appName("SampleApp_android")
                        .titleBarTheme(1)
                        .allowShowNotify(true)
                        .allowShowPageWhenScreenLock(true)
                        .debug(false)
                        .directDownloadNetworkType(4)
                        .supportMultiProcess(true)
                        .asyncInit(false)
                        .build(), new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                    }

                    @Override
                    public void fail(int i, String s) {
                    }
                }
        );
    }

    public static void initGdtAd(Context mContext) {
        // Uses the application singleton instead of mContext and reuses the same primaryAppId as
        // the Pangle init.
        GDTAdSdk.init(AntsApplication.getAntsApplication(), ServiceCredentials.primaryAppId);
    }
    public static void initKuaishouAd(Context mContext) {
        // Uses clientId rather than primaryAppId as this SDK's app id.
        KsAdSDK.init(mContext.getApplicationContext(), new SdkConfig.Builder()
                .appId(ServiceCredentials.clientId)
                .appName("SampleAppandroid")
                .showNotification(true)
                .debug(false)
                .build());
    }

    public static void prepareAd(Context mContext) {
    }

    public static void onAdCallback(final Activity activity, final ResponseCallback<String> callback) {
    }

    public static void shareToQq(final Activity activity, String imagePath, String title, String url) {
        // Creates a new Tencent instance on each call. The third argument is a FileProvider
        // authority built from the package name.
        Tencent mTencent = Tencent.createInstance(Constant.AppKeys.getQQAppId(), activity, activity.getPackageName()+".android7.fileprovider");
        Bundle params = new Bundle();
        // The default share type sends a link card. The title fills both the title and the summary
        // fields, and url is the target opened on tap.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, title);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, activity.getString(com.dorvania.yicamera.R.string.app_name));
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 0);
        // Every override only calls the default implementation, so the share outcome is not passed
        // back to the caller.
        mTencent.shareToQQ(activity, params, new DefaultUiListener() {
            @Override
            public void onComplete(Object o) {
                super.onComplete(o);
            }

            @Override
            public void onWarning(int i) {
                super.onWarning(i);
            }

            @Override
            public void onError(UiError uiError) {
                super.onError(uiError);
            }

            @Override
            public void onCancel() {
                super.onCancel();
            }
        });
    }

    public static void loginWeChat(BaseActivity weixinLoginActivity, Object wxApi){
        // Reuses the caller's instance when given; a non-null wxApi that is not an IWXAPI throws
        // ClassCastException here. When null, a new API is created with signature checking
        // enabled.
        IWXAPI api = wxApi == null ? WXAPIFactory.createWXAPI(weixinLoginActivity, AppConstants.WXAPPID, true) : (IWXAPI) wxApi;
        api.registerApp(AppConstants.WXAPPID);

        // Written before the install check, so this preference is set even when no request is
        // sent.
        PreferenceHelper.getInstance().putString("wxintag","detile");

        // Without WeChat installed, the caller's loading indicator is dismissed and a message is
        // shown instead of sending the request.
        if (!api.isWXAppInstalled()) {
            weixinLoginActivity.dismissLoading();
            weixinLoginActivity.getHelper().showMessage("您的设备未安装微信客户端");
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The SDK returns this state value with the auth response, so a response handler can
            // match it.
            req.state = "app_wechat";
            api.sendReq(req);
        }
    }

    public static void payWeChat(WechatPayInfo wechatPayInfo, BaseActivity weixinLoginActivity, Object wxApi){
        IWXAPI api = wxApi == null ? WXAPIFactory.createWXAPI(weixinLoginActivity, AppConstants.WXAPPID, true) : (IWXAPI) wxApi;
        api.registerApp(AppConstants.WXAPPID);
        // Every field is copied unchanged from the server-supplied WechatPayInfo and nothing is
        // computed locally, so the sign must already cover exactly these values.
        PayReq req = new PayReq();
        req.appId = wechatPayInfo.getAppid();
        req.nonceStr = wechatPayInfo.getNoncestr();
        req.packageValue = wechatPayInfo.getPackageValue();
        req.partnerId = wechatPayInfo.getPartnerid();
        req.sign = wechatPayInfo.getSign();
        req.prepayId = wechatPayInfo.getPrepayid();
        req.timeStamp = wechatPayInfo.getTimestamp();
        AntsLog.d("wechat","weixin requst prepayId  ="+req.prepayId);
        api.sendReq(req);
    }

    /**
     * Any exception is caught and printed, including the ClassCastException from an object that is
     * not an IWXAPI. A null wxApi casts to null and is skipped, so callers can pass whatever they
     * hold.
     */
    public static void detachWxApi(Object wxApi){
        try {
            IWXAPI iwxapi= (IWXAPI) wxApi;
            if (iwxapi != null) {
                iwxapi.detach();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void launchMiniProgram(String id, Context weixinLoginActivity){
        // Always creates a fresh API and never registers the app id, unlike the other WeChat
        // helpers, which reuse or register one.
        IWXAPI miniProgramApi = WXAPIFactory.createWXAPI(weixinLoginActivity, AppConstants.WXAPPID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";
        // Null and empty ids both become an empty path, so the release-version mini program opens
        // at its default page.
        if (TextUtils.isEmpty(id)) {
            req.path = "";
        } else {
            req.path = id;
        }
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        miniProgramApi.sendReq(req);
    }

    public static void openWeChatBusinessWebview(String preEntrustWebId, BaseActivity weixinLoginActivity, Object wxApi){
        IWXAPI api = wxApi == null ? WXAPIFactory.createWXAPI(weixinLoginActivity, AppConstants.WXAPPID, true) : (IWXAPI) wxApi;
        api.registerApp(AppConstants.WXAPPID);
        WXOpenBusinessWebview.Req req = new WXOpenBusinessWebview.Req();
        req.businessType = 12;
        // The id is sent under the key pre_entrustweb_id. A null preEntrustWebId is stored as a
        // null value, because HashMap accepts null values.
        HashMap<String,String> queryInfo = new HashMap<>();
        queryInfo.put("pre_entrustweb_id",preEntrustWebId);
        req.queryInfo=queryInfo;
        api.sendReq(req);
    }
}
