/*
 * A base activity that hosts a single fragment in the fragment container and gives subclasses
 * dialog and toast display. On a fresh start, the subclass's createFragment supplies the fragment
 * and it is added. After recreation, the fragment manager has already restored one, so that
 * instance is reused rather than a duplicate being added on top.
 */
package com.raltalin.gotune.presentation.view.activity

import android.content.DialogInterface
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.raltalin.gotune.R
import com.raltalin.gotune.presentation.view.BaseActivityView

abstract class SingleFragmentActivity: AppCompatActivity(), BaseActivityView {

    companion object {
        val TAG = javaClass.simpleName!!
    }

    lateinit var fragment: Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment)
        val fragmentManager: FragmentManager = supportFragmentManager
        if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
            fragment = createFragment()
            fragmentManager.beginTransaction()
                .add(R.id.fragment_container, fragment)
                .commit()
        } else {
            fragmentManager.findFragmentById(R.id.fragment_container)?.let {
                fragment = it
            }
        }
    }

    protected abstract fun createFragment(): Fragment

    override fun showDialogMessage(message: String, onClickListener: DialogInterface.OnClickListener) {
        // Posted to the UI thread so callers on other threads can use it. With cancelling turned
        // off, the dialog closes only through the OK button and its listener.
        runOnUiThread {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this@SingleFragmentActivity)
            builder.setMessage(message)
            builder.setCancelable(false)
            builder.setNegativeButton("OK", onClickListener)
            val dialog: AlertDialog = builder.create()
            dialog.show()
        }
    }

    override fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }
}
