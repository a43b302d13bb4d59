/*
 * Shows an interstitial ad when the stickers button is tapped and lets StickersAdClosedListener
 * open the popup afterwards.
 */
package com.mirevik.edit_screen

import android.view.View
import com.mirevik.MainActivity

class StickersButtonClickListener(
    val handler: StickersListHandler,
    private val list: List<Int>
) : View.OnClickListener {
    override fun onClick(view: View?) {
        (handler.fragment.requireActivity() as MainActivity).showIntersititalAd(
            StickersAdClosedListener(this)
        )
    }
}
