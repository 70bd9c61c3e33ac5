/*
 * Pairing screen contract: permission checks, connection status visuals, button and text updates,
 * and moving on with a MAC address.
 */
package com.raltalin.gotune.presentation.view

interface PairingView: BaseView {

    fun checkPermissions()

    fun setConnectionIcon(connected: Boolean)

    fun setBtnText(resId: Int)

    fun setBtnVisible(visible:Boolean)

    fun setText(resId: Int)

    fun startNextActivity(currentMacAddress: String)

    fun setImageAlpha(connected: Boolean)
}
