/*
 * Single-method callback receiving each new InterstitialState as state changes.
 */
package com.almedex.fadskit.banner.util

import com.almedex.fadskit.sdk.models.InterstitialState

interface InterstitialStateListener {
    fun onStateChanged(state: InterstitialState)
}
