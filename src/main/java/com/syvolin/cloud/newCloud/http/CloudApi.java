/*
 * Declares the requests as a Retrofit interface: CloudService passes each one a map it has already
 * filled, and Retrofit's RxJava adapter sends the request only when the returned Observable is
 * subscribed. Paths start with a slash, so Retrofit resolves them from the base URL's host and
 * drops any path in the base URL. Cloud state lives under /cloud/v8; plans, orders, payments and
 * charge cards live under /orderpay/v8. Answers typed JsonElement or String are left for the
 * caller to read.
 */
package com.syvolin.cloud.newCloud.http;

import com.google.gson.JsonElement;
import com.syvolin.base.http.Response;
import com.syvolin.cloud.newCloud.bean.BannerDetailInfo;
import com.syvolin.cloud.newCloud.bean.CardActivationCodeInfo;
import com.syvolin.cloud.newCloud.bean.ChargeCardInfo;
import com.syvolin.cloud.newCloud.bean.CloudAlarmStatus;
import com.syvolin.cloud.newCloud.bean.CloudDeviceInfo;
import com.syvolin.cloud.newCloud.bean.CloudImageInfoObject;
import com.syvolin.cloud.newCloud.bean.DeviceAdBanner;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.bean.FreeCloudInfo;
import com.syvolin.cloud.newCloud.bean.NearlysevendayBean;
import com.syvolin.cloud.newCloud.bean.OrderInfo;
import com.syvolin.cloud.newCloud.bean.QuarterInfo;
import com.syvolin.cloud.newCloud.bean.QuickViewDay;
import com.syvolin.cloud.newCloud.bean.ServiceInfo;
import com.syvolin.cloud.newCloud.bean.TrialInfo;
import com.syvolin.cloud.newCloud.bean.TrialStatus;
import com.syvolin.cloud.newCloud.bean.WechatPayInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * The cloud server's endpoints that CloudService calls. Reads are GETs with the parameters in the
 * query; changes are form POSTs. Every answer is wrapped in Response.
 */
public interface CloudApi {

    /**
     * Trial status and trial offer, each answered with a bean that has no fields.
     */
    @GET("/cloud/v8/trial/status")
    Observable<Response<TrialStatus>> queryTrialStatus(@QueryMap Map<String, String> params);

    @GET("/cloud/v8/trial")
    Observable<Response<TrialInfo>> getCloudTrial(@QueryMap Map<String, String> params);

    @GET("/cloud/v8/service/list")
    Observable<Response<List<ServiceInfo>>> queryServiceList(@QueryMap Map<String, String> params);

    /**
     * A list of CloudDeviceInfo; CloudManager.queryCloudDeviceInfo keys each entry's
     * DeviceCloudInfo by its eiNumber and drops entries that lack either.
     */
    @GET("/cloud/v8/device/list")
    Observable<Response<List<CloudDeviceInfo>>> queryDeviceCloudList(@QueryMap Map<String, String> params);

    /**
     * One camera's plan; CloudManager.queryDeviceCloudInfo stores it under the uid it asked for.
     */
    @GET("/cloud/v8/device/info")
    Observable<Response<DeviceCloudInfo>> queryDeviceCloudInfo(@QueryMap Map<String, String> params);

    /**
     * Same answer type as device/info, from the 4G path.
     */
    @GET("/cloud/v8/device/4g/info")
    Observable<Response<DeviceCloudInfo>> query4GDeviceCloudList(@QueryMap Map<String, String> params);

    /**
     * CloudManager.getQuickView wraps these days into a single QuickViewStat for the camera.
     */
    @GET("/cloud/v8/video/dates")
    Observable<Response<List<QuickViewDay>>> getCloudVideoDates(@QueryMap Map<String, String> params);

    /**
     * CloudImageManager.load copies each entry of the answer's images list into a CloudImageInfo.
     */
    @GET("/cloud/v8/images")
    Observable<Response<CloudImageInfoObject>> getCloudImages(@QueryMap Map<String, String> params);

