/*
 * Binds the presets screen's toolbar, recycler list, three navigation labels and done button into
 * the fragment, and routes clicks on the done, tuning and settings buttons to the fragment's
 * handlers. All lookups are required, so a missing id fails the constructor. Each clickable view
 * is also kept in a field of this binding, so unbind can detach its listener after nulling the
 * fragment's fields. unbind throws if called a second time.
 */
package com.raltalin.gotune.presentation.view.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.raltalin.gotune.R;

public final class PresetsFragment_ViewBinding implements Unbinder {
  private PresetsFragment target;

  private View doneBtnView;

  /**
   * The tuning and settings navigation buttons are kept only here: the fragment gets no field for
   * them, just their click handlers.
   */
  private View navigationTuningBtnView;

  private View navigationSettingsBtnView;

  public PresetsFragment_ViewBinding(final PresetsFragment target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.settings_toolbar_title, "field 'mTitle'", TextView.class);
    target.mTitleIcon = Utils.findRequiredViewAsType(source, R.id.settings_toolbar_title_icon, "field 'mTitleIcon'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.presets_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mNavigationPresetTv = Utils.findRequiredViewAsType(source, R.id.navigation_preset_text, "field 'mNavigationPresetTv'", TextView.class);
    target.mNavigationTuningTv = Utils.findRequiredViewAsType(source, R.id.navigation_tuning_text, "field 'mNavigationTuningTv'", TextView.class);
    target.mNavigationSettingsTv = Utils.findRequiredViewAsType(source, R.id.navigation_settings_text, "field 'mNavigationSettingsTv'", TextView.class);
    View view;
    // The done button is the one clickable view also exposed to the fragment, as mDoneBtn; it is
    // found once and then cast to Button.
    view = Utils.findRequiredView(source, R.id.presets_done_btn, "field 'mDoneBtn' and method 'onDoneClick'");
    target.mDoneBtn = Utils.castView(view, R.id.presets_done_btn, "field 'mDoneBtn'", Button.class);
    doneBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClick();
      }
    });
    // No preset navigation button is looked up here; mNavigationPresetTv is bound as a label but
    // gets no click handler.
    view = Utils.findRequiredView(source, R.id.navigation_tuning_btn, "method 'onNavigationTuningClick'");
    navigationTuningBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavigationTuningClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.navigation_settings_btn, "method 'onNavigationSettingsClick'");
    navigationSettingsBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavigationSettingsClick();
      }
    });
  }

  @Override
  public void unbind() {
    PresetsFragment target = this.target;
    // Nulling this.target first makes any later unbind fail here rather than clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mTitleIcon = null;
    target.mRecyclerView = null;
    target.mNavigationPresetTv = null;
    target.mNavigationTuningTv = null;
    target.mNavigationSettingsTv = null;
    target.mDoneBtn = null;

    doneBtnView.setOnClickListener(null);
    doneBtnView = null;
    navigationTuningBtnView.setOnClickListener(null);
    navigationTuningBtnView = null;
    navigationSettingsBtnView.setOnClickListener(null);
    navigationSettingsBtnView = null;
  }
}
