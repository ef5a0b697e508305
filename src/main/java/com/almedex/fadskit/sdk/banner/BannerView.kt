/*
 * Hosts a banner's child view in a FrameLayout and carries metadata about it: creative id, revenue
 * string, line item, an atomic id and an active flag. Children added through the one-argument
 * addView are placed with customGravity, which is bottom-centred. setAdSize resizes this view
 * itself, and getAdWidth and getAdHeight report that set size, falling back to the measured size
 * until one is set.
 */
package com.almedex.fadskit.sdk.banner

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.almedex.fadskit.banner.util.runSafely
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class BannerView(context: Context) : FrameLayout(context) {

    //region BannerSizes
    interface BannerSizes {
        companion object {
            const val AUTO_SIZE = -1
            const val BANNER_HEIGHT = 50
            const val LEADERBOARD_HEIGHT = 90
            const val LARGE_HEIGHT = 280
            const val MEDIUM_RECT_HEIGHT = 250

        }
    }

    //endregion
    var creativeId: String? = null
    var realRevenueFromNetwork: String? = null
    internal var bannerSize: FadsBannerSize? = null
    var networkModelLineItem: LineItemNetworksModel? = null
    /**
     * Starts at -1; the atomic types let other threads read and set these values without locking.
     */
    val bannerId = AtomicInteger(-1)
    val isActiveBanner = AtomicBoolean(false)
    private var customGravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL

    /**
     * By default the child fills the width and wraps its height, and the gravity is copied into
     * each new params object when it is created.
     */
    private fun layoutParams(bannerWidth: Int = LayoutParams.MATCH_PARENT, bannerHeight: Int = LayoutParams.WRAP_CONTENT): LayoutParams {
        val layoutParams = LayoutParams(bannerWidth, bannerHeight)
        layoutParams.gravity = this.customGravity
        return layoutParams
    }

    override fun addView(child: View) {
        runSafely {
            // Calls the two-argument overload, so this override does not recurse; addView calls
            // with other signatures skip the gravity params.
            addView(child, layoutParams())
            FadsLogger.log("Banner addView ok")
        }
    }

    init {
        // Lets children draw into this view's padding area.
        clipToPadding = false
    }

    fun destroy() {
        FadsLogger.log("Banner Destroy() called")
    }

    fun getAdWidth(): Int {
        // Before a size is set and before layout, this falls back to the view's width, which may
        // be 0.
        return bannerSize?.bannerWidth ?: width
    }

    fun getAdHeight(): Int {
        return bannerSize?.bannerHeight ?: height
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching only triggers the log line in destroy.
        destroy()
    }

    fun setAdSize(size: FadsBannerSize) {
        // Data-class equality means a new FadsBannerSize(320, 50) equals an existing one with the
        // same values, so layout is not redone.
        if (this.bannerSize == size) return
        this.bannerSize = size
        layoutParams = layoutParams(size.bannerWidth, size.bannerHeight)
    }

}
