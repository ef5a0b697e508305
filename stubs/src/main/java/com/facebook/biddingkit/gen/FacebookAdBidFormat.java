/*
 * Stand-in for the Facebook Bidding Kit, not the real SDK.
 */
package com.facebook.biddingkit.gen;

public enum FacebookAdBidFormat { INTERSTITIAL, REWARDED_VIDEO }
