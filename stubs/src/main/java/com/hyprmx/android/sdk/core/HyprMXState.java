/*
 * Stand-in for the HyprMX SDK, not the real SDK.
 */
package com.hyprmx.android.sdk.core;

public enum HyprMXState { NOT_INITIALIZED, INITIALIZING, INITIALIZATION_FAILED, INITIALIZATION_COMPLETE }
