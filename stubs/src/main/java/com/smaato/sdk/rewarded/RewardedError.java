/*
 * Stand-in for the Smaato SDK, not the real SDK.
 */
package com.smaato.sdk.rewarded;

public enum RewardedError { NO_AD_AVAILABLE, INVALID_REQUEST, AD_UNLOADED }
