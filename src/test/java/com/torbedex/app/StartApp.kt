package com.torbedex.app

import android.app.Activity
import org.robolectric.RuntimeEnvironment
import com.torbedex.app.base.BaseApplication
import com.torbedex.app.constants.Config
import com.torbedex.stub.SiteServer
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The host's part of a start (README): serves the site's stand-in, points the app at it, launches the
 * manifest's launcher activity and prints what the page's web view loaded. Not one of the tests.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val site = File("stubs/site")
        val server = SiteServer(File(site, "config.json"), site).apply { start() }
        Config.baseUrl = server.url
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        Robolectric.buildActivity(launcher, launch).setup()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val webView = app.indexActivity?.mPwaFragment?.agentWeb?.webCreator?.webView
        println("Started ${launcher.simpleName}; web view loaded: ${webView?.let { shadowOf(it).lastLoadedUrl }}")
        server.stop()
    }
}
