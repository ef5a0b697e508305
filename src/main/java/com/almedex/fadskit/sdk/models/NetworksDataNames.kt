package com.almedex.fadskit.sdk.models

/**
 * Class names of one network: adapter configuration, network, and its banner, interstitial and
 * rewarded adapters.
 */
data class NetworksDataNames(
    val adapterConfigurationName: String,
    val networkName: String,
    val bannerAdapterName: String,
    val interstitialAdapterName: String,
    val rewardedAdapterName: String
)
