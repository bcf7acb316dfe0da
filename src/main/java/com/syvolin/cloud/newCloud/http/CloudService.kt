/*
 * Builds query parameters for the cloud-storage, device, banner, order and payment endpoints and
 * sends them through CloudApi, returning each reply as an RxJava Observable. Most methods start
 * from getMap, which seeds the current user's account and region, then add "seq" = "1" and their
 * own keys; the rest start from an empty map and send only the keys they set. Payment and
 * charge-card calls pass the finished map through signed as the very last step, so the hmac covers
 * every key. Nearly every result goes through applySchedulers to unwrap Response<T>; queryTaskList
 * returns the raw Response.
 */
package com.syvolin.cloud.newCloud.http

import android.text.TextUtils
import com.google.gson.JsonElement
import com.syvolin.base.BaseApplication
import com.syvolin.base.di.HttpEngine
import com.syvolin.base.http.HttpSigner
import com.syvolin.base.http.Response
import com.syvolin.base.http.RetrofitUtil
import com.syvolin.cloud.config.ParamsConst
import com.syvolin.cloud.newCloud.CloudEnv
import com.syvolin.cloud.newCloud.CloudEnvironment
import com.syvolin.cloud.newCloud.bean.BannerDetailInfo
import com.syvolin.cloud.newCloud.bean.CardActivationCodeInfo
import com.syvolin.cloud.newCloud.bean.ChargeCardInfo
import com.syvolin.cloud.newCloud.bean.CloudAlarmStatus
import com.syvolin.cloud.newCloud.bean.CloudDeviceInfo
import com.syvolin.cloud.newCloud.bean.CloudImageInfoObject
import com.syvolin.cloud.newCloud.bean.DeviceAdBanner
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo
import com.syvolin.cloud.newCloud.bean.FreeCloudInfo
import com.syvolin.cloud.newCloud.bean.NearlysevendayBean
import com.syvolin.cloud.newCloud.bean.OrderInfo
import com.syvolin.cloud.newCloud.bean.QuarterInfo
import com.syvolin.cloud.newCloud.bean.QuickViewDay
import com.syvolin.cloud.newCloud.bean.ServiceInfo
import com.syvolin.cloud.newCloud.bean.TrialInfo
import com.syvolin.cloud.newCloud.bean.TrialStatus
import com.syvolin.cloud.newCloud.bean.WechatPayInfo
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import java.util.TreeMap

/**
 * Keeps no mutable state of its own: each call reads the user from httpEngine at that moment and
 * builds a new map, so calls may run in any order or concurrently without sharing parameters.
 */
class CloudService constructor(private val cloudApi: CloudApi, private val httpEngine: HttpEngine) {

    /**
     * Returns a fresh map on each call, so a method can add, overwrite or remove keys without
     * touching other requests. A caller that puts "userid" or "region" again replaces these seeded
     * values; getCloudFlag and setCloudFaceFlag do this with a caller-supplied userid.
     */
    private fun getMap(): HashMap<String, String> {
        val hashMap = HashMap<String, String>()
        hashMap["userid"] = httpEngine.getUser().geAccount()
        hashMap["region"] = httpEngine.getUser().getRegion()
        return hashMap
    }

    /**
     * Returns RetrofitUtil's response transformer, which turns a stream of Response<T> into a
     * stream of T. T is inferred at each compose call from the CloudApi method's declared return
     * type, so no method names it explicitly.
     */
    private fun <T : Any> applySchedulers(): ObservableTransformer<Response<T>, T> {
        return RetrofitUtil.responseTransformer()
    }

    /**
     * Adds the parameters' signature, made with the user's HMAC key over the keys in sorted order,
     * to them as "hmac". Every key must be in before this; one added later is not covered.
     */
    private fun signed(params: HashMap<String, String>): HashMap<String, String> {
        // The signature is computed over a sorted copy taken before "hmac" is inserted, so the
        // hmac value never signs itself and the caller's map stays a HashMap.
        params["hmac"] = HttpSigner.sign(TreeMap(params), httpEngine.getUser().getHmac())
        return params
    }

