/*
 * Checks the round trip from Tuning's icon button through the icon picker and back. The test
 * launches the picker itself from the intent Tuning started for a result, taps a glyph, and then
 * passes the picker's result code and intent back to Tuning with receiveResult. The check compares
 * the icon button's text with the glyph at the tapped index.
 */
package com.raltalin.gotune.presentation

import android.view.View
import com.raltalin.gotune.AppTestSupport
import com.raltalin.gotune.AppTestSupport.await
import com.raltalin.gotune.AppTestSupport.launch
import com.raltalin.gotune.R
import com.raltalin.gotune.domain.interactor.impl.PresetInteractorImpl
import com.raltalin.gotune.presentation.view.activity.PresetIconsActivity
import com.raltalin.gotune.presentation.view.activity.TuningActivity
import com.raltalin.gotune.presentation.view.fragment.TuningFragment
import com.raltalin.gotune.utils.OTHERS_ICONS_LIST
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PresetIconsTest {

    @Test
    fun aTappedGlyphComesBackToTuningsIconButton() {
        AppTestSupport.freshStart()
        // Tuning opens with the preset of id 1 selected.
        PresetInteractorImpl.selectPreset(1)
        val tuning = launch(TuningActivity::class.java)
        val fragment = tuning.supportFragmentManager.fragments[0] as TuningFragment
        fragment.fragmentView.findViewById<View>(R.id.tuning_preset_icon_btn).performClick()
        // The picker request Tuning started, whose intent is reused both to launch the picker and
        // to route the result back.
        val request = shadowOf(tuning).nextStartedActivityForResult
        val picker = launch(PresetIconsActivity::class.java, request.intent)
        // Waits until the other-icons list has laid out at least three glyphs, so position 2
        // exists.
        await { picker.mRecyclerViewOther.childCount > 2 }
        picker.mRecyclerViewOther.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // The tap finishes the picker at once, with its result already set.
        assertTrue(picker.isFinishing)
        shadowOf(tuning).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The button's text becomes the glyph at the same index 2 in OTHERS_ICONS_LIST.
        assertEquals(OTHERS_ICONS_LIST[2], fragment.mPresetBtnIcon!!.text.toString())
    }
}
