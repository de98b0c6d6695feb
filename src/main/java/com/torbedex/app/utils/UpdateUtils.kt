package com.torbedex.app.utils

import com.jaltavia.library.model.ConfigBean

object UpdateUtils {
    /**
     * True when the config's Android version is newer than this app's versionName, compared number
     * by number ("1.10.0" is newer than "1.9.9"; a missing part counts as 0).
     */
    fun needUpdate(config: ConfigBean): Boolean {
        val remote = config.version?.android ?: return false
        return compareVersions(remote, AppUtils.getVersionName()) > 0
    }

    private fun compareVersions(a: String, b: String): Int {
        val left = a.split(".").map { it.trim().toIntOrNull() ?: 0 }
        val right = b.split(".").map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(left.size, right.size)) {
            val diff = left.getOrElse(i) { 0 } - right.getOrElse(i) { 0 }
            if (diff != 0) return diff
        }
        return 0
    }
}
