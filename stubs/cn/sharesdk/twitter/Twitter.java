// Stands for ShareSDK's Twitter platform (sign-in SDK, a plain stand-in): its name.
package cn.sharesdk.twitter;

public class Twitter {
    public static final String NAME = "Twitter";
}
