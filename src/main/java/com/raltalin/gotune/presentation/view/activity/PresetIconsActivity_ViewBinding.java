/*
 * Looks up six views of the preset icons screen, three recycler lists and their three title
 * labels, and stores them in the activity's fields, and unbind clears those fields again. Every
 * lookup is required, so a layout missing any of these ids makes the constructor throw instead of
 * leaving a field null.
 */
package com.raltalin.gotune.presentation.view.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raltalin.gotune.R;

public final class PresetIconsActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields get filled; unbind sets this to null, and that null is how a second
   * unbind is detected.
   */
  private PresetIconsActivity target;

  /**
   * Searches from the window's decor view, so the activity's content view must already be set, or
   * the required lookups fail.
   */
  public PresetIconsActivity_ViewBinding(PresetIconsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PresetIconsActivity_ViewBinding(PresetIconsActivity target, View source) {
    this.target = target;

    target.mRecyclerViewMusicalStyles = Utils.findRequiredViewAsType(source, R.id.preset_icons_recycler_view_musical_styles, "field 'mRecyclerViewMusicalStyles'", RecyclerView.class);
    target.mRecyclerViewActivities = Utils.findRequiredViewAsType(source, R.id.activities, "field 'mRecyclerViewActivities'", RecyclerView.class);
    target.mRecyclerViewOther = Utils.findRequiredViewAsType(source, R.id.preset_icons_recycler_view_others, "field 'mRecyclerViewOther'", RecyclerView.class);
    target.mMusicalStylesTitle = Utils.findRequiredViewAsType(source, R.id.musical_styles_title, "field 'mMusicalStylesTitle'", TextView.class);
    target.mActivitiesTitle = Utils.findRequiredViewAsType(source, R.id.activities_title, "field 'mActivitiesTitle'", TextView.class);
    target.mOthersTitle = Utils.findRequiredViewAsType(source, R.id.others_title, "field 'mOthersTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    PresetIconsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewMusicalStyles = null;
    target.mRecyclerViewActivities = null;
    target.mRecyclerViewOther = null;
    target.mMusicalStylesTitle = null;
    target.mActivitiesTitle = null;
    target.mOthersTitle = null;
  }
}
