/*
 * Boolean storage over two stores; only the default store is writable.
 */
package com.almedex.fadskit.sdk.cmp.g

interface KeyValueStorage {
    fun putDefaultBoolean(key: String, value: Boolean)
    fun getFadsBoolean(key: String): Boolean
    fun getDefaultBoolean(key: String): Boolean
}
