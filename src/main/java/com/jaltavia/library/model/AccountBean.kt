/*
 * An account serialized as the login request body. It is open so that LoginResultBean can add its
 * mode.
 */
package com.jaltavia.library.model

open class AccountBean {
    var accessToken: String? = null
    var email: String? = null
    var id: String? = null
    var name: String? = null
    var picture: String? = null
    var provider: String? = null
}
