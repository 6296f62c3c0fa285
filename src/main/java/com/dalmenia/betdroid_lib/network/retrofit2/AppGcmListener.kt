/*
 * Callback pair for a push-token lookup: onSuccess gets the token, which may be null, and
 * onFailure gets the exception.
 */
package com.dalmenia.betdroid_lib.network.retrofit2

import blog.rishabh.coroutinesretrofitdemo.ServiceListener

interface AppGcmListener : ServiceListener {
    fun onSuccess(token: String?)
    fun onFailure(e: Exception)
}
