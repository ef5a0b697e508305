/*
 * Starts the consent flow once and reports consent state to a registered delegate. The first call
 * with a non-null ad unit id sets the request flag and asks the adapter initializer to set up the
 * MoPub network with that id. It passes onConsentFlowDone as the finished listener. That listener
 * marks consent as shown in the repository, then notifyDelegate gathers the shown flag, GDPR
 * applicability, the show-dialog decision and the policy links. Any later call re-runs
 * notifyDelegate only once MoPub reports it is initialized. Exceptions are printed and never
 * rethrown.
 */
package com.almedex.fadskit.sdk.cmp

import com.almedex.fadskit.adapters.AdaptersReadyCallback
import com.almedex.fadskit.adapters.NetworkAdapterConfiguration
import com.almedex.fadskit.ads.AdapterInitializer
import com.almedex.fadskit.ads.SdkState
import com.almedex.fadskit.sdk.ads.FadsMediationNetworkFullNames
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import java.util.concurrent.atomic.AtomicBoolean

internal class ConsentInitializer(
    private val fadsInitializationSDKUseCase: AdapterInitializer,
    private val repository: ConsentStateProvider,
) : ConsentStarter {
    /**
     * Set only when a non-null ad unit id arrives, so a null call logs and leaves the next call
     * free to start setup.
     */
    private val requested = AtomicBoolean(false)

    override fun startConsent(adUnitId: String?) {
        try {
            if (!requested.get()) {
                FadsLogger.log(LogMessages.SET_UP_CONSENT_AD_UNIT.text, adUnitId)
                adUnitId?.let {
                    requested.set(true)
                    fadsInitializationSDKUseCase.initializeNetwork(
                        repository.getPlatformConfig(), LineItemNetworksModel(
                            networkFullName = FadsMediationNetworkFullNames.MOPUB_NETWORK.text,
                            extras = hashMapOf("adUnitId" to adUnitId)
                        ), adapterConfigSdkInitializationListener = ConsentInitializerCallback(),
                        networkFinishedListener = ::onConsentFlowDone
                    )
                }

            } else if (MoPubConsentHelper.isSdkInitialized()) {
                // A repeat call before MoPub finishes initializing does nothing at all.
                notifyDelegate()
            }
        } catch (e: Exception) {
            // The request flag may already be true here, so a failed setup is not retried by a
            // later call.
            println("FAdsKitConsentInitialize error: ${e.localizedMessage}")
        }
    }

    private fun buildConsentData(
        isConsentShown: Boolean,
        gpdrApplicable : Boolean,
        isShouldConsentShow: Boolean,
        privacyLink: String,
        vendorListLink: String
    ) : FAdsKitConsentData = FAdsKitConsentData(
        isConsentShown = isConsentShown,
        isShouldConsentShow = isShouldConsentShow,
        privacyLink = privacyLink,
        vendorListLink = vendorListLink,
        gdprApplicable = gpdrApplicable
    )

    /**
     * Does nothing when no consent delegate is registered. Both links become empty strings when
     * MoPub has no consent data.
     */
    private fun notifyDelegate() {
        SdkState.getConsentDelegate()?.apply {
            val consentShown = repository.isConsentShown()
            val gdprApplicable = MoPubConsentHelper.isGdprApplicable()
            val isShouldConsentShow = MoPubConsentHelper
                .isShouldShowConsentDialog(repository.isConsentGranted())
            val privacyLink: String =
                MoPubConsentHelper.getConsentData()?.getCurrentPrivacyPolicyLink() ?: ""
            val vendorListLink: String =
                MoPubConsentHelper.getConsentData()?.getCurrentVendorListLink() ?: ""

            FAdsKitConsentStatus(
                buildConsentData(
                    consentShown,
                    gdprApplicable,
                    isShouldConsentShow,
                    privacyLink,
                    vendorListLink
                )
            )
        }
    }

    /**
     * Both arguments are ignored. The shown flag is marked before notifying, so the delegate's
     * data reports consentShown as true.
     */
    private fun onConsentFlowDone(type: Class<*>, message: String) {
        repository.markConsentShown()
        notifyDelegate()
    }

    private class ConsentInitializerCallback : AdaptersReadyCallback {
        /**
         * Adapter readiness is ignored; only the finished listener drives consent reporting.
         */
        override fun onAdaptersReady(adapterConfigurations: Map<String, NetworkAdapterConfiguration>) = Unit

    }

}
