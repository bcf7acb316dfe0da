/*
 * Wraps one Android Context to give screens shared helpers. It stores and reads settings in the
 * "profile" SharedPreferences, and builds alert, item-pick and fragment dialogs. It also reports
 * network and Wi-Fi state, fills ShareSDK OnekeyShare panels for images, video links and app
 * invites, and adds an e-mail suffix drop-down to an AutoCompleteTextView. Most showDialog
 * overloads fill a ShowDialogParam and pass it to showDialog(ShowDialogParam), which builds and
 * shows the dialog and then calls centerMsgText. Each share method initialises ShareSDK and sets
 * content, then calls isChinese to hide platforms by locale before showing the panel.
 */
package com.dorvania.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dorvania.yicamera.R;

import eu.inmite.android.lib.dialogs.CustomDialogCallback;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityHelper {
	/**
	 * Result codes of getCurrentNetType; NETWORK_TYPE_NONE is returned whenever neither Wi-Fi nor
	 * mobile reports CONNECTED.
	 */
	public static final int NETWOKR_TYPE_MOBILE = 2;
	public static final int NETWORK_TYPE_WIFI = 1;
	// 无网络：
	public static final int NETWORK_TYPE_NONE = -1;

	/**
	 * Used for every dialog builder, toast, string or array resource and system-service lookup in
	 * this class.
	 */
	private Context context;
	/**
	 * Opened once in the constructor with mode 0 (Context.MODE_PRIVATE) and shared by every
	 * saveConfig, getConfig and removeConfig call.
	 */
	private SharedPreferences sharedPreferences;
	public static String TEST_IMAGE;
	private static final String FILE_NAME = "/pic.jpg";
	private String[] thumbColumns = new String[] { Thumbnails.DATA, Thumbnails.VIDEO_ID };

	public ActivityHelper(Context context) {
		this.context = context;
		sharedPreferences = context.getSharedPreferences("profile", 0);
	}

	/**
	 * commit() writes synchronously, so the caller waits for the disk write. A key saved with one
	 * type must be read with the matching getConfig overload, or SharedPreferences throws
	 * ClassCastException.
	 */
	public void saveConfig(String key, String value) {
		SharedPreferences.Editor shareDate = sharedPreferences.edit();
		shareDate.putString(key, value);
		shareDate.commit();
	}

	public void saveConfig(String key, int value) {
		SharedPreferences.Editor shareDate = sharedPreferences.edit();
		shareDate.putInt(key, value);
		shareDate.commit();
	}

	public void saveConfig(String key, boolean value) {
		SharedPreferences.Editor shareDate = sharedPreferences.edit();
		shareDate.putBoolean(key, value);
		shareDate.commit();
	}

	/**
	 * Unlike the int and boolean getters, this one has no default and returns null when the key is
	 * absent.
	 */
	public String getConfig(String key) {
		return sharedPreferences.getString(key, null);
	}

	public int getConfig(String key, int defValue) {
		return sharedPreferences.getInt(key, defValue);
	}

	public boolean getConfig(String key, boolean defValue) {
		return sharedPreferences.getBoolean(key, defValue);
	}

	public void removeConfig(String key) {
		sharedPreferences.edit().remove(key).commit();
	}

	/**
	 * The click listener does nothing; the positive button only closes the dialog, as AlertDialog
	 * buttons dismiss by default.
	 */
	public void showAlert(CharSequence title, CharSequence message, CharSequence positiveButton) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	public String getString(int id) {
		return context.getString(id);
	}

	public void showMessage(int id) {
		Toast.makeText(context, getString(id), Toast.LENGTH_SHORT).show();
	}

	public void showMessage(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 判断手机是否有SD卡。
	 * 
	 * @return 有SD卡返回true，没有返回false。
	 */
	public boolean isSDCardValid() {
		// Only the exact MEDIA_MOUNTED state counts, so storage mounted read-only yields false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Passes hasCancle as true, so both OK and Cancel appear; the callback gets true for OK and
	 * false for Cancel.
	 */
	public Dialog showDialog(String title, String message, ShowDialogCallback callback) {
		return showDialog(title, message, true, callback);
	}

	/**
	 * The title stays null, so showDialog sets none. spannedMsg takes precedence over message
	 * there, so the styled text is what appears.
	 */
	public Dialog showDialog_CenterText(Spanned message, ShowDialogCallback callback) {
		ShowDialogParam param = new ShowDialogParam();
		param.title = null;
		param.spannedMsg = message;
		param.callback = callback;
		param.hasCancle = true;
		param.negativeButtonName = context.getString(R.string.cancel);
		param.positiveButtonName = context.getString(R.string.ok);
		param.centerText = true;
		return showDialog(param);
	}

	public Dialog showDialog_CenterText(String title, String message, ShowDialogCallback callback) {
		ShowDialogParam param = new ShowDialogParam();
		param.title = title;
		param.message = message;
		param.callback = callback;
		param.hasCancle = true;
		param.negativeButtonName = context.getString(R.string.cancel);
		param.positiveButtonName = context.getString(R.string.ok);
		param.centerText = true;
		return showDialog(param);
	}

	/**
	 * With hasCancle false and a null callback, this gives a prompt with a single OK button that
	 * reports nothing.
	 */
	public Dialog showDialog(int id) {
		return showDialog(getString(R.string.prompt), getString(id), false, null);
	}

	public Dialog showDialog(String message) {
		return showDialog(getString(R.string.prompt), message, false, null);
	}

	public Dialog showDialog(String title, String message, boolean hasCancle, final ShowDialogCallback callback) {
		ShowDialogParam param = new ShowDialogParam();
		param.title = title;
		param.message = message;
		param.callback = callback;
		param.hasCancle = hasCancle;
		param.negativeButtonName = context.getString(R.string.cancel);
		param.positiveButtonName = context.getString(R.string.ok);
		return showDialog(param);
	}

	/**
	 * hasCancle keeps its default of true, so the negative button is always added with the
	 * caller's label.
	 */
	public Dialog showDialog(String title, String message, String positiveButtonName, String negativeButtonName,
			final ShowDialogCallback callback) {
		ShowDialogParam param = new ShowDialogParam();
		param.title = title;
		param.message = message;
		param.callback = callback;
		param.positiveButtonName = positiveButtonName;
		param.negativeButtonName = negativeButtonName;
		return showDialog(param);
	}

	/**
	 * Builds but does not show the dialog. The callback receives the zero-based index of the
	 * tapped entry, so tapping the second item passes 1. It is invoked without a null check.
	 */
	public Dialog createItemSelectDialog(String title, String[] items, final ShowItemSelectDialogCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				callback.callback(which);
			}
		});
		return builder.create();
	}

	public Dialog showItemSelectDialog(String title, String[] items, ShowItemSelectDialogCallback showItemSelectDialogCallback) {
		Dialog dialog = createItemSelectDialog(title, items, showItemSelectDialogCallback);
		dialog.show();
		return dialog;
	}

	/**
	 * The result reaches customDialogCallback through SimpleDialogFragment. Touching outside the
	 * dialog cancels it.
	 */
	public void showCustomDialog(FragmentManager fm, String title, String message, eu.inmite.android.lib.dialogs.CustomDialogCallback customDialogCallback) {
		SimpleDialogFragment.createBuilder(context, fm).setTitle(title).setMessage(message).setPositiveButtonText(context.getString(R.string.ok))
				.setCancelableOnTouchOutside(true).setNegativeButtonText(context.getString(R.string.cancel)).setCustomDialogListener(customDialogCallback).show();
	}

	/**
	 * Options read by showDialog(ShowDialogParam). The defaults give a cancellable dialog with a
	 * Cancel button, the context's own theme and no centring of the message.
	 */
	public static class ShowDialogParam {
		public String title;
		public String message;
		/**
		 * When non-null, shown instead of message.
		 */
		public Spanned spannedMsg = null;
		public ShowDialogCallback callback;
		public boolean hasCancle = true;
		public String positiveButtonName;
		public String negativeButtonName;
		/**
		 * When set, becomes the dialog body and neither spannedMsg nor message is set.
		 */
		public View view;

		/**
		 * Passed to setCancelable; false keeps the back key from closing the dialog.
		 */
		public boolean cancelable = true;

		/**
		 * -1 means no theme override; any other value is treated as a style resource and wrapped
		 * in a ContextThemeWrapper.
		 */
		public int style = -1;

		public boolean centerText = false;
	}

	public Dialog showDialog(ShowDialogParam showDialogParam) {
		AlertDialog.Builder builder;
		// The theme must be applied when the builder is constructed, because the builder takes its
		// look from the context it is given.
		if (showDialogParam.style != -1) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(context, showDialogParam.style));
		} else {
			builder = new AlertDialog.Builder(context);
		}
		if (showDialogParam.title != null) {
			builder.setTitle(showDialogParam.title);
		}
		// 如果设置了view，就不要设置消息了
		if (showDialogParam.view == null && showDialogParam.spannedMsg != null) builder.setMessage(showDialogParam.spannedMsg);
		else if (showDialogParam.view == null && showDialogParam.message != null) builder.setMessage(showDialogParam.message);
		// Each button listener dismisses first and then calls back, so the callback runs with the
		// dialog already closing. The positive button reports true.
		builder.setPositiveButton(showDialogParam.positiveButtonName, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (showDialogParam.callback != null) {
					showDialogParam.callback.callback(true);
				}
			}
		});
		// Without hasCancle, no negative button exists, so the callback can only ever get true.
		// Closing by the back key calls nothing.
		if (showDialogParam.hasCancle) {
			builder.setNegativeButton(showDialogParam.negativeButtonName, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (showDialogParam.callback != null) {
						showDialogParam.callback.callback(false);
					}
				}
			});
		}
		if (showDialogParam.view != null) builder.setView(showDialogParam.view);
		builder.setCancelable(showDialogParam.cancelable);
		// centerMsgText has to run after show(), since the message TextView can only be found in a
		// dialog whose views have been created.
		Dialog dlg = builder.show();
		centerMsgText(dlg, showDialogParam);
		return dlg;
	}

	/**
	 * When centerText is set, adds 20 to the top margin and 18 to the bottom margin of the message
	 * view and centres its text horizontally. setMargins takes raw pixels, so these are not scaled
	 * by screen density.
	 */
	private void centerMsgText(Dialog dlg, ShowDialogParam showDialogParam) {
		if (true == showDialogParam.centerText) {
			
			
			View vMsg = dlg.findViewById(android.R.id.message);
			
			if (null != vMsg && vMsg instanceof TextView ) {
				TextView tvMsg = (TextView) vMsg;
			    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)tvMsg.getLayoutParams(); 
			    lp.setMargins(lp.leftMargin, lp.topMargin + 20, lp.rightMargin, lp.bottomMargin + 18); // TODO: 这里的 + 20、+ 18应设置为dimens资源
			    tvMsg.setLayoutParams(lp);
			    
				tvMsg.setGravity(Gravity.CENTER_HORIZONTAL);
			}
		}
		
	}

	// 获取当前网络类型,-1表示未知，1表示wifi，2表示移动网络
	public int getCurrentNetType() {
		// 网络连接判断
		int netType = NETWORK_TYPE_NONE;
		// Each transport is queried separately and Wi-Fi is tested first, so when both are
		// connected the result is NETWORK_TYPE_WIFI. A null NetworkInfo for a transport simply
		// falls through to the next test.
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo gprs = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (wifi != null && wifi.getState() == State.CONNECTED) {
			Log.d("", "Current net type:  WIFI.");
			netType = NETWORK_TYPE_WIFI;
		} else if (gprs != null && gprs.getState() == State.CONNECTED) {
			Log.d("", "Current net type:  MOBILE.");
			netType = NETWOKR_TYPE_MOBILE;
		} else {
			Log.e("", "Current net type:  NONE.");
			netType = NETWORK_TYPE_NONE;
		}
		return netType;
	}

	/**
	 * Only reads the Wi-Fi SSID once getCurrentNetType reports Wi-Fi. The first two tests ignore
	 * case. The last is a case-sensitive substring test, so any SSID containing MyAP counts,
	 * quoted or not.
	 */
	public boolean isConnectedToMyAp() {
		boolean isConnectedToMyAp = false;
		Log.i("first", "getWifiInfo...................");
		if (getCurrentNetType() == NETWORK_TYPE_WIFI) {
			WifiManager mWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = mWifi.getConnectionInfo();
			String curssid = wifiInfo.getSSID();
			Log.i("first", "getWifiInfo..................." + curssid);

			// SSID可能带引号，也可能不带
			if (curssid.equalsIgnoreCase("MyAP")) isConnectedToMyAp = true;
			else if (curssid.equalsIgnoreCase("\"MyAP\"")) isConnectedToMyAp = true;
			else if (curssid.indexOf("MyAP") != -1) isConnectedToMyAp = true;
		}
		return isConnectedToMyAp;
	}

	/**
	 * Devices with SDK_INT above 10 get the general settings screen; older ones get the wireless
	 * settings screen.
	 */
	public Intent getWifiSettingIntent() {
		Intent intent;
		if (Build.VERSION.SDK_INT > 10) {
			intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		} else {
			intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		}
		return intent;
	}

	/***
	 * 分享图片
	 */
	public void shareImage(String path, ShareContentCustomizeCallback customCallback, final PlatformActionListener callback) {
		// ShareSDK is initialised on every share call, before any OnekeyShare is built.
		ShareSDK.initSDK(this.context);
		OnekeyShare oks = new OnekeyShare();
		// Shows the platform chooser as a dialog.
		oks.setDialogMode();
		// title标题
		oks.setTitle(getString(R.string.share_image_one_key_title));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.camera-home.example/home/index.html");
		// text是分享文本
		oks.setText(getString(R.string.share_image_one_key_text));
		oks.setImagePath(path);
		oks.setSilent(false);// 是否直接分享（true则直接分享）
		
		if (callback != null) oks.setCallback(callback);
		if (customCallback != null) oks.setShareContentCustomizeCallback(customCallback);
		// Hiding platforms must happen before show(), since the chooser is built from the platform
		// list at that point.
		isChinese(oks);

		// 启动分享GUI
		oks.show(this.context);
	}

	/**
	 * uri serves as the title link and the shared link, and is appended directly to the share text
	 * with no separator.
	 */
	public void shareVideoUrl(String uri, String imagePath, ShareContentCustomizeCallback customCallback, PlatformActionListener callback) {
		ShareSDK.initSDK(this.context);
		OnekeyShare oks = new OnekeyShare();
		// title标题
		oks.setTitle(getString(R.string.share_video_one_key_title));
		// titleUrl是标题的网络链接
		oks.setTitleUrl(uri);
		// text是分享文本
		oks.setText(getString(R.string.share_video_one_key_text) + uri);
		oks.setUrl(uri);
		// A null imagePath is skipped, so the panel shares the link without a picture.
		if (imagePath != null) {
			oks.setImagePath(imagePath);
		}

		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.camera-home.example/home/index.html");
		// 是否直接分享（true则直接分享）
		oks.setSilent(false);
		if (callback != null) {
			oks.setCallback(callback);
		}
		if (customCallback != null) {
			oks.setShareContentCustomizeCallback(customCallback);
		}
		isChinese(oks);

		// 启动分享GUI
		oks.show(this.context);
	}

	/***
	 * 分享应用给好友
	 */
	public void shareAppToFriend(String title, String message, String uri, String imagePath, ShareContentCustomizeCallback customCallback, final PlatformActionListener callback) {
		// All content comes from the caller. With silent mode set, choosing a platform shares
		// without an edit step.
		ShareSDK.initSDK(this.context);
		OnekeyShare oks = new OnekeyShare();
		// title标题
		oks.setTitle(title);

		// titleUrl是标题的网络链接
		oks.setTitleUrl(uri);
		// text是分享文本
		oks.setText(message);

		oks.setUrl(uri);
		oks.setImagePath(imagePath);

		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.camera-home.example/home/index.html");
		// 是否直接分享（true则直接分享）
		oks.setSilent(true);
		if (callback != null) {
			oks.setCallback(callback);
		}
		if (customCallback != null) {
			oks.setShareContentCustomizeCallback(customCallback);
		}
		isChinese(oks);

		// 启动分享GUI
		oks.show(this.context);
	}

	/**
	 * Shows the not_in_wifi text with no title through showCustomDialog, so OK, Cancel and
	 * touch-outside cancelling all apply.
	 */
	public void showNotInWifiPromptDialog(FragmentManager fm, eu.inmite.android.lib.dialogs.CustomDialogCallback callback) {
		showCustomDialog(fm, null, getString(R.string.not_in_wifi), callback);
	}

	/**
	 * 绑定邮箱前缀自动补全
	 */
	public final void bindEmailSuffixesAutoComplete(final AutoCompleteTextView mAutoEmailSuffixes, String pre) {
		// The array is copied into an ArrayList because the list from Arrays.asList is fixed-size,
		// and the remove and add below would throw UnsupportedOperationException.
		final List<String> emails = new ArrayList<String>();
		final String[] mEmailSuffixes = context.getResources().getStringArray(R.array.email_suffixes);
		emails.addAll(Arrays.asList(mEmailSuffixes));
		// pre is moved to the front and appears only once, even if the resource array already
		// holds it.
		if (pre != null) {
			if (emails.contains(pre)) {
				emails.remove(pre);
			}
			emails.add(0, pre);
		}
		final ArrayAdapter<String> mAccountAutoCompleteAdapter = new ArrayAdapter<String>(context, R.layout.simple_dropdown_item_1line, emails);
		mAutoEmailSuffixes.setAdapter(mAccountAutoCompleteAdapter);

		TextWatcher textWatchOfEmailSuffixes = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				StringBuilder input = new StringBuilder(s.toString());
				// Acts only when the last character typed is '@'; other edits leave the adapter's
				// current entries alone.
				if (input.length() > 0 && input.charAt(input.length() - 1) == '@') {
					// The adapter is cleared and refilled with full addresses each time an '@'
					// ends the text, so it holds completed addresses rather than bare suffixes.
					mAccountAutoCompleteAdapter.clear();
					for (String suffix : emails) {
						mAccountAutoCompleteAdapter.add(input + suffix.substring(1, suffix.length()));
					}
					mAccountAutoCompleteAdapter.notifyDataSetChanged();

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};

		// A new watcher is added on every call, so binding the same view twice leaves two watchers
		// rebuilding the list.
		mAutoEmailSuffixes.addTextChangedListener(textWatchOfEmailSuffixes);
	}

	/**
	 * Uses the active network, unlike getCurrentNetType, which checks each transport's state; a
	 * null active network gives false.
	 */
	public boolean isWifiNetwork() {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	// SSID是否合法（ASCII CODE ONLY）
	public boolean isWifiSSIDValid() {
		WifiManager mWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = mWifi.getConnectionInfo();
		if (wifiInfo != null) {
			String ssid = wifiInfo.getSSID();
			// 去掉SSID两端的引号
			if (ssid != null && ssid.startsWith("\"") && ssid.length() > 2) ssid = ssid.substring(1, ssid.length() - 1);
			if (ssid != null) {
				// The pattern needs one or more characters, each in 0 to 127. An empty SSID, a
				// null SSID or null connection info all give false.
				Pattern p = Pattern.compile("^[\\x00-\\x7F]+$");
				Matcher m = p.matcher(ssid);
				return m.matches();
			}
		}
		return false;
	}

	/**
	 * Decides by the country code of the configured locale. For CN, Twitter and Facebook are
	 * hidden; otherwise Sina Weibo, QZone and the three WeChat targets are hidden.
	 */
	public void isChinese(final OnekeyShare oks) {
		if (context.getResources().getConfiguration().locale.getCountry().equals("CN")) {
			oks.addHiddenPlatform(Twitter.NAME);
			oks.addHiddenPlatform(Facebook.NAME);
		} else {
			oks.addHiddenPlatform(SinaWeibo.NAME);
			oks.addHiddenPlatform(QZone.NAME);
			oks.addHiddenPlatform(Wechat.NAME);
			oks.addHiddenPlatform(WechatMoments.NAME);
			oks.addHiddenPlatform(WechatFavorite.NAME);
		}
	}
}
