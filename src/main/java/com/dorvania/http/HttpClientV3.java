/*
 * Adds device log-upload and account-migration requests to HttpClientV2, signed the same way.
 * Fields go into an ordered map and are signed with getHmac under token&tokenSecret, and the hmac
 * is appended before the GET is sent and logged.
 */
package com.dorvania.http;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedHashMap;

public class HttpClientV3 extends HttpClientV2{

	public HttpClientV3(String token,String tokenSecret){
		super(token, tokenSecret);
	}
	
	public HttpClientV3() {
		super();
	}
	
	public void getUploadLogUrl(String uid, AsyncHttpResponseHandler responseHandler)
	{
		LinkedHashMap<String, String> apiParams = new LinkedHashMap<String, String>();
		apiParams.put("seq", "1");
		// The uid argument is sent under the field name userid.
		apiParams.put("userid", uid);
		RequestParams params = new RequestParams(apiParams);
		String secretKey = token + "&" + tokenSecret;
		String hmac = getHmac(apiParams, secretKey);
		params.put("hmac", hmac);
		client.get(getAbsoluteUrl("/v3/devices/upload_log"), params, responseHandler);
		showUrl("/v3/devices/upload_log",params);
	}
	
	@Override
	protected void showUrl(String baseUrl,RequestParams params) {
		super.showUrl(baseUrl, params);
	}
	
	public void doMigrate(String code, String name, String img,
			String userAccessToken, String userReftoken, String expires,
			String scope, String key, String value, String userid,
			AsyncHttpResponseHandler responseHandler){
		LinkedHashMap<String, String> apiParams = new LinkedHashMap<String, String>();
		apiParams.put("seq", "1");
		apiParams.put("code", code);
		apiParams.put("name", name);
		apiParams.put("img", img);
		// token here carries the userAccessToken argument, while the signing key below still uses
		// the inherited token field.
		apiParams.put("token", userAccessToken);
		apiParams.put("reftoken", userReftoken);
		apiParams.put("expires", expires);
		apiParams.put("scope", scope);
		apiParams.put("key", key);
		apiParams.put("value", value);
		apiParams.put("userid", userid);
		String secretKey = token + "&" + tokenSecret;
		String hmac = getHmac(apiParams, secretKey);
		RequestParams requestParam = new RequestParams(apiParams);
		// hmac is added after signing, so the signature does not cover it; the request then goes
		// through the inherited get method rather than client.get.
		requestParam.add("hmac", hmac);
		get(getAbsoluteUrl("/v3/auth/migrate"), requestParam, responseHandler);
		showUrl("/v3/auth/migrate",requestParam);
	}
}
