package com.almedex.fadskit.sdk.rewardedvideo

import com.almedex.fadskit.sdk.logs.LogMessages

/**
 * Detect state changes on rewarded video. The data from this interface is converted into
 * [com.almedex.fadskit.sdk.models.RewardedState]
 */
interface FadsRewardedVideoListener: CustomBiddingListener {

    /**
     * Called when the loaded ad has expired.
     */
    fun onRewardedExpired()

    /**
     * Called when the ad is clicked.
     */
    fun onRewardedVideoClicked()

    /**
     * Called when the ad is closed.
     */
    fun onRewardedVideoClosed()

    /**
     * Called when the video completes.
     */
    fun onRewardedVideoCompleted()

    /**
     * Called when the ad failed to load.
     * @param errorCode the error reported by the ad network
     */
    fun onRewardedVideoLoadFailure(errorCode: LogMessages)

    /**
     * Called when the ad has loaded.
     */
    fun onRewardedVideoLoadSuccess()

    /**
     * Called when a loaded ad fails to play.
     * @param errorCode the error reported by the ad network
     */
    fun onRewardedVideoPlaybackError(errorCode: LogMessages)

    /**
     * Called when the ad starts playing.
     */
    fun onRewardedVideoStarted()
}
