/*
 * Declares the Retrofit endpoints for face tags. The POST calls send a FaceFeaturePackage or a
 * FaceTag as a JSON body, and the GET calls pass uid, userid, type or alertids as query
 * parameters.
 */
package com.dorvania.yicamera.facetag;

import com.google.gson.JsonElement;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import com.dorvania.yicamera.soundfile.ApiResponse;

/**
 * Face tag endpoints; every call yields an ApiResponse wrapped in a Single.
 */
interface FaceTagApi {

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/event/v8/face")
    Single<ApiResponse<JsonElement>> uploadFeaturePackage(@Body FaceFeaturePackage faceFeaturePackage);

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/event/v8/face/create")
    Single<ApiResponse<JsonElement>> createFaceTag(@Body FaceTag faceTag);

    @GET("/event/v8/face")
    Single<ApiResponse<JsonElement>> getFaceTags(@Query("uid") String uid);

    @GET("/event/v8/face/gen_presigned_url")
    Single<ApiResponse<JsonElement>> genPresignedUrl(@Query("uid") String uid, @Query("type") int type);

    /**
     * Only this call is typed to a list of FaceTag; the others return a raw JsonElement for the
     * caller to read.
     */
    @GET("/event/v8/face/list")
    Single<ApiResponse<List<FaceTag>>> listFaceTags(@Query("uid") String uid, @Query("userid") String userid);

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/event/v8/face/group/append")
    Single<ApiResponse<JsonElement>> appendToGroup(@Body FaceTag faceTag);

    @GET("/event/v8/face/alert")
    Single<ApiResponse<JsonElement>> getFaceTagsByAlert(@Query("alertids") String ids,
                                                    @Query("userid") String userid);

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/event/v8/face/update")
    Single<ApiResponse<JsonElement>> updateFaceTag(@Body FaceTag faceTag);


    @HTTP(method = "DELETE", path = "/event/v8/face/update", hasBody = true)
    Single<ApiResponse<JsonElement>> deleteFaceTag(@Body FaceTag faceTag);
}
