/*
 * Stand-in for the AdColony SDK, not the real SDK.
 */
package com.adcolony.sdk;

public class AdColonyZone {
    private final String zoneId;
    private final boolean valid;

    AdColonyZone(String zoneId, boolean valid) {
        this.zoneId = zoneId;
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }

    @Override
    public String toString() {
        return "AdColonyZone(" + zoneId + ", valid=" + valid + ")";
    }
}
