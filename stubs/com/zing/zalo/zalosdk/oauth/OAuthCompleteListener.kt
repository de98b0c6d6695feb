// Stand-in for the Zalo SDK's authentication listener (com.zing.zalo.zalosdk.oauth.OAuthCompleteListener).
package com.zing.zalo.zalosdk.oauth

import com.zing.zalo.zalosdk.oauth.model.ErrorResponse

open class OAuthCompleteListener {
    open fun onGetOAuthComplete(response: OauthResponse?) {}

    open fun onAuthenError(errorResponse: ErrorResponse?) {}
}
