/*
 * Callback pair for a terms-acceptance request: success carries no value, and failure carries the
 * exception.
 */
package com.dalmenia.betdroid_lib.network.retrofit2

import blog.rishabh.coroutinesretrofitdemo.ServiceListener

interface TACAcceptResponseListener : ServiceListener {
    fun onAcceptSuccess()
    fun onAcceptFailure(e: Exception)
}
