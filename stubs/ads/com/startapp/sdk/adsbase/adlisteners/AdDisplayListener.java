/** Stand-in for the StartApp SDK: display events. No network. */
package com.startapp.sdk.adsbase.adlisteners;

import com.startapp.sdk.adsbase.Ad;

public interface AdDisplayListener {
    void adDisplayed(Ad ad);

    void adHidden(Ad ad);

    /** The stand-in's ads are never clicked, so it never calls this. */
    void adClicked(Ad ad);

    void adNotDisplayed(Ad ad);
}
