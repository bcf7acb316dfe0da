/*
 * Asks a remote API whether a camera is reachable over the internet by sending its UID, then
 * reports pass or fail through the inherited endCheck. The two-argument startCheckInternet rejects
 * duplicate or malformed requests, marks the check as running, sends an HTTP GET and shows the
 * progress bar. A 200 reply is parsed as JSON for an error value, remote IP and connection mode,
 * and these are stored on the device looked up by UID. Other status codes and transport failures
 * go through onConnectFail. A second parser handles a line-based text reply in the same way.
 */
package com.dorvania.check;

import android.content.Context;
import android.util.Log;

import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.http.HttpClient;
import com.dorvania.widget.MyProgressBar;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.constants.AppUrls;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternetCheck extends NetCheck {
    private static final String TAG = "InternetCheck";
   
    private static final String INTERNET_CHECK_URL = AppUrls.API_URL + "/v1/p2p/";

    public InternetCheck(Context context, ICheckCallback callback) {
        super(context, callback);
    }

    /**
     * Has no guard of its own; the two-argument overload checks the UID length and the running
     * flag before calling it.
     */
    public void startCheckInternet(final String strUid) {
        Log.d(TAG, "start check internet...");
        HttpClient client = new HttpClient();
        client.get(INTERNET_CHECK_URL + strUid, null, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A success callback with a status other than 200 counts as a failed connection,
                // with the status code logged as the reason.
                if (statusCode == 200) {
                    DeviceInfo info = DevicesManager.getInstance().getDeviceByUid(strUid);
                    parserResponse(mContext, response, info);
                } else {
                    onConnectFail(String.valueOf(statusCode));
                }
            };

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, e, errorResponse);
				onConnectFail(e.getMessage());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, e, errorResponse);
				onConnectFail(e.getMessage());
			}

        });
    }

    /**
     * The user sees only the generic connect-error string, while the specific reason goes to the
     * log.
     */
    private void onConnectFail(String strErrorMsg) {
        Log.i(TAG, "check internet fail:" + strErrorMsg);
        endCheck(false, true, mContext.getString(R.string.checknet_error_internet_connect_error));
    }

    /**
     * getString throws JSONException when Err, RemoteIP or Mode is absent, and that is reported as
     * a connection failure.
     */
    protected void parserResponse(Context context, JSONObject response, DeviceInfo info) {
    	try {
			String strConnectInfo = response.getString("Err");
	        String strRemoteIP = response.getString("RemoteIP");
	        String strMode = response.getString("Mode");
	        
	        String strErrorMsg = context.getString(R.string.checknet_error_internet_connect_error);
	
	        // A present Err value settles the check by itself, and the method returns before the
	        // IP and mode are stored.
	        if (getCheckConnectResultByJson(context, strConnectInfo, strErrorMsg)) {
	            return;
	        }
	
	        boolean bNeedUpdateInfo = false;
	        if (strRemoteIP != null && !strRemoteIP.isEmpty()) {
	            info.remoteIP = strRemoteIP;
	        }
	
	        if (strMode != null && !strMode.isEmpty()) {
	            info.internetMode = InternetCheckResponse.RESPONSE_RESULT_MODE.from(strMode);
	        }
	
	        if (bNeedUpdateInfo) {
	            DevicesManager.getInstance().updateMyDeviceInfo(info);
	        }
	
	        endCheck(true, true, context.getString(R.string.checknet_error_internet_response_result_ok));
    	} catch (JSONException e) {
    		onConnectFail(e.getMessage());
    	}
    }

    protected void parserResponse(Context context, String strContent, DeviceInfo info) {
        String[] aResponse = strContent.split("<br>\n");
        String strErrorMsg = context.getString(R.string.checknet_error_internet_connect_error);
        if (aResponse == null) {
            endCheck(false, true, strErrorMsg);
        }
        boolean bNeedUpdateInfo = false;
        for (String strResponse : aResponse) {
            if (strResponse == null) {
                continue;
            }
            // Lines already handled as the IOTC_Connect result are skipped
            if (getCheckConnectResult(context, strResponse, strErrorMsg)) {
                continue;
            }

            // For example, "RemoteIP: 'abc'" yields "'abc'", and the quote test strips the first
            // and last characters to store "abc"; an unquoted value is not stored but still counts
            // as an update.
            String strReponseResult = parserResponseItem(strResponse, "RemoteIP: ");
            if (strReponseResult != null) {
                if (strReponseResult.startsWith("'")) {
                    info.remoteIP = strReponseResult.substring(1, strReponseResult.length() - 1);
                }
                bNeedUpdateInfo = true;
                continue;
            }

            strReponseResult = parserResponseItem(strResponse, "Mode: ");
            if (strReponseResult != null) {
                info.internetMode = InternetCheckResponse.RESPONSE_RESULT_MODE.from(strReponseResult);
                bNeedUpdateInfo = true;
                continue;
            }
        }

        // The record is saved only when a RemoteIP or Mode line was seen; an IOTC_Connect line has
        // already reported its own result, so endCheck can run for it and again below.
        if (bNeedUpdateInfo) {
            DevicesManager.getInstance().updateMyDeviceInfo(info);
        }

        endCheck(true, true, context.getString(R.string.checknet_error_internet_response_result_ok));
    }

    /**
     * The prefix is matched on the raw line, which is then trimmed and cut after the prefix
     * length, e.g. "Mode: P2P  " gives "P2P"; a line with leading spaces does not match.
     */
    private String parserResponseItem(String strResponse, String strPrefix) {
        if (strResponse.startsWith(strPrefix)) {
            String strReponseResult = strResponse.trim();
            return strReponseResult.substring(strPrefix.length());
        }
        return null;
    }

    /**
     * Returns true whenever Err is present, after ending the check: the text "null" means success,
     * and any other value fails with that value appended to the error prompt.
     */
    private boolean getCheckConnectResultByJson(Context context, String strConnectInfo, String strErrorMsg){
        boolean result = false;
        if (strConnectInfo != null){
            if (strConnectInfo.compareTo("null") == 0) {
                endCheck(true, true, context.getString(R.string.checknet_ok));
            } else {
                String errorPrompt = strErrorMsg + "\n";
                endCheck(false, true, errorPrompt + strConnectInfo);
            }
            result = true;
        }
        return result;
    }

    /**
     * An IOTC_Connect line reports success for the OK value, or failure with that value's info
     * string, and returns true; any other line returns false.
     */
    private boolean getCheckConnectResult(Context context, String strResponse, String strErrorMsg) {
        boolean bResult = true;
        String strReponseResult = parserResponseItem(strResponse, "IOTC_Connect(): ");
        if (strReponseResult != null) {
            InternetCheckResponse.RESPONSE_RESULT_IOTC_CONNECT enumResponseResult =
                    InternetCheckResponse.RESPONSE_RESULT_IOTC_CONNECT.from(strReponseResult);
            if (enumResponseResult == InternetCheckResponse.RESPONSE_RESULT_IOTC_CONNECT.RESPONSE_RESULT_IOTC_CONNECT_OK) {
                endCheck(true, true, context.getString(R.string.checknet_ok));
            } else {
            	String errorPrompt = strErrorMsg + "\n";
                endCheck(false, true, errorPrompt + enumResponseResult.toInfoString(context));
            }
        } else {
            bResult = false;
        }
        return bResult;
    }

    public void startCheckInternet(MyProgressBar progress, final String strUid){
        // Only a UID of exactly 20 characters starts a request; any other length, or a check
        // already running, returns silently with no progress bar and no endCheck, so the callback
        // never fires.
        if (mInInternetChecking || strUid.length() != 20) {
            return;
        }

        // The flag is set before the request is sent, so a repeated call is rejected by the guard
        // above.
        mInInternetChecking = true;
        startCheckInternet(strUid);
        showProgressBar(progress);
    }
}
