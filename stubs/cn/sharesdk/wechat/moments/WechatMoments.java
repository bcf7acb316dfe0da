// Stands for ShareSDK's WeChat Moments platform (sign-in SDK, a plain stand-in): its name.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
