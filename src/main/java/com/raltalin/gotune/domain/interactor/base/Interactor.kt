package com.raltalin.gotune.domain.interactor.base

// Общий интерфейс для всех интеракторов
interface Interactor {
    /**
     * Results reach callers through callbacks, not a return value.
     */
    fun execute()
}
