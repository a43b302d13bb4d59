/*
 * Binds video rows as ImageHolder with isVideo set, so thumbnails are shown.
 */
package com.example.webelinxgallerylib.adapters.holders

import android.view.View
import com.example.webelinxgallerylib.data.UniversalItem

class VideoHolder(view: View, onClick: (UniversalItem) -> Unit) : ImageHolder(view, onClick, isVideo = true)
