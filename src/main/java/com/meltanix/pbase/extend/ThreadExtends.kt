package com.meltanix.pbase.extend

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
/**
 * A cached pool starts a new thread whenever none is idle, so queued blocks never wait for each
 * other.
 */
private val ioExecutor: ExecutorService by lazy { Executors.newCachedThreadPool() }

/**
 * Posts the block to the main thread, even when called from it.
 */
fun runOnUiThread(block: () -> Unit) {
    mainHandler.post(block)
}

fun runOnUiThreadDelayed(delayMillis: Long, block: () -> Unit) {
    mainHandler.postDelayed(block, delayMillis)
}

fun runOnIoThread(block: () -> Unit) {
    ioExecutor.execute(block)
}
