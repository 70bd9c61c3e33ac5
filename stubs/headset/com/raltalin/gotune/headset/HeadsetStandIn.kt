package com.raltalin.gotune.headset

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.os.Parcel
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import java.io.DataInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.UUID

/**
 * STAND-IN for the headset, a Bluetooth device that is not rebuilt here. Under Robolectric it is
 * the far end of the RFCOMM socket that ShadowBluetoothDevice hands the app: it reads the app's
 * packets from the socket's output sink with the app's framing (0x55, L, four header bytes, L
 * payload bytes), answers the handshake with a packet through the input feeder, and keeps the last
 * EQ settings it decoded (the layout written down in BluetoothRequest).
 */
class HeadsetStandIn(val address: String = "00:11:22:33:44:55", val name: String = "GoTune Headset") {

    data class Peak(val frequency: Int, val gain: Float, val quality: Float)

    @Volatile var handshakes = 0
        private set
    @Volatile var lastEq: List<Peak>? = null
        private set

    private val adapter = BluetoothAdapter.getDefaultAdapter()
    val device: BluetoothDevice = adapter.getRemoteDevice(address)
    private var socket: BluetoothSocket? = null
    private var link: Thread? = null

    /** Bonds the headset to the phone: it is then among the adapter's bonded devices. */
    fun pair(): HeadsetStandIn {
        val parcel = Parcel.obtain()
        parcel.writeInt(BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET)
        parcel.setDataPosition(0)
        shadowOf(device).apply {
            setName(name)
            setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel))
            setBondState(BluetoothDevice.BOND_BONDED)
            setCreatedBond(true)
        }
        parcel.recycle()
        shadowOf(adapter).setBondedDevices(setOf(device))
        return this
    }

    /**
     * Switches the headset on: the next socket the app creates to it is served by this headset.
     * The shadow gives every device one shared socket, so a fresh one is made and taken here.
     */
    fun switchOn(): HeadsetStandIn {
        switchOff()
        ShadowBluetoothDevice.reset()
        val socket = device.createRfcommSocketToServiceRecord(SPP)
        val shadow = shadowOf(socket)
        val fromApp = DataInputStream(shadow.outputStreamSink)
        val toApp = shadow.inputStreamFeeder
        this.socket = socket
        link = Thread {
            try {
                while (true) {
                    if (fromApp.readUnsignedByte() != 0x55) continue
                    val packet = ByteArray(fromApp.readUnsignedByte() + 6)
                    packet[0] = 0x55
                    packet[1] = (packet.size - 6).toByte()
                    fromApp.readFully(packet, 2, packet.size - 2)
                    answer(packet)?.let { toApp.write(it); toApp.flush() }
                }
            } catch (e: IOException) {
                // switched off, or the app closed the link
            }
        }.apply { isDaemon = true; start() }
        return this
    }

    /**
     * Switches the headset off: a link in use drops, and a connect to the closed socket fails.
     */
    fun switchOff() {
        link?.apply { interrupt(); join(1000) }
        link = null
        val socket = socket ?: device.createRfcommSocketToServiceRecord(SPP)
        val shadow = shadowOf(socket)
        shadow.outputStreamSink.close()
        // The app's reader comes to the end of the stream.
        shadow.inputStreamFeeder.close()
        socket.close()
    }

    private fun answer(packet: ByteArray): ByteArray? {
        val header = packet.copyOfRange(2, 6)
        if (header.contentEquals(HANDSHAKE_HEADER)) {
            handshakes++
            // The reply: the request's header and one payload byte, 0 (accepted).
            return byteArrayOf(0x55, 1) + header + 0
        }
        if (header[0] == SET_EQ) {
            val values = ByteBuffer.wrap(packet, 6, packet.size - 6)
            lastEq = List((packet.size - 6) / 6) {
                Peak(values.short.toInt() and 0xFFFF, values.short / 10f, (values.short.toInt() and 0xFFFF) / 100f)
            }
        }
        return null
    }

    companion object {
        private val SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
        private val HANDSHAKE_HEADER = byteArrayOf(0x01, 0x01, 0x00, 0x59)
        private const val SET_EQ: Byte = 0x02
    }
}
