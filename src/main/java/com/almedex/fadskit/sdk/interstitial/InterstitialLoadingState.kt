/*
 * Named states an interstitial can take while loading and showing.
 */
package com.almedex.fadskit.sdk.interstitial

enum class InterstitialLoadingState {
    NONE, BIDDING, LOADED, FAILED, TIMER_FAILED, SHOWN, CLICKED, DISMISSED, EXPIRED, IMPRESSION
}
