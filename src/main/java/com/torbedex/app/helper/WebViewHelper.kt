/*
 * Sets up how the fragment's web page loads and behaves, through three web view clients and a
 * progress animation. pageClient serves cached resources, rewrites requests that carry the
 * platform header, reacts to game, logout and login URLs, and passes bridge traffic to a
 * BridgeWebViewClient. chromeClient handles file choosing, JavaScript dialogs, popups and
 * progress. navigationClient is set only on popups opened in browser payment mode. The clients
 * share state held on the fragment and its activity: the view model's loading flags, the file path
 * callback and the camera photo path. Progress updates drive animateProgress, and reaching 100
 * ends the loading state.
 */
package com.torbedex.app.helper

import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.jaltavia.library.constants.GameProvider
import com.jaltavia.library.okhttp.OkHttpUtils
import com.torbedex.app.activity.view.PwaFragment
import com.torbedex.app.common.openBrowser
import com.torbedex.app.constants.Config
import com.torbedex.app.constants.LoginMode
import com.torbedex.app.utils.AppUtils
import com.torbedex.app.utils.DataReportUtils
import com.torbedex.app.utils.LogEventData
import com.torbedex.app.utils.LogEventType
import com.torbedex.app.utils.PerformanceType
import com.torbedex.app.utils.PermissionCallback
import com.torbedex.app.utils.PermissionUtil
import com.torbedex.app.utils.UrlCheckUtils
import com.torbedex.app.utils.UrlContains
import com.torbedex.app.utils.WebViewUtil
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebViewClient
import com.zing.zalo.zalosdk.oauth.ZaloSDK
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import okhttp3.Headers.Companion.toHeaders
import okhttp3.Request
import timber.log.Timber

class WebViewHelper(parent: PwaFragment) {
    /**
     * Added to the end of every user agent by cleanUserAgent.
     */
    private val versionTag = "th1games_v${AppUtils.getVersionName()}"
    /**
     * Nullable, so every use below goes through a null check or a safe call.
     */
    val fragment: PwaFragment? = parent
    /**
     * In the ELSE branch of shouldInterceptRequest, any URL containing this path skips the cache
     * and loads from the network.
     */
    val apiPath = "/v1/SBI99/"
    var bridgeWebView: BridgeWebView? = null
        // A new web view starts a new page load, so its progress counts from 0 again.
        set(value) {
            field = value
            progress = 0
        }
    /**
     * Holds the constants that the UrlCheckUtils results are matched against in each when below.
     */
    val urlContains = UrlContains()
    /**
     * Made for the bridgeWebView in use at each call, as a retry after a load error replaces the
     * web view.
     */
    private val bridgeClient get() = BridgeWebViewClient(bridgeWebView)

    /**
     * All bridge delegation in pageClient goes through here, so each call gets a client bound to
     * whichever bridgeWebView is current.
     */
    private fun getBridgeViewClient(): BridgeWebViewClient {
        return bridgeClient
    }

