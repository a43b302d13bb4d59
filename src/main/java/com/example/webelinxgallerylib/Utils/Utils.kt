/*
 * Inserts NativeAdItem placeholders at fixed intervals into a gallery item list, and converts a
 * calendar date into a Unix timestamp in seconds.
 */
package com.example.webelinxgallerylib.Utils

import com.example.webelinxgallerylib.data.GalleryConfiguration
import com.example.webelinxgallerylib.data.NativeAdItem
import com.example.webelinxgallerylib.data.UniversalItem
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

object Utils {

    /**
     * Empties imageList as it goes. Example: firstBannerAt 2, spanCount 3, bannerSpan 4, 20 items
     * gives 6 items, an ad, 12 items, an ad, then 2 items.
     */
    fun createListWithNativeAds(imageList: ArrayList<UniversalItem>, config: GalleryConfiguration): List<UniversalItem> {
        val result = mutableListOf<UniversalItem>()
        var firstBannerAt = config.firstBannerAt
        var spanCount = config.spanCount

        loop@ while (true) {
            // number of items to place before the next native ad
            var i = firstBannerAt * spanCount
            while (imageList.isNotEmpty()) {
                // An ad is added only while items remain, so the result never ends with one.
                if (i <= 0) {
                    result.add(NativeAdItem())
                    firstBannerAt = config.bannerSpan
                    spanCount = config.spanCount
                    continue@loop
                }

                result.add(imageList.removeAt(0))
                i--
            }
            return result
        }
    }

    fun dateToTimestamp(day: Int, month: Int, year: Int): Long {
        // Parsing uses the default time zone, so the value is local midnight of that day.
        val sdf = SimpleDateFormat("dd.MM.yyyy")
        val mDate = sdf.parse(day.toString() + "." + month.toString() +"."+year.toString())
        return TimeUnit.MILLISECONDS.toSeconds(mDate?.time ?: 0L)
    }
}
