/*
 * Wraps AdMob's interstitial and rewarded video behind an index (0 for interstitial, 1 for
 * reward), so Ads can call hasAd, showAd and setCallback the same way for every network. Loads are
 * posted by cacheAd on a Handler as AdmobCacheRunnable tasks. The SDK listeners then set the
 * loaded flags, retry failed loads after a growing delay and request a fresh ad after each close.
 * Reward results reach the Callback from the close or leave-application event, using isRewardable
 * as set by onRewarded. The activity must forward onPause, onResume and onDestroy so the rewarded
 * video object follows the lifecycle.
 */
package id.welbebex.superbros.adventure;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

class AdmobAds{

    /**
     * While ENABLE is false, cacheAd schedules nothing, so no load is requested and hasAd stays
     * false. DEBUG swaps in the demo app and interstitial ids for the resource ids.
     */
    private static final boolean ENABLE = false , DEBUG = false;
    /**
     * Indexes into loaded and delayCacheTime; the values match Ads.SPLASH and Ads.REWARD, which
     * callers pass in.
     */
    private static final int SPLASH = 0;private static final int REWARD = 1;
    private static final String appIdDemo = "ca-app-pub-3940256099942544~3347511713";
    private static final String interstitialDemo = "ca-app-pub-3940256099942544/1033173712";
    private static final String rewardDemo = "ca-app-pub-3940256099942544/5224354917";

    /**
     * One request object is shared by every interstitial and reward load, including those issued
     * from AdmobCacheRunnable.
     */
    AdRequest adRequest = new AdRequest.Builder().addKeyword("Loan")
            .addKeyword("Student Loan")
            .addKeyword("Home Loans")
            .addKeyword("Equity Loans")
            .addKeyword("Mortgage")
            .addKeyword("Conference call")
            .addKeyword("Help Desk Outsourcing").build();
    InterstitialAd interstitialAd;
    RewardedVideoAd rewardedVideoAd;
    private Callback call;
    /**
     * Per-type ready flags: set by the load listeners, cleared by showAd just before showing.
     */
    private boolean[] loaded = {false, false};
    Activity activity;
    /**
     * Set by onRewarded during playback, read when the video closes, then reset so the next video
     * starts unrewarded.
     */
    private boolean isRewardable = false;
    private Handler handler;
    /**
     * Per-type wait before a load. Each failed load adds 1000 ms and nothing resets it, so after
     * three failures in a row the next attempt waits 4000 ms instead of 1000.
     */
    private long[] delayCacheTime = {1000, 1000};

    /**
     * Must run on a thread with a Looper, because the no-argument Handler created here is where
     * every later load request is posted.
     */
    AdmobAds(final Ads.LoadListener loadListener, final AndroidLauncher activity){
        this.activity = activity;
        handler = new Handler();
        MobileAds.initialize(activity, DEBUG ? appIdDemo : activity.getResources().getString(R.string.admid));

        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(DEBUG? interstitialDemo : activity.getResources().getString(R.string.adminterstitial));
        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                log("admob interstitial onAdLoaded");
                loaded[SPLASH] = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                log("admob interstitial onAdFailedToLoad : error code " + errorCode);

                // Lengthen the wait, then request again; the retry goes through cacheAd, so it is
                // skipped too while ENABLE is false.
                delayCacheTime[SPLASH]+=1000;
                cacheAd(SPLASH);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Request the next interstitial once this one closes; loaded was already cleared
                // by showAd.
                cacheAd(SPLASH);
            }
        };
        interstitialAd.setAdListener(adListener);

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        RewardedVideoAdListener rewardedListener = new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                log("admob onRewardedVideoAdLoaded");
                loaded[REWARD] = true;
                // Lets Ads show a video that was parked with showRewardVideoOnLoaded before any
                // network had one ready.
                loadListener.onRewardLoaded();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                log("admob reward video onRewardedVideoAdFailedToLoad : error code " + errorCode);

                // Same growing-delay retry as the interstitial, on the reward slot of
                // delayCacheTime.
                delayCacheTime[REWARD]+=1000;
                cacheAd(REWARD);
            }

            @Override
            public void onRewardedVideoCompleted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Reports whether onRewarded fired during this video, then clears the flag and
                // loads the next video.
                if (call != null) call.onRewarded(isRewardable);
                isRewardable = false;
                cacheAd(REWARD);
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                isRewardable = true;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                // Reports only a reward already earned, without resetting isRewardable. Otherwise
                // the later close reports, so a reward earned after returning still counts.
                if (call != null && isRewardable) call.onRewarded(isRewardable);
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }
        };
        rewardedVideoAd.setRewardedVideoAdListener(rewardedListener);

        cacheAd(SPLASH);
        cacheAd(REWARD);
    }

    private void cacheAd(final int type) {
        if (!ENABLE) return;

        // Posts the load after the current per-type delay; the runnable reads this object's shared
        // fields when it runs.
        handler.postDelayed(new AdmobCacheRunnable(this, type), delayCacheTime[type]);
    }

    public void showAd(final int type){
        // The show call runs on the UI thread. loaded is cleared first, so hasAd reports false
        // until the next load completes.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loaded[type] = false;

                if (type == SPLASH) interstitialAd.show();
                else rewardedVideoAd.show();
            }
        });
    }

    public boolean hasAd(int type){
        return loaded[type];
    }

    public void setCallback(Callback call){
        this.call = call;
    }

    final void log(String s){
        Log.v("TAG", "#ADM "+s);
    }

    /**
     * Only the rewarded video object takes part in the lifecycle; the interstitial has no pause,
     * resume or destroy call here.
     */
    public void onResume() {
        rewardedVideoAd.resume(activity);
    }

    public void onPause() {
        rewardedVideoAd.pause(activity);
    }

    public void onDestroy() {
        rewardedVideoAd.destroy(activity);
    }

    public interface Callback{
        void onRewarded(boolean watched);
    }
}
