/*
 * Runs submitted closures one at a time, in order, on a single non-daemon thread that starts when
 * the object is first used.
 */
package com.rentaria.sec01.methodcall

import java.util.concurrent.LinkedTransferQueue
import java.util.concurrent.TimeUnit

object Worker {
    private val queue = LinkedTransferQueue<() -> Unit>()
    // Background thread that runs queued tasks one after another
    private val thread = kotlin.concurrent.thread(isDaemon = false) {
        while (true) {
            // A null after the timeout just loops again, so the thread never exits.
            val f = queue.poll(10, TimeUnit.SECONDS)
            f?.invoke()
        }
    }

    fun run(f: () -> Unit) {
        queue.add(f)
    }
}
