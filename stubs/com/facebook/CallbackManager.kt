// Stand-in for the Facebook SDK's CallbackManager (com.facebook.CallbackManager). The login and share
// stand-ins answer without another activity, so it only keeps the request codes it was handed.
package com.facebook

import android.content.Intent

class CallbackManager private constructor() {
    val requestCodes = mutableListOf<Int>()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        requestCodes += requestCode
        return false
    }

    object Factory {
        fun create(): CallbackManager = CallbackManager()
    }
}
