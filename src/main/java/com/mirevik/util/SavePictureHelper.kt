/*
 * Writes a bitmap as a full-quality PNG and returns a content Uri for it, choosing one of two
 * routes by the album argument. For sharing, the file goes into the app cache directory and is
 * exposed through a FileProvider Uri. Otherwise a MediaStore row is inserted under
 * Pictures/<album>, and the image bytes are then streamed into that row's Uri.
 */
package com.mirevik.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream

object SavePictureHelper {

    /**
     * Passed as the album name when the image is only being shared: it then goes to the cache
     * directory, not to the gallery.
     */
    const val SHARE_FLAG = "share_flag"

    /**
     * The name gets ".png" appended only for the cache file; the MediaStore display name uses it
     * as given. Sharing the same name twice overwrites the same cache file.
     */
    fun saveImage(context: Context, name: String, album: String, bitmap: Bitmap): Uri {
        if (album == SHARE_FLAG) {
            val file = File(context.cacheDir, "$name.png")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // Same authority as the camera file in MainFragment; the manifest's provider serves
            // the cache directory.
            return FileProvider.getUriForFile(
                context,
                "com.makemeyoung.babyfacefilter.funnyphotoeditorcoffee.provider",
                file
            )
        }

        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + album)
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
        context.contentResolver.openOutputStream(uri)!!.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return uri
    }
}
