/*
 * Reacts to a camera reporting a bad password by asking the server for the device's current
 * password, scheduling each attempt on a Handler. A new password is stored in the database, the
 * camera and the matching in-memory device. An unchanged one leads to a delayed retry or, once the
 * camera allows no more, to a disconnect with error -998.
 */
package com.dorvania.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.bean.DeviceInfo;
import com.dorvania.bean.User;
import com.dorvania.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.PasswordInvalidProcesser;
import com.dorvania.db.DatabaseManager;
import com.dorvania.http.v2.HttpClientCallback;
import com.dorvania.http.v2.HttpClientFactory;
import com.dorvania.manager.UserManager;
import com.syvolin.log.AntsLog;

/**
 * 密码失效处理: 从服务器拉取最新设备密码.
 * 如果与当前密码不一致, 更新本地和camera中的密码; 如果一致, 稍后重试, 不能重试时走密码错误流程.
 */
public class PasswordInvalidProcesserImpl implements PasswordInvalidProcesser {
	protected static final String TAG = "PasswordInvalidProcesserImpl";
	
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that builds this
	 * object, and that thread needs a looper.
	 */
	private Handler mHandler = new Handler();
	
	public PasswordInvalidProcesserImpl(Context context) {
	}
	
	@Override
	public void onPasswordInvalid(AntsCamera antsCamera) {
		refreshPasswordAndConnectCamera(antsCamera, 0);
	}
	
	/**
	 * Nothing is scheduled when the user is not logged in, so the camera gets neither a retry nor
	 * an error report.
	 */
	private void refreshPasswordAndConnectCamera(final AntsCamera antsCamera, int delay) {
		final User user = UserManager.getInstance().getUser();
		if (user.isLogin()) {
			final String token = user.getUserToken();
			final String tokenSecret = user.getUserTokenSecret();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					doRefreshPasswordAndConnectCamera(antsCamera, token, tokenSecret);
				}
			}, delay);
		}
	}

	private void doRefreshPasswordAndConnectCamera(final AntsCamera antsCamera, String token, String tokenSecret) {
		if(antsCamera != null) {
			// A null camera is ignored without any callback.
			HttpClientFactory.getHttpClientApi().getDevicePassword(antsCamera.getUID(),new HttpClientCallback<String>() {
				@Override
				public void onSuccess(int successCode, String result) {
					// On 20000 the result is the current password. On 20202 the camera is
					// disconnected with error -997, as is any other code.
					if (successCode == 20000) {
						final String password = result;
						AntsLog.i(TAG, "onRefreshPasswordSuccess-from server");
						if (!antsCamera.isSamePasswrod(password)) {
							DatabaseManager.getInstance().updateDevicePasswordByUID(antsCamera.getUID(), password);
							if (antsCamera != null) {
								antsCamera.updatePassword(password);
							}
							
							// Copies the camera's password back into the first in-memory device
							// with the same UID, so later lookups see the new value.
							for(DeviceInfo deviceInfo : AntsApplication.myDeviceList)
							{
								if(deviceInfo.UID.equals(antsCamera.getUID()))
								{
									deviceInfo.viewPassword = antsCamera.getPassword();
									break;
								}
							}
						} else {
							AntsLog.i(TAG, "onRefreshPasswordSuccess-same error password");
							// The server returned the password the camera already has, so it
							// retries after 5 seconds while the camera allows it.
							if (antsCamera.canRetry()) {
								refreshPasswordAndConnectCamera(antsCamera, 5000);
							} else {
								antsCamera.disconnect();
								antsCamera.receivePasswordError(-998);
							}
						}
					} else if (successCode == 20202){
						antsCamera.disconnect();
						antsCamera.receivePasswordError(-997);
					} else {
						antsCamera.disconnect();
						antsCamera.receivePasswordError(-997);
					}
				}

				@Override
				public void onFailure(int errorCode, Bundle errorInfo) {
					AntsLog.d(TAG, "doRefreshPasswordAndConnectCamera onFailure");
					// Any request failure schedules another attempt after 1 second, without
					// consulting canRetry.
					refreshPasswordAndConnectCamera(antsCamera, 1000);
				}
			});
		}
	}
 
}
