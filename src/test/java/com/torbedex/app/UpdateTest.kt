/*
 * Tests the update flow driven by the site config's version.android. A newer version shows a
 * non-cancellable dialog whose button downloads the APK from the site and starts an install intent
 * through the file provider; a same, older or missing version shows nothing. The same config also
 * sets isPaymentInBrowser, and needUpdate's segment-by-segment version compare is checked
 * directly. serve swaps the config the local site answers with by restarting it, since configJson
 * is read through a getter over the mutable config.
 */
package com.torbedex.app

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.google.gson.Gson
import com.jaltavia.library.model.ConfigBean
import com.torbedex.app.activity.view.IndexActivity
import com.torbedex.app.utils.UpdateUtils
import com.torbedex.sabai99.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class UpdateTest : AppTestBase() {
    /**
     * Default config: 9.9.9 is above the app's version, and payment in the browser is off.
     */
    private var config = """{"code":0,"version":{"android":"9.9.9"},"appPaymentInBrowser":false}"""
    override val configJson get() = config

    /**
     * Stops the running site before changing the text and starting again, so later fetches get the
     * new JSON.
     */
    private fun serve(json: String) {
        server.stop()
        config = json
        startSite()
    }

    /**
     * Collects text views depth-first in child order, so the list follows the dialog's layout
     * order, which the assertion below compares exactly.
     */
    private fun textViews(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> view.children.flatMap { textViews(it) }.toList()
        else -> emptyList()
    }

    @Test
    fun newerVersionShowsTheUpdateDialogWhoseButtonDownloadsAndInstallsTheApk() {
        launch()
        waitFor { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog()
        val views = textViews(dialog.findViewById(android.R.id.content))
        // Expected in layout order: title, ready message, then the button, each formatted with the
        // config's version where it takes one.
        val texts = listOf(app.getString(R.string.xupdate_lab_update_title, "9.9.9"),
            app.getString(R.string.xupdate_lab_ready_update, "9.9.9"), app.getString(R.string.xupdate_lab_update))
        assertEquals(texts, views.map { it.text.toString() })
        assertFalse(shadowOf(dialog).isCancelable)
        val button = views.last()
        button.performClick()
        // The button's text changes to the download label as soon as it is clicked.
        assertEquals(app.getString(R.string.download), button.text)
        waitFor { button.text == app.getString(R.string.download_faild) } // no APK on the storage yet
        // The APK path is built from the version, app_v9.9.9_release.apk under site_resources/apk,
        // so the second click finds it.
        File(siteDir, "site_resources/apk/app_v9.9.9_release.apk").apply { parentFile!!.mkdirs() }.writeText("apk")
        button.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = shadowOf(activity).nextStartedActivity
        // The download lands in filesDir/update and is handed to the installer through the
        // fileProvider authority, not as a file path.
        assertEquals("content://com.torbedex.sabai99.fileProvider/files/update/app_v9.9.9_release.apk", install.data.toString())
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("apk", File(app.filesDir, "update/app_v9.9.9_release.apk").readText())
    }

    @Test
    fun sameOlderOrMissingVersionShowsNoDialog() {
        // The three cases are a version equal to the app's (1.0.0), an older one (0.9.12, which
        // loses on its first segment although 12 > 9), and no version key at all.
        for (version in listOf(",\"version\":{\"android\":\"1.0.0\"}", ",\"version\":{\"android\":\"0.9.12\"}", "")) {
            serve("""{"code":0$version}""")
            launch()
            // Waits until the config has arrived, so the missing dialog is checked after the check
            // could have run.
            waitFor { activity.mViewModel.mSiteConfig.value != null }
            assertNull(ShadowDialog.getLatestDialog())
        }
    }

    @Test
    fun paymentInBrowserFollowsTheConfigAndIsTrueWithoutOne() {
        controller = Robolectric.buildActivity(IndexActivity::class.java).create()
        // Only created, so no config has loaded yet and payment in the browser defaults to true.
        assertTrue(activity.isPaymentInBrowser())
        controller.start().resume()
        waitFor { activity.mViewModel.mSiteConfig.value != null }
        assertFalse(activity.isPaymentInBrowser())
        serve("""{"code":0,"appPaymentInBrowser":true}""")
        // Clearing the value lets the wait below tell the refetched config from the old one; the
        // pause and resume then fetch it again.
        activity.mViewModel.mSiteConfig.value = null
        controller.pause().resume()
        waitFor { activity.mViewModel.mSiteConfig.value != null }
        assertTrue(activity.isPaymentInBrowser())
    }

    @Test
    fun needUpdateComparesVersionNumbersOneByOne() {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.9.9"
        fun needs(version: String) =
            UpdateUtils.needUpdate(Gson().fromJson("""{"version":{"android":"$version"}}""", ConfigBean::class.java))
        assertTrue(listOf("1.10.0", "1.9.10", "2", "1.9.9.1").all(::needs))
        assertFalse(listOf("1.9.9", "1.9.9.0", "1.9", "1.8.10", "0.10.0").any(::needs))
    }
}
