package com.torbedex.app.signIn

import com.jaltavia.library.model.LoginResultBean

interface SignInResponse {
    fun onSignInSuccess(loginBean: LoginResultBean?)
    fun onSignInFail()
}
