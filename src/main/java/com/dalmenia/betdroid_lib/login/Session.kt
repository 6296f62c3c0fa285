package com.dalmenia.betdroid_lib.login

class Session {

    /** The POS session of the logged-in user, set by the host app after its login; null when logged out. */
    var posSession: String? = null

    companion object {
        private val session = Session()

        fun instance() = session
    }
}
