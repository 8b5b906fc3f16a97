/** Stand-in for the Google Mobile Ads (AdMob) SDK: interstitial ad events, all empty by default. No network. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    /** The stand-in always fills, so it never calls this. */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
