/*
 * Stand-in for Google Mobile Ads, an ad service that is not served here: only the names and
 * members the app calls. It never fills an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** The banner view; it stays empty. */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }
}
