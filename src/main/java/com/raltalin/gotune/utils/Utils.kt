package com.raltalin.gotune.utils

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import java.util.Locale
import java.util.UUID

object Utils {

    /**
     * Hide status bar
     */
    fun hideStatusBar(appCompatActivity: AppCompatActivity) {
        val decorView = appCompatActivity.window.decorView
        // Hide the status bar.
        val uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
        // This assignment replaces every UI visibility flag set earlier on this view.
        decorView.systemUiVisibility = uiOptions
        appCompatActivity.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    fun getUuid(shortUuid: Int): UUID {
        // This puts a 16- or 32-bit short UUID into the Bluetooth base UUID, e.g. 0x180D gives
        // "0000180D-0000-1000-8000-00805F9B34FB". Locale.US keeps the hex digits in ASCII.
        val result = String.format(Locale.US, "%08X" + "-0000-1000-8000-00805F9B34FB", shortUuid)
        return UUID.fromString(result)
    }

    /**
     * Returns the screen width in pixels.
     *
     * @return the screen width
     */
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    /**
     * Returns the screen height in pixels.
     *
     * @return the screen height
     */
    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    /**
     * Returns the logical screen density.
     *
     * @return the screen density
     */
    fun getScreenDesity(context: Context): Float {
        return context.resources.displayMetrics.density
    }

    fun getScreenDesityDpi(context: Context): Int {
        return context.resources.displayMetrics.densityDpi
    }

    fun getPixelsFromDPs(context: Context, dps: Float): Float {
        // This converts dp to pixels, e.g. 16 dp at density 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps,
            context.resources.displayMetrics)
    }
}
