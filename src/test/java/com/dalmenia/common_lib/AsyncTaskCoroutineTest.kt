/*
 * Tests the stage order of AsyncTaskCoroutine and its status flag. onPreExecute, onPostExecute and
 * onCancelled are observed by running the main looper, while doInBackground is held on a latch so
 * the test decides when it returns.
 */
package com.dalmenia.common_lib

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class AsyncTaskCoroutineTest {

    private val events = mutableListOf<String>()
    /**
     * Keeps doInBackground blocked until countDown is called, so the status can be checked while
     * the work is running.
     */
    private val release = CountDownLatch(1)

    private val task = object : AsyncTaskCoroutine<String, String>() {
        override fun onPreExecute() { events += "pre" }
        override fun doInBackground(vararg params: String): String {
            events += "background ${params.joinToString()}"
            release.await()
            return "done"
        }
        override fun onPostExecute(result: String?) { events += "post $result" }
        override fun onCancelled(isCancel: Boolean) { events += "cancelled $isCancel" }
    }

    @Test
    fun runsTheStagesInOrderWhileStatusIsTrue() {
        task.execute<Unit>("a", "b")
        // The status is already true right after execute returns, before any stage has been seen.
        assertTrue(task.getStatus())
        idleMainUntil { events.size == 2 }
        assertTrue(task.getStatus())
        release.countDown()
        // Waits for the post event and a false status together, then checks them separately.
        idleMainUntil { events.size == 3 && !task.getStatus() }
        assertEquals(listOf("pre", "background a, b", "post done"), events)
        assertFalse(task.getStatus())
    }

    @Test
    fun cancelCallsOnCancelledAndSkipsPostExecute() {
        task.execute<Unit>("a")
        idleMainUntil { events.size == 2 }
        // Cancels while doInBackground is still blocked; releasing the latch then lets it return,
        // and onPostExecute must not follow.
        task.cancel(true)
        release.countDown()
        // Gives the background return time to finish before the main looper is drained.
        Thread.sleep(200)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("pre", "background a", "cancelled true"), events)
        assertFalse(task.getStatus())
    }
}
