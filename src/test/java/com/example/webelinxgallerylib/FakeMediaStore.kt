/*
 * Serves a table of media rows, held in memory, through the ContentProvider query API so gallery
 * code can run against it in tests. Tests fill the shared companion list before registering the
 * provider. Query picks rows by the second path segment, applies one of two supported selections
 * and an optional newest-first sort, and then projects the requested columns. Every file open
 * returns the same 4×4 PNG, written to a temp file on first use.
 */
package com.example.webelinxgallerylib

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File

/** Stand-in for MediaStore ("media"): rows of images/video; every item's file is one small PNG. */
class FakeMediaStore : ContentProvider() {
    data class Row(val id: Long, val bucket: String, val date: Long, val mime: String = "image/jpeg", val kind: String = "images")

    companion object {
        val rows = mutableListOf<Row>()
        private val png by lazy {
            File.createTempFile("pix", ".png").apply {
                outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): MatrixCursor {
        var list = rows.filter { it.kind == uri.pathSegments[1] }
        list = when (selection) {
            null -> list
            "date_added >= ?" -> list.filter { it.date >= args!![0].toLong() }
            "mime_type = ?" -> list.filter { it.mime == args!![0] }
            else -> error(selection)
        }
        if (sort == "date_added DESC") list = list.sortedByDescending { it.date }
        return MatrixCursor(projection).apply {
            list.forEach { r ->
                addRow(projection!!.map {
                    mapOf("_id" to r.id, "_display_name" to "p${r.id}", "bucket_display_name" to r.bucket,
                        "date_added" to r.date, "mime_type" to r.mime)[it]
                })
            }
        }
    }

    override fun getType(uri: Uri) = "image/png"
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(png, ParcelFileDescriptor.MODE_READ_ONLY)
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
