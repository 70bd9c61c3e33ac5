/*
 * Hosts the fragment from TuningFragment.newInstance in a single-fragment activity and keeps the
 * soft keyboard hidden whenever this window gains focus.
 */
package com.raltalin.gotune.presentation.view.activity

import android.os.Bundle
import android.view.WindowManager

import com.raltalin.gotune.presentation.view.fragment.TuningFragment

class TuningActivity : SingleFragmentActivity() {

    override fun createFragment() = TuningFragment.newInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }
}
