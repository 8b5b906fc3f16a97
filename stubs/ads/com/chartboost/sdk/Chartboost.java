/**
 * Stand-in for the Chartboost SDK: interstitials and rewarded videos that always fill, cached per
 * location. No network. Each startWithAppId begins afresh with nothing cached; initialization
 * then completes on the main thread and reports didInitialize to the delegate set by then (a
 * delegate set after that is told at once, also on the main thread). Nothing is cached again
 * after a show unless the caller asks.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
    private static ChartboostDelegate delegate;
    private static boolean initialized;
    private static final Set<String> interstitials = new HashSet<String>();
    private static final Set<String> rewardedVideos = new HashSet<String>();

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        initialized = false;
        interstitials.clear();
        rewardedVideos.clear();
        post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                if (delegate != null) delegate.didInitialize();
            }
        });
    }

    public static void setDelegate(final ChartboostDelegate newDelegate) {
        delegate = newDelegate;
        if (!initialized || newDelegate == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                newDelegate.didInitialize();
            }
        });
    }

    /** Completes later on the main thread: the location gets an interstitial, then didCacheInterstitial. */
    public static void cacheInterstitial(final String location) {
        post(new Runnable() {
            @Override
            public void run() {
                interstitials.add(location);
                if (delegate != null) delegate.didCacheInterstitial(location);
            }
        });
    }

    /** Completes later on the main thread: the location gets a video, then didCacheRewardedVideo. */
    public static void cacheRewardedVideo(final String location) {
        post(new Runnable() {
            @Override
            public void run() {
                rewardedVideos.add(location);
                if (delegate != null) delegate.didCacheRewardedVideo(location);
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return interstitials.contains(location);
    }

    public static boolean hasRewardedVideo(String location) {
        return rewardedVideos.contains(location);
    }

    /** Does nothing unless the location has one cached. Otherwise uses it up and later reports didCloseInterstitial. */
    public static void showInterstitial(final String location) {
        if (!interstitials.remove(location)) return;
        post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) delegate.didCloseInterstitial(location);
            }
        });
    }

    /**
     * Does nothing unless the location has one cached. Otherwise uses it up and later reports
     * didCompleteRewardedVideo, didDismissRewardedVideo, didCloseRewardedVideo.
     */
    public static void showRewardedVideo(final String location) {
        if (!rewardedVideos.remove(location)) return;
        post(new Runnable() {
            @Override
            public void run() {
                if (delegate == null) return;
                delegate.didCompleteRewardedVideo(location, 0);
                delegate.didDismissRewardedVideo(location);
                delegate.didCloseRewardedVideo(location);
            }
        });
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /** Ads here play through on their own and never stay on screen, so the back press is never taken. */
    public static boolean onBackPressed() {
        return false;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
