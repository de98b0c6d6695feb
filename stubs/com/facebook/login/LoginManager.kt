// Stand-in for the Facebook SDK's LoginManager (com.facebook.login.LoginManager). Login needs no
// screen here: with FacebookSdk.signedInUser set it makes that user's token current and answers
// onSuccess, without one onCancel, on the main thread.
package com.facebook.login

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookSdk
import java.security.SecureRandom
import java.util.Base64
import java.util.Date

class LoginManager private constructor() {
    private var callback: FacebookCallback<LoginResult>? = null

    /**
     * Ignores callbackManager and keeps just one callback, whereas the SDK registers its login
     * callback with the given CallbackManager.
     */
    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>?) {
        this.callback = callback
    }

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>?) {
        val user = FacebookSdk.signedInUser
        val answer = callback
        Handler(Looper.getMainLooper()).post {
            user?.let {
                val bytes = ByteArray(32).also { b -> SecureRandom().nextBytes(b) }
                val token = AccessToken(Base64.getUrlEncoder().withoutPadding().encodeToString(bytes), it.id, Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS))
                AccessToken.setCurrentAccessToken(token)
                answer?.onSuccess(LoginResult(token))
            } ?: answer?.onCancel()
        }
    }

    /**
     * Clears only the current token, whereas the SDK's logOut also clears the current profile.
     */
    fun logOut() {
        AccessToken.setCurrentAccessToken(null)
    }

    companion object {
        private const val TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}
