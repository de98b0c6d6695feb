/*
 * Sign-in modes, each with its lowercase mode string.
 */
package com.torbedex.app.constants

enum class LoginMode(val mode: String) {
    Zalo("zalo"),
    Facebook("facebook")
}
