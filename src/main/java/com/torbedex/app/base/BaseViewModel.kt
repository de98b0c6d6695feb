/*
 * Base of the screen view models. It holds the navigator only weakly, so it does not keep a screen
 * alive.
 */
package com.torbedex.app.base

import androidx.lifecycle.ViewModel
import java.lang.ref.WeakReference

open class BaseViewModel : ViewModel() {
    private var navigator: WeakReference<Any>? = null

    fun setNavigator(navigator: Any) {
        this.navigator = WeakReference(navigator)
    }
}
