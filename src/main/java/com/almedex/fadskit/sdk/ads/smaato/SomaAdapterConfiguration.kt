/*
 * Initializes the Smaato SDK for the ad mediation layer. initializeNetwork first stores a US
 * privacy string in the activity's settings when either consent flag is present, then runs
 * initialization, then reports the adapter as initialized to the listener. initialization calls
 * SmaatoSdk.init only when the configuration carries a publisherId, and ties debug logging to the
 * settings' log flag.
 */
package com.almedex.fadskit.sdk.ads.smaato

import android.app.Application
import android.content.Context
import com.almedex.fadskit.adapters.AdapterStateListener
import com.almedex.fadskit.adapters.NetworkAdapterBase
import com.almedex.fadskit.injection.FadsKitComponent
import com.almedex.fadskit.banner.util.JsonUtils
import com.almedex.fadskit.sdk.logs.LogMessages
import com.smaato.sdk.core.Config
import com.smaato.sdk.core.SmaatoSdk
import com.smaato.sdk.core.log.LogLevel

const val KEY_IABUSPrivacy_String = "IABUSPrivacy_String"

class SomaAdapterConfiguration : NetworkAdapterBase() {
    override fun initializeNetwork(
        context: Context,
        configuration: Map<String, String>?,
        listenerFads: AdapterStateListener
    ) {
        FadsKitComponent.activity?.apply {
            // Nothing is saved when FadsKitComponent.activity is null or neither flag is present.
            // For example, with only the GDPR flag the string is 1YNN, and with the opt-out flag
            // it is 1YYN.
            if (settings.hasNetwork("fAdsKitSetGDPRisApply") || settings.hasNetwork("isCCPAisOptOut")) {
                // IAB US Privacy string: version 1, notice given, opt-out flag, LSPA not covered
                val privacyString = "1Y${if (settings.hasNetwork("isCCPAisOptOut")) "Y" else "N"}N"
                settings.saveString(KEY_IABUSPrivacy_String, privacyString)
            }
        }

        initialization(context, configuration)
        // This runs even when no publisherId led to a SmaatoSdk.init call.
        listenerFads.onAdapterInitialized(
            SomaAdapterConfiguration::class.java, LogMessages.ADAPTER_CONFIGURATION.name
        )
    }

    override fun getBidding(context: Context): String? = null

    override val networkSdkVersion: String = ""

    companion object {
        fun initialization(context: Context, configuration: Map<String, String>?) {
            JsonUtils.runSafely {
                configuration?.let {
                    if (it.containsKey("publisherId")) {
                        val enablingLogging = FadsKitComponent.activity?.settings?.isLogEnabled()
                        // Logging stays off with a null level unless isLogEnabled returns true,
                        // which includes the case where the activity or its settings is null.
                        val logLevel = when {
                            enablingLogging == true -> LogLevel.DEBUG
                            else -> null
                        }
                        val config = Config.builder()
                            .enableLogging(enablingLogging ?: false)
                            .setLogLevel(logLevel)
                            .build()

                        it["publisherId"]?.let { publisherId ->
                            SmaatoSdk.init(context.applicationContext as Application, config, publisherId)
                        }
                    }
                }
            }
        }
    }
}
