/*
 * Declares the control surface of the ads SDK: ad unit ids, per-format enable switches, and
 * loading and showing of interstitial and rewarded ads. It also covers user, privacy and consent
 * flags, key-value data, logging, a listener, and forwarding of activity lifecycle events. Ready
 * states come back as plain Int values.
 */
package com.almedex.fadskit.ads

import android.app.Activity
import android.content.Context
import com.almedex.fadskit.sdk.api.FAdsKitListener

internal interface SdkController {
    fun setAdUnitIds(activity: Activity, bannerAdUnit: String?, interstitialAdUnit: String?)
    fun setBannerEnabled(activity: Activity?, isActive: Boolean)
    fun getInterstitialReadyState(): Int
    fun showRewarded(id: String?, description: String?)
    fun setRewardedEnabled(enabled: Boolean)
    fun setUserId(spotId: String?)
    fun setUrls(eventName: String?, eventParams: String?)
    fun setPrivacyFlags(limitTracking: Boolean, ccpaEnabled: Boolean)
    fun loadInterstitial(spotId: String?)
    fun showInterstitial(feature: String?, provider: String?)
    fun setPadFlag(enabled: Boolean)
    fun onPause(activity: Activity)
    fun onResume(activity: Activity)
    fun onStart(activityOnStart: Activity)
    fun startSdk()
    fun attachContext(context: Context)
    fun setListener(listener: FAdsKitListener?)
    fun setKeyValue(key: String?, value: String?)
    fun runWhenReady(block: () -> Unit)
    fun setInterstitialEnabled(enabled: Boolean)
    fun setConsentFlags(consentEnabled: Boolean, gdprEnabled: Boolean)
    fun setLogsEnabled(enabled: Boolean)
    fun getRewardedReadyState(): Int
}
