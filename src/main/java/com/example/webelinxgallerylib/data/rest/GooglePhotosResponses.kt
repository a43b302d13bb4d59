/*
 * Gson targets for Google Photos JSON replies; every field is nullable because a reply may leave
 * any of them out.
 */
package com.example.webelinxgallerylib.data.rest

data class AlbumsResponse(val albums: List<Album>?)

data class Album(val id: String?, val title: String?, val coverPhotoBaseUrl: String?)

data class MediaItemsResponse(val mediaItems: List<MediaItem>?)

data class MediaItem(val id: String?, val baseUrl: String?)
