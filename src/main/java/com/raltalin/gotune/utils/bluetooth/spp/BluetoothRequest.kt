package com.raltalin.gotune.utils.bluetooth.spp

import com.raltalin.gotune.domain.model.equalizer.EQPeakModel
import com.raltalin.gotune.domain.model.equalizer.Pattern
import java.nio.ByteBuffer
import kotlin.math.roundToInt

/**
 * Builds the packets the app writes to the headset. An EQ packet is framed like the handshake and
 * every packet SPPService reads, L + 6 bytes in all:
 *   byte 0      0x55
 *   byte 1      L = 6 * n, the payload length for n peaks (9 in the app: L = 54)
 *   bytes 2..5  header: 0x02 (set EQ), 0x00, 0x00, n
 *   bytes 6..   the n peaks in band order, 6 bytes each, three big-endian 16-bit values:
 *               frequency in Hz (20..20000), gain in tenths of a dB as a signed value
 *               (-100..100), quality in hundredths (30..300).
 */
object BluetoothRequest {
    private const val PACKET_START: Byte = 0x55
    private const val SET_EQ: Byte = 0x02
    private const val PEAK_SIZE = 6

    fun setEqReq(pattern: Pattern): ByteArray = setEqReq(pattern.eqPeakList)

    fun setEqReq(peaks: List<EQPeakModel>): ByteArray {
        val length = peaks.size * PEAK_SIZE
        val packet = ByteBuffer.allocate(length + 6)
            .put(PACKET_START).put(length.toByte())
            .put(SET_EQ).put(0).put(0).put(peaks.size.toByte())
        for (peak in peaks) {
            packet.putShort(peak.frequency.roundToInt().toShort())
            packet.putShort((peak.gain * 10).roundToInt().toShort())
            packet.putShort((peak.quality * 100).roundToInt().toShort())
        }
        return packet.array()
    }
}
