/*
 * Passes verbose log lines straight to Android's Log.v under the caller's tag.
 */
package com.dalmenia.common_lib

import android.util.Log

object Logger {
    fun v(tag: String, message: String) {
        Log.v(tag, message)
    }
}
