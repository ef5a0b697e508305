package com.almedex.fadskit.sdk.models

import com.almedex.fadskit.sdk.interstitial.InterstitialLoadingState
import com.almedex.fadskit.sdk.logs.LogMessages

/**
 * All fields default, so InterstitialState() means NONE loading state, empty network, no error.
 */
data class InterstitialState(
    val biddingDataModel: BiddingDataModel? = null,
    val loadingState: InterstitialLoadingState = InterstitialLoadingState.NONE,
    val network: String = "",
    val errorMessage: LogMessages? = null,
    val realRevenueFromNetwork: String? = null,
    val creativeIdFromNetwork: String? = null
)
