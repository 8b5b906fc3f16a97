/** Stand-in for the Chartboost SDK: load errors. The stand-in always fills, so it names none. No network. */
package com.chartboost.sdk.Model;

public final class CBError {
    private CBError() {
    }

    public enum CBImpressionError {
    }
}
