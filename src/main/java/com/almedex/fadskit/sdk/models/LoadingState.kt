/*
 * Named states a banner can take while loading and showing.
 */
package com.almedex.fadskit.sdk.models

/** Banner loading states. */
enum class LoadingState {
    NONE, BIDDING, LOADED, FAILED, TIMER_FAILED, CLICKED, EXPANDED, IPRESSION
}
