/** Stand-in for the Meta Audience Network SDK: what its interstitial and rewarded video share. No network. */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class FullScreenAd<L> implements Ad {
    private L listener;
    private boolean loaded, destroyed;

    /** Completes later on the main thread: the ad becomes loaded, then onAdLoaded goes to the listener. */
    void load(L adListener) {
        if (destroyed) return;
        listener = adListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                loaded = true;
                if (listener != null) loaded(listener);
            }
        });
    }

    abstract void loaded(L listener);

    /** The ad's reports from its start to its end. */
    abstract void played(L listener);

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Ads do not expire here; only a destroyed ad is invalid. */
    public boolean isAdInvalidated() {
        return destroyed;
    }

    /** False unless a load completed. Otherwise uses the ad up and later reports it played. */
    public boolean show() {
        if (!loaded || destroyed) return false;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                played(listener);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
    }
}
