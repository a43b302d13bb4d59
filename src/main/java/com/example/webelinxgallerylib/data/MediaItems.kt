/*
 * Defines the concrete media items. MediaStore images, videos and GIFs share the constructor shape
 * that GalleryRepo passes as a constructor reference. Server images expose their http(s) URI as
 * contentUri, so showPicture downloads them.
 */
package com.example.webelinxgallerylib.data

import android.net.Uri
import java.util.Date

data class MediaStoreImage(val id: Long, val displayName: String, val dateAdded: Date, override val contentUri: Uri) :
    UniversalMediaItem()

data class MediaStoreVideo(val id: Long, val displayName: String, val dateAdded: Date, override val contentUri: Uri) :
    UniversalMediaItem()

data class MediaStoreGif(val id: Long, val displayName: String, val dateAdded: Date, override val contentUri: Uri) :
    UniversalMediaItem()

/**
 * An image served over http(s), such as a Google Photos item.
 */
data class MediaServerImage(val id: String? = null, val uri: Uri) : UniversalMediaItem() {
    override val contentUri: Uri
        get() = uri
}
