// Stand-in for the Facebook SDK entry point (com.facebook.FacebookSdk). It also holds the one user signed
// in to Facebook on this device, set only by a test (FacebookSdk.signedInUser); null means login is
// cancelled.
package com.facebook

import android.content.Context

object FacebookSdk {
    class User(val id: String, val name: String, val email: String, val pictureUrl: String)

    @Volatile
    var signedInUser: User? = null

    var appId: String? = null
        private set
    /** Public so that a test can undo initialisation. */
    var initialized = false

    fun setApplicationId(applicationId: String?) {
        appId = applicationId
    }

    /** Initialises only once an app id is set. */
    fun sdkInitialize(context: Context) {
        initialized = !appId.isNullOrEmpty()
    }

    fun isInitialized(): Boolean = initialized
}
