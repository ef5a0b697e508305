/*
 * Connects MoPub rewarded ads to the Fads rewarded-video contract, with this object receiving
 * MoPub's rewarded callbacks. checkAndInitializeSdk only reports whether MoPub is already
 * initialized. loadWithSdkInitialized stores the Fads listener and the ad unit id, registers
 * itself with MoPubRewardedAds and requests an ad. Callbacks store the creative id, revenue and
 * reward values in fields for the getters, then pass on to the Fads listener. onInvalidate clears
 * only that listener, so a later load success becomes an analytics skip event.
 */
package com.almedex.fadskit.sdk.ads.mopub

import android.app.Activity
import android.text.TextUtils
import com.almedex.fadskit.analytics.AnalyticsEvents
import com.almedex.fadskit.banner.util.NetworkIdReader
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedVideo
import com.almedex.fadskit.sdk.rewardedvideo.FadsRewardedVideoListener
import com.mopub.common.MoPub
import com.mopub.common.MoPubReward
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedAdListener
import com.mopub.mobileads.MoPubRewardedAdManager
import com.mopub.mobileads.MoPubRewardedAds

class MoPubRewardedVideo() : FadsCustomEventRewardedVideo(), MoPubRewardedAdListener {

    private var listener: FadsRewardedVideoListener? = null
    /**
     * Empty until a load supplies an id; hasVideoAvailable, isReady and showVideo all query MoPub
     * with this value.
     */
    private var adUnitId: String = ""
    private var rewardAmount: String? = null
    override fun getRewardAmount(): String? = rewardAmount

    private var rewardType: String? = null
    override fun getRewardType(): String? = rewardType

    private var revenueMopub: String? = null
    override fun getRevenue(): String? = revenueMopub

    private var creativeData: String? = null
    override fun getCreativeId(): String? = creativeData

    private var localExtras: Map<String, Any?>? = null


    /**
     * Does not start initialization; it returns MoPub's own initialized flag.
     */
    override fun checkAndInitializeSdk(launcherActivity: Activity, localExtras: Map<String, Any?>,
                                       serverExtras: Map<String, String?>): Boolean = MoPub.isSdkInitialized()

    init {
        MoPubAdapterConfiguration.grantMopubConsent()
    }

    override fun hasVideoAvailable(): Boolean {
        return MoPubRewardedAds.hasRewardedAd(adUnitId)
    }

    override fun isReady(): Boolean {
        return hasVideoAvailable()
    }

    /**
     * The listener is stored before the id is checked, so it also receives the failure for a
     * missing id. A missing or null adUnitId becomes "" through orEmpty and is reported as
     * REWARDED_LOAD_FAILED.
     */
    override fun loadWithSdkInitialized(activity: Activity, fadsRewardListener: FadsRewardedVideoListener,
                                        localExtras: Map<String, Any?>, serverExtras: Map<String, String?>) {
        this.localExtras = localExtras
        try {
            listener = fadsRewardListener
            adUnitId = serverExtras["adUnitId"].orEmpty()

            if (adUnitId.isEmpty()) {
                FadsLogger.log(LogMessages.REWARDED_REQUEST_ERROR.text, adUnitId)
                fadsRewardListener.onRewardedVideoLoadFailure(LogMessages.REWARDED_LOAD_FAILED)
            } else {

                FadsLogger.log(LogMessages.REWARDED_VIDEO_PARAMS_OK.text)

                // Registering before loadRewardedAd makes sure callbacks for this request reach
                // this object.
                MoPubRewardedAds.setRewardedAdListener(this)
                MoPubRewardedAds.loadRewardedAd(adUnitId)

            }
        } catch (t: Throwable) {
            // errors while requesting the ad are ignored
        }
    }

    override fun showVideo() {

        MoPubRewardedAds.showRewardedAd(adUnitId)
        FadsLogger.log(LogMessages.REWARDED_CLICK_TO_SHOW_ADAPTER_CALLBACK.text, javaClass.name, hasVideoAvailable())
    }

    /**
     * Leaves adUnitId and the cached fields in place, so hasVideoAvailable can still be true
     * afterwards.
     */
    override fun onInvalidate() {
        listener = null
    }

    /**
     * The listener is set before MoPub is registered, so it is null only after onInvalidate.
     * Creative id and revenue are saved first, so the getters work inside
     * onRewardedVideoLoadSuccess.
     */
    override fun onRewardedAdLoadSuccess(adUnitIdCallback: String) {

        creativeData = getMoPubCreativeId()
        revenueMopub = getMoPubImpressionData()

        if (listener == null) {
            AnalyticsEvents.sendEvent("ad_rewarded_skip_cached", "rewarded",
                    NetworkIdReader.parseLiidNetworkId(localExtras), creativeData)
        } else listener?.onRewardedVideoLoadSuccess()
        FadsLogger.log(LogMessages.REWARDED_CACHED.text, javaClass.name, listener)
    }

    /**
     * Reads the ad response from MoPubRewardedAdManager rather than from the callback.
     * dspCreativeId wins unless it is null or empty; for example, "" and "c7" give "c7".
     */
    private fun getMoPubCreativeId(): String? {
        var creativeId: String? = null
        val adResponse = MoPubRewardedAdManager.getAdResponse()

        if (adResponse != null) {
            creativeId = adResponse.dspCreativeId
            if (TextUtils.isEmpty(creativeId)) {
                creativeId = adResponse.creativeId
            }
        }
        return creativeId
    }

    private fun getMoPubImpressionData(): String? {
        val adResponse: String? = MoPubRewardedAdManager.getAdResponse()?.let { it.impressionData?.publisherRevenue.toString() }
        return adResponse
    }

    override fun onRewardedAdStarted(adUnitIdCallback: String) {
        listener?.onRewardedVideoStarted()
    }

    override fun onRewardedAdShowError(adUnitIdCallback: String, errorCode: MoPubErrorCode) {
        listener?.onRewardedVideoPlaybackError(LogMessages.VIDEO_PLAYBACK_ERROR)
    }

    override fun onRewardedAdClicked(adUnitIdCallback: String) {
        listener?.onRewardedVideoClicked()
    }

    /**
     * The reward is stored before the completion callback, so getRewardAmount and getRewardType
     * already return it there. An amount of 10 becomes "10".
     */
    override fun onRewardedAdCompleted(adUnitIdsCallback: Set<String>, reward: MoPubReward) {
        rewardAmount = reward.amount.toString()
        rewardType = reward.label
        listener?.onRewardedVideoCompleted()
    }

    override fun onRewardedAdClosed(adUnitIdCallback: String) {
        listener?.onRewardedVideoClosed()
    }

    override fun onRewardedAdLoadFailure(adUnitIdCallback: String, errorCode: MoPubErrorCode) {
        // The listener gets the generic REWARDED_LOAD_FAILED message, while the specific MoPub
        // error code name goes only to the log.
        listener?.onRewardedVideoLoadFailure(LogMessages.REWARDED_LOAD_FAILED)
        FadsLogger.log(LogMessages.REWARDED_LOAD_FAILED.text, errorCode.name)
    }
}
