/*
 * Holds a width and height; equal values compare as equal, so setAdSize skips unchanged sizes.
 */
package com.almedex.fadskit.sdk.banner

data class FadsBannerSize(
    val bannerWidth: Int = 0,
    val bannerHeight: Int = 0
)
