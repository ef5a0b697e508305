/*
 * Stand-in for the Prebid SDK (com.almedex.prebidsdk), written from its callers; not the SDK.
 */
package com.almedex.prebidsdk;

public class BannerAdUnit extends BannerBaseAdUnit {
    private final int width;
    private final int height;

    public BannerAdUnit(String configId, int width, int height) {
        super(configId);
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
