package com.almedex.fadskit.banner.util

/**
 * A unit of work that can be run.
 */
interface Task {
    /**
     * Takes and returns nothing, so results travel only through side effects or exceptions.
     */
    fun run()
}
