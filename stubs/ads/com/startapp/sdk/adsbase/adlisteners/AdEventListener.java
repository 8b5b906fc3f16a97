/** Stand-in for the StartApp SDK: load events. No network. */
package com.startapp.sdk.adsbase.adlisteners;

import com.startapp.sdk.adsbase.Ad;

public interface AdEventListener {
    void onReceiveAd(Ad ad);

    /** The stand-in always fills, so it never calls this. */
    void onFailedToReceiveAd(Ad ad);
}
