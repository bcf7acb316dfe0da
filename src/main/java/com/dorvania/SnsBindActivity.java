/*
 * Lets the user bind or unbind three ShareSDK social accounts, each shown as one toggle button.
 * onCreate initializes the SDK, fetches the three Platform objects and makes this activity both
 * the buttons' click listener and the platforms' action listener. A click goes through onClick to
 * bindSns, which either confirms and removes a stored account or starts authorize(). The SDK then
 * answers through onComplete, onError or onCancel, and anycload repaints the buttons after every
 * change.
 */
package com.dorvania;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.dorvania.util.ShowDialogCallback;
import com.dorvania.widget.MyProgressBar;
import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;

import java.util.HashMap;

public class SnsBindActivity extends BaseActivity implements
		View.OnClickListener, PlatformActionListener {

	/**
	 * Platform handles looked up in onCreate. isValid() on each decides both the button's look and
	 * whether a click binds or unbinds, so they must be set before anycload or bindSns runs.
	 */
	Platform weibo;
	Platform tencentweibo;
	Platform qzone;
	Button button_bindsinaweibo;
	Button button_bindtencentweibo;
	Button button_bindqzone;

	/**
	 * Shown when authorize() starts and dismissed by whichever listener callback comes back.
	 */
	private MyProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns_bind);
		ShareSDK.initSDK(this);
		this.setTitle(R.string.sns_bind);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		button_bindsinaweibo = (Button) findViewById(R.id.button_bindsinaweibo);
		button_bindtencentweibo = (Button) findViewById(R.id.button_bindtencentweibo);
		button_bindqzone = (Button) findViewById(R.id.button_bindqzone);

		button_bindsinaweibo.setOnClickListener(this);
		button_bindtencentweibo.setOnClickListener(this);
		button_bindqzone.setOnClickListener(this);

		mProgressBar = new MyProgressBar(this);

		weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		tencentweibo = ShareSDK.getPlatform(this, "weibo");
		qzone = ShareSDK.getPlatform(this, QZone.NAME);
		// Results for all three platforms arrive at this one activity, and its callbacks do not
		// tell the platforms apart.
		weibo.setPlatformActionListener(this);
		tencentweibo.setPlatformActionListener(this);
		qzone.setPlatformActionListener(this);

		// Paints the starting state of each button from any authorization already stored.
		anycload();

	}

	/**
	 * Positions 0, 1 and 2 follow the order used in onClick, and any other value does nothing.
	 * Unbinding removes the account and repaints at once, with no SDK callback. Binding shows the
	 * progress bar and leaves the result to the listener methods.
	 */
	public void bindSns(int position) {
		ShareSDK.initSDK(this);
		switch (position) {
		case 0:// SINA
			if (weibo.isValid()) {
				getHelper().showDialog(getString(R.string.prompt),getString(R.string.sure_to_unbind),new ShowDialogCallback(){
					@Override
					public void callback(boolean sure) {
						if(sure){
							weibo.removeAccount();
							anycload();
							getHelper().showMessage(R.string.unbind_success);
						}
					}
				});
			} else {
				mProgressBar.show();
				weibo.authorize();
			}
			
			break;
		case 1:// TENCENT
			if (tencentweibo.isValid()) {
				getHelper().showDialog(getString(R.string.prompt),getString(R.string.sure_to_unbind),new ShowDialogCallback(){
					@Override
					public void callback(boolean sure) {
						if(sure){
							tencentweibo.removeAccount();
							anycload();
							getHelper().showMessage(R.string.unbind_success);
						}
					}
				});
				
			} else{
				mProgressBar.show();
				tencentweibo.authorize();
			}
				
			break;
		case 2:// QZONE
			if (qzone.isValid()) {
				getHelper().showDialog(getString(R.string.prompt),getString(R.string.sure_to_unbind),new ShowDialogCallback(){
					@Override
					public void callback(boolean sure) {
						if(sure){
							qzone.removeAccount();
							anycload();
							getHelper().showMessage(R.string.unbind_success);
						}
					}
				});
				
			} else{
				mProgressBar.show();
				qzone.authorize();
			}
			break;
		}
	}

	/**
	 * A cancelled authorization only hides the progress bar and leaves the buttons unchanged. The
	 * work is posted to the UI thread, whatever thread the SDK calls back on.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressBar.dismiss();
			}
		});
	}

	/**
	 * A valid platform gets the cancel-bind text and the on background, otherwise the bind text
	 * and the off background. All three buttons are refreshed on every call.
	 */
	private void anycload() {
		if (weibo.isValid()) {
			button_bindsinaweibo.setText(R.string.cancel_bind);
			button_bindsinaweibo
					.setBackgroundResource(R.drawable.selector_bind_button_on);
		} else {
			button_bindsinaweibo.setText(R.string.bind);
			button_bindsinaweibo
					.setBackgroundResource(R.drawable.selector_bind_button_off);
		}
		if (tencentweibo.isValid()) {
			button_bindtencentweibo.setText(R.string.cancel_bind);
			button_bindtencentweibo
					.setBackgroundResource(R.drawable.selector_bind_button_on);
		} else {
			button_bindtencentweibo.setText(R.string.bind);
			button_bindtencentweibo
					.setBackgroundResource(R.drawable.selector_bind_button_off);
		}
		if (qzone.isValid()) {
			button_bindqzone.setText(R.string.cancel_bind);
			button_bindqzone
					.setBackgroundResource(R.drawable.selector_bind_button_on);
		} else {
			button_bindqzone.setText(R.string.bind);
			button_bindqzone
					.setBackgroundResource(R.drawable.selector_bind_button_off);
		}
	}

	/**
	 * Reports success and repaints for any platform and action, so a newly valid account flips its
	 * button to cancel-bind.
	 */
	@Override
	public void onComplete(Platform platform, int action,
                           HashMap<String, Object> result) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressBar.dismiss();
				getHelper().showMessage(R.string.bind_success);
				anycload();
			}
		});
	}

	/**
	 * The trace prints on the calling thread, while the dismiss and the message run on the UI
	 * thread. The buttons keep their previous state.
	 */
	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		throwable.printStackTrace();
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressBar.dismiss();
				getHelper().showMessage(R.string.bind_failed);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_bindsinaweibo:
			bindSns(0);
			break;
		case R.id.button_bindtencentweibo:
			bindSns(1);
			break;
		case R.id.button_bindqzone:
			bindSns(2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
