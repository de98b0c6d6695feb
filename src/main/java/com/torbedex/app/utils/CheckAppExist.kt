package com.torbedex.app.utils

import android.content.Context

object CheckAppExist {
    private const val FACEBOOK_PACKAGE = "com.facebook.katana"

    fun isFacebookInstalled(context: Context?): Boolean =
        context?.let { runCatching { it.packageManager.getPackageInfo(FACEBOOK_PACKAGE, 0) }.isSuccess } ?: false
}
