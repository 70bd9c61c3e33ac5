/*
 * Singleton MainThread that posts each Runnable to a Handler bound to the main Looper, so the
 * runnable runs later on the main thread. getInstance builds the instance on its first call and
 * returns that same instance afterwards.
 */
package com.raltalin.gotune.domain.executor.impl

import android.os.Handler
import android.os.Looper
import com.raltalin.gotune.domain.executor.MainThread

class MainThreadImpl private constructor() : MainThread {

    private val mHandler: Handler

    init {
        mHandler = Handler(Looper.getMainLooper())
    }

    override fun post(runnable: Runnable) {
        mHandler.post(runnable)
    }

    companion object {
        private var sMainThread: MainThread? = null

        fun getInstance(): MainThread {
                if (sMainThread == null) {
                    sMainThread = MainThreadImpl()
                }
                return sMainThread!!
            }
    }
}
