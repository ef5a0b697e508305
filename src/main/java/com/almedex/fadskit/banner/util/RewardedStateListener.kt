package com.almedex.fadskit.banner.util

import com.almedex.fadskit.sdk.models.RewardedState

/**
 * AdStateStore calls this on every rewardedLoadingState assignment, even when the state is
 * unchanged.
 */
interface RewardedStateListener {
    /**
     * Invoked when rewarded loading state changes.
     *
     * @param state Current loading state.
     */
    fun onStateChanged(state: RewardedState)
}
