package com.mirevik.edit_screen

import android.view.View
import com.mirevik.util.IAdsListener

class SaveShareAdClosedListener(private val outer: SaveShareClickListener) : IAdsListener {
    override fun onAdClosed() {
        // Only GONE opens the dialog, and VISIBLE or INVISIBLE closes it.
        if (outer.outer.binding.saveShareDialogLl.visibility == View.GONE)
            outer.outer.openSaveShareDialog()
        else
            outer.outer.closeSaveShareDialog()
    }
}
