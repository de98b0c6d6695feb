/*
 * Copies the top-level entries of a JSONObject into an Android Bundle, picking the put method from
 * the runtime class name of each value. Nested objects are dropped, and values of any other type,
 * such as a JSONArray, are stored as their class's simple name rather than their content.
 */
package com.torbedex.app.utils

import android.os.Bundle
import org.json.JSONException
import org.json.JSONObject

object BundleUtils {
    fun toBundle(json: JSONObject): Bundle {
        val bundle = Bundle()
        try {
            val iterator = json.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val value = json[key]
                // Matching on the simple name means a boxed java.lang.Integer takes the "Integer"
                // branch, while a BigDecimal falls through to else.
                when (value.javaClass.simpleName) {
                    "String" -> {
                        bundle.putString(key, value as String)
                    }
                    "Integer" -> {
                        bundle.putInt(key, value as Int)
                    }
                    "Long" -> {
                        bundle.putLong(key, value as Long)
                    }
                    "Double" -> {
                        bundle.putDouble(key, value as Double)
                    }
                    "Float" -> {
                        bundle.putFloat(key, value as Float)
                    }
                    "Boolean" -> {
                        bundle.putBoolean(key, value as Boolean)
                    }
                    "JSONObject" -> {
                    }
                    else -> {
                        val name = value.javaClass.simpleName
                        bundle.putString(key, name)
                    }
                }
            }
        } catch (e: JSONException) {
            // A JSONException ends the loop, so keys after the failing one are absent from the
            // returned bundle.
            e.printStackTrace()
        }
        return bundle
    }
}
