/*
 * Builds the request parameters for each E911 call, passes them to E911Api and returns the
 * resulting Observable. Every call starts from a fresh map from getMap, which holds the account id
 * and a fixed seq. It then adds a timestamp and its own fields. Most calls compose the shared
 * response transformer, so subscribers get the unwrapped body. The three address lookup calls at
 * the end only move subscription to the io scheduler and return the API's types as they are.
 */
package com.syvolin.cloud.e911.service

import com.syvolin.base.di.HttpEngine
import com.syvolin.base.http.Response
import com.syvolin.base.http.RetrofitUtil
import com.syvolin.cloud.e911.AddressDeviceList
import com.syvolin.cloud.e911.bean.AddressInfo
import com.syvolin.cloud.newCloud.bean.AddressDetail
import com.syvolin.cloud.newCloud.bean.E911AuthInfo
import com.syvolin.cloud.newCloud.bean.E911Info
import com.syvolin.cloud.newCloud.bean.NearbyAddressList
import com.syvolin.cloud.newCloud.bean.QueryAddressInfo
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.schedulers.Schedulers

class E911Service(private val e911Api: E911Api, private val httpEngine: HttpEngine) {

    /**
     * Returns a new map on each call, so keys added for one request never appear in another. The
     * userid is read from the current user at call time.
     */
    private fun getMap(): HashMap<String, String> {
        val map = hashMapOf<String, String>()
        map["userid"] = httpEngine.getUser().geAccount()
        map["seq"] = "1"
        return map
    }

    /**
     * 将 Response<T> 转换为 T
     */
    private fun <T> applySchedulers(): ObservableTransformer<Response<T>, T> {
        // Delegates entirely to RetrofitUtil. The type parameter lets each caller compose its
        // Observable<Response<T>> into Observable<T>.
        return RetrofitUtil.responseTransformer()
    }

    /**
     * 获取E911状态
     */
    fun getE911Info(): Observable<E911Info> {
        val map = getMap()
        // The timestamp is in milliseconds here, while the address and device calls below send
        // seconds. For example, 12345678 ms is sent as 12345678 here but as 12345 there.
        map["timestamp"] = System.currentTimeMillis().toString()
        return e911Api.getE911State(map)
                .compose(applySchedulers())
    }

    /**
     * 获取E911授权地址
     */
    fun getE911AuthUrl(): Observable<E911AuthInfo> {
        val map = getMap()
        map["timestamp"] = System.currentTimeMillis().toString()
        return e911Api.getE911AuthUrl(map)
                .compose(applySchedulers())
    }

    /**
     * 查询地址列表
     */
    fun queryE911Address(): Observable<List<AddressInfo>> {
        val map = getMap()
        // Integer division drops the fraction, so 12345999 ms is sent as 12345 seconds.
        map["timestamp"] = (System.currentTimeMillis() / 1000).toString()
        return e911Api.queryE911Address(map)
                .compose(applySchedulers())
    }

    //获取地址设备列表
    fun getAddressDeviceList(): Observable<List<AddressDeviceList>> {
        val map = getMap()
        map["timestamp"] = (System.currentTimeMillis() / 1000).toString()
        return e911Api.getAddressDeviceList(map)
                .compose(applySchedulers())
    }


    /**
     * 修改设备对应地址
     * addressId 原始addressId
     * deleteUids 要删除绑定的cid
     * insertUids 插入新的绑定
     */
    fun updateDeviceAddress(addressId: Int, deleteUids: String, insertUids: String): Observable<String> {
        val map = getMap()
        map["addressId"] = addressId.toString()
        map["timestamp"] = (System.currentTimeMillis() / 1000).toString()
        map["deleteUids"] = deleteUids
        map["insertUids"] = insertUids
        // deleteUids and insertUids are sent exactly as given, with no splitting or checking, so
        // an empty string is passed through as empty.
        return e911Api.updateDeviceAddress(map)
                .compose(applySchedulers())
    }

    /**
     * 修改地址
     */
    fun updateAddress(addressInfo: AddressInfo): Observable<String> {
        val map = getMap()
        map["timestamp"] = (System.currentTimeMillis() / 1000).toString()
        map["addressId"] = addressInfo.addressId.toString()
        map["line1"] = addressInfo.line1
        map["line2"] = addressInfo.line2
        map["city"] = addressInfo.city
        map["state"] = addressInfo.state
        map["zip"] = addressInfo.zip
        return e911Api.updateAddress(map)
                .compose(applySchedulers())
    }

    /**
     * 添加地址
     */
    fun addAddress(addressInfo: AddressInfo): Observable<AddressInfo> {
        // Sends the same fields as updateAddress except addressId, and the reply is decoded as an
        // AddressInfo rather than a String.
        val map = getMap()
        map["timestamp"] = (System.currentTimeMillis() / 1000).toString()
        map["line1"] = addressInfo.line1
        map["line2"] = addressInfo.line2
        map["city"] = addressInfo.city
        map["state"] = addressInfo.state
        map["zip"] = addressInfo.zip
        return e911Api.addAddress(map)
                .compose(applySchedulers())
    }

    /**
     * 删除地址信息
     */
    fun deleteAddress(addressId: Int): Observable<String> {
        val map = getMap()
        map["timestamp"] = (System.currentTimeMillis() / 1000).toString()
        map["addressId"] = addressId.toString()
        return e911Api.deleteAddress(map)
                .compose(applySchedulers())
    }

    /**
     * 发送报警
     */
    fun sendE911Alert(uid: String, addressId: Int): Observable<String> {
        val map = getMap()
        // Milliseconds again, like the status and auth calls, not seconds.
        map["timestamp"] = (System.currentTimeMillis()).toString()
        map["addressId"] = addressId.toString()
        map["uid"] = uid
        return e911Api.sendE911Alert(map)
                .compose(applySchedulers())
    }


    /**
     *  获取地址自动补齐数据
     */
    fun getAutoComplete(input: String, types: String, location: String): Observable<QueryAddressInfo> {
        val map = getMap()
        map["input"] = input
        map["types"] = types
        map["location"] = location
        map["timestamp"] = (System.currentTimeMillis()).toString()
        // No response transformer is applied, so the subscriber receives QueryAddressInfo as the
        // API returns it. Only the subscription is moved to the io scheduler, and no observeOn is
        // applied here.
        return e911Api.getAutoComplete(map)
                .subscribeOn(Schedulers.io())
    }

    /**
     * 获取地址信息Detail
     */
    fun getPlaceDetail(placeId: String): Observable<AddressDetail> {
        val map = getMap()
        // The key is lowercase placeid, unlike the camel-case addressId used by the other calls.
        map["placeid"] = placeId
        map["timestamp"] = (System.currentTimeMillis()).toString()
        return e911Api.getPlaceDetail(map).subscribeOn(Schedulers.io())
    }

    /**
     * 获取附近地址信息
     */
    fun getNearby(location: String, radius: String): Observable<NearbyAddressList> {
        val map = getMap()
        // location and radius are forwarded as strings without parsing or range checks.
        map["location"] = location
        map["radius"] = radius
        map["timestamp"] = (System.currentTimeMillis()).toString()
        return e911Api.getNearby(map).subscribeOn(Schedulers.io())
    }

}
