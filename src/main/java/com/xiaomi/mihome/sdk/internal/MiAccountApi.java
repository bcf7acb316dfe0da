/*
 * Fetches the signed-in account's profile, friend relation and open id from the account web API,
 * each in its own AsyncTask. The credentials stored at construction sign every request through
 * AuthorizeApi.doHttpGet on a background thread, and the JSON "data" object is turned into a model
 * there. onPostExecute then reports the outcome to the callback on the main thread. Every failure,
 * whether an authentication error or a response that cannot be parsed, ends as onFailure with code
 * -6.
 */
package com.xiaomi.mihome.sdk.internal;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.account.openauth.AuthorizeApi;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.mihome.sdk.api.MiHomeCallback;
import com.xiaomi.mihome.sdk.api.model.MiAccountProfile;
import com.xiaomi.mihome.sdk.api.model.MiAccountRelation;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MiAccountApi {
	private String TAG = "mihome-sdk";
	
	private Context mContext;
	private long mClientId;
	private String mAccessToken;
	private String mMacKey;
	private String mMacAlgorithm;
	
	/**
	 * clientId is unboxed into mClientId here, so it must not be null.
	 */
	public MiAccountApi(Context appContext, Long clientId, String accessToken,
			String macKey, String macAlgorithm) {
		super();
		mContext = appContext;
		mClientId = clientId;
		mAccessToken = accessToken;
		mMacKey = macKey;
		mMacAlgorithm = macAlgorithm;
	}
	
	public void getMiAccountProfile(final MiHomeCallback<MiAccountProfile> callback) {
		AsyncTask<Void, Void, MiAccountProfile> task = new AsyncTask<Void, Void, MiAccountProfile>() {
			
			@Override
			protected MiAccountProfile doInBackground(Void... params) {
				// Stays empty when the request throws; the JSON parse below then fails and the
				// task reports failure.
				String responseStr = "";
				try {
					responseStr = AuthorizeApi.doHttpGet(mContext, "/user/profile", mClientId, mAccessToken,
							mMacKey, mMacAlgorithm);
				} catch (XMAuthericationException e) {
				}
				MiAccountProfile profile = null;
				try {
					// A response without a data object throws JSONException before profile is
					// built, so null is returned and reported as failure. Missing fields become
					// empty strings.
					JSONObject jObj = new JSONObject(responseStr);
					JSONObject dataJObj = jObj.getJSONObject("data");
					profile = new MiAccountProfile();
					profile.mUserId = dataJObj.optString("userId");
					profile.mName = dataJObj.optString("miliaoNick");
					profile.mSex = dataJObj.optString("sex");
					profile.mIcon = dataJObj.optString("miliaoIcon");
					profile.mIconOrig = dataJObj.optString("miliaoIcon_orig");
					profile.mIcon75 = dataJObj.optString("miliaoIcon_75");
					profile.mIcon90 = dataJObj.optString("miliaoIcon_90");
					profile.mIcon120 = dataJObj.optString("miliaoIcon_120");
					profile.mIcon320 = dataJObj.optString("miliaoIcon_320");							
					
				} catch (JSONException e) {
				} catch (Exception e) {
				}

				return profile;
			}
			
			@Override
            protected void onPostExecute(MiAccountProfile profile) {
				// With a null callback the request still runs and its result is discarded.
				if (profile != null) {
					if (callback != null) {
						callback.onSuccess(profile);
					}
				} else {
					if (callback != null) {
						callback.onFailure(-6, null);
					}
				}
            }
			
		};
		
		task.execute();
		
	}
	
	public void getMiAccountRelation(final MiHomeCallback<MiAccountRelation> callback) {
		AsyncTask<Void, Void, MiAccountRelation> task = new AsyncTask<Void, Void, MiAccountRelation>() {

			@Override
			protected MiAccountRelation doInBackground(Void... params) {
				String responseStr = "";
				try {
					responseStr = AuthorizeApi.doHttpGet(mContext, "/user/relation", mClientId, mAccessToken,
                            mMacKey, mMacAlgorithm);
				} catch (XMAuthericationException e) {
				}

				MiAccountRelation relation = null;
				try {
					JSONObject jObj = new JSONObject(responseStr);
					JSONObject dataJObj = jObj.getJSONObject("data");
					relation = new MiAccountRelation();
					// friends is a comma-separated string, so "a,b" gives two entries. A missing
					// field gives optString's empty string and therefore a list holding one empty
					// entry. Arrays.asList returns a list of fixed size.
					relation.mFriendsList = Arrays.asList(dataJObj.optString("friends").split(","));
				} catch (JSONException e) {
				} catch (Exception e) {
				}

				return relation;

			}

			@Override
			protected void onPostExecute(MiAccountRelation relation) {
				if (relation != null) {
					if (callback != null) {
						callback.onSuccess(relation);
					}
				} else {
					if (callback != null) {
						callback.onFailure(-6, null);
					}
				}
			}

		};

		task.execute();
	}
	
	/**
	 * The open id comes from the openidV2 path and is the only call here that returns a plain
	 * string.
	 */
	public void getMiAccountOpenID(final MiHomeCallback<String> callback) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String responseStr = "";
				try {
					responseStr = AuthorizeApi.doHttpGet(mContext, "/user/openidV2", mClientId, mAccessToken,
							mMacKey, mMacAlgorithm);
				} catch (XMAuthericationException e) {
				}

				String openId = null;
				try {
					JSONObject jObj = new JSONObject(responseStr);
					// optJSONObject returns null for a missing data object. The next call then
					// throws NullPointerException, which the general handler catches, so openId
					// stays null.
					JSONObject dataJObj = jObj.optJSONObject("data");
					openId = dataJObj.optString("openId");
				} catch (JSONException e) {
				} catch (Exception e) {
				}

				return openId;
			}

			@Override
			protected void onPostExecute(String openId) {
				// An empty openId, which is what optString returns for a missing field, also
				// counts as failure.
				if (!TextUtils.isEmpty(openId)) {
					if (callback != null) {
						callback.onSuccess(openId);
					}
				} else {
					if (callback != null) {
						callback.onFailure(-6, null);
					}
				}
			}

		};

		task.execute();

	}
	
	
}
