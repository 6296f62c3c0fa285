/*
 * Runs an AsyncTask-style lifecycle on coroutines: execute launches onPreExecute on Main, which
 * then runs doInBackground on IO, waits for it, and launches onPostExecute on Main with the stored
 * result. The three stage jobs are kept so cancel and getStatus can reach them.
 */
package com.dalmenia.common_lib

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

abstract class AsyncTaskCoroutine<I, O> {

    private var onPreExecuteJob: Job? = null
    private var doInBackgroundJob: Deferred<Unit>? = null
    private var onPostExecuteJob: Job? = null

    /**
     * Set from the IO coroutine and read on Main only after await; stays null until doInBackground
     * returns.
     */
    var result: O? = null

    protected open fun onPreExecute() {}
    protected abstract fun doInBackground(vararg params: I): O
    protected open fun onPostExecute(result: O?) {}
    protected open fun onCancelled(isCancel: Boolean) {}


    /**
     * Returns this at once, before any stage has run.
     */
    open fun <T> execute(vararg input: I): AsyncTaskCoroutine<I, O>? {
        onPreExecuteJob = GlobalScope.launch(Dispatchers.Main) {
            onPreExecute()
            callAsync(*input)
        }

        return this
    }

    // Runs doInBackground on IO, waits for it, then hands the result to onPostExecute on Main.
    private suspend fun callAsync(vararg input: I) {
        doInBackgroundJob = GlobalScope.async(Dispatchers.IO) {
            result = doInBackground(*input)
        }
        doInBackgroundJob?.await()
        onPostExecuteJob = GlobalScope.launch(Dispatchers.Main) {
            onPostExecute(result)
        }
    }


    /**
     * Cancels only the jobs already created, then calls onCancelled whether or not anything was
     * running.
     */
    fun cancel(isCancel: Boolean) {
        println("cancelled--->")
        onPreExecuteJob?.cancel()
        doInBackgroundJob?.cancel()
        onPostExecuteJob?.cancel()
        onCancelled(isCancel)
    }

    fun getStatus() : Boolean {
        // The first job stays active while it awaits the background stage, so this is true from
        // execute until onPostExecute ends.
        if (onPreExecuteJob?.isActive == true || doInBackgroundJob?.isActive == true || onPostExecuteJob?.isActive == true) {
            return true
        } else {
            return false
        }
    }
}
