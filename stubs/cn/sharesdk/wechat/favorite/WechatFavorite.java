// Stands for ShareSDK's WeChat favorites platform (sign-in SDK, a plain stand-in): its name.
package cn.sharesdk.wechat.favorite;

public class WechatFavorite {
    public static final String NAME = "WechatFavorite";
}
