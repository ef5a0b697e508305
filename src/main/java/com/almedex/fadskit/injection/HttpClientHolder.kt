/*
 * Lazily builds one shared OkHttpClient that sets a JSON Content-Type header on every request and
 * uses 60-second read and write timeouts. Whether a body-level logging interceptor is added is
 * decided once, from the component's settings at the first getClient call. If no component exists
 * yet, the client is built without it and keeps that choice.
 */
package com.almedex.fadskit.injection

import com.almedex.fadskit.banner.util.JsonUtils
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

class HttpClientHolder private constructor() {
    companion object {
        /**
         * Not volatile; it is read and written only inside the synchronized getClient.
         */
        private var client: OkHttpClient? = null
        private fun createLoggingInterceptor(): HttpLoggingInterceptor {
            // BODY level passes headers and full bodies of requests and responses to the logger
            // below.
            return HttpLoggingInterceptor(logger).setLevel(HttpLoggingInterceptor.Level.BODY)
        }

        @Synchronized
        fun getClient(): OkHttpClient? {
            if (client == null) {
                val settings = FadsKitComponent.getInstanceIfSet()?.settings
                client =
                    if (settings?.isLogEnabled() == true) {
                        OkHttpClient.Builder()
                            .addInterceptor(createLoggingInterceptor())
                            .addInterceptor(createHeaderInterceptor())
                            .readTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .build()
                    } else {
                        OkHttpClient.Builder()
                            .addInterceptor(createHeaderInterceptor())
                            .readTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .build()
                    }
            }
            return client
        }

        private fun createHeaderInterceptor(): Interceptor {
            return Interceptor { chain ->
                val builder = chain.request().newBuilder()
                // header replaces any Content-Type the caller set rather than adding a second one.
                builder.header("Content-Type", "application/json")
                chain.proceed(builder.build())
            }
        }

        /**
         * Checks settings on every message, so logging stops whenever isLogEnabled turns false.
         */
        private val logger = HttpLoggingInterceptor.Logger { message ->
            val settings = FadsKitComponent.getInstanceIfSet()?.settings
            if (settings?.isLogEnabled() == true) {
                // If pretty-printing throws, the catch logs the raw message with the exception's
                // message instead.
                try {
                    FadsLogger.log(LogMessages.OKHTTP_INTERCEPTER_MESSAGES.text, JsonUtils.prettyPrintJsonOrArray(message))
                } catch (e: Exception) {
                    FadsLogger.log(LogMessages.OKHTTP_INTERCEPTER_MESSAGES_ERROR.text, message, e.localizedMessage)
                }
            }
        }
    }
}
