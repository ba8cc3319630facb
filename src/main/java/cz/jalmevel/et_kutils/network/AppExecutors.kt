/*
 * Shares three process-wide executors: a single thread so disk tasks run one at a time in order,
 * three threads for network calls, and one that posts to the Android main thread.
 */
package cz.jalmevel.et_kutils.network

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AppExecutors {
    private val diskIO: ExecutorService = Executors.newSingleThreadExecutor()

    private val networkIO: ExecutorService = Executors.newFixedThreadPool(3)

    private val mainThread = MainThreadExecutor()

    fun diskIO(): Executor = diskIO

    fun networkIO(): Executor = networkIO

    fun mainThread(): Executor = mainThread

    private class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            // The command is queued on the main looper and runs later, never inline.
            mainThreadHandler.post(command)
        }
    }
}
