/*
 * Each thread gets a fresh number from an atomic counter, so names stay distinct even when threads
 * are created concurrently.
 */
package com.almedex.fadskit.banner.util

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Names the pool threads fadskit_thread_1, fadskit_thread_2, ...
 */
internal class FadsKitThreadFactory : ThreadFactory {
    private val count = AtomicInteger()

    override fun newThread(task: Runnable) = Thread(task, ThreadNames.THREAD_NAME_PREFIX + count.incrementAndGet())
}
