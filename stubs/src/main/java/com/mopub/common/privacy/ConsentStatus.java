/*
 * Stand-in for the MoPub SDK, not the real SDK.
 */
package com.mopub.common.privacy;

public enum ConsentStatus { EXPLICIT_YES, EXPLICIT_NO, UNKNOWN, DNT }
