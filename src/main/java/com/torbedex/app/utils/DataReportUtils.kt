/*
 * Sends event JSON from the app to Firebase Analytics and, through AppsFlyerLibUtil, to AppsFlyer,
 * with purchases deduplicated by the transaction ids kept in SharedHelper. It also logs load
 * errors and custom events, keeps one Firebase Performance trace per PerformanceType, and passes
 * tags to OneSignal. init must run before the other calls, because analytics and performance are
 * lateinit and are used without checks.
 */
package com.torbedex.app.utils

import android.app.Application
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.ktx.performance
import com.google.firebase.perf.metrics.Trace
import com.jaltavia.library.model.ErrorBean
import com.jaltavia.library.model.GameOptionData
import com.torbedex.app.helper.SharedHelper
import com.onesignal.OneSignal
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

object DataReportUtils {
	lateinit var analytics: FirebaseAnalytics
	lateinit var performance: FirebasePerformance
	/**
	 * Keyed by PerformanceType name; holds the running trace, or null when none is active.
	 */
	private val traces = mutableMapOf<String, Trace?>()

	private fun setUserProperties(jsonObject: JSONObject?) {
		// A "user_properties" that is null or not an object sets no property.
		val userPropertyObj = jsonObject?.optJSONObject("user_properties")
		try {
			if (userPropertyObj != null) {
				val iterator = userPropertyObj.keys()
				while (iterator.hasNext()) {
					val key = iterator.next()
					val value = userPropertyObj[key]
					analytics.setUserProperty(key, value?.toString() ?: "")
				}
			}
		} catch (e: JSONException) {
			e.printStackTrace()
		}
	}

	fun init(application: Application?) {
		try {
			// If this throws, analytics stays uninitialized and later logging fails with
			// UninitializedPropertyAccessException.
			analytics = FirebaseAnalytics.getInstance(application!!)
		} catch (e: Exception) {
			e.printStackTrace()
		}
		try {
			performance = Firebase.performance
			PerformanceType.values().forEach {
				traces[it.name] = null
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	fun reportEvent(jsonObject: JSONObject?) {
		// Only an object with a non-null "event" field is reported; anything else is ignored.
		val finalJsonObject = jsonObject?.let {
			if (!it.isNull("event")) {
				jsonObject
			} else {
				null
			}
		}
		if (finalJsonObject != null) {
			val event = finalJsonObject.optString("event")
			var isSend = true
			// Every top-level field, "event" included, becomes a parameter, while a nested
			// user_properties object is left out by toBundle.
			val bundle = BundleUtils.toBundle(finalJsonObject)
			if (finalJsonObject.has("user_properties")) {
				setUserProperties(jsonObject)
			}
			// Example: a second purchase with transaction_id "A1" finds "A1" in sendOrderList and
			// is skipped, and a purchase with no transaction_id is never sent.
			if (event == "purchase") {
				val orderId = finalJsonObject.optString("transaction_id")
				val sendOrderList = SharedHelper.sendOrderList
				val find = sendOrderList.find { it == orderId }
				if (find.isNullOrEmpty()) {
					if (orderId?.isNotEmpty() == true) {
						SharedHelper.sendOrderList = sendOrderList.apply {
							add(orderId)
						}
					} else {
						isSend = false
					}
				} else {
					isSend = false
				}
			}
			if (isSend) {
				analytics.logEvent(event, bundle)
				AppsFlyerLibUtil.trackEvent(event, finalJsonObject)
			}

		}
	}

	fun reportError(error: ErrorBean) {
		val bundle = Bundle()
		bundle.putString("code", error.code)
		bundle.putString("message", error.message)

		// An exception here skips the remaining optional fields, but the event is still logged.
		try {
			error.info?.let {
				bundle.putString("info", it.toString())
			}
			error.extend?.let {
				bundle.putString("extend", it)
			}
		} catch (e: Exception) {
		}

		analytics.logEvent(LogEventType.load_error.name, bundle)
	}

	fun logCustomEvent(logName: String, vararg putData: LogEventData) {

		val bundle = Bundle()
		putData.forEach {
			bundle.putString(it.key, it.value)
		}
		analytics.logEvent(logName, bundle)
	}


	fun startTrace(type: PerformanceType, gameData: GameOptionData? = null) {
		Timber.tag("Performance").d("♻️traceStart ${type.name}")
		// A trace still running for this type is closed as ABNORMAL before a new one replaces it,
		// so each type has at most one active trace.
		val exitTrace = traces[type.name]
		exitTrace?.also {
			it.putAttribute("STATUS", "ABNORMAL")
			it.stop()
		}
		val trace = performance.newTrace(type.name)
		traces[type.name] = trace
		trace.start()
		if (gameData != null) {
			trace.putAttribute("Provider", gameData.providerId ?: "")
			trace.putAttribute("Game_ID", gameData.gameId ?: "")
			trace.putAttribute("Game_Name", gameData.name?.enUS ?: "")
		}
	}

	fun stopTrace(type: PerformanceType) {
		Timber.tag("Performance").d("⛔️traceStop ${type.name}")
		// Stopping a type with no active trace only logs and clears the entry.
		val exitTrace = traces[type.name]
		exitTrace?.also {
			it.putAttribute("STATUS", "NORMAL")
			it.stop()
		}
		traces[type.name] = null
	}

	fun sendTags(jsonObject: JSONObject?) {
		jsonObject?.let {
			OneSignal.sendTags(it)
		}
	}
}

/**
 * Nested objects become nested maps, and other values, arrays included, are kept as they are; the
 * result is mutable, which AppsFlyerLibUtil needs when it casts the map and adds keys.
 */
fun JSONObject.toMap(): Map<String, Any> = keys().asSequence().associateWithTo(mutableMapOf()) { key ->
    when (val value = get(key)) {
        is JSONObject -> value.toMap()
        else -> value
    }
}
