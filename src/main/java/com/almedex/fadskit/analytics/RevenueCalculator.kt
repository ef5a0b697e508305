/*
 * Computes a Double revenue from an ad source, a network and an optional line item.
 */
package com.almedex.fadskit.analytics

import com.almedex.fadskit.sdk.models.LineItemNetworksModel

interface RevenueCalculator {
    fun calculateRevenue(adSource: String, adNetwork: String, model: LineItemNetworksModel?): Double
}
