/*
 * Connects the MoPub SDK to the adapter framework. `initializeNetwork` saves the state listener,
 * reads the ad unit id and starts MoPub with this object as its init listener. MoPub then calls
 * `onInitializationFinished`, which reports to that saved listener. So the callback reaches a
 * listener only after `initializeNetwork` has run. The companion `grantMopubConsent` copies GDPR
 * flags from settings into MoPub; `MoPubBanner` calls it on construction.
 */
package com.almedex.fadskit.sdk.ads.mopub

import android.content.Context
import com.almedex.fadskit.adapters.AdapterStateListener
import com.almedex.fadskit.adapters.NetworkAdapterBase
import com.almedex.fadskit.injection.FadsKitComponent
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.common.logging.MoPubLog

class MoPubAdapterConfiguration : NetworkAdapterBase(), SdkInitializationListener {

  /**
   * Stays null until `initializeNetwork` runs, so an earlier init callback reaches no one.
   */
  private var listenerFads: AdapterStateListener? = null
  override val networkSdkVersion: String = "5.17.0"

  override fun initializeNetwork(
      context: Context,
      map: Map<String, String>?,
      listenerFads: AdapterStateListener
  ) {
    this.listenerFads = listenerFads
    val settings = FadsKitComponent.getInstance()?.settings
    // The MoPub log level follows settings.isLogEnabled(). With no component or settings it is
    // false, and logging is NONE.
    val isDebug = settings?.isLogEnabled() ?: false
    var mAdUnitId: String? = null
    try {
      // A missing key makes `getValue` throw, which is logged. A null map gives null with no log.
      // In both cases the id stays null, MoPub is not started, and the listener is never notified.
      mAdUnitId = map?.getValue("adUnitId")
    } catch (e: Exception) {
      FadsLogger.log(LogMessages.ADAPTER_CONFIGURATION_ERROR.text + e.localizedMessage)
    }
    if (mAdUnitId != null) {
      val sdkConfiguration = SdkConfiguration.Builder(mAdUnitId, false)
          .withLogLevel(if (isDebug) MoPubLog.LogLevel.DEBUG else MoPubLog.LogLevel.NONE)
          .withLegitimateInterestAllowed(true)
          .build()

      try {
        // A failure here is logged with the ad unit id, and the listener is not notified.
        MoPub.initializeSdk(context, sdkConfiguration, this)
      } catch (e: Exception) {
        FadsLogger.log("Error init %s", mAdUnitId)
      }
    }
  }

  override fun onInitializationFinished() {
    val listener = listenerFads
    listener?.onAdapterInitialized(this.javaClass, LogMessages.ADAPTER_CONFIGURATION.text)
  }

  override fun getBidding(context: Context): String? = null

  companion object {
    /**
     * Acts only when the component and MoPub's personal information manager both exist and the
     * "apply" flag is set. It grants consent if the "consented" flag is also set, and revokes it
     * otherwise. With no "apply" flag, consent is left as it was.
     */
    fun grantMopubConsent() {

      try {
        FadsKitComponent.getInstance()?.let {
          MoPub.getPersonalInformationManager()?.let { pimj ->
            if (it.settings.hasNetwork("fAdsKitSetGDPRisApply")) {
              if (it.settings.hasNetwork("fAdsKitSetGDPRisConsented")) {
                pimj.grantConsent()
                FadsLogger.log(
                    "MoPub grantConsent KEY_GDPR_IS_CONSENTED true: %s",
                    pimj.personalInfoConsentStatus
                )
              } else {
                pimj.revokeConsent()
                FadsLogger.log(
                    "MoPub revokeConsent KEY_GDPR_IS_CONSENTED false: %s",
                    pimj.personalInfoConsentStatus
                )
              }
            }
          }
        }

      } catch (e: Exception) {
        FadsLogger.log("Error init %s", e.localizedMessage)
      } catch (e: NoSuchMethodError) {
        FadsLogger.log("Error init %s", e.localizedMessage)
      }
    }
  }
}
