/*
 * Declares the contract for starting ad network adapters and querying them afterwards. There is a
 * bulk initialize driven by settings and per-format models, and a single-network
 * initializeNetwork. The rest are look-ups for whether an adapter is initialized and for its
 * bidding token. Both initialize paths report back through an AdaptersReadyCallback and an
 * AdapterStateListener.
 */
package com.almedex.fadskit.ads

import android.content.Context
import com.almedex.fadskit.adapters.AdapterStateListener
import com.almedex.fadskit.adapters.AdaptersReadyCallback
import com.almedex.fadskit.device.ActivityHolder
import com.almedex.fadskit.sdk.models.BannerModel
import com.almedex.fadskit.sdk.models.FadsSettings
import com.almedex.fadskit.sdk.models.InterstitialModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.RewardedModel

internal interface AdapterInitializer {
    /**
     * Takes a nullable settings object, so each implementation decides what null means;
     * DefaultAdapterInitializer treats it as empty.
     */
    fun isInitializeListEmpty(settings: FadsSettings?): Boolean
    fun isAdapterInitialized(key: String): Boolean
    /**
     * The holder may be null, and the result may be null.
     */
    fun getBiddingToken(activityHolder: ActivityHolder?, name: String): String?
    fun initializeNetwork(
        activity: ActivityHolder,
        model: LineItemNetworksModel?,
        adapterConfigSdkInitializationListener: AdaptersReadyCallback,
        networkFinishedListener: AdapterStateListener
    )

    /**
     * Initializes SDK from [FadsSettings].
     *
     * @param context context for initialization process.
     * @param settings operable configuration.
     */
    fun initialize(
        context: Context,
        settings: FadsSettings?,
        bannerModel: BannerModel?,
        interstitialModel: InterstitialModel?,
        rewardedModel: RewardedModel?,
        listenerAdapterConfig: AdaptersReadyCallback,
        networkFinishedListener: AdapterStateListener
    )
}
