/*
 * Runs POS and login calls for Android callers and reports each outcome through serviceListener,
 * catching exceptions and passing them to the failure callback. The launch-based methods each cast
 * serviceListener to the listener interface they need, so the listener given must implement it.
 * context and serviceListener are lateinit, so the chosen constructor must supply whatever later
 * calls read. setUserSettings wraps the suspend variant for callers outside coroutines.
 */
package com.dalmenia.betdroid_lib.network.retrofit2

import android.content.Context
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import blog.rishabh.coroutinesretrofitdemo.ServiceListener

import com.dalmenia.betdroid_lib.R
import com.dalmenia.betdroid_lib.environments.EnvironmentManager
import com.dalmenia.betdroid_lib.login.Authorize
import com.dalmenia.betdroid_lib.login.Session
import com.dalmenia.betdroid_lib.pos.PosManager
import com.dalmenia.betdroid_lib.settings.BettingSettings
import com.dalmenia.common_lib.Logger
import com.google.firebase.iid.FirebaseInstanceId

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class ServiceImpl {

    private lateinit var context : Context
    lateinit var serviceListener : ServiceListener

    constructor()

    constructor(context: Context) {
        this.context = context
    }

    constructor(context: Context, serviceListener: ServiceListener) {
        this.context = context
        this.serviceListener = serviceListener
    }
    /**
     * Any exception from PosManager is swallowed and returned as false, so callers cannot tell a
     * thrown error from a false result.
     */
    suspend fun setUserSettingsAsync(bettingSettings: BettingSettings) : Boolean {
        var isSuccessful = false
        try {
            isSuccessful = PosManager.instance().setUserSettings(bettingSettings)
        } catch (e: Exception) {
        }
        return  isSuccessful
    }


    fun loadTACText() {
        // Launched on Main, so the listener callbacks run on the UI thread; GlobalScope ties the
        // job to no screen's lifetime.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                var result = PosManager.instance().getTacContent()
                (serviceListener as TACResponseListener).onSuccess(result)
            } catch (e : Exception) {
                (serviceListener as TACResponseListener).onFailure(e)
            }
        }
    }

    fun acceptTACText(activity: FragmentActivity) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // onAcceptSuccess fires only after finalizeTACWorkflow returns without throwing.
                Authorize.instance().finalizeTACWorkflow(activity)
                (serviceListener as TACAcceptResponseListener).onAcceptSuccess()
            } catch (e : Exception) {
                (serviceListener as TACAcceptResponseListener).onAcceptFailure(e)
            }
        }
    }

    fun getGcmSenderId() {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // The token fetch and POS registration run on the IO dispatcher; the result or
                // exception comes back to Main for the listener.
                var result = withContext(Dispatchers.IO) { getGCMRegID() }
                (serviceListener as AppGcmListener).onSuccess(result)
            } catch (e : Exception) {
                (serviceListener as AppGcmListener).onFailure(e)
            }
        }
    }

    // Fetches the push token and registers it with POS when the user is logged in
    private fun getGCMRegID(): String? {

        // senderId is read only for the log line below.
        val senderId = EnvironmentManager.getGcmSenderId(context)
        var registrationId: String? = null

        try {
            // A failed fetch is printed and leaves registrationId null, which is still registered
            // and returned.
            registrationId = FirebaseInstanceId.getInstance().getToken()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Logger.v(javaClass.getName(), "GCM: senderId=$senderId registrationId:$registrationId")

        // Registration runs only for a logged-in user, and its result is only logged, so the
        // listener never sees it.
        if (Authorize.instance().isLoggedIn) {
            val res = PosManager.instance().registerForPushNotifications(Session.instance().posSession, registrationId)
            Logger.v(javaClass.getName(), "GCM: is registered on Pos=$res")
        }
        return registrationId
    }

    private fun showGCMRegIDError() {
        // Reads context, so this needs an instance built with a context.
        val error = context.getString(R.string.push_notifications_pos_subscription_error)
        Toast.makeText(context, error, Toast.LENGTH_LONG).show()
    }


    fun setUserSettings(bettingSettings: BettingSettings) : Boolean {
        var isSuccessful = false
        // Blocks the calling thread until the async call finishes; the inner runBlocking only
        // waits for await.
        runBlocking {
            val asyncTask = async { setUserSettingsAsync(bettingSettings) }
            runBlocking {
                isSuccessful = asyncTask.await()
            }
        }
        return isSuccessful
    }
}
