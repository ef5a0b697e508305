/*
 * Selects the interstitial line item to load next with the same stepping rules as the banner
 * selector, but it reads the interstitial loading state. Each pick is stored as the current
 * interstitial item through the shared repository before it is returned, and callers pass the
 * deque in priority order.
 */
package com.almedex.fadskit.network.selection

import com.almedex.fadskit.banner.util.CollectionUtils
import com.almedex.fadskit.config.state.AdsStateContract
import com.almedex.fadskit.sdk.interstitial.InterstitialLoadingState
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import java.util.concurrent.LinkedBlockingDeque

internal class InterstitialNetworkSelector(private val fadsKitRepository: AdsStateContract) : NetworkSelector {

    /**
     * Synchronizes on this selector, so for each caller the read of the current item and the write
     * of its successor happen as one step.
     */
    @Synchronized
    override fun selectNetwork(sortedNetworks: LinkedBlockingDeque<LineItemNetworksModel>): LineItemNetworksModel? {
        return when {
            getLoadingState() == InterstitialLoadingState.TIMER_FAILED || getLoadingState() == InterstitialLoadingState.FAILED -> {
                // indexOf compares with equals; if the stored item is not in sortedNetworks the
                // result is -1 and selection resets to the head.
                val index = sortedNetworks.indexOf(fadsKitRepository.getCurrentInterstitialLineItem())
                val nextNetwork = index + 1
                if (index < 0 || nextNetwork >= CollectionUtils.lastIndex(sortedNetworks)) {
                    val network = if (index < 0 || nextNetwork != CollectionUtils.lastIndex(sortedNetworks)) {
                        sortedNetworks.firstOrNull()?.let {
                            fadsKitRepository.setCurrentInterstitialLineItem(it)
                        }
                        fadsKitRepository.getCurrentInterstitialLineItem()
                    } else {
                        sortedNetworks.elementAt(nextNetwork).also {
                            fadsKitRepository.setCurrentInterstitialLineItem(it)
                        }
                    }
                    network
                } else {
                    // Select and inc next network
                    sortedNetworks.elementAt(nextNetwork).also {
                        fadsKitRepository.setCurrentInterstitialLineItem(it)
                    }
                }
            }
            else -> {
                // Every state other than FAILED and TIMER_FAILED starts again at the head; an
                // empty deque returns null and leaves the repository untouched.
                sortedNetworks.firstOrNull()?.let {
                    loadAndGetNetwork(it)
                }
            }
        }
    }

    override fun reportDelayFailed(callback: (ArrayList<Float>) -> Unit, sortedNetworks: LinkedBlockingDeque<LineItemNetworksModel>) {
        sortedNetworks.lastOrNull()?.let {
            loadAndGetNetwork(it)
        }

        fadsKitRepository.getSettings()?.let {
            callback(it.interstitialFads.delayFailed)
        }
    }

    private fun getLoadingState() = fadsKitRepository.getInterstitialState()

    private fun loadAndGetNetwork(model: LineItemNetworksModel): LineItemNetworksModel? {
        fadsKitRepository.setCurrentInterstitialLineItem(model)
        return fadsKitRepository.getCurrentInterstitialLineItem()
    }
}
