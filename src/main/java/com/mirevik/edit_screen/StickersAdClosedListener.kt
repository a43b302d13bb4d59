package com.mirevik.edit_screen

import android.view.View
import com.mirevik.util.IAdsListener

class StickersAdClosedListener(private val outer: StickersButtonClickListener) : IAdsListener {
    override fun onAdClosed() {
        // An open save/share dialog is closed first so the stickers popup opens alone.
        if (outer.outer.outer.binding.saveShareDialogLl.visibility == View.VISIBLE)
            outer.outer.outer.closeSaveShareDialog()
        outer.outer.outer.showStickersPopup()
    }
}
