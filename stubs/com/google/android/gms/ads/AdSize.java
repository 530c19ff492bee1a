/*
 * Stand-in for Google Mobile Ads, an ad service that is not served here: only the names and
 * members the app calls. It never fills an ad.
 */
package com.google.android.gms.ads;

/** Banner sizes; a is the standard banner. */
public class AdSize {
    public static final AdSize a = new AdSize();
}
