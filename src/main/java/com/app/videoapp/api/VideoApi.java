/*
 * Declares the backend endpoints; every call yields the raw response body as a String, and each
 * POST sends a prebuilt RequestBody labelled as JSON.
 */
package com.app.videoapp.api;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface VideoApi {

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("videos/view/count")
    Call<String> recordViewCount(@Body RequestBody data);

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("videos/withCount")
    Call<String> getVideosWithCount(@Body RequestBody data);

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("visit/point")
    Call<String> addVisitPoint(@Body RequestBody data);

    @Headers("Content-Type: application/json; charset=utf-8")
    @GET("videos?id=com.app.videoapp")
    Call<String> getVideos();
}
