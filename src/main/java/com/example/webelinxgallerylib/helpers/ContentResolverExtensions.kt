/*
 * Adapts a Kotlin lambda to the ContentObserver API. Because the observer's Handler is on the main
 * Looper, onChange runs on the main thread.
 */
package com.example.webelinxgallerylib.helpers

import android.content.ContentResolver
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper

/**
 * Calls observer on the main thread for every change under uri; returns the registered
 * ContentObserver so it can be unregistered.
 */
fun ContentResolver.registerObserver(uri: Uri, observer: (Boolean) -> Unit): ContentObserver {
    val contentObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            observer(selfChange)
        }
    }
    // true also reports changes to URIs below uri, such as single items under a collection.
    registerContentObserver(uri, true, contentObserver)
    return contentObserver
}
