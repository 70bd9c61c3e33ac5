package com.raltalin.gotune.presentation.presenter

import com.raltalin.gotune.presentation.view.BaseView

/**
 * setView must run before any other call, because implementations cast the view and store it in a
 * lateinit field.
 */
interface Presenter {

    fun setView(view: BaseView)

    fun getView(): BaseView?

    /**
     * Method that control the lifecycle of the view. It should be called in the view's
     * (Activity or Fragment) onResume() method.
     */
    fun resume()

    /**
     * Method that control the lifecycle of the view. It should be called in the view's (Activity or Fragment) onPause() method.
     */
    fun pause()

    /**
     * Method that control the lifecycle of the view. It should be called in the view's
     * (Activity or Fragment) onDestroy() method.
     */
    fun destroy()

    fun start()
}
