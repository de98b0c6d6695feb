/*
 * Serves a WebView's resource requests from local copies so that pages can load without the
 * network. getCacheResource chooses the store by provider. For PWA it reads an unpacked pool
 * folder laid out like the URL path. For any other provider it looks the URL up in file_model
 * through FileDao. On a miss or a stale row it downloads with the shared OkHttp client, writes the
 * file under the site/provider folder and inserts a row. Each hit ends in response, which picks
 * the MIME type from the file name, and a null return leaves the request to the network.
 */
package com.jaltavia.library.cache

import android.content.Context
import android.net.Uri
import android.webkit.WebResourceResponse
import com.jaltavia.library.common.utils.FileUtil
import com.jaltavia.library.constants.GameProvider
import com.jaltavia.library.data.FileDatabase
import com.jaltavia.library.data.FileModel
import com.jaltavia.library.okhttp.OkHttpUtils
import java.io.File
import java.net.URLConnection
import java.security.MessageDigest
import okhttp3.Request
import timber.log.Timber

object H5CacheManager {
    private val TAG = H5CacheManager::class.java.simpleName

    // Image endings; pool images carry them with '_' appended (see replaceImageExtensionName).
    val extensionArray = arrayOf(".png", ".jpg", ".jpeg", ".gif", ".webp", ".svg")

    private val mimeTypes = mapOf(
        "html" to "text/html", "htm" to "text/html", "js" to "text/javascript", "mjs" to "text/javascript",
        "css" to "text/css", "json" to "application/json", "txt" to "text/plain", "xml" to "text/xml",
        "png" to "image/png", "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "gif" to "image/gif",
        "webp" to "image/webp", "svg" to "image/svg+xml", "ico" to "image/x-icon", "woff" to "font/woff",
        "woff2" to "font/woff2", "ttf" to "font/ttf", "mp3" to "audio/mpeg", "mp4" to "video/mp4",
        "wasm" to "application/wasm"
    )

    fun replaceImageExtensionName(name: String) = "${name}_"

    // Runs off the main thread (Room refuses main-thread queries). Null: no local copy, load from the network.
    fun getCacheResource(context: Context, url: String, site: String, provider: GameProvider, gameId: String): WebResourceResponse? =
        if (provider == GameProvider.PWA) fromPool(context, url, site, provider) else fromTable(context, url, site, provider, gameId)

    // The unpacked pool of the version in provider.id, laid out as the URL's path.
    private fun fromPool(context: Context, url: String, site: String, provider: GameProvider): WebResourceResponse? {
        val path = Uri.parse(url).path ?: return null
        val name = path.substringAfterLast('/')
        // Example: the path /img/logo.png makes the code look for img/logo.png_ in the pool. The
        // response is still named logo.png, so it gets image/png.
        val localName = if (extensionArray.any { name.contains(it) }) replaceImageExtensionName(name) else name
        // Example: site "s1", provider.id "v2" and path /img/logo.png give
        // files/s1/v2/img/logo.png_. getAppDir creates the folder if it is missing.
        val file = File(FileUtil.getAppDir(context, "$site/${provider.id}"), path.substringBeforeLast('/') + "/" + localName)
        if (!file.isFile) return null
        Timber.tag(TAG).d("pool hit - $url")
        return response(file, name)
    }

    private fun fromTable(context: Context, url: String, site: String, provider: GameProvider, gameId: String): WebResourceResponse? {
        val dao = FileDatabase.getInstance(context).fileDao()
        val now = System.currentTimeMillis()
        // A hit refreshes lastAccessTime, so CacheHelper.delCache starts counting idle days again
        // from now.
        dao.getDataByUrl(url)?.takeIf { isFresh(it, now) }?.let {
            it.lastAccessTime = now
            dao.update(it)
            Timber.tag(TAG).d("cache hit - $url")
            // isFresh has already confirmed that filePath names an existing file.
            return response(File(it.filePath!!), FileUtil.getFileName(url))
        }
        return try {
            // execute blocks the calling background thread. use closes the response on every path,
            // the early return included.
            OkHttpUtils.okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) {
                    Timber.tag(TAG).d("fetch failed ${response.code} - $url")
                    // On a non-2xx response nothing is stored, and null lets the WebView fetch the
                    // resource itself.
                    return null
                }
                // The file sits under the provider's name, while the pool uses provider.id.
                val file = File(FileUtil.getAppDir(context, "$site/${provider.name}"), cacheFileName(url))
                response.body!!.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                // url is the primary key and inserts use REPLACE, so a stale row for the same URL
                // is overwritten.
                dao.insertData(FileModel().apply {
                    this.url = url
                    filePath = file.path
                    this.site = site
                    this.provider = provider
                    this.gameId = gameId
                    createTime = now
                    lastAccessTime = now
                    // OkHttp reports -1 when there is no max-age. That becomes null, which isFresh
                    // treats as no time limit.
                    maxAgeSeconds = response.cacheControl.maxAgeSeconds.takeIf { it >= 0 }
                    expires = response.header("Expires")
                })
                Timber.tag(TAG).d("fetched - $url")
                response(file, FileUtil.getFileName(url))
            }
        } catch (e: Exception) {
            // Any network, disk or database failure counts as a miss.
            Timber.tag(TAG).e("fetch failed - $url: $e")
            null
        }
    }

    // Without max-age an entry stays fresh until it is unused long enough for CacheHelper.delCache.
    private fun isFresh(model: FileModel, now: Long): Boolean {
        // A row whose file is gone counts as stale, so it is downloaded again.
        if (model.filePath?.let { File(it).isFile } != true) return false
        val maxAge = model.maxAgeSeconds ?: return true
        // Example: created at 1,000,000 ms with max-age 60, the row stays fresh while now is below
        // 1,060,000. A null createTime counts from 0.
        return now - (model.createTime ?: 0L) < maxAge * 1000L
    }

    // Hash of the whole URL keeps names apart; the last segment keeps the ending.
    private fun cacheFileName(url: String): String {
        // Lowercase hex of the MD5. Two URLs with the same last segment but different queries get
        // different files.
        val hash = MessageDigest.getInstance("MD5").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
        return "${hash}_${FileUtil.getFileName(url)}"
    }

    private fun response(file: File, name: String): WebResourceResponse {
        // The ending is matched in lowercase, so "A.PNG" gives image/png. Unknown endings fall
        // back to the platform's guess, then to octet-stream.
        val mime = mimeTypes[name.substringAfterLast('.', "").lowercase()]
            ?: URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream"
        // Only text-like types get a charset.
        val encoding = if (mime.startsWith("text/") || mime == "application/json" || mime == "image/svg+xml") "UTF-8" else null
        return WebResourceResponse(mime, encoding, file.inputStream())
    }
}