    /**
     * Any URL a popup tries to load is sent outside the app and never loaded in the popup. For a
     * Facebook share link, the fragment gets the first chance to handle it.
     */
    val navigationClient: WebViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            when (UrlCheckUtils.checkUrl(url)) {
                urlContains.M_FACEBOOK, urlContains.MOBILE_FACEBOOK -> {
                    // The browser opens only when shareToFacebook returns false. With no fragment,
                    // nothing is opened.
                    if (fragment != null && !fragment.shareToFacebook(url)) {
                        fragment.requireActivity()?.openBrowser(url)
                    }
                }
                else -> {
                    fragment?.requireActivity()?.openBrowser(url)
                }
            }
            // The popup has done its work, so it is destroyed once this callback has returned.
            Handler(Looper.getMainLooper()).post { view.destroy() }
            return true
        }
    }

    /**
     * The main page's client. Popups laid over the page in onCreateWindow also use it.
     */
    val pageClient: WebViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            getBridgeViewClient().onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String) {
            // Only a finish at progress 100 clears loading, stops the open_app trace and reaches
            // the bridge. Any other finish is only logged.
            if (view.progress == 100) {
                fragment?.mViewModel?.isLoading?.value = false
                Timber.tag("DEBUG").d("\u2b55onPageFinished")
                DataReportUtils.stopTrace(PerformanceType.open_app)
                try {
                    // Failures in the bridge are caught and logged, so the loading state cleared
                    // above stays cleared.
                    getBridgeViewClient().onPageFinished(view, url)
                } catch (e: Exception) {
                    Timber.tag("DEBUG").d("❎mBridgeWebViewClient onPageFinish Fail")
                }
            } else {
                Timber.tag("DEBUG").d("❎onPageFinished")
            }
        }

        // Only a DNS lookup failure on the PWA entry URL shows the error screen. Errors on other
        // URLs, or of other kinds, are only logged before the default handling.
        @RequiresApi(Build.VERSION_CODES.M)
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError
        ) {
            Timber.tag("DEBUG").d("onReceivedError ❎${error.errorCode} ${request?.url}")
            request?.url?.let {
                // The full URL string must equal buildPwaUrl() exactly, so a URL with any extra
                // query part does not match.
                if (error.errorCode == android.webkit.WebViewClient.ERROR_HOST_LOOKUP && it.toString() == fragment?.indexActivity?.buildPwaUrl()) {
                    fragment?.indexActivity?.showError(android.webkit.WebViewClient.ERROR_HOST_LOOKUP)
                }
            }
            super.onReceivedError(view, request, error)
        }

        // An HTTP error on the entry URL shows its status code, or 0 when there is no response. On
        // other URLs, a game play error ends the game and a Facebook callback error goes back. The
        // default handler is never called here.
        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            Timber.tag("DEBUG").d(
                "onReceivedHttpError ❎${errorResponse?.statusCode} ${request?.url}"
            )
            request?.url?.let {
                if (it.toString() == fragment?.indexActivity?.buildPwaUrl()) {
                    fragment?.indexActivity?.showError(errorResponse?.statusCode ?: 0)
                    return
                } else {
                    when (UrlCheckUtils.checkHttpErrorUrl(request)) {
                        urlContains.GAME_PLAY -> {
                            fragment?.endGame()
                        }
                        urlContains.FACEBOOK_CALLBACK -> {
                            fragment?.agentWeb?.back()
                        }
                    }
                }
            }
        }

        // Logs the failing URL and certificate as an event, then cancels the handler so the load
        // stops.
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            Timber.tag("onReceivedSslError").d("${error.url} ${error.certificate}")
            DataReportUtils.logCustomEvent(
                LogEventType.ssl_certificate_error.name,
                LogEventData("URL", error.url.toString()),
                LogEventData("CERTIFICATE", error.certificate.toString())
            )
            handler.cancel()
            super.onReceivedSslError(view, handler, error)
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldInterceptRequest(
            view: WebView,
            request: WebResourceRequest
        ): WebResourceResponse? {
            urlContains.apply {
                // While the page is loading, each intercepted URL is posted to loadingUrl.
                // postValue is used because interception runs on a background thread.
                val isBlock = fragment?.mViewModel?.isLoading?.value == true
                if (isBlock) {
                    fragment?.let {
                        it.mViewModel.loadingUrl.postValue(
                            request.url.toString()
                        )
                    }
                }
                // Stays null unless a cache branch fills it. Null means the request goes to the
                // network through the default handling.
                var resource: WebResourceResponse? = null

                when (UrlCheckUtils.checkInterceptUrl(request)) {
                    GAME_PLAY -> {
                        // The game starts, and the request itself still loads normally because
                        // resource stays null.
                        fragment?.startGame(request.url)
                    }
                    GAME_LOGOUT -> {
                        fragment?.endGame()
                    }
                    USER_LOGOUT -> {
                        // Logout clears the cuora_SBI99 cookie value for the base URL, flushes the
                        // cookie store, signs out of Zalo and clears the stored account. The
                        // request still goes through.
                        CookieManager.getInstance()
                            .setCookie(Config.baseUrl, "cuora_SBI99=;")
                        CookieManager.getInstance().flush()
                        ZaloSDK.Instance.unauthenticate()
                        SharedHelper.account = null
                    }
                    GAME_ICON -> {
                        // Game icons are looked up in the IMAGES cache.
                        resource = WebViewUtil.loadCacheResource(
                            fragment?.indexActivity,
                            request.url.toString(),
                            GameProvider.IMAGES
                        )
                    }
                    ELSE -> {
                        // POST requests, API calls and health checks return here, before the
                        // header handling below, so they never touch the cache or the token.
                        if ("POST" == request.method) {
                            return super.shouldInterceptRequest(
                                view,
                                request
                            )
                        }
                        if (request.url.toString().contains(apiPath)) {
                            return super.shouldInterceptRequest(
                                view,
                                request
                            )
                        }
                        if (request.url.toString().contains("/health?ts")) {
                            return super.shouldInterceptRequest(
                                view,
                                request
                            )
                        }
                        Timber.tag("H5Cache").d("\u2b55shouldInterceptRequest: url = ${request.url}")
                        // When a game option is set, the cache is keyed by its provider and game
                        // id. Otherwise the PWA provider is used, with serverUrl as its id when
                        // serverUrl is set.
                        PwaFragment.getGameOption()?.let {
                            resource = WebViewUtil.loadCacheResource(
                                fragment?.indexActivity,
                                request.url.toString(),
                                GameProvider.fromId(it.providerId),
                                it.gameId
                            )
                        } ?: run {
                            val provider = GameProvider.PWA
                            if (!Config.serverUrl.isNullOrEmpty()) provider.id = Config.serverUrl!!

                            resource = WebViewUtil.loadCacheResource(
                                fragment?.indexActivity,
                                request.url.toString(),
                                provider
                            )
                        }
                    }
                }

                if (request.requestHeaders != null) {
                    if (request.requestHeaders.containsKey("Authorization")) {
                        request.requestHeaders["Authorization"]?.let {
                            // A request carrying Authorization updates the stored user token,
                            // whatever branch handled it.
                            SharedHelper.setUserToken(it)
                        }
                    }

                    // The engine sends its own copy of the headers, so without a cached resource a
                    // request carrying the platform header is made here, with the web view's cookies
                    // and the header's value replaced with "app". It falls back to the default when
                    // that fails.
                    if (request.requestHeaders.containsKey("X-TH1GAMES-PLATFORM")) {
                        val url = request.url.toString()
                        // A cached resource wins. Only uncached requests are fetched here.
                        return resource ?: try {
                            val headers = request.requestHeaders.toMutableMap()
                            headers["X-TH1GAMES-PLATFORM"] = "app"
                            CookieManager.getInstance().getCookie(url)?.let { headers["Cookie"] = it }
                            // execute() blocks the interception thread until the response arrives.
                            val response = OkHttpUtils.okHttpClient
                                .newCall(Request.Builder().url(url).headers(headers.toHeaders()).build()).execute()
                            // Each Set-Cookie header is copied into the web view's cookie store,
                            // so later page requests send those cookies.
                            response.headers("Set-Cookie").forEach { CookieManager.getInstance().setCookie(url, it) }
                            val type = response.body?.contentType()
                            // The MIME type is passed as "type/subtype" with the charset given
                            // separately. An empty reason phrase becomes "OK" because
                            // WebResourceResponse rejects an empty one. Headers.toMap() keeps one
                            // value per repeated header name.
                            WebResourceResponse(
                                type?.let { "${it.type}/${it.subtype}" }, type?.charset()?.name(), response.code,
                                response.message.ifEmpty { "OK" }, response.headers.toMap(), response.body?.byteStream()
                            )
                        } catch (e: IOException) {
                            // Only IOException falls back to the default load. Other exceptions
                            // are not caught here.
                            super.shouldInterceptRequest(view, request)
                        }
                    }
                }

                // Reached by every request that neither returned early nor carried the platform
                // header.
                return resource ?: super.shouldInterceptRequest(view, request)
            }
        }

        // Facebook and Zalo login URLs open the app's own login and are kept out of the page. All
        // other URLs go to the bridge, in its request form on Android N and later and its string
        // form below that.
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest
        ): Boolean {
            when (UrlCheckUtils.checkOverrideUrl(request)) {
                urlContains.FACEBOOK_LOGIN -> {
                    fragment?.navigateToLogin(LoginMode.Facebook)
                    return true
                }
                urlContains.ZALO_LOGIN -> {
                    fragment?.navigateToLogin(LoginMode.Zalo)
                    return true
                }
            }

            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getBridgeViewClient().shouldOverrideUrlLoading(view, request)
            } else {
                getBridgeViewClient().shouldOverrideUrlLoading(view, request.url.toString())
            }
        }
    }

    val chromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: android.webkit.WebChromeClient.FileChooserParams?
        ): Boolean {
            // Without a fragment there is nowhere to keep the callback, so the request is claimed
            // and nothing else happens.
            if (fragment == null) return true
            // Double check that we don't have any existing callbacks
            if (fragment?.filePathCallback != null) {
                fragment?.filePathCallback?.onReceiveValue(null)
                fragment?.filePathCallback = null
            }

            // The callback is kept on the fragment. Here it is answered only with null when camera
            // permission is denied.
            fragment?.filePathCallback = filePathCallback
            // If the fragment has no context, no permission is asked and the callback stays
            // stored.
            fragment.context?.let {
                PermissionUtil.requestCameraPermission(
                    it,
                    object : PermissionCallback {
                        override fun onPermission(isGranted: Boolean) {
                            if (!isGranted) {
                                fragment?.filePathCallback?.onReceiveValue(null)
                                fragment?.filePathCallback = null
                                return
                            }
                            //Continue with the default implementation and Open our Custom Filebrowser
                            var takePictureIntent: Intent? =
                                Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            // The camera intent is kept only if an app can handle it and the image
                            // file was created. Otherwise the chooser offers the gallery alone.
                            if (takePictureIntent?.resolveActivity(
                                    fragment.requireActivity().packageManager
                                ) != null
                            ) {
                                // Create an image file
                                var photoFile: File? = null
                                try {
                                    photoFile = createImageFile()
                                    takePictureIntent.putExtra(
                                        "PhotoPath",
                                        fragment?.cameraPhotoPath
                                    )
                                } catch (ex: IOException) {
                                    ex.printStackTrace()
                                }

                                // Continue only if the File was successfully created
                                if (photoFile != null) {
                                    // The path is saved with a "file:" prefix.
                                    fragment?.cameraPhotoPath =
                                        "file:${photoFile.absolutePath}"
                                    var photoURI: Uri? =
                                        fragment?.requireContext()?.let {
                                            // The authority string has to match the FileProvider
                                            // authority declared in the manifest, or getUriForFile
                                            // throws.
                                            FileProvider.getUriForFile(
                                                it,
                                                "com.torbedex.sabai99.fileProvider",
                                                photoFile
                                            )
                                        }
                                    if (photoURI == null) {
                                        photoURI = Uri.fromFile(photoFile)
                                    }
                                    // With EXTRA_OUTPUT set, the camera writes the full image to
                                    // this URI.
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                                } else {
                                    takePictureIntent = null
                                }
                            } else {
                                takePictureIntent = null
                            }
                            startChooser(takePictureIntent)
                        }
                    }
                )
            }

            return true
        }

        override fun onJsAlert(
            webView: WebView?,
            url: String?,
            message: String?,
            jsResult: JsResult?
        ): Boolean {
            // No dialog is shown; the alert is confirmed at once so the page's script goes on.
            jsResult?.confirm()
            return true
        }

        // A native dialog answers the page's confirm(). OK confirms, while Cancel or dismissing
        // the dialog cancels, so the script always gets a result.
        override fun onJsConfirm(
            view: WebView,
            url: String?,
            message: String,
            result: JsResult
        ): Boolean {
            AlertDialog.Builder(view.context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ -> result.confirm() }
                .setNegativeButton(android.R.string.cancel) { _, _ -> result.cancel() }
                .setOnCancelListener { dialog -> dialog.dismiss(); result.cancel() }
                .show()
            return true
        }

        override fun onJsBeforeUnload(
            view: WebView?,
            url: String?,
            message: String?,
            result: JsResult
        ): Boolean {
            // The page is allowed to unload without asking the user.
            result.confirm()
            return true
        }

        override fun onCreateWindow(
            view: WebView?,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message?
        ): Boolean {
            // With no activity, the default handler decides whether a window is created.
            val activity = fragment?.indexActivity ?: return super.onCreateWindow(
                view,
                isDialog,
                isUserGesture,
                resultMsg
            )
            val newWebView = WebView(activity)
            if (activity.isPaymentInBrowser()) {
                // In browser payment mode the popup is never added to the layout. navigationClient
                // sends its first load outside the app and then destroys the popup.
                newWebView.webViewClient = navigationClient
                val transport = resultMsg?.obj as WebView.WebViewTransport
                transport.webView = newWebView
                // sendToTarget hands the new web view to the engine, which then loads the popup's
                // content into it.
                resultMsg.sendToTarget()
            } else {
                // Otherwise the popup is laid over the current view with the same page client, and
                // it is removed from the parent and destroyed when the page closes it.
                newWebView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                newWebView.settings.javaScriptEnabled = true
                newWebView.settings.setSupportMultipleWindows(true)
                newWebView.settings.javaScriptCanOpenWindowsAutomatically = true
                newWebView.settings.domStorageEnabled = true
                newWebView.settings.allowFileAccess = true
                newWebView.isFocusable = true
                newWebView.isFocusableInTouchMode = true
                newWebView.webViewClient = pageClient
                newWebView.webChromeClient = object : WebChromeClient() {
                    override fun onCloseWindow(window: WebView) {
                        window.visibility = View.GONE
                        // The popup was added as a child of the opener, so it is removed from the
                        // opener here.
                        view?.removeView(window)
                        window.destroy()
                        PwaFragment.childView = null
                    }
                }
                view?.addView(newWebView)
                // A static reference keeps track of the overlay while it is open. onCloseWindow
                // clears it.
                PwaFragment.childView = newWebView
                val transport = resultMsg!!.obj as WebView.WebViewTransport
                transport.webView = newWebView
                resultMsg.sendToTarget()
            }
            return true
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            Timber.tag("DEBUG").d("\u274conProgressChanged $newProgress")
            // Only rising values animate, so a lower or repeated progress value is ignored.
            animateProgress(newProgress)
        }

        // The gallery image picker is the main intent, and the camera intent, when there is one,
        // is added as an extra choice. Nothing is launched if the fragment has no request code.
        private fun startChooser(cameraIntent: Intent?) {
            val galleryIntent = Intent(Intent.ACTION_PICK, null)
            galleryIntent.type = "image/*"
            val chooserIntent = Intent(Intent.ACTION_CHOOSER).apply {
                putExtra(Intent.EXTRA_INTENT, galleryIntent)
                val intentArray: Array<Intent?> =
                    cameraIntent?.let { arrayOf(it) } ?: emptyArray()
                putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)
            }
            fragment?.fileChooserRequestCode?.let {
                fragment?.startActivityForResult(
                    chooserIntent,
                    it
                )
            }
        }
    }

    /**
     * Creates a file such as JPEG_20240101_120000_<random>.jpg in the public Pictures folder.
     * createTempFile adds the random part, so two calls in the same second still get different
     * files. Throws IOException when the file cannot be created.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(imageFileName, ".jpg", storageDir)
    }

    /**
     * The last value pushed to loadProgress. Each new bridgeWebView resets it to 0.
     */
    private var progress: Int = 0
    private var progressAnimator: ValueAnimator? = null
    /**
     * Animates from the current progress to the new value over 500 ms. For example, at 30 a value
     * of 80 animates 30→80. If 100 arrives when the animation has reached 50, the running animator
     * is cancelled and a new one runs 50→100.
     */
    private fun animateProgress(newProgress: Int) {
        if (newProgress <= progress) {
            return
        }
        if (progressAnimator?.isRunning == true) {
            progressAnimator?.cancel()
        }

        progressAnimator = ValueAnimator.ofInt(progress, newProgress)
        progressAnimator?.duration = 500L

        progressAnimator?.addUpdateListener { animation ->
            progress = animation.animatedValue as Int
            // Each animation frame updates loadProgress with the value in between.
            fragment?.mViewModel?.loadProgress?.value = progress

            if (progress >= 100) {
                // Reaching 100 stops the animator, clears loading and hides the activity's loading
                // view.
                progressAnimator?.cancel()
                Timber.tag("DEBUG").d("\u2b55onProgressChanged 100")
                fragment?.mViewModel?.isLoading?.value = false

                fragment?.indexActivity?.hideLoading()
            }
        }

        progressAnimator?.start()
    }

    /**
     * Removes the text from "Build" to the next ";" and every "UCBrowser", then appends
     * versionTag. For example, "Android 12; X Build/SP1A; wv)" becomes "Android 12; X  wv)
     * <versionTag>".
     */
    fun cleanUserAgent(userAgent: String): String {
        var ua = userAgent
        if (ua.contains("Build")) {
            // The lazy match stops at the first ";" after "Build", so only that segment is
            // removed.
            val find = Regex("Build(.*?);").find(ua)

            val buildInfo = find?.value.toString()
            // replace removes every copy of the matched text, not only the first.
            ua = ua.replace(buildInfo, "")
        }
        val webViewString = Regex("UCBrowser")
        ua = webViewString.replace(ua, "")
        return "$ua $versionTag"
    }
}
