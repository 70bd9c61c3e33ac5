/*
 * Base for background interactors. execute marks the task as running and hands it to the thread
 * executor, and subclasses supply run. cancel and onFinished reset the volatile flags that other
 * threads read.
 */
package com.raltalin.gotune.domain.interactor.base

import com.raltalin.gotune.domain.executor.Executor
import com.raltalin.gotune.domain.executor.MainThread

abstract class AbstractInteractor(protected var mThreadExecutor: Executor, protected var mMainThread: MainThread) : Interactor {
    @Volatile
    var isRunning: Boolean = false
        protected set
    @Volatile
    protected var mIsCanceled: Boolean = false

    abstract fun run()

    fun cancel() {
        mIsCanceled = true
        isRunning = false
    }

    fun onFinished() {
        isRunning = false
        mIsCanceled = false
    }

    override fun execute() {
        // This is set before the handoff, so isRunning is already true when execute returns.
        isRunning = true
        mThreadExecutor.execute(this)
    }

}
