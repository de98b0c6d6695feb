// Stand-in for ShortcutBadger as bundled with OneSignal (com.onesignal.shortcutbadger.ShortcutBadger):
// keeps the last badge count applied.
package com.onesignal.shortcutbadger

import android.content.Context

object ShortcutBadger {
    var count: Int? = null
        private set

    fun applyCount(context: Context, badgeCount: Int) {
        count = badgeCount
    }
}
