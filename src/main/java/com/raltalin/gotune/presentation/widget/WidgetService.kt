/*
 * Supplies the home-screen widget's grid items from the in-memory preset list. The system gets a
 * factory from onGetViewFactory and calls onDataSetChanged, which takes a snapshot of the list
 * sorted by position. getCount, getViewAt and getItemId then index into that sorted snapshot, not
 * into the interactor's own list. Changes to the presets reach the widget only when
 * onDataSetChanged runs again.
 */
package com.raltalin.gotune.presentation.widget

import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import androidx.core.content.ContextCompat
import com.raltalin.gotune.R
import com.raltalin.gotune.domain.interactor.impl.PresetInteractorImpl
import com.raltalin.gotune.domain.model.PresetModel
import com.raltalin.gotune.utils.IconMaker
import com.raltalin.gotune.utils.SELECTED_PRESET_ID

/**
 * Fills the widget's presets_grid_view: one item per preset, in the presets' order, with its icon
 * and name; the selected one is marked. A tap fills in SELECTED_PRESET_ID for the provider's
 * SELECT_PRESET template.
 */
class WidgetService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory = PresetsFactory(applicationContext)

    /**
     * Takes the application context, so the factory holds no screen's context while it builds
     * items.
     */
    class PresetsFactory(private val context: Context) : RemoteViewsFactory {

        // Empty until the first onDataSetChanged, so getCount is 0 before that call.
        private var presets: List<PresetModel> = emptyList()

        override fun onCreate() {}

        override fun onDataSetChanged() {
            // sortedBy builds a new list, so indexes stay fixed until the next refresh even if the
            // presets are reordered meanwhile.
            presets = PresetInteractorImpl.presetList.sortedBy { it.position }
        }

        override fun onDestroy() {}

        override fun getCount(): Int = presets.size

        override fun getViewAt(position: Int): RemoteViews {
            val preset = presets[position]
            val views = RemoteViews(context.packageName, R.layout.widget_preset_item)
            views.setImageViewBitmap(R.id.widget_preset_icon, IconMaker.createPresetIcon(context, preset.symbol))
            views.setTextViewText(R.id.widget_preset_name, preset.name)
            // Calls setBackgroundColor by name on the item's root view: the accent colour for the
            // selected preset, transparent for every other one.
            views.setInt(R.id.widget_preset_item, "setBackgroundColor",
                ContextCompat.getColor(context, if (preset.isSelected) R.color.accent else R.color.transparent))
            views.setOnClickFillInIntent(R.id.widget_preset_item, Intent().putExtra(SELECTED_PRESET_ID, preset.id))
            return views
        }

        // Null lets the system show its default loading view.
        override fun getLoadingView(): RemoteViews? = null

        override fun getViewTypeCount(): Int = 1

        // Item ids are the preset ids, so hasStableIds can report true; two presets with the same
        // id would give two items the same id.
        override fun getItemId(position: Int): Long = presets[position].id.toLong()

        override fun hasStableIds(): Boolean = true
    }
}
