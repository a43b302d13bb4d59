/*
 * Runs after the stickers-button ad closes: closes a visible save/share dialog, then always opens
 * the stickers popup without checking the sticker count.
 */
package com.mirevik.edit_screen

import android.view.View
import com.mirevik.util.IAdsListener

class StickersAdClosedListener(private val clickListener: StickersButtonClickListener) : IAdsListener {
    override fun onAdClosed() {
        if (clickListener.handler.fragment.binding.saveShareDialogLl.visibility == View.VISIBLE)
            clickListener.handler.fragment.closeSaveShareDialog()
        clickListener.handler.fragment.showStickersPopup()
    }
}
