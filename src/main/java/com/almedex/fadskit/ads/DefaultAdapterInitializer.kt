/*
 * Turns configuration into a set of adapter configuration names plus a map from each name to its
 * server parameters, then hands both to AdapterManager. initialize gathers names from
 * settings.initializeSDKs and from the bidding line items of the banner, interstitial and rewarded
 * models. initializeNetwork does the same for a single line item. Networks that
 * BaseFadsNetworksConfigParser cannot resolve to a configuration name are skipped. Public methods
 * synchronize on this instance, and the initialized-state check asks the same AdapterManager that
 * initializeAdapters passes names to.
 */
package com.almedex.fadskit.ads

import android.content.Context
import com.almedex.fadskit.adapters.AdapterManager
import com.almedex.fadskit.adapters.AdapterStateListener
import com.almedex.fadskit.adapters.AdaptersReadyCallback
import com.almedex.fadskit.adapters.NetworkAdapterConfiguration
import com.almedex.fadskit.banner.util.AdScheduler
import com.almedex.fadskit.device.ActivityHolder
import com.almedex.fadskit.sdk.ads.BaseFadsNetworksConfigParser
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BannerModel
import com.almedex.fadskit.sdk.models.FadsSettings
import com.almedex.fadskit.sdk.models.InterstitialModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.RewardedModel
import java.util.Collections

/**
 * DefaultAdapterInitializer implementation of [AdapterInitializer].
 *
 * DefaultAdapterInitializer main initializer of networks adapters.
 * @property adaptersManager the adapterManager [AdapterManager] instance
 * @property taskExecutor the scheduler [AdScheduler] instance
 */
