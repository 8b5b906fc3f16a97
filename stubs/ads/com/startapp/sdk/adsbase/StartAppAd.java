/** Stand-in for the StartApp SDK: a full-page ad or rewarded video that always fills and plays to the end. No network. */
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public class StartAppAd extends Ad {
    private AdMode mode;
    private boolean ready;
    private VideoListener videoListener;

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public static void disableAutoInterstitial() {
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void loadAd(AdMode mode) {
        loadAd(mode, null);
    }

    /** Completes later on the main thread: the ad becomes ready, then onReceiveAd goes to the listener, if any. */
    public void loadAd(final AdMode mode, final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                StartAppAd.this.mode = mode;
                ready = true;
                if (listener != null) listener.onReceiveAd(StartAppAd.this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public AdMode getType() {
        return mode;
    }

    public boolean showAd() {
        return showAd(null);
    }

    /**
     * Unless a load completed, reports adNotDisplayed later and returns false. Otherwise uses the ad
     * up and later reports adDisplayed, then onVideoCompleted for a rewarded video, then adHidden.
     */
    public boolean showAd(final AdDisplayListener listener) {
        if (!ready) {
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.adNotDisplayed(StartAppAd.this);
                    }
                });
            }
            return false;
        }
        ready = false;
        final AdMode shown = mode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.adDisplayed(StartAppAd.this);
                if (shown == AdMode.REWARDED_VIDEO && videoListener != null) videoListener.onVideoCompleted();
                if (listener != null) listener.adHidden(StartAppAd.this);
            }
        });
        return true;
    }

    public enum AdMode {
        FULLPAGE,
        REWARDED_VIDEO
    }
}
