package com.torbedex.app.utils

// 判斷網址包含字串
data class UrlContains(
        val ELSE: String = "else",
        val ZALO_LOGIN: String = "/login?provider=zalo",
        val GAME_PLAY: String = "/game/play?",
        val GAME_LOGOUT: String = "/game/logout?",
        val FACEBOOK_CALLBACK: String = "callback/facebook?",
        val FACEBOOK_LOGIN: String = "/login?provider=facebook",
        val M_FACEBOOK: String = "m.facebook.com",
        val MOBILE_FACEBOOK: String = "mobile.facebook.com",
        val CLOUDFLARE_1020: String = "cloudflare.com",
        val IN_LOBBY: String = "/img/login_img_logo_normal",
        val USER_LOGOUT: String = "/SBI99/logout",
        val GAME_ICON: String = "/images/default/games/"
)
