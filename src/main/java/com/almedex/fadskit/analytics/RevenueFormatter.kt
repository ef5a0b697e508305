package com.almedex.fadskit.analytics

import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.banner.util.RevenueFormatter as MoneyManager

/**
 * Formats the revenue of a line item for analytics.
 */
internal class RevenueFormatter {
    companion object Formatter {
        val instance get() = this

        fun format(modelLineItem: LineItemNetworksModel?) = formatRevenue(modelLineItem)

        /**
         * Formats the revenue of a line item.
         * A non-zero bidding price is used as is. Otherwise the revenue reported by the SDK
         * ([LineItemNetworksModel.realRevenueFromNetwork]) is used when it is non-zero,
         * else the AdPanel revenue converted from eCPM.
         * @param modelLineItem Model has `LineItemNetworksModel` type.
         * @return String revenue, "0.0" when there is no model.
         */
        @Synchronized
        fun formatRevenue(modelLineItem: LineItemNetworksModel?): String {
            // Any exception falls back to the raw AdPanel revenue via toString, skipping
            // MoneyManager formatting.
            return try {
                if (modelLineItem != null) {
                    // Reads the model's price fields under its own lock. This only excludes
                    // writers that lock the same object.
                    synchronized(modelLineItem) {
                        // Exact 0.0 means no bid price. Example: biddingPrice 0.0 and network
                        // revenue "0.002" gives revenueToString(0.002). If the network value is
                        // missing or unparsable, revenue is converted from eCPM.
                        if (modelLineItem.biddingPrice == 0.0) {
                            val revenueFromAdPanel = getRevenueFromAdPanel(modelLineItem)
                            val realRevenue = getRevenueFromSDK(modelLineItem)
                            if (realRevenue == 0.0) MoneyManager.formatRevenueFromEcmpForUnit(revenueFromAdPanel).toPlainString()
                            else MoneyManager.revenueToString(realRevenue)
                        } else MoneyManager.revenueToString(modelLineItem.biddingPrice)
                    }
                } else "0.0"
            } catch (e: Exception) {
                FadsLogger.log(LogMessages.FORMAT_REVENUE_ERROR.text, e.localizedMessage)
                modelLineItem?.revenue.toString()
            }
        }


        /**
         * Fetches revenue value from [LineItemNetworksModel.realRevenueFromNetwork] property.
         * @param modelLineItem Model has `LineItemNetworksModel` type.
         * @return Double revenue from network, 0.0 when it is missing or not a number.
         */
        @Synchronized
        fun getRevenueFromSDK(modelLineItem: LineItemNetworksModel): Double {
            return try {
                // A value that cannot be converted throws, is logged and counts as 0.0, which
                // sends the caller to the AdPanel fallback.
                modelLineItem.realRevenueFromNetwork?.toDouble() ?: 0.0
            } catch (e: Exception) {
                FadsLogger.log(LogMessages.FORMAT_REVENUE_ERROR.text, e.localizedMessage)
                0.0
            }
        }

        /**
         * Fetches revenue value provided by AdPanel.
         * @param modelLineItem Model has `LineItemNetworksModel` type.
         * @return Double revenue AdPanel provided.
         */
        @Synchronized
        fun getRevenueFromAdPanel(modelLineItem: LineItemNetworksModel): Double {
            return modelLineItem.revenue
        }
    }
}
