/*
 * Loads local media from MediaStore for the gallery. Each public query picks a collection and an
 * optional filter, and passes a data-class constructor to the shared query. query reads the id,
 * display name and date added of every row, newest first, and returns them as a new ArrayList. The
 * repo holds only the Application, whose ContentResolver it uses.
 */
package com.example.webelinxgallerylib.repo

import android.app.Application
import android.content.ContentUris
import android.net.Uri
import android.provider.BaseColumns
import android.provider.MediaStore
import com.example.webelinxgallerylib.data.MediaStoreGif
import com.example.webelinxgallerylib.data.MediaStoreImage
import com.example.webelinxgallerylib.data.MediaStoreVideo
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GalleryRepo(private val application: Application) : BasicRepo {

    override suspend fun queryImages(): ArrayList<MediaStoreImage> =
        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, ::MediaStoreImage)

    override suspend fun queryVideos(): ArrayList<MediaStoreVideo> =
        query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, ::MediaStoreVideo)

    /**
     * GIFs are images filtered by MIME type, so the same files also appear in queryImages results.
     */
    override suspend fun queryGif(): ArrayList<MediaStoreGif> =
        query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            "${MediaStore.MediaColumns.MIME_TYPE} = ?",
            arrayOf("image/gif"),
            ::MediaStoreGif
        )

    /**
     * Newest first; each row becomes an item with the content URI of its MediaStore id.
     */
    private suspend fun <T> query(
        collection: Uri,
        selection: String?,
        selectionArgs: Array<String>?,
        create: (Long, String, Date, Uri) -> T
    ): ArrayList<T> = withContext(Dispatchers.IO) {
        // This body runs in withContext(Dispatchers.IO), so the blocking query and cursor reads
        // stay off the caller's thread while the caller suspends.
        val items = ArrayList<T>()
        val projection = arrayOf(
            BaseColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_ADDED
        )
        val sortOrder = "${MediaStore.MediaColumns.DATE_ADDED} DESC"
        // A null cursor leaves the list empty; use closes the cursor even if a row throws.
        application.contentResolver.query(collection, projection, selection, selectionArgs, sortOrder)
            ?.use { cursor ->
                val idColumn = cursor.getColumnIndexOrThrow(BaseColumns._ID)
                // getColumnIndexOrThrow throws IllegalArgumentException if a projected column is
                // missing from the cursor.
                val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
                val dateColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(idColumn)
                    // DATE_ADDED is in seconds, Date wants milliseconds.
                    val dateAdded = Date(TimeUnit.SECONDS.toMillis(cursor.getLong(dateColumn)))
                    val contentUri = ContentUris.withAppendedId(collection, id)
                    items.add(create(id, cursor.getString(nameColumn), dateAdded, contentUri))
                }
            }
        // The list is in sort order, so index 0 is the most recently added item.
        items
    }
}
