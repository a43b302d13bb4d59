/*
 * Binds a folder row of the gallery list. setData first lets the base class store the item in
 * itemView.tag, then shows the name and the first file's picture through the shared showPicture
 * loader. Clicks go to a FolderClickListener built from the row view and the onClick callback.
 */
package com.example.webelinxgallerylib.adapters.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.webelinxgallerylib.R
import com.example.webelinxgallerylib.data.FolderItem
import com.example.webelinxgallerylib.data.UniversalItem

class FolderHolder(view: View, onClick: (UniversalItem) -> Unit) : UniversalHolder(view, onClick) {
    private val image: ImageView = view.findViewById(R.id.folderImg)
    private val name: TextView = view.findViewById(R.id.folderName)

    init {
        itemView.setOnClickListener(FolderClickListener(itemView, onClick))
    }

    /**
     * Shows the folder's name and its first file's picture; an empty folder shows none.
     */
    override fun setData(postion: Int, universalItem: UniversalItem) {
        super.setData(postion, universalItem)
        // The cast throws ClassCastException if this holder is bound to anything but a FolderItem,
        // so the adapter must pair it only with folders.
        val folder = universalItem as FolderItem
        name.text = folder.name
        val first = folder.files.firstOrNull()
        // Clearing the image matters because holders are recycled: without it an empty folder
        // would keep the picture of the folder bound before.
        if (first != null) image.showPicture(first.contentUri) else image.setImageDrawable(null)
    }
}
