/*
 * Builds bidding data for line items: it derives ad-id extras for a matching mediation network and
 * per-network bid-token JSON from a line item's server params, and stamps timeout or failure times
 * on pending bid requests before reporting them through the analytics provider.
 * notifyLineItemReady fills a line item's customBidTokensForPrebidSdk, and createNetworkJson later
 * turns those tokens into JSON. processLineItems, processBiddingData and resetLineItems are
 * synchronized on the instance, so on one BidProcessor they never run interleaved. A shared
 * AtomicInteger counter is handed to callers and can be overwritten through setLoadLimit.
 */
package com.almedex.fadskit.bidding

import com.almedex.fadskit.ads.AdapterInitializer
import com.almedex.fadskit.analytics.ParamsProvider
import com.almedex.fadskit.config.state.AdsStateContract
import com.almedex.fadskit.banner.util.isJsonArray
import com.almedex.fadskit.banner.util.mapAdIdParams
import com.almedex.fadskit.banner.util.mapToJsonString
import com.almedex.fadskit.banner.util.replaceAllEntries
import com.almedex.fadskit.banner.util.runSafely
import com.almedex.fadskit.device.DateUtils
import com.almedex.fadskit.banner.util.toJsonArrayOrNull
import com.almedex.fadskit.banner.util.toJsonObjectOrNull
import com.almedex.fadskit.sdk.ads.BaseFadsNetworksConfigParser
import com.almedex.fadskit.sdk.ads.FadsMediationNetworkFullNames
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BiddingDataModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.NetworksDataNames
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

