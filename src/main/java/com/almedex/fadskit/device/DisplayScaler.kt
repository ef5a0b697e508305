/*
 * Converts dp to pixels using the density of the window manager's default display.
 */
package com.almedex.fadskit.device

import android.util.DisplayMetrics
import android.view.WindowManager
import kotlin.math.roundToInt

internal class DisplayScaler(private val windowManager: WindowManager) {

    /**
     * Example: 10 dp at density 2.625 gives 26.25, rounded to 26.
     */
    fun dpToPx(dp: Int): Int {
        return (dp * getDensity()).roundToInt()
    }

    @Suppress("DEPRECATION")
    private fun getDensity(): Float = DisplayMetrics().apply {
        windowManager.defaultDisplay.getMetrics(this)
    }.density
}
