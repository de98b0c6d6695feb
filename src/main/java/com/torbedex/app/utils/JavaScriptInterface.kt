package com.torbedex.app.utils

import android.content.Context
import android.os.Environment
import android.util.Base64
import android.webkit.JavascriptInterface
import java.io.File
import timber.log.Timber

/**
 * Added to the page as "Android". The download script fetches the file inside the page, where its
 * cookies apply, and hands the bytes here as a data URL.
 */
class JavaScriptInterface(private val context: Context) {

    @JavascriptInterface
    fun saveBase64File(dataUrl: String, fileName: String) {
        val bytes = Base64.decode(dataUrl.substringAfter(","), Base64.DEFAULT)
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        dir.mkdirs()
        val file = File(dir, File(fileName).name)
        file.writeBytes(bytes)
        Timber.tag("Download").d("saved ${file.path} (${bytes.size} bytes) for ${context.packageName}")
    }

    companion object {
        fun toDownloadScript(url: String): String {
            val name = url.substringBefore('?').substringAfterLast('/').ifEmpty { "download" }
            return "javascript:(function(){fetch('$url').then(function(r){return r.blob();})" +
                ".then(function(b){var f=new FileReader();f.onloadend=function(){" +
                "Android.saveBase64File(f.result,'$name');};f.readAsDataURL(b);});})();"
        }
    }
}
