/** Stand-in for the StartApp SDK: told when a video ad has played to the end. No network. */
package com.startapp.sdk.adsbase;

public interface VideoListener {
    void onVideoCompleted();
}
