/*
 * Drives the page's WebViewClient and WebChromeClient directly with requests aimed at the local
 * site, then checks what the app did in response. It covers game sessions and logout seen through
 * request interception, load errors that swap the page for retry dialogs, popup windows, the file
 * chooser, downloads, JS dialogs, SSL errors, progress and page finish. Results are read from
 * activity state, the fragment manager, started intents and the records kept by the server and the
 * analytics and performance objects. Several tests first wait for the site config, because popups
 * and payment handling read it.
 */
package com.torbedex.app

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.facebook.share.widget.ShareDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.google.gson.Gson
import com.jaltavia.library.model.ConfigBean
import com.torbedex.app.activity.view.PwaFragment
import com.torbedex.app.constants.Config
import com.torbedex.app.constants.LoginMode
import com.torbedex.app.helper.SharedHelper
import com.torbedex.app.utils.JavaScriptInterface
import com.torbedex.sabai99.R
import com.zing.zalo.zalosdk.oauth.ZaloSDK
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment

class WebViewJobsTest : AppTestBase() {
    /**
     * Carries the provider, game and game type ids that getGameOption must parse, in that order.
     */
    private val gamePlay = "/game/play?provider_id=PG&game_id=1&gametype_id=2"

    private fun launchWithConfig() = launch().also { waitFor { activity.mViewModel.mSiteConfig.value != null } }

    /**
     * Only calls the client's interceptor; nothing is loaded into the web view.
     */
    private fun intercept(path: String) = pageClient.shouldInterceptRequest(webView, request(server.url + path))

    private fun httpError(url: String, status: Int) = pageClient.onReceivedHttpError(
        webView, request(url), WebResourceResponse("text/html", "utf-8", status, "Error", null, null))

    /**
     * Counts config fetches so a refetch after logout can be told apart from the launch's own
     * fetch.
     */
    private fun configLoads() = server.requested.count { it == "/v1/SBI99/config" }

    @Test
    fun gameRequestsStartAndEndTheGameSession() {
        launchWithConfig()
        intercept(gamePlay)
        PwaFragment.getGameOption()!!.run { assertEquals(listOf("PG", "1", "2"), listOf(providerId, gameId, gameTypeId)) }
        // Starting a game sets the landscape flag and full-sensor orientation.
        assertEquals(true to ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.isLandscape to activity.requestedOrientation)

        val loads = configLoads()
        // A game logout request ends the session: it clears the game option, goes back to portrait
        // and fetches the config again.
        intercept("/game/logout?")
        assertNull(PwaFragment.getGameOption())
        assertEquals(false to ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.isLandscape to activity.requestedOrientation)
        waitFor { configLoads() > loads }

        intercept(gamePlay)
        // An HTTP error on the game address ends the session the same way as logout.
        httpError(server.url + gamePlay, 502)
        assertNull(PwaFragment.getGameOption())
        assertFalse(activity.isLandscape)

        // On the Facebook callback it goes back.
        shadowOf(webView).setCanGoBack(true)
        // A 400 on the Facebook callback makes the page go back once, since canGoBack was set to
        // true.
        httpError(server.url + "/callback/facebook?", 400)
        assertEquals(1, shadowOf(webView).goBackInvocations)
    }

    @Test
    fun userLogoutClearsTheSiteCookieTheZaloSessionAndTheStoredAccount() {
        launchWithConfig()
        ZaloSDK.Instance.signedInUser = ZaloSDK.User("7", "Ann", "pic")
        activity.loginWith(LoginMode.Zalo)
        waitFor { SharedHelper.account != null }
        val zaloToken = server.logins.last().getString("accessToken")
        // Puts a site session cookie on the base address so its removal on logout can be seen.
        val cookies = CookieManager.getInstance().apply { setCookie(Config.baseUrl, "cuora_SBI99=s1") }

        // Intercepting the site's logout request clears the cookie and the stored account, and
        // ends the Zalo session, so a profile fetch with the old token answers with an error.
        intercept("/v1/SBI99/logout")
        assertFalse(cookies.getCookie(Config.baseUrl).orEmpty().contains("s1"))
        assertNull(SharedHelper.account)
        var profile: JSONObject? = null
        ZaloSDK.Instance.getProfile(activity, zaloToken, { profile = it }, arrayOf("id"))
        assertTrue(profile!!.has("error"))
    }

