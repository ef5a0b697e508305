/*
 * Holds one constant, the prefix string for thread names.
 */
package com.almedex.fadskit.banner.util

object ThreadNames {
    const val THREAD_NAME_PREFIX = "fadskit_thread_"
}
