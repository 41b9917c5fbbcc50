/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: it shows no ad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
