/*
 * Holds a deserialized configuration and answers three lookups from it: an APK URL for a package
 * id, and the Zalo and Facebook login app ids. apkUpdateMethods may hold either one string or a
 * Gson map keyed by id.
 */
package com.jaltavia.library.model

import com.google.gson.internal.LinkedTreeMap

data class ConfigBean(
        val code: Int,
        val announcementEnable: String,
        val balanceFormat: String,
        val cs: Cs,
        val currency: String,
        val dev: String,
        val forceValidation: String,
        val host: List<String>,
        val idleTimer: String,
        val locale: String,
        val loginMethods: LoginMethods?,
        val mailboxEnable: Int,
        val paymentMethods: PaymentMethods,
        val sender: String,
        val smsProvider: String,
        val smsProviders: SmsProviders,
        val status: String,
        val urls: Urls,
        val version: Version,
        val miniGameEnable: Int,
        val tagOfTopGameCount: Int,
        val tagOfNewGameCount: Int,
        val dtVerify: Int,
        val apkUpdateMethods: Any? = null,
        val portraitView: Int,
        val appPaymentInBrowser: Boolean?
) {

    fun getApkUrlFromPackage(id: String): String? {
        try {
            // A plain string serves as the URL for every id.
            if (apkUpdateMethods is String) {
                return apkUpdateMethods
            }
            // Null or any non-map type fails this cast, and the catch turns that into a null
            // result.
            val map = apkUpdateMethods as LinkedTreeMap<*, *>
            if (map.containsKey(id)) {
                // Template conversion means a non-string map value comes back as its text.
                return "${map[id]}"
            }
        } catch (e: Exception) {
            // A missing or unexpected value yields no URL
        }
        return null
    }

    /**
     * Null when loginMethods, its zalo entry or the id is absent.
     */
    fun getZaloAppId(): String? =
        loginMethods?.zalo?.appId

    fun getFacebookAppId(): String? =
        loginMethods?.facebook?.clientID

}
