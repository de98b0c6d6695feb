/*
 * Tests Zalo and Facebook sign-in in two ways: from the page's /login?provider= link, and by
 * restoring a stored account at launch. Each case first puts a user on the SDK objects
 * (ZaloSDK.Instance.signedInUser, FacebookSdk.signedInUser, the current AccessToken), then
 * launches. awaitSignIn then polls the local server's login list and SharedHelper.account until
 * they agree. Failure cases count onSignInFail calls and check that no account, refresh token or
 * posted login is left behind.
 */
package com.torbedex.app

import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.torbedex.app.helper.SharedHelper
import com.torbedex.app.signIn.SignInResponse
import com.torbedex.app.signIn.ZaloHelper
import com.zing.zalo.zalosdk.oauth.ZaloSDK
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SignInTest : AppTestBase() {
    private val zaloUser = ZaloSDK.User("z42", "Zed", "http://pic.test/z.png")
    private val fbUser = FacebookSdk.User("f7", "Fay", "fay@mail.test", "http://pic.test/f.png")

    /**
     * Feeds the page client a navigation to the login link, as if the page had followed it, then
     * idles so the reaction runs before the caller checks.
     */
    private fun openLogin(provider: String) {
        pageClient.shouldOverrideUrlLoading(webView, request("${server.url}/login?provider=$provider"))
        idle()
    }

    /**
     * Expires 60000 ms after now, so isExpired (now after expires) stays false for the length of a
     * test.
     */
    private fun liveSession() = AccessToken("fb-live", "f7", Date(System.currentTimeMillis() + 60000))

    /** Waits until the account posted as the logins-th login is stored and its site token loaded; returns it. */
    private fun awaitSignIn(provider: String, id: String, logins: Int = 1): JSONObject {
        // Both parts are needed: the count picks the logins-th post, and the token match proves
        // the stored account came from that post. Without the match, an account written by an
        // earlier login could pass.
        waitFor {
            server.logins.size == logins &&
                SharedHelper.account?.let { JSONObject(it).optString("accessToken") } == server.logins.last().optString("accessToken")
        }
        val stored = JSONObject(SharedHelper.account!!)
        assertEquals(listOf(provider, id), listOf(stored.getString("provider"), stored.getString("id")))
        // The site token starts with provider and id, e.g. "?token=zalo-z42-" for the Zalo user
        // above.
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith("${server.url}/?token=$provider-$id-"))
        return server.logins.last()
    }

    @Test
    fun zaloLoginFromThePageStoresTheAccountAndLoadsTheSiteToken() {
        ZaloSDK.Instance.signedInUser = zaloUser
        launch()
        openLogin("zalo")
        val posted = awaitSignIn("zalo", "z42")
        assertEquals(listOf("Zed", "http://pic.test/z.png"), listOf(posted.getString("name"), posted.getString("picture")))
        assertFalse(SharedHelper.getStringValue("refreshToken", null).isNullOrEmpty())
    }

    @Test
    fun zaloWithoutAUserOrWithAWrongVerifierFailsAndStoresNothing() {
        launch()
        val failures = AtomicInteger()
        // Delegates every SignInResponse member to the activity except onSignInFail, which only
        // counts, so failures can be observed without the activity reacting.
        val helper = ZaloHelper(object : SignInResponse by activity {
            override fun onSignInFail() { failures.incrementAndGet() }
        }, activity)
        // No Zalo user is signed in yet, so this first login must fail once.
        helper.login()
        idle()
        assertEquals(1, failures.get())
        ZaloSDK.Instance.signedInUser = zaloUser
        helper.login()
        helper.generatePkce() // the exchange now sends a verifier that does not match the challenge given
        // The second failure arrives later, after the token exchange, hence the wait rather than
        // an idle.
        waitFor { failures.get() == 2 }
        assertNull(SharedHelper.account)
        assertNull(SharedHelper.getStringValue("refreshToken", null))
        assertTrue(server.logins.isEmpty())
    }

    @Test
    fun facebookLoginFromThePageLogsInOnceThenReusesTheSessionButNotBeforeTheConfig() {
        FacebookSdk.signedInUser = fbUser
        launch()
        // sdkInitialize sets initialized only when an app id is set, so this waits for the launch
        // to apply one. The next line then undoes it so the first login meets an uninitialised
        // SDK.
        waitFor { FacebookSdk.isInitialized() }
        FacebookSdk.initialized = false
        // With the SDK not initialised, the login shows a "Facebook Error" toast and creates no
        // session.
        openLogin("facebook")
        assertEquals("Facebook Error", ShadowToast.getTextOfLatestToast())
        assertNull(AccessToken.getCurrentAccessToken())
        FacebookSdk.initialized = true
        openLogin("facebook")
        val session = AccessToken.getCurrentAccessToken()!!
        val posted = awaitSignIn("facebook", "f7")
        assertEquals(listOf(session.token, "fay@mail.test"), listOf(posted.getString("accessToken"), posted.getString("email")))
        // Clearing the stored account forces a second sign-in. With the session still current, it
        // must post again (logins = 2) but reuse the same AccessToken object.
        SharedHelper.account = null
        openLogin("facebook")
        awaitSignIn("facebook", "f7", logins = 2)
        assertSame(session, AccessToken.getCurrentAccessToken()) // no second login
    }

    @Test
    fun restoreAtStartSignsInAgainWithAStoredZaloAccountOrALiveFacebookSession() {
        ZaloSDK.Instance.signedInUser = zaloUser
        // A stored account holds only provider and id; the launch must sign in again from it.
        SharedHelper.account = """{"provider":"zalo","id":"z42"}"""
        launch()
        awaitSignIn("zalo", "z42")
        FacebookSdk.signedInUser = fbUser
        FacebookSdk.initialized = true
        AccessToken.setCurrentAccessToken(liveSession())
        SharedHelper.account = """{"provider":"facebook","id":"f7"}"""
        launch()
        // The server keeps the Zalo login from the first launch, so this is the second post, and
        // it must carry the live session's token.
        assertEquals("fb-live", awaitSignIn("facebook", "f7", logins = 2).getString("accessToken"))
    }

    @Test
    fun restoreAtStartIgnoresAnExpiredFacebookSessionAnUnknownModeOrNoAccount() {
        ZaloSDK.Instance.signedInUser = zaloUser
        FacebookSdk.signedInUser = fbUser
        FacebookSdk.initialized = true
        // Date(0) is long past, so isExpired is true and the restore must not use this session.
        val expired = AccessToken("fb-old", "f7", Date(0))
        AccessToken.setCurrentAccessToken(expired)
        SharedHelper.account = """{"provider":"facebook","id":"f7"}"""
        launch()
        assertSame(expired, AccessToken.getCurrentAccessToken()) // a refused user info request would log out
        AccessToken.setCurrentAccessToken(liveSession())
        // Covers an unsupported provider and no stored account at all; the live session set just
        // above must not be picked up by either launch.
        for (account in listOf("""{"provider":"google","id":"g1"}""", null)) {
            SharedHelper.account = account
            launch()
        }
        // Waiting 3000 for any login must time out with IllegalStateException, so none of the
        // three launches in this test posted a login.
        assertThrows(IllegalStateException::class.java) { waitFor(3000) { server.logins.isNotEmpty() } }
    }
}
