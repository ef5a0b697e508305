package com.almedex.fadskit.network.api

internal sealed class ApiResult<out T> {
    data class Success<out T : Any>(val data: T) : ApiResult<T>()

    /**
     * Error can still carry data, such as an empty JSON object.
     */
    data class Error<out T : Any?>(val exception: String, val data: T?) : ApiResult<T>()

    data class ErrorMessage(val exception: String) : ApiResult<Nothing>()
}
