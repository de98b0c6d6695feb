// Stand-in for the Zalo SDK's login channel (com.zing.zalo.zalosdk.oauth.LoginVia).
package com.zing.zalo.zalosdk.oauth

enum class LoginVia {
    APP_OR_WEB
}
