/*
 * Single-method callback that receives a BannerState each time it changes.
 */
package com.almedex.fadskit.banner.util

import com.almedex.fadskit.sdk.models.BannerState

interface BannerStateListener {
    fun onStateChanged(bannerState: BannerState)
}
