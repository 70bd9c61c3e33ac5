package com.raltalin.gotune

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import com.raltalin.gotune.domain.interactor.impl.HistoryConfigInteractorImpl
import com.raltalin.gotune.domain.interactor.impl.PresetInteractorImpl
import com.raltalin.gotune.headset.HeadsetStandIn
import com.raltalin.gotune.utils.bluetooth.spp.BluetoothSerial
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * What the tests share. Robolectric keeps the app's singletons (the preset and history lists, the
 * one Bluetooth link) from test to test, while Android's own state starts anew: freshStart() puts
 * the app in the state of a new process, with its permissions granted, Bluetooth on and a bonded
 * headset (switched off until a test switches it on).
 */
object AppTestSupport {

    val app: GoTuneApplication get() = RuntimeEnvironment.getApplication() as GoTuneApplication

    fun freshStart(): HeadsetStandIn {
        PresetInteractorImpl.removeAllPresets()
        HistoryConfigInteractorImpl.removeAllConfigs()
        app.onCreate()
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        return HeadsetStandIn().pair().also { it.switchOff() }
    }

    /**
     * Puts back RxJava's own schedulers, which a test may have swapped for a clock, switches the
     * headset off and waits until the app's link has seen it go.
     */
    fun shutDown(headset: HeadsetStandIn) {
        RxJavaPlugins.reset()
        headset.switchOff()
        val link = BluetoothSerial.getInstance(app, SilentListener)
        await { !link.isConnected() }
        link.unsubscribe()
    }

    /** Runs the main looper (its clock 100 ms a step, for the screens' delays) until done. */
    fun await(done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get()

    /** The activity that [activity] started next, once it has started one. */
    fun nextScreen(activity: Activity): Intent {
        var next: Intent? = null
        await { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    private object SilentListener : com.raltalin.gotune.utils.bluetooth.spp.BluetoothSerialListener {
        override fun onBluetoothNotSupported() {}
        override fun onBluetoothDisabled() {}
        override fun onConnectingBluetoothDevice() {}
        override fun onBluetoothDeviceConnected(name: String?, address: String?) {}
        override fun onBluetoothDeviceConnectionFailed() {}
        override fun onBluetoothDeviceDisconnected() {}
        override fun onBluetoothSerialRead(message: String?) {}
        override fun onBluetoothSerialWrite(message: String?) {}
    }
}
