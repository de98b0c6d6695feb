package com.jaltavia.library.okhttp.callback

import okhttp3.Response

// Answers the body as a string.
abstract class StringCallback : Callback<String>() {
    override fun parseNetworkResponse(response: Response): String = response.body!!.string()
}
