/*
 * Hosts the settings screen, from which the user can replay the intro guide, check for an app
 * update, upgrade a camera's firmware, send feedback, rate the app in a market app, or open the
 * purchase screen. onCreate wires every row to onClick, which sends each click to a helper that
 * starts another activity or asks the update SDK for a check. Update results come back through
 * listeners that the SDK holds until onDestroy clears them. The ShareSDK callbacks share one
 * progress bar: onShare shows it for certain platform ids, and onComplete, onError and onCancel
 * dismiss it on the UI thread.
 */
package com.dorvania.newui.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.activity.WelcomeGuideActivity;
import com.dorvania.base.BaseTitleBarActivity;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.newui.BuyActivity;
import com.dorvania.newui.CameraListActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraUpgradeActivity;
import com.dorvania.yicamera.activity.user.FeedbackActivity;
import com.dorvania.util.ShowDialogCallback;
import com.dorvania.widget.MyProgressBar;
import com.dorvania.yicamera.R;
import com.syvolin.base.util.ScreenUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.market.sdk.XiaomiUpdateListener;

import java.util.HashMap;

public class SettingActivity extends BaseTitleBarActivity implements
		View.OnClickListener, PlatformActionListener, ShareContentCustomizeCallback {
	private static final int CAMERA_SCAN_REQUEST = 101;
	protected static final String TEMP_FILE_NAME = "logo.jpg";
	private MyProgressBar mProgressBar;
	private TextView mTvAppVersion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ShareSDK is initialised before any platform callback can reach this activity.
		ShareSDK.initSDK(this);
		setContentView(R.layout.setting);
		ScreenUtil.makeStatusBarTransparent(this, false);

		findViewById(R.id.rlAntsIntroduce).setOnClickListener(this);
		findViewById(R.id.rlAppUpgrade).setOnClickListener(this);
		findViewById(R.id.rlCameraUpgrade).setOnClickListener(this);
		findViewById(R.id.rlAppFeedback).setOnClickListener(this);
		findViewById(R.id.rlStarApp).setOnClickListener(this);
		findViewById(R.id.rlBuy).setOnClickListener(this);
		mProgressBar = new MyProgressBar(this);
		mTvAppVersion = (TextView) findViewById(R.id.tvAppVersion);

		setTitle(R.string.menu_more);
		setUpLeftBackButton();

		// The label shows the installed versionName with a "V" prefix; if the package lookup
		// fails, it keeps whatever text the layout gives it.
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			mTvAppVersion.setText("V" + pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Both the feedback and the buy rows reuse one local intent variable across cases, so each
		// case must assign it before starting the activity.
		switch (v.getId()) {
		case R.id.rlCameraUpgrade:
			showCameraUpgrade();
			break;
		case R.id.rlAppUpgrade:
			showUmengAppUpgrade();
			break;
		case R.id.rlAppFeedback:
			Intent intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.rlAntsIntroduce:
			showWelcomeGuide();
			break;
		case R.id.rlStarApp:
			doStarApp();
			break;
		case R.id.rlBuy:
			intent = new Intent(this, BuyActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * The number of known cameras picks the target: with none a message is shown, with exactly one
	 * its upgrade screen opens directly with the device and its UID, and with two or more the
	 * camera list opens with "from" set to 1 so the user can choose.
	 */
	private void showCameraUpgrade() {
		if (AntsApplication.myDeviceList.size() == 0) {
			getHelper().showMessage(R.string.you_dont_have_camera);
		} else if (AntsApplication.myDeviceList.size() == 1) {
			DeviceInfo device = AntsApplication.myDeviceList.get(0);
			Intent intent = new Intent(this, CameraUpgradeActivity.class);
			intent.putExtra("device", device);
			intent.putExtra("uid", device.UID);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, CameraListActivity.class);
			intent.putExtra("from", 1);
			startActivity(intent);
		}
	}

	/**
	 * Opens the market details page for this app's own package; any failure, for instance no
	 * installed app handling the market scheme, is caught and only printed.
	 */
	private void doStarApp() {
		try {
			String str = "market://details?id=" + getPackageName();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(str));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The listener set here replaces any listener set earlier, and forceUpdate starts the check,
	 * whose status arrives later in onUpdateReturned.
	 */
	private void showUmengAppUpgrade() {
		UmengUpdateAgent.setUpdateUIStyle(0);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo);
					break;
				case 1: // has no update
					Toast.makeText(SettingActivity.this, R.string.none_update, Toast.LENGTH_SHORT).show();
					break;
				case 2: // no wifi, update only over wifi
					Toast.makeText(SettingActivity.this,
							R.string.no_wifi_onlywifi_update, Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(SettingActivity.this, R.string.timeout, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		});
		UmengUpdateAgent.forceUpdate(this);
	}

	/**
	 * Works like the Umeng check but with the Xiaomi agent; an available update is shown through
	 * the helper dialog with the new version name and its change log.
	 */
	private void showXiaomiAppUpgrade() {
		XiaomiUpdateAgent.setUpdateListener(new XiaomiUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus,
					com.xiaomi.market.sdk.UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					getHelper().showDialog(updateInfo.versionName,
							updateInfo.updateLog, new ShowDialogCallback() {

								@Override
								public void callback(boolean sure) {
								}
							});
					break;
				case 1: // has no update
					getHelper().showMessage(R.string.none_update);
					break;
				default:
					break;
				}
			}
		});
		XiaomiUpdateAgent.update(this);
	}

	private void showWelcomeGuide() {
		Intent intent = new Intent(this, WelcomeGuideActivity.class);
		// The "is_introduce" flag is passed so the guide screen is opened as an introduction from
		// settings.
		intent.putExtra("is_introduce", true);
		startActivity(intent);

	}

	/**
	 * With one camera its settings screen opens directly; in every other case, including an empty
	 * list after the message is shown, the camera list is started.
	 */
	private void manageCamera() {
		if (AntsApplication.myDeviceList.size() == 0) {
			getHelper().showMessage(R.string.no_camera_found);
		}

		if (AntsApplication.myDeviceList.size() == 1) {
			// 跳到摄像头设置
			DeviceInfo device = AntsApplication.myDeviceList.get(0);
			Intent intent = new Intent(this, CameraSettingActivity.class);
			intent.putExtra("device", device);
			intent.putExtra("uid", device.UID);
			startActivity(intent);
		} else {
			// 跳到摄像头列表
			Intent intent = new Intent(this, CameraListActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onCancel(final Platform platform, int action) {
		// Platform callbacks are moved onto the UI thread because the progress dialog may only be
		// touched there.
		runOnUiThread(new Runnable() {
			public void run() {
				mProgressBar.dismiss();
			}
		});
	}

	@Override
	public void onComplete(final Platform platform, int action,
			HashMap<String, Object> result) {
		runOnUiThread(new Runnable() {
			public void run() {
				mProgressBar.dismiss();
				// The progress bar is always dismissed, but the success message appears only for
				// platform ids 1, 2, 3, 8 and 9.
				if (platform.getId() == 1
						|| platform.getId() == 2
						|| platform.getId() == 3
						|| platform.getId() == 9
						|| platform.getId() == 8) {
					getHelper().showMessage(R.string.op_success);
				}
			}
		});
	}

	@Override
	public void onError(final Platform platform, int action, Throwable throwable) {
		runOnUiThread(new Runnable() {
			public void run() {
				mProgressBar.dismiss();
				// Unlike onComplete, id 9 is not in this check, so a failure on that platform only
				// hides the progress bar.
				if (platform.getId() == 1
						|| platform.getId() == 2
						|| platform.getId() == 3
						|| platform.getId() == 8) {
					getHelper().showMessage(R.string.op_failed);
				}
			}
		});
	}

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		// The progress bar is shown only for the same ids that onComplete reports on, so the other
		// platforms share without a spinner.
		if (platform.getId() == 1
				|| platform.getId() == 2
				|| platform.getId() == 3
				|| platform.getId() == 9
				|| platform.getId() == 8) {
			mProgressBar.show();
		}
	}

	@Override
	public void onDestroy() {
		// Clearing both update listeners keeps the SDKs from holding the anonymous listeners, and
		// through them this activity, after it is destroyed.
		UmengUpdateAgent.setUpdateListener(null);
		XiaomiUpdateAgent.setUpdateListener(null);
		super.onDestroy();
	}

}
