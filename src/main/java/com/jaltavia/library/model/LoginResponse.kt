/*
 * The login endpoint's answer, which IndexViewModel posts to loginResponse on success.
 */
package com.jaltavia.library.model

data class LoginResponse(val token: String?)
