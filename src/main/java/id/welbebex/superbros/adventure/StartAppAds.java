/*
 * Wraps the ad SDK with one interstitial and one rewarded-video ad, both loaded in the constructor
 * and loaded again after every show. Callers poll hasAd, call showAd, and get the reward result
 * through a Callback set with setCallback. The video listener and the display listener share
 * isRewardable, so the flag set on completion is what the callback receives when the ad is hidden
 * or clicked.
 */
package id.welbebex.superbros.adventure;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.VideoListener;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

class StartAppAds {
    private static final boolean ENABLE = true;
    /**
     * Passed to setTestAdsEnabled, so false asks the SDK for live ads rather than test ads.
     */
    private static final boolean DEBUG = false;
    private StartAppAd interstitial;
    private StartAppAd rewardAd;
    /**
     * Set only when the video completes, and passed to the callback when the reward ad is hidden
     * or clicked. showAd clears it before each reward video.
     */
    private boolean isRewardable;
    /**
     * Both adHidden and adClicked report through setReward, so one reward show can reach the
     * callback more than once, each time with the current isRewardable.
     */
    private AdDisplayListener rewardDisplayListener = new AdDisplayListener() {
        @Override
        public void adHidden(Ad ad) {
            setReward(ad);

        }

        @Override
        public void adDisplayed(Ad ad) {

        }

        @Override
        public void adClicked(Ad ad) {
            setReward(ad);

        }

        @Override
        public void adNotDisplayed(Ad ad) {
        }
    };

    /**
     * Created in the constructor because it forwards successful loads to the constructor's
     * listener; failures are only logged, so nothing loads again until the next show.
     */
    private AdEventListener rewardLoadListener;

    /**
     * Both ads are built on the application context. Loading starts at the end of construction
     * and again after each show, and listener hears only about the reward ad.
     */
    StartAppAds(final Ads.LoadListener listener, Activity act){
        Context con = act.getApplicationContext();

        interstitial = new StartAppAd(con);
        rewardAd = new StartAppAd(con);
        rewardAd.setVideoListener(new VideoListener(){

            @Override
            public void onVideoCompleted() {
                log("onVideoCompleted rewarded");
                isRewardable = true;
            }
        });

        StartAppSDK.setUserConsent (con,
                "pas",
                System.currentTimeMillis(),
                false);
        StartAppSDK.init(con, con.getResources().getString(R.string.startapp_appid), true);
        StartAppSDK.setTestAdsEnabled(DEBUG);
        // With the SDK's own splash and automatic interstitials off, ads appear only through
        // showAd.
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();
        rewardLoadListener = new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                log("onReceiveAd reward");
                listener.onRewardLoaded();
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                log("onFailedToReceiveAd " + ad.getType());
            }
        };
        // Runs after init and the listener set-up above, because the reward load needs
        // rewardLoadListener to be non-null.
        cacheAd(Ads.SPLASH);
        cacheAd(Ads.REWARD);
    }

    /**
     * Any id other than Ads.SPLASH is treated as the reward ad.
     */
    void showAd(int id) {
        if(id == Ads.SPLASH){
            interstitial.showAd();
        } else {
            // Cleared first so a completion from an earlier video cannot make this show count as
            // watched.
            isRewardable = false;
            rewardAd.showAd(rewardDisplayListener);
        }
        // Each ad is used up by its show, so the next one is loaded at once.
        cacheAd(id);
    }

    boolean hasAd(int id) {
        boolean st;
        if(id == Ads.SPLASH)
            st = interstitial.isReady();
        else
            st = rewardAd.isReady();
        return st;
    }

    private void cacheAd(int id){
        if(id == Ads.SPLASH) {
            log("cache interstitial");
            interstitial.loadAd(StartAppAd.AdMode.FULLPAGE);
        } else {
            log("cache reward");
            rewardAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, rewardLoadListener);
        }
    }

    private Callback call;

    /**
     * Does nothing until setCallback has supplied a callback; the ad is used only for the log
     * line.
     */
    private void setReward(Ad ad){
        log("setReward " + ad.getType());
        if(call != null){
            call.onRewarded(isRewardable);
        }
    }

    void setCallback(Callback c){
        call = c;
    }

    private void log(String msg){
        Log.v("SAPP", msg);
    }

    public interface Callback{
        void onRewarded(boolean watched);
    }

}
