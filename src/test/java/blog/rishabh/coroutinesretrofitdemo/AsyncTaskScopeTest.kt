/*
 * Checks that AsyncTaskScope.execute runs a ServiceListener's stages in order: onPreExecute first,
 * then doInBackground off the main thread with the given input, then onPostExecute with its return
 * value.
 */
package blog.rishabh.coroutinesretrofitdemo

import android.os.Looper
import com.dalmenia.common_lib.idleMainUntil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AsyncTaskScopeTest {

    @Test
    fun deliversTheListenersResultAfterPreExecute() {
        val events = mutableListOf<String>()
        val listener = object : ServiceListener {
            override fun onPreExecute() { events += "pre" }
            // Records whether this runs on the main looper's thread; the expected false shows the
            // work left the main thread.
            override fun doInBackground(input: Any): Any? { events += "background $input on main ${Looper.getMainLooper().isCurrentThread}"; return "result" }
            override fun onPostExecute(result: Any?) { events += "post $result" }
        }
        AsyncTaskScope().execute<Unit>(listener, CoroutineScope(Dispatchers.Main), 7)
        // Dispatchers.Main posts to Robolectric's main looper, so the looper must be run until all
        // three events are in.
        idleMainUntil { events.size == 3 }
        assertEquals(listOf("pre", "background 7 on main false", "post result"), events)
    }
}
