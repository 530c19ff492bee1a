/*
 * Stand-in for Google Mobile Ads, an ad service that is not served here: only the names and
 * members the app calls. It never fills an ad.
 */
package com.google.android.gms.ads;

/** Banner events; none is ever fired, since no ad loads. */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void a() {
    }
}
