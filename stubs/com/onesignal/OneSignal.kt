// Stand-in for the OneSignal SDK (com.onesignal.OneSignal): keeps the external user id and the tags it
// is given.
package com.onesignal

import org.json.JSONObject

object OneSignal {
    var externalUserId: String? = null
        private set
    /** Every tag object sent, in order. */
    val tags = mutableListOf<JSONObject>()

    fun setExternalUserId(externalId: String) {
        externalUserId = externalId
    }

    fun sendTags(keyValues: JSONObject) {
        tags += keyValues
    }
}
