package com.mirevik.edit_screen

import android.view.View
import androidx.navigation.fragment.findNavController
import com.mirevik.util.IAdsListener

class BackAdClosedListener(private val outer: BackClickListener) : IAdsListener {
    override fun onAdClosed() {
        // An open save/share dialog takes the back press, and the back stack is popped only
        // otherwise.
        if (outer.outer.binding.saveShareDialogLl.visibility == View.VISIBLE) {
            outer.outer.closeSaveShareDialog()
        } else {
            outer.outer.findNavController().popBackStack()
        }
    }
}
