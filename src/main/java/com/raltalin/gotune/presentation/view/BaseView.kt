/*
 * Operations that presenters call on their screen: toasts, Bluetooth enabling, navigation,
 * progress and failure dialogs, and reading the current MAC address extra.
 */
package com.raltalin.gotune.presentation.view

import android.app.Activity
import android.content.Context
import io.reactivex.functions.Action

interface BaseView {

    fun showToast(message: String)

    fun getApplicationContext(): Context

    fun enableBluetooth()

    fun startNextActivity(nextActivityClass: Class<out Activity>)

    fun showConnectingProgress()

    fun dismissConnectingProgress()

    /**
     * The first action runs on retry and the second on reset, for example reconnect and pairing in
     * SettingsPresenter.
     */
    fun showConnectionFailedMessage(onClickRetryListener: Action, onClickResetListener: Action)

    fun getExtraCurrentMacAddress(): String?

    fun dismissConnectionFailedDialog()

}
