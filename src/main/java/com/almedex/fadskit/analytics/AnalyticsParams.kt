/*
 * Turns ad line-item data, request ids and connection labels into flat string-to-string maps for
 * analytics events. Every method sits on the companion object and creates a new HashMap on each
 * call. Most methods fill that map from their arguments and from the LineItemNetworksModel's
 * network, liid and revenue, with revenue formatted through RevenueFormatter. Most builders are
 * @Synchronized, so their calls are serialized on the companion object's lock, and the builders
 * keep no mutable state of their own. Many builders put the same keys in different orders, which
 * does not change what the resulting HashMap holds.
 */
package com.almedex.fadskit.analytics

import com.almedex.fadskit.sdk.models.LineItemNetworksModel

/**
 * Analytics param factory/
 */
class AnalyticsParams private constructor() {

    /**
     * Provides analytics object/
     */
    companion object ParamsFactory {
        /**
         * Returns the companion object itself, so
         * AnalyticsParams.instance.buildCompleteParams(...) and
         * AnalyticsParams.buildCompleteParams(...) reach the same method.
         */
        val instance get() = this

        /**
         * Produces the full line-item map. Network, liid, revenue, user_request_id, placement, tag
         * and connection are always present, and creative_id appears only for a non-null creative.
         * For example, placement = null, tag = "banner" and creative = null give placement mapped
         * to an empty string, tag mapped to "banner" and no creative_id key.
         */
        @Synchronized
        fun buildExtendedParams(
            modelLineItem: LineItemNetworksModel,
            placement: String?,
            requestId: String,
            creative: String?,
            tag: String?,
            availableConnections: String,
        ): HashMap<String, String> {
            return HashMap<String, String>().apply {
                put("network", modelLineItem.network)
                put("liid", modelLineItem.liid.toString())
                // The revenue text comes from RevenueFormatter's instance, so its format is
                // decided there, not here.
                put("revenue", RevenueFormatter.instance.format(modelLineItem))
                put("user_request_id", requestId)
                // A null placement is stored as an empty string so the key is always present,
                // unlike creative_id below, which is skipped when null.
                put("placement", placement ?: "")
                creative?.let { put("creative_id", it) }
                put("tag", tag ?: "")
                // The connection value is stored exactly as passed, with no defaulting, because
                // the parameter is non-null.
                put("connection", availableConnections)
            }
        }

        /**
         * Builds the three-key waterfall map, with the Int id written in decimal, so id 42 becomes
         * "42".
         */
        @Synchronized
        fun buildWaterfallOnlyParams(
            id: Int,
            userRequest: String,
            availableConnections: String,
        ): HashMap<String, String> {
            return HashMap<String, String>().apply {
                put("waterfall_id", id.toString())
                put("user_request_id", userRequest)
                put("connection", availableConnections)
            }
        }

        /**
         * Uses the same keys and null handling as buildExtendedParams, so the two produce equal
         * maps for equal arguments.
         */
        @Synchronized
        fun buildCompleteParams(
            modelLineItem: LineItemNetworksModel,
            placement: String?,
            requestId: String,
            creative: String?,
            tag: String?,
            availableConnections: String,
        ): HashMap<String, String> {
            return HashMap<String, String>().apply {
                put("network", modelLineItem.network)
                put("liid", modelLineItem.liid.toString())
                put("revenue", RevenueFormatter.instance.format(modelLineItem))
                put("user_request_id", requestId)
                put("placement", placement ?: "")
                creative?.let { put("creative_id", it) }
                put("tag", tag ?: "")
                put("connection", availableConnections)
            }
        }

        /**
         * Puts tag before creative_id, but a HashMap does not keep insertion order, so the result
         * holds the same entries as buildCompleteParams for the same arguments.
         */
        @Synchronized
        fun buildTagFirstParams(
            modelLineItem: LineItemNetworksModel,
            placement: String?,
            requestId: String,
            creative: String?,
            tag: String?,
            availableConnections: String,
        ): HashMap<String, String> {
            return HashMap<String, String>().apply {
                put("network", modelLineItem.network)
                put("liid", modelLineItem.liid.toString())
                put("revenue", RevenueFormatter.instance.format(modelLineItem))
                put("user_request_id", requestId)
                put("placement", placement ?: "")
                put("tag", tag ?: "")
                creative?.let { put("creative_id", it) }
                put("connection", availableConnections)
            }
        }

        /**
         * Holds the same entries as buildTagFirstParams and takes its parameters in the same
         * order.
         */
        @Synchronized
        fun buildTagBeforeCreativeParams(
            modelLineItem: LineItemNetworksModel,
            placement: String?,
            requestId: String,
            creative: String?,
            tag: String?,
            availableConnections: String,
        ): HashMap<String, String> {
            return HashMap<String, String>().apply {
                put("network", modelLineItem.network)
                put("liid", modelLineItem.liid.toString())
                put("revenue", RevenueFormatter.instance.format(modelLineItem))
                put("user_request_id", requestId)
                put("placement", placement ?: "")
                put("tag", tag ?: "")
                creative?.let { put("creative_id", it) }
                put("connection", availableConnections)
            }
        }

        fun buildRequestTimeParams(
            modelLineItem: LineItemNetworksModel,
            time: Long,
            reason: String,
            hasContent: Boolean
        ): HashMap<String, String> {
            return HashMap<String, String>().apply {
                put("time_1s", "$time")
                put("success", if (hasContent) "1" else "0")
                put("network", modelLineItem.network)
                if (reason.isNotEmpty()) put("reason", reason)
                // The lineitem value is the toString() text of whatever readServerLineItemParams()
                // returns for the model.
                put("lineitem", modelLineItem.readServerLineItemParams().toString())
            }
        }

        /**
         * Writes the same three entries as buildWaterfallOnlyParams, but takes the id as the last
         * argument here.
         */
        @Synchronized
        fun buildWaterfallParams(
            requestId: String,
            availableConnections: String,
            id: Int
        ): HashMap<String, String> {
            return HashMap<String, String>().apply {
                put("user_request_id", requestId)
                put("waterfall_id", id.toString())
                put("connection", availableConnections)
            }
        }

        /**
         * Has the same content and parameter order as buildWaterfallOnlyParams.
         */
        @Synchronized
        fun buildWaterfallOrderedParams(
            id: Int,
            userRequest: String,
            availableConnections: String,
        ): HashMap<String, String> {
            return HashMap<String, String>().apply {
                put("waterfall_id", id.toString())
                put("user_request_id", userRequest)
                put("connection", availableConnections)
            }
        }

        /**
         * Takes requestId before placement, unlike buildExtendedParams, so swapping positional
         * String arguments between the two signatures would put values under the wrong keys.
         */
        @Synchronized
        fun buildCreativeParams(
            modelLineItem: LineItemNetworksModel,
            requestId: String,
            placement: String?,
            creative: String?,
            tag: String?,
            availableConnections: String,
        ): HashMap<String, String> {
            return HashMap<String, String>().apply {
                put("network", modelLineItem.network)
                put("liid", modelLineItem.liid.toString())
                put("revenue", RevenueFormatter.instance.format(modelLineItem))
                put("user_request_id", requestId)
                put("placement", placement ?: "")
                creative?.let { put("creative_id", it) }
                put("tag", tag ?: "")
                put("connection", availableConnections)
            }
        }

        /**
         * Has the same parameter order and output as buildWaterfallParams.
         */
        @Synchronized
        fun buildWaterfallIdParams(
            requestId: String,
            availableConnections: String,
            id: Int
        ): HashMap<String, String> {
            return HashMap<String, String>().apply {
                put("user_request_id", requestId)
                put("waterfall_id", id.toString())
                put("connection", availableConnections)
            }
        }

        /**
         * Takes requestId, placement, tag and creative before the model, so positional calls
         * differ from the other line-item builders.
         */
        @Synchronized
        fun buildLiidFirstParams(
            requestId: String,
            placement: String?,
            tag: String?,
            creative: String?,
            modelLineItem: LineItemNetworksModel,
            availableConnections: String,
        ): HashMap<String, String> {
            return HashMap<String, String>().apply {
                // Unlike the other builders, reads liid through get() and converts that result to
                // text, instead of calling toString() on liid directly.
                put("liid", modelLineItem.liid.get().toString())
                put("network", modelLineItem.network)
                put("revenue", RevenueFormatter.instance.format(modelLineItem))
                put("user_request_id", requestId)
                put("placement", placement ?: "")
                put("tag", tag ?: "")
                creative?.let { put("creative_id", it) }
                put("connection", availableConnections)
            }
        }

        /**
         * Has the same entries and parameter order as buildCreativeParams.
         */
        @Synchronized
        fun buildPlacementParams(
            modelLineItem: LineItemNetworksModel,
            requestId: String,
            placement: String?,
            creative: String?,
            tag: String?,
            availableConnections: String,
        ): HashMap<String, String> {
            return HashMap<String, String>().apply {
                put("network", modelLineItem.network)
                put("liid", modelLineItem.liid.toString())
                put("revenue", RevenueFormatter.instance.format(modelLineItem))
                put("user_request_id", requestId)
                put("placement", placement ?: "")
                creative?.let { put("creative_id", it) }
                put("tag", tag ?: "")
                put("connection", availableConnections)
            }
        }

        /**
         * Has the same parameter order and output as buildWaterfallParams.
         */
        @Synchronized
        fun buildWaterfallIdOnlyParams(
            requestId: String,
            availableConnections: String,
            id: Int
        ): HashMap<String, String> {
            return HashMap<String, String>().apply {
                put("user_request_id", requestId)
                put("waterfall_id", id.toString())
                put("connection", availableConnections)
            }
        }

        /**
         * Leaves out connection entirely and takes the creative id as str. Tag and placement still
         * default to empty strings, and creative_id is added only when str is non-null.
         */
        @Synchronized
        fun buildTagPlacementCreativeParams(
            item: LineItemNetworksModel,
            requestId: String,
            placement: String?,
            tag: String?,
            str: String?
        ): HashMap<String, String> {
            return HashMap<String, String>().apply {
                put("network", item.network)
                put("liid", item.liid.toString())
                put("revenue", RevenueFormatter.instance.format(item))
                put("user_request_id", requestId)
                put("tag", tag ?: "")
                put("placement", placement ?: "")
                str?.let { put("creative_id", it) }
            }
        }

        /**
         * Takes no creative argument, so creative_id comes from the model's creativeIdFromNetwork
         * and is left out when that is null.
         */
        @Synchronized
        fun buildCreativeFromNetworkParams(
            modelLineItem: LineItemNetworksModel,
            placement: String?,
            requestId: String,
            tag: String?,
            availableConnections: String,
        ): HashMap<String, String> {
            return HashMap<String, String>().apply {
                put("network", modelLineItem.network)
                put("liid", modelLineItem.liid.toString())
                put("revenue", RevenueFormatter.instance.format(modelLineItem))
                put("user_request_id", requestId)
                put("placement", placement ?: "")
                put("tag", tag ?: "")
                modelLineItem.creativeIdFromNetwork?.let { put("creative_id", it) }
                put("connection", availableConnections)
            }
        }

        /**
         * Has the same entries and parameter order as buildCreativeParams.
         */
        @Synchronized
        fun buildTaggedParams(
            modelLineItem : LineItemNetworksModel,
            requestId: String,
            placement: String?,
            creative: String?,
            tag: String?,
            availableConnections: String,
        ): HashMap<String, String> {
            return HashMap<String, String>().apply {
                put("network", modelLineItem.network)
                put("liid", modelLineItem.liid.toString())
                put("revenue", RevenueFormatter.instance.format(modelLineItem))
                put("user_request_id", requestId)
                put("placement", placement ?: "")
                creative?.let { put("creative_id", it) }
                put("tag", tag ?: "")
                put("connection", availableConnections)
            }
        }

        /**
         * Has the same entries and parameter order as buildCreativeParams.
         */
        @Synchronized
        fun buildRequestFirstParams(
            modelLineItem: LineItemNetworksModel,
            requestId: String,
            placement: String?,
            creative: String?,
            tag: String?,
            availableConnections: String,
        ): HashMap<String, String> {
            return HashMap<String, String>().apply {
                put("network", modelLineItem.network)
                put("liid", modelLineItem.liid.toString())
                put("revenue", RevenueFormatter.instance.format(modelLineItem))
                put("user_request_id", requestId)
                put("placement", placement ?: "")
                creative?.let { put("creative_id", it) }
                put("tag", tag ?: "")
                put("connection", availableConnections)
            }
        }

        /**
         * Has the same entries and parameter order as buildCreativeParams.
         */
        @Synchronized
        fun buildRequestOrderedParams(
            modelLineItem: LineItemNetworksModel,
            requestId: String,
            placement: String?,
            creative: String?,
            tag: String?,
            availableConnections: String,
        ): HashMap<String, String> {
            return HashMap<String, String>().apply {
                put("network", modelLineItem.network)
                put("liid", modelLineItem.liid.toString())
                put("revenue", RevenueFormatter.instance.format(modelLineItem))
                put("user_request_id", requestId)
                put("placement", placement ?: "")
                creative?.let { put("creative_id", it) }
                put("tag", tag ?: "")
                put("connection", availableConnections)
            }
        }

        /**
         * Accepts a null line item, with network falling back to "unknown" and liid to "0", and
         * hands the possibly null item to RevenueFormatter as it is. No placement, tag or creative
         * entries are written.
         */
        @Synchronized
        fun buildNullSafeParams(
            item: LineItemNetworksModel?,
            requestId: String,
            availableConnections: String,
        ): HashMap<String, String> {
            return HashMap<String, String>().apply {
                put("network", item?.network ?: "unknown")
                // The safe-call chain yields null only when item or its liid is null, so a present
                // liid is never replaced by "0".
                put("liid", (item?.liid?.toString() ?: "0"))
                put("revenue", RevenueFormatter.instance.format(item))
                put("user_request_id", requestId)
                put("connection", availableConnections)
            }
        }

        /**
         * Has the same content as buildNullSafeParams.
         */
        @Synchronized
        fun buildNullSafeBasicParams(
            item: LineItemNetworksModel?,
            requestId: String,
            availableConnections: String,
        ): HashMap<String, String> {
            return HashMap<String, String>().apply {
                put("network", item?.network ?: "unknown")
                put("liid", (item?.liid?.toString() ?: "0"))
                put("revenue", RevenueFormatter.instance.format(item))
                put("user_request_id", requestId)
                put("connection", availableConnections)
            }
        }

        /**
         * Drops placement and tag, so the map holds network, liid, revenue, user_request_id and
         * connection, plus creative_id only when creative is non-null.
         */
        @Synchronized
        fun buildMinimalParams(
            modelLineItem: LineItemNetworksModel,
            requestId: String,
            creative: String?,
            availableConnections: String,
        ): HashMap<String, String> {
            return HashMap<String, String>().apply {
                put("network", modelLineItem.network)
                put("liid", modelLineItem.liid.toString())
                put("revenue", RevenueFormatter.instance.format(modelLineItem))
                put("user_request_id", requestId)
                creative?.let { put("creative_id", it) }
                put("connection", availableConnections)
            }
        }

        /**
         * Returns a single-entry map holding the model's network and, unlike most builders, is not
         * synchronized.
         */
        fun buildNetworkOnlyParams(modelLineItem: LineItemNetworksModel): HashMap<String, String> {
            return HashMap<String, String>().apply {
                put("network", modelLineItem.network)
            }
        }

        /**
         * Converts the time since the model's cached request timestamp into whole seconds, which
         * assumes now comes from the same millisecond clock. Long division truncates toward zero,
         * so now = 5750 with a cached value of 2000 gives 3750 / 1000 = 3. A now earlier than the
         * cached value gives zero or a negative count.
         */
        fun buildElapsedTimeParams(modelLineItem: LineItemNetworksModel, now: Long): HashMap<String, String> {
            return HashMap<String, String>().apply {
                put("time", "${(now - modelLineItem.analytics.cachedTimeRequestInMillis.get()) / 1000}")
            }
        }

        /**
         * Writes timeToLoad unchanged as decimal text under time, with no division as in
         * buildElapsedTimeParams, and adds no connection, placement or tag entries.
         */
        @Synchronized
        fun buildTimeParams(
            modelLineItem: LineItemNetworksModel,
            timeToLoad: Long,
            requestId: String
        ): HashMap<String, String> {
            return HashMap<String, String>().apply {
                put("network", modelLineItem.network)
                put("liid", modelLineItem.liid.toString())
                put("revenue", RevenueFormatter.instance.format(modelLineItem))
                put("user_request_id", requestId)
                put("time", timeToLoad.toString())
            }
        }

        /**
         * Has the same entries as buildMinimalParams.
         */
        @Synchronized
        fun buildBasicParams(
            model: LineItemNetworksModel,
            requestId: String,
            creative: String?,
            availableConnections: String,
        ): HashMap<String, String> {
            return HashMap<String, String>().apply {
                put("network", model.network)
                put("liid", model.liid.toString())
                put("revenue", RevenueFormatter.instance.format(model))
                put("user_request_id", requestId)
                creative?.let { put("creative_id", it) }
                put("connection", availableConnections)
            }
        }

        /**
         * Has the same entries as buildMinimalParams.
         */
        @Synchronized
        fun buildSimpleParams(
            modelLineItem: LineItemNetworksModel,
            requestId: String,
            creative: String?,
            availableConnections: String,
        ): HashMap<String, String> {
            return HashMap<String, String>().apply {
                put("network", modelLineItem.network)
                put("liid", modelLineItem.liid.toString())
                put("revenue", RevenueFormatter.instance.format(modelLineItem))
                put("user_request_id", requestId)
                creative?.let { put("creative_id", it) }
                put("connection", availableConnections)
            }
        }

        /**
         * Writes all four keys on every call, even when lineItem is null.
         */
        @Synchronized
        fun buildErrorParams(id: String, lineItem: LineItemNetworksModel?, errorMessage: String): HashMap<String, String> {
            return HashMap<String, String>().apply {
                put("error", errorMessage)
                // In Kotlin, toString() on a null value gives the text "null". A missing line item
                // therefore stores "null" for both network and liid, not the "unknown" and "0"
                // fallbacks used by buildNullSafeParams.
                put("network", lineItem?.network.toString())
                put("id", id)
                put("liid", lineItem?.liid.toString())
            }
        }

        /**
         * Returns a new empty mutable map on each call, so callers can add their own entries.
         */
        fun emptyModelParams(modelLineItem: LineItemNetworksModel): HashMap<String, String> {
            return HashMap()
        }

        fun buildTimeSaleBid(modelLineItem: LineItemNetworksModel) {
            val map = HashMap<String, String>()

            map["network"] = modelLineItem.network
            map["liid"] = modelLineItem.liid.toString()
            map["revenue"] = RevenueFormatter.instance.format(modelLineItem)
            map["user_request_id"] = ""
        }

        fun buildModeBid(modelLineItem: LineItemNetworksModel) {
            val map = HashMap<String, String>()
            map["mode"] = ""
            map["network"] = modelLineItem.network
            map["liid"] = modelLineItem.liid.toString()
            map["revenue"] = RevenueFormatter.instance.format(modelLineItem)
            map["user_request_id"] = ""
        }

        fun buildTechParams(modelLineItem: LineItemNetworksModel): HashMap<String, String> {
            return HashMap()
        }

        /**
         * Writes the same three entries as buildWaterfallOnlyParams and takes its parameters in
         * the same order.
         */
        @Synchronized
        fun buildWaterfallIdOnly(
            id: Int,
            userRequest: String,
            availableConnections: String,
        ): HashMap<String, String> {
            return HashMap<String, String>().apply {
                put("waterfall_id", id.toString())
                put("user_request_id", userRequest)
                put("connection", availableConnections)
            }
        }

    }
}
