package com.app.videoapp.api;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class RetrofitFactory {
    private static Retrofit retrofitInstance;

    public static Retrofit createRetrofit(String baseUrl) {
        okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
        loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okhttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();

        // Only the first call builds the instance. Later baseUrl arguments and the client created
        // above are ignored.
        if (retrofitInstance == null)
            retrofitInstance = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okhttpClient)
                    .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
                    .build();

        return retrofitInstance;
    }
}
