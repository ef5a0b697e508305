/*
 * Holds View helpers for visibility, layout params and detaching from a parent, plus window-insets
 * plumbing. setInsetsListener records the view's padding at call time, installs an insets listener
 * that passes that padding to a block, and then requests insets right away or once the view is
 * attached. applyBottomSystemBarsPadding uses this to add the system-bar bottom inset to a target
 * view's original bottom padding.
 */
package com.almedex.fadskit.banner.util

import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.almedex.fadskit.sdk.logs.FadsLogger
import com.almedex.fadskit.sdk.logs.LogMessages

fun View.show() {
    this.visibility = View.VISIBLE
}

fun View.hide() {
    this.visibility = View.GONE
}

fun View.makeInvisible() {
    this.visibility = View.INVISIBLE
}

/**
 * Each check reads only this view's own flag, so a VISIBLE child of a hidden parent still reports
 * true.
 */
fun View.isVisible() = this.visibility == View.VISIBLE

fun View.isInvisible() = this.visibility == View.INVISIBLE

fun View.isGone() = this.visibility == View.GONE

fun ViewGroup.isEmpty() = childCount == 0

fun ViewGroup.hasChildren() = childCount != 0

/** Full width, wrapped height, until a parent or a banner size sets other params. */
fun View.resetLayout() {
    // A fresh plain LayoutParams replaces the old object, so margins or parent-specific fields set
    // earlier are lost.
    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}

object ViewHelper {
    /** Detaches [view] from its parent view group, if it has one. */
    @JvmStatic
    fun removeFromParent(view: View?) {
        (view?.parent as? ViewGroup)?.removeView(view)
    }
}

/**
 * The block gets the view, the dispatched insets and the padding captured in setInsetsListener,
 * and its return value becomes the listener's result.
 */
private typealias InsetsBlock = (View, WindowInsetsCompat, Rect) -> WindowInsetsCompat

private fun invokeInsetsBlock(
    block: InsetsBlock,
    initialPadding: Rect,
    view: View,
    compat: WindowInsetsCompat
): WindowInsetsCompat {
    return block.invoke(view, compat, initialPadding)
}

fun View.requestInsetsWhenAttached() {
    // requestApplyInsets exists only from API 20, so older devices skip the request when already
    // attached.
    if (isAttachedToWindow) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            requestApplyInsets()
        }
    } else {
        try {
            // A request made before attachment has no window to reach, so it is deferred to the
            // attach callback.
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // Removing itself first means a later detach and re-attach does not trigger
                    // another request.
                    v.removeOnAttachStateChangeListener(this)
                    v.requestApplyInsets()
                }

                override fun onViewDetachedFromWindow(v: View) = Unit
            })
        } catch (e: Throwable) {
            FadsLogger.log(LogMessages.WINDOWS_APPLY_INSET_ERROR.text)
        }
    }
}

fun View.setInsetsListener(block: InsetsBlock) {
    // Capturing padding once means repeated dispatches start from the same base: bottom 16 plus a
    // 48 nav bar gives 64 every time, not 64 and then 112.
    val initialPadding = getPaddingRect(this)
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, compat ->
        invokeInsetsBlock(block, initialPadding, view, compat)
    }
    requestInsetsWhenAttached()
}

private fun getPaddingRect(view: View) =
    Rect(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom)

/**
 * The listener sits on this view, but padding is applied to targetView, which defaults to the
 * receiver.
 */
fun View.applyBottomSystemBarsPadding(targetView: View = this) {
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setInsetsListener { _, insets, initialPadding ->

                val bottomPadding =
                    initialPadding.bottom + insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom

                targetView.setPadding(
                    targetView.paddingLeft,
                    targetView.paddingTop,
                    targetView.paddingRight,
                    bottomPadding
                )

                // The returned insets hold only the system-bar type, with bottom zeroed to mark it
                // as used here; other inset types are not carried over.
                WindowInsetsCompat.Builder()
                    .setInsets(
                        WindowInsetsCompat.Type.systemBars(),
                        Insets.of(
                            insets.getInsets(WindowInsetsCompat.Type.systemBars()).left,
                            insets.getInsets(WindowInsetsCompat.Type.systemBars()).top,
                            insets.getInsets(WindowInsetsCompat.Type.systemBars()).right,
                            0
                        )
                    ).build()
            }
        }
    } catch (e: Throwable) {
        FadsLogger.log(LogMessages.WINDOWS_INSET_ERROR.text)
    }
}
