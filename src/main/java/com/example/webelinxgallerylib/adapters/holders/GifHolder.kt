/*
 * Binds GIF rows like images; this init runs after ImageHolder's, so GifClickListener replaces the
 * ImageClickListener.
 */
package com.example.webelinxgallerylib.adapters.holders

import android.view.View
import com.example.webelinxgallerylib.data.UniversalItem

class GifHolder(view: View, onClick: (UniversalItem) -> Unit) : ImageHolder(view, onClick) {
    init {
        itemView.setOnClickListener(GifClickListener(itemView, onClick))
    }
}
