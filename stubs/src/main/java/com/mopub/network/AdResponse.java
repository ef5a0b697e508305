/*
 * Stand-in for the MoPub SDK, not the real SDK: what the ad server answered for one ad unit.
 * Each answer gets its own creative id; the revenue is that of a 1.00 USD CPM impression.
 */
package com.mopub.network;

import java.util.concurrent.atomic.AtomicInteger;

public class AdResponse {
    private static final AtomicInteger SEQUENCE = new AtomicInteger();
    private final String creativeId;
    private final ImpressionData impressionData = new ImpressionData(0.001);

    public AdResponse(String adUnitId) {
        creativeId = adUnitId + "-" + SEQUENCE.incrementAndGet();
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getDspCreativeId() {
        return "dsp-" + creativeId;
    }

    public ImpressionData getImpressionData() {
        return impressionData;
    }
}
