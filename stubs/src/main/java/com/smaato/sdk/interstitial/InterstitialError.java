/*
 * Stand-in for the Smaato SDK, not the real SDK.
 */
package com.smaato.sdk.interstitial;

public enum InterstitialError { NO_AD_AVAILABLE, INVALID_REQUEST, AD_UNLOADED }
