/*
 * Runs after the text-sticker ad closes: closes a visible save/share dialog, then always opens the
 * text sticker popup.
 */
package com.mirevik.edit_screen

import android.view.View
import com.mirevik.util.IAdsListener

class TextStickersAdClosedListener(private val clickListener: TextStickersButtonClickListener) : IAdsListener {
    override fun onAdClosed() {
        if (clickListener.handler.fragment.binding.saveShareDialogLl.visibility == View.VISIBLE)
            clickListener.handler.fragment.closeSaveShareDialog()
        clickListener.handler.fragment.showTextStickerPopup()
    }
}
