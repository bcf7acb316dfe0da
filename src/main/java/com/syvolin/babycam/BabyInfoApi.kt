/*
 * Declares the Retrofit service for the baby-camera backend. Each method maps one HTTP call under
 * bs/v8 to an RxJava type, covering baby profiles, device binding, camera and baby switches,
 * feedback, storage status, the diary and breathing trends. Every reply is wrapped in
 * BaseResponse. Its body is typed where its shape is declared, and is a raw Gson JsonObject or
 * JsonElement where callers read the fields themselves. No request is sent until the returned
 * Single or Observable is subscribed.
 */
package com.syvolin.babycam

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.syvolin.babycam.babyinfo.BabyBindInfo
import com.syvolin.babycam.babyinfo.BabyTrendBean
import com.syvolin.babycam.diary.BabyDiary
import com.syvolin.babycam.mybaby.BabyCamConfig
import com.syvolin.babycam.mybaby.BabySwitch
import com.syvolin.babycam.report.FeedbackRequest
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface BabyInfoApi {
    companion object {
        var URL_SAVE_BABY = "bs/v8/baby/save" //保存宝宝信息
        var URL_GET_BABY_AVATAR_URL = "bs/v8/baby/headimg/{userId}" //宝宝头像上传获取路径
        var URL_LIST_BABY = "bs/v8/baby/list/{userId}" //获取宝宝信息
        var URL_UPDATE_BABY = "bs/v8/baby/update" //修改宝宝信息
        var URL_DELETE_BABY = "bs/v8/baby/{id}" //删除宝宝信息
    }

    /**
     * Retrofit substitutes the userId string into the path segment and URL-encodes it; the reply
     * body stays an untyped JsonObject.
     */
    @GET("bs/v8/baby/headimg/{userId}")
    fun getBabyAvatarUploadPath(@Path("userId") userid: String): Single<BaseResponse<JsonObject>>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("bs/v8/baby/save")
    fun saveBaby(@Body babyInfo: BabyInfoBean): Single<BaseResponse<JsonObject>>

    @GET("bs/v8/baby/list/{userId}")
    fun getBabyList(@Path("userId") userid: String): Single<BaseResponse<List<BabyInfo>>>

    /**
     * Unlike saveBaby, the update body is a raw JsonObject, so the caller decides exactly which
     * fields are serialized and sent.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("bs/v8/baby/update")
    fun updateBaby(@Body babyInfo: JsonObject): Single<BaseResponse<JsonElement>>

    @DELETE("bs/v8/baby/{id}")
    fun deleteBaby(@Path("id") id: Long): Single<BaseResponse<JsonElement>>

    @POST("bs/v8/baby/equipment/bind")
    fun bindBaby(@Body bindInfo: BabyBindInfo): Single<BaseResponse<JsonElement>>

    /**
     * The baby id goes in the path and the device uid in the query string, so both are needed to
     * name the binding being removed.
     */
    @DELETE("bs/v8/baby/equipment/{babyId}")
    fun unbindBaby(@Path("babyId") babyId: Long, @Query("uid") uid: String): Single<BaseResponse<JsonElement>>

    @GET("bs/v8/baby/equipment/{babyId}")
    fun getDevicesOnBaby(@Path("babyId") babyId: Long): Single<BaseResponse<JsonElement>>

    /**
     * Looks up in the opposite direction to getDevicesOnBaby: from a device uid to the baby bound
     * to it.
     */
    @GET("bs/v8/baby/equipment")
    fun getBabyInfoOnDevice(@Query("uid") deviceId: String): Single<BaseResponse<BabyInfo>>

    @GET("bs/v8/baby/equipment/switch")
    fun getBabyCamConfig(@Query("uid") deviceId: String): Single<BaseResponse<BabyCamConfig>>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("bs/v8/baby/equipment/switch")
    fun updateBabyCamConfig(@Body camconfigBean: BabyCamConfig.BabyCamConfigBean): Single<BaseResponse<JsonElement>>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("bs/v8/baby/switch")
    fun setBabySwitch(@Body babyswitch: BabySwitch.BabySwitchBean): Single<BaseResponse<JsonElement>>

    @GET("bs/v8/baby/switch/{id}")
    fun getBabySwitch(@Path("id") babyid: Long): Single<BaseResponse<JsonElement>>

    /**
     * The leading slash makes Retrofit resolve this path against the host root instead of
     * appending it to any path in the base URL. The same holds for the trend and night-video calls
     * below.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/bs/v8/feedback/save")
    fun feedback(@Body feedbackbody: FeedbackRequest): Single<BaseResponse<String>>

    /**
     * Both ids travel as query parameters, and the user key here is spelled userid in lower case.
     */
    @GET("bs/v8/storage/status")
    fun getBabyServiceStatus(@Query("babyId") babyId: Long, @Query("userid") userid: Long): Single<BaseResponse<BabyServiceStatus>>


    /**
     * 获取日记列表
     */
    @GET("bs/v8/diary/list")
    fun getDiaryList(@QueryMap map: Map<String, String>): Observable<BaseResponse<JsonObject>>


    /**
     * 日记更新
     * @param babyDiaryBean
     */
    @POST("bs/v8/diary/edit")
    fun editDiary(@Body babyDiaryBean: BabyDiary.BabyDiaryBean): Observable<BaseResponse<JsonElement>>

    /**
     * 删除日记
     * @param id
     */
    @DELETE("bs/v8/diary/{id}")
    fun deleteDiary(@Path("id") id: Long): Observable<BaseResponse<JsonElement>>

    /**
     * 日记存储状态查询
     * @param userid
     */
    @GET("bs/v8/diary/getDiaryStorage")
    fun getBabyStorageStatus(@Query(value = "userid") userid: Long): Single<BaseResponse<BabyStorageStatus>>

    /**
     * 日记记录日期查询
     */
    @GET("bs/v8/diary/calendar")
    fun getDiaryCalendar(@QueryMap map: Map<String, String>): Single<BaseResponse<List<BabyDiary.BabyDiaryCalendar>>>


    /**
     * A list of trend entries is returned for a single device uid.
     */
    @GET("/bs/v8/baby/breathe/info/trend")
    fun getBreatheTrend(@Query("uid") uid: String): Single<BaseResponse<List<BabyTrendBean>>>

    /**
     * The numeric id is placed in the path, and the reply body is left as a raw JsonElement.
     */
    @DELETE("/bs/v8/videoSummary/{id}")
    fun deleteNightVideo(@Path("id") id: Long): Single<BaseResponse<JsonElement>>
}