    /**
     * Answered as a plain string map, so the keys are not checked by type.
     */
    @GET("/cloud/v8/video")
    Observable<Response<HashMap<String, String>>> getCloudVideo(@QueryMap Map<String, String> params);

    /**
     * Retrofit refuses a FieldMap without FormUrlEncoded, so each POST here keeps both annotations
     * together.
     */
    @FormUrlEncoded
    @POST("/cloud/v8/video/delete")
    Observable<Response<String>> deleteCloudVideo(@FieldMap Map<String, String> params);

    /**
     * Same path as setCloudFlag: GET reads the flags and POST writes them; CloudManager asks with
     * business type 1 for video and 2 for face.
     */
    @GET("/cloud/v8/flag")
    Observable<Response<JsonElement>> getCloudFlag(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/cloud/v8/flag")
    Observable<Response<String>> setCloudFlag(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/cloud/v8/flag/face")
    Observable<Response<String>> setCloudFaceFlag(@FieldMap Map<String, String> params);

    /**
     * Binds or unbinds a camera; CloudManager.unbindDevice sends false through CloudService.
     */
    @FormUrlEncoded
    @POST("/cloud/v8/device/bind")
    Observable<Response<String>> setDeviceBind(@FieldMap Map<String, String> params);

    /**
     * Activates the free plan; CloudManager.activateFreeCloud then drops its stored FreeCloudInfo
     * for the camera.
     */
    @FormUrlEncoded
    @POST("/cloud/v8/device/activate")
    Observable<Response<String>> activateDeviceCloud(@FieldMap Map<String, String> params);

    /**
     * Read by CloudManager.isQuarterEnabled, which keeps the answer.
     */
    @GET("/cloud/v8/quarter")
    Observable<Response<QuarterInfo>> queryQuarterInfo(@QueryMap Map<String, String> params);

    @GET("/cloud/v8/nearlysevenday")
    Observable<Response<NearlysevendayBean>> queryNearlysevenday(@QueryMap Map<String, String> params);

    @GET("/cloud/v8/newuser")
    Observable<Response<JsonElement>> getCloudNewUser(@QueryMap Map<String, String> params);

    /**
     * One camera's free plan, whereas free/list below answers a list of them.
     */
    @GET("/cloud/v8/free")
    Observable<Response<FreeCloudInfo>> getCloudFreeInfo(@QueryMap Map<String, String> params);

    @GET("/cloud/v8/free/list")
    Observable<Response<List<FreeCloudInfo>>> getActiveInfo(@QueryMap Map<String, String> params);

    /**
     * Keyed by camera uid, each key with its list of CloudAlarmStatus.
     */
    @GET("/cloud/v8/alarm/video")
    Observable<Response<HashMap<String, List<CloudAlarmStatus>>>> getAlarmVideoInfo(@QueryMap Map<String, String> params);

    @GET("/cloud/v8/banner/all")
    Observable<Response<BannerDetailInfo>> getBannerAllList(@QueryMap Map<String, String> params);

    @GET("/cloud/v8/banner/device")
    Observable<Response<List<DeviceAdBanner>>> getCloudBannerList(@QueryMap Map<String, String> params);

    @GET("/cloud/v8/banner/statistics")
    Observable<Response<String>> getBannerStatistics(@QueryMap Map<String, String> params);

    @GET("/cloud/v8/task/list")
    Observable<Response<JsonElement>> getMap(@QueryMap Map<String, String> params);

    /**
     * The userid argument fills the {userid} segment; Retrofit URL-encodes it unless encoded is
     * set.
     */
    @GET("/cloud/v8/task/state/{userid}")
    Observable<Response<Integer>> queryTaskState(@Path("userid") String userid, @QueryMap Map<String, String> params);

    @GET("/cloud/v8/app/version")
    Observable<Response<JsonElement>> getAppVersion(@QueryMap Map<String, String> params);

    /**
     * The three SKU endpoints answer raw JSON, which their callers parse.
     */
    @GET("/orderpay/v8/sku/list")
    Observable<Response<JsonElement>> getCloudSKUList(@QueryMap Map<String, String> params);

    @GET("/orderpay/v8/sku/data")
    Observable<Response<JsonElement>> getSKUData(@QueryMap Map<String, String> params);

    @GET("/orderpay/v8/sku/4g")
    Observable<Response<JsonElement>> getCard4gSKU(@QueryMap Map<String, String> params);

    @GET("/orderpay/v8/order/token")
    Observable<Response<JsonElement>> orderCreateToken(@QueryMap Map<String, String> params);

    /**
     * Unlike most POSTs here, answered as raw JSON rather than String.
     */
    @FormUrlEncoded
    @POST("/orderpay/v8/order/create")
    Observable<Response<JsonElement>> createOrder(@FieldMap Map<String, String> params);

    @GET("/orderpay/v8/order")
    Observable<Response<String>> queryOrder(@QueryMap Map<String, String> params);

    @GET("/orderpay/v8/order/detail")
    Observable<Response<JsonElement>> orderDetail(@QueryMap Map<String, String> params);

    /**
     * CloudManager.getOrderInfo passes an order code here to get the order pending after it.
     */
    @GET("/orderpay/v8/order/pending")
    Observable<Response<OrderInfo>> getPendingOrder(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/orderpay/v8/service/delete")
    Observable<Response<String>> deleteService(@FieldMap Map<String, String> params);

    /**
     * Alipay answers are plain strings, for pay, renew and renew2 alike.
     */
    @GET("/orderpay/v8/alipay")
    Observable<Response<String>> getAlipayInfo(@QueryMap Map<String, String> params);

    @GET("/orderpay/v8/alipay/renew")
    Observable<Response<String>> getAlipayRenewInfo(@QueryMap Map<String, String> params);

    @GET("/orderpay/v8/alipay/renew2")
    Observable<Response<String>> getAlipayRenewInfo2(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/orderpay/v8/alipay/result")
    Observable<Response<String>> setAlipayResult(@FieldMap Map<String, String> params);

    /**
     * WeChat payment and renewal answer WechatPayInfo, with its package field mapped by name.
     */
    @GET("/orderpay/v8/wechat")
    Observable<Response<WechatPayInfo>> getWechatPayInfo(@QueryMap Map<String, String> params);

    @GET("/orderpay/v8/wechat/renew")
    Observable<Response<WechatPayInfo>> getWechatRenewPayInfo(@QueryMap Map<String, String> params);

    /**
     * Auto-renew answers a plain String, not WechatPayInfo.
     */
    @GET("/orderpay/v8/wechat/autorenew")
    Observable<Response<String>> getWechatAutoRenewInfo(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/orderpay/v8/wechat/result")
    Observable<Response<String>> setWechatPayResult(@FieldMap Map<String, String> params);

    /**
     * Shares its path with postChargeCard; the HTTP method alone tells the query from the post.
     */
    @GET("/orderpay/v8/chargecard")
    Observable<Response<ChargeCardInfo>> queryChargeCard(@QueryMap Map<String, String> params);

    @GET("/orderpay/v8/chargecard/sn")
    Observable<Response<String>> queryCardSn(@QueryMap Map<String, String> params);

    @GET("/orderpay/v8/chargecard/autosku")
    Observable<Response<JsonElement>> queryAutoSku(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/orderpay/v8/chargecard")
    Observable<Response<String>> postChargeCard(@FieldMap Map<String, String> params);

    /**
     * The only POST here with a typed bean answer.
     */
    @FormUrlEncoded
    @POST("/orderpay/v8/chargecard/activate")
    Observable<Response<CardActivationCodeInfo>> cardActivate(@FieldMap Map<String, String> params);
}
