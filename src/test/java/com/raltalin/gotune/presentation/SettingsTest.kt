/*
 * Drives SettingsActivity under Robolectric for a HeadsetStandIn whose address and name are stored
 * in AppDataRepositoryImpl before each test. setUp calls freshStart, stores that headset and
 * switches it on, and tearDown hands the same headset to shutDown. Each test opens the screen with
 * the headset's MAC as CURRENT_MAC_ADDRESS. It then checks what the screen shows and what a click
 * writes back to storage, to the headset's bond and to the next started screen.
 */
package com.raltalin.gotune.presentation

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.widget.Switch
import android.widget.TextView
import com.raltalin.gotune.AppTestSupport
import com.raltalin.gotune.AppTestSupport.app
import com.raltalin.gotune.AppTestSupport.await
import com.raltalin.gotune.AppTestSupport.launch
import com.raltalin.gotune.AppTestSupport.nextScreen
import com.raltalin.gotune.R
import com.raltalin.gotune.headset.HeadsetStandIn
import com.raltalin.gotune.presentation.view.activity.PairingActivity
import com.raltalin.gotune.presentation.view.activity.SettingsActivity
import com.raltalin.gotune.repository.AppDataRepositoryImpl
import com.raltalin.gotune.utils.CURRENT_MAC_ADDRESS
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private lateinit var headset: HeadsetStandIn
    /**
     * A getter, not a stored value: each use builds a new AppDataRepositoryImpl over app, so each
     * read goes to what is stored at that moment.
     */
    private val repository get() = AppDataRepositoryImpl(app)

    @Before
    fun setUp() {
        headset = AppTestSupport.freshStart()
        // Stored before the switch-on, so a screen launched later finds this headset as the saved
        // one.
        repository.update(headset.address, headset.name)
        headset.switchOn()
    }

    @After
    fun tearDown() {
        AppTestSupport.shutDown(headset)
    }

    /**
     * Each call launches a new SettingsActivity, passing the headset's address so the screen shows
     * that headset.
     */
    private fun settings() = launch(SettingsActivity::class.java,
        Intent().putExtra(CURRENT_MAC_ADDRESS, headset.address))

    @Test
    fun showsTheStoredHeadsetAndKeepsTheAutoConnectSwitch() {
        val screen = settings()
        val switch = screen.findViewById<Switch>(R.id.settings_connect_automatically_switch)
        // Polled, not asserted at once: the switch must come up checked, showing the stored
        // auto-connect flag as on.
        await { switch.isChecked }
        assertEquals("Model: ${headset.name}", screen.findViewById<TextView>(R.id.settings_model_tv).text.toString())
        assertEquals("MAC: ${headset.address}", screen.findViewById<TextView>(R.id.settings_mac_tv).text.toString())
        // One click turns the switch off, and the next line checks that the change reached
        // storage, not only the view.
        switch.performClick()
        // The !! makes the test fail with a NullPointerException if no model is stored.
        assertFalse(repository.getAppDataModel()!!.autoConnect)
        // A later visit reads the stored value back.
        val again = settings().findViewById<Switch>(R.id.settings_connect_automatically_switch)
        await { !again.isChecked }
    }

    @Test
    fun disconnectForgetsTheHeadsetRemovesTheBondThenOpensPairing() {
        val screen = settings()
        // Waits for exactly one handshake, so the disconnect happens on a live connection.
        await { headset.handshakes == 1 }
        screen.findViewById<TextView>(R.id.settings_disconnect_btn).performClick()
        // An empty MAC address is how storage records that the headset was forgotten.
        assertEquals("", repository.getAppDataModel()!!.macAddress)
        // The click itself removes the bond, before any broadcast is sent.
        assertEquals(BluetoothDevice.BOND_NONE, headset.device.bondState)
        // The system's broadcast of the removed bond.
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, headset.device)
            .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDED)
            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE))
        // The next screen is read only after the broadcast is sent, and it must be
        // PairingActivity.
        assertEquals(PairingActivity::class.java.name, nextScreen(screen).component!!.className)
    }
}
