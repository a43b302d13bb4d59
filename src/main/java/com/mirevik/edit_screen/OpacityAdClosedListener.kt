/*
 * Runs after the opacity-button ad closes: closes any visible save/share dialog, then opens the
 * opacity dialog if stickers exist, or else shows a short no-stickers snackbar.
 */
package com.mirevik.edit_screen

import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.mirevik.R
import com.mirevik.util.IAdsListener

class OpacityAdClosedListener(private val clickListener: OpacityClickListener) : IAdsListener {
    override fun onAdClosed() {
        if (clickListener.fragment.binding.saveShareDialogLl.visibility == View.VISIBLE)
            clickListener.fragment.closeSaveShareDialog()
        // A count of zero or less takes the snackbar path, so the dialog never opens when there
        // are no stickers.
        if (clickListener.fragment.stickersCount <= 0) {
            clickListener.fragment.showSnackbarMessage(
                clickListener.fragment.getString(R.string.no_stickers),
                Snackbar.LENGTH_SHORT
            )
        } else {
            clickListener.fragment.showOpacityDialog()
        }
    }
}
