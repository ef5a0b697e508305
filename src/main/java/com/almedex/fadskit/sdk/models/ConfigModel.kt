/*
 * Holds the switches for banner, interstitial and rewarded and the two endpoint URLs. Atomics and
 * volatile fields let other threads see updates without locking.
 */
package com.almedex.fadskit.sdk.models

import com.almedex.fadskit.constants.ConfigDefaults
import java.util.concurrent.atomic.AtomicBoolean

/** Enable flags of the three formats and the config and statistics URLs. */
class ConfigModel {
    val fAdsKitBannerEnable = AtomicBoolean(ConfigDefaults.ENABLED_DEFAULT)
    val fAdsKitInterstitialEnable = AtomicBoolean(ConfigDefaults.ENABLED_DEFAULT)
    val fAdsKitRewardedEnable = AtomicBoolean(ConfigDefaults.ENABLED_DEFAULT)
    @JvmField @Volatile var fadsUrlConfig: String = ""
    @JvmField @Volatile var fadsUrlStatistics: String? = null

    /**
     * Plain setters next to the public fields; each one is a single volatile write.
     */
    fun setFadsUrlConfig(url: String) { fadsUrlConfig = url }
    fun setFadsUrlStatistics(url: String?) { fadsUrlStatistics = url }
}
