/*
 * Serves WebView requests from the local resource cache when it can. It returns null, so the
 * WebView loads normally, when there is no context, caching is disabled, the provider is NONE, or
 * H5CacheManager has no cached copy.
 */
package com.torbedex.app.utils

import android.content.Context
import android.webkit.WebResourceResponse
import com.jaltavia.library.cache.H5CacheManager
import com.jaltavia.library.constants.GameProvider
import java.util.Hashtable

object WebViewUtil {

    // 回傳本地下載資源
    fun loadCacheResource(context: Context?, url: String, gameProvider: GameProvider, gameId: String? = ""): WebResourceResponse? {
        context ?: return null
        if (AppUtils.isCacheDisabled()) return null
        if (gameProvider == GameProvider.NONE) return null

        val localWebResourceResponse = H5CacheManager.getCacheResource(context, url, "SBI99", gameProvider, gameId ?: "")
                ?: return null
        val headerMap = Hashtable<String, String>()
        headerMap["access-control-allow-methods"] = "GET, POST, OPTIONS"
        headerMap["access-control-allow-origin"] = "*"
        // Replaces the cached response's headers with open CORS headers, so pages from any origin
        // accept the local copy.
        localWebResourceResponse.responseHeaders = headerMap
        return localWebResourceResponse
    }
}
