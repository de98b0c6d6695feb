package com.torbedex.app.utils

import com.torbedex.app.base.BaseApplication

object AppUtils {
    /**
     * Turns the local asset cache and the pool download off; the cache is on by default.
     */
    var cacheDisabled = false

    fun isCacheDisabled(): Boolean = cacheDisabled

    fun getVersionName(): String =
        BaseApplication.context.packageManager.getPackageInfo(BaseApplication.context.packageName, 0).versionName ?: ""
}