    fun getTrialStatus(): Observable<TrialStatus> {
        val params = getMap()
        params["userid"] = httpEngine.getUser().geAccount()
        params["region"] = httpEngine.getUser().getRegion()
        params["seq"] = "1"
        // The platform is read from CloudEnvironment on each call rather than passed in, unlike
        // queryServiceList and getCloudTrial, which take it as an argument.
        params["appPlatform"] = CloudEnvironment.getAppPlatform()
        return cloudApi.queryTrialStatus(params).compose(applySchedulers())
    }

    fun queryServiceList(appPlatform: String): Observable<List<ServiceInfo>> {
        val params = getMap()
        params["seq"] = "1"
        params["appPlatform"] = appPlatform

        // Only the literal platform "neutral" narrows the query to business types "1,7"; any other
        // platform sends no businessTypes key. queryBabyServiceList uses the same endpoint with
        // "1,9" for every platform.
        if ("neutral" == appPlatform) {
            params["businessTypes"] = "1,7"
        }
        return cloudApi.queryServiceList(params).compose(applySchedulers())
    }

    /**
     * The Long bounds are sent as their decimal strings, e.g. 1700000000L becomes "1700000000"; no
     * unit conversion is done here, so callers must pass values in whatever unit the endpoint
     * expects.
     */
    fun getCloudVideoDates(uid: String, startTime: Long, endTime: Long): Observable<List<QuickViewDay>> {
        val params = getMap().also {
            it["seq"] = "1"
            it["uid"] = uid
            it["start_time"] = startTime.toString()
            it["end_time"] = endTime.toString()
        }
        return cloudApi.getCloudVideoDates(params).compose(applySchedulers())
    }

    /**
     * The caller's pin-code hash is sent under "pincode" and the expiry under "expire", next to
     * the same uid and time-range keys that getCloudVideo uses.
     */
    fun getCloudImages(uid: String, expireTime: Long, startTime: Long, endTime: Long, pinCodeHash: String): Observable<CloudImageInfoObject> {
        val params = getMap().also {
            it["seq"] = "1"
            it["expire"] = expireTime.toString()
            it["uid"] = uid
            it["start_time"] = startTime.toString()
            it["end_time"] = endTime.toString()
            it["pincode"] = pinCodeHash
        }
        return cloudApi.getCloudImages(params).compose(applySchedulers())
    }

    fun getCloudVideo(uid: String, startTime: Long, endTime: Long, pincode: String): Observable<HashMap<String, String>> {
        val params = getMap().also {
            it["seq"] = "1"
            it["uid"] = uid
            it["start_time"] = startTime.toString()
            it["end_time"] = endTime.toString()
            it["pincode"] = pincode
        }
        return cloudApi.getCloudVideo(params).compose(applySchedulers())
    }

    fun getCloudSKUList(uid: String, did: String): Observable<JsonElement> {
        // Starts from an empty map rather than getMap, so this request carries no "region" key.
        val params = HashMap<String, String>()
        params["userid"] = httpEngine.getUser().geAccount()
        params["uid"] = uid
        params["did"] = did
        val appPlatForm = CloudEnvironment.getAppPlatform()

        // Maps the platform to a numeric code: YIHOME gives "1", KAMI "2", NEUTRAL "3" and
        // NEUTRAL_APE "4". Any other platform leaves app_platform out entirely. getCard4gSKU
        // repeats this chain, so a new platform must be added to both.
        if (appPlatForm == ParamsConst.YIHOME) {
            params["app_platform"] = "1"
        } else if (appPlatForm == ParamsConst.KAMI) {
            params["app_platform"] = "2"
        } else if (appPlatForm == ParamsConst.NEUTRAL) {
            params["app_platform"] = "3"
        } else if (appPlatForm == ParamsConst.NEUTRAL_APE ) {
            params["app_platform"] = "4"
        }
        params["app_system"] = "2"
        params["seq"] = "1"
        return cloudApi.getCloudSKUList(params).compose(applySchedulers())
    }

