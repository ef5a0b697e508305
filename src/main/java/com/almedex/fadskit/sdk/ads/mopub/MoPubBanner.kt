/*
 * Loads one MoPub banner per `loadBanner` call and forwards MoPub's callbacks to the framework's
 * `BannerListener2`. Building the adapter first applies GDPR consent. `loadBanner` saves the
 * extras and listener, reads the ad unit id and width, builds a `MoPubView` with auto-refresh off,
 * and loads it. On load, the creative id and publisher revenue are stored for the getters.
 * `onInvalidate` clears the listener and destroys the view, and a load that finishes after that is
 * logged to analytics instead of reported.
 */
package com.almedex.fadskit.sdk.ads.mopub

import android.view.View
import com.almedex.fadskit.analytics.AnalyticsEvents
import com.almedex.fadskit.injection.FadsKitComponent
import com.almedex.fadskit.banner.util.JsonUtils
import com.almedex.fadskit.banner.util.NetworkIdReader
import com.almedex.fadskit.sdk.ads.FadsMediationNetworkFullNames
import com.almedex.fadskit.sdk.banner.FadsCustomEventBanner
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView

class MoPubBanner : FadsCustomEventBanner() {

  var bannerView: MoPubView? = null
  var mopubCreativeId: String? = null
  var mopubRevenue: String? = null
  /**
   * Kept so `getLiid` can parse the network id later. It is null before `loadBanner`.
   */
  private var localExtras: Map<String, Any?>? = null
  var bannerListener: FadsCustomEventBanner.BannerListener2? = null

  init {
    MoPubAdapterConfiguration.grantMopubConsent()
  }

  override fun getLiid(): Int = NetworkIdReader.parseLiidNetworkId(localExtras)

  override fun getCreativeId(): String? = mopubCreativeId
  override fun revenue(): String? = mopubRevenue
  override fun bannerView(): View? = bannerView

  override fun loadBanner(
    customEventBannerListener: FadsCustomEventBanner.BannerListener2,
    localExtras: Map<String, Any?>,
    serverExtras: Map<String, String?>
  ) {
    this.localExtras = localExtras
    this.bannerListener = customEventBannerListener
    var adUnitId: String? = null
    try {
      // A missing "adUnitId" reports `BANNER_REQUEST_ERROR`. The id then stays null, so no view is
      // built.
      adUnitId = serverExtras.getValue("adUnitId")
    } catch (e: java.lang.Exception) {
      FadsLogger.log(
        LogMessages.BANNER_ADAPTER_FAILED.text, MoPubBanner::class.java.name,
        localExtras, serverExtras
      )
      bannerListener?.onBannerFailed(LogMessages.BANNER_REQUEST_ERROR)
    }
    // Stays -1 if "ad_width" is absent or not an `Int`, and -1 is then passed to
    // `MoPubAdSize.valueOf`.
    var width: Int = -1
    try {
      width = localExtras.getValue("ad_width") as Int
    } catch (e: java.lang.Exception) {
    }
    if (adUnitId != null) {
      try {
        val mopubBanner = MoPubView(FadsKitComponent.getInstance()?.activity)
        mopubBanner.adUnitId = adUnitId
        // With auto-refresh off, MoPub does not reload the view by itself, so each load comes from
        // a `loadBanner` call.
        mopubBanner.setAutorefreshEnabled(false)
        mopubBanner.bannerAdListener = initBannerAdListener
        mopubBanner.setAdSize(MoPubView.MoPubAdSize.valueOf(width))
        mopubBanner.loadAd()
      } catch (e: Exception) {
        FadsLogger.log(
          LogMessages.BANNER_ADAPTER_FAILED.text, MoPubBanner::class.java.name,
          localExtras, serverExtras
        )
        // Any exception while building or loading the view is reported as a loading error, not a
        // request error.
        bannerListener?.onBannerFailed(LogMessages.BANNER_CUSTOM_LOADING_ERROR)
      }
    }
  }

  /**
   * Created on first use in `loadBanner` and reused for later loads. Each callback reads
   * `bannerListener` when it runs, so after `onInvalidate` clears it, the callbacks stop
   * forwarding.
   */
  private val initBannerAdListener: MoPubView.BannerAdListener by lazy {
      @Suppress("DEPRECATION") object : MoPubView.BannerAdListener {
          override fun onBannerClicked(banner: MoPubView?) {
              bannerListener?.onBannerClicked()
              FadsLogger.log(
                  LogMessages.BANNER_NETWORK_ADAPTER_CLICKED.text,
                  this::class.java.name,
                  bannerListener
              )
          }

          override fun onBannerCollapsed(banner: MoPubView?) {
            bannerListener?.onBannerCollapsed()
          }

          override fun onBannerExpanded(banner: MoPubView) {
            bannerListener?.onBannerExpanded()
              FadsLogger.log(LogMessages.BANNER_EXPANDED.text)
          }

          override fun onBannerFailed(banner: MoPubView, errorCode: MoPubErrorCode) {

            FadsLogger.log(
                LogMessages.BANNER_REQUEST_ERROR.text,
                javaClass.name,
                LogMessages.LOAD_FAILED.text, "onBannerFailed ", errorCode.name
            )
            bannerListener?.onBannerFailed(LogMessages.BANNER_REQUEST_ERROR)
          }

          override fun onBannerLoaded(banner: MoPubView) {
            // Set before the listener is told, so its calls to `getCreativeId` and `revenue`
            // already see this ad's values.
            mopubCreativeId = getMoPubCreativeId(banner)
            mopubRevenue = getMoPubImpressionData(banner)
            bannerView = banner
            // The listener is null only after `onInvalidate`, so this ad arrived late. It is
            // recorded as "ad_banner_skip_cached" with its liid and creative id, not shown.
            if (bannerListener == null) {
              AnalyticsEvents.sendEvent(
                  "ad_banner_skip_cached",
                  "banner",
                  getLiid(),
                  getCreativeId()
              )
            } else {
              bannerListener?.onBannerLoaded()
            }
          }
      }
  }

  override fun onInvalidate() {
    FadsLogger.log(FadsMediationNetworkFullNames.MOPUB_BANNER.text + "onInvalidate ")
    // The listener is cleared before the view is destroyed, so callbacks that arrive during or
    // after teardown are not forwarded.
    bannerListener = null
    bannerView?.destroy()
    bannerView = null
  }

  private fun getMoPubCreativeId(banner: MoPubView): String? {
    var result: String? = null
    JsonUtils.runSafely {
      // A null at any step of the chain gives null.
      result = banner.getAdViewController()?.getAdReport()?.getDspCreativeId()
    }
    return result
  }

  private fun getMoPubImpressionData(banner: MoPubView): String? {
    var result: String? = null
    JsonUtils.runSafely {
      // Revenue is stored as a string; it is null when the response has no impression data or
      // revenue.
      result = banner.getAdViewController()?.getAdResponse()?.getImpressionData()
          ?.getPublisherRevenue()?.toString()
    }
    return result
  }
}
