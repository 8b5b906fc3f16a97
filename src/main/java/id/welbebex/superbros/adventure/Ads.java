/*
 * Fronts five ad networks for the game: each request goes to the first network, in a fixed order
 * starting with AdMob, that reports a ready ad. A shown ad starts a per-type frequency cap, two
 * minutes for interstitials and one second for rewarded video, which a Handler clears later.
 * Reward results pass through confirmReward, so the game's listener hears at most once per
 * showReward call. A request made before any video is ready can be parked until a network's
 * LoadListener reports a load. Activity lifecycle calls are passed on to the networks that take
 * them.
 */
package id.welbebex.superbros.adventure;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

class Ads{
    public static final int SPLASH = 0;
    public static final int REWARD = 1;
    /**
     * True while a type is inside its cap window; set by setCapping and cleared by the posted
     * cappingTrigger.
     */
    private boolean[] capping = {false, false};
    private long[] cappingFreq = new long[2];
    private Runnable[] cappingTrigger = new Runnable[2];
    private MyUnityAds unityAds;
    private Ads.RewardListener rewardListener;
    /**
     * showRewardVideoOnLoaded marks a parked request for rewardListener; isWaitingForReward stays
     * true from showReward until the first result is confirmed.
     */
    private boolean showRewardVideoOnLoaded, isWaitingForReward;
    private AdmobAds admobAds;
    private Handler handler;
    private FacebookAds facebookAds;
    private StartAppAds startAppAds;
    private ChartBoostAds chartBoostAds;

    /**
     * The context must be an AndroidLauncher, because it is cast for four of the networks. The
     * shared loadListener lets a reward load from any network trigger a parked showing.
     */
    Ads(Context context){
        handler = new Handler();
        Ads.LoadListener loadListener = new Ads.LoadListener() {
            @Override
            public void onRewardLoaded() {
                // Cleared before showReward so later load events from other networks do not start
                // a second video.
                if (showRewardVideoOnLoaded){
                    showRewardVideoOnLoaded = false;
                    showReward(rewardListener);
                }
            }
        };
        admobAds = new AdmobAds(loadListener, (AndroidLauncher) context);
        chartBoostAds = new ChartBoostAds(loadListener, (AndroidLauncher) context);
        startAppAds = new StartAppAds(loadListener, (AndroidLauncher) context);
        unityAds = new MyUnityAds(loadListener, (AndroidLauncher) context);
        facebookAds = new FacebookAds(loadListener, (Activity)context);

        // 2*60000 = 120000 ms between interstitials and 1000 ms between rewarded videos.
        setFrequencyCapping(2*60000, 1000);
    }

    boolean hasReward() {
        // True if any of the five networks has a rewarded video ready.
        return (admobAds.hasAd(REWARD) || facebookAds.hasAd(REWARD) || chartBoostAds.hasAd(REWARD) || startAppAds.hasAd(REWARD) || unityAds.hasAd(REWARD));
    }
    boolean hasActionReward() {
        return false;
    }
    void showActionReward(Ads.ActionRewardListener call){

    }
    void showInterstitial(){
        log("Show Interstitial");
        // Inside the cap window the call is dropped without notice; interstitials have no listener
        // to tell.
        if (capping[SPLASH]) {
            log("Cancel Interstitial, capping frequency not reach");
            return;
        }
        boolean shown = true;
        if (admobAds.hasAd(SPLASH)) admobAds.showAd(SPLASH);
        else if (facebookAds.hasAd(SPLASH)) facebookAds.showAd(SPLASH);
        else if (chartBoostAds.hasAd(SPLASH)) chartBoostAds.showAd(SPLASH);
        else if (unityAds.hasAd(SPLASH)) unityAds.showAd(SPLASH);
        else if (startAppAds.hasAd(SPLASH)) startAppAds.showAd(SPLASH);
        else shown = false;
        // The cap starts only when some network had an ad, so a miss can be retried at once.
        if (shown) setCapping(SPLASH);
    }
    void showReward(Ads.RewardListener listener){
        log("Show Reward Video");
        // Arms confirmReward, so the first result for this request reaches listener.
        isWaitingForReward = true;
        if (capping[REWARD]) {
            log("Cancel Reward Video, capping frequency not reach");
            // A capped request reports not watched straight away instead of waiting.
            confirmReward(listener, false);
            return;
        }
        boolean shown = true;
        if (admobAds.hasAd(REWARD)){
            // The callback is set before the show call so this network's result is routed back to
            // this request's listener.
            admobAds.setCallback(getAdmobListener(listener));
            admobAds.showAd(REWARD);
        }
        else if (facebookAds.hasAd(REWARD)){
            facebookAds.setCallback(getFBListener(listener));
            facebookAds.showAd(REWARD);
        }
        else if (chartBoostAds.hasAd(REWARD)){
            chartBoostAds.setCallback(getCboostListener(listener));
            chartBoostAds.showAd(REWARD);
        }
        else if (unityAds.hasAd(REWARD)){
            unityAds.setCallback(getUnityListener(listener));
            unityAds.showAd(REWARD);
        }
        else if (startAppAds.hasAd(REWARD)){
            startAppAds.setCallback(getStartListener(listener));
            startAppAds.showAd(REWARD);
        }
        else {shown = false;
            confirmReward(listener, false);
        }
        if (shown) setCapping(REWARD);
    }
    void showRewardVideoOnLoaded(Ads.RewardListener call){
        // Shows now if a video is ready. Otherwise the listener is kept until a network's
        // onRewardLoaded calls showReward with it.
        if (hasReward()) showReward(call);
        else {
            showRewardVideoOnLoaded = true;
            rewardListener =  call;
        }
    }
    void abortRewardVideoOnLoaded(){
        // Only clears the flag; the stored listener stays but is used only if a new request sets
        // the flag again.
        showRewardVideoOnLoaded = false;
    }
    private void confirmReward(Ads.RewardListener listener, boolean rewarded) {
        // Guards each showReward to one delivered result. Some networks report on close, dismiss
        // and click, and only the first of these passes until the next showReward re-arms it.
        if (isWaitingForReward) {
            isWaitingForReward = false;
            listener.onRewarded(rewarded);
        }
    }