    /**
     * The userid argument replaces the account that getMap seeded, so this request can name a user
     * other than the one signed in.
     */
    fun getCloudFlag(uid: String, userid: String, business_type: Int): Observable<JsonElement> {
        val params = getMap().also {
            it["business_type"] = business_type.toString()
            it["seq"] = "1"
            it["uid"] = uid
            it["userid"] = userid
        }
        return cloudApi.getCloudFlag(params).compose(applySchedulers())
    }

    fun cardActivate(chargeCardPwd: String, orderCode: String, payType: Int, skuId: Int, uid: String): Observable<CardActivationCodeInfo> {
        val params = getMap().also {
            it["seq"] = "1"
            it["appSystem"] = "2"
            it["chargeCardPwd"] = chargeCardPwd
            // Optional fields are left out instead of being sent empty: an empty orderCode or uid
            // and a zero payType or skuId add no key. For example, payType 0 with skuId 12 sends
            // "skuId" = "12" and no "payType".
            if (!TextUtils.isEmpty(orderCode))  it["orderCode"] = orderCode
            if (payType != 0) it["payType"] = payType.toString()
            if (!TextUtils.isEmpty(uid)) it["uid"] = uid
            if (skuId != 0) it["skuId"] = skuId.toString()
            // This key is spelled "appPlatfrom", as in postChargeCard, queryCardSn and
            // activateDeviceCloud, while other methods send "appPlatform"; the two are distinct
            // keys on the wire.
            it["appPlatfrom"] = CloudEnvironment.getAppPlatform()
            it["country"] = httpEngine.getUser().getCountry()
        }
        // Signing runs after every key above has been added, including the optional ones, so
        // whichever subset is present is what the hmac covers.
        return cloudApi.cardActivate(signed(params)).compose(applySchedulers())
    }

    fun getWechatRenewPayInfo(orderCode: String, name: String, planId: String): Observable<WechatPayInfo> {
        val params = getMap().also {
            it["seq"] = "1"
            // Re-puts the region already seeded by getMap; the signed map therefore holds the
            // user's current region.
            it["region"] = httpEngine.getUser().getRegion()
            it["orderCode"] = orderCode
            it["account"] = name
            it["planId"] = planId
        }

        return cloudApi.getWechatRenewPayInfo(signed(params))
                .compose(applySchedulers())
    }

    fun createOrder(appPlatform: String, channelId: String, skuid: String, token: String, uid: String): Observable<JsonElement> {
        val params = getMap().also {
            it["seq"] = "1"
            it["appSystem"] = "2"
            it["appPlatform"] = appPlatform
            it["channel"] = channelId
            it["country"] = httpEngine.getUser().getCountry()
            it["region"] = httpEngine.getUser().getRegion()
            it["currency"] = httpEngine.getUser().getRegion()
            it["skuId"] = skuid
            it["token"] = token
            // A single uid string is sent under the plural key "uids".
            it["uids"] = uid
            it["userid"] = httpEngine.getUser().geAccount()
        }
        return cloudApi.createOrder(params).compose(applySchedulers())
    }

    fun setDeviceBind(businessOrderCode: String, uid: String, bind: Boolean): Observable<String> {
        val params = getMap().also {
            it["seq"] = "1"
            it["businessOrderCode"] = businessOrderCode
            it["devUid"] = uid
            // Binding sends state "1" and unbinding sends "2". setPayDeviceBind posts to the same
            // endpoint with the same mapping plus "version" = "1".
            it["state"] = if (bind) "1" else "2"
        }

        return cloudApi.setDeviceBind(params).compose(applySchedulers())
    }

