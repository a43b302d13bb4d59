/*
 * Shows an interstitial ad when save/share is tapped; SaveShareAdClosedListener then toggles the
 * dialog.
 */
package com.mirevik.edit_screen

import android.view.View
import com.mirevik.MainActivity

class SaveShareClickListener(val fragment: EditFragment) : View.OnClickListener{
    override fun onClick(view: View?) {
        (fragment.requireActivity() as MainActivity).showIntersititalAd(
            SaveShareAdClosedListener(this)
        )
    }
}
