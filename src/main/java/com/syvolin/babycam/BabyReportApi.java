/*
 * Declares the Retrofit endpoints for baby reports, recordings and video summaries. Each call
 * returns an RxJava Single that emits one BaseResponse wrapper or an error. Most report endpoints
 * put the baby id in the URL path and bound the data with startTime and endTime query values.
 */
package com.syvolin.babycam;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvolin.babycam.report.BabyVideoData;
import com.syvolin.babycam.report.EnvironmentData;
import com.syvolin.babycam.voice.BabyVoice;

import io.reactivex.Single;

import java.util.List;
import java.util.Map;

import kotlin.Metadata;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

@Metadata
public interface BabyReportApi {
    /**
     * Takes only a start time, unlike the other report calls, and leaves the body as a raw
     * JsonElement for the caller to parse.
     */
    @GET("/bs/v8/baby/report/inbed/{babyId}")
    Single<BaseResponse<JsonElement>> getBabyInBed(@Path("babyId") long babyId, @Query("startTime") long startTime);

    @GET("/bs/v8/baby/report/summary/{babyId}")
    Single<BaseResponse<JsonElement>> getBabySummary(@Path("babyId") long babyId, @Query("startTime") long startTime, @Query("endTime") long endTime);

    @GET("/bs/v8/baby/report/temperaturehumidity/{babyId}")
    Single<BaseResponse<List<EnvironmentData>>> getEnvironmentReportData(@Path("babyId") long babyId, @Query("startTime") long startTime, @Query("endTime") long endTime);

    @GET("/bs/v8/baby/report/activecry/{babyId}")
    Single<BaseResponse<List<JsonObject>>> getNightReportGraphData(@Path("babyId") long babyId, @Query("startTime") long startTime, @Query("endTime") long endTime);

    /**
     * Every entry of the map becomes a query parameter, so the caller decides which filters are
     * sent.
     */
    @GET("/bs/v8/recording/list")
    Single<BaseResponse<List<BabyVoice>>> getRecordingList(@QueryMap Map<String, String> params);

    @GET("/bs/v8/baby/report/calendar/{babyId}")
    Single<BaseResponse<List<BabyReportCalendar>>> getReportCalendar(@Path("babyId") long babyId, @Query("startTime") long startTime, @Query("endTime") long endTime);

    @GET("/bs/v8/videoSummary/list")
    Single<BaseResponse<List<BabyVideoData>>> getVedioSummeryList(@Query("babyId") long babyId);
}
