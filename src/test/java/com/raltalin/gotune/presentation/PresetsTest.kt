package com.raltalin.gotune.presentation

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils
import com.raltalin.gotune.AppTestSupport
import com.raltalin.gotune.AppTestSupport.app
import com.raltalin.gotune.AppTestSupport.await
import com.raltalin.gotune.AppTestSupport.launch
import com.raltalin.gotune.AppTestSupport.nextScreen
import com.raltalin.gotune.R
import com.raltalin.gotune.domain.interactor.impl.HistoryConfigInteractorImpl
import com.raltalin.gotune.domain.interactor.impl.PresetInteractorImpl
import com.raltalin.gotune.domain.model.AppPresetModel
import com.raltalin.gotune.domain.model.HistoryConfigModel
import com.raltalin.gotune.domain.model.equalizer.EQPeakModel
import com.raltalin.gotune.headset.HeadsetStandIn
import com.raltalin.gotune.presentation.view.activity.PresetsActivity
import com.raltalin.gotune.presentation.view.activity.TuningActivity
import com.raltalin.gotune.presentation.view.adapter.DraggableGridAdapter
import com.raltalin.gotune.presentation.view.fragment.PresetsFragment
import com.raltalin.gotune.repository.AppPresetRepositoryImpl
import com.raltalin.gotune.utils.CURRENT_MAC_ADDRESS
import com.raltalin.gotune.utils.SELECTED_PRESET_ID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PresetsTest {

    private lateinit var headset: HeadsetStandIn

    @Before
    fun setUp() {
        headset = AppTestSupport.freshStart().switchOn()
    }

    @After
    fun tearDown() = AppTestSupport.shutDown(headset)

    /**
     * Each call launches a new PresetsActivity carrying the headset's MAC and a preset id, which
     * is -1 unless the test passes one.
     */
    private fun open(presetId: Int = -1) = launch(PresetsActivity::class.java,
        Intent().putExtra(CURRENT_MAC_ADDRESS, headset.address).putExtra(SELECTED_PRESET_ID, presetId))

    private val PresetsActivity.presets get() = fragment as PresetsFragment

    /**
     * Assumes the grid's adapter index equals the preset's index in position order. It scrolls
     * there and waits for layout so the holder exists, and the label check catches a mismatch.
     */
    private fun PresetsActivity.tile(name: String): View {
        val grid = presets.mRecyclerView
        val at = ordered().indexOfFirst { it.name == name }
        grid.scrollToPosition(at)
        await { grid.findViewHolderForAdapterPosition(at) != null && !grid.isLayoutRequested }
        return grid.findViewHolderForAdapterPosition(at)!!.itemView.also {
            assertEquals(name, it.findViewById<TextView>(R.id.preset_name).text.toString())
        }
    }

    private fun ordered() = PresetInteractorImpl.presetList.sortedBy { it.position }
    private fun named(name: String) = PresetInteractorImpl.getPresetByName(name)!!
    private fun selected() = PresetInteractorImpl.presetList.filter { it.isSelected }.map { it.name }
    /**
     * A map from name to peaks in position order; associate keeps that order, which the deletion
     * check compares as a list.
     */
    private fun values() = ordered().associate { it.name to it.eqPeakList!!.map(::EQPeakModel) }
    private fun written() = headset.lastEq?.map { EQPeakModel(it.frequency.toFloat(), it.gain, it.quality) }

    @Test
    fun tapSelectsOnlyThatPresetWritesItAndStoresAUserPresetsDraft() {
        val activity = open()
        // Waits for the handshake so the tap's EQ write has an open link.
        await { headset.handshakes == 1 }
        // A history entry is added so the test can see that selecting a preset clears the history.
        HistoryConfigInteractorImpl.addConfig(HistoryConfigModel(0, 1, listOf()))
        activity.tile("Jazz").performClick()
        await { written() == named("Jazz").eqPeakList }
        assertEquals(listOf("Jazz"), selected())
        assertTrue(HistoryConfigInteractorImpl.isEmpty())
        // Selecting Jazz stores its name and its icon h as the Tuning draft.
        assertEquals(AppPresetModel("Jazz", "h"), AppPresetRepositoryImpl(app).getAppPresetModel())

        activity.tile("Original").performClick()
        await { written() == named("Original").eqPeakList }
        assertEquals(listOf("Original"), selected())
        // Selecting Original stores an empty name and icon as the draft instead of its own.
        assertEquals(AppPresetModel("", ""), AppPresetRepositoryImpl(app).getAppPresetModel())
    }

    @Test
    fun newTileSelectsNewAndOpensTuning() {
        // Soul starts selected, so the check shows that New replaces the selection rather than
        // adding a second one.
        PresetInteractorImpl.selectPreset(named("Soul").id)
        val activity = open()
        activity.tile("New").performClick()
        assertEquals(listOf("New"), selected())
        assertEquals(TuningActivity::class.java.name, nextScreen(activity).component!!.className)
    }

    @Test
    fun longPressEditsTapDeletesAfterConfirmAndDoneLeaves() {
        val activity = open()
        // A long press enters edit mode, which shows the Done button.
        activity.tile("Blues").performLongClick()
        assertEquals(View.VISIBLE, activity.presets.mDoneBtn.visibility)
        // The expected result: every other preset, in the same order, with its peaks unchanged.
        val kept = values() - "Blues"
        activity.tile("Blues").performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { PresetInteractorImpl.getPresetByName("Blues") == null }
        assertEquals(kept.toList(), values().toList())
        // Positions are renumbered 0 to n-1 with no gap where Blues was.
        assertEquals(kept.keys.indices.toList(), ordered().map { it.position })

        activity.presets.mDoneBtn.performClick()
        assertEquals(View.INVISIBLE, activity.presets.mDoneBtn.visibility)
        // Outside edit mode a tile's layout has no delete icon at all.
        assertEquals(null, activity.tile("Jazz").findViewById<View>(R.id.preset_delete_icon))
    }

    @Test
    fun anEmptyListOpensWithNoTiles() {
        // Empties the preset list after setup, so the grid opens with zero items.
        PresetInteractorImpl.removeAllPresets()
        assertEquals(0, open().presets.mRecyclerView.adapter!!.itemCount)
    }

    @Test
    fun reorderKeepsEachPresetsValuesAndStoresPositions() {
        val activity = open()
        activity.tile("Original").performLongClick()
        val before = values()
        // Moves the item at index 2 to index 5 through the drag adapter, as a finished drag would.
        WrapperAdapterUtils.findWrappedAdapter(activity.presets.mRecyclerView.adapter, DraggableGridAdapter::class.java)
            .onMoveItem(2, 5)
        // The expected order: the name at 2 is taken out and put in at 5, so A B C D E F becomes A
        // B D E F C.
        val names = before.keys.toMutableList().apply { add(5, removeAt(2)) }
        assertEquals(names, ordered().map { it.name })
        // Each name keeps the same peaks, so only the order changed, not the values.
        assertEquals(before, values())
    }

    @Test
    fun lostLinkAsksAndRetryReconnects() {
        open()
        await { headset.handshakes == 1 }
        headset.switchOff()
        // Switching the headset off must bring up the connection-failed dialog, found by its retry
        // button.
        await { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.connection_failed_retry_btn) != null }
        val warning = ShadowDialog.getLatestDialog()
        headset.switchOn()
        warning.findViewById<View>(R.id.connection_failed_retry_btn).performClick()
        // Retry opens a second link, shown by a second handshake, and closes the dialog.
        await { headset.handshakes == 2 }
        assertFalse(warning.isShowing)
    }

    @Test
    fun presetIdHandedInIsSelectedAndWritten() {
        open()
        await { headset.handshakes == 1 }
        // A second PresetsActivity opened with Dance's id selects Dance and writes its EQ to the
        // headset.
        open(named("Dance").id)
        await { written() == named("Dance").eqPeakList }
        assertEquals(listOf("Dance"), selected())
    }
}
