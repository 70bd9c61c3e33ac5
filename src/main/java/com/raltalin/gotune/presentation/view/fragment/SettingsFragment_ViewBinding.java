/*
 * Binds the settings screen's toolbar, model, MAC and auto-connect labels, navigation labels, a
 * disconnect button and an auto-connect switch into the fragment, and wires their listeners to the
 * fragment's handlers. The labels, the button and the switch are required. The preset and tuning
 * navigation buttons are looked up with plain findViewById and wired only when the layout contains
 * them. unbind reverses this once: it nulls the fragment's fields, then detaches each listener it
 * attached, skipping the navigation buttons that were never found.
 */
package com.raltalin.gotune.presentation.view.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.raltalin.gotune.R;

public final class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  private View disconnectBtnView;

  /**
   * Held as a plain View; unbind casts it back to CompoundButton to remove the checked-change
   * listener.
   */
  private View autoConnectSwitchView;

  private View navigationPresetBtnView;

  private View navigationTuningBtnView;

  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.settings_toolbar_title, "field 'mTitle'", TextView.class);
    target.mTitleIcon = Utils.findRequiredViewAsType(source, R.id.settings_toolbar_title_icon, "field 'mTitleIcon'", TextView.class);
    target.mModelTv = Utils.findRequiredViewAsType(source, R.id.settings_model_tv, "field 'mModelTv'", TextView.class);
    target.mMacTv = Utils.findRequiredViewAsType(source, R.id.settings_mac_tv, "field 'mMacTv'", TextView.class);
    target.mAutoConnectTv = Utils.findRequiredViewAsType(source, R.id.settings_connect_automatically_tv, "field 'mAutoConnectTv'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.settings_disconnect_btn, "field 'mBtn' and method 'onButtonClick'");
    target.mBtn = Utils.castView(view, R.id.settings_disconnect_btn, "field 'mBtn'", Button.class);
    disconnectBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_connect_automatically_switch, "field 'mAutoConnectSw' and method 'onAutoConnectSwitch'");
    target.mAutoConnectSw = Utils.castView(view, R.id.settings_connect_automatically_switch, "field 'mAutoConnectSw'", Switch.class);
    autoConnectSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onAutoConnectSwitch(p0, p1);
      }
    });
    target.mNavigationPresetTv = Utils.findRequiredViewAsType(source, R.id.navigation_preset_text, "field 'mNavigationPresetTv'", TextView.class);
    target.mNavigationTuningTv = Utils.findRequiredViewAsType(source, R.id.navigation_tuning_text, "field 'mNavigationTuningTv'", TextView.class);
    target.mNavigationSettingsTv = Utils.findRequiredViewAsType(source, R.id.navigation_settings_text, "field 'mNavigationSettingsTv'", TextView.class);
    // findViewById returns null when the layout has no such id, so these two buttons are optional.
    // The field is set only when the view is found, and unbind relies on that null to skip them.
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
    // No settings navigation button is looked up; mNavigationSettingsTv is only a label here.
    view = source.findViewById(R.id.navigation_tuning_btn);
    if (view != null) {
      navigationTuningBtnView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onNavigationTuningClick();
        }
      });
    }
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mTitleIcon = null;
    target.mModelTv = null;
    target.mMacTv = null;
    target.mAutoConnectTv = null;
    target.mBtn = null;
    target.mAutoConnectSw = null;
    target.mNavigationPresetTv = null;
    target.mNavigationTuningTv = null;
    target.mNavigationSettingsTv = null;

    disconnectBtnView.setOnClickListener(null);
    disconnectBtnView = null;
    ((CompoundButton) autoConnectSwitchView).setOnCheckedChangeListener(null);
    autoConnectSwitchView = null;
    // Only the optional navigation buttons need a null check. The disconnect button and the switch
    // were required lookups, so their fields are set whenever the constructor finished.
    if (navigationPresetBtnView != null) {
      navigationPresetBtnView.setOnClickListener(null);
      navigationPresetBtnView = null;
    }
    if (navigationTuningBtnView != null) {
      navigationTuningBtnView.setOnClickListener(null);
      navigationTuningBtnView = null;
    }
  }
}
