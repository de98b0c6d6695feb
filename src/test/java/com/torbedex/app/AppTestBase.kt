package com.torbedex.app

import android.net.Uri
import android.os.Looper
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.FileProvider
import com.appsflyer.AppsFlyerLib
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.facebook.share.widget.ShareDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.jaltavia.library.constants.GameProvider
import com.jaltavia.library.okhttp.OkHttpUtils
import com.torbedex.app.activity.view.IndexActivity
import com.torbedex.app.activity.view.PwaFragment
import com.torbedex.app.base.BaseApplication
import com.torbedex.app.constants.Config
import com.torbedex.app.helper.SharedHelper
import com.torbedex.stub.SiteServer
import com.zing.zalo.zalosdk.oauth.ZaloSDK
import java.io.File
import java.nio.file.Files
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Starts the site's stand-in server, routes every other host (the storage URLs) to it, and launches
 * IndexActivity as Android does. Tests drive the page's web view through its own clients.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var server: SiteServer
    lateinit var siteDir: File
    lateinit var controller: ActivityController<IndexActivity>
    val activity: IndexActivity get() = controller.get()
    val app: BaseApplication get() = RuntimeEnvironment.getApplication() as BaseApplication

    open val configJson = """{"code":0,"version":{"android":"1.0.0"},"appPaymentInBrowser":false,
        "loginMethods":{"zalo":{"appId":"z1"},"facebook":{"clientID":"fb1"}}}"""

    @Before
    fun startSite() {
        siteDir = Files.createTempDirectory("site").toFile()
        server = SiteServer(configJson, siteDir).apply { start() }
        Config.baseUrl = server.url
        Config.serverUrl = ""
        val port = server.url.substringAfterLast(':').toInt()
        OkHttpUtils.okHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
            val url = chain.request().url.newBuilder().scheme("http").host("127.0.0.1").port(port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }.build()
        listOf("PREF_KEY_ACCOUNT", "com.torbedex.sabai99referralCode", "com.torbedex.sabai99_PWAVERSION",
            "com.torbedex.sabai99sendOrder", "userToken", "refreshToken").forEach { SharedHelper.putString(it, null) }
        PwaFragment.setGameOption(null)
        PwaFragment.childView = null
        GameProvider.PWA.id = GameProvider.PWA.name
        FirebaseAnalytics.getInstance(app).events.clear()
        AppsFlyerLib.getInstance().events.clear()
        ZaloSDK.Instance.signedInUser = null
        FacebookSdk.signedInUser = null
        FacebookSdk.initialized = false
        AccessToken.setCurrentAccessToken(null)
        ShareDialog.shared.clear()
        // FileProvider keeps each authority's roots statically; this test's application has new folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @After
    fun stopSite() {
        server.stop()
    }

    fun launch(): IndexActivity {
        controller = Robolectric.buildActivity(IndexActivity::class.java).setup()
        idle()
        return activity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until the condition holds (network answers arrive on other threads). */
    fun waitFor(timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    val webView: WebView get() = activity.mPwaFragment.agentWeb!!.webCreator.webView
    val pageClient: WebViewClient get() = shadowOf(webView).webViewClient
    val chromeClient: WebChromeClient get() = shadowOf(webView).webChromeClient

    fun request(url: String, method: String = "GET", headers: Map<String, String> = emptyMap()) =
        object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = method
            override fun getRequestHeaders(): MutableMap<String, String> = HashMap(headers)
        }

    /** Sends one message from the page through the JsBridge protocol; answers the JS the app loaded back. */
    fun sendFromPage(handler: String, data: Any?, callbackId: String? = null): String? {
        val message = JSONObject().put("handlerName", handler).put("data", data?.toString())
        callbackId?.let { message.put("callbackId", it) }
        pageClient.shouldOverrideUrlLoading(webView, request("yy://__QUEUE_MESSAGE__/"))
        pageClient.shouldOverrideUrlLoading(webView, request("yy://return/_fetchQueue/" + Uri.encode(JSONArray().put(message).toString())))
        idle()
        return shadowOf(webView).lastLoadedUrl
    }
}
