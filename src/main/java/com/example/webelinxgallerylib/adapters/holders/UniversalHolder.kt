/*
 * Base of all gallery view holders; it keeps the click callback, a no-op by default since ad rows
 * pass none, and subclasses call its setData first.
 */
package com.example.webelinxgallerylib.adapters.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.example.webelinxgallerylib.data.UniversalItem

open class UniversalHolder(view: View, val onClick: (UniversalItem) -> Unit = {}) :
    RecyclerView.ViewHolder(view) {

    /**
     * Keeps the item in itemView.tag, where the click listeners read it.
     */
    open fun setData(postion: Int, universalItem: UniversalItem) {
        itemView.tag = universalItem
    }
}