    /**
     * A call with no arguments resolves to the parameterless overload further down, because Kotlin
     * prefers the candidate that needs no default values. This version therefore runs only when
     * isSupportXiaomi is passed explicitly; with true it adds "deviceModel" = "1", otherwise it
     * sends the same keys as that overload.
     */
    fun getBannerAllList(isSupportXiaomi:Boolean=false): Observable<BannerDetailInfo> {
        val params = HashMap<String, String>()
        params["appSystem"] = "2"
        params["seq"] = "1"
        params["userid"] = httpEngine.getUser().geAccount()
        params["region"] = httpEngine.getUser().getRegion()
        params["appPlatform"] = CloudEnvironment.getAppPlatform()
        params["country"] = httpEngine.getUser().getCountry()
        if (isSupportXiaomi){
            params["deviceModel"]="1"
        }
        return cloudApi.getBannerAllList(params).compose(applySchedulers())

    }

    fun setCloudFlag(state: Boolean, uid: String, mode: String): Observable<String> {
        val params = getMap().also {
            it["seq"] = "1"
            it["uid"] = uid
            it["mode"] = mode
            // Here off is "0", unlike the device-bind calls, where off is "2".
            it["state"] = if (state) "1" else "0"
        }

        return cloudApi.setCloudFlag(params).compose(applySchedulers())
    }

    /**
     * The general "state" is always sent as "0", and only face_flag carries the caller's toggle as
     * "1" or "0". The userid argument overrides the seeded account.
     */
    fun setCloudFaceFlag(faceState: Boolean, uid: String, mode: String, userid: String, business_type: Int): Observable<String> {
        val params = getMap().also {
            it["seq"] = "1"
            it["uid"] = uid
            it["userid"] = userid
            it["mode"] = mode
            it["state"] = "0"
            it["business_type"] = business_type.toString()
            it["face_flag"] = if (faceState) "1" else "0"
        }
        return cloudApi.setCloudFaceFlag(params).compose(applySchedulers())
    }

    fun queryDeviceCloudList(): Observable<List<CloudDeviceInfo>> {
        val params = getMap().also {
            it["seq"] = "1"
        }
        return cloudApi.queryDeviceCloudList(params).compose(applySchedulers())
    }

    fun queryBabyServiceList(appPlatform: String): Observable<List<ServiceInfo>> {
        val params = getMap().also {
            it["seq"] = "1"
            it["appPlatform"] = appPlatform
        }

        // Set after the also-block but still before the request, so every platform gets business
        // types "1,9" on the shared service-list endpoint.
        params["businessTypes"] = "1,9"
        return cloudApi.queryServiceList(params).compose(applySchedulers())
    }

    fun deleteCloudVideo(uid: String, startTime: Long, endTime: Long): Observable<String> {
        val params = getMap().also {
            it["seq"] = "1"
            it["uid"] = uid
            it["start_time"] = startTime.toString()
            it["end_time"] = endTime.toString()
        }
        return cloudApi.deleteCloudVideo(params).compose(applySchedulers())
    }

    fun getWechatAutoRenew(orderCode: String, name: String, planId: String): Observable<String> {
        val params = getMap().also {
            it["seq"] = "1"
            it["region"] = httpEngine.getUser().getRegion()
            it["orderCode"] = orderCode
            it["account"] = name
            it["planId"] = planId
        }

        return cloudApi.getWechatAutoRenewInfo(signed(params)).compose(applySchedulers())
    }

    fun setPayDeviceBind(businessOrderCode: String, uid: String, bind: Boolean): Observable<String> {
        val params = getMap().also {
            it["seq"] = "1"
            it["businessOrderCode"] = businessOrderCode
            it["devUid"] = uid
            it["version"] = "1"
            it["state"] = if (bind) "1" else "2"
        }

        return cloudApi.setDeviceBind(params).compose(applySchedulers())
    }

