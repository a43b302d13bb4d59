/*
 * Resumes the back navigation after the interstitial step. EditFragment is reached through the
 * handler, and the result depends on whether the save/share dialog is visible when the ad closes.
 */
package com.mirevik.edit_screen

import android.view.View
import androidx.navigation.fragment.findNavController
import com.mirevik.util.IAdsListener

class BackPressedAdsListener(private val handler: BackPressedHandler) : IAdsListener {
    override fun onAdClosed() {
        // Same as the back button: an open save/share dialog takes the back press, and the back
        // stack is popped only otherwise.
        if (handler.fragment.binding.saveShareDialogLl.visibility == View.VISIBLE) {
            handler.fragment.closeSaveShareDialog()
        } else {
            handler.fragment.findNavController().popBackStack()
        }
    }
}
