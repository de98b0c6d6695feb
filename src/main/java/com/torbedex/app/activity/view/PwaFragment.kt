/*
 * Hosts a web app in a bridge-enabled WebView that AgentWeb wraps, and connects the page to native
 * storage, push, badge, sharing and game features. initView asks the host activity for the URL and
 * calls loadPwaUrl. The first time, loadPwaUrl builds the view through createWebView, which also
 * registers the bridge handlers. Later calls reuse the existing loader. Each bridge handler takes
 * a string from the page, usually JSON, and writes to SharedHelper, reports it, or forwards it to
 * the activity. Game start and end keep the current option in companion state, shared by all
 * instances, and lifecycle callbacks pause, resume and tear down the web layer.
 */
package com.torbedex.app.activity.view

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.RelativeLayout
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.facebook.share.widget.ShareDialog
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.jaltavia.library.cache.CacheHelper
import com.jaltavia.library.model.GameOptionData
import com.torbedex.app.activity.viewmodel.PwaViewModel
import com.torbedex.app.base.BaseApplication
import com.torbedex.app.base.BaseViewBindingFragment
import com.torbedex.app.common.BridgeName
import com.torbedex.app.common.isValidCode
import com.torbedex.app.common.isWebViewAvailable
import com.torbedex.app.common.openLink
import com.torbedex.app.common.parseJsonObject
import com.torbedex.app.common.toWebViewContext
import com.torbedex.app.constants.Config
import com.torbedex.app.constants.LoginMode
import com.torbedex.app.databinding.FragmentPwaBinding
import com.torbedex.app.helper.SharedHelper
import com.torbedex.app.helper.WebViewHelper
import com.torbedex.app.utils.CheckAppExist
import com.torbedex.app.utils.DataReportUtils
import com.torbedex.app.utils.JavaScriptInterface
import com.torbedex.app.utils.ShareUtils
import com.torbedex.sabai99.R
import com.just.agentweb.AgentWeb
import com.just.agentweb.AgentWebUIControllerImplBase
import com.just.agentweb.DefaultWebClient
import com.onesignal.OneSignal
import com.onesignal.shortcutbadger.ShortcutBadger
import timber.log.Timber

class PwaFragment : BaseViewBindingFragment<PwaViewModel, FragmentPwaBinding>() {

    /**
     * startGame writes currentGameOption and endGame clears it; other code reads it through
     * getGameOption, so it outlives any single fragment instance.
     */
    companion object {
        private var currentGameOption: GameOptionData? = null

        // The popup window laid over the page, if any.
        var childView: View? = null
        
        fun getGameOption(): GameOptionData? = currentGameOption
        
        fun setGameOption(option: GameOptionData?) {
            currentGameOption = option
        }
    }

    /**
     * This is captured once, when the fragment is constructed, and never refreshed. If
     * BaseApplication had no activity then, every activity call below is skipped.
     */
    val indexActivity: IndexActivity? = BaseApplication.instance.indexActivity

    private val webViewHelper: WebViewHelper by lazy { WebViewHelper(this) }

