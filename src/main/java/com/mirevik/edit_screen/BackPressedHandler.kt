/*
 * On a back press, asks the hosting MainActivity to show an interstitial ad with a
 * BackPressedAdsListener that wraps this handler.
 */
package com.mirevik.edit_screen

import androidx.activity.OnBackPressedCallback
import com.mirevik.MainActivity

class BackPressedHandler(val fragment: EditFragment) : (OnBackPressedCallback) -> Unit {
    override fun invoke(callback: OnBackPressedCallback) {
        (fragment.requireActivity() as MainActivity).showIntersititalAd(BackPressedAdsListener(this) )
    }
}