    fun queryBabyDeviceCloudList(): Observable<List<CloudDeviceInfo>> {
        val params = getMap().also {
            it["seq"] = "1"
            // Uses the singular key "businessType" with value "9", unlike the plural
            // "businessTypes" list sent by the service-list queries.
            it["businessType"] = "9"
        }
        return cloudApi.queryDeviceCloudList(params).compose(applySchedulers())
    }


    fun queryDeviceCloudInfo(uid: String): Observable<DeviceCloudInfo> {

        val params = getMap().also {
            it["seq"] = "1"
            it["uid"] = uid
        }

        // When a bind callback is registered and its canBind accepts this uid, the same parameters
        // go to the 4G device endpoint instead of the regular device-info one. The getter is
        // called twice, so the !! relies on both calls returning the same registered callback.
        if(CloudEnv.AppConfig.getBindCallback() != null && CloudEnv.AppConfig.getBindCallback()!!.canBind(uid)){
            return cloudApi.query4GDeviceCloudList(params).compose(applySchedulers())
        }

        return cloudApi.queryDeviceCloudInfo(params).compose(applySchedulers())
    }

    fun postChargeCard(chargeCardPwd: String, appPlatform: String, orderCode: String?): Observable<String> {

        val params = getMap().also {
            it["seq"] = "1"
            // TextUtils.isEmpty is true for null as well as "", so the !! is reached only with a
            // non-empty order code; otherwise no orderCode key is sent.
            if (!TextUtils.isEmpty(orderCode)) it["orderCode"] = orderCode!!
            it["appSystem"] = "2"
            it["appPlatfrom"] = appPlatform
            it["country"] = httpEngine.getUser().getCountry()
            it["region"] = httpEngine.getUser().getRegion()
            it["chargeCardPwd"] = chargeCardPwd
        }

        // The charge-card password goes into the signed map, unlike queryChargeCard, which sends
        // it unsigned under "cardPw".
        return cloudApi.postChargeCard(signed(params)).compose(applySchedulers())
    }

    fun getQuarterInfo(): Observable<QuarterInfo> {
        val params = getMap().also {
            it["seq"] = "1"
            it["region "] = httpEngine.getUser().getRegion()
            it["country"] = httpEngine.getUser().getCountry()
        }
        return cloudApi.queryQuarterInfo(params).compose(applySchedulers())
    }

    fun getCloudTrial(appPlatform: String): Observable<TrialInfo> {
        val params = getMap().also {
            it["seq"] = "1"
            it["appPlatform"] = appPlatform
            it["region"] = httpEngine.getUser().getRegion()
        }
        return cloudApi.getCloudTrial(params).compose(applySchedulers())
    }

    /**
     * Starts from an empty map, sends the caller's appPlatform unchanged rather than the numeric
     * code used by getCloudSKUList, and turns a null uid or did into an empty string instead of
     * leaving the key out.
     */
    fun getSkuData(uid: String?, appPlatform: String, did: String?): Observable<JsonElement> {
        val params = HashMap<String, String>()
        params["app_platform"] = appPlatform
        params["app_system"] = "2"
        params["seq"] = "1"
        params["uid"] = uid ?: ""
        params["did"] = did ?: ""
        params["userid"] = httpEngine.getUser().geAccount()

        return cloudApi.getSKUData(params).compose(applySchedulers())
    }

    fun getDevicenearlysevenday(): Observable<NearlysevendayBean> {
        val params = getMap().also {
            // The only request here that drops the region seeded by getMap; the server receives
            // just userid, seq, appPlatform and, for some flavors, flag.
            it.remove("region")
            it["seq"] = "1"
        }
        // This compares the app's flavor, not its platform, against the neutral value.
        if (CloudEnvironment.getAppFlavor() == ParamsConst.NEUTRAL) {
            params["flag"] = "newUser"
        }
        params["appPlatform"] = CloudEnvironment.getAppPlatform()
        return cloudApi.queryNearlysevenday(params).compose(applySchedulers())
    }

