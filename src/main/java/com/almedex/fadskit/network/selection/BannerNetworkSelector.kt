/*
 * Picks the banner line item to load next from a deque in priority order and stores it as the
 * repository's current banner item. After a failed or timed-out load it moves one step past the
 * current item and wraps to the head. Any other state starts again at the head, and
 * reportDelayFailed jumps to the tail.
 */
package com.almedex.fadskit.network.selection

import com.almedex.fadskit.banner.util.CollectionUtils
import com.almedex.fadskit.config.state.AdsStateContract
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.LoadingState
import java.util.concurrent.LinkedBlockingDeque

internal class BannerNetworkSelector(
    private val fadsKitRepository: AdsStateContract
) : NetworkSelector {

    @Synchronized
    override fun selectNetwork(sortedNetworks: LinkedBlockingDeque<LineItemNetworksModel>): LineItemNetworksModel? {
        return when {
            // When all network request failed or max network waited, we change network in cache
            getLoadingState() == LoadingState.TIMER_FAILED || getLoadingState() == LoadingState.FAILED -> {
                val index = sortedNetworks.indexOf(fadsKitRepository.getCurrentBannerLineItem())
                val nextNetwork = index + 1
                // With L = CollectionUtils.lastIndex(sortedNetworks) = 3: current at 1 gives next
                // 2 and the else branch; at 2, next 3 equals L and element 3 is taken; at 3, next
                // 4 exceeds L and the head is taken; a current item missing from the deque (index
                // -1) also resets to the head.
                if (index < 0 || nextNetwork >= CollectionUtils.lastIndex(sortedNetworks)) {
                    val network = if (index < 0 || nextNetwork != CollectionUtils.lastIndex(sortedNetworks)) {
                        sortedNetworks.firstOrNull()?.let {
                            fadsKitRepository.setCurrentBannerLineItem(it)
                        }
                        // This reads the value back from the repository; with an empty deque
                        // nothing is set, so the item stored before is returned.
                        fadsKitRepository.getCurrentBannerLineItem()
                    } else {
                        sortedNetworks.elementAt(nextNetwork).also {
                            fadsKitRepository.setCurrentBannerLineItem(it)
                        }
                    }
                    network
                } else {
                    // Select and inc next network
                    sortedNetworks.elementAt(nextNetwork).also {
                        fadsKitRepository.setCurrentBannerLineItem(it)
                    }
                }
            }
            else -> {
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
            callback(it.bannerFads.delayFailed)
        }
    }

    private fun getLoadingState() = fadsKitRepository.getBannerState()

    private fun loadAndGetNetwork(model: LineItemNetworksModel): LineItemNetworksModel? {
        fadsKitRepository.setCurrentBannerLineItem(model)
        return fadsKitRepository.getCurrentBannerLineItem()
    }
}
