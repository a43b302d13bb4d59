/*
 * Toggles the save/share dialog once the ad closes: a GONE dialog is opened, and any other
 * visibility, INVISIBLE included, closes it.
 */
package com.mirevik.edit_screen

import android.view.View
import com.mirevik.util.IAdsListener

class SaveShareAdClosedListener(private val clickListener: SaveShareClickListener) : IAdsListener {
    override fun onAdClosed() {
        if (clickListener.fragment.binding.saveShareDialogLl.visibility == View.GONE)
            clickListener.fragment.openSaveShareDialog()
        else
            clickListener.fragment.closeSaveShareDialog()
    }
}
