/*
 * Shows the settings screen by handing SingleFragmentActivity a new SettingsFragment from
 * createFragment.
 */
package com.raltalin.gotune.presentation.view.activity

import com.raltalin.gotune.presentation.view.fragment.SettingsFragment

class SettingsActivity : SingleFragmentActivity() {

    override fun createFragment(): SettingsFragment = SettingsFragment.newInstance()
}
