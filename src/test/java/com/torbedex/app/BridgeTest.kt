package com.torbedex.app

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import com.google.firebase.analytics.FirebaseAnalytics
import com.jaltavia.library.common.utils.FileUtil
import com.onesignal.OneSignal
import com.onesignal.shortcutbadger.ShortcutBadger
import com.torbedex.app.constants.Config
import com.torbedex.app.helper.SharedHelper
import com.jaltavia.library.data.FileDatabase
import com.jaltavia.library.data.FileModel
import java.io.File
import kotlin.concurrent.thread
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BridgeTest : AppTestBase() {
    private val analytics get() = FirebaseAnalytics.getInstance(app)

    /** The page's callback id and data from the JS answer the app loaded back. */
    private fun answer(js: String?) = JSONObject(js!!.substringAfter("('").substringBeforeLast("')").replace("\\\\", "\\"))
        .let { it.getString("responseId") to it.optString("responseData") }

    /**
     * Each call takes the next started intent off the queue. Null means nothing more was started.
     */
    private fun opened(): Intent? = shadowOf(activity).nextStartedActivity

    /** Launches and forgets what the start opened (the permission request). */
    private fun launchClean() = launch().also { shadowOf(it).clearNextStartedActivities() }

    @Test
    fun authCallsAnswerSaveAndResetTheStoredAccount() {
        launch()
        // The expected "" stands for a null answer as well as an empty one. JSONObject.put with a
        // null value leaves out responseData, and optString gives "" for a missing key.
        assertEquals("cb1" to "", answer(sendFromPage("getAuth", null, "cb1")))
        val account = """{"loginMode":"zalo","id":"u1"}"""
        sendFromPage("saveAuth", account)
        // The account is kept as the exact string the page sent, not reparsed.
        assertEquals(account, SharedHelper.account)
        assertEquals("cb2" to account, answer(sendFromPage("getAuth", null, "cb2")))
        sendFromPage("resetAuth", null)
        assertNull(SharedHelper.account)
    }

    @Test
    fun openUrlLineOpensTheOfficialAccountChatWithTheDefaultIdWhenEmpty() {
        launchClean()
        // Config is global state, so the finally block puts the default back for later tests.
        Config.defaultLineOaId = "oaDefault"
        try {
            sendFromPage("openUrl", JSONObject().put("url", "line").put("officialLineAt", "oa1").put("uidSite", "U7"))
            assertEquals(Intent.ACTION_VIEW to Uri.parse("line://oaMessage/oa1/?U7"), opened()!!.let { it.action to it.data })
            // An empty officialLineAt falls back to Config.defaultLineOaId, here "oaDefault".
            sendFromPage("openUrl", JSONObject().put("url", "line").put("officialLineAt", "").put("uidSite", "U7"))
            assertEquals(Uri.parse("line://oaMessage/oaDefault/?U7"), opened()!!.data)
        } finally {
            Config.defaultLineOaId = ""
        }
    }

    @Test
    fun openUrlOpensANonEmptyShareLink() {
        launchClean()
        sendFromPage("openUrl", JSONObject().put("url", "facebook").put("shareLink", "http://127.0.0.1/s?r=1"))
        assertEquals(Intent.ACTION_VIEW to Uri.parse("http://127.0.0.1/s?r=1"), opened()!!.let { it.action to it.data })
        sendFromPage("openUrl", JSONObject().put("url", "facebook").put("shareLink", ""))
        // An empty shareLink starts no activity at all.
        assertNull(opened())
    }

    @Test
    fun pushEventsLogsTheEventWithItsFieldsAndUserPropertiesAndIgnoresMalformedJson() {
        launch()
        sendFromPage("pushEvents", """{"event":"login","method":"zalo","level":3,"user_properties":{"vip":"gold"}}""")
        val (name, bundle) = analytics.events.last()
        assertEquals("login" to "zalo", name to bundle!!.getString("method"))
        // Other fields keep their JSON type: the number 3 is readable with getInt.
        assertEquals(3, bundle.getInt("level"))
        assertEquals("gold", analytics.userProperties["vip"])
        val count = analytics.events.size
        // Truncated JSON is dropped without logging, so the event count stays the same.
        sendFromPage("pushEvents", """{"event":"login",""")
        assertEquals(count, analytics.events.size)
        // A null user_properties still lets the event through.
        sendFromPage("pushEvents", """{"event":"logout","user_properties":null}""")
        assertEquals("logout", analytics.events.last().first)
    }

    @Test
    fun pushEventsSendsAPurchaseOncePerTransactionIdAndNeverWithoutOne() {
        launch()
        // The same transaction_id sent twice gives one purchase event, and a purchase without an
        // id gives none. The ids already sent are kept in SharedHelper.sendOrderList.
        repeat(2) { sendFromPage("pushEvents", """{"event":"purchase","transaction_id":"T1","value":9.5}""") }
        sendFromPage("pushEvents", """{"event":"purchase","value":2}""")
        val purchases = analytics.events.filter { it.first == "purchase" }
        assertEquals(listOf("T1"), purchases.map { it.second!!.getString("transaction_id") })
        assertEquals(listOf("T1"), SharedHelper.sendOrderList)
    }

    @Test
    fun sentTagsBecomeOneSignalTags() {
        launch()
        sendFromPage("sentTags", """{"level":"5","vip":"gold"}""")
        assertEquals("""{"level":"5","vip":"gold"}""", OneSignal.tags.last().toString())
    }

    @Test
    fun uidSiteSetsTheOneSignalExternalId() {
        launch()
        sendFromPage("uidSite", """{"id":"site-42"}""")
        assertEquals("site-42", OneSignal.externalUserId)
    }

    @Test
    fun badgeNumberSetsTheLauncherBadgeCount() {
        launch()
        sendFromPage("badgeNumber", """{"badgeNumber":7}""")
        assertEquals(7, ShortcutBadger.count)
    }

    @Test
    fun updateAppStorageStoresAValidCodeThatTheNextPwaUrlCarriesAndIgnoresAnInvalidOne() {
        launch()
        // Builds a fresh PWA URL on each call and reads its ac query parameter.
        val ac = { Uri.parse(activity.buildPwaUrl()).getQueryParameter("ac") }
        // A referralCode key is accepted as well as ac.
        sendFromPage("updateAppStorage", """{"referralCode":"ABCD1234"}""")
        assertEquals("ABCD1234", ac())
        sendFromPage("updateAppStorage", """{"ac":"ZZ99"}""")
        assertEquals("ZZ99", ac())
        // A value containing a space and '!' is rejected, and the earlier ZZ99 stays.
        sendFromPage("updateAppStorage", """{"ac":"bad code!"}""")
        assertEquals("ZZ99", ac())
    }

    @Test
    fun lockPortraitLocksTheScreenToPortrait() {
        launch()
        // Starting from a sensor orientation shows that lockPortrait really changed it.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        sendFromPage("lockPortrait", null)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
    }

    @Test
    fun clearCacheEmptiesTheAssetCache() {
        launch()
        val dir = File(FileUtil.getAppDir(activity, "SBI99/IMAGES"))
        File(dir, "a.png").writeText("x")
        val dao = FileDatabase.getInstance(app).fileDao()
        // Room is written from a worker thread, which is joined before the test goes on.
        thread { dao.insertData(FileModel().apply { url = "http://127.0.0.1/a.png"; filePath = "$dir/a.png" }) }.join()
        sendFromPage("clearCache", null)
        // The clear runs asynchronously, so the test waits for the folder to disappear.
        waitFor { !dir.exists() }
        // Starts at -1 so that a failed query cannot pass for an empty table.
        var rows = -1
        thread { rows = dao.getAllData().size }.join()
        assertEquals(0, rows)
    }
}
