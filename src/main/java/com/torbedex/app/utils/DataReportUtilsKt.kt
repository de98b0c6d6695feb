@file:JvmName("DataReportUtilsKt")

package com.torbedex.app.utils

import org.json.JSONObject

/**
 * Nested objects become maps, and arrays are kept as they are. The result is a mutable map, so the
 * cast in trackEvent succeeds.
 */
fun JSONObject.toMap(): Map<String, Any> = keys().asSequence().associateWithTo(mutableMapOf()) { key ->
    when (val value = get(key)) {
        is JSONObject -> value.toMap()
        else -> value
    }
}
