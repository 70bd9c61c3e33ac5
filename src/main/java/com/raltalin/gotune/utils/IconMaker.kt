/*
 * Draws a short string onto a new 100×100 ARGB_8888 bitmap, using a typeface loaded from the app's
 * assets. The two shortcuts fix the scale, color and shift: one makes a red, half-size title from
 * a string resource, the other makes a full-size black preset symbol. Both go through createIcon,
 * which hands non-empty text to drawTextToBitmap.
 */
package com.raltalin.gotune.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface

import com.raltalin.gotune.R

object IconMaker {

    fun createTitleIcon(context: Context): Bitmap {
        return createIcon(context, context.getString(R.string.tune), 0.5f, Color.RED, -10f)
    }

    fun createPresetIcon(context: Context, symbol: String?): Bitmap =
        createIcon(context, symbol, 1f, Color.BLACK, 24f)

    fun createIcon(context: Context, symbol: String?, textSizeScale: Float, color: Int, shift: Float): Bitmap {
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)

        // A null or empty symbol returns the blank, fully transparent bitmap, so no font is loaded
        // and nothing is drawn.
        if (symbol == null || symbol.isEmpty()) {
            return bitmap
        }


        return drawTextToBitmap(context, bitmap, symbol, textSizeScale, color, shift)
    }



    private fun drawTextToBitmap(
        context: Context,
        bitmap: Bitmap,
        symbol: String,
        textSizeScale: Float,
        color: Int,
        shift: Float
    ): Bitmap {

        var bitmapConfig = bitmap.config
        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        val mutableBitmap = bitmap.copy(bitmapConfig, true)
        val canvas = Canvas(mutableBitmap)
        // new antialised Paint
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val customFontTypeface = Typeface.createFromAsset(context.assets, TYPE_GO_TUNE)
        paint.typeface = customFontTypeface
        paint.color = color
        // text size in pixels
        paint.textSize = 120f * 1.2f * textSizeScale

        // text alignment
        paint.textAlign = Paint.Align.CENTER

        // draw text horizontally centred, baseline at the bottom edge plus shift
        val bounds = Rect()
        paint.getTextBounds(symbol, 0, symbol.length, bounds)
        val x = mutableBitmap.width / 2f
        // The text size is 144 × textSizeScale. The title (scale 0.5, shift -10) gets 72 px text
        // with its baseline at y = 90. A preset symbol (scale 1, shift 24) gets 144 px text with
        // its baseline at y = 124, below the bitmap's bottom edge.
        val y = mutableBitmap.height + shift

        canvas.drawText(symbol, x, y, paint)

        return mutableBitmap
    }

}