    private void setFrequencyCapping(long interstitial, long reward){
        cappingFreq[SPLASH] = interstitial;
        cappingFreq[REWARD] = reward;
        cappingTrigger[SPLASH] = new Runnable() {
            @Override
            public void run() { capping[SPLASH] = false; }
        };
        cappingTrigger[REWARD] = new Runnable() {
            @Override
            public void run() { capping[REWARD] = false; }
        };
    }
    private void setCapping(int type){
        capping[type] = true;
        // The posted runnable clears the flag after cappingFreq ms. For example, an interstitial
        // shown at time t blocks further ones until t + 120000 ms.
        handler.postDelayed(cappingTrigger[type], cappingFreq[type]);
    }

    /**
     * Each wrapper routes the network's watched flag into confirmReward together with the listener
     * of the request that set it.
     */
    private AdmobAds.Callback getAdmobListener(final Ads.RewardListener listener){
        return new AdmobAds.Callback() {
            @Override
            public void onRewarded(boolean watched) {confirmReward(listener, watched);
            }
        };
    }
    private ChartBoostAds.Callback getCboostListener(final Ads.RewardListener listener){
        return new ChartBoostAds.Callback() {
            @Override
            public void onRewarded(boolean watched) {confirmReward(listener, watched);
            }
        };
    }
    private MyUnityAds.Callback getUnityListener(final Ads.RewardListener listener){
        return new MyUnityAds.Callback() {
            @Override
            public void onRewarded(boolean watched) {confirmReward(listener, watched);
            }
        };
    }
    private StartAppAds.Callback getStartListener(final Ads.RewardListener listener){
        return new StartAppAds.Callback() {
            @Override
            public void onRewarded(boolean watched) {confirmReward(listener, watched);
            }
        };
    }
    private FacebookAds.Callback getFBListener(final Ads.RewardListener listener){
        return new FacebookAds.Callback() {
            @Override
            public void onRewarded(boolean watched) {confirmReward(listener, watched);
            }
        };
    }

    void onStart() {
        chartBoostAds.onStart();
    }
    void onPause() {
        admobAds.onPause();
        chartBoostAds.onPause();
    }
    void onResume() {
        admobAds.onResume();
        chartBoostAds.onResume();
    }
    void onStop() {
        chartBoostAds.onStop();
    }
    /**
     * True when ChartBoost consumed the back press; the activity then skips its default handling.
     */
    boolean onBackPressed() {
        return chartBoostAds.onBackPressed();
    }
    void onDestroy() {
        admobAds.onDestroy();
        chartBoostAds.onDestroy();
        facebookAds.onDestroy();
    }

    private void log(String s){
        Log.v("ADVERT", "Advert ## "+s);
    }

    public interface RewardListener {
        void onRewarded(boolean watched);
    }
    public interface LoadListener {
        void onRewardLoaded();
    }
    public interface ActionRewardListener {
        void onActionRewarded(boolean watched);
    }
}
