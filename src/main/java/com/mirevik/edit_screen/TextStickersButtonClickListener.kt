/*
 * Shows an interstitial ad when the text button is tapped; TextStickersAdClosedListener opens the
 * text sticker popup afterwards.
 */
package com.mirevik.edit_screen

import android.view.View
import com.mirevik.MainActivity

class TextStickersButtonClickListener(val handler: TextStickersListHandler) : View.OnClickListener {
    override fun onClick(v: View?) {
        (handler.fragment.requireActivity() as MainActivity).showIntersititalAd(
            TextStickersAdClosedListener(this)
        )
    }
}
