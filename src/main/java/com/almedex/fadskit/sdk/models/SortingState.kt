package com.almedex.fadskit.sdk.models

/** Result of sorting a waterfall's line items. */
enum class SortingState {
    SORTED, EMPTY_DATA, ERROR
}
