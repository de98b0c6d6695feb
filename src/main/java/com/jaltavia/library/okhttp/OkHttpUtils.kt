package com.jaltavia.library.okhttp

import android.os.Handler
import android.os.Looper
import com.jaltavia.library.okhttp.callback.Callback
import java.io.IOException
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object OkHttpUtils {
    // Client for every request of the library; a run may replace it (e.g. to add an interceptor).
    var okHttpClient: OkHttpClient = OkHttpClient()

    fun get() = GetBuilder()

    class GetBuilder {
        private var url = ""

        fun url(url: String) = apply { this.url = url }

        fun build() = RequestCall(Request.Builder().url(url).build())
    }

    class RequestCall(private val request: Request) {
        // Enqueues the GET; the callback parses on OkHttp's thread and answers on the main thread.
        fun <T> execute(callback: Callback<T>) {
            okHttpClient.newCall(request).enqueue(object : okhttp3.Callback {
                override fun onFailure(call: Call, e: IOException) = onMain { callback.onError(call, e, 0) }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        response.use {
                            if (!it.isSuccessful) throw IOException("HTTP ${it.code} for ${request.url}")
                            val result = callback.parseNetworkResponse(it)
                            onMain { callback.onResponse(result, 0) }
                        }
                    } catch (e: Exception) {
                        onMain { callback.onError(call, e, 0) }
                    }
                }
            })
        }
    }

    private fun onMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}
