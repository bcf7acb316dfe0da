/*
 * Adds camera file-listing, public-device and push-alert requests to the inherited HttpClient,
 * each sent as an asynchronous GET whose JSON reply goes to the caller's handler. Most calls
 * collect their query fields in a LinkedHashMap and sign them with getHmac, keyed by the inherited
 * token and tokenSecret. They then append the result as an hmac parameter, send the request
 * through the inherited client and log the URL with showUrl. listPublicDevice differs: it sends no
 * fields and no signature.
 */
package com.dorvania.http;

import com.dorvania.util.DateUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Date;
import java.util.LinkedHashMap;

public class HttpClientV2 extends HttpClient{

	public HttpClientV2(String token,String tokenSecret){
		super(token, tokenSecret);
	}
	
	public HttpClientV2(){
		super();
	}
	
	/**
	 * The time field is the current time as formatted by DateUtil, so each call signs a fresh
	 * value. The signature covers apiParams as filled here, in insertion order, and is computed
	 * before hmac is added to the outgoing params, so hmac itself is not part of the signed input.
	 */
	public void listK3Files(String account,String uid,String type,String startTime,String endTime,String order,JsonHttpResponseHandler responseHandler){
		LinkedHashMap<String, String> apiParams = new LinkedHashMap<String, String>();
		apiParams.put("time", DateUtil.formatToNormalStyleV2(new Date().getTime()));
		apiParams.put("token", token);
		apiParams.put("account", account);
		apiParams.put("uid", uid);
		apiParams.put("type", type);
		apiParams.put("start_time", startTime);
		apiParams.put("end_time", endTime);
		apiParams.put("order", order);
		RequestParams params = new RequestParams(apiParams);
		
		// The signing key joins the session token and its secret with an ampersand: token abc and
		// secret xyz give abc&xyz.
		String secretKey = token + "&" + tokenSecret;
		String hmac = getHmac(apiParams, secretKey);
		params.put("hmac", hmac);
		client.get(getAbsoluteUrl("/openapi/list_file"), params, responseHandler);
		showUrl("/openapi/list_file",params);
	}
	
	public void getK3NewestFile(String account,String uid,String type,JsonHttpResponseHandler responseHandler){
		LinkedHashMap<String, String> apiParams = new LinkedHashMap<String, String>();
		apiParams.put("time", DateUtil.formatToNormalStyleV2(new Date().getTime()));
		apiParams.put("token", token);
		apiParams.put("account", account);
		apiParams.put("uid", uid);
		apiParams.put("type", type);
		RequestParams params = new RequestParams(apiParams);
		
		String secretKey = token + "&" + tokenSecret;
		String hmac = getHmac(apiParams, secretKey);
		params.put("hmac", hmac);
		client.get(getAbsoluteUrl("/openapi/latest_file"), params, responseHandler);
		showUrl("/openapi/latest_file",params);
	}
	
	/**
	 * Sends an empty parameter set with no hmac, unlike the other requests here.
	 */
	public void listPublicDevice(JsonHttpResponseHandler responseHandler){
		RequestParams params = new RequestParams();
		client.get(getAbsoluteUrl("/openapi/list_public_ipc"), params, responseHandler);
		showUrl("/openapi/list_public_ipc",params);
	}
	
	public void alertSetPush(String uid,String userid,String pushflag, String pushrate,String starttime,String endtime,JsonHttpResponseHandler responseHandler){
		LinkedHashMap<String, String> apiParams = new LinkedHashMap<String, String>();
		// seq is fixed at 1, and unlike the file-listing calls no time or token field is signed
		// here.
		apiParams.put("seq", "1");
		apiParams.put("userid", userid);
		apiParams.put("uid", uid);
		apiParams.put("pushflag", pushflag);
		apiParams.put("pushrate", pushrate);
		apiParams.put("starttime", starttime);
		apiParams.put("endtime", endtime);
		RequestParams params = new RequestParams(apiParams);
		String secretKey = token + "&" + tokenSecret;
		String hmac = getHmac(apiParams, secretKey);
		params.put("hmac", hmac);
		client.get(getAbsoluteUrl("/v2/alert/set_push"), params, responseHandler);
		showUrl("/v2/alert/set_push",params);
	}
	
	public void alertGetPush(String uid,String userid,JsonHttpResponseHandler responseHandler ){
		LinkedHashMap<String, String> apiParams = new LinkedHashMap<String, String>();
		apiParams.put("seq", "1");
		apiParams.put("userid", userid);
		apiParams.put("uid", uid);
		RequestParams params = new RequestParams(apiParams);
		String secretKey = token + "&" + tokenSecret;
		String hmac = getHmac(apiParams, secretKey);
		params.put("hmac", hmac);
		client.get(getAbsoluteUrl("/v2/alert/get_push"), params, responseHandler);
		showUrl("/v2/alert/get_push",params);
	}
	
	/**
	 * Only delegates to the inherited showUrl, which each request calls after handing the GET to
	 * the client.
	 */
	@Override
	protected void showUrl(String baseUrl,RequestParams params) {
		super.showUrl(baseUrl, params);
	}
	
}
