/*
 * Handles the edit screen's back button by showing an interstitial ad, and BackAdClosedListener
 * does the navigation after the ad closes.
 */
package com.mirevik.edit_screen

import android.view.View
import com.mirevik.MainActivity

class BackClickListener(val fragment: EditFragment) : View.OnClickListener{
    override fun onClick(view: View?) {
        (fragment.requireActivity() as MainActivity).showIntersititalAd(
            BackAdClosedListener(this)
        )
    }
}
