/*
 * Stand-in for the Ogury SDK, not the real SDK.
 */
package com.ogury.core;

public final class OguryLog {
    public enum Level { DEBUG }

    private static Level level;

    private OguryLog() {
    }

    public static void enable(Level logLevel) {
        level = logLevel;
    }
}
