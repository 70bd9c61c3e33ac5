/*
 * Hosts a PairingFragment, created through its newInstance factory, inside the single-fragment
 * activity base.
 */
package com.raltalin.gotune.presentation.view.activity

import com.raltalin.gotune.presentation.view.fragment.PairingFragment

class PairingActivity: SingleFragmentActivity() {
    override fun createFragment(): PairingFragment {
        return PairingFragment.newInstance()
    }
}
