/*
 * Runs after the back-button interstitial ad closes: an open save/share dialog is closed first,
 * otherwise the fragment pops the navigation back stack.
 */
package com.mirevik.edit_screen

import android.view.View
import androidx.navigation.fragment.findNavController
import com.mirevik.util.IAdsListener

class BackAdClosedListener(private val clickListener: BackClickListener) : IAdsListener {
    override fun onAdClosed() {
        if (clickListener.fragment.binding.saveShareDialogLl.visibility == View.VISIBLE) {
            clickListener.fragment.closeSaveShareDialog()
        } else {
            clickListener.fragment.findNavController().popBackStack()
        }
    }
}
