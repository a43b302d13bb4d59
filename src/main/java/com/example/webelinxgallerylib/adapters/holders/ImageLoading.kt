/*
 * Provides the one picture loader the gallery holders share, choosing by URI scheme and then by
 * the video flag; network images are decoded off the main thread and posted back to the view.
 */
package com.example.webelinxgallerylib.adapters.holders

import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Size
import android.widget.ImageView
import java.net.URL
import kotlin.concurrent.thread

/**
 * Shows the picture of uri: http(s) images are downloaded on a background thread, video
 * content gets its thumbnail, other content is set directly. A picture that can't be read
 * leaves the view empty.
 */
fun ImageView.showPicture(uri: Uri, isVideo: Boolean = false) {
    when {
        uri.scheme == "http" || uri.scheme == "https" -> {
            // Cleared first so a recycled view doesn't keep showing the previous picture while the
            // download runs.
            setImageDrawable(null)
            thread {
                val bitmap = runCatching {
                    URL(uri.toString()).openStream().use { BitmapFactory.decodeStream(it) }
                }.getOrNull()
                // View setters must run on the main thread; a failed download or decode posts
                // null, which empties the view.
                post { setImageBitmap(bitmap) }
            }
        }
        // ContentResolver.loadThumbnail needs API 29; any failure is caught and sets a null
        // bitmap.
        isVideo -> setImageBitmap(
            runCatching { context.contentResolver.loadThumbnail(uri, Size(256, 256), null) }.getOrNull()
        )
        else -> setImageURI(uri)
    }
}
