package com.torbedex.app.common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.CookieManager
import android.widget.Toast
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

fun String?.emptyToNull(): String? = if (this.isNullOrEmpty()) null else this

fun String?.isNotNullOrEmpty(): Boolean = !this.isNullOrEmpty()

fun showToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

// CookieManager needs the WebView provider, so it fails when none is installed.
fun isWebViewAvailable(): Boolean = try {
    CookieManager.getInstance()
    true
} catch (e: Exception) {
    Timber.tag("DEBUG").d("WebView not available: $e")
    false
}

// WebView on Android 5.x fails to inflate its resources from an activity context; it gets a configuration context there.
fun toWebViewContext(context: Context): Context =
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) context.createConfigurationContext(context.resources.configuration) else context

fun String.parseJsonObject(): JSONObject? = try {
    JSONObject(this)
} catch (e: JSONException) {
    Timber.tag("JS").d("not a JSON object: $this")
    null
}

// A referral code is 4 to 20 letters or digits.
fun String?.isValidCode(): Boolean = this != null && Regex("^[A-Za-z0-9]{4,20}$").matches(this)

fun isValidUrl(url: String): Boolean = try {
    Uri.parse(url).let { !it.scheme.isNullOrEmpty() && !it.host.isNullOrEmpty() }
} catch (e: Exception) {
    false
}

fun bytesToGb(bytes: Long): Long = bytes / (1024L * 1024L * 1024L)

fun openLink(activity: Activity, url: String) {
    try {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
        Timber.tag("DEBUG").d("no app opens $url")
    }
}

fun Activity.openBrowser(url: String) {
    openLink(this, url)
}
