/*
 * Collects small helpers of the edit flow: EXIF-based bitmap rotation, a one-shot layout callback
 * and cursor placement. They are members of the Extensions object, so waitForLayout has to be
 * imported from it or called within its scope.
 */
package com.mirevik.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText

object Extensions {

    /**
     * Turns the bitmap upright by the EXIF orientation of the image behind uri. Without a
     * rotation tag the bitmap is returned as it is.
     */
    fun fixRotation(bitmap: Bitmap, uri: Uri, context: Context): Bitmap {
        // Throws if the stream can't be opened; use closes it after the EXIF read.
        val orientation = context.contentResolver.openInputStream(uri)!!.use {
            ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        }
        val degrees = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return bitmap
        }
        val matrix = Matrix()
        matrix.postRotate(degrees)
        // 90 and 270 swap the sides, so a 4000×3000 bitmap comes back 3000×4000; true filters
        // while resampling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Runs f once, after the next layout pass.
     */
    fun View.waitForLayout(f: () -> Unit) {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed before f runs, so f runs only once even if f itself triggers another
                // layout.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                f()
            }
        })
    }

    fun placeCursorToEnd(editText: EditText) {
        // Example: text "abc" puts the cursor at 3, after the last character.
        editText.setSelection(editText.text.length)
    }
}
