/*
 * Binds a picture row for any UniversalMediaItem. setData stores the item through the base class,
 * then hands its contentUri and the isVideo flag to showPicture. VideoHolder turns isVideo on, and
 * GifHolder swaps the click listener set here.
 */
package com.example.webelinxgallerylib.adapters.holders

import android.view.View
import android.widget.ImageView
import com.example.webelinxgallerylib.R
import com.example.webelinxgallerylib.data.UniversalItem
import com.example.webelinxgallerylib.data.UniversalMediaItem

/**
 * Shows a media item's picture (a video's thumbnail when isVideo).
 */
open class ImageHolder(view: View, onClick: (UniversalItem) -> Unit, private val isVideo: Boolean = false) :
    MediaHolder(view, onClick) {
    private val image: ImageView = view.findViewById(R.id.galleryImg)

    init {
        itemView.setOnClickListener(ImageClickListener(itemView, onClick))
    }

    override fun setData(postion: Int, universalItem: UniversalItem) {
        super.setData(postion, universalItem)
        // The cast throws ClassCastException for items that are not UniversalMediaItem, such as
        // folders or ad rows.
        image.showPicture((universalItem as UniversalMediaItem).contentUri, isVideo)
    }
}
