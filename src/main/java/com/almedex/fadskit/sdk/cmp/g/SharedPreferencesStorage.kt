/*
 * Backs KeyValueStorage with two SharedPreferences stores: the app's default preferences and a
 * private fads_storage file. Both are opened lazily on first use, and reads return false for
 * absent keys.
 */
package com.almedex.fadskit.sdk.cmp.g

import android.content.Context
import androidx.preference.PreferenceManager

class SharedPreferencesStorage(
    appContext: Context
) : KeyValueStorage {

    private val defaultPrefs by lazy {
        PreferenceManager.getDefaultSharedPreferences(appContext)
    }
    private val fadsPrefs by lazy {
        appContext.getSharedPreferences("fads_storage", Context.MODE_PRIVATE)
    }

    override fun putDefaultBoolean(key: String, value: Boolean) {
        // apply updates the in-memory value at once and writes to disk in the background.
        defaultPrefs.edit().putBoolean(key, value).apply()
    }

    override fun getFadsBoolean(key: String): Boolean {
        return fadsPrefs.getBoolean(key, false)
    }

    override fun getDefaultBoolean(key: String): Boolean {
        return defaultPrefs.getBoolean(key, false)
    }
}
