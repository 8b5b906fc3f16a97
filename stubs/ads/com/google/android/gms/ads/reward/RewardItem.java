/** Stand-in for the Google Mobile Ads (AdMob) SDK: the reward handed to onRewarded. The project reads nothing from it. No network. */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
