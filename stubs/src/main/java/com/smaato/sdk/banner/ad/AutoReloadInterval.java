/*
 * Stand-in for the Smaato SDK, not the real SDK.
 */
package com.smaato.sdk.banner.ad;

public enum AutoReloadInterval { DISABLED, DEFAULT }
