/*
 * Tests ServiceImpl against a local PosServer. Before each test the base URL and session are set,
 * and after each test the server is stopped and the default proxy selector put back. Every
 * listener appends its result or exception to one events list, and each test runs the main looper
 * until something arrives. The cases cover saving settings, loading and accepting the terms, and
 * the push token, each both logged in and without a session or a reachable server.
 */
package com.dalmenia.betdroid_lib.network.retrofit2

import androidx.fragment.app.FragmentActivity
import blog.rishabh.coroutinesretrofitdemo.ServiceListener
import com.dalmenia.betdroid_lib.environments.EnvironmentManager
import com.dalmenia.betdroid_lib.login.Session
import com.dalmenia.betdroid_lib.settings.BettingSettings
import com.dalmenia.common_lib.idleMainUntil
import com.google.firebase.iid.FirebaseInstanceId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pos.server.PosServer
import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class ServiceImplTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own server on a free port
     * and its own events list.
     */
    private val server = PosServer(0, "Terms and conditions")
    private val events = mutableListOf<Any?>()
    /**
     * Saved here so the push test's recording selector can be put back after every test.
     */
    private val defaultProxySelector = ProxySelector.getDefault()

    private val tacListener = object : TACResponseListener {
        override fun onSuccess(text: String) { events += text }
        override fun onFailure(e: Exception) { events += e }
    }
    private val acceptListener = object : TACAcceptResponseListener {
        override fun onAcceptSuccess() { events += "accepted" }
        override fun onAcceptFailure(e: Exception) { events += e }
    }
    private val gcmListener = object : AppGcmListener {
        override fun onSuccess(token: String?) { events += token }
        override fun onFailure(e: Exception) { events += e }
    }

    private fun service(listener: ServiceListener) =
        ServiceImpl(RuntimeEnvironment.getApplication(), listener)

    @Before
    fun logIn() {
        EnvironmentManager.posBaseUrl = server.baseUrl
        // Tests that need a logged-out case clear this themselves after the logged-in part.
        Session.instance().posSession = "session-1"
    }

    @After
    fun stopServer() {
        server.stop()
        // Restores the JVM-wide selector so the recording one does not carry into other tests.
        ProxySelector.setDefault(defaultProxySelector)
    }

    @Test
    fun savesSettingsOnlyWhenLoggedIn() {
        assertTrue(ServiceImpl().setUserSettings(BettingSettings("decimal", true)))
        // The server stores the raw form body under the X-Pos-Session header value.
        assertEquals("oddsFormat=decimal&acceptOddsChanges=true", server.settings["session-1"])
        Session.instance().posSession = null
        // With no session, no header is sent, the server answers 401 and the result is false.
        assertFalse(ServiceImpl().setUserSettings(BettingSettings("decimal", true)))
    }

    @Test
    fun loadsTheTermsOrReportsTheFailure() {
        service(tacListener).loadTACText()
        idleMainUntil { events.isNotEmpty() }
        assertEquals(listOf<Any?>("Terms and conditions"), events)
        // With the server stopped the next request cannot connect, and that failure must reach
        // onFailure as an IOException.
        server.stop()
        events.clear()
        service(tacListener).loadTACText()
        idleMainUntil { events.isNotEmpty() }
        assertTrue(events.single() is IOException)
    }

    @Test
    fun acceptsTheTermsOnlyWhenLoggedIn() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        service(acceptListener).acceptTACText(activity)
        idleMainUntil { events.isNotEmpty() }
        assertEquals(listOf<Any?>("accepted"), events)
        assertTrue(server.acceptances.containsKey("session-1"))
        // Without a session the server answers 401, which must reach onAcceptFailure as an
        // IOException.
        Session.instance().posSession = null
        events.clear()
        service(acceptListener).acceptTACText(activity)
        idleMainUntil { events.isNotEmpty() }
        assertTrue(events.single() is IOException)
    }

    @Test
    fun givesThePushTokenAndRegistersItWhenLoggedIn() {
        // The JDK asks the proxy selector on the thread that connects.
        val connectingThreads = mutableListOf<Thread>()
        ProxySelector.setDefault(object : ProxySelector() {
            // Records the thread of every connection attempt, which shows where the push
            // registration ran.
            override fun select(uri: URI) = listOf(Proxy.NO_PROXY).also { connectingThreads += Thread.currentThread() }
            override fun connectFailed(uri: URI, address: SocketAddress, e: IOException) {}
        })
        // The token stays the same for the app instance, so it can be read before the call and
        // compared afterwards.
        val token = FirebaseInstanceId.getInstance().getToken()
        service(gcmListener).getGcmSenderId()
        idleMainUntil { events.isNotEmpty() }
        assertEquals(listOf<Any?>(token), events)
        assertEquals("registrationId=$token", server.pushRegistrations["session-1"])
        // Fails if no connection was made at all, or if one was made on the test's own thread.
        assertFalse(connectingThreads.isEmpty() || Thread.currentThread() in connectingThreads)
        Session.instance().posSession = null
        events.clear()
        server.pushRegistrations.clear()
        // While logged out, the token must still be delivered but nothing is registered with POS.
        service(gcmListener).getGcmSenderId()
        idleMainUntil { events.isNotEmpty() }
        assertEquals(listOf<Any?>(token), events)
        assertTrue(server.pushRegistrations.isEmpty())
    }
}
