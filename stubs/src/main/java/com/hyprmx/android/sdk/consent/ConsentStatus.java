/*
 * Stand-in for the HyprMX SDK, not the real SDK.
 */
package com.hyprmx.android.sdk.consent;

public enum ConsentStatus { CONSENT_STATUS_UNKNOWN, CONSENT_GIVEN, CONSENT_DECLINED }
