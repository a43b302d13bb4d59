/*
 * Declares the three MediaStore loaders the gallery reads from, one per media type. Each is a
 * suspend call that returns a new list, and GalleryRepo is the implementation shown.
 */
package com.example.webelinxgallerylib.repo

import com.example.webelinxgallerylib.data.MediaStoreGif
import com.example.webelinxgallerylib.data.MediaStoreImage
import com.example.webelinxgallerylib.data.MediaStoreVideo

/**
 * Loaders are passed around as references to suspend functions without parameters, and their
 * results are cast to ArrayList.
 */
interface BasicRepo {
    suspend fun queryImages(): ArrayList<MediaStoreImage>
    suspend fun queryVideos(): ArrayList<MediaStoreVideo>
    suspend fun queryGif(): ArrayList<MediaStoreGif>
}
