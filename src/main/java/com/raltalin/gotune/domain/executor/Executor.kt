package com.raltalin.gotune.domain.executor

import com.raltalin.gotune.domain.interactor.base.AbstractInteractor

/**
 * An interface for asynchronous execution of interactors.
 */
interface Executor {
    /**
     * Runs the interactor asynchronously on a background thread.
     *
     * @param interactor The interactor to be executed.
     */
    fun execute(interactor: AbstractInteractor)
}