    /** Retries from the dialog, which replaced the page; answers its message. */
    private fun retryFrom(tag: String): String {
        idle()
        val fragments = activity.supportFragmentManager
        val view = (fragments.findFragmentByTag(tag) as DialogFragment).requireView()
        // While the dialog shows, the page fragment is removed.
        assertFalse(activity.mPwaFragment.isAdded)
        val message = view.findViewById<TextView>(R.id.message).text.toString()
        view.findViewById<View>(R.id.retry).performClick()
        idle()
        assertNull(fragments.findFragmentByTag(tag))
        assertTrue(activity.mPwaFragment.isAdded)
        // Retry reloads the address from buildPwaUrl, and the loading view is shown again.
        assertEquals(activity.buildPwaUrl(), shadowOf(webView).lastLoadedUrl)
        assertEquals(View.VISIBLE to 100, loadToTheEnd())
        return message
    }

    /** Reports the page's progress of 100; answers the loading view's visibility before and the progress after. */
    private fun loadToTheEnd(): Pair<Int, Int?> {
        val loading = activity.findViewById<View>(R.id.loading)
        val before = loading.visibility
        chromeClient.onProgressChanged(webView, 100)
        // Advances the main looper by 600 ms of clock, after which the loading view must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(View.GONE, loading.visibility)
        return before to activity.mPwaFragment.mViewModel.loadProgress.value
    }

    @Test
    fun loadErrorsOnThePwaShowTheirDialogAndRetryShowsThePageAgain() {
        launch()
        loadToTheEnd()
        // The bridge answers a page call, and the reply carries the callback id it was given.
        assertTrue(sendFromPage("getAuth", null, "cb_1")!!.contains("cb_1"))
        val hostLookup = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "no host"
        }
        // A host lookup error on a sub-resource such as app.js leaves the page in place; only
        // errors on the page's own address replace it.
        pageClient.onReceivedError(webView, request(server.url + "/app.js"), hostLookup)
        idle()
        assertTrue(activity.mPwaFragment.isAdded)

        pageClient.onReceivedError(webView, request(activity.buildPwaUrl()), hostLookup)
        assertEquals(activity.getString(R.string.net_error), retryFrom("NetErrorDialog"))
        // After a retry the bridge still answers the page.
        assertTrue(sendFromPage("getAuth", null, "cb_2")!!.contains("cb_2"))

        // An HTTP status on the page's address shows WebErrorDialog, with the status in its
        // message.
        httpError(activity.buildPwaUrl(), 503)
        assertEquals(activity.getString(R.string.web_error, "503"), retryFrom("WebErrorDialog"))

