package com.raltalin.gotune.domain.executor.impl

import com.raltalin.gotune.domain.executor.Executor
import com.raltalin.gotune.domain.interactor.base.AbstractInteractor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * This class provides a thread pool that is used to execute Interactors.
 *
 * @see Executor
 */
class ThreadExecutor private constructor() : Executor {
    private val mThreadPoolExecutor: ThreadPoolExecutor = ThreadPoolExecutor(
        CORE_POOL_SIZE,
        MAX_POOL_SIZE,
        KEEP_ALIVE_TIME.toLong(),
        TIME_UNIT,
        WORK_QUEUE
    )

    /**
     * Runs the interactor asynchronously on a background thread.
     * After the interactor has run, its `onFinished()` is called.
     *
     * @param interactor The interactor to be executed.
     */
    override fun execute(interactor: AbstractInteractor) {
        // onFinished runs on the same pool thread, right after run, even when run throws; the
        // exception then goes on to the thread's uncaught-exception handler.
        mThreadPoolExecutor.execute {
            try {
                interactor.run()
            } finally {
                interactor.onFinished()
            }
        }
    }

    companion object {
        /*
     * The singleton instance of the [ThreadExecutor].
     */
        @Volatile
        private var sThreadExecutor: ThreadExecutor? = null
        private const val CORE_POOL_SIZE = 3
        private const val MAX_POOL_SIZE = 5
        private const val KEEP_ALIVE_TIME = 120
        private val TIME_UNIT = TimeUnit.SECONDS
        /**
         * The queue is unbounded, and the pool adds threads beyond CORE_POOL_SIZE (3) only when
         * the queue is full. So at most 3 threads run, and MAX_POOL_SIZE and the 120-second
         * keep-alive never take effect.
         */
        private val WORK_QUEUE: LinkedBlockingQueue<Runnable> =
            LinkedBlockingQueue()

        /**
         * @return The singleton [ThreadExecutor] instance.
         */
        fun getInstance(): Executor {
                if (sThreadExecutor == null) {
                    sThreadExecutor = ThreadExecutor()
                }
                return sThreadExecutor!!
            }
    }
}
