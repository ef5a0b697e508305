package com.almedex.fadskit.sdk.models

/** Retry delays after a failed rewarded waterfall and the wait for bids, in milliseconds. */
data class RewardedFads(val delayFailed: ArrayList<Float>, val waitBids: Float)
