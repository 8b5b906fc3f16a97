/*
 * Loads and shows Audience Network ads, one interstitial and one rewarded video, each with a load
 * config built once in the constructor and reused for every reload. Loads are posted through a
 * Handler with a per-type delay. The first loads are queued from the SDK init listener, and later
 * ones after a dismissal, close or error. A rewarded showing clears isRewardable, the completion
 * callback sets it, and the close or error callback hands it to the registered Callback. hasAd
 * reports readiness, showAd plays the ad, and onDestroy drops queued loads and frees both ads.
 */
package id.welbebex.superbros.adventure;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.badlogic.gdx.Gdx;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

/**
 * Wraps the Audience Network interstitial (ad type 0) and rewarded video (any other type). Each
 * type is loaded once after SDK init and again after its ad is dismissed or closed or errs.
 */
class FacebookAds {
    /**
     * When false, showAd does nothing and hasAd reports no ad.
     */
    private static final boolean ENABLE = true;
    /**
     * When true, ads are neither shown nor reported as loaded, and log writes output; while false,
     * log prints nothing.
     */
    private static final boolean DEBUG = false;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Delay in milliseconds before each reload, indexed by ad type, so cacheAd accepts only types
     * 0 and 1 and any other index throws ArrayIndexOutOfBoundsException; both types wait 5 s.
     */
    private long[] delayCacheTime = {5000, 5000};
    private InterstitialAd.InterstitialLoadAdConfig interstitialConfig;
    private RewardedVideoAd.RewardedVideoLoadAdConfig rewardConfig;
    private Callback call;
    private Handler handler;
    /**
     * Set only by onRewardedVideoCompleted and cleared by showAd before each rewarded showing, so
     * the value passed to Callback describes the latest showing.
     */
    private boolean isRewardable;

    FacebookAds(final Ads.LoadListener loadListener, Activity activity) {
        // A Handler made without a Looper argument binds to the creating thread's Looper, so the
        // constructor must run on a thread that has one, and the delayed loads run on that thread.
        handler = new Handler();
        Context context = activity.getApplicationContext();
        String fb_inters = activity.getResources().getString(R.string.fan_interstitial);
        String fb_rewards = activity.getResources().getString(R.string.fan_reward);
        // The ad objects below are created right away, but no load is requested until this
        // listener reports that initialization finished.
        AudienceNetworkAds.buildInitSettings(context)
                .withInitListener(new AudienceNetworkAds.InitListener() {
                    @Override
                    public void onInitialized(AudienceNetworkAds.InitResult result) {
                        log("onInitialized " + result.getMessage());
                        cacheAd(Ads.SPLASH);
                        cacheAd(Ads.REWARD);
                    }
                }).initialize();

        // The config built here carries the listener and is passed to every loadAd call in
        // cacheAd.
        interstitialAd = new InterstitialAd(context, fb_inters);
        interstitialConfig = interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                log("onInterstitialDisplayed interstitial");

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                log("onInterstitialDismissed interstitial");
                // The next interstitial is requested here, and again after a load error.
                cacheAd(Ads.SPLASH);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                log("onError interstitial " + adError.getErrorMessage());
                cacheAd(Ads.SPLASH);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                log("onAdLoaded interstitial");
            }

            @Override
            public void onAdClicked(Ad ad) {
                log("onAdClicked interstitial");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                log("onLoggingImpression interstitial");
            }

        }).build();
        rewardedVideoAd = new RewardedVideoAd(context, fb_rewards);
        rewardConfig = rewardedVideoAd.buildLoadAdConfig()
                .withAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoCompleted() {
                        log("onRewardedVideoCompleted");
                        // Only marks the reward; the caller hears of it when the video closes.
                        isRewardable = true;
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        log("onLoggingImpression rewarded");
                    }

                    @Override
                    public void onRewardedVideoClosed() {
                        log("onRewardedVideoClosed rewarded");
                        // Reports false if the video closed before onRewardedVideoCompleted, then
                        // queues the next load.
                        if (call != null) call.onRewarded(isRewardable);
                        cacheAd(Ads.REWARD);
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        log("onError rewarded " + adError.getErrorMessage());
                        // Answers a waiting caller with the current flag, then queues a new load.
                        if (call != null) call.onRewarded(isRewardable);
                        cacheAd(Ads.REWARD);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        log("onAdLoaded rewarded");
                        // Fires for every successful rewarded load, reloads included.
                        loadListener.onRewardLoaded();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }
                }).build();


    }

    /**
     * SPLASH picks the interstitial; any other value plays the rewarded video.
     */
    void showAd(int adType) {
        if (!ENABLE) return;
        if (DEBUG) return;

        if (adType == Ads.SPLASH) {
            interstitialAd.show();

        } else {
            // Cleared before showing so a completion left from an earlier video cannot grant a
            // reward now.
            isRewardable = false;
            rewardedVideoAd.show();

        }
    }

    /**
     * Posts the load after delayCacheTime[type] ms instead of running it now; for example, an
     * interstitial error at t=0 requests a new one at t=5000 ms.
     */
    private void cacheAd(final int type) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (type == Ads.SPLASH) {
                    interstitialAd.loadAd(interstitialConfig);
                } else {
                    rewardedVideoAd.loadAd(rewardConfig);
                }
            }
        }, delayCacheTime[type]);

    }

    /**
     * Ready means loaded and not yet invalidated; both checks must hold.
     */
    boolean hasAd(int adType) {
        if (!ENABLE) return false;
        if (DEBUG) return false;

        return adType == Ads.SPLASH ?
                (interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()) :
                (rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated());
    }

    /**
     * Only one Callback is kept; a new one replaces the last, and null stops reward reports.
     */
    void setCallback(Callback call) {
        this.call = call;
    }

    void onDestroy() {
        // Passing null clears every pending runnable, so no queued loadAd runs against an ad
        // destroyed just below.
        handler.removeCallbacksAndMessages(null);
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
        }
    }


    /**
     * Called on each rewarded close and each rewarded error, with the current isRewardable value.
     */
    public interface Callback {
        void onRewarded(boolean isRewarded);
    }

    /**
     * Writes nothing unless DEBUG is true.
     */
    private void log(String msg) {
        if (!DEBUG) return;
        Gdx.app.log("FBADS", "## " + msg);
    }
}
