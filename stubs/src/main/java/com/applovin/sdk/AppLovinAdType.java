/*
 * Stand-in for the AppLovin SDK, not the real SDK.
 */
package com.applovin.sdk;

public enum AppLovinAdType {
    REGULAR("REGULAR"), INCENTIVIZED("INCENTIVIZED");

    private final String label;

    AppLovinAdType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
