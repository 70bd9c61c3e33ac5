package com.raltalin.gotune.presentation

import android.Manifest
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.raltalin.gotune.AppTestSupport
import com.raltalin.gotune.AppTestSupport.app
import com.raltalin.gotune.AppTestSupport.await
import com.raltalin.gotune.AppTestSupport.launch
import com.raltalin.gotune.AppTestSupport.nextScreen
import com.raltalin.gotune.R
import com.raltalin.gotune.headset.HeadsetStandIn
import com.raltalin.gotune.presentation.view.activity.PairingActivity
import com.raltalin.gotune.presentation.view.activity.PresetsActivity
import com.raltalin.gotune.repository.AppDataRepositoryImpl
import com.raltalin.gotune.utils.CURRENT_MAC_ADDRESS
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PairingTest {

    private lateinit var headset: HeadsetStandIn
    /**
     * The shadowed default adapter, which freshStart switched on.
     */
    private val adapter = BluetoothAdapter.getDefaultAdapter()

    @Before
    fun setUp() {
        headset = AppTestSupport.freshStart()
    }

    @After
    fun tearDown() = AppTestSupport.shutDown(headset)

    private fun PairingActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The headset's sound (A2DP) link going from one state to another, as the system tells it. */
    private fun a2dp(from: Int, to: Int) = app.sendBroadcast(Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
        .putExtra(BluetoothDevice.EXTRA_DEVICE, headset.device)
        .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, from).putExtra(BluetoothProfile.EXTRA_STATE, to))

    /**
     * Waits for the success text, then checks that the button now reads Continue and that the
     * repository holds this headset's MAC and name.
     */
    private fun connected(pairing: PairingActivity) {
        await { pairing.text(R.id.info_text) == "Connection established" }
        assertEquals("Continue", pairing.text(R.id.scan_again_btn))
        val stored = AppDataRepositoryImpl(app).getAppDataModel()!!
        assertEquals(headset.address, stored.macAddress)
        assertEquals(headset.name, stored.deviceName)
    }

    /**
     * The headset is on before launch, so the screen's first attempt on the bonded headset
     * succeeds without discovery.
     */
    @Test
    fun aBondedHeadsetIsConnectedAndStoredAndContinueOpensPresets() {
        headset.switchOn()
        val pairing = launch(PairingActivity::class.java)
        connected(pairing)
        // The link was opened once, with one handshake and no repeat.
        assertEquals(1, headset.handshakes)
        pairing.findViewById<Button>(R.id.scan_again_btn).performClick()
        // Continue starts Presets and passes the stored MAC as an extra.
        val next = nextScreen(pairing)
        assertEquals(PresetsActivity::class.java.name, next.component!!.className)
        assertEquals(headset.address, next.getStringExtra(CURRENT_MAC_ADDRESS))
    }

    @Test
    fun discoveryWaitsForLocationThenAFoundHeadsetIsBondedAndConnected() {
        // With no bonded devices and an unbonded headset the screen must discover. With fine
        // location denied, it asks for that permission first and does not start discovery.
        shadowOf(adapter).setBondedDevices(emptySet())
        shadowOf(headset.device).setBondState(BluetoothDevice.BOND_NONE)
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val controller = Robolectric.buildActivity(PairingActivity::class.java).setup()
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
            shadowOf(controller.get()).lastRequestedPermission.requestedPermissions.single())
        assertFalse(adapter.isDiscovering)

        // Granting the permission and then pausing and resuming the activity stands for the user
        // returning from the prompt; discovery is expected only after this.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        controller.pause().resume()
        assertTrue(adapter.isDiscovering)
        headset.switchOn()
        // ACTION_FOUND hands the screen the headset; the test then waits until the device reports
        // itself bonded.
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, headset.device))
        await { headset.device.bondState == BluetoothDevice.BOND_BONDED }
        // The bond change is broadcast by hand, completing the BONDING to BONDED step after which
        // the screen is expected to connect.
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, headset.device)
            .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING)
            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED))
        connected(controller.get())
    }

    @Test
    fun aSoundLinkMadeBeforeAnyAttemptIsStored() {
        // With no bonded devices the screen has no headset to try, so only the sound-link
        // broadcast can name one.
        shadowOf(adapter).setBondedDevices(emptySet())
        val pairing = launch(PairingActivity::class.java)
        // A sound link going from CONNECTING to CONNECTED is enough for the screen to report
        // success and store the address.
        a2dp(BluetoothProfile.STATE_CONNECTING, BluetoothProfile.STATE_CONNECTED)
        await { pairing.text(R.id.info_text) == "Connection established" }
        assertEquals(headset.address, AppDataRepositoryImpl(app).getAppDataModel()!!.macAddress)
    }

    /**
     * The first scan's timer starts at launch, and at 10 s a dropped sound link shows Scan again
     * early. The click must start a new 30 s window. At 30 s from launch the old timer would fire,
     * but the button stays hidden; it shows again only at 40 s, which is 30 s after the click.
     */
    @Test
    fun scanAgainWaitsItsOwnThirtySeconds() {
        val clock = TestScheduler()
        // Routes Schedulers.computation() to the test clock, so timers move only with
        // advanceTimeBy; shutDown resets this.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val pairing = launch(PairingActivity::class.java)
        clock.advanceTimeBy(10, TimeUnit.SECONDS)
        a2dp(BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_DISCONNECTED)
        val button = pairing.findViewById<Button>(R.id.scan_again_btn)
        await { button.visibility == View.VISIBLE }
        button.performClick()
        clock.advanceTimeBy(20, TimeUnit.SECONDS) // the first scan's thirty seconds are over
        // A single looper step, so that work the clock posted to the main thread is done before
        // the check.
        await { true }
        assertEquals(View.GONE, button.visibility)
        clock.advanceTimeBy(10, TimeUnit.SECONDS)
        await { button.visibility == View.VISIBLE }
    }

    @Test
    fun withNoHeadsetScanAgainShowsAfterThirtySeconds() {
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val pairing = launch(PairingActivity::class.java)
        // One looper step lets work posted at launch run before the button is checked to be
        // hidden.
        await { true }
        val button = pairing.findViewById<Button>(R.id.scan_again_btn)
        assertEquals(View.GONE, button.visibility)
        // With no headset, the full 30 s timeout brings up the retry button and the hint.
        clock.advanceTimeBy(30, TimeUnit.SECONDS)
        await { button.visibility == View.VISIBLE }
        assertEquals("Scan again", button.text.toString())
        assertEquals("Turn the headphones on and keep them close", pairing.text(R.id.info_text))
    }
}
