/*
 * Wraps a MoPub SDK interstitial so it can serve as a Fads custom-event interstitial.
 * loadInterstitial stores the Fads listener and local extras, builds a MoPub interstitial for the
 * ad unit id in the server extras and starts loading it. The private moPubInterstitialListener
 * then takes every MoPub callback. On load it saves the creative id and publisher revenue, and it
 * passes each event on to the stored Fads listener. onInvalidate destroys the ad and clears the
 * listener, so a load that finishes later is sent as an analytics skip event instead.
 */
package com.almedex.fadskit.sdk.ads.mopub

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.almedex.fadskit.analytics.AnalyticsEvents
import com.almedex.fadskit.banner.util.JsonUtils
import com.almedex.fadskit.banner.util.NetworkIdReader
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitial
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.mopub.mobileads.MoPubErrorCode

class MoPubInterstitial: FadsCustomEventInterstitial() {

    /**
     * Set by loadInterstitial and cleared by onInvalidate; whether it is null decides how
     * onInterstitialLoaded reports a finished load.
     */
    private var fadsCustomEventInterstitialListener: FadsCustomEventInterstitialListener? = null
    private var moPubInterstitial: com.mopub.mobileads.MoPubInterstitial? = null
    /**
     * Filled with mopubRevenue on each successful load, from that load's ad response, and cleared
     * by onInvalidate.
     */
    private var creative: String? = null
    private var mopubRevenue: String? = null
    override fun getCreativeId(): String? = creative

    override fun getRevenue(): String? = mopubRevenue

    /**
     * False before any load and after onInvalidate, because no MoPub instance exists then.
     */
    override fun isReady(): Boolean {
        return moPubInterstitial?.isReady ?: false
    }

    init {
        MoPubAdapterConfiguration.grantMopubConsent()
        MoPubAdapterConfiguration.grantMopubConsent()
    }

    /**
     * Only checks that the key is present; a null or empty value is handled in loadInterstitial.
     */
    private fun extrasAreValid(serverExtras: Map<String, String?>): Boolean {
        return serverExtras.containsKey("adUnitId")
    }

    private var localExtras: Map<String, Any?>? = null

    /**
     * A missing key is only logged with the extras, and a null id does nothing. An empty id
     * reports INTERSTITIAL_INIT_ERROR to the listener. A non-Activity context returns without
     * loading, and only a non-empty id with an Activity starts a load.
     */
    override fun loadInterstitial(context: Context,
                                  fadsCustomEventInterstitialListener: FadsCustomEventInterstitialListener, localExtras: Map<String, Any?>,
                                  serverExtras: Map<String, String?>) {
        this.localExtras = localExtras
        this.fadsCustomEventInterstitialListener = fadsCustomEventInterstitialListener
        if (extrasAreValid(serverExtras)) {
            val adUnitId = serverExtras["adUnitId"]
            if (adUnitId != null) {
                if (adUnitId.isNotEmpty()) {
                    // The MoPub interstitial is built from an Activity, so any other context ends
                    // the load here with no callback.
                    val activityContext = context as? Activity ?: return
                    moPubInterstitial = com.mopub.mobileads.MoPubInterstitial(activityContext, adUnitId)
                    // The listener is attached before load() so that no load result goes
                    // unobserved.
                    moPubInterstitial?.interstitialAdListener = moPubInterstitialListener
                    moPubInterstitial?.load()

                    FadsLogger.log(LogMessages.INTERSTITIAL_INIT_OK.text, adUnitId)

                } else fadsCustomEventInterstitialListener.onInterstitialFailed(LogMessages.INTERSTITIAL_INIT_ERROR)
            }
        } else FadsLogger.log(LogMessages.INTERSTITIAL_INIT_ERROR.text, serverExtras)
    }

    /**
     * Unlike onInvalidate, this keeps the reference and the Fads listener, so later isReady, show
     * and callbacks still go to the destroyed instance.
     */
    fun clear() {
        moPubInterstitial?.destroy()
    }

    override fun onInvalidate() {
        moPubInterstitial?.destroy()
        moPubInterstitial = null
        fadsCustomEventInterstitialListener = null
        creative = null
        mopubRevenue = null
    }

    override fun showInterstitial() {
        moPubInterstitial?.show()
    }

    private val moPubInterstitialListener: com.mopub.mobileads.MoPubInterstitial.InterstitialAdListener =
        object : com.mopub.mobileads.MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(interstitial: com.mopub.mobileads.MoPubInterstitial) {

                // Creative id and revenue are stored before the listener is notified, so
                // getCreativeId and getRevenue already return them inside onInterstitialLoaded.
                this@MoPubInterstitial.creative = getMoPubCreativeId(interstitial)
                this@MoPubInterstitial.mopubRevenue = getMoPubImpressionData(interstitial)

                // loadInterstitial sets the listener before it creates the ad, so null here means
                // onInvalidate has run. The ad is then recorded as a skipped cached ad, tagged
                // with the network id parsed from the local extras.
                if (fadsCustomEventInterstitialListener == null) {
                    AnalyticsEvents.sendEvent("ad_interstitial_skip_cached", "interstitial",
                            NetworkIdReader.parseLiidNetworkId(localExtras), creative)
                } else fadsCustomEventInterstitialListener?.onInterstitialLoaded()
            }

            override fun onInterstitialShown(interstitial: com.mopub.mobileads.MoPubInterstitial?) {
                // One MoPub "shown" event is reported to Fads as both a show and an impression.
                fadsCustomEventInterstitialListener?.onInterstitialShown()
                fadsCustomEventInterstitialListener?.onInterstitialImpression()
            }

            override
            fun onInterstitialFailed(interstitial: com.mopub.mobileads.MoPubInterstitial?, errorCode: MoPubErrorCode?) {
                FadsLogger.log(LogMessages.INTERSTITIAL_LOAD_FAILED.text, errorCode)
                fadsCustomEventInterstitialListener?.onInterstitialFailed(LogMessages.INTERSTITIAL_LOAD_FAILED)
            }

            override fun onInterstitialDismissed(interstitial: com.mopub.mobileads.MoPubInterstitial?) {
                fadsCustomEventInterstitialListener?.onInterstitialDismissed()
            }

            override fun onInterstitialClicked(interstitial: com.mopub.mobileads.MoPubInterstitial?) {
                fadsCustomEventInterstitialListener?.onInterstitialClicked()
            }
        }

    /**
     * Prefers dspCreativeId and falls back to creativeId when it is null or empty. For example,
     * dspCreativeId "" with creativeId "c1" gives "c1". The result is null when there is no
     * controller or ad response.
     */
    private fun getMoPubCreativeId(moPubInterstitial: com.mopub.mobileads.MoPubInterstitial): String? {
        var creativeId: String? = null
        JsonUtils.runSafely {
            val adResponse = moPubInterstitial.adViewController?.adResponse
            creativeId = if (TextUtils.isEmpty(adResponse?.dspCreativeId)) adResponse?.creativeId else adResponse?.dspCreativeId
        }
        return creativeId
    }

    private fun getMoPubImpressionData(moPubInterstitial: com.mopub.mobileads.MoPubInterstitial): String? {
        var impressionData: String? = null
        JsonUtils.runSafely {
            // Null when any link in the chain is null; otherwise the revenue number is turned into
            // its string form.
            impressionData = moPubInterstitial.adViewController?.adResponse?.impressionData?.publisherRevenue?.toString()
        }
        return impressionData
    }
}
