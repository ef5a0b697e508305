/*
 * Stand-in for the Prebid SDK (com.almedex.prebidsdk), written from its callers; not the SDK.
 */
package com.almedex.prebidsdk;

public class RewardedVideoAdUnit extends VideoBaseAdUnit {
    public RewardedVideoAdUnit(String configId) {
        super(configId);
    }
}
