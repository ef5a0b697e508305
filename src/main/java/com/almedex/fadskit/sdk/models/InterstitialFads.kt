package com.almedex.fadskit.sdk.models

/** Retry delays after a failed interstitial waterfall and the wait for bids, in milliseconds. */
data class InterstitialFads(val delayFailed: ArrayList<Float>, val waitBids: Float)
