/*
 * Covers the app's start path under Robolectric. It checks the built-in presets and their
 * replacement by a saved list, and SplashActivity counting launches and passing the stored headset
 * to ConnectingActivity. It also checks ConnectingActivity with auto-connect off, and the granted
 * and denied answers of the runtime permission dialog. Each test begins from
 * AppTestSupport.freshStart, whose returned HeadsetStandIn is later passed to shutDown, and only
 * the connecting test switches it on. The following screen is read back from Robolectric's record
 * of started intents, through nextScreen or by draining nextStartedActivity.
 */
package com.raltalin.gotune.presentation

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.raltalin.gotune.AppTestSupport
import com.raltalin.gotune.AppTestSupport.app
import com.raltalin.gotune.AppTestSupport.await
import com.raltalin.gotune.AppTestSupport.launch
import com.raltalin.gotune.AppTestSupport.nextScreen
import com.raltalin.gotune.domain.interactor.impl.PresetInteractorImpl
import com.raltalin.gotune.domain.model.PresetModel
import com.raltalin.gotune.headset.HeadsetStandIn
import com.raltalin.gotune.presentation.view.activity.ConnectingActivity
import com.raltalin.gotune.presentation.view.activity.PairingActivity
import com.raltalin.gotune.presentation.view.activity.SplashActivity
import com.raltalin.gotune.repository.AppDataRepositoryImpl
import com.raltalin.gotune.utils.AUTO_CONNECT
import com.raltalin.gotune.utils.CURRENT_LAUNCHES
import com.raltalin.gotune.utils.CURRENT_MAC_ADDRESS
import com.raltalin.gotune.utils.PresetsSaveManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private lateinit var headset: HeadsetStandIn

    @Before
    fun setUp() {
        headset = AppTestSupport.freshStart()
    }

    @After
    fun tearDown() {
        AppTestSupport.shutDown(headset)
    }

    @Test
    fun firstStartSeedsTheBuiltInPresetsAndALaterOneLoadsTheSavedList() {
        // After a fresh start, exactly these eleven presets are expected, in this order, with
        // "New" first.
        assertEquals(
            listOf("New", "Original", "Hard Rock", "Classic", "Blues", "Rock&Roll", "Jazz", "Soul", "Dance", "POP", "Latin"),
            PresetInteractorImpl.presetList.map { it.name }
        )
        // Every preset must have nine peaks at nine distinct frequencies; the preset's name is the
        // assertion message, so a failure names the preset.
        PresetInteractorImpl.presetList.forEach { assertEquals(it.name, 9, it.eqPeakList!!.map { p -> p.frequency }.distinct().size) }
        // Only the first two presets are saved, with the second renamed, so a reload can be told
        // apart from the built-in list.
        val saved = PresetInteractorImpl.presetList.take(2).map { PresetModel(it) }
        saved[1].name = "Mine"
        PresetsSaveManager(app).savePresetSettings(saved)
        // A second freshStart must load the saved two-item list instead of the eleven built-ins;
        // the headset it returns is not kept.
        AppTestSupport.freshStart()
        assertEquals(listOf("New", "Mine"), PresetInteractorImpl.presetList.map { it.name })
    }

    @Test
    fun splashCountsTheLaunchAndOpensConnectingWithTheStoredHeadset() {
        val repository = AppDataRepositoryImpl(app)
        // A MAC, a name and an auto-connect flag of false are stored, so each of the three extras
        // checked below has a known value.
        repository.update("00:11:22:33:44:55", "Headset")
        repository.update(false)
        // nextScreen takes the launched splash and returns the intent it started.
        val first = nextScreen(launch(SplashActivity::class.java))
        assertEquals(ConnectingActivity::class.java.name, first.component!!.className)
        // The first launch counts as 1; the default of 0 would show a missing extra.
        assertEquals(1, first.getIntExtra(CURRENT_LAUNCHES, 0))
        assertEquals("00:11:22:33:44:55", first.getStringExtra(CURRENT_MAC_ADDRESS))
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(first.getBooleanExtra(AUTO_CONNECT, true))

        // A second launch raises the count to 2, both in the started intent and in storage.
        val second = nextScreen(launch(SplashActivity::class.java))
        assertEquals(2, second.getIntExtra(CURRENT_LAUNCHES, 0))
        assertEquals(2, repository.getAppDataModel()!!.numberOfAppLaunches)
    }

    @Test
    fun connectingWithAutoConnectOffOpensPairingWithoutConnecting() {
        headset.switchOn()
        // AUTO_CONNECT false while the headset is on: the screen must go to pairing anyway.
        val connecting = launch(ConnectingActivity::class.java, Intent()
            .putExtra(CURRENT_MAC_ADDRESS, headset.address).putExtra(AUTO_CONNECT, false))
        assertEquals(PairingActivity::class.java.name, nextScreen(connecting).component!!.className)
        // Zero handshakes shows that no connection reached the switched-on headset.
        assertEquals(0, headset.handshakes)
    }

    @Test
    fun permissionsGrantedInTheDialogOpenConnectingOnce() {
        // With BLUETOOTH_SCAN denied, the splash asks for permissions at setup, and
        // lastRequestedPermission holds that request.
        shadowOf(app).denyPermissions(android.Manifest.permission.BLUETOOTH_SCAN)
        // Built with a controller instead of launch, so the same activity can be paused and
        // resumed later.
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val splash = controller.get()
        val request = shadowOf(splash).lastRequestedPermission
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_SCAN)
        // Android hands the dialog's answer over, then resumes the screen.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        // Pause then resume is the return from the dialog, where the splash acts on the grant.
        controller.pause().resume()
        // The launch count reaching 1 shows that the splash went on past the permission check.
        await { AppDataRepositoryImpl(app).getAppDataModel()!!.numberOfAppLaunches == 1 }
        // Five rounds of a short sleep and an idle give any second, duplicate start time to happen
        // before the list is read.
        repeat(5) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        // generateSequence pulls nextStartedActivity until it returns null, which lists every
        // started activity; ConnectingActivity must be there exactly once.
        val started = generateSequence { shadowOf(splash).nextStartedActivity }.map { it.component?.className }
        assertEquals(listOf(ConnectingActivity::class.java.name), started.filter { it != null }.toList())
    }

    @Test
    fun splashWithDeniedPermissionsStaysWithAToast() {
        shadowOf(app).denyPermissions(android.Manifest.permission.BLUETOOTH_SCAN)
        val splash = launch(SplashActivity::class.java)
        val request = shadowOf(splash).lastRequestedPermission
        // Two results with one of them denied: any denial is expected to stop the start.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        await { ShadowToast.getLatestToast() != null }
        // The toast text is compared literally, so a change to the string resource breaks this
        // check.
        assertEquals("Bluetooth permissions are required", ShadowToast.getTextOfLatestToast())
        val started = generateSequence { shadowOf(splash).nextStartedActivity }.map { it.component?.className }
        // Every started intent is drained, and ConnectingActivity must not be among them.
        assertFalse(ConnectingActivity::class.java.name in started.toList())
    }
}
