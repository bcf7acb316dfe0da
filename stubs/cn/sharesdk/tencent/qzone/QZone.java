// Stands for ShareSDK's QZone platform (sign-in SDK, a plain stand-in): its name.
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
