// Stands for ShareSDK's Facebook platform (sign-in SDK, a plain stand-in): its name.
package cn.sharesdk.facebook;

public class Facebook {
    public static final String NAME = "Facebook";
}
