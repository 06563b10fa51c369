package com.ky.gamesdk.internal

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs blocks on the main thread or on a shared pool of background threads.
 */
object AsyncExecutor {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * A cached pool starts a new thread whenever none is idle, so a block never waits in a queue
     * behind a slow one.
     */
    private val ioExecutor: ExecutorService = Executors.newCachedThreadPool()

    /**
     * Posts the block to the main looper, even when called from the main thread.
     */
    fun runOnUiThread(block: () -> Unit) {
        mainHandler.post(block)
    }

    fun runOnIoThread(block: () -> Unit) {
        ioExecutor.execute(block)
    }

    /**
     * Same pool as runOnIoThread.
     */
    fun execute(block: () -> Unit) = runOnIoThread(block)
}
