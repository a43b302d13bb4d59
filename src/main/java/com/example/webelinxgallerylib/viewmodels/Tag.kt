package com.example.webelinxgallerylib.viewmodels

/** Log tag of GalleryViewModel. */
internal const val TAG = "GalleryViewModel"
