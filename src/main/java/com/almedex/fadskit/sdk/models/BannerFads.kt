package com.almedex.fadskit.sdk.models

/** Retry delays after a failed banner waterfall and the wait for bids, in milliseconds. */
data class BannerFads(val delayFailed: ArrayList<Float>, val waitBids: Float)
