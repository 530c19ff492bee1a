/*
 * Stand-in for Google Mobile Ads, an ad service that is not served here: only the names and
 * members the app calls. It never fills an ad.
 */
package com.google.android.gms.ads;

/** An ad request, built with test device ids. */
public class AdRequest {

    public static class Builder {

        public Builder b(String testDeviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
