package com.almedex.fadskit.sdk.ads.adcolony;

/**
 * Marks a listener that serves one AdColony rewarded video load.
 */
interface CustomEventRewardedVideoListener {
}
