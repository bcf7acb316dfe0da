package com.dorvania.yicamera.soundfile

import com.google.gson.JsonElement
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The app server's service for the user's recorded voices (the doorbell's voice replies): an
 * address to upload a recording to, the voice saved with that address, its list, a rename and a
 * deletion.
 */
interface VoiceApi {
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("vmanager/voice/update")
    fun updateVoiceName(@Body body: Voice.NameBody): Single<ApiResponse<Voice>>

    @GET("vmanager/voice/{id}")
    fun getVoiceById(@Path("id") id: Long): Single<ApiResponse<Voice>>

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("vmanager/voice/save")
    fun uploadVoice(@Body voice: Voice.VoiceBean): Single<ApiResponse<Voice>>

    @GET("vmanager/voice/uploadUrl")
    fun getUploadUrl(@Query("userid") userid: String, @Query("type") type: String, @Query("sourceType") sourceType: String): Single<ApiResponse<JsonElement>>

    @GET("vmanager/voice/list")
    fun getVoiceList(@Query("userid") userid: String, @Query("sourceType") sourceType: String): Single<ApiResponse<List<Voice>>>

    @DELETE("vmanager/voice/{id}")
    fun deleteVoiceById(@Path("id") id: Long): Single<ApiResponse<Voice>>
}
