/*
 * Wraps ShareSDK so a user can sign in through one social platform and so stored platform
 * authorizations can be cleared. Each per-platform removal method initializes the SDK, looks the
 * platform up by name and passes it to removePlatformAccount. The login path clears the Weibo,
 * QZone, WeChat, Twitter and Facebook accounts before it requests the user's profile. Login
 * results reach the caller only through the PlatformActionListener it passes in.
 */
package com.dorvania.yicamera.base;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

public class OauthByShareSDKManager
{
	/**
	 * A null platform, or one without a valid authorization, is left as it is.
	 */
	public static void removePlatformAccount(Platform platform)
	{
		if (platform != null && platform.isValid())
			platform.removeAccount();
	}

	public static void removeWeiboAccount(Context context)
	{
		ShareSDK.initSDK(context);
		Platform weibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		removePlatformAccount(weibo);
	}

	public static void removeQZoneAccount(Context context)
	{
		ShareSDK.initSDK(context);
		Platform qzone = ShareSDK.getPlatform(context, QZone.NAME);
		removePlatformAccount(qzone);
	}

	public static void removeWeixinAccount(Context context)
	{
		ShareSDK.initSDK(context);
		Platform weixin = ShareSDK.getPlatform(context, Wechat.NAME);
		removePlatformAccount(weixin);
	}

	public static void removeTwitterAccount(Context context)
	{
		ShareSDK.initSDK(context);
		Platform twitter = ShareSDK.getPlatform(context, Twitter.NAME);
		removePlatformAccount(twitter);
	}

	public static void removeFacebookAccount(Context context)
	{
		ShareSDK.initSDK(context);
		Platform facebook = ShareSDK.getPlatform(context, Facebook.NAME);
		removePlatformAccount(facebook);
	}

	/**
	 * Clears the five platforms in this order, and each helper initializes the SDK again on its
	 * own.
	 */
	public static void removeOtherPlatformAccounts(Context context)
	{
		removeWeiboAccount(context);
		removeQZoneAccount(context);
		removeWeixinAccount(context);
		removeTwitterAccount(context);
		removeFacebookAccount(context);
	}

	/**
	 * If the name resolves to no platform, the method returns without ever calling the listener.
	 */
	public static void doPlatformLogin(Context context, String strPlatformName, PlatformActionListener listener)
	{
		ShareSDK.initSDK(context);
		Platform login = ShareSDK.getPlatform(context, strPlatformName);
		if (login != null) {
			// The listener is attached before the accounts are cleared, so it is already in place
			// when showUser starts the request.
			login.setPlatformActionListener(listener);
			removeOtherPlatformAccounts(context);
			// Turns on cookie removal for authorization before the profile request is made.
			ShareSDK.removeCookieOnAuthorize(true);
			login.showUser(null);
		}
	}

	public static void doWeiboLogin(Context context, PlatformActionListener listener)
	{
		doPlatformLogin(context, SinaWeibo.NAME, listener);
	}

	public static void doQQLogin(Context context, PlatformActionListener listener)
	{
		doPlatformLogin(context, QZone.NAME, listener);
	}

	/**
	 * Unlike the per-platform helpers, this also stops the SDK once the accounts are cleared.
	 */
	public static void removeSNSAccount(Context context)
	{
		OauthByShareSDKManager.removeOtherPlatformAccounts(context);
		ShareSDK.stopSDK();
	}

	public static void removePlatformSNSAccount(Platform platformName)
	{
		OauthByShareSDKManager.removePlatformAccount(platformName);
		ShareSDK.stopSDK();
	}

	/**
	 * The platform is used directly, so it must not be null.
	 */
	public static void bindPlatformAccount(Context context,Platform platform)
	{
		ShareSDK.removeCookieOnAuthorize(true);
		platform.SSOSetting(true);
		platform.authorize();
	}

}
