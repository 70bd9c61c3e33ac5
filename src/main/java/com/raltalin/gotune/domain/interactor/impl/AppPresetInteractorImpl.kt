/*
 * Fetches the app preset model from the repository on whichever thread calls run. It then posts
 * either the model or an error message to the callback through the main-thread poster, so callback
 * methods never run on the worker thread.
 */
package com.raltalin.gotune.domain.interactor.impl

import com.raltalin.gotune.domain.executor.Executor
import com.raltalin.gotune.domain.executor.MainThread
import com.raltalin.gotune.domain.interactor.AppPresetInteractor
import com.raltalin.gotune.domain.interactor.base.AbstractInteractor
import com.raltalin.gotune.domain.model.AppPresetModel
import com.raltalin.gotune.repository.AppPresetRepository

class AppPresetInteractorImpl(
    executor: Executor,
    mainThread: MainThread,
    private val mCallback: AppPresetInteractor.Callback,
    private val mAppPresetRepository: AppPresetRepository
) : AbstractInteractor(
    executor, mainThread
), AppPresetInteractor {
    private fun notifyError() {
        mMainThread.post { mCallback.onError("Error") }
    }

    private fun postAppPresetModel(appPresetModel: AppPresetModel) {
        mMainThread.post { mCallback.onAppPresetReceived(appPresetModel) }
    }
    override fun run() {
        val appPresetModel = mAppPresetRepository.getAppPresetModel()
        // A null model is the only failure case, and the callback then gets the fixed text "Error"
        // instead of a model.
        if (appPresetModel == null) {
            notifyError()
            return
        }
        postAppPresetModel(appPresetModel)
    }
}
