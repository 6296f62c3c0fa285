package com.dalmenia.common_lib

import org.robolectric.shadows.ShadowLooper

/** Runs the main looper, where Dispatchers.Main posts, until done() holds or ten seconds pass. */
fun idleMainUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(5)
    }
}
