/*
 * Builds a Retrofit instance whose OkHttp client logs full request and response bodies and whose
 * converter passes bodies through as plain strings.
 */
package com.app.videoapp.api;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitFactory {
    private static Retrofit retrofitInstance;

    public static Retrofit createRetrofit(String baseUrl) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okhttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();

        // The instance is cached in a static field, so only the first call's baseUrl and client
        // take effect; every later call returns that same instance, whatever URL it is given.
        if (retrofitInstance == null)
            retrofitInstance = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okhttpClient)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();

        return retrofitInstance;
    }
}