    fun getCloudNewUser(appPlatform: String): Observable<JsonElement> {
        val params = getMap().also {
            it["seq"] = "1"
            it["appPlatform"] = appPlatform
            it["region"] = httpEngine.getUser().getRegion()
        }
        return cloudApi.getCloudNewUser(params).compose(applySchedulers())
    }

    /**
     * Region is hard-coded to "CN" instead of being taken from the user, and the map is built from
     * scratch rather than from getMap; orderCreateToken does the same.
     */
    fun orderDetail(appPlatform: String, orderCode: String, type: String): Observable<JsonElement> {
        val params = HashMap<String, String>()
        params["appPlatform"] = appPlatform
        params["orderCode"] = orderCode
        params["type"] = type
        params["region"] = "CN"
        params["seq"] = "1"
        params["country"] = httpEngine.getUser().getCountry()
        params["userid"] = httpEngine.getUser().geAccount()
        return cloudApi.orderDetail(params).compose(applySchedulers())
    }

    fun queryTaskState(): Observable<Int> {
        val params = getMap().also {
            it["seq"] = "1"
            it["appPlatform"] = CloudEnvironment.getAppPlatform()
        }

        // The account is passed twice: as a separate argument to queryTaskState and as "userid"
        // inside the parameter map.
        return cloudApi.queryTaskState(httpEngine.getUser().geAccount(), params).compose(applySchedulers())
    }

    fun getActiveInfo(uids: String): Observable<List<FreeCloudInfo>> {
        val params = getMap().also {
            it["seq"] = "1"
            // The uids string is sent under the singular key "uid"; getCloudFreeInfo uses the same
            // key for one device.
            it["uid"] = uids
            it["region"] = httpEngine.getUser().getRegion()
        }
        return cloudApi.getActiveInfo(params).compose(applySchedulers())
    }

    /**
     * Builds its map from scratch with the same platform-code chain as getCloudSKUList and adds
     * the SIM's iccid. An unlisted platform sends no app_platform key.
     */
    fun getCard4gSKU(uid: String, did: String, iccid: String): Observable<JsonElement> {

        val params = HashMap<String, String>()

        val appPlatForm = CloudEnvironment.getAppPlatform()

        if (appPlatForm == ParamsConst.YIHOME) {
            params["app_platform"] = "1"
        } else if (appPlatForm == ParamsConst.KAMI) {
            params["app_platform"] = "2"
        } else if (appPlatForm == ParamsConst.NEUTRAL) {
            params["app_platform"] = "3"
        } else if (appPlatForm == ParamsConst.NEUTRAL_APE ) {
            params["app_platform"] = "4"
        }
        params["app_system"] = "2"
        params["did"] = did
        params["iccid"] = iccid
        params["seq"] = "1"
        params["uid"] = uid
        params["userid"] = httpEngine.getUser().geAccount()

        return cloudApi.getCard4gSKU(params).compose(applySchedulers())
    }

    fun queryTaskList(): Observable<Response<JsonElement>> {
        val params = getMap().also {
            it["seq"] = "1"
            it["appPlatform"] = CloudEnvironment.getAppPlatform()
        }
        // Skips applySchedulers, so the caller receives the Response wrapper itself and must
        // unwrap it. cloudApi.getMap is the API method, not this class's private getMap.
        return cloudApi.getMap(params)
    }

    fun getAlipayInfo(orderCode: String): Observable<String> {
        val params = getMap().also {
            it["seq"] = "1"
            it["region"] = httpEngine.getUser().getRegion()
            it["orderCode"] = orderCode
        }
        return cloudApi.getAlipayInfo(params).compose(applySchedulers())
    }

