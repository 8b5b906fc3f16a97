/** Stand-in for the Google Mobile Ads (AdMob) SDK: an ad request. Keywords are accepted and ignored. No network. */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder addKeyword(String keyword) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
