/*
 * Stand-in for the AppLovin SDK, not the real SDK: one ad served for a zone or a bid token.
 */
package com.applovin.sdk;

public class AppLovinAd {
    private final String zoneId;
    private final AppLovinAdSize size;
    private final AppLovinAdType type;

    public AppLovinAd(String zoneId, AppLovinAdSize size, AppLovinAdType type) {
        this.zoneId = zoneId;
        this.size = size;
        this.type = type;
    }

    public String getZoneId() {
        return zoneId;
    }

    public AppLovinAdSize getSize() {
        return size;
    }

    public AppLovinAdType getType() {
        return type;
    }
}
