/*
 * Tests equalizer editing on the tuning screen against a HeadsetStandIn that keeps the last EQ it
 * received. It covers dragging a band's point, the quality seek bar, undo and reset, saving a
 * preset, the dialogs that refuse a save, and keeping the typed name and icon across a reopen.
 * Each test selects the Original preset, then opens TuningActivity for the headset's MAC and waits
 * for one handshake and a laid-out TuningFragment. Band values are compared through wire, which
 * rounds them as the headset decodes them, so a value in the view can be compared with equals
 * against a value that was received.
 */
package com.raltalin.gotune.presentation

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.View
import com.raltalin.gotune.AppTestSupport
import com.raltalin.gotune.AppTestSupport.app
import com.raltalin.gotune.AppTestSupport.await
import com.raltalin.gotune.AppTestSupport.nextScreen
import com.raltalin.gotune.R
import com.raltalin.gotune.domain.interactor.impl.PresetInteractorImpl
import com.raltalin.gotune.headset.HeadsetStandIn
import com.raltalin.gotune.headset.HeadsetStandIn.Peak
import com.raltalin.gotune.presentation.view.EQCtrlView
import com.raltalin.gotune.presentation.view.EQItemView
import com.raltalin.gotune.presentation.view.activity.PresetsActivity
import com.raltalin.gotune.presentation.view.activity.TuningActivity
import com.raltalin.gotune.presentation.view.fragment.TuningFragment
import com.raltalin.gotune.utils.CURRENT_MAC_ADDRESS
import com.raltalin.gotune.utils.PresetsSaveManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import kotlin.math.roundToInt

