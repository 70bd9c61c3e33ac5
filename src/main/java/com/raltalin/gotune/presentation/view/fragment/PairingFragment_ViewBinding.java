/*
 * Binds the pairing screen's title, info text, scan-again button, progress view and two images
 * into the fragment, and routes scan-again clicks to its onButtonClick. The constructor fills the
 * fields and attaches the listener. unbind later nulls the fields and detaches the listener, and
 * it may run only once.
 */
package com.raltalin.gotune.presentation.view.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.raltalin.gotune.R;

public final class PairingFragment_ViewBinding implements Unbinder {
  private PairingFragment target;

  /**
   * Kept so unbind can still remove the click listener after the fragment's mBtn field has been
   * cleared.
   */
  private View scanAgainBtnView;

  public PairingFragment_ViewBinding(final PairingFragment target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.pairing_toolbar_title, "field 'mTitle'", TextView.class);
    target.mTitleIcon = Utils.findRequiredViewAsType(source, R.id.pairing_toolbar_title_icon, "field 'mTitleIcon'", TextView.class);
    target.mInfoText = Utils.findRequiredViewAsType(source, R.id.info_text, "field 'mInfoText'", TextView.class);
    View view;
    // One lookup serves both the mBtn field and the click handler, and the description names both,
    // so a missing view reports each use.
    view = Utils.findRequiredView(source, R.id.scan_again_btn, "field 'mBtn' and method 'onButtonClick'");
    target.mBtn = Utils.castView(view, R.id.scan_again_btn, "field 'mBtn'", Button.class);
    scanAgainBtnView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a fast double tap
    // calls onButtonClick once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClick();
      }
    });
    target.progress_view = Utils.findRequiredView(source, R.id.search_progress, "field 'progress_view'");
    target.headphonesImage = Utils.findRequiredViewAsType(source, R.id.pairing_headphones, "field 'headphonesImage'", ImageView.class);
    target.connectionIcon = Utils.findRequiredViewAsType(source, R.id.connection_icon, "field 'connectionIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    PairingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mTitleIcon = null;
    target.mInfoText = null;
    target.mBtn = null;
    target.progress_view = null;
    target.headphonesImage = null;
    target.connectionIcon = null;

    // Detaching the listener stops the view, if it outlives this binding, from calling back into
    // the fragment.
    scanAgainBtnView.setOnClickListener(null);
    scanAgainBtnView = null;
  }
}
