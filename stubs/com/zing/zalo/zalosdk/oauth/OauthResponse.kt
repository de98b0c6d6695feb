// Stand-in for the Zalo SDK's OAuth answer (com.zing.zalo.zalosdk.oauth.OauthResponse).
package com.zing.zalo.zalosdk.oauth

class OauthResponse(private val oauthCode: String) {
    fun getOauthCode(): String = oauthCode
}
