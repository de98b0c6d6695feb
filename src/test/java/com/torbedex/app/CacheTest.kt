/*
 * Checks how the page client caches web requests, against a local site server. intercept runs
 * shouldInterceptRequest on a worker thread and returns the served body, or null when the request
 * is left to the web view. fetches counts how often the server saw a path. Rows in the file
 * database show where each copy was stored and for which provider and game. Tests cover game
 * icons, assets of an open game, requests that skip the cache, downloading and unpacking a new
 * site pool on restart, and pruning of old entries at start.
 */
package com.torbedex.app

import android.Manifest
import com.jaltavia.library.constants.GameProvider
import com.jaltavia.library.data.FileDatabase
import com.jaltavia.library.data.FileModel
import com.jaltavia.library.okhttp.OkHttpUtils
import com.torbedex.app.constants.Config
import com.torbedex.app.helper.SharedHelper
import java.io.File
import java.util.concurrent.FutureTask
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CacheTest : AppTestBase() {
    private val dao get() = FileDatabase.getInstance(app).fileDao()

    // Room refuses main-thread queries, and the web engine asks from its own threads.
    private fun <T> background(block: () -> T): T = FutureTask(block).also { Thread(it).start() }.get()

    /**
     * pageClient and webView are read on the calling thread and only then passed to the worker.
     */
    private fun intercept(path: String, method: String = "GET", headers: Map<String, String> = emptyMap()): String? {
        val client = pageClient
        val view = webView
        return background { client.shouldInterceptRequest(view, request(server.url + path, method, headers))?.data?.readBytes()?.decodeToString() }
    }

    /**
     * Writes a file under the server's site folder, creating its parent folders.
     */
    private fun serve(path: String, text: String) = File(siteDir, path).apply { parentFile!!.mkdirs(); writeText(text) }

    private fun fetches(path: String) = server.requested.count { it == path }

    @Test
    fun gameIconIsFetchedOnceThenServedFromCacheAndFetchedAgainWhenStale() {
        val icon = "/images/default/games/x.png"
        serve(icon, "icon")
        launch()
        assertEquals("icon", intercept(icon))
        assertEquals(1, fetches(icon))
        val row = background { dao.getDataByUrl(server.url + icon)!! }
        assertEquals(GameProvider.IMAGES, row.provider)
        // Ages the row by hand. The next request is still served from the copy (one fetch), and it
        // moves lastAccessTime forward.
        background { dao.update(row.apply { lastAccessTime = 1L }) }
        assertEquals("icon", intercept(icon))
        assertEquals(1, fetches(icon))
        assertTrue(background { dao.getDataByUrl(server.url + icon)!!.lastAccessTime!! } > 1L)

        // With the file gone, the row points at nothing, so the icon is fetched again (two
        // fetches).
        File(row.filePath!!).delete()
        assertEquals("icon", intercept(icon))
        assertEquals(2, fetches(icon))
        // A path the server doesn't have yields no intercepted response.
        assertNull(intercept("/images/default/games/missing.png"))
    }

    @Test
    fun assetsOfAnOpenGameComeFromItsProviderCache() {
        serve("/assets/a.js", "game")
        launch()
        // Opening a game is not intercepted itself, but it sets provider PG and game g1 for the
        // assets that follow.
        assertNull(intercept("/game/play?provider_id=PG&game_id=g1"))
        assertEquals("game", intercept("/assets/a.js"))
        val row = background { dao.getDataByUrl(server.url + "/assets/a.js")!! }
        assertEquals(GameProvider.PG to "g1", row.provider to row.gameId)
        assertTrue(File(row.filePath!!).path.contains("SBI99/PG/"))

        // Once the game is left, the site's pool (empty here) answers, not the game's cache.
        assertNull(intercept("/game/logout?x=1"))
        assertNull(intercept("/assets/a.js"))
        // The asset was fetched only once, while the game was open.
        assertEquals(1, fetches("/assets/a.js"))
    }

    @Test
    fun postApiAndHealthRequestsBypassTheCacheAndAuthorizationIsStored() {
        listOf("/assets/a.js", "/v1/SBI99/balance", "/health").forEach { serve(it, "x") }
        launch()
        // Opens a game so that these checks run with a provider cache in effect.
        intercept("/game/play?provider_id=PG&game_id=g1")
        assertNull(intercept("/assets/a.js", "POST"))
        assertNull(intercept("/v1/SBI99/balance"))
        assertNull(intercept("/health?ts=1"))
        // Bypassed requests reach the server zero times, so they are left to the web view
        // entirely.
        assertEquals(listOf(0, 0, 0), listOf("/assets/a.js", "/v1/SBI99/balance", "/health").map { fetches(it) })

        assertEquals("x", intercept("/assets/a.js", headers = mapOf("Authorization" to "Bearer t1")))
        // The token from an Authorization header is stored under userToken.
        assertEquals("Bearer t1", SharedHelper.getStringValue("userToken", null))

        // Outside a game the pool (empty here) has no copy, so a request with the platform header is made as the app's.
        val platforms = mutableListOf<String?>()
        // Replaces the shared client with one that records the platform header of every request it
        // makes.
        OkHttpUtils.okHttpClient = OkHttpUtils.okHttpClient.newBuilder()
            .addInterceptor { platforms += it.request().header("X-TH1GAMES-PLATFORM"); it.proceed(it.request()) }.build()
        intercept("/game/logout?x=1")
        assertEquals("x", intercept("/assets/a.js", headers = mapOf("X-TH1GAMES-PLATFORM" to "web")))
        assertTrue("app" in platforms)
    }

    @Test
    fun restartDownloadsANewPoolVersionOnceAndSiteAssetsComeFromIt() {
        // Builds the v2 archive on the site, with two entries. bundle.txt names v2 as the current
        // version.
        val tarGz = File(siteDir, "site_resources/SBI99/pool/v2.tar.gz").apply { parentFile!!.mkdirs() }
        TarArchiveOutputStream(GzipCompressorOutputStream(tarGz.outputStream())).use { tar ->
            mapOf("index.html" to "<html>v2</html>", "img/logo.png" to "logo").forEach { (name, text) ->
                tar.putArchiveEntry(TarArchiveEntry(name).apply { size = text.length.toLong() })
                tar.write(text.toByteArray())
                tar.closeArchiveEntry()
            }
        }
        serve("site_resources/SBI99/pool/bundle.txt", "v2")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        SharedHelper.pwaVersion = "v1"
        launch()
        val pool = File(app.filesDir, "SBI99")
        // A v1 pool folder exists only so the test can see it removed.
        val old = File(pool, "v1").apply { mkdirs(); File(this, "index.html").writeText("v1") }

        controller.pause().stop().restart().start().resume()
        // After unpacking, logo.png is stored as logo.png_, while index.html keeps its name.
        waitFor { SharedHelper.pwaVersion == "v2" && !old.exists() && File(pool, "v2/img/logo.png_").isFile }
        assertEquals("<html>v2</html>", File(pool, "v2/index.html").readText())
        // The archive is deleted once it has been unpacked.
        assertFalse(File(pool, "v2.tar.gz").exists())
        assertEquals("v2", Config.serverUrl)
        assertEquals("logo", intercept("/img/logo.png"))

        Config.serverUrl = ""
        // Second restart: bundle.txt is read again (two fetches), but the archive is not
        // downloaded again (one fetch), since v2 is already installed.
        controller.pause().stop().restart().start().resume()
        // Waits for the shared client to go idle so the fetch counts are final.
        waitFor { Config.serverUrl == "v2" && OkHttpUtils.okHttpClient.dispatcher.runningCallsCount() == 0 }
        assertEquals(2, fetches("/site_resources/SBI99/pool/bundle.txt"))
        assertEquals(1, fetches("/site_resources/SBI99/pool/v2.tar.gz"))
    }

    @Test
    fun entriesUnusedForTenDaysAreDeletedAtStart() {
        val dir = File(app.filesDir, "SBI99/IMAGES").apply { mkdirs() }
        val now = System.currentTimeMillis()
        val (old, fresh) = listOf(11L, 9L).map { days ->
            FileModel().apply {
                url = "${server.url}/images/default/games/$days.png"
                filePath = File(dir, "$days.png").apply { writeText("x") }.path
                provider = GameProvider.IMAGES
                // 86,400,000 ms is one day, so the 11-day entry was created 950,400,000 ms before
                // now.
                createTime = now - days * 86_400_000L
                lastAccessTime = createTime
            }.also { background { dao.insertData(it) } }
        }
        launch()
        // The 11-day entry loses both its file and its row at start, while the 9-day one stays.
        waitFor { !File(old.filePath!!).exists() }
        assertNull(background { dao.getDataByUrl(old.url) })
        assertEquals(fresh.filePath, background { dao.getDataByUrl(fresh.url)?.filePath })
        assertTrue(File(fresh.filePath!!).exists())
    }
}
