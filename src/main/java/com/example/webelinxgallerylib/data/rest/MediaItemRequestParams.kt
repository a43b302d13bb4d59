package com.example.webelinxgallerylib.data.rest

/** Body of the Google Photos mediaItems:search request. */
data class MediaItemRequestParams(val albumId: String)
