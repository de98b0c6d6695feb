/*
 * Forwards an analytics event to AppsFlyer. A name that ConvertEventName maps to a non-null value
 * is sent under that mapped name, and purchases get their value, transaction id and currency
 * copied into AppsFlyer keys. Any other name is sent as it is. Parameters come from the
 * JSONObject.toMap extension, and an empty parameter map sends nothing.
 */
package com.torbedex.app.utils

import com.appsflyer.AppsFlyerLib
import com.torbedex.app.base.BaseApplication
import org.json.JSONObject

object AppsFlyerLibUtil {
    fun trackEvent(name: String?, params: JSONObject) {
        // Reporting is skipped while this value is empty or "null"
        val configValue = "null"
        if (configValue.isEmpty() || configValue == "null") {
            return
        }
        if (name.isNullOrEmpty()) {
            return
        }
        val afName = ConvertEventName.eventNameMap[name]
        if (afName != null) {
            // toMap builds its result in a mutable LinkedHashMap, so this cast gives a writable
            // map; the af_ keys below are added beside the original keys, not in place of them.
            val mParam = params.toMap() as? MutableMap<String, Any>
            if (afName == "af_purchase" && mParam != null) {
                // For {"value": 9.5, "currency": "USD"} the map gains af_revenue 9.5, af_currency
                // "USD" and af_order_id "", since optString returns an empty string for a missing
                // key.
                mParam["af_revenue"] = params.optDouble("value", 0.0)
                mParam["af_order_id"] = params.optString("transaction_id")
                mParam["af_currency"] = params.optString("currency")
            }
            if (mParam?.isNotEmpty() == true) {
                AppsFlyerLib.getInstance().logEvent(BaseApplication.context, afName, mParam)
                return
            }
        }
        // Reached for unmapped names, for names mapped to null, and for mapped names whose map is
        // empty; in the last case nothing is sent here either, because paramMap is built from the
        // same params.
        val paramMap = params.toMap()
        if (paramMap.isNotEmpty()) {
            AppsFlyerLib.getInstance().logEvent(BaseApplication.context, name, paramMap)
        }
    }
}
