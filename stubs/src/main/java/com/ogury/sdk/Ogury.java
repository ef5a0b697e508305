/*
 * Stand-in for the Ogury SDK, not the real SDK.
 */
package com.ogury.sdk;

public final class Ogury {
    private static String assetKey;

    private Ogury() {
    }

    public static void start(OguryConfiguration configuration) {
        assetKey = configuration.assetKey;
    }
}