internal class DefaultAdapterInitializer(
        private val adaptersManager: AdapterManager,
        private val taskExecutor: AdScheduler
) : AdapterInitializer {

    /**
     * With null settings, nothing happens beyond the log line. With an empty initializeSDKs list,
     * the work is posted to taskExecutor and runs after this method has returned and released its
     * lock. A non-empty list is processed on the calling thread while the lock is held.
     */
    @Synchronized
    override fun initialize(
        context: Context,
        settings: FadsSettings?,
        bannerModel: BannerModel?,
        interstitialModel: InterstitialModel?,
        rewardedModel: RewardedModel?,
        listenerAdapterConfig: AdaptersReadyCallback,
        networkFinishedListener: AdapterStateListener
    ) {
        FadsLogger.log(LogMessages.INITIALIZED_SDK_FROM_CONFIG.text)
        settings?.let {
            // These are synchronized collections because the empty-list branch fills them inside a
            // posted task, not under this method's lock. The set keeps only one copy of a name
            // that several line items resolve to.
            val adapterConfigurationClasses = Collections.synchronizedSet<String>(HashSet<String>())
            val networkMediationConfigurations = Collections.synchronizedMap<String, Map<String, String>>(HashMap<String, Map<String, String>>())
            if (settings.initializeSDKs.isEmpty()) {
                taskExecutor.postSerial {
                    collectBiddingConfigs(
                        bannerModel,
                        interstitialModel,
                        rewardedModel,
                        adapterConfigurationClasses,
                        networkMediationConfigurations
                    ) {
                        // Reached when no bidding line item resolved to a known network. Both
                        // listeners are then notified, with an empty map and the
                        // EMPTY_CONFIGURATION message.
                        if (adapterConfigurationClasses.isEmpty()) {
                            listenerAdapterConfig.onAdaptersReady(LinkedHashMap())
                            networkFinishedListener.onAdapterInitialized(
                                NetworkAdapterConfiguration::class.java,
                                LogMessages.EMPTY_CONFIGURATION.text
                            )
                        } else if (filterUninitialized(adapterConfigurationClasses).isNotEmpty()) {
                            // Runs only if at least one collected name is not yet initialized;
                            // when all of them are, neither listener is called from here.
                            initializeAdapters(
                                context,
                                taskExecutor,
                                adapterConfigurationClasses,
                                networkMediationConfigurations,
                                listenerAdapterConfig,
                                networkFinishedListener
                            )
                        }
                    }
                }
            } else {
                // Each entry adds its network's configuration name and its server line item
                // params; entries whose network has no known configuration add nothing.
                for (initializeSDKModel in settings.initializeSDKs) {
                    val adapterConfigClass = BaseFadsNetworksConfigParser.getAdapterConfigClassNameByNetworkType(
                        initializeSDKModel.lineItemNetworksModel.network
                    )
                    if (adapterConfigClass != null) {
                        adapterConfigurationClasses.add(adapterConfigClass.adapterConfigurationName)
                        // When two entries resolve to the same name, the later entry's params
                        // replace the earlier ones.
                        networkMediationConfigurations[adapterConfigClass.adapterConfigurationName] =
                            initializeSDKModel.lineItemNetworksModel.readServerLineItemParams()
                    }
                }
                // Bidding line items are merged after the initializeSDKs entries, so their params
                // win for a shared name. Example: an entry and a bidding banner item both resolve
                // to name A; the set then holds A once, and the map keeps the banner item's
                // params.
                collectBiddingConfigs(
                    bannerModel,
                    interstitialModel,
                    rewardedModel,
                    adapterConfigurationClasses,
                    networkMediationConfigurations
                ) {
                    if (filterUninitialized(adapterConfigurationClasses).isNotEmpty()) {
                        initializeAdapters(
                            context,
                            taskExecutor,
                            adapterConfigurationClasses,
                            networkMediationConfigurations,
                            listenerAdapterConfig,
                            networkFinishedListener
                        )
                    }
                }
            }
        }
    }

    /**
     * A null settings yields true.
     */
    override fun isInitializeListEmpty(settings: FadsSettings?): Boolean {
        return settings?.initializeSDKs?.isEmpty() ?: true
    }

    @Synchronized
    override fun initializeNetwork(
        activity: ActivityHolder,
        model: LineItemNetworksModel?,
        adapterConfigSdkInitializationListener: AdaptersReadyCallback,
        networkFinishedListener: AdapterStateListener
    ) {
        // Nothing happens when the holder has no activity or the network resolves to no
        // configuration. A null model is looked up with an empty network string. Unlike
        // initialize, this path makes no initialized-state check.
        activity.activity?.let { act ->
            val network = model?.network ?: ""
            val adapterConfig = BaseFadsNetworksConfigParser.getAdapterConfigClassNameByNetworkType(network)
            adapterConfig?.let { config ->
                val adapterConfigurations = setOf<String>(config.adapterConfigurationName)
                // The activity serves as the Context. The params map has a single entry keyed by
                // the resolved name, with empty params when model is null.
                initializeAdapters(
                    act,
                    taskExecutor,
                    adapterConfigurations,
                    buildConfigMap(
                        config.adapterConfigurationName,
                        model?.readServerLineItemParams() ?: mapOf()
                    ),
                    adapterConfigSdkInitializationListener,
                    networkFinishedListener
                )
            }
        }
    }

    @Synchronized
    override fun isAdapterInitialized(key: String): Boolean =
            adaptersManager.isAdapterInitialized(key)

    /**
     * A null holder passes a null activity on to the manager.
     */
    @Synchronized
    override fun getBiddingToken(activityHolder: ActivityHolder?, name: String): String? =
            adaptersManager.getBiddingToken(activityHolder?.activity, name)

    /**
     * Passes the names first to addInitializedAdapters, then passes the same set to the manager's
     * initialize together with the scheduler, the parameter map and both listeners.
     */
    private fun initializeAdapters(
        context: Context,
        taskExecutor: AdScheduler,
        adapterConfigurations: Set<String>,
        networkMediationConfiguration: Map<String, Map<String, String>>,
        listenerAdapterConfig: AdaptersReadyCallback,
        networkFinishedListener: AdapterStateListener
    ) {
        adaptersManager.addInitializedAdapters(adapterConfigurations)
        adaptersManager.initialize(
            context,
            taskExecutor,
            adapterConfigurations,
            networkMediationConfiguration,
            listenerAdapterConfig,
            networkFinishedListener
        )
    }

    @Synchronized
    private fun buildConfigMap(
        adapterConfigName: String,
        config: Map<String, String>
    ): HashMap<String, Map<String, String>> {
        // Builds a one-entry map; for example, name A with params {k=v} gives {A={k=v}}.
        val networkMediationConfigurations = HashMap<String, Map<String, String>>()
        networkMediationConfigurations[adapterConfigName] = config
        return networkMediationConfigurations
    }

    /**
     * Collects the adapter configurations of the bidding line items of the given models, then runs [block].
     */
    private fun collectBiddingConfigs(
        bannerModel: BannerModel?,
        interstitialModel: InterstitialModel?,
        rewardedModel: RewardedModel?,
        adapterConfigurationClasses: MutableSet<String>,
        networkMediationConfiguration: MutableMap<String, Map<String, String>>,
        block: () -> Unit
    ) {
        // Only line items whose useBidding flag is set are collected. The three models are scanned
        // in the order banner, interstitial, rewarded, so a later format overwrites an earlier
        // one's params for the same name.
        bannerModel?.networkModelLineItems?.forEach { networkModel ->
            if (networkModel.useBidding.get()) {
                BaseFadsNetworksConfigParser.getAdapterConfigClassNameByNetworkType(networkModel.network)
                    ?.let {
                        adapterConfigurationClasses.add(it.adapterConfigurationName)
                        networkMediationConfiguration[it.adapterConfigurationName] =
                            networkModel.readServerLineItemParams()
                    }
            }
        }

        interstitialModel?.networkModelLineItems?.forEach { networkModel ->
            if (networkModel.useBidding.get()) {
                BaseFadsNetworksConfigParser.getAdapterConfigClassNameByNetworkType(networkModel.network)
                    ?.let {
                        adapterConfigurationClasses.add(it.adapterConfigurationName)
                        networkMediationConfiguration[it.adapterConfigurationName] =
                            networkModel.readServerLineItemParams()
                    }
            }
        }

        rewardedModel?.networkModelLineItems?.forEach { networkModel ->
            if (networkModel.useBidding.get()) {
                BaseFadsNetworksConfigParser.getAdapterConfigClassNameByNetworkType(networkModel.network)
                    ?.let {
                        adapterConfigurationClasses.add(it.adapterConfigurationName)
                        networkMediationConfiguration[it.adapterConfigurationName] =
                            networkModel.readServerLineItemParams()
                    }
            }
        }
        // Invoked exactly once after all three scans, even when nothing was added.
        block.invoke()
    }

    /**
     * Returns the names the manager does not report as initialized, in input order thanks to the
     * LinkedHashSet; an empty input gives an empty set. Each check goes through the synchronized
     * isAdapterInitialized, so it takes this instance's lock even when called from a posted task.
     */
    private fun filterUninitialized(adapterConfigurations: Set<String>): Set<String> {
        val uninitialized: MutableSet<String> = LinkedHashSet()
        for (adapterConfigName in adapterConfigurations) {
            if (!isAdapterInitialized(adapterConfigName)) {
                uninitialized.add(adapterConfigName)
            }
        }
        return uninitialized
    }
}