        // showError(99) opens MessageDialog, and retryFrom checks the message it shows.
        activity.showError(99)
        assertEquals("Failed to load WebView provider: No WebView installed", retryFrom("MessageDialog"))
    }

    /** Opens a page window as the engine does; answers its web view. */
    private fun openWindow(): WebView {
        // The engine hands a transport in a message; the client fills in the new window's web
        // view, which is read back after idling.
        val transport = webView.WebViewTransport()
        val message = Message.obtain(Handler(Looper.getMainLooper())).apply { obj = transport }
        // Returning true tells the engine the window was created.
        assertTrue(chromeClient.onCreateWindow(webView, false, true, message))
        idle()
        return transport.webView
    }

    @Test
    fun popupsLieOverThePageOrOpenOutsideWhenPaymentIsInTheBrowser() {
        launchWithConfig()
        val popup = openWindow()
        // A popup is kept in PwaFragment.childView and added as a child of the page's web view.
        assertSame(popup, PwaFragment.childView)
        assertSame(webView, popup.parent)
        shadowOf(popup).webChromeClient.onCloseWindow(popup)
        assertNull(PwaFragment.childView)
        assertNull(popup.parent)

        openWindow()
        // The back key is consumed by closing the open popup, which leaves the page with no
        // children.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(0, webView.childCount)
        assertNull(PwaFragment.childView)

        // Turns on appPaymentInBrowser by editing the config text, so popups now open outside.
        activity.mViewModel.mSiteConfig.value =
            Gson().fromJson(configJson.replace("Browser\":false", "Browser\":true"), ConfigBean::class.java)
        val pay = "${server.url}/pay?order=1"
        shadowOf(activity).clearNextStartedActivities()
        val payWindow = openWindow()
        // The pay window refuses to load the address itself, starts an ACTION_VIEW intent with it,
        // and is not kept as a popup.
        assertTrue(shadowOf(payWindow).webViewClient.shouldOverrideUrlLoading(payWindow, request(pay)))
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to pay, opened.action to opened.dataString)
        assertNull(PwaFragment.childView)

        // Once the Facebook app is installed, a Facebook share address goes to ShareDialog, and no
        // activity is started.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.facebook.katana" })
        val facebook = "https://m.facebook.com/share"
        val facebookWindow = openWindow()
        shadowOf(facebookWindow).webViewClient.shouldOverrideUrlLoading(facebookWindow, request(facebook))
        assertEquals(facebook, ShareDialog.shared.single().contentUrl.toString())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun fileChooserNeedsTheCameraPermissionAndHandsThePickedFileToThePage() {
        launch()
        val answers = mutableListOf<List<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { answers += it?.toList() }
        fun choose(): Intent {
            assertTrue(chromeClient.onShowFileChooser(webView, callback, null))
            return shadowOf(activity).nextStartedActivityForResult.intent
        }
        // Without the camera permission, the chooser answers the page's callback with null at
        // once.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        assertTrue(chromeClient.onShowFileChooser(webView, callback, null))
        assertEquals(listOf(null), answers)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        var chooser = choose()
        // Without a camera app, the chooser wraps only a pick intent and offers no extra intents.
        assertEquals(Intent.ACTION_PICK, chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.action)
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.size)
        val picked = Uri.parse("content://media/1")
        // The picked URI is passed back to the page's callback.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(listOf(picked), answers.last())

        // With a camera app, a photo into a shared file is offered too.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        // Public folders in shared storage, as on a device.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // Creates the pictures folder the camera photo is written into.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs()
        chooser = choose()
        val camera = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.single() as Intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The photo target is a file-provider URI, so the camera app can write into it.
        assertEquals("com.torbedex.sabai99.fileProvider", camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!.authority)
    }

    @Test
    fun pageDownloadsRunTheDownloadScriptAndTheAndroidInterfaceSavesTheFile() {
        launch()
        val url = "${server.url}/report.pdf?t=1"
        // A download is not fetched natively; the listener loads a javascript: script that fetches
        // the URL in the page.
        shadowOf(webView).downloadListener.onDownloadStart(url, "ua", "", "application/pdf", 4L)
        val script = shadowOf(webView).lastLoadedUrl
        assertTrue(script.startsWith("javascript:") && script.contains("fetch('$url')"))

        // The page's "Android" interface saves a base64 data URL under the given name in the
        // public Downloads folder.
        val android = shadowOf(webView).getJavascriptInterface("Android") as JavaScriptInterface
        android.saveBase64File("data:application/pdf;base64," + Base64.encodeToString("%PDF".toByteArray(), 0), "report.pdf")
        assertEquals("%PDF", File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "report.pdf").readText())
    }

    @Test
    fun pageChromeAnswersJsDialogsSslErrorsProgressAndPageFinish() {
        launch()
        val url = activity.buildPwaUrl()
        val answers = mutableListOf<Boolean>()
        // Each JsResult records whether it was confirmed (true) or cancelled (false).
        fun jsResult() = JsResult(JsResult.ResultReceiver { answers += it.result })

        assertTrue(chromeClient.onJsConfirm(webView, url, "Leave?", jsResult()))
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Leave?", shadowOf(confirm).message)
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Beforeunload and alert are answered without a new dialog, since the latest dialog is
        // still the confirm.
        assertTrue(chromeClient.onJsBeforeUnload(webView, url, "", jsResult()))
        assertTrue(chromeClient.onJsAlert(webView, url, "", jsResult()))
        assertSame(confirm, ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(listOf(true, true, true), answers) // the alert is confirmed so the page's script goes on

        var cancelled = false
        val handler = object : SslErrorHandler() { override fun cancel() { cancelled = true } }
        // An SSL error cancels the load and logs an ssl_certificate_error event carrying the URL.
        pageClient.onReceivedSslError(webView, handler, SslError(SslError.SSL_UNTRUSTED, SslCertificate("a", "b", "", ""), url))
        assertTrue(cancelled)
        val (event, params) = FirebaseAnalytics.getInstance(app).events.last()
        assertEquals("ssl_certificate_error" to url, event to params!!.getString("URL"))

        assertEquals(View.VISIBLE to 100, loadToTheEnd())

        val openApp = Firebase.performance.traces.last { it.name == "open_app" }
        // The web view reports progress 100, so finishing the page counts as a complete load that
        // stops the open_app trace with STATUS NORMAL.
        pageClient.onPageFinished(object : WebView(activity) { override fun getProgress() = 100 }, url)
        assertTrue(openApp.started && openApp.stopped)
        assertEquals("NORMAL", openApp.attributes["STATUS"])
    }
}
