/*
 * Passes a GIF row's click to onItemClick, passing the item read from the row's tag at click time.
 */
package com.example.webelinxgallerylib.adapters.holders

import android.view.View
import com.example.webelinxgallerylib.data.UniversalItem

class GifClickListener(
        val itemView: View,
        val onItemClick: (UniversalItem)->Unit) : View.OnClickListener  {
    override fun onClick(v: View?) {
        val item = itemView.tag as UniversalItem
        onItemClick(item)
    }
}
