// Stands for ShareSDK's Wechat platform (sign-in SDK, a plain stand-in): its name.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
