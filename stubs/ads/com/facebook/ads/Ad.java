/** Stand-in for the Meta Audience Network SDK: what every ad is, as handed to its listener. No network. */
package com.facebook.ads;

public interface Ad {
}
