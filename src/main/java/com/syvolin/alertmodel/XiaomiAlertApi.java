package com.syvolin.alertmodel;

import com.google.gson.JsonObject;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The Xiaomi open platform's calls that XiaomiAlertRepo makes for Xiaomi cameras (the paths the
 * app's MiHomeRemoteApi posts to): a camera's recorded events, and their deletion.
 */
public interface XiaomiAlertApi {
    @FormUrlEncoded
    @POST("openapp/user/get_user_device_data")
    Observable<JsonObject> getAlertList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("openapp/user/del_user_device_data_batch")
    Observable<JsonObject> deleteAlert(@FieldMap Map<String, String> params);
}
