/** Stand-in for the Google Mobile Ads (AdMob) SDK: rewarded video events. No network. */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    /** The stand-in always fills, so it never calls this. */
    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoCompleted();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdClosed();

    /** The stand-in never leaves the app, so it never calls this. */
    void onRewardedVideoAdLeftApplication();
}
