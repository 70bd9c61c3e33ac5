/*
 * Tests the Bluetooth serial link, through ConnectingActivity and BluetoothSerial, against a
 * HeadsetStandIn. It covers the handshake and its answer, the five-second handshake timeout, an EQ
 * packet the headset decodes, and a failed connect. It also covers a dropped link followed by a
 * failed retry, and the request to enable Bluetooth when it is off. connecting launches the
 * activity for the headset's MAC, and the local nextScreen returns only the class name of the
 * activity it started. Timing is checked by polling with await, except for the timeout, which runs
 * on an RxJava TestScheduler.
 */
package com.raltalin.gotune.utils.bluetooth.spp

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import com.raltalin.gotune.AppTestSupport
import com.raltalin.gotune.AppTestSupport.await
import com.raltalin.gotune.AppTestSupport.launch
import com.raltalin.gotune.domain.model.equalizer.EQValues
import com.raltalin.gotune.domain.model.equalizer.Pattern
import com.raltalin.gotune.headset.HeadsetStandIn
import com.raltalin.gotune.presentation.view.activity.ConnectingActivity
import com.raltalin.gotune.presentation.view.activity.PairingActivity
import com.raltalin.gotune.presentation.view.activity.PresetsActivity
import com.raltalin.gotune.utils.CURRENT_MAC_ADDRESS
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BluetoothLinkTest {

    private lateinit var headset: HeadsetStandIn

    @Before
    fun setUp() {
        headset = AppTestSupport.freshStart()
    }

    @After
    fun tearDown() = AppTestSupport.shutDown(headset)

    private fun connecting(): ConnectingActivity =
        launch(ConnectingActivity::class.java, Intent().putExtra(CURRENT_MAC_ADDRESS, headset.address))

    /**
     * Shadows the imported helper of the same name; the result is null if the intent has no
     * component.
     */
    private fun nextScreen(activity: Activity): String? = AppTestSupport.nextScreen(activity).component?.className

    @Test
    fun handshakeIsAnsweredAndPresetsOpen() {
        headset.switchOn()
        val activity = connecting()
        await { headset.handshakes == 1 }
        // Set when the handshake went out, cleared only by the headset's reply, which also stops
        // the handshake's timeout.
        await { !activity.connectingPresenter.isHandshakeSent }
        assertTrue(activity.connectingPresenter.mTimerHandshakeSubscription!!.isDisposed)
        // Once the handshake is answered, the next screen is PresetsActivity.
        assertEquals(PresetsActivity::class.java.name, nextScreen(activity))
    }

    @Test
    fun anUnansweredHandshakeTimesOutAfterFiveSeconds() {
        // The computation scheduler is replaced by this clock, so its timers move only when the
        // test advances it, and new-thread work runs in place on the calling thread.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        RxJavaPlugins.setNewThreadSchedulerHandler { Schedulers.trampoline() }
        ShadowBluetoothDevice.reset() // a socket that connects, with no headset behind it to answer
        val presenter = connecting().connectingPresenter
        await { presenter.isHandshakeSent }
        // Four seconds in, the handshake must still count as sent.
        clock.advanceTimeBy(4, TimeUnit.SECONDS)
        await { true }
        assertTrue(presenter.isHandshakeSent)
        // One more second reaches five, after which the flag is expected to clear.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        await { !presenter.isHandshakeSent }
    }

    @Test
    fun eqPacketIsDecodedByTheHeadset() {
        headset.switchOn()
        val activity = connecting()
        await { headset.handshakes == 1 }
        val peaks = EQValues.getDefaultEQPeakList()
        // Over the default list, index 0 gets gain -10 and quality 0.5, and index 4 gets gain 0
        // and quality 1.5, in steps of 2.5 and 0.25.
        peaks.forEachIndexed { i, peak ->
            peak.gain = (i - 4) * 2.5f
            peak.quality = 0.5f + i * 0.25f
        }
        // The packet is built from a Pattern holding these peaks and written over the presenter's
        // open link.
        activity.connectingPresenter.bluetoothSerial.write(BluetoothRequest.setEqReq(Pattern().apply { setEQList(peaks) }))
        await { headset.lastEq != null }
        // Frequencies are cut to Int with toInt to match the headset's decoded peaks.
        assertEquals(peaks.map { HeadsetStandIn.Peak(it.frequency.toInt(), it.gain, it.quality) }, headset.lastEq)
    }

    @Test
    fun failedConnectOpensPairing() {
        headset.switchOff()
        val activity = connecting()
        // With the headset off the connect fails, the activity opens pairing, and no handshake
        // goes out.
        assertEquals(PairingActivity::class.java.name, nextScreen(activity))
        assertEquals(0, headset.handshakes)
    }

    @Test
    fun droppedLinkIsOneDisconnectAndAFailedRetryNoOther() {
        val events = mutableListOf<String>()
        // Records only connect, failure and disconnect callbacks, in the order they arrive; the
        // others do nothing.
        val listener = object : BluetoothSerialListener {
            override fun onBluetoothNotSupported() {}
            override fun onBluetoothDisabled() {}
            override fun onConnectingBluetoothDevice() {}
            override fun onBluetoothDeviceConnected(name: String, address: String) { events += "connected $name" }
            override fun onBluetoothDeviceConnectionFailed() { events += "failed" }
            override fun onBluetoothDeviceDisconnected() { events += "disconnected" }
            override fun onBluetoothSerialRead(message: String) {}
            override fun onBluetoothSerialWrite(message: String) {}
        }
        // The link is driven directly with this listener, without an activity.
        val link = BluetoothSerial.getInstance(RuntimeEnvironment.getApplication(), listener)
        headset.switchOn()
        link.setPairedDeviceMacAddress(headset.address)
        link.connect()
        await { link.isConnected() }
        // Switching the headset off drops the live link.
        headset.switchOff()
        await { "disconnected" in events }
        // A reconnect while the headset is still off must fail.
        link.connect()
        await { "failed" in events }
        // The fall from connecting to 0 that follows the failure adds nothing.
        repeat(5) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        // Exactly three events: one connect carrying the headset's name, one disconnect and one
        // failure.
        assertEquals(listOf("connected ${headset.name}", "disconnected", "failed"), events)
    }

    @Test
    fun bluetoothOffAsksToEnableThenConnects() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        val activity = connecting()
        val request = shadowOf(activity).nextStartedActivityForResult
        // With Bluetooth off, the activity asks for ACTION_REQUEST_ENABLE under REQUEST_ENABLE_BT.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.action)
        assertEquals(BluetoothEnableRequest.REQUEST_ENABLE_BT, request.requestCode)
        // Bluetooth and the headset are turned on before RESULT_OK is delivered, so the connect
        // that follows can succeed.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        headset.switchOn()
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        await { headset.handshakes == 1 }
        // The presenter's link is connected after one handshake.
        assertTrue(activity.connectingPresenter.bluetoothSerial.isConnected())
    }
}
