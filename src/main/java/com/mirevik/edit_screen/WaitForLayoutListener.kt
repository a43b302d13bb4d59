/*
 * Sets a sticker's text to "TEXT" on the first global layout pass, then unregisters itself so it
 * runs only once.
 */
package com.mirevik.edit_screen

import android.view.View
import android.view.ViewTreeObserver
import com.mirevik.sticker_view.StickerTextView

class WaitForLayoutListener(
    private val view: View,
    private val vto: ViewTreeObserver,
    private val sticker: StickerTextView
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // A stale observer can't unregister listeners, so the view's live observer is used instead
        // and the text stays unset.
        if (vto.isAlive) {
            vto.removeOnGlobalLayoutListener(this)
            sticker.text = "TEXT"
        } else {
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }

    }
}
