/*
 * Tests the preset widget on the home screen: the views a placed widget gets, and the items that
 * WidgetService's factory builds for the preset list. It also tests what a tap on an item does
 * with a connected headset and with none. The helpers read selection state from
 * PresetInteractorImpl, and they turn the headset's last received EQ into EQPeakModel values, so
 * it compares directly with a preset's peak list. A tap is delivered by calling onReceive on a new
 * GoTuneWidgetProvider with the SELECT_PRESET action and the preset's id.
 */
package com.raltalin.gotune.presentation.widget

import android.app.Activity
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.raltalin.gotune.AppTestSupport
import com.raltalin.gotune.AppTestSupport.app
import com.raltalin.gotune.AppTestSupport.await
import com.raltalin.gotune.AppTestSupport.launch
import com.raltalin.gotune.AppTestSupport.nextScreen
import com.raltalin.gotune.R
import com.raltalin.gotune.domain.interactor.impl.PresetInteractorImpl
import com.raltalin.gotune.domain.model.AppPresetModel
import com.raltalin.gotune.domain.model.equalizer.EQPeakModel
import com.raltalin.gotune.headset.HeadsetStandIn
import com.raltalin.gotune.presentation.view.activity.ConnectingActivity
import com.raltalin.gotune.presentation.view.activity.PresetsActivity
import com.raltalin.gotune.presentation.view.activity.SplashActivity
import com.raltalin.gotune.repository.AppDataRepositoryImpl
import com.raltalin.gotune.repository.AppPresetRepositoryImpl
import com.raltalin.gotune.utils.CURRENT_MAC_ADDRESS
import com.raltalin.gotune.utils.SELECTED_PRESET_ID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetTest {

    private lateinit var headset: HeadsetStandIn

    @Before
    fun setUp() {
        headset = AppTestSupport.freshStart()
    }

    @After
    fun tearDown() = AppTestSupport.shutDown(headset)

    /**
     * Looks a preset up by name, failing with a NullPointerException if no preset has that name.
     */
    private fun named(name: String) = PresetInteractorImpl.getPresetByName(name)!!
    /**
     * Names of all presets marked selected; a one-element list means exactly one is selected.
     */
    private fun selected() = PresetInteractorImpl.presetList.filter { it.isSelected }.map { it.name }
    /**
     * Null while the headset has received no EQ; otherwise each integer frequency becomes a float
     * again for the comparison.
     */
    private fun written() = headset.lastEq?.map { EQPeakModel(it.frequency.toFloat(), it.gain, it.quality) }

    /** A tap on a widget item: its SELECT_PRESET broadcast, to a new provider as Android gives it. */
    private fun tap(name: String) = GoTuneWidgetProvider().onReceive(app, Intent(app, GoTuneWidgetProvider::class.java)
        .setAction("SELECT_PRESET").putExtra(SELECTED_PRESET_ID, named(name).id))

    @Test
    fun placedWidgetGetsItsTitleAndOneItemPerPresetWithIconAndName() {
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        // Creates a widget for the provider with widget_layout and returns the views it was given.
        val widget = manager.getViewFor(manager.createWidget(GoTuneWidgetProvider::class.java, R.layout.widget_layout))
        assertTrue(widget.findViewById<ImageView>(R.id.widget_title_icon).drawable is BitmapDrawable)
        // An item's tap: the provider's SELECT_PRESET, mutable for the item's fill-in id.
        val tap = PendingIntent.getBroadcast(app, 0, Intent(app, GoTuneWidgetProvider::class.java)
            .setAction("SELECT_PRESET"), PendingIntent.FLAG_NO_CREATE)
        // FLAG_NO_CREATE returns only a PendingIntent the provider already made, so this finds the
        // item-tap template, which must be mutable so each item's fill-in intent can add its
        // preset id.
        assertTrue(shadowOf(tap).flags and PendingIntent.FLAG_MUTABLE != 0)

        // Soul is selected before the factory loads its data, so only Soul's item should get the
        // marked background.
        PresetInteractorImpl.selectPreset(named("Soul").id)
        val factory = Robolectric.setupService(WidgetService::class.java).onGetViewFactory(Intent())
        // onDataSetChanged loads the list; count and items are read only after it.
        factory.onDataSetChanged()
        // Items are expected in the order of each preset's position field.
        val presets = PresetInteractorImpl.presetList.sortedBy { it.position }
        assertEquals(presets.size, factory.count)
        presets.forEachIndexed { i, preset ->
            val item = factory.getViewAt(i).apply(app, FrameLayout(app))
            assertEquals(preset.name, item.findViewById<TextView>(R.id.widget_preset_name).text.toString())
            assertTrue(item.findViewById<ImageView>(R.id.widget_preset_icon).drawable is BitmapDrawable)
            // An item counts as marked when its background colour equals the accent colour.
            val marked = (item.background as ColorDrawable).color == ContextCompat.getColor(app, R.color.accent)
            assertEquals(preset.name == "Soul", marked)
        }
    }

    @Test
    fun tapWhileConnectedSelectsThePresetAndWritesIt() {
        // The link is opened through ConnectingActivity and the test waits for the handshake, so
        // the tap finds the headset connected.
        headset.switchOn()
        launch(ConnectingActivity::class.java, Intent().putExtra(CURRENT_MAC_ADDRESS, headset.address))
        await { headset.handshakes == 1 }
        tap("Jazz")
        // The headset must receive Jazz's peak list.
        await { written() == named("Jazz").eqPeakList }
        assertEquals(listOf("Jazz"), selected())
        // The selection is also stored in AppPresetRepositoryImpl, compared as a whole model.
        assertEquals(AppPresetModel("Jazz", "h"), AppPresetRepositoryImpl(app).getAppPresetModel())
    }

    @Test
    fun tapWhileNotConnectedOpensTheAppWhichSelectsThePresetOnPresets() {
        // A headset is stored but stays off and unconnected when the tap arrives.
        AppDataRepositoryImpl(app).update(headset.address, headset.name)
        tap("Latin")
        var next = shadowOf(app).nextStartedActivity
        // With no connection, the tap opens SplashActivity with the preset id, and with
        // FLAG_ACTIVITY_NEW_TASK, which a start from outside an activity needs.
        assertEquals(SplashActivity::class.java.name, next.component!!.className)
        assertEquals(named("Latin").id, next.getIntExtra(SELECTED_PRESET_ID, -1))
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        headset.switchOn()
        // Each screen is launched with the intent the previous one started, until an intent names
        // PresetsActivity; the loop has no bound of its own.
        while (next.component!!.className != PresetsActivity::class.java.name) {
            next = nextScreen(launch(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next))
        }
        // PresetsActivity itself is launched with the last intent, where the preset id is expected
        // to be applied.
        launch(PresetsActivity::class.java, next)
        await { written() == named("Latin").eqPeakList }
        assertEquals(listOf("Latin"), selected())
    }
}
