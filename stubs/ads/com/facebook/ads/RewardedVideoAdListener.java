/** Stand-in for the Meta Audience Network SDK: rewarded video events. No network. */
package com.facebook.ads;

public interface RewardedVideoAdListener {
    void onAdLoaded(Ad ad);

    /** The stand-in always fills, so it never calls this. */
    void onError(Ad ad, AdError adError);

    void onLoggingImpression(Ad ad);

    /** The stand-in's ads are never clicked, so it never calls this. */
    void onAdClicked(Ad ad);

    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
