package com.almedex.fadskit.network.api

internal sealed class ApiResult<out T> {
    data class Success<out T : Any>(val data: T) : ApiResult<T>()

    /**
     * Failure can still carry data, such as an empty JSON object.
     */
    data class Failure<out T : Any?>(val exception: String, val data: T?) : ApiResult<T>()

    data class ErrorMessageResult(val exception: String) : ApiResult<Nothing>()
}
