/*
 * Fetches a fresh password from the server when a camera reports that its password was rejected,
 * then hands that password back to the camera. onPasswordInvalid schedules the fetch on a Handler,
 * and doRefreshPasswordAndConnectCamera picks one of two server requests depending on whether the
 * device's shareCount is 1. A usable password is applied 2000 ms later through
 * updatePasswordDelay. A network failure reschedules the whole refresh after 5000 ms while the
 * camera still allows retries. Any other outcome disconnects the camera and reports a negative
 * error code to it.
 */
package com.dorvania.yicamera.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.config.AppConfig;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.HttpClientV4;
import com.dorvania.yicamera.http.v2.HttpClientCallback;
import com.dorvania.yicamera.http.v2.HttpClientFactory;
import com.dorvania.yicamera.util.CameraUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.PasswordInvalidProcesser;
import com.syvolin.log.AntsLog;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class PasswordInvalidProcesserImpl implements PasswordInvalidProcesser
{
    protected static final String TAG = "PasswordInvalidProcesserImpl";
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so every delayed
     * refresh and password update runs on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * If the server returns this exact value, the camera is disconnected with error -1004 instead
     * of being given the password.
     */
    private static final String CAMERA_FORBID_BY_SERVER_PWD = "000000000000000";

    public PasswordInvalidProcesserImpl(Context context)
    {
    }

    @Override
    public void onPasswordInvalid(AntsCamera antsCamera)
    {
        // The first attempt has no delay, and retries after a failure re-enter below with 5000 ms.
        refreshPasswordAndConnectCamera(antsCamera, 0);
    }

    private void refreshPasswordAndConnectCamera(final AntsCamera antsCamera, int delayMills)
    {
        User user = UserManager.getInstance().getUser();
        // If no user is logged in, nothing is scheduled and the camera gets no error callback.
        if (!user.isLogin()) {
            return;
        }
        final String token = user.getUserToken();
        final String tokenSecret = user.getUserTokenSecret();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doRefreshPasswordAndConnectCamera(antsCamera, token, tokenSecret);
            }
        }, delayMills);
    }

    private void doRefreshPasswordAndConnectCamera(final AntsCamera antsCamera, String token, String tokenSecret)
    {
        // A null camera, or a UID that DevicesManager does not know, ends the refresh silently
        // with no error reported.
        if (antsCamera == null) {
            return;
        }

        final DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(antsCamera.getUID());
        if (deviceInfo == null) {
            return;
        }

        // A shareCount of exactly 1 uses the shared-password request keyed by the user's account;
        // every other count uses the request keyed by DID and pinCode.
        if (deviceInfo.shareCount == 1) {
            User user = UserManager.getInstance().getUser();
            HttpClientV4 httpClient = new HttpClientV4(user.getUserToken(), user.getUserTokenSecret());
            String userid = user.getUserAccount();
            httpClient.getDeviceSharedPassword(userid, deviceInfo.UID, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // A response without a code reads as -1, which falls through to the -997
                    // branch, and a response without a data object returns without touching the
                    // camera.
                    int code = response.optInt("code", -1);
                    if (code == 20000) {
                        JSONObject jsonContent = response.optJSONObject("data");
                        if(jsonContent == null){
                            return;
                        }
                        String password = jsonContent.optString("password");
                        // An empty password is replaced by CameraUtil's fixed password for the
                        // UID. Otherwise it is decrypted with the first 16 characters of the UID
                        // as the key, so the UID must be at least 16 characters long. For example,
                        // code 20000 with an empty password gives the fixed password, which is
                        // applied 2000 ms later if canRetryConnect is true.
                        if (TextUtils.isEmpty(password)) {
                            password = CameraUtil.getFixedPassword(deviceInfo.UID);
                        } else {
                            password = CameraUtil.decrypt(deviceInfo.UID.substring(0,16), password);
                        }
                        AntsLog.i(TAG, "onRefreshPasswordSuccess-from server");
                        if (CAMERA_FORBID_BY_SERVER_PWD.equals(password)) {
                            antsCamera.disconnect();
                            antsCamera.receivePasswordError(-1004);
                        } else if (antsCamera.canRetryConnect()) {
                            updatePasswordDelay(antsCamera, password, 2000);
                        } else {
                            antsCamera.disconnect();
                            antsCamera.receivePasswordError(-998);
                        }
                    } else {
                        antsCamera.disconnect();
                        antsCamera.receivePasswordError(-997);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    AntsLog.d(TAG, "doRefreshPasswordAndConnectCamera onFailure");
                    // Each failure reschedules the full refresh, including the login check, so the
                    // loop ends only when canRetryConnect returns false (error -1003) or a
                    // response arrives.
                    if (antsCamera.canRetryConnect()) {
                        refreshPasswordAndConnectCamera(antsCamera, 5000);
                    } else {
                        antsCamera.disconnect();
                        antsCamera.receivePasswordError(-1003);
                    }
                }
            });
        } else {
            // The password from this request is used as returned, without the decryption step the
            // shared path applies.
            HttpClientFactory.getHttpClientApi().getDevicePassword(deviceInfo.DID, deviceInfo.pinCode, new HttpClientCallback<String>() {
                @Override
                public void onSuccess(int resultCode, String password) {
                    if (resultCode == 20000) {
                        AntsLog.i(TAG, "onRefreshPasswordSuccess-from server");
                        if (CAMERA_FORBID_BY_SERVER_PWD.equals(password)) {
                            antsCamera.disconnect();
                            antsCamera.receivePasswordError(-1004);
                        } else if (antsCamera.canRetryConnect()) {
                            updatePasswordDelay(antsCamera, password, 2000);
                        } else {
                            antsCamera.disconnect();
                            antsCamera.receivePasswordError(-998);
                        }
                    } else if (resultCode == 20202) {
                        antsCamera.disconnect();
                        antsCamera.receivePasswordError(-997);
                    } else if (resultCode == -13) {
                        // Clears the global AppConfig.IsTokenChecked flag before reporting -998.
                        AppConfig.IsTokenChecked = false;
                        antsCamera.disconnect();
                        antsCamera.receivePasswordError(-998);
                    } else {
                        antsCamera.disconnect();
                        antsCamera.receivePasswordError(-997);
                    }
                }

                @Override
                public void onFailure(int errorCode, Bundle errorBundle) {
                    AntsLog.d(TAG, "doRefreshPasswordAndConnectCamera onFailure");
                    if (antsCamera.canRetryConnect()) {
                        refreshPasswordAndConnectCamera(antsCamera, 5000);
                    } else {
                        antsCamera.disconnect();
                        antsCamera.receivePasswordError(-1003);
                    }
                }
            });
        }
    }

    /**
     * The new password is saved to DevicesManager only when it differs from the camera's current
     * one. updatePassword is called either way, after the delay.
     */
    private void updatePasswordDelay(final AntsCamera antsCamera, final String password, int delayInMills)
    {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!antsCamera.isSamePasswrod(password)) {
                    DevicesManager.getInstance().setViewPassword(antsCamera.getUID(), password);
                }
                antsCamera.updatePassword(password);
            }
        }, delayInMills);
    }
}
