/*
 * Holds one immutable snapshot of a rewarded ad: bidding data, loading state, network label,
 * optional log message and values reported by the network, with empty or NONE defaults.
 */
package com.almedex.fadskit.sdk.models

import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.rewardedvideo.RewardedLoadingState

/**
 * The secondary constructor takes the state first, stores className as network and cpm as
 * realRevenueFromNetwork.
 */
data class RewardedState (
    val biddingDataModel: BiddingDataModel? = null,
    val loadingState: RewardedLoadingState = RewardedLoadingState.NONE,
    val network: String = "",
    val errorMessage: LogMessages? = null,
    val realRevenueFromNetwork: String? = null,
    val creativeIdFromNetwork: String? = null
) {
    /** The form the rewarded adapter uses. */
    constructor(
        state: RewardedLoadingState, params: BiddingDataModel?, className: String,
        logMessage: LogMessages? = null, cpm: String? = null, creativeId: String? = null
    ) : this(params, state, className, logMessage, cpm, creativeId)
}
