package com.almedex.fadskit.adapters

import android.content.Context
import com.almedex.fadskit.banner.util.AdScheduler
import com.almedex.fadskit.banner.util.runSafely
import com.almedex.fadskit.sdk.factories.Reflection
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import java.lang.ref.WeakReference
import java.util.Collections

/**
 * Creates adapter configurations by class name and posts each network initialization to the
 * executor.
 */
internal class NetworkAdapterInitializer(
    context: Context,
    private val taskExecutor: AdScheduler,
    private val adapterConfigurationClasses: Set<String>,
    private val networkMediationConfigurations: Map<String, Map<String, String>>,
    private val adapterConfigurationsInitializationListener: AdaptersReadyListener
) {

    /**
     * Held weakly. A context that is gone skips the adapter instead of initializing it.
     */
    private val contextRef = WeakReference(context)

    fun initialize(ready: (AdaptersReadyListener, MutableMap<String, FadsAdapterConfiguration>) -> Unit) {
        val adNetworkConfigurations =
            Collections.synchronizedMap(HashMap<String, FadsAdapterConfiguration>())
        // Posted only after ready(), so no adapter reports before its configuration is recorded.
        val initializations = ArrayList<() -> Unit>()

        adapterConfigurationClasses.forEach { adapterConfigurationClass ->
            val adapterConfig: FadsAdapterConfiguration

            // Attempt to instantiate the adapter configuration
            adapterConfig = try {
                // Needs a public no-arg constructor. On failure the class is logged and left out
                // of the map.
                Reflection.instantiateClassWithEmptyConstructor(
                    adapterConfigurationClass,
                    FadsAdapterConfiguration::class.java
                )
            } catch (e: Exception) {
                FadsLogger.log("Unable to find class $adapterConfigurationClass %s ", e.localizedMessage)
                return@forEach  // Skip this iteration if there's an issue
            }

            // Ensure that the context is still available
            val context = contextRef.get()
            if (context == null) {
                FadsLogger.log("Context null. Unable to initialize adapter configuration $adapterConfigurationClass %s ")
                return@forEach
            }

            // Copy the mediation parameters configured for this adapter
            val networkParams = networkMediationConfigurations[adapterConfigurationClass]
            // Fresh copy per adapter. No configured parameters gives an empty map.
            val mediationNetworkParams = Collections.synchronizedMap(HashMap<String, String>())
            networkParams?.let { mediationNetworkParams.putAll(it) }

            // Use the task executor to initialize the ad network (posted after ready() below)
            initializations.add {
                runSafely {
                    adapterConfig.initializeNetwork(
                        context,
                        mediationNetworkParams,
                        adapterConfigurationsInitializationListener
                    )
                }
            }
            FadsLogger.log(
                LogMessages.INITIALIZED_SDK_NETWORK_TYPE.text,
                adapterConfig,
                mediationNetworkParams.toString()
            )

            // Keyed by class name. Each name occurs once because the input is a Set.
            adNetworkConfigurations[adapterConfigurationClass] = adapterConfig
        }

        // Notify the callback that adapters are ready
        ready(adapterConfigurationsInitializationListener, adNetworkConfigurations)
        initializations.forEach { taskExecutor.postIdleOnce(it) }
    }
}
