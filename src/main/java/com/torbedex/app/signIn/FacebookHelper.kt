package com.torbedex.app.signIn

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.jaltavia.library.model.LoginResultBean
import com.torbedex.app.constants.LoginMode
import timber.log.Timber

class FacebookHelper(val activity: Activity, private val listener: SignInResponse) {
    private val tag: String = FacebookHelper::class.java.simpleName
    private val callbackManager = CallbackManager.Factory.create()

    /** A session is a current token that has not expired. */
    fun isLoggedIn(): Boolean = AccessToken.getCurrentAccessToken()?.let { !it.isExpired } ?: false

    fun login(activity: Activity) {
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                requestUserInfo()
            }

            override fun onCancel() {
                Timber.tag(tag).d("login cancelled")
                listener.onSignInFail()
            }

            override fun onError(error: FacebookException) {
                Timber.tag(tag).d("login error ${error.message}")
                listener.onSignInFail()
            }
        })
        LoginManager.getInstance().logInWithReadPermissions(activity, listOf("public_profile", "email"))
    }

    fun requestUserInfo() {
        val token = AccessToken.getCurrentAccessToken() ?: return listener.onSignInFail()
        GraphRequest.newMeRequest(token) { me, response ->
            me?.let {
                val loginInfo = LoginResultBean(LoginMode.Facebook.mode).apply {
                    accessToken = token.token
                    id = it.optString("id")
                    name = it.optString("name")
                    email = it.optString("email")
                    picture = it.optJSONObject("picture")?.optJSONObject("data")?.optString("url")
                    provider = LoginMode.Facebook.mode
                }
                listener.onSignInSuccess(loginInfo)
            } ?: run {
                // A token the server refuses is dropped, so the next attempt shows the login.
                Timber.tag(tag).d("me request failed ${response?.error}")
                LoginManager.getInstance().logOut()
                listener.onSignInFail()
            }
        }.apply {
            parameters = Bundle().apply { putString("fields", "id,name,email,picture") }
        }.executeAsync()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }
}
