/*
 * Callback pair for loading the terms text: onSuccess gets the text, and onFailure gets the
 * exception.
 */
package com.dalmenia.betdroid_lib.network.retrofit2

import blog.rishabh.coroutinesretrofitdemo.ServiceListener

interface TACResponseListener : ServiceListener {
    fun onSuccess(text: String)
    fun onFailure(e: Exception)
}
