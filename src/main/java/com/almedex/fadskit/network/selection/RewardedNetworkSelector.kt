/*
 * Steps through rewarded line items in deque order, reading the rewarded loading state and keeping
 * the chosen item as the repository's current rewarded line item. reportDelayFailed adopts the
 * deque's last element as it stands, so the deque must already be sorted.
 */
package com.almedex.fadskit.network.selection

import com.almedex.fadskit.banner.util.CollectionUtils
import com.almedex.fadskit.config.state.AdsStateContract
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.rewardedvideo.RewardedLoadingState
import java.util.concurrent.LinkedBlockingDeque

internal class RewardedNetworkSelector(private val fadsKitRepository: AdsStateContract) : NetworkSelector {

    @Synchronized
    override fun selectNetwork(sortedNetworks: LinkedBlockingDeque<LineItemNetworksModel>): LineItemNetworksModel? {
        return when {
            getLoadingState() == RewardedLoadingState.TIMER_FAILED || getLoadingState() == RewardedLoadingState.FAILED -> {
                val index = sortedNetworks.indexOf(fadsKitRepository.getCurrentRewardedLineItem())
                val nextNetwork = index + 1
                if (index < 0 || nextNetwork >= CollectionUtils.lastIndex(sortedNetworks)) {
                    val network = if (index < 0 || nextNetwork != CollectionUtils.lastIndex(sortedNetworks)) {
                        sortedNetworks.firstOrNull()?.let {
                            fadsKitRepository.setCurrentRewardedLineItem(it)
                        }
                        fadsKitRepository.getCurrentRewardedLineItem()
                    } else {
                        sortedNetworks.elementAt(nextNetwork).also {
                            fadsKitRepository.setCurrentRewardedLineItem(it)
                        }
                    }
                    network
                } else {
                    // Select and inc next network
                    sortedNetworks.elementAt(nextNetwork).also {
                        fadsKitRepository.setCurrentRewardedLineItem(it)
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
        // The tail is marked current before the callback runs, so the callback already sees the
        // last item; an empty deque leaves the current item unchanged.
        sortedNetworks.lastOrNull()?.let {
            loadAndGetNetwork(it)
        }

        // The callback receives rewardedFads.delayFailed only when settings are present; with null
        // settings it is never called.
        fadsKitRepository.getSettings()?.let {
            callback(it.rewardedFads.delayFailed)
        }
    }

    private fun getLoadingState() = fadsKitRepository.getRewardedState()

    /**
     * Writes the model and returns what the repository then reports as current, so callers get the
     * stored value rather than the argument.
     */
    private fun loadAndGetNetwork(model: LineItemNetworksModel): LineItemNetworksModel? {
        fadsKitRepository.setCurrentRewardedLineItem(model)
        return fadsKitRepository.getCurrentRewardedLineItem()
    }
}
