package com.mirevik.edit_screen

import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.mirevik.R
import com.mirevik.util.IAdsListener

class FiltersAdClosedListener(private val outer: FiltersButtonClickListener) : IAdsListener {
    override fun onAdClosed() {
        if (outer.outer.outer.binding.saveShareDialogLl.visibility == View.VISIBLE)
            outer.outer.outer.closeSaveShareDialog()
        // Filters act on stickers, so with a count of zero or less only a snackbar appears.
        if (outer.outer.outer.stickersCount <= 0) {
            outer.outer.outer.showSnackbarMessage(
                outer.outer.outer.getString(R.string.no_stickers),
                Snackbar.LENGTH_SHORT
            )
        } else
            outer.outer.outer.showFiltersStickerPopup()
    }
}
