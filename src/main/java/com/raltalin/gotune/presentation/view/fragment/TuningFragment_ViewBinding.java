/*
 * Binds the tuning screen into the fragment and routes clicks to the fragment's handlers. The
 * bound views are toolbar and preset-icon labels, a preset name field, save, reset and undo
 * buttons, navigation labels, a container, a LineChart, a title, and a quality label with its
 * SeekBar. Only the container, chart, title and quality views are required. Every other view is
 * optional and gets a listener only when the layout contains it. unbind nulls all sixteen fragment
 * fields, then detaches listeners only from views that were found, and fails if run twice.
 */
package com.raltalin.gotune.presentation.view.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.raltalin.gotune.R;

public final class TuningFragment_ViewBinding implements Unbinder {
  private TuningFragment target;

  /**
   * Each of these holds a clickable view only if it was found and stays null otherwise; unbind
   * uses that null to decide whether there is a listener to remove.
   */
  private View presetNameView;

  private View saveBtnView;

  private View resetBtnView;

  private View undoBtnView;

  private View presetIconBtnView;

  private View navigationPresetBtnView;

  private View navigationSettingsBtnView;

  public TuningFragment_ViewBinding(final TuningFragment target, View source) {
    this.target = target;

    // Optional lookups: when the id is absent from the layout, the field is left null instead of
    // the constructor throwing, so the fragment has to null-check these.
    target.mTitle = Utils.findOptionalViewAsType(source, R.id.tuning_toolbar_title, "field 'mTitle'", TextView.class);
    target.mTitleIcon = Utils.findOptionalViewAsType(source, R.id.tuning_toolbar_title_icon, "field 'mTitleIcon'", TextView.class);
    target.mPresetBtnTitle = Utils.findOptionalViewAsType(source, R.id.tuning_preset_icon_btn_title, "field 'mPresetBtnTitle'", TextView.class);
    target.mPresetBtnIcon = Utils.findOptionalViewAsType(source, R.id.tuning_preset_icon_btn_title_icon, "field 'mPresetBtnIcon'", TextView.class);
    View view;
    // The preset name view is found without a required check and then cast to TextView; clicks on
    // it, when present, go to onEditNameClick.
    view = source.findViewById(R.id.tuning_preset_name_et);
    target.mPresetName = Utils.castView(view, R.id.tuning_preset_name_et, "field 'mPresetName'", TextView.class);
    if (view != null) {
      presetNameView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onEditNameClick();
        }
      });
    }
    // Save, reset and undo follow the same pattern: one lookup feeds both the fragment's button
    // field and, if the view was found, a debounced click handler.
    view = source.findViewById(R.id.tuning_save_btn);
    target.mSaveBtn = Utils.castView(view, R.id.tuning_save_btn, "field 'mSaveBtn'", Button.class);
    if (view != null) {
      saveBtnView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onSaveClick();
        }
      });
    }
    view = source.findViewById(R.id.tuning_reset_btn);
    target.mResetBtn = Utils.castView(view, R.id.tuning_reset_btn, "field 'mResetBtn'", Button.class);
    if (view != null) {
      resetBtnView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onResetClick();
        }
      });
    }
    view = source.findViewById(R.id.tuning_undo_btn);
    target.mUndoBtn = Utils.castView(view, R.id.tuning_undo_btn, "field 'mUndoBtn'", Button.class);
    if (view != null) {
      undoBtnView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onUndoClick();
        }
      });
    }
    target.mNavigationPresetTv = Utils.findOptionalViewAsType(source, R.id.navigation_preset_text, "field 'mNavigationPresetTv'", TextView.class);
    target.mNavigationTuningTv = Utils.findOptionalViewAsType(source, R.id.navigation_tuning_text, "field 'mNavigationTuningTv'", TextView.class);
    target.mNavigationSettingsTv = Utils.findOptionalViewAsType(source, R.id.navigation_settings_text, "field 'mNavigationSettingsTv'", TextView.class);
    // These five views are required; a layout without any of them makes the constructor throw with
    // an error naming the field.
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", ViewGroup.class);
    target.mChart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'mChart'", LineChart.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.widget_title, "field 'title'", TextView.class);
    target.qualityTv = Utils.findRequiredViewAsType(source, R.id.quality_tv, "field 'qualityTv'", TextView.class);
    target.qualitySeekBar = Utils.findRequiredViewAsType(source, R.id.quality_seekbar, "field 'qualitySeekBar'", SeekBar.class);
    // The preset icon button is wired for clicks only; its title and icon labels were bound
    // separately above.
    view = source.findViewById(R.id.tuning_preset_icon_btn);
    if (view != null) {
      presetIconBtnView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onIconClick();
        }
      });
    }
    // Navigation to presets and settings is optional. No tuning navigation button is wired, though
    // its label mNavigationTuningTv is still bound.
    view = source.findViewById(R.id.navigation_preset_btn);
    if (view != null) {
      navigationPresetBtnView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onNavigationPresetClick();
        }
      });
    }
    view = source.findViewById(R.id.navigation_settings_btn);
    if (view != null) {
      navigationSettingsBtnView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onNavigationSettingsClick();
        }
      });
    }
  }

  @Override
  public void unbind() {
    TuningFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mTitleIcon = null;
    target.mPresetBtnTitle = null;
    target.mPresetBtnIcon = null;
    target.mPresetName = null;
    target.mSaveBtn = null;
    target.mResetBtn = null;
    target.mUndoBtn = null;
    target.mNavigationPresetTv = null;
    target.mNavigationTuningTv = null;
    target.mNavigationSettingsTv = null;
    target.mContainer = null;
    target.mChart = null;
    target.title = null;
    target.qualityTv = null;
    target.qualitySeekBar = null;

    // Listeners are removed only from views that were found; without the check, unbind would throw
    // on layouts that lack these optional views.
    if (presetNameView != null) {
      presetNameView.setOnClickListener(null);
      presetNameView = null;
    }
    if (saveBtnView != null) {
      saveBtnView.setOnClickListener(null);
      saveBtnView = null;
    }
    if (resetBtnView != null) {
      resetBtnView.setOnClickListener(null);
      resetBtnView = null;
    }
    if (undoBtnView != null) {
      undoBtnView.setOnClickListener(null);
      undoBtnView = null;
    }
    if (presetIconBtnView != null) {
      presetIconBtnView.setOnClickListener(null);
      presetIconBtnView = null;
    }
    if (navigationPresetBtnView != null) {
      navigationPresetBtnView.setOnClickListener(null);
      navigationPresetBtnView = null;
    }
    if (navigationSettingsBtnView != null) {
      navigationSettingsBtnView.setOnClickListener(null);
      navigationSettingsBtnView = null;
    }
  }
}
