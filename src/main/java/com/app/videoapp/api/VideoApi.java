package com.app.videoapp.api;

import a.ab;

import c.b.f;
import c.b.k;
import c.b.o;

/**
 * Every call returns the raw response body as a String. The three POSTs send a JSON body built by
 * the caller, and getVideos uses a fixed id query.
 */
public interface VideoApi {

    @k(a = "Content-Type: application/json; charset=utf-8")
    @o(a = "videos/view/count")
    c.b_2<String> recordViewCount(@c.b.a_2 ab data);

    @k(a = "Content-Type: application/json; charset=utf-8")
    @o(a = "videos/withCount")
    c.b_2<String> getVideosWithCount(@c.b.a_2 ab data);

    @k(a = "Content-Type: application/json; charset=utf-8")
    @o(a = "visit/point")
    c.b_2<String> addVisitPoint(@c.b.a_2 ab data);

    @k(a = "Content-Type: application/json; charset=utf-8")
    @f(a = "videos?id=com.app.videoapp")
    c.b_2<String> getVideos();
}
