/*
 * Builds the VideoApi service by decrypting the stored base URL with a key from KeyProvider and
 * passing it to RetrofitFactory, also keeping the decrypted URL in the static baseUrl.
 */
package com.app.videoapp.api;

import android.content.Context;

import com.app.videoapp.help.KeyProvider;
import com.app.videoapp.help.StringCipher;

import fc.info.appdata.Utils;

public class ApiClient {
    public static String baseUrl;

    public static VideoApi createApi(Context context) {
        baseUrl = ApiClient.resolveBaseUrl(Utils.BaseURL(), context);
        return RetrofitFactory.createRetrofit(baseUrl).create(VideoApi.class);
    }

    public static String resolveBaseUrl(String encryptedBaseUrl, Context applicationContext) {
        try {
            KeyProvider keyProvider = new KeyProvider(applicationContext);
            return StringCipher.decrypt(keyProvider.getKey(), encryptedBaseUrl);
        } catch (Exception e) {
            // Any failure is printed and the method returns null, which then becomes baseUrl.
            e.printStackTrace();
        }
        return null;
    }
}
