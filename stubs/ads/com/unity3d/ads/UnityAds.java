/**
 * Stand-in for the Unity Ads SDK: every named placement has an ad that plays to the end. No
 * network. Each initialize begins afresh (listeners added before it are dropped) and completes
 * later on the main thread; from then on a placement is READY. A show puts the placement in
 * WAITING, and later reports start, finish COMPLETED, then the refill with onUnityAdsReady, as
 * Unity fills its placements by itself. Not knowing the game's placement ids, it reports
 * onUnityAdsReady only for a placement it refilled.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class UnityAds {
    private static final List<IUnityAdsListener> listeners = new ArrayList<IUnityAdsListener>();
    private static final Set<String> waiting = new HashSet<String>();
    private static boolean initialized;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, boolean testMode) {
        initialized = false;
        listeners.clear();
        waiting.clear();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
            }
        });
    }

    public static void addListener(IUnityAdsListener listener) {
        if (listener != null) listeners.add(listener);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static PlacementState getPlacementState(String placementId) {
        if (!initialized || placementId == null || placementId.isEmpty()) return PlacementState.NOT_AVAILABLE;
        return waiting.contains(placementId) ? PlacementState.WAITING : PlacementState.READY;
    }

    /** Does nothing unless the placement is READY. */
    public static void show(Activity activity, final String placementId) {
        if (getPlacementState(placementId) != PlacementState.READY) return;
        waiting.add(placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (IUnityAdsListener l : new ArrayList<IUnityAdsListener>(listeners)) {
                    l.onUnityAdsStart(placementId);
                }
                for (IUnityAdsListener l : new ArrayList<IUnityAdsListener>(listeners)) {
                    l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                }
                if (!waiting.remove(placementId)) return;
                for (IUnityAdsListener l : new ArrayList<IUnityAdsListener>(listeners)) {
                    l.onUnityAdsReady(placementId);
                }
            }
        });
    }

    public enum PlacementState {
        READY,
        NOT_AVAILABLE,
        WAITING
    }

    public enum FinishState {
        COMPLETED
    }

    /** The stand-in never fails, so it names no errors. */
    public enum UnityAdsError {
    }
}
