/*
 * Checks that a launch adds the page fragment and loads the site address into a JS-bridge web
 * view. The address carries the stored referral and pixel codes, and the view has script and DOM
 * storage on and a tagged user agent.
 */
package com.torbedex.app

import com.torbedex.app.helper.SharedHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LaunchTest : AppTestBase() {
    @Test
    fun launchLoadsThePwaUrlWithStoredCodesInTheBridgeWebView() {
        SharedHelper.referralCode = "ABCD1234"
        SharedHelper.pixelId = "px"
        launch()
        assertTrue(activity.mPwaFragment.isAdded)
        assertTrue(webView is com.github.lzyzsd.jsbridge.BridgeWebView)
        // The query keeps a fixed order: channel and subchannel first, then ac from referralCode
        // and pix from pixelId; "ABCD1234" and "px" show up verbatim.
        assertEquals("${server.url}/?channel=official&subchannel=pwa&ac=ABCD1234&pix=px", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)
        assertTrue(webView.settings.userAgentString.endsWith(" th1games_v1.0.0"))
        SharedHelper.pixelId = ""
    }
}
