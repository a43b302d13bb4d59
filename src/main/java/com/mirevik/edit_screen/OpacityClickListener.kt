/*
 * Shows an interstitial ad when the opacity button is tapped and leaves the dialog to
 * OpacityAdClosedListener.
 */
package com.mirevik.edit_screen

import android.view.View
import com.mirevik.MainActivity

class OpacityClickListener(val fragment: EditFragment) : View.OnClickListener{
    override fun onClick(view: View?) {
        (fragment.requireActivity() as MainActivity).showIntersititalAd(
            OpacityAdClosedListener(this)
        )
    }
}
