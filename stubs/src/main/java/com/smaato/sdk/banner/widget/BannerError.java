/*
 * Stand-in for the Smaato SDK, not the real SDK.
 */
package com.smaato.sdk.banner.widget;

public enum BannerError { NO_AD_AVAILABLE, INVALID_REQUEST }
