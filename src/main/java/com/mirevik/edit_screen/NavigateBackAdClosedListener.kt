/*
 * Pops the navigation back stack once the interstitial ad shown for the back action has closed.
 */
package com.mirevik.edit_screen

import androidx.navigation.fragment.findNavController
import com.mirevik.util.IAdsListener

class NavigateBackAdClosedListener(private val clickListener: NavigateBackClickListener) : IAdsListener {
    override fun onAdClosed() {
        clickListener.fragment.findNavController().popBackStack()
    }
}