    /**
     * Chosen for every argument-free call to getBannerAllList and never adds deviceModel.
     */
    fun getBannerAllList(): Observable<BannerDetailInfo> {
        val params = HashMap<String, String>()
        params["appSystem"] = "2"
        params["seq"] = "1"
        params["userid"] = httpEngine.getUser().geAccount()
        params["region"] = httpEngine.getUser().getRegion()
        params["appPlatform"] = CloudEnvironment.getAppPlatform()
        params["country"] = httpEngine.getUser().getCountry()

        return cloudApi.getBannerAllList(params).compose(applySchedulers())

    }

    fun getAlipayRenewInfo(orderCode: String): Observable<String> {
        val params = getMap().also {
            it["seq"] = "1"
            it["region"] = httpEngine.getUser().getRegion()
            it["orderCode"] = orderCode
        }

        return cloudApi.getAlipayRenewInfo(signed(params)).compose(applySchedulers())
    }

    fun orderCreateToken(): Observable<JsonElement> {
        val params = HashMap<String, String>()
        // Region is fixed to "CN", and no seq-free variant exists here: this map holds only
        // region, seq and userid.
        params["region"] = "CN"
        params["seq"] = "1"
        params["userid"] = httpEngine.getUser().geAccount()
        return cloudApi.orderCreateToken(params).compose(applySchedulers())
    }

    fun getAlipayRenewInfo2(orderCode: String): Observable<String> {
        val params = getMap().also {
            it["orderCode"] = orderCode
            it["region"] = httpEngine.getUser().getRegion()
            it["seq"] = "1"
            it["userid"] = httpEngine.getUser().geAccount()
        }

        // userid and region are put again before signing, so the hmac covers the current user's
        // values for both.
        return cloudApi.getAlipayRenewInfo2(signed(params)).compose(applySchedulers())
    }

    fun getAlarmVideoInfo(): Observable<HashMap<String, List<CloudAlarmStatus>>> {
        // Built from scratch, so this request carries no region; getCloudBannerList and
        // getBannerStatistics are built the same way.
        val params = HashMap<String, String>()
        params["appPlatform"] = CloudEnvironment.getAppPlatform()
        params["seq"] = "1"
        params["userid"] = httpEngine.getUser().geAccount()
        return cloudApi.getAlarmVideoInfo(params).compose(applySchedulers())
    }

    fun getWechatPayInfo(orderCode: String): Observable<WechatPayInfo> {
        val params = getMap().also {
            it["seq"] = "1"
            it["region"] = httpEngine.getUser().getRegion()
            it["orderCode"] = orderCode
        }
        return cloudApi.getWechatPayInfo(signed(params)).compose(applySchedulers())
    }

    fun getCloudBannerList(): Observable<List<DeviceAdBanner>> {
        val params = HashMap<String, String>().also {
            it["appPlatform"] = CloudEnvironment.getAppPlatform()
            it["seq"] = "1"
            it["userid"] = httpEngine.getUser().geAccount()
        }
        return cloudApi.getCloudBannerList(params).compose(applySchedulers())
    }

    fun queryOrder(code: String): Observable<String> {
        val params = getMap().also {
            it["seq"] = "1"
            // The order is sent under the key "code", not the "orderCode" that the other order
            // calls use.
            it["code"] = code
            it["appPlatform"] = CloudEnvironment.getAppPlatform()
        }

        return cloudApi.queryOrder(params).compose(applySchedulers())
    }

    fun getCloudFreeInfo(uid: String): Observable<FreeCloudInfo> {
        val params = getMap().also {
            it["seq"] = "1"
            it["uid"] = uid
            it["region"] = httpEngine.getUser().getRegion()
        }
        return cloudApi.getCloudFreeInfo(params).compose(applySchedulers())
    }

    fun getPendingOrder(beforeOrderCode: String): Observable<OrderInfo> {
        val params = getMap().also {
            it["seq"] = "1"
            it["orderCode"] = beforeOrderCode
        }
        return cloudApi.getPendingOrder(params).compose(applySchedulers())

    }

    fun deleteService(businessOrderCode: String): Observable<String> {
        val params = getMap().also {
            it["seq"] = "1"
            it["businessOrderCode"] = businessOrderCode
        }
        return cloudApi.deleteService(params).compose(applySchedulers())
    }

