package com.almedex.fadskit.sdk.models

import android.view.View
import com.almedex.fadskit.constants.ConfigDefaults
import com.almedex.fadskit.sdk.logs.LogMessages

/**
 * One banner event from an adapter or the waterfall. The line item is attached by the waterfall
 * after the state arrives.
 */
data class BannerState(
    val view: View? = null,
    val errorMessage: LogMessages? = null,
    val loadingState: LoadingState = LoadingState.NONE,
    val biddingDataModel: BiddingDataModel? = null,
    val networkName: String? = null,
    val liidNetworkId: Int = ConfigDefaults.INT_ZERO,
    val creativeId: String? = null,
    @Volatile private var networksModel: LineItemNetworksModel? = null,
    val realRevenueFromNetwork: String? = null
) {
    fun setUpNetworksModel(model: LineItemNetworksModel?) {
        networksModel = model
    }

    fun readNetworkModel(): LineItemNetworksModel? = networksModel
}
