/*
 * Marker contract for a preset icons screen, adding nothing to BaseView.
 */
package com.raltalin.gotune.presentation.view

interface PresetIconsView : BaseView {

}
