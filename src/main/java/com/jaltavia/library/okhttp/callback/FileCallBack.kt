/*
 * Streams a 2xx body into a file on OkHttp's thread, so onResponse receives the finished File on
 * the main thread.
 */
package com.jaltavia.library.okhttp.callback

import java.io.File
import okhttp3.Response

// Saves the body to destFileDir/destFileName and answers that File.
abstract class FileCallBack(private val destFileDir: String, private val destFileName: String) : Callback<File>() {
    override fun parseNetworkResponse(response: Response): File = File(destFileDir, destFileName).also { file ->
        file.parentFile?.mkdirs()
        // An existing file of that name is overwritten.
        response.body!!.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
    }
}
