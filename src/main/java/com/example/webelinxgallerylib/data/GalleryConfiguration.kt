/*
 * Holds the gallery options; it is Serializable so the builder can pass it as an intent extra, and
 * the defaults apply to any field left unset.
 */
package com.example.webelinxgallerylib.data

import java.io.Serializable

enum class Type { IMAGE, VIDEO, GIF }

class GalleryConfiguration : Serializable {
    var spanCount = 3
    var firstBannerAt = 2
    var bannerSpan = 4
    var nativeAdId = ""
    var isSingleSelect = false
    var maxItemSelected = 10
    var showFolders = true
    var type = Type.IMAGE
    var showGooglePhotosAlbum = false
    var googlePhotosClientId = ""
    var googlePhotosSecretKey = ""
}

class QueryParams
