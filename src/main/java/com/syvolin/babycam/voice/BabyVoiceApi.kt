/*
 * Declares the Retrofit calls for a user's voice recordings: fetching, listing, uploading,
 * renaming and deleting them, plus reading and setting the camera's play mode. Each call returns a
 * Single of BaseResponse, and calls whose answer needs no type use a raw JsonElement.
 */
package com.syvolin.babycam.voice

import com.google.gson.JsonElement
import com.syvolin.babycam.BaseResponse
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit service for the baby voices (recordings) of a user and the camera's voice play mode.
 */
interface BabyVoiceApi {
    @GET("bs/v8/recording/{id}")
    fun getBabyVoiceById(@Path("id") id: Long): Single<BaseResponse<BabyVoice>>

    @GET("bs/v8/recording/list")
    fun getBabyVoiceList(@Query("userid") userid: String): Single<BaseResponse<List<BabyVoice>>>

    /**
     * Returns the upload target as raw JSON for the user; the file itself is sent elsewhere.
     */
    @GET("bs/v8/recording/uploadUrl/{userId}")
    fun getUploadUrl(@Path("userId") userid: String): Single<BaseResponse<JsonElement>>

    /**
     * The JSON content type matches the Gson-serialized body bean.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("bs/v8/recording/save")
    fun uploadBabyVoice(@Body voice: BabyVoice.BabyVoiceBean): Single<BaseResponse<JsonElement>>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("bs/v8/recording/update")
    fun updateVoiceName(@Body body: BabyVoice.NameBody): Single<BaseResponse<JsonElement>>

    @DELETE("bs/v8/recording/{id}")
    fun deleteBabyVoiceById(@Path("id") id: Long): Single<BaseResponse<JsonElement>>

    /**
     * The mode goes out as a JSON body, but it is read back through uid and userid query
     * parameters.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("bs/v8/recording/playmode")
    fun setPlayerMode(@Body mode: BabyVoiceMode): Single<BaseResponse<JsonElement>>

    @GET("bs/v8/recording/playmode")
    fun getPlayerMode(@Query("uid") deviceUid: String, @Query("userid") userid: String): Single<BaseResponse<JsonElement>>
}
