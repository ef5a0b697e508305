package com.almedex.fadskit.ads.state

/**
 * Load stages returned by getLoadState and getControllerState.
 */
enum class LoadState {
    LOADED,
    PREPARING,
    STARTED,
    ERROR,
    ALL_NETWORKS_FAILED,
    NONE
}
