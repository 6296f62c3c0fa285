/*
 * Runs a ServiceListener's work in three steps on the given coroutine scope: onPreExecute on the
 * scope's dispatcher, doInBackground on Dispatchers.IO, then onPostExecute back on the scope's
 * dispatcher. Because the task's own result type is Unit, the listener's background value travels
 * through the shared result field instead.
 */
package blog.rishabh.coroutinesretrofitdemo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AsyncTaskScope {

    private var result: Any? = null
    private var serviceListener: ServiceListener? = null

    fun <T> execute(serviceListener: ServiceListener, scope: CoroutineScope, input: Any) {
        this.serviceListener = serviceListener
        scope.executeAsyncTask<Int, Unit>(onPreExecute = {
            serviceListener.onPreExecute()
        }, doInBackground = {
            println("-----doInBackground----->")
            result = serviceListener.doInBackground(input)
            it(50)
            delay(1000)
            it(100)
        }, onPostExecute = {
            serviceListener.onPostExecute(result)
        }, onProgressUpdate = {})
    }


    fun <P, R> CoroutineScope.executeAsyncTask(
        onPreExecute: () -> Unit,
        doInBackground: suspend (suspend (P) -> Unit) -> R,
        onPostExecute: (R) -> Unit,
        onProgressUpdate: (P) -> Unit
    ) {
        launch {
            println("---pre1-->")
            onPreExecute()
            // Suspends until the IO work returns, so onPostExecute always sees the finished
            // result.
            val result = withContext(Dispatchers.IO) { // runs in background thread
                doInBackground {
                    // invoke method to publish the updates on the UI thread
                    withContext(Dispatchers.Main) { onProgressUpdate(it) }
                }
            }
            onPostExecute(result)
        }
    }
}
