/*
 * Adds to BaseView an auto-connect flag, a launch count and navigation that takes a scan flag.
 */
package com.raltalin.gotune.presentation.view

interface ConnectingView : BaseView {

    fun getAutoConnect(): Boolean

    fun getExtraCurrentLaunches(): Int

    fun startNextActivity(scan: Boolean)
}
