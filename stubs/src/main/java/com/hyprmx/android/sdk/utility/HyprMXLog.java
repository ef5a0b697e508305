/*
 * Stand-in for the HyprMX SDK, not the real SDK.
 */
package com.hyprmx.android.sdk.utility;

public final class HyprMXLog {
    private static boolean debugLogs;

    private HyprMXLog() {
    }

    public static void enableDebugLogs(boolean enabled) {
        debugLogs = enabled;
    }
}
