/*
 * Fetches the app data model from the repository on whichever thread calls run. It then posts
 * either the model or an error message to the callback through the main-thread poster, so callback
 * methods run on that thread.
 */
package com.raltalin.gotune.domain.interactor.impl

import com.raltalin.gotune.domain.executor.Executor
import com.raltalin.gotune.domain.executor.MainThread
import com.raltalin.gotune.domain.interactor.AppDataInteractor
import com.raltalin.gotune.domain.interactor.base.AbstractInteractor
import com.raltalin.gotune.domain.model.AppDataModel
import com.raltalin.gotune.repository.AppDataRepository

class AppDataInteractorImpl(
    executor: Executor,
    mainThread: MainThread,
    private val mCallback: AppDataInteractor.Callback,
    private val mAppDataRepository: AppDataRepository
) : AbstractInteractor(
    executor, mainThread
), AppDataInteractor {
    private fun notifyError() {
        mMainThread.post { mCallback.onError("Error") }
    }

    private fun postAppDataModel(splashModel: AppDataModel) {
        mMainThread.post { mCallback.onAppDataReceived(splashModel) }
    }

    override fun run() {
        val appDataModel = mAppDataRepository.getAppDataModel()
        // A null model is the only failure case, and the callback then gets the fixed text "Error"
        // instead of a model.
        if (appDataModel == null) {
            notifyError()
            return
        }
        postAppDataModel(appDataModel)
    }
}
