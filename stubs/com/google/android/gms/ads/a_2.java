/*
 * Stand-in for Google Mobile Ads, an ad service that is not served here: only the names and
 * members the app calls. It never fills an ad.
 */
package com.google.android.gms.ads;

/** Interstitial events; none is ever fired, since no ad loads. */
public abstract class a_2 extends AdListener {

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }
}
