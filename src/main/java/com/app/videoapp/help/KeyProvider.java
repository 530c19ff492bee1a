package com.app.videoapp.help;

import android.content.Context;

/**
 * Hands ApiClient the key for StringCipher, taken from the context: its package name.
 */
public class KeyProvider {
    Context context;

    public KeyProvider(Context context) {
        this.context = context;
    }

    public String getKey() {
        return context.getPackageName();
    }
}
