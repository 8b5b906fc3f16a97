/** Stand-in for the StartApp SDK: what every ad is, as handed to its listeners. No network. */
package com.startapp.sdk.adsbase;

public abstract class Ad {
    /** The mode the ad was last loaded in, or null before any load. */
    public abstract StartAppAd.AdMode getType();
}
