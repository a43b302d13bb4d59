package com.mirevik.edit_screen

import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.mirevik.R
import com.mirevik.util.IAdsListener

class OpacityAdClosedListener(private val outer: OpacityClickListener) : IAdsListener {
    override fun onAdClosed() {
        if (outer.outer.binding.saveShareDialogLl.visibility == View.VISIBLE)
            outer.outer.closeSaveShareDialog()
        // With no stickers there is nothing to fade, so a snackbar replaces the dialog.
        if (outer.outer.stickersCount <= 0) {
            outer.outer.showSnackbarMessage(
                outer.outer.getString(R.string.no_stickers),
                Snackbar.LENGTH_SHORT
            )
        } else {
            outer.outer.showOpacityDialog()
        }
    }
}
