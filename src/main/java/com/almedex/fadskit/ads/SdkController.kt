package com.almedex.fadskit.ads

import android.app.Activity
import android.content.Context
import com.almedex.fadskit.sdk.api.FAdsKitListener

/**
 * Contract only. Nothing here enforces an order among attachContext, startSdk, runWhenReady and
 * the lifecycle calls; that is up to the implementation.
 */
internal interface SdkController {
    fun setAdUnitIds(activity: Activity, bannerAdUnit: String?, interstitialAdUnit: String?)
    fun setActivityFlag(activity: Activity?, isActive: Boolean)
    fun getStatus(): Int
    fun reportError(id: String?, description: String?)
    fun setTestMode(enabled: Boolean)
    fun loadBanner(spotId: String?)
    fun trackEvent(eventName: String?, eventParams: String?)
    fun setPrivacyFlags(limitTracking: Boolean, ccpaEnabled: Boolean)
    fun loadInterstitial(spotId: String?)
    fun logAdEvent(feature: String?, provider: String?)
    fun setLoggingEnabled(enabled: Boolean)
    fun onPause(activity: Activity)
    fun onResume(activity: Activity)
    fun onStart(activityOnStart: Activity)
    fun startSdk()
    fun attachContext(context: Context)
    fun setListener(listener: FAdsKitListener?)
    fun setKeyValue(key: String?, value: String?)
    fun runWhenReady(block: () -> Unit)
    fun setDebugMode(enabled: Boolean)
    fun setConsentFlags(consentEnabled: Boolean, gdprEnabled: Boolean)
    fun setGdprFlag(enabled: Boolean)
    fun getVersionCode(): Int
}
