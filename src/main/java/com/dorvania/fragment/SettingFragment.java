/*
 * Settings screen whose two rows open the introduction guide or start an update check, and whose
 * callbacks handle sharing. The upgrade row registers an update listener and forces a check, the
 * listener maps the result to a dialog or a toast, and onDestroy clears it again. ShareSDK is
 * initialised in onCreate, and the share callbacks show and dismiss the progress bar and report
 * the outcome.
 */
package com.dorvania.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.WelcomeGuideActivity;
import com.dorvania.base.BaseTitleBarFragment;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.newui.CameraListActivity;
import com.dorvania.newui.CameraSettingActivity;
import com.dorvania.widget.MyProgressBar;
import com.dorvania.yicamera.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;

public class SettingFragment extends BaseTitleBarFragment implements View.OnClickListener, PlatformActionListener, ShareContentCustomizeCallback {
	protected static final String TEMP_FILE_NAME = "logo.jpg";
	private static final int CAMERA_SCAN_REQUEST = 101;

	/**
	 * Created in onActivityCreated and shown or dismissed by the share callbacks.
	 */
	private MyProgressBar mProgressBar;

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(getActivity());
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		View v = View.inflate(getActivity(), R.layout.setting, null);
		v.findViewById(R.id.rlAntsIntroduce).setOnClickListener(this);
		v.findViewById(R.id.rlAppUpgrade).setOnClickListener(this);
		return v;
	} 

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mProgressBar = new MyProgressBar(getActivity());
		setTitle(R.string.menu_setting);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlAppUpgrade:
			showAppUpgrade();
			break;
		case R.id.rlAntsIntroduce:
			showWelcomeGuide();
			break;
		default:
			break;
		}
	}

	private void showAppUpgrade() {
		// The listener is set before forceUpdate so that the result of this check reaches it.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override 
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// The result can arrive after the fragment has left its activity; this check stops
				// the dialog and toasts from getting a null context.
				if (getActivity() == null) {
					return;
				}
				// Status 0 shows the update dialog with the response; 1, 2 and 3 show the
				// none_update, no_wifi_onlywifi_update and timeout toasts; any other status does
				// nothing.
				switch (updateStatus) {
				case 0:
					UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
					break;
				case 1:
					Toast.makeText(getActivity(), R.string.none_update, Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(getActivity(), R.string.no_wifi_onlywifi_update, Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(getActivity(), R.string.timeout, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		UmengUpdateAgent.forceUpdate(getActivity());
	}

	private void showWelcomeGuide() {
		Intent intent = new Intent(getActivity(), WelcomeGuideActivity.class);
		intent.putExtra("is_introduce", true);
		startActivity(intent);
	}

	private void manageCamera() {
		// With no devices the message is shown and, since 0 is not 1, CameraListActivity still
		// starts; exactly one device opens its settings directly.
		if(AntsApplication.myDeviceList.size() == 0) {
			getHelper().showMessage(R.string.no_camera_found);
		} 

		if(AntsApplication.myDeviceList.size() == 1) {
			DeviceInfo device = AntsApplication.myDeviceList.get(0);
			Intent intent = new Intent(getActivity(), CameraSettingActivity.class);
			intent.putExtra("device", device);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(), CameraListActivity.class);
			startActivity(intent);
		}
	}

	@Override 
	public void onCancel(Platform platform, int arg1) {

		// Share callbacks are posted to the UI thread because they touch the progress bar and show
		// messages.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				mProgressBar.dismiss();
			}
		});
	}

	@Override
	public void onComplete(final Platform platform, int arg1, HashMap<String, Object> arg2) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				mProgressBar.dismiss();
				if(platform.getId() == 1 ||
						platform.getId() == 2 ||
						platform.getId() == 3) {
					getHelper().showMessage(R.string.op_success);
				}
			}
		});
	}

	@Override 
	public void onError(final Platform platform, int arg1, Throwable arg2) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				mProgressBar.dismiss();
				if(platform.getId() == 1 ||
						platform.getId() == 2 ||
						platform.getId() == 3) {
					getHelper().showMessage(R.string.op_failed);
				}
			}
		});
	}

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		// The progress bar shows only for platform ids 1, 2 and 3, the same ids for which
		// onComplete and onError show a message.
		if(platform.getId() == 1 ||
				platform.getId() == 2 ||
				platform.getId() == 3) {
			mProgressBar.show();
		}
	}

	@Override 
	public void onDestroy() {
		// Clears the listener so the static update agent no longer references this fragment's
		// anonymous callback after destruction.
		UmengUpdateAgent.setUpdateListener(null);
		super.onDestroy();
	}
}
