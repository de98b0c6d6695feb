package com.torbedex.app.helper

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import java.util.WeakHashMap

/**
 * Keeps the page above the soft keyboard: while attached, the content view's height follows the
 * visible part of the window. One helper per activity, so detach undoes what attach did.
 */
class WebViewKeyboardHelper private constructor(private val activity: Activity) {
    private val content: View?
        get() = activity.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)

    private val listener = ViewTreeObserver.OnGlobalLayoutListener {
        content?.let { view ->
            val visible = Rect()
            view.getWindowVisibleDisplayFrame(visible)
            val height = visible.bottom
            if (height > 0 && view.layoutParams.height != height) {
                view.layoutParams.height = height
                view.requestLayout()
            }
        }
    }

    fun attach() {
        content?.viewTreeObserver?.addOnGlobalLayoutListener(listener)
    }

    fun detach() {
        content?.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
        content?.let { it.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT; it.requestLayout() }
    }

    companion object {
        private val helpers = WeakHashMap<Activity, WebViewKeyboardHelper>()

        fun with(activity: Activity): WebViewKeyboardHelper =
            helpers.getOrPut(activity) { WebViewKeyboardHelper(activity) }
    }
}
