/*
 * Shows the logged-in user's nickname and icon, the bound or unbound state of each third-party
 * account, a logout button and, outside CN and US locales, a choice between Traditional Chinese
 * variants. Taps on an account row go through bindSNSAccount, which either confirms and removes an
 * existing binding or starts an OAuth bind whose outcome returns to the PlatformActionListener
 * callbacks. Both paths refresh the labels through the anycload overloads. The CHOOSELANGUAGE flag
 * is shared by judgeLanguage, onCheckedChanged and onStop: it keeps the programmatic radio restore
 * from switching locale, and once a user choice has run it makes the activity finish when stopped.
 */
package com.dorvania.newui.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;

import com.dorvania.base.BaseTitleBarActivity;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.base.OauthByShareSDKManager;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.util.ShowDialogCallback;
import com.dorvania.widget.MyProgressBar;
import com.dorvania.yicamera.R;
import com.syvolin.base.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import eu.inmite.android.lib.dialogs.CustomDialogCallback;

import java.util.HashMap;
import java.util.Locale;

public class UserInfoActivity extends BaseTitleBarActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener, PlatformActionListener {
	private TextView tvWeiboBinding, tvQQBinding, tvXiaomiBinding, tvTwitterBinding, tvFacebookBinding;
	private User mUser;
	private MyProgressBar mProgressBar;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The default user icon stands in while loading, for an empty URI and on a failed load; loaded
	 * images are cached in memory and on disk.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_user_icon)
			.showImageForEmptyUri(R.drawable.default_user_icon)
			.showImageOnFail(R.drawable.default_user_icon).cacheInMemory()
			.cacheOnDisc().build();

	private Configuration config;
	private RadioButton TwRadio, HkRadio;
	/**
	 * True while a radio change may apply a new locale; see judgeLanguage and onStop for how it is
	 * toggled.
	 */
	private boolean CHOOSELANGUAGE = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		setTitle(R.string.title_user_info);
		setUpLeftBackButton();
		ScreenUtil.makeStatusBarTransparent(this, false);
		
		findViewById(R.id.rlWeiboBinding).setOnClickListener(this);
		findViewById(R.id.rlQQBinding).setOnClickListener(this);
		findViewById(R.id.rlXiaomiBinding).setOnClickListener(this);
		findViewById(R.id.btnLogout).setOnClickListener(this);
		findViewById(R.id.rlTwitterBinding).setOnClickListener(this);
		findViewById(R.id.rlFacebookBinding).setOnClickListener(this);
		
		RadioGroup radiogroup_choose_langue = (RadioGroup) findViewById(R.id.radiogroup_choose_langue);
		radiogroup_choose_langue.setOnCheckedChangeListener(this);
		TwRadio = (RadioButton) findViewById(R.id.radio_tw);
		HkRadio = (RadioButton) findViewById(R.id.radio_hk);
		// The device locale's country decides the rows: CN shows Weibo and QQ, US shows Twitter
		// and Facebook, and every other country shows Twitter, Facebook and the language chooser.
		if(this.getResources().getConfiguration().locale.getCountry().equals("CN")){
			findViewById(R.id.rlWeiboBinding).setVisibility(View.VISIBLE);
			findViewById(R.id.rlQQBinding).setVisibility(View.VISIBLE);
			findViewById(R.id.rlTwitterBinding).setVisibility(View.GONE);
			findViewById(R.id.rlFacebookBinding).setVisibility(View.GONE);
			findViewById(R.id.ll_choose_language).setVisibility(View.GONE);
		}else if(this.getResources().getConfiguration().locale.getCountry().equals("US")){
			findViewById(R.id.rlWeiboBinding).setVisibility(View.GONE);
			findViewById(R.id.rlQQBinding).setVisibility(View.GONE);
			findViewById(R.id.rlTwitterBinding).setVisibility(View.VISIBLE);
			findViewById(R.id.rlFacebookBinding).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_choose_language).setVisibility(View.GONE);
		}else {
			findViewById(R.id.rlWeiboBinding).setVisibility(View.GONE);
			findViewById(R.id.rlQQBinding).setVisibility(View.GONE);
			findViewById(R.id.rlTwitterBinding).setVisibility(View.VISIBLE);
			findViewById(R.id.rlFacebookBinding).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_choose_language).setVisibility(View.VISIBLE);
		}
		mUser = UserManager.getInstance().getUser();
		tvWeiboBinding = (TextView) findViewById(R.id.tvWeiboBinding);
		tvQQBinding = (TextView) findViewById(R.id.tvQQBinding);
		tvXiaomiBinding = (TextView) findViewById(R.id.tvXiaomiBinding);
		tvTwitterBinding = (TextView) findViewById(R.id.tvTwitterBinding);
		tvFacebookBinding = (TextView) findViewById(R.id.tvFacebookBinding);
		mProgressBar = new MyProgressBar(this);

		User user = UserManager.getInstance().getUser();
		TextView tvNickname = (TextView) findViewById(R.id.tvNickname);
		tvNickname.setText(user.getUserNickName());
		ImageView mIvIcon = (ImageView) findViewById(R.id.ivIcon);
		String userIcon = user.getUserIcon();
		if (!TextUtils.isEmpty(userIcon)) {
			imageLoader.displayImage(userIcon, mIvIcon, mOptions);
		}
		
		// judgeLanguage must run after the radio buttons are found, because it checks one of them.
		judgeLanguage();
		anycload();
	}

	/**
	 * Updates one binding label; a null platform means the Xiaomi row, read from the stored user,
	 * while a known platform is matched by name ignoring case and judged by isValid. A name
	 * matching none of the four falls back to the Xiaomi label. Every call also dismisses the
	 * progress bar.
	 */
	private void anycload(Platform mPlatInfo) {
		TextView tv = tvXiaomiBinding;
		boolean isone = false;
		if (mPlatInfo == null) {
			isone = mUser.isXiaomiBinding();
		} else {
			if (mPlatInfo.getName().compareToIgnoreCase(SinaWeibo.NAME) == 0) {
				tv = tvWeiboBinding;
			} else if (mPlatInfo.getName().compareToIgnoreCase(QZone.NAME) == 0) {
				tv = tvQQBinding;
			} else if (mPlatInfo.getName().compareToIgnoreCase(Twitter.NAME) == 0) {
				tv = tvTwitterBinding;
			} else if (mPlatInfo.getName().compareToIgnoreCase(Facebook.NAME) == 0) {
				tv = tvFacebookBinding;
			}
			isone = mPlatInfo.isValid();
		}
		if (isone) {
			tv.setText(R.string.text_binded);
		} else {
			tv.setText(R.string.text_unbinding);
		}
		mProgressBar.dismiss();
	}
	/**
	 * Refreshes all five labels, with the Xiaomi row last, through the single-platform overload.
	 */
	private void anycload() {
		ShareSDK.initSDK(this);
		Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		Platform qzone = ShareSDK.getPlatform(this, QZone.NAME);
		Platform twitter = ShareSDK.getPlatform(this, Twitter.NAME);
		Platform facebook = ShareSDK.getPlatform(this, Facebook.NAME);
		anycload(weibo);
		anycload(qzone);
		anycload(twitter);
		anycload(facebook);
		anycload(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlWeiboBinding:
			bindSNSAccount(SinaWeibo.NAME, this);
			break;
		case R.id.rlQQBinding:
			bindSNSAccount(QZone.NAME, this);
			break;
		case R.id.rlTwitterBinding:
			bindSNSAccount(Twitter.NAME, this);
			break;
		case R.id.rlFacebookBinding:
			bindSNSAccount(Facebook.NAME, this);
			break;
		case R.id.btnLogout:
			doLogout();
			break;
		default:
			break;
		}
	}

	private void doLogout() {
		getHelper().showCustomDialog(getSupportFragmentManager(), null,
				getString(R.string.sure_to_logout),
				new CustomDialogCallback() {

					@Override
					public void onPositiveButtonClicked(int requestCode) {
						// Logout runs before finish so the session is cleared before this screen
						// closes.
						UserManager.getInstance().logout2(UserInfoActivity.this);
						UserInfoActivity.this.finish();
					}
				});
	}

	/**
	 * 绑定或解绑第三方社交平台帐号
	 **/
	private void bindSNSAccount(String strPlatformName,
			PlatformActionListener listener) {
		ShareSDK.initSDK(this);
		final Platform platform = ShareSDK.getPlatform(this, strPlatformName);
		platform.setPlatformActionListener(this);
		if (platform.isValid()) {
			getHelper().showDialog(getString(R.string.prompt),
					getString(R.string.sure_to_unbind),
					new ShowDialogCallback() {

						@Override
						public void callback(boolean sure) {
							if (sure) {
								OauthByShareSDKManager
										.removePlatformSNSAccount(platform);
								anycload(platform);
								getHelper().showMessage(
										R.string.unbind_success);
							}
						}
					});
		} else {
			mProgressBar.show();
			OauthByShareSDKManager.bindPlatformAccount(this, platform);
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mProgressBar.dismiss();
			}
		});
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mProgressBar.dismiss();
				getHelper().showMessage(R.string.bind_success);
				// After a successful bind, every label is refreshed, because the callback does not
				// say which row changed.
				anycload();
			}
		});
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mProgressBar.dismiss();
				getHelper().showMessage(R.string.bind_failed);
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A locale is applied only when the checked button's text equals one of the two language
		// strings and CHOOSELANGUAGE is true; for example, a tap on the HK button while the flag
		// is true sets zh_HK and broadcasts the refresh. The configuration is written back in
		// every case, and the flag is then left false.
		int radioButtonId = group.getCheckedRadioButtonId();
		RadioButton rb = (RadioButton) findViewById(radioButtonId);
		Resources resources = this.getResources();
		config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();

		if (rb.getText().equals(
				this.getResources().getString(R.string.tw_language))&&CHOOSELANGUAGE) {
			config.locale = Locale.TAIWAN;

			startRefresh();
		} else if (rb.getText().equals(
				this.getResources().getString(R.string.hk_language))&&CHOOSELANGUAGE) {
			config.locale = new Locale("zh","HK");

			startRefresh();
		} 
		resources.updateConfiguration(config, dm);
		CHOOSELANGUAGE=false;
	}

	public void judgeLanguage() {
		// Only the country part of the current locale is compared, so "TW" checks the Taiwan
		// button, "HK" the Hong Kong one, and any other value leaves both unchecked.
		String language = this.getResources().getConfiguration().locale
				.getCountry();
		Log.d("userinfo", language);
		// suppress the language switch while restoring the current selection
		CHOOSELANGUAGE = false;
		if (language.equals("TW")) {
			TwRadio.setChecked(true);
		} else if (language.equals("HK")) {
			HkRadio.setChecked(true);
		}
		// Restored here because onCheckedChanged, run by setChecked above, leaves the flag false.
		CHOOSELANGUAGE = true;
	}

	/**
	 * Sends a broadcast with the "self_refresh" action so receivers registered for it can react to
	 * the new locale.
	 */
	public void startRefresh() {
		Intent intent=new Intent();
		intent.setAction("self_refresh");
	    sendBroadcast(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The flag is false only after onCheckedChanged ran outside judgeLanguage, so after the
		// user picks a language this screen finishes as soon as it is stopped.
		if(!CHOOSELANGUAGE){
			finish();
		}
	}
}
