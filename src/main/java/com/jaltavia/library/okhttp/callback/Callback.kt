package com.jaltavia.library.okhttp.callback

import okhttp3.Call
import okhttp3.Response

abstract class Callback<T> {
    // Runs on OkHttp's thread with a 2xx response.
    abstract fun parseNetworkResponse(response: Response): T

    // Main thread.
    abstract fun onError(call: Call?, e: Exception?, id: Int)

    // Main thread.
    abstract fun onResponse(response: T, id: Int)
}
