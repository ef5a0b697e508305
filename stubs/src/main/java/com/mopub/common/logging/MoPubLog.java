/*
 * Stand-in for the MoPub SDK, not the real SDK.
 */
package com.mopub.common.logging;

public final class MoPubLog {
    public enum LogLevel { DEBUG, INFO, NONE }

    private MoPubLog() {
    }
}