    fun setAlipayResult(orderCode: String): Observable<String> {
        val params = getMap().also {
            it["seq"] = "1"
            it["orderCode"] = orderCode
        }
        // The Alipay and WeChat result calls send the same signed pair of seq and orderCode on top
        // of the seeded user keys.
        return cloudApi.setAlipayResult(signed(params)).compose(applySchedulers())
    }

    fun setWechatPayResult(orderCode: String): Observable<String> {
        val params = getMap().also {
            it["seq"] = "1"
            it["orderCode"] = orderCode
        }
        return cloudApi.setWechatPayResult(signed(params)).compose(applySchedulers())
    }

    fun setWechatRenewPayResult(orderCode: String): Observable<String> {
        val params = getMap().also {
            it["seq"] = "1"
            it["orderCode"] = orderCode
        }
        // Posts to the same setWechatPayResult endpoint with the same keys as setWechatPayResult,
        // so the two calls send identical requests.
        return cloudApi.setWechatPayResult(signed(params)).compose(applySchedulers())
    }

    fun queryChargeCard(chargeCardPwd: String): Observable<ChargeCardInfo> {
        val params = getMap().also {
            it["seq"] = "1"
            it["region"] = httpEngine.getUser().getRegion()
            it["cardPw"] = chargeCardPwd
        }
        return cloudApi.queryChargeCard(params).compose(applySchedulers())
    }

    /**
     * The card password is sent unsigned here, together with the platform and the user's country.
     */
    fun queryAutoSku(chargeCardPwd: String): Observable<JsonElement> {
        val params = getMap().also {
            it["seq"] = "1"
            it["appPlatform"] = CloudEnvironment.getAppPlatform()
            it["country"] = httpEngine.getUser().getCountry()
            it["chargeCardPwd"] = chargeCardPwd
        }

        return cloudApi.queryAutoSku(params).compose(applySchedulers())
    }

    fun queryCardSn(chargeCardSn: String): Observable<String> {
        val params = getMap().also {
            it["seq"] = "1"
            // Also uses "appPlatfrom", and re-puts the account already seeded by getMap.
            it["appPlatfrom"] = CloudEnvironment.getAppPlatform()
            it["sn"] = chargeCardSn
            it["userid"] = httpEngine.getUser().geAccount()
        }
        return cloudApi.queryCardSn(params).compose(applySchedulers())
    }

    /**
     * Not signed, although it carries the same appSystem, appPlatfrom, country and region keys as
     * the signed charge-card calls.
     */
    fun activateDeviceCloud(uid: String): Observable<String> {
        val params = getMap().also {
            it["uid"] = uid
            it["appSystem"] = "2"
            it["seq"] = "1"
            it["appPlatfrom"] = CloudEnvironment.getAppPlatform()
            it["country"] = httpEngine.getUser().getCountry()
            it["region"] = httpEngine.getUser().getRegion()
        }
        return cloudApi.activateDeviceCloud(params).compose(applySchedulers())
    }

    fun getBannerStatistics(bannerId: String): Observable<String> {
        val params = HashMap<String, String>()

        params["seq"] = "1"
        params["bannerId"] = bannerId
        params["userid"] = httpEngine.getUser().geAccount()

        return cloudApi.getBannerStatistics(params).compose(applySchedulers())
    }


    /**
     * Sends no user keys and no seq: appId is the running application's package name from
     * BaseApplication, and appPlatform is fixed to "1" whatever CloudEnvironment reports.
     */
    fun getVersion(appCode: String): Observable<JsonElement> {
        val params = HashMap<String, String>()
        params["appId"] = BaseApplication.getInstance().packageName
        params["appCode"] = appCode
        params["appPlatform"] = "1"
        return cloudApi.getAppVersion(params).compose(applySchedulers())
    }


}
