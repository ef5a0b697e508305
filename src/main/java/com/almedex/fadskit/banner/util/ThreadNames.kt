package com.almedex.fadskit.banner.util

/**
 * The prefix is private, so only code inside this object can reach it.
 */
object ThreadNames {
    private const val THREAD_NAME_PREFIX = "fadskit_thread_"
}
