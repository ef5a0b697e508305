/*
 * Contract for choosing the next ad line item from a sorted deque and for handling a delayed
 * failure through a callback.
 */
package com.almedex.fadskit.network.selection

import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import java.util.concurrent.LinkedBlockingDeque

interface NetworkSelector {

    fun selectNetwork(sortedNetworks: LinkedBlockingDeque<LineItemNetworksModel>): LineItemNetworksModel?

    fun reportDelayFailed(callback: (ArrayList<Float>) -> Unit, sortedNetworks: LinkedBlockingDeque<LineItemNetworksModel>)
}
