// Stand-in for the Facebook SDK's access token (com.facebook.AccessToken). A test may make a session
// directly with AccessToken.setCurrentAccessToken(AccessToken(token, userId, expires)).
package com.facebook

import java.util.Date

class AccessToken(val token: String, val userId: String, val expires: Date) {
    val isExpired: Boolean
        get() = Date().after(expires)

    companion object {
        @Volatile
        private var current: AccessToken? = null

        @JvmStatic
        fun getCurrentAccessToken(): AccessToken? = current

        @JvmStatic
        fun setCurrentAccessToken(accessToken: AccessToken?) {
            current = accessToken
        }
    }
}
