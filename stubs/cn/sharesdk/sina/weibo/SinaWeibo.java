// Stands for ShareSDK's SinaWeibo platform (sign-in SDK, a plain stand-in): its name.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
