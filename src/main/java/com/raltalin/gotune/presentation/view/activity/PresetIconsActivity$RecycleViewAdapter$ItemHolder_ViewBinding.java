/*
 * Connects an item holder's frame and symbol text fields to the views with those ids inside its
 * item view, and clears them again on unbind. The constructor finds and casts each view. The
 * quoted field name is used only in the error raised when a view is missing.
 */
package com.raltalin.gotune.presentation.view.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raltalin.gotune.R;

public final class PresetIconsActivity$RecycleViewAdapter$ItemHolder_ViewBinding implements Unbinder {

  private PresetIconsActivity.RecycleViewAdapter.ItemHolder target;

  public PresetIconsActivity$RecycleViewAdapter$ItemHolder_ViewBinding(PresetIconsActivity.RecycleViewAdapter.ItemHolder target, View view) {
    this.target = target;
    target.mPresetItemView = Utils.findRequiredViewAsType(view, R.id.new_preset_icon_container, "field 'mPresetItemView'", FrameLayout.class);
    target.mPresetSymbol = Utils.findRequiredViewAsType(view, R.id.new_preset_icon_text, "field 'mPresetSymbol'", TextView.class);
  }

  @Override
  public void unbind() {
    PresetIconsActivity.RecycleViewAdapter.ItemHolder target = this.target;
    // Clearing target first makes a second unbind throw.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mPresetItemView = null;
    target.mPresetSymbol = null;
  }
}
