/*
 * Shows the presets screen by handing SingleFragmentActivity a new PresetsFragment from
 * createFragment.
 */
package com.raltalin.gotune.presentation.view.activity

import com.raltalin.gotune.presentation.view.fragment.PresetsFragment

class PresetsActivity : SingleFragmentActivity() {

    override fun createFragment(): PresetsFragment = PresetsFragment.newInstance()
}
