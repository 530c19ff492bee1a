package com.app.videoapp.api;

import okhttp3.RequestBody;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Every call returns the raw response body as a String. The three POSTs send a JSON body built by
 * the caller, and getVideos uses a fixed id query.
 */
public interface VideoApi {

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("videos/view/count")
    retrofit2.Call<String> recordViewCount(@retrofit2.http.Body RequestBody data);

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("videos/withCount")
    retrofit2.Call<String> getVideosWithCount(@retrofit2.http.Body RequestBody data);

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("visit/point")
    retrofit2.Call<String> addVisitPoint(@retrofit2.http.Body RequestBody data);

    @Headers("Content-Type: application/json; charset=utf-8")
    @GET("videos?id=com.app.videoapp")
    retrofit2.Call<String> getVideos();
}
