/*
 * Runs a Zalo OAuth sign-in with PKCE and reports the result to an optional SignInResponse.
 * Construction makes a fresh verifier and its SHA-256 challenge. login sends the challenge to
 * ZaloSDK, the listener receives the auth code, and the code and verifier are then swapped for
 * tokens after two chained one-second timers. handleAccessToken stores the refresh token, fetches
 * the profile and builds a LoginResultBean for onSignInSuccess, and every failure path calls
 * onSignInFail. The verifier lives only in this object's fields, so one instance must serve from
 * login through the exchange.
 */
package com.torbedex.app.signIn

import android.app.Activity
import android.util.Base64
import com.jaltavia.library.model.LoginResultBean
import com.torbedex.app.constants.LoginMode
import com.torbedex.app.helper.SharedHelper
import com.zing.zalo.zalosdk.oauth.LoginVia
import com.zing.zalo.zalosdk.oauth.OAuthCompleteListener
import com.zing.zalo.zalosdk.oauth.OauthResponse
import com.zing.zalo.zalosdk.oauth.ZaloSDK
import com.zing.zalo.zalosdk.oauth.model.ErrorResponse
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Timer
import java.util.TimerTask
import org.json.JSONObject
import timber.log.Timber

class ZaloHelper(val mListener: SignInResponse? = null, val mContext: Activity? = null) {
    val tag: String = ZaloHelper::class.java.simpleName
    /**
     * Both are set by generatePkce from init. Calling it again replaces both, so a later exchange
     * would send a verifier that does not match the challenge already sent.
     */
    private var codeVerifier: String = ""
    private var codeChallenge: String = ""

    init {
        this.generatePkce()
    }

    fun getCodeVerifier(): String {
        return this.codeVerifier
    }

    private val listener: OAuthCompleteListener = object : OAuthCompleteListener() {

        override fun onGetOAuthComplete(response: OauthResponse?) {
            Timber.tag(tag).d("ZaloSDK , onGetOAuthComplete")
            response?.let {
                val authCode = it.getOauthCode()
                if (!authCode.isNullOrEmpty()) {
                    // The code is handled 1000 ms later on this Timer's thread, and
                    // getAccessTokenAuthCode waits another 1000 ms, so the token call starts about
                    // 2 s after this callback.
                    val timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            getAccessTokenAuthCode(authCode)
                        }
                    }, 1000)
                } else {
                    mListener?.onSignInFail()
                }
            } ?: run {
                mListener?.onSignInFail()
            }
        }

        override fun onAuthenError(errorResponse: ErrorResponse?) {
            Timber.tag(tag).d("ZaloSDK , errorResponse = " + errorResponse?.errorCode + "  " + errorResponse?.errorMsg + " " + errorResponse?.errorReason + " " + errorResponse?.errorDescription)
            mListener?.onSignInFail()
        }
    }

    private fun handleAccessToken(data: JSONObject) {
        Timber.tag(tag).d("accessTokenCallback")
        // optString gives "" for a missing key, so a missing access token counts as failure, while
        // the refresh token is stored even if empty.
        val accessToken = data.optString("access_token")
        val refreshToken = data.optString("refresh_token")
        if (accessToken.isNullOrEmpty()) {
            Timber.tag(tag).d("getAccessTokenByOAuthCode accessToken Error")
            mListener?.onSignInFail()
            return
        } else {
            Timber.tag(tag).d("getAccessTokenByOAuthCode OK")
            SharedHelper.setRefreshToken(refreshToken)
            // id and name become empty strings when absent. The picture URL is read from
            // picture.data.url and stays null if any level is missing.
            ZaloSDK.Instance.getProfile(mContext, accessToken, { profileData ->
                Timber.tag(tag).d("ZaloSDK.getProfile = " + profileData)
                val loginInfo = LoginResultBean(LoginMode.Zalo.mode).apply {
                    this.accessToken = accessToken
                    this.id = profileData.optString("id")
                    this.name = profileData.optString("name")
                    this.picture = profileData.optJSONObject("picture")?.optJSONObject("data")?.optString("url")
                    this.provider = LoginMode.Zalo.mode
                }
                mListener?.onSignInSuccess(loginInfo)
            }, arrayOf("id", "name", "picture"))
        }
    }

    fun getAccessTokenAuthCode(code: String?) {
        Timber.tag(tag).d("getAccessTokenAuthCode run")
        Timer().schedule(object : TimerTask() {
            override fun run() {
                ZaloSDK.Instance.getAccessTokenByOAuthCode(mContext, code, codeVerifier, { data -> handleAccessToken(data) })
            }
        }, 1000)
    }

    fun generatePkce() {
        // Step 1: Generate a random string between 43 and 128 characters
        val random = SecureRandom()
        // 64 random bytes encode to 86 Base64 characters without padding (64 × 4 / 3 = 85.33,
        // rounded up), inside the 43 to 128 range.
        val codeVerifierBytes = ByteArray(64) // 64 bytes will give us a string with the right length.
        random.nextBytes(codeVerifierBytes)
        codeVerifier = Base64.encodeToString(codeVerifierBytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)

        // Step 2: Create a challenge using SHA-256
        val bytes = codeVerifier.toByteArray()
        val messageDigest = MessageDigest.getInstance("SHA-256")
        messageDigest.update(bytes)
        // The 32-byte digest encodes to 43 characters, and it is taken over the verifier's bytes,
        // which are all ASCII here.
        val digest = messageDigest.digest()

        // Use Base64 URL-safe encoding to ensure the challenge is a valid URI
        codeChallenge = Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    }

    fun login() {
        // Does nothing when no Activity was given, so neither listener callback fires.
        mContext?.let {
            ZaloSDK.Instance.authenticateZaloWithAuthenType(it, LoginVia.APP_OR_WEB, codeChallenge, listener)
        }
    }
}
