/*
 * Declares the toast and dialog-with-click-listener operations that an implementing view must
 * provide.
 */
package com.raltalin.gotune.presentation.view

import android.content.DialogInterface

interface BaseActivityView {

    fun showToast(message: String)

    fun showDialogMessage(message: String, onClickListener: DialogInterface.OnClickListener)

}
