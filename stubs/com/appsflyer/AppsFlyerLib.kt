// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib): keeps the events it is given.
package com.appsflyer

import android.content.Context

class AppsFlyerLib private constructor() {
    /** Logged events, in order: name to its values. */
    val events = mutableListOf<Pair<String, Map<String, Any?>>>()

    fun logEvent(context: Context?, eventName: String, eventValues: Map<String, Any?>) {
        events += eventName to eventValues
    }

    companion object {
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance(): AppsFlyerLib = instance
    }
}
