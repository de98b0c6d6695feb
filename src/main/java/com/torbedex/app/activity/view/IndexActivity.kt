/*
 * Hosts the web-based main screen in one fragment and connects it to Facebook and Zalo sign-in,
 * site configuration and app update checks. On start the window is set up, the web fragment is
 * added, and any saved account is read back to resume its sign-in. A successful sign-in fills one
 * shared account object, which the view model sends to login. The token in the response is then
 * loaded into the web view and the account is stored as JSON. Site config is reloaded on every
 * resume and on return from a game. It drives the update check and decides whether Back closes
 * popup web views.
 */
package com.torbedex.app.activity.view

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import androidx.core.view.children
import com.facebook.FacebookSdk
import com.google.gson.Gson
import com.jaltavia.library.cache.CacheHelper
import com.jaltavia.library.model.AccountBean
import com.jaltavia.library.model.ConfigBean
import com.jaltavia.library.model.ErrorBean
import com.jaltavia.library.model.GameOptionData
import com.jaltavia.library.model.LoginResponse
import com.jaltavia.library.model.LoginResultBean
import com.torbedex.app.activity.MessageDialog
import com.torbedex.app.activity.NetErrorDialog
import com.torbedex.app.activity.WebErrorDialog
import com.torbedex.app.activity.viewmodel.IndexViewModel
import com.torbedex.app.base.BaseApplication
import com.torbedex.app.base.BaseLifeCycleActivity
import com.torbedex.app.common.emptyToNull
import com.torbedex.app.common.isNotNullOrEmpty
import com.torbedex.app.common.showToast
import com.torbedex.app.common.utils.UpdateApp
import com.torbedex.app.constants.Config
import com.torbedex.app.constants.LoginMode
import com.torbedex.app.databinding.ActivityIndexBinding
import com.torbedex.app.helper.SharedHelper
import com.torbedex.app.helper.WebViewKeyboardHelper
import com.torbedex.app.model.Account
import com.torbedex.app.signIn.FacebookHelper
import com.torbedex.app.signIn.SignInResponse
import com.torbedex.app.signIn.ZaloHelper
import com.torbedex.app.tool.AppTool
import com.torbedex.app.utils.DownloadUtils
import com.torbedex.app.utils.PermissionUtil
import com.torbedex.sabai99.R
import com.zing.zalo.zalosdk.oauth.ZaloSDK
import timber.log.Timber

