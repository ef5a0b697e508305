/*
 * Build-time constants for the library: debugging off, release build type, application identifier
 * and version name.
 */
package com.almedex.fadskit;

public final class FadsConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.almedex.fadskit";
    public static final String BUILD_TYPE = "release";

    public static final String VERSION_NAME = "1.7.6.2";
}
