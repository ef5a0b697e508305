/*
 * Extension helpers for blocking deques, maps and lists, plus an object that forwards to several
 * of them. The @Synchronized top-level functions here lock the same file-level class object, so
 * they serialize against each other but not against other code touching the same collections.
 */
package com.almedex.fadskit.banner.util

import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import org.json.JSONArray
import java.util.ArrayList
import java.util.concurrent.LinkedBlockingDeque

fun <E> LinkedBlockingDeque<E>.replaceAll(models: List<E>) {
    this.clear()
    this.addAll(models)
}

@Synchronized
fun LinkedBlockingDeque<LineItemNetworksModel>.toLogString(): String {
    val stringArray: MutableList<String> = mutableListOf()
    for (model in this) {
        stringArray.add(" \n {")

        stringArray.add("network: ${model.network} \n")
        stringArray.add("liid: ${model.liid} \n")

        stringArray.add("revenue: ${model.revenue} \n")
        stringArray.add("orderRevenue: ${model.orderRevenue} \n")

        stringArray.add("useBidding: ${model.useBidding} \n")
        stringArray.add("biddingPrice: ${model.biddingPrice} \n")
        stringArray.add("delayExpired: ${model.delayExpired} \n")

        stringArray.add("params: ${model.readServerLineItemParams()}")

        stringArray.add("} \n")
    }
    // The list's own toString joins entries with commas and wraps them in brackets, and this
    // replace strips every comma, including any inside network names or params.
    return stringArray.toString().replace(",", "")
}

fun <E, V> MutableMap<E, V>.replaceAllEntries(models: Map<E, V>) {
    this.clear()
    this.putAll(models)
}

@Synchronized
fun <E, V> Map<E, V>.getOrDefaultValue(key: E, defValue: V): V {

    // Uses containsKey, so a key mapped to null returns null rather than the default.
    return if (this.containsKey(key)) {
        this.getValue(key)
    } else {
        defValue
    }
}

@Synchronized
fun <E> List<E>.toJsonArray(): JSONArray {
    val array: MutableList<E> = ArrayList()
    this.forEach { element ->
        array.add(element)
    }
    return JSONArray(array)
}

/**
 * The helpers of this file under the name CollectionUtils.
 */
object CollectionUtils {
    fun <E> replaceAll(deque: LinkedBlockingDeque<E>, models: List<E>) = deque.replaceAll(models)

    fun <E, V> getOrDefaultValue(map: Map<E, V>, key: E, defValue: V): V = map.getOrDefaultValue(key, defValue)

    fun <E> lastIndex(deque: LinkedBlockingDeque<E>): Int = deque.lastIndex()
}

/**
 * Gives -1 for an empty deque.
 */
fun <E> LinkedBlockingDeque<E>.lastIndex(): Int = this.size - 1
