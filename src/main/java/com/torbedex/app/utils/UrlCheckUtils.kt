package com.torbedex.app.utils

import android.webkit.WebResourceRequest

/**
 * Each check answers the first UrlContains value that the URL contains, among those its caller
 * handles, or ELSE.
 */
object UrlCheckUtils {
    private val urlContains = UrlContains()

    private fun match(url: String, vararg candidates: String): String =
        candidates.firstOrNull { url.contains(it) } ?: urlContains.ELSE

    fun checkUrl(url: String): String =
        match(url, urlContains.M_FACEBOOK, urlContains.MOBILE_FACEBOOK)

    fun checkHttpErrorUrl(request: WebResourceRequest): String =
        match(request.url.toString(), urlContains.GAME_PLAY, urlContains.FACEBOOK_CALLBACK)

    fun checkInterceptUrl(request: WebResourceRequest): String =
        match(request.url.toString(), urlContains.GAME_PLAY, urlContains.GAME_LOGOUT, urlContains.USER_LOGOUT, urlContains.GAME_ICON)

    fun checkOverrideUrl(request: WebResourceRequest): String =
        match(request.url.toString(), urlContains.FACEBOOK_LOGIN, urlContains.ZALO_LOGIN)
}
