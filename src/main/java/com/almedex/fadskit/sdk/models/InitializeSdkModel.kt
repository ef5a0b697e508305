package com.almedex.fadskit.sdk.models

/** A network to initialize at start, with its params ("initialize_sdks" in the config). */
class InitializeSdkModel {
    val lineItemNetworksModel = LineItemNetworksModel()
}
