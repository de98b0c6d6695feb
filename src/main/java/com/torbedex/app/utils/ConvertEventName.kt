/*
 * Maps the app's own event names to AppsFlyer standard event names, and a null value marks an
 * event that AppsFlyerLibUtil sends under its own name instead. Several page and activity events
 * share af_content_view.
 */
package com.torbedex.app.utils

object ConvertEventName {
    /**
     * Looking up an absent key and a key mapped to null both give null, so listed-null and
     * unlisted names are handled alike.
     */
    val eventNameMap = mapOf(
        "click_register" to null,
        "click_OTP_verify" to null,
        "click_binding_bank" to null,
        "click_free_credit" to null,
        "click_promo_code" to null,
        "sign_up_success" to "af_complete_registration",
        "OTP_verification_success" to null,
        "bank_verification_success" to "af_add_payment_info",
        "login_success" to "af_login",
        "click_deposit" to null,
        "submit_deposit" to "af_initiated_checkout",
        "purchase" to "af_purchase",

        "activity_click" to "af_content_view",
        "activity_detail" to "af_content_view",
        "lobby_click" to null,

        "open_page" to "af_content_view",
        "close_page" to null,
        "game_click" to null,
        "page_view" to "af_content_view",
        "search" to "af_search",
    )
}
