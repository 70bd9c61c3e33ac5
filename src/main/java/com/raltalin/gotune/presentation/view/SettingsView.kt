/*
 * Settings screen contract: show device details, return to pairing, and show disconnecting
 * progress.
 */
package com.raltalin.gotune.presentation.view

interface SettingsView: BaseView {
    fun updateView(deviceName: String?, macAddress: String, isAutoConnectEnabled: Boolean)

    fun startPairingActivity()

    fun showDisconnectingProgress()
}
