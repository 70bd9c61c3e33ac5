package com.raltalin.gotune.domain.interactor

import com.raltalin.gotune.domain.interactor.base.Interactor
import com.raltalin.gotune.domain.model.AppPresetModel

interface AppPresetInteractor : Interactor {
    /**
     * A result arrives either as a model or as an error message.
     */
    interface Callback {
        /**
         * Позволяет получить данные о новом AppPresetModel
         */
        fun onAppPresetReceived(appPresetModel: AppPresetModel)
        fun onError(error: String)
    }
}
