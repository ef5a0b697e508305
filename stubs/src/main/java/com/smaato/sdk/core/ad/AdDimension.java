/*
 * Stand-in for the Smaato SDK, not the real SDK.
 */
package com.smaato.sdk.core.ad;

public enum AdDimension {
    XX_LARGE(320, 50),
    LEADERBOARD(728, 90),
    MEDIUM_RECTANGLE(300, 250);

    private final int width;
    private final int height;

    AdDimension(int width, int height) {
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
