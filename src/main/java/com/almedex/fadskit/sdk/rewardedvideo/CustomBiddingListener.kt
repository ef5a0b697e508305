/*
 * Reports a bidding result; both callbacks default to empty bodies, so implementers override only
 * what they need.
 */
package com.almedex.fadskit.sdk.rewardedvideo

import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BiddingDataModel

interface CustomBiddingListener {
    fun onBiddingLoaded(biddingDataModel: BiddingDataModel?) {}

    fun onBiddingError(messages: LogMessages, reason: String?) {}
}
