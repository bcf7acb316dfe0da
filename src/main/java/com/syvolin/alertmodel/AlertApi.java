package com.syvolin.alertmodel;

import com.google.gson.JsonObject;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.QueryMap;

/**
 * The alert calls of the app's API server that AlertRemoteRepo makes, each with its signed
 * parameters: the alerts of the user's cameras, the alerts deleted, and the deletion of alerts.
 */
public interface AlertApi {
    @GET("v2/alert/list")
    Observable<JsonObject> getAlertList(@QueryMap Map<String, String> params);

    @GET("v5/alert/del_list")
    Observable<JsonObject> getDeletedAlertList(@QueryMap Map<String, String> params);

    @HTTP(method = "DELETE", path = "v4/alert/events")
    Observable<JsonObject> deleteAlert(@QueryMap Map<String, String> params);
}
