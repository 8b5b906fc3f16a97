/** Stand-in for the Unity Ads SDK: placement events. No network. */
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    /** The stand-in never fails, so it never calls this. */
    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
