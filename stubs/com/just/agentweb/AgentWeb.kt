// Stand-in for the AgentWeb library (com.just.agentweb): only the members this app calls, written
// from the callers. go(url) hosts the given WebView in the given parent with the given clients and
// loads the URL; the UI controller and the other options are only kept.
package com.just.agentweb

import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.fragment.app.Fragment

open class WebViewClient : android.webkit.WebViewClient()

open class WebChromeClient : android.webkit.WebChromeClient()

open class AgentWebUIControllerImplBase {
    open fun onMainFrameError(view: WebView?, errorCode: Int, description: String?, failingUrl: String) {}
}

object DefaultWebClient {
    enum class OpenOtherPageWays { DISALLOW }
}

class AgentWeb private constructor(private val webView: WebView) {
    enum class SecurityType { STRICT_CHECK }

    class UrlLoader(private val webView: WebView) {
        fun loadUrl(url: String) = webView.loadUrl(url)
    }

    class WebCreator(val webView: WebView)

    class AgentWebSettings(val webSettings: WebSettings)

    class WebLifeCycle(private val webView: WebView) {
        fun onPause() = webView.onPause()
        fun onResume() = webView.onResume()
        fun onDestroy() {
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
    }

    val urlLoader = UrlLoader(webView)
    val webCreator = WebCreator(webView)
    val agentWebSettings = AgentWebSettings(webView.settings)
    val webLifeCycle = WebLifeCycle(webView)

    /** Goes back in the web view's history; false when there is nothing to go back to. */
    fun back(): Boolean = webView.canGoBack().also { if (it) webView.goBack() }

    class Builder internal constructor(val fragment: Fragment) {
        private lateinit var parent: ViewGroup
        private lateinit var layoutParams: ViewGroup.LayoutParams
        private lateinit var viewClient: WebViewClient
        private lateinit var chromeClient: WebChromeClient
        private lateinit var webView: WebView
        var securityType: SecurityType? = null
            private set
        var openOtherPageWays: DefaultWebClient.OpenOtherPageWays? = null
            private set
        var uiController: AgentWebUIControllerImplBase? = null
            private set

        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams) = apply {
            this.parent = parent
            this.layoutParams = layoutParams
        }

        fun closeIndicator() = this
        fun setWebChromeClient(client: WebChromeClient) = apply { chromeClient = client }
        fun setWebViewClient(client: WebViewClient) = apply { viewClient = client }
        fun setSecurityType(type: SecurityType) = apply { securityType = type }
        fun setOpenOtherPageWays(ways: DefaultWebClient.OpenOtherPageWays) = apply { openOtherPageWays = ways }
        fun setAgentWebUIController(controller: AgentWebUIControllerImplBase) = apply { uiController = controller }
        fun setWebView(view: WebView) = apply { webView = view }
        fun createAgentWeb() = this
        fun ready() = this

        fun go(url: String): AgentWeb {
            parent.addView(webView, layoutParams)
            webView.webViewClient = viewClient
            webView.webChromeClient = chromeClient
            webView.loadUrl(url)
            return AgentWeb(webView)
        }
    }

    companion object {
        fun with(fragment: Fragment) = Builder(fragment)
    }
}
