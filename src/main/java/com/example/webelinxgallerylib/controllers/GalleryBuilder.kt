/*
 * Gives callers a fluent way to set up and launch the gallery picker. Each setter writes one field
 * of a single GalleryConfiguration and returns the same builder. openActivity puts that
 * configuration into the intent under the extra "config", so every setter has to be called before
 * it.
 */
package com.example.webelinxgallerylib.controllers

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.example.webelinxgallerylib.GalleryActivity
import com.example.webelinxgallerylib.data.GalleryConfiguration
import com.example.webelinxgallerylib.data.Type

const val IMAGE_PICKER_CODE = 7548

/**
 * Builds a GalleryConfiguration and opens GalleryActivity with it; the result comes back to the
 * activity's onActivityResult under IMAGE_PICKER_CODE.
 */
class GalleryBuilder {
    private val configuration = GalleryConfiguration()

    /**
     * The context is ignored; with only keeps the call chain going.
     */
    fun with(context: Context) = this

    fun setSpanCount(spanCount: Int) = apply { configuration.spanCount = spanCount }

    fun setBannerSpan(bannerSpan: Int) = apply { configuration.bannerSpan = bannerSpan }

    fun setSingleSelect() = apply { configuration.isSingleSelect = true }

    fun setType(type: Type) = apply { configuration.type = type }

    fun setNativeAdId(nativeAdId: String) = apply { configuration.nativeAdId = nativeAdId }

    fun openActivity(activity: Activity) {
        activity.startActivityForResult(
            Intent(activity, GalleryActivity::class.java).putExtra("config", configuration),
            IMAGE_PICKER_CODE
        )
    }
}
