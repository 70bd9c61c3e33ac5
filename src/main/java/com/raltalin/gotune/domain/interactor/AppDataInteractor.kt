package com.raltalin.gotune.domain.interactor

import com.raltalin.gotune.domain.interactor.base.Interactor
import com.raltalin.gotune.domain.model.AppDataModel

interface AppDataInteractor : Interactor {
    /**
     * A result arrives either as a model or as an error message.
     */
    interface Callback {
        /**
         * Позволяет получить данные о новом AppDataModel
         */
        fun onAppDataReceived(appDataModel: AppDataModel)

        fun onError(error: String)
    }
}
