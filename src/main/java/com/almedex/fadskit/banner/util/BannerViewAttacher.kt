/*
 * Moves the controller's banner container in and out of an activity's content view.
 * attachToActivity adds it only while it has no parent and records the activity's class name,
 * which detachView logs when removing the container from its parent. Both methods return quietly
 * when the container is null, and they log failures instead of throwing them.
 */
package com.almedex.fadskit.banner.util

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.almedex.fadskit.sdk.banner.BannerController
import com.almedex.fadskit.sdk.banner.FadsBannerSize
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages

internal class BannerViewAttacher(
    private val bannerPreCacheManager: BannerController
) {

    /**
     * Volatile so a name written by attach is visible to a detach on another thread; empty until
     * the first attach.
     */
    @Volatile
    var activityName: String = ""

    fun detachView() {
        try {
            val parent = bannerPreCacheManager.container ?: return
            if (parent.parent == null) return
            FadsLogger.log(LogMessages.REMOVE_VIEW_FROM_ACTIVITY.text, activityName)
            // A parent that is not a ViewGroup makes this cast throw, and the catch below logs it.
            val currentLayout = parent.parent as ViewGroup
            currentLayout.removeView(parent)
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.CANNOT_REMOVE_VIEW_FROM_ACTIVITY.text, e.localizedMessage ?: "")
        }
    }

    fun attachToActivity(activity: Activity, size: FadsBannerSize?) {
        try {
            val parent = bannerPreCacheManager.container ?: return
            if (parent.parent != null) return
            activityName = activity.javaClass.canonicalName ?: ""
            FadsLogger.log(LogMessages.ADD_VIEW_TO_ACTIVITY.text, activityName)
            activity.addContentView(parent, buildLayoutParams(size))
        } catch (e: Exception) {
            FadsLogger.log(LogMessages.CANNOT_ADD_VIEW_TO_ACTIVITY.text, e.localizedMessage ?: "")
        } catch (e: Throwable) {
            FadsLogger.log(LogMessages.CANNOT_ADD_VIEW_TO_ACTIVITY.text, e)
        }
    }

    /**
     * With a size the banner gets that exact width and height, and without one it spans the full
     * width and wraps its height.
     */
    private fun buildLayoutParams(
        size: FadsBannerSize?
    ) = if (size != null) {
        FrameLayout.LayoutParams(
            size.bannerWidth,
            size.bannerHeight
        ).apply {
            gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        }
    } else {
        FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        }
    }
}
