/*
 * Forwards a click on a folder row to onItemClick, passing the UniversalItem read from itemView's
 * tag.
 */
package com.example.webelinxgallerylib.adapters.holders

import android.view.View
import com.example.webelinxgallerylib.data.UniversalItem

class FolderClickListener(
        val itemView: View,
        val onItemClick: (UniversalItem)->Unit) : View.OnClickListener  {
    override fun onClick(v: View?) {
        val item = itemView.tag as UniversalItem
        onItemClick(item)
    }
}
