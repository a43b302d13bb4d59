package com.mirevik.edit_screen

import android.view.View
import com.mirevik.MainActivity

class NavigateBackClickListener(val outer: EditFragment) : View.OnClickListener {
    /**
     * Navigation back waits for the interstitial ad to close.
     */
    override fun onClick(view: View?) {
        (outer.requireActivity() as MainActivity).showIntersititalAd(
            NavigateBackAdClosedListener(this)
        )
    }
}
