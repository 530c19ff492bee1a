package com.app.videoapp.api;

import a.x;

import c.m;

public class RetrofitFactory {
    private static m retrofitInstance;

    public static m createRetrofit(String baseUrl) {
        a.b.a_2 loggingInterceptor = new a.b.a_2();
        loggingInterceptor.a(a.b.a_2.a_3.BODY);
        x okhttpClient = new x.a_2()
                .a(loggingInterceptor)
                .a();

        // Only the first call builds the instance. Later baseUrl arguments and the client created
        // above are ignored.
        if (retrofitInstance == null)
            retrofitInstance = new m.a_2()
                    .a(baseUrl)
                    .a(okhttpClient)
                    .a(c.a.a.a_2.a())
                    .a();

        return retrofitInstance;
    }
}
