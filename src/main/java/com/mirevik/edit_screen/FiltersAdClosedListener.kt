/*
 * Runs after the filters-button ad closes: closes any open save/share dialog, then either opens
 * the filters popup or shows a short snackbar saying there are no stickers.
 */
package com.mirevik.edit_screen

import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.mirevik.R
import com.mirevik.util.IAdsListener

class FiltersAdClosedListener(private val clickListener: FiltersButtonClickListener) : IAdsListener {
    override fun onAdClosed() {
        if (clickListener.handler.fragment.binding.saveShareDialogLl.visibility == View.VISIBLE)
            clickListener.handler.fragment.closeSaveShareDialog()
        // A count of zero or less leaves nothing to filter, so the snackbar is shown and the popup
        // stays closed.
        if (clickListener.handler.fragment.stickersCount <= 0) {
            clickListener.handler.fragment.showSnackbarMessage(
                clickListener.handler.fragment.getString(R.string.no_stickers),
                Snackbar.LENGTH_SHORT
            )
        } else
            clickListener.handler.fragment.showFiltersStickerPopup()
    }
}
