/*
 * Stand-in for the BidMachine SDK, not the real SDK.
 */
package io.bidmachine.interstitial;

import io.bidmachine.AdContentType;

/**
 * Keeps only an ad content type, All unless set.
 */
public class InterstitialRequest {
    private final AdContentType adContentType;

    private InterstitialRequest(AdContentType adContentType) {
        this.adContentType = adContentType;
    }

    public static class Builder {
        private AdContentType adContentType = AdContentType.All;

        public Builder setAdContentType(AdContentType type) {
            adContentType = type;
            return this;
        }

        public InterstitialRequest build() {
            return new InterstitialRequest(adContentType);
        }
    }
}
