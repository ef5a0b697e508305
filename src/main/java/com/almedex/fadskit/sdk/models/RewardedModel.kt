package com.almedex.fadskit.sdk.models

import com.almedex.fadskit.constants.ConfigDefaults
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicInteger

/** The rewarded waterfall of the config. */
data class RewardedModel(
    val networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel> = LinkedBlockingDeque(),
    val waterFallId: AtomicInteger = AtomicInteger(ConfigDefaults.INT_ZERO),
    @Volatile var rewardPlacement: String? = null
)
