/*
 * Shows Unity Ads for two placements, an interstitial and a rewarded video, whose ids come from
 * string resources. The constructor starts the SDK with test mode off and registers one listener.
 * A ready rewarded placement notifies the load listener, and a finished rewarded placement reports
 * to the Callback whether it completed. hasAd asks the SDK for a placement's state, and showAd
 * plays it.
 */
package id.welbebex.superbros.adventure;

import android.app.Activity;
import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class MyUnityAds {
    private static final boolean ENABLE = true;
    private static final boolean DEBUG = false;

    private Activity activity;
    private Callback call;
    private String interstitial;
    private String reward;

    MyUnityAds(final Ads.LoadListener loadListener, Activity activity) {
        this.activity = activity;
        interstitial = activity.getResources().getString(R.string.unity_interstitial);
        reward = activity.getResources().getString(R.string.unity_reward);

        UnityAds.initialize(activity,
                activity.getResources().getString(R.string.unity_appid),
                false);

        UnityAds.addListener(new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {
                log("onUnityAdsReady " + placementId);
                // Only the rewarded placement is reported; interstitial readiness is checked
                // through hasAd.
                if (placementId.equals(reward)) loadListener.onRewardLoaded();
            }

            @Override
            public void onUnityAdsStart(String placementId) {
                log("onUnityAdsStart " + placementId);
            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                log("onUnityAdsFinish " + placementId + " finishState " + finishState);
                if (placementId.equals(reward) && call != null) {
                    // Any finish state other than COMPLETED, such as SKIPPED, counts as no reward.
                    if (finishState == UnityAds.FinishState.COMPLETED) call.onRewarded(true);
                    else call.onRewarded(false);
                }
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
                log("onUnityAdsError " + unityAdsError + " message " + message);

            }
        });
    }

    /**
     * Types other than SPLASH and REWARD are ignored.
     */
    void showAd(int adType) {
        if (!ENABLE) return;
        if (DEBUG) return;
        if (adType == Ads.SPLASH) {
            UnityAds.show(activity, interstitial);
        } else if (adType == Ads.REWARD) {
            UnityAds.show(activity, reward);
        }
    }

    boolean hasAd(int adType) {
        if (!ENABLE) return false;
        if (DEBUG) return false;
        // Before initialization finishes, no type is reported ready.
        if (!UnityAds.isInitialized()) return false;
        // An unknown type maps to an empty placement id, which is still passed to the SDK.
        String placement = adType == Ads.SPLASH ? interstitial :
                adType == Ads.REWARD ? reward : "";
        return UnityAds.getPlacementState(placement)
                .equals(UnityAds.PlacementState.READY);
    }

    void setCallback(Callback call) {
        this.call = call;
    }

    public interface Callback {
        void onRewarded(boolean isRewarded);
    }

    private void log(String msg) {
        // Logs at verbose level whatever DEBUG is set to.
        Log.v("UADS", "Unity// " + msg);
    }
}
