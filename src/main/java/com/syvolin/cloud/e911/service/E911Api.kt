/*
 * Declares the E911 service's endpoints for Retrofit, each returning an RxJava Observable, with
 * the caller building every request's parameters as a string map. GET calls send the map as query
 * parameters; POST calls send it as URL-encoded form fields. Nine endpoints wrap their body in the
 * app's Response envelope. The three place lookups return their bean with no envelope.
 */
package com.syvolin.cloud.e911.service

import com.syvolin.base.http.Response
import com.syvolin.cloud.e911.AddressDeviceList
import com.syvolin.cloud.e911.bean.AddressInfo
import com.syvolin.cloud.newCloud.bean.AddressDetail
import com.syvolin.cloud.newCloud.bean.E911AuthInfo
import com.syvolin.cloud.newCloud.bean.E911Info
import com.syvolin.cloud.newCloud.bean.NearbyAddressList
import com.syvolin.cloud.newCloud.bean.QueryAddressInfo
import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * The emergency response (E911) endpoints: service state, authorisation, the user's addresses and
 * the cameras bound to them, alerts, and the address lookups used while choosing an address.
 */
interface E911Api {

    /**
     * The leading slash makes each path absolute against the base URL's host, so any path part of
     * the base URL is dropped.
     */
    @GET("/e911/v8/state")
    fun getE911State(@QueryMap map: Map<String, String>): Observable<Response<E911Info>>

    @GET("/e911/v8/auth/url")
    fun getE911AuthUrl(@QueryMap map: Map<String, String>): Observable<Response<E911AuthInfo>>

    @GET("/e911/v8/address/list")
    fun queryE911Address(@QueryMap map: Map<String, String>): Observable<Response<List<AddressInfo>>>

    @GET("/e911/v8/address/devices")
    fun getAddressDeviceList(@QueryMap map: Map<String, String>): Observable<Response<List<AddressDeviceList>>>

    @FormUrlEncoded
    @POST("/e911/v8/address/devices/update")
    fun updateDeviceAddress(@FieldMap map: Map<String, String>): Observable<Response<String>>

    @FormUrlEncoded
    @POST("/e911/v8/address/update")
    fun updateAddress(@FieldMap map: Map<String, String>): Observable<Response<String>>

    @FormUrlEncoded
    @POST("/e911/v8/address/add")
    fun addAddress(@FieldMap map: Map<String, String>): Observable<Response<AddressInfo>>

    @FormUrlEncoded
    @POST("/e911/v8/address/delete")
    fun deleteAddress(@FieldMap map: Map<String, String>): Observable<Response<String>>

    @FormUrlEncoded
    @POST("/e911/v8/alert")
    fun sendE911Alert(@FieldMap map: Map<String, String>): Observable<Response<String>>

    /**
     * These lookups return their bean directly, so no Response envelope status is read for them.
     */
    @GET("/e911/v8/place/autocomplete")
    fun getAutoComplete(@QueryMap map: Map<String, String>): Observable<QueryAddressInfo>

    @GET("/e911/v8/place/detail")
    fun getPlaceDetail(@QueryMap map: Map<String, String>): Observable<AddressDetail>

    @GET("/e911/v8/place/nearby")
    fun getNearby(@QueryMap map: Map<String, String>): Observable<NearbyAddressList>
}
