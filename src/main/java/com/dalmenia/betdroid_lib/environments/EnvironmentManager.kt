package com.dalmenia.betdroid_lib.environments

import android.content.Context
import com.dalmenia.betdroid_lib.R

object EnvironmentManager {

    /** Base URL of the POS server that PosManager calls, ending in a slash. */
    var posBaseUrl = "http://localhost:8080/"

    fun getGcmSenderId(context: Context): String = context.getString(R.string.gcm_sender_id)
}
