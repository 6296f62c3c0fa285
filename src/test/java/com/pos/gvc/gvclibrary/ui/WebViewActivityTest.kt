/*
 * Drives the web page screen under Robolectric with the shared PosApiData, filled again before
 * each test. It checks which page each requestContent loads, how sign-in links from the page end
 * the screen, and how the header, certificate errors and loading dialog behave. start builds the
 * intent and brings the activity up, and the extension helpers read the WebView, the title, and
 * the shadow's last loaded URL and WebViewClient. Navigation is simulated by calling the client's
 * callbacks directly instead of loading pages.
 */
package com.pos.gvc.gvclibrary.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.http.SslCertificate
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.TextView
import com.pos.gvc.gvclibrary.model.PosApiData
import com.pos.gvc.gvclibrary.model.PosApiDataResponse
import com.pos.gvc.gvclibrary.model.PosApiLoginResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pos.gvc.com.poslibrary.R
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    /**
     * Stored in PosApiData by reference, so setting workflowType here changes what the next
     * started screen reads.
     */
    private val login = PosApiLoginResponse()

    @Before
    fun fillPosApiData() {
        PosApiData.getInstance().posApiDataResponse = PosApiDataResponse().apply {
            registrationUrl = "pos.example/register"
            forgotPasswordUrl = "https://pos.example/password"
            workflowUrl = "pos.example/workflow"
            postLoginUrl = "pos.example/post-login"
            wmid = "7"
            btag = "b1"
            tdpheh = "t2"
            cmpName = "spring"
        }
        PosApiData.getInstance().posApiLoginReponse = login
        // Cleared before each test so a test can tell whether the screen stored a new sign-in.
        PosApiData.getInstance().posApiWebviewResponse = null
    }

    private fun start(requestContent: String, vararg extras: Pair<String, Int>): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("requestContent", requestContent)
        // Only Int extras are passed this way, such as header_color.
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
    }

    private fun Activity.webView() = findViewById<WebView>(R.id.webpagewebview)
    private fun Activity.title() = findViewById<TextView>(R.id.title)!!.text.toString()
    private fun Activity.loadedUrl() = shadowOf(webView()).lastLoadedUrl
    private fun Activity.client() = shadowOf(webView()).webViewClient

    @Test
    fun registerPageCarriesTheTrackingValues() {
        val activity = start("register")
        assertEquals("Registration", activity.title())
        assertEquals("https://pos.example/register?wm=7&btag=b1&tdpeh=t2&campaignName=spring", activity.loadedUrl())
    }

    @Test
    fun forgotPasswordPage() {
        val activity = start("password")
        assertEquals("Forgot password", activity.title())
        // An address that already has a scheme is loaded unchanged.
        assertEquals("https://pos.example/password", activity.loadedUrl())
    }

    @Test
    fun pendingWorkflowTakesPrecedenceOverPostLogin() {
        // With workflowType 0, post_login opens the post-login page; once the type is 1, the same
        // request opens the workflow page under a different title.
        assertEquals("https://pos.example/post-login", start("post_login").loadedUrl())
        login.workflowType = 1
        val activity = start("post_login")
        assertEquals("Pending actions", activity.title())
        assertEquals("https://pos.example/workflow", activity.loadedUrl())
    }

    @Test
    fun signInLinkStoresTheResponseAndFinishes() {
        val activity = start("register")
        // The client handles the sign-in link itself and returns true, so the WebView does not
        // load it.
        assertTrue(activity.client().shouldOverrideUrlLoading(activity.webView(), "bwinex://login?userName=jane&ssoToken=t1"))
        assertTrue(activity.isFinishing)
        // Without a pending workflow the expected values are result 2000 and MESSAGE 300; the next
        // test expects MESSAGE 100 when a workflow is pending.
        assertEquals(2000, shadowOf(activity).resultCode)
        assertEquals(300, shadowOf(activity).resultIntent.getIntExtra("MESSAGE", 0))
        assertEquals("jane", PosApiData.getInstance().posApiWebviewResponse.userName)
        assertEquals("t1", PosApiData.getInstance().posApiWebviewResponse.ssoToken)
    }

    @Test
    fun pendingWorkflowSignInAnswers100() {
        login.workflowType = 2
        val activity = start("post_login")
        // A link with a different scheme signs in the same way; only the pending workflow changes
        // MESSAGE.
        activity.client().shouldOverrideUrlLoading(activity.webView(), "bwin://login?userName=jane&ssoToken=t1")
        assertEquals(100, shadowOf(activity).resultIntent.getIntExtra("MESSAGE", 0))
    }

    @Test
    fun noSsoAndIncompleteLinksLeaveThePageOpen() {
        val activity = start("register")
        // Both links are consumed without finishing the screen, and the latest toast reads
        // FAILURE.
        assertTrue(activity.client().shouldOverrideUrlLoading(activity.webView(), "bwin://NoSso"))
        assertTrue(activity.client().shouldOverrideUrlLoading(activity.webView(), "bwin://login?userName=jane"))
        assertEquals("FAILURE", ShadowToast.getTextOfLatestToast())
        // An ordinary https link gives false, so the WebView loads it itself.
        assertFalse(activity.client().shouldOverrideUrlLoading(activity.webView(), "https://pos.example/next"))
        assertFalse(activity.isFinishing)
        assertNull(PosApiData.getInstance().posApiWebviewResponse)
    }

    @Test
    fun headerButtonClosesWithoutResult() {
        val activity = start("register")
        // Closing from the header sets no result, so the result code stays RESULT_CANCELED.
        activity.findViewById<View>(R.id.left_image_container)!!.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun certificateErrorNamesTheHostOrTheUrl() {
        val activity = start("register")
        val certificate = SslCertificate("pos.example", "issuer", Date(), Date())
        // Each pair gives an error URL and the name the dialog should show: the host when the URL
        // has one, otherwise the raw text.
        for ((url, shown) in listOf("https://bad.pos.example/page" to "bad.pos.example", "no url" to "no url")) {
            // Each round checks only the latest alert dialog's message.
            activity.client().onReceivedSslError(activity.webView(), SslErrorHandler(), SslError(SslError.SSL_UNTRUSTED, certificate, url))
            assertEquals("The certificate of $shown is not valid, so the page was not loaded.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        }
    }

    @Test
    fun loadingDialogFollowsThePageAndHeaderTakesItsColour() {
        // header_color sets the colour of the top panel's background.
        val activity = start("password", "header_color" to Color.RED)
        assertEquals(Color.RED, (activity.findViewById<View>(R.id.top_panel)!!.background as ColorDrawable).color)
        // The latest dialog is the loading dialog, shown while the first page loads.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // onPageFinished hides the dialog and onPageStarted shows it again, so it follows each
        // page load.
        activity.client().onPageFinished(activity.webView(), activity.loadedUrl())
        assertFalse(dialog.isShowing)
        activity.client().onPageStarted(activity.webView(), activity.loadedUrl(), null)
        assertTrue(dialog.isShowing)
    }
}
