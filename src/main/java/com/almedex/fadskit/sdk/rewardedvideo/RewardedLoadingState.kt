/*
 * Named states a rewarded ad can take while loading and playing.
 */
package com.almedex.fadskit.sdk.rewardedvideo

enum class RewardedLoadingState {
    NONE, BIDDING, LOADED, FAILED, TIMER_FAILED, STARTED, CLICKED, CLOSED, COMPLETED, EXPIRED, PLAY_ERROR
}
