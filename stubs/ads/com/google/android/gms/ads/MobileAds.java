/** Stand-in for the Google Mobile Ads (AdMob) SDK: setup and a rewarded video that always fills and plays to the end. No network. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
        // Nothing to set up without a network.
    }

    /** Each call gives a new rewarded video, so nothing carries over from one activity to the next. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd() {
            private RewardedVideoAdListener listener;
            private boolean loaded, destroyed;

            @Override
            public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
                this.listener = listener;
            }

            /** Completes later on the main thread: the video becomes loaded, then onRewardedVideoAdLoaded is reported. */
            @Override
            public void loadAd(String adUnitId, AdRequest request) {
                if (destroyed) return;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed) return;
                        loaded = true;
                        if (listener != null) listener.onRewardedVideoAdLoaded();
                    }
                });
            }

            /** Does nothing unless a load completed. Otherwise uses the video up and later plays it to the end. */
            @Override
            public void show() {
                if (!loaded || destroyed) return;
                loaded = false;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed || listener == null) return;
                        listener.onRewardedVideoAdOpened();
                        listener.onRewardedVideoStarted();
                        listener.onRewardedVideoCompleted();
                        listener.onRewarded(new RewardItem() {
                        });
                        listener.onRewardedVideoAdClosed();
                    }
                });
            }

            @Override
            public void resume(Context context) {
            }

            @Override
            public void pause(Context context) {
            }

            @Override
            public void destroy(Context context) {
                destroyed = true;
                loaded = false;
                listener = null;
            }
        };
    }
}
