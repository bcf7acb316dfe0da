package com.syvolin.yiplayer;

import com.syvolin.base.AppConstants;

/**
 * The player module's constants: the app's keys at the share platforms. The real keys are not in
 * the source; they are set here as placeholders like AppConstants' WeChat id.
 */
public class Constant {
    public static class AppKeys {
        private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
        private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

        public static String getWeiboAppKey() {
            return WEIBO_APP_KEY;
        }

        public static String getQQAppId() {
            return QQ_APP_ID;
        }

        public static String getWeChatAppId() {
            return AppConstants.WECHAT_APP_ID;
        }
    }
}
