/*
 * Passes an image row's click to onItemClick, passing the item stored in itemView's tag.
 */
package com.example.webelinxgallerylib.adapters.holders

import android.view.View
import com.example.webelinxgallerylib.data.UniversalItem

class ImageClickListener(
        val itemView: View,
        val onItemClick: (UniversalItem)->Unit) : View.OnClickListener  {
    override fun onClick(v: View?) {
        // The tag is read at click time, so a reused row reports its current item; a tag that is
        // not a UniversalItem makes this cast throw.
        val item = itemView.tag as UniversalItem
        onItemClick(item)
    }
}
