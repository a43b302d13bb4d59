/*
 * Shows an interstitial ad when the filters button is tapped and leaves the filters action to
 * FiltersAdClosedListener.
 */
package com.mirevik.edit_screen

import android.view.View
import com.mirevik.MainActivity

class FiltersButtonClickListener(
    val handler: FiltersListHandler,
    private val list: List<Int>
) : View.OnClickListener {
    override fun onClick(view: View?) {
        (handler.fragment.requireActivity() as MainActivity).showIntersititalAd(
            FiltersAdClosedListener(this)
        )

    }
}
