/*
 * Wraps the ChartBoost SDK at its "Default" location for interstitials and rewarded video, with
 * the same hasAd, showAd and setCallback shape that Ads uses for every network. The constructor
 * starts the SDK and installs a delegate. Once the SDK reports it is initialized, both types are
 * requested, and failed loads are retried with a delay that grows by 1000 ms each time. Readiness
 * is asked of the SDK directly rather than tracked here. Lifecycle calls and the back press arrive
 * through Ads.
 */
package id.welbebex.superbros.adventure;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

class ChartBoostAds {
    private static final boolean ENABLE = true;
    private static final int SPLASH = 0;private static final int REWARD = 1;
    /**
     * Set when the SDK reports a completed rewarded video; read by the close, dismiss and click
     * events.
     */
    private boolean isRewardable;
    private Callback call;
    private Activity activity;
    private Handler handler;
    /**
     * Per-type retry delay, starting at 1000 ms and never reset. For example, two reward failures
     * push the next reward request to 3000 ms.
     */
    private long[] delayCacheTime = {1000, 1000};

    /**
     * Needs a Looper thread for the Handler; the app id and signature come from string resources.
     */
    ChartBoostAds(final Ads.LoadListener loadListener, final AndroidLauncher activity){
        isRewardable = false;
        this.activity = activity;
        handler = new Handler();

        Chartboost.startWithAppId(activity, activity.getResources().getString(R.string.chartb_appid),
                activity.getResources().getString(R.string.chartb_appsign));
        Chartboost.onCreate(activity);
        Chartboost.setDelegate(new ChartboostDelegate(){
            @Override
            public void didCompleteRewardedVideo(String location, int reward) {
                super.didCompleteRewardedVideo(location, reward);
                isRewardable = true;
            }
            @Override
            public void didInitialize() {
                super.didInitialize();
                log("Chartboost initialize");
                // Loads are first requested only here, so nothing is cached before the SDK reports
                // it is ready.
                cacheAd(SPLASH);
                cacheAd(REWARD);
            }

            @Override
            public void didCacheInterstitial(String location) {
                super.didCacheInterstitial(location);
                log("Chartboost didCacheInterstitial");
            }

            @Override
            public void didCacheRewardedVideo(String location) {
                super.didCacheRewardedVideo(location);
                log("Chartboost didCacheRewardedVideo");
                // Any cached reward video lets Ads show a parked request.
                loadListener.onRewardLoaded();
            }

            @Override
            public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                super.didFailToLoadInterstitial(location, error);
                log("Chartboost didFailToLoadInterstitial : "+error.name());

                // Lengthen the wait, then request again; there is no limit on the number of
                // retries.
                delayCacheTime[SPLASH]+=1000;
                cacheAd(SPLASH);
            }

            @Override
            public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
                super.didFailToLoadRewardedVideo(location, error);
                log("Chartboost didFailToLoadRewardedVideo : "+error.name());

                delayCacheTime[REWARD]+=1000;
                cacheAd(REWARD);
            }

            @Override
            public void didCloseInterstitial(String location) {
                super.didCloseInterstitial(location);
            }

            @Override
            public void didCloseRewardedVideo(String location) {
                super.didCloseRewardedVideo(location);
                // Reports whether the video was completed, then clears the flag for the next one.
                if (call != null)call.onRewarded(isRewardable);
                isRewardable = false;
            }

            @Override
            public void didDismissRewardedVideo(String location) {
                super.didDismissRewardedVideo(location);
                // Dismiss and click report the current flag without clearing it; Ads keeps only
                // the first report for each request.
                if (call != null)call.onRewarded(isRewardable);
            }

            @Override
            public void didClickRewardedVideo(String location) {
                super.didClickRewardedVideo(location);
                if (call != null)call.onRewarded(isRewardable);
            }
        });
    }

    private void cacheAd(final int type) {
        if (!ENABLE) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (type == SPLASH) {
                    // Every call uses the same "Default" location, so showAd and hasAd refer to
                    // what is cached here.
                    Chartboost.cacheInterstitial("Default");
                    log("request interstitial");
                }
                else {
                    Chartboost.cacheRewardedVideo("Default");
                    log("request reward");
                }
            }
        }, delayCacheTime[type]);
    }

    void showAd(int type){
        if (type == SPLASH) Chartboost.showInterstitial("Default");
        else Chartboost.showRewardedVideo("Default");
    }

    boolean hasAd(int type){
        // Asks the SDK each time, so the answer follows the SDK's own cache rather than any local
        // flag.
        if (type == SPLASH) return Chartboost.hasInterstitial("Default");
        return Chartboost.hasRewardedVideo("Default");
    }

    void setCallback(Callback call){
        this.call = call;
    }

    void onStart() {
        Chartboost.onStart(activity);
    }
    void onPause() {
        Chartboost.onPause(activity);
    }
    void onResume() {
        Chartboost.onResume(activity);
    }
    void onStop() {
        Chartboost.onStop(activity);
    }
    /**
     * Returns the SDK's answer on whether it handled the back press.
     */
    boolean onBackPressed() {
        return Chartboost.onBackPressed();
    }
    void onDestroy() {
        Chartboost.onDestroy(activity);
    }

    private void log(String s){
        Log.v("CHARTBOOST", "Chartboost ## "+s);
    }

    public interface Callback{
        void onRewarded(boolean watched);
    }
}
