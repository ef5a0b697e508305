/*
 * Stand-in for the MoPub SDK, not the real SDK.
 */
package com.mopub.network;

public class AdReport {
    private final AdResponse adResponse;

    public AdReport(AdResponse adResponse) {
        this.adResponse = adResponse;
    }

    public String getDspCreativeId() {
        return adResponse.getDspCreativeId();
    }
}
