package com.dalmenia.betdroid_lib.login

import androidx.fragment.app.FragmentActivity
import com.dalmenia.betdroid_lib.pos.PosManager

class Authorize {

    val isLoggedIn: Boolean
        get() = Session.instance().posSession != null

    /** Reports to POS that the session's user accepted the terms; throws when POS refuses. */
    suspend fun finalizeTACWorkflow(activity: FragmentActivity) {
        PosManager.instance().acceptTac(Session.instance().posSession)
    }

    companion object {
        private val authorize = Authorize()

        fun instance() = authorize
    }
}
