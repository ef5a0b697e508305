package com.almedex.fadskit.sdk.models

import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.rewardedvideo.RewardedLoadingState

/**
 * All fields default, so RewardedState() means NONE loading state, empty network, no error.
 */
data class RewardedState (
    val biddingDataModel: BiddingDataModel? = null,
    val loadingState: RewardedLoadingState = RewardedLoadingState.NONE,
    val network: String = "",
    val error: LogMessages? = null,
    val realRevenueFromNetwork: String? = null,
    val creativeIdFromNetwork: String? = null
)
