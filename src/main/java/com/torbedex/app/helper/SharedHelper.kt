/*
 * Wraps one private SharedPreferences file, opened from BaseApplication.context when the object is
 * first used, and exposes typed properties over fixed string keys. Each getter reads through
 * getStringValue with a null default and swaps a missing value for its own fallback. Each setter
 * writes through putString. The send-order list is kept as a Gson JSON string.
 */
package com.torbedex.app.helper

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torbedex.app.base.BaseApplication

object SharedHelper {
    /**
     * Opened once at object init, so BaseApplication.context must be set before any member is
     * touched.
     */
    private val preferences: SharedPreferences = BaseApplication.context.getSharedPreferences("com.torbedex.sabai99KEYSTORE_SETTING", Context.MODE_PRIVATE)

    var kpixelId: String
        get() = getStringValue("com.torbedex.sabai99kpixelId",null) ?: ""
        set(kpixel) {
            putString("com.torbedex.sabai99kpixelId", kpixel)
        }
    var pixelId: String
        get() = getStringValue("com.torbedex.sabai99pixelId",null) ?: ""
        set(pixel) {
            putString("com.torbedex.sabai99pixelId", pixel)
        }
    /**
     * Never returns null: a missing key, a parse error or an empty list all give a new empty list.
     * Each read decodes a fresh list, so changes to it are kept only after it is assigned back.
     */
    var sendOrderList: ArrayList<String>
        get() {
            return try {
                val json =  getStringValue("com.torbedex.sabai99sendOrder", null)
                val type = object : TypeToken<ArrayList<String>>() {}.type
                Gson().fromJson<ArrayList<String>>(json, type)?.let {
                    if (it.isEmpty()) {
                        ArrayList<String>()
                    } else {
                        it
                    }
                } ?: run {
                    ArrayList<String>()
                }
            } catch (e: Exception){
                ArrayList<String>()
            }
        }
        set(orderList) {
            // A serialization error is swallowed and leaves the stored value unchanged.
            try {
                putString("com.torbedex.sabai99sendOrder", Gson().toJson(orderList))
            } catch (e: Exception) {
            }
        }


    /**
     * Unset values read as "official" here and as "pwa" for subChannel.
     */
    var channel: String
        get() {
            return getStringValue("com.torbedex.sabai99CHANNEL",null) ?: "official"
        }
        set(channel) {
            putString("com.torbedex.sabai99CHANNEL", channel)
        }


    var friendCode: String
        get() {
            return getStringValue("com.torbedex.sabai99friendCode",null) ?: ""
        }
        set(code) {
            putString("com.torbedex.sabai99friendCode", code)
        }

    var pwaVersion: String
        get() {
            return getStringValue("com.torbedex.sabai99_PWAVERSION",null) ?: ""
        }
        set(version) {
            putString("com.torbedex.sabai99_PWAVERSION", version)
        }

    var subChannel: String
        get() {
            return getStringValue("com.torbedex.sabai99SUBCHANNEL",null) ?: "pwa"
        }
        set(channel) {
            putString("com.torbedex.sabai99SUBCHANNEL", channel)
        }

    /**
     * This key and refreshToken lack the prefix used by the other keys, and this object has no
     * getter for either.
     */
    fun setUserToken(token: String) {
        putString("userToken", token)
    }

    /**
     * Reads null when never set, and assigning null removes the key, because SharedPreferences
     * treats a null string that way.
     */
    var account: String?
        get() = getStringValue("PREF_KEY_ACCOUNT", null)
        set(account) {
            putString("PREF_KEY_ACCOUNT", account)
        }

    var referralCode: String
        get() {
            return getStringValue("com.torbedex.sabai99referralCode", null) ?: ""
        }
        set(code) {
            putString("com.torbedex.sabai99referralCode", code)
        }

    fun getStringValue(key: String?, def: String?): String? {
        return preferences.getString(key, def)
    }

    fun putString(key: String?, value: String?) {
        val editor: SharedPreferences.Editor = preferences.edit()
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        editor.putString(key, value).apply()
    }

    fun setRefreshToken(token: String?) {
        putString("refreshToken", token)
    }

}
