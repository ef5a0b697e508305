/*
 * Stand-in for the Smaato SDK, not the real SDK.
 */
package com.smaato.sdk.core;

import android.app.Application;

public final class SmaatoSdk {
    private static String publisherId;
    private static Config config;

    private SmaatoSdk() {
    }

    public static void init(Application application, String publisherId) {
        init(application, Config.builder().build(), publisherId);
    }

    public static void init(Application application, Config config, String publisherId) {
        // Stores them only; the real SDK initializes here.
        SmaatoSdk.config = config;
        SmaatoSdk.publisherId = publisherId;
    }
}
