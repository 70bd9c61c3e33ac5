/*
 * Holds the launch count, saved device identity and auto-connect choice.
 */
package com.raltalin.gotune.domain.model

data class AppDataModel (
    val numberOfAppLaunches: Int,
    val macAddress: String? = null,
    val deviceName: String? = null,
    val autoConnect:Boolean = true
)
