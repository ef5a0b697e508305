package com.almedex.fadskit.sdk.models

import com.almedex.fadskit.constants.ConfigDefaults
import com.almedex.fadskit.sdk.banner.FadsBannerSize
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicInteger

/** The banner waterfall of the config. The size is in dp. */
data class BannerModel(
    val networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel> = LinkedBlockingDeque(),
    val waterFallId: AtomicInteger = AtomicInteger(ConfigDefaults.INT_ZERO),
    @Volatile var bannerPlacement: String? = null,
    @Volatile var fadsBannerSize: FadsBannerSize = FadsBannerSize(ConfigDefaults.MOBILE_WIDTH, ConfigDefaults.INT_50)
)
