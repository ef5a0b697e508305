/*
 * Stand-in for the Prebid SDK (com.almedex.prebidsdk), written from its callers; not the SDK.
 */
package com.almedex.prebidsdk;

public class VideoInterstitialAdUnit extends VideoBaseAdUnit {
    public VideoInterstitialAdUnit(String configId) {
        super(configId);
    }
}
