/*
 * Holds one Bluetooth event: a required type code plus optional state, bytes, name and address.
 */
package com.raltalin.gotune.utils.bluetooth.spp.model

data class BluetoothEvent(
    var type: Int,
    var state: Int? = null,
    var obj: ByteArray? = null,
    var name: String? = null,
    var address: String? = null
)
