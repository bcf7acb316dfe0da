/*
 * Handles the camera SDK's password-invalid event by fetching a new share code for the device from
 * the server and feeding it back to the camera. It also forwards statistics events to
 * StatisticHelper. onPasswordInvalid schedules refreshPasswordAndConnect on the handler built in
 * the constructor. A failed request is retried every 5000 ms while the camera allows retries. A
 * returned password is stored through DevicesManager and applied to the camera 2000 ms later. When
 * retries are used up or the server rejects the request, the camera is disconnected and given an
 * error code.
 */
package com.dorvania.yicamera.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.db.DevicesManager;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.PasswordInvalidProcesser;
import com.syvolin.log.AntsLog;

import java.util.HashMap;

public class PasswordInvalidHandler implements PasswordInvalidProcesser {
    protected static final String TAG = "PasswordInvalidProcesserImpl";
	public static final String DEFAULT_PASSWORD="000000000000000";
	private Context context;
	private Handler handler;


	public PasswordInvalidHandler(Context context) {
		// new Handler() binds to the Looper of the constructing thread, so the constructor must
		// run on a thread that has one. All delayed work runs on that thread.
		this.handler = new Handler();
		this.context = context;
	}

	//判断密码无效后拉取新密码，然后连接
	private void refreshPasswordAndConnect(final AntsCamera antsCamera) {
		// A null camera, or a UID unknown to DevicesManager, ends the flow silently: no error
		// reaches the camera.
		if (antsCamera == null) {
			return;
		}

		DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(antsCamera.getUID());
		if (deviceInfo == null) {
			return;
		}

		String token = UserManager.getInstance().getUser().getUserAccount();

		// isH18OrM20Mi chooses which client the factory returns. The request carries the account,
		// the device's DID and its pinCode.
		HttpClientFactory.getClient(deviceInfo.isH18OrM20Mi()).getShareCode(token, deviceInfo.DID, deviceInfo.pinCode, new ResultCallback<String>() {
						// The Bundle overload is the failure path. While canRetryConnect allows
						// it, the whole refresh runs again after 5000 ms. Otherwise the camera is
						// disconnected with -1003.
						@Override
						public void onResult(int code, Bundle bundle) {
								AntsLog.d(TAG, "doRefreshPasswordAndConnectCamera onFailure");
								if (antsCamera.canRetryConnect()) {
										connectCameraDelayed(antsCamera, 5000);
								} else {
										antsCamera.disconnect();
										antsCamera.receivePasswordError(-1003);
								}
						}

						@Override
						public void onResult(int code, String result) {
								if (code == 20000) {
										AntsLog.d(TAG, "onRefreshPasswordSuccess-from server");
										// A share code equal to DEFAULT_PASSWORD is never applied.
										// The camera is disconnected with -1004.
										if (DEFAULT_PASSWORD.equals(result)) {
												antsCamera.disconnect();
												antsCamera.receivePasswordError(-1004);
										} else {
												// The retry allowance is checked again before a
												// fresh password is applied.
												if (antsCamera.canRetryConnect()) {
														updatePasswordDelayed(antsCamera, result, 2000);
												} else {
														antsCamera.disconnect();
														antsCamera.receivePasswordError(-998);
												}
										}
								} else {
										// Any code other than 20000 ends with -998, the same code
										// used when a valid password arrives but retries are used
										// up.
										antsCamera.disconnect();
										antsCamera.receivePasswordError(-998);
								}
						}
				});
	}

	private void connectCameraDelayed(final AntsCamera camera, int delayMillis) {
		// Nothing is scheduled once the user is logged out, which also ends the 5000 ms retry
		// loop.
		if (!UserManager.getInstance().getUser().isLogin()) {
			return;
		}

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshPasswordAndConnect(camera);
			}
		}, delayMillis);
	}

    private void updatePasswordDelayed(final AntsCamera camera,final String password, int delayMillis) {
        AntsLog.d(TAG, "updatePasswordDelay");

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The password is saved as the device's view password before the camera is told to
                // use it.
                DevicesManager.getInstance().setViewPassword(camera.getUID(), password);
                camera.updatePassword(password);
            }
        }, delayMillis);
    }


	/**
	 * Returns true only when an active network is connected and is of type WIFI. Having no active
	 * network counts as not WiFi.
	 */
	public boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return (netInfo != null && netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_WIFI);
	}

	@Override
	public void onPasswordInvalid(AntsCamera antsCamera) {
		AntsLog.d(TAG, "onPasswordInvalid:" + (antsCamera != null ? antsCamera.getUID() : "null"));
		connectCameraDelayed(antsCamera, 0);
	}

	/**
	 * Adds networkType to the caller's map, so the passed HashMap is changed. Any network other
	 * than WiFi is labelled MOBILE.
	 */
	@Override
	public void onUmengEvent(String eventId, HashMap<String, String> attributes) {
		attributes.put("networkType", isWifiConnected() ? "WIFI" : "MOBILE");
		StatisticHelper.reportEventNoDuration(context, eventId, attributes);
	}

	@Override
	public void onUmengTimeEvent(String eventId, int duration, HashMap<String, String> attributes) {
		StatisticHelper.reportEventWithDuration(context, eventId, attributes, duration);
	}
}
