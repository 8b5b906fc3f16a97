/** Stand-in for the Google Mobile Ads (AdMob) SDK: an interstitial that always fills. No network. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        // Every unit id gets the same stand-in ad.
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Completes later on the main thread: the ad becomes loaded, then onAdLoaded is reported. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    /** Does nothing unless a load completed. Otherwise uses the ad up and later reports onAdClosed. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdClosed();
            }
        });
    }
}