internal class BidProcessor(
	private val analyticsUseCase: ParamsProvider,
	private val amazonBiddingUseCase: PriceMapProcessor,
	private val facebookBiddingUseCase: BiddingPriceUpdater,
	private val prebidBiddingUseCase: BidCacheUpdater,
	private val fadsInitializationSdkUseCase: AdapterInitializer,
	private val dateTimeManager: DateUtils,
	private val fadsKitRepository: AdsStateContract
) : BiddingOperations {

	/**
	 * getRequestCounter returns this same instance, so callers' increments and setLoadLimit act on
	 * one shared value.
	 */
	private val bidCounter: AtomicInteger = AtomicInteger(0)

	override fun getRequestCounter(): AtomicInteger {
		return bidCounter
	}

	override fun setLoadLimit(value: Int) {
		bidCounter.set(value)
	}

	override fun createBiddingValues(
		model: LineItemNetworksModel?,
		mediationName: NetworksDataNames?
	): Map<String, String> {
		val extras = ConcurrentHashMap<String, String>()
		try {
			// Only line items whose network name starts with the PREBID_NETWORK text are
			// considered; a null model or network makes this false and the map stays empty.
			if (model?.network?.startsWith(FadsMediationNetworkFullNames.PREBID_NETWORK.text) == true) {
				parseLineItemParams(model)?.let { networks ->
					if (networks.has("n")) {
						val networkName = readNetworkShortName(networks)
						// The "n" value is read as text, so params are collected only when it
						// holds a JSON array; a plain string or object under "n" yields nothing.
						if (networkName.isJsonArray()) {
							networkName.toJsonArrayOrNull()?.let { networksArray ->
								for (i in 0 until networksArray.length()) {
									val network = getNetworkShortName(i, networksArray)
									when {
										// A null mediationName gives a null name that never equals
										// a String, so nothing matches. Several matching entries
										// re-add the same model's params, so later puts only
										// overwrite equal keys.
										isNetworkMatch(network, mediationName) -> {
											val params = collectAdIdParams(model)
											if (params.isNotEmpty()) {
												extras.putAll(params)
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (e: Exception) {
			// Any exception, such as an array entry without "n" making getString throw, discards
			// params already gathered and returns an empty map.
			FadsLogger.logError(LogMessages.CREATE_LL_PARAMS_FROM_BID_MODEL_ERROR.text, e.localizedMessage)
			return emptyMap()
		}
		return extras
	}

	/**
	 * Helper to parse JSON from LineItemNetworksModel.
	 */
	private fun parseLineItemParams(model: LineItemNetworksModel): JSONObject? {
		val raw = mapToJsonString(model.readServerLineItemParams())
		return raw.toJsonObjectOrNull()
	}

	private fun getNetworkShortName(i: Int, networks: JSONArray): String {
		return networks.getJSONObject(i).getString("n")
	}

	private fun isNetworkMatch(network: String, mediationName: NetworksDataNames?): Boolean {
		return network == mediationName?.networkName
	}

	private fun collectAdIdParams(model: LineItemNetworksModel): Map<String, String> {
		val result = HashMap<String, String>()
		runSafely {
			// Only the "adid" entry of the bidding values is passed to mapAdIdParams; other keys
			// are ignored.
			if (model.biddingDataModel?.biddingValues?.containsKey("adid") == true) {
				result.putAll(
					mapAdIdParams(model.biddingDataModel?.biddingValues?.get("adid"))
				)
			}
		}
		return result
	}

	override fun createNetworkJson(modelLineItem: LineItemNetworksModel): JSONObject? {
		var customNetworkJson: JSONObject? = null
		runSafely {
			// With no tokens the result is null rather than an empty object; tokens {"x":"t"}
			// become {"x":{"bid_token":"t"}}.
			if (modelLineItem.customBidTokensForPrebidSdk.isNotEmpty()) {
				customNetworkJson = JSONObject()
				for (item in modelLineItem.customBidTokensForPrebidSdk.entries) {
					customNetworkJson?.put(item.key, JSONObject().put("bid_token", item.value))
				}
			}
		}
		return customNetworkJson
	}

	@Synchronized
	override fun processLineItems(
		type: String,
		networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
	) {
		try {
			val date = dateTimeManager.now()
			// An item counts as pending when its start time is set and its cached, timeout and
			// fail times are all still zero. Setting the timeout time below makes a later call
			// skip the item, so each item reports bid_timeout through this path at most once.
			networkModelLineItems.forEach {
				// bid request started but has no response, timeout or failure yet
				if (it.analytics.startTimeRequestBidInMillis.get() != 0L
					&& it.analytics.cachedTimeRequestBidInMillis.get() == 0L
					&& it.analytics.cachedTimeRequestBidTimeOutInMillis.get() == 0L
					&& it.analytics.cachedTimeRequestBidFailInMillis.get() == 0L
				) {
					it.analytics.cachedTimeRequestBidTimeOutInMillis.set(date)
					analyticsUseCase.sendBidEvent(type, "bid_timeout", it)
				}
			}
		} catch (e: Exception) {
			FadsLogger.logError(
				LogMessages.SET_UP_CACHED_TIME_OUT_REQUEST_BIDDING_FAIL.text,
				e.localizedMessage
			)
		}
	}

	@Synchronized
	override fun processBiddingData(
		type: String,
		networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>,
		biddingDataModel: BiddingDataModel?
	) {
		// Each updater runs in its own try, so a failure in one is logged and the later ones still
		// run, in this fixed order.
		try {
			amazonBiddingUseCase.processBidCache(type, biddingDataModel, networkModelLineItems)
		} catch (e: Exception) {
			FadsLogger.logError(LogMessages.SET_UP_BIDDING_PRICE_ERROR.text, e.localizedMessage)
		}
		try {
			facebookBiddingUseCase.processBidNotification(
				type,
				biddingDataModel,
				networkModelLineItems
			)
		} catch (e: Exception) {
			FadsLogger.logError(LogMessages.SET_UP_BIDDING_PRICE_ERROR.text, e.localizedMessage)
		}
		try {
			prebidBiddingUseCase.applyCachedBid(
				type,
				biddingDataModel,
				networkModelLineItems
			)
		} catch (e: Exception) {
			FadsLogger.logError(LogMessages.SET_UP_BIDDING_PRICE_ERROR.text, e.localizedMessage)
		}
	}

	override fun notifyLineItemReady(modelLineItem: LineItemNetworksModel) {
		if (modelLineItem.readServerLineItemParams().containsKey("n")) {
			val networkString = modelLineItem.readServerLineItemParams()["n"]
			// A missing or empty "n" leaves the existing custom bid tokens untouched; otherwise
			// the map built here is passed to replaceAllEntries.
			if (!networkString.isNullOrEmpty()) {
				val networks = Collections.synchronizedMap(
					HashMap<String, String>()
				)
				networkString.toJsonArrayOrNull()?.let { array ->
					runSafely {
						for (i in 0 until array.length()) {
							if (array.getJSONObject(i).has("n")) {
								val network = array.getJSONObject(i).getString("n")
								// An entry contributes a token only when its network resolves to
								// an adapter configuration name and getBiddingToken returns a
								// non-empty value, stored under the network name.
								findAdapterConfigName(network)?.let { config ->
									decryptValue(config)?.let {
										if (it.isNotEmpty()) {
											networks[network] = it
										}
									}
								}
							}
						}
					}
				}
				modelLineItem.customBidTokensForPrebidSdk.replaceAllEntries(networks)
			}
		}
	}

	@Synchronized
	override fun resetLineItems(
		type: String,
		networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
	) {
		val date = dateTimeManager.now()
		networkModelLineItems.forEach {
			// Items whose timeout time is already stamped are excluded, so a request timed out by
			// processLineItems is not also reported as failed here.
			if (it.analytics.startTimeRequestBidInMillis.get() != 0L
				&& it.analytics.cachedTimeRequestBidInMillis.get() == 0L
				&& it.analytics.cachedTimeRequestBidTimeOutInMillis.get() == 0L
			) {
				it.analytics.cachedTimeRequestBidFailInMillis.set(date)
				analyticsUseCase.sendBidEvent(type, "bid_fail", it)
			}
		}
		// This log is written on every call, whether or not any item was marked.
		FadsLogger.logError(LogMessages.SET_UP_CACHED_TIME_REQUEST_BIDDING_FAIL.text, type, networkModelLineItems)
	}

	/**
	 * True only for the last index when no bidding model was found; with 3 items, index 2 and the
	 * flag false give true, while index 1 or a set flag give false. An empty deque makes the
	 * target index -1.
	 */
	override fun tryLoadNextLineItem(
		index: Int,
		networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>,
		isBiddingModelFound: AtomicBoolean
	) = index == networkModelLineItems.size - 1 && isBiddingModelFound.get() == false

	private fun readNetworkShortName(networks: JSONObject) =
		networks.get("n").toString()

	private fun findAdapterConfigName(networkName: String): String? {
		return BaseFadsNetworksConfigParser
			.getAdapterConfigClassNameByNetworkType(networkName)
			?.adapterConfigurationName
	}

	private fun decryptValue(adapterConfigName: String): String? {
		return fadsKitRepository.getConfigModel().let { fadsConfig ->
			fadsInitializationSdkUseCase.getBiddingToken(fadsConfig, adapterConfigName)
		}
	}
}
