package com.mirevik.edit_screen

import android.view.View
import com.mirevik.util.IAdsListener

class TextStickersAdClosedListener(private val outer: TextStickersButtonClickListener) : IAdsListener {
    override fun onAdClosed() {
        // An open save/share dialog is closed before the text sticker popup opens.
        if (outer.outer.outer.binding.saveShareDialogLl.visibility == View.VISIBLE)
            outer.outer.outer.closeSaveShareDialog()
        outer.outer.outer.showTextStickerPopup()
    }
}
