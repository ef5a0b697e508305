/*
 * Stand-in for the MoPub SDK, not the real SDK.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode { MISSING_AD_UNIT_ID, AD_NOT_AVAILABLE }
