/*
 * Each call opens one HttpURLConnection to the base URL plus a path, such as tac or tac/accept,
 * through send. send sets the method and header and writes any body; the answer comes when
 * responseCode or inputStream is read. getTacContent and acceptTac pass through check, which turns
 * any status other than 200 into an IOException, while setUserSettings and
 * registerForPushNotifications return whether the status was 200. The suspend methods switch to
 * Dispatchers.IO, but registerForPushNotifications runs on whatever thread calls it.
 */
package com.dalmenia.betdroid_lib.pos

import com.dalmenia.betdroid_lib.environments.EnvironmentManager
import com.dalmenia.betdroid_lib.login.Session
import com.dalmenia.betdroid_lib.settings.BettingSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Client of the POS server at EnvironmentManager.posBaseUrl; the user's POS session goes in a header. */
class PosManager {

    suspend fun getTacContent(): String = withContext(Dispatchers.IO) {
        val connection = send("GET", "tac", null, null)
        check(connection)
        connection.inputStream.bufferedReader().use { it.readText() }
    }

    suspend fun setUserSettings(settings: BettingSettings): Boolean = withContext(Dispatchers.IO) {
        // Builds a form body in which only oddsFormat is URL-encoded; BettingSettings("decimal",
        // true) gives oddsFormat=decimal&acceptOddsChanges=true.
        val body = "oddsFormat=${encode(settings.oddsFormat)}&acceptOddsChanges=${settings.acceptOddsChanges}"
        // Reads the session at call time, so with a null posSession no header is sent and only a
        // 200 answer gives true.
        send("PUT", "settings", Session.instance().posSession, body).responseCode == HttpURLConnection.HTTP_OK
    }

    /**
     * Blocks the calling thread, and a null registrationId is sent as an empty value.
     */
    fun registerForPushNotifications(posSession: String?, registrationId: String?): Boolean =
        send("POST", "push", posSession, "registrationId=${encode(registrationId ?: "")}")
            .responseCode == HttpURLConnection.HTTP_OK

    suspend fun acceptTac(posSession: String?) = withContext(Dispatchers.IO) {
        // Passes an empty string rather than null, so send still writes a body.
        check(send("POST", "tac/accept", posSession, ""))
    }

    private fun send(method: String, path: String, posSession: String?, body: String?): HttpURLConnection {
        val connection = URL(EnvironmentManager.posBaseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        // When posSession is null, the request carries no session header at all.
        posSession?.let { connection.setRequestProperty(SESSION_HEADER, it) }
        if (body != null) {
            connection.doOutput = true
            // Kotlin's toByteArray encodes as UTF-8, and use closes the stream once the body is
            // written.
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        return connection
    }

    private fun check(connection: HttpURLConnection) {
        // Reading responseCode waits for the answer; the message names the status and the URL, for
        // example POS answered 401 to a tac/accept URL.
        if (connection.responseCode != HttpURLConnection.HTTP_OK) {
            throw IOException("POS answered ${connection.responseCode} to ${connection.url}")
        }
    }

    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

    companion object {
        const val SESSION_HEADER = "X-Pos-Session"

        private val posManager = PosManager()

        fun instance() = posManager
    }
}
