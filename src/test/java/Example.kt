/*
 * Runs the whole library once under Robolectric against a local PosServer. It sets the base URL
 * and session, opens the registration page and feeds it a sign-in link. It then drives each
 * ServiceImpl call and the two coroutine task helpers, printing what each reports. Each
 * asynchronous step goes through call, which clears done, starts the work and runs the main looper
 * until a listener passes through show. The server is stopped before the task helpers run, since
 * they make no POS calls.
 */
import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import blog.rishabh.coroutinesretrofitdemo.AsyncTaskScope
import blog.rishabh.coroutinesretrofitdemo.ServiceListener
import com.dalmenia.betdroid_lib.environments.EnvironmentManager
import com.dalmenia.betdroid_lib.login.Session
import com.dalmenia.betdroid_lib.network.retrofit2.AppGcmListener
import com.dalmenia.betdroid_lib.network.retrofit2.ServiceImpl
import com.dalmenia.betdroid_lib.network.retrofit2.TACAcceptResponseListener
import com.dalmenia.betdroid_lib.network.retrofit2.TACResponseListener
import com.dalmenia.betdroid_lib.settings.BettingSettings
import com.dalmenia.common_lib.AsyncTaskCoroutine
import com.dalmenia.common_lib.idleMainUntil
import com.pos.gvc.gvclibrary.model.PosApiData
import com.pos.gvc.gvclibrary.model.PosApiDataResponse
import com.pos.gvc.gvclibrary.model.PosApiLoginResponse
import com.pos.gvc.gvclibrary.ui.WebViewActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import pos.gvc.com.poslibrary.R
import pos.server.PosServer

/**
 * The start: does the host app's part, as Robolectric hosts it, and prints what comes back.
 * Run it with: mvn -B test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class Example {

    private var done = false

    @Test
    fun run() {
        // Port 0 lets the system choose a free port, and baseUrl then reports the port that was
        // bound.
        val server = PosServer(0, "You accept the terms of play.")
        // PosManager reads posBaseUrl on every send, so this must be set before any POS call; the
        // server files each record under the session value set next.
        EnvironmentManager.posBaseUrl = server.baseUrl
        Session.instance().posSession = "example-session"

        // A fresh login response has workflowType 0, meaning no workflow is pending.
        PosApiData.getInstance().posApiLoginReponse = PosApiLoginResponse()
        PosApiData.getInstance().posApiDataResponse = PosApiDataResponse().apply {
            registrationUrl = "pos.example/register"
            wmid = "7"
            btag = "summer"
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("requestContent", "register")
        // setup runs create, start and resume, so the first page load has already begun when this
        // returns.
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webpagewebview)!!
        println("Page title: " + activity.findViewById<TextView>(R.id.title)!!.text)
        println("Page URL: " + shadowOf(webView).lastLoadedUrl)
        // Acts as if the page navigated to the sign-in link; WebViewActivityTest expects this to
        // store the response and finish with a result.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "bwin://login?userName=jane&ssoToken=sso-1")
        val response = PosApiData.getInstance().posApiWebviewResponse
        // getIntExtra gives 0 when MESSAGE is missing.
        println("Result code: ${shadowOf(activity).resultCode}, MESSAGE: ${shadowOf(activity).resultIntent.getIntExtra("MESSAGE", 0)}")
        println("Sign-in: userName=${response.userName} ssoToken=${response.ssoToken}")

        val context = RuntimeEnvironment.getApplication()
        // The no-argument ServiceImpl answers synchronously, so the boolean is printed directly.
        println("Settings saved: " + ServiceImpl().setUserSettings(BettingSettings("decimal", true)))
        // A bound function reference, so call starts loadTACText and then waits until the listener
        // prints.
        call(ServiceImpl(context, object : TACResponseListener {
            override fun onSuccess(text: String) = show("Terms: $text")
            override fun onFailure(e: Exception) = show("Terms failed: $e")
        })::loadTACText)
        // acceptTACText takes a FragmentActivity, and an empty one built by Robolectric is enough.
        val fragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        call { ServiceImpl(context, object : TACAcceptResponseListener {
            // Prints the keys of the server's record, which should include example-session once
            // the acceptance has been stored.
            override fun onAcceptSuccess() = show("Terms accepted; POS recorded: ${server.acceptances.keys}")
            override fun onAcceptFailure(e: Exception) = show("Acceptance failed: $e")
        }).acceptTACText(fragmentActivity) }
        call(ServiceImpl(context, object : AppGcmListener {
            override fun onSuccess(token: String?) = show("Push token: $token; POS recorded: ${server.pushRegistrations}")
            override fun onFailure(e: Exception) = show("Push token failed: $e")
        })::getGcmSenderId)
        // Frees the port; any POS call after this point would fail to connect.
        server.stop()

        // The input 21 reaches doInBackground, so the expected line is "21 doubled is 42".
        call { AsyncTaskScope().execute<Unit>(object : ServiceListener {
            override fun onPreExecute() = println("AsyncTaskScope: onPreExecute")
            override fun doInBackground(input: Any): Any = "$input doubled is ${input as Int * 2}"
            override fun onPostExecute(result: Any?) = show("AsyncTaskScope: onPostExecute($result)")
        }, CoroutineScope(Dispatchers.Main), 21) }
        // Runs the task twice: once to its end, and once cancelled while it is sleeping.
        for (cancelled in listOf(false, true)) {
            val task = object : AsyncTaskCoroutine<String, String>() {
                override fun onPreExecute() = println("AsyncTaskCoroutine: onPreExecute, status ${getStatus()}")
                override fun doInBackground(vararg params: String): String {
                    Thread.sleep(300)
                    return params.joinToString(" ").uppercase()
                }
                override fun onPostExecute(result: String?) = show("AsyncTaskCoroutine: onPostExecute($result)")
                override fun onCancelled(isCancel: Boolean) = show("AsyncTaskCoroutine: onCancelled($isCancel)")
            }
            call {
                task.execute<Unit>("hello", "world")
                if (cancelled) {
                    // Drains the main looper so that onPreExecute has run before cancel is called.
                    ShadowLooper.idleMainLooper()
                    task.cancel(true)
                }
            }
            // Waits until getStatus turns false, which AsyncTaskCoroutineTest expects both after a
            // normal end and after a cancel.
            idleMainUntil { !task.getStatus() }
            println("AsyncTaskCoroutine: status after ${if (cancelled) "cancel" else "its end"}: ${task.getStatus()}")
        }
    }

    /**
     * Every listener ends in show, so setting done here is what ends the wait in call.
     */
    private fun show(line: String) {
        println(line)
        done = true
    }

    /**
     * done is reset before start, so a result left from the previous step cannot end this wait
     * early; idleMainUntil gives up after ten seconds, so a callback that never comes only delays
     * the run.
     */
    private fun call(start: () -> Unit) {
        done = false
        start()
        idleMainUntil { done }
    }
}
