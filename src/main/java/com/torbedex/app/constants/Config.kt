/*
 * Holds app-wide settings as mutable global fields and builds a messaging link from an account id.
 */
package com.torbedex.app.constants

object Config {
    /**
     * Readers never see null or empty, because the getter falls back to a fixed host, but the
     * setter stores any value as is.
     */
    var baseUrl: String? = ""
        get() {
            if (field.isNullOrEmpty()) {
                return "https://play.gamesite.example"
            }
            return field
        }
    var appId: String = ""
    var defaultLineOaId: String = ""
    var serverUrl: String? = ""

    /**
     * A null or empty id falls back to defaultLineOaId.
     */
    fun buildLineUrl(lineID: String?): String {
        if (lineID.isNullOrEmpty()) {
            return "line://oaMessage/$defaultLineOaId/?"
        }
        return "line://oaMessage/$lineID/?"
    }
}