/**
 * Fixed width, height and density make the pixel drags below move the bands by the same amounts on
 * every run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
class TuningTest {

    private lateinit var headset: HeadsetStandIn

    @Before
    fun setUp() {
        headset = AppTestSupport.freshStart().switchOn()
        PresetInteractorImpl.selectPreset(1) // Original, a constant preset
    }

    @After
    fun tearDown() = AppTestSupport.shutDown(headset)

    /**
     * setup runs the activity to resumed; the await then holds until one handshake is done and the
     * fragment has a width, so touch coordinates are real.
     */
    private fun open(): ActivityController<TuningActivity> = Robolectric.buildActivity(TuningActivity::class.java,
        Intent(app, TuningActivity::class.java).putExtra(CURRENT_MAC_ADDRESS, headset.address)).setup()
        .also { c -> await { headset.handshakes == 1 && c.tuning.width > 0 } }

    /**
     * The activity's first fragment is taken as the TuningFragment, and the cast fails if it is
     * something else.
     */
    private val ActivityController<TuningActivity>.tuning get() = get().supportFragmentManager.fragments[0] as TuningFragment

    /** A touch dy px below and dy / 30 px left of the band's point. */
    private fun touch(band: EQItemView, action: Int, dy: Float = 0f) {
        val ctrl = band.findViewById<EQCtrlView>(R.id.ctrlView)
        val c = ctrl.getCircleCenter()
        // Example: dy = -40 puts the touch 40 px above the point and 40 / 30 ≈ 1.33 px to its
        // right, so an upward drag also moves the frequency up.
        ctrl.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, c.x - dy / 30, c.y + dy, 0))
    }

    private fun drag(band: EQItemView, dy: Float) {
        // Down, one move, then up: the up writes the final value, so each drag leaves one change
        // for undo to step back.
        touch(band, ACTION_DOWN)
        touch(band, ACTION_MOVE, dy)
        touch(band, ACTION_UP)
    }

    /** The band as the headset decodes it. */
    private fun wire(band: EQItemView) =
        Peak(band.freq.roundToInt(), (band.gain * 10).roundToInt() / 10f, (band.quality * 100).roundToInt() / 100f)

    private fun click(tuning: TuningFragment, id: Int) {
        tuning.fragmentView.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle() // ButterKnife takes the next click once idle
    }

    @Test
    fun dragSetsFrequencyAndGainAndWritesThrottledThenOnRelease() {
        // Band index 4; its values are read before any touch, as the baseline.
        val band = open().tuning.mEQItemViewList[4]
        val start = wire(band)
        touch(band, ACTION_DOWN) // the selection is written
        touch(band, ACTION_MOVE, -40f) // within 200 ms: not written
        Thread.sleep(250) // the throttle goes by the wall clock
        touch(band, ACTION_MOVE, -40f)
        val moved = wire(band)
        touch(band, ACTION_MOVE, -40f) // within 200 ms: not written
        val last = wire(band)
        // The up-and-right drag raises both frequency and gain, and the third move changed the
        // band again, so last differs from moved.
        assertTrue(start.frequency < moved.frequency && start.gain < moved.gain && moved != last)
        // The throttled write after 250 ms carries the second move's value.
        await { headset.lastEq?.get(4) == moved }
        // After another 200 ms the headset still holds the second move's value, because the third
        // move fell inside the window and was not sent.
        Thread.sleep(200)
        assertEquals(moved, headset.lastEq!![4])
        touch(band, ACTION_UP) // written at once
        await { headset.lastEq?.get(4) == last }
    }

    @Test
    fun qualitySeekBarSetsTheSelectedBandsQuality() {
        val tuning = open().tuning
        val band = tuning.mEQItemViewList[2]
        // A down on band 2's point selects it, so the seek bar acts on that band.
        touch(band, ACTION_DOWN)
        val bar = tuning.qualitySeekBar
        for (action in listOf(ACTION_DOWN, ACTION_UP))
            // A down and an up at 80 % of the bar's width, halfway down its height.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.width * 0.8f, bar.height / 2f, 0))
        // Progress 0..100 maps onto quality 0.3..3.0; for example, progress 80 gives 0.3 + 2.7 *
        // 0.8 = 2.46, shown as "Q: 2.5".
        val quality = 0.3f + 2.7f * bar.progress / 100
        // Checks that the touch moved the progress into the upper part of the bar.
        assertTrue(bar.progress > 60)
        assertEquals(quality, band.quality, 0.001f)
        assertEquals(String.format("Q: %.1f", quality), tuning.qualityTv.text.toString())
        // The selected band's new quality reaches the headset, compared after wire rounds it to
        // two decimals.
        await { headset.lastEq?.get(2) == wire(band) }
    }

    @Test
    fun undoStepsBackToThePresetAndResetReturnsToIt() {
        val tuning = open().tuning
        val band = tuning.mEQItemViewList[4]
        // Band 4's preset values before any edit, the target for both undo and reset.
        val preset = wire(band)
        drag(band, -40f)
        val first = wire(band)
        drag(band, -40f)
        // One undo takes back only the second drag, leaving the first drag's values in the view
        // and then on the headset.
        click(tuning, R.id.tuning_undo_btn)
        assertEquals(first, wire(band))
        await { headset.lastEq?.get(4) == first }
        repeat(2) { click(tuning, R.id.tuning_undo_btn) } // the second finds nothing left to undo
        assertEquals(preset, wire(band))
        // A downward drag of 80 px, after which one reset click must restore the preset values.
        drag(band, 80f)
        click(tuning, R.id.tuning_reset_btn)
        assertEquals(preset, wire(band))
        await { headset.lastEq?.get(4) == preset }
    }

    @Test
    fun saveFromOriginalAddsASelectedPresetAndReturnsToPresets() {
        // Removing Blues leaves ten presets, so the save brings the count back to eleven, and the
        // distinct-id check can catch a reused id.
        PresetInteractorImpl.removePresetById(PresetInteractorImpl.getPresetByName("Blues")!!.id)
        val controller = open()
        val tuning = controller.tuning
        drag(tuning.mEQItemViewList[4], -40f)
        // Spaces around the name are expected to be trimmed, since the saved preset must be named
        // "Mine".
        tuning.mPresetName!!.text = " Mine "
        tuning.mPresetBtnIcon!!.text = "x"
        controller.pause().stop().start().resume() // to the icon picker and back
        click(tuning, R.id.tuning_save_btn)
        val added = PresetInteractorImpl.selectedPreset!!
        // Name, symbol and list size are asserted as one list, so a failure shows all three.
        assertEquals(listOf("Mine", "x", 11), listOf(added.name, added.symbol, PresetInteractorImpl.presetList.size))
        assertEquals(11, PresetInteractorImpl.presetList.map { it.id }.distinct().size)
        // The saved gains must equal the gains on the bands, so the drag's edit is part of the
        // preset.
        assertEquals(tuning.mEQItemViewList.map { it.gain }, added.eqPeakList!!.map { it.gain })
        // The save also writes the list through PresetsSaveManager, with the new preset last.
        assertEquals("Mine", PresetsSaveManager(app).presetsSettings!!.last().name)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing) // "saved"
        // The screen started from the fragment's activity must be PresetsActivity.
        assertEquals(PresetsActivity::class.java.name, nextScreen(tuning.requireActivity()).component!!.className)
    }

    @Test
    fun saveRefusesAnEmptyOrUsedNameOrNoIconWithADialog() {
        val tuning = open().tuning
        // Each row holds a name, an icon and the expected message: an empty name, a name equal to
        // Jazz once trimmed, and no icon.
        listOf(Triple("", "x", R.string.tuning_name_invalid_dialog_text),
            Triple("Jazz ", "x", R.string.tuning_name_in_use_dialog_text),
            Triple("Mine", "", R.string.tuning_no_icon_dialog_text)).forEach { (name, icon, message) ->
            tuning.mPresetName!!.text = name
            tuning.mPresetBtnIcon!!.text = icon
            click(tuning, R.id.tuning_save_btn)
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(app.getString(message), shadowOf(dialog).message)
            // Each dialog is dismissed before the next attempt.
            dialog.dismiss()
        }
        val saved = PresetsSaveManager(app).presetsSettings
        // After three refusals nothing has changed: still 11 presets, Original still selected, and
        // no saved list at all.
        assertEquals(listOf(11, "Original", null), listOf(PresetInteractorImpl.presetList.size, PresetInteractorImpl.selectedPreset!!.name, saved))
    }

    @Test
    fun typedNameAndIconComeBackWhenTuningReopens() {
        val first = open()
        first.tuning.mPresetName!!.text = "Mine"
        first.tuning.mPresetBtnIcon!!.text = "x"
        // The first screen is taken all the way to destroyed, so the typed values cannot come back
        // from that instance.
        first.pause().stop().destroy()
        val again = open().tuning
        // The new fragment's name and icon are polled until they show what was typed before.
        await { again.name == "Mine" && again.icon == "x" }
    }
}
