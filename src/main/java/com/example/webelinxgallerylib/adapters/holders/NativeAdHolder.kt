/*
 * Builds a list row holding a Google Mobile Ads banner. The AdView is created, given its size and
 * the supplied unit id, loaded and added to the given layout, all inside init, so no click
 * callback is passed to the base class.
 */
package com.example.webelinxgallerylib.adapters.holders

import android.content.Context
import android.widget.RelativeLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

/**
 * A banner ad row; the ad is requested once, when the holder is created.
 */
class NativeAdHolder(context: Context, nativeAdId: String, layout: RelativeLayout) : UniversalHolder(layout) {
    init {
        val adView = AdView(context)
        // Size and unit id have to be set before loadAd runs.
        adView.adSize = AdSize.BANNER
        adView.adUnitId = nativeAdId
        adView.loadAd(AdRequest.Builder().build())
        layout.addView(adView)
    }
}
