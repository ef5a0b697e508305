/*
 * Stand-in for the AppLovin SDK, not the real SDK.
 */
package com.applovin.adview;

public enum AppLovinAdViewDisplayErrorCode { UNSPECIFIED }
