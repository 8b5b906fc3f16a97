/** Stand-in for the Meta Audience Network SDK: a load or show error. The stand-in always fills, so it never makes one. No network. */
package com.facebook.ads;

public class AdError {
    private AdError() {
    }

    public String getErrorMessage() {
        return "";
    }
}