    /**
     * onActivityResult checks for this code to recognise file chooser results.
     */
    val fileChooserRequestCode = 1000
    /**
     * onMainFrameError has an empty body, so this controller does nothing when the main frame
     * fails to load.
     */
    private val agentWebUiController = object : AgentWebUIControllerImplBase() {
        override fun onMainFrameError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String
        ) {
        }
    }

    /**
     * Only shareToFacebook sets this, and onActivityResult forwards every result to it.
     */
    private var callbackManager: CallbackManager? = null
    var agentWeb: AgentWeb? = null
        private set

    private var bridgeWebView: BridgeWebView? = null

    /**
     * Any previous view is destroyed before a new one is built. An exception here is only logged.
     * When the result is null, for example because WebView is unavailable or the context was null,
     * the activity gets showError(99), and loadPwaUrl then skips building AgentWeb.
     */
    private fun createWebView(): BridgeWebView? {
        bridgeWebView?.destroy()
        bridgeWebView = null

        try {
            // Check if WebView is available before proceeding
            if (isWebViewAvailable()) {
                bridgeWebView = context?.let { ctx ->
                    BridgeWebView(toWebViewContext(ctx))
                }
                // The helper gets the same reference, which is null when there was no context.
                webViewHelper.bridgeWebView = bridgeWebView
                registerHandlers()
            }
        } catch (e: Exception) {
            Timber.tag("DEBUG").d("Failed to load WebView provider: No WebView installed")
        }

        // If WebView creation failed or WebView is not available, report it to the activity
        if (bridgeWebView == null) {
            indexActivity?.showError(99)
        }

        return bridgeWebView
    }

    /**
     * handleGetAuth sets this to true each time the page asks for the account.
     */
    private var authRequested: Boolean = false

    /**
     * This holds the pending file chooser callback. onActivityResult delivers it once and then
     * clears it.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * onActivityResult falls back to this URI when the chooser returns no data string.
     */
    var cameraPhotoPath: String? = null

    override fun getPageType(): Int = 1

    override fun getLayoutId(): Int = R.layout.fragment_pwa

    /**
     * The fragment marks itself visible and logged in before loading, and loads only when the
     * activity supplies a URL.
     */
    override fun initView() {
        super.initView()
        mViewModel.setNavigator(this)
        showSuccess()

        mViewModel.isPwaVisible.value = true
        // Setting this to true first means the observer's first value causes no redirect; only a
        // later explicit false reaches showPageState(1).
        mViewModel.isLoggedIn.value = true

        // PWA URL provided by IndexActivity
        val pwaUrl = indexActivity?.buildPwaUrl()

        if (pwaUrl != null) {
            loadPwaUrl(pwaUrl)
        }

        // postValue delivers the value asynchronously, so observers see the starting orientation
        // after initView returns.
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        mViewModel.isLandscape.postValue(isLandscape)
    }


    override fun initDataObserver() {
        mViewModel.isLoggedIn.observe(this) { isLoggedIn ->
            handleLoginState(isLoggedIn)
        }
    }

    /**
     * Null and true are both ignored; only false triggers the page state change.
     */
    private fun handleLoginState(isLoggedIn: Boolean?) {
        if (isLoggedIn == false) {
            indexActivity?.showPageState(1)
        }
    }

    /**
     * Each handler is keyed by a BridgeName constant's name, so the page must call that exact
     * string. Handlers go onto the current bridgeWebView only, so every new view needs this call
     * again.
     */
    private fun registerHandlers() {
        bridgeWebView?.registerHandler(BridgeName.getAuth.name) { data, function ->
            handleGetAuth(data, function)
        }
        bridgeWebView?.registerHandler(BridgeName.saveAuth.name) { data, function ->
            handleSaveAuth(data, function)
        }
        bridgeWebView?.registerHandler(BridgeName.resetAuth.name) { data, function ->
            handleResetAuth(data, function)
        }
        bridgeWebView?.registerHandler(BridgeName.lockPortrait.name) { data, function ->
            handleLockPortrait(data, function)
        }

        bridgeWebView?.registerHandler(BridgeName.clearCache.name) { data, function ->
            handleClearCache(data, function)
        }

        bridgeWebView?.registerHandler(BridgeName.openUrl.name) { data, function ->
            handleOpenUrl(data, function)
        }
        bridgeWebView?.registerHandler(BridgeName.pushEvents.name) { data, function ->
            handlePushEvents(data, function)
        }
        bridgeWebView?.registerHandler(BridgeName.sentTags.name) { data, function ->
            handleSentTags(data, function)
        }
        bridgeWebView?.registerHandler(BridgeName.uidSite.name) { data, function ->
            handleUidSite(data, function)
        }
        bridgeWebView?.registerHandler(BridgeName.badgeNumber.name) { data, function ->
            handleBadgeNumber(data, function)
        }
        bridgeWebView?.registerHandler(BridgeName.updateAppStorage.name) { data, function ->
            handleUpdateAppStorage(data, function)
        }
    }

    /**
     * This is the only handler here that replies to the page. It sends the stored account, or an
     * empty string when none is stored.
     */
    private fun handleGetAuth(data: String?, function: CallBackFunction) {
        authRequested = true
        val account = SharedHelper.account ?: ""
        Timber.tag("JS").d("getAuth: $account")
        function.onCallBack(account)
    }

    /**
     * The raw payload is stored as is, so a null payload writes null, the same value
     * handleResetAuth writes.
     */
    private fun handleSaveAuth(data: String?, function: CallBackFunction) {
        Timber.tag("JS").d("saveAuth: $data")
        SharedHelper.account = data
    }

    private fun handleResetAuth(data: String?, function: CallBackFunction) {
        SharedHelper.account = null
        Timber.tag("JS").d("resetAuth $data")
    }

    private fun handleLockPortrait(data: String?, function: CallBackFunction) {
        indexActivity?.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    }

    /**
     * The cache is deleted for a fixed key and the current pwaVersion. Nothing happens when the
     * activity is null.
     */
    private fun handleClearCache(data: String?, function: CallBackFunction) {
        indexActivity?.let { activity ->
            CacheHelper.delAllCache("SBI99", activity, SharedHelper.pwaVersion)
        }
    }

    private fun handleOpenUrl(data: String?, function: CallBackFunction) {
        openShareLink(data)
    }

    /**
     * Only objects with an "event" key are reported; null or unparsable payloads are dropped
     * without any reply.
     */
    private fun handlePushEvents(data: String?, act: CallBackFunction?) {
        data?.let {
            it.parseJsonObject()?.takeIf { json -> json.has("event") }?.let { json ->
                 DataReportUtils.reportEvent(json)
            }
        }
    }

    /**
     * Unlike handlePushEvents, any parsable object is forwarded without a key check.
     */
    private fun handleSentTags(data: String?, act: CallBackFunction?) {
        data?.let {
            it.parseJsonObject()?.let { json ->
                DataReportUtils.sendTags(json)
            }
        }
    }

    /**
     * The "id" value becomes the push service's external user id; payloads without "id" are
     * ignored.
     */
    private fun handleUidSite(data: String?, function: CallBackFunction?) {
        data?.let {
            it.parseJsonObject()?.takeIf { json -> json.has("id") }?.let { json ->
                json.optString("id")?.let { extId ->
                    OneSignal.setExternalUserId(extId)
                }
            }
        }
    }

    private fun handleBadgeNumber(data: String?, function: CallBackFunction?) {
        applyBadgeNumber(data)
    }

    /**
     * There are two passes, "referralCode" first and then "ac". When both are valid, "ac" wins
     * because it is written last. For example, {"referralCode":"A1","ac":"B2"} with both valid
     * stores B2. Invalid codes leave the stored value unchanged.
     */
    private fun handleUpdateAppStorage(data: String?, function: CallBackFunction?) {
        data?.let {
            it.parseJsonObject()?.takeIf { json -> json.has("referralCode") }?.let { json ->
                val referralCode = json.optString("referralCode")
                if (referralCode.isValidCode()) {
                    SharedHelper.referralCode = referralCode
                }
            }
        }

        data?.let {
            it.parseJsonObject()?.takeIf { json -> json.has("ac") }?.let { json ->
                val referralCode = json.optString("ac")
                if (referralCode.isValidCode()) {
                    SharedHelper.referralCode = referralCode
                }
            }
        }
    }

    /**
     * The launcher badge is set to the "badgeNumber" value and is skipped when the key or the
     * application context is missing.
     */
    private fun applyBadgeNumber(data: String?) {
        data?.let { json ->
            json.parseJsonObject()?.takeIf { it.has("badgeNumber") }?.let { obj ->
                val badgeNumber = obj.optInt("badgeNumber")
                indexActivity?.applicationContext?.let { ctx ->
                    ShortcutBadger.applyCount(ctx, badgeNumber)
                }
            }
        }
    }

    /**
     * The "url" field works as a selector. For "line", the link is buildLineUrl(officialLineAt)
     * with uidSite appended, so {"url":"line","officialLineAt":"x","uidSite":"7"} opens
     * buildLineUrl("x") + "7". Any other value opens "shareLink" only when that field is
     * non-empty.
     */
    private fun openShareLink(data: String?) {
        data?.let { json ->
            json.parseJsonObject()?.takeIf { it.has("url") }?.let { obj ->
                obj.optString("url")?.let { shareLinkType ->
                    if (shareLinkType == "line") {
                        val uidSite = obj.optString("uidSite")
                        val officialLineAt = obj.optString("officialLineAt")
                        this.indexActivity?.let { openLink(it, Config.buildLineUrl(officialLineAt) + uidSite) }
                    } else {
                        obj.optString("shareLink")?.takeIf { it.isNotEmpty() }?.let { url ->
                            this.indexActivity?.let { openLink(it, url) }
                        }
                    }
                }
            }
        }
    }

    /**
     * Query parameters that are absent become null in the option; the remaining constructor slots
     * are fixed defaults. The option is stored in the companion before the activity is notified.
     */
    fun startGame(uri: Uri) {
        val option = GameOptionData(
            0, "", 0, null, 0,
            uri.getQueryParameter("provider_id"),
            uri.getQueryParameter("game_id"),
            uri.getQueryParameter("gametype_id"),
            uri.getQueryParameter("mapping_id"),
            uri.getQueryParameter("lang"),
            uri.getQueryParameter("return_url"),
            0L, ""
        )
        currentGameOption = option
        Timber.tag("H5Cache").d("🏆GAME START🏆 providerId::${currentGameOption?.providerId} game_id::${currentGameOption?.gameId} gametype_id::${currentGameOption?.gameTypeId}")
        // Notify IndexActivity about game start
        indexActivity?.onGameStarted(option)
    }

    /**
     * The shared option is cleared before the activity switches back, so getGameOption returns
     * null from then on.
     */
    fun endGame() {
        Timber.tag("DEBUG").d("🎲GAME ENDED🎲")
        currentGameOption = null
        indexActivity?.returnToPwa()
    }

    /**
     * There are two paths: reuse the existing loader, or create the view and AgentWeb. If creation
     * fails and no agentWeb exists, nothing below runs. Otherwise the settings block runs on every
     * call, including reloads.
     */
    fun loadPwaUrl(pwaUrl: String) {
        Timber.tag("DEBUG").d("PWA SITE URL📝 : $pwaUrl ")
        val loader = agentWeb?.urlLoader

        if (loader != null) {
            loader.loadUrl(pwaUrl)
        } else {
            val webView = createWebView()

            if (webView != null) {
                // Any instance BaseApplication already holds is released before the new one is
                // built and saved there.
                BaseApplication.releaseAgentWeb()
                val agent = AgentWeb.with(this)
                    .setAgentWebParent(
                        binding.webContainer, RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT
                        )
                    )
                    .closeIndicator()
                    .setWebChromeClient(webViewHelper.chromeClient)
                    .setWebViewClient(webViewHelper.pageClient)
                    .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                    .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
                    .setAgentWebUIController(agentWebUiController)
                    .setWebView(webView)
                    .createAgentWeb()
                    .ready()
                    .go(pwaUrl)
                BaseApplication.saveAgentWeb(agent)
                this.agentWeb = agent
            }
        }


        agentWeb?.let { web ->
            val webSettings = web.agentWebSettings.webSettings
            webSettings.useWideViewPort = true
            webSettings.loadWithOverviewMode = false
            webSettings.javaScriptEnabled = true
            webSettings.domStorageEnabled = true
            webSettings.javaScriptCanOpenWindowsAutomatically = true
            webSettings.setSupportMultipleWindows(true)

            // With LOAD_NO_CACHE, each load fetches from the network instead of the HTTP cache.
            webSettings.cacheMode = WebSettings.LOAD_NO_CACHE

            // The helper rewrites the user agent on every call, starting from the current string.
            val cleaned = webViewHelper.cleanUserAgent(webSettings.userAgentString)
            webSettings.setUserAgentString(cleaned)

            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

            // Enable third-party cookies
            val webCreator = web.webCreator
            // Cookies, the "Android" JavaScript interface and the download listener are attached
            // to the real WebView under AgentWeb, again on each call.
            webCreator?.webView?.let { realWebView ->
                android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(realWebView, true)

                realWebView.addJavascriptInterface(
                    JavaScriptInterface(realWebView.context),
                    "Android"
                )
                realWebView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
                    onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)
                }
            }
        }
    }


    /**
     * A download does not go to a system downloader. The URL is turned into a script and loaded
     * into the page.
     */
    private fun onDownloadStart(
        url: String,
        userAgent: String,
        contentDisposition: String,
        mimeType: String,
        contentLength: Long
    ) {
        val script = JavaScriptInterface.toDownloadScript(url)
        agentWeb?.urlLoader?.loadUrl(script)
    }

    fun loadUrlInWebView(url: String) {
        agentWeb?.webCreator?.webView?.loadUrl(url)
    }


    /**
     * Results go to callbackManager first, for the share flow. For the file chooser, the intent's
     * data string is used first, then cameraPhotoPath, and otherwise null. Null is still delivered
     * on cancel, because WebView needs onReceiveValue to be called before it opens another
     * chooser.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        callbackManager?.onActivityResult(requestCode, resultCode, data)

        if (requestCode == fileChooserRequestCode) {
            var results: Array<Uri>? = null

            if (resultCode == Activity.RESULT_OK) {
                val dataString = data?.dataString

                if (data != null && dataString != null) {
                    results = arrayOf(Uri.parse(dataString))
                } else if (cameraPhotoPath != null) {
                    results = arrayOf(Uri.parse(cameraPhotoPath))
                }
            }

            filePathCallback?.onReceiveValue(results)
            filePathCallback = null
        }
    }


    /**
     * The view model is updated on each rotation, just as initView set the starting value.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        mViewModel.isLandscape.postValue(isLandscape)
    }


    /**
     * The view model destroys the AgentWeb, then the field and the app-wide saved instance are
     * both released so neither keeps the page alive.
     */
    override fun onDestroy() {
        super.onDestroy()
        mViewModel.destroyAgentWeb(this.agentWeb)
        agentWeb = null
        BaseApplication.releaseAgentWeb()
    }

    /**
     * Forwarding pause lets AgentWeb pause the WebView's work while the fragment is hidden.
     */
    override fun onPause() {
        super.onPause()
        agentWeb?.webLifeCycle?.onPause()
    }

    override fun onResume() {
        super.onResume()
        agentWeb?.webLifeCycle?.onResume()
    }

    /**
     * This returns true only when the SDK is initialized and the Facebook app is installed.
     * Otherwise nothing is shown and the caller gets false.
     */
    fun shareToFacebook(url: String): Boolean {
        if (FacebookSdk.isInitialized()) {
            if (CheckAppExist.isFacebookInstalled(indexActivity?.baseContext)) {
                val shareDialog = ShareDialog(this)
                callbackManager = ShareUtils().shareUrl(shareDialog, url, null)
                return true
            }
        }
        return false
    }

    /**
     * Navigate to login page with the specified mode
     */
    fun navigateToLogin(loginMode: LoginMode) {
        // This does nothing when indexActivity is null.
        indexActivity?.loginWith(loginMode)
    }
}
