/*
 * Stand-in for the ironSource SDK, not the real SDK.
 */
package com.ironsource.sdk.utils;

public final class Logger {
    private static int mode;

    private Logger() {
    }

    public static void enableLogging(int loggingMode) {
        mode = loggingMode;
    }
}