class IndexActivity : BaseLifeCycleActivity<IndexViewModel, ActivityIndexBinding>(),
    IndexNavigator, SignInResponse {

    /**
     * One fragment instance is shared by showPwa, saveLoginToken, showLoginError and the Back
     * handling, so every path acts on the same web view.
     */
    val mPwaFragment by lazy { PwaFragment() }

    /**
     * Set to true when a game starts and to false on return to the web page; only this class can
     * change it.
     */
    var isLandscape = false
        private set

    private val mZaloHelper by lazy {
        ZaloHelper(this, this)
    }

    private val mFbHelper by lazy {
        FacebookHelper(this, this)
    }

    /**
     * Reused for every sign-in: onSignInSuccess overwrites its fields and saveLoginToken
     * serializes it, so the stored account reflects the latest sign-in.
     */
    private val accountData by lazy {
        AccountBean()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_index
    }

    override fun initView() {
        super.initView()
        // The navigator is registered first so that view model callbacks such as showError or
        // onGameStarted have a target.
        mViewModel.setNavigator(this)
        BaseApplication.instance.addActivity(this)

        PermissionUtil.getInstance(this)?.requestPermissions()
        initWindow()
        if ("Normal" == "BackgroundOnly") {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        showPwa()
        // Does nothing when no account was saved.
        restoreLoginState()
        CacheHelper.delCache("SBI99", 10, this, SharedHelper.pwaVersion)
    }

    override fun observeViewModel() {
        mViewModel.mSiteConfig.observe(this) {
            checkAppUpdate(this, it)
        }
        // Each login response with a usable token both loads it in the web view and persists the
        // account.
        mViewModel.loginResponse.observe(this) {
            saveLoginToken(this, it)
        }
    }

    override fun onGameStarted(gameData: GameOptionData) {
        isLandscape = true
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
    }

    /**
     * With Facebook, an existing session skips the login screen and only fetches user info; if the
     * SDK is not initialized, a toast is shown instead. Other modes are ignored.
     */
    fun loginWith(loginMode: LoginMode) {
        when (loginMode) {
            LoginMode.Zalo -> {
                mZaloHelper.login()
            }
            LoginMode.Facebook -> {
                if (FacebookSdk.isInitialized()) {
                    if (mFbHelper.isLoggedIn()) {
                        mFbHelper.requestUserInfo()
                    } else {
                        mFbHelper.login(this)
                    }
                } else {
                    this.baseContext?.let {
                        showToast(it, "Facebook Error")
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * A null config is logged and otherwise ignored.
     */
    private fun checkAppUpdate(activity: IndexActivity, bean: ConfigBean?) {
        Timber.tag("DEBUG").d("mSiteConfig -> $bean")
        bean?.let {
            UpdateApp.checkAndUpdate(activity, it)
        }
    }

    private fun saveLoginToken(activity: IndexActivity, response: LoginResponse?) {
        // The web view load and the account save happen only when the token survives emptyToNull;
        // otherwise the response is dropped.
        response?.token.emptyToNull()?.let {
            activity.mPwaFragment.loadUrlInWebView(it)

            SharedHelper.account = Gson().toJson(activity.accountData)
        }
    }

    /**
     * The when yields one dialog per branch, which is shown once; the web fragment is then removed
     * so the dialog replaces the page. For example, code 404 shows WebErrorDialog("404").
     */
    private fun showLoginError(code: Int, activity: IndexActivity) {
        when (code) {
            // WebView provider missing
            99 -> {
                val bean = ErrorBean("", null, "Failed to load WebView provider: No WebView installed", "", "")
                MessageDialog(bean)
            }
            // network disconnected
            -2 ->
                NetErrorDialog()
            else ->
                WebErrorDialog(code.toString())
        }.show(activity.supportFragmentManager)
        activity.removeFragment(activity.mPwaFragment)
    }

    override fun showError(code: Int) {
        // The dialog and the fragment removal must run on the UI thread, so the work is posted
        // there.
        runOnUiThread {
            showLoginError(code, this)
        }
    }

    /**
     * Example: channel A, subChannel B, referral X and the other values empty give
     * baseUrl/?channel=A&subchannel=B&ac=X. Optional parameters are appended only when non-empty,
     * in a fixed order.
     */
    fun buildPwaUrl(): String {
        val channel = SharedHelper.channel
        val subChannel = SharedHelper.subChannel
        val promoCode = SharedHelper.referralCode
        val fingerprint = SharedHelper.friendCode
        val pixelId = SharedHelper.pixelId
        val kpixelId = SharedHelper.kpixelId
        var pwaUrl = "${Config.baseUrl}/?channel=$channel&subchannel=$subChannel"
        if (promoCode.isNotNullOrEmpty()) {
            pwaUrl += "&ac=$promoCode"
        }
        if (fingerprint.isNotNullOrEmpty()) {
            pwaUrl += "&fc=$fingerprint"
        }
        if (pixelId.isNotNullOrEmpty()) {
            pwaUrl += "&pix=$pixelId"
        }
        if (kpixelId.isNotNullOrEmpty()) {
            pwaUrl += "&kpix=$kpixelId"
        }

        Timber.tag("getPwaSite").d("pwaUrl::$pwaUrl")
        return pwaUrl
    }

    override fun showPwa(fromError: Boolean) {
        // After an error the fragment was removed, so the freshly built URL is loaded before the
        // fragment is added back.
        if (fromError) {
            mPwaFragment.agentWeb?.urlLoader?.loadUrl(buildPwaUrl())
        }
        addFragment(R.id.container, mPwaFragment, "PwaFragment")
    }


    override fun returnToPwa() {
        isLandscape = false
        setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        // Reloading the config fires the observer again, which repeats the update check.
        mViewModel.loadSiteConfig()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both SDKs receive every result, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data)
        // Zalo
        ZaloSDK.Instance.onActivityResult(this, requestCode, resultCode, data)
        // Facebook
        mFbHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSignInSuccess(loginBean: LoginResultBean?) {
        Timber.tag("ZaloHelper").d("onSignInSuccess ${loginBean?.accessToken}")
        // A null loginBean leaves the previous account fields unchanged but still triggers login.
        accountData.apply {
            loginBean?.let {
                accessToken = it.accessToken
                email = it.email
                id = it.id
                name = it.name
                picture = it.picture
                provider = it.provider
            }
        }
        mViewModel.login(accountData)
    }

    override fun onSignInFail() {
        Timber.tag("ZaloHelper").d("onSignInFail")
    }

    /**
     * When payment is not handled in the browser, Back clears every child view of the web view,
     * destroying the popup web views, and is consumed whenever the web view exists. Otherwise it
     * falls through to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        if (!isPaymentInBrowser()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // The children are copied to a list first, because removing views while walking
                // the live children would change the sequence mid-loop.
                mPwaFragment.agentWeb?.webCreator?.webView?.children?.let {
                    for (view: View in it.toList()) {
                        mPwaFragment.agentWeb?.webCreator?.webView?.removeView(view)
                        (view as? WebView)?.destroy()
                    }
                    // Clearing the popup reference means isPaymentInBrowser again depends only on
                    // the site config.
                    PwaFragment.childView = null
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRestart() {
        super.onRestart()
        // The latest version is fetched only when permissions are granted; the callback stores it
        // in Config.serverUrl before downloading the matching pool.
        if (PermissionUtil.hasPermissions(this)) {
            DownloadUtils.getPwaVersion { newPwaVersion ->
                Config.serverUrl = newPwaVersion
                DownloadUtils.downloadPwaPool(this, newPwaVersion)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The config is reloaded each time the activity comes to the foreground, not just once at
        // creation.
        mViewModel.loadSiteConfig()
        AppTool.setImmersive(this, true)
    }

    override fun onStart() {
        super.onStart()
        // Attached here and detached in onStop, so the keyboard helper is active only while the
        // activity is visible; the two calls must stay paired.
        WebViewKeyboardHelper.with(this).attach()
    }

    override fun onStop() {
        super.onStop()
        WebViewKeyboardHelper.with(this).detach()
    }

    /**
     * True only when no popup web view is open and the config allows browser payment. A config not
     * yet loaded counts as allowing it: with a null config and no popup this returns true, so Back
     * falls through to the default handling.
     */
    fun isPaymentInBrowser(): Boolean =
        PwaFragment.childView == null && (mViewModel.mSiteConfig.value?.appPaymentInBrowser ?: true)

    fun openInBrowser() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(buildPwaUrl()))
        startActivity(intent)
    }

    /**
     * The stored JSON is parsed into an Account. A Facebook session resumes only if the SDK is
     * ready and still logged in, while Zalo starts login again. Any other mode, or a null account,
     * does nothing.
     */
    private fun restoreLoginState() {
        SharedHelper.account?.let {
            val account = Gson().fromJson(it, Account::class.java)
            when (account?.loginMode) {
                LoginMode.Facebook.mode -> {
                    if (FacebookSdk.isInitialized() && mFbHelper.isLoggedIn()) {
                        mFbHelper.requestUserInfo()
                    }
                }
                LoginMode.Zalo.mode -> {
                    mZaloHelper.login()
                }
            }
        }
    }

}
