/*
 * Stand-in for the MoPub SDK, not the real SDK.
 */
package com.mopub.network;

public class ImpressionData {
    private final Double publisherRevenue;

    public ImpressionData(Double publisherRevenue) {
        this.publisherRevenue = publisherRevenue;
    }

    public Double getPublisherRevenue() {
        return publisherRevenue;
    }
}
