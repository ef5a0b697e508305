package com.almedex.fadskit.banner.util

/**
 * Schedules blocks of work, immediately or after a delay, and controls
 * the processing of its queue.
 */
interface AdScheduler {
    /**
     * Every method takes a no-argument block. The Delayed variants also take a delay in
     * milliseconds.
     */
    fun postMain(block: () -> Unit)

    fun postMainDelayed(block: () -> Unit, delayMillis: Long)

    fun postBackground(block: () -> Unit)

    fun postBackgroundDelayed(block: () -> Unit, delayMillis: Long)

    fun postIdle(block: () -> Unit)

    fun postIdleOnce(block: () -> Unit)

    fun postSerial(block: () -> Unit)

    fun postSerialDelayed(block: () -> Unit, delayMillis: Long)

    /** Runs off the main thread, as postSerial (Java callers name it execute). */
    fun execute(block: () -> Unit) = postSerial(block)

    fun postOnce(block: () -> Unit)

    fun pause()

    fun resume()

    fun cancelAll()

    fun clear()
}
